/*
 * Scans for three seconds for radars whose names match, connects to the chosen address, turns on
 * notifications for the wave characteristic and sends each notified frame to the handlers.
 * Connection state lives in static fields that other code reads without binding. Scan results,
 * connection changes and frames are all posted to handler, so they run one at a time on the
 * service's thread, which is also where mBluetoothGatt is read. setBLEService needs
 * mBluetoothAdapter, which onStartCommand or initialize sets. close clears the connection, so
 * callbacks and frames that arrive afterwards are dropped.
 */
package com.garberia.radarbasic.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.garberia.radarbasic.util.MyHandlerUtil;
import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.webservice.AppConstant;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 监测界面的蓝牙服务：扫描雷达到 Utils.lisBles，连接选中的雷达，把 6e400003 的每一帧交给界面。
 * Status frames (55 AA …) go to the main handler as 999; each 20-byte wave frame goes to the
 * calculation handler as 100 (the 20 values unsigned) and to the main handler as its heart (888)
 * and breathing (666) samples.
 */
public class BluetoothLeService2 extends Service {

    // 蓝牙状态：1.未连接 2.已连接有数据 3.连接中 4.无蓝牙或版本不符合
    public static int BTState = 1;
    public static String mBluetoothDeviceAddress = null;
    // 连接是否意外断开
    public static boolean isDisconnect = false;
    private static final long SCAN_PERIOD = 3000;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Created along with the service on the main thread, so every runnable posted here runs there,
     * one after another.
     */
    private final Handler handler = new Handler();
    private Handler handlerDev;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private boolean mScanning = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService2 getService() {
            return BluetoothLeService2.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setHandlerDev(Handler handler) {
        handlerDev = handler;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // State 4 when the phone lacks BLE or has no adapter. No scan starts then, and no scan-end
        // message is sent.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || !initialize()) {
            BTState = 4;
        } else {
            BTState = 1;
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            // The scan is stopped either by scanEnd after the scan period or earlier by
            // cancelToScan when a device is chosen.
            handler.postDelayed(scanEnd, SCAN_PERIOD);
        }
        return START_NOT_STICKY;
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> handler.post(() -> {
        // Only named devices whose trimmed name matches are added; devices that advertise no name
        // are skipped.
        if (device.getName() != null && SampleGattAttributes.isEqualName(device.getName().trim())) {
            Utils.addBleList(device, rssi);
        }
    });

    // 扫描结束：找到雷达发 1006，否则发 HANDLER_BLEMAC_SIZE_ZERO
    private final Runnable scanEnd = () -> {
        cancelToScan();
        // Sent to the handler given to setHandlerDev, with 1006 when at least one radar was found.
        BluetoothLeService.sendMsg(Utils.lisBles.isEmpty() ? AppConstant.HANDLER_BLEMAC_SIZE_ZERO : 1006, handlerDev, 0);
    };

    public void cancelToScan() {
        // Removing scanEnd first keeps a scan that was already stopped from later sending a
        // scan-end message.
        handler.removeCallbacks(scanEnd);
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    public void setBLEService(BluetoothDevice device) {
        setBLEService(device.getAddress());
    }

    public void setBLEService(String address) {
        cancelToScan();
        // Any earlier connection is closed first, so only one GATT is open and only its callbacks
        // pass the gatt check.
        close();
        BTState = 3;
        isDisconnect = false;
        mBluetoothDeviceAddress = address;
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
    }

    /** Writes a command to the radar's command characteristic 6e400002. */
    public boolean writeCharacteristic(byte[] value) {
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.SeviceIDfbb0));
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(UUID.fromString(SampleGattAttributes.Gatt80));
        // False when there is no connection, services have not been discovered yet, or the radar
        // lacks the characteristic.
        if (c == null) {
            return false;
        }
        c.setValue(value);
        return mBluetoothGatt.writeCharacteristic(c);
    }

    public void close() {
        // The field is cleared before disconnecting, so this gatt's own disconnect callback fails
        // the gatt check. A deliberate close therefore never sends BLE_DIS, and dispatch drops any
        // frames still queued.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelToScan();
        close();
        BTState = 1;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> {
                // Events from a GATT that was closed or replaced are ignored.
                if (gatt != mBluetoothGatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Discovery leads to onServicesDiscovered, which turns on notifications.
                    // BTState stays 3 until the first frame arrives.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // 连接丢失：通知界面结束本次监测
                    close();
                    BTState = 1;
                    isDisconnect = true;
                    BluetoothLeService.sendMsg(SettingUtil.BLE_DIS, MyHandlerUtil.newInstance().getMainHandler(), null);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID.fromString(SampleGattAttributes.SeviceIDfbb0));
            BluetoothGattCharacteristic wave = service == null ? null : service.getCharacteristic(UUID.fromString(SampleGattAttributes.WAVE_DATA));
            // Notifications need both the local flag and the descriptor write. If the service,
            // characteristic or descriptor is missing, nothing is enabled and no frames come.
            BluetoothGattDescriptor cccd = wave == null ? null : wave.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            if (cccd != null) {
                gatt.setCharacteristicNotification(wave, true);
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(cccd);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (SampleGattAttributes.WAVE_DATA.equals(characteristic.getUuid().toString())) {
                // Copied before posting, so the frame handled later still holds the bytes of this
                // notification.
                byte[] frame = characteristic.getValue().clone();
                handler.post(() -> dispatch(frame));
            }
        }
    };

    private void dispatch(byte[] frame) {
        if (mBluetoothGatt == null) {
            return; // 已关闭连接后到达的帧
        }
        BTState = 2;
        Handler main = MyHandlerUtil.newInstance().getMainHandler();
        // Status frames are recognised by their first two bytes, whatever their length. Other
        // frames are used only at exactly 20 bytes, and any other length is dropped.
        if (frame.length >= 2 && (frame[0] & 0xFF) == 0x55 && (frame[1] & 0xFF) == 0xAA) {
            BluetoothLeService.sendMsg(999, main, frame);
        } else if (frame.length == 20) {
            ArrayList<Integer> values = new ArrayList<>();
            ArrayList<Float> breathing = new ArrayList<>();
            ArrayList<Float> heart = new ArrayList<>();
            for (int i = 0; i < frame.length; i++) {
                // Bytes are read unsigned, so 0xC8 becomes 200 rather than -56. Bytes 0 to 9 are
                // breathing and bytes 10 to 19 are heart.
                values.add(frame[i] & 0xFF);
                (i < 10 ? breathing : heart).add((float) (frame[i] & 0xFF));
            }
            BluetoothLeService.sendMsg(100, MyHandlerUtil.newInstance().getCalcHandler(), values);
            BluetoothLeService.sendMsg(888, main, heart);
            BluetoothLeService.sendMsg(666, main, breathing);
        }
    }
}
