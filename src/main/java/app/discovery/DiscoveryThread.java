/*
 * Repeatedly sends one discovery datagram that announces this server's ID, port and name. The
 * public fields must be set before start(). On the first pass the payload is built under the
 * thread's own lock and cached in packet, so later field changes have no effect until packet is
 * set back to null. Each pass sends the packet through UdpManager.sendPacket and then waits
 * interval milliseconds on the same monitor. A notify wakes it early; an interrupt ends the loop.
 */
package app.discovery;

import app.protocol.Packet;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class DiscoveryThread extends Thread {

    public Packet packet;

    public byte[] prefix;

    public InetAddress address;

    public int targetPort;

    public int interval;

    public int serverPort;

    public String serverName;

    public long serverId;

    @Override
    public final void run() {
        Log.d("DiscoveryService", "Starting sending discovery service");
        while (!isInterrupted()) {
            synchronized (this) {
                // Setting packet to null under this lock makes the next pass rebuild it from the
                // current fields.
                if (packet == null) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream data = new DataOutputStream(buffer);
                    try {
                        data.writeLong(serverId);
                    } catch (Exception e) {
                    }
                    try {
                        data.writeInt(serverPort);
                    } catch (Exception e) {
                    }
                    try {
                        String name = serverName;
                        // The count is in chars, and writeChars writes two bytes for each one;
                        // ServerDetector reads them back one readChar at a time. If serverName is
                        // null, the exception is swallowed and the payload ends after the port.
                        data.writeInt(name.length());
                        data.writeChars(name);
                    } catch (Exception e) {
                    }
                    // Kind 100 is the discovery packet.
                    packet = new Packet(100, buffer.toByteArray());
                }
            }

            Log.d("DiscoveryService", "Sending discovery packet");
            try {
                // A fresh unbound socket is used for each send and closed right after, so no
                // socket is kept between waits.
                DatagramSocket socket = new DatagramSocket();
                UdpManager.sendPacket(packet, address, targetPort, prefix, socket);
                socket.close();
            } catch (Exception e) {
            }

            try {
                synchronized (this) {
                    // wait(0) blocks until a notify arrives. An interrupt during the wait throws,
                    // which leaves the loop.
                    wait(interval);
                }
            } catch (Exception e) {
                break;
            }
        }
        Log.d("DiscoveryService", "Stopping sending discovery service");
    }

}
