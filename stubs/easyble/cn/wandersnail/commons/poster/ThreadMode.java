// Replacement for the EasyBLE library (cn.wandersnail, served by no registry): written from the app's calls, not the library's source.
package cn.wandersnail.commons.poster;

/** The thread an observer method runs on; events are always delivered on the main thread here. */
public enum ThreadMode {
    MAIN
}
