/*
 * Walks the user through setting up a radar device. Confirm saves the form, restarts
 * BluetoothLeService to scan for BLE devices and lists them in a dialog. After a device is picked,
 * service messages on handlerDev trigger a one-byte status write and then an EsptouchAsyncTask3
 * broadcast of the phone's Wi-Fi SSID, BSSID and password. A successful broadcast yields the Wi-Fi
 * MAC, and handlerDev then opens DisplayDataActivity with both addresses; Submit instead posts the
 * device record and opens it on the server reply. initHandler runs in onCreate, so handlerDev
 * exists before onServiceConnected hands it to the service.
 */
package com.garberia.radarbasic.demo_activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garberia.radarbasic.EsptouchTask;
import com.garberia.radarbasic.IEsptouchListener;
import com.garberia.radarbasic.IEsptouchResult;
import com.garberia.radarbasic.IEsptouchTask;
import com.garberia.radarbasic.R;
import com.garberia.radarbasic.ble.BleListAdapter;
import com.garberia.radarbasic.ble.BluetoothLeService;
import com.garberia.radarbasic.ble.Utils;
import com.garberia.radarbasic.util.omeview.CircleProgress;
import com.garberia.radarbasic.webservice.AppConstant;
import com.garberia.radarbasic.webservice.MyActivity;
import com.garberia.radarbasic.webservice.PostUtil;
import com.garberia.radarbasic.webservice.SharedPreferencesUtil;

import java.util.List;

public class EsptouchActivity extends MyActivity implements View.OnClickListener {

	private static final String TAG = "EsptouchDemoActivity";

	private Button mBtnConfirm;

	private EditText mRadarType;
	private EditText mSceneType;
	private EditText mEdAppID;
	private EditText mLimit;
	private Button mBtnOpen;
	private EditText mEdtApPassword;
	private ProgressDialog mProgressDialog;

