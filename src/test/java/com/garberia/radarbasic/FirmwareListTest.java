/*
 * Robolectric tests cover the firmware list. MainActivity fills the static
 * FirmWareUpdataActivity.FirmList and FirmRemarks from the vendor server, and each row of the
 * firmware screen downloads its file into FIRMWARE_DIR. The lists and the download folder are
 * static and outlive a test, so setUp clears both lists and deletes the two sample files before
 * each test. tearDown stops the server that each test starts, and firmwareScreen() holds the
 * shared path from the main screen to the list view.
 */
package com.garberia.radarbasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.radarbasic.demo_activity.FirmWareUpdataActivity;
import com.garberia.radarbasic.demo_activity.MainActivity;
import com.garberia.radarbasic.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** MainActivity fetches the firmware list from the server; the firmware screen downloads from it. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Removing earlier downloads makes each row start with its download button showing.
        for (String name : new String[]{"radar_v1.0.bin", "radar_v1.1.bin"}) {
            new File(FirmWareUpdataActivity.FIRMWARE_DIR, name).delete();
        }
        FirmWareUpdataActivity.FirmList.clear();
        FirmWareUpdataActivity.FirmRemarks.clear();
        host.connectWifi(AppHost.SSID, AppHost.BSSID);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** The main screen fetches the list from a server offering these files; then the firmware screen opens. */
    private ListView firmwareScreen(File firmware) throws Exception {
        host.startVendorServer(firmware);
        host.launch(new Intent(host.app, MainActivity.class));
        // Waits for both files of the served folder to be listed before opening the firmware
        // screen.
        assertTrue(host.until(() -> FirmWareUpdataActivity.FirmList.size() == 2, 5000));
        host.click("main_update");
        // Gives the firmware screen 300 ms to open and lay out its rows.
        host.follow(300);
        return host.current().findViewById(R.id.firm_list);
    }

    @Test
    public void mainScreenFetchesTheListAndTheFirmwareScreenDownloads() throws Exception {
        File firmware = AppHost.sampleFirmware(tmp.newFolder("firmware"));
        ListView list = firmwareScreen(firmware);
        assertEquals(Arrays.asList("radar_v1.0.bin", "radar_v1.1.bin"), FirmWareUpdataActivity.FirmList);
        // A remark is the file size followed by "bytes", so a 2048-byte file gives "2048 bytes".
        assertEquals(new File(firmware, "radar_v1.0.bin").length() + " bytes", FirmWareUpdataActivity.FirmRemarks.get(0));
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("radar_v1.1.bin", ((TextView) row.findViewById(R.id.file_title)).getText().toString());
        File file = new File(FirmWareUpdataActivity.FIRMWARE_DIR, "radar_v1.1.bin");
        row.findViewById(R.id.file_down_btn).performClick();
        // The progress view appears as soon as the button is clicked, before the download ends.
        assertEquals(View.VISIBLE, row.findViewById(R.id.file_down_pogress).getVisibility());
        // A finished download hides both the progress view and the button, stores a byte-for-byte
        // copy, and leaves the other row untouched.
        assertTrue(host.until(() -> list.getChildAt(1).findViewById(R.id.file_down_pogress).getVisibility() == View.GONE, 5000));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.file_down_btn).getVisibility());
        assertArrayEquals(Files.readAllBytes(new File(firmware, "radar_v1.1.bin").toPath()), Files.readAllBytes(file.toPath()));
        assertTrue(list.getChildAt(1).isEnabled());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.file_down_btn).getVisibility());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndOffersItAgain() throws Exception {
        File firmware = AppHost.sampleFirmware(tmp.newFolder("firmware"));
        ListView list = firmwareScreen(firmware);
        // Deleting the served file after the list is fetched makes this download fail.
        new File(firmware, "radar_v1.1.bin").delete();
        list.getChildAt(1).findViewById(R.id.file_down_btn).performClick();
        assertTrue(host.until(() -> list.getChildAt(1).findViewById(R.id.file_down_pogress).getVisibility() == View.GONE, 5000));
        // After the failure the button is offered again, and no partial file is left behind.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.file_down_btn).getVisibility());
        assertFalse(new File(FirmWareUpdataActivity.FIRMWARE_DIR, "radar_v1.1.bin").exists());
    }

    @Test
    public void anErrorAnswerLeavesTheListAsItWas() throws Exception {
        FirmWareUpdataActivity.FirmList.add("old.zip");
        // A folder that does not exist gives the server an error to answer with.
        host.startVendorServer(new File(tmp.getRoot(), "no-such-folder"));
        host.launch(new Intent(host.app, MainActivity.class));
        host.follow(1500);
        // The stale entry survives, so an error answer does not clear the list.
        assertEquals(Arrays.asList("old.zip"), FirmWareUpdataActivity.FirmList);
    }
}
