// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;

/** A scanned BLE device. */
public class Device {

    final BluetoothDevice originDevice;
    private final String name;
    private final int rssi;
    ConnectionState connectionState = ConnectionState.DISCONNECTED;

    Device(BluetoothDevice originDevice, String name, int rssi) {
        this.originDevice = originDevice;
        this.name = name == null ? "" : name;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return originDevice.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }
}
