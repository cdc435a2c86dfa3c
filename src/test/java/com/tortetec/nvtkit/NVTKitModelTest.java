/*
 * Tests NVTKitModel's calls against a local Camera serving files and answers, along with its
 * handling of no answer, GPS track files and XML replies. Each camera test uses
 * try-with-resources, so the camera closes even when an assertion fails. The no-answer test aims
 * the app at a local port where nothing answers, and XmlHelper is fed strings directly.
 */
package com.tortetec.nvtkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortetec.AppDriver;
import com.tortetec.Camera;
import com.tortetec.album.XmlBean;
import com.tortetec.album.XmlHelper;
import com.tortetec.gps.NVTKitGPSFile;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NVTKitModelTest {
    private static final long TIME = 1704189600000L; // whole seconds

    @Test
    public void answersAreParsed() throws Exception {
        try (Camera camera = new Camera()) {
            // A 1234-byte movie with a fixed time; the file list must report it with the camera
            // path, its size as text and the local time.
            camera.file("CARDV/MOVIE/2024_0102_100000_001.MP4", new byte[1234], TIME);
            ParseResult.FileItem file = NVTKitModel.getFileList().getFileItemList().get(0);
            assertEquals("2024_0102_100000_001.MP4", file.NAME);
            // FPATH uses the A: prefix with backslashes, even though the file was added with
            // forward slashes.
            assertEquals("A:\\CARDV\\MOVIE\\2024_0102_100000_001.MP4", file.FPATH);
            assertEquals("1234", file.SIZE);
            // The expected text is formatted here in the default zone to whole seconds, which is
            // why TIME carries no milliseconds.
            assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(TIME), file.TIME);

            Map<String, String> status = NVTKitModel.qryDeviceStatus();
            // Status comes back as a map from command code to value; these four codes must be
            // present, and 2001 reads 0 on a new camera.
            assertTrue(status.toString(), status.keySet().containsAll(java.util.Arrays.asList("2002", "2005", "2001", "2016")));
            assertEquals("0", status.get("2001"));
            // The live view link points back at the local camera.
            assertTrue(NVTKitModel.get_liveView_FMT().get("MovieLiveViewLink").startsWith("http://127.0.0.1:"));
        }
    }

    @Test
    public void noAnswerGivesNull() {
        AppDriver.pointAt("127.0.0.1:1", 1);
        // The heartbeat, a custom command and the file list each give null when nothing answers.
        assertNull(NVTKitModel.devHeartBeat());
        assertNull(NVTKitModel.customFunctionForCommand(Util.Set_cmdStrs("3014")));
        assertNull(NVTKitModel.getFileList());
    }

    @Test
    public void gpsTrackIsFetchedSavedAndLoadedBack() throws Exception {
        try (Camera camera = new Camera()) {
            camera.file("CARDV/MOVIE/A.MP4", new byte[10], TIME);
            // The .gps file next to A.MP4 holds its track as lat,lng lines; B.MP4 has none.
            camera.file("CARDV/MOVIE/A.MP4.gps", "25.03,121.56\n25.04,121.57\n".getBytes(StandardCharsets.UTF_8), TIME);
            camera.file("CARDV/MOVIE/B.MP4", new byte[10], TIME);
            NVTKitGPSFile track = NVTKitModel.GetGpsFile("http://" + camera.address + "/CARDV/MOVIE/A.MP4");
            assertEquals("0", track.getStatus());
            assertEquals(2, track.getGPSDataList().size());
            assertEquals(121.57, track.qryGPSFromGPSDataList(1).lng, 1e-9);
            // Without a track file the status is -13 rather than 0.
            assertEquals("-13", NVTKitModel.GetGpsFile("http://" + camera.address + "/CARDV/MOVIE/B.MP4").getStatus());

            // The GPS subfolder does not exist in the new temp directory, so saving has to create
            // it for the load to succeed.
            File saved = new File(Files.createTempDirectory("gps").toFile(), "GPS/A.MP4");
            NVTKitModel.saveGPSFile(track, saved.getPath());
            NVTKitGPSFile loaded = NVTKitModel.loadGPSFile(saved.getPath());
            assertEquals("0", loaded.getStatus());
            // A save followed by a load keeps the format, the point count and the coordinates.
            assertEquals(track.getGPSFormat(), loaded.getGPSFormat());
            assertEquals(2, loaded.getGPSDataList().size());
            assertEquals(25.03, loaded.qryGPSFromGPSDataList(0).lat, 1e-9);
            assertEquals(121.57, loaded.qryGPSFromGPSDataList(1).lng, 1e-9);
            // A missing file gives a status other than 0 instead of throwing.
            assertNotEquals("0", NVTKitModel.loadGPSFile(saved.getPath() + ".missing").getStatus());
        }
    }

    @Test
    public void xmlHelperFillsTheBeanOrGivesNull() {
        XmlHelper xml = XmlHelper.getInstance();
        // Null input, a mismatched closing tag and a document cut off before its end each give
        // null.
        assertNull(xml.getObject(XmlBean.class, null, "root"));
        assertNull(xml.getObject(XmlBean.class, "<root><cmd>2016</cmd></status></root>", "root"));
        assertNull(xml.getObject(XmlBean.class, "<root><cmd>2016</cmd><status>0</status>", "root")); // cut off
        // A complete reply with an XML prolog fills cmd, status and value from the child elements
        // of root.
        XmlBean bean = xml.getObject(XmlBean.class,
                "<?xml version=\"1.0\"?>\n<root><cmd>2016</cmd><status>0</status><value>42</value></root>", "root");
        assertEquals("2016", bean.getCmd());
        assertEquals("0", bean.getStatus());
        assertEquals("42", bean.getValue());
    }
}
