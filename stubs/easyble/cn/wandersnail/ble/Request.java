// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

import java.util.UUID;

/** One GATT operation; execute queues it on a connection, where requests run one at a time. */
public class Request {

    enum Type { SET_NOTIFICATION, WRITE, READ }

    final Type type;
    final UUID service;
    final UUID characteristic;
    final byte[] value;
    final boolean enable;
    final String tag;
    final int priority;
    final WriteOptions writeOptions;

    Request(RequestBuilder<?> builder) {
        type = builder.type;
        service = builder.service;
        characteristic = builder.characteristic;
        value = builder.value;
        enable = builder.enable;
        tag = builder.tag;
        priority = builder.priority;
        writeOptions = builder.writeOptions;
    }

    public UUID getCharacteristic() {
        return characteristic;
    }

    public void execute(Connection connection) {
        if (connection != null) {
            connection.enqueue(this);
        }
    }
}
