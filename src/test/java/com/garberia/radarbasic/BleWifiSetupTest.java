/*
 * Drives the BLE Wi-Fi set-up screen through an AppHost under Robolectric. The form tests check
 * that fields are prefilled from stored preferences, that an empty app id is refused, and that
 * confirm is disabled without Wi-Fi. Two tests run a full set-up against the first radar, with the
 * right password and with a wrong one. The last opens the device page directly to check the loaded
 * page, the QR dialog and the clipboard copy.
 */
package com.garberia.radarbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberia.radarbasic.demo_activity.BleConnectToWIFIActivity;
import com.garberia.radarbasic.demo_activity.DisplayDataActivity;
import com.garberia.radarbasic.host.AppHost;
import com.garberia.radarbasic.webservice.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Radar;

/** Wi-Fi set-up over BLE, then the device page. */
@RunWith(RobolectricTestRunner.class)
public class BleWifiSetupTest {

    /**
     * JUnit builds a fresh instance per test, so each test gets its own host with the app's
     * services prepared anew.
     */
    private final AppHost host = new AppHost();

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private void setText(int id, String value) {
        ((EditText) host.current().findViewById(id)).setText(value);
    }

    /** Fills the form, confirms and taps the radar; returns once DisplayDataActivity is up or time is out. */
    private Radar setUp(String password) throws Exception {
        // The first radar, tapped by its name below; its address C0:00:00:00:00:01 later comes
        // back in the extras as C00000000001.
        Radar radar = AppHost.radars()[0];
        // Wi-Fi must be connected before launch, or confirm stays disabled, as
        // confirmIsDisabledWithoutWifi shows.
        host.connectWifi(AppHost.SSID, AppHost.BSSID);
        host.launch(new Intent(host.app, BleConnectToWIFIActivity.class));
        setText(R.id.etPsw, password);
        host.click("btnConfirm");
        // Lets 300 ms pass so the work started by confirm runs before the radar's name is looked
        // for; the click throws if nothing shows that name.
        host.follow(300);
        host.click("text:" + radar.name);
        return radar;
    }

    @Test
    public void formTakesTheWifiAndTheStoredFields() throws Exception {
        // Stored before launch so the screen can read them into its fields when it is created.
        SharedPreferencesUtil.setWifiSSID(host.app, AppHost.SSID);
        SharedPreferencesUtil.setWifiPassWord(host.app, "secret123");
        SharedPreferencesUtil.setAppid(host.app, "2003");
        SharedPreferencesUtil.setLimit(host.app, "7");
        host.connectWifi(AppHost.SSID, AppHost.BSSID);
        host.launch(new Intent(host.app, BleConnectToWIFIActivity.class));
        assertEquals(AppHost.SSID, text(R.id.etSSID));
        assertEquals("secret123", text(R.id.etPsw));
        assertEquals("2003", text(R.id.etappid));
        assertEquals("7", text(R.id.etlimit));
        assertTrue(host.current().findViewById(R.id.btnConfirm).isEnabled());

        // With the app id cleared, confirm must stop at a toast and open no dialog.
        setText(R.id.etappid, "");
        host.click("btnConfirm");
        assertEquals("APPID不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void confirmIsDisabledWithoutWifi() throws Exception {
        host.disconnectWifi();
        host.launch(new Intent(host.app, BleConnectToWIFIActivity.class));
        assertEquals("", text(R.id.etSSID));
        assertFalse(host.current().findViewById(R.id.btnConfirm).isEnabled());
    }

    @Test
    public void setUpSendsNameThenPasswordThenPairAndOpensTheDevicePage() throws Exception {
        Radar radar = setUp(AppHost.PASSWORD);
        // The whole exchange runs in follow steps until the device page is the visible screen, for
        // up to 10 s.
        assertTrue(host.until(() -> host.current() instanceof DisplayDataActivity, 10000));
        assertEquals(AppHost.SSID, radar.wifiSsid);
        assertEquals(AppHost.PASSWORD, radar.wifiPassword);
        // Compares count and payload as one list, so a failure shows both: exactly one write to
        // Radar.PAIR, holding the text pair.
        assertEquals(Arrays.asList(radar.writesTo(Radar.PAIR).size(), "pair"),
                Arrays.asList(1, new String(radar.writesTo(Radar.PAIR).get(0))));
        Intent shown = host.current().getIntent();
        // "mac:18FE34000001,ver:1.0": the part before the comma, after the colon
        assertEquals("18FE34000001", shown.getStringExtra("WifiDeviceAddress"));
        // The radar's address with its colons removed.
        assertEquals("C00000000001", shown.getStringExtra("BleAddress"));
        assertEquals(host.app.getString(R.string.main_wifi_succeed), shown.getStringExtra("ConnectResult"));
    }

    @Test
    public void aWrongPasswordCannotJoinAndReportsFailure() throws Exception {
        // A password that differs from the network's, so the join is expected to fail.
        Radar radar = setUp("garden#42");
        // Pairing is still written once before the failure is reported; the extra 500 ms lets the
        // failure toast appear.
        assertTrue(host.until(() -> radar.writesTo(Radar.PAIR).size() == 1, 10000));
        host.follow(500);
        assertEquals(host.app.getString(R.string.main_wifi_faild), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof BleConnectToWIFIActivity);
    }

    @Test
    public void devicePageLoadsTheRadarPageAndShowsAndCopiesItsQrDialog() throws Exception {
        // Extras are in lower case, to show that the page URL keeps the address as given while the
        // dialog upper-cases it.
        Intent intent = new Intent(host.app, DisplayDataActivity.class).putExtra("WifiDeviceAddress", "18fe34000001")
                .putExtra("BleAddress", "c00000000001").putExtra("ConnectResult", "ok");
        host.launch(intent);
        WebView web = host.current().findViewById(R.id.webview);
        assertEquals("http://radar.example/radar.html?mac=18fe34000001&lang=en", shadowOf(web).getLastLoadedUrl());

        host.click("open_browser");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_ble)).getText().toString().endsWith("C00000000001"));
        assertTrue(((TextView) dialog.findViewById(R.id.text_wifi)).getText().toString().endsWith("18FE34000001"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qr_iv)).getDrawable()).getBitmap();
        assertNotNull(qr);
        assertEquals(0xFFFFFFFF, qr.getPixel(qr.getWidth() - 1, qr.getHeight() / 2));
        // The positive button copies both addresses and the result to the clipboard, one per line,
        // and closes the dialog.
        host.click("positiveButton");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BLE: C00000000001\nWi-Fi: 18FE34000001\nResult: ok", clipboard.getText().toString());
        assertFalse(dialog.isShowing());
    }
}
