/*
 * An abstract list screen that shows game hosts found over wifi or nearby bluetooth devices, and
 * drives the connecting and pairing dialogs from the status codes of a NetworkConnection.
 * onResume() builds the list adapter, asks the subclass for a client, starts discovery and posts
 * run(), which polls every 100 ms on the main looper. Each poll works out the radio state,
 * refreshes the list, the toggle and the UDP/TCP problem indicators, and reacts to status changes.
 * onPause() or status 8 ends the poll loop. The client's fields are read and written under a lock
 * on the client itself, and subclasses supply the client, the dialogs and onPaired().
 */
package app.ralvelor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import app.bluetooth.BluetoothDeviceEntry;
import app.discovery.ServerInfo;
import app.math.MathUtil;
import app.lobby.NetworkConnection;
import app.lobby.RalveLorFragment;

import java.net.ServerSocket;

/**
 * Runnable is implemented so that run() can be reposted on the handler as the poll loop.
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public abstract class RalveLorWindow extends ListFragment implements Runnable {

    // Only the adapter for networkMode at the first onResume() is created, and refreshList()
    // writes into that one.
    public ItemAdapter wifiAdapter = null; // Initial null so that we can check for view's existence.
    public ItemAdapter bluetoothAdapter = null;

    // The handler is bound to the main looper, so run() may touch views directly.
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 1 = wifi, 2 = bluetooth
    public int networkMode = 1;

    // The client is replaced on every onResume(), and the previous one is closed first.
    public NetworkConnection joinClient;

    public String playerName = "";

    // These flags limit each dialog to one message update per attempt, and onListItemClick()
    // resets them.
    public boolean dialogShown = false;
    public boolean secondDialogShown = false;

    public DialogFragment connectingDialog;
    public DialogFragment pairingDialog;

    // onListItemClick() indexes these arrays by list position, so refreshList() gives the same
    // array to the adapter and to this field.
    public ServerInfo[] wifiPeers = null;
    public BluetoothDeviceEntry[] bluetoothDevices = null;

    // When false, stopClient() and onPause() leave joinClient alone.
    public boolean clientActive = true;
    public boolean firstUpdate = true;
    // -1 never equals a computed problem of 0 or 1, so the first poll always calls the setters.
    public int udpProblemState = -1;
    public int tcpProblemState = -1;
    // It is cleared after the first request, so the enable prompt is launched at most once per
    // fragment instance.
    public boolean askedToEnableBluetooth = true;

    // onResume() and run() use the wifi and bluetooth status views without null checks, so they
    // must be assigned before onResume().
    public View wifiOffView;
    public View wifiNoNetworkView;
    public View wifiConnectedView;

    public View bluetoothToggleView;
    public View bluetoothOffView;
    public View bluetoothOnView;

    // In bluetooth mode it must be registered before onResume(), which launches the enable request
    // through it.
    public ActivityResultLauncher<Intent> intentLauncher;


    @Override
    public void onPause() {
        // stopClient() runs before the close so that a pending pairing is disconnected and the
        // dialogs are dismissed.
        super.onPause();

        // Stop connecting or dismiss dialogs after error.
        stopClient();

        // onPause() closes the client only while it is still active; after status 8 clearing
        // clientActive, the client is left for onPaired() to deal with.
        if (clientActive && joinClient != null) {
            joinClient.close();
            joinClient = null;
        }

        // Removing the callbacks ends the poll loop until the next onResume().
        handler.removeCallbacks(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The adapters are built only on the first onResume(); after that the list keeps the
        // adapter of the mode it was first built with.
        if (wifiAdapter == null && bluetoothAdapter == null) {
            if (networkMode == 1) {
                wifiAdapter = new ItemAdapter(this, requireActivity(), 1);
                setListAdapter(wifiAdapter);
            } else {
                bluetoothAdapter = new ItemAdapter(this, requireActivity(), 0);
                setListAdapter(bluetoothAdapter);
            }
        }

        clientActive = true;
        // Any earlier client is closed before createClient() replaces the reference.
        if (joinClient != null) joinClient.close();

        joinClient = createClient(networkMode);

        if (networkMode == 1) {
            joinClient.startDetectingServers();
        } else {
            joinClient.startBluetoothScanning();
        }

        // Old callbacks are removed before the repost so repeated onResume() calls never stack
        // several poll loops.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 100L);

        // Forcing the refresh fills the adapter from the new client even if its change flags are
        // not set.
        refreshList(true);
        updateBluetoothToggle();

        // The indicators start cleared; the first run() then always sets them, because both
        // problem states are reset to -1.
        setUdpProblem(joinClient.udpPort, false);
        setTcpProblem(joinClient.tcpPort, false);
        udpProblemState = -1;
        tcpProblemState = -1;

        // All status views start hidden, and the next run() shows one, since each branch there
        // also acts when its target view is not visible.
        wifiConnectedView.setVisibility(View.GONE);
        wifiNoNetworkView.setVisibility(View.GONE);
        wifiOffView.setVisibility(View.GONE);

        bluetoothOnView.setVisibility(View.GONE);
        bluetoothOffView.setVisibility(View.GONE);

        if (networkMode == 2 && askedToEnableBluetooth) {
            askedToEnableBluetooth = false;

            // A null adapter counts as disabled, so the enable request is still launched.
            boolean enabled = joinClient.bluetoothAdapter != null ? joinClient.bluetoothAdapter.isEnabled() : false;

            if (!enabled) {
                Log.d("RalveLorWindow", "Requesting enabling bluetooth");
                bluetoothOffView.setVisibility(View.VISIBLE);
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intentLauncher.launch(enableIntent);
            }

        }
    }


    // arrayIndex points into the array that refreshList() last fetched. Any pending pairing is
    // stopped and old dialogs are dismissed before a new connecting dialog is shown and the
    // connect call is made under the client lock.
    @Override
    public final void onListItemClick(ListView listView, View view, int arrayIndex, long id) {

        stopClient();

        connectingDialog = createPrimaryDialog();

        // Both flags are reset so that run() and handleClientStatus() give the new dialogs their
        // one update each.
        dialogShown = false;
        secondDialogShown = false;

        connectingDialog.setCancelable(true);

        if (pairingDialog != null) {
            pairingDialog.setCancelable(true);
        }

        connectingDialog.show(getParentFragmentManager(), null);

        if (networkMode == 1) {
            final ServerInfo server = wifiPeers[arrayIndex];
            synchronized (joinClient) {
                joinClient.connectUdp(server.address, server.port);
            }
        } else {
            final BluetoothDeviceEntry entry = bluetoothDevices[arrayIndex];
            if (entry.secure) {
                synchronized (joinClient) {
                    joinClient.connectBluetooth(entry.device, joinClient.serviceId, 5);
                }
            } else {
                synchronized (joinClient) {
                    joinClient.connectBluetooth(entry.device, joinClient.serviceId, 1);
                }
            }
        }
    }

    // Both fields are nulled so that handleClientStatus() builds a fresh pairing dialog on the
    // next status 6 or 7.
    public final void dismissDialogs() {
        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }

        if (pairingDialog != null) {
            pairingDialog.dismiss();
            pairingDialog = null;
        }
    }

    // The client is reset only in states 6 or 7: a disconnect is sent, the packet socket is
    // dropped, and the state returns to 1 with detail -1. The dialogs are dismissed whatever the
    // state.
    public final void stopClient() {
        if (clientActive && joinClient != null) {
            synchronized (joinClient) {
                int status = joinClient.state;
                if (status == 6 || status == 7) {
                    Log.d(null, "Stopping client to connect.");
                    if (joinClient.packetSocket != null) {
                        joinClient.packetSocket.sendDisconnect(1);
                        joinClient.packetSocket = null;
                    }
                    joinClient.state = 1;
                    joinClient.detail = -1;
                    joinClient.notifyChanged();
                }
            }
        }

        dismissDialogs();
    }

    // The toggle is disabled only when the adapter is both discoverable and enabled. For example,
    // a null adapter gives discoverable false, so on becomes true and the toggle stays enabled.
    public final void updateBluetoothToggle() {
        if (networkMode == 2) {
            if (bluetoothToggleView != null) {
                boolean on;
                BluetoothAdapter adapter = joinClient.bluetoothAdapter;
                boolean discoverable;
                try {
                    discoverable = adapter != null
                            && adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
                } catch (Exception e) {
                    // Any exception from the scan-mode query is treated as not discoverable, so
                    // the toggle stays enabled.
                    Log.e(null, "Error checking Bluetooth scan mode", e);
                    discoverable = false;
                }
                // The toggle stays usable unless the device is already discoverable with bluetooth on
                on = !(discoverable
                        && (joinClient.bluetoothAdapter != null ? joinClient.bluetoothAdapter.isEnabled() : false));
                // Writing only on change avoids calling setEnabled() on every 100 ms poll.
                if (bluetoothToggleView.isEnabled() != on) bluetoothToggleView.setEnabled(on);
            }
        }
    }

    // The non-short-circuit | means serversChanged() or devicesChanged() is still called when
    // force is true. The adapter for the current mode must already exist.
    public final void refreshList(boolean force) {
        if (networkMode == 1) {
            if (force | joinClient.serversChanged()) {
                wifiPeers = joinClient.getWifiNetworkPeers();
                wifiAdapter.items = wifiPeers;
                wifiAdapter.notifyDataSetChanged();
            }
        } else {
            if (force | joinClient.devicesChanged()) {
                bluetoothDevices = joinClient.getBluetoothDevices();
                bluetoothAdapter.items = bluetoothDevices;
                bluetoothAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void setKeepScreenOn(boolean enable) {
        // When the fragment is detached, getActivity() is null and the call does nothing.
        final Activity activity = getActivity();
        if (activity != null) {
            final Window window = activity.getWindow();
            if (enable) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.d("RalveLorWindow", "Will keep screen on");
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.d("RalveLorWindow", "Will NOT keep screen on");
            }
        }
    }

    // The default does nothing. run() calls it only when the UDP state flips, and onResume() calls
    // it to clear it.
    public void setUdpProblem(int port, boolean problem) {
    }

    // The default does nothing. run() calls it only when the TCP state flips, and onResume() calls
    // it to clear it.
    public void setTcpProblem(int port, boolean problem) {
    }

    // For status 6 or 7 a pairing dialog is created once. Status 7 also updates it once with the
    // client's message; for example, a first 7 creates the dialog, sets dialogShown and updates
    // it, and a second 7 changes nothing. Statuses 9 to 12 stop the client only when a pairing
    // dialog exists.
    public final void handleClientStatus(int networkStatus) {
        switch (networkStatus) {
            case 6:
            case 7: {
                if (pairingDialog == null) {
                    pairingDialog = createSecondaryDialog();

                    // Reset so the new pairing dialog gets its single message update on status 7.
                    dialogShown = false;

                    //noinspection ConstantConditions
                    if (connectingDialog != null) {
                        connectingDialog.setCancelable(true);
                    }

                    if (pairingDialog != null) {
                        pairingDialog.setCancelable(true);
                    }

                    pairingDialog.show(getParentFragmentManager(), null);
                }


                if (networkStatus == 7 && !dialogShown) {
                    dialogShown = true;
                    pairingDialog = updateSecondaryDialog(pairingDialog, joinClient.getMessage());
                }

                break;
            }
            case 12:
            case 10:
            case 11:
            case 9: {
                //noinspection ConstantConditions
                if (pairingDialog != null) stopClient();
                break;
            }
        }
    }

    // Configuration changes are only logged here; no state is rebuilt.
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("RalveLorWindow", "On configuration change");

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("RalveLorWindow", "On configuration change - landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("RalveLorWindow", "On configuration change - portrait");
        } else {
            Log.d("RalveLorWindow", "On configuration change - " + newConfig.orientation);
        }
    }


    // Each poll derives the radio state, updates the views, checks the sockets and handles a
    // status change, then reposts itself unless status 8 arrives.
    @Override
    public final void run() {


        // //// ACTIVE NETWORK
        int activeNetwork = 1;
        if (networkMode == 1) {
            Context context = getActivity();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager != null) {
                    Network active = connManager.getActiveNetwork();
                    if (active != null) {
                        NetworkCapabilities capabilities = connManager.getNetworkCapabilities(active);
                        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            activeNetwork = 3;
                        } else {
                            activeNetwork = 2;
                        }
                    } else {
                        activeNetwork = 2;
                    }
                }
            } else {
                activeNetwork = 1;
            }
        } else if (joinClient != null && joinClient.bluetoothAdapter != null && joinClient.bluetoothAdapter.isEnabled()) {
            activeNetwork = 3;
        } else {
            activeNetwork = 2;
        }
        // ////ACTIVE NETWORK


        // //// SHOW WIFI MESSAGES
        if (networkMode == 1) {
            // Each branch writes only on the first pass or when its target view is not already
            // visible, so repeated polls leave settled views untouched.
            if (activeNetwork == 1) {
                if (firstUpdate || wifiOffView.getVisibility() != View.VISIBLE) {
                    wifiOffView.setVisibility(View.VISIBLE);
                    wifiNoNetworkView.setVisibility(View.GONE);
                    wifiConnectedView.setVisibility(View.GONE);
                }
            } else if (activeNetwork == 3) {
                if (firstUpdate || wifiConnectedView.getVisibility() != View.VISIBLE) {
                    wifiOffView.setVisibility(View.GONE);
                    wifiNoNetworkView.setVisibility(View.GONE);
                    wifiConnectedView.setVisibility(View.VISIBLE);
                }
            } else {
                if (firstUpdate || wifiNoNetworkView.getVisibility() != View.VISIBLE) {
                    wifiOffView.setVisibility(View.GONE);
                    wifiNoNetworkView.setVisibility(View.VISIBLE);
                    wifiConnectedView.setVisibility(View.GONE);
                }
            }
        } else {
            if (activeNetwork == 3) { // Bluetooth is on
                if (firstUpdate || bluetoothOnView.getVisibility() != View.VISIBLE) {
                    bluetoothOnView.setVisibility(View.VISIBLE);
                    bluetoothOffView.setVisibility(View.GONE);
                }
            } else {
                if (firstUpdate || bluetoothOffView.getVisibility() != View.VISIBLE) {
                    bluetoothOffView.setVisibility(View.VISIBLE);
                    bluetoothOnView.setVisibility(View.GONE);
                }
            }
        }


        // firstUpdate is cleared only after the first full visibility pass, so onResume() hiding
        // every view is always corrected.
        firstUpdate = false;
        // ////SHOW WIFI MESSAGES


        // Check if the View with ListAdapter changed
        refreshList(false);

        // Update bluetooth toggle view
        updateBluetoothToggle();

        // //// CHECK IF STARTED MULTI AND SOCKET SERVER
        boolean active = false;
        int problem;

        // The locks are taken in order, client first and then its server detector. UDP counts as
        // active only when the detector's socket exists and is open.
        synchronized (joinClient) {
            if (joinClient.serverDetector != null) {
                synchronized (joinClient.serverDetector) {
                    if (joinClient.serverDetector.udpManager != null) {
                        active = joinClient.serverDetector.udpManager.socket != null && !joinClient.serverDetector.udpManager.socket.isClosed();
                    }
                }
            } else {
                active = false;
            }
        }

        // In bluetooth mode the problem is forced to 0, so the indicators are never shown there.
        problem = active ? 0 : 1;
        if (networkMode == 2) {
            problem = 0;
        }

        // Example: on the first poll the state is -1, so a closed socket gives problem 1 and calls
        // setUdpProblem(port, true). Later polls call it again only on a change.
        if (udpProblemState != problem) {
            Log.d("RalveLorWindow", "Showing udp problems, status: " + MathUtil.statusName(joinClient.getStatus()));
            udpProblemState = problem;
            setUdpProblem(joinClient.udpPort, problem != 0);
        }

        // TCP counts as active when a ServerSocket is open or, without one, when a bluetooth
        // socket is present.
        synchronized (joinClient) {
            if (joinClient.socketServer != null) {
                if (joinClient.socketServer.serverSocket != null) {
                    active = !((ServerSocket) joinClient.socketServer.serverSocket).isClosed();
                } else {
                    active = joinClient.socketServer.bluetoothSocket != null;
                }
            } else {
                active = false;
            }
        }

        problem = active ? 0 : 1;
        if (networkMode == 2) {
            problem = 0;
        }

        if (tcpProblemState != problem) {
            Log.d("RalveLorWindow", "Showing tcp problems, status: " + MathUtil.statusName(joinClient.getStatus()));
            tcpProblemState = problem;
            setTcpProblem(joinClient.tcpPort, problem != 0);
        }
        // ////CHECK IF STARTED MULTI AND SOCKET SERVER


        if (joinClient.isStatusChanged()) {

            // //// LOG AND UPDATE STATUS
            int status = joinClient.getStatus();
            // The status is read once and that value drives every branch below.
            Log.d("RalveLorWindow", "Client status changed to: " + MathUtil.statusName(status));
            // Status 12 is first handled as 6, which creates a pairing dialog if none exists. The
            // call with 12 then finds that dialog and runs stopClient(), which dismisses both
            // dialogs.
            if (status == 12) {
                handleClientStatus(6);
            }
            handleClientStatus(status);
            // ////LOG AND UPDATE STATUS

            if (status == 8) {

                // Clearing clientActive stops stopClient() and onPause() from touching or closing a
                // client that the lobby now holds.
                clientActive = false;

                // onPaired() runs after clientActive is cleared, so the subclass receives a client
                // that this window will no longer stop or close.
                onPaired();

                // No repost follows, so polling stays stopped until the next onResume().
                handler.removeCallbacks(this);

                // Stopping
                return; // No repeat
            }

            // This is skipped once stopClient() has dismissed the dialogs, for example after
            // handleClientStatus() handled statuses 9 to 12 with a pairing dialog present.
            if (connectingDialog != null) {

                if (status == 4) {
                    // Example: a first status 4 without a message updates with null and sets
                    // secondDialogShown. A later 4 with a message then sets both flags, and after
                    // that no further updates happen.
                    if (!dialogShown || !secondDialogShown) {

                        final String msg = joinClient.getMessage(); // Message can be set

                        if (msg != null) {
                            dialogShown = true;
                            secondDialogShown = true;
                            connectingDialog = updatePrimaryDialog(connectingDialog, msg);
                        } else if (!secondDialogShown) {
                            secondDialogShown = true;
                            connectingDialog = updatePrimaryDialog(connectingDialog, null);
                        }
                    }
                } else if (status == 11 ||
                        status == 3 ||
                        status == 10 ||
                        status == 12) {

                    // stopClient() runs before detail is read, so when the client was in state 6
                    // or 7 the detail passed on is -1.
                    stopClient();

                    int detail;
                    synchronized (joinClient) {
                        detail = joinClient.detail;
                    }

                    // The status dialog replaces the connecting dialog that stopClient() just
                    // dismissed.
                    connectingDialog = createStatusDialog(status, detail);
                    connectingDialog.setCancelable(true);

                    if (pairingDialog != null) {
                        pairingDialog.setCancelable(true);
                    }

                    connectingDialog.show(getParentFragmentManager(), null);
                }
            }
        }

        // Repeat
        handler.removeCallbacks(this);
        // The poll runs again every 100 ms on the main looper until onPause() or status 8 stops it.
        handler.postDelayed(this, 100L);
    }

    // Returns the pairing dialog that handleClientStatus() shows for status 6 or 7.
    public abstract RalveLorFragment.ConnectingDialog createSecondaryDialog();

    // Called on every onResume() with the current networkMode, and the result becomes joinClient.
    public abstract NetworkConnection createClient(int networkMode);

    // Builds the error dialog for statuses 3, 10, 11 or 12 together with the client's detail
    // value.
    public abstract RalveLorFragment.ErrorDialog createStatusDialog(int status, int detail);

    // Called on each list click to build the dialog shown while connecting.
    public abstract RalveLorFragment.ConfirmDialog createPrimaryDialog();

    // Called once when status 8 arrives, after polling has been told to stop.
    public abstract void onPaired();

    // The returned dialog replaces pairingDialog.
    public abstract DialogFragment updateSecondaryDialog(DialogFragment pairingDialog, String message);

    // The returned dialog replaces connectingDialog, and the message may be null.
    public abstract DialogFragment updatePrimaryDialog(DialogFragment connectingDialog, String message);
}
