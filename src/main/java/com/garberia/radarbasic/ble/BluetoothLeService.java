/*
 * Runs as an Android service that finds a matching Bluetooth Low Energy device, connects to it
 * over GATT and exchanges short byte messages with one characteristic. onStart builds the GATT
 * callback, registers mGattUpdateReceiver and calls initBLE, which starts a timed scan; when the
 * timer runnable fires, setBLEService and connect open a GATT connection to a found device. GATT
 * callbacks turn events into local broadcasts that the service's own receiver handles: it updates
 * the static flags, enables notifications after service discovery, writes the first command and
 * forwards result codes to handlerDev. Static fields such as BTState, isOnServiceConnected and
 * mBluetoothDeviceAddress hold the connection state that callers read.
 */
package com.garberia.radarbasic.ble;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.garberia.radarbasic.webservice.AppConstant;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙通讯服务类
 */
public class BluetoothLeService extends Service {

    // TAG机制
    private static final String TAG = BluetoothLeService.class.getSimpleName();

    // 系统蓝牙设备
    private BluetoothAdapter mBluetoothAdapter;
    // 连接设备标识
    public static String mBluetoothDeviceAddress = null;
    // 蓝牙设备名
    private String deviceName;
    // BluetoothGatt通用属性配置接口连接服务
    private BluetoothGatt mBluetoothGatt;

    // 蓝牙连接状态
    public static final String ACTION_GATT_CONNECTED = "com.garberia.radarbasic.ble.ACTION_GATT_CONNECTED";
    /**
     * Each of these action strings is sent by broadcastUpdate and also added in getFilter, so the
     * service receives its own broadcasts through mGattUpdateReceiver on the main thread.
     */
    public static final String ACTION_GATT_DISCONNECTED = "com.garberia.radarbasic.ble.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.garberia.radarbasic.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.garberia.radarbasic.ble.ACTION_DATA_AVAILABLE";
    /**
     * EXTRA_DATA_B carries the raw bytes of the tracked characteristic; EXTRA_DATA_W carries text
     * plus a hex dump for any other characteristic.
     */
    public final static String EXTRA_DATA_B = "com.garberia.radarbasic.ble.EXTRA_DATA_BYTE";
    public final static String EXTRA_DATA_W = "com.garberia.radarbasic.ble.EXTRA_DATA_WEIGHT";
    public final static String EXTRA_DATA_R = "com.garberia.radarbasic.ble.EXTRA_DATA_RESISTOR";

    // BluetoothGatt通用属性配置接口连接回调
    private BluetoothGattCallback mGattCallback;

    // 扫描状态
    private boolean mScanning = false;
    // 扫描handler
    private Handler handler = new Handler();

    // 对外开放的接口
    // 蓝牙状态：1.未连接 2.已发现服务 3.已连接 4.无蓝牙或版本不符合
    public static int BTState = 1;
    // service是否绑定成功
    public static boolean isOnServiceConnected = false;
    // 蓝牙是否搜寻到　服务
    public static boolean foundService = false;
    // 蓝牙连接是否有异常
    public static boolean iserror = false;
    // 否重新连接中
    public static boolean isDisconnect = false;
    /**
     * 是否连接过
     */
    public static boolean isconnectBle = false;
    // 蓝牙电池电量
    public static int BTBattery = 0;
    public static int TEMPSTATE = 0;

    // 是否存活
    private boolean isExist = true;
    // 取消蓝牙扫描
    private boolean isCancel = false;
    // 灭屏不断蓝牙，设置WakeLock
    private PowerManager.WakeLock wakeLock = null;
    // 系统蓝牙状态改变计数，满2清零
    private int isSetBlue = 0;

    // 发送数据
    public Object obStr = "0";

    /**
     * Set back to true by cleanTempValue, clearBT and cancelToScan.
     */
    protected boolean isOpenSetTimer = true;

    // Handler常量
    protected final int SETSEVICECONNECT = 1111;

