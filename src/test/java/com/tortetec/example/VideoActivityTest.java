/*
 * Drives the live view and live photo screens against a Camera started fresh for each test and
 * closed after it, checking the commands the camera sees and what the screen shows. Each test
 * opens a screen from the launcher, then taps views, moves seekbars or has the camera send event
 * lines, waiting with settle so replies reach the screen. Camera's log, read with saw and count,
 * shows which commands went out, and app.screen gives the rendered text that assertions match. The
 * helpers wrap the common waits: tapSees for a command round trip, event for a camera-sent line,
 * waitForLine for slower updates.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;

import com.cpwb.dyfz.R;
import com.tortetec.AppDriver;
import com.tortetec.Camera;
import com.tortetec.activity.MainvActivity;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Not final, because notificationSocketLostOrUnreachableClosesTheScreen replaces it mid-test;
     * stop closes whichever camera is current.
     */
    private Camera camera;
    private final AppDriver app = new AppDriver();

    @Before
    public void launcher() throws Exception {
        // A new camera for each test, so its saw and count only see this test's traffic.
        camera = new Camera();
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainvActivity.class));
    }

    /** Taps a launcher entry and lets the live view come up. */
    private void open(String entry) {
        app.tap(entry);
        // 3000 ms covers connecting, the status queries and the start of the stream before tests
        // read the screen.
        app.settle(3000);
    }

    @After
    public void stop() {
        camera.close();
    }

    @Test
    public void liveViewShowsTheCameraStatus() throws Exception {
        open("live_view");
        String screen = app.screen();
        assertTrue(screen, screen.contains("textView_top_resolution: 1920x1080P30"));
        assertTrue(screen, screen.contains("iv_battery: [battery_charging]"));
        assertTrue(screen, screen.matches("(?s).*textView_top_max_record_time: \\d\\d:\\d\\d:\\d\\d.*"));
        assertTrue(screen, screen.contains("video_tab_layout selected: 正常模式"));
        // The live view sends the current time string from Util.getTime1 with 3005; 3006 also goes
        // out with a str argument.
        assertTrue(camera.saw("cmd 3005 str=" + Util.getTime1()));
        assertTrue(camera.saw("cmd 3006 str="));
        Field player = VideoActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // mediaPlayer is static, hence get(null); it is the libVLC player showing the live stream.
        assertTrue("live stream playing", ((MediaPlayer) player.get(null)).isPlaying());
    }

    @Test
    public void leavingReleasesTheWakeLockAndTheBlinkTimer() throws Exception {
        // The baseline taken before opening lets the check require exactly one more Timer thread
        // while the screen is up and the same count after leaving.
        long timers = timerThreads();
        open("live_view");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(timers + 1, timerThreads());
        app.back();
        app.settle(500);
        assertTrue(app.top() instanceof MainvActivity);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Returning to the baseline means the screen's timer thread has ended, not just gone idle.
        assertEquals(timers, timerThreads());
    }

    private static long timerThreads() {
        // java.util.Timer names its thread Timer- plus a number, so this counts the live Timer
        // threads in the process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private boolean shown(String idName) {
        return app.find(idName).getVisibility() == View.VISIBLE;
    }

    private boolean screenHas(String text) {
        return app.screen().contains(text);
    }

    /** Lets the app run until a line of the screen matches regex, for up to about 5 s. */
    private void waitForLine(String regex) {
        String screen = app.screen();
        // The pattern matches a whole line: the line starts at the beginning or after a newline
        // and ends at a newline. 20 tries of 250 ms set the limit.
        for (int i = 0; i < 20 && !screen.matches("(?s)(.*\n)?" + regex + "\n.*"); i++) {
            app.settle(250);
            screen = app.screen();
        }
        // Asserting again after the loop reports the last screen if time ran out.
        assertTrue(screen, screen.matches("(?s)(.*\n)?" + regex + "\n.*"));
    }

    /** Taps a view and waits until the stand-in printed line, then lets the answer reach the screen. */
    private void tapSees(String idName, String line) throws Exception {
        app.tap(idName);
        // The first pause lets the command reach the camera; the second, after the check, lets its
        // reply update the screen.
        app.settle(500);
        assertTrue(line, camera.saw(line));
        app.settle(700);
    }

    private void event(String line) throws Exception {
        camera.type(line);
        // 1500 ms for the event to be read, handled and followed by any commands it triggers.
        app.settle(1500);
    }

    private void assertRecording(boolean on) {
        String screen = app.screen();
        // The record button shows the stop icon while recording and the start icon otherwise. The
        // time row ll_time and the tab row ll_tab swap visibility with it.
        assertTrue(screen, screen.contains("button_record: [shutter_rec_" + (on ? "stop]" : "start]")));
        assertEquals(on, shown("ll_time"));
        assertEquals(!on, shown("ll_tab"));
    }

    @Test
    public void recordStartsAndStopsInEachTab() throws Exception {
        open("live_view");
        // In the tab selected on opening, the record button sends 2001; tab 0 uses 8004 and tab 2
        // uses 8005, each with par 1 to start and par 0 to stop.
        tapSees("button_record", "cmd 2001 par=1 -> 0");
        assertRecording(true);
        tapSees("button_record", "cmd 2001 par=0 -> 0");
        assertRecording(false);
        app.tab("video_tab_layout", 0);
        tapSees("button_record", "cmd 8004 par=1 -> 0");
        tapSees("button_record", "cmd 8004 par=0 -> 0");
        app.tab("video_tab_layout", 2);
        tapSees("button_record", "cmd 8005 par=1 -> 0");
    }

    @Test
    public void recordRefusedWithoutCardOrAnswer() throws Exception {
        open("live_view");
        // Event 10 marks the card as removed, shown in place of the remaining time.
        event("10");
        assertTrue(screenHas("textView_top_max_record_time: card removed"));
        app.tap("button_record");
        app.settle(1000);
        assertTrue(ShadowToast.showedToast("SD card ERROR!!"));
        // The refusal happens locally: no 2001 reaches the camera.
        assertEquals(0, camera.count("cmd 2001"));
        event("9");
        assertTrue(ShadowToast.showedToast("SD card insert!!"));
        // With the camera closed, the next record tap gets no answer and ends in the timeout
        // toast.
        camera.close();
        app.settle(500);
        app.tap("button_record");
        app.settle(1500);
        assertTrue(ShadowToast.showedToast("Rrquest time out!!"));
    }

    @Test
    public void snapshotOnlyWhileRecording() throws Exception {
        open("live_view");
        app.tap("button_pic_on_record");
        // Refused with a toast before anything is sent, since no recording is running.
        assertTrue(ShadowToast.showedToast("Not in REC!!"));
        tapSees("button_record", "cmd 2001 par=1 -> 0");
        tapSees("button_pic_on_record", "cmd 2017 -> 0");
    }

    @Test
    public void photoStartShowsFramesTakesPhotosAndSwitchesMode() throws Exception {
        open("live_photo");
        // Opening the photo entry sends 3001 with par 0; switching the mode twice later sends it
        // with par 1.
        assertTrue(camera.saw("cmd 3001 par=0 -> 0"));
        // Frames arrive over time, so this waits for the image view to show a 320x240 picture.
        waitForLine("image: \\[320x240\\]");
        assertTrue(shown("button_capture"));
        tapSees("button_capture", "cmd 1001 -> 0");
        // After the capture, the field shown in place of the time reads 998.
        waitForLine("textView_top_max_record_time: 998");
        app.tap("button_mode_switch");
        app.settle(1500);
        app.tap("button_mode_switch");
        app.settle(1500);
        assertTrue(camera.saw("cmd 3001 par=1 -> 0"));
    }

    @Test
    public void notificationSocketLostOrUnreachableClosesTheScreen() throws Exception {
        open("live_view");
        // The notification connection is made on opening; closing the camera drops it and brings
        // up the socket timeout dialog.
        assertTrue(camera.saw("notify client connected"));
        camera.close();
        app.settle(1500);
        assertTrue(screenHas("WIFIAPP_RET_CMD_SOCKET_TIMEOUT!!! Close APP\nbutton2: OK"));
        app.tap("button2");
        app.settle(500);
        assertTrue(app.top() instanceof MainvActivity);
        camera = new Camera();
        // With notify_port set to port 1, the notification connection fails from the start, giving
        // the connect timeout dialog instead.
        NVTKitModel.notify_port = 1;
        open("live_view");
        assertTrue(screenHas("WIFIAPP_RET_CMD_CONNECT_TIMEOUT!!! Close APP\nbutton2: OK"));
    }

    @Test
    public void evSetsBrightnessUnlessRecording() throws Exception {
        open("live_view");
        app.tap("button_MovieEV");
        assertTrue(shown("seekBar_MovieEV"));
        // Progress 4 is sent to the camera as par=8.
        app.seek("seekBar_MovieEV", 4);
        app.settle(500);
        assertTrue(camera.saw("cmd 2005 par=8 -> 0"));
        tapSees("button_record", "cmd 2001 par=1 -> 0");
        // While recording, the change is refused with a toast, and the count stays at the earlier
        // single 2005.
        app.seek("seekBar_MovieEV", 2);
        app.settle(500);
        assertTrue(ShadowToast.showedToast(text(R.string.Unable_to_get_the_brightness)));
        assertEquals(1, camera.count("cmd 2005"));
    }

    @Test
    public void recordingEventsFromTheCamera() throws Exception {
        open("live_view");
        // Events 1 and 2 switch the screen's recording state without any tap.
        event("1");
        assertRecording(true);
        event("2");
        assertRecording(false);
        // Taken before the combined event, so the check below needs one more ack.
        int acks = camera.count("ack");
        // A value after & is used as a parameter: 2&6 leads to 2005 with par 6 and an ack, and 5&
        // leads to a 2001 with par 1.
        event("2&6");
        assertTrue(camera.saw("cmd 2005 par=6 -> 0"));
        assertTrue(camera.saw("ack", acks + 1));
        event("5&");
        assertTrue(camera.saw("cmd 2001 par=1 -> 0"));
        // The extra wait lets the 2001 reply turn the recording state on.
        app.settle(700);
        assertRecording(true);
    }

    @Test
    public void statusEventsFromTheCamera() throws Exception {
        open("live_view");
        // Counts taken before the events, so each event must cause one more 3019 or 2019 query.
        int battery = camera.count("cmd 3019"), links = camera.count("cmd 2019");
        event("1112");
        assertTrue(camera.saw("cmd 3019", battery + 1));
        event("8");
        assertTrue(camera.saw("cmd 2019", links + 1));
        // -7 brings up the full-card message, which sd_full_ok dismisses.
        event("-7");
        assertTrue(screenHas(text(R.string.SD_full)));
        app.tap("sd_full_ok");
        app.settle(300);
        assertFalse(screenHas(text(R.string.SD_full)));
        event("6");
        // Event 6 shows the Wi-Fi error; its button prog_butt returns to the launcher with the
        // Format extra set.
        assertTrue(screenHas(text(R.string.wifi_erorr_msg)));
        app.tap("prog_butt");
        app.settle(1000);
        assertTrue(app.top() instanceof MainvActivity);
        assertEquals("Format", app.top().getIntent().getStringExtra("Format"));
    }

    @Test
    public void networkLossWarnsAndSizeButtonTurnsLandscape() throws Exception {
        open("live_view");
        app.tap("video_size");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.top().getRequestedOrientation());
        Context context = RuntimeEnvironment.getApplication();
        // No active network plus the connectivity broadcast makes the screen show the Wi-Fi error
        // message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle(500);
        assertTrue(screenHas(text(R.string.wifi_erorr_msg)));
    }
}
