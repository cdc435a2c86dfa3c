/*
 * Exercises the file playback screen on Robolectric's shadow MediaPlayer, which the screen keeps
 * in a static field that player reads by reflection. Every test starts the screen with a url
 * extra, then checks the data source, play state, seekbar, times, play icon and orientation as the
 * shadow player plays, seeks and completes.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;

import com.tortetec.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    /**
     * Only a string handed to the player; the shadow player plays it without contacting any
     * server.
     */
    private static final String URL = "http://127.0.0.1:8080/CARDV/MOVIE/2024_0102_100000_001.MP4";
    private final AppDriver app = new AppDriver();

    @Before
    public void play() {
        app.start(new Intent(RuntimeEnvironment.getApplication(), VideoPlay.class)
                .putExtra("url", URL).putExtra("name", "2024_0102_100000_001.MP4").putExtra("stream", "stream"));
    }

    private static MediaPlayer player() throws Exception {
        Field f = VideoPlay.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        // mPlayer is static, hence get(null). Each call reads the current value, so a screen
        // started later replaces what an earlier one set.
        return (MediaPlayer) f.get(null);
    }

    @Test
    public void playsTheUrlExtraAndShowsItsLength() throws Exception {
        assertEquals(DataSource.toDataSource(URL), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        String screen = app.screen();
        // The length, 60000 ms as the seekbar max below shows, is displayed as 01:00.
        assertTrue(screen, screen.contains("end_time: 01:00\n"));
        // While playing, the button shows the pause icon.
        assertTrue(screen, screen.contains("play: [pause]"));
    }

    @Test
    public void seekBarAndTimeFollowThePlayback() {
        app.settle(2000);
        String screen = app.screen();
        // After 2 s of playback, neither the seekbar (progress/max) nor the run time may still be
        // at zero.
        assertFalse(screen, screen.contains("seekbar: 0/60000"));
        assertFalse(screen, screen.contains("run_time: 00:00\n"));
    }

    @Test
    public void leavingBeforeTheSurfaceOrAnUnreachableStreamLeavesThePlayerAlone() throws Exception {
        Field f = VideoPlay.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        // Cleared so this screen starts with no player; pausing it before any surface exists must
        // cope with that.
        f.set(null, null);
        Robolectric.buildActivity(VideoPlay.class, new Intent().putExtra("url", URL)).create().start().resume().pause();
        String bad = "http://127.0.0.1:1/CARDV/MOVIE/GONE.MP4";
        // setDataSource on this url throws, so the screen's start fails and the player must not be
        // left playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreachable"));
        app.start(new Intent(RuntimeEnvironment.getApplication(), VideoPlay.class).putExtra("url", bad));
        assertFalse(player().isPlaying());
    }

    @Test
    public void playButtonTogglesThePlayerAndItsIcon() throws Exception {
        app.tap("play");
        assertFalse(player().isPlaying());
        assertTrue(app.screen().contains("play: [play]"));
        app.tap("play");
        assertTrue(player().isPlaying());
        assertTrue(app.screen().contains("play: [pause]"));
    }

    @Test
    public void releasingTheSeekBarSeeksThePlayer() throws Exception {
        app.seek("seekbar", 30000);
        // Idling the main looper lets queued seek work finish before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player().getCurrentPosition());
    }

    @Test
    public void completionShowsTheToastAndThePlayIcon() {
        // 61 s of looper time runs the 60000 ms playback past its end, which shows the toast and
        // resets the button to the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        String screen = app.screen();
        assertTrue(screen, screen.contains("toast: 播放完成"));
        assertTrue(screen, screen.contains("play: [play]"));
    }

    @Test
    public void orientationButtonRequestsLandscape() {
        // iv_Config asks for landscape orientation.
        app.tap("iv_Config");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.top().getRequestedOrientation());
    }
}
