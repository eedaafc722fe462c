/*
 * Manages one framed packet connection over TCP or Bluetooth. An instance starts either with no
 * socket, waiting for a ConnectThread to call onConnected, or with an accepted socket; either way
 * startIo wraps the socket in a SocketLink transport, sends a hello, and starts a keep-alive
 * WorkerThread and a PacketReaderThread. Outgoing frames are written by sendPacket under this
 * object's monitor as an 8-byte header (type, length) plus payload. Incoming control types are
 * handled in handlePacket, and the rest are fetched by pollPacket. teardown passes sockets and
 * streams to a SocketCloser, at once or after a delay, and drops every reference.
 */
package app.packet;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import app.core.MultiDispatcher;
import app.protocol.Packet;
import app.transport.SocketTransport;
import app.io.DataStream;

public final class PacketSocket {
    public Socket socket;
    public BluetoothSocket bluetoothSocket;
    public SocketLink transport;
    public InputStream inputStream;
    public OutputStream outputStream;
    public ConnectThread connectThread;
    public WorkerThread senderThread;
    public PacketReaderThread readerThread;
    public SessionRequest config;
    /**
     * Time of the last successful send; the keep-alive worker sends type 22 once it is 4 s old.
     */
    public long lastSendNanos;
    public String remoteName;
    /**
     * state stays 1 while open or connecting; setState records the first outcome: 2 start failure,
     * 3 read failure or timeout, 4 closed, 7 send failure, 8 peer disconnect. disconnectReason
     * stays -1 until a type-1001 packet supplies one.
     */
    public int remoteId, disconnectReason, state;
    /**
     * ordered is only written into the outgoing hello; reliable is overwritten from the boolean in
     * the peer's type-1000 or type-5 packet.
     */
    public boolean localHandshake, remoteHandshake, ordered, reliable;
    public final Object sendLock, receiveLock;
    /**
     * Reused for every header: sendPacket resets its buffer, which it casts to
     * ByteArrayOutputStream, before writing type and length.
     */
    public final DataStream packetWriter;

    /**
     * No I/O starts here; the socket stays unconnected until onConnected runs startIo.
     */
    public PacketSocket(SessionRequest config) {
        this.socket = null;
        this.bluetoothSocket = null;
        this.transport = null;
        this.inputStream = null;
        this.outputStream = null;
        this.connectThread = null;
        this.senderThread = null;
        this.readerThread = null;
        this.config = null;
        this.lastSendNanos = 0L;
        this.ordered = true;
        this.reliable = true;
        this.remoteName = null;
        this.remoteId = 0;
        this.disconnectReason = -1;
        this.state = 1;
        this.localHandshake = false;
        this.remoteHandshake = false;
        this.sendLock = new Object();
        this.receiveLock = new Object();
        this.packetWriter = new DataStream(5);
        this.config = config;
    }

    public PacketSocket(Socket socket, SessionRequest config) {
        this.socket = null;
        this.bluetoothSocket = null;
        this.transport = null;
        this.inputStream = null;
        this.outputStream = null;
        this.connectThread = null;
        this.senderThread = null;
        this.readerThread = null;
        this.config = null;
        this.lastSendNanos = 0L;
        this.ordered = true;
        this.reliable = true;
        this.remoteName = null;
        this.remoteId = 0;
        this.disconnectReason = -1;
        this.state = 1;
        this.localHandshake = false;
        this.remoteHandshake = false;
        this.sendLock = new Object();
        this.receiveLock = new Object();
        this.packetWriter = new DataStream(5);

        // If startIo throws, state becomes 2 and everything is closed at once, so the caller
        // receives an already closed instance.
        try {
            this.config = config;
            this.socket = socket;
            this.transport = new SocketTransport(3, this.socket);
            this.startIo();
        } catch (Exception e) {
            this.setState(2);
            this.close();
        }
    }

