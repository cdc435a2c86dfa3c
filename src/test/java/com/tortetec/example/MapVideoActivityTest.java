/*
 * Checks that the map video screen, opened with a url and a file name, both plays the url and
 * lists the track stored under that name. A two-point track is saved in the gps folder under the
 * video's name, and the activity is started. The screen text and the private player, read by
 * reflection, are then compared with what was set up.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.tortetec.AppDriver;
import com.tortetec.gps.NVTKitGPS;
import com.tortetec.gps.NVTKitGPSFile;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapVideoActivityTest {
    @Test
    public void playsTheVideoAndListsItsGpsPoints() throws Exception {
        String name = "2024_0102_100000_001.MP4";
        ArrayList<NVTKitGPS> points = new ArrayList<>();
        for (double[] ll : new double[][] {{25.03, 121.56}, {25.04, 121.57}}) {
            NVTKitGPS gps = new NVTKitGPS();
            gps.lat = ll[0];
            gps.lng = ll[1];
            points.add(gps);
        }
        // The track is saved under the same name that is passed below as the name extra.
        NVTKitModel.saveGPSFile(new NVTKitGPSFile("0", "TEXT", points), Util.gps_list_path + "/" + name);
        String url = Util.local_movie_path + "/" + name;
        AppDriver app = new AppDriver();
        app.start(new Intent(RuntimeEnvironment.getApplication(), MapVideoActivity.class).putExtra("url", url).putExtra("name", name));

        String screen = app.screen();
        // Each point appears as lat, lng on its own line, in saved order.
        assertTrue(screen, screen.contains("gps_points: 25.03, 121.56\n25.04, 121.57\n"));
        Field f = MapVideoActivity.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(app.top());
        // The player's data source must be exactly the url extra, and it must already be playing.
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }
}
