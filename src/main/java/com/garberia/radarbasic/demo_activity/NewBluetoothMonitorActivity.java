/*
 * Runs the radar monitoring screen. It scans for BLE devices with matching names, lists them in a
 * dialog and connects to the one tapped; after service discovery it enables notifications on the
 * wave characteristic and writes a fixed command to another characteristic. Each wave notification
 * goes to sendMsg with code 666, and the handler from initHandler passes the 20-byte frame to
 * resolveBPData, or to resolveBPData2 for the two-module device. Frames starting with the 85, 170
 * header update the text readouts. Other frames are split into breathing and heart samples,
 * appended to shared lists and redrawn on up to four SurfaceViews, at most once per 500 ms. The
 * flags isFinish1, isConnetSecced and isFirstDraw, with maxNum and pixelMultiple, are shared by
 * the parsers, the drawing methods and the connection callbacks.
 */
package com.garberia.radarbasic.demo_activity;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.wandersnail.ble.ConnectionConfiguration;
import cn.wandersnail.ble.Device;
import cn.wandersnail.ble.EasyBLE;
import cn.wandersnail.ble.Request;
import cn.wandersnail.ble.callback.ScanListener;
import cn.wandersnail.commons.observer.Observe;
import cn.wandersnail.commons.poster.RunOn;
import cn.wandersnail.commons.poster.Tag;
import cn.wandersnail.commons.poster.ThreadMode;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.ble.BleAdapter;
import com.garberia.radarbasic.ble.BleBaseActivity;
import com.garberia.radarbasic.ble.SampleGattAttributes;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.calRadar.CalRadar2;
import com.garberia.radarbasic.util.dialog.MyDialog;
import com.garberia.radarbasic.util.file.CreateFiles;
import com.garberia.radarbasic.util.omeview.CircleProgress;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

//该类为设备监测页面，搜索设备并连接蓝牙，显示波形与状态
public class NewBluetoothMonitorActivity extends BleBaseActivity implements View.OnClickListener {

	private static final String TAG = "NewBluetoothMonitor";

	/**
	 * Set when a list item is tapped, before connecting. It picks the parser (isDOU), the
	 * horizontal spacing of samples (isEqual200hz) and the "OME_BR20" readout layout. Being
	 * static, it keeps its value across instances of the activity.
	 */
	public static String deviceName;
	private TextView main_dynamic_breathing, main_dynamic_hr, main_dynamic_body_wave;
	private TextView main_tv_status, mian_ble_mac, monitor_heart_units, monitor_breath_units;
	private ImageView main_dynamic_body_iv, main_inbed_iv, main_online_iv;
	private TextView main_ble_state, main_inbed, main_dynamic_value, main_tv_test_time;
	private Button main_btn_start_or_stop, cut_wave;
	public BleAdapter listAdapter;// 蓝牙搜索列表Adapter

	private Dialog openBluetoothDialog;// 蓝牙设备列表dialog
	private TextView mTvDialogTitle;// dialog title
	private CircleProgress circleProgress;
	private SurfaceView sv1, sv2, sv3, sv4;
	private SurfaceHolder mHolder1, mHolder2, mHolder3, mHolder4;

	private Canvas canvas1 = null;
	private Canvas canvas3 = null;
	private Canvas canvas2 = null;
	private Canvas canvas4 = null;


	/**
	 * While true, each drawing call recomputes maxNum from the surface width. The first
	 * drawDataLine or drawDataLine3 call sets it false, so maxNum stays fixed after that.
	 */
	private boolean isFirstDraw = true;
	/**
	 * Gates whether parsed samples are appended and drawn. It is set true in onResume and on
	 * SERVICE_DISCOVERED, and false in disBle and when the sv1 or sv2 surface is destroyed.
	 */
	private boolean isFinish1 = true;

	/**
	 * Decides whether the start/stop button opens the scan dialog or disconnects. It is set true
	 * on SERVICE_DISCOVERED and by every drawDataLine call, and false on DISCONNECTED or on a stop
	 * press.
	 */
	private boolean isConnetSecced = false;
	/**
	 * Largest number of samples kept in a drawn list. For example, a 1005-pixel-wide surface with
	 * pixelMultiple 5 keeps (1005 - 5) / 5 = 200 points; with pixelMultiple 1 it keeps 1000.
	 */
	private int maxNum = 0;

	/**
	 * Raw heart samples for the first (or only) module, drawn on sv1 and trimmed to maxNum after
	 * each draw.
	 */
	private ArrayList<Float> heartbeatList = new ArrayList<Float>();
	/**
	 * Heart samples of the second module, filled only by resolveBPData2 and drawn on sv2.
	 */
	private ArrayList<Float> heartbeatList2 = new ArrayList<Float>();
	/**
	 * 30-point averages of heartbeatList, appended in resolveBPData and drawn on sv3 by
	 * drawDataLine3.
	 */
	private ArrayList<Float> heartbeatList3 = new ArrayList<Float>();
	/**
	 * Breathing samples of the first (or only) module; resolveBPData draws them on sv2,
	 * resolveBPData2 draws them on sv3.
	 */
	private ArrayList<Float> breathingList = new ArrayList<Float>();

