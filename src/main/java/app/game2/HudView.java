/*
 * Keeps the game screen's text in step with the engine from the main looper. notifyDisplay
 * coalesces requests into one pending message 0, and handleMessage copies the engine's status,
 * score, win state and level name under the engine's lock, then sets the score line, title and
 * start button from them. The constructor colours the title and wires the two debug check boxes.
 */
package app.game2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.game.GameEngine;
import app.lobby.NetworkConnection;
import app.render.GameRenderer;
import app.render.GameTimer;
import emoji.DebugFlags;

import com.zallalio.games.pipix.R;

/**
 * The game screen's display on the UI thread: the game thread calls notifyDisplay after each
 * frame, and the score board, the start button and the title follow the engine. Message -1 (from
 * the renderer) carries the surface's width and height. A change of the game's status restarts the
 * fragment's click guard (lastClickTime).
 */
public final class HudView extends Handler {
    public final GameFragment fragment;
    public final GameEngine engine;
    public final GameTimer timer;
    public final int textColor;
    public app.render.GameFragment owner;
    public GameRenderer renderer;
    public NetworkConnection connection;
    public int width;
    public int height;
    public int shownStatus = -1;

    public HudView(GameFragment fragment, GameEngine engine, GameTimer timer, int textColor) {
        // Bound to the main looper so handleMessage runs on the UI thread whichever thread sends.
        super(Looper.getMainLooper());
        this.fragment = fragment;
        this.engine = engine;
        this.timer = timer;
        this.textColor = textColor;
        View root = fragment.rootView2;
        ((TextView) root.findViewById(R.id.game_title)).setTextColor(textColor);
        CheckBox fpsBox = (CheckBox) root.findViewById(2131296287);
        fpsBox.setChecked(DebugFlags.fps);
        // Each box starts from its DebugFlags value and gets a CheckListener with its own index, 0
        // here and 1 for the vibrate box.
        fpsBox.setOnCheckedChangeListener(new CheckListener(this, 0));
        CheckBox vibrateBox = (CheckBox) root.findViewById(R.id.game_vibrate_cb);
        vibrateBox.setChecked(DebugFlags.vibrate);
        vibrateBox.setOnCheckedChangeListener(new CheckListener(this, 1));
    }

    /** Called on the game thread: the UI thread shows the engine's state soon. */
    public final void notifyDisplay() {
        // While a message 0 is queued no other is sent, so a fast game thread cannot flood the
        // queue; the queued one reads the newest state when it runs.
        if (!hasMessages(0)) {
            sendEmptyMessage(0);
        }
    }

    @Override
    public final void handleMessage(Message message) {
        // Stores the size, then falls through to a normal refresh.
        if (message.what == -1) {
            width = message.getData().getInt("width");
            height = message.getData().getInt("height");
        }
        if (!fragment.isAdded() || fragment.scoreView == null) {
            return;
        }
        int status;
        int score;
        int winState;
        String levelName;
        // One locked block so the four values come from the same engine state and the lock is held
        // briefly.
        synchronized (engine) {
            status = engine.status;
            score = engine.score;
            winState = engine.winState;
            levelName = engine.map.levelName;
        }
        String scoreText = fragment.getString(R.string.game_score, score);
        if (DebugFlags.fps) {
            // For example, a scale of 59.6 shows as 60.
            scoreText = scoreText + " " + fragment.getString(R.string.game_fps, Math.round(timer.scale));
        }
        fragment.scoreView.setText(scoreText);

        String title = levelName;
        // 0 hides the start button; statuses other than 1, 2, 4 and 5 leave it 0 and keep the
        // level name, or the win tally when connected.
        int startText = 0;
        if (status == 1) {
            startText = R.string.game_start;
        } else if (status == 2) {
            startText = R.string.game_resume;
            title = fragment.getString(R.string.game_paused);
        } else if (status == 4) {
            startText = R.string.game_close;
            if (connection == null) {
                title = fragment.getString(R.string.game_over);
            } else {
                // winState 1 is a host win, 2 a client win.
                boolean won = connection.isHost() ? winState == 1 : winState == 2;
                title = fragment.getString(won ? R.string.game_won : R.string.game_lost);
            }
        } else if (status == 5) {
            startText = R.string.game_close;
            title = fragment.getString(R.string.game_connection_lost);
        } else if (connection != null) {
            title = fragment.getString(R.string.game_wins, connection.hostWinCount, connection.clientWinCount);
        }
        fragment.modeLabel.setText(title);
        TextView startButton = (TextView) fragment.startButton;
        if (startText == 0) {
            startButton.setVisibility(View.INVISIBLE);
        } else {
            startButton.setText(startText);
            startButton.setVisibility(View.VISIBLE);
        }
        // Only a change of status resets the guard, so repeated refreshes of one status don't keep
        // pushing it forward.
        if (status != shownStatus) {
            shownStatus = status;
            fragment.lastClickTime = SystemClock.elapsedRealtime();
        }
    }
}
