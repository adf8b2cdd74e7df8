/*
 * Robolectric tests cover EsptouchActivity: its form, the Bluetooth scan and handshake that
 * Confirm starts, the ESP-Touch set-up answered by an EspTouchDevice, and the submit to the vendor
 * server. Most tests go through confirm(), which connects Wi-Fi, fills the password and app id
 * 3001, presses Confirm and waits for the device-choice dialog. The tests then follow the app to
 * DisplayDataActivity or watch its ProgressDialog. The timeout property, the device and the server
 * are per-test state that tearDown clears, and each is guarded because not every test creates it.
 */
package com.garberia.radarbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garberia.radarbasic.demo_activity.DisplayDataActivity;
import com.garberia.radarbasic.demo_activity.EsptouchActivity;
import com.garberia.radarbasic.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.EspTouchDevice;
import standin.Radar;

/** Wi-Fi set-up by ESP-Touch after the BLE handshake through BluetoothLeService. */
@RunWith(RobolectricTestRunner.class)
public class EsptouchSetupTest {

    private final AppHost host = new AppHost();
    private EspTouchDevice device;

    @After
    public void tearDown() {
        // Only the wrong-password test sets this property; clearing it keeps it from carrying into
        // later tests.
        System.clearProperty("esptouch.timeout.millis");
        // Only the tests that expect the device to answer create one, so the field can still be
        // null here.
        if (device != null) {
            device.close();
        }
        // Only the submit test starts the vendor server.
        if (host.server != null) {
            host.server.stop();
        }
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Confirms the form with that password; the service scans, lists the radars and runs the handshake with one. */
    private Radar[] confirm(String password) throws Exception {
        // The radars exist before the screen launches and are returned, so a test can find the one
        // the handshake wrote to.
        Radar[] radars = AppHost.radars();
        host.connectWifi(AppHost.SSID, AppHost.BSSID);
        host.launch(new Intent(host.app, EsptouchActivity.class));
        ((EditText) host.current().findViewById(R.id.etPsw)).setText(password);
        ((EditText) host.current().findViewById(R.id.etappid)).setText("3001");
        host.click("btnConfirm");
        // Waits up to 6 s for the latest dialog to show a ble_title with the expected prompt,
        // which means the device list is open.
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ble_title) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ble_title)).getText().toString().equals("请选择设备"), 6000));
        return radars;
    }

    @Test
    public void formDisablesConfirmWithoutWifiAndNeedsAnAppId() throws Exception {
        // Without Wi-Fi the SSID field is empty and Confirm is disabled; after connecting, a fresh
        // launch fills the SSID and enables Confirm.
        host.disconnectWifi();
        host.launch(new Intent(host.app, EsptouchActivity.class));
        assertEquals("", text(R.id.etSSID));
        assertFalse(host.current().findViewById(R.id.btnConfirm).isEnabled());

        host.connectWifi(AppHost.SSID, AppHost.BSSID);
        host.launch(new Intent(host.app, EsptouchActivity.class));
        assertEquals(AppHost.SSID, text(R.id.etSSID));
        assertTrue(host.current().findViewById(R.id.btnConfirm).isEnabled());
        ((EditText) host.current().findViewById(R.id.etappid)).setText("");
        host.click("btnConfirm");
        assertEquals("APPID不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void setUpEndsOnTheDevicePageWithTheMacTheDeviceAnswered() throws Exception {
        // The device is built with the network's SSID and password and the MAC it reports, which
        // DisplayDataActivity later receives as WifiDeviceAddress.
        device = new EspTouchDevice(AppHost.SSID, AppHost.PASSWORD, "18fe34a1b2c3", "127.0.0.1");
        Radar[] radars = confirm(AppHost.PASSWORD);
        assertTrue(host.until(() -> host.current() instanceof DisplayDataActivity, 20000));
        Intent shown = host.current().getIntent();
        assertEquals("18fe34a1b2c3", shown.getStringExtra("WifiDeviceAddress"));
        // The handshake may run with any listed radar, so the one to inspect is found by the
        // BleAddress extra.
        Radar radar = Arrays.stream(radars).filter(r -> r.device.getAddress().equals(shown.getStringExtra("BleAddress"))).findFirst().get();
        // the handshake: data2 on the first value, then the single byte 01
        assertTrue(radar.writesTo(Radar.STATUS).stream().anyMatch(w -> Arrays.equals(w, new byte[]{0x55, (byte) 0xAA, 3, 5, 1, 13, 10})));
        assertTrue(radar.writesTo(Radar.STATUS).stream().anyMatch(w -> Arrays.equals(w, new byte[]{1})));
    }

    @Test
    public void aWrongPasswordGetsNoAnswerAndShowsTheFailure() throws Exception {
        // An 8 s ESP-Touch limit lets the failure arrive within the 15 s wait below.
        System.setProperty("esptouch.timeout.millis", "8000");
        device = new EspTouchDevice(AppHost.SSID, AppHost.PASSWORD, "18fe34a1b2c3", "127.0.0.1");
        // The device was given a different password, so it never answers this set-up.
        confirm("garden#42");
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 8000));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // On failure the progress dialog stays shown, with its positive button reading Confirm.
        assertTrue(host.until(() -> progress.isShowing() && "Confirm".equals(progress.getButton(ProgressDialog.BUTTON_POSITIVE).getText().toString()), 15000));
        // The failure message is looked for on any ProgressDialog shown during the run, not only
        // on the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
                && host.app.getString(R.string.main_wifi_faild).equals(org.robolectric.Shadows.shadowOf((ProgressDialog) d).getMessage().toString())));
    }

    @Test
    public void cancellingTheProgressInterruptsTheTask() throws Exception {
        // No EspTouchDevice exists in this test, so the task keeps waiting until it is cancelled.
        confirm(AppHost.PASSWORD);
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 8000));
        ProgressDialog running = (ProgressDialog) ShadowDialog.getLatestDialog();
        host.follow(500);
        // Measured from the cancel call, the task must stop, and the dialog must offer Confirm
        // again, within 5 s.
        long cancelled = System.currentTimeMillis();
        running.cancel();
        assertTrue(host.until(() -> running.isShowing() && "Confirm".equals(running.getButton(ProgressDialog.BUTTON_POSITIVE).getText().toString()), 5000));
        assertTrue(System.currentTimeMillis() - cancelled < 5000);
        assertEquals(host.app.getString(R.string.bologicalradar_main_btn_start), org.robolectric.Shadows.shadowOf(running).getMessage().toString());
        // leaving the screen before a device is configured releases the service Confirm started
        host.screens.pop().pause().stop().destroy();
        // Destroying the form must leave the app with no bound service connections.
        assertTrue(org.robolectric.Shadows.shadowOf(host.app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void submitStoresTheDeviceAndShowsTheServersAnswer() throws Exception {
        // Started before confirm() so that the later submit has a server to store the device on.
        host.startVendorServer(new java.io.File("target/no-firmware"));
        device = new EspTouchDevice(AppHost.SSID, AppHost.PASSWORD, "18fe34a1b2c3", "127.0.0.1");
        confirm(AppHost.PASSWORD);
        assertTrue(host.until(() -> host.current() instanceof DisplayDataActivity, 20000));
        // Colons are removed to match the key the server stores devices under.
        String mac = host.current().getIntent().getStringExtra("BleAddress").replace(":", "");
        // Going back returns to the form, whose submit then opens another DisplayDataActivity, so
        // exactly two screens are stacked.
        host.click("back");
        host.follow(200);
        host.click("btnSumbit");
        assertTrue(host.until(() -> host.current() instanceof DisplayDataActivity && host.screens.size() == 2, 5000));
        assertEquals("18fe34a1b2c3", host.server.devices.get(mac).getString("device_code"));
        assertEquals("3001", host.server.devices.get(mac).getString("app_id"));
        // The server's answer is handed to the new screen as the ConnectResult extra.
        assertEquals("device " + mac + " stored", host.current().getIntent().getStringExtra("ConnectResult"));
    }
}
