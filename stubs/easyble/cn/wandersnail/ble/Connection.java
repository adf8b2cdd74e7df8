// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A GATT link to one device. GATT callbacks are moved to the main thread; requests run one at a
 * time, highest priority first, each ending on its callback or on the request time-out.
 */
public class Connection {

    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final EasyBLE easyBLE;
    private final Device device;
    private final ConnectionConfiguration configuration;
    private final List<Request> queue = new ArrayList<>();
    private BluetoothGatt gatt;
    private Request current;
    private byte[][] packets;
    private int packetIndex;
    private final Runnable connectTimeout = this::onConnectTimeout;
    private final Runnable requestTimeout = this::finishRequest;

    Connection(EasyBLE easyBLE, Device device, ConnectionConfiguration configuration) {
        this.easyBLE = easyBLE;
        this.device = device;
        this.configuration = configuration;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public boolean isNotificationOrIndicationEnabled(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic c = find(service, characteristic);
        BluetoothGattDescriptor descriptor = c == null ? null : c.getDescriptor(CCCD);
        byte[] value = descriptor == null ? null : descriptor.getValue();
        return value != null && (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE));
    }

    void connect() {
        setState(ConnectionState.CONNECTING);
        easyBLE.mainHandler.postDelayed(connectTimeout, configuration.connectTimeoutMillis);
        gatt = device.originDevice.connectGatt(easyBLE.context, false, callback);
    }

    void disconnect() {
        easyBLE.mainHandler.removeCallbacks(connectTimeout);
        easyBLE.mainHandler.removeCallbacks(requestTimeout);
        queue.clear();
        current = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        if (device.connectionState != ConnectionState.DISCONNECTED) {
            setState(ConnectionState.DISCONNECTED);
        }
    }

    private void onConnectTimeout() {
        int type = gatt == null ? 0 : device.connectionState == ConnectionState.CONNECTING ? 1 : 2;
        disconnect();
        easyBLE.notifyObservers(o -> o.onConnectTimeout(device, type));
    }

    private void setState(ConnectionState state) {
        device.connectionState = state;
        easyBLE.notifyObservers(o -> o.onConnectionStateChanged(device));
    }

    private BluetoothGattCharacteristic find(UUID service, UUID characteristic) {
        BluetoothGattService s = gatt == null ? null : gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    /** Callable from any thread; the queue lives on the main thread. */
    void enqueue(Request request) {
        easyBLE.mainHandler.post(() -> {
            int i = 0;
            while (i < queue.size() && queue.get(i).priority >= request.priority) {
                i++;
            }
            queue.add(i, request);
            runNext();
        });
    }

    private void runNext() {
        if (current != null || queue.isEmpty() || device.connectionState != ConnectionState.SERVICE_DISCOVERED) {
            return;
        }
        current = queue.remove(0);
        easyBLE.mainHandler.postDelayed(requestTimeout, configuration.requestTimeoutMillis);
        BluetoothGattCharacteristic c = find(current.service, current.characteristic);
        if (c == null) {
            finishRequest();
            return;
        }
        switch (current.type) {
            case SET_NOTIFICATION:
                gatt.setCharacteristicNotification(c, current.enable);
                BluetoothGattDescriptor descriptor = c.getDescriptor(CCCD);
                if (descriptor == null) {
                    finishRequest();
                    return;
                }
                descriptor.setValue(!current.enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                break;
            case READ:
                gatt.readCharacteristic(c);
                break;
            case WRITE:
                int size = Math.max(1, current.writeOptions.packageSize);
                int count = Math.max(1, (current.value.length + size - 1) / size);
                packets = new byte[count][];
                for (int i = 0; i < count; i++) {
                    packets[i] = Arrays.copyOfRange(current.value, i * size, Math.min(current.value.length, (i + 1) * size));
                }
                packetIndex = 0;
                writePacket(c);
                break;
        }
    }

    private void writePacket(BluetoothGattCharacteristic c) {
        c.setWriteType(current.writeOptions.writeType);
        c.setValue(packets[packetIndex]);
        gatt.writeCharacteristic(c);
        if (!current.writeOptions.waitWriteResult) {
            easyBLE.mainHandler.post(() -> onPacketWritten(c));
        }
    }

    private void onPacketWritten(BluetoothGattCharacteristic c) {
        Request request = current;
        if (request == null || request.type != Request.Type.WRITE || !c.getUuid().equals(request.characteristic)) {
            return;
        }
        if (++packetIndex < packets.length) {
            easyBLE.mainHandler.postDelayed(() -> {
                if (current == request) {
                    writePacket(c);
                }
            }, request.writeOptions.packageWriteDelayMillis);
        } else {
            easyBLE.mainHandler.removeCallbacks(requestTimeout);
            easyBLE.mainHandler.postDelayed(() -> {
                if (current == request) {
                    finishRequest();
                }
            }, request.writeOptions.requestWriteDelayMillis);
        }
    }

    private void finishRequest() {
        easyBLE.mainHandler.removeCallbacks(requestTimeout);
        current = null;
        runNext();
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            easyBLE.mainHandler.post(() -> {
                if (device.connectionState == ConnectionState.DISCONNECTED) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && device.connectionState == ConnectionState.CONNECTING) {
                    setState(ConnectionState.CONNECTED);
                    setState(ConnectionState.SERVICE_DISCOVERING);
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    disconnect();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            easyBLE.mainHandler.post(() -> {
                if (device.connectionState == ConnectionState.SERVICE_DISCOVERING && !gatt.getServices().isEmpty()) {
                    easyBLE.mainHandler.removeCallbacks(connectTimeout);
                    setState(ConnectionState.SERVICE_DISCOVERED);
                    runNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            UUID service = c.getService().getUuid();
            byte[] copy = value.clone();
            easyBLE.mainHandler.post(() -> easyBLE.notifyObservers(o -> o.onCharacteristicChanged(device, service, c.getUuid(), copy)));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] copy = c.getValue().clone();
            easyBLE.mainHandler.post(() -> {
                Request request = current;
                if (request != null && request.type == Request.Type.READ && c.getUuid().equals(request.characteristic)) {
                    easyBLE.notifyObservers(o -> o.onCharacteristicRead(request, copy));
                    finishRequest();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            easyBLE.mainHandler.post(() -> {
                if (current != null && current.writeOptions != null && current.writeOptions.waitWriteResult) {
                    onPacketWritten(c);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            easyBLE.mainHandler.post(() -> {
                Request request = current;
                if (request != null && request.type == Request.Type.SET_NOTIFICATION
                        && descriptor.getCharacteristic().getUuid().equals(request.characteristic)) {
                    easyBLE.notifyObservers(o -> o.onNotificationChanged(request, request.enable));
                    finishRequest();
                }
            });
        }
    };
}
