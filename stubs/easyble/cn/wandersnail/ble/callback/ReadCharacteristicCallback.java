// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.ble.callback;

/** Type of a read request's builder; the result reaches the observers' onCharacteristicRead. */
public interface ReadCharacteristicCallback {
}