    public PacketSocket(BluetoothSocket bluetoothSocket, SessionRequest config) {
        this.socket = null;
        this.bluetoothSocket = null;
        this.transport = null;
        this.inputStream = null;
        this.outputStream = null;
        this.connectThread = null;
        this.senderThread = null;
        this.readerThread = null;
        this.config = null;
        this.lastSendNanos = 0L;
        this.ordered = true;
        this.reliable = true;
        this.remoteName = null;
        this.remoteId = 0;
        this.disconnectReason = -1;
        this.state = 1;
        this.localHandshake = false;
        this.remoteHandshake = false;
        this.sendLock = new Object();
        this.receiveLock = new Object();
        this.packetWriter = new DataStream(5);

        try {
            this.config = config;
            this.bluetoothSocket = bluetoothSocket;
            this.transport = new MultiDispatcher(4, this.bluetoothSocket);
            this.startIo();
        } catch (Exception e) {
            this.setState(2);
            this.close();
        }
    }

    /**
     * Runs under the owner's monitor, the same one ConnectThread checks and teardown clears. It
     * accepts a result only from the owner's current ConnectThread, and false tells that thread to
     * close its socket.
     */
    public static boolean onConnected(PacketSocket owner, ConnectThread thread, Socket socket, BluetoothSocket bluetoothSocket) {
        synchronized (owner) {
            if (owner.connectThread != thread) {
                return false;
            } else {
                Log.d("PacketSocketClient", "Connecting finished");
                owner.connectThread = null;
                owner.socket = socket;
                owner.bluetoothSocket = bluetoothSocket;

                // With both sockets null neither branch runs and transport keeps its earlier
                // value.
                if (socket != null) {
                    owner.transport = new SocketTransport(3, socket);
                } else if (bluetoothSocket != null) {
                    owner.transport = new MultiDispatcher(4, bluetoothSocket);
                }

                try {
                    // startIo failure uses disconnect, which closes after 5 s, not close.
                    owner.startIo();
                } catch (Exception e) {
                    owner.setState(2);
                    owner.disconnect();
                }

                return true;
            }
        }
    }

    /**
     * Closing is deferred by 5000 ms to a SocketCloser thread; close does the same work at once on
     * the caller's thread.
     */
    public final synchronized void disconnect() {
        this.teardown(5000);
    }

    public final void teardown(int delayMs) {
        synchronized (this) {
            // The inner block locks the same monitor again, which Java allows for reentrant locks.
            synchronized (this) {
                if (this.connectThread != null) {
                    try {
                        this.connectThread.interrupt();
                    } catch (Exception ignored) { }

                    this.connectThread = null;
                }
            }

            this.remoteName = null;
            this.remoteId = 0;
            // References are copied into the closer before the fields are cleared, so the closer
            // owns the old resources while this object can be reused.
            Socket currentSocket = this.socket;
            BluetoothSocket currentBluetoothSocket = this.bluetoothSocket;
            SocketLink currentTransport = this.transport;
            OutputStream currentOutputStream = this.outputStream;
            InputStream currentInputStream = this.inputStream;
            SocketCloser closer = new SocketCloser();
            closer.socket = currentSocket;
            closer.bluetoothSocket = currentBluetoothSocket;
            closer.transport = currentTransport;
            closer.inputStream = currentInputStream;
            closer.outputStream = currentOutputStream;
            closer.closeDelayMs = delayMs;
            if (delayMs > 0) {
                closer.start();
            } else {
                closer.closeAll();
            }

            // The reader is interrupted and dropped; the sender is only dropped, and it stops at
            // its next check because senderThread no longer equals it.
            if (this.readerThread != null) {
                this.readerThread.interrupt();
                this.readerThread = null;
            }

            this.outputStream = null;
            this.inputStream = null;
            this.socket = null;
            this.bluetoothSocket = null;
            this.transport = null;
            this.senderThread = null;
            // Sets 4 only if no earlier outcome was recorded.
            this.setState(4);
        }
    }

    public final synchronized void close() {
        this.teardown(0);
    }

