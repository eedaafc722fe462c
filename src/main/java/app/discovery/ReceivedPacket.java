/*
 * Pairs one decoded packet with the address it came from, as kept in UdpManager.packets.
 */
package app.discovery;

import app.protocol.Packet;

import java.net.InetAddress;

public final class ReceivedPacket {

    public final Packet packet;

    public final InetAddress sender;

    public ReceivedPacket(Packet packet, InetAddress sender) {
        this.packet = packet;
        this.sender = sender;
    }

}
