// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, SERVICE_DISCOVERING, SERVICE_DISCOVERED
}