    /**
     * isfirst and loadCount are reset by cleanTempValue; loadCount counts ACTION_DATA_AVAILABLE
     * broadcasts since then, and reaching 2 only writes a log line.
     */
    protected boolean isfirst = true;
    private long loadCount = 0;

    // Handler 蓝牙连接,扫描回调
    public static void sendMsg(int what, Handler handler, Object obj) {

        // A fresh Message is built for each call; an int argument is autoboxed, so a receiver
        // reads -1 as an Integer in msg.obj.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    // 蓝牙扫描回调
    protected BluetoothAdapter.LeScanCallback mLeScanCallback;

    /**
     * onLeScan can arrive off the main thread, so each result is posted to handler, which was
     * created with the service on the main thread; that way Utils list updates happen on the same
     * thread as the scan timeout runnable.
     */
    private void setLeScanCallback() {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi,
                                 byte[] scanRecord) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        String name = device.getName();
                        Log.e("muk", "=====搜索");
                        // Devices that advertise no name are skipped, and names are trimmed before
                        // SampleGattAttributes.isEqualName decides whether the device and its rssi
                        // go to Utils.addBleList.
                        if (name == null)
                            return;
                        deviceName = name.trim();
                        Log.e("muk", "=====查找=======" + deviceName);

                        if (SampleGattAttributes.isEqualName(deviceName)) {
                            Utils.addBleList(device, rssi);// 添加到列表
                        }

                    }
                });
            }
        };
    }
    /**
     * Sent once per connection: the receiver calls this on the first ACTION_DATA_AVAILABLE after
     * service discovery, guarded by isconnectBle.
     */
    private void setMatchingBle() {
        Log.e("gh", "setMatchingBle...写入数据///////////////////////////////////////////////////////////////////////////////////////////////");
        writeCharacteristic(SampleGattAttributes.data2);
    }

    /**
     * The public command writers each send one fixed SampleGattAttributes array and drop the
     * boolean that writeCharacteristic returns.
     */
    public void setWifiSta() {
        Log.e("gh", "setNodataBle...写入数据///////////////////////////////////////////////////////////////////////////////////////////////");
        writeCharacteristic(SampleGattAttributes.data);
    }

    public void setNodataBle() {
        Log.e("gh", "setNodataBle...写入数据///////////////////////////////////////////////////////////////////////////////////////////////");
        writeCharacteristic(SampleGattAttributes.data3);
    }

    public void setHavedataBle() {
        Log.e("gh", "setHavedataBle...写入数据///////////////////////////////////////////////////////////////////////////////////////////////");
        writeCharacteristic(SampleGattAttributes.data4);
    }

    /**
     * Clearing mBluetoothDeviceAddress makes the next connect build a new GATT connection instead
     * of reusing the old one, and it resets the per-connection counters.
     */
    private void cleanTempValue() {
        mBluetoothDeviceAddress = null;
        deviceName = "";
        loadCount = 0;
        isfirst = true;
        isOpenSetTimer = true;
    }

    /**
     * 数据处理
     */
    private String setValue(String datas) {
        // Left-pads with zeros to eight characters, for example "101" becomes "00000101". Strings
        // of length 0 or of 8 or more take the default branch and come back unchanged; a null
        // argument throws at data.length().
        String data = datas;
        int length = data.length();
        Log.e("muk", length + "data...." + data);
        switch (length) {
            case 1:
                data = "0000000" + data;
                break;
            case 2:
                data = "000000" + data;
                break;
            case 3:
                data = "00000" + data;
                break;
            case 4:
                data = "0000" + data;
                break;
            case 5:
                data = "000" + data;
                break;
            case 6:
                data = "00" + data;
                break;
            case 7:
                data = "0" + data;
                break;

            default:
                break;
        }

        return data;
    }

    /**
     * 转换2进制显示
     */
    private String print(int b) {
        // Builds a 32-character binary string, most significant bit first. Shift binds tighter
        // than &, so each test is b & (1 << i); for 5 the result is 29 zeros followed by "101".
        String valu = "";
        for (int i = 31; i >= 0; i--) {
            if ((b & 1 << i) != 0) {
                valu += "1";
            } else {
                valu += "0";
            }
        }
        return valu;
    }

    public static String byteToBit(int dig) {

        // Takes only the low eight bits, most significant first, because >> binds tighter than &.
        // For example 0xA5 gives "10100101", and a byte of -1 gives "11111111", since its higher
        // sign bits are never looked at.
        String isp = (dig >> 7 & 0x1) + "" + (dig >> 6 & 0x1) + "" + (dig >> 5 & 0x1) + "" + (dig >> 4 & 0x1) + "" + (dig >> 3 & 0x1) + "" + (dig >> 2 & 0x1) + "" + (dig >> 1 & 0x1) + "" + (dig >> 0 & 0x1);

        return isp;
    }

    /**
     * 2进制转换16进制
     */
    public static String binaryString2hexString(String bString) {
        // Input length must be a positive multiple of 8, otherwise null is returned. Each group of
        // four characters becomes one lowercase hex digit, so "10100101" gives 'a' from 1010 and
        // '5' from 0101, that is "a5".
        if (bString == null || bString.equals("") || bString.length() % 8 != 0)
            return null;
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                iTmp += Integer.parseInt(
                        bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }

    /**
     * Only 4 or 8 character strings are converted, and any other length gives 0. In the 8-bit case
     * a leading '1' means a negative value: "11111111" parses as 255, and 255 - 256 = -1. A 4-bit
     * string such as "1010" gives 10.
     */
    public static byte BitToByte(String Bit) {
        byte btRet = 0;
        if (Bit == null) {
            return btRet;
        }
        int len = Bit.length();
        if (len != 4 && len != 8)
            return 0;
        if (len == 8) {// 8 bit处理
            if (Bit.charAt(0) == '0') {// 正数
                btRet = (byte) Integer.parseInt(Bit, 2);
            } else {// 负数
                btRet = (byte) (Integer.parseInt(Bit, 2) - 256);
            }
        } else {// 4 bit处理
            btRet = (byte) Integer.parseInt(Bit, 2);
        }
        return btRet;
    }

    // 初始化当前版本
    public void initBLE() {

        // clearBT runs first so that any recorded connection attempt and the running scan are
        // reset before a new scan starts.
        clearBT();

        // 判断当前硬件条件是否支持蓝牙低功耗
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // State 4 tells callers that BLE cannot be used on this device.
            BTState = 4;
            return;
        }

        // 获取蓝牙管理BluetoothManager
        if (mBluetoothManager == null) {
            // The manager and adapter are looked up once and reused by later initBLE calls.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }

        // 获取蓝牙适配器BluetoothAdapter
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }

        if (mBluetoothAdapter == null) {
            Log.e("test", "mBluetoothAdapter == null");
            BTState = 4;
            return;
        }
        // The scan callback is rebuilt on each call, and the scan runs for the current
        // SCAN_PERIOD.
        setLeScanCallback();// 扫描回调
        scanLeDevice(true);
    }


    /**
     * 清除蓝牙缓存
     */
    public void clearBT() {
        // API level 18 is where the startLeScan and stopLeScan calls used here first appear. From
        // 18 up, the reset only happens when a connection attempt has been recorded
        // (isOnServiceConnected), and in that case isCancel is cleared too.
        if (getAndroidSDKVersion() >= 18) {
            Log.e("test", "clearBT =清除蓝牙。停止搜索= isOnServiceConnected::" + isOnServiceConnected);
            if (isOnServiceConnected) {
                isCancel = false;
                isOnServiceConnected = false;
                foundService = false;
                scanLeDevice(false);
                BTState = 1;
                isOpenSetTimer = true;
            }
        } else {
            BTState = 4;
        }
    }

    /**
     * Scan length in milliseconds: onStart sets 3000, and automatic rescans after a disconnect use
     * 1000.
     */
    public long SCAN_PERIOD = 5000;

    /**
     * 蓝牙扫描
     */
    protected void scanLeDevice(final boolean enable) {

        // Both branches need the adapter, so scanning is a no-op until initBLE or initialize has
        // found it.
        if (mBluetoothAdapter == null)
            return;

        if (enable) {
            // After cancelToScan, enabling a scan does nothing until isCancel is cleared, by
            // newToScan or by clearBT while a connection attempt is recorded.
            if (isCancel)
                return;

            Log.e(TAG, "开启蓝牙扫描----------");
            mScanning = true;

            mBluetoothAdapter.startLeScan(mLeScanCallback);

            // The delayed runnable ends the scan and picks a device; without it the scan would run
            // on and nothing would connect.
            handler.postDelayed(runnable, SCAN_PERIOD);

        } else {
            if (mLeScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            Log.e(TAG, "scanLeDevice关闭蓝牙扫描----------");
            mScanning = false;

            // Removing the pending runnable stops a manually cancelled scan from auto-connecting
            // when its timer would have expired.
            handler.removeCallbacks(runnable);
        }
    }

    Runnable runnable = new Runnable() {
        // 扫描时间到，停止扫描并连接找到的设备
        @Override
        public void run() {

            // Runs on handler's thread, the same one that fills Utils.lisBles in the scan
            // callback.
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            Log.e(TAG, "蓝牙扫描 完成---size  " + Utils.lisBles.size());
            // When the scan time runs out, the found list is announced
            // (HANDLER_BLEMAC_UPDATE_LIST), then a single match is connected at once. With several
            // matches, the list is reordered first and entry 0 is used. With none, only the
            // HANDLER_BLEMAC_SIZE_ZERO message is sent.
            if (Utils.lisBles.size() > 0) {
                sendMsg(AppConstant.HANDLER_BLEMAC_UPDATE_LIST, handlerDev, 0);
            }
            if (Utils.lisBles.size() == 1) {
                setBLEService(Utils.lisBles.get(0).get_device().getAddress());
            } else if (Utils.lisBles.size() > 1) {
                Utils.getBleList();// 重新排序
                setBLEService(Utils.lisBles.get(0).get_device().getAddress());
            } else {
                sendMsg(AppConstant.HANDLER_BLEMAC_SIZE_ZERO, handlerDev, 0);
            }
        }
    };
    Handler handlerDev;

    /**
     * clearBT alone leaves isCancel set when no connection attempt was recorded, so it is cleared
     * here before the scan starts.
     */
    public void newToScan() {
        clearBT();
        isCancel = false;
        scanLeDevice(true);
    }

    /**
     * With isCancel set, every later scanLeDevice(true) returns early, including the one initBLE
     * starts after a disconnect, until newToScan or clearBT clears it.
     */
    public void cancelToScan() {
        isCancel = true;
        foundService = false;
        scanLeDevice(false);
        BTState = 1;
        isOpenSetTimer = true;
    }

    /**
     * Parses the string Build.VERSION.SDK; a value that is not numeric yields 0, which clearBT
     * treats as below 18.
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    // 连接蓝牙
    public synchronized void setBLEService(String BLEAddress) {
        System.out.println("mScanning.1..:" + mScanning);
        if (mScanning)
            scanLeDevice(false);
        Log.e("tets", "连接地址isOnServiceConnected 1..." + isOnServiceConnected);
        if (!isOnServiceConnected) {
            isOnServiceConnected = connect(BLEAddress);
            Log.e("tets", "连接地址isOnServiceConnected 2..." + isOnServiceConnected);
        }
    }

    // BluetoothManager通用属性配置管理
    private BluetoothManager mBluetoothManager;

    // 广播监听
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            System.out.println("action..." + action);
            if (ACTION_GATT_CONNECTED.equals(action)) {
                // 连接上服务，发送广播，搜索服务
                Log.e("gh", "ACTION_GATT_CONNECTED.../搜索蓝牙//////////");

                // Service discovery was already started in onConnectionStateChange; this only
                // records the state.
                BTState = 3;

            } else if (ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.e("gh", "ACTION_GATT_DISCONNECTED...关闭蓝牙///////////");

                BTState = 1;
                Log.e("lgc", "关闭蓝牙==============" + isExist);

                // Order matters: disconnect and close release the GATT object, and cleanTempValue
                // clears the stored address so the next connect creates a new connection.
                disconnect();
                close();
                cleanTempValue();

                // Reconnection is automatic only while the adapter is on and the service is still
                // alive; onDestroy sets isExist to false to stop it. initBLE calls clearBT, which
                // reopens the setBLEService gate for the 1000 ms rescan.
                if (mBluetoothAdapter.isEnabled() && isExist) {
                    SCAN_PERIOD = 1000;// 1000 毫秒
                    initBLE();

                }

                // isDisconnect stays true for 500 ms, and a Timer thread clears it afterwards.
                isDisconnect = true;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isDisconnect = false;
                    }
                }, 500);

            } else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // 发现服务，获取服务列表 发送数据接口
                Log.e("gh", "ACTION_GATT_SERVICES_DISCOVERED...发现蓝牙///////////"
                );

                BTState = 2;

                // The flag makes the first ACTION_DATA_AVAILABLE of this connection send the
                // matching command.
                isconnectBle = true;
                // This enables notifications on the tracked characteristic, and the descriptor
                // write then leads to the first read.
                displayGattServices(getSupportedGattServices());
                foundService = true;

            } else if (ACTION_DATA_AVAILABLE.equals(action)) {
                // 发送数据接口　自定接口显示数据（Service开放读取）
                Log.e("gh", "ACTION_DATA_AVAILABLE...传输数据///////////"
                );
                BTState = 2;
                if (isconnectBle) {
                    isconnectBle = false;
                    setMatchingBle();
                }
                final byte[] datas = intent.getExtras().getByteArray(
                        EXTRA_DATA_B);


                // Counted before the payload is checked, so empty or invalid payloads count as
                // well.
                loadCount++;
                if (loadCount == 2) {
                    Log.e("gh", "发送完成...完成///////////"
                    );
                }


                // Codes sent to handlerDev: HANDLER_BLEMAC_WRITEOK with 1 when a single byte
                // equal to 1 arrives; HANDLER_BLEMAC_WRITE with -2 for any other single byte,
                // and with -1 for a missing value or one longer than a byte. Elsewhere,
                // HANDLER_BLEMAC carries the device address and HANDLER_BLEMAC_SIZE_ZERO with 0
                // means the scan found nothing.
                if (datas == null) {
                    sendMsg(AppConstant.HANDLER_BLEMAC_WRITE, handlerDev, -1);
                } else {

                    // A single byte of 1 maps to the success message, as laid out in the code list
                    // above.
                    if (datas.length == 1) {

                        Log.e("datas", "datas::" + datas[0]);
                        if (datas[0] == 1) {
                            //1 有数据
                            sendMsg(AppConstant.HANDLER_BLEMAC_WRITEOK, handlerDev, 1);
                        } else {
                            sendMsg(AppConstant.HANDLER_BLEMAC_WRITE, handlerDev, -2);
                        }


                    } else {
                        Log.e("datas", "datas::" + datas[0]);
                        sendMsg(AppConstant.HANDLER_BLEMAC_WRITE, handlerDev, -1);
                    }
                }
            } else if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED"
                    .equals(action)) {
                Log.e("lgc",
                        "----------------CONNECTION_STATE_CHANGED=====蓝牙状态发生改变1=========---------------------");
            } else if ("android.bluetooth.adapter.action.STATE_CHANGED"
                    .equals(action)) {
                // The counter pairs adapter state broadcasts: on the first of a pair, if the
                // adapter is already off, connection values are cleared; the second of the pair
                // resets the count to 0.
                isSetBlue += 1;
                Log.e("lgc",
                        "-----------------STATE_CHANGED=====蓝牙状态发生改变2=========--很奇怪耶------------------------------");
                if (isSetBlue == 1 && !mBluetoothAdapter.isEnabled()) {
                    cleanTempValue();
                }
                if (isSetBlue == 2) {
                    isSetBlue = 0;
                }
            }
        }
    };

    /**
     * The two system actions match the string literals compared in onReceive:
     * BluetoothAdapter.ACTION_STATE_CHANGED and the A2DP connection state action.
     */
    private IntentFilter getFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter
                .addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        return intentFilter;
    }

    // 显示服务connectionUUID,SampleGattAttributes:服务UUID定义列表
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // getSupportedGattServices returns null once the GATT connection is closed.
        if (gattServices == null)
            return;

        System.err.println("ACTION_GATT_SERVICES_DISCOVERED"
        );

        Log.e("tets", "tets/..displayGattServices.................."
        );

        // 找到第一个匹配的特征后结束全部查找
        services:
        for (BluetoothGattService gattService : gattServices) {

            // uuid is reused: it holds the service UUID first, then each characteristic UUID that
            // is tested.
            String uuid = gattService.getUuid().toString();
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            System.err.println("uuid：：" + uuid
            );

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid().toString();
                System.err.println("------uuid：：" + uuid);

                // Only this characteristic gets notifications and an initial read, which
                // onDescriptorWrite issues once the notification write is done (GATT runs one
                // operation at a time). The labeled break ends both loops at the first match.
                if (uuid.equals("6e400080-b5a3-f393-e0a9-e50e24dcca9e")) {

                    setCharacteristicNotification(gattCharacteristic, true);
                    System.err.println("-----------------1------------------");
                    break services;
                }

            }

        }

    }

    /**
     * 设置char的通知让app显示
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Without an open GATT connection there is nothing to subscribe to.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            Log.e("tets", "tets/....setCharacteristicNotification........."
                    + "null.......");
            return;
        }

        Log.e("tets", "characteristic.getUuid().toString()：：" + "end"
                + characteristic.getUuid().toString());

        // This call only switches on local delivery of notifications; the device starts sending
        // them only after the descriptor write below.
        boolean isEnableNotification = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        Log.e("tets", "发送通知的情况::::::" + isEnableNotification);


        if ("6e400080-b5a3-f393-e0a9-e50e24dcca9e".equals(characteristic
                .getUuid().toString())) {
            // 0x2902 is the standard Client Characteristic Configuration descriptor; if the
            // characteristic lacks it, no descriptor write happens, so onDescriptorWrite never
            // issues the first read.
            BluetoothGattDescriptor enabledescriptor = characteristic
                    .getDescriptor(UUID
                            .fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (enabledescriptor != null) {

                // Enabling writes ENABLE_NOTIFICATION_VALUE, and disabling writes two zero bytes.
                enabledescriptor
                        .setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : new byte[]{0x00, 0x00});
                // The write is asynchronous; its outcome comes through onDescriptorWrite.
                boolean isWriteDescriptor = mBluetoothGatt.writeDescriptor(enabledescriptor);

                if (isWriteDescriptor) {
                    Log.e("tets", "写入       mBluetoothGatt.writeDescriptor==true");
                } else {
                    Log.e("tets", "写入       mBluetoothGatt.writeDescriptor==false");
                }

            }
        }

    }

    // 读取　char 数据
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        Log.e("test", "readCharacteristic");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }

        // The value comes back later through onCharacteristicRead, which broadcasts
        // ACTION_DATA_AVAILABLE.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * 写数据
     */

    public boolean writeCharacteristic(byte[] temp) {

        Log.e("test", "writeCharacteristic");
        // Returns false only for these preconditions. Otherwise it returns true once the write is
        // issued, whatever mBluetoothGatt.writeCharacteristic reported, and that result is only
        // logged.
        if (mBluetoothAdapter == null || mBluetoothGatt == null || temp == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return false;
        }

        // Requires that service SeviceIDfbb0 has been discovered, so commands belong after
        // ACTION_GATT_SERVICES_DISCOVERED.
        BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(
                UUID.fromString(SampleGattAttributes.SeviceIDfbb0)).getCharacteristic(UUID.fromString("6e400080-b5a3-f393-e0a9-e50e24dcca9e"));
        // After a successful write, onCharacteristicWrite broadcasts ACTION_DATA_AVAILABLE with
        // the value just written, so the receiver also sees the service's own commands.
        characteristic.setValue(temp);
        Log.e("test", "writeCharacteristic：：" + "end "
                + mBluetoothGatt.writeCharacteristic(characteristic));

        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 获得唤醒锁
     */
    private void acquireWakeLock() {
        // A partial wake lock keeps the CPU running with the screen off, so the connection
        // survives; it is taken only once.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
                    .getCanonicalName());
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Releasing only a lock that is held avoids an exception from releasing twice.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {

        Log.e(TAG, "蓝牙线程开始 onStart~~~");

        super.onStart(intent, startId);

        // mGattCallback stays null when BLE is unsupported, and initBLE then stops with BTState 4
        // before any connection.
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            setBluetoothGattCallback();// 回调
        }

        SCAN_PERIOD = 3000;// 搜索时间
        // The receiver must be registered before initBLE so that no broadcast from the scan or
        // connection is missed.
        registerReceiver(mGattUpdateReceiver, getFilter());
        // 处理蓝牙
        initBLE();

        acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isExist is cleared before clearBT and close so that a late disconnect broadcast does not
        // start a new scan.
        isExist = false;
        stopSelf();

        releaseWakeLock();
        clearBT();
        close();

        if (mGattUpdateReceiver != null) {
            unregisterReceiver(mGattUpdateReceiver);
        }
    }

    /**
     * 蓝牙广播
     */
    private void broadcastUpdate(final String action) {
        // Used for state changes that need no payload.
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {

        Intent intent = new Intent(action);
        Log.e("test", "====broadcastUpdate" + action);

        if ("6e400080-b5a3-f393-e0a9-e50e24dcca9e".equals(characteristic
                .getUuid().toString())) {

            // Bit 0x01 of the properties only picks which log text is written.
            final int flag = characteristic.getProperties();
            if ((flag & 0x01) != 0) {
                Log.e("test", "UINT16.");
            } else {
                Log.e("test", "UINT8.");
            }
            final byte[] datas = characteristic.getValue();
            Log.e("test", "datas" + datas[0]);
            intent.putExtra(EXTRA_DATA_B, datas);
            // Every value from the tracked characteristic also sends HANDLER_BLEMAC with the
            // current device address.
            sendMsg(AppConstant.HANDLER_BLEMAC, handlerDev, mBluetoothDeviceAddress);//连接状态
        } else {

            // Other characteristics are sent as text plus hex; for bytes {0x31, 0x32} EXTRA_DATA_W
            // is "12\n31 32 ".
            final byte[] data = characteristic.getValue();

            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(
                        data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                intent.putExtra(
                        EXTRA_DATA_W,
                        new String(data) + "\n"
                                + stringBuilder.toString());

            }
        }

        // Always sent, even when no extra was added because the value was empty.
        sendBroadcast(intent);
    }

    // 返回LocalBinder继承类接口
    public class LocalBinder extends Binder {
        /**
         * Returns the service instance itself, so a client bound in the same process can call its
         * public methods directly.
         */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.e("test", "onUnbind");

        // Unbinding closes the GATT connection; the scan and the receiver stay active until
        // onDestroy.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * 初始化service
     */
    public boolean initialize() {

        // Unlike initBLE, this refreshes the adapter every time and never starts a scan.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * 连接
     *
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */

    public boolean connect(final String address) {
        // Returns true only if a connection attempt was started; the outcome arrives later in
        // onConnectionStateChange.
        if (mBluetoothAdapter == null || address == null) {
            Log.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device. Try to reconnect.
        if (mBluetoothDeviceAddress != null
                && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.e(TAG, "Trying to use an existing mBluetoothGatt for connection.");

            // Reuses the open GATT object when the same address is requested again and close has
            // not run yet.
            if (mBluetoothGatt.connect()) {

                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            Log.e(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // autoConnect false asks for a direct connection now rather than waiting for the device to
        // appear.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.e(TAG, "Trying to create a new connection.");

        // The address is stored before the connection is confirmed; broadcastUpdate sends it to
        // handlerDev with each tracked value.
        mBluetoothDeviceAddress = address;

        return true;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Log.e("test", " mBluetoothGatt.disconnect()");
        // The result comes back as STATE_DISCONNECTED, and the receiver then closes and rescans.
        mBluetoothGatt.disconnect();
    }

    /**
     * 释放BluetoothGatt
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        Log.e("test", "mBluetoothGatt.close()");
        mBluetoothGatt.close();
        // Setting it to null makes later calls report not initialized and makes connect build a
        // new connection.
        mBluetoothGatt = null;
    }

    // 接收　服务自带事件回调
    private void setBluetoothGattCallback() {
        mGattCallback = new BluetoothGattCallback() {
            // 当蓝牙的连接状态发生改变的时候，会触发此方法
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                int newState) {

                String intentAction;
                Log.e(TAG, "onConnectionStateChange:-改变--" + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    intentAction = ACTION_GATT_CONNECTED;
                    // The broadcast goes out first, then discovery starts on the stored
                    // mBluetoothGatt; its result comes in onServicesDiscovered.
                    broadcastUpdate(intentAction);
                    Log.e(TAG, "Attempting to start service discovery:"
                            + mBluetoothGatt.discoverServices());

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    intentAction = ACTION_GATT_DISCONNECTED;
                    System.err.println("Disconnected from GATT server.");
                    broadcastUpdate(intentAction);
                }
            }

            // 蓝牙扫描到服务了。
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                System.out.println("onServicesDiscovered..............============="
                );
                Log.e(TAG, "onServicesDiscovered:---");

                // On failure the status is only logged, so notifications are never enabled for
                // this connection.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                } else {
                    Log.e(TAG, "onServicesDiscovered 有异常出现: " + status);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
                System.out.println("onCharacteristicChanged..............==============="
                );

                Log.e(TAG, "onCharacteristicChanged:");

                // Notifications from the device go through the same broadcast path as reads and
                // writes.
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic, int status) {

                System.out.println("onCharacteristicRead..............=========="
                );

                Log.e("test", "onCharacteristicRead---");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.e("test", "BluetoothGatt.GATT_SUCCESS");
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                }
            }

            /**
             * Callback indicating the result of a characteristic write following
             * a call to {@link BluetoothGatt#writeCharacteristic}.
             */
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);

                System.out.println("onCharacteristicWrite......接收........=========="
                );

                Log.e("test", "onCharacteristicWrite----");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.e("test", "BluetoothGatt.GATT_SUCCESS");
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                }
            }

            /**
             * Callback indicating the result of a descriptor write operation.
             */
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt,
                                          BluetoothGattDescriptor descriptor, int status) {
                Log.e("test", "onDescriptorWrite--");

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.e(TAG, "Callback: Wrote GATT Descriptor successfully.");
                } else {
                    Log.e(TAG,
                            "Callback: Error writing GATT Descriptor: " + status);
                }
                // The first read is requested even when the descriptor write failed, so the
                // receiver still gets an initial value.
                readCharacteristic(descriptor.getCharacteristic());
            }
        };
    }

    /**
     * 获取已发现的服务列表
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns the services found by the last discovery, or null once the connection is closed.
        if (mBluetoothGatt == null)
            return null;
        return mBluetoothGatt.getServices();
    }


    /**
     * All status messages (HANDLER_BLEMAC to HANDLER_BLEMAC_SIZE_ZERO, and
     * HANDLER_BLEMAC_UPDATE_LIST when a scan found radars) go to this handler.
     * Until it is set, they are dropped.
     */
    public void setHandlerDev(Handler handler) {
        handlerDev = handler;
    }


}
