package com.garberia.radarbasic;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * ESP-Touch: tells a device in pairing mode the Wi-Fi name and password without a link to it. The
 * phone sends UDP datagrams whose lengths carry the data (guide codes 515..512, then the datum
 * code) to port 7001, and the device that joined the network answers on port 18266 with
 * [len(ssid + password) + 9][MAC x6][IPv4 x4].
 * The target address is the system property "esptouch.target" (default: broadcast), the time to
 * wait for answers "esptouch.timeout.millis" (default 60 s).
 */
public class EsptouchTask implements IEsptouchTask {

    static final int TARGET_PORT = 7001;
    static final int LISTEN_PORT = 18266;
    static final int[] GUIDE_CODE = {515, 514, 513, 512};
    private static final int EXTRA_LEN = 40;
    private static final long INTERVAL_MILLIS = 8;
    private static final long GUIDE_MILLIS = 2000;
    private static final long DATUM_MILLIS = 4000;

    private final byte[] ssid;
    private final byte[] password;
    private final String bssid;
    private final Context context;
    private IEsptouchListener listener;
    private volatile boolean interrupted;
    private volatile boolean cancelled;
    private DatagramSocket socket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        this.ssid = apSsid.getBytes(StandardCharsets.ISO_8859_1);
        this.password = apPassword.getBytes(StandardCharsets.UTF_8);
        this.bssid = apBssid;
        this.context = context;
    }

    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        listener = esptouchListener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void interrupt() {
        cancelled = true;
        interrupted = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    public IEsptouchResult executeForResult() throws RuntimeException {
        return executeForResults(1).get(0);
    }

    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
        List<IEsptouchResult> results = new ArrayList<>();
        long timeout = Long.getLong("esptouch.timeout.millis", 60000);
        try (DatagramSocket s = new DatagramSocket(null)) {
            socket = s;
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(LISTEN_PORT));
            s.setBroadcast(true);
            InetAddress target = InetAddress.getByName(System.getProperty("esptouch.target", "255.255.255.255"));
            int[] datum = datumCode(ssid, password, bssid, localIp());
            byte[] answer = new byte[64];
            long end = System.currentTimeMillis() + timeout;
            long phaseStart = System.currentTimeMillis();
            int index = 0;
            while (!interrupted && System.currentTimeMillis() < end && results.size() < expectTaskResultCount) {
                long inPhase = (System.currentTimeMillis() - phaseStart) % (GUIDE_MILLIS + DATUM_MILLIS);
                int[] codes = inPhase < GUIDE_MILLIS ? GUIDE_CODE : datum;
                int length = codes[index++ % codes.length];
                s.send(new DatagramPacket(new byte[length], length, target, TARGET_PORT));
                s.setSoTimeout((int) INTERVAL_MILLIS);
                try {
                    DatagramPacket packet = new DatagramPacket(answer, answer.length);
                    s.receive(packet);
                    IEsptouchResult result = parseAnswer(packet.getData(), packet.getLength(), ssid.length + password.length);
                    if (result != null && !contains(results, result.getBssid())) {
                        results.add(result);
                        if (listener != null) {
                            listener.onEsptouchResultAdded(result);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // no answer in this interval; send the next datagram
                }
            }
        } catch (IOException e) {
            // the socket was closed by interrupt(), or the network is gone
        } finally {
            socket = null;
        }
        if (results.isEmpty()) {
            results.add(new EsptouchResult(false, cancelled, null, null));
        }
        return results;
    }

    private static boolean contains(List<IEsptouchResult> results, String bssid) {
        for (IEsptouchResult r : results) {
            if (r.getBssid().equals(bssid)) {
                return true;
            }
        }
        return false;
    }

    private byte[] localIp() {
        int ip = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getIpAddress();
        return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
    }

    /**
     * An answer is 11 bytes whose first byte is len(ssid + password) + 9; anything else is null.
     */
    static IEsptouchResult parseAnswer(byte[] data, int length, int ssidAndPasswordLength) {
        if (length != 11 || (data[0] & 0xFF) != ((ssidAndPasswordLength + 9) & 0xFF)) {
            return null;
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            mac.append(String.format("%02x", data[i] & 0xFF));
        }
        try {
            InetAddress address = InetAddress.getByAddress(new byte[]{data[7], data[8], data[9], data[10]});
            return new EsptouchResult(true, false, mac.toString(), address);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The datum: [total length, password length, ssid crc, bssid crc, xor of all, IPv4 x4,
     * password, ssid, bssid x6]. Each byte b at index i becomes three datagram lengths: the high
     * nibbles of its crc8 and of b, the index, the low nibbles, all raised by 40.
     */
    static int[] datumCode(byte[] ssid, byte[] password, String bssid, byte[] ip) {
        byte[] bssidBytes = new byte[6];
        if (bssid != null) {
            String[] parts = bssid.split(":");
            for (int i = 0; i < 6 && i < parts.length; i++) {
                bssidBytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        }
        int total = 5 + ip.length + password.length + ssid.length;
        byte[] data = new byte[total + bssidBytes.length];
        data[0] = (byte) total;
        data[1] = (byte) password.length;
        data[2] = (byte) crc8(ssid);
        data[3] = (byte) crc8(bssidBytes);
        System.arraycopy(ip, 0, data, 5, ip.length);
        System.arraycopy(password, 0, data, 5 + ip.length, password.length);
        System.arraycopy(ssid, 0, data, 5 + ip.length + password.length, ssid.length);
        System.arraycopy(bssidBytes, 0, data, total, bssidBytes.length);
        int xor = 0;
        for (byte b : data) {
            xor ^= b & 0xFF;
        }
        data[4] = (byte) xor;
        int[] codes = new int[data.length * 3];
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            int crc = crc8(new byte[]{(byte) b, (byte) i});
            codes[3 * i] = EXTRA_LEN + ((crc & 0xF0) | (b >> 4));
            codes[3 * i + 1] = EXTRA_LEN + 256 + i;
            codes[3 * i + 2] = EXTRA_LEN + (((crc & 0x0F) << 4) | (b & 0x0F));
        }
        return codes;
    }

    /** CRC-8, polynomial 0x31 reflected (0x8C), initial value 0. */
    static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }
}
