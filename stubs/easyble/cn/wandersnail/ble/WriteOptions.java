// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/** How a write request is sent: packet size, delays, whether to wait for each packet's result. */
public class WriteOptions {

    int packageSize = 20;
    int packageWriteDelayMillis;
    int requestWriteDelayMillis;
    boolean waitWriteResult = true;
    int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

    public static class Builder {
        private final WriteOptions options = new WriteOptions();

        public Builder setPackageSize(int packageSize) {
            options.packageSize = packageSize;
            return this;
        }

        public Builder setPackageWriteDelayMillis(int millis) {
            options.packageWriteDelayMillis = millis;
            return this;
        }

        public Builder setRequestWriteDelayMillis(int millis) {
            options.requestWriteDelayMillis = millis;
            return this;
        }

        public Builder setWaitWriteResult(boolean waitWriteResult) {
            options.waitWriteResult = waitWriteResult;
            return this;
        }

        public Builder setWriteType(int writeType) {
            options.writeType = writeType;
            return this;
        }

        public WriteOptions build() {
            return options;
        }
    }
}
