/*
 * Runs one of three background loops chosen by mode. Mode 0 sends keep-alives for a PacketSocket.
 * Mode 1 accepts TCP or Bluetooth connections for a SocketServer and queues a new PacketSocket for
 * each. Any other mode receives UDP datagrams for a UdpManager and queues the first packet parsed
 * from each. target must be the object the mode expects; it is cast on every use, so a mismatched
 * pair fails with ClassCastException inside run.
 */
package app.packet;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.ServerSocket;
import java.net.Socket;

import app.codec.PacketParser;
import app.discovery.ReceivedPacket;
import app.discovery.UdpManager;
import app.protocol.Packet;

public final class WorkerThread extends Thread {
    public final int mode;
    public final Object target;

    public WorkerThread(SocketServer socketServer) {
        this.mode = 1;
        this.target = socketServer;
    }

    public WorkerThread(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Sends a keep-alive packet (type 22) whenever nothing was sent for 4 seconds.
                while (!Thread.interrupted()) {
                    ((PacketSocket) target).config.getClass();
                    long nextSend;
                    // Locks the socket's monitor, the same one sendPacket and teardown hold, so
                    // the liveness check, the send and the timestamp read see one consistent
                    // state. The loop ends once the transport is down or the socket has been given
                    // another sender or none.
                    synchronized (this.target) {
                        if (((PacketSocket) target).hasTransport() && ((PacketSocket) target).senderThread == this) {
                            long now = System.nanoTime();
                            long durationSinceSend = now - ((PacketSocket) target).lastSendNanos;
                            ((PacketSocket) target).config.getClass();
                            if (durationSinceSend >= 4000000000L) {
                                ((PacketSocket) target).sendRaw(22, null);
                            }

                            long lastSend = ((PacketSocket) target).lastSendNanos;
                            ((PacketSocket) target).config.getClass();
                            // With the last send 1 s ago, 3 s remain; right after a keep-alive,
                            // lastSend equals now, giving 4 s. If the keep-alive failed,
                            // lastSendNanos stays old, the result is negative and the loop ends.
                            nextSend = lastSend + 4000000000L - now;
                        } else {
                            nextSend = -1L;
                        }
                    }

                    if (nextSend < 0L) {
                        break;
                    }

                    try {
                        synchronized (this) {
                            // Division truncates, so adding 1 ms avoids waking before the deadline
                            // and avoids wait(0), which in Java waits indefinitely.
                            long waitTimeMs = nextSend / 1000000L + 1L;
                            ((PacketSocket) target).config.getClass();
                            this.wait(waitTimeMs);
                        }
                    } catch (Exception exception) {
                        Log.d("GeneralSenderThread", "Exception when waiting: " + exception.getMessage());
                    }
                }

                Log.d("GeneralSenderThread", "Stopping autosender thread.");
                return;
                
            case 1:
                Log.d("SocketServer", "Running accepter thread");
                while (!this.isInterrupted()) {
                    // Read on each pass, so every accepted client gets the server's current
                    // request.
                    final SessionRequest config = (SessionRequest) ((SocketServer) this.target).request;
                    boolean open = true;

                    // The TCP server socket is preferred; with neither socket set, the thread
                    // stops.
                    if (((SocketServer)this.target).serverSocket != null) {
                        open = !((ServerSocket)((SocketServer)this.target).serverSocket).isClosed();
                    } else if (((SocketServer)this.target).bluetoothSocket == null) {
                        open = false;
                    }
                    if(!open) break;

                    try {
                        if (((SocketServer)this.target).serverSocket != null) {
                            // accept blocks; closing the server socket makes it throw, the error
                            // is ignored, and the next pass sees the socket closed and stops.
                            final Socket clientSocket = ((ServerSocket) ((SocketServer) this.target).serverSocket).accept();
                            ((SocketServer) this.target).enqueueClient(new PacketSocket(clientSocket, config));
                        } else if (((SocketServer) this.target).bluetoothSocket != null) {
                            final BluetoothSocket clientSocket = ((BluetoothServerSocket) ((SocketServer) this.target).bluetoothSocket).accept();
                            ((SocketServer) this.target).enqueueClient(new PacketSocket(clientSocket, config));
                        }
                    } catch (Exception ignored) {
                    }
                }

                Log.d("SocketServer", "Stopping accepter thread");
                return;
            default:
                while (true) {
                    // The outer loop ends only when the UDP socket is null or closed.
                    if (((UdpManager)this.target).socket == null || ((UdpManager)this.target).socket.isClosed()) {
                        return;
                    }

                    byte[] prefix = ((UdpManager)this.target).prefix;

                    ReceivedPacket receivedPacket = null;
                    // Keeps receiving until one datagram yields a packet or the socket closes;
                    // receive and parse errors are ignored.
                    while (((UdpManager)this.target).socket != null
                            && !((UdpManager)this.target).socket.isClosed()) {

                        DatagramPacket datagram = new DatagramPacket(new byte[((UdpManager) this.target).port], ((UdpManager) this.target).port);

                        try {
                            ((UdpManager)this.target).socket.receive(datagram);

                            int bytesRead = datagram.getLength();
                            byte[] bytes = datagram.getData();

                            int readIndex = 0;

                            // When a prefix payload is set, shorter datagrams and datagrams with
                            // another prefix are skipped, and parsing starts right after it.
                            if (prefix != null) {
                                if (bytesRead < prefix.length) {
                                    continue;
                                }

                                boolean valid = true;

                                for (int i = 0; i < prefix.length && valid; i++) {
                                    valid = prefix[i] == bytes[i];
                                }

                                if (!valid) {
                                    continue;
                                }

                                readIndex = prefix.length;
                            }

                            // A new parser per datagram keeps partial state from one datagram out
                            // of the next; the first complete packet wins and any bytes after it
                            // are ignored.
                            PacketParser parser = new PacketParser();
                            for (int i = readIndex; i < bytesRead; i++) {
                                Packet parsed = parser.feed(bytes[i]);

                                if (parsed != null) {
                                    receivedPacket = new ReceivedPacket(parsed, datagram.getAddress());
                                    break;
                                }
                            }

                            if (receivedPacket != null) {
                                break;
                            }
                        } catch (Exception ignored) { }
                    }

                    if (receivedPacket != null) {
                        // Added under the manager's monitor; code that reads packets must lock the
                        // same monitor.
                        synchronized (this.target) {
                            ((UdpManager) this.target).packets.add(receivedPacket);
                        }
                    }
                }
        }
    }
}
