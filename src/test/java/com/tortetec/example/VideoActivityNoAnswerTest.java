/*
 * Starts the live video screen while the app is aimed at a local address where no camera answers.
 * It expects the Init_Fail message once the screen gives up, and checks that confirming it with
 * save returns to the main launcher.
 */
package com.tortetec.example;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cpwb.dyfz.R;
import com.tortetec.AppDriver;
import com.tortetec.activity.MainvActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityNoAnswerTest {
    @Test
    public void initFailLeadsBackToMain() {
        AppDriver.pointAt("127.0.0.1:1", 1);
        AppDriver app = new AppDriver();
        app.start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("Living", "Video"));
        // 1500 ms lets the failed start reach the screen.
        app.settle(1500);
        String screen = app.screen();
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.Init_Fail)));
        app.tap("save");
        app.settle(500);
        assertTrue(app.top() instanceof MainvActivity);
    }
}
