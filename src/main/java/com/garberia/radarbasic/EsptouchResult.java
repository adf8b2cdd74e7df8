package com.garberia.radarbasic;

import java.net.InetAddress;

/**
 * One device's answer to an ESP-Touch run, or the failed or cancelled outcome of a run.
 */
public class EsptouchResult implements IEsptouchResult {

    private final boolean suc;
    private final boolean cancelled;
    private final String bssid;
    private final InetAddress inetAddress;

    public EsptouchResult(boolean suc, boolean cancelled, String bssid, InetAddress inetAddress) {
        this.suc = suc;
        this.cancelled = cancelled;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
    }

    public boolean isSuc() {
        return suc;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getBssid() {
        return bssid;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
