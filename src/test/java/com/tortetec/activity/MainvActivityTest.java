/*
 * Builds MainvActivity with setup and checks that the local movie and GPS folders exist, then that
 * each of its three entries starts the expected screen. getNextStartedActivity removes each
 * recorded intent as it is read, so every click is checked against its own start.
 */
package com.tortetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cpwb.dyfz.R;
import com.tortetec.example.ListActivity;
import com.tortetec.example.LocalFileActivity;
import com.tortetec.example.VideoActivity;
import com.tortetec.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainvActivityTest {
    @Test
    public void entriesStartTheirScreensAfterMakingTheFolders() {
        // setup runs create, start, postCreate, resume and visible, so folder creation anywhere in
        // that sequence passes the check.
        MainvActivity main = Robolectric.buildActivity(MainvActivity.class).setup().get();
        assertTrue(new File(Util.local_movie_path).isDirectory() && new File(Util.gps_list_path).isDirectory());

        main.findViewById(R.id.live_view).performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), live.getComponent().getClassName());
        // The live view entry must also pass Video under the Living extra.
        assertEquals("Video", live.getStringExtra("Living"));
        main.findViewById(R.id.camera_files).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.phone_files).performClick();
        assertEquals(LocalFileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
