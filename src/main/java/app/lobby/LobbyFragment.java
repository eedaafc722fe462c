/*
 * Runs the pre-game lobby for a two-player session, over a NetworkConnection taken from the
 * DualComFragment whose tag arrives in the arguments. The host picks a map through the carousel
 * and sets the handicap, and both are sent as messages. The client mirrors whatever the connection
 * holds. A 100 ms poll on the main looper (run) watches the connection state, debounces map
 * changes and reacts to incoming data. When the host presses ready after the client has asked, a
 * start message with counter, handicap, seed and map is sent and both sides open GameFragment. On
 * pause the handicap is saved per player pair and the map index goes to preferences.
 */
package app.lobby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zallalio.games.pipix.R;
import com.zallalio.games.pipix.launch.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Random;

import app.rules.Rng;
import app.rules.BlockTypeInfo;
import app.rules.BlockTypes;
import app.math.MathUtil;
import app.game.Board;
import app.game.LevelLoader;
import app.game2.GameFragment;
import app.launch.LauncherBase;
import listeners.BooleanCheck;
import navigation.FragmentNavigator;
import app.ralvelor.DualComFragment;
import app.profile.HandicapEntry;
import app.profile.PlayerProfile;

public class LobbyFragment extends LauncherBase implements SeekBar.OnSeekBarChangeListener, Runnable, View.OnClickListener, BooleanCheck
{
    /**
     * The seek bar spans 0 to 2 * MAX_HANDICAP (0..48), and progress equals handicap + 24. For
     * example, progress 30 means handicap 6, and progress 0 means -24.
     */
    public static final int MAX_HANDICAP;

    static
    {
        BlockTypeInfo[] presets = BlockTypes.all;
        MAX_HANDICAP = 24;
    }

