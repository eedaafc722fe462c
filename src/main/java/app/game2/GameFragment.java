/*
 * Runs one game session on a game surface. createGameState lazily builds a single GameEngine from
 * the map description in the arguments, and createRenderer wraps that same engine in a
 * BoardRenderer. onResume attaches the network connection from a DualComFragment found by tag
 * (when there is one), plus the sound player, a vibrator and a fresh TouchBuffer, then calls
 * engine.pause; onGameTouch writes pointer positions into that buffer under its lock for the
 * engine to read. Buttons go through onClick and handleBackPress, which choose between pausing,
 * asking to confirm or leaving; a finished single-player game stores its score in a
 * GameDataFragment and unlocks achievements through the Launcher activity. onPause sends a
 * disconnect and drops the connection unless the game has ended or the engine reports status 5.
 */
package app.game2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.math.MathUtil;
import app.game.AchievementState;
import app.game.Board;
import app.game.Cell;
import app.game.CellAnimation;
import app.game.GameEngine;
import app.game.LevelLoader;
import app.game.TouchSelector;
import app.data2.TouchState;
import app.lobby.NetworkConnection;
import app.ralvelor.DualComFragment;
import app.packet.PacketSocket;
import app.render.GameRenderer;
import app.render.GameTimer;
import app.ui.StateListener;
import emoji.DebugFlags;
import listeners.BooleanCheck;
import config.GameModePreferences;
import navigation.FragmentNavigator;
import touch.TouchBuffer;
import vibration.VibrationHelper;
import app.graphics.ColorPalette;

import com.zallalio.games.pipix.R;
import com.zallalio.games.pipix.launch.Launcher;

import java.util.ArrayList;

public class GameFragment extends app.render.GameFragment implements View.OnTouchListener, View.OnClickListener, BooleanCheck {
    public GameEngine engine;
    public GameDataFragment gameDataFragment;
    public HudView hudView;
    public View rootView2;
    public View vibrationView;
    public TouchBuffer touchBuffer;
    /**
     * Starts true. It is cleared when a finished game is left, so that onPause neither sends a
     * disconnect nor destroys the DualComFragment.
     */
    public boolean connectionOpen = true;
    public NetworkConnection connection;
    /**
     * Looked up again by tag on every resume. It is destroyed and cleared on pause while the
     * connection is still open.
     */
    public DualComFragment lobbyFragment;
    public TextView scoreView;
    public TextView modeLabel;
    public View rotateButton;
    public View rotateButton2;
    public View exitButton;
    public View startButton;
    /**
     * Compared against SystemClock.elapsedRealtime by isButtonClickTooSoon.
     */
    public long lastClickTime;
    public BoardRenderer boardRenderer;
    /**
     * Wraps this fragment for pausing, muting and back navigation. onPause and onResume use its
     * pause and mute calls only while an activity is attached.
     */
    public final FragmentNavigator navigator = new FragmentNavigator(this);

