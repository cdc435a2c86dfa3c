/*
 * Runs the app as a JUnit test under Robolectric started from a plain main, reading commands from
 * standard input on a separate thread. The main loop settles the app for 200 ms, prints the screen
 * text only when it differs from what was printed last, then applies at most one command to
 * AppDriver. After every command that memory is cleared, so the screen is printed again.
 */
package com.tortetec;

import android.content.Intent;

import com.tortetec.activity.MainvActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app at MainvActivity under Robolectric, its host, pointed at the camera given by
 * -Dcamera=127.0.0.1:PORT and -Dnotify=PORT, and prints what the screen shows whenever it changes.
 * Commands on standard input: tap ID, item N, tab ID N, seek ID N, back, wait SECONDS, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    public static void main(String[] args) {
        // Set before JUnit starts Robolectric, which reads it to choose between pre-instrumented
        // and runtime-instrumented android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Exit code is 0 only when run passed; an exception escaping run counts as a failure.
        System.exit(JUnitCore.runClasses(RunApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppDriver.pointAt(System.getProperty("camera", "127.0.0.1:8080"), Integer.getInteger("notify", 3333));
        final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        // The blocking read on standard input runs off the test thread, so the loop keeps settling
        // the app while no command arrives.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
                } catch (Exception ignored) {
                }
                // End of input, or a read error, queues quit so the loop returns instead of
                // polling forever.
                input.add("quit");
            }
        });
        reader.setDaemon(true);
        reader.start();
        AppDriver app = new AppDriver();
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainvActivity.class));
        String shown = "";
        while (true) {
            app.settle(200);
            String screen = app.screen();
            if (!screen.equals(shown)) System.out.print(shown = screen);
            // Waits up to 100 ms per round; blank lines are ignored.
            String line = input.poll(100, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) continue;
            System.out.println("> " + line);
            // A missing argument (ArrayIndexOutOfBoundsException) or a bad number
            // (NumberFormatException) is printed with an exclamation mark and the loop goes on;
            // checked exceptions from seek escape run and fail it.
            String[] w = line.split("\\s+");
            try {
                switch (w[0]) {
                    case "tap": app.tap(w[1]); break;
                    case "item": app.item(Integer.parseInt(w[1])); break;
                    case "tab": app.tab(w[1], Integer.parseInt(w[2])); break;
                    case "seek": app.seek(w[1], Integer.parseInt(w[2])); break;
                    case "back": app.back(); break;
                    // The argument is in seconds, e.g. wait 3 runs settle(3000).
                    case "wait": app.settle(Long.parseLong(w[1]) * 1000); break;
                    case "quit": return;
                    default: System.out.println("? tap ID | item N | tab ID N | seek ID N | back | wait S | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // Makes the next round print the screen even if the command changed nothing.
            shown = "";
        }
    }
}
