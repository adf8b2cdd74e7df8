/*
 * Robolectric tests drive ConfirmImformationActivity against the vendor server that AppHost
 * starts. They check how the Wi-Fi MAC, Bluetooth MAC and machine id from the launch intent are
 * shown and then bound to a machine. Each test opens the screen through open(), which starts the
 * server before launching the activity, and tearDown stops the server again. Results are read both
 * from the screen's text views and from host.server.devices, which is keyed by the Bluetooth MAC
 * without colons, so "C0:00:00:00:00:01" is looked up as "C00000000001".
 */
package com.garberia.radarbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garberia.radarbasic.demo_activity.ConfirmImformationActivity;
import com.garberia.radarbasic.host.AppHost;
import com.garberia.radarbasic.webservice.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;

/** Binding a device to a machine on the vendor-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Every test calls open(), so the server stopped here was always started.
        host.server.stop();
    }

    private String text(int id) {
        // Reads whichever activity host.current() returns, so it follows the screen after
        // navigation.
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private ConfirmImformationActivity open() throws Exception {
        // The server must already be running when the activity launches, because a press on submit
        // calls it.
        host.startVendorServer(new File("target/no-firmware"));
        // These three extras fill the wifi_mac, bluetooth_mac and electron_mac fields that the
        // first test reads back.
        return (ConfirmImformationActivity) host.launch(new Intent(host.app, ConfirmImformationActivity.class)
                .putExtra("WifiDeviceAddress", "18fe34a1b2c3").putExtra("BluetoothDeviceAddress", "C0:00:00:00:00:01")
                .putExtra("ElectronDeviceAddress", "room-12"));
    }

    @Test
    public void submitBindsAndASecondPressFinishes() throws Exception {
        ConfirmImformationActivity screen = open();
        assertEquals("18fe34a1b2c3", text(R.id.wifi_mac));
        assertEquals("C0:00:00:00:00:01", text(R.id.bluetooth_mac));
        assertEquals("room-12", text(R.id.electron_mac));
        // The status stays empty until the server answers, which is what the wait below keys on.
        host.click("confirm_submit");
        assertTrue(host.until(() -> !text(R.id.confirm_status).isEmpty(), 5000));
        assertEquals(host.app.getString(R.string.bundle_succese), text(R.id.confirm_status));
        // After a success the submit button is relabelled with back_main, so the second press
        // finishes the screen instead of submitting again.
        assertEquals(host.app.getString(R.string.back_main), text(R.id.confirm_submit));
        assertEquals("room-12", host.server.devices.get("C00000000001").getString("machine_id"));
        host.click("confirm_submit");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeviceBoundElsewhereMovesOnlyWithTheRightCode() throws Exception {
        open();
        // Pre-binds the same device to room-7, so the submit meets a device already bound
        // elsewhere.
        host.server.devices.put("C00000000001", new JSONObject(Map.of("bluetooth_mac", "C00000000001", "machine_id", "room-7")));
        // The stored code reappears prefilled in the dialog that confirm_updata opens.
        SharedPreferencesUtil.setAuthCode(host.app, "0000");
        host.click("confirm_submit");
        assertTrue(host.until(() -> !text(R.id.confirm_status).isEmpty(), 5000));
        assertEquals("device C00000000001 is bound to machine room-7", text(R.id.confirm_status));
        // A conflict reveals the explanation and the update button, which stay hidden after a
        // plain success.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.explain).getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.confirm_updata).getVisibility());

        host.click("confirm_updata");
        EditText code = HistoryTest.findEdit(host.visibleDialog().getWindow().getDecorView());
        assertEquals("0000", code.getText().toString());
        // Sending the prefilled 0000 is refused, and the binding stays on room-7.
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_sure));
        assertTrue(host.until(() -> text(R.id.confirm_status).equals("wrong authorisation code"), 5000));
        assertEquals("room-7", host.server.devices.get("C00000000001").getString("machine_id"));

        host.click("confirm_updata");
        HistoryTest.findEdit(host.visibleDialog().getWindow().getDecorView()).setText("1234");
        // Cancelling still stores the typed 1234 as the authorisation code, but the device is not
        // moved, as checked after 300 ms.
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_cancel));
        assertEquals("1234", SharedPreferencesUtil.getAuthCode(host.app));
        host.follow(300);
        assertEquals("room-7", host.server.devices.get("C00000000001").getString("machine_id"));

        host.click("confirm_updata");
        // Only AppHost.AUTH_CODE moves the device: the code is kept, the machine becomes room-12
        // and the update button is hidden again.
        HistoryTest.findEdit(host.visibleDialog().getWindow().getDecorView()).setText(AppHost.AUTH_CODE);
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_sure));
        assertTrue(host.until(() -> text(R.id.confirm_status).equals(host.app.getString(R.string.update_succese)), 5000));
        assertEquals(AppHost.AUTH_CODE, SharedPreferencesUtil.getAuthCode(host.app));
        assertEquals("room-12", host.server.devices.get("C00000000001").getString("machine_id"));
        assertEquals(View.GONE, host.current().findViewById(R.id.confirm_updata).getVisibility());
    }

    @Test
    public void anUnreadableAnswerShowsItsCode() throws Exception {
        open();
        // Port 0 lets the system pick a free port; every path is answered with HTML that is not
        // JSON.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html>busy</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        // Points the http.proxyPort property at this server's port for the submit below.
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        try {
            host.click("confirm_submit");
            assertTrue(host.until(() -> !text(R.id.confirm_status).isEmpty(), 5000));
            // An answer the app cannot read leaves only the code 1 as the status.
            assertEquals("1", text(R.id.confirm_status));
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            broken.stop(0);
        }
    }
}
