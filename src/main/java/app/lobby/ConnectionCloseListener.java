package app.lobby;

import android.content.DialogInterface;

import app.bluetooth.BluetoothScanner;
import app.packet.SocketServer;

/**
 * Button that aborts the connecting dialog; a host also tears down its server, connection and
 * scanner.
 */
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
        RalveLorFragment.ConnectingDialog connectingDialog = fragment;
        // Cleared first so the dialog is not dismissed by itself while the teardown runs.
        connectingDialog.autoDismiss = false;
        RalveLorFragment ralveLorFragment = connectingDialog.owner;
        NetworkConnection network = ralveLorFragment.joinClient;
        if (network.isHost()) {
            synchronized (network) {
                synchronized (network) {
                    // Server is closed and nulled under the connection lock, so a second press
                    // finds null and does nothing.
                    SocketServer socketServer = network.socketServer;
                    if (socketServer != null) {
                        socketServer.close();
                        network.socketServer = null;
                    }
                }
                network.shutdown();
                synchronized (network) {
                    BluetoothScanner bluetoothScanner = network.scanner;
                    if (bluetoothScanner != null) {
                        bluetoothScanner.stop();
                        network.scanner = null;
                    }
                }
            }
            synchronized (network) {
                // Message 11000 is sent only after the server, connection and scanner are stopped.
                network.sendMessage(11000, null);
            }
            // Sets state 8 by hand, then stops this fragment's posted callback so it no longer
            // polls.
            network.state = 8;
            ralveLorFragment.clientActive = false;
            ralveLorFragment.updateViews();
            ralveLorFragment.handler.removeCallbacks(ralveLorFragment);
        }
        // Runs for client and host alike.
        ralveLorFragment.updateState();
    }
}
