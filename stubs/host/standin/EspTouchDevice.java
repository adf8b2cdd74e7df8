// Stand-in for a radar in ESP-Touch pairing mode, a device that can't be had here: a UDP listener
// on loopback that learns the network from the datagrams' lengths and answers once it could join.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Listens on 127.0.0.1:7001 as a device in pairing mode watches the air. The guide datagrams
 * (lengths 515, 514, 513, 512, in turn) announce the datum, whose bytes come in three datagrams
 * each, lengths raised by 40: the high nibbles of the byte's crc8 (over the byte and its index)
 * and of the byte, 256 + the index, then the low nibbles. The datum is [total length, password
 * length, ssid crc8, bssid crc8, xor of all, the phone's IPv4 x4, password, ssid] followed by the
 * router's bssid x6. Only when it checks out and carries the name and password of the network it
 * was given does the device join and answer the phone's IPv4 on port 18266 with 11 bytes:
 * len(ssid + password) + 9, its MAC, its IPv4. Otherwise it stays silent.
 */
public class EspTouchDevice implements AutoCloseable {

    private final DatagramSocket socket;
    private final byte[] ssid, password;
    private final byte[] answer = new byte[11];
    /** The datum bytes heard since the last guide, by index; -1 while not heard. */
    private final int[] datum = new int[256];

    public EspTouchDevice(String ssid, String password, String mac, String ip) throws IOException {
        this.ssid = ssid.getBytes(StandardCharsets.UTF_8);
        this.password = password.getBytes(StandardCharsets.UTF_8);
        answer[0] = (byte) (this.ssid.length + this.password.length + 9);
        for (int i = 0; i < 6; i++) {
            answer[1 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
        }
        System.arraycopy(InetAddress.getByName(ip).getAddress(), 0, answer, 7, 4);
        Arrays.fill(datum, -1);
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", 7001));
        Thread listener = new Thread(this::listen, "esptouch-device");
        listener.setDaemon(true);
        listener.start();
    }

    private void listen() {
        byte[] buffer = new byte[1024];
        int guide = 0;
        int[] last = new int[3];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                int length = packet.getLength();
                // the guide codes come in turn: 515, 514, 513, 512; then a new datum begins
                guide = length == 515 - guide ? guide + 1 : length == 515 ? 1 : 0;
                if (guide == 4) {
                    guide = 0;
                    Arrays.fill(datum, -1);
                }
                last[0] = last[1];
                last[1] = last[2];
                last[2] = length - 40;
                int index = last[1] - 256;
                if (index >= 0 && index < 256 && last[0] >= 0 && last[0] < 256 && last[2] >= 0 && last[2] < 256) {
                    int b = ((last[0] & 0x0F) << 4) | (last[2] & 0x0F);
                    if (crc8((byte) b, (byte) index) == ((last[0] & 0xF0) | (last[2] >> 4))) {
                        datum[index] = b;
                        byte[] phone = joined();
                        if (phone != null) {
                            Arrays.fill(datum, -1);
                            socket.send(new DatagramPacket(answer, answer.length, InetAddress.getByAddress(phone), 18266));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** The phone's IPv4 once the whole datum is heard, checks out and names this network; else null. */
    private byte[] joined() {
        int total = datum[0];
        if (total < 9 || total + 6 > datum.length) {
            return null;
        }
        byte[] data = new byte[total + 6];
        int xor = 0;
        for (int i = 0; i < data.length; i++) {
            if (datum[i] < 0) {
                return null;
            }
            data[i] = (byte) datum[i];
            xor ^= datum[i];
        }
        int passwordLength = data[1] & 0xFF;
        if (xor != 0 || 9 + passwordLength > total) {
            return null;
        }
        byte[] heardPassword = Arrays.copyOfRange(data, 9, 9 + passwordLength);
        byte[] heardSsid = Arrays.copyOfRange(data, 9 + passwordLength, total);
        boolean intact = crc8(heardSsid) == (data[2] & 0xFF) && crc8(Arrays.copyOfRange(data, total, total + 6)) == (data[3] & 0xFF);
        return intact && Arrays.equals(heardSsid, ssid) && Arrays.equals(heardPassword, password)
                ? Arrays.copyOfRange(data, 5, 9) : null;
    }

    /** CRC-8, polynomial 0x31 reflected (0x8C), initial value 0. */
    private static int crc8(byte... bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }

    @Override
    public void close() {
        socket.close();
    }
}
