// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

import java.util.UUID;

import cn.wandersnail.ble.callback.ReadCharacteristicCallback;

public class RequestBuilderFactory {

    public RequestBuilder<Void> getSetNotificationBuilder(UUID service, UUID characteristic, boolean enable) {
        RequestBuilder<Void> builder = new RequestBuilder<>(Request.Type.SET_NOTIFICATION, service, characteristic);
        builder.enable = enable;
        return builder;
    }

    public WriteCharacteristicBuilder getWriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        return new WriteCharacteristicBuilder(service, characteristic, value);
    }

    public RequestBuilder<ReadCharacteristicCallback> getReadCharacteristicBuilder(UUID service, UUID characteristic) {
        return new RequestBuilder<>(Request.Type.READ, service, characteristic);
    }
}
