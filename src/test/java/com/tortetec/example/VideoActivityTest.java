package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tortetec.AppDriver;
import com.tortetec.Camera;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private Camera camera;
    private final AppDriver app = new AppDriver();

    @Before
    public void liveView() throws Exception {
        camera = new Camera();
        app.start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("Living", "Video"));
        app.settle(3000);
    }

    @After
    public void stop() {
        camera.close();
    }

    @Test
    public void liveViewShowsTheCameraStatus() throws Exception {
        String screen = app.screen();
        assertTrue(screen, screen.contains("textView_top_resolution: 1920x1080P30"));
        assertTrue(screen, screen.contains("iv_battery: [battery_charging]"));
        assertTrue(screen, screen.matches("(?s).*textView_top_max_record_time: \\d\\d:\\d\\d:\\d\\d.*"));
        assertTrue(screen, screen.contains("video_tab_layout selected: 正常模式"));
        assertTrue(camera.saw("cmd 3005 str=" + Util.getTime1()));
        assertTrue(camera.saw("cmd 3006 str="));
    }
}
