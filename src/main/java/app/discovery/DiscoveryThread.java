package app.discovery;

import app.protocol.Packet;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Broadcasts a discovery packet built from serverId, serverPort and serverName every interval
 * milliseconds until interrupted.
 */
public final class DiscoveryThread extends Thread {

    public Packet packet;

    public byte[] payload;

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
                // The packet is built once and cached; later changes to the server fields are not
                // picked up unless packet is reset to null.
                if (packet == null) {
                    ByteArrayOutputStream bytesOS = new ByteArrayOutputStream();
                    DataOutputStream o = new DataOutputStream(bytesOS);
                    try {
                        long l = serverId;
                        o.writeLong(l);
                    } catch (Exception e) {
                    }
                    int r = serverPort;
                    try {
                        o.writeInt(r);
                    } catch (Exception e) {
                    }
                    try {
                        String s = serverName;
                        // Name layout is an int char count followed by two bytes per char,
                        // matching what ServerDetector reads back.
                        o.writeInt(s.length());
                        o.writeChars(s);
                    } catch (Exception e) {
                    }
                    byte[] b = bytesOS.toByteArray();
                    // Kind 100 is the discovery packet.
                    packet = new Packet(100, b);
                }
            }

            Log.d("DiscoveryService", "Sending discovery packet");
            try {
                // A fresh socket is opened and closed for every send.
                DatagramSocket socket = new DatagramSocket();
                UdpManager.sendPacket(packet, address, targetPort, payload, socket);
                socket.close();
            } catch (Exception e) {
            }

            try {
                synchronized (this) {
                    // Waits on this, so a notify on the thread wakes it early; an interrupt ends
                    // the loop through the break.
                    wait(interval);
                }
            } catch (Exception e) {
                break;
            }
        }
        Log.d("DiscoveryService", "Stopping sending discovery service");
    }

}
