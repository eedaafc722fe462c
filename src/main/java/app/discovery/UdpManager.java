package app.discovery;

import app.protocol.Packet;

import android.util.Log;

import app.packet.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Stack;

/**
 * Owns the listening socket and the stack of received packets that the worker fills and
 * ServerDetector drains.
 */
public final class UdpManager {

    public final int port = 10248;

    public final byte[] payload;

    public DatagramSocket socket = null;

    /**
     * Readers take the lock on this manager before popping.
     */
    public final Stack<ReceivedPacket> packets = new Stack<>();

    public UdpManager(int localPort, byte[] payload) {
        this.payload = payload;

        try {
            // If binding fails, socket stays null and no worker is started.
            socket = new DatagramSocket(localPort);

            // Worker kind 2 is started with this manager.
            WorkerThread workerThread = new WorkerThread(2, this);
            workerThread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Wire layout: the optional payload prefix, then kind, value length and value bytes. Any
     * failure is logged and the packet is dropped.
     */
    public static void sendPacket(Packet packet, InetAddress address, int port, byte[] payload, DatagramSocket socket) {
        try {
            ByteArrayOutputStream bytesOS = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bytesOS);

            if (payload != null) {
                try {
                    o.write(payload);
                } catch (Exception ignored) {
                }
            }

            try {
                int k = packet.type;
                // The value must be a byte array; otherwise only the prefix is sent.
                byte[] b = (byte[]) (packet.payload);

                o.writeInt(k);
                o.writeInt(b.length);
                o.write(b);
            } catch (Exception ignored) {
            }

            byte[] b = bytesOS.toByteArray();
            DatagramPacket udpPacket = new DatagramPacket(b, b.length, address, port);
            socket.send(udpPacket);
        } catch (Exception e) {
            Log.e("UdpManager", "Failed sending UDP packet", e);
        }
    }

}
