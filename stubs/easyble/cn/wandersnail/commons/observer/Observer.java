// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.commons.observer;

/** Marker for objects that receive events. */
public interface Observer {
}