	/**
	 * Breathing samples of the second module, filled only by resolveBPData2 and drawn on sv4.
	 */
	private ArrayList<Float> breathingList2 = new ArrayList<Float>();
	/**
	 * The averaging loop uses it to compute averages only for windows ending at new samples; it is
	 * reset to 0 at each redraw.
	 */
	private int newHeartSamples = 0; // 上次绘制后新增的心跳点数

	private float pointY1 = 0, pointY2 = 0;

	public boolean isOpenHis = false;

	private Dialog confirmDialog;

	/**
	 * finish() only closes the activity once the exit dialog's confirm button has set this true.
	 */
	private boolean isExit = false;

	private CalRadar2 calRadar;
	boolean isConnetFrist = true;
	private long hrLineTime = 0;
	/**
	 * Time of the last waveform redraw; both parsers redraw only when more than 500 ms have passed
	 * since then.
	 */
	private long brLineTime = 0;

	// 存储搜索到的设备
	private List<Device> devList = new ArrayList<Device>();

	/**
	 * Name of the raw-data file created in init; resolveBPData appends one CSV row per frame to it
	 * through CreateFiles.print2.
	 */
	public String fileName = ""; // 存储原始数据文件名

	/**
	 * Horizontal pixels between neighbouring samples: 1 for devices matched by isEqual200hz,
	 * otherwise 5. Each drawing call recomputes it from deviceName.
	 */
	int pixelMultiple = 1; // 波形图像素倍数
	int curID = 0; //当前模块ID