    /**
     * Packs the start parameters into the arguments. comId and dataId are fragment tags, looked up
     * later in onResume and createView. mapDesc is parsed in createGameState. The mode is stored
     * by name through MathUtil.toModeName and read back with fromModeName.
     */
    public static GameFragment newInstance(int mode, String comId, String dataId, String mapDesc) {
        GameFragment fragment = new GameFragment();
        Bundle args = new Bundle();
        args.putString("bundleComId", comId);
        args.putString("gameDataId", dataId);
        args.putString("mapDesc", mapDesc);
        args.putString("playMode", MathUtil.toModeName(mode));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final StateListener createGameState() {
        // Built only once; later calls, including those from createRenderer and onResume, return the same
        // engine.
        if (engine == null) {
            Bundle args = getArguments();
            String mapDesc = args.getString("mapDesc");
            int mode = MathUtil.fromModeName(args.getString("playMode"));

            // The parsed board supplies the grid size, colour count, empty-cell count and start
            // spawn count used further down.
            Board board = LevelLoader.parse(mapDesc);

            // Every engine field gets its starting value first. The one-element arrays and the 100
            // by 100 viewport grid are replaced with board-derived values further down.
            GameEngine state = new GameEngine();
            state.primary = new TouchSelector();
            state.secondary = new TouchSelector();
            state.needsUpdate = false;
            state.gameOverDeadline = 0L;
            state.status = 1;
            state.map = null;
            state.needsRedraw = true;
            state.score = 0;
            state.gameOverCountdown = 0;
            state.isFinished = false;
            state.freeSpawns = 0;
            state.particles = new ArrayList<>();
            state.floatingTexts = new ArrayList<>();
            state.groups = new ArrayList<>();
            state.fallingBlocks = new ArrayList<>();
            state.ambientParticles = new ArrayList<>();
            state.bonus = 10;
            AchievementState achievements = new AchievementState();
            achievements.shuffles = 0;
            achievements.kisses = 0;
            achievements.snakes = 0;
            achievements.minBonusScore = 0;
            achievements.cleanedMap = false;
            achievements.elegantRescue = false;
            achievements.mediumExplosion = false;
            achievements.largeExplosion = false;
            achievements.triple = false;
            achievements.tripleSolid = false;
            achievements.quadruple = false;
            achievements.quadrupleSolid = false;
            achievements.quintuple = false;
            achievements.quintupleSolid = false;
            state.achievements = achievements;
            state.rowCleared = new boolean[1];
            state.rowLevel = new byte[1];
            state.rowLevelCopy = new byte[1];
            state.timer = -1;
            state.cooldown = 0;
            state.flashTimer = 0;
            state.lastSendTime = 0L;
            state.isEnded = false;
            state.winState = 0;
            state.displayedRatio = 0.5f;
            state.displayedLevel = 0.0f;
            state.isAnimating = false;
            state.sequenceNumber = 1L;
            state.lastShownScore = 0;
            state.lastSentScore = -1;
            state.lastSentEmptyCount = -1;
            state.lastlevel = 0;
            state.lastSentRunning = false;
            state.speedBoost = 0;
            state.dropTimer = 10;
            // Each history buffer holds 50 samples.
            state.ratioHistory = new float[50];
            state.levelHistory = new float[50];
            state.pendingHistory = new float[50];
            state.landedCells = null;
            state.spawnQueue = new ArrayList<>();
            state.landedSpawns = new ArrayList<>();
            Bounds bounds = new Bounds();
            bounds.left = 0.0f;
            bounds.top = 0.0f;
            bounds.width = 0.0f;
            bounds.height = 0.0f;
            bounds.columns = 100;
            bounds.rows = 100;
            state.viewport = bounds;
            state.minX = 0.0f;
            state.maxX = 0.0f;
            state.centerX = 0.0f;
            state.centerY = 0.0f;
            state.minY = 0.0f;
            state.maxY = 0.0f;
            state.scratchCounts = null;
            state.newGroups = new ArrayList<>();
            state.groupPool = new ArrayList<>();
            state.searchStack = new ArrayList<>();
            state.stateMessage = new app.io.DataStream(5);

            // Board-derived values are applied after the defaults, so they overwrite them; for
            // example, freeSpawns goes from 0 to board.startAddCount.
            state.map = board;
            state.updateSpeedLevel();
            state.playerRole = mode;
            state.freeSpawns = board.startAddCount;
            state.resetHistory();

            Bounds viewport = state.viewport;
            int width = board.width;
            int height = board.height;

            // The viewport grid takes the board size: an 8 by 4 board gives 8 columns and 4 rows
            // instead of the default 100 by 100.
            viewport.columns = width;
            viewport.rows = height;

            state.setStatus(1);

            int numRows = board.colorCount;

            // The per-colour arrays get one slot per colour of the board, replacing the
            // one-element arrays set above.
            state.rowCleared = new boolean[numRows];
            state.rowLevel = new byte[numRows];
            state.rowLevelCopy = new byte[numRows];

            state.pendingCount = board.emptyCellCount;

            // startGame runs last, after every field and board value is in place.
            state.startGame();

            engine = state;
        }

        return engine;
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // Pause and mute only while the navigator's fragment is attached to an activity.
        if (navigator.fragment.getActivity() != null) {
            navigator.setPaused(true);
            navigator.setMuted(true);
        }

        Log.d("GameActivity", "On pause");

        // Status 5, which the log reports as a broken connection, skips the disconnect below and
        // only destroys the DualComFragment.
        if (engine.status == 5) {
            Log.d("GameActivity", "Connection is broken, will communicator stop we will not enter lobby again.");

            if (lobbyFragment != null) {
                lobbyFragment.destroyFragment();
            }

            return;
        }

        // Sends a disconnect with code 0 while holding the connection's lock. A null packetSocket
        // sends nothing.
        if (this.connection != null) {
            if (this.connectionOpen) {
                Log.d("GameActivity", "Closing connection on pause.");

                NetworkConnection conn = this.connection;
                synchronized(conn) {
                    PacketSocket socket = conn.packetSocket;
                    if (socket != null)
                    {
                        socket.sendDisconnect(0);
                    }
                }
            } else {
                Log.d("GameActivity", "Not closing connection on pause.");
            }
        }

        // Then destroys the DualComFragment and drops both references. The connection reference is
        // cleared only when a DualComFragment was present.
        if (this.connection != null) {
            if (this.connectionOpen) {
                Log.d("GameActivity", "Closing connection on pause.");

                if (lobbyFragment != null) {
                    lobbyFragment.destroyFragment();
                    lobbyFragment = null;

                    connection = null;
                }
            } else {
                Log.d("GameActivity", "Not closing connection on pause.");
            }
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        FragmentActivity activity = navigator.fragment.getActivity();

        if (activity != null) {
            navigator.setPaused(false);
            navigator.setMuted(false);
        }

        Log.d("GameActivity", "On resume");

        // Rebinds to the DualComFragment whose tag was passed as bundleComId. If none is found,
        // lobbyFragment becomes null and the connection field keeps its earlier value.
        FragmentManager fm = this.getParentFragmentManager();

        DualComFragment comFragment = null;

        BaseBundle bundle = this.getArguments();

        if (bundle != null) {
            if (bundle.containsKey("bundleComId")) {
                String fragmentId = bundle.getString("bundleComId");
                Fragment fragment = fm.findFragmentByTag(fragmentId);
                if (fragment instanceof DualComFragment) {
                    comFragment = (DualComFragment)fragment;
                }
            }
        }

        lobbyFragment = comFragment;

        if (comFragment != null) {
            NetworkConnection conn = comFragment.connection;

            // The instanceof test also rejects a null connection.
            if (conn instanceof NetworkConnection) {
                this.connection = (NetworkConnection)conn;

                // Makes sure the engine exists before linking it; the engine and the connection
                // then reference each other.
                GameEngine state = (GameEngine)this.createGameState();

                NetworkConnection conn2 = this.connection;

                if (conn2 != null) {
                    state.connection = conn2;
                    conn2.gameEngine = state;
                    int speedLevel = conn2.speedLevel;

                    int speed;

                    // The host takes only a positive speedLevel, and the other side only a
                    // negative one, negated. A speedLevel of 3 gives the host 3 and the guest 0; a
                    // speedLevel of -2 gives the host 0 and the guest 2.
                    if (conn2.isHost()) {
                        if (speedLevel > 0) {
                            speed = speedLevel;
                        } else {
                            speed = 0;
                        }
                    } else if (speedLevel < 0) {
                        speed = -speedLevel;
                    } else {
                        speed = 0;
                    }

                    state.speedBoost = speed;
                    state.updateSpeedLevel();
                }
            }
        }

        // Refreshed on every resume; it is null when no connection was ever attached.
        this.hudView.connection = this.connection;

        // The hosting activity must be a Launcher; otherwise the cast throws ClassCastException.
        this.engine.soundPlayer = ((Launcher)this.requireActivity()).soundPlayer;

        Context context = this.requireActivity();

        VibrationHelper gameVibrator = new VibrationHelper(0);

        // Android 12 (API 31) and newer get the default vibrator from VibratorManager; older
        // releases use the legacy vibrator service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager manager =
                    (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            if (null != manager) {
                gameVibrator.device = manager.getDefaultVibrator();
            }
        } else {
            gameVibrator.device =
                    (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        this.engine.vibrator = gameVibrator;

        Vibrator vibrator = this.engine.vibrator.device;

        // The vibrate checkbox is hidden when there is no vibrator or the device reports no
        // vibration hardware.
        boolean hasVibrationDetected = (vibrator != null);

        if (hasVibrationDetected && !vibrator.hasVibrator()) {
            hasVibrationDetected = false;
        }

        if (!hasVibrationDetected) {
            this.vibrationView.setVisibility(View.GONE);
        }

        // A fresh touch buffer is bound to the current renderer on each resume and shared with
        // the engine.
        this.touchBuffer = new TouchBuffer(this.renderer);

        // The engine reads touches from the same buffer that onGameTouch fills.
        this.engine.touchBuffer = this.touchBuffer;

        // Each resume ends by calling engine.pause, after every collaborator above has been
        // attached.
        this.engine.pause();
    }

    @Override
    public final void onGameThreadStopped()
    {
        super.onGameThreadStopped();

        Log.d("GameActivity", "Game thread was stopped");
    }

    @Override
    public final int getLayoutId()
    {
        return 2131296324;
    }

    @Override
    public final int getSurfaceId()
    {
        return R.id.game_surface;
    }

    @Override
    public final GameRenderer createRenderer()
    {
        // Created once and reused. It shares the engine from createGameState, which this call
        // builds if it doesn't exist yet.
        if (this.boardRenderer == null) {
            this.boardRenderer =
                    new BoardRenderer((GameEngine) this.createGameState());
        }

        return this.boardRenderer;
    }

    @Override
    public final void onGameTouch(MotionEvent motionEvent)
    {
        // Locks the shared touch buffer so the game thread never sees half-written pointer
        // data.
        synchronized (this.touchBuffer) {
            // Only pointer ids 0 and 1 are tracked. States written: 2 for a move, 1 for a down, 0
            // for anything else.
            int action = motionEvent.getAction();
            int pointerState = 0;
            int actionCode = action & MotionEvent.ACTION_MASK;
            int pointId;
            // A move event carries positions for all active pointers, so every tracked pointer in
            // it is updated.
            if (actionCode == MotionEvent.ACTION_MOVE) {
                for(int i=0; i<motionEvent.getPointerCount(); ++i) {
                    pointId = motionEvent.getPointerId(i);
                    if (pointId >= 0 && pointId < 2) {
                        TouchState gamePointer = this.touchBuffer.pointers[pointId];
                        GameRenderer renderer = (GameRenderer) this.touchBuffer.renderer;
                        PointF position;

                        // Without a renderer the raw view coordinates are stored; with one they
                        // are mapped to world coordinates.
                        if (renderer == null) {
                            gamePointer.x = motionEvent.getX(i);
                            gamePointer.y = motionEvent.getY(i);
                        } else {
                            position = renderer.mapToWorld(motionEvent.getX(i), motionEvent.getY(i));
                            gamePointer.x = position.x;
                            gamePointer.y = position.y;
                        }

                        gamePointer.state = 2;
                    }
                }
            } else {
                int pointerIndex;
                // DOWN and UP always concern the first pointer. Any other non-pointer action, such
                // as cancel, falls back to id 0 at index 0.
                if (actionCode != MotionEvent.ACTION_POINTER_DOWN && actionCode != MotionEvent.ACTION_POINTER_UP) {
                    if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_UP) {
                        pointId = motionEvent.getPointerId(0);
                        pointerIndex = 0;
                    } else {
                        pointId = 0;
                        pointerIndex = 0;
                    }
                } else {
                    // The shifted action bits give the pointer index, which maps to the pointer id
                    pointerIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // For example, action 0x0105 (a pointer down at index 1) gives actionCode 5
                    // and pointerIndex 1.
                    pointId = motionEvent.getPointerId(pointerIndex);
                }

                // A third finger (id 2 or higher) is dropped here and leaves the buffer untouched.
                if (pointId < 0 || pointId >= 2) {
                    return;
                }

                if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                    pointerState = 1;
                }

                TouchState gamePointer = this.touchBuffer.pointers[pointId];
                GameRenderer renderer = (GameRenderer) this.touchBuffer.renderer;

                PointF position;

                if (renderer == null) {
                    gamePointer.x = motionEvent.getX(pointerIndex);
                    gamePointer.y = motionEvent.getY(pointerIndex);
                } else {
                    position = renderer.mapToWorld(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex));
                    gamePointer.x = position.x;
                    gamePointer.y = position.y;
                }

                // UP, POINTER_UP and cancel-like actions write 0, which marks the pointer as
                // released.
                gamePointer.state = (byte)pointerState;
            }
        }
    }

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(2131492910, viewGroup, false);

        this.requireActivity().setTitle("");

        this.rootView2 = view;

        this.gameState.gravity = 20;
        this.gameState.maxOffset = 50;

        TextView scoreboard =
                view.findViewById(R.id.score_board);

        // gameDataId names the GameDataFragment's tag. When it is absent, gameDataFragment stays
        // null and the results are only logged as missing.
        String gameDataFragmentId = this.getArguments().getString("gameDataId");

        if (gameDataFragmentId != null) {
            FragmentManager fm = this.getParentFragmentManager();

            GameDataFragment gameDataFragment = (GameDataFragment)fm.findFragmentByTag(gameDataFragmentId);

            this.gameDataFragment = gameDataFragment;
        }

        // The HUD reuses the score board's text colour and also becomes the base class's return
        // button.
        HudView hudView = new HudView(this, this.engine, (GameTimer) this.gameState.game, scoreboard.getCurrentTextColor());
        this.hudView = hudView;
        this.gameState.returnButton = hudView;

        this.exitButton = view.findViewById(R.id.exit_button);
        this.startButton = view.findViewById(R.id.start_button);
        this.vibrationView = view.findViewById(R.id.game_vibrate_cb);

        this.exitButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);

