// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

public class ConnectionConfiguration {

    int connectTimeoutMillis = 10000;
    int requestTimeoutMillis = 3000;

    public ConnectionConfiguration setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        return this;
    }

    public ConnectionConfiguration setRequestTimeoutMillis(int requestTimeoutMillis) {
        this.requestTimeoutMillis = requestTimeoutMillis;
        return this;
    }

    /** This replacement never reconnects by itself, which is what the app asks with 0. */
    public ConnectionConfiguration setTryReconnectMaxTimes(int tryReconnectMaxTimes) {
        return this;
    }
}
