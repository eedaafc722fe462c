package app.packet;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.util.Log;

import app.achievement.service.MessageTask;
import app.client.ClientQueue;
import app.engine.ClientKey;
import app.engine.ClientSession;
import app.engine.ServerEngine;
import app.listener.MessageListener;
import app.message.SocketMessage;

import java.net.ServerSocket;
import java.util.Stack;
import java.util.UUID;

/**
 * Holds clients accepted over TCP or Bluetooth RFCOMM in a stack guarded by its own monitor; the
 * same fields are reused when the three-argument constructor builds a router around a client key
 * instead.
 */
public final class SocketServer implements MessageListener {
    public final Object context;

    public final Object clientQueue;

    public Object serverSocket;

    public Object bluetoothSocket = null;

    @Override
    public void postMessage(SocketMessage socketMessage) {
        ((ServerEngine) context).handler.post(new MessageTask(this, socketMessage, 12, false));
    }

    /**
     * Called from the accept thread; while dropClients is set, a new client is told to disconnect
     * with code 2 instead of being queued.
     */
    public void enqueueClient(PacketSocket client) {
        Log.i("SocketServer", "Got new client: " + client.getRemoteAddress());
        // The drop flag is read under the queue lock so a client cannot slip in after
        // setDropClients has drained the stack.
        synchronized (clientQueue) {
            if (!dropClients) {
                ((Stack) clientQueue).add(client);
            } else {
                Log.d("SocketServer", "Dropping new client: " + client.getRemoteAddress());
                client.sendDisconnect(2);
            }
        }
    }

    /**
     * Closing the listening socket first unblocks the accept call, so the accept thread can finish
     * before join; joining first could wait forever.
     */
    public synchronized void close2() {
        // With no TCP socket, only a non-null Bluetooth socket triggers a close; a TCP socket that
        // is already closed skips both closes.
        boolean shouldClose = serverSocket != null ? !((ServerSocket) serverSocket).isClosed() : (bluetoothSocket != null);
        if (shouldClose) {
            try {
                if ((ServerSocket) serverSocket != null) {
                    Log.d("SocketServer", "Closing socket server (ethernet)");
                    ((ServerSocket) serverSocket).close();
                }

                if (bluetoothSocket != null) {
                    Log.d("SocketServer", "Closing socket server (bluetooth)");
                    ((BluetoothServerSocket) bluetoothSocket).close();
                }
            } catch (Exception e) {
            }
        }

        // The interrupt and join run even when no socket needed closing, so a started accept
        // thread is always stopped.
        if (acceptThread != null) {
            ((WorkerThread) acceptThread).interrupt();

            try {
                ((WorkerThread) acceptThread).join();
            } catch (Exception e) {
            }

            acceptThread = null;
        }

        // Both sockets are nulled so a second call does nothing but skip.
        serverSocket = null;
        bluetoothSocket = null;
    }

    /**
     * Returns the most recently queued client (last in, first out), or null when none is waiting.
     */
    public PacketSocket takeClient() {
        synchronized (clientQueue) {
            return !((Stack) clientQueue).isEmpty() ? (PacketSocket) ((Stack) clientQueue).pop() : null;
        }
    }

    /**
     * The flag is set before draining so clients arriving during the drain are refused rather than
     * queued; every queued client gets disconnect code 2.
     */
    public void setDropClients(boolean drop) {
        synchronized (clientQueue) {
            dropClients = drop;
        }

        if (drop) {
            synchronized (clientQueue) {
                while (!((Stack) clientQueue).isEmpty()) {
                    Log.d("SocketServer", "Dropping client");
                    ((PacketSocket) ((Stack) clientQueue).pop()).sendDisconnect(2);
                }

            }
        }
    }

    /**
     * In the router form serverSocket holds a ClientKey; messages for a key with no session are
     * ignored.
     */
    public void routeMessage(SocketMessage socketMessage) {
        ClientSession clientSession = ((ServerEngine) context).clients.get((ClientKey) serverSocket);
        if (clientSession != null) {
            clientSession.handleMessage(socketMessage);
        }
    }

    public boolean dropClients = false;
    public Object acceptThread = null;

    public SocketServer(ServerEngine context, ClientQueue clientQueue, ClientKey clientKey) {
        this.context = context;
        this.bluetoothSocket = null;
        this.acceptThread = null;
        this.dropClients = false;
        this.clientQueue = clientQueue;
        this.serverSocket = clientKey;
    }

    /**
     * On a bind failure the error is only logged, serverSocket stays null and no accept thread
     * runs.
     */
    public SocketServer(int port, SessionRequest context) {
        clientQueue = new Stack<>();
        this.context = context;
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
     * The service record name and UUID must match what the connecting device looks up; a failure
     * only logs and leaves both sockets null.
     */
    public SocketServer(BluetoothAdapter adapter, UUID compatibility, SessionRequest context) {
        clientQueue = new Stack<>();
        this.context = context;
        try {
            this.bluetoothSocket = adapter.listenUsingRfcommWithServiceRecord("Pipix", compatibility);
            Log.i("SocketServer", "Socket server started, " + (compatibility.toString()) + ":Pipix");
            this.acceptThread = new WorkerThread(this);
            ((Thread) this.acceptThread).start();
        } catch (Exception e) {
            Log.e("SocketServer", "Exception when starting socket server (eth): " + e.getMessage(), e);
        }
    }
}
