/*
 * Pairs this device with an opponent over the medium named by the "medium" argument, then hands
 * the connection to a lobby screen. onCreateView reads the arguments, binds status views and keeps
 * only the controls for that medium. The overridden RalveLorWindow hooks build the client and the
 * confirm, connecting and error dialogs, and also refresh them. Pairing ends in onPaired, which
 * parks the connection in a viewless DualComFragment under a random tag and navigates to
 * LobbyFragment with that tag. The nested dialogs and listener classes reach back to this fragment
 * through the content-root lookup and share clientActive, joinClient and connectingDialog.
 */
package app.lobby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zallalio.games.pipix.R;

import config.Config;
import navigation.FragmentNavigator;
import app.ralvelor.ContentCommitListener;
import app.ralvelor.DualComFragment;
import app.ralvelor.RalveLorWindow;
import app.ralvelor.ViewClickListener;

import java.util.Random;

public class RalveLorFragment extends RalveLorWindow implements Runnable
{
    public View rootView;

    /**
     * Navigator bound to this fragment; onPaired uses it to move on to the lobby.
     */
    public final FragmentNavigator switcher = new FragmentNavigator(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ralvelor_layout, container, false);

        rootView = view;

        Bundle args = getArguments();

        if(args != null) {
            if(args.containsKey("medium")) {
                // Only the constant's mode int is kept and later compared with Medium.Wifi.mode
                // and Medium.Bluetooth.mode. valueOf throws IllegalArgumentException for a name
                // that matches no constant, and NullPointerException for a null one.
                networkMode = Medium.valueOf(args.getString("medium")).mode;
            }

            if(args.containsKey("playerName"))
            {
                playerName = args.getString("playerName");
            }
        }