    /**
     * Shown by run() once the connection leaves state 8. Both its OK button and cancelling it
     * leave the lobby.
     */
    public static class DisconnectDialogFragment extends DialogFragment
    {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.turnedoff_title);
            builder.setMessage(getString(R.string.turnedoff_text));
            builder.setPositiveButton(getString(R.string.ok), new DisconnectOkListener(this));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setOnCancelListener(new DisconnectCancelListener(this));
            return builder.create();
        }
    }

    /**
     * Shown by promptDisconnectIfNeeded while the session is in state 8. Only the positive button
     * leaves the lobby.
     */
    public static class ExitConfirmDialogFragment extends DialogFragment
    {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.title_quit);

            builder.setMessage(getString(R.string.quit_lobby_message));

            builder.setNegativeButton(R.string.no, null);
        
            builder.setPositiveButton(R.string.quit_lobby, new LeaveAlertOkListener(this));
        
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        
            return builder.create();
        }
    }

    /**
     * The one dialog the lobby shows at a time. It is dismissed on pause, and run() replaces it
     * with the disconnect notice.
     */
    public DialogFragment activeDialog;

    public TextView hostNameView;
    public TextView clientNameView;
    public TextView hostWinsText;
    public TextView clientWinsText;
    public SeekBar handicapSeekBar;
    public TextView handicapDescriptionText;
    public TextView mapNameText;
    public ImageButton decreaseButton;
    public ImageButton increaseButton;
    public ImageButton backButton;
    public ImageButton readyButton;
    public View controlsPanel;

    /**
     * Read from the "multiplayer_autoadjust" setting in createView (default true). It decides
     * whether the host applies the connection's pendingAdjust on resume.
     */
    public boolean autoAdjustEnabled;

    public String hostName;
    public String clientName;
    /**
     * These ids from the arguments key the saved handicap entries. Both ids must be present, or
     * nothing is loaded or saved.
     */
    public String myHandicapId;
    public String opponentHandicapId;
    /**
     * Taken from the arguments. It sets the sign used when storing the handicap and whether run()
     * tracks the carousel selection.
     */
    public boolean isServer;

    public final FragmentNavigator navigator = new FragmentNavigator(this);
    public DualComFragment communicationFragment;
    public NetworkConnection connection;

    /**
     * Time (elapsedRealtime) after which run() sends the selected map; 0 means no send is pending.
     */
    public long mapSendTime = 0;
    public int mapIndex;
    /**
     * The map spec the client last applied; it is reset to "" in createView so the first sync
     * always parses the map.
     */
    public String lastMapName = "";

    public PlayerProfile handicapManager;

    /**
     * Signed handicap in -24..24. The description names the host when it is negative and the
     * client when it is positive.
     */
    public int handicap;

    /**
     * Host only: set by run() when the client's request arrives, cleared on resume, and checked
     * before the ready button starts a game.
     */
    public boolean clientReady = false;
    /**
     * Set on resume and cleared by openGame. While it is true, onPause tears down the
     * communication fragment.
     */
    public boolean communicating = false;
    /**
     * Records whether keep-screen-on is currently set by run(), so the flag is only toggled on a
     * change.
     */
    public boolean waiting = false;

    /**
     * Runs this fragment's run() on the main thread every 100 ms while the lobby is resumed.
     */
    public final Handler pollHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onPause()
    {
        super.onPause();
        setKeepScreenOn(false);

        if (activeDialog != null)
        {
            activeDialog.dismiss();
        }

        // The non-short-circuit & evaluates all three null checks. Saving needs both ids and the
        // profile.
        if ((opponentHandicapId != null) & (myHandicapId != null) & (handicapManager != null))
        {
            // Entries store the handicap from this player's side, so a client negates it; the
            // reverse of the load in onResume().
            int actualHandicap = isServer ? handicap : -handicap;

            // The list is kept most-recent-first. An older entry for the same pair is removed,
            // then the new one goes to index 0, so each pair appears at most once.
            ArrayList entries = handicapManager.entries;
            HandicapEntry entry = new HandicapEntry(myHandicapId, opponentHandicapId, actualHandicap);
            int index = handicapManager.indexOf(myHandicapId, opponentHandicapId);
            if (index >= 0)
            {
                entries.remove(index);
            }
            Log.d("HandicapManager", "Adding " + entry.describe());
            entries.add(0, entry);

            // Keep only the 20 most recent entries.
            while (entries.size() > 20)
            {
                entries.remove(entries.size() - 1);
            }
        }

        // Leaving without starting a game destroys the DualComFragment, drops the connection and
        // saves the handicap data.
        if (communicating)
        {
            Log.d("Lobby", "Stopping communication");

            if (communicationFragment != null)
                communicationFragment.destroyFragment();
            communicationFragment = null;
            connection = null;

            ((Launcher)requireActivity()).saveHandicapData(true);
        }

        carousel.reset(true);

        // Save data for next time.
        SharedPreferences prefs = requireActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("mapid", mapIndex);
        editor.commit();

        // Stops the poll; onResume starts it again.
        pollHandler.removeCallbacks(this);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Lifts every StrictMode restriction for the main thread, so work done there by the sends
        // and polling below is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FragmentManager fragMan = getParentFragmentManager();

        Bundle extras = getArguments();

        Fragment commFrag = null;
        // The arguments name the DualComFragment by tag. If it is missing or of another type, the
        // connection stays null and the lobby leaves below.
        if ((extras != null) && extras.containsKey("bundleComId"))
        {
            commFrag = fragMan.findFragmentByTag(extras.getString("bundleComId"));
        }

        if (commFrag instanceof DualComFragment)
        {
            communicationFragment = (DualComFragment)commFrag;
        }
        else
        {
            communicationFragment = null;
        }

        connection = null;

        setKeepScreenOn(false);

        if (communicationFragment != null)
        {
            if (communicationFragment.connection instanceof NetworkConnection)
            {
                this.connection = (NetworkConnection)communicationFragment.connection;

                // Names are only filled once. The host's own name comes from request.name and the
                // other side from getPeerName; a client gets them the other way round.
                if (hostName == null)
                {
                    hostName = connection.isHost()? connection.request.name : connection.getPeerName();
                }
        
                if (clientName == null)
                {
                    clientName = connection.isHost()? connection.getPeerName() : connection.request.name;
                }
            }
        }

        synchronized (carousel)
        {
            // Cleared under the carousel lock, which run() also takes.
            carousel.host = null;
        }

        if (extras != null)
        {
            myHandicapId = extras.getString("bundleMyHandicapId");
            opponentHandicapId = extras.getString("bundleOpponentHandicapId");
            isServer = extras.getBoolean("isServer", false);
        }

        handicapManager = ((Launcher)requireActivity()).handicapManager;

        // The first matching entry wins, and the value is 0 if none matches. Entries are stored
        // from the server's side, so a client negates the value: a stored 3 becomes -3, which is
        // progress 21.
        if ((myHandicapId != null) & (opponentHandicapId != null) & (handicapManager != null))
        {
            ArrayList entries = handicapManager.entries;
            int found = 0;
            for (int index = 0; index < entries.size(); index++)
            {
                HandicapEntry entry = (HandicapEntry)entries.get(index);
                if (entry.opponentId.equals(opponentHandicapId) && entry.myId.equals(myHandicapId))
                {
                    found = entry.value;
                    break;
                }
            }
            handicap = found;
        
            if (!isServer)
            {
                handicap = -handicap;
            }
        }

        handicapSeekBar.setProgress(handicap + MAX_HANDICAP);

        setKeepScreenOn(false);
        waiting = false;

        communicating = true;

        // Without a connection the lobby returns at once, before the poll is posted or any message
        // is sent.
        if (connection == null)
        {
            navigator.navigateBack();
            return;
        }

        // Removing before posting keeps exactly one run() pending even if onResume runs twice.
        pollHandler.removeCallbacks(this);
        pollHandler.postDelayed(this, 100);

        connection.setActive(true);

        // A client sends 11005 and mirrors the connection's current values. The host instead
        // resets clientReady and pushes its map and handicap.
        if (!connection.isHost())
        {
            synchronized (connection)
            {
                connection.sendMessage(11005, null);
            }

            syncFromConnection();
        }
        else
        {
            clientReady = false;

            // adjustHandicap drops a step that leaves 0..48, so the value can stay unchanged. A
            // toast only appears in state 8 when it did change. Reaching 0 shows the disabled
            // text; a decrease names the host and an increase names the client. For example, 2
            // with pendingAdjust -2 becomes 0 and shows the disabled toast.
            if (connection.pendingAdjust != 0)
            {
                if (autoAdjustEnabled)
                {
                    int handiBefore = handicap;
                    adjustHandicap(connection.pendingAdjust);
                    int handiAfter = handicap;
                    connection.pendingAdjust = 0;

                    if (connection.getState() == 8)
                    {
                        if (handiBefore != handiAfter)
                        {
                            if (handiAfter == 0)
                            {
                                String text = getString(R.string.auto_handicap_lobby_disabled);
                                Toast.makeText(requireActivity(), text, Toast.LENGTH_LONG).show();
                            }
                            else if (handiBefore > handiAfter)
                            {
                                String textTemplate = getString(R.string.auto_handicap_lobby_active);

                                if (hostName != null)
                                {
                                    textTemplate = textTemplate.replace("{0}", hostName);
                                }

                                Toast.makeText(requireActivity(), textTemplate, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                String textTemplate = getString(R.string.auto_handicap_lobby_active);

                                if (clientName != null)
                                {
                                    textTemplate = textTemplate.replace("{0}", clientName);
                                }

                                Toast.makeText(requireActivity(), textTemplate, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }

            sendMapName();
            sendHandicap();
        }
    
        hostNameView.setText(hostName);
        clientNameView.setText(clientName);
        hostWinsText.setText(connection.hostWinCount + "");
        clientWinsText.setText(connection.clientWinCount + "");
    
        updateHandicapText();

        // Only the host keeps the handicap and map controls; a client gets a read-only view.
        boolean noControl = true;

        if ((connection != null) && connection.isHost())
        {
            noControl = false;
        }

        if (noControl)
        {
            controlsPanel.setVisibility(View.GONE);
            handicapSeekBar.setEnabled(false);
            increaseButton.setVisibility(View.GONE);
            decreaseButton.setVisibility(View.GONE);
        }

        if (!noControl)
        {
            // mapIndex is wrapped into the level count before the carousel starts. Any exception
            // here is swallowed, so the lobby still opens without the map name.
            try
            {
                mapIndex %= LevelLoader.levelSpecs.length;

                carousel.start(mapIndex, true);
        
                Board board = carousel.currentTileSlot();
        
                mapNameText.setText(board.levelName);

                Log.d("Lobby", "Sending map to client...");
                sendMapName();
            }
            catch (Exception e)
            {
            }
        }

        // The host mirrors its handicap into the connection, because the start message reads it
        // from there.
        if (!noControl && (connection != null))
        {
            connection.handicap = handicap;
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        initGestures();

        View root = inflater.inflate(R.layout.page_lobby, container, false);

        requireActivity().setTitle(R.string.page_lobbyTitle);
    
        hostNameView = root.findViewById(R.id.lobbyHostNameText);
        clientNameView = root.findViewById(R.id.lobbyClientNameText);
        hostWinsText = root.findViewById(R.id.lobbyHostHandicapText);
        clientWinsText = root.findViewById(R.id.lobbyClientHandicapText);
    
        handicapSeekBar = root.findViewById(R.id.lobbyHandicapSeekBar);
        // Twice MAX_HANDICAP, so the middle of the bar (24) is handicap 0.
        handicapSeekBar.setMax(2 * MAX_HANDICAP);
        handicapSeekBar.setOnSeekBarChangeListener(this);
    
        handicapDescriptionText = root.findViewById(R.id.lobbyHandicapDescription);
    
        mapNameText = root.findViewById(R.id.lobbyMapName);
        mapNameText.setText("");
    
        backButton = root.findViewById(R.id.lobbyBackButton);
        readyButton = root.findViewById(R.id.lobbyReadyButton);
        increaseButton = root.findViewById(R.id.lobbyIncButton);
        decreaseButton = root.findViewById(R.id.lobbyDecButton);
        controlsPanel = root.findViewById(R.id.lobbyControlsPanel);
    
        backButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        readyButton.setOnClickListener(this);
    
        lastMapName = "";

        SharedPreferences prefs = requireActivity().getPreferences(Context.MODE_PRIVATE);
        // The modulo keeps a stored index valid if fewer levels exist now than when it was saved.
        mapIndex = prefs.getInt("mapid", 0) % LevelLoader.levelSpecs.length;

        SharedPreferences settings = requireActivity().getSharedPreferences("pipixsettings", Context.MODE_PRIVATE);
        autoAdjustEnabled = settings.getBoolean("multiplayer_autoadjust", true);

        Log.d("Lobby", "Auto adjust handicap mode: " + autoAdjustEnabled);

        return root;
    }

    /**
     * Returns false when the exit confirmation is shown instead, so the back press is held until
     * the user answers.
     */
    @Override
    public final boolean allowBack()
    {
        return promptDisconnectIfNeeded();
    }

    /**
     * Works on the seek bar's progress, not on handicap directly. A step that leaves 0..max is
     * dropped, not clamped: progress 48 + 1 gives 49, so nothing changes. Otherwise the new value
     * is mirrored into the field, the connection, the bar and the text, and is sent when this side
     * is host.
     */
    public final void adjustHandicap(int step)
    {
        int newValue = handicapSeekBar.getProgress() + step;

        if (newValue < 0)
        {
            return;
        }

        if (newValue > handicapSeekBar.getMax())
        {
            return;
        }

        handicap = newValue - MAX_HANDICAP;

        if (connection != null)
        {
            connection.handicap = handicap;
        }

        handicapSeekBar.setProgress(newValue);

        updateHandicapText();
        sendHandicap();
    }

    /**
     * In state 8 it shows the exit confirmation and returns false; in any other state, or with no
     * connection, it returns true.
     */
    public final boolean promptDisconnectIfNeeded()
    {
        if ((connection != null) && (8 == connection.getState()))
        {
            activeDialog = new ExitConfirmDialogFragment();
            activeDialog.show(getParentFragmentManager(), null);

            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Host only. The payload of message 11004 is one 4-byte big-endian int from DataOutputStream.
     */
    public final void sendHandicap()
    {
        if ((connection != null) && connection.isHost())
        {
            Log.d("Lobby", "Sending handicap value " + handicap);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(stream);
            try
            {
                data.writeInt(handicap);
            }
            catch (Exception e)
            {
            }
            synchronized (connection)
            {
                connection.sendMessage(11004, stream.toByteArray());
            }
        }
    }

    /**
     * Host only. It records the level spec in connection.mapName, which is what the start message
     * later sends. The payload of 11003 is the char count as an int, then each char as 2 bytes
     * (writeChars). For example, "abc" gives 4 + 6 = 10 bytes.
     */
    public final void sendMapName()
    {
        if ((connection != null) && connection.isHost())
        {
            Log.d("Lobby", "Sending map to client...");

            String newMapName = LevelLoader.levelSpecs[mapIndex];
            connection.mapName = newMapName;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(stream);
            try
            {
                data.writeInt(newMapName.length());
                data.writeChars(newMapName);
            }
            catch (Exception e)
            {
            }
            synchronized (connection)
            {
                connection.sendMessage(11003, stream.toByteArray());
            }
        }
    }

    /**
     * Saves the map index, then opens GameFragment with mode 2 for the host or 3 for a client. It
     * passes the same communication tag so the game finds the same connection.
     */
    public final void openGame()
    {
        // Cleared so onPause() does not tear down the link the game still needs.
        communicating = false;

        SharedPreferences prefs = requireActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("mapid", mapIndex);
        editor.commit();
        
        String levelSpec = connection.mapName;
        int mode = connection.isHost() ? 2 : 3;

        String comId;

        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("bundleComId"))
        {
            comId = extras.getString("bundleComId");
        }
        else
        {
            comId = null;
        }

        GameFragment gameFragment = GameFragment.newInstance(mode, comId, null, levelSpec);
        navigator.navigateTo(gameFragment, false);
    }

    @Override
    public final void onClick(View v)
    {
        if (v == backButton)
        {
            promptDisconnectIfNeeded();
        }
        else if (v == increaseButton)
        {
            adjustHandicap(1);
        }
        else if (v == decreaseButton)
        {
            adjustHandicap(-1);
        }
        else if (v == readyButton)
        {
            // Only the host acts on ready; a client's press does nothing here. The game starts
            // only after run() has seen the client's request.
            if (connection.isHost())
            {
                if (clientReady)
                {
                    // The start payload is counter, handicap, seed as a long, then the map as a
                    // length and UTF-16 chars. The host seeds Rng.gameRandom with the same seed
                    // before sending.
                    connection.startCounter++;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream data = new DataOutputStream(stream);
                    try
                    {
                        data.writeInt(connection.startCounter);
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        data.writeInt(connection.handicap);
                    }
                    catch (Exception e)
                    {
                    }
                    // New game seed, also sent to the client.
                    long seed = Rng.seedSource.nextLong();
                    Rng.gameRandom = new Random(seed);
                    try
                    {
                        data.writeLong(seed);
                    }
                    catch (Exception e)
                    {
                    }
                    String mapName = connection.mapName;
                    try
                    {
                        data.writeInt(mapName.length());
                        data.writeChars(mapName);
                    }
                    catch (Exception e)
                    {
                    }
                    synchronized (connection)
                    {
                        connection.sendMessage(11001, stream.toByteArray());
                    }

                    openGame();
                }
                else
                {
                    String opponentName = connection.getPeerName();
                    String errorMessage = getString(R.string.wait_for_opponent_before_playing);

                    if (opponentName != null)
                    {
                        errorMessage = errorMessage.replace("{0}", opponentName);
                    }

                    Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Only logs the new orientation; no layout or state changes on rotation.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Log.d("Lobby", "On configuration change");

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Log.d("Lobby", "On configuration change - landscape");
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Log.d("Lobby", "On configuration change - portrait");
        }
        else
        {
            Log.d("Lobby", "On configuration change - " + newConfig.orientation);
        }
    }
    
    /**
     * Only user drags count. The setProgress calls in adjustHandicap and syncFromConnection report
     * fromUser false, so they do not send the value again.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            handicap = progress - MAX_HANDICAP;

            if (connection != null)
            {
                connection.handicap = handicap;
            }

            Log.d("Lobby", "Handicap " + handicap + " max: " + MAX_HANDICAP);

            updateHandicapText();
            sendHandicap();
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    // do nothing
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    // do nothing
    }

    /**
     * Client side: copies the connection's handicap and map into the views. The map is parsed only
     * when its spec differs from lastMapName, and the Board is handed to the carousel as
     * pendingTile. It needs a non-null connection with a non-null mapName.
     */
    public final void syncFromConnection()
    {
        if (handicapSeekBar.getProgress() != connection.handicap + MAX_HANDICAP)
        {
            handicapSeekBar.setProgress(connection.handicap + MAX_HANDICAP);
            handicap = connection.handicap;
        }

        updateHandicapText();

        String newMapName = connection.mapName;
        if (!newMapName.equals(lastMapName))
        {
            lastMapName = newMapName;
        
            Board board = LevelLoader.parse(newMapName);
            carousel.pendingTile = board;
        
            mapNameText.setText(board.levelName);
        }
    }

    /**
     * An absolute value of 1 uses the "oneMoreThan" string, and anything larger uses the
     * "handicap_oneMoreThan" one. {0} is the named player and {1} the formatted amount; for
     * example, -3 names the host with "3". A missing name becomes "".
     */
    public final void updateHandicapText()
    {
        if (handicap == 0)
        {
            handicapDescriptionText.setText(R.string.lobby_handicap_equal);
        }
        else
        {
            int absHandicap = Math.abs(handicap);
        
            String text;
            if (absHandicap > 1)
            {
                text = getString(R.string.lobby_handicap_handicap_oneMoreThan);
            }
            else
            {
                text = getString(R.string.lobby_handicap_oneMoreThan);
            }
        
            String playerName = null;
            if (handicap < 0)
                playerName = hostName;
            else
                playerName = clientName;
        
            if (playerName == null)
                playerName = "";
        
            text = text.replace("{0}", playerName).replace("{1}", MathUtil.formatNumber("", absHandicap));
        
            handicapDescriptionText.setText(text);
        }
    }

    /**
     * Outside state 8 it drops keep-screen-on, replaces any dialog with the disconnect notice,
     * destroys the communication fragment and returns without reposting, so polling stops for
     * good.
     */
    @Override
    public final void run()
    {
        int state = connection.getState();

        if (state != 8)
        {
            if (waiting)
            {
                setKeepScreenOn(false);
                waiting = false;
            }

            if (activeDialog != null)
            {
                activeDialog.dismiss();
            }

            activeDialog = new DisconnectDialogFragment();
            activeDialog.show(getParentFragmentManager(), null);

            Log.d("Lobby", "Stopping communication");
            if (communicationFragment != null)
                communicationFragment.destroyFragment();

            return;
        }
        else
        {
            if (!waiting)
            {
                waiting = true;
                setKeepScreenOn(true);
            }
        }

        // Each change of the carousel selection pushes the send 350 ms out. Only the selection
        // that stays put is sent: a pick at 1000 ms goes at the first poll after 1350 ms.
        if (isServer)
        {
            int currentIndex;
            synchronized (carousel)
            {
                currentIndex = carousel.currentIndex;
            }
            if (currentIndex != mapIndex)
            {
                mapIndex = currentIndex;
                Log.d("Lobby", "New map selected. Will send to client soon");
                mapSendTime = SystemClock.elapsedRealtime() + 350;
        
                Board board = carousel.currentTileSlot();
                mapNameText.setText(board.levelName);
            }
            else if ((mapSendTime != 0) && (mapSendTime < SystemClock.elapsedRealtime()))
            {
                Log.d("Lobby", "Time to send map to client.");
                mapSendTime = 0;
    
                sendMapName();
            }
        }

        // The request flag is read and cleared first. The host treats it as the client being
        // ready; a client opens the game on it, and otherwise mirrors any other incoming data.
        if (connection.hasIncoming() || connection.pendingRequest)
        {
            boolean pendingRequest = connection.pendingRequest;
            connection.pendingRequest = false;

            if (connection.isHost())
            {
                if (pendingRequest)
                {
                    clientReady = true;
                }
            }
            else
            {
                if (pendingRequest)
                {
                    openGame();
                }
                else
                {
                    syncFromConnection();
                }
            }
        }

        // Reposting at the end keeps the 100 ms poll going while the session stays in state 8.
        pollHandler.removeCallbacks(this);
        pollHandler.postDelayed(this, 100);
    }
}
