/*
 * Binds a UDP socket to a local port and keeps received packets on a stack that ServerDetector
 * pops while holding this object's lock. sendPacket frames one packet per datagram as optional
 * prefix bytes, a 4-byte type, a 4-byte payload length, and then the payload.
 */
package app.discovery;

import app.protocol.Packet;

import android.util.Log;

import app.packet.WorkerThread;

import config.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Stack;

public final class UdpManager {

    /**
     * Read from configuration and separate from the localPort that the socket binds to.
     */
    public final int port = Config.NetworkDefaults.getUdpPort();

    public final byte[] prefix;

    /**
     * Stays null if binding fails: the exception is swallowed and no worker thread is started.
     */
    public DatagramSocket socket = null;

    /**
     * A stack, so the newest packet is popped first; guard access with synchronized on this
     * manager.
     */
    public final Stack<ReceivedPacket> packets = new Stack<>();

    public UdpManager(int localPort, byte[] prefix) {
        this.prefix = prefix;

        try {
            socket = new DatagramSocket(localPort);

            // Worker kind 2 is started with this manager.
            WorkerThread workerThread = new WorkerThread(2, this);
            workerThread.start();
        } catch (Exception e) {
        }
    }

    public static void sendPacket(Packet packet, InetAddress address, int port, byte[] prefix, DatagramSocket socket) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(buffer);

            // With a null prefix the datagram starts directly with the type.
            if (prefix != null) {
                try {
                    data.write(prefix);
                } catch (Exception ignored) {
                }
            }

            try {
                byte[] value = packet.payload;

                data.writeInt(packet.type);
                data.writeInt(value.length);
                data.write(value);
            } catch (Exception ignored) {
            }

            // For example, a 4-byte prefix and a 10-byte payload give 4 + 4 + 4 + 10 = 22 bytes.
            byte[] bytes = buffer.toByteArray();
            DatagramPacket udpPacket = new DatagramPacket(bytes, bytes.length, address, port);
            // Send failures are logged and not rethrown.
            socket.send(udpPacket);
        } catch (Exception e) {
            Log.e("UdpManager", "Failed sending UDP packet", e);
        }
    }

}
