/*
 * Reads framed packets for one PacketSocket: each frame is an 8-byte header, a type and a payload
 * length each built from four bytes with the most significant byte first, followed by the payload.
 * Keep-alive frames (type 22) are dropped. Types 1, 2, 5, 1000 and 1001 go to
 * PacketSocket.handlePacket; other types are first checked against the owner's handshake flags.
 * Every decoded frame other than a keep-alive is then offered through the single pendingPacket
 * slot, which PacketSocket.pollPacket empties under lock before notifying this thread. A read
 * failure or an invalid length closes the owner, but only while this reader is the owner's current
 * one.
 */
package app.packet;

import android.util.Log;

import java.io.InputStream;

import app.protocol.Packet;

public final class PacketReaderThread extends Thread {
    public final PacketSocket owner;
    /**
     * Monitor for the pendingPacket handoff; this thread waits on it and pollPacket notifies it
     * after taking a packet.
     */
    public final Object lock = new Object();
    public final InputStream input;
    /**
     * Reused for every frame: bytes 0-3 hold the type and bytes 4-7 the payload length.
     */
    public final byte[] headerBuffer = new byte[8];
    /**
     * One-packet handoff slot; null means empty, and the reader waits before overwriting a packet
     * nobody has taken.
     */
    public Packet pendingPacket;
    /**
     * Updated on every successful chunk; pollPacket closes the owner when it is more than 10 s
     * old.
     */
    public long lastReadNanos = 0L;

    /**
     * Returns true only when buffer was filled completely; an end of stream or a zero-byte read returns
     * false.
     */
    public final boolean readFully(byte[] buffer) {
        int read = 0;

        try {
            while (read < buffer.length) {
                int count = input.read(buffer, read, buffer.length - read);
                // An end of stream returns false without closing the owner; only an exception
                // below closes it.
                if (count <= 0) {
                    Log.w("PacketReaderThread", "Invalid read size: " + count);
                    return false;
                }

                read += count;
                // Refreshed after each chunk, not each buffer, so a large payload that arrives
                // slowly keeps the read timeout from firing.
                lastReadNanos = System.nanoTime();
            }
            return true;
        } catch (Exception e) {
            // A stale reader must not close the connection that a newer reader now serves, so only
            // the current reader sets state 3 and closes.
            if (owner.readerThread == this) {
                owner.setState(3);
                owner.close();
            }
        }

        return false;
    }

    public PacketReaderThread(PacketSocket owner, InputStream input) {
        super("Reader thread");
        this.owner = owner;
        this.input = input;
        // Starts the clock at construction so pollPacket does not time out before the first byte
        // arrives.
        lastReadNanos = System.nanoTime();
    }

    @Override
    public final void run() {
        Log.d("PacketReaderThread", "Packet reader thread started");
        lastReadNanos = System.nanoTime();

        while (true) {
            // Thread.interrupted clears the flag it reads; teardown interrupts the reader, and the
            // check runs once per frame.
            if (!Thread.interrupted()) {
                owner.config.getClass();
                if (readFully(headerBuffer)) {
                    int type, length;
                    Packet packet;
                    type = 0;

                    length = 0;
                    packet = null;
                    try {
                        for (int i = 0; i < 4; ++i) {
                            // Shifts one byte in per step; a header starting 00 00 03 E8 gives
                            // type 1000.
                            type = (type << 8) + (headerBuffer[i] & 255);
                        }

                        for (int i = 0; i < 4; ++i) {
                            length = (length << 8) + (headerBuffer[i + 4] & 255);
                        }

                        // Lengths must lie in 0..1048576; a set top bit in byte 4 gives a negative
                        // length, and both failures are caught below and close the owner.
                        if (length >= 0) {
                            owner.config.getClass();
                            if (length <= 1048576) {
                                packet = new Packet(type, length);
                                byte[] payload = packet.payload;
                                // A zero-length frame needs no payload read; a failed payload read
                                // ends the thread.
                                if (payload.length > 0 && !readFully(payload)) {
                                    break;
                                }

                                // Keep-alive packets are dropped without being queued.
                                if (type == 22) {
                                    continue;
                                }

                                owner.config.getClass();
                                // Types outside the control set only get the handshake check,
                                // which sends disconnect reason 4 if it is unfinished, and are
                                // then offered through the slot like the rest.
                                if (type != 1001 && type != 1000 && type != 5 && type != 1 && type != 2) {
                                    if (!(owner.localHandshake && owner.remoteHandshake)) {
                                        Log.d("PacketSocketClient", "Handshake failed - received packet before handshake was finished");
                                        owner.sendDisconnect(4);
                                    }
                                } else {
                                    owner.handlePacket(this, packet);
                                }
                            } else {
                                throw new Exception("Invalid packet size: " + length);
                            }
                        } else {
                            throw new Exception("Invalid packet size: " + length);
                        }
                    } catch (Exception e) {
                        Log.e("PacketReaderThread", "Read exception: " + e + ": " + e.getMessage(), e);
                        if (owner.readerThread == this) {
                            owner.setState(3);
                            owner.close();
                        }
                    }

                    // Polls in 100 ms steps until pollPacket has emptied the slot; an interrupt
                    // stops the waiting, but the packet below is still stored.
                    while (pendingPacket != null && !Thread.interrupted()) {
                        try {
                            synchronized (lock) {
                                lock.wait(100L);
                            }
                        } catch (InterruptedException e) {
                            Log.d("PacketReaderThread", "Interrupted when syncing");
                            break;
                        } catch (Exception e) {
                            Log.d("PacketReaderThread", "Failed to sync: " + e + ": " + e.getMessage());
                        }
                    }

                    synchronized (lock) {
                        // After an exception before the Packet was built, packet is null, so the
                        // slot is left empty.
                        pendingPacket = packet;
                    }
                    continue;
                }
            }

            break;
        }

        Log.d("PacketReaderThread", "Stopping reader thread.");
    }
}
