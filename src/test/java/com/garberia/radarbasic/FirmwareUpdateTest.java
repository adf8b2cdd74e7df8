/*
 * Robolectric tests follow a downloaded firmware file to DfuService: the firmware list, the radar
 * picker in DfuInitiatorActivity, and the service intent the picker starts. The first test
 * downloads radar_v1.0.bin, taps its row, picks the second radar and checks each DFU extra on the
 * started intent, then waits for the library to connect to that radar. The second test checks that
 * the initiator finishes on cancel, and also finishes at once without adding fragments when it is
 * launched with no file path.
 */
package com.garberia.radarbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garberia.radarbasic.demo_activity.DfuInitiatorActivity;
import com.garberia.radarbasic.demo_activity.FirmWareUpdataActivity;
import com.garberia.radarbasic.demo_activity.MainActivity;
import com.garberia.radarbasic.host.AppHost;
import com.garberia.radarbasic.update.DfuService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.Radar;

/** From the firmware list to the DFU service, through the scanner. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        if (host.server != null) {
            host.server.stop();
        }
    }

    @Test
    public void aDownloadedFileGoesToTheServiceWithThePickedRadar() throws Exception {
        // The static list and any earlier download are cleared, so the first row starts
        // undownloaded.
        FirmWareUpdataActivity.FirmList.clear();
        new File(FirmWareUpdataActivity.FIRMWARE_DIR, "radar_v1.0.bin").delete();
        // Using the second radar checks that the picked radar, not the first one listed, reaches
        // the service.
        Radar radar = AppHost.radars()[1];
        host.connectWifi(AppHost.SSID, AppHost.BSSID);
        host.startVendorServer(AppHost.sampleFirmware(tmp.newFolder("firmware")));
        host.launch(new Intent(host.app, MainActivity.class));
        assertTrue(host.until(() -> FirmWareUpdataActivity.FirmList.size() == 2, 5000));
        host.click("main_update");
        host.follow(300);
        ListView list = host.current().findViewById(R.id.firm_list);
        // Tapping a row whose file is not yet downloaded keeps the firmware screen open.
        host.click("firm_list#0");
        host.follow(100);
        assertTrue(host.current() instanceof FirmWareUpdataActivity);

        list.getChildAt(0).findViewById(R.id.file_down_btn).performClick();
        assertTrue(host.until(() -> list.getChildAt(0).findViewById(R.id.file_down_pogress).getVisibility() == View.GONE, 5000));
        // Once the file is downloaded, the same tap opens DfuInitiatorActivity.
        host.click("firm_list#0");
        host.follow(300);
        DfuInitiatorActivity initiator = (DfuInitiatorActivity) host.current();
        // Waits up to 3 s for the picker dialog's ble_list to hold 4 entries.
        assertTrue(host.until(() -> host.visibleDialog() != null
                && ((ListView) host.visibleDialog().findViewById(R.id.ble_list)).getAdapter().getCount() == 4, 3000));
        host.click("text:" + radar.name);
        assertTrue(initiator.isFinishing());
        Intent started = shadowOf(host.app).peekNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals(radar.device.getAddress(), started.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        assertEquals(radar.name, started.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME"));
        // The file path is FIRMWARE_DIR joined directly with the file name.
        assertEquals(FirmWareUpdataActivity.FIRMWARE_DIR + "radar_v1.0.bin", started.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
        assertEquals(0, started.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", -1));
        assertTrue(started.getBooleanExtra("no.nordicsemi.android.dfu.extra.EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU", false));
        assertTrue(started.hasExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND"));

        // the host starts it, as Android would: the library begins its work on the picked radar
        assertTrue(host.until(() -> radar.connections > 0, 10000));
    }

    @Test
    public void cancelOrNoFileFinishesTheInitiator() throws Exception {
        // Creates the radars so the picker has devices to scan for.
        AppHost.radars();
        DfuInitiatorActivity initiator = (DfuInitiatorActivity) host.launch(new Intent(host.app, DfuInitiatorActivity.class)
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", "/nowhere.zip"));
        host.follow(200);
        host.click("ble_scan_cancel");
        host.follow(100);
        assertTrue(initiator.isFinishing());

        // With no file path the initiator finishes during launch and adds no fragment.
        DfuInitiatorActivity empty = (DfuInitiatorActivity) host.launch(new Intent(host.app, DfuInitiatorActivity.class));
        assertTrue(empty.isFinishing());
        assertNull(empty.getSupportFragmentManager().findFragmentByTag(null));
        assertEquals(0, empty.getSupportFragmentManager().getFragments().size());
    }
}
