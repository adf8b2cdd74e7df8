package com.garberia.radarbasic.demo_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.adapter.FileNameAdapter;
import com.garberia.radarbasic.update.DfuService;
import com.garberia.radarbasic.webservice.MyActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The firmware list that MainActivity fetches from the server in the background; a row's button
 * downloads that file into FIRMWARE_DIR, and a tap on a downloaded row starts its update.
 */
public class FirmWareUpdataActivity extends MyActivity {

	public static String DownLoadUrl;
	public static ArrayList<String> FirmList = new ArrayList<String>();
	public static ArrayList<String> FirmRemarks = new ArrayList<String>();
	public static final String FIRMWARE_DIR = Environment.getExternalStorageDirectory() + "/Download/examplevendor/firmware/";

	private FileNameAdapter adapter;
	private int shownCount = -1;
	private final Handler refreshHandler = new Handler();
	/** The list may still be on its way when the screen opens: redraw when its size changes. */
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (FirmList.size() != shownCount) {
				shownCount = FirmList.size();
				adapter.updataView();
			}
			refreshHandler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware);
		new File(FIRMWARE_DIR).getParentFile().mkdirs();
		adapter = new FileNameAdapter(this, FirmList);
		ListView list = (ListView) findViewById(R.id.firm_list);
		list.setAdapter(adapter);
		// A downloaded file goes to the update, which picks the radar to flash.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (FileNameAdapter.isDownloaded(FirmList.get(position))) {
					startActivity(new Intent(FirmWareUpdataActivity.this, DfuInitiatorActivity.class)
							.putExtra(DfuService.EXTRA_FILE_PATH, FIRMWARE_DIR + FirmList.get(position)));
				}
			}
		});
		refresh.run();
	}

	@Override
	protected void onDestroy() {
		refreshHandler.removeCallbacks(refresh);
		super.onDestroy();
	}
}
