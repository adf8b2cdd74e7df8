/*
 * Robolectric tests for BluetoothSnoreActivity against the snore radar, radars[3] of AppHost.
 * connect launches the screen, starts a scan, taps that radar in the list and waits until the SYN
 * characteristic is notifying. It also stores the radar in a field, so every test calls it first
 * and then reads that radar's recorded state. The tests check the status and report texts, the
 * record file, the commands written to the COMMAND characteristic and the type kept by
 * SharedPreferencesUtil.
 */
package com.garberia.radarbasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberia.radarbasic.demo_activity.BluetoothSnoreActivity;
import com.garberia.radarbasic.host.AppHost;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.webservice.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import cn.wandersnail.ble.Device;
import standin.Radar;

/** The snore monitor against the snore radar stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SnoreTest {

    private final AppHost host = new AppHost();
    /**
     * Set by connect, so it stays null until connect has run.
     */
    private Radar radar;

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private BluetoothSnoreActivity connect() throws Exception {
        Radar[] radars = AppHost.radars();
        radar = radars[3];
        BluetoothSnoreActivity snore = (BluetoothSnoreActivity) host.launch(new Intent(host.app, BluetoothSnoreActivity.class));
        host.click("snore_btn_start_or_stop");
        // Gives the scan 300 ms to list the radars before the row is searched for.
        host.follow(300);
        int position = 0;
        // Like the loop in MonitorTest, this loop has no bound, so the snore radar's name must be
        // in the list.
        while (!((Device) snore.listAdapter.getItem(position)).getName().equals(radar.name)) {
            position++;
        }
        host.click("ble_list#" + position);
        // Waits up to 3000 ms for notifications on SYN; the first test then checks WAVE as well.
        assertTrue(host.until(() -> radar.isNotifying(Radar.SYN), 3000));
        return snore;
    }

    @Test
    public void connectsAndListensOnBothCharacteristics() throws Exception {
        connect();
        assertTrue(radar.isNotifying(Radar.WAVE));
        assertEquals("MAC:" + radar.device.getAddress(), text(R.id.snore_ble_mac));
        assertEquals(host.app.getString(R.string.bologicalradar_main_ble_connected), text(R.id.snore_online));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void liveFramesSetStatusFeedTheWaveAndAreRecorded() throws Exception {
        BluetoothSnoreActivity snore = connect();
        host.follow(1500);
        // Four pieces joined with no separator: 12, 34, 080 and 2, with the third keeping its
        // leading zero.
        assertEquals("12" + "34" + "080" + "2", text(R.id.main_tv_status));
        // With these frames, the occupancy icon must carry no colour filter.
        assertNull(((ImageView) snore.findViewById(R.id.snore_inbed_iv)).getColorFilter());
        // After 1500 ms, at least 19 × 5 = 95 heart samples must be held.
        assertTrue(((List<Float>) MonitorTest.field(snore, "heartbeatList")).size() >= 19 * 5);
        List<String> lines = Files.readAllLines(new File(SettingUtil.TEXT_DIR, snore.fileName + ".txt").toPath());
        assertTrue(lines.size() >= 8);
        // Snore lines have the same 21 fields per line as the monitor's record.
        assertEquals(21, lines.get(0).split(",").length);
    }

    /** Eight slots come as two record frames, the second ending in four empty FF triples. */
    @Test
    public void syncShowsTheReportOfTheRecordFramesAndASecondSyncOnlyItsOwn() throws Exception {
        connect();
        List<byte[]> frames = radar.recordFrames();
        assertEquals(2, frames.size());
        assertEquals((byte) 0xFF, frames.get(1)[19]);
        host.click("syn_data");
        // Waits up to 4000 ms for the report to be written into ble_log.
        assertTrue(host.until(() -> !text(R.id.ble_log).isEmpty(), 4000));
        String report = text(R.id.ble_log);
        String[] rows = report.split("\n");
        // rows, then the totals of snore, stop and move over both frames
        assertEquals("8" + "15" + "4" + "12", rows[0]);
        // Nine rows in all, and rows[8], the last, ends with the pieces 8, 2, 1 and 3.
        assertEquals(9, rows.length);
        assertTrue(rows[8].endsWith("8" + "2" + "1" + "3"));

        ((TextView) host.current().findViewById(R.id.ble_log)).setText("");
        // The log was cleared first, so equality with the first report shows that the second sync
        // writes the same report rather than appending to the earlier one.
        host.click("syn_data");
        assertTrue(host.until(() -> !text(R.id.ble_log).isEmpty(), 4000));
        assertEquals(report, text(R.id.ble_log));
    }

    @Test
    public void viewStatusShowsTheStatusBytes() throws Exception {
        connect();
        host.click("view_status");
        host.follow(300);
        // Three pieces joined with no separator: 87, 8 and 1.
        assertEquals("87" + "8" + "1", text(R.id.status_tv));
    }

    @Test
    public void sendTimeWritesTheClockInEpochSeconds() throws Exception {
        connect();
        host.click("send_time");
        host.follow(300);
        long now = System.currentTimeMillis() / 1000;
        // The radar's clock must be within 2 seconds of the test's own epoch seconds, which are
        // read after the click and the 300 ms follow.
        assertTrue(Math.abs(radar.clock - now) <= 2);
        List<byte[]> writes = radar.writesTo(Radar.COMMAND);
        byte[] frame = writes.get(writes.size() - 1);
        // Nine bytes: 0x55 0xAA 0x06, then four bytes at indexes 3 to 6, then CR LF, since 3 + 4 +
        // 2 = 9.
        assertEquals(9, frame.length);
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA, 0x06}, Arrays.copyOf(frame, 3));
        assertArrayEquals(new byte[]{0x0D, 0x0A}, Arrays.copyOfRange(frame, 7, 9));
    }

    @Test
    public void modeTogglesTheTypeAndTheLevelStaysWithinZeroToNine() throws Exception {
        connect();
        int type = SharedPreferencesUtil.getType(host.app);
        host.click("run_mode");
        // The type toggles between two values that sum to 3, so 1 becomes 2 and 2 becomes 1; a
        // second tap restores it.
        assertEquals(3 - type, SharedPreferencesUtil.getType(host.app));
        host.click("run_mode");
        assertEquals(type, SharedPreferencesUtil.getType(host.app));
        for (int i = 0; i < 12; i++) {
            host.click("vb_rate_p");
        }
        // Twelve taps up stop at 9 and twelve taps down stop at 0, so the level is clamped rather
        // than wrapped.
        assertEquals("9", text(R.id.vb_rate));
        for (int i = 0; i < 12; i++) {
            host.click("vb_rate_s");
        }
        assertEquals("0", text(R.id.vb_rate));
        int writes = radar.writesTo(Radar.COMMAND).size();
        host.click("vb_rate");
        host.follow(300);
        // Tapping the level itself sends exactly one command.
        assertEquals(writes + 1, radar.writesTo(Radar.COMMAND).size());
    }

    @Test
    public void stopDisconnectsAndBackAsksFirst() throws Exception {
        BluetoothSnoreActivity snore = connect();
        host.click("snore_btn_start_or_stop");
        host.follow(200);
        // Stop disconnects the radar and clears the MAC view without asking first.
        assertFalse(radar.isConnected());
        assertEquals("", text(R.id.snore_ble_mac));
        assertEquals(host.app.getString(R.string.bologicalradar_main_btn_start), text(R.id.snore_btn_start_or_stop));
        host.click("back");
        // Back asks first: cancel keeps the screen, and sure finishes it.
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_cancel));
        assertFalse(snore.isFinishing());
        host.click("back");
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_sure));
        assertTrue(snore.isFinishing());
    }
}
