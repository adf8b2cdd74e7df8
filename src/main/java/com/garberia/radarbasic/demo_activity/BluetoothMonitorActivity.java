/*
 * Runs a live monitor screen for a Bluetooth LE radar device. The start button enables Bluetooth,
 * binds BluetoothLeService2 after a delay and opens a scan dialog whose title and list are driven
 * by handlerDev; picking a device hands it to the service. Data arrives on the main handler: code
 * 999 frames become bed state, heart and breathing numbers, while 888 and 666 sample batches go
 * into shared lists that are redrawn as curves on the SurfaceViews at most twice a second. A 100
 * ms timer polls BluetoothLeService2.BTState to refresh connection text, icon tint and the wave
 * button. disBle tears everything down and blanks the screen, and leaving goes through a
 * confirmation dialog.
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
import android.graphics.PathEffect;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.ble.BleListAdapter;
import com.garberia.radarbasic.ble.BluetoothLeService2;
import com.garberia.radarbasic.ble.SampleGattAttributes;
import com.garberia.radarbasic.ble.Utils;
import com.garberia.radarbasic.util.MyHandlerUtil;
import com.garberia.radarbasic.util.MyThread;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.calRadar.CalRadar2;
import com.garberia.radarbasic.util.dialog.MyDialog;
import com.garberia.radarbasic.util.file.CreateFiles;
import com.garberia.radarbasic.util.omeview.CircleProgress;
import com.garberia.radarbasic.webservice.AppConstant;
import com.garberia.radarbasic.webservice.MyActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import static java.lang.Math.cos;

public class BluetoothMonitorActivity extends MyActivity implements View.OnClickListener {
    /**
     * Static name of the device picked in the scan dialog. The status tick calls equals on it once
     * a connection is reported, and the draw methods use it to choose point spacing and the filter
     * variant, so it has to be set by a list pick before those paths run.
     */
    public static String deviceName;
    private SurfaceHolder mHolder1;
    private SurfaceHolder mHolder2;
    private SurfaceHolder mHolder3;
    private SurfaceHolder mHolder4;
    private Canvas canvas1 = null;
    private Canvas canvas3 = null;
    private Canvas canvas2 = null;


    private Canvas canvas4 = null;
    /**
     * While true, the next draw recomputes maxNum from the surface width. It is set again on each
     * start and cleared after the first data draw reaches its end.
     */
    private boolean isFirstDraw = true;
    /**
     * Gates waveform drawing and the 17 text update. Cleared when a surface is destroyed or by
     * disBle, and set again by onResume and the start button.
     */
    private boolean isFinish1 = true;
    /**
     * Set by every data draw. The stop branch of the button only runs disBle once this is true, so
     * stopping needs at least one waveform draw since the last stop.
     */
    private boolean isConnetSecced = false;
    private ImageView main_dynamic_body_iv;
    private ImageView main_inbed_iv;//在床的离床图标
    private ImageView main_online_iv;//在床的 在线标识
    private BleListAdapter bleListAdapter;
    private TextView main_ble_state;
    private TextView mian_ble_mac;
    private Button main_btn_start_or_stop;
    private TextView main_dynamic_breathing;
    private TextView main_dynamic_hr;
    private TextView main_dynamic_body_wave;
    private TextView main_dynamic_value;
    private TextView main_tv_test_time;
    private SurfaceView sv1;
    private SurfaceView sv2;
    private SurfaceView sv3;
    private SurfaceView sv4;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeService2 mBluetoothLeService;
    private TextView main_tv_status;
    private Button cut_wave;

    private Dialog confirmDialog;
    private CalRadar2 calRadar;
    /**
     * Last value sent by the cut_wave button. It is flipped before each send, so the first press
     * sends 0.
     */
    private byte waveType = 1;//1-高频，0-低频
    private TextView main_inbed;
    private ProgressDialog mpDialog;
    private Handler handlerDev;
    private int data;
    private float pointY1 = 0.0F;
    private float pointY2 = 0.0F;
    private float hehe = 0.0F;
    /**
     * Created with the activity. stopTime cancels it and drops the reference, because a cancelled
     * Timer cannot take new tasks.
     */
    private Timer timer = new Timer();
    private boolean isExit = false;
    private boolean isStart = true;
    /**
     * Time of the last heart redraw, and brLineTime the same for breathing. They limit each redraw
     * to one per 500 ms while samples keep piling into the lists.
     */
    private long hrLineTime = 0L;
    private long brLineTime = 0L;

    // 蓝牙服务连接
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService2.LocalBinder) service).getService();
            mBluetoothLeService.setHandlerDev(handlerDev);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.garberia_activity_bologicalradarmain);
        //屏幕不息屏
        acquireWakeLock();
        initTitleBar();
        // The order matters. init fetches the adapter, initView binds the views and the holders
        // that loadView registers callbacks on, and initHandler builds the handler before the
        // timer's first message arrives 500 ms after setHandlerTask.
        init();
        initView();
        loadView();
        initHandler();
        setHandlerTask();
    }


    //wake lock
    private void acquireWakeLock() {
        // The null check means a second call while a lock exists does not acquire again.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen on while the monitor is open. It is held until a
            // confirmed exit calls releaseWakeLock.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Releases only a lock that is actually held, then clears the field so acquireWakeLock can
        // create a fresh one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    /**
     * 每个100ms发送一次消息
     */
    private void setHandlerTask() {
        // Each run posts code 1000001, which the main handler turns into a status refresh on the
        // UI thread. The task itself runs on the Timer thread, so it only sends a message.
        task = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1000001;
                handler.sendMessage(message);
            }
        };
        // The first run comes after 500 ms and then every 100 ms, which gives about ten status
        // refreshes per second.
        timer.schedule(task, 500, 100);
    }


    private void stopTime() {
        timer.cancel();
        timer = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling first, then the service, so no further status ticks arrive while the
        // activity is being torn down.
        stopTime();
        stopService();
    }

    private TimerTask task;


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        TitleBarUtil.showTitleName(this, R.string.main_monitor);
    }

    @Override
    protected void initHandler() {
        // Receives scan progress from the service. Code 1006 also reloads the dialog list from
        // Utils.getBleList. Both named cases touch circleProgress and mTvDialogTitle, which only
        // exist after showBleDialog has run once.
        handlerDev = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case AppConstant.HANDLER_BLEMAC_SIZE_ZERO:
                        circleProgress.setVisibility(View.GONE);
                        mTvDialogTitle.setText("没有找到设备");
                        break;
                    case 1006:
                        circleProgress.setVisibility(View.GONE);
                        mTvDialogTitle.setText("请选择设备");
                        bleListAdapter.update(Utils.getBleList());
                        break;
                    default:
                        // Any other code is shown as a toast of msg.obj, so senders of such codes
                        // must attach a non-null obj.
                        Toast.makeText(BluetoothMonitorActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };

        // Main UI handler for device data, status ticks and the BLE_DIS teardown. It runs on the
        // thread that created it, so all view updates below stay on the UI thread.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 999:
                        // A 999 frame must hold at least 14 bytes, because setData reads indices 3
                        // to 13.
                        byte[] value = (byte[]) msg.obj;
                        setData(value);

                        break;
                    case 1000001://定时刷新链接状态
                        // Status codes per the inline notes: 2 connected, 3 searching, 1
                        // disconnected, 4 unsupported. Any other value leaves the screen
                        // unchanged.
                        switch (BluetoothLeService2.BTState) {
                            case 2://已连接
                                // isConnetFrist makes the connected-state update run once per
                                // connection instead of on every 100 ms tick. States 3 and 1
                                // re-arm it.
                                if (isConnetFrist) {
                                    isConnetFrist = false;
                                    main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_connected));
                                    mian_ble_mac.setText("MAC:" + BluetoothLeService2.mBluetoothDeviceAddress);
                                    // Only OME_BR07 shows the wave toggle button. The search,
                                    // disconnect and unsupported states hide it again.
                                    if (deviceName.equals("OME_BR07")) {
                                        cut_wave.setVisibility(View.VISIBLE);
                                    }
                                    setGrayColor(false);
                                    // Each new connection gets a fresh date-based name in
                                    // CreateFiles.filenameTemp.
                                    CreateFiles.filenameTemp = CreateFiles.getDateFormatToString();
                                }
                                break;
                            case 3://搜索中
                                setGrayColor(true);
                                isConnetFrist = true;
                                cut_wave.setVisibility(View.INVISIBLE);
                                main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_search));
                                break;
                            case 1://已断开
                                setGrayColor(true);
                                isConnetFrist = true;
                                main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_dis));
                                //没打开蓝牙
                                if (!BluetoothLeService2.isDisconnect && !mBluetoothAdapter.isEnabled()) {
                                    main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_notopen));
                                }
                                cut_wave.setVisibility(View.INVISIBLE);
                                break;
                            case 4://不支持
                                cut_wave.setVisibility(View.INVISIBLE);
                                main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_no_support));
                                break;
                        }
                        break;
                    case 888://心率返回
                        if (isFinish1) {
                            ArrayList<Float> heartbeatSubList = (ArrayList<Float>) msg
                                    .obj;
                            heartbeatList.addAll(heartbeatSubList);
                            // Throttle example: with a batch every 100 ms and a redraw at t=0, the
                            // next redraw needs more than 500 ms to have passed, so it happens at
                            // t=600. That is every sixth batch, and the batches in between only
                            // grow the list.
                            if (System.currentTimeMillis() - hrLineTime > 500) {
                                hrLineTime = System.currentTimeMillis();
                                // The heart list is drawn twice, raw on sv1 and smoothed on sv3.
                                // Each draw can trim the same list down to maxNum.
                                drawDataLine(canvas1, heartbeatList, sv1, mHolder1, 0);
                                // OME_BR09U2 gets the moving-sum curve from drawDataLine3. Every
                                // other device gets the double-weighted curve from drawDataLine2.
                                if (deviceName.equals("OME_BR09U2")) {
                                    drawDataLine3(canvas3, heartbeatList, sv3, mHolder3, 0);
                                } else {
                                    drawDataLine2(canvas3, heartbeatList, sv3, mHolder3, 0);
                                }
                            }

                        }
                        break;
                    case 666://呼吸返回
                        if (isFinish1) {

                            ArrayList<Float> breathingSubList = (ArrayList<Float>) msg.obj;
                            breathingList.addAll(breathingSubList);
                            if (System.currentTimeMillis() - brLineTime > 500) {
                                brLineTime = System.currentTimeMillis();
                                // Breathing goes to sv2 in the second line colour (type 1). The
                                // canvas argument does not matter, because each draw method
                                // replaces it with the canvas it locks from the holder it is
                                // given.
                                drawDataLine(canvas1, breathingList, sv2, mHolder2,
                                        1);
                            }
                        }
                        break;
                    case 8://呼吸率
                        main_dynamic_breathing.setText(msg.obj.toString());
                        break;
                    case 9://心率率
                        main_dynamic_hr.setText(msg.obj.toString());
                        break;
                    case 5:
                        main_dynamic_body_wave.setText(msg.obj.toString());
                        break;
                    case 17://动态心率率
                        // Updated only while drawing is enabled, so a stopped session keeps the
                        // text disBle cleared.
                        if (isFinish1) {
                            main_dynamic_body_wave.setText("" + msg.obj.toString());
                        }
                        break;
                    case 19://动态呼吸率
                        if (isFinish1) {
                        }
                        break;
                    case 13://测量时长
                        main_tv_test_time.setText(msg.obj.toString());
                        break;
                    case 16://在离床状态
                        main_inbed.setText(msg.obj.toString());
                        break;
                    // BLE_DIS runs the full disconnect and UI reset.
                    case SettingUtil.BLE_DIS:
                        disBle();
                        break;

                }

            }
        };
        // Registers this handler as the main handler in MyHandlerUtil.
        MyHandlerUtil.newInstance().setMainHandler(handler);

    }


    public BluetoothAdapter mBTAdapter = null;
    public boolean isOpenHis = false;

    /**
     * Restarts the service connection. It turns the adapter on if it is off, stops any running
     * service, and binds and starts BluetoothLeService2 2000 ms later on the calling thread's
     * looper.
     */
    private void isOpenBuleTooth() {
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter != null) {
            if (!mBTAdapter.isEnabled()) {
                // enable() returns before the radio is on. The bind below runs 2000 ms after this
                // call.
                mBTAdapter.enable();

            }
        }
        // Stopping first means the delayed bind below creates a new service connection rather than
        // reusing the old one.
        if (mBluetoothLeService != null) {
            Log.e("radarlog", "openBleByPhone,,,,---------1---服务不为空、、关闭蓝牙服务、、、、、、、、、、、、、、、");

            stopService();

        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is raised before bindService, so stopService will unbind exactly this
                // connection once and then lower the flag.
                SettingUtil.isRegistered = true;

                Log.e("radarlog", "-----------------------2----------开启蓝牙服务：：：：：：：：：：：：：：：：:::");
                Intent gattServiceIntent = new Intent(context, BluetoothLeService2.class);
                context.bindService(gattServiceIntent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
                // The service is both bound and started, so stopService has to stop it as well as
                // unbind it.
                startService(gattServiceIntent);
            }
        }, 2000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables drawing each time the screen returns to the foreground.
        isFinish1 = true;
        // Reconnects only when both flags are set. isOpenHis is cleared here, so this happens once
        // per time it is raised, and setBtnText then flips the button to its stop label.
        if (SettingUtil.isOpenBle2 && isOpenHis) {
            isOpenHis = false;
            isOpenBuleTooth();
            isStart = true;
            setBtnText();
        }
    }

    @Override
    protected void init() {
        super.init();
        // The data directories are created before any connection can set CreateFiles.filenameTemp.
        CreateFiles.createFileDirs();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void initView() {
        bleListAdapter = new BleListAdapter(context);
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
        main_ble_state.setEnabled(false);
        sv1 = (SurfaceView) findViewById(R.id.sv1);
        sv3 = (SurfaceView) findViewById(R.id.sv3);
        sv2 = (SurfaceView) findViewById(R.id.sv2);
        sv4 = (SurfaceView) findViewById(R.id.sv4);
        setGrayColor(true);
        mHolder1 = sv1.getHolder();
        mHolder3 = sv3.getHolder();
        mHolder2 = sv2.getHolder();
        mHolder4 = sv4.getHolder();
        // Placing each surface on top with a translucent format lets the pixels cleared by the
        // draw methods show the layout behind the curves.
        sv1.setZOrderOnTop(true);
        sv1.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        sv3.setZOrderOnTop(true);
        sv3.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        sv2.setZOrderOnTop(true);
        sv2.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        sv4.setZOrderOnTop(true);
        sv4.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        main_btn_start_or_stop.setOnClickListener(this);
    }

    private void stopService() {
        try {
            // Stops first, then unbinds only after a bind was requested, once. Exceptions such as
            // unbinding a connection that is not bound are swallowed.
            stopService(new Intent(context, BluetoothLeService2.class));
            if (SettingUtil.isRegistered) {
                SettingUtil.isRegistered = false;
                context.unbindService(mServiceConnection);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Forces the start label and isStart true, whatever state the button was in.
     */
    private void setRestoreDefault() {
        main_btn_start_or_stop.setText(getResources().getString(
                R.string.bologicalradar_main_btn_start));
        isStart = true;
    }

    /**
     * Toggles the button. If isStart is true it shows the close label and isStart becomes false;
     * otherwise it shows the start label and isStart becomes true.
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
     * Clears isOpenBle2 and isFinish1 first, so ticks and sample batches still queued stop
     * updating or drawing. setBtnText followed by setRestoreDefault always leaves the start label
     * and isStart true.
     */
    private void disBle() {
        SettingUtil.isOpenBle2 = false;
        isFinish1 = false;
        setBtnText();
        setRestoreDefault();
        stopService();
        heartbeatList.clear();
        breathingList.clear();
        isConnetFrist = true;
        if (calRadar != null) {
            calRadar = null;
        }
        SettingUtil.bleName = "";
        SettingUtil.frequencyFileName = "";
        main_dynamic_value.setText(getResources().getString(R.string.bologicalradar_his_temp_name) + " :--"
        );
        main_tv_test_time.setText(context.getResources().getString(R.string.bologicalradar_his_breathing_test_time)
                + "- -");
        main_dynamic_breathing.setText("- -");
        main_dynamic_hr.setText("- -");
        mian_ble_mac.setText("");
        main_dynamic_body_wave.setText("");
        setGrayColor(true);
        // Blanks all four surfaces so no stale curve stays after a stop.
        drawNullLine(canvas1, sv1, mHolder1, 0);
        drawNullLine(canvas3, sv3, mHolder3, 0);
        drawNullLine(canvas2, sv2, mHolder2, 1);
        drawNullLine(canvas4, sv4, mHolder4, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_btn_start_or_stop:
                // In the start branch, previous scan results are cleared so the new dialog lists
                // only fresh devices. A new CalRadar2 gets the main handler, and the bind happens
                // 2000 ms after the dialog appears.
                if (isStart) {
                    //清除原来的蓝牙设备
                    Utils.lisBles.clear();
                    calRadar = new CalRadar2(context, handler);
                    isFirstDraw = true;
                    SettingUtil.isOpenBle2 = true;
                    isFinish1 = true;
                    isOpenBuleTooth();
                    showBleDialog();

                } else {
                    // Stopping is refused with a toast until a waveform has been drawn. See
                    // isConnetSecced.
                    if (!isConnetSecced) {
                        Toast.makeText(context, "未连接到设备", Toast.LENGTH_SHORT).show();
                    } else {
                        isConnetSecced = false;
                        disBle();

                    }
                }
                break;
            case R.id.cut_wave:
                byte[] mByte;
                // Flips waveType between 1 and 0 and puts the new value in the fourth byte of the
                // frame. The other five bytes are the same in both branches.
                if (waveType == 1) {
                    waveType = 0x00;
                    mByte = new byte[]{(byte) 0x55, (byte) 0xAa, (byte) 0x01, waveType, 13, 10};

                } else {
                    waveType = 0x01;
                    mByte = new byte[]{(byte) 0x55, (byte) 0xAa, (byte) 0x01, waveType, 13, 10};
                }
                // The command goes out through the bound service. The button is only shown after a
                // connected status tick.
                mBluetoothLeService.writeCharacteristic(mByte);
                break;
        }
    }

    @Override
    protected void loadView() {
        //  心率图形
        mHolder1.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                Log.e("surface", "毁灭我了>>>>>.");
                isFinish1 = false;
            }

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                // Blanks sv1 once it exists, on a background thread. lockCanvas and
                // unlockCanvasAndPost may be called off the UI thread.
                MyThread.startNewThread(new Runnable() {
                    @Override
                    public void run() {
                        drawNullLine(canvas1, sv1, mHolder1, 0);
                    }
                });

            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            }
        });
        mHolder2.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                isFinish1 = false;
            }

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {

                MyThread.startNewThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                                       int arg3) {
            }
        });
    }

    /**
     * 空内容图
     *
     * @param canvas
     * @param sv
     * @param mHolder
     */
    private void drawNullLine(Canvas canvas, SurfaceView sv,
                              SurfaceHolder mHolder, int type) {
        try {
            // Locks the holder's canvas. If locking fails or returns null, the method returns
            // without drawing.
            canvas = mHolder.lockCanvas();
            canvas.drawColor(4095);
        } catch (Exception e) {
        }
        if (canvas == null) {
            return;
        }

        Paint mPaint = new Paint();
        // A CLEAR transfer mode paint wipes every pixel to transparent when it is drawn over the
        // whole canvas.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        int width = sv.getWidth();

        // Before any data draw, maxNum defaults to 200 samples. The first data draw replaces it
        // with a value based on the surface width.
        if (isFirstDraw) {
            maxNum = 200;
        }
        canvas.drawPaint(mPaint);
        mHolder.unlockCanvasAndPost(canvas);
    }


    private void setData(byte[] wave) {
        // Copies frame bytes 3 to 13 into data[0..10]. The & 0xFF keeps them unsigned, so byte
        // 0xC8 reads as 200 and not -56.
        int[] data = new int[11];
        for (int i = 0; i < data.length; i++) {
            data[i] = (wave[i + 3] & 0xFF);
        }
        // Body movement is a big-endian 16-bit value: data[3]=1 and data[4]=44 give 1*256+44 =
        // 300.
        String tempInfo = "体动：" + (data[3] * 256 + data[4])
                + "   s1：" + data[8]
                + "  s2：" + data[9]
                + "   预警：" + data[6]
                + "   信号值：" + data[5]
                + "   连续次数：" + data[10];

        // data[0] of 0 shows out of bed; any other value shows in bed.
        if (data[0] == 0) {
            main_inbed.setText("离床");
        } else {
            main_inbed.setText("在床");
        }
        main_dynamic_hr.setText(data[2] + "");
        main_dynamic_breathing.setText(data[1] + "");
        main_tv_status.setText(tempInfo);
    }

    /**
     * Sample buffers fed by the 888 and 666 messages. The draw methods trim them from the front to
     * maxNum after drawing, and disBle empties them.
     */
    private ArrayList<Float> heartbeatList = new ArrayList<Float>();
    private ArrayList<Float> breathingList = new ArrayList<Float>();
    /**
     * One limit shared by all surfaces. It is set by whichever data draw runs first while
     * isFirstDraw is true.
     */
    private int maxNum = 0;

    /**
     * Draws the list as a smooth right-aligned curve. The newest sample sits at the right edge and
     * older samples step left by pixelMultiple pixels, and a 0 to 255 value maps from the bottom
     * to the top of the surface.
     */
    private void drawDataLine(Canvas canvas, ArrayList<Float> arrayList, SurfaceView sv,
                              SurfaceHolder mHolder, int type) {
        try {

            // Devices that isEqual200hz accepts get 1 pixel per sample; all others get 5.
            if (SampleGattAttributes.isEqual200hz(deviceName)) {
                pixelMultiple = 1;
            } else {
                pixelMultiple = 5;
            }
            isConnetSecced = true;
            canvas = mHolder.lockCanvas();

            if (null == canvas) {
                return;
            }
            // In CLEAR mode the colour is ignored, so the whole surface is wiped before each
            // frame.
            canvas.drawColor(0x10000000, PorterDuff.Mode.CLEAR);
            int width = sv.getWidth();
            int hight = sv.getHeight();
            if (isFirstDraw) {
                // Example: width 1005 with pixelMultiple 5 gives maxNum = (1005-5)/5 = 200
                // samples, so a full buffer spans 1000 px.
                maxNum = (width - 5) / pixelMultiple;
            }
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            PathEffect pathEffect = new CornerPathEffect(10);
            paint.setPathEffect(pathEffect);
            if (arrayList != null && arrayList.size() > 0) {

                if (type == 0) {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line1));
                } else {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line2));
                }
                paint.setStrokeWidth(5);
                Path path = new Path();
                for (int j = 0; j < arrayList.size(); j++) {
                    // Example: with 200 samples and pixelMultiple 5 at width 1005, j=0 lands at
                    // x=5, and the curve ends at currentX = width-5 = 1000 for j=198.
                    float lastX = width - ((arrayList.size() - j)) * pixelMultiple;
                    // Example: height 300 and a value of 102 give y = 300 - 300*102/255 = 180.
                    float lastY = hight - (hight * (arrayList.get(j) / 255));
                    if (j != arrayList.size() - 1) {
                        float currentY = hight - (hight * (arrayList.get(j + 1) / 255));
                        float currentX = width - (arrayList.size() - j - 1) * pixelMultiple;
                        // Control points sit a quarter of the step in from each end, at the start
                        // and end heights. This gives flat tangents at every sample and a smooth S
                        // between them; with a 5 px step the inset is 1.25 px, truncated by the
                        // int Point.
                        float X = (currentX - lastX) / 4;
                        Point p1 = new Point();
                        Point p2 = new Point();
                        p1.y = (int) (lastY);
                        p1.x = (int) (lastX + X);
                        p2.y = (int) (currentY);
                        p2.x = (int) (currentX - X);
                        if (j == 0) {
                            path.moveTo(lastX, lastY);
                        }
                        path.cubicTo(p1.x, p1.y, p2.x, p2.y, currentX, currentY);
                    }
                }
                canvas.drawPath(path, paint);

                // The trim happens after drawing, so this frame can still show more than maxNum
                // samples. A list of 230 with maxNum 200 loses its 30 oldest entries.
                while (arrayList.size() > maxNum) {
                    arrayList.remove(0);
                }
            }
            isFirstDraw = false;
            mHolder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            // If the drawing throws after the lock, the canvas is still posted so the holder is
            // not left locked.
            mHolder.unlockCanvasAndPost(canvas);
            e.printStackTrace();
        }
    }

    /**
     * Same layout as drawDataLine, but each sample goes through the Hamming-style weight twice
     * before it is plotted. The loop covers indices 1 to size-2, so fewer than three samples draw
     * an empty path.
     */
    private void drawDataLine2(Canvas canvas, ArrayList<Float> arrayList, SurfaceView sv,
                               SurfaceHolder mHolder, int type) {
        try {

            if (SampleGattAttributes.isEqual200hz(deviceName)) {
                pixelMultiple = 1;
            } else {
                pixelMultiple = 5;
            }
            isConnetSecced = true;
            canvas = mHolder.lockCanvas();

            if (null == canvas) {
                return;
            }
            canvas.drawColor(0x10000000, PorterDuff.Mode.CLEAR);
            int width = sv.getWidth();
            int hight = sv.getHeight();
            if (isFirstDraw) {
                maxNum = (width - 5) / pixelMultiple;
            }
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            PathEffect pathEffect = new CornerPathEffect(10);
            paint.setPathEffect(pathEffect);
            if (arrayList != null && arrayList.size() > 0) {

                if (type == 0) {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line1));
                } else {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line2));
                }
                paint.setStrokeWidth(5);
                Path path = new Path();
                for (int j = 1; j < arrayList.size() - 1; j++) {
                    float lastX = width - ((arrayList.size() - j)) * pixelMultiple;

                    // 两次汉明窗加权
                    float o2 = (float) (0.54f - 0.46f * cos(6.283185308 * arrayList.get(j) / 1024)) * arrayList.get(j) * 2;
                    float o3 = (float) (0.54f - 0.46f * cos(6.283185308 * arrayList.get(j + 1) / 1024)) * arrayList.get(j + 1) * 2;

                    // Example: a value of 128 gives a weight of 0.54-0.46*cos(pi/4) = 0.215, so o2
                    // = 0.215*128*2 = 55.0. The second pass weighs it by 0.106, giving 11.6, which
                    // at height 300 plots at y of about 286.
                    float lastY = hight - (float) (0.54f - 0.46f * cos(6.283185308 * o2 / 1024)) * o2 * 2 / 255 * hight;
                    float lastY1 = hight - (float) (0.54f - 0.46f * cos(6.283185308 * o3 / 1024)) * o3 * 2 / 255 * hight;

                    // Each segment ends at the x of sample j+1 with that sample's weighted height,
                    // and the next iteration continues from there.
                    float currentX = width - (arrayList.size() - j - 1) * pixelMultiple;
                    float X = (currentX - lastX) / 4;
                    Point p1 = new Point();
                    Point p2 = new Point();
                    p1.y = (int) (lastY);
                    p1.x = (int) (lastX + X);
                    p2.y = (int) (lastY1);
                    p2.x = (int) (currentX - X);
                    if (j == 1) {
                        path.moveTo(lastX, lastY);
                    }
                    path.cubicTo(p1.x, p1.y, p2.x, p2.y, currentX, lastY1);

                }
                canvas.drawPath(path, paint);

                while (arrayList.size() > maxNum) {
                    arrayList.remove(0);
                }
            }
            isFirstDraw = false;
            mHolder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            mHolder.unlockCanvasAndPost(canvas);
            e.printStackTrace();
        }
    }

    /**
     * Same layout, but each point is a windowed average of recent samples put through one
     * Hamming-style weight.
     */
    private void drawDataLine3(Canvas canvas, ArrayList<Float> arrayList, SurfaceView sv,
                               SurfaceHolder mHolder, int type) {
        try {

            if (SampleGattAttributes.isEqual200hz(deviceName)) {
                pixelMultiple = 1;
            } else {
                pixelMultiple = 5;
            }
            isConnetSecced = true;
            canvas = mHolder.lockCanvas();

            if (null == canvas) {
                return;
            }
            canvas.drawColor(0x10000000, PorterDuff.Mode.CLEAR);
            int width = sv.getWidth();
            int hight = sv.getHeight();
            if (isFirstDraw) {
                maxNum = (width - 5) / pixelMultiple;
            }
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            PathEffect pathEffect = new CornerPathEffect(10);
            paint.setPathEffect(pathEffect);
            if (arrayList != null && arrayList.size() > 0) {

                if (type == 0) {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line1));
                } else {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line2));
                }
                paint.setStrokeWidth(5);
                Path path = new Path();
                for (int j = 1; j < arrayList.size() - 1; j++) {
                    float lastX = width - ((arrayList.size() - j)) * pixelMultiple;

                    // 取前面约10个点求和，再做汉明窗加权
                    int begin = j - 10;
                    float sum1 = 0;
                    float sum2 = 0;
                    // For j below 10 both sums stay 0, so those points sit on the bottom edge.
                    if (j >= 10) {
                        // k runs from j-10 to j-2, nine samples. sum1 then adds sample j, making
                        // ten values, and sum2 adds samples j and j+1, making eleven. Both are
                        // divided by 10.
                        for (int k = begin; k < j - 1; k++) {
                            sum1 = sum1 + arrayList.get(k);
                            if (j > begin) {
                                sum2 = sum2 + arrayList.get(k) ;
                            }
                        }
                        sum1 = sum1 + arrayList.get(j);
                        sum2 = sum2 + (arrayList.get(j)+arrayList.get(j+1));
                    }


                    // Example: an average of 128 gives a weight of 0.215 and a plotted value of
                    // 0.215*128*2 = 55.0, which at height 300 is y = 300 - 55/255*300, about 235.
                    float o2 = (float) ((0.54f - 0.46f * cos(6.283185308 * (sum1 / 10f) / 1024)) * (sum1 / 10f) * 2);
                    float o3 = (float) ((0.54f - 0.46f * cos(6.283185308 * (sum2 / 10f) / 1024)) * (sum2 / 10f) * 2);

                    Log.e("TAG", "drawDataLine3: "+o2 +"    "+o3 );
                    float lastY = hight - o2 / 255 * hight;
                    float lastY1 = hight - o3 / 255 * hight;

                    float currentX = width - (arrayList.size() - j - 1) * pixelMultiple;
                    float X = (currentX - lastX) / 4;
                    Point p1 = new Point();
                    Point p2 = new Point();
                    p1.y = (int) (lastY);
                    p1.x = (int) (lastX + X);
                    p2.y = (int) (lastY1);
                    p2.x = (int) (currentX - X);
                    if (j == 1) {
                        path.moveTo(lastX, lastY);
                    }
                    path.cubicTo(p1.x, p1.y, p2.x, p2.y, currentX, lastY1);

                }
                canvas.drawPath(path, paint);
                while (arrayList.size() > maxNum) {
                    arrayList.remove(0);
                }
            }
            isFirstDraw = false;
            mHolder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            mHolder.unlockCanvasAndPost(canvas);
            e.printStackTrace();
        }
    }

    /**
     * True until the first connected status tick of a session; re-armed by the search and
     * disconnect states and by disBle.
     */
    boolean isConnetFrist = true;

    @Override
    public void finish() {
        if (isExit) {
            releaseWakeLock();
            stopService();
            super.finish();
        } else {
            showExitDialog();
        }
    }

    /**
     * The positive button sets isExit before calling finish(), so the second pass through finish
     * takes the closing branch. Both buttons dismiss the dialog stored in confirmDialog.
     */
    private void showExitDialog() {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle(getString(R.string.bologicalradar_main_btn_exit_titler));

        builder.setPositiveButton(getString(R.string.bologicalradar_main_btn_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isExit = true;
                        finish();
                        confirmDialog.dismiss();
                    }
                });

        builder.setNegativeButton(getString(R.string.bologicalradar_main_btn_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                });

        confirmDialog = builder.create();
        confirmDialog.show();
    }

    private Dialog openBluetoothDialog;
    private CircleProgress circleProgress;

    private TextView mTvDialogTitle;

    /**
     * 显示蓝牙设备选择框
     */
    private void showBleDialog() {
        // Shows the scan dialog. Its title and progress are updated by handlerDev with codes
        // HANDLER_BLEMAC_SIZE_ZERO and 1006.
        openBluetoothDialog = new Dialog(context, R.style.myDialog);
        // Builds a new dialog on each start. mTvDialogTitle and circleProgress are replaced each
        // time, so handlerDev always updates the most recent dialog.
        View content = LayoutInflater.from(activity).inflate(
                R.layout.dialog_ble_list, null);
        ListView bleList = (ListView) content.findViewById(R.id.ble_list);
        bleList.setAdapter(bleListAdapter);
        Button cancelBtn = (Button) content.findViewById(R.id.ble_scan_cancel);
        mTvDialogTitle = (TextView) content.findViewById(R.id.ble_title);
        mTvDialogTitle.setText("搜索中…");
        circleProgress = (CircleProgress) content.findViewById(R.id.circle_progress);
        circleProgress.setVisibility(View.VISIBLE);
        circleProgress.startAnim();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBluetoothDialog.dismiss();
                // 服务延迟绑定，可能尚未连接
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.cancelToScan();
                }
            }
        });
        bleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // With isStart still true from the start press, this flips the button to its stop
                // label and isStart to false, so the next press takes the stop branch.
                setBtnText();
                deviceName = Utils.getBleList().get(position).get_device().getName();
                Log.e("xx", "onItemClick: " + Utils.getBleList().get(position).get_device());
                // The chosen device goes to the service for connecting, and the status tick
                // reports the result.
                mBluetoothLeService.setBLEService(Utils.getBleList().get(position).get_device());
                openBluetoothDialog.dismiss();
            }
        });
        openBluetoothDialog.setContentView(content);
        openBluetoothDialog.show();
    }

    //设置图片颜色
    private void setGrayColor(boolean isGray) {
        // A saturation of 0 turns the three status icons grey; a null filter restores their
        // colours.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter gcf = new ColorMatrixColorFilter(cm);
        main_dynamic_body_iv.setColorFilter(isGray ? gcf : null);
        main_inbed_iv.setColorFilter(isGray ? gcf : null);
        main_online_iv.setColorFilter(isGray ? gcf : null);
    }

    /**
     * Horizontal pixels per sample, recomputed by each draw from the device name.
     */
    int pixelMultiple = 1;

    int curID = 0;

    boolean isFirstPoint = true;
    int wavaIntegral;

    int last_wave_hr = 0;
    int start_point;
    int startPointValue;
    int end_point;
    int cycle;

    int maxPoint = 1;
    int maxPointIndex;

    /**
     * Tracks peaks in an incoming wave by comparing each sample with the previous one. A rise
     * after a re-armed peak closes the cycle between start_point and end_point, and a fall re-arms
     * once the drop or the span is large enough.
     */
    private void calc_wave_HR(int data1, int WAVE_CNT) {

        // The running sum since the last cycle start. It is reset when a new cycle begins.
        wavaIntegral += data1;

        // 当前点的值大于前一个点
        if (data1 > last_wave_hr) {
            // 如果已经产生第一个峰 就不再判断第一个峰的起点
            if (isFirstPoint) {
                isFirstPoint = false;

                // The cycle length is the span between the last falling sample and the previous
                // start, counted in WAVE_CNT units.
                cycle = end_point - start_point;

                int wave_HR = 0;

                if (cycle > 50) {
                    // Only cycles longer than 50 count. Example: an integral of 12750 over a cycle
                    // of 100 gives 12750*100/(255*100) = 50, which is the average as a percent of
                    // full scale.
                    int wavaAvr = (wavaIntegral * 100) / (255 * cycle);

                    wave_HR = wavaAvr;
                }


                // Starts a new cycle at this sample and clears the integral and the peak tracking.
                start_point = WAVE_CNT;
                startPointValue = data1;
                wavaIntegral = 0;
                maxPoint = 0;
                maxPointIndex = 0;

            } else {
                // Between cycle starts, rising samples update the highest value and its position.
                if (maxPoint < data1) {
                    maxPoint = data1;
                    maxPointIndex = WAVE_CNT;
                }
            }
        } else if (data1 < last_wave_hr) {
            end_point = WAVE_CNT;
            // Re-arms when the sample falls below a fifth of the peak above the start value, or
            // when the span passes 120. Example: peak 200 and start 30 give a threshold of
            // 200/5+30 = 70, so a sample of 60 re-arms.
            if (maxPoint / 5 + startPointValue > data1 || end_point - start_point > 120) {
                isFirstPoint = true;
            }
        }
        // Saved for the next call's rise or fall test. An equal sample changes nothing except this
        // value.
        last_wave_hr = data1;
    }
}
