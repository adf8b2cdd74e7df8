// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

import java.util.UUID;

public class WriteCharacteristicBuilder extends RequestBuilder<Void> {

    WriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        super(Request.Type.WRITE, service, characteristic);
        this.value = value;
        this.writeOptions = new WriteOptions();
    }

    public WriteCharacteristicBuilder setWriteOptions(WriteOptions writeOptions) {
        this.writeOptions = writeOptions;
        return this;
    }
}