	private TextView mTvApSsid;
	/**
	 * Filled from HANDLER_BLEMAC messages and sent, with the Wi-Fi MAC, to DisplayDataActivity and
	 * to the add-device post.
	 */
	public String mBluetoothDeviceAddress = "";
	/**
	 * First set to a BSSID from the Esptouch results, then to the text carried by the
	 * HANDLER_WIFIMAC message before DisplayDataActivity opens.
	 */
	public String mWifiDeviceAddress = "";
	private EspWifiAdminSimple mWifiAdmin;
	protected Context context;
	/**
	 * These four hold the values StartSeiting last saved to and read back from
	 * SharedPreferencesUtil; the Submit button posts them.
	 */
	public String APPID = "";
	public String SceneType = "";
	public String RadarType = "";
	public String Limit = "";
	/**
	 * 0 while no Wi-Fi send has started for the current attempt, 1 after one has.
	 */
	int bleWifiStu = 0;
	public BluetoothAdapter mBTAdapter = null;
	/**
	 * Success lines built in onPostExecute; HANDLER_BUNDLD_STATUS shows them ahead of the server
	 * reply.
	 */
	private String bundleStatus = "";
	/**
	 * Server reply text from HANDLER_BUNDLD_STATUS, passed to DisplayDataActivity as
	 * ConnectResult; empty until a reply arrives.
	 */
	private String mConnectResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gos_airlink_choose_device_workwifi);
		// Handlers are built before the views so that handlerDev exists before Confirm can bind
		// the service.
		initHandler();
		initView();

	}

	@Override
	protected void initView() {
		super.initView();
		context = this;
		bleListAdapter = new BleListAdapter(context);
		mWifiAdmin = new EspWifiAdminSimple(this);
		mTvApSsid = (TextView) findViewById(R.id.etSSID);
		mEdtApPassword = (EditText) findViewById(R.id.etPsw);
		mProgressDialog = new ProgressDialog(this);
		mSceneType = (EditText) findViewById(R.id.etscene_type);
		mRadarType = (EditText) findViewById(R.id.etradar_type);
		mLimit = (EditText) findViewById(R.id.etlimit);
		mEdAppID = (EditText) findViewById(R.id.etappid);
		// The saved form values prefill the fields, and StartSeiting writes them back on Confirm.
		mEdAppID.setText(SharedPreferencesUtil.getAppid(context) + "");
		mSceneType.setText(SharedPreferencesUtil.getSenceType(context));
		mRadarType.setText(SharedPreferencesUtil.getRadarType(context));
		mLimit.setText(SharedPreferencesUtil.getLimit(context));
		// Both callbacks apply the same rule: under 8 characters the button shows main_first,
		// otherwise main_wifi. For example, a 7-character password gives main_first and an
		// 8-character one gives main_wifi. Only the label changes; length does not affect whether
		// the button is enabled.
		mEdtApPassword.addTextChangedListener(new TextWatcher() {


			private CharSequence temp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				temp = s;
				Log.e("test", "beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				Log.e("test", "onTextChanged::count::" + count);
				if (s.length() < 8) {
					mBtnConfirm.setText(R.string.main_first);
				} else {
					mBtnConfirm.setText(R.string.main_wifi);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("test", "afterTextChanged");
				if (s.length() < 8) {
					mBtnConfirm.setText(R.string.main_first);
				} else {
					mBtnConfirm.setText(R.string.main_wifi);
				}
			}
		});
		// mBtnConfirm is assigned after the watcher is attached, which works because the watcher
		// reads it only on text changes, such as the setText calls in onResume.
		mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
		mBtnConfirm.setOnClickListener(this);
		btnSumbit = (Button) findViewById(R.id.btnSumbit);
		btnSumbit.setOnClickListener(this);
		mBtnOpen = (Button) findViewById(R.id.btnOpen);
		mBtnOpen.setOnClickListener(this);
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		// Created on the UI thread with no looper argument, so every message, from the service or
		// from onPostExecute, is handled on the main thread.
		handlerDev = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Records the BLE address the service reports, as text.
					case AppConstant.HANDLER_BLEMAC: {
						if (mBluetoothDeviceAddress != null) {
							mBluetoothDeviceAddress = msg.obj.toString();
							Log.e("test", "mBluetoothDeviceAddress::" + mBluetoothDeviceAddress);
						} else {
							Log.e("test", "mBluetoothDeviceAddress::NULL");
						}
					}
					break;
					case AppConstant.HANDLER_BLEMAC_WRITEOK://写配置
					{

						// bleWifiStu acts as a one-shot gate: the first
						// HANDLER_BLEMAC_WRITEOK sets it to 1 and starts the Wi-Fi send, and
						// repeats are ignored until onResume or StartSeiting resets it to 0.
						if (bleWifiStu != 1) {
							bleWifiStu = 1;
							Toast.makeText(EsptouchActivity.this, "开始配置WIFI" + bleWifiStu, Toast.LENGTH_LONG).show();
							Log.e("test", "开始配置WIFI" + "::" + bleWifiStu);
							toSendWifi();
						} else {
							Log.e("test", "已在配置状态" + "::" + bleWifiStu);
						}
					}
					break;
					case AppConstant.HANDLER_BLEMAC_WRITE:

					{
						// The status byte is written only while no Wi-Fi send has started; once
						// HANDLER_BLEMAC_WRITEOK has set bleWifiStu to 1, a HANDLER_BLEMAC_WRITE is
						// only logged.
						if (bleWifiStu != 1) {
							Toast.makeText(EsptouchActivity.this, "发送配置状态" + bleWifiStu, Toast.LENGTH_LONG).show();
							Log.e("test", "发送配置状态" + "::" + bleWifiStu);
							toWriteWifiStatus();
						} else {
							Log.e("test", "已在配置状态" + "::" + bleWifiStu);
						}
					}
					break;
					// circleProgress and mTvDialogTitle exist only after showBleDialog, so these
					// two cases assume Confirm has opened the list dialog.
					case AppConstant.HANDLER_BLEMAC_UPDATE_LIST: {
						circleProgress.setVisibility(View.GONE);
						mTvDialogTitle.setText("请选择设备");
						// The adapter gets the same Utils.getBleList() list that item clicks index
						// into.
						bleListAdapter.update(Utils.getBleList());
					}
					break;
					case AppConstant.HANDLER_BLEMAC_SIZE_ZERO: {
						circleProgress.setVisibility(View.GONE);
						mTvDialogTitle.setText("没有找到设备");
					}
					break;

					// Takes the Wi-Fi MAC sent by onPostExecute and opens DisplayDataActivity with
					// it.
					case AppConstant.HANDLER_WIFIMAC:
						if (mWifiDeviceAddress != null) {
							mWifiDeviceAddress = msg.obj.toString();
							Toast.makeText(EsptouchActivity.this,
									"bleMac=" + mWifiDeviceAddress,
									Toast.LENGTH_LONG).show();
							if (mWifiDeviceAddress.length() != 12) {
								String[] mStrings = mWifiDeviceAddress.split(":");
								for (String string : mStrings) {

								}
							}
							startTOactivity();
						} else {
							Toast.makeText(EsptouchActivity.this,
									"wifiMac=null", Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;
				}

			}
		};
		// Receives PostUtil replies and also runs the delayed status write posted by
		// toWriteWifiStatus.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case AppConstant.ERRCODE_SUCEED: {
						Toast.makeText(EsptouchActivity.this,
								"sumbit_SUC...", Toast.LENGTH_LONG).show();
					}
					break;
					case AppConstant.HANDLER_BUNDLD_STATUS: {
						mConnectResult = msg.obj.toString();
						// The progress message becomes bundleStatus, a space, then the reply text.
						mProgressDialog.setMessage(bundleStatus + " " + msg.obj.toString());
						startTOactivity();
					}
					break;
					default:
						// Any other code appears as a toast showing the message object's text if
						// there is one, otherwise the numeric what. For example, an unhandled what
						// of 7 with no obj shows "7".
						Object obj = String.valueOf(msg.what);
						if (msg.obj != null) {
							obj = msg.obj.toString();
						}
						Toast.makeText(EsptouchActivity.this,
								obj + "", Toast.LENGTH_LONG).show();

						break;
				}

			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before a device is configured also releases the service Confirm started.
		if (mBluetoothLeService != null) {
			stopService();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SSID is read from the live connection on every resume, so coming back after
		// switching networks refreshes the form.
		String ssid = mWifiAdmin.getWifiConnectedSsid();
		if (ssid != null) {
			mTvApSsid.setText(ssid);
			// A saved password is restored only when the saved SSID matches the current one. If
			// HomeNet is saved and HomeNet is connected, it is restored; if Office is connected,
			// the field is cleared and Office becomes the saved SSID.
			if (SharedPreferencesUtil.getWifiSSID(context) != null && SharedPreferencesUtil.getWifiSSID(context).equals(ssid)) {
				if (SharedPreferencesUtil.getWifiPassWord(context) != null) {
					mEdtApPassword.setText(SharedPreferencesUtil.getWifiPassWord(context));
				}
			} else {
				mEdtApPassword.setText("");
			}
			SharedPreferencesUtil.setWifiSSID(context, ssid);
		} else {
			mTvApSsid.setText("");
		}
		// Resuming reopens the gate, and Confirm is enabled only while an SSID is known.
		bleWifiStu = 0;
		boolean enable = !TextUtils.isEmpty(ssid);
		mBtnConfirm.setEnabled(enable);
	}


	private Handler handler;
	private Handler handlerDev;
	private Dialog openBluetoothDialog;

	private boolean isSwitch;
	private boolean isAtive;

	private CircleProgress circleProgress;

	private TextView mTvDialogTitle;

	private BleListAdapter bleListAdapter;

	private Button btnSumbit;

	/**
	 * Turns Bluetooth on if needed and restarts BluetoothLeService: any bound instance is stopped
	 * and unbound first, then the service is both bound, to get the binder, and started.
	 */
	private void isOpenBuleTooth() {
		mBTAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBTAdapter != null) {
			if (!mBTAdapter.isEnabled()) {
				// enable() only requests that the radio turn on; it returns before Bluetooth is
				// actually on.
				mBTAdapter.enable();
			}
		}
		if (mBluetoothLeService != null) {
			Log.e("isOpenBuleTooth", "stopService::" + "openBleByPhone");
			stopService();
		}

		Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
		context.bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);
		// Starting as well as binding keeps the service running apart from the binding until
		// stopService runs.
		startService(gattServiceIntent);
	}

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; it is null between binding
	 * and connection.
	 */
	private BluetoothLeService mBluetoothLeService;
	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
									   IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// The service reports scan results and device events (HANDLER_BLEMAC to
			// HANDLER_WIFIMAC) through handlerDev, so the handler must be passed before initialize.
			mBluetoothLeService.setHandlerDev(handlerDev);
			// If the service cannot initialize, the activity closes instead of going on without
			// Bluetooth.
			if (!mBluetoothLeService.initialize()) {
				finish();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Android calls this when the service's process goes away unexpectedly, not on
			// unbindService.
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
				mBluetoothLeService = null;
			}
		}
	};

	private void toWriteWifiStatus() {
		// The write runs one second later on the main looper, so the toasts inside need no
		// runOnUiThread. The single byte 1 is what case HANDLER_BLEMAC_WRITE sends.
		handler.postDelayed(new Runnable() {
			public void run() {
				Log.e("isOpenBuleTooth", "配置状态SUC");
				boolean write = false;
				if (mBluetoothLeService != null) {
					write = mBluetoothLeService
							.writeCharacteristic(new byte[]{(byte) 1});
					// The outcome is only shown as a toast; nothing here retries a failed write.
					if (write) {
						Toast.makeText(EsptouchActivity.this, "配置状态SUC",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(EsptouchActivity.this, "配置状态FAIL",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(EsptouchActivity.this, "bleService=null",
							Toast.LENGTH_LONG).show();
				}
			}
		}, 1000);

	}

	/**
	 * Stops and unbinds BluetoothLeService. The inner call is Context.stopService(Intent), not
	 * this method. unbindService throws IllegalArgumentException when the connection is not bound,
	 * and the catch absorbs it, so a second call from startTOactivity or onDestroy does not crash.
	 */
	private void stopService() {
		try {
			stopService(new Intent(context, BluetoothLeService.class));
			if (mServiceConnection != null) {
				context.unbindService(mServiceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Confirm needs a non-empty App ID; it then saves the form, restarts the BLE service and
		// opens the device list.
		if (v == mBtnConfirm) {
			String password = mEdtApPassword.getText().toString();
			if (mEdAppID.getText().toString().equals("")
					|| mEdAppID.getText().toString() == null) {
				Toast.makeText(this, "APPID不能为空", Toast.LENGTH_LONG).show();
				return;
			}

			isAtive = false;
			StartSeiting();
			showBleDialog();
		} else if (v == btnSumbit) {
			// Stores the device with the fields StartSeiting collected; the answer comes as
			// HANDLER_BUNDLD_STATUS.
			PostUtil.toPostAddDeviceInfo2(handler, mWifiDeviceAddress, mBluetoothDeviceAddress, APPID, SceneType, RadarType, Limit);
		}

	}


	/**
	 * Collects the SSID label, the typed password and the connected BSSID, and asks for one
	 * result. The four strings must stay in the order doInBackground reads as params[0] to
	 * params[3].
	 */
	private void toSendWifi() {
		String apSsid = mTvApSsid.getText().toString();
		String apPassword = mEdtApPassword.getText().toString();
		String apBssid = mWifiAdmin.getWifiConnectedBssid();
		String taskResultCountStr = Integer.toString(1);
		Log.d(TAG, "mBtnConfirm is clicked, mEdtApSsid = " + apSsid);
		EsptouchAsyncTask3 task = new EsptouchAsyncTask3();
		task.execute(apSsid, apBssid, apPassword, taskResultCountStr);
	}

	private IEsptouchListener myListener = new IEsptouchListener() {

		@Override
		public void onEsptouchResultAdded(final IEsptouchResult result) {
			onEsptoucResultAddedPerform(result);
		}
	};

	private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
		// runOnUiThread moves the toast to the main thread, whichever thread EsptouchTask uses to
		// report a result.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String text = result.getBssid() + " is connected to the wifi";
				Toast.makeText(EsptouchActivity.this, text, Toast.LENGTH_LONG)
						.show();
			}

		});
	}

	/**
	 * Runs one Esptouch broadcast off the main thread while mProgressDialog shows progress;
	 * cancelling the dialog interrupts the task.
	 */
	private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {

		/**
		 * Orders task creation in doInBackground against the cancel listener, so the listener sees
		 * either no task yet or one that is fully set up with its listener.
		 */
		private final Object mLock = new Object();
		private IEsptouchTask mEsptouchTask;

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage(getResources().getString(
					R.string.bologicalradar_main_btn_start));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					synchronized (mLock) {
						Log.i(TAG, "progress dialog is canceled");
						if (mEsptouchTask != null) {
							mEsptouchTask.interrupt();
						}
					}
				}
			});
			// The positive button has no action of its own and is disabled during the broadcast.
			// AlertDialog buttons dismiss the dialog on click, so once onPostExecute enables it,
			// it closes the dialog.
			mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					"Waiting...", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			// getButton returns the button only after the dialog has been shown, so show() must
			// come first.
			mProgressDialog.show();
			mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(false);
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount = 0;
			synchronized (mLock) {
				String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(params[0]);
				String apBssid = params[1];
				String apPassword = params[2];
				String taskResultCountStr = params[3];
				// With the value "1" from toSendWifi, one result is requested.
				taskResultCount = Integer.parseInt(taskResultCountStr);
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, EsptouchActivity.this);
				mEsptouchTask.setEsptouchListener(myListener);
			}
			// Runs outside the lock so the cancel listener can take the lock and interrupt the
			// task while it blocks.
			List<IEsptouchResult> resultList = mEsptouchTask
					.executeForResults(taskResultCount);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(true);
			mProgressDialog
					.getButton(DialogInterface.BUTTON_POSITIVE)
					.setText("Confirm");

			// Shows the dialog again in case the user closed it, so the outcome stays visible.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			// The first result's flags alone decide cancel and success for the whole list.
			IEsptouchResult firstResult = result.get(0);
			// check whether the task is cancelled
			if (!firstResult.isCancelled()) {
				if (firstResult.isSuc()) {
					StringBuilder sb = new StringBuilder();
					int i = 0;
					// At most 5 results are listed. With 7 results, the loop writes five lines,
					// stops at i = 5 and adds a note of 2 more. mWifiDeviceAddress ends as the
					// last listed BSSID, and bundleStatus leaves out the note because it is copied
					// inside the loop.
					for (IEsptouchResult resultInList : result) {
						mWifiDeviceAddress = resultInList.getBssid();
						sb.append("配置成功, Mac = "
								+ resultInList.getBssid()
								+ ",BleMac = " + mBluetoothDeviceAddress + "\n");
						bundleStatus = sb.toString();
						i++;
						if (i >= 5) {
							break;
						}
					}

					if (i < result.size()) {
						sb.append("\nthere's " + (result.size() - i)
								+ " more result(s) without showing\n");
					}
					// handlerDev case HANDLER_WIFIMAC takes this address and opens
					// DisplayDataActivity, so the BSSID must be set before this message.
					sendMsg(AppConstant.HANDLER_WIFIMAC, handlerDev, mWifiDeviceAddress);
					mProgressDialog.setMessage(sb.toString());

				} else {
					// On failure the form is saved again, the BLE service restarts and the device
					// lists are cleared; the list dialog is not reopened here.
					mProgressDialog.setMessage(getResources().getString(
							R.string.main_wifi_faild));
					StartSeiting();
				}
			}

		}
	}

	/**
	 * 主线程handle消息类
	 *
	 * @param what
	 * @param handler
	 * @param obj
	 */
	public static void sendMsg(int what, Handler handler, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		// A null handler drops the message without error.
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * Saves the five form fields and reads them back into the public fields, so Submit posts the
	 * stored values. It then clears Utils.lisBles and Utils.getBleList() and restarts the service.
	 */
	private void StartSeiting() {
		SharedPreferencesUtil.setWifiPassWord(context, mEdtApPassword
				.getText().toString());
		SharedPreferencesUtil.setAppid(context, mEdAppID.getText()
				.toString());
		SharedPreferencesUtil.setSenceType(context, mSceneType.getText().toString());
		SharedPreferencesUtil.setRadarType(context, mRadarType.getText().toString());
		SharedPreferencesUtil.setLimit(context, mLimit.getText().toString());

		APPID = SharedPreferencesUtil.getAppid(context) + "";
		SceneType = SharedPreferencesUtil.getSenceType(context);
		RadarType = SharedPreferencesUtil.getRadarType(context);
		Limit = SharedPreferencesUtil.getLimit(context);
		// 清理list
		Utils.lisBles.clear();
		isOpenBuleTooth();
		mBtnConfirm.setText(R.string.main_wifi);
		// Resets the gate so the next HANDLER_BLEMAC_WRITEOK can start a Wi-Fi send.
		bleWifiStu = 0;
		Utils.getBleList().clear();
	}

	/**
	 * Opens DisplayDataActivity with the two addresses and the server reply under
	 * WifiDeviceAddress, BleAddress and ConnectResult, then releases the BLE service. It runs from
	 * both HANDLER_WIFIMAC and HANDLER_BUNDLD_STATUS.
	 */
	private void startTOactivity() {
		Intent intent = new Intent();
		intent.putExtra("WifiDeviceAddress", mWifiDeviceAddress);
		intent.putExtra("BleAddress", mBluetoothDeviceAddress);
		intent.putExtra("ConnectResult", mConnectResult);
		intent.setClass(context, DisplayDataActivity.class);
		startActivity(intent);
		stopService();
	}

	/**
	 * Builds a new list dialog on each Confirm and keeps its title and progress view in fields, so
	 * handlerDev can update them as scan results arrive.
	 */
	private void showBleDialog() {
		openBluetoothDialog = new Dialog(context, R.style.myDialog);

		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_ble_list, null);
		ListView list = (ListView) contentView.findViewById(R.id.ble_list);
		// 初始化列表适配器
		list.setAdapter(bleListAdapter);

		Button cancel = (Button) contentView
				.findViewById(R.id.ble_scan_cancel);

		mTvDialogTitle = (TextView) contentView
				.findViewById(R.id.ble_title);
		mTvDialogTitle.setText(R.string.main_wifi_searching);

		circleProgress = (CircleProgress) contentView
				.findViewById(R.id.circle_progress);
		circleProgress.setVisibility(View.VISIBLE);
		circleProgress.startAnim();

		// Cancel closes the dialog and stops the scan, but leaves the service bound.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBluetoothDialog.dismiss();
				mBluetoothLeService.cancelToScan();
			}
		});

		// 点击列表事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes Utils.getBleList(), the same list handed to the adapter in case
				// HANDLER_BLEMAC_UPDATE_LIST.
				mBluetoothLeService.setBLEService(Utils
						.getBleList().get(position).get_device().getAddress());
				// After the address goes to the service, the progress dialog stays up while the
				// service's write messages arrive on handlerDev.
				openBluetoothDialog.dismiss();
				mProgressDialog.setMessage(getResources().getString(
						R.string.main_wifi));
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				// Dismissing the progress dialog, for example with its Confirm button, sets
				// isAtive and releases the service; this listener is set only once a device has
				// been picked.
				mProgressDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								isAtive = true;
								stopService();
							}
						});

			}
		});
		openBluetoothDialog.setContentView(contentView);
		openBluetoothDialog.show();
	}

}