	/**
	 * Registered in initView and removed in onDestroy. Scan start and stop refresh the options
	 * menu, and each result whose name passes isEqualName goes into the dialog's list adapter.
	 */
	private ScanListener scanListener = new ScanListener() {
		@Override
		public void onScanStart() {
			invalidateOptionsMenu();
		}

		@Override
		public void onScanStop() {
			invalidateOptionsMenu();
		}

		@Override
		public void onScanError(int errorCode, String message) {

		}

		@Override
		public void onScanResult(Device device, boolean isConnectedBySys) {
			Log.e(TAG, "onScanResult: " + device.getName() + "   " + device.getAddress());
			// Devices whose names do not match are only logged, never listed.
			if (SampleGattAttributes.isEqualName(device.getName())) {
				listAdapter.add(device);// 名称匹配的设备加入列表
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: loadView adds callbacks to the holders that initView assigns, and
		// initHandler must create the handler before any notification frame is forwarded.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.garberia_activity_bologicalradarmain);
		initTitleBar();// 初始化title
		init();
		initView();
		loadView();
		initHandler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the scan listener so scan results no longer reach this activity's list adapter
		// after it is destroyed.
		EasyBLE.getInstance().removeScanListener(scanListener);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		TitleBarUtil.showTitleName(this, R.string.main_monitor);

	}

	@Override
	protected void initHandler() {
		// Created on the main thread in onCreate, so frames are parsed and views updated on that
		// thread; code 666 carries one byte[] frame in msg.obj.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 666:
						byte[] values = (byte[]) msg.obj;
						if (SampleGattAttributes.isDOU(deviceName)) {
							resolveBPData2(values);
						} else {
							resolveBPData(values);
						}
						break;

				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leaving the screen can destroy the sv1/sv2 surfaces and clear this flag, so coming back
		// turns sample appending on again.
		isFinish1 = true;
		if (SettingUtil.isOpenBle2 && isOpenHis) {
			isOpenHis = false;
			setBtnText();
		}
	}

	@Override
	protected void init() {
		super.init();
		// The folders are created before the file name is made, and both happen before any frame
		// can arrive and be written.
		CreateFiles.createFileDirs();//创建存储文件夹
		fileName = CreateFiles.CreateText();
		Log.e(TAG, "init: getTIme::" + fileName);

	}

	@Override
	protected void initView() {
		// The listener is attached here so it is already active when showBleDialog starts a scan.
		EasyBLE.getInstance().addScanListener(scanListener); // 绑定扫描监听
		listAdapter = new BleAdapter(this, devList);
		main_dynamic_breathing = (TextView) findViewById(R.id.main_dynamic_breathing);
		main_dynamic_hr = (TextView) findViewById(R.id.main_dynamic_hr);
		main_dynamic_body_wave = (TextView) findViewById(R.id.main_dynamic_body_wave);
		main_tv_status = (TextView) findViewById(R.id.main_tv_status);
		mian_ble_mac = (TextView) findViewById(R.id.mian_ble_mac);
		main_dynamic_body_iv = (ImageView) findViewById(R.id.main_dynamic_body_iv);
		main_inbed_iv = (ImageView) findViewById(R.id.main_inbed_iv);
		main_online_iv = (ImageView) findViewById(R.id.main_online_iv);
		main_ble_state = (TextView) findViewById(R.id.main_online);
		main_btn_start_or_stop = (Button) findViewById(R.id.main_btn_start_or_stop);
		cut_wave = (Button) findViewById(R.id.cut_wave);
		cut_wave.setOnClickListener(this);
		main_inbed = (TextView) findViewById(R.id.main_inbed);
		main_dynamic_value = (TextView) findViewById(R.id.main_dynamic_value);
		main_tv_test_time = (TextView) findViewById(R.id.main_tv_test_time);
		monitor_heart_units = (TextView) findViewById(R.id.monitor_heart_units);
		monitor_breath_units = (TextView) findViewById(R.id.monitor_breath_units);
		main_ble_state.setEnabled(false);

		sv1 = findViewById(R.id.sv1);
		sv3 = findViewById(R.id.sv3);
		sv2 = findViewById(R.id.sv2);
		sv4 = findViewById(R.id.sv4);

		// Icons start gray until a connection or a presence frame turns them to colour.
		setGrayColor(true);

		mHolder1 = sv1.getHolder();
		mHolder3 = sv3.getHolder();
		mHolder2 = sv2.getHolder();
		mHolder4 = sv4.getHolder();
		// Each surface sits above the window with a transparent format, so cleared areas show the
		// layout behind and only the drawn lines are visible.
		sv1.setZOrderOnTop(true);//始终显示在最上层
		sv1.getHolder().setFormat(PixelFormat.TRANSPARENT);
		sv3.setZOrderOnTop(true);
		sv3.getHolder().setFormat(PixelFormat.TRANSPARENT);
		sv2.setZOrderOnTop(true);
		sv2.getHolder().setFormat(PixelFormat.TRANSPARENT);
		sv4.setZOrderOnTop(true);
		sv4.getHolder().setFormat(PixelFormat.TRANSPARENT);

		main_btn_start_or_stop.setOnClickListener(this);

	}

	/**
	 * The label follows isConnetSecced, so callers change the flag before calling this.
	 */
	private void setBtnText() {
		if (isConnetSecced) {
			main_btn_start_or_stop.setText(
					this.getResources().getString(R.string.bologicalradar_main_btn_close));
		} else {
			main_btn_start_or_stop.setText(
					this.getResources().getString(R.string.bologicalradar_main_btn_start));
		}
	}

	/**
	 * Resets the page after a stop press or a connect timeout: it clears the shared BLE name and
	 * file name, blanks the readouts, grays the icons and clears all four surfaces.
	 */
	private void disBle() {
		SettingUtil.isOpenBle2 = false;
		// With appending off, later frames only update text until SERVICE_DISCOVERED or onResume
		// sets the flag again.
		isFinish1 = false;
		setBtnText();
		// Only these two lists are emptied here; heartbeatList2, heartbeatList3 and breathingList2
		// keep their points.
		heartbeatList.clear();
		breathingList.clear();
		isConnetFrist = true;
		if (calRadar != null) {
			calRadar = null;
		}
		SettingUtil.bleName = "";
		SettingUtil.frequencyFileName = "";
		main_dynamic_value.setText(
				this.getResources().getString(R.string.bologicalradar_his_temp_name) + " :--");
		main_tv_test_time.setText(context.getResources().getString(
				R.string.bologicalradar_his_breathing_test_time) + "- -");
		main_dynamic_breathing.setText("- -");
		main_dynamic_hr.setText("- -");
		mian_ble_mac.setText("");
		main_dynamic_body_wave.setText("");
		setGrayColor(true);
		drawNullLine(canvas1, sv1, mHolder1, 0);
		drawNullLine(canvas3, sv3, mHolder3, 0);
		drawNullLine(canvas2, sv2, mHolder2, 1);
		drawNullLine(canvas4, sv4, mHolder4, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_btn_start_or_stop:
				// Not connected: open the scan dialog. Connected: clear the flag first so disBle's
				// setBtnText shows the start label, then drop all links.
				if (!isConnetSecced) {
					showBleDialog();     //弹窗连接
				} else {
					isConnetSecced = false;
					disBle(); // 停止接收数据，清除页面状态
					EasyBLE.getInstance().disconnectAllConnections();
				}
				break;
		}
	}

	@Override
	protected void loadView() {
		// Only sv1 and sv2 get callbacks; destroying either surface stops appending, so frames are
		// not pushed into lists while that surface cannot be locked.
		mHolder1.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {

			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.e("muk", "毁灭我了>>>>>.");
				isFinish1 = false;
			}
		});
		mHolder2.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {

			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				isFinish1 = false;
			}
		});
	}

	/**
	 * Clears one surface to full transparency by painting it with a CLEAR transfer mode. The
	 * canvas argument is replaced by the locked canvas, and if locking fails the method returns
	 * without drawing.
	 */
	private void drawNullLine(Canvas canvas, SurfaceView sv, SurfaceHolder mHolder, int outIndex) {
		try {
			canvas = mHolder.lockCanvas();
			canvas.drawColor(0x00000fff);
		} catch (Exception e) {
		}
		if (canvas == null) return;
		Paint pp = new Paint();
		pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); //清除画布
		int svWidth = sv.getWidth();
		// Before the first waveform draw, this fixes maxNum at 200; the next waveform draw
		// recomputes it from the width, because isFirstDraw is still true.
		if (isFirstDraw) {
			this.maxNum = 200;
		}
		canvas.drawPaint(pp);

		mHolder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Reads bytes 3 to 13 as unsigned values into hrbr, so the frame needs at least 14 bytes;
	 * callers pass 20. hrbr[0] is the presence flag, hrbr[1] breathing, hrbr[2] heart rate, and
	 * hrbr[3..4] a big-endian body value.
	 */
	private void setData(byte[] values) {
		int[] hrbr = new int[11]; // 从第 4 个字节起的 11 个无符号数据
		for (int i = 0; i < hrbr.length; i++) {
			hrbr[i] = values[i + 3] & 0xff;
		}
		int hr = hrbr[2];
		int br = hrbr[1];
		// Example: hrbr[3] = 1 and hrbr[4] = 44 give 1 * 256 + 44 = 300.
		int body = hrbr[3] * 256 + hrbr[4];

		String wavePersion = "体动：" + body + "   s1：" + hrbr[8] + "  s2：" + hrbr[9] + "   预警：" + hrbr[6] + "   信号值：" + hrbr[5] + "   连续次数：" + hrbr[10];
		main_tv_status.setText(wavePersion);
		monitor_heart_units.setText(R.string.bologicalradar_heartrata);
		monitor_breath_units.setText(R.string.bologicalradar_breatrata);

		if (hrbr[0] == 1) {
			main_inbed.setText("有人");
			setGrayColor(false);
		} else {
			main_inbed.setText("无人");
			setGrayColor(true);
		}
		main_dynamic_hr.setText(hr + "");
		main_dynamic_breathing.setText(br + "");
	}

	/**
	 * Same byte offsets as setData but different readouts: a nonzero hrbr[0] shows "SOS" and a
	 * warning, hrbr[1] is shown with a percent sign, and the two unit labels use the alternate
	 * strings.
	 */
	private void setData3(byte[] values) {
		int[] hrbr = new int[11]; // 从第 4 个字节起的 11 个无符号数据
		for (int i = 0; i < hrbr.length; i++) {
			hrbr[i] = values[i + 3] & 0xff;
		}
		int br = hrbr[1];
		int s1 = hrbr[8];
		int s2 = hrbr[9];
		int statues = hrbr[5]; //信号值
		// Big-endian count, e.g. hrbr[3] = 0 and hrbr[4] = 5 give 5.
		int number = hrbr[3] * 256 + hrbr[4]; //预警次数
		int continuous = hrbr[10]; //连续次数

		String wavePersion = "预警次数：" + number + "   s1：" + s1 + "  s2：" + s2 + "   信号值：" + statues + "   连续次数：" + continuous;
		main_tv_status.setText(wavePersion);
		monitor_heart_units.setText(R.string.bologicalradar_breatrata2);
		monitor_breath_units.setText(R.string.bologicalradar_heartrata2);


		// Here gray icons mean the normal state and coloured icons mean a warning.
		if (hrbr[0] == 0) {
			main_dynamic_hr.setText("- -");
			main_inbed.setText("正常");
			setGrayColor(true);
		} else {
			main_inbed.setText("预警");
			main_dynamic_hr.setText("SOS");
			setGrayColor(false);
		}
		main_dynamic_breathing.setText(br + "%");
	}

	/**
	 * Two-module header frame: presence is shown if byte 3 or byte 7 equals 1. Bytes 4 to 6 belong
	 * to the first radar and bytes 8 to 10 to the second, and byte 13 is a status value; the bytes
	 * are read as signed Java bytes.
	 */
	private void setData2(byte[] sensorData) {
		if (sensorData[3] == 1 || sensorData[7] == 1) {
			main_inbed.setText("有人");
			setGrayColor(false);
		} else {
			main_inbed.setText("无人");
			setGrayColor(true);
		}
		// Each readout shows two values, the higher-index byte first: bytes 5 then 4 for heart,
		// bytes 9 then 8 for breathing.
		main_dynamic_hr.setText(sensorData[5] + "  " + sensorData[4]);
		main_dynamic_breathing.setText(sensorData[9] + "  " + sensorData[8]);
		monitor_heart_units.setText(R.string.bologicalradar_heartrata);
		monitor_breath_units.setText(R.string.bologicalradar_breatrata);

		String wavePersion = "雷达1信号值：" + sensorData[6] + "   雷达2信号值：" + sensorData[10] + "  状态：" + sensorData[13];
		main_tv_status.setText(wavePersion);

	}

	/**
	 * Draws a right-aligned scrolling line, then trims the list so it holds at most maxNum of the
	 * newest samples. Mutating the passed list is what keeps memory bounded between redraws.
	 */
	private void drawDataLine(Canvas canvas, ArrayList<Float> list, SurfaceView sv, SurfaceHolder mHolder, int lineIndex) {
		try {
			if (SampleGattAttributes.isEqual200hz(deviceName)) {
				pixelMultiple = 1;
			} else {
				pixelMultiple = 5;
			}

			// Any successful frame draw marks the link as connected for the start/stop button.
			isConnetSecced = true;
			canvas = mHolder.lockCanvas();
			canvas.drawColor(0x10000000, PorterDuff.Mode.CLEAR);
			if (canvas == null) return;
			int canvasWidth = sv.getWidth();
			int canvasHeight = sv.getHeight();

			if (isFirstDraw) {
				// Leaves a 5-pixel margin at the left, e.g. width 505 with pixelMultiple 5 gives
				// 100 points.
				this.maxNum = ((canvasWidth - 5) / pixelMultiple);
			}
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setPathEffect(new CornerPathEffect(10));// 设置绘制时各图形的结合方式，如平滑效果等
			if (list != null && list.size() > 0) {
				if (lineIndex == 0) {
					paint.setColor(getResources().getColor(R.color.ble_monitor_line1));
				} else {
					paint.setColor(getResources().getColor(R.color.ble_monitor_line2));
				}
				paint.setStrokeWidth(5);
				Path path = new Path();
				for (int i = 0; i < list.size(); i++) {
					// Sample i is placed at width - (size - i) * pixelMultiple. With width 1000,
					// multiple 5 and 3 samples, the x positions are 985, 990 and 995.
					float startX = (float) (canvasWidth - (list.size() - i) * pixelMultiple);
					// Maps 0..255 from the bottom to the top; with height 200, a value of 128 sits
					// at 200 - 128 / 255 * 200 ≈ 99.6.
					float startY = canvasHeight - ((float) list.get(i) / 255) * canvasHeight;

					if (i != list.size() - 1) {
						float stopY = canvasHeight - ((float) list.get(i + 1) / 255) * canvasHeight;
						float stopX = (float) (canvasWidth - (list.size() - i - 1) * pixelMultiple);
						// Both control points sit a quarter of the gap inside each end, at the
						// heights of their own endpoints, giving a smooth S between samples; e.g.
						// x 985 to 990 puts them at 986 and 988.
						float off = (stopX - startX) / 4;
						Point p1 = new Point();
						Point p2 = new Point();
						p1.y = ((int) startY);
						p1.x = ((int) (off + startX));
						p2.y = ((int) stopY);
						p2.x = ((int) (stopX - off));
						if (i == 0) {
							path.moveTo(startX, startY);
						}
						path.cubicTo(p1.x, p1.y, p2.x, p2.y, stopX, stopY);
					}
				}
				canvas.drawPath(path, paint);
				// Trimming happens after drawing and after resolveBPData's averaging, so the
				// averages use the untrimmed list.
				while (list.size() > this.maxNum)
					list.remove(0);

			}

			this.isFirstDraw = false;
			if (canvas != null) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same layout as drawDataLine but skips the first and last samples, starting the path at index
	 * 1, so at least three samples are needed for any segment. Each value v is drawn as 2 * v *
	 * (0.54 - 0.46 * cos(2πv / 1024)).
	 */
	private void drawDataLine3(Canvas canvas, ArrayList<Float> list, SurfaceView sv, SurfaceHolder mHolder, int lineIndex) {
		try {
			if (SampleGattAttributes.isEqual200hz(deviceName)) {
				pixelMultiple = 1;
			} else {
				pixelMultiple = 5;
			}

			canvas = mHolder.lockCanvas();

			canvas.drawColor(0x10000000, PorterDuff.Mode.CLEAR);
			if (canvas == null) return;
			int canvasWidth = sv.getWidth();
			int canvasHeight = sv.getHeight();

			if (isFirstDraw) {
				this.maxNum = ((canvasWidth - 5) / pixelMultiple);
			}
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG); //抗锯齿
			paint.setPathEffect(new CornerPathEffect(10));// 设置绘制时各图形的结合方式，如平滑效果等
			if (list != null && list.size() > 0) {
				if (lineIndex == 0) {
					paint.setColor(getResources().getColor(R.color.ble_monitor_line1));  // 心率
				} else {
					paint.setColor(getResources().getColor(R.color.ble_monitor_line2));  // 呼吸
				}
				paint.setStrokeWidth(5);
				Path path = new Path();
				// The loop stops before the last sample, but each step still reads list.get(i + 1)
				// as its end point, so the last sample is used only as an end point.
				for (int i = 1; i < list.size() - 1; i++) {

					float startX = (float) (canvasWidth - (list.size() - i) * pixelMultiple);

					// 汉明窗加权
					float height1 = (float) (0.54f - 0.46f * Math.cos(6.283185308 * list.get(i) / 1024));
					// Example: v = 128 gives cos(π/4) ≈ 0.707, factor ≈ 0.215, drawn value ≈ 55. v
					// = 256 gives factor 0.54 and a drawn value ≈ 276, above 255 and so past the
					// top edge.
					float newValue1 = height1 * list.get(i) * 2;
					float startY = canvasHeight - (newValue1 / 255) * canvasHeight;
					if (i != list.size() - 1) {

						float height2 = (float) (0.54f - 0.46f * Math.cos(6.283185308 * list.get(i + 1) / 1024));
						float newValue2 = height2 * list.get(i + 1) * 2;
						float stopY = canvasHeight - (newValue2 / 255) * canvasHeight;

						float stopX = (float) (canvasWidth - (list.size() - i - 1) * pixelMultiple);
						float off = (stopX - startX) / 4;
						Point p1 = new Point();
						Point p2 = new Point();
						p1.y = ((int) startY);
						p1.x = ((int) (off + startX));
						p2.y = ((int) stopY);
						p2.x = ((int) (stopX - off));
						if (i == 1) {
							path.moveTo(startX, startY);
						}
						path.cubicTo(p1.x, p1.y, p2.x, p2.y, stopX, stopY);
					}

				}

				canvas.drawPath(path, paint);
				while (list.size() > this.maxNum)
					list.remove(0);

			}
			this.isFirstDraw = false;
			if (canvas != null) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		} catch (Exception e) {
			if (canvas != null)
				mHolder.unlockCanvasAndPost(canvas);
			e.printStackTrace();
		}
	}

	// 退出前先弹窗确认
	@Override
	public void finish() {
		// Any finish request first shows the confirm dialog; only after confirm sets isExit does
		// the real finish run.
		if (isExit) {
			super.finish();
		} else {
			showExitDialog();
		}
	}

	//退出dialog
	private void showExitDialog() {
		// The dialog is kept in confirmDialog because both button listeners dismiss it through
		// that field.
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(this.getString(R.string.bologicalradar_main_btn_exit_titler));
		builder.setPositiveButton(this.getString(R.string.bologicalradar_main_btn_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Set before calling finish() so the override passes straight through
						// instead of opening the dialog again; connections are closed and EasyBLE
						// released first.
						isExit = true;
						EasyBLE.getInstance().disconnectAllConnections();
						EasyBLE.getInstance().release();
						finish();
						confirmDialog.dismiss();
					}
				});
		builder.setNegativeButton(this.getString(R.string.bologicalradar_main_btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						confirmDialog.dismiss();
					}
				});

		confirmDialog = builder.create();
		confirmDialog.show();
	}

	// 弹框连接设备
	private void showBleDialog() {
		// Starts a new scan each time the dialog opens; results arrive through scanListener into
		// listAdapter.
		EasyBLE.getInstance().startScan();

		openBluetoothDialog = new Dialog(context, R.style.myDialog);
		openBluetoothDialog.setCanceledOnTouchOutside(false);
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_ble_list, null);
		ListView bleList = dialogView.findViewById(R.id.ble_list);// 蓝牙列表
		// Empties the previous scan's results so positions in the list match only this scan's
		// devices.
		devList.clear(); // 清除已搜索到的设备
		bleList.setAdapter(listAdapter);
		Button btn0 = (Button) dialogView.findViewById(R.id.ble_scan_cancel);
		mTvDialogTitle = (TextView) dialogView.findViewById(R.id.ble_title);
		mTvDialogTitle.setText("搜索中…");
		circleProgress = (CircleProgress) dialogView.findViewById(R.id.circle_progress);// 进度条
		circleProgress.setVisibility(View.VISIBLE);
		circleProgress.startAnim();

		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvDialogTitle.setText("等待连接…");
				openBluetoothDialog.dismiss();
				EasyBLE.getInstance().stopScan();  // 扫描停止
			}
		});
		bleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The name is stored before connecting so every frame from this link is parsed
				// with the matching layout.
				deviceName = devList.get(position).getName();
				ConnectionConfiguration configuration = new ConnectionConfiguration();
				// 10-second connect and request timeouts with zero reconnect attempts, so a failed
				// link ends in onConnectTimeout or DISCONNECTED.
				configuration.setConnectTimeoutMillis(10000);
				configuration.setRequestTimeoutMillis(10000);
				configuration.setTryReconnectMaxTimes(0);
				if (SampleGattAttributes.isDOU(deviceName)) {
					sv4.setVisibility(View.VISIBLE);
				} else {
					sv4.setVisibility(View.GONE);
				}

				// The returned connection is kept in the inherited field and read on
				// SERVICE_DISCOVERED to list the GATT services.
				connection = EasyBLE.getInstance().connect(devList.get(position), configuration);

				openBluetoothDialog.dismiss();
			}
		});

		openBluetoothDialog.setContentView(dialogView);
		openBluetoothDialog.show();
	}

	//设置图标，是否灰色显示
	private void setGrayColor(boolean isLight) {
		// Passing true applies a zero-saturation filter that grays the three icons; false removes
		// the filter and restores their colours.
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		//设置饱和度,当饱和度值为0时为灰色,值为1时为原色
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);   //filter设置为灰色

		main_inbed_iv.setColorFilter(isLight ? filter : null);
		main_dynamic_body_iv.setColorFilter(isLight ? filter : null);
		main_online_iv.setColorFilter(isLight ? filter : null);
	}

	@Observe
	@RunOn(ThreadMode.MAIN)
	@Tag("onCharacteristicChanged")
	@Override
	public void onCharacteristicChanged(Device device, UUID serviceUUID, UUID characterUUID, byte[] value) {
		// Runs on the main thread per its RunOn annotation; only the wave characteristic's data is
		// forwarded to the handler.
		if (characterUUID.toString().equals(SampleGattAttributes.WAVE_DATA)) {
			sendMsg(666, value);
		}

	}

	@Override
	public void onCharacteristicRead(Request request, byte[] value) {
		try {
			String result = new String(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Observe
	@Override
	public void onNotificationChanged(Request request, boolean success) {
	}

	@Override
	public void onConnectTimeout(Device device, int source) {
		// Sources 0, 1 and 2 each reset the page and stop scanning; any other value is ignored.
		switch (source) {
			case 0:
				disBle();
				EasyBLE.getInstance().stopScan();
				break;
			case 1:
				disBle();
				EasyBLE.getInstance().stopScan();
				break;
			case 2:
				disBle();
				EasyBLE.getInstance().stopScan();
				break;
		}
	}


	@Observe
	@RunOn(ThreadMode.MAIN)
	@Tag("onConnectionStateChanged")
	@Override
	public void onConnectionStateChanged(Device device) {
		// Only CONNECTING, SERVICE_DISCOVERED and DISCONNECTED change the page; other states are
		// just logged.
		Log.d("EasyBLE", "主线程：" + (Looper.getMainLooper() == Looper.myLooper()) + ", 连接状态：" + device.getConnectionState());
		switch (device.getConnectionState()) {
			case CONNECTING: // 连接中状态
				setGrayColor(true);
				main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_search));
				break;
			case SERVICE_DISCOVERED: // 已连接，服务发现完成
				isConnetSecced = true;
				isFinish1 = true;
				setBtnText();
				mian_ble_mac.setText("MAC:" + device.getAddress());
				main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_connected));
				setGrayColor(false);
				CreateFiles.filenameTemp = CreateFiles.getDateFormatToString();


				itemList.clear();
				// 服务与特征按顺序连续编号，特征的父编号为所属服务的编号
				int groupPosition = 0;
				// Example: service A with two characteristics, then service B with one, gives A =
				// 0, its characteristics 1 and 2 with parent 0, B = 3, and its characteristic 4
				// with parent 3.
				for (BluetoothGattService service : connection.getGatt().getServices()) {
					Item item = new Item(groupPosition, 0, 0);
					item.isService = true;
					item.service = service;
					itemList.add(item);
					int childPosition = groupPosition + 1;
					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
						Item item2 = new Item(childPosition++, groupPosition, 1);
						item2.service = service;
						item2.characteristic = characteristic;
						itemList.add(item2);
						if (SampleGattAttributes.WAVE_DATA.equals(item2.characteristic.getUuid().toString())) {
							Log.e(TAG, "onNotificationChanged: " + item2.characteristic.getUuid().toString());
							// Both actions are posted 200 ms later on the handler, so they run
							// after this loop has finished rebuilding itemList.
							handler.postDelayed(() -> {
								setNotification(item2);
							}, 200);
						}
						if (SampleGattAttributes.Gatt80.equals(item2.characteristic.getUuid().toString())) {
							Log.e(TAG, "onNotificationChanged: " + item2.characteristic.getUuid().toString());
							// This byte sequence is written as-is to the Gatt80 characteristic.
							byte[] val = new byte[]{(byte) 0x55, (byte) 0xaa, (byte) 0xab, 0, 0x0d, 0x0a};
							handler.postDelayed(() -> {
								writeCharacteristic2(item2, val);
							}, 200);
						}
					}
					// The next service's number follows its predecessor's last characteristic.
					groupPosition = childPosition;
				}

				break;

			// Unlike disBle, this keeps the lists, isFinish1 and the readouts, and only updates
			// the flag, label and icons.
			case DISCONNECTED: // 断开状态
				setGrayColor(true);
				isConnetSecced = false;
				setBtnText();
				main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_dis));
				break;
		}
	}

	// 存储蓝牙数据
	private void saveDataToFile(Context context, String dataToSave, String fileName) {
		BufferedWriter bw = null;
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_APPEND);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			bw = new BufferedWriter(osw);
			bw.write(dataToSave);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Accepts only 20-byte frames; other lengths are ignored. Every accepted frame is logged and
	 * saved before being classified as a header frame or a wave frame.
	 */
	private synchronized void resolveBPData(byte[] arg2) {
		if (arg2.length == 20) {
			ArrayList<Float> list = new ArrayList<Float>();
			ArrayList<Float> list2 = new ArrayList<Float>();
			ArrayList<Float> wave = new ArrayList<Float>();

			int i = arg2[0] & 0xFF;
			int j = arg2[1] & 0xFF;
			int k = arg2[2] & 0xFF;
			StringBuilder stringBuilder = new StringBuilder();
			// Row format: current time, then all 20 bytes as unsigned decimals, each followed by a
			// comma, e.g. "time,85,170,161,...,".
			stringBuilder.append(CreateFiles.getNowTime(new Date()));
			stringBuilder.append(",");

			for (int value = 0; value < arg2.length; value++) {
				int temp = (int) arg2[value] & 0xFF;
				stringBuilder.append(temp); // 存储蓝牙数据
				stringBuilder.append(",");
			}
			Log.e(TAG, "saveDataToFile==" + stringBuilder.toString());
			CreateFiles.print2(stringBuilder.toString(), fileName); // 存储蓝牙数据


			// Header frames update the readouts only when byte 2 is 161 and byte 19 is 0; other
			// header frames are saved but change nothing on screen.
			if (i == 85 && j == 170) {
				if ((k == 161) && arg2[19] == 0) {
					// 呼吸心率数据
					if (deviceName.equals("OME_BR20")) {
						setData3(arg2);
					} else {
						setData(arg2);
					}
				}
			} else {

				// 200 Hz devices put bytes 0 to 9 into breathing and 10 to 19 into heart. Other
				// devices skip byte 0, take bytes 1 to 9 as breathing, drop byte 10 and take 11 to
				// 19 as heart.
				if (SampleGattAttributes.isEqual200hz(deviceName)) {
					for (int index = 0; index < arg2.length; index++) {
						int i1 = (int) arg2[index] & 0xFF;
						wave.add((float) (i1 * 1.0));
						if (index < 10) {
							list.add((float) (i1 * 1.0));
						} else {
							list2.add((float) (i1 * 1.00));
						}
					}
				} else {
					for (int index = 1; index < arg2.length; index++) {
						int i1 = (int) arg2[index] & 0xFF;
						wave.add((float) (i1 * 1.0));
						if (index < 10) {
							list.add((float) (i1 * 1.0));
						} if (index > 10) {
							list2.add((float) (i1 * 1.00));
						}
					}
				}

				// Every wave frame is appended, but redraws happen at most every 500 ms, and each
				// redraw draws everything accumulated since the last one.
				if (isFinish1) {
					breathingList.addAll(list);
					heartbeatList.addAll(list2);
					newHeartSamples += list2.size();
					if (System.currentTimeMillis() - brLineTime > 500) {
						brLineTime = System.currentTimeMillis();
						float num = 0;
						// Each redraw appends one 30-point average for each window that ends at a
						// sample added since the last redraw. heartbeatList3 is only shortened by
						// the trimming in drawDataLine3.
						if (heartbeatList.size() > 30) {
							// Example: 9 new samples bring heartbeatList to 40, so j2 runs from
							// max(30, 31) = 31 to 39. That adds 9 averages, each over indexes j2 -
							// 29 to j2.
							for (int j2 = Math.max(30, heartbeatList.size() - newHeartSamples); j2 < heartbeatList.size(); j2++) {  // heartBeatList3 为 30 点滑动平均后的数据
								num = 0;
								for (int k2 = 0; k2 < 30; k2++) {
									num += heartbeatList.get(j2 - k2);
								}
								num = num / 30;
								heartbeatList3.add(num);
							}
						}
						// Reset even when the list had 30 or fewer points, so samples added before
						// that size are never averaged.
						newHeartSamples = 0;
						// 绘制
						drawDataLine(canvas1, breathingList, sv2, mHolder2,1);
						// With the call above, breathing goes to sv2 in the second colour, raw
						// heart to sv1 and the averaged heart to sv3.
						drawDataLine(canvas1, heartbeatList, sv1, mHolder1,0);
						drawDataLine3(canvas3, heartbeatList3, sv3, mHolder3,0);
					}
				}
			}
		}
	}

	/**
	 * 解析两个模块原始数据
	 */
	private synchronized void resolveBPData2(byte[] arg2) {
		// Parses frames from the two-module device. It does not save rows to the file and does not
		// compute the moving average.
		if (arg2.length == 20) {
			ArrayList<Float> list = new ArrayList<Float>(); // 呼吸
			ArrayList<Float> list2 = new ArrayList<Float>();  // 心跳
			ArrayList<Float> list3 = new ArrayList<Float>(); // 呼吸
			ArrayList<Float> list4 = new ArrayList<Float>();  // 心跳

			int i = arg2[0] & 0xFF;
			int j = arg2[1] & 0xFF;
			int k = arg2[2] & 0xFF;

			// For header frames the four lists stay empty, so the appends below add nothing,
			// though the timed redraw can still run.
			if (i == 85 && j == 170) {
				if ((k == 161) && arg2[19] == 0) {
					// 呼吸心率数据
					setData2(arg2);
				}
			} else {
				// Splits the frame into four 5-byte quarters: bytes 0 to 4 for module 1 breathing,
				// 5 to 9 for module 1 heart, 10 to 14 for module 2 breathing and 20 + index - 5,
				// i.e. 15 to 19, for module 2 heart.
				for (int index = 0; index < arg2.length / 4; index++) {
					int i1 = arg2[index] & 0xFF;                 // 雷达模块 1 呼吸
					int i2 = arg2[(arg2.length / 4) + index] & 0xFF;   //  雷达模块 1 心跳
					int i3 = arg2[(arg2.length / 2) + index] & 0xFF;   //  雷达模块 2 呼吸
					int i4 = arg2[arg2.length + index - (arg2.length / 4)] & 0xFF;  // 雷达模块 2 心跳

					list.add((float) (i1 * 1.0));
					list2.add((float) (i2 * 1.00));
					list3.add((float) (i3 * 1.0));
					list4.add((float) (i4 * 1.00));
				}
			}
			if (isFinish1) {
				breathingList.addAll(list);
				heartbeatList.addAll(list2);
				breathingList2.addAll(list3);
				heartbeatList2.addAll(list4);
				// Draws module 1 breathing on sv3, module 1 heart on sv1, module 2 heart on sv2
				// and module 2 breathing on sv4, which showBleDialog made visible for this device.
				if (System.currentTimeMillis() - brLineTime > 500) {
					brLineTime = System.currentTimeMillis();
					drawDataLine(canvas3, breathingList, sv3, mHolder3,1);
					drawDataLine(canvas1, heartbeatList, sv1, mHolder1,0);
					drawDataLine(canvas2, heartbeatList2, sv2, mHolder2,0);
					drawDataLine(canvas4, breathingList2, sv4, mHolder4,1);
				}
			}
		}
	}
}
