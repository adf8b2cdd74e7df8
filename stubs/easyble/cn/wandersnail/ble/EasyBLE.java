// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

import android.app.ActivityThread;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.wandersnail.ble.callback.ScanListener;

/**
 * Scans for BLE devices, connects to them and hands their events to the registered observers, all
 * on the main thread.
 */
public class EasyBLE {

    private static final long SCAN_PERIOD_MILLIS = 10000;
    private static EasyBLE instance;

    final Context context;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventObserver> observers = new ArrayList<>();
    private final List<ScanListener> scanListeners = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();
    private boolean scanning;
    private final Runnable stopScanRunnable = this::stopScan;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            Device device = new Device(result.getDevice(), name != null ? name : result.getDevice().getName(), result.getRssi());
            mainHandler.post(() -> {
                for (ScanListener listener : new ArrayList<>(scanListeners)) {
                    // The second argument is always false in this stub, so no scan result is ever
                    // marked as a device the system already has connected; EasyBLE itself sets it
                    // to true for such devices.
                    listener.onScanResult(device, false);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            mainHandler.post(() -> {
                scanning = false;
                for (ScanListener listener : new ArrayList<>(scanListeners)) {
                    listener.onScanError(errorCode, "scan failed");
                }
            });
        }
    };

    private EasyBLE(Context context) {
        this.context = context;
    }

    /** One per application process. */
    public static synchronized EasyBLE getInstance() {
        if (instance == null || instance.context != ActivityThread.currentApplication()) {
            instance = new EasyBLE(ActivityThread.currentApplication());
        }
        return instance;
    }

    public void registerObserver(EventObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(EventObserver observer) {
        observers.remove(observer);
    }

    public boolean isObserverRegistered(EventObserver observer) {
        return observers.contains(observer);
    }

    public void addScanListener(ScanListener listener) {
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    public void removeScanListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    /** Scans for SCAN_PERIOD_MILLIS unless stopped or a connection is made first. */
    public void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            for (ScanListener listener : new ArrayList<>(scanListeners)) {
                listener.onScanError(0, "Bluetooth is off");
            }
            return;
        }
        if (scanning) {
            return;
        }
        scanning = true;
        for (ScanListener listener : new ArrayList<>(scanListeners)) {
            listener.onScanStart();
        }
        scanner.startScan(scanCallback);
        mainHandler.postDelayed(stopScanRunnable, SCAN_PERIOD_MILLIS);
    }

    public void stopScan() {
        mainHandler.removeCallbacks(stopScanRunnable);
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        for (ScanListener listener : new ArrayList<>(scanListeners)) {
            listener.onScanStop();
        }
    }

    /** Stops a running scan and starts connecting; the result comes through the observers. */
    public Connection connect(Device device, ConnectionConfiguration configuration) {
        stopScan();
        Connection connection = new Connection(this, device, configuration);
        connections.add(connection);
        connection.connect();
        return connection;
    }

    public void disconnectAllConnections() {
        for (Connection connection : new ArrayList<>(connections)) {
            connection.disconnect();
        }
        connections.clear();
    }

    /** Stops scanning, closes every connection and forgets all listeners and observers. */
    public void release() {
        stopScan();
        disconnectAllConnections();
        scanListeners.clear();
        observers.clear();
    }

    void notifyObservers(Consumer<EventObserver> event) {
        for (EventObserver observer : new ArrayList<>(observers)) {
            event.accept(observer);
        }
    }
}
