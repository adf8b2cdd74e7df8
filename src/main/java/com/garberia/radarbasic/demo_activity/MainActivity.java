/*
 * Home screen whose five buttons each open another screen through jumpActivity. During creation it
 * sets up a handler, calls PostUtil.GetFirmWareList, then looks up the currently connected Wi-Fi
 * network in the scan results and logs its frequency. The handler turns a JSONArray message into
 * the file names held in the static frimList. startDevelopmentActivity tries three intents in turn
 * to open the developer settings screen.
 */
package com.garberia.radarbasic.demo_activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.webservice.MyActivity;
import com.garberia.radarbasic.webservice.PostUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends MyActivity {

	private static final String TAG = "MainActivity";
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Static, so it outlives this activity and is shared; the handler refills it with each list it
	 * receives.
	 */
	public static ArrayList<String> frimList = new ArrayList<String>();
	private BluetoothGattCallback mGattCallback;

	private Button mMonitor_bt;
	private Button mUpdate_bt;
	private Button mWIFISet_bt;
	private Button mSignal_bt;
	private Button mSnore;
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mMonitor_bt = (Button) findViewById(R.id.main_monitor);
		mUpdate_bt = (Button) findViewById(R.id.main_update);
		mWIFISet_bt = (Button) findViewById(R.id.main_wifi);
		mSignal_bt = (Button) findViewById(R.id.main_signal);
		mSnore = (Button) findViewById(R.id.main_snore);

		mMonitor_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpActivity(context, NewBluetoothMonitorActivity.class);
			}
		});

		mUpdate_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpActivity(context, FirmWareUpdataActivity.class);
			}
		});
		mWIFISet_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpActivity(context, EsptouchActivity.class);
			}
		});
		mSignal_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpActivity(context, BleConnectToWIFIActivity.class);
			}
		});
		mSnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				jumpActivity(context, BluetoothSnoreActivity.class);
			}
		});


		// The handler is created before the firmware list call.
		initHandler();
		PostUtil.GetFirmWareList();
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		// The connected SSID is usually returned wrapped in quotes, for example "\"Home\"".
		String currentSSID = wifi.getConnectionInfo().getSSID();

		// 去掉SSID两端的引号后在扫描结果中查找当前连接的网络
		if(currentSSID==null || currentSSID.length()<3)return;
		// Drops the first and last characters, so "\"Home\"" becomes Home, which can then be
		// compared with the unquoted ScanResult.SSID.
		currentSSID = currentSSID.substring(1, currentSSID.length()-1);
		List<ScanResult> results = wifi.getScanResults();
		// Stops at the first scan result with the same SSID and logs its frequency in MHz; if none
		// matches, nothing is logged.
		for(ScanResult result:results){
			if(result.SSID.equals(currentSSID)){
				Log.e("hehe", "onCreate: "+result.frequency );
				return;
			}
		}
	}

	/**
	 * 从服务端获取固件列表的hendler
	 */
	@Override
	protected void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only messages with what == 888 are handled, and their obj must be a JSONArray;
				// all other messages are ignored.
				if (msg.what == 888) {
					JSONArray jsonObject = (JSONArray) msg.obj;
					// Cleared first, so the static list holds only the latest response. An element
					// whose "filename" cannot be read is skipped, and the rest are still added.
					frimList.clear();
					for (int i = 0; i < jsonObject.length(); i++) {
						try {
							frimList.add(jsonObject.getJSONObject(i).getString("filename"));
							Log.e("jsonObject", "handleMessage: " + jsonObject.getJSONObject(i).getString("filename"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	}

	/**
	 * Each later attempt runs only if the one before it threw, and the toast shows which attempt
	 * succeeded, or "4F" if all three failed.
	 */
	private void startDevelopmentActivity() {
		try {
			// 部分定制手机无法打开开发者选项页面，这里将做一层保护，使用try—catch来保证程序正常执行。

			Intent intent = new Intent(
					android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			startActivity(intent);
			Toast.makeText(activity, "1suc", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			try {
				ComponentName cn = new ComponentName(
						"com.android.settings",
						"com.android.settings.DevelopmentSettings");

				// 也有的 Setting 启动不了的情况，加多一层 try-cache;
				Intent intent = new Intent();
				intent.setComponent(cn);
				intent.setAction("android.intent.action.View");
				startActivity(intent);
				Toast.makeText(activity, "2suc", Toast.LENGTH_LONG).show();
			} catch (Exception e1) {

				try {
					Intent intent = new Intent(
							"com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
					startActivity(intent);
					Toast.makeText(activity, "3suc", Toast.LENGTH_LONG).show();
				} catch (Exception e2) {
					Toast.makeText(activity, "4F", Toast.LENGTH_LONG).show();
				}
			}
		}
	}


}
