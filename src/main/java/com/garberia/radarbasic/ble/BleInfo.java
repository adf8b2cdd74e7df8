/*
 * Pairs a scanned Bluetooth device with its signal strength; the list adapter reads both to fill
 * each row.
 */
package com.garberia.radarbasic.ble;

import android.bluetooth.BluetoothDevice;

public class BleInfo {
    private int _rssi;
    private BluetoothDevice _device;

    public int get_rssi() {
        return _rssi;
    }
    public void set_rssi(int _rssi) {
        this._rssi = _rssi;
    }
    public BluetoothDevice get_device() {
        return _device;
    }
    public void set_device(BluetoothDevice _device) {
        this._device = _device;
    }
}
