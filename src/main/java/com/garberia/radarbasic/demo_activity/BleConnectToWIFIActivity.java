/*
 * Guides the user through sending a phone's Wi-Fi credentials to a BLE radar device, then opens
 * the data screen. The user confirms SSID, password and settings, picks a scanned device, and the
 * activity connects and locates the pair, password, MAC and SSID characteristics. It enables
 * notification on the pair characteristic, writes the SSID, and on each status-4 notification
 * writes the next step (password, then "pair"), with the main-thread handler pacing each step.
 * Status 2 launches DisplayDataActivity with the addresses, and status 3 reports failure. The
 * sendTiems field carries the step between the handler and the notification callback.
 */
package com.garberia.radarbasic.demo_activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.garberia.radarbasic.ble.Utils;
import com.garberia.radarbasic.util.MyProgressBarDialogUtil;
import com.garberia.radarbasic.util.omeview.CircleProgress;
import com.garberia.radarbasic.webservice.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleConnectToWIFIActivity extends BleBaseActivity implements View.OnClickListener {
    private static final String TAG = "EsptouchDemoActivity";
    /**
     * Message codes for the main-thread handler; each one starts one step of the provisioning
     * sequence.
     */
    private static final int SEND_SSID = 1;
    private static final int WIFI_FAILD = 2;
    private static final int SEND_PW = 3;
    private static final int CONNECTING_WIFI = 5;
    private static final int GET_WIFI_MAC = 6;
    private static final int OPEN_NORIFICATION = 7;
    /**
     * Characteristic UUIDs compared as lowercase strings against BluetoothGattCharacteristic UUID
     * text when services are discovered and notifications arrive.
     */
    private static final String PAIR_UUID = "6c7bd268-00d1-443d-ab5a-84e6bd6650e6";
    private static final String PW_UUID = "90e61c79-6e04-48e2-9790-acb6e657c68a";
    private static final String MAC_UUID = "6e400004-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String SSID_UUID = "669dc4dc-0434-433c-a7a3-fac7aa388703";
    protected Context context;
    /**
     * Set when services are discovered; colons are stripped and the field is nulled once the next
     * screen is launched.
     */
    public String mBluetoothDeviceAddress = "";
    /**
     * Filled from the MAC characteristic read; it stays "" if that read never parses a value.
     */
    public String mWifiDeviceAddress = "";
    /**
     * These four public fields are refreshed from preferences by StartSeiting each time the user
     * confirms.
     */
    public String APPID = "";
    public String SceneType = "";
    public String RadarType = "";
    public String Limit = "";
    private EditText mEdtApPassword;
    private TextView mTvApSsid;
    private EspWifiAdminSimple mWifiAdmin;
    private ProgressDialog mProgressDialog;
    private Button mBtnConfirm;
    private Button btnSumbit;
    public BleAdapter listAdapter;
    private EditText mEdAppID;
    private EditText mSceneType;
    private EditText mRadarType;
    private EditText mLimit;
    private String mConnectResult = "";
    private Dialog openBluetoothDialog;
    private TextView mTvDialogTitle;
    // 蓝牙设备列表
    private List<Device> devList = new ArrayList<Device>();
    private CircleProgress circleProgress;
    /**
     * Last write step: 1 after the SSID, 2 after the password, 0 after "pair". A status-4
     * notification uses it to choose the next step.
     */
    private int sendTiems = 0;
    /**
     * Characteristic items picked out during service discovery; they stay null if the device lacks
     * that UUID.
     */
    private Item ssidItem;
    private Item pwItem;
    private Item macItem;
    private Item pairItem;
    private Button mBtnOpen;
    private boolean isDisconnect = false;
    private boolean isNotifycationEnable = false;

    /**
     * Builds the handler first, then the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gos_airlink_choose_device_workwifi);
        initHandler();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Scan results reach scanListener from here on; onDestroy releases EasyBLE.
        EasyBLE.getInstance().addScanListener(scanListener);
        // The dialog's item clicks index devList by position, so the adapter is built over this
        // same list.
        listAdapter = new BleAdapter(this, devList);
        context = this;
        mWifiAdmin = new EspWifiAdminSimple(this);
        mTvApSsid = (TextView) findViewById(R.id.etSSID);
        mEdtApPassword = (EditText) findViewById(R.id.etPsw);
        mProgressDialog = new ProgressDialog(this);
        mSceneType = (EditText) findViewById(R.id.etscene_type);
        mRadarType = (EditText) findViewById(R.id.etradar_type);
        mLimit = (EditText) findViewById(R.id.etlimit);
        mEdAppID = (EditText) findViewById(R.id.etappid);
        // The "" concatenation turns the stored APPID into text whatever type the getter returns.
        mEdAppID.setText(SharedPreferencesUtil.getAppid(context) + "");
        mSceneType.setText(SharedPreferencesUtil.getSenceType(context));
        mRadarType.setText(SharedPreferencesUtil.getRadarType(context));
        mLimit.setText(SharedPreferencesUtil.getLimit(context));
        // Both callbacks switch the confirm label at eight characters. For example, 7 characters
        // shows main_first and 8 shows main_wifi. The click is not gated on length. mBtnConfirm is
        // assigned below, which works because no edit happens before then.
        mEdtApPassword.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("test", "onTextChanged::count::" + count);
                if (s.length() < 8) {
                    mBtnConfirm.setText(R.string.main_first);
                } else {
                    mBtnConfirm.setText(R.string.main_wifi);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
                Log.e("test", "beforeTextChanged::length::" + temp.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("test", "afterTextChanged::length::" + s.length());
                if (s.length() < 8) {
                    mBtnConfirm.setText(R.string.main_first);
                } else {
                    mBtnConfirm.setText(R.string.main_wifi);
                }

            }
        });
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        btnSumbit = (Button) findViewById(R.id.btnSumbit);
        btnSumbit.setOnClickListener(this);

        mBtnOpen = findViewById(R.id.btnOpen);
        mBtnOpen.setOnClickListener(this);
    }

    /**
     * Runs on every return to the screen, so the SSID field follows the Wi-Fi the phone is
     * currently on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String ssid = mWifiAdmin.getWifiConnectedSsid();
        if (ssid != null) {
            mTvApSsid.setText(ssid);
            // A saved password is restored only when the stored SSID matches the current one.
            // Otherwise the field is cleared, so a password is never offered for a different
            // network.
            if (SharedPreferencesUtil.getWifiSSID(context) != null) {
                if (SharedPreferencesUtil.getWifiSSID(context).equals(ssid)) {
                    if (SharedPreferencesUtil.getWifiPassWord(context) != null) {
                        mEdtApPassword.setText(SharedPreferencesUtil.getWifiPassWord(context));
                    }
                } else {
                    mEdtApPassword.setText("");
                }
            } else {
                mEdtApPassword.setText("");
            }
            //这里记录下Wifi名称，之后如果下次连接到的WiFi不是之前存储的WiFi
            //将WiFi密码一栏清空
            SharedPreferencesUtil.setWifiSSID(context, ssid);
        } else {
            mTvApSsid.setText("");
        }
        // A null SSID also counts as empty, so confirm stays disabled until the phone is on Wi-Fi.
        boolean isApSsidEmpty = TextUtils.isEmpty(ssid);
        mBtnConfirm.setEnabled(!isApSsidEmpty);
    }

    @Override
    protected void initHandler() {
        super.initHandler();
        // Each handler case writes or reads one characteristic and records the step. The next step
        // is triggered by a device notification, not by this handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The SSID is taken from the text field at send time, not from preferences.
                    case SEND_SSID:
                        MyProgressBarDialogUtil.setMsg(R.string.main_wifi_send_ssid);
                        writeCharacteristic(ssidItem, mTvApSsid.getText().toString());
                        sendTiems = 1;
                        break;
                    case SEND_PW:
                        MyProgressBarDialogUtil.setMsg(R.string.main_wifi_send_pw);
                        writeCharacteristic(pwItem, mEdtApPassword.getText().toString());
                        sendTiems = 2;
                        break;
                    case WIFI_FAILD:
                        MyProgressBarDialogUtil.dismiss2Msg(R.string.main_wifi_faild);
                        break;
                    // Writing "pair" is the final step. sendTiems is reset to 0, so a later status
                    // 4 schedules nothing.
                    case CONNECTING_WIFI:
                        MyProgressBarDialogUtil.setMsg(R.string.main_wifi_connecting);
                        writeCharacteristic(pairItem, "pair");
                        sendTiems = 0;
                        break;
                    // The MAC read result arrives in onCharacteristicRead.
                    case GET_WIFI_MAC:
                        readCharacteristic(macItem);
                        break;
                    // Enabling notification on the pair characteristic leads to
                    // onNotificationChanged, which starts the SSID write.
                    case OPEN_NORIFICATION:
                        setNotification(pairItem);
                }
            }
        };
    }

    /**
     * Only mConfirm is handled here, although btnSumbit and mBtnOpen also register this listener.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnConfirm) {
            String apPassword = mEdtApPassword.getText().toString();
            // An empty APPID stops the flow with a toast, and no scan starts.
            if (mEdAppID.getText().toString().equals("") || mEdAppID.getText().toString() == null) {
                Toast.makeText(this, "APPID不能为空", Toast.LENGTH_LONG).show();
            } else {
                // Settings are saved before scanning, so the public fields and preferences hold
                // the values in use for this pairing.
                StartSeiting();
                showBleDialog();
            }
        }
    }

    /**
     * Builds a Message carrying code and payload. It does nothing when handler is null.
     */
    public static void sendMsg(int what,Handler handler,Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if(handler != null) {
            handler.sendMessage(msg);
        }
    }

    private ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanStart() {
            // Scan start and stop only refresh the options menu.
            invalidateOptionsMenu();
        }

        @Override
        public void onScanStop() {
            invalidateOptionsMenu();
        }

        @Override
        public void onScanError(int errorCode, String errorMsg) {

        }

        @Override
        public void onScanResult(Device device, boolean isConnectedBySys) {
            Log.e(TAG, "onScanResult: "+device.getName()+"   "+device.getAddress() );
            // Only devices whose name passes SampleGattAttributes.isEqualName are listed in the
            // dialog.
            if (SampleGattAttributes.isEqualName(device.getName())) {
                listAdapter.add(device);
            }
        }
    };
    /**
     * Opens a fresh scan dialog each time. Any previous connection is dropped first, so at most
     * one device is provisioned.
     */
    private void showBleDialog() {
        if (connection!= null) {
            EasyBLE.getInstance().stopScan();
            EasyBLE.getInstance().disconnectAllConnections();
            Log.e(TAG, "showBleDialog: "+EasyBLE.getInstance().isObserverRegistered(this) );
        }
        // Scanning starts before the dialog is built, so results may fill the adapter while the
        // list is being set up.
        EasyBLE.getInstance().startScan();
        openBluetoothDialog = new Dialog(context, R.style.myDialog);
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View layout = mInflater.inflate(R.layout.dialog_ble_list,
                null);
        ListView lv = (ListView) layout.findViewById(R.id.ble_list);
        lv.setAdapter(listAdapter);
        Button cancelBtn = (Button) layout.findViewById(R.id.ble_scan_cancel);
        mTvDialogTitle = (TextView) layout.findViewById(R.id.ble_title);
        mTvDialogTitle.setText("搜索中…");
        circleProgress = (CircleProgress) layout.findViewById(R.id.circle_progress);
        circleProgress.setVisibility(View.VISIBLE);
        circleProgress.startAnim();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyBLE.getInstance().stopScan();
                openBluetoothDialog.dismiss();
            }
        });

        // Picking a device closes the dialog, which also stops scanning through the dismiss
        // listener. It then connects with 10-second connect and request timeouts and shows the
        // progress dialog that the later steps update.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                openBluetoothDialog.dismiss();
                ConnectionConfiguration configuration = new ConnectionConfiguration();
                configuration.setConnectTimeoutMillis(10000);
                configuration.setRequestTimeoutMillis(10000);
                connection = EasyBLE.getInstance().connect(devList.get(position), configuration);
                MyProgressBarDialogUtil.show(context,R.string.main_wifi);
            }
        });
        openBluetoothDialog.setContentView(layout);
        openBluetoothDialog.show();
        // Cancel, a device tap and any other dismissal all pass through here, so scanning never
        // outlives the dialog.
        openBluetoothDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EasyBLE.getInstance().stopScan();
            }
        });

    }

    /**
     * 保存配置信息
     */
    private void StartSeiting() {
        // Writes every field to preferences, then reads them back into the public fields, so the
        // fields match what is stored. It also clears both BLE lists in Utils.
        SharedPreferencesUtil.setWifiPassWord(context, mEdtApPassword.getText().toString());
        SharedPreferencesUtil.setAppid(context, mEdAppID.getText().toString());
        SharedPreferencesUtil.setSenceType(context, mSceneType.getText().toString());
        SharedPreferencesUtil.setRadarType(context, mRadarType.getText().toString());
        SharedPreferencesUtil.setLimit(context, mLimit.getText().toString());
        APPID = SharedPreferencesUtil.getAppid(context) + "";
        SceneType = SharedPreferencesUtil.getSenceType(context);
        RadarType = SharedPreferencesUtil.getRadarType(context);
        Limit = SharedPreferencesUtil.getLimit(context);

        Utils.lisBles.clear();
        mBtnConfirm.setText(R.string.main_wifi);
        Utils.getBleList().clear();

    }

    /**
     * Handles status bytes on the pair characteristic. 0 and 1 are ignored, 2 means success, 3
     * means failure, and 4 acknowledges the last write. An empty data array would fail at data[0].
     */
    @Observe
    @RunOn(ThreadMode.MAIN)
    @Tag("onCharacteristicChanged")
    @Override
    public void onCharacteristicChanged(final Device device, final UUID serviceUUID, final UUID characteristicUUID, final byte[] data) {
        Log.e(TAG, "onCharacteristicChanged: "+characteristicUUID.toString()+"  "+Arrays.toString(data) );
        if (PAIR_UUID.equals(characteristicUUID.toString())) {
            switch (data[0]) {
                case 0:
                case 1:
                    break;
                case 2:
                    MyProgressBarDialogUtil.dismiss();
                    mConnectResult = getString(R.string.main_wifi_succeed);
                    // The next screen is launched before disconnecting, while both addresses are
                    // still held.
                    startTOactivity();
                    EasyBLE.getInstance().disconnectAllConnections();
                    ToastPrint(mConnectResult);
                    break;
                case 3:
                    sendMsgDelay(WIFI_FAILD, 200);
                    break;
                case 4:
                    // Example: after the SSID write sendTiems is 1, so status 4 schedules the
                    // password 1 second later. After the password it is 2, so the "pair" write
                    // follows.
                    if (sendTiems == 1) {
                        sendMsgDelay(SEND_PW,1000);
                    } else if (sendTiems == 2) {
                        sendMsgDelay(CONNECTING_WIFI,1000);
                    }
                    break;
            }
        }

    }


    /**
     * Decodes the MAC characteristic as UTF-8 text. For example, "mac:A1B2C3,x" splits on the
     * comma to "mac:A1B2C3", and the part after the first colon, "A1B2C3", is stored.
     */
    @Override
    public void onCharacteristicRead(Request request, byte[] value) {
        String smac = null;
        try {
            smac = new String(value, "UTF-8");
            if (smac.contains("mac:")) {
                String[] strings = smac.split(",");
                mWifiDeviceAddress = strings[0].split(":")[1];
                Log.e(TAG, "onCharacteristicRead: "+mWifiDeviceAddress );
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    /**
     * When the reported characteristic is the pair UUID, the SSID is sent 1 second later. This is
     * the point where the write sequence begins.
     */
    @Observe
    @RunOn(ThreadMode.MAIN)
    @Tag("onNotificationChanged")
    @Override
    public void onNotificationChanged(Request request, boolean success) {
        Log.e(TAG, "onNotificationChanged: "+request.getCharacteristic().toString()+ "   "+PAIR_UUID+"  111111");
        if (request.getCharacteristic().toString().equals(PAIR_UUID)) {
            sendMsgDelay(SEND_SSID, 1000);
        }
    }

    /**
     * Only CONNECTING and SERVICE_DISCOVERED are acted on. Other states change nothing here.
     */
    @Observe
    @RunOn(ThreadMode.MAIN)
    @Tag("onConnectionStateChanged")
    @Override
    public void onConnectionStateChanged(Device device) {
        Log.d("EasyBLE", "主线程：" + (Looper.getMainLooper() == Looper.myLooper()) + ", 连接状态：" + device.getConnectionState());
        switch (device.getConnectionState()) {
            case CONNECTING:
                isDisconnect = false;
                break;
            case SERVICE_DISCOVERED:
                isDisconnect = false;
                mBluetoothDeviceAddress = device.getAddress();
                int layer = 0;
                itemList.clear();
                // Rebuilds itemList as a flat list with each service followed by its
                // characteristics.
                List<BluetoothGattService> serviceList = connection.getGatt().getServices();
                for (BluetoothGattService service : serviceList) {
                    // Indices run across the whole list. For example, service A gets 0 and its two
                    // characteristics get 1 and 2 with parent 0, then the next service gets 3.
                    Item item = new Item(layer++, 0, 0);
                    item.isService = true;
                    item.service = service;
                    itemList.add(item);
                    int parent = layer - 1;
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        Item characteristicItem = new Item(layer++, parent, 1);
                        characteristicItem.service = service;
                        characteristicItem.characteristic = characteristic;
                        itemList.add(characteristicItem);
                        // Finding the pair characteristic schedules notification setup after 500
                        // ms, which starts the provisioning chain.
                        if (PAIR_UUID.equals(characteristicItem.characteristic.getUuid().toString())) {
                            Log.e(TAG, "onNotificationChanged: "+ characteristicItem.characteristic.getUuid().toString());
                            pairItem = characteristicItem;
                            sendMsgDelay(OPEN_NORIFICATION, 500);
                        }
                        if (PW_UUID.equals(characteristicItem.characteristic.getUuid().toString())) {
                            pwItem = characteristicItem;
                        }
                        // The MAC read is scheduled after 1000 ms, independent of the pair
                        // sequence.
                        if (MAC_UUID.equals(characteristicItem.characteristic.getUuid().toString())) {
                            macItem = characteristicItem;
                            sendMsgDelay(GET_WIFI_MAC, 1000);
                        }
                        if (SSID_UUID.equals(characteristicItem.characteristic.getUuid().toString())) {
                            ssidItem = characteristicItem;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Connect timeout types 0 to 2 close the progress dialog with a timeout message and stop
     * scanning. Other types are ignored.
     */
    @Override
    public void onConnectTimeout(Device device, int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
                MyProgressBarDialogUtil.dismiss2Msg(R.string.main_wifi_time_out);
                EasyBLE.getInstance().stopScan();
                break;
        }

    }

    //启动下一个界面
    private void startTOactivity() {
        // Example: "AA:BB:CC" becomes "AABBCC" before it is passed on. A MAC that was never read
        // still passes the check as "".
        if (mWifiDeviceAddress != null && mBluetoothDeviceAddress != null) {
            mBluetoothDeviceAddress = mBluetoothDeviceAddress.replace(":", "");
            mWifiDeviceAddress = mWifiDeviceAddress.replace(":", "");
            Intent intentTop = new Intent();
            intentTop.putExtra("WifiDeviceAddress", mWifiDeviceAddress);
            intentTop.putExtra("BleAddress", mBluetoothDeviceAddress);
            intentTop.putExtra("ConnectResult", mConnectResult);
            intentTop.setClass(context, DisplayDataActivity.class);
            startActivity(intentTop);
            // Nulling both addresses means a repeated success notification fails the check and
            // does not open a second screen.
            mBluetoothDeviceAddress = null;
            mWifiDeviceAddress = null;
        }
    }

    /**
     * Releases EasyBLE after the base class has finished its own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EasyBLE.getInstance().release();
    }
}
