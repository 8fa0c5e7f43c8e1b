package tw.com.pelnovan.IPCamViewer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import moe.mipa.utils.ZSUtils;

/**
 * Listens for the camera's UDP notifications and hands the text of each one to CameraPeeker.
 * A port already in use ends it quietly.
 */
public class CameraSniffer extends Thread {
    public static final int PORT = 49142;
    private final CameraPeeker peeker = new CameraPeeker();

    public CameraSniffer() {
        super("CameraSniffer");
        // Daemon, so this thread never keeps the process from exiting.
        setDaemon(true);
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket(PORT)) {
            // A datagram longer than 2048 bytes is cut to that length.
            byte[] buffer = new byte[2048];
            while (!isInterrupted()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Only getLength bytes are read, because the reused buffer still holds the tail of
                // any longer earlier packet.
                peeker.Update(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
            }
        } catch (IOException e) {
            ZSUtils.ZSLoge("CameraSniffer stops: " + e);
        }
    }
}
