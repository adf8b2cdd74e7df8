/*
 * Shows the Wi-Fi, Bluetooth and third device addresses passed in the starting intent and lets the
 * user bind them with PostUtil.UpdateDeviceInfoForHotel. Replies to both that request and the
 * forced update arrive on the Handler built in initHandler, which relabels the submit button, sets
 * the status text and decides whether the update button appears. The shared flag isBundleSuccese
 * decides what the submit button does. While it is false, a press posts the bind request; once it
 * is true, a press closes the screen. The update button opens an authorization-code dialog that
 * saves the code and posts UpdateDeviceInfoForce to the same handler.
 */
package com.garberia.radarbasic.demo_activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.ble.BluetoothLeService;
import com.garberia.radarbasic.util.dialog.MyDialog;
import com.garberia.radarbasic.webservice.AppConstant;
import com.garberia.radarbasic.webservice.MyActivity;
import com.garberia.radarbasic.webservice.PostUtil;
import com.garberia.radarbasic.webservice.SharedPreferencesUtil;

public class ConfirmImformationActivity extends MyActivity implements
		View.OnClickListener {
	private LinearLayout main_title_back;
	private TextView mWifiMac_tv, mBleMac_tv, mElectronMac_tv, mExplain_tv;
	private Button mSubmit_btn, mUpdata_bt;
	private String mWifiDeviceAddress, mBluetoothDeviceAddress,
			mElectronDeviceAddress;
	/**
	 * Set by the handler on the success code and on any unrecognised code, after which the submit
	 * button finishes the activity instead of posting again.
	 */
	private boolean isBundleSuccese = false;
	private TextView mStatus_tv;
	private ProgressDialog mpDialog;
	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it.
	 */
	private Dialog confirmDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comfirm);
		// Builds the handler before initView wires the buttons, so any click already has a handler
		// to post replies to.
		initHandler();
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		if (intent != null) {
			mWifiDeviceAddress = intent.getStringExtra("WifiDeviceAddress");
			mBluetoothDeviceAddress = intent
					.getStringExtra("BluetoothDeviceAddress");
			mElectronDeviceAddress = intent
					.getStringExtra("ElectronDeviceAddress");
		}
		mWifiMac_tv = (TextView) findViewById(R.id.wifi_mac);
		mBleMac_tv = (TextView) findViewById(R.id.bluetooth_mac);
		mElectronMac_tv = (TextView) findViewById(R.id.electron_mac);
		mSubmit_btn = (Button) findViewById(R.id.confirm_submit);
		mStatus_tv = (TextView) findViewById(R.id.confirm_status);
		mExplain_tv = (TextView) findViewById(R.id.explain);
		mUpdata_bt = (Button) findViewById(R.id.confirm_updata);

		mWifiMac_tv.setText(mWifiDeviceAddress);
		mBleMac_tv.setText(mBluetoothDeviceAddress);
		mElectronMac_tv.setText(mElectronDeviceAddress);
		mSubmit_btn.setOnClickListener(this);
		mUpdata_bt.setOnClickListener(this);
		main_title_back = (LinearLayout) findViewById(R.id.main_title_back);
		main_title_back.setOnClickListener(this);
		// The back bar gets a listener but is hidden, so the title bar offers no way back from
		// this screen.
		main_title_back.setVisibility(View.GONE);
		BluetoothLeService.isOnServiceConnected = false;
		// The same progress dialog is reused for every forced update, and every reply dismisses
		// it.
		mpDialog = new ProgressDialog(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_back:
			finish();
			break;
		case R.id.confirm_submit:
			// The label changes to the back text once a reply arrives, and from then on this
			// button only closes the screen.
			if (!isBundleSuccese) {
				PostUtil.UpdateDeviceInfoForHotel(handler, mWifiDeviceAddress,
						mBluetoothDeviceAddress, mElectronDeviceAddress);
			} else {
				finish();
			}
			break;
		case R.id.confirm_updata:
			showSaveDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed on every reply, whatever its code, so a finished forced update never
				// leaves the spinner up.
				if (mpDialog != null) {
					mpDialog.dismiss();
				}
				Log.e("6666", "initHandler: " + msg.what);
				switch (msg.what) {
				// ERRCODE_SUCEED is the only reply treated as a successful bind.
				case AppConstant.ERRCODE_SUCEED:
					isBundleSuccese = true;
					mSubmit_btn.setText(getResources().getText(
							R.string.back_main));
					mStatus_tv.setText(getResources().getText(
							R.string.bundle_succese));
					break;
				// Shows the update-success text and hides the update button, but it does not set
				// isBundleSuccese, so a later submit press posts the bind request again.
				case 666:
					mSubmit_btn.setText(getResources().getText(
							R.string.back_main));
					mStatus_tv.setText(getResources().getText(
							R.string.update_succese));
					mUpdata_bt.setVisibility(View.GONE);
					break;

				default:
					// Only these three codes reveal the update button, which gives the user the
					// forced-update path with an authorization code.
					if (msg.what == 10011 || msg.what == 10013
							|| msg.what == 10012) {
						mUpdata_bt.setVisibility(View.VISIBLE);
					}
					// Any other reply also counts as finished, so the next submit press closes the
					// screen.
					isBundleSuccese = true;
					mSubmit_btn.setText(getResources().getText(
							R.string.back_main));
					// The server's message is shown as the status; an unreadable answer
					// (ERRCODE_UNKNOWN_EXCEPTION) carries none, so its code is shown instead.
					mStatus_tv.setText(msg.obj != null ? msg.obj.toString() : String.valueOf(msg.what));
					mExplain_tv.setVisibility(View.VISIBLE);
					break;
				}
			};
		};
	}

	/** 保存升级码 */
	private void showSaveDialog() {
		// Declared final so both button listeners can read the code the user typed.
		final MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("请输入授权码");
		builder.setPositiveButton(getString(R.string.bologicalradar_main_btn_sure),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mpDialog.setMessage("强制更新中…");
						mpDialog.show();
						// The typed code is saved before the request, and the cancel button saves
						// it too, so the next dialog can start from it.
						SharedPreferencesUtil.setAuthCode(context,
								builder.getMessage());
						// Sends the authorization code with the Bluetooth and third addresses, but
						// not the Wi-Fi address, and the reply goes to the shared handler.
						PostUtil.UpdateDeviceInfoForce(handler,
								builder.getMessage(),
								mBluetoothDeviceAddress,
								mElectronDeviceAddress);
						confirmDialog.dismiss();
					}
				});

		builder.setNegativeButton(getString(R.string.bologicalradar_main_btn_cancel),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferencesUtil.setAuthCode(context,
								builder.getMessage());
						confirmDialog.dismiss();
					}
				});
		confirmDialog = builder.create();
		// Looks up the stored code and, when one exists, passes it to the builder as the dialog's
		// text.
		if(SharedPreferencesUtil.getAuthCode(context)!=null)
			builder.setMessage(SharedPreferencesUtil.getAuthCode(context));
		builder.setEditextVissible();
		confirmDialog.show();

	}
}
