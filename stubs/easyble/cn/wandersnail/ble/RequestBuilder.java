// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

import java.util.UUID;

public class RequestBuilder<T> {

    final Request.Type type;
    final UUID service;
    final UUID characteristic;
    byte[] value;
    boolean enable;
    String tag;
    int priority;
    WriteOptions writeOptions;

    RequestBuilder(Request.Type type, UUID service, UUID characteristic) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
    }

    public RequestBuilder<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Requests of higher priority run first; equal ones in the order they were queued. */
    public RequestBuilder<T> setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public Request build() {
        return new Request(this);
    }
}
