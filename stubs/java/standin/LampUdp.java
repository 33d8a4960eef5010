// Stand-in for the lamp (Solar) on the phone's Wi-Fi, as the app's UDP search meets it once AbleLink has put the lamp
// on the network: to each "solar search" datagram (the app broadcasts it to port 80) the lamp answers the socket that
// sent it with "solar online " and its physical device id. It listens on 127.0.0.1 only; runs and tests give the
// phone a Wi-Fi whose DHCP information makes 127.0.0.1 the broadcast address that the app computes.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LampUdp {

    private final DatagramSocket socket;
    private final String physicalDeviceId;

    private LampUdp(int port, String physicalDeviceId) throws IOException {
        // Lamps of several runs on this machine share the port; any of them answers alike.
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        this.physicalDeviceId = physicalDeviceId;
    }

    /** Starts a lamp on 127.0.0.1 at this port, answering with this physical device id. */
    public static LampUdp start(int port, String physicalDeviceId) throws IOException {
        LampUdp lamp = new LampUdp(port, physicalDeviceId);
        Thread t = new Thread(lamp::answer, "standin-lamp");
        t.setDaemon(true);
        t.start();
        return lamp;
    }

    private void answer() {
        byte[] buf = new byte[1024];
        while (true) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                if (new String(buf, 0, in.getLength(), StandardCharsets.UTF_8).equals("solar search")) {
                    byte[] reply = ("solar online " + physicalDeviceId).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
