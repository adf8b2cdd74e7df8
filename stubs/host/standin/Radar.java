// Stand-in for the sleep radar, a device that can't be had here: it is not a rebuilt firmware,
// only a BLE peripheral on Robolectric's Bluetooth shadows that advertises, takes GATT connections
// and sends frames computed from a synthetic breathing and heart signal.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A radar: service 6e400001 with 6e400002 (commands in), 6e400003 (wave and status frames out)
 * and 6e400005 (notify). While 6e400003 notifies it sends a wave frame every 100 ms (10 breathing
 * then 10 heart samples, or the two-module layout for names of that kind) and a status frame
 * 55 AA A1 once a second. It records every write.
 * A snore radar answers every command on 6e400005 alike, with its status and record frames: the
 * app's command bytes stay hidden (its payloads are empty), so it can't tell the commands apart,
 * and Clear clears nothing.
 */
public class Radar {

    public static final UUID SERVICE = uuid("6e400001");
    public static final UUID COMMAND = uuid("6e400002");
    public static final UUID WAVE = uuid("6e400003");
    public static final UUID SYN = uuid("6e400005");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID WIFI_MAC = uuid("6e400004");
    public static final UUID STATUS = uuid("6e400080");
    public static final UUID WIFI_SERVICE = UUID.fromString("91c59da2-fa4d-4cfa-9fd2-b174f76667a5");
    public static final UUID PAIR = UUID.fromString("6c7bd268-00d1-443d-ab5a-84e6bd6650e6");
    public static final UUID SSID = UUID.fromString("669dc4dc-0434-433c-a7a3-fac7aa388703");
    public static final UUID PASSWORD = UUID.fromString("90e61c79-6e04-48e2-9790-acb6e657c68a");
    static final int FRAME_MILLIS = 100;

    public final String name;
    public final BluetoothDevice device;
    public final boolean twoModules;
    /** Breathing and heart rate per minute, in-bed flag, body movement: the signal it measures. */
    public int breathingRate = 16, heartRate = 68, bodyMove = 12;
    public boolean inBed = true;
    /** False: it takes no connection, as a radar out of reach. */
    public boolean answering = true;
    /** A snore radar's counts since it was cleared: (snore, stop, move) per 10 minutes. */
    public final List<int[]> slots = new ArrayList<>();
    /** Its clock, in epoch seconds, as the phone last set it. */
    public long clock;
    static final byte BATTERY = 87;
    /** The Wi-Fi network it was told to join, and its own Wi-Fi MAC. */
    public String wifiSsid = "", wifiPassword = "", wifiMac;
    /** The Wi-Fi network in reach, the only one it can join. */
    public String networkSsid = "", networkPassword = "";
    private boolean continued;
    /** How many GATT connections were asked of it. */
    public int connections;
    /** Everything the app wrote, by characteristic. */
    public final Map<UUID, List<byte[]>> writes = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private long sample;
    private int frames;

    static UUID uuid(String prefix) {
        return UUID.fromString(prefix + "-b5a3-f393-e0a9-e50e24dcca9e");
    }

