// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

import java.util.UUID;

import cn.wandersnail.commons.observer.Observer;

/** Connection events; EasyBLE calls them on the main thread. */
public interface EventObserver extends Observer {

    default void onConnectionStateChanged(Device device) {
    }

    /** type: 0 device not found, 1 could not connect, 2 no services discovered. */
    default void onConnectTimeout(Device device, int type) {
    }

    default void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
    }

    default void onCharacteristicRead(Request request, byte[] value) {
    }

    default void onNotificationChanged(Request request, boolean isEnabled) {
    }
}
