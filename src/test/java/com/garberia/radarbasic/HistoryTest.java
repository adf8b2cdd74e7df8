/*
 * Robolectric tests cover the recording history. HistoricalRecords lists the files in
 * SettingUtil.TEXT_DIR, HisListShowView plays one of them, and CalRadarLisThread is also driven
 * directly through play(). AppHost.recording writes each recording and returns its file name
 * within TEXT_DIR, and setUp creates the folders and empties TEXT_DIR so each test sees only its
 * own files. The player reports progress to a Handler as messages 6 and 7, which play() collects
 * as "what:value" strings; findEdit is also used by DeviceBindingTest to reach dialog edit boxes.
 */
package com.garberia.radarbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garberia.radarbasic.demo_activity.HisListShowView;
import com.garberia.radarbasic.demo_activity.HistoricalRecords;
import com.garberia.radarbasic.host.AppHost;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.calRadar.CalRadarLisThread;
import com.garberia.radarbasic.util.file.CreateFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The recording history and its player. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // The folders are created first, so the folder being emptied exists.
        CreateFiles.createFileDirs();
        CreateFiles.deleteAllFiles(new File(SettingUtil.TEXT_DIR));
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private ListView list() {
        return host.current().findViewById(R.id.his_lis);
    }

    private String row(int position, int id) {
        ListView list = list();
        // Builds a fresh row view from the adapter instead of reading laid-out children, so any
        // position can be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRecordingsNewestFirstOrSaysThereAreNone() throws Exception {
        host.launch(new Intent(host.app, HistoricalRecords.class));
        // An empty folder shows the no-data label and disables the edit button.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.his_nodata).getVisibility());
        assertFalse(host.current().findViewById(R.id.his_title_edit).isEnabled());

        String older = AppHost.recording("older", 3, 0);
        String newer = AppHost.recording("newer", 4, 0);
        // The times are 600,000 ms (ten minutes) apart; "newer" gets the later time, so it is
        // listed first.
        new File(SettingUtil.TEXT_DIR, older).setLastModified(1_700_000_000_000L);
        new File(SettingUtil.TEXT_DIR, newer).setLastModified(1_700_000_600_000L);
        host.launch(new Intent(host.app, HistoricalRecords.class));
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(newer, row(0, R.id.his_title_name));
        assertEquals(older, row(1, R.id.his_title_name));
        // The record time is shown as month-day and a 24-hour clock, such as 12-17 10:00:00.
        assertTrue(row(0, R.id.his_title_recordtime), row(0, R.id.his_title_recordtime).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        long size = new File(SettingUtil.TEXT_DIR, newer).length();
        // The size is shown in KiB to two decimals, so a 2048-byte file shows as 2.00K.
        assertEquals(String.format("%.2fK", size / 1024.0), row(0, R.id.his_file_size));
        assertTrue(host.current().findViewById(R.id.his_title_edit).isEnabled());
    }

    /** The rate a field shows, such as 20.0 of "20.0  bpm". */
    private float rate(int id) {
        // Takes the text before the first space; a field without a leading number would make
        // parseFloat throw.
        return Float.parseFloat(text(id).split(" ")[0]);
    }

    @Test
    public void playsARecordingWithItsRatesAndControls() throws Exception {
        String name = AppHost.recording("night", 6, 3000);
        host.launch(new Intent(host.app, HistoricalRecords.class));
        host.click("text:" + name);
        host.follow(1500);
        HisListShowView player = (HisListShowView) host.current();
        // The title is the file name up to its first dot.
        assertEquals(name.split("\\.")[0], text(R.id.his_title_s));
        // The ranges allow for timing slack: the end time falls between 12 and 18 s, and after 1.5
        // s of play the position is at most 3 s.
        assertTrue(text(R.id.his_end_time), text(R.id.his_end_time).matches("00:00:1[2-8]"));
        assertTrue(text(R.id.his_start_time), text(R.id.his_start_time).matches("00:00:0[0-3]"));

        // Pausing relabels the button with bologicalradar_history_go_on, and the position stays
        // frozen over 1.2 s.
        host.click("his_tv_puse");
        assertEquals(host.app.getString(R.string.bologicalradar_history_go_on), text(R.id.his_tv_puse));
        String paused = text(R.id.his_start_time);
        host.follow(1200);
        assertEquals(paused, text(R.id.his_start_time));
        host.click("his_tv_puse");
        host.follow(2000);
        assertFalse(paused.equals(text(R.id.his_start_time)));

        // Two presses step the fast-forward label to the text asserted below.
        host.click("his_tv_fast");
        host.click("his_tv_fast");
        assertEquals("快进4", text(R.id.his_tv_fast));
        // the recording breathes 20 times a minute and its heart beats 75 times; the writer's
        // clock may stretch an interval by a millisecond, which the whole-number rates round down
        assertTrue(host.until(() -> rate(R.id.his_dynamic_breathing) > 0 && rate(R.id.his_dynamic_hr) > 0, 10000));
        // Each rate may differ by 1 from the recording's true rate.
        assertEquals(20, rate(R.id.his_dynamic_breathing), 1);
        assertEquals(75, rate(R.id.his_dynamic_hr), 1);
        host.click("his_tv_calc");
        assertEquals("画图", text(R.id.his_tv_calc));
        // When the seek bar reaches 10 the pause button is disabled.
        assertTrue(host.until(() -> ((SeekBar) player.findViewById(R.id.his_seekbar)).getProgress() == 10, 10000));
        assertFalse(player.findViewById(R.id.his_tv_puse).isEnabled());

        SeekBar seek = player.findViewById(R.id.his_seekbar);
        // The tracking callbacks wrap setProgress as a drag would, so the player seeks back to 0
        // and enables pause again.
        player.onStartTrackingTouch(seek);
        seek.setProgress(0);
        player.onStopTrackingTouch(seek);
        assertTrue(player.findViewById(R.id.his_tv_puse).isEnabled());
        assertTrue(host.until(() -> text(R.id.his_start_time).equals("00:00:00"), 3000));

        host.click("his_lin_back");
        assertTrue(player.isFinishing());
    }

    @Test
    public void aRecordingAcrossOneInTheAfternoonPlaysItsOwnLength() throws Exception {
        String name = AppHost.recording("noon", 6, 0);
        File file = new File(SettingUtil.TEXT_DIR, name);
        // Uses the same timestamp pattern as the recording's lines, with milliseconds after a
        // colon.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        // Each pair of lines advances by 3 s from 12:59:55, so line index 4 gets 12:59:55 + 6 s =
        // 13:00:01, and the recording crosses 13:00.
        long first = format.parse("2026-12-17 12:59:55:000").getTime();
        List<String> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            // Blank lines are kept as they are; other lines keep their text from the first comma
            // on, after the new timestamp.
            rows.add(line.isEmpty() ? line : format.format(new Date(first + 3000L * (rows.size() / 2))) + line.substring(line.indexOf(',')));
        }
        Files.write(file.toPath(), rows);
        host.launch(new Intent(host.app, HistoricalRecords.class));
        host.click("text:" + name);
        host.follow(1500);
        // The length shown stays between 12 and 18 s even though the clock passes 13:00.
        assertTrue(text(R.id.his_end_time), text(R.id.his_end_time).matches("00:00:1[2-8]"));
    }

    /** A last line cut short, as while it is being written, is skipped; the rest still plays. */
    @Test
    public void aLineCutShortIsSkipped() throws Exception {
        String name = AppHost.recording("cut", 3, 0);
        // The appended row has no line ending.
        Files.write(new File(SettingUtil.TEXT_DIR, name).toPath(), "2026-12-17 10:00:00:000,0,128.0,12".getBytes(), StandardOpenOption.APPEND);
        List<Object> progress = new ArrayList<>();
        CalRadarLisThread player = play(name, progress);
        // Playback still reaching the 7:10 message shows that the cut line did not stop it.
        assertTrue(host.until(() -> progress.contains("7:10"), 10000));
        // Stops the thread so it does not keep running after the test.
        player.raDarStop();
    }

    @Test
    public void longPressDeletesAfterConfirming() throws Exception {
        String name = AppHost.recording("gone", 3, 0);
        host.launch(new Intent(host.app, HistoricalRecords.class));
        // Calls the long-click listener directly for row 0; a null view is enough for it.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        // Confirming removes the file and brings back the no-data label.
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_sure));
        assertFalse(new File(SettingUtil.TEXT_DIR, name).exists());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.his_nodata).getVisibility());
    }

    @Test
    public void editModeRenamesATappedRecording() throws Exception {
        String name = AppHost.recording("night", 3, 0);
        host.launch(new Intent(host.app, HistoricalRecords.class));
        // In edit mode, tapping a row opens a rename dialog prefilled with the name minus its
        // extension.
        host.click("his_title_edit");
        host.click("text:" + name);
        EditText edit = findEdit(host.visibleDialog().getWindow().getDecorView());
        assertEquals(name.split("\\.")[0], edit.getText().toString());
        edit.setText("monday");
        host.click("text:" + host.app.getString(R.string.bologicalradar_main_btn_sure));
        // The new file is HPM_ plus the typed name plus .txt, so "monday" becomes HPM_monday.txt.
        assertTrue(host.until(() -> new File(SettingUtil.TEXT_DIR, "HPM_monday.txt").exists(), 3000));
        assertFalse(new File(SettingUtil.TEXT_DIR, name).exists());
        host.follow(200);
        assertEquals("HPM_monday.txt", row(0, R.id.his_title_name));
    }

    /** Ten lines a page, blank ones included, so 10 rows with blank lines play as two pages. */
    @Test
    public void playerPagesTenLinesAndSeeksByTenths() throws Exception {
        String name = AppHost.recording("pages", 11, 0);
        List<Object> progress = new ArrayList<>();
        CalRadarLisThread player = play(name, progress);
        assertTrue(host.until(() -> progress.contains("7:10"), 15000));
        // The first three messages must arrive in this order.
        assertEquals("[6:0, 6:5, 7:10]", progress.subList(0, 3).toString());
        // The static fast-forward flag is set before seeking to position 3, after which the next
        // message is 6:3.
        SettingUtil.isFastForward = true;
        player.toDataPos(3);
        assertTrue(host.until(() -> progress.size() > 3, 3000));
        assertEquals("6:3", progress.get(3));
        player.raDarStop();
    }

    /** Plays the recording quickly, adding its progress messages (6 and 7) as "what:value". */
    private CalRadarLisThread play(String name, List<Object> progress) {
        // A Handler on the main looper records only messages 6 and 7, as each is dispatched on
        // that looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 6 || msg.what == 7) {
                    progress.add(msg.what + ":" + msg.obj);
                }
            }
        };
        CalRadarLisThread player = new CalRadarLisThread(host.app, handler, name);
        player.setQuick(true);
        player.start();
        return player;
    }

    /** The first edit box in a view tree, such as a dialog's. */
    static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The loop only runs for a ViewGroup and searches depth-first in child order, so the first
        // match wins; null means no EditText in the tree.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
