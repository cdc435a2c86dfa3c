/*
 * Opens GalleryActivity on a JPEG, first from a file path with loc set to locp, then from a URL
 * served by the camera process, and checks that the gallery image shows the decoded 64x48 size.
 * The camera case also checks that the camera logged a successful GET of that path.
 */
package com.tortetec.example;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tortetec.AppDriver;
import com.tortetec.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private final AppDriver app = new AppDriver();

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64x48 bitmap compressed at quality 90 gives a real JPEG, which the screen
        // reports as [64x48] once decoded.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private Intent gallery(String url) {
        // Both tests pass the name A.JPG; only the url differs, and AppDriver.start registers that
        // url as media.
        return new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("name", "A.JPG").putExtra("url", url);
    }

    @Test
    public void showsThePhotoFromAPhonePath() throws Exception {
        File photo = new File(Files.createTempDirectory("photo").toFile(), "A.JPG");
        Files.write(photo.toPath(), jpeg());
        // The screen is read right after start, with no settle.
        app.start(gallery(photo.getPath()).putExtra("loc", "locp"));
        String screen = app.screen();
        assertTrue(screen, screen.contains("gallery_image: [64x48]"));
    }

    @Test
    public void showsThePhotoFromTheCamera() throws Exception {
        try (Camera camera = new Camera()) {
            camera.file("CARDV/PHOTO/A.JPG", jpeg(), 1704189600000L);
            app.start(gallery("http://" + camera.address + "/CARDV/PHOTO/A.JPG"));
            // Two seconds let the download from the camera finish before the screen is read.
            app.settle(2000);
            String screen = app.screen();
            assertTrue(screen, screen.contains("gallery_image: [64x48]"));
            assertTrue(camera.saw("get /CARDV/PHOTO/A.JPG -> 200"));
        }
    }
}
