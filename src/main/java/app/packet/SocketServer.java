/*
 * Accepts clients on a TCP port or a Bluetooth RFCOMM service record and keeps them in a stack
 * until takeClient pops them, newest first. Each constructor starts a WorkerThread given this
 * server as the accept thread, and enqueueClient adds arriving clients. The stack's monitor guards
 * both the stack and dropClients, while close locks the server itself. While dropping is on,
 * queued and new clients get disconnect code 2 instead of being kept.
 */
package app.packet;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.util.Log;

import java.net.ServerSocket;
import java.util.Stack;
import java.util.UUID;

/**
 * Holds clients accepted over TCP or Bluetooth RFCOMM in a stack guarded by its own monitor.
 */
public final class SocketServer {
    public final Object request;

    public final Object clientQueue;

    /**
     * Holds a ServerSocket in TCP mode; null otherwise.
     */
    public Object serverSocket;

    /**
     * Holds a BluetoothServerSocket in RFCOMM mode; null otherwise.
     */
    public Object bluetoothSocket = null;

    public void enqueueClient(PacketSocket client) {
        Log.i("SocketServer", "Got new client: " + client.getRemoteAddress());
        synchronized (clientQueue) {
            // Reading the flag under the same lock that setDropClients uses keeps a client from
            // entering the stack after it has been drained.
            if (!dropClients) {
                ((Stack) clientQueue).add(client);
            } else {
                Log.d("SocketServer", "Dropping new client: " + client.getRemoteAddress());
                client.sendDisconnect(2);
            }
        }
    }

    /**
     * Closing the listening socket first (and clearing the Bluetooth one, whose accept loop ends
     * only on null) lets the accept thread finish before join; joining first could wait forever.
     */
    public synchronized void close() {
        // In TCP mode, close only if the server socket is still open; otherwise close whenever a
        // Bluetooth socket is set.
        boolean shouldClose = serverSocket != null ? !((ServerSocket) serverSocket).isClosed() : (bluetoothSocket != null);
        if (shouldClose) {
            try {
                if (serverSocket != null) {
                    Log.d("SocketServer", "Closing socket server (ethernet)");
                    ((ServerSocket) serverSocket).close();
                }

                if (bluetoothSocket != null) {
                    Log.d("SocketServer", "Closing socket server (bluetooth)");
                    Object closing = bluetoothSocket;
                    bluetoothSocket = null;
                    ((BluetoothServerSocket) closing).close();
                }
            } catch (Exception e) {
            }
        }

        // interrupt wakes the thread if it is blocked in a wait, and join then waits for it to
        // end.
        if (acceptThread != null) {
            ((WorkerThread) acceptThread).interrupt();

            try {
                ((WorkerThread) acceptThread).join();
            } catch (Exception e) {
            }

            acceptThread = null;
        }

        serverSocket = null;
        bluetoothSocket = null;
    }

    public PacketSocket takeClient() {
        synchronized (clientQueue) {
            // Last in, first out; returns null when the stack is empty.
            return !((Stack) clientQueue).isEmpty() ? (PacketSocket) ((Stack) clientQueue).pop() : null;
        }
    }

    public void setDropClients(boolean drop) {
        synchronized (clientQueue) {
            dropClients = drop;
        }

        if (drop) {
            synchronized (clientQueue) {
                // Each queued client is popped and sent disconnect code 2, leaving the stack
                // empty.
                while (!((Stack) clientQueue).isEmpty()) {
                    Log.d("SocketServer", "Dropping client");
                    ((PacketSocket) ((Stack) clientQueue).pop()).sendDisconnect(2);
                }

            }
        }
    }

    public boolean dropClients = false;
    public Object acceptThread = null;

    /**
     * If the port cannot be opened, the error is logged and no thread starts, so serverSocket and
     * acceptThread stay null and close does nothing.
     */
    public SocketServer(int port, SessionRequest request) {
        clientQueue = new Stack<>();
        this.request = request;
        try {
            this.serverSocket = new ServerSocket(port);
            Log.i("SocketServer", "Socket server started, port: " + port);
            this.acceptThread = new WorkerThread(this);
            ((Thread) this.acceptThread).start();
        } catch (Exception e) {
            Log.e("SocketServer", "Exception when starting socket server (eth): " + e.getMessage(), e);
        }
    }

    /**
     * If listening fails, bluetoothSocket stays null and no accept thread starts.
     */
    public SocketServer(BluetoothAdapter adapter, UUID uuid, SessionRequest request) {
        clientQueue = new Stack<>();
        this.request = request;
        try {
            this.bluetoothSocket = adapter.listenUsingRfcommWithServiceRecord("Pipix", uuid);
            Log.i("SocketServer", "Socket server started, " + (uuid.toString()) + ":Pipix");
            this.acceptThread = new WorkerThread(this);
            ((Thread) this.acceptThread).start();
        } catch (Exception e) {
            Log.e("SocketServer", "Exception when starting socket server (eth): " + e.getMessage(), e);
        }
    }
}
