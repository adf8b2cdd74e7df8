package com.garberia.radarbasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.radarbasic.demo_activity.NewBluetoothMonitorActivity;
import com.garberia.radarbasic.host.AppHost;
import com.garberia.radarbasic.util.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.Radar;

/** The live monitor against stand-in radars. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    /**
     * getDeclaredField looks only at the object's own runtime class, so a field declared in a
     * superclass throws NoSuchFieldException here.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Reads from whichever screen AppHost reports as current; the cast throws ClassCastException
     * if the view with that id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Opens the monitor, starts a scan and taps the radar with that name. */
    private NewBluetoothMonitorActivity connect(Radar[] radars, String name) throws Exception {
        NewBluetoothMonitorActivity monitor = (NewBluetoothMonitorActivity) host.launch(new Intent(host.app, NewBluetoothMonitorActivity.class));
        host.click("main_btn_start_or_stop");
        host.follow(300);
        // The scan results are shown in a dialog, not in the activity, so the list is taken from
        // the latest dialog Robolectric recorded.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.ble_list);
        assertEquals(radars.length, list.getAdapter().getCount());
        int position = 0;
        // The loop has no bound, so the name must be among the listed devices, or getItem is asked
        // for a position past the end.
        while (!((cn.wandersnail.ble.Device) monitor.listAdapter.getItem(position)).getName().equals(name)) {
            position++;
        }
        // Taps the list row at the index found above.
        host.click("ble_list#" + position);
        return monitor;
    }

    @Test
    public void startListsTheRadarsAndConnects() throws Exception {
        Radar[] radars = AppHost.radars();
        connect(radars, "HPM_RADAR");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After connecting to HPM_RADAR, the tests treat radars[1] as that radar.
        Radar radar = radars[1];
        // Waits up to 3000 ms for the screen to turn on notifications on the wave characteristic.
        assertTrue(host.until(() -> radar.isNotifying(Radar.WAVE), 3000));
        assertEquals("MAC:" + radar.device.getAddress(), text(R.id.mian_ble_mac));
        assertEquals(host.app.getString(R.string.bologicalradar_main_ble_connected), text(R.id.main_online));
        // The first command write must be exactly these six bytes, which start with the 0x55 0xAA
        // lead bytes that status frames also use and end in CR LF (0x0D 0x0A).
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, (byte) 0xAB, 0, 0x0D, 0x0A}, radar.writesTo(Radar.COMMAND).get(0));
    }

    /** How many pixels of that colour the view shows. */
    static int pixels(View view, int color) {
        // createBitmap throws IllegalArgumentException for a zero width or height, so the view
        // must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] shown = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(shown, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Pixels match only on the exact ARGB value, so anti-aliased edges in blended shades are
        // not counted.
        return (int) Arrays.stream(shown).filter(pixel -> pixel == color).count();
    }

    /**
     * Native graphics mode makes Robolectric really draw into the bitmap that pixels reads; the
     * pixel counts below depend on it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings("unchecked")
    public void liveFramesShowValuesFeedTheWavesAndAreRecorded() throws Exception {
        Radar[] radars = AppHost.radars();
        NewBluetoothMonitorActivity monitor = connect(radars, "SmartRadar");
        // Each SmartRadar wave frame adds 10 breathing samples, as
        // framesAreToldApartByHeaderAndLength shows, so 2500 ms of frames must reach at least 100.
        host.follow(2500);
        assertEquals("16", text(R.id.main_dynamic_breathing));
        assertEquals("68", text(R.id.main_dynamic_hr));
        // 有人 (someone present) appears when byte 3 of the status frame is 1, as in the recorded
        // line checked at the end; byte 3 set to 0 gives 无人.
        assertEquals("有人", text(R.id.main_inbed));
        assertTrue(text(R.id.main_tv_status).startsWith("体动：12 "));
        List<Float> breathing = (List<Float>) field(monitor, "breathingList");
        List<Float> heart = (List<Float>) field(monitor, "heartbeatList");
        // Each wave frame feeds both lists by the same count, so their sizes stay equal.
        assertTrue(breathing.size() >= 100);
        assertEquals(breathing.size(), heart.size());
        List<Float> averages = (List<Float>) field(monitor, "heartbeatList3");
        // The averages list must hold something, yet stay at least 30 entries shorter than the
        // heart list it is computed from.
        assertTrue(averages.size() > 0 && averages.size() <= heart.size() - 30);
        assertTrue(pixels(monitor.findViewById(R.id.sv1), host.app.getColor(R.color.ble_monitor_line1)) > 100);
        assertTrue(pixels(monitor.findViewById(R.id.sv2), host.app.getColor(R.color.ble_monitor_line2)) > 100);
        // The file is read while the monitor still runs, so the frames must already have been
        // written to it.
        List<String> lines = Files.readAllLines(new File(SettingUtil.TEXT_DIR, monitor.fileName + ".txt").toPath());
        assertTrue(lines.size() >= 10);
        // Each line has 21 comma-separated fields, one more than the 20 bytes of a frame.
        assertEquals(21, lines.get(0).split(",").length);
        // Frames are recorded as unsigned decimals: 85, 170 and 161 are 0x55, 0xAA and 0xA1,
        // followed by 1 for the occupied label and the 16 and 68 checked on screen above.
        assertTrue(lines.stream().anyMatch(l -> l.contains(",85,170,161,1,16,68,")));
    }

    @Test
    public void stopResetsTheScreen() throws Exception {
        Radar[] radars = AppHost.radars();
        connect(radars, "SmartRadar");
        host.follow(1500);
        // A second tap on the start button stops the monitor.
        host.click("main_btn_start_or_stop");
        host.follow(200);
        assertFalse(radars[0].isConnected());
        // - - is the placeholder the value views fall back to once the monitor stops.
        assertEquals("- -", text(R.id.main_dynamic_breathing));
        assertEquals("- -", text(R.id.main_dynamic_hr));
        assertEquals(host.app.getString(R.string.bologicalradar_main_ble_dis), text(R.id.main_online));
        assertEquals(host.app.getString(R.string.bologicalradar_main_btn_start), text(R.id.main_btn_start_or_stop));
    }

    @Test
    public void aSilentRadarEndsInTheConnectTimeout() throws Exception {
        Radar[] radars = AppHost.radars();
        radars[1].answering = false;
        connect(radars, "HPM_RADAR");
        host.follow(500);
        assertEquals(host.app.getString(R.string.bologicalradar_main_ble_search), text(R.id.main_online));
        // Waits up to 15000 ms, because the reset waits for the connect timeout, which the
        // Connection stub schedules with configuration.connectTimeoutMillis when connecting
        // starts.
        assertTrue(host.until(() -> "- -".equals(text(R.id.main_dynamic_hr)), 15000));
        assertEquals(host.app.getString(R.string.bologicalradar_main_ble_dis), text(R.id.main_online));
    }

    @Test
    public void backAsksFirstCancelStaysSureReleasesAndFinishes() throws Exception {
        Radar[] radars = AppHost.radars();
        NewBluetoothMonitorActivity monitor = connect(radars, "SmartRadar");
        host.follow(1000);
        host.click("back");
        // Back opens an exit dialog instead of leaving; the dialog is kept so it can be checked
        // after cancelling.
        Dialog exit = ShadowDialog.getLatestDialog();
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_cancel));
        assertFalse(exit.isShowing());
        assertFalse(monitor.isFinishing());
        assertTrue(radars[0].isConnected());
        host.click("back");
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_sure));
        assertTrue(monitor.isFinishing());
        assertFalse(radars[0].isConnected());
        // Confirming must also remove the activity from EasyBLE's registered observers.
        assertFalse(cn.wandersnail.ble.EasyBLE.getInstance().isObserverRegistered(monitor));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void twoModuleRadarFeedsFourWavesAndShowsSv4() throws Exception {
        Radar[] radars = AppHost.radars();
        NewBluetoothMonitorActivity monitor = connect(radars, "IQ_BR");
        host.follow(2500);
        // IQ_BR is the two-module radar, and its screen shows the fourth wave view sv4.
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.sv4).getVisibility());
        // Each value view shows the values of both modules separated by two spaces: 68 and 16
        // here, and 70 and 17 in the breathing view.
        assertEquals("68  16", text(R.id.main_dynamic_hr));
        assertEquals("70  17", text(R.id.main_dynamic_breathing));
        List<Float> breathing2 = (List<Float>) field(monitor, "breathingList2");
        List<Float> breathing = (List<Float>) field(monitor, "breathingList");
        assertTrue(breathing2.size() >= 50);
        // The second module's breathing samples are expected to sit 10 below the first module's.
        // For example, 60 at index 3 of breathingList pairs with 50 in breathingList2.
        assertEquals(breathing.get(3) - 10, breathing2.get(3), 0.01);
    }

    /**
     * The Connection stub posts onCharacteristicChanged to the main handler, so idling the main
     * looper lets the screen handle the frame before send returns.
     */
    private void send(Radar radar, byte... frame) {
        radar.notify(Radar.WAVE, frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast keeps only the low 8 bits: 200 is stored as -56 and 0xAA as -86, so the screen must
     * read bytes unsigned to get 200 back.
     */
    private static byte[] frame(int... values) {
        byte[] f = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            f[i] = (byte) values[i];
        }
        return f;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void framesAreToldApartByHeaderAndLength() throws Exception {
        Radar[] radars = AppHost.radars();
        NewBluetoothMonitorActivity monitor = connect(radars, "SmartRadar");
        host.follow(600);
        List<Float> breathing = (List<Float>) field(monitor, "breathingList");
        List<Float> heart = (List<Float>) field(monitor, "heartbeatList");
        File record = new File(SettingUtil.TEXT_DIR, monitor.fileName + ".txt");

        // These baselines already include the frames from the 600 ms followed above, so each check
        // below counts only what the following sends add.
        int before = breathing.size(), lines = Files.readAllLines(record.toPath()).size();
        // A 20-byte frame that does not start with 0x55 0xAA is a wave frame. Bytes 0 to 9 go to
        // breathing and bytes 10 to 19 to heart, 10 samples each, so breathing gets 200 first and
        // heart gets 250 first.
        send(radars[0], frame(200, 1, 2, 3, 4, 5, 6, 7, 8, 9, 250, 11, 12, 13, 14, 15, 16, 17, 18, 19));
        assertEquals(before + 10, breathing.size());
        assertEquals(200f, breathing.get(before), 0);
        assertEquals(250f, heart.get(heart.size() - 10), 0);

        // A frame starting 0x55 0xAA 0xA1 is a status frame. Byte 5, 90, becomes the heart rate,
        // and byte 3, 0, gives 无人; the frame adds no wave samples.
        send(radars[0], frame(0x55, 0xAA, 0xA1, 0, 20, 90, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals("90", text(R.id.main_dynamic_hr));
        assertEquals("无人", text(R.id.main_inbed));
        assertEquals(before + 10, breathing.size());

        // One of the next two frames has 0xA2 where 0xA1 was, and the other ends in 1 instead of
        // 0. The test expects both to leave 90 on screen and to add no samples.
        send(radars[0], frame(0x55, 0xAA, 0xA2, 1, 30, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        send(radars[0], frame(0x55, 0xAA, 0xA1, 1, 30, 99, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1));
        assertEquals("90", text(R.id.main_dynamic_hr));
        assertEquals(before + 10, breathing.size());

        // A 19-byte frame is neither kind, so it adds no samples. The record gains only four
        // lines, one for each 20-byte frame sent above.
        send(radars[0], new byte[19]);
        assertEquals(before + 10, breathing.size());
        assertEquals(lines + 4, Files.readAllLines(record.toPath()).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fiveSampleNamesDropTheFirstByteOfEachHalf() throws Exception {
        Radar[] radars = AppHost.radars();
        NewBluetoothMonitorActivity monitor = connect(radars, "HPM_RADAR");
        host.follow(600);
        List<Float> breathing = (List<Float>) field(monitor, "breathingList");
        List<Float> heart = (List<Float>) field(monitor, "heartbeatList");
        int before = breathing.size();
        // For HPM_RADAR, byte 0 and byte 10 are skipped. Bytes 1 to 9 go to breathing and bytes 11
        // to 19 to heart, 9 samples each, so breathing starts at 1 and heart at 11.
        send(radars[1], frame(200, 1, 2, 3, 4, 5, 6, 7, 8, 9, 250, 11, 12, 13, 14, 15, 16, 17, 18, 19));
        assertEquals(before + 9, breathing.size());
        assertEquals(1f, breathing.get(before), 0);
        assertEquals(11f, heart.get(heart.size() - 9), 0);
    }
}
