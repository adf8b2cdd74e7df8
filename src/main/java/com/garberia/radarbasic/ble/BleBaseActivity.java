/*
 * Base activity for BLE screens. It registers itself as an EasyBLE observer in onCreate and
 * unregisters in onDestroy. Subclasses get helpers that build EasyBLE requests against the
 * protected connection to toggle notifications, write and read, using the service and
 * characteristic stored in an Item. Subclasses must set connection before calling these helpers.
 * It also offers Intent navigation helpers and message and toast helpers that go through a Handler
 * built on the thread that creates the activity.
 */
package com.garberia.radarbasic.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import cn.wandersnail.adapter.tree.Node;
import cn.wandersnail.ble.Connection;
import cn.wandersnail.ble.EasyBLE;
import cn.wandersnail.ble.RequestBuilder;
import cn.wandersnail.ble.RequestBuilderFactory;
import cn.wandersnail.ble.WriteCharacteristicBuilder;
import cn.wandersnail.ble.WriteOptions;
import cn.wandersnail.ble.callback.ReadCharacteristicCallback;
import cn.wandersnail.commons.observer.Observe;
import cn.wandersnail.commons.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleBaseActivity extends Activity implements MyObserver {

    protected Context context;
    protected Activity activity;
    private int anim = -1;
    protected static final int OANIM2RT_SCALE = 4;
    /**
     * Built when the activity is constructed, so it uses that thread's looper, normally the main
     * thread, and posted work runs on the UI thread.
     */
    protected Handler handler = new Handler();
    //蓝牙连接
    protected Connection connection;
    protected PowerManager.WakeLock wakeLock = null;
    //如果不是TABLE就是列表
    protected boolean isTable = true;

    protected List<Item> itemList = new ArrayList<>();

    /**
     * Tree node for the service and characteristic list. The request helpers read item.service and
     * item.characteristic, so both must be set on any item passed to them.
     */
    protected class Item extends Node<Item> {

        public boolean isService;//如果是服务就上true不是则为false
        public BluetoothGattService service;
        public BluetoothGattCharacteristic characteristic;
        public boolean hasReadProperty, hasWriteProperty, hasNotifyProperty;

        public Item(int levelNo, int index, int layoutId) {
            super(levelNo, index, layoutId);
        }

    }


    protected String currentIP;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyBLE.getInstance().registerObserver(this);
        // Requesting a window feature must happen before content is set, so subclasses should call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        context = this;
        activity = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @Observe
    public void testObserver(MyEvent event) {

        ToastUtils.showShort(event.msg);
        Log.d("EasyBLE", event.msg + ", 主线程: " + (Looper.myLooper() == Looper.getMainLooper()));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed activity stops receiving events.
        EasyBLE.getInstance().unregisterObserver(this);
    }


    /**
     * Reads the current notification or indication state and requests the opposite, so two calls
     * turn it on and then off again. Does nothing while connection is null.
     */
    protected void setNotification(Item item) {
        if (connection != null) {
            boolean notificationOrIndicationEnabled = connection.isNotificationOrIndicationEnabled(item.service.getUuid(), item.characteristic.getUuid());
            Log.e("TAG", "setNotification: "+notificationOrIndicationEnabled );
            new RequestBuilderFactory().getSetNotificationBuilder(
                    item.service.getUuid(),
                    item.characteristic.getUuid(),
                    !notificationOrIndicationEnabled).build().execute(connection);
        }
    }

    /**
     * Sends the string's bytes in the platform default charset. They go out in packages of 20
     * bytes, with 5 ms between packages and 10 ms between requests, and each write result is
     * awaited. For example, 45 bytes go out as 20, 20 and 5.
     */
    protected void writeCharacteristic(BleBaseActivity.Item item, String str) {
        WriteCharacteristicBuilder builder = new RequestBuilderFactory().getWriteCharacteristicBuilder(
                item.service.getUuid(),
                item.characteristic.getUuid(),
                str.getBytes());
        builder.setWriteOptions(new WriteOptions.Builder()
                .setPackageSize(20)
                .setPackageWriteDelayMillis(5)
                .setRequestWriteDelayMillis(10)
                .setWaitWriteResult(true)
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                .build());
        builder.build().execute(connection);
    }

    /**
     * Same write options as writeCharacteristic but for raw bytes; a null item is skipped without
     * any request.
     */
    protected void writeCharacteristic2(BleBaseActivity.Item item, byte[] bytes) {
        if (item != null) {
            WriteCharacteristicBuilder builder = new RequestBuilderFactory().getWriteCharacteristicBuilder(
                    item.service.getUuid(),
                    item.characteristic.getUuid(),
                    bytes);
            builder.setWriteOptions(new WriteOptions.Builder()
                    .setPackageSize(20)
                    .setPackageWriteDelayMillis(5)
                    .setRequestWriteDelayMillis(10)
                    .setWaitWriteResult(true)
                    .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    .build());
            builder.build().execute(connection);
        }
    }

    protected void readCharacteristic(BleBaseActivity.Item item) {
        RequestBuilder<ReadCharacteristicCallback> builder = new RequestBuilderFactory().getReadCharacteristicBuilder(
                item.service.getUuid(),
                item.characteristic.getUuid());
        // Each read gets a fresh random tag and the largest possible int as its priority.
        builder.setTag(UUID.randomUUID().toString());
        builder.setPriority(Integer.MAX_VALUE);
        builder.build().execute(connection);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }


    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Build.VERSION.SDK is a string; if it does not parse as an integer, 0 is returned.
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    protected void init() {

    }


    protected void initView() {

    }


    protected void loadView() {

    }

    /**
     * 初始化控制处理器Handler
     *
     */
    protected void initHandler() {

    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {

    }

    /**
     * The default handler field overrides no handleMessage, so these messages have no effect
     * unless a subclass assigns a handler that handles them. Message.obtain takes a message from
     * the platform pool instead of allocating a new one.
     */
    protected void sendMsg(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        Log.v("sendMsg", "msg.what=" + msg.what);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends only the what code after the delay; no obj is attached.
     */
    protected void sendMsgDelay(int whatMsg, long timeMillis_) {
        Message msg = Message.obtain();
        msg.what = whatMsg;
        if (handler != null) {
            handler.sendMessageDelayed(msg, timeMillis_);
        }
    }

    /**
     * Opens the target activity and leaves this one open; jumpActivityFinish does the same and
     * then finishes this activity.
     */
    public void jumpActivity(Context jumpAty_, Class<?> jumpClass_) {
        Intent intent = new Intent(jumpAty_, jumpClass_);
        startActivity(intent);
        anim = 1;
    }

    public void jumpActivityFinish(Context jumpAty_, Class<?> jumpClass_) {
        Intent intent = new Intent(jumpAty_, jumpClass_);
        startActivity(intent);
        anim = 1;
        finish();
    }

    /**
     * Adds one string extra and finishes this activity, whereas jumpActivity2 passes the same
     * extra but keeps this one open.
     */
    public void jumpActivity(Context jumpAty_, Class<?> jumpClass_, String key_, String msg_) {
        Intent intent = new Intent(jumpAty_, jumpClass_);
        intent.putExtra(key_, msg_);
        startActivity(intent);
        anim = 1;
        finish();
    }

    public void jumpActivity2(Context jumpAty_, Class<?> jumpClass_, String key_, String msg_) {
        Intent intent = new Intent(jumpAty_, jumpClass_);
        intent.putExtra(key_, msg_);
        startActivity(intent);
        anim = 1;
    }

    /**
     * Shows the toast through the main-thread handler, from whichever thread calls this.
     */
    protected void ToastPrint(String msg_) {

        if (handler != null) {
            handler.post(() -> Toast.makeText(context, msg_, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * The int is a string resource id, resolved by Toast.makeText when the posted toast runs.
     */
    protected void ToastPrint(int msg_) {
        if (handler != null) {
            handler.post(() -> Toast.makeText(context, msg_, Toast.LENGTH_LONG).show());
        }
    }
}