    /**
     * Returns null when the transport is missing or not connected.
     */
    public final synchronized String getRemoteAddress() {
        if (this.hasTransport()) {
            if (this.socket != null) {
                return this.socket.getInetAddress().toString();
            }

            if (this.bluetoothSocket != null) {
                return this.bluetoothSocket.getRemoteDevice().getAddress();
            }
        }

        return null;
    }

    public final void handlePacket(PacketReaderThread reader, Packet packet) throws IOException {
        // Packets from a replaced reader are ignored.
        if (reader == this.readerThread) {
            int type = packet.type;
            byte[] payload = packet.payload;
            if (type == 1001) {
                Log.d("PacketSocketClient", "Got disonnect packet, closing.");
                InputStream payloadStream = new ByteArrayInputStream(payload);
                DataInputStream dataStream = new DataInputStream(payloadStream);
                // The reason is kept before the state changes, so whoever sees state 8 finds it;
                // the payload must hold at least 4 bytes.
                this.disconnectReason = dataStream.readInt();
                this.setState(8);
                this.disconnect();
            } else if (type == 1) {
                Log.d("PacketSocketClient", "Got handshake request.");
                // A handshake request is answered with type 2 and marks the local side done.
                this.sendChecked(2, null);
                this.updateHandshake(this.remoteHandshake, true);
            } else if (type == 2) {
                Log.d("PacketSocketClient", "Got handshake ack");
                this.updateHandshake(true, this.localHandshake);
            } else if (this.localHandshake && this.remoteHandshake) {
                if (type == 1000) {
                    InputStream payloadStream = new ByteArrayInputStream(payload);
                    DataInputStream dataStream = new DataInputStream(payloadStream);
                    this.remoteId = dataStream.readInt();
                    this.reliable = dataStream.readBoolean();
                    int nameLength = dataStream.readInt();
                    // Rejects a name length larger than the bytes left, before the builder is
                    // sized from it.
                    if (nameLength > payloadStream.available()) {
                        throw new IOException();
                    }

                    StringBuilder nameBuilder = new StringBuilder(nameLength);

                    for (int i = 0; i < nameLength; ++i) {
                        nameBuilder.append(dataStream.readChar());
                    }

                    this.remoteName = nameBuilder.toString();
                } else if (type == 5) {
                    InputStream payloadStream = new ByteArrayInputStream(payload);
                    DataInputStream dataStream = new DataInputStream(payloadStream);
                    this.reliable = dataStream.readBoolean();
                }
            } else {
                Log.d("PacketSocketClient", "Handshake failed - received packet before handshake was finished");
                this.sendDisconnect(4);
            }
        }
    }

    /**
     * The streams are fetched before the threads start, since both threads use them. Both
     * handshake flags are set here, so the hello goes out at once and the peer's packets pass the
     * handshake checks without a type 1/2 exchange.
     */
    public final void startIo() throws IOException {
        this.inputStream = this.transport.getInputStream();
        this.outputStream = this.transport.getOutputStream();
        this.reliable = true;
        this.remoteName = null;
        this.lastSendNanos = System.nanoTime();
        this.state = 1;
        this.config.getClass();
        this.localHandshake = true;
        this.remoteHandshake = true;
        this.sendHello();
        this.senderThread = new WorkerThread(0, this);
        this.senderThread.start();
        this.readerThread = new PacketReaderThread(this, this.inputStream);
        this.readerThread.start();
    }

    public final boolean hasTransport() {
        if (this.transport != null) {
            return this.transport.isConnected();
        }

        return false;
    }

    public final synchronized boolean isHandshakeDone() {
        return this.remoteHandshake && this.localHandshake;
    }

