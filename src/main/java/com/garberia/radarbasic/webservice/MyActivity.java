/*
 * Base activity that registers itself as an EasyBLE observer while it exists, hides the title bar,
 * and gives subclasses empty hooks to override. It also has helpers that post messages to a
 * subclass's handler and start other activities, setting anim before each call to loadAnim.
 */
package com.garberia.radarbasic.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;

import cn.wandersnail.ble.EasyBLE;

import com.garberia.radarbasic.ble.MyObserver;

public class MyActivity extends Activity implements MyObserver {

	protected Activity activity;
	protected Context context;
	protected Handler handler;
	protected String currentIP;
	protected final static int OANIM2L = 1;
	protected final static int OANIM2R = 2;
	protected final static int OANIM2B = 3;
	protected final static int OANIM2RT_SCALE = 4;
	protected int anim = -1;

	protected PowerManager.WakeLock wakeLock = null;
	protected boolean isTable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy limits BLE observer callbacks to the
		// activity's lifetime.
		EasyBLE.getInstance().registerObserver(this);
		// Must run before any subclass calls setContentView, so subclasses call super.onCreate
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		activity = this;

		getIp();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EasyBLE.getInstance().unregisterObserver(this);
	}

	protected void init() {

	}

	protected void initTitleBar() {
	}

	protected void loadView() {
	}

	protected void initView() {
	}

	protected void initHandler() {
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void finish() {
		super.finish();
		// The overridable loadAnim runs after super.finish and reads the anim set by the caller.
		loadAnim();
	}

	protected void loadAnim() {
	}

	public static int getAndroidSDKVersion() {

		int version = 0;

		try {
			// Build.VERSION.SDK is a string; if it fails to parse, version stays 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}

		return version;

	}

	protected void sendMsg(int status, Object obj) {
		Message msg = Message.obtain();
		msg.what = status;
		msg.obj = obj;
		Log.v("sendMsg", "msg.what=" + msg.what);
		// While no subclass has assigned handler, the message is only logged and then dropped.
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * Keeps this activity open. Only the intent is built from the context argument; startActivity
	 * runs on this activity.
	 */
	public void jumpActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		anim = OANIM2L;
		loadAnim();
	}

	public void jumpActivityFinish(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		anim = OANIM2L;
		loadAnim();
		finish();
	}

	/**
	 * Unlike jumpActivity2, this overload also finishes this activity after starting the target.
	 */
	public void jumpActivity(Context context, Class<?> cls, String key, String value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		startActivity(intent);
		anim = OANIM2L;
		loadAnim();
		finish();
	}

	public void jumpActivity2(Context context, Class<?> cls, String key, String value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		startActivity(intent);
		anim = OANIM2L;
		loadAnim();
	}

	private void getIp() {
	}

}
