/*
 * Outcome of one Esptouch attempt: success, cancellation, device BSSID and address.
 */
package com.garberia.radarbasic;

import java.net.InetAddress;

public interface IEsptouchResult {

    boolean isSuc();

    boolean isCancelled();

    String getBssid();

    InetAddress getInetAddress();
}