        // Both checkboxes are hidden. The wakelock one still receives clicks, as rotateButton.
        this.rootView2.findViewById(R.id.game_time_cb).setVisibility(View.INVISIBLE);
        this.rootView2.findViewById(R.id.game_wakelock_cb).setVisibility(View.INVISIBLE);

        this.clearCheckBoxTexts();

        // Kept invisible but clickable; a click pauses the engine, the same as rotateButton2.
        this.rotateButton = view.findViewById(R.id.game_wakelock_cb);
        this.rotateButton.setClickable(true);
        this.rotateButton.setOnClickListener(this);

        this.rotateButton2 = view.findViewById(R.id.game_button4);
        this.rotateButton2.setClickable(true);
        this.rotateButton2.setOnClickListener(this);

        this.scoreView = scoreboard;
        scoreboard.setClickable(true);
        this.scoreView.setOnClickListener(this);

        // Tapping the title cycles the colour scheme in onClick.
        this.modeLabel = (TextView) view.findViewById(R.id.game_title);
        this.modeLabel.setClickable(true);
        this.modeLabel.setOnClickListener(this);

        TextView timeView = (TextView) view.findViewById(R.id.game_time_cb);
        timeView.setText("");
        this.modeLabel.setText("");

        return this.rootView2;
    }

    /**
     * Only single-player games (playerRole 1) record results; for any other role nothing happens.
     */
    public final void showResultAchievements() {
        if (this.engine.playerRole == 1) {
            Log.d("GameActivity", "Finish singel player game");

            GameDataFragment gameDataFragment = this.gameDataFragment;

            if (gameDataFragment != null) {
                // The score survives recreation through the GameDataFragment's saved state.
                gameDataFragment.mapId = this.engine.map.highscoreId;
                gameDataFragment.score = this.engine.score;
            } else {
                Log.d("GameActivity", "No game data fragment!");
            }

            // A score of 0 or less unlocks nothing, including the cleared-map and combo
            // achievements below.
            if (this.engine.score > 0) {
                Launcher launcher = (Launcher) this.requireActivity();
                // The score thresholds stack: a score of 1600 unlocks the 50, 500 and 1500
                // achievements.
                if (this.engine.score >= 50) {
                    launcher.unlockAchievement(2131820589);
                }

                if (this.engine.score >= 500) {
                    launcher.unlockAchievement(2131820588);
                }

                if (this.engine.score >= 1500) {
                    launcher.unlockAchievement(2131820593);
                }

                if (this.engine.score >= 2500) {
                    launcher.unlockAchievement(2131820590);
                }

                if (this.engine.score >= 3500) {
                    launcher.unlockAchievement(2131820592);
                }

                if (this.engine.score >= 5000) {
                    launcher.unlockAchievement(2131820591);
                }

                // Shuffles (bonus payouts) are added to two separate incremental achievements.
                int count = this.engine.achievements.shuffles;
                if (count > 0) {
                    launcher.incrementAchievement(2131820579, count);
                    launcher.incrementAchievement(2131820580, this.engine.achievements.shuffles);
                }

                count = this.engine.achievements.kisses;
                if (count > 0) {
                    launcher.incrementAchievement(2131820600, count);
                }

                count = this.engine.achievements.snakes;
                if (count > 0) {
                    launcher.incrementAchievement(2131820599, count);
                }

                if (this.engine.achievements.elegantRescue) {
                    launcher.unlockAchievement(2131820586);
                }

                if (this.engine.achievements.mediumExplosion) {
                    launcher.unlockAchievement(2131820594);
                }

                if (this.engine.achievements.largeExplosion) {
                    launcher.unlockAchievement(2131820587);
                }

                // The bonus thresholds step by 25 up to 200 and also stack; a minBonusScore of 130
                // unlocks five of them.
                if (this.engine.achievements.minBonusScore >= 25) {
                    launcher.unlockAchievement(2131820576);
                }

                if (this.engine.achievements.minBonusScore >= 50) {
                    launcher.unlockAchievement(2131820577);
                }

                if (this.engine.achievements.minBonusScore >= 75) {
                    launcher.unlockAchievement(2131820578);
                }

                if (this.engine.achievements.minBonusScore >= 100) {
                    launcher.unlockAchievement(2131820571);
                }

                if (this.engine.achievements.minBonusScore >= 125) {
                    launcher.unlockAchievement(2131820572);
                }

                if (this.engine.achievements.minBonusScore >= 150) {
                    launcher.unlockAchievement(2131820573);
                }

                if (this.engine.achievements.minBonusScore >= 175) {
                    launcher.unlockAchievement(2131820574);
                }

                if (this.engine.achievements.minBonusScore >= 200) {
                    launcher.unlockAchievement(2131820575);
                }

                if (this.engine.achievements.triple) {
                    launcher.unlockAchievement(2131820601);
                }

                if (this.engine.achievements.tripleSolid) {
                    launcher.unlockAchievement(2131820602);
                }

                if (this.engine.achievements.quadruple) {
                    launcher.unlockAchievement(2131820595);
                }

                if (this.engine.achievements.quadrupleSolid) {
                    launcher.unlockAchievement(2131820596);
                }

                if (this.engine.achievements.quintuple) {
                    launcher.unlockAchievement(2131820597);
                }

                if (this.engine.achievements.quintupleSolid) {
                    launcher.unlockAchievement(2131820598);
                }

                // A cleared map unlocks an achievement only for the five map ids listed; any other
                // map gets none.
                if (this.engine.achievements.cleanedMap) {
                    String highscoreId = this.engine.map.highscoreId;

                    if (highscoreId.equals("fall_8x4x3b")) {
                        launcher.unlockAchievement(2131820581);
                    } else if (this.engine.map.highscoreId.equals("fall_8x4x4")) {
                        launcher.unlockAchievement(2131820582);
                    } else if (this.engine.map.highscoreId.equals("fall_8x4x5")) {
                        launcher.unlockAchievement(2131820584);
                    } else if (this.engine.map.highscoreId.equals("fall_8x4x1")) {
                        launcher.unlockAchievement(2131820585);
                    } else if (this.engine.map.highscoreId.equals("fall_8x4x4_rot")) {
                        launcher.unlockAchievement(2131820583);
                    }
                }
            }

            return;
        }
    }

    public final boolean isButtonClickTooSoon() {
        // Throttles clicks only while the status isn't 1. A click within 750 ms of lastClickTime,
        // in either direction, is rejected. elapsedRealtime is monotonic, so wall-clock changes
        // don't affect the check.
        if ((this.engine.status != 1)
                && (Math.abs(SystemClock.elapsedRealtime() - this.lastClickTime) < 750L)
                )
        {
            Log.d("GameActivity", "Button clicks temporary ignored");
            return true;
        }

        return false;
    }

    /**
     * Returns true when the caller should quit right away. Otherwise it pauses the engine (status
     * 3) or shows a quit confirmation.
     */
    public final boolean handleBackPress() {

        if (this.engine.isOver()) {
            // Set before quitting so onPause will not send a disconnect for a finished
            // game.
            this.connectionOpen = false;

            showResultAchievements();

            return true;
        }

        // In status 1, a single-player game quits at once without confirmation; a networked game
        // goes on to the dialog.
        if (this.engine.status == 1) {
            if (this.engine.playerRole == 1) {
                return true;
            }
        }

        // In status 3 the game stays on screen and only calls engine.pause.
        if (this.engine.status == 3) {
            engine.pause();
            return false;
        }

        // Any other state asks for confirmation. Leaving then happens in QuitDialogClickListener,
        // not here.
        QuitConfirmDialogFragment confirmDialog =
                new QuitConfirmDialogFragment();

        FragmentManager fm = this.getParentFragmentManager();

        confirmDialog.show(fm, null);

        return false;
    }

    /**
     * Blanks the labels of two checkboxes in the inflated view, so it needs rootView2 from
     * createView.
     */
    public final void clearCheckBoxTexts()
    {
        CheckBox firstBox = (CheckBox)this.rootView2.findViewById(2131296287);
        CheckBox vibrateBox = (CheckBox)this.rootView2.findViewById(R.id.game_vibrate_cb);
        firstBox.setText("");
        vibrateBox.setText("");
    }

    @Override
    public final void onClick(View view) {
        // Views are matched by identity against the fields set in createView.
        if (view == this.rotateButton) {
            engine.pause();
        } else if (view == this.startButton) {
            if (isButtonClickTooSoon()) {
                return;
            }

            if (engine.isOver()) {
                Log.d("GameActivity", "Game is over, closing.");

                // connectionOpen is cleared before navigating back, so the onPause that follows
                // skips the disconnect.
                this.connectionOpen = false;
                this.navigator.navigateBack();

                showResultAchievements();
            } else {
                Log.d("GameActivity", "Start pressed");
                GameEngine state = this.engine;
                // needsUpdate is set under the engine lock, the same lock the colour refresh below
                // takes.
                synchronized (state) {
                    state.needsUpdate = true;
                }
            }
        } else if (view == this.exitButton) {
            if (isButtonClickTooSoon()) {
                return;
            }

            if (this.handleBackPress()) {
                this.navigator.navigateBack();
            }
        } else if (view == this.rotateButton2) {
            engine.pause();
        } else if (view == this.scoreView) {
            engine.pause();
        } else if (view == this.modeLabel) {
            // Cycles the colour scheme between 0 and 1 and saves it only when the value changes.
            int newMode = DebugFlags.colorSchemeId + 1;
            // For example, scheme 1 becomes 2, which wraps to 0.
            if (newMode >= 2) {
                newMode = 0;
            }

            if (DebugFlags.colorSchemeId != newMode) {
                DebugFlags.colorSchemeId = newMode;

                DebugFlags.settingsSaved = false;
                GameModePreferences.useColorScheme(newMode);
            }

            modeLabel.setText("");

            // The renderer's buffers are marked for rebuilding, then every cell's colour animation
            // is given a new target under the engine lock.
            this.boardRenderer.needsBufferUpdate = true;

            GameEngine state = this.engine;

            synchronized(state) {
                for(int x = 0; x < state.map.width; ++x) {
                    for(int y = 0; y < state.map.height; ++y)
                    {
                        // Each animation starts from its current blended colour and ends at the
                        // new palette colour for the cell's level, with duration 0. sideStates are
                        // reset to 12, 0, 0, 0.
                        Cell block = state.map.getBlock(x, y);
                        if (block != null) {
                            int blockTypeId = ColorPalette.colorOf(block.level);
                            CellAnimation animation = block.animation;
                            animation.startColor = animation.blend();
                            animation.endColor = blockTypeId;
                            animation.elapsed = 0;
                            animation.duration = 0;
                            block.sideStates[0] = 12;
                            block.sideStates[1] = 0;
                            block.sideStates[2] = 0;
                            block.sideStates[3] = 0;
                        }
                    }
                }
            }

        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        // Any orientation other than landscape or portrait returns early. For those two, the time
        // and wakelock checkboxes are hidden again after the change.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        this.rootView2.findViewById(R.id.game_time_cb).setVisibility(View.INVISIBLE);
        this.rootView2.findViewById(R.id.game_wakelock_cb).setVisibility(View.INVISIBLE);
    }

    @Override
    public final boolean allowBack()
    {
        // Applies the same checks as the exit button to back presses, without the click throttle.
        return handleBackPress();
    }

    /**
     * Two-button quit confirmation. The negative button has no listener and only closes the
     * dialog; the positive one navigates back through QuitDialogClickListener.
     */
    public static class QuitConfirmDialogFragment extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
            builder.setTitle(2131820653);
            builder.setMessage(2131820652);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setNegativeButton(2131820670, null);
            builder.setPositiveButton(2131820672, new QuitDialogClickListener(this));
            return builder.create();
        }
    }
}
