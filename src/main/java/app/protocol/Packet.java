package app.protocol;

/**
 * One packet: a type and its payload bytes, as PacketSocket sends it over TCP or Bluetooth and
 * UdpManager over UDP.
 */
public final class Packet {
    public final int type;
    public final byte[] payload;

    public Packet(int type, byte[] payload) {
        this.type = type;
        // The caller's array is kept, not copied, so changing it afterwards changes this packet.
        this.payload = payload;
    }

    /**
     * An empty payload of the given length, to be read into.
     */
    public Packet(int type, int length) {
        this(type, new byte[length]);
    }
}
