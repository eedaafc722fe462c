/*
 * Handles the button press on the owner's connecting dialog. It first turns off the dialog's
 * auto-dismiss. When the owner's joinClient connection is the host, it closes and clears the
 * socket server, shuts the connection down, and stops and clears the Bluetooth scanner. It then
 * sends message 11000, sets the state to 8, marks the client inactive and refreshes the views. In
 * either case the owner's updateState is called last.
 */
package app.lobby;

import android.content.DialogInterface;

import app.bluetooth.BluetoothScanner;
import app.packet.SocketServer;

public final class ConnectionCloseListener
        implements DialogInterface.OnClickListener
{
    public final RalveLorFragment.ConnectingDialog fragment;

    public ConnectionCloseListener(RalveLorFragment.ConnectingDialog fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.autoDismiss = false;
        RalveLorFragment ralveLorFragment = fragment.owner;
        NetworkConnection connection = ralveLorFragment.joinClient;
        if (connection.isHost()) {
            synchronized (connection) {
                // Java monitors are re-entrant, so these inner blocks on the same connection never
                // wait on the lock already held by the outer block.
                synchronized (connection) {
                    SocketServer socketServer = connection.socketServer;
                    if (socketServer != null) {
                        socketServer.close();
                        connection.socketServer = null;
                    }
                }
                connection.shutdown();
                synchronized (connection) {
                    BluetoothScanner bluetoothScanner = connection.scanner;
                    if (bluetoothScanner != null) {
                        bluetoothScanner.stop();
                        connection.scanner = null;
                    }
                }
            }
            synchronized (connection) {
                connection.sendMessage(11000, null);
            }
            connection.state = 8;
            ralveLorFragment.clientActive = false;
            ralveLorFragment.updateViews();
            // The owner is itself the Runnable posted on its handler, so this drops any of its
            // pending runs.
            ralveLorFragment.handler.removeCallbacks(ralveLorFragment);
        }
        ralveLorFragment.updateState();
    }
}
