/*
 * Shows a live Bluetooth radar monitor: a Start press scans for devices, binds BluetoothLeService2
 * and creates a CalRadar2 that feeds two waveform surfaces and one status-curve surface through
 * the main handler. A 100 ms timer ticks the same handler to mirror the static
 * BluetoothLeService2.BTState on screen. The service reports scan results back through handlerDev,
 * and picking a device in the list dialog passes its address to the service. Stop and back both go
 * through a confirmation dialog. Stop resets all lists, labels and surfaces. Exit releases the
 * wake lock and the service before the activity really finishes.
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
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.ble.BleListAdapter;
import com.garberia.radarbasic.ble.BluetoothLeService2;
import com.garberia.radarbasic.ble.Utils;
import com.garberia.radarbasic.util.MyHandlerUtil;
import com.garberia.radarbasic.util.MyThread;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.calRadar.CalRadar2;
import com.garberia.radarbasic.util.dialog.MyDialog;
import com.garberia.radarbasic.util.omeview.CircleProgress;
import com.garberia.radarbasic.webservice.AppConstant;
import com.garberia.radarbasic.webservice.MyActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothMonitorActivity2 extends MyActivity implements View.OnClickListener {

	private SurfaceView sv1, sv2, sv3;
	private SurfaceHolder mHolder1 = null, mHolder2 = null, mHolder3 = null;
	private Canvas canvas1 = null;
	private Canvas canvas2 = null;
	private Canvas canvas3 = null;
	/**
	 * True until the first successful data or status draw; while true, the draw methods recompute
	 * maxNum from the surface width and push it to calRadar.
	 */
	private boolean isFirstDraw = true;
	/**
	 * isFinish1 gates the waveform draws for messages 0 and 10; isConnetSecced becomes true on any
	 * data draw and decides whether Stop shows the confirmation or a "not connected" toast.
	 */
	private boolean isFinish1 = true, isConnetSecced = false;
	/**
	 * How many points fit across a surface at 5 px spacing; also used to trim both the waveform
	 * lists and the status list.
	 */
	private int maxNum = 0;


	private ImageView main_dynamic_body_iv, main_inbed_iv, main_online_iv;
	private TextView main_inbed, main_ble_state, mian_ble_mac,
			main_tv_test_time, main_dynamic_dif;
	private Button main_btn_start_or_stop;

	private LinearLayout main_btn_delete;
	private Handler handlerDev;
	private ProgressDialog mpDialog;
	private Dialog openBluetoothDialog;

	private BleListAdapter bleListAdapter;
	private TextView mTvDialogTitle;

	CalRadar2 calRadar;

	private CircleProgress circleProgress;
	private Dialog confirmDialog;

	private ArrayList<Float> heartbeatList = new ArrayList<Float>();
	private ArrayList<Float> showedList01 = new ArrayList<Float>();

	private ArrayList<Float> breathingList = new ArrayList<Float>();
	private ArrayList<Float> showedList11 = new ArrayList<Float>();
	/**
	 * History of status values received as message 19, redrawn as a curve on sv3 each time one
	 * arrives.
	 */
	private ArrayList<Integer> showedList19 = new ArrayList<Integer>();
	private int data;
	private float pointY1 = 0f, pointY2 = 0f;

	public BluetoothAdapter mBTAdapter = null;

	private BluetoothAdapter mBluetoothAdapter;

	private float hehe = 0f;
	private Timer timer = new Timer();
	public boolean isOpenHis = false;
	public String fileName = "";
	public String newfileName = "";
	private boolean isExit = false;
	private boolean isFirstGetName = false;
	/**
	 * When true the button means "start"; setBtnText flips it, so after a device is chosen it
	 * becomes false and the next press takes the stop path.
	 */
	private boolean isStart = true;
	private BluetoothLeService2 mBluetoothLeService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.garberia_activity_bologicalradarmain2);
		// Order matters: views must exist before loadView adds surface callbacks, and initHandler
		// must run before setHandlerTask so the timer's messages find the handler.
		acquireWakeLock();
		initTitleBar();
		init();
		initView();
		loadView();
		initHandler();
		setHandlerTask();
	}

	private void acquireWakeLock() {
		// The null check keeps a second call from acquiring another lock; the lock is released
		// only on the confirmed-exit path in finish.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass()
					.getCanonicalName());
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	// Posts a periodic tick so the Bluetooth connection state is refreshed on screen
	private void setHandlerTask() {
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1000001;
				handler.sendMessage(msg);
			}
		};
		// First tick after 500 ms, then every 100 ms, so the state labels are re-evaluated ten
		// times a second.
		timer.schedule(task, 500, 100);
	}

	private TimerTask task;


	private void stopTime() {
		timer.cancel();
		timer = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTime();
		stopService();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		TitleBarUtil.showTitleName(this, R.string.main_monitor);
	}

	@Override
	protected void initHandler() {
		// Handed to the service in onServiceConnected; it drives the device-list dialog built by
		// showBleDialog.
		this.handlerDev = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1006:
					circleProgress.setVisibility(View.GONE);
					mTvDialogTitle.setText("请选择设备");
					bleListAdapter.update(Utils.getBleList());
					break;
				case AppConstant.HANDLER_BLEMAC_SIZE_ZERO:
					circleProgress.setVisibility(View.GONE);
					mTvDialogTitle.setText("没有找到设备");
					break;
				// Any other message code must carry a non-null obj, whose text is shown as a long
				// toast.
				default:
					Toast.makeText(BluetoothMonitorActivity2.this,
							msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Codes 0 and 10 carry a sample list and draw it on sv1 or sv2 with line colour 0
				// or 1; skipped while isFinish1 is false, for example after a surface is
				// destroyed.
				case 0:
					if (isFinish1) {
						drawDataLine(canvas1, (ArrayList<Float>) msg.obj,
								showedList11, sv1, mHolder1, 0);
					}
					break;
				case 10:
					if (isFinish1) {
						drawDataLine(canvas2, (ArrayList<Float>) msg.obj,
								showedList11, sv2, mHolder2, 1);
					}
					break;
				case 13:
					main_tv_test_time.setText(msg.obj.toString());
					break;
				case 16:
					main_inbed.setText(msg.obj.toString());
					break;
				// The value is appended before drawing, so drawStutasLine always sees the newest
				// point at the right edge.
				case 19:
					showedList19.add((Integer) msg.obj);
					main_dynamic_dif.setText(msg.obj.toString());
					drawStutasLine(canvas3, sv3, mHolder3);
					break;
				case SettingUtil.BLE_DIS:
					disBle();
					break;
				// Timer tick: maps BTState 1 to 4 onto label text and icon greying; values outside
				// 1 to 4 change nothing.
				case 1000001:
					switch (BluetoothLeService2.BTState) {
					// States 1 and 3 grey the icons and re-arm isConnetFrist, so the next state-2
					// tick writes the connected label and MAC again.
					case 1:
						setGrayColor(true);
						isConnetFrist = true;
						main_ble_state.setText(context
								.getString(R.string.bologicalradar_main_ble_dis));
						if (!BluetoothLeService2.isDisconnect&&!mBluetoothAdapter.isEnabled()) {
							main_ble_state
									.setText(context
											.getString(R.string.bologicalradar_main_ble_notopen));
						}
						break;
					case 2:
						// Runs once per connection, so the 100 ms ticks do not rewrite the labels
						// continuously.
						if (isConnetFrist) {
							isConnetFrist = false;
							main_ble_state
									.setText(context
											.getString(R.string.bologicalradar_main_ble_connected));
							mian_ble_mac.setText("MAC:"
									+ BluetoothLeService2.mBluetoothDeviceAddress);
							setGrayColor(false);
						}
						break;
					case 3:
						setGrayColor(true);
						isConnetFrist = true;
						main_ble_state.setText(context
								.getString(R.string.bologicalradar_main_ble_search));
						break;
					case 4:
						main_ble_state
								.setText(context
										.getString(R.string.bologicalradar_main_ble_no_support));
						break;
					}
					break;
				}
			}
		};
		MyHandlerUtil.newInstance().setMainHandler(handler);

	}

	/**
	 * Turns the adapter on if it is off, then rebinds the service from scratch after a 2000 ms
	 * delay.
	 */
	private void isOpenBuleTooth() {

		mBTAdapter = BluetoothAdapter.getDefaultAdapter();

		if (null != mBTAdapter && !mBTAdapter.isEnabled()) {

			mBTAdapter.enable();
		}

		// An earlier service instance is stopped and unbound first, so only the new binding stays
		// registered.
		if (mBluetoothLeService!=null) {
			Log.e("oksa", "openBleByPhone,,,,---------1---服务不为空、、关闭蓝牙服务、、、、、、、、、、、、、、、");
			stopService();
		}
		// isRegistered is set just before binding, so stopService knows there is a binding to
		// undo.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SettingUtil.isRegistered = true;
				Log.e("oksa", "-----------------------2----------开启蓝牙服务：：：：：：：：：：：：：：:::"
						);
				Intent gattServiceIntent = new Intent(context,
						BluetoothLeService2.class);
				context.bindService(gattServiceIntent, mServiceConnection,
						BIND_AUTO_CREATE);
				startService(gattServiceIntent);
			}
		}, 2000);

	}

	/**
	 * Stores the bound service, gives it handlerDev for scan results, and drops it with close() if
	 * the connection is lost.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService2.LocalBinder) service)
					.getService();
			mBluetoothLeService.setHandlerDev(handlerDev);
			// finish() is overridden, so a failed initialize shows the exit confirmation rather
			// than closing at once.
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
				mBluetoothLeService = null;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		isFinish1 = true;
		// Reconnects only when the monitor was running and isOpenHis was set; setting isStart true
		// before setBtnText leaves the button on the close label with isStart false.
		if (SettingUtil.isOpenBle2 && isOpenHis) {
			isOpenHis = false;
			isOpenBuleTooth();
			isStart = true;
			setBtnText();
		}
	}

	/**
	 * Any exception from stopping or unbinding is swallowed, so this can be called repeatedly from
	 * disBle, finish, onDestroy and isOpenBuleTooth.
	 */
	private void stopService() {
		try {
			stopService(new Intent(context, BluetoothLeService2.class));
			// The flag limits unbindService to once per bindService.
			if (SettingUtil.isRegistered) {
				SettingUtil.isRegistered = false;
				context.unbindService(mServiceConnection);
			}

		} catch (Exception e) {
		}

	}

	@Override
	protected void init() {
		super.init();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void initView() {
		bleListAdapter = new BleListAdapter(context);
		mian_ble_mac = (TextView) findViewById(R.id.mian_ble_mac);
		main_dynamic_body_iv = (ImageView) findViewById(R.id.main_dynamic_body_iv);
		main_inbed_iv = (ImageView) findViewById(R.id.main_inbed_iv);
		main_online_iv = (ImageView) findViewById(R.id.main_online_iv);
		main_ble_state = (TextView) findViewById(R.id.main_online);
		main_btn_start_or_stop = (Button) findViewById(R.id.main_btn_start_or_stop);
		main_btn_delete = (LinearLayout) findViewById(R.id.his_lin_back);
		main_inbed = (TextView) findViewById(R.id.main_inbed);

		main_tv_test_time = (TextView) findViewById(R.id.main_tv_test_time);
		main_dynamic_dif = (TextView) findViewById(R.id.main_dynamic_dif);
		main_ble_state.setEnabled(false);
		sv1 = (SurfaceView) findViewById(R.id.sv1);
		sv2 = (SurfaceView) findViewById(R.id.sv2);
		sv3 = (SurfaceView) findViewById(R.id.sv3);

		setGrayColor(true);

		mHolder1 = sv1.getHolder();
		mHolder2 = sv2.getHolder();
		mHolder3 = sv3.getHolder();

		sv1.setZOrderOnTop(true);
		sv1.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		sv2.setZOrderOnTop(true);
		sv2.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		sv3.setZOrderOnTop(true);
		sv3.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		main_btn_start_or_stop.setOnClickListener(this);
		main_btn_delete.setOnClickListener(this);

	}

	private void setRestoreDefault() {
		main_btn_start_or_stop.setText(getResources().getString(
				R.string.bologicalradar_main_btn_start));
		isStart = true;
	}

	/**
	 * Shows the label for the state being entered, then toggles isStart: true shows close and
	 * becomes false; false shows start and becomes true.
	 */
	private void setBtnText() {
		if (isStart) {
			main_btn_start_or_stop.setText(getResources().getString(
					R.string.bologicalradar_main_btn_close));
		} else {
			main_btn_start_or_stop.setText(getResources().getString(
					R.string.bologicalradar_main_btn_start));
		}

		isStart = !isStart;
	}

	/**
	 * Full stop: clears the running flag, service, every sample list, calRadar and the file names,
	 * and blanks all three surfaces.
	 */
	private void disBle() {
		SettingUtil.isOpenBle2 = false;
		isFinish1 = false;
		setBtnText();
		// Runs after setBtnText, so the button always ends on the start label with isStart true,
		// whatever the toggle did.
		setRestoreDefault();
		stopService();
		heartbeatList.clear();
		showedList01.clear();
		breathingList.clear();
		showedList11.clear();
		showedList19.clear();
		isConnetFrist = true;
		if (calRadar != null) {
			calRadar = null;
		}
		SettingUtil.bleName = "";
		fileName = "";
		SettingUtil.frequencyFileName = "";
		main_tv_test_time.setText(getString(R.string.bologicalradar_his_breathing_test_time) + "- -");
		mian_ble_mac.setText("");
		main_dynamic_dif.setText("- -");
		setGrayColor(true);
		drawNullLine(canvas1, sv1, mHolder1);
		drawNullLine(canvas2, sv2, mHolder2);
		drawNullLine(canvas3, sv3, mHolder3);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_btn_start_or_stop:
			// Start path: a fresh CalRadar2 on the main handler, isFirstDraw re-armed so maxNum is
			// re-measured, old scan results cleared, then the scan dialog opened.
			if (isStart) {
				calRadar = new CalRadar2(context, handler);
				isFirstDraw = true;
				SettingUtil.isOpenBle2 = true;
				isFinish1 = true;
				Utils.lisBles.clear();
				isOpenBuleTooth();
				showBleDialog();

			} else {


				Log.i("", "lalalala  " + isConnetSecced);
				// Stop path: without any drawn data there is nothing to stop, so only a toast is
				// shown; otherwise the stop confirmation (type 1) appears.
				if (!isConnetSecced) {
					Toast.makeText(context, "未连接到设备", Toast.LENGTH_SHORT).show();
					return;
				} else {
					showExitDialog(1);
				}

			}
			break;
		case R.id.his_lin_back:
			finish();
			break;
		}
	}

	/**
	 * Re-armed by states 1 and 3 and by disBle; consumed by state 2.
	 */
	boolean isConnetFrist = true;

	@Override
	protected void loadView() {

		mHolder1.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Stops the waveform draws of messages 0 and 10 until onResume sets isFinish1
				// again.
				Log.e("muk", "毁灭我了>>>>>.");
				isFinish1 = false;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Clears sv1 on a worker thread as soon as its surface exists.
				MyThread.startNewThread(new Runnable() {
					public void run() {
						drawNullLine(canvas1, sv1, mHolder1);
					}
				});
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
		mHolder2.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				isFinish1 = false;

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				MyThread.startNewThread(new Runnable() {
					public void run() {
					}
				});
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
		mHolder3.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	/**
	 * Locks the surface and paints it fully transparent; if locking fails, the canvas stays
	 * whatever was passed in and the method returns when that is null.
	 */
	private void drawNullLine(Canvas canvas, SurfaceView sv, SurfaceHolder sh) {
		try {
			canvas = sh.lockCanvas();
			canvas.drawColor(0x00000FFF);

		} catch (Exception e) {
		}
		if (canvas == null) {
			return;
		}
		// Clears the whole surface
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		sv.getWidth();
		if (isFirstDraw) {
			// Default point count used only before a real data draw measures the width.
			maxNum = 200;
		}
		canvas.drawPaint(paint);
		sh.unlockCanvasAndPost(canvas);

	}

	/**
	 * Draws LineData as a smooth curve anchored to the right edge, the newest sample at x = width,
	 * and trims the list by one element in place once it exceeds maxNum.
	 */
	private void drawDataLine(Canvas canvas, ArrayList<Float> LineData,
			ArrayList<Float> showedLineData, SurfaceView sv, SurfaceHolder sh,
			int num) {
		try {
			isConnetSecced = true;
			canvas = sh.lockCanvas();
		} catch (Exception e) {
			sh.unlockCanvasAndPost(canvas);
			e.printStackTrace();
			return;
		}
		try {
			if (canvas == null) {
				return;
			}
			canvas.drawColor(0x10000000, PorterDuff.Mode.CLEAR);
			int width = sv.getWidth();
			int height = sv.getHeight();
			if (isFirstDraw) {
				// Example: a 1005 px wide surface gives (1005 - 5) / 5 = 200 points.
				maxNum = (width - 5) / 5;
				calRadar.setMaxNum(maxNum);
			}

			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			Path path = null;
			p.setPathEffect(new CornerPathEffect(10));
			if (LineData != null && LineData.size() > 0) {

				if (num == 0)
					p.setColor(getResources().getColor(R.color.ble_monitor_line1));
				else
					p.setColor(getResources().getColor(R.color.ble_monitor_line2));
				p.setStrokeWidth(5);
				path = new Path();

				// Values are in the range 0..255, scaled to the view height; points are 5px apart
				for (int i = 0; i < LineData.size(); i++) {
					// Example: with 3 samples and width 1005, sample 0 sits at x = 990; a value of
					// 127.5 on a 255 px high surface gives y = 127.5.
					float xx = width - (LineData.size() - i) * 5;
					float yy = height - LineData.get(i) / 255 * height;
					if (i != LineData.size() - 1) {

						float xx2 = width - (LineData.size() - i - 1) * 5;
						float yy2 = height - LineData.get(i + 1) / 255 * height;
						// Control points lie a quarter of the 5 px gap inside each end at the
						// endpoints' heights; 5 / 4 = 1.25 is truncated to 1 by the int cast.
						float control1 = (xx2 - xx) / 4;
						Point myPoint1 = new Point();
						Point myPoint2 = new Point();
						myPoint1.x = (int) (xx + control1);
						myPoint1.y = (int) yy;
						myPoint2.x = (int) (xx2 - control1);
						myPoint2.y = (int) yy2;
						if (i == 0) {
							path.moveTo(xx, yy);
						}
						path.cubicTo(myPoint1.x, myPoint1.y, myPoint2.x,
								myPoint2.y, xx2, yy2);

					}
				}
				canvas.drawPath(path, p);
				// Only one element is removed per draw, so the list shrinks toward maxNum one
				// frame at a time.
				if (LineData.size() > maxNum) {
					LineData.remove(0);
				}
			}
			isFirstDraw = false;
			sh.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			sh.unlockCanvasAndPost(canvas);
			e.printStackTrace();
		}
	}

	/**
	 * Redraws showedList19 on sv3 the same way as drawDataLine, but with 20 px spacing and a fixed
	 * 1/5 vertical scale.
	 */
	private void drawStutasLine(Canvas canvas, SurfaceView sv, SurfaceHolder sh) {
		try {
			isConnetSecced = true;
			canvas = sh.lockCanvas();
			canvas.drawColor(0x10000000, PorterDuff.Mode.CLEAR);

			if (canvas == null) {
				return;
			}
			int width = sv.getWidth();
			int height = sv.getHeight();
			if (isFirstDraw) {
				maxNum = (width - 5) / 5;
				calRadar.setMaxNum(maxNum);
			}
			Paint p = new Paint();

			p.setStyle(Paint.Style.STROKE);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			Path path = null;
			p.setPathEffect(new CornerPathEffect(10));

			if (showedList19 != null && showedList19.size() > 0) {

				p.setColor(getResources().getColor(R.color.text_color1));
				p.setStrokeWidth(5);
				path = new Path();

				// Values are capped at 900 and drawn at 1/5 scale; points are 20px apart
				for (int i = 0; i < showedList19.size(); i++) {
					// Values over 900 are overwritten in the list itself. Example: 1200 becomes
					// 900, drawn at y = height - 180.
					if (showedList19.get(i) > 900) {
						showedList19.set(i, 900);
					}

					float xx = width - (showedList19.size() - i) * 20;
					float yy = height - showedList19.get(i) / 5f;
					if (i != showedList19.size() - 1) {

						float xx2 = width - (showedList19.size() - i - 1) * 20;

						float yy2 = height - showedList19.get(i + 1) / 5f;
						float control1 = (xx2 - xx) / 4;
						Point myPoint1 = new Point();
						Point myPoint2 = new Point();
						myPoint1.x = (int) (xx + control1);
						myPoint1.y = (int) yy;
						myPoint2.x = (int) (xx2 - control1);
						myPoint2.y = (int) yy2;
						if (i == 0) {
							path.moveTo(xx, yy);
						}
						path.cubicTo(myPoint1.x, myPoint1.y, myPoint2.x,
								myPoint2.y, xx2, yy2);

					}
				}
				canvas.drawPath(path, p);
				// The trim uses maxNum, which is measured for 5 px spacing, although status points
				// are 20 px apart.
				if (showedList19.size() > maxNum) {
					showedList19.remove(0);
				}
			}
			isFirstDraw = false;
			sh.unlockCanvasAndPost(canvas);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call only asks for confirmation; confirming sets isExit and calls finish again,
	 * which releases resources and really finishes.
	 */
	public void finish() {


		if (isExit) {
			releaseWakeLock();
			stopService();
			super.finish();
		} else {
			showExitDialog(0);
		}

	}

	/**
	 * type 1 asks to stop monitoring and calls disBle on confirm; any other type asks to exit the
	 * activity.
	 */
	private void showExitDialog(final int type) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		if (type == 1) {
			builder.setTitle(getString(R.string.bologicalradar_main_btn_stop_titler));
		} else {
			builder.setTitle(getString(R.string.bologicalradar_main_btn_exit_titler));
		}

		builder.setPositiveButton(getString(R.string.bologicalradar_main_btn_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type == 1) {
							isConnetSecced = false;
							disBle();
						} else {
							isExit = true;
							finish();
						}
						confirmDialog.dismiss();
					}

				});

		builder.setNegativeButton(getString(R.string.bologicalradar_main_btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmDialog.dismiss();
					}

				});
		// Stored in a field so both button listeners can dismiss it.
		this.confirmDialog = builder.create();
		this.confirmDialog.show();
	}

	/**
	 * Builds a new scan dialog on each Start press; its title, spinner and shared adapter are
	 * updated later by handlerDev.
	 */
	private void showBleDialog() {
		this.openBluetoothDialog = new Dialog(context,
				R.style.myDialog);
		View root = LayoutInflater.from(activity).inflate(
				R.layout.dialog_ble_list, null);
		ListView listView = (ListView) root.findViewById(R.id.ble_list);
		listView.setAdapter(bleListAdapter);
		Button closeBleDialog = (Button) root.findViewById(R.id.ble_scan_cancel);
		mTvDialogTitle = (TextView) root.findViewById(R.id.ble_title);
		mTvDialogTitle.setText("搜索中…");
		circleProgress = (CircleProgress) root
				.findViewById(R.id.circle_progress);
		circleProgress.setVisibility(View.VISIBLE);
		circleProgress.startAnim();
		closeBleDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBluetoothDialog.dismiss();
				// The service is bound only 2 s after Start.
				if (mBluetoothLeService != null) {
					mBluetoothLeService.cancelToScan();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				// Choosing a device flips the button to its close label and asks the service to
				// connect to that list entry's address.
				setBtnText();

				mBluetoothLeService.setBLEService(Utils.getBleList()
						.get(position).get_device().getAddress());
				Utils.lisBles.clear();
				openBluetoothDialog.dismiss();
			}
		});
		openBluetoothDialog.setContentView(root);
		this.openBluetoothDialog.show();
	}

	/**
	 * Saturation 0 gives a grayscale filter for the two status icons; passing false removes the
	 * filter, restoring full colour.
	 */
	private void setGrayColor(boolean isGray) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0.0f);
		ColorMatrixColorFilter fil = new ColorMatrixColorFilter(cm);
		main_inbed_iv.setColorFilter(isGray ? fil : null);
		main_online_iv.setColorFilter(isGray ? fil : null);
	}
}
