package com.garberia.radarbasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.radarbasic.ble.BluetoothLeService2;
import com.garberia.radarbasic.demo_activity.BluetoothMonitorActivity;
import com.garberia.radarbasic.demo_activity.BluetoothMonitorActivity2;
import com.garberia.radarbasic.host.AppHost;
import com.garberia.radarbasic.util.MyHandlerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Radar;

/** The service-based monitor screens and their BluetoothLeService2. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMonitorTest {

    private final AppHost host = new AppHost();

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Start, wait for the scan to end, tap the radar of that name; true once the screen says connected. */
    private boolean connect(Class<? extends Activity> screen, String name) throws Exception {
        host.launch(new Intent(host.app, screen));
        host.click("main_btn_start_or_stop");
        // The title changes to 请选择设备 (please choose a device) once the scan ends, which may take
        // up to 8000 ms.
        assertTrue(host.until(() -> "请选择设备".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ble_title)).getText().toString()), 8000));
        // Taps the row by its visible text, the radar's name, rather than by list position.
        host.click("text:" + name);
        // Returns the result instead of asserting it, so each caller wraps the call in assertTrue.
        return host.until(() -> text(R.id.main_online).equals(host.app.getString(R.string.bologicalradar_main_ble_connected)), 5000);
    }

    @Test
    public void monitorConnectsAndShowsLiveValues() throws Exception {
        Radar radar = AppHost.radars()[1];
        assertTrue(connect(BluetoothMonitorActivity.class, radar.name));
        assertEquals("MAC:" + radar.device.getAddress(), text(R.id.mian_ble_mac));
        assertTrue(radar.isNotifying(Radar.WAVE));
        assertTrue(host.until(() -> text(R.id.main_tv_status).contains("12"), 3000));
        assertTrue(host.until(() -> !text(R.id.main_tv_test_time).isEmpty() && !text(R.id.main_inbed).isEmpty(), 3000));
        // The screen's private sample lists must already have received data from the wave frames.
        assertFalse(((List<?>) MonitorTest.field(host.current(), "heartbeatList")).isEmpty());
        assertFalse(((List<?>) MonitorTest.field(host.current(), "breathingList")).isEmpty());
    }

    @Test
    public void monitor2ConnectsAndDrawsTheCalculatedWaves() throws Exception {
        Radar radar = AppHost.radars()[0];
        assertTrue(connect(BluetoothMonitorActivity2.class, radar.name));
        assertEquals("MAC:" + radar.device.getAddress(), text(R.id.mian_ble_mac));
        assertTrue(host.until(() -> !text(R.id.main_dynamic_dif).equals("") && !text(R.id.main_inbed).isEmpty(), 4000));
        assertTrue(text(R.id.main_tv_test_time).startsWith(host.app.getString(R.string.bologicalradar_his_breathing_test_time)));
        // frames of zeros, as from a still, empty room, are plotted within 0..255
        for (int k = 0; k < 3; k++) {
            radar.notify(Radar.WAVE, new byte[20]);
        }
        host.follow(100);
        // calRadar holds the screen's calculation state, and its own heartList is checked here,
        // not the screen's lists.
        Object calculation = MonitorTest.field(host.current(), "calRadar");
        assertTrue(((List<?>) MonitorTest.field(calculation, "heartList")).stream().allMatch(v -> (Float) v <= 255));
        // a screen destroyed while it monitors, as on rotation, lets the service go
        host.screens.pop().pause().stop().destroy();
        // Robolectric's application shadow lists every service connection still bound, and this
        // list must be empty once the screen has gone through pause, stop and destroy.
        assertTrue(org.robolectric.Shadows.shadowOf(host.app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void cutWaveAlternatesTheWaveType() throws Exception {
        Radar radar = new Radar("OME_BR07", "C0:00:00:00:00:07", false);
        assertTrue(connect(BluetoothMonitorActivity.class, radar.name));
        assertTrue(host.current().findViewById(R.id.cut_wave).isShown());
        host.click("cut_wave");
        host.click("cut_wave");
        host.follow(100);
        List<byte[]> writes = radar.writesTo(Radar.COMMAND);
        // Each tap writes 0x55 0xAA 0x01, one variable byte and CR LF. That byte is 0 on the first
        // tap and 1 on the second.
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 1, 0, 13, 10}, writes.get(0));
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 1, 1, 13, 10}, writes.get(1));
    }

    @Test
    public void stopAsksFirstThenUnbindsAndResets() throws Exception {
        Radar radar = AppHost.radars()[0];
        assertTrue(connect(BluetoothMonitorActivity2.class, radar.name));
        host.follow(1000);
        host.click("main_btn_start_or_stop");
        // Stop asks first; only sure goes on to disconnect and reset the screen.
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_sure));
        host.follow(300);
        assertFalse(radar.isConnected());
        // On stop the MAC view is cleared to an empty string, unlike the - - placeholder in the
        // value views.
        assertEquals("", text(R.id.mian_ble_mac));
        assertEquals(host.app.getString(R.string.bologicalradar_main_btn_start), text(R.id.main_btn_start_or_stop));
        // his_lin_back is this screen's back control; cancelling its dialog must keep the screen
        // open.
        host.click("his_lin_back");
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_cancel));
        assertFalse(host.current().isFinishing());
    }

    @Test
    public void aLostLinkResetsTheScreen() throws Exception {
        Radar radar = AppHost.radars()[1];
        assertTrue(connect(BluetoothMonitorActivity.class, radar.name));
        host.follow(1000);
        // The link is cut from the radar's side, not through the screen's stop button.
        radar.dropLink();
        // The screen must notice on its own: within 3000 ms the button returns to its start label.
        assertTrue(host.until(() -> text(R.id.main_btn_start_or_stop).equals(host.app.getString(R.string.bologicalradar_main_btn_start)), 3000));
        assertEquals("- -", text(R.id.main_dynamic_hr));
        assertEquals("", text(R.id.mian_ble_mac));
        host.click("back");
        // Back still asks first after the link is lost.
        assertTrue(host.visibleDialog() != null);
    }

    @Test
    public void cancellingBeforeTheServiceIsBoundIsHarmless() throws Exception {
        host.launch(new Intent(host.app, BluetoothMonitorActivity2.class));
        host.click("main_btn_start_or_stop");
        // Cancels the scan right after starting it, before any service is bound. Nothing must
        // throw, and no dialog may stay visible.
        host.click("ble_scan_cancel");
        assertNull(host.visibleDialog());
    }

    /** Status frames go whole to the screen; wave frames as unsigned values, split 10 + 10. */
    @Test
    @SuppressWarnings("unchecked")
    public void theServiceDispatchesFramesByKind() throws Exception {
        Radar radar = AppHost.radars()[1];
        assertTrue(connect(BluetoothMonitorActivity.class, radar.name));
        List<Object[]> seen = new ArrayList<>();
        // Records each message's what and obj on the main looper; it takes the place of both the
        // main and calc handlers.
        Handler recorder = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                seen.add(new Object[]{msg.what, msg.obj});
            }
        };
        // Both handlers are swapped after connecting, so the frames sent below are recorded.
        MyHandlerUtil.newInstance().setMainHandler(recorder);
        MyHandlerUtil.newInstance().setCalcHandler(recorder);
        byte[] wave = new byte[20];
        for (int i = 0; i < 20; i++) {
            // Bytes 200 to 219 are -56 to -37 as signed Java bytes, so reading back 200 and 219
            // below proves they are read unsigned.
            wave[i] = (byte) (200 + i);
        }
        radar.notify(Radar.WAVE, wave);
        host.follow(60);
        // Keeps only the what codes 100, 888 and 666, whose order and contents are checked next.
        seen.removeIf(m -> (int) m[0] != 100 && (int) m[0] != 888 && (int) m[0] != 666);
        // Message 100 carries all 20 bytes as unsigned ints.
        assertEquals(100, seen.get(0)[0]);
        assertEquals(200, (int) ((List<Integer>) seen.get(0)[1]).get(0));
        assertEquals(219, (int) ((List<Integer>) seen.get(0)[1]).get(19));
        assertEquals(888, seen.get(1)[0]);
        // The first value in 888 is 210, which is byte 10 of the frame, so its list starts at the
        // second half.
        assertEquals(210f, ((List<Float>) seen.get(1)[1]).get(0), 0);
        assertEquals(666, seen.get(2)[0]);
        // Message 666 carries a list of 10 floats.
        assertEquals(10, ((List<Float>) seen.get(2)[1]).size());
        // BTState is a static of BluetoothLeService2, and the test expects 2 after connecting and
        // receiving a wave frame.
        assertEquals(2, BluetoothLeService2.BTState);

        seen.clear();
        byte[] status = radar.statusFrame();
        status[13] = 99;
        // A status frame with byte 13 set to 99 must reach a handler whole, as the byte array of a
        // 999 message.
        radar.notify(Radar.WAVE, status);
        // A 7-byte frame must appear in no message at all.
        radar.notify(Radar.WAVE, new byte[7]);
        host.follow(60);
        assertTrue(seen.stream().anyMatch(m -> (int) m[0] == 999 && ((byte[]) m[1])[13] == 99));
        assertTrue(seen.stream().noneMatch(m -> m[1] instanceof byte[] && ((byte[]) m[1]).length == 7));
        // Every 100 message still carries 20 values, so the short frame did not reach the wave
        // path either.
        assertTrue(seen.stream().filter(m -> (int) m[0] == 100).allMatch(m -> ((List<?>) m[1]).size() == 20));
    }

    @Test
    public void aScanThatFindsNothingSays1004() throws Exception {
        // This test creates no radar, so the scan is expected to find none. The title shows 没有找到设备
        // (no device found) and the list stays empty.
        host.launch(new Intent(host.app, BluetoothMonitorActivity.class));
        host.click("main_btn_start_or_stop");
        assertTrue(host.until(() -> "没有找到设备".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ble_title)).getText().toString()), 8000));
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ble_list)).getAdapter().getCount());
    }
}
