/*
 * Drives ListActivity against a camera process whose card is filled for each test, after the
 * phone's photo, movie and GPS folders are emptied. Results are checked through the grid, toasts,
 * phone files and the camera's printed log. card starts the Camera and writes its files, open
 * starts the screen and waits for the expected grid, and until repeats short settles until a
 * condition holds or 100 rounds pass. After each test the camera process is closed.
 */
package com.tortetec.example;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cpwb.dyfz.R;
import com.tortetec.AppDriver;
import com.tortetec.Camera;
import com.tortetec.activity.MainvActivity;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    private final AppDriver app = new AppDriver();
    private Camera camera;

    /** Empties the phone's photo, movie and GPS folders. */
    @Before
    public void emptyPhone() {
        clearPhone();
    }

    static void clearPhone() {
        // The folders are created first, because listFiles on a missing folder returns null; only
        // files directly inside each folder are deleted.
        Util.checkLocalFolder();
        for (String dir : new String[]{Util.local_photo_path, Util.local_movie_path, Util.gps_list_path})
            for (File f : new File(dir).listFiles()) f.delete();
    }

    @After
    public void stop() {
        // Destroys the camera process so it does not outlive the test.
        if (camera != null) camera.close();
    }

    @Test
    public void silentCameraWarnsAndLeadsBackToMain() {
        // Port 1 on localhost is expected to have nothing listening, so the app's requests fail
        // and the init failure text must appear.
        AppDriver.pointAt("127.0.0.1:1", 1);
        app.start(new Intent(RuntimeEnvironment.getApplication(), ListActivity.class));
        until(() -> app.screen().contains(app.top().getString(R.string.Init_Fail)));
        // Confirming the warning must end on MainvActivity, reached by settle following either a
        // started or a finished screen.
        app.tap("save");
        app.settle(300);
        assertTrue(app.top() instanceof MainvActivity);
    }

    @Test
    public void openingStopsARecordingAndListsVideosOrPhotos() throws Exception {
        // Spec path:size:hour; A (hour 2) is newer than B (hour 1), which is why the video grid
        // lists A first although B sits in EMR.
        card("CARDV/MOVIE/A.MP4:1:2", "CARDV/EMR/B.MP4:1:1", "CARDV/PHOTO/C.JPG:1:3");
        // Starts a recording on the camera directly (cmd 2001 par=1) before the app opens, so
        // opening must stop it with par=0.
        new URL("http://" + camera.address + "/?custom=1&cmd=2001&par=1").openStream().close();
        open(false, "A.MP4 B.MP4");
        assertTrue(camera.saw("cmd 2001 par=0 -> 0"));
        app.tap("ll_photo");
        until(() -> grid().equals("C.JPG"));
        app.tap("ll_video");
        until(() -> grid().equals("A.MP4 B.MP4"));
    }

    @Test
    public void tabsSortByTimeSizeAndNameAndAnIdleCameraIsLeftAlone() throws Exception {
        card("CARDV/MOVIE/A.MP4:100:2", "CARDV/MOVIE/B.MP4:300:1", "CARDV/MOVIE/C.MP4:200:3");
        // Default tab: time, newest first, so C (hour 3), A (2), B (1).
        open(false, "C.MP4 A.MP4 B.MP4");
        app.tab("tab_layout", 1);
        // Size tab: B 300, C 200, A 100 bytes, largest first.
        assertEquals("B.MP4 C.MP4 A.MP4", grid());
        app.tab("tab_layout", 2);
        assertEquals("A.MP4 B.MP4 C.MP4", grid());
        app.tab("tab_layout", 0);
        assertEquals("C.MP4 A.MP4 B.MP4", grid());
        assertTrue(camera.saw("cmd 2016 -> -1"));
        // A negative check through saw waits all 100 polls, about five seconds, before it passes.
        assertFalse(camera.saw("cmd 2001"));
    }

    @Test
    public void photoDownloadsAndAPartialCopyIsCompleted() throws Exception {
        card("CARDV/PHOTO/P.JPG:5000:2", "CARDV/PHOTO/Q.JPG:7000:1");
        // Q.JPG is placed on the phone as its first 3000 of 7000 bytes, so the final comparison
        // requires the download to complete it.
        Files.write(new File(Util.local_photo_path, "Q.JPG").toPath(), Arrays.copyOf(read(camera.card.getPath(), "CARDV/PHOTO/Q.JPG"), 3000));
        open(true, "P.JPG Q.JPG");
        // Each round opens item i, taps download, and waits for one more toast, which marks that
        // download done.
        for (int i = 0; i < 2; i++) {
            final int done = i;
            app.item(i);
            app.tap("msg_text1");
            until(() -> ShadowToast.shownToastCount() > done);
        }
        assertArrayEquals(read(camera.card.getPath(), "CARDV/PHOTO/P.JPG"), read(Util.local_photo_path, "P.JPG"));
        assertArrayEquals(read(camera.card.getPath(), "CARDV/PHOTO/Q.JPG"), read(Util.local_photo_path, "Q.JPG"));
    }

    @Test
    public void aFailedDownloadSaysSoAndACancelledOneStops() throws Exception {
        // Q.JPG is 3,000,000 bytes, so its download is still running when cancel is tapped.
        card("CARDV/PHOTO/P.JPG:10:2", "CARDV/PHOTO/Q.JPG:3000000:1");
        open(true, "P.JPG Q.JPG");
        // Removing P.JPG from the card after the list has loaded makes its download fail on the
        // camera side.
        new File(camera.card, "CARDV/PHOTO/P.JPG").delete();
        app.item(0);
        app.tap("msg_text1");
        until(() -> ShadowToast.shownToastCount() > 0);
        // The failure toast text is matched exactly.
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        app.item(1);
        app.tap("msg_text1");
        app.tap("dow_cancel");
        app.settle(1500);
        // A cancelled download leaves fewer than the full 3,000,000 bytes on the phone.
        assertTrue(new File(Util.local_photo_path, "Q.JPG").length() < 3000000);
    }

    @Test
    public void photoIsDeletedOnlyAfterConfirmation() throws Exception {
        card("CARDV/PHOTO/P.JPG:10:2", "CARDV/PHOTO/Q.JPG:10:1");
        open(true, "P.JPG Q.JPG");
        app.item(0);
        // The first confirmation is dismissed with close; only the second, confirmed with save,
        // may delete.
        app.tap("msg_text3");
        app.tap("close");
        app.item(0);
        app.tap("msg_text3");
        app.tap("save");
        until(() -> grid().equals("Q.JPG"));
        // The delete goes out as cmd 4003 with the file's card path in A:\ form with backslashes.
        assertTrue(camera.saw("cmd 4003 str=A:\\CARDV\\PHOTO\\P.JPG -> 0"));
        // Exactly one file, Q.JPG, is left in the card's photo folder.
        assertEquals(1, new File(camera.card, "CARDV/PHOTO").list().length);
    }

    @Test
    public void videoPlayFetchesItsTrackOnceThenOpensThePlayer() throws Exception {
        card("CARDV/MOVIE/V.MP4:10:2", "CARDV/MOVIE/W.MP4:10:1");
        // The track sits beside V.MP4 on the card; W.MP4 has none.
        track("V.MP4", "48.1,11.5\n48.2,11.6\n");
        open(false, "V.MP4 W.MP4");
        // Plays alternate V, W, V; each checks that the player got that video's camera URL, and
        // after each the card's track is overwritten so a repeated fetch would show in the saved
        // file.
        for (int i = 0; i < 3; i++) {
            app.item(i % 2);
            app.tap("msg_text1");
            app.settle(300);
            assertTrue(app.top() instanceof VideoPlay);
            assertEquals("http://" + camera.address + "/CARDV/MOVIE/" + (i % 2 == 0 ? "V" : "W") + ".MP4",
                    app.top().getIntent().getStringExtra("url"));
            app.back();
            app.settle(300);
            until(() -> new File(Util.gps_list_path, "V.MP4").exists()); // fetched beside the player
            track("V.MP4", "1.0,2.0\n"); // a second fetch would save this
        }
        // The saved track is the first fetch with a TEXT line in front, so the second V play
        // fetched nothing.
        assertEquals("TEXT\n48.1,11.5\n48.2,11.6\n", new String(read(Util.gps_list_path, "V.MP4")));
        // W has no track on the card, so nothing is saved for it.
        assertFalse(new File(Util.gps_list_path, "W.MP4").exists());
    }

    @Test
    public void videoDownloadSavesItsTrackAndTheFile() throws Exception {
        card("CARDV/MOVIE/V.MP4:9000:1");
        track("V.MP4", "48.1,11.5\n");
        open(false, "V.MP4");
        app.item(0);
        app.tap("msg_text3");
        // Waits for both the download toast and the saved track.
        until(() -> ShadowToast.shownToastCount() > 0 && new File(Util.gps_list_path, "V.MP4").exists());
        assertArrayEquals(read(camera.card.getPath(), "CARDV/MOVIE/V.MP4"), read(Util.local_movie_path, "V.MP4"));
        assertEquals("TEXT\n48.1,11.5\n", new String(read(Util.gps_list_path, "V.MP4")));
    }

    @Test
    public void videoIsDeletedButALockedOneIsRefused() throws Exception {
        // L.MP4 is in EMR; confirming its deletion must give the Lock_file toast and leave it on
        // the card.
        card("CARDV/MOVIE/A.MP4:10:2", "CARDV/EMR/L.MP4:10:1");
        open(false, "A.MP4 L.MP4");
        app.item(1);
        app.tap("msg_text");
        app.tap("save");
        assertEquals(app.top().getString(R.string.Lock_file), ShadowToast.getTextOfLatestToast());
        app.item(0);
        app.tap("msg_text");
        app.tap("save");
        until(() -> grid().equals("L.MP4"));
        assertTrue(camera.saw("cmd 4003 str=A:\\CARDV\\MOVIE\\A.MP4 -> 0"));
        assertTrue(new File(camera.card, "CARDV/EMR/L.MP4").exists());
    }

    /** Starts the camera with files "path:size:hour" (random bytes, modified hour hours after a fixed time). */
    private void card(String... files) throws Exception {
        camera = new Camera();
        for (String spec : files) {
            String[] s = spec.split(":");
            byte[] data = new byte[Integer.parseInt(s[1])];
            // Seeding with the spec's hashCode writes the same bytes on every run.
            new Random(spec.hashCode()).nextBytes(data);
            // Times are 1,700,000,000,000 ms plus hour hours, e.g. hour 2 gives 1,700,007,200,000.
            camera.file(s[0], data, 1_700_000_000_000L + Integer.parseInt(s[2]) * 3_600_000L);
        }
    }

    private void track(String video, String text) throws Exception {
        // Track files sit beside the video in CARDV/MOVIE with .gps appended to its name.
        Files.write(new File(camera.card, "CARDV/MOVIE/" + video + ".gps").toPath(), text.getBytes());
    }

    private static byte[] read(String dir, String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    private void open(boolean photos, String grid) {
        app.start(new Intent(RuntimeEnvironment.getApplication(), ListActivity.class));
        // grid() returns an empty string until the adapter is set, so the adapter is awaited
        // first.
        until(() -> ((RecyclerView) app.find("custom_list")).getAdapter() != null);
        // Videos show first; photos need a tap on their entry.
        if (photos) app.tap("ll_photo");
        until(() -> grid().equals(grid));
    }

    private String grid() {
        return grid(app);
    }

    /** The names in the top screen's grid, in order. */
    static String grid(AppDriver app) {
        // Reads the top screen directly instead of through find, so dialogs are never searched.
        RecyclerView list = (RecyclerView) app.top().findViewById(R.id.custom_list);
        if (list.getAdapter() == null) return "";
        // Same 1080x1920 layout as AppDriver.item, so every position that fits has a holder; names
        // are joined by single spaces.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.append(i > 0 ? " " : "").append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tab_text)).getText());
        return names.toString();
    }

    private void until(BooleanSupplier done) {
        // Up to 100 rounds of settle(100), then one final check whose failure message carries the
        // current screen.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) app.settle(100);
        assertTrue("timed out on\n" + app.screen(), done.getAsBoolean());
    }
}
