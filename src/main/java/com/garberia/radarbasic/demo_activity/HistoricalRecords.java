/*
 * Lists the files saved in SettingUtil.TEXT_DIR as HM entries, and shows either the list or a "no
 * data" view. A tap on an entry opens HisListShowView for that file, unless edit mode is on, in
 * which case a rename dialog appears. A long press asks before deleting the file. The shared
 * dataList field is rebuilt from disk by init() in onResume, after a delete and after a rename.
 * Renaming runs on an AsyncTask that reads the fileName and newfileName fields, so both are set
 * before the task starts.
 */
package com.garberia.radarbasic.demo_activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.adapter.HistoricalAdapter;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.dialog.MyDialog;
import com.garberia.radarbasic.util.entity.HM;
import com.garberia.radarbasic.util.file.CreateFiles;
import com.garberia.radarbasic.webservice.MyActivity;

import java.io.File;
import java.util.List;

/**
 * 历史记录界面
 */
public class HistoricalRecords extends MyActivity {
	/**
	 * his_nodata is shown only when no files exist; his_title_edit switches edit mode and is
	 * enabled only while the list is non-empty.
	 */
	private TextView his_nodata, his_title_edit;
	private ListView lisView;
	private HistoricalAdapter adapter;
	/**
	 * Each reload replaces this list with a new one from disk and hands it to the adapter with
	 * updateList, rather than changing it in place.
	 */
	private List<HM> dataList;
	/**
	 * Read on each item tap to choose between renaming the file and opening it.
	 */
	private boolean isEdit = false;
	private Dialog confirmDialog;
	/**
	 * fileName holds the file name of the last tapped item and newfileName the text entered in the
	 * rename dialog; SaveTextTask reads both on its background thread.
	 */
	private String fileName = "", newfileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.garberia_activity_historicalrecode);
		init();
		initView();
		initTitleBar();
		loadData();
		loadView();
	}

	/**
	 * 读取所有的文件
	 */
	@Override
	protected void init() {
		dataList = CreateFiles
				.getAllFiles(new File(SettingUtil.TEXT_DIR));
	}

	@Override
	protected void loadView() {
		super.loadView();
	}

	/**
	 * 设置titleBar
	 */
	@Override
	protected void initTitleBar() {
		TitleBarUtil.showTitleName(this, R.string.bologicalradar_main_btn_his);
		// 返回箭头
		LinearLayout lin_left = TitleBarUtil
				.setLeftLayout(this);
		lin_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				HistoricalRecords.this.overridePendingTransition(
						R.anim.garberia_in_lefttoright,
						R.anim.garberia_out_lefttoright);
			}
		});
	}

	/**
	 * 找控件
	 */
	@Override
	protected void initView() {
		super.initView();
		his_nodata = (TextView) findViewById(R.id.his_nodata);
		lisView = (ListView) findViewById(R.id.his_lis);
		// 点击编辑切换重命名模式
		his_title_edit = (TextView) findViewById(R.id.his_title_edit);
		his_title_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only flips the flag; the next item tap picks up the new mode without rebuilding
				// the list.
				isEdit = !isEdit;
			}
		});
	}

	/**
	 * 重新进入界面时刷新数据集合
	 */
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so on first display the files are read twice
		// and the adapter gets updateList on the list loadData already set.
		super.onResume();
		init();
		if (dataList.size() == 0) {
			his_nodata.setVisibility(View.VISIBLE);
			lisView.setVisibility(View.GONE);
			his_title_edit.setEnabled(false);
		} else {
			// The adapter is still null when onCreate found no files, so the first resume with
			// files creates it here.
			if (adapter == null) {
				adapter = new HistoricalAdapter(context, dataList);
				lisView.setAdapter(adapter);

			} else {
				adapter.updateList(dataList);
			}
			his_title_edit.setEnabled(true);
			his_nodata.setVisibility(View.GONE);
			lisView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 显示列表并注册监听
	 */
	private void loadData() {
		if (dataList.size() > 0) {
			his_nodata.setVisibility(View.GONE);
			lisView.setVisibility(View.VISIBLE);
			adapter = new HistoricalAdapter(context, dataList);
			lisView.setAdapter(adapter);
			his_title_edit.setEnabled(true);
		} else {
			his_nodata.setVisibility(View.VISIBLE);
			lisView.setVisibility(View.GONE);
			his_title_edit.setEnabled(false);
		}

		// 编辑模式下重命名，否则进入详情界面
		lisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes dataList, which matches the adapter's list. The name is kept in
				// the field because the rename task reads it later.
				fileName = dataList.get(position).gettFileName();
				if (isEdit) {
					showSaveDialog(fileName);
				} else {
					SettingUtil.bleNameHis = "";
					Intent intent = new Intent(context, HisListShowView.class);
					Bundle bundle = new Bundle();
					// HisListShowView receives the chosen file name under the key "fileName".
					bundle.putString("fileName", fileName);
					intent.putExtras(bundle);
					startActivity(intent);
					HistoricalRecords.this.overridePendingTransition(
							R.anim.garberia_in_righttoleft,
							R.anim.garberia_out_righttoleft);
				}
			}
		});

		// 长按删除
		lisView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDeleteDialog(position);
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}

	// dialog存储确认框
	private void showSaveDialog(String fileName) {
		// The dialog is prefilled with the name up to its first dot, for example "night.txt" gives
		// "night". A name with no dot is shown whole.
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setPositiveButton(this
				.getString(R.string.bologicalradar_main_btn_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// newfileName must be set before execute(), since doInBackground reads it.
						newfileName = MyDialog.Builder.getMessage();
						new SaveTextTask(context).execute();
						confirmDialog.dismiss();
					}
				});
		builder.setNegativeButton(this
				.getString(R.string.bologicalradar_main_btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						confirmDialog.dismiss();
					}
				});
		confirmDialog = builder.create();
		builder.setMsg(fileName.split("\\.")[0]);
		confirmDialog.show();
	}

	// dialog删除确认框
	private void showDeleteDialog(final int position) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(this
				.getString(R.string.bologicalradar_main_btn_delete_titler));
		builder.setPositiveButton(this
				.getString(R.string.bologicalradar_main_btn_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 删除文件
						CreateFiles.deleteFile(new File(SettingUtil.TEXT_DIR
								+ "/"
								+ dataList.get(position).gettFileName()));
						// Rereading the directory instead of removing one entry keeps the list
						// matched to what is actually on disk.
						dataList = CreateFiles.getAllFiles(new File(
								SettingUtil.TEXT_DIR));
						if (dataList.size() > 0) {
							adapter.updateList(dataList);
							his_title_edit.setEnabled(true);
						} else {
							// With the last file gone, the placeholder replaces the list and edit
							// mode can no longer be switched on.
							his_nodata.setVisibility(View.VISIBLE);
							lisView.setVisibility(View.GONE);
							his_title_edit.setEnabled(false);
						}
						confirmDialog.dismiss();
					}
				});
		builder.setNegativeButton(this
				.getString(R.string.bologicalradar_main_btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						confirmDialog.dismiss();
					}
				});
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * 保存的后台操作
	 */
	class SaveTextTask extends AsyncTask<Void, Integer, Integer> {
		private Context context;

		SaveTextTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Renames the file off the UI thread; the returned 0 carries no information.
			CreateFiles.updateFileName(fileName,newfileName);
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the UI thread, so it can reload dataList and update the
			// adapter here.
			init();
			adapter.updateList(dataList);
		}
	}

}