    /**
     * Returns false without writing when the transport is not connected. A write error sets state
     * 7 and disconnects. A type-22 packet with null data writes only the 8-byte header.
     */
    public final synchronized boolean sendPacket(int type, byte[] data) {
        if (!this.hasTransport()) {
            return false;
        } else {
            if (!this.isHandshakeDone() && type != 22 && type != 1 && type != 2) {
                Log.w("PacketSocketClient", "Handshake not finished. Sending " + type);
            }

            try {
                ((ByteArrayOutputStream) this.packetWriter.buffer).reset();
                int payloadLength = 0;
                if (data != null) {
                    payloadLength = data.length;
                }

                this.config.getClass();
                packetWriter.writeInt(type);
                packetWriter.writeInt(payloadLength);
                this.outputStream.write(((ByteArrayOutputStream) packetWriter.buffer).toByteArray());
                if (payloadLength > 0) {
                    this.outputStream.write(data, 0, payloadLength);
                }

                this.lastSendNanos = System.nanoTime();
                return true;
            } catch (Exception e) {
                Log.e("PacketSocketClient", "Exception when sending: " + e + ": " + e.getMessage(), e);
                this.setState(7);
                this.disconnect();
                return false;
            }
        }
    }

    /**
     * Takes the waiting packet and notifies the reader so it can store the next one. With nothing
     * waiting, it returns null and closes with state 3 when the last read is over 10 s old.
     */
    public final Packet pollPacket() {
        PacketReaderThread reader = this.readerThread;
        if (this.hasTransport() && reader != null) {
            synchronized (reader.lock) {
                Packet packet = reader.pendingPacket;
                if (packet != null) {
                    reader.pendingPacket = null;
                    reader.lock.notify();
                    return packet;
                }

                long nanos = System.nanoTime();

                PacketSocket owner = reader.owner;
                owner.config.getClass();

                long timeSinceLast = nanos - reader.lastReadNanos;
                owner.config.getClass();
                // With the last read at t and now at t + 10.5 s, the difference of 10 500 000 000
                // ns exceeds the limit and the socket closes.
                if (timeSinceLast > 10000000000L) {
                    owner.config.getClass();
                    Log.d("PacketReaderThread", "Packet read timeout. Time out is set to 10000000000 Now: " + nanos + " Latest read: " + reader.lastReadNanos);
                    if (owner.readerThread == reader) {
                        owner.setState(3);
                        owner.close();
                    }
                }
            }
        }

        return null;
    }

    /**
     * The payload is the reason as one 4-byte int. State 4 is recorded before disconnect, which
     * closes only after 5 s.
     */
    public final synchronized void sendDisconnect(int reason) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            dataStream.writeInt(reason);
        } catch (Exception ignored) { }

        this.sendChecked(1001, byteStream.toByteArray());
        this.setState(4);
        this.disconnect();
    }

    /**
     * Sends nothing when config.name is null. The layout is int version, boolean ordered, int
     * length and two bytes per char, which handlePacket reads back for type 1000; the name "ab"
     * gives 4 + 1 + 4 + 4 = 13 bytes.
     */
    public final void sendHello() {
        String name = this.config.name;
        if (name != null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            int version = this.config.version;

            try {
                dataStream.writeInt(version);
            } catch (Exception ignored) {
            }

            boolean ordered = this.ordered;

            try {
                dataStream.writeBoolean(ordered);
            } catch (Exception ignored) {
            }

            try {
                dataStream.writeInt(name.length());
                dataStream.writeChars(name);
            } catch (Exception ignored) {
            }

            this.sendChecked(1000, byteStream.toByteArray());
        }
    }

    public final synchronized boolean sendChecked(int type, byte[] data) {
        this.config.getClass();
        return this.sendPacket(type, data);
    }

    public final synchronized boolean sendRaw(int type, byte[] data) {
        return this.sendPacket(type, data);
    }

    /**
     * Only the first change away from 1 sticks, so a later failure cannot overwrite the first
     * recorded reason.
     */
    public final void setState(int newState) {
        if (this.state == 1) {
            this.state = newState;
        }

    }

    /**
     * Flags can only be turned on, so the hello is sent once, on the change to both sides done.
     */
    public final synchronized void updateHandshake(boolean remote, boolean local) {
        boolean wasDone = this.isHandshakeDone();
        this.remoteHandshake |= remote;
        this.localHandshake |= local;
        if (!wasDone && this.isHandshakeDone()) {
            Log.d("PacketSocketClient", "Handshake is now finished");
            this.sendHello();
        }

    }
}
