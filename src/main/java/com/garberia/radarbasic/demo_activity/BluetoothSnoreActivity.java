/*
 * Runs a Bluetooth LE snore-monitor screen. It scans through EasyBLE for devices whose names pass
 * SampleGattAttributes.isEqualName, connects to the one the user picks, turns on notifications for
 * the wave and sync characteristics, and keeps the Gatt80 characteristic as the target for command
 * writes. Wave frames go through the main-thread handler to resolveBPData, which logs each frame
 * to a file and then either shows it as a status frame or appends its samples to heartbeatList and
 * redraws the SurfaceView. Sync frames go to resolveSnoreData, which collects snore, stop and move
 * counts and posts a report 1.5 s after the last frame arrives. A one-second timer writes to
 * Gatt80 in mode 2 and flags silent devices. Two shared flags, isConnetSecced and isFinish1, gate
 * the polling and the drawing, and disBle resets both along with the screen.
 */
package com.garberia.radarbasic.demo_activity;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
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
import android.widget.EditText;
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
import com.garberia.radarbasic.util.MyDateUtil;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.calRadar.CalRadar2;
import com.garberia.radarbasic.util.dialog.MyDialog;
import com.garberia.radarbasic.util.file.CreateFiles;
import com.garberia.radarbasic.util.omeview.CircleProgress;
import com.garberia.radarbasic.webservice.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothSnoreActivity extends BleBaseActivity implements View.OnClickListener {
    /**
     * Name of the device picked in the scan dialog. Static, and read by isEqual200hz in the
     * drawing and parsing code to choose between one and five pixels per sample and whether byte 0
     * counts as a sample.
     */
    public static String deviceName;
    private static final String TAG = "NewBluetoothMonitor";
    /**
     * Message codes for the inherited handler. initHandler has no case for BLE_FOUND_DEVICE or
     * BLE_STARTDATE, which this class sends, so those messages only refresh connectBeat.
     */
    public static final int BLE_CONNECTED = 10;// 连接成功
    public static final int BLE_DISCONNECTED = 11;// 断开连接
    public static final int BLE_SYNCDATA = 12;// 同步数据
    public static final int BLE_SETLV = 13;
    public static final int BLE_STARTDATE = 14;// 开始时间
    public static final int BLE_SERACHING = 15;// 搜索中
    public static final int BLE_XYZDATA = 16;
    public static final int BLE_CURRENTDATE = 17;// 设备当前时间
    public static final int BLE_STATUS = 18;// 设备状态
    public static final int BLE_FOUND_DEVICE = 19;// 重新搜索
    public static final int BLE_OPEN_GATE_FAILED = 20;// 开闸门失败
    public static final int BLE_VERSION = 22;// 版本号


    private CircleProgress circleProgress;
    private CalRadar2 calRadar;
    // 动态数据

    private ImageView main_dynamic_body_iv;
    // 在离床图标标识
    private ImageView main_inbed_iv;
    private ImageView main_online_iv;
    // 在离床文字标识
    private TextView main_inbed;
    private TextView main_dynamic_body_wave;
    private TextView mian_ble_mac;
    private TextView main_tv_status;


    private TimerTask task;
    private Timer timer;

    // 连接状态
    private TextView main_ble_state;

    // 开始测量和结束报告的按钮
    private Button main_btn_start_or_stop;

    private TextView device_time;

    // 画图相关
    private SurfaceView sv1;
    private SurfaceHolder mHolder1;
    /**
     * canvas1 is passed to the drawing methods, but they overwrite their canvas parameter with
     * lockCanvas, so this field stays null.
     */
    private Canvas canvas1 = null;
    private Canvas canvas3 = null;
    private Canvas canvas2 = null;
    private Canvas canvas4 = null;
    // 是否是新画的
    private boolean isFirstDraw = true;
    // 是否可以绘制
    private boolean isFinish1 = true;

    /**
     * Connection flag. The periodic timer and the start/stop button read it. SERVICE_DISCOVERED
     * and each drawDataLine call set it true; the stop button and DISCONNECTED set it false.
     */
    private boolean isConnetSecced = false;


    // 根据 view 的长度，计算出全部数据的长度
    private int maxNum = 0;
    // 画心率的List
    private ArrayList<Float> heartbeatList = new ArrayList<Float>();

    private float pointY1 = 0;
    private float pointY2 = 0;

    public boolean isOpenHis = false;

    private Button clean_data;
    private Button syn_data;

    private Button view_status;

    private Button run_mode;
    private Button send_time;
    private boolean isExit = false;

    /**
     * Level shown on vb_rate. The plus and minus buttons keep it between 0 and 9.
     */
    byte snlv = 0x01;

    private Button vb_rate;
    private Button vb_rate_p;
    private Button vb_rate_s;


    private Dialog openBluetoothDialog; // 打开蓝牙 的对话框
    private Dialog confirmDialog; // 确认 的对话框
    private TextView mTvDialogTitle;// 蓝牙列表对话框的标题
    private TextView status_tv;

    // 搜索蓝牙列表
    public BleAdapter listAdapter;


    /**
     * Backing list for listAdapter. showBleDialog clears it, and the item-click handler reads from
     * it by list position.
     */
    private List<Device> devList = new ArrayList<Device>();


    /**
     * Log file created in init. resolveBPData appends each 20-byte wave frame to it.
     */
    public String fileName = "";

    /**
     * Time of the last message the handler processed. The periodic timer compares it with the
     * current time to spot a silent device.
     */
    private long connectBeat = 0;

    /**
     * Name read from the device at SERVICE_DISCOVERED. The periodic timer uses it to choose
     * between the silence check and the mode-2 write.
     */
    String DeviceName = "";

    private int isAutoType = 1;

    private int countDown = 0;

    /**
     * Number of one-second ticks between connection checks. Only the value 4 is ever assigned, so
     * the checks run on ticks 4, 8, 12 and so on.
     */
    private int countDownSpace = 4;
    private int lastCountDown = 0;

    private int countSeconds = 0;

    /**
     * Runs the one-second check task scheduled in onCreate. onDestroy cancels it; stopTimer does
     * not touch it.
     */
    private Timer vb_timer = new Timer();

    private EditText ble_log;


    /**
     * Horizontal pixels per sample. It is 1 for devices that isEqual200hz matches and 5 for all
     * others, and is set again on each draw.
     */
    int pixelMultiple = 1;

    int curID = 0x00;
    /**
     * Gatt80 characteristic found at SERVICE_DISCOVERED. Every button command and timer write is
     * sent to it, and it is null until a connection has discovered services.
     */
    Item WirteItem;
    private long startTime = 0;

    private long hrLineTime = 0;

    /**
     * Time of the last wave redraw. resolveBPData uses it to redraw at most every 500 ms.
     */
    private long brLineTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run first, because initView looks up views from this layout and
        // setGrayColor needs the icon views to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.garberia_activity_snore);

        initTitleBar();


        init();
        initView();
        loadView();

        initHandler();

        // The button label follows the mode stored in preferences. Values other than 1 and 2 leave
        // the label as the layout sets it.
        int type = SharedPreferencesUtil.getType(context);
        switch (type) {
            case 1:
                run_mode.setText(R.string.snore_wave_mode);
                break;
            case 2:
                run_mode.setText(R.string.snore_vb_mode);
                break;
        }

        // This local task hides the field of the same name. The field belongs to the report timer
        // in resolveSnoreData, so stopTimer never cancels this task; only vb_timer.cancel in
        // onDestroy does.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                countSeconds = countDown - lastCountDown;

                // The counter is incremented before the modulo test, so with countDownSpace 4 the
                // first check runs on the fourth tick, about 4 s after the 1 s initial delay.
                countDown++;

                if (countDown % countDownSpace == 0 && isConnetSecced) {
                    // SNORE 设备超过 6 秒没有数据则重新搜索
                    if ((DeviceName.equals("`SNORE") || DeviceName.equals("SNORE_24"))
                            && System.currentTimeMillis() - connectBeat > 1000 * 6) {
                        // Only for the two named SNORE device types: if no handler message has
                        // arrived for more than 6000 ms, BLE_FOUND_DEVICE is sent.
                        handler.sendEmptyMessage(BLE_FOUND_DEVICE);
                    } else {
                        int type = SharedPreferencesUtil.getType(context);
                        switch (type) {
                            case 1:

                                break;
                            case 2:
                                // In mode 2, the Gatt80 item is written every check interval. The
                                // call runs on the Timer thread, not the main thread.
                                writeCharacteristic2(WirteItem, new byte[]{});

                                countDownSpace = 4;

                                break;
                        }

                    }
                }
            }
        };


        // First run after 1000 ms, then every 1000 ms, for the whole life of the activity.
        vb_timer.schedule(task, 1000, 1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers have to be cancelled here. Their tasks keep a reference to the activity and
        // post to its handler after the screen is gone otherwise.
        vb_timer.cancel();
        stopTimer();
        // Matches the addScanListener call in initView.
        EasyBLE.getInstance().removeScanListener(scanListener);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        TitleBarUtil.showTitleName(this, R.string.main_monitor);
    }

    @Override
    protected void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                // Set before the switch, so messages of any code, including codes with no case,
                // count as a sign of life for the silence check.
                connectBeat = System.currentTimeMillis();
                switch (msg.what) {
                    case 666:
                        // Code 666 carries a raw wave-characteristic frame from
                        // onCharacteristicChanged. It is parsed here, on the handler's thread.
                        resolveBPData((byte[]) msg.obj);
                        break;
                    case BLE_CURRENTDATE:
                        device_time.setText(MyDateUtil.longTOString4((Long) msg.obj));

                        break;
                    case BLE_STATUS:
                        byte[] objupd = (byte[]) msg.obj;
                        // Bytes 5, 4 and 6 of the status frame, in that order, appended as signed
                        // decimal values.
                        status_tv.setText(objupd[5] + ""
                                + "" + objupd[4]
                                + "" + objupd[6]
                        );


                        break;
                    case BLE_SYNCDATA:
                        ArrayList<ReportDto> reportDtos = (ArrayList<ReportDto>) msg.obj;
                        ble_log.setText("");
                        // The text is assigned again for each report instead of appended, so after
                        // the loop ble_log shows the header and rows of the last report in the
                        // list.
                        String all = "";
                        for (int j = 0; j < reportDtos.size(); j++) {
                            ReportDto reportDto = reportDtos.get(j);

                            all = "" + reportDtos.get(j).getList().size() + "" + reportDto.getSnoreTimes()
                                    + "" + reportDto.getStopTimes() + "" + reportDto.getMoveTimes()
                                    + "\n";
                            Log.e("~~~~~~~~~~", "handleMessage: " + all);
                            for (int i = 0; i < reportDtos.get(j).getList().size(); i++) {
                                // Row i is labelled startTime + 600 * (i + 1). For a start value
                                // S, the first row gets S + 600 and the second S + 1200.
                                all += MyDateUtil.longTOString3(reportDto.getStartTime() + 600 * (i + 1))
                                        + "" + reportDtos.get(j).getList().get(i).getTime2m()
                                        + "" + reportDtos.get(j).getList().get(i).getSnore()
                                        + "" + reportDtos.get(j).getList().get(i).getStop()
                                        + "" + reportDtos.get(j).getList().get(i).getMove()
                                        + "\n";
                            }
                        }
                        ble_log.setText(all);

                        break;
                }
            }
        };


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawing may have been stopped by surfaceDestroyed while paused, so it is turned back on
        // here.
        isFinish1 = true;

        if (SettingUtil.isOpenBle2) {
            if (isOpenHis) {
                isOpenHis = false;
                setBtnText();
            }
        }

    }


    @Override
    protected void init() {
        super.init();


        // 创建目录
        CreateFiles.createFileDirs();
        // 创建日志文件
        fileName = CreateFiles.CreateText();
        // fileName must be set before any wave frame arrives, because resolveBPData writes to it
        // through CreateFiles.print2.
        Log.e(TAG, "init: getTIme::" + fileName);

    }

    /**
     * @Title: initView
     * @Description: 初始化View
     */
    @Override
    protected void initView() {

        // Registered once per activity and removed in onDestroy. Results reach listAdapter only
        // while a scan started by showBleDialog is running.
        EasyBLE.getInstance().addScanListener(scanListener);

        listAdapter = new BleAdapter(this, devList);

        // 动态数据
        main_dynamic_body_wave = (TextView) findViewById(R.id.snore_dynamic_body_wave);
        mian_ble_mac = (TextView) findViewById(R.id.snore_ble_mac);
        main_tv_status = (TextView) findViewById(R.id.main_tv_status);
        // 在离床图标标识
        main_dynamic_body_iv = (ImageView) findViewById(R.id.snore_dynamic_body_iv);
        main_inbed_iv = (ImageView) findViewById(R.id.snore_inbed_iv);
        main_online_iv = (ImageView) findViewById(R.id.snore_online_iv);
        main_ble_state = (TextView) findViewById(R.id.snore_online);

        // 开始结束按钮
        main_btn_start_or_stop = (Button) findViewById(R.id.snore_btn_start_or_stop);
        // 在离床文字
        main_inbed = (TextView) findViewById(R.id.snore_inbed);

        device_time = (TextView) findViewById(R.id.device_time);

        ble_log = (EditText) findViewById(R.id.ble_log);


        vb_rate = (Button) findViewById(R.id.vb_rate);
        vb_rate_p = (Button) findViewById(R.id.vb_rate_p);
        vb_rate_p.setOnClickListener(this);
        vb_rate_s = (Button) findViewById(R.id.vb_rate_s);
        vb_rate_s.setOnClickListener(this);
        vb_rate.setOnClickListener(this);

        status_tv = (TextView) findViewById(R.id.status_tv);
        syn_data = (Button) findViewById(R.id.syn_data);
        syn_data.setOnClickListener(this);

        run_mode = (Button) findViewById(R.id.run_mode);
        run_mode.setOnClickListener(this);

        clean_data = (Button) findViewById(R.id.clean_data);
        clean_data.setOnClickListener(this);

        view_status = (Button) findViewById(R.id.view_status);
        view_status.setOnClickListener(this);

        send_time = (Button) findViewById(R.id.send_time);
        send_time.setOnClickListener(this);

        // The connection-state label is only updated from code, never clicked.
        main_ble_state.setEnabled(false);

        sv1 = (SurfaceView) findViewById(R.id.sv1);

        // All three status icons start desaturated until a connection is discovered.
        setGrayColor(true);

        mHolder1 = sv1.getHolder();
        // With the surface on top and translucent, pixels cleared by the drawing methods show the
        // layout beneath instead of black.
        sv1.setZOrderOnTop(true);
        sv1.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // 开始结束 监听
        main_btn_start_or_stop.setOnClickListener(this);

    }


    /**
     * The button label follows isConnetSecced, so callers must update that flag before calling
     * this.
     */
    private void setBtnText() {
        if (isConnetSecced) {
            main_btn_start_or_stop.setText(getResources().getString(
                    R.string.bologicalradar_main_btn_close));
        } else {
            main_btn_start_or_stop.setText(getResources().getString(
                    R.string.bologicalradar_main_btn_start));
        }
    }

    /**
     * @Title: disBle
     * @Description: 断开蓝牙后重置界面和数据
     */
    private void disBle() {

        // Resets the shared flags first so that wave frames still arriving stop being drawn,
        // because isFinish1 becomes false.
        SettingUtil.isOpenBle2 = false;
        isFinish1 = false;
        setBtnText();
        // 把图表里面的数据 都清除空
        heartbeatList.clear();
        // 设置初次连接

        isConnetFrist = true;
        // 销毁 波形产生的对象
        if (calRadar != null) {
            // Drops the CalRadar2 instance. The next connection starts without it.
            calRadar = null;
        }

        SettingUtil.bleName = "";
        SettingUtil.frequencyFileName = "";
        mian_ble_mac.setText("");


        main_dynamic_body_wave.setText("");
        // After the icons and text are reset, the wave surface is cleared to transparent.
        setGrayColor(true);

        // 从新画背景
        drawNullLine(canvas1, sv1, mHolder1, 0);

    }


    /**
     * Set back to true by disBle. No other shown code reads it.
     */
    boolean isConnetFrist = true;// 设置初次连接

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.snore_btn_start_or_stop:
                // The same button connects or disconnects. When not connected it opens the scan
                // dialog; otherwise it clears the flag, resets the screen and then drops every
                // EasyBLE connection.
                if (!isConnetSecced) {
                    showBleDialog();
                } else {
                    isConnetSecced = false;
                    disBle();
                    EasyBLE.getInstance().disconnectAllConnections();

                }
                break;
            case R.id.run_mode:
                // Switches the stored mode between 1 and 2; any other stored value is left alone.
                // The periodic timer reads the new mode on its next check.
                if (SharedPreferencesUtil.getType(context) == 1) {
                    SharedPreferencesUtil.setType(context, 2);
                    run_mode.setText("");
                } else if (SharedPreferencesUtil.getType(context) == 2) {
                    SharedPreferencesUtil.setType(context, 1);
                    run_mode.setText("");
                }
                break;

            case R.id.view_status:
                // These command buttons write to WirteItem. It is null until SERVICE_DISCOVERED
                // has found the Gatt80 characteristic.
                writeCharacteristic2(WirteItem, new byte[]{});
                break;
            case R.id.syn_data:
                writeCharacteristic2(WirteItem, new byte[]{});
                break;
            case R.id.clean_data:
                writeCharacteristic2(WirteItem, new byte[]{});
                break;
            case R.id.send_time:
                // The current time goes through MyDateUtil's format and parse as a long, and is
                // then cut down to an int for the device.
                long time = MyDateUtil.stringTOlongDate(MyDateUtil.longTOString(System.currentTimeMillis()));

                // The code reads eight hex digits. That needs the int to be negative or at least
                // 0x10000000; a shorter string throws when chars[6] is read.
                char[] chars = Integer.toHexString((int) time).toCharArray();
                // The frame is 0x55 0xAA, 0x06, four time bytes from most to least significant,
                // then CR LF. For example, 0x5F5E1000 becomes 0x5F 0x5E 0x10 0x00.
                byte[] timeByte = new byte[]{
                        0x55, (byte) 0xAA
                        , 0x06
                        , (byte) Integer.parseInt(chars[0] + "" + chars[1], 16)
                        , (byte) Integer.parseInt(chars[2] + "" + chars[3], 16)
                        , (byte) Integer.parseInt(chars[4] + "" + chars[5], 16)
                        , (byte) Integer.parseInt(chars[6] + "" + chars[7], 16)
                        , 0x0d, 0x0a
                };
                writeCharacteristic2(WirteItem, timeByte);
                break;
            case R.id.vb_rate:
                byte[] rate = new byte[]{};
                writeCharacteristic2(WirteItem, rate);


                break;
            case R.id.vb_rate_p:

                // Raises the level by one but never above 9. The new value is only shown, not
                // sent.
                if (snlv < 9) {
                    snlv = (byte) (snlv + 1);
                }

                vb_rate.setText("" + snlv);

                break;
            case R.id.vb_rate_s:
                // Lowers the level by one but never below 0.
                if (snlv > 0) {
                    snlv = (byte) (snlv - 1);
                }

                vb_rate.setText("" + snlv);
                break;

        }
    }


    // 画图相关
    @Override
    protected void loadView() {
        // Only surface destruction is handled. Drawing code locks the holder whenever a frame
        // arrives, so the flag below stops lockCanvas from being called on a destroyed surface.
        mHolder1.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                Log.e("", "");
                // onResume sets this back to true.
                isFinish1 = false;

            }

        });
    }


    /**
     * Clears the whole surface to transparent. Any exception from lockCanvas is swallowed, and a
     * null canvas makes the method return without drawing.
     */
    private void drawNullLine(Canvas canvas, SurfaceView sv,
                              SurfaceHolder mHolder, int index) {

        try {
            canvas = mHolder.lockCanvas();

            canvas.drawColor(0xfff);
        } catch (Exception e) {

        }

        if (canvas == null) {
            return;
        }
        Paint paint = new Paint();

        // CLEAR mode makes drawPaint wipe every pixel to transparent, whatever color the paint
        // has.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        sv.getWidth();
        // Before the first wave draw, this sets the sample cap to 200. The draw methods later
        // replace it with a width-based value.
        if (isFirstDraw) {
            maxNum = 200;
        }
        canvas.drawPaint(paint);

        // Every successful lockCanvas must be paired with this call, or the holder stays locked
        // and the next lock fails.
        mHolder.unlockCanvasAndPost(canvas);


    }


    /**
     * Shows a 0x55 0xAA status frame. Bytes 6 and 7 form a big-endian unsigned 16-bit value: 0x01
     * and 0x2C give 300. Bytes 11, 12, 9, 8 and 13 follow as unsigned values.
     */
    private void setData(byte[] b) {
        String x = "";

        x = x + ((b[6] & 0xff) * 256 + (b[7] & 0xff)) + "";

        x = x + "" + (b[11] & 0xff) + "" + (b[12] & 0xff) + ""
                + (b[9] & 0xff) + "" + (b[8] & 0xff) + "" +
                (b[13] & 0xff) + "";


        main_tv_status.setText(x);

        // A byte 3 of 1 means in bed and colors the icons. Any other value grays them.
        if (b[3] == (byte) 0x01) { //在床
            main_inbed.setText("");
            setGrayColor(false);

        } else { //离床

            main_inbed.setText("");
            setGrayColor(true);

        }

    }


    /**
     * Same as setData, but without byte 9 and with the icons colored for any byte 3 other than 0.
     */
    private void setData3(byte[] b) {
        String x = "";

        x = x + ((b[6] & 0xff) * 256 + (b[7] & 0xff)) + "";

        x = x + "" + (b[11] & 0xff) + "" + (b[12] & 0xff) + ""
                + (b[8] & 0xff) + "" + (b[13] & 0xff) + "";


        main_tv_status.setText(x);

        if (b[3] == (byte) 0x00) {
            main_inbed.setText("");
            setGrayColor(true);
        } else {

            main_inbed.setText("");
            setGrayColor(false);
        }

    }

    private void setData2(byte[] b) {
        // Treats the frame as in bed if byte 3 or byte 7 is 1.
        if ((b[3] == 0x01) || (b[7] == 0x01)) {
            main_inbed.setText("");
            setGrayColor(false);
        } else {

            main_inbed.setText("");
            setGrayColor(true);
        }
        String s = "";
        // The casts keep the bytes signed, so 0xC8 is shown as -56.
        s = s + "" + (int) (b[6]) + "" + (int) (b[10]) + "" + (int) (b[13]);
        main_tv_status.setText(s);
    }


    /**
     * @param canvas    画布
     * @param data      当前一串数据
     * @param sv        surfaceView
     * @param mHolder   画图相关
     * @param lineIndex 线条颜色索引
     * @Title: drawDataLine
     * @Description: 绘制波形
     */
    private void drawDataLine(Canvas canvas, ArrayList<Float> data, SurfaceView sv, SurfaceHolder mHolder,
                              int lineIndex) {

        try {
            // Chosen again on each draw, so a new device name takes effect without restarting the
            // screen.
            if (SampleGattAttributes.isEqual200hz(deviceName)){
                pixelMultiple = 1;
            }else{
                pixelMultiple = 5;
            }

            // A successful draw also marks the connection as up, so the periodic checks keep
            // running while wave data flows.
            isConnetSecced =true;
            canvas = mHolder.lockCanvas();
            // If lockCanvas returned null, this call throws, and the exception is caught below
            // before the null check is reached.
            canvas.drawColor(0x10000000, PorterDuff.Mode.CLEAR);

            if (canvas == null)
                return;
            int width = sv.getWidth();
            int height = sv.getHeight();
            // The cap is based on the surface width when the first wave is drawn. For width 1005
            // at 5 px per sample it is 200 samples.
            if (isFirstDraw) {
                maxNum = (width - 5) / pixelMultiple;
            }

            Paint paint = new Paint();

            paint.setStyle(Paint.Style.STROKE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setPathEffect(new CornerPathEffect(10));

            if (data == null || data.size() <= 0) {
            } else {

                // Line index 0 uses line1 color; any other index uses line2.
                if (lineIndex == 0) {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line1));
                } else {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line2));
                }


                // 线的粗细
                paint.setStrokeWidth(5);
                Path path = new Path();


                for (int i = 0; i < data.size(); i++) {
                    // Points are right-aligned and the newest sample sits pixelMultiple pixels
                    // from the right edge. With 200 samples at 5 px, sample 0 is at width - 1000.
                    float startX = width - (data.size() - i) * pixelMultiple;
                    float p11 = sv.getHeight();
                    // A byte value of 0 maps to the bottom and 255 to the top. With a height of
                    // 300, the value 51 lands at y = 240.
                    float startY = p11 - ((data.get(i))) / (float) 255 * p11;

                    if (i == data.size() - 1) {
                    } else {

                        float stopY = p11 - ((data.get(i + 1))) / (float) 255 * p11;
                        float stpX = width - ((data.size() - i - 1)) * pixelMultiple;
                        // The control points sit a quarter of the step in from each end and at the
                        // end points' own heights, so each cubic segment is flat at every sample.
                        float offset = (stpX - startX) / 4;
                        // 相邻两点之间的贝塞尔曲线

                        Point startPOINT = new Point();
                        Point stopPOINT = new Point();
                        startPOINT.y = (int) startY;
                        startPOINT.x = (int) (startX + offset);
                        stopPOINT.y = (int) stopY;
                        stopPOINT.x = (int) (stpX - offset);

                        if (i == 0) {
                            path.moveTo(startX, startY);
                        }
                        path.cubicTo(startPOINT.x, startPOINT.y, stopPOINT.x, stopPOINT.y, stpX, stopY);
                    }


                }
                canvas.drawPath(path, paint);
                // The list is trimmed only after drawing, so between redraws it may grow past
                // maxNum; the oldest samples are removed first.
                while (data.size() > maxNum) {
                    data.remove(0);
                }
            }
            // From now on, maxNum stays fixed until something sets this flag again.
            isFirstDraw = false;

            mHolder.unlockCanvasAndPost(canvas);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param canvas    画布
     * @param data      当前一串数据
     * @param sv        surfaceView
     * @param mHolder   画图相关
     * @param lineIndex 线条颜色索引
     * @Title: drawDataLine3
     * @Description: 绘制加窗后的波形
     */
    private void drawDataLine3(Canvas canvas, ArrayList<Float> data, SurfaceView sv, SurfaceHolder mHolder,
                               int lineIndex) {

        // Same pipeline as drawDataLine, but each value v is first weighted by 0.54 -
        // 0.46·cos(2πv/1024) and doubled before scaling.
        try {
            if (SampleGattAttributes.isEqual200hz(deviceName)){
                pixelMultiple = 1;
            }else{
                pixelMultiple = 5;
            }
            canvas = mHolder.lockCanvas();

            // Here the null check comes before drawColor, so a failed lock returns without
            // drawing.
            if (canvas == null)
                return;
            canvas.drawColor(0x10000000, PorterDuff.Mode.CLEAR);
            int width = sv.getWidth();
            int height = sv.getHeight();
            if (isFirstDraw) {
                maxNum = (width - 5) / pixelMultiple;
            }

            Paint paint = new Paint();

            paint.setStyle(Paint.Style.STROKE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setPathEffect(new CornerPathEffect(10));
            // 设置颜色

            if (data == null || data.size() <= 0) {
            } else {

                if (lineIndex == 0) {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line1));
                } else {
                    paint.setColor(getResources().getColor(R.color.ble_monitor_line2));
                }


                // 线的粗细
                paint.setStrokeWidth(5);
                Path path = new Path();

                // 汉明窗加权后的波形
                for (int i = 1; i < data.size()-1; i++) {
                    // Only samples 1 through size-1 are joined, so the first sample in the list is
                    // never drawn.
                    float startX = width - (data.size() - i) * pixelMultiple;
                    float p11 = sv.getHeight();
                    float y2 =(float) (0.54f - 0.46f * Math.cos(data.get(i) * 6.283185308 / 1024));
                    // Worked example for v = 128: cos(π/4) ≈ 0.707, giving a weight of about
                    // 0.215. That scales to about 55 out of 255, so at a height of 300 the point
                    // lands near y = 235.
                    float startY = p11 - y2*data.get(i)*2 / (float) 255 * p11;
                    float y5 = (float) (0.54f - 0.46f * Math.cos(data.get(i+1) * 6.283185308 / 1024));
                    float stopY = p11 - y5*data.get(i+1)*2 / (float) 255 * p11;
                    float stpX = width - ((data.size() - i - 1)) * pixelMultiple;
                    float offset = (stpX - startX) / 4;
                    // 相邻两点之间的贝塞尔曲线

                    Point startPOINT = new Point();
                    Point stopPOINT = new Point();
                    startPOINT.y = (int) startY;
                    startPOINT.x = (int) (startX + offset);
                    stopPOINT.y = (int) stopY;
                    stopPOINT.x = (int) (stpX - offset);

                    if (i == 0) {
                        path.moveTo(startX, startY);
                    }
                    path.cubicTo(startPOINT.x, startPOINT.y, stopPOINT.x, stopPOINT.y, stpX, stopY);

                }


                canvas.drawPath(path, paint);
                while (data.size() > maxNum) {
                    data.remove(0);
                }
            }
            isFirstDraw = false;

            mHolder.unlockCanvasAndPost(canvas);

        } catch (Exception e) {
            // Unlocks here too so an exception after the lock does not leave the holder locked.
            mHolder.unlockCanvasAndPost(canvas);
            e.printStackTrace();
        }

    }

    /**
     * @Title: finish
     * @Description: 点击退出按钮之后执行
     */
    @Override
    public void finish() {

        // The first call asks the user to confirm. The dialog's confirm button sets isExit and
        // calls finish again, and that second call really closes the activity.
        if (isExit) {
            super.finish();
        } else {
            showExitDialog();
        }

    }


    /**
     * @Title: showExitDialog
     * @Description: 显示 关闭应用对话框. 此处有新类 MyDialog
     */
    private void showExitDialog() {

        MyDialog.Builder builder = new MyDialog.Builder(this);

        builder.setTitle(getString(R.string.bologicalradar_main_btn_exit_titler));

        builder.setPositiveButton(getString(R.string.bologicalradar_main_btn_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isExit = true;
                        // Disconnects and releases EasyBLE before finishing, so the BLE stack is
                        // not left connected.
                        EasyBLE.getInstance().disconnectAllConnections();
                        EasyBLE.getInstance().release();

                        finish();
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

        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * @Title: showBleDialog
     * @Description: 扫描蓝牙设备并显示列表，点击后连接
     */

    private void showBleDialog() {
        // Scanning starts before the dialog is built. Results are passed through scanListener into
        // listAdapter.
        EasyBLE.getInstance().startScan();
        openBluetoothDialog = new Dialog(context, R.style.myDialog);
        openBluetoothDialog.setCanceledOnTouchOutside(false);
        View dialogView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_ble_list, null);
        ListView mLvBle = (ListView) dialogView.findViewById(R.id.ble_list);
        // Clearing the shared backing list empties the previous scan's entries before the adapter
        // is attached.
        devList.clear();
        mLvBle.setAdapter(listAdapter);
        Button cancelView = (Button) dialogView.findViewById(R.id.ble_scan_cancel);
        mTvDialogTitle = (TextView) dialogView.findViewById(R.id.ble_title);
        mTvDialogTitle.setText("");
        circleProgress = (CircleProgress) dialogView.findViewById(R.id.circle_progress);
        circleProgress.setVisibility(View.VISIBLE);
        circleProgress.startAnim();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvDialogTitle.setText("");
                openBluetoothDialog.dismiss();
                EasyBLE.getInstance().stopScan();
            }
        });
        mLvBle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // deviceName is set before connecting, so the 200 Hz check is right once the first
                // wave frame arrives.
                deviceName = devList.get(position).getName();
                ConnectionConfiguration config = new ConnectionConfiguration();
                // Connect and request timeouts are 10 s each, and automatic reconnection is turned
                // off, so a dropped link needs a new scan from the dialog.
                config.setConnectTimeoutMillis(10000);
                config.setRequestTimeoutMillis(10000);
                config.setTryReconnectMaxTimes(0);
                // Stores the handle in the inherited connection field. onConnectionStateChanged
                // reads its GATT services from that field.
                connection = EasyBLE.getInstance().connect(devList.get(position), config);
                openBluetoothDialog.dismiss();
            }
        });
        openBluetoothDialog.setContentView(dialogView);
        openBluetoothDialog.show();
    }


    /**
     * @param isGray 如果是true是灰色
     * @Title: setGrayColor
     * @Description: 设置是彩色，还是灰色
     */
    private void setGrayColor(boolean isGray) {
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the matrix into a grayscale filter. Passing null removes any filter
        // and restores the icons' color.
        cm.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

        main_inbed_iv.setColorFilter(isGray ? filter : null);
        main_dynamic_body_iv.setColorFilter(isGray ? filter : null);
        main_online_iv.setColorFilter(isGray ? filter : null);


    }


    /**
     * 扫描监听
     */
    private ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanStart() {
            // Rebuilds the options menu whenever scanning starts or stops.
            invalidateOptionsMenu();
        }

        @Override
        public void onScanStop() {
            invalidateOptionsMenu();
        }

        @Override
        public void onScanResult(Device bleDevice, boolean isConnectedBySys) {
            Log.e(TAG, "onScanResult: " + bleDevice.getName() + "   " + bleDevice.getAddress());
            // Only devices whose names pass isEqualName are added to the dialog list.
            if (SampleGattAttributes.isEqualName(bleDevice.getName())) {
                listAdapter.add(bleDevice);
            }
        }


        @Override
        public void onScanError(int errorCode, String errorMsg) {
        }
    };


    @Override
    public void onCharacteristicRead(Request request, byte[] value) {
        try {
            String s = new String(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Observe
    @Override
    public void onNotificationChanged(Request request, boolean success) {

    }

    @Override
    public void onConnectTimeout(Device device, int type) {
        // Types 0, 1 and 2 reset the screen and stop scanning. Any other type is ignored.
        if (type == 0 || type == 1 || type == 2) {
            disBle();
            EasyBLE.getInstance().stopScan();
        }
    }


    @Observe
    @RunOn(ThreadMode.MAIN)
    @Tag("onConnectionStateChanged")
    @Override
    public void onConnectionStateChanged(Device device) {
        // Logs whether the call is on the main looper, together with the new state. @RunOn(MAIN)
        // means it should be.
        Log.d("", "" + (Looper.getMainLooper() == Looper.myLooper()) + "" + device.getConnectionState());
        Item item = null;
        switch (device.getConnectionState()) {
            // Service discovery counts as a completed connection. Flags, labels and icons are
            // updated before the GATT tree is walked.
            case SERVICE_DISCOVERED: // 连接成功
                isConnetSecced = true;
                isFinish1 = true;
                setBtnText();
                DeviceName = device.getName();
                mian_ble_mac.setText("MAC:" + device.getAddress());
                main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_connected));
                setGrayColor(false);
                // Gives the new session a date-stamped name in CreateFiles.
                CreateFiles.filenameTemp = CreateFiles.getDateFormatToString();
                // The item list is rebuilt from scratch on each discovery, so no items from an
                // earlier connection remain.
                itemList.clear();
                // One counter numbers services and characteristics alike. With service A holding
                // two characteristics and service B holding one, A is 0, its characteristics are 1
                // and 2, B is 3 and its characteristic is 4.
                int index = 0;
                for (BluetoothGattService service : connection.getGatt().getServices()) {
                    // 特征的父节点为所属服务的序号
                    int serviceIndex = index;
                    item = new Item(index++, 0, 0);
                    item.isService = true;
                    item.service = service;
                    itemList.add(item);

                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        item = new Item(index++, serviceIndex, 1);
                        item.service = service;
                        item.characteristic = characteristic;
                        itemList.add(item);
                        // Each matching characteristic gets its own final copy, because item is
                        // reassigned on every iteration. The 200 ms delay lets discovery finish
                        // before notifications are turned on.
                        if (SampleGattAttributes.WAVE_DATA.equals(item.characteristic.getUuid().toString())) {
                            Log.e(TAG, "onNotificationChanged: " + item.characteristic.getUuid().toString());
                            final Item finalitem = item;
                            handler.postDelayed(() -> setNotification(finalitem), 200);
                        }

                        if (SampleGattAttributes.SYN_DATA.equals(item.characteristic.getUuid().toString())) {
                            Log.e(TAG, "onNotificationChanged: " + item.characteristic.getUuid().toString());
                            final Item finalitem = item;
                            handler.postDelayed(() -> setNotification(finalitem), 200);
                        }
                        if (SampleGattAttributes.Gatt80.equals(item.characteristic.getUuid().toString())) {
                            // The characteristic whose UUID equals Gatt80 becomes the target for
                            // every later write, and gets one write of its own 200 ms after
                            // discovery.
                            WirteItem = item;
                            Log.e(TAG, "onNotificationChanged: " + item.characteristic.getUuid().toString());
                            final Item finalitem = item;
                            handler.postDelayed(() -> writeCharacteristic2(finalitem, new byte[]{}),200);
                        }

                    }

                }

                break;
            case CONNECTING: // 连接中
                setGrayColor(true);
                main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_search));
                break;
            case DISCONNECTED: // 断开连接
                // Only the icons, flag, button and label change here. The wave list and device
                // name stay as they were until disBle runs.
                setGrayColor(true);
                isConnetSecced = false;
                setBtnText();
                main_ble_state.setText(context.getString(R.string.bologicalradar_main_ble_dis));
                break;
        }
    }

    @Observe
    @RunOn(ThreadMode.MAIN)
    @Tag("onCharacteristicChanged")
    @Override
    public void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] data) {
        if (characteristic.toString().equals(SampleGattAttributes.WAVE_DATA)) {
            // Wave frames go to the handler, so resolveBPData and its drawing run on the handler's
            // thread, not in this callback.
            sendMsg(666, data);
        }
        if (characteristic.toString().equals(SampleGattAttributes.SYN_DATA)) {
            // A 10-byte sync frame carries a start time in bytes 2 to 5. They are formatted into a
            // string, parsed as base 16, copied into hehe, and reported when positive.
            if(data.length==10){
                String s="";
                for (int i = 2; i < 6; i++) {
                    s = s + String.format("",(data[i]));
                }
                if(s.length()>2){
                    startTime = Integer.parseInt(s,16);

                    hehe = startTime;

                    Log.e(TAG, "====broadcastUpdate>>>>>>> " + MyDateUtil.longTOString3(startTime));
                    if(startTime>0){
                        sendMsg(BLE_STARTDATE, startTime);
                    }
                }
            }
            // A frame starting 0x55 0xAA with 10 as its third byte is a device status frame and
            // goes to the handler.
            if (data[0] == 0x55 && data[1] == (byte) 0xaa && ((int) data[2]) == 10) {
                sendMsg(BLE_STATUS, data);
            }
            // Every sync frame, status frames included, also goes through resolveSnoreData with
            // the most recent start time.
            resolveSnoreData(data, startTime);
        }

    }

    /**
     * Completed reports build up here across syncs, and the whole list is sent with every
     * BLE_SYNCDATA message.
     */
    private ArrayList<ReportDto> reportDtos = new ArrayList<>();
    /**
     * Records of the batch currently being received. The report task hands this list to its report
     * and then replaces it with a new one.
     */
    private ArrayList<Data2mDTO> data2mDTOS = new ArrayList<>();
    long hehe = 0;

    private int totalSnore = 0;
    private int totalMove = 0;
    private int totalAntiSnore = 0;

    /**
     * Running record number within the current batch. The first record of a batch is 1.
     */
    int time10m = 0;
    private long currentTime = 0;

    /**
     * Cancels the report timer and nulls both fields. resolveSnoreData calls it on each 20-byte
     * frame to restart the 1.5 s wait, and the task calls it after posting its report.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Synchronized on the activity. The report task locks the same object, so batch fields are
     * never changed while a report is being built.
     */
    private synchronized void resolveSnoreData(byte[] data, final long startTime) {
        if (data.length == 20) {
            stopTimer();
            // A 20-byte frame holds six 3-byte records starting at index 2 (indices 2, 5, 8, 11,
            // 14 and 17), so the last record ends at byte 19.
            for (int i = 2; i < data.length; i += 3) {
                // A snore byte of 0xFF means the slot is empty. The record is skipped and does not
                // advance time10m.
                if (data[i] == (byte) 0xff) {

                } else {
                    time10m += 1;
                    Data2mDTO dto = new Data2mDTO();
                    dto.setTime2m(time10m);
                    dto.setSnore(data[i]);
                    dto.setStop(data[i + 1]);
                    dto.setMove(data[i + 2]);
                    data2mDTOS.add(dto);
                    // Totals add the bytes as signed values, so a byte above 0x7F lowers the
                    // total.
                    totalSnore = totalSnore + data[i];
                    totalAntiSnore = totalAntiSnore + data[i + 1];
                    totalMove = totalMove + data[i + 2];
                }
            }

            // 1.5 秒内没有新数据时生成报告
            timer = new Timer();
            // The timer starts again after each frame, so the report only fires 1.5 s after the
            // last frame. startTime is captured from the frame that set the last timer.
            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread, so it holds the lock resolveSnoreData holds.
                    synchronized (BluetoothSnoreActivity.this) {
                        ReportDto reportDto = new ReportDto();
                        reportDto.setList(data2mDTOS);
                        reportDto.setSnoreTimes(totalSnore);
                        reportDto.setStopTimes(totalAntiSnore);
                        reportDto.setMoveTimes(totalMove);

                        reportDto.setStartTime(startTime);
                        reportDtos.add(reportDto);

                        sendMsg(BLE_SYNCDATA, reportDtos);
                        // Calling stopTimer from inside the task cancels its own timer, so the
                        // 1500 ms period never repeats.
                        stopTimer();
                        // After the list is swapped and the totals reset, the next batch starts
                        // from zero, while the report just sent keeps the old list.
                        data2mDTOS = new ArrayList<>();
                        time10m = 0;
                        totalSnore = 0;
                        totalAntiSnore = 0;
                        totalMove = 0;
                    }
                }
            };

            timer.schedule(task, 1500, 1500);
        } else if (data.length == 9 && data[2] == (byte) 0x86) {
            // A 9-byte frame with 0x86 at index 2 carries the device's current time in bytes 3 to
            // 6. It is parsed base 16 the same way as the start time, and shown when positive.
            String s="";
            for (int i = 3; i < 7; i++) {
                s = s + String.format("",(data[i]));
            }
            if(s.length()>2){
                currentTime = Integer.parseInt(s,16);
                Log.e(TAG, "====broadcastUpdate>>>>>>> " + MyDateUtil.longTOString3(currentTime));
                if(currentTime>0){
                    sendMsg(BLE_CURRENTDATE, currentTime);
                }
            }
        }

    }

    private synchronized void resolveBPData(byte[] data) {
        String x = "";
        // Only 20-byte frames are processed. Other lengths are dropped without logging.
        if (data.length == 20) {

            ArrayList<Float> arrayList = new ArrayList<>();
            int head = (data[0] & 0xff);
            int tail = (data[1] & 0xff);
            int envir = (data[2] & 0xff);

            // The file line is the current time followed by all 20 bytes as unsigned decimals,
            // each ending with a comma.
            x = CreateFiles.getNowTime(new Date()) + ",";
            for (int i = 0; i < data.length; i++) {
                x = x + (data[i] & 0xff) + ",";
            }
            Log.e(TAG, "saveDataToFile=="+x);
            CreateFiles.print2(x, fileName);


            // A frame starting 0x55 0xAA (85, 170) is a status frame, not wave data.
            if (head == 85 && tail == 170) {
                setData(data);
            } else {
                // Devices that isEqual200hz matches give 20 samples per frame. For other devices
                // byte 0 is skipped, giving 19.
                if (SampleGattAttributes.isEqual200hz(deviceName)) {
                    for (int i = 0; i < data.length; i++) {
                        arrayList.add((data[i] & 0xff) * 1.0f);
                    }
                } else {
                    for (int i = 1; i < data.length; i++) {
                        arrayList.add((data[i] & 0xff) * 1.0f);
                    }
                }

                if (isFinish1) {
                    // Samples are appended while drawing is enabled, even between redraws, and the
                    // next draw shows them all.
                    heartbeatList.addAll(arrayList);
                    // Redraws at most twice a second. Frames arriving in between only add samples
                    // to the list.
                    if (System.currentTimeMillis() - brLineTime > 500) {
                        brLineTime = System.currentTimeMillis();
                        drawDataLine(canvas1, heartbeatList, sv1, mHolder1, 0);
                    }
                }


            }
        }
    }
}