    public Radar(String name, String address, boolean twoModules) {
        this.name = name;
        this.twoModules = twoModules;
        this.wifiMac = "18FE34" + address.replace(":", "").substring(6);
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertisement = new byte[nameBytes.length + 2];
        advertisement[0] = (byte) (nameBytes.length + 1);
        advertisement[1] = 0x09;
        System.arraycopy(nameBytes, 0, advertisement, 2, nameBytes.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50, System.nanoTime()));
        handler.post(this::advertiseToLegacyScans);
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private void advertiseToLegacyScans() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        handler.postDelayed(this::advertiseToLegacyScans, 500);
    }

    public List<byte[]> writesTo(UUID characteristic) {
        return writes.computeIfAbsent(characteristic, k -> new ArrayList<>());
    }

    /** The services a connecting phone discovers. */
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(WAVE, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(SYN, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        BluetoothGattCharacteristic mac = characteristic(WIFI_MAC, BluetoothGattCharacteristic.PROPERTY_READ);
        mac.setValue(("mac:" + wifiMac + ",ver:1.0").getBytes(StandardCharsets.UTF_8));
        service.addCharacteristic(mac);
        BluetoothGattCharacteristic status = characteristic(STATUS, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        status.setValue(new byte[]{0});
        service.addCharacteristic(status);
        BluetoothGattService wifi = new BluetoothGattService(WIFI_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        wifi.addCharacteristic(characteristic(PAIR, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE));
        wifi.addCharacteristic(characteristic(SSID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        wifi.addCharacteristic(characteristic(PASSWORD, BluetoothGattCharacteristic.PROPERTY_WRITE));
        return Arrays.asList(service, wifi);
    }

    static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        connections++;
        if (!answering) {
            return;
        }
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if (c.getDescriptor(CCCD) != null) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        shadow.setGattCallback(new Listener());
        handler.postDelayed(() -> shadow.notifyConnection(device.getAddress()), 200);
        handler.postDelayed(this::tick, FRAME_MILLIS);
    }

    /** Intercepts the app's writes on their way to the app's callback. */
    private class Listener extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            writesTo(c.getUuid()).add(value);
            app.onCharacteristicWrite(g, c, status);
            onWrite(c, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }

    /**
     * A snore radar answers every command on 6e400005 with its state: a status frame 55 AA 0A,
     * then its counted slots as record frames. The time frame 55 AA 06 t3 t2 t1 t0 0D 0A sets its
     * clock first.
     */
    private void onWrite(BluetoothGattCharacteristic c, byte[] value) {
        if (c.getUuid().equals(STATUS)) {
            // the status characteristic echoes what it is sent
            handler.post(() -> notify(STATUS, value));
            return;
        }
        if (c.getUuid().equals(SSID) || c.getUuid().equals(PASSWORD) || c.getUuid().equals(PAIR)) {
            onWifiWrite(c.getUuid(), value);
            return;
        }
        if (!c.getUuid().equals(COMMAND) || !name.contains("SNORE")) {
            return;
        }
        if (value.length == 9 && (value[0] & 0xFF) == 0x55 && (value[1] & 0xFF) == 0xAA && value[2] == 6) {
            clock = ((value[3] & 0xFFL) << 24) | ((value[4] & 0xFF) << 16) | ((value[5] & 0xFF) << 8) | (value[6] & 0xFF);
        }
        handler.post(() -> {
            notify(SYN, new byte[]{0x55, (byte) 0xAA, 0x0A, 1, (byte) slots.size(), BATTERY, (byte) (inBed ? 1 : 0), 0, 0x0D, 0x0A});
            for (byte[] frame : recordFrames()) {
                notify(SYN, frame);
            }
        });
    }

    /**
     * Wi-Fi set-up: it keeps the network name and password it is sent (a full 20-byte packet is
     * continued by the next one) and acknowledges each write with 04 on PAIR; "pair" makes it
     * join: 02 when they are those of the network in reach, 03 otherwise.
     */
    private void onWifiWrite(UUID characteristic, byte[] value) {
        String text = new String(value, StandardCharsets.UTF_8);
        if (characteristic.equals(PAIR) && text.equals("pair")) {
            boolean joined = !networkSsid.isEmpty() && wifiSsid.equals(networkSsid) && wifiPassword.equals(networkPassword);
            handler.post(() -> notify(PAIR, new byte[]{(byte) (joined ? 2 : 3)}));
            return;
        }
        if (characteristic.equals(SSID)) {
            wifiSsid = (continued ? wifiSsid : "") + text;
        } else if (characteristic.equals(PASSWORD)) {
            wifiPassword = (continued ? wifiPassword : "") + text;
        }
        continued = value.length == 20;
        handler.post(() -> notify(PAIR, new byte[]{4}));
    }

    /** Six (snore, stop, move) slots of 10 minutes a frame after a 2-byte head; FF FF FF: none. */
    public List<byte[]> recordFrames() {
        List<byte[]> frames = new ArrayList<>();
        for (int first = 0; first < slots.size(); first += 6) {
            byte[] f = new byte[20];
            Arrays.fill(f, (byte) 0xFF);
            f[0] = (byte) 0xA5;
            f[1] = 0x5A;
            for (int k = 0; k < 6 && first + k < slots.size(); k++) {
                int[] slot = slots.get(first + k);
                f[2 + 3 * k] = (byte) slot[0];
                f[3 + 3 * k] = (byte) slot[1];
                f[4 + 3 * k] = (byte) slot[2];
            }
            frames.add(f);
        }
        return frames;
    }

    public boolean isNotifying(UUID characteristic) {
        BluetoothGattCharacteristic c = find(characteristic);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CCCD);
        return d != null && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** The radar goes out of reach: the phone's link drops. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    private BluetoothGattCharacteristic find(UUID characteristic) {
        for (BluetoothGattService service : gatt == null ? new ArrayList<BluetoothGattService>() : gatt.getServices()) {
            if (service.getCharacteristic(characteristic) != null) {
                return service.getCharacteristic(characteristic);
            }
        }
        return null;
    }

    /** Sends a frame to the phone if it listens on that characteristic. */
    public void notify(UUID characteristic, byte[] frame) {
        if (isConnected() && isNotifying(characteristic)) {
            BluetoothGattCharacteristic c = find(characteristic);
            c.setValue(frame);
            app.onCharacteristicChanged(gatt, c, frame);
        }
    }

    private void tick() {
        if (gatt == null || shadowOf(gatt).isClosed()) {
            return;
        }
        frames++;
        notify(WAVE, frames % 10 == 0 ? statusFrame() : waveFrame());
        handler.postDelayed(this::tick, FRAME_MILLIS);
    }

    /** 55 AA A1, then presence, rates, movement, signal and the other fields; byte 19 is 0. */
    public byte[] statusFrame() {
        byte[] f = new byte[20];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) 0xA1;
        if (twoModules) {
            f[3] = (byte) (inBed ? 1 : 0);
            f[4] = (byte) breathingRate;
            f[5] = (byte) heartRate;
            f[6] = 80;
            f[7] = (byte) (inBed ? 1 : 0);
            f[8] = (byte) (breathingRate + 1);
            f[9] = (byte) (heartRate + 2);
            f[10] = 75;
            f[13] = 1;
        } else {
            f[3] = (byte) (inBed ? 1 : 0);
            f[4] = (byte) breathingRate;
            f[5] = (byte) heartRate;
            f[6] = (byte) (bodyMove >> 8);
            f[7] = (byte) bodyMove;
            f[8] = 80;
            f[9] = 0;
            f[11] = 3;
            f[12] = 4;
            f[13] = 2;
        }
        return f;
    }

    /** 10 breathing and 10 heart samples, 10 ms apart; two modules: 5 of each per module. */
    public byte[] waveFrame() {
        byte[] f = new byte[20];
        int perChannel = twoModules ? 5 : 10;
        for (int i = 0; i < perChannel; i++) {
            double t = (sample + i) / 100.0;
            int breath = (int) Math.round(128 + 100 * Math.sin(2 * Math.PI * breathingRate / 60.0 * t));
            int heart = (int) Math.round(128 + 60 * Math.sin(2 * Math.PI * heartRate / 60.0 * t));
            if (twoModules) {
                f[i] = (byte) breath;
                f[5 + i] = (byte) heart;
                f[10 + i] = (byte) (breath - 10);
                f[15 + i] = (byte) (heart - 10);
            } else {
                f[i] = (byte) breath;
                f[10 + i] = (byte) heart;
            }
        }
        sample += perChannel;
        if (f[0] == 0x55 && f[1] == (byte) 0xAA) {
            f[1]--;
        }
        return f;
    }
}