        // Results of activities started through intentLauncher go to a ContentCommitListener built
        // with code 0 and this fragment.
        intentLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        new ContentCommitListener(0, this));

        wifiConnectedView = rootView.findViewById(R.id.ralvelorWifiRight);
        wifiNoNetworkView = rootView.findViewById(R.id.ralvelorWifiWrong);
        wifiOffView = rootView.findViewById(R.id.ralvelorWifiOff);
        bluetoothOnView = rootView.findViewById(R.id.ralvelorBluetoothRight);
        bluetoothOffView = rootView.findViewById(R.id.ralvelorBluetoothOff);

        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        bluetoothToggleView = rootView.findViewById(R.id.ralvelorToggleBluetooth);
        // The toggle may be absent from the layout. When present, it is wired only in Bluetooth
        // mode and hidden in every other mode.
        if (bluetoothToggleView != null) {
            if (networkMode == Medium.Bluetooth.mode) {
                bluetoothToggleView.setOnClickListener(new ViewClickListener(0, this));
            } else {
                bluetoothToggleView.setVisibility(View.GONE);
            }
        }

        // Only Wi-Fi hides the Bluetooth panel; any other mode value gets the Bluetooth title.
        if (networkMode == Medium.Wifi.mode) {
            rootView.findViewById(R.id.ralvelorBluetoothPanel).setVisibility(View.GONE);

            getActivity().setTitle(R.string.ralvelorTitleWiFi);
        }
        else
        {
            getActivity().setTitle(R.string.ralvelorTitleBluetooth);
        }

        // The screen stays on while pairing; onPause turns this off again.
        setKeepScreenOn(true);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        setKeepScreenOn(false);

        // The client is closed and nulled only while clientActive is set. After updateState clears
        // that flag, a pause leaves the connection open for the lobby.
        if (clientActive) {
            if (joinClient != null) {
                joinClient.close();
                joinClient = null;
            }
        }
    }
    @Override
    public ConnectingDialog createSecondaryDialog() {
        ConnectingDialog dialog = new ConnectingDialog();
        dialog.owner = this;
        return dialog;
    }
    @Override
    public NetworkConnection createClient(int mode) {
        // Wi-Fi builds the client from the configured TCP and UDP ports. Every other mode uses the
        // constructor that takes the configured UUID.
        if (mode == Medium.Wifi.mode)
        {
            return new NetworkConnection(
                    getActivity(),
                    playerName,
                    Config.NetworkDefaults.getTcpPort(),
                    Config.NetworkDefaults.getUdpPort());
        }
        else
        {
            return new NetworkConnection(
                    getActivity(),
                    playerName,
                    Config.NetworkDefaults.getUuid());
        }
    }

    @Override
    public ErrorDialog createStatusDialog(int status, int detail) {
        // Only the codes are stored here; ErrorDialog picks its message from them when it builds
        // itself.
        ErrorDialog dialog = new ErrorDialog();
        dialog.errorCode = status;
        dialog.errorDetail = detail;
        return dialog;
    }

    @Override
    public ConfirmDialog createPrimaryDialog() {
        return new ConfirmDialog();
    }

    @Override
    public void setTcpProblem(int tcpPort, boolean tcpProblem) {
        // Hides the TCP warning when there is no problem. Otherwise it fills every "{0}" in the
        // string with the port, so a port of 7000 turns "{0}" into "7000".
        TextView tcpProblemText = rootView.findViewById(R.id.ralvelorWifiTcpProblem);

        if (!tcpProblem) {
            tcpProblemText.setVisibility(View.GONE);
            return;
        }

        tcpProblemText.setVisibility(View.VISIBLE);

        String tcpProblemString = getString(R.string.ralvelorTcpProblem);

        tcpProblemString = tcpProblemString.replace("{0}", tcpPort + "");

        tcpProblemText.setText(tcpProblemString);
    }

    @Override
    public void setUdpProblem(int udpPort, boolean udpProblem) {
        // Same pattern as setTcpProblem, using the UDP warning view and string.
        TextView udpProblemText = rootView.findViewById(R.id.ralvelorWifiUdpProblem);

        if (!udpProblem) {
            udpProblemText.setVisibility(View.GONE);
            return;
        }

        udpProblemText.setVisibility(View.VISIBLE);

        String udpProblemString = getString(R.string.ralvelorUdpProblem);

        udpProblemString = udpProblemString.replace("{0}", udpPort + "");

        udpProblemText.setText(udpProblemString);
    }

    @Override
    public void onPaired() {
        // joinClient is read without a null check, so this must run while a client exists.
        DualComFragment dualComFragment = new DualComFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("autoDestroy",true);
        dualComFragment.setArguments(bundle);
        dualComFragment.connection = joinClient;

        String handicapName = joinClient.request.name;
        String opponentHandicapName = joinClient.getOpponentHandicapId();

        // The tag is the only link the lobby gets to this connection; it is passed below as
        // bundleComId.
        String name = "DualComManagager" + new Random().nextLong();

        // The fragment is added without a container, so it holds the connection with no view. It
        // is committed before the navigation below.
        getParentFragmentManager().beginTransaction()
                .add(dualComFragment, name)
                .commit();

        Fragment lobbyFragment = new LobbyFragment();
        Bundle lobbyArgs = new Bundle();
        lobbyArgs.putString("bundleComId", name);
        lobbyArgs.putString("bundleMyHandicapId", handicapName);
        lobbyArgs.putString("bundleOpponentHandicapId", opponentHandicapName);
        // The server role is copied from the connection at pairing time.
        lobbyArgs.putBoolean("isServer", joinClient.isServer());
        lobbyFragment.setArguments(lobbyArgs);

        switcher.navigateTo(lobbyFragment, true);
    }

    /**
     * After the pairing was accepted by hand: the dialogs close and the list is redrawn.
     */
    public void updateViews() {
        dismissDialogs();
        refreshList(true);
    }

    /**
     * Does what run() does on a status change to 8: goes on to the lobby with the connection.
     */
    public void updateState() {
        // Only status 8 leads on. clientActive is cleared before onPaired so that onPause no
        // longer closes the connection handed to the lobby.
        if (joinClient != null && joinClient.getStatus() == 8) {
            clientActive = false;
            onPaired();
        }
    }

    /**
     * Declines the peer offered in the pairing dialog; this side then takes new peers again.
     */
    public void reconnect() {
        // The client is stopped before the list is redrawn.
        stopClient();
        refreshList(true);
    }

    /**
     * Its button passes this instance as both references, so ConfirmClickListener acts only while
     * the owner still records this exact dialog.
     */
    public static class ConfirmDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.ralvelor_confirmdialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.ralvelorConfirmDialogTitle);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setView(view);
            builder.setPositiveButton(R.string.ralvelorConfirmDialogCancel, new ConfirmClickListener(this, this));

            return builder.create();
        }
    }

    /**
     * Updates may arrive while the dialog is paused. updateSecondaryDialog therefore stores
     * pendingMessage and positiveEnabled, and pushes them to the live AlertDialog only while shown
     * is true. Otherwise onResume applies them.
     */
    public static class ConnectingDialog extends DialogFragment {

        public RalveLorFragment owner;
        /**
         * When true, every dismissal stops the owner's client; set it to false first to dismiss
         * without stopping.
         */
        public boolean autoDismiss = true;
        public AlertDialog dialog = null;
        /**
         * Starts false, so the positive button stays disabled until updateSecondaryDialog enables
         * it.
         */
        public boolean positiveEnabled = false;
        public String pendingMessage;
        public boolean shown = false;

        @Override
        public void onPause() {
            // Cleared before the superclass pause, so later updates are only stored and not pushed
            // to the dialog.
            shown = false;
            super.onPause();
        }

        @Override
        public void onResume() {
            shown = true;

            if (dialog != null) {
                // Reapplies the stored button state, which may have changed while the dialog was
                // paused.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(positiveEnabled);
            }

            // shown was just set, so this only checks whether connected-to text arrived while the
            // dialog was paused.
            if(shown && pendingMessage != null) {
                dialog.setMessage(pendingMessage);
            }

            super.onResume();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.ralvelorConnectingDialogMessage);
            builder.setTitle(R.string.ralvelorConnectingDialogTitle);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            // The positive button goes to ConnectionCloseListener and the negative one to
            // ReconnectClickListener. Both get this dialog.
            builder.setPositiveButton(R.string.ralvelorConnectingDialogClose, new ConnectionCloseListener(this));
            builder.setNegativeButton(R.string.ralvelorConnectingDialogConnect, new ReconnectClickListener(this));

            // Create the AlertDialog object and return it
            dialog = builder.create();

            return dialog;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);

            // Any dismissal path, whether button, cancel or code, reaches here and stops the
            // client unless autoDismiss was cleared.
            if (autoDismiss) {
                owner.stopClient();
            }
        }
    }

    public static class ErrorDialog extends DialogFragment {

        public int errorCode;
        public int errorDetail;

        @Override
        public @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String msg = "";

            // Codes 11 and 3 have fixed texts. Every other code chooses among four connect-failure
            // texts using errorDetail.
            if (errorCode == 11) {
                msg = getString(R.string.ralvelorErrorConflict);
            } else if (errorCode == 3) {
                msg = getString(R.string.ralvelorErrorDifferentVersion);
            } else {
                boolean isLocal, isRemote;

                // Detail 1 means local only and detail 2 means remote only. Detail 3, or any other
                // detail with code 12, means both, and anything else means neither. For example,
                // code 12 with detail 0 shows the two-way text, while code 5 with detail 0 shows
                // the plain failure text.
                if(errorDetail == 1) {
                    isLocal=true;
                    isRemote=false;
                } else if(errorDetail == 2) {
                    isLocal=false;
                    isRemote=true;
                } else if(errorDetail != 3 && errorCode != 12) {
                    isLocal=false;
                    isRemote=false;
                } else {
                    isLocal=true;
                    isRemote=true;
                }

                if(!isLocal && !isRemote) {
                    msg = getString(R.string.ralvelorErrorConnectFailed);
                } else if(isLocal && !isRemote) {
                    msg = getString(R.string.ralvelorErrorConnectFailedServer);
                } else if(!isLocal && isRemote) {
                    msg = getString(R.string.ralvelorErrorConnectFailedClient);
                } else {
                    msg = getString(R.string.ralvelorErrorConnectFailedTwoWay);
                }
            }

            // The neutral button and a cancel both disconnect an active client and dismiss the
            // owner's dialogs.
            builder.setNeutralButton(R.string.errorDialogButton, new ErrorNeutralListener(this));
            builder.setTitle(R.string.ralvelorErrorDialogTitle);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(msg);
            builder.setOnCancelListener(new ErrorCancelListener(this));

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    @Override
    public DialogFragment updateSecondaryDialog(
            DialogFragment dialog,
            String opponentHandicapName) {

        // opponentHandicapName must not be null on entry, because String.replace throws
        // NullPointerException on a null replacement. After this line it is the formatted message,
        // not the name.
        opponentHandicapName = getString(R.string.ralvelorConnectingDialogConnectedTo).replace("{0}", opponentHandicapName);

        ConnectingDialog connectingDialog = (ConnectingDialog)dialog;

        // Stored first so that onResume can apply it if the dialog is not shown right now.
        connectingDialog.pendingMessage = opponentHandicapName;

        if(connectingDialog.shown && opponentHandicapName != null) {
            connectingDialog.dialog.setMessage(opponentHandicapName);
        }

        // Once a name has arrived, the positive button stays enabled, including across pause and
        // resume.
        connectingDialog.positiveEnabled = true;

        if (connectingDialog.shown && connectingDialog.dialog != null) {
            connectingDialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(connectingDialog.positiveEnabled);
        }

        return dialog;
    }

    /**
     * Call only once the confirm dialog exists: requireDialog throws IllegalStateException when
     * the fragment has no dialog yet.
     */
    @Override
    public DialogFragment updatePrimaryDialog(DialogFragment dialog, String opponentHandicapName) {
        // The text is in the shown dialog (the fragment has no view of its own); a null name shows
        // the still-connecting text.
        TextView message = dialog.requireDialog().findViewById(R.id.ralvelorConfirmText);
        if(opponentHandicapName == null) {
            message.setText(R.string.dualComConnecting);
        } else {
            // Every "{0}" in the connected-to text becomes the opponent's name.
            String text = getString(R.string.dualComConnectedTo).replace("{0}", opponentHandicapName);
            message.setText(text);
        }

        return dialog;
    }
}
