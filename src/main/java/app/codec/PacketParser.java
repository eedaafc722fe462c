package app.codec;

import app.protocol.Packet;

/**
 * Builds a packet from bytes fed one at a time: the same 8-byte header as PacketReaderThread (a
 * big-endian int type, then a big-endian int payload length), then the payload.
 */
public final class PacketParser {
    public final byte[] header = new byte[8];
    public int headerRead;
    public Packet packet;
    public int payloadRead;

    /**
     * Returns the packet once its last byte is fed, otherwise null; a header with a length outside
     * 0..1048576 is dropped and parsing starts again.
     */
    public Packet feed(byte b) {
        if (packet == null) {
            // Header bytes collect until all 8 are in.
            header[headerRead++] = b;
            if (headerRead < 8) {
                return null;
            }
            headerRead = 0;
            int type = 0;
            int length = 0;
            for (int i = 0; i < 4; ++i) {
                // Big-endian: header bytes 0, 0, 1, 2 give 258.
                type = (type << 8) + (header[i] & 255);
                length = (length << 8) + (header[i + 4] & 255);
            }
            // A length is negative when its first byte has the high bit set.
            if (length < 0 || length > 1048576) {
                // The header is dropped and the next byte starts a new one.
                return null;
            }
            packet = new Packet(type, length);
            payloadRead = 0;
        } else {
            packet.payload[payloadRead++] = b;
        }
        // A zero-length payload completes as soon as the header is read.
        if (payloadRead < packet.payload.length) {
            return null;
        }
        Packet done = packet;
        // Cleared so the next byte starts a new header.
        packet = null;
        return done;
    }
}
