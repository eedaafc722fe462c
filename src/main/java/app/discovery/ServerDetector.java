package app.discovery;

import app.protocol.Packet;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Detect server packages received on UDP port.
 *
 */
public final class ServerDetector {

    public final UdpManager udpManager;

    public final ArrayList<ServerInfo> servers = new ArrayList<>();

    public final long serverId;

    /**
     * Create object which can detect servers.
     *
     * @param port     Port to listen on.
     * @param serverId ID of server which is self. Set to 0 to not filter.
     */
    public ServerDetector(int port, long serverId, byte[] prefix) {
        this.serverId = serverId;
        udpManager = new UdpManager(port, prefix);
    }

    /**
     * Update server list with information from a server, adding it if it is new.
     *
     * @param name     Name of server.
     * @param serverId ID of server.
     * @param address  IP address of server.
     * @param port     Port for server.
     * @return True if data was updated, false otherwise.
     */
    public final boolean updateServer(String name, long serverId, InetAddress address, int port) {
        // Packets carrying our own ID are ignored unless serverId is 0.
        if (this.serverId != 0 && this.serverId == serverId) {
            return false;
        }

        synchronized (this) {
            for (ServerInfo server : servers) {
                // An entry matches on address, or on the server's ID, so a server that moved keeps
                // its entry.
                if (server.address.equals(address) || server.serverId == serverId) {
                    // Returns false when nothing changed, so callers refresh only on real updates.
                    if (server.name.equals(name) && server.port == port && server.serverId == serverId
                            && server.address.equals(address)) {
                        return false;
                    } else {
                        Log.d("ServerDetector", "Updating data on " + address + " Name: " + name + " Port: " + port + " ServerId: " + serverId);

                        server.name = name;
                        server.port = port;
                        server.serverId = serverId;
                        server.address = address;

                        return true;
                    }
                }
            }

            Log.i("ServerDetector", "Found new server " + address + " Name: " + name + " Port: " + port + " ID: " + serverId);

            ServerInfo server = new ServerInfo();
            server.name = name;
            server.address = address;
            server.port = port;
            server.serverId = serverId;

            servers.add(server);

            return true;
        }
    }

    /**
     * Drains every queued packet and returns true if any of them changed the server list.
     */
    public final synchronized boolean processReceivedPackets() {
        boolean updated = false;

        while (true) {
            UdpManager manager = udpManager;
            ReceivedPacket received;
            synchronized (manager) {
                if (!manager.packets.isEmpty()) {
                    // Stack order, so the newest packet is handled first.
                    received = manager.packets.pop();
                } else {
                    received = null;
                }
            }
            if (received == null) {
                break;
            }

            Packet packet = received.packet;

            // Kind 100 is the discovery packet.
            if (packet.type == 100) {
                try {
                    DataInputStream data = new DataInputStream(new ByteArrayInputStream(packet.payload));
                    long serverId = data.readLong();
                    int port = data.readInt();
                    int nameSize = data.readInt();

                    // Rejects a name length larger than the bytes left. Each char is two bytes, so
                    // this bound is loose; a short read throws and the packet is skipped.
                    if (nameSize > data.available()) {
                        throw new IOException();
                    }
                    StringBuilder serverNameBuilder = new StringBuilder(nameSize);
                    for (int i = 0; i < nameSize; i++) {
                        serverNameBuilder.append(data.readChar());
                    }
                    String serverName = serverNameBuilder.toString();

                    // A non-short-circuit or, so every packet is still processed after the first
                    // update.
                    updated = updated | updateServer(serverName, serverId, received.sender, port);
                } catch (Exception e) {
                }
            } else {
                Log.d("ServerDetector", "Got known-discovery packet");
            }
        }

        return updated;
    }

}
