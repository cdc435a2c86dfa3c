package com.tortetec;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the camera stand-in (stubs/camera/CameraStandIn.java) over a folder of its own, points the
 * app at it, types lines on its standard input and keeps what it prints.
 */
public class Camera implements AutoCloseable {
    public final File card;
    public final String address;
    private final Process process;
    private final Writer input;
    private final List<String> output = new CopyOnWriteArrayList<>();

    public Camera() throws IOException {
        card = Files.createTempDirectory("card").toFile();
        new File(card, "CARDV/MOVIE").mkdirs();
        new File(card, "CARDV/EMR").mkdirs();
        new File(card, "CARDV/PHOTO").mkdirs();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/camera/CameraStandIn.java",
                card.getPath(), "0", "0").redirectErrorStream(true).start();
        input = new java.io.OutputStreamWriter(process.getOutputStream());
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        // "CAMERA http=127.0.0.1:<port> notify=<port>"
        address = first.replaceAll(".*http=(\\S+).*", "$1");
        AppDriver.pointAt(address, Integer.parseInt(first.replaceAll(".*notify=(\\d+).*", "$1")));
        Thread drain = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) output.add(line);
                } catch (IOException ignored) {
                }
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** Writes a file on the card, e.g. file("CARDV/MOVIE/A.MP4", bytes, time). */
    public File file(String path, byte[] data, long lastModified) throws IOException {
        File f = new File(card, path);
        Files.write(f.toPath(), data);
        f.setLastModified(lastModified);
        return f;
    }

    /** Types a line on the stand-in, once the app listens to its notifications. */
    public void type(String line) throws Exception {
        waitFor("notify client connected");
        input.write(line + "\n");
        input.flush();
    }

    /** Whether the stand-in printed a line containing text within a few seconds. */
    public boolean saw(String text) throws InterruptedException {
        return saw(text, 1);
    }

    /** Whether the stand-in printed at least times lines containing text within a few seconds. */
    public boolean saw(String text, int times) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (count(text) >= times) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** How many lines containing text the stand-in has printed so far. */
    public int count(String text) {
        int n = 0;
        for (String line : output) if (line.contains(text)) n++;
        return n;
    }

    private void waitFor(String text) throws InterruptedException {
        if (!saw(text)) throw new IllegalStateException("camera never printed " + text + ": " + output);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
