// Stand-in for a radar in ESP-Touch pairing mode, a device that can't be had here: a UDP listener
// on loopback that answers like a device that has joined the network.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1:7001. Once it has heard the four guide datagrams (lengths 515, 514, 513,
 * 512) it joins the network it was given, as a real device learns it from the datum that
 * follows, and answers the sender on port 18266 with 11 bytes: len(ssid + password) + 9, its MAC,
 * its IPv4.
 */
public class EspTouchDevice implements AutoCloseable {

    private final DatagramSocket socket;
    private final byte[] answer = new byte[11];
    /** How many datagrams it heard, and how many answers it sent. */
    public volatile int heard, answers;

    public EspTouchDevice(String ssid, String password, String mac, String ip) throws IOException {
        answer[0] = (byte) ((ssid + password).getBytes(StandardCharsets.UTF_8).length + 9);
        for (int i = 0; i < 6; i++) {
            answer[1 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
        }
        System.arraycopy(InetAddress.getByName(ip).getAddress(), 0, answer, 7, 4);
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
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                heard++;
                // the guide codes come in turn: 515, 514, 513, 512
                guide = packet.getLength() == 515 - guide ? guide + 1 : packet.getLength() == 515 ? 1 : 0;
                if (guide == 4) {
                    guide = 0;
                    socket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), 18266));
                    answers++;
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
