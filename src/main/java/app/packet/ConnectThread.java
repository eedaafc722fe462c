/*
 * Connects a PacketSocket owner to a peer in the background: over TCP when an address is set,
 * otherwise over a Bluetooth RFCOMM socket to the given device and service UUID. Before each
 * attempt it checks, under the owner's monitor, that the owner's connectThread still points at
 * this thread, and it quits once it does not. A connected socket is handed to
 * PacketSocket.onConnected, and this thread closes the socket itself when the owner refuses it.
 * After maxAttempts failures it reports the end through onConnected with no socket. Attempts are
 * spaced 100 ms apart.
 */
package app.packet;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.net.InetAddress;
import java.net.Socket;
import java.util.UUID;

public final class ConnectThread extends Thread {
    /**
     * Fixed at 3 by the TCP constructor; the Bluetooth constructor takes it from the caller.
     */
    public final int maxAttempts;
    public InetAddress address;
    public final PacketSocket owner;
    public BluetoothDevice device;
    public UUID uuid;
    public int port;

    public ConnectThread(PacketSocket owner, InetAddress address, int port) {
        this.owner = owner;
        this.address = address;
        this.port = port;
        this.maxAttempts = 3;
    }

    public ConnectThread(PacketSocket owner, BluetoothDevice device, UUID uuid, int maxAttempts) {
        this.owner = owner;
        this.device = device;
        this.uuid = uuid;
        this.maxAttempts = maxAttempts;
    }

    @Override
    public final void run() {
        // The loop has no condition of its own and ends only by break: after a connect, after the
        // last failed attempt, or when the owner has moved on. With maxAttempts 3, attempts 1 and
        // 2 fail and sleep, and attempt 3 fails and reports.
        for (int attempt = 1; true; attempt++) {
            boolean matches;

            synchronized (owner) {
                // connectThread is read under the same monitor that onConnected and teardown use
                // to change it, so a teardown that clears it stops any further retries.
                matches = owner.connectThread == this;
            }

            if (matches) {
                try {
                    if (address != null) {
                        Log.i("PacketSocketClient", "Connecting async to " + address + ":" + port + " Attempt: " + attempt + "/" + maxAttempts);
                        Socket socket = new Socket(address, port);

                        // onConnected returns false when the owner no longer points at this
                        // thread, and then nothing owns the new socket, so it is closed here.
                        if (!PacketSocket.onConnected(owner, this, socket, null)) {
                            Log.d("PacketSocketClient", "Master ignored connection, closing it.");
                            socket.close();
                        }
                    } else {
                        Log.i("PacketSocketClient", "Connecting async to " + device.getAddress() + " : " + uuid + " Attempt: " + attempt + "/" + maxAttempts);
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
                        socket.connect();

                        if (!PacketSocket.onConnected(owner, this, null, socket)) {
                            Log.d("PacketSocketClient", "Master ignored connection, closing it.");
                            socket.close();
                        }
                    }

                    // Reached after a connect whether the owner took the socket or not; no further
                    // attempts follow.
                    break;
                } catch (Exception e) {
                    if (address != null) {
                        Log.i("PacketSocketClient", "Failed to connect to " + address + ":" + port + " error: " + e.getMessage() + " Attempt: " + attempt + "/" + maxAttempts);
                    } else {
                        Log.i("PacketSocketClient", "Failed to connect to " + device.getAddress() + ":" + uuid + " error: " + e.getMessage() + " Attempt: " + attempt + "/" + maxAttempts);
                    }

                    if (attempt >= maxAttempts) {
                        Log.d("PacketSocketClient", "Stop trying to connect");
                        // With both sockets null, onConnected still clears connectThread, so the
                        // owner is no longer waiting on this thread.
                        PacketSocket.onConnected(owner, this, null, null);
                        break;
                    }
                }
            } else {
                break;
            }

            try {
                // An interrupt during this sleep is swallowed; the loop then stops at the
                // ownership check, because teardown clears connectThread when it interrupts.
                Thread.sleep(100L);
            } catch (Exception ignored) { }
        }
    }
}
