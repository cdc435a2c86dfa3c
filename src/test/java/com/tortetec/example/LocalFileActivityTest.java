/*
 * Drives the local file list screen against files written straight into the phone's movie, photo
 * and track folders, and checks what it lists and where each item button leads. Each test first
 * empties the phone and writes files with put, so that time, size and name orders differ. It then
 * opens the screen with open and works it through the shared AppDriver, and grid reads the listed
 * names back. Sharing, viewing, playing, deleting and opening a track on the map are each followed
 * to the next screen, intent, toast or remaining files.
 */
package com.tortetec.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cpwb.dyfz.R;
import com.tortetec.AppDriver;
import com.tortetec.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {
    /**
     * Every helper below acts through this one driver, so they all see the same top activity and
     * the same taps.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void emptyPhone() {
        // Runs before every test, so files left by another test can't show up in grid or upset the
        // sort orders asserted below.
        ListActivityTest.clearPhone();
    }

    @Test
    public void downloadsAreListedAsVideosOrPhotosAndSorted() throws Exception {
        // time C A B, size B C A, name A B C
        put(Util.local_movie_path, "A.MP4", 100, 2);
        // Traced through put's hours: C is hour 3, A hour 2 and B hour 1, so the newest-first tab
        // gives C A B. Tab 1 sorts by size descending (300, 200, 100) and gives B C A. Tab 2 sorts
        // by name ascending.
        put(Util.local_movie_path, "B.MP4", 300, 1);
        put(Util.local_movie_path, "C.MP4", 200, 3);
        // The photo lies in its own folder, so it is absent from all three video orders and is the
        // only entry once photos are shown.
        put(Util.local_photo_path, "P.JPG", 10, 1);
        open(false);
        assertEquals("C.MP4 A.MP4 B.MP4", grid());
        app.tab("tab_layout", 1);
        assertEquals("B.MP4 C.MP4 A.MP4", grid());
        app.tab("tab_layout", 2);
        assertEquals("A.MP4 B.MP4 C.MP4", grid());
        // Going back to tab 0 checks that the time order is rebuilt rather than left in the name
        // order.
        app.tab("tab_layout", 0);
        assertEquals("C.MP4 A.MP4 B.MP4", grid());
        app.tap("ll_photo");
        assertEquals("P.JPG", grid());
    }

    @Test
    public void shareOffersAChooserForTheFile() throws Exception {
        put(Util.local_movie_path, "M.MP4", 10, 1);
        // Util's paths were fixed by the first test's storage; Android's is moved to match
        ShadowEnvironment.setExternalStorageDirectory(new File(Util.root_path).toPath());
        put(Util.local_photo_path, "P.JPG", 10, 1);
        // There is one file of each kind, so item 0 in either list is that file.
        open(false);
        assertEquals("video/*", share().getType());
        app.tap("ll_photo");
        Intent photo = share();
        assertEquals("image/*", photo.getType());
        // a content: link that the receiving app can open, with the right to read it
        Uri stream = photo.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((photo.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream in = app.top().getContentResolver().openInputStream(stream); // left open: closing needs java.io opened
        // The bytes read through the content link must equal the file on disk, so the link
        // resolves to that photo's contents.
        assertArrayEquals(Files.readAllBytes(new File(Util.local_photo_path, "P.JPG").toPath()), in.readAllBytes());
    }

    @Test
    public void viewingAPhotoOpensTheGallery() throws Exception {
        put(Util.local_photo_path, "P.JPG", 10, 1);
        // open(true) shows the photo list directly through the isPhoto extra, with no tap on
        // ll_photo.
        open(true);
        assertEquals("P.JPG", grid());
        app.item(0);
        // msg_text1 on the first item leads to the viewer; the settle lets the new activity start
        // before top is read.
        app.tap("msg_text1");
        app.settle(300);
        assertTrue(app.top() instanceof GalleryActivity);
        // The gallery gets the list kind in loc and the file in url, given as the full path in the
        // photo folder.
        assertEquals("locp", app.top().getIntent().getStringExtra("loc"));
        assertEquals(Util.local_photo_path + "/P.JPG", app.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void playingAVideoOpensThePlayer() throws Exception {
        put(Util.local_movie_path, "M.MP4", 10, 1);
        open(false);
        app.item(0);
        app.tap("msg_text1");
        app.settle(300);
        assertTrue(app.top() instanceof VideoPlay);
        assertEquals(Util.local_movie_path + "/M.MP4", app.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void aVideoWithATrackOpensTheMapAfterConfirmationButNotOnTheCameraWifi() throws Exception {
        put(Util.local_movie_path, "M.MP4", 10, 1);
        // A track file with the video's name in the gps folder makes play ask first; its header
        // line and single point are what the map later shows as 48.1, 11.5.
        Files.write(new File(Util.gps_list_path, "M.MP4").toPath(), "TEXT\n48.1,11.5\n".getBytes());
        open(false);
        app.item(0);
        app.tap("msg_text1");
        // Instead of playing, a confirmation dialog appears whose setting_msg holds the network
        // string.
        assertTrue(app.screen().contains("setting_msg: " + app.top().getString(R.string.network)));
        // While on this SSID, save only shows a toast with the same network text, and the list
        // stays on top.
        ssid("INNOVV_C5_0001");
        app.tap("save");
        app.settle(300);
        assertEquals(app.top().getString(R.string.network), ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof LocalFileActivity);
        // On HomeNet the same save opens the map with the track.
        ssid("HomeNet");
        app.tap("save");
        app.settle(300);
        assertTrue(app.top() instanceof MapVideoActivity);
        assertTrue(app.screen(), app.screen().contains("48.1, 11.5"));
    }

    @Test
    public void aFileIsDeletedOnlyAfterConfirmation() throws Exception {
        // M is an hour newer than N, so in the time order it is item 0 and is the one deleted.
        put(Util.local_movie_path, "M.MP4", 10, 2);
        put(Util.local_movie_path, "N.MP4", 10, 1);
        open(false);
        app.item(0);
        app.tap("msg_text3");
        // close cancels the first request. Item 0 is still M, so the second request, confirmed
        // with save, is the one that deletes it.
        app.tap("close");
        app.item(0);
        app.tap("msg_text3");
        app.tap("save");
        app.settle(200);
        assertEquals("N.MP4", grid());
        // The folder itself must hold only N, so the file is removed from disk and not just from
        // the list.
        assertArrayEquals(new String[]{"N.MP4"}, new File(Util.local_movie_path).list());
    }

    /**
     * Writes size zero bytes to dir/name and sets the modified time to a fixed base plus hour
     * hours; for example, hour 2 gives 1_700_000_000_000 + 7_200_000 ms. Only the relative hours
     * matter for the time order.
     */
    private void put(String dir, String name, int size, int hour) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(1_700_000_000_000L + hour * 3_600_000L);
    }

    private void open(boolean photos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalFileActivity.class);
        // The photo list is chosen by the presence of the isPhoto extra. The settle gives the
        // screen time to load the folder before grid reads it.
        app.start(photos ? intent.putExtra("isPhoto", "isPhoto") : intent);
        app.settle(200);
    }

    /**
     * Expects the first item's share tap to start a chooser, and returns the intent wrapped inside
     * it, whose type, stream and flags the tests check.
     */
    private Intent share() {
        app.item(0);
        app.tap("msg_text");
        Intent chooser = shadowOf(app.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void ssid(String name) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports a known SSID wrapped in double quotes, so the name is quoted the same
        // way.
        shadowOf(info).setSSID("\"" + name + "\"");
        // Setting it on the shadowed WifiManager makes the app's next lookup of the current
        // connection see this SSID.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private String grid() {
        // Uses ListActivityTest's reading of the listed names, space-separated in screen order.
        return ListActivityTest.grid(app);
    }
}
