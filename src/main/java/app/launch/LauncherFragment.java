/*
 * Runs the main menu: a ViewAnimator switches between a mode-pick page, a level-select page and a
 * high-score entry page, driven by the int field mode. Pressing Play adds a headless
 * GameDataFragment under a random tag and opens GameFragment with that tag. When this fragment
 * resumes, it looks that fragment up, removes it and reads its score. If the player is signed in,
 * the score is queued for the online leaderboard, and if it qualifies for the local board, the
 * menu switches to score entry. Submitting a name adds the entry to the local board, trims it to
 * five, saves it and returns to level select. mode, gameDataId and the pending score survive
 * recreation through saved state, while mapIndex and the last name go to preferences.
 */
package app.launch;

import games.client.ConnectionHolder;
import games.client.LeaderboardIntentRequest;

import tasks.FailureListenerEntry;
import tasks.MainThreadExecutor;
import tasks.MainThreadExecutors;
import tasks.Task;

import listeners.ActivityBridge;
import listeners.ActivityHost;
import listeners.BooleanCheck;
import listeners.LifecycleListener;

import app.game.Board;
import app.game.LevelLoader;
import app.game2.GameDataFragment;
import app.game2.GameFragment;
import app.progress.HighscoreEntry;
import app.progress.HighscoreItem;
import app.progress.HighscoreManager;
import app.progress.Leaderboard;
import app.progress.AchievementSave;
import app.progress.SaveItem;

import achievements.AchievementRequests;
import viewcompat.ResultCallback;
import options.OptionsFragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zallalio.games.pipix.R;
import com.zallalio.games.pipix.launch.Launcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class LauncherFragment extends LauncherBase
    implements View.OnClickListener, TextView.OnEditorActionListener, BooleanCheck, LifecycleListener {

    // References to buttons etc.
    public ActivityBridge launcherHost;
    public View instructionsButton;
    public View selectLevelButton;
    public View infoButton;
    public View backButton;
    public View levelButton;
    public View submitButton;
    public View playButton;
    public ViewAnimator modeSwitcher;
    public TextView mapNameText;
    public TextView[] nameViews;
    public TextView[] scoreViews;
    public TextView[] dateViews;
    public EditText nameInput;
    /**
     * Maps a HighscoreEntry to its formatted date and score texts so they are formatted once. It
     * is cleared in onPause, so the texts are rebuilt with the current date format on the next
     * display.
     */
    public final HashMap dateCache = new HashMap();
    /**
     * Holds one of the Mode constants and starts on PickMode.
     */
    public int mode = 1;
    public TextView pointsText;
    public View gamesPanel;
    public View leaderboardButton;
    public View achievementsButton;
    public View signInView;
    /**
     * The tag of the GameDataFragment added when Play is pressed. It is non-null only while a game
     * result is pending, and onResume sets it back to null once the result is handled.
     */
    public String gameDataId = null;
    public ActivityHost gameHost;
    public View settingsButton;
    public View highScoreContainer;
    // Currently selected map.
    public int mapIndex;
    // This player's high score.
    public long highScorePoints;
    /**
     * Child positions of the three pages inside modeSwitcher. These defaults are overwritten in
     * createView by matching each child against the page views.
     */
    public int pickIndex = 0;
    public String highScoreMapId = "";
    public int levelIndex = 1;
    public int highScoreIndex = 2;
    /**
     * Set to false at the start of onResume and true at its end. Because startGame passes it to
     * carousel.start, starts triggered during resume see false and starts from later user actions
     * see true.
     */
    public boolean resumed = false;

    /**
     * Offsets are fractions of the parent width, so (-1, 0) slides a page in from the left edge
     * and (0, 1) slides it out to the right. The default length is 500 ms with an accelerating
     * curve.
     */
    public static TranslateAnimation createSlide(float startX, float endX) {
        // Old page and new page from same direction.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, startX, Animation.RELATIVE_TO_PARENT, endX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator());

        return anim;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d("Launcher", "onCreate");

        // The mode is stored as its name; a missing name throws, and an unknown name throws like
        // an enum lookup would, so saved states must use exactly the four names written in onSaveInstanceState.
        if (savedInstanceState != null) {
            Log.d("Launcher", "onCreate restoring state");
            // The key names must match those written in onSaveInstanceState, including the points
            // key "highScorePointsId".
            highScoreMapId = savedInstanceState.getString("highScoreMapId");
            highScorePoints = savedInstanceState.getLong("highScorePointsId");
            String modeName = savedInstanceState.getString("mode");
            if (modeName == null) {
                throw new NullPointerException("Name is null");
            }
            int restoredMode;
            if (modeName.equals("PickMode")) {
                restoredMode = Mode.PickMode;
            } else if (modeName.equals("SelectLevel")) {
                restoredMode = Mode.SelectLevel;
            } else if (modeName.equals("EnterHighscore")) {
                restoredMode = Mode.EnterHighscore;
            } else {
                if (!modeName.equals("Instructions")) {
                    throw new IllegalArgumentException("No enum constant com.zallalio.games.pipix.launch.LauncherFragment.Mode."
                            .concat(modeName));
                }
                restoredMode = Mode.Instructions;
            }
            mode = restoredMode;
            gameDataId = savedInstanceState.getString("gameDataId");
        }

        // The saved fields are restored before the superclass runs, so they are already set when
        // the view is created.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Clearing the cache here forces every date and score text to be formatted again on the
        // next display.
        dateCache.clear();

        SharedPreferences.Editor preferencesEditor = requireActivity().getPreferences(Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("mapid", mapIndex);
        preferencesEditor.putString("lastUsedName", nameInput.getText().toString());
        // commit writes synchronously, so the map and name are stored before the fragment is
        // paused. This needs nameInput, which createView assigns.
        preferencesEditor.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Kept false for the rest of this method so that any startGame call made here passes false
        // to the carousel.
        resumed = false;

        Log.d("Launcher", "Creating music manager");

        // Reloads map and name each resume because onPause saved them.
        loadPreferences();

        // The table is refreshed for the map that was just reloaded from preferences.
        updateHighScoreList();

        // The sign-in spinner shows while a sync is requested or pending, the same rule used in
        // onSignInProgressChanged.
        Launcher launcher = (Launcher) launcherHost;
        if (launcher.syncRequested || launcher.pendingSync) {
            signInView.setVisibility(View.VISIBLE);
        } else {
            signInView.setVisibility(View.INVISIBLE);
        }

        updateGamesButtons();

        // The tag comes from the Play button and may have been restored from saved state, so the
        // lookup can return null if the fragment no longer exists.
        GameDataFragment gameData = null;
        if (gameDataId != null) {
            gameData = (GameDataFragment) getParentFragmentManager().findFragmentByTag(gameDataId);
        }
        if (gameData != null) {
            if (gameData.isAdded())
            {
                FragmentManager fm = gameData.getParentFragmentManager();
                Log.w("GameDataFragment", "Deleting fragment");
                FragmentTransaction trans = fm.beginTransaction();
                trans.remove(gameData);
                trans.commit();
            }
            else
            {
                Log.w("GameDataFragment", "Can't delete fragment, already deleted?");
            }

            // Cleared before the score is used, so a later resume never processes the same game
            // result twice.
            gameDataId = null;

            int gameScore = gameData.score;
            // Only a score of zero or more is handled; a negative score leaves the menu as it is.
            if (gameScore >= 0) {
                long score = gameScore;
                String mapId = gameData.mapId;

                // Maps without a high-score id have no board, so their results are neither queued
                // nor offered for entry.
                if (mapId != null && mapId.length() > 0) {
                    {
                        String leaderboardIdForMap = launcher.getLeaderboardId(mapId);
                        if (leaderboardIdForMap != null) {
                            if (launcher.isSignedIn()) {
                                // The queue is created lazily the first time a score needs to be
                                // held for the online leaderboard.
                                if (launcher.highScoreQueue == null) {
                                    launcher.highScoreQueue = new AchievementSave();
                                }
                                AchievementSave queue = launcher.highScoreQueue;
                                HighscoreItem newItem = new HighscoreItem(leaderboardIdForMap, score);
                                ArrayList items = queue.items;

                                // Keep only the best queued result per leaderboard.
                                boolean addItem = true;
                                // Only the first queued entry for the same leaderboard is
                                // examined, because the loop breaks there. For example, with
                                // "L-500" queued, a new 400 is dropped and a new 700 replaces it.
                                for (int n = 0; n < items.size(); n++) {
                                    SaveItem item = (SaveItem) items.get(n);
                                    // The queue can also hold other SaveItem types, and those are
                                    // skipped.
                                    if (!(item instanceof HighscoreItem)) {
                                        continue;
                                    }
                                    HighscoreItem queued = (HighscoreItem) item;
                                    long queuedScore = queued.score;
                                    String queuedId = queued.name;
                                    if (!queuedId.equals(leaderboardIdForMap)) {
                                        continue;
                                    }
                                    if (queuedScore >= score) {
                                        Log.d("HighScoreManager",
                                                "Not adding highscore item " + leaderboardIdForMap + "-" + score
                                                + ", a better or equal result already in queue (" + queuedId + "-" + queuedScore + ")");
                                        addItem = false;
                                    } else {
                                        Log.d("HighScoreManager",
                                                "Removing highscore item " + queuedId + "-" + queuedScore + ", will be replaced");
                                        items.remove(n);
                                    }
                                    break;
                                }
                                if (addItem) {
                                    Log.d("HighScoreManager", "Adding highscore item " + leaderboardIdForMap + "-" + score);
                                    items.add(newItem);
                                }

                                // Builds a log dump of the whole queue after the change, one
                                // described item per line.
                                StringBuilder queueText = new StringBuilder();
                                ArrayList queuedItems = launcher.highScoreQueue.items;
                                queueText.append("** Highscore/achivement queue has " + queuedItems.size() + " items.\r\n");
                                for (int n = 0; n < queuedItems.size(); n++) {
                                    queueText.append(((SaveItem) queuedItems.get(n)).describe() + "\r\n");
                                }
                                Log.d("LauncherAct", "Current high score queue " + queueText.toString());
                            }
                        }
                    }

                    ((Launcher) launcherHost).sendHighscoreQueue();
                    // getBoard is called with false here, and a map with no local board yet is
                    // treated as qualifying, so its first result always goes to score entry.
                    Leaderboard board = ((Launcher) gameHost).highScoreManager.getBoard(mapId, false);

                    if (board == null || board.qualifies(score)) {
                        highScorePoints = score;
                        highScoreMapId = mapId;
                        // Records the score and map before switching modes, because
                        // setMode(EnterHighscore) reads highScorePoints to fill in the points
                        // text.
                        setMode(Mode.EnterHighscore);
                    }
                }
            }
        }

        // The game screen had replaced this fragment, so the level preview is started again for
        // the two pages that show it.
        if (mode == Mode.EnterHighscore || mode == Mode.SelectLevel) {
            startGame();
        }

        resumed = true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("Launcher", "onSaveInstanceState");

        // Save active menu.
        outState.putString("highScoreMapId", highScoreMapId);
        outState.putLong("highScorePointsId", highScorePoints);

        // Maps each int mode to the exact name that onCreate parses back. Any value that is not a
        // Mode constant throws.
        String modeString;
        switch (mode) {
            case Mode.PickMode:
                modeString = "PickMode";
                break;
            case Mode.Instructions:
                modeString = "Instructions";
                break;
            case Mode.SelectLevel:
                modeString = "SelectLevel";
                break;
            case Mode.EnterHighscore:
                modeString = "EnterHighscore";
                break;
            default:
                throw new NullPointerException();
        }

        outState.putString("mode", modeString);
        // The tag is saved, so a game started before the activity was recreated can still be
        // matched on resume.
        outState.putString("gameDataId", gameDataId);
    }

    @Override
    public final boolean allowBack() {
        // Handle back press.

        hideKeyboard();

        // If not at main menu, go back to main menu.
        if (mode != Mode.PickMode) {
            setMode(Mode.PickMode);
            // Returning false means the press was used to go back to the main menu. Returning true
            // lets normal back navigation continue.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called when the sign-in progress changes and applies the same spinner rule as onResume.
     */
    @Override
    public final void onSignInProgressChanged() {
        Launcher launcher = (Launcher) launcherHost;
        if (launcher.syncRequested || launcher.pendingSync) {
            signInView.setVisibility(View.VISIBLE);
        } else {
            signInView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initGestures();

        // The host activity must implement both interfaces and also be a Launcher, because the
        // rest of this class casts these fields to Launcher.
        launcherHost = (ActivityBridge) requireActivity();
        gameHost = (ActivityHost) requireActivity();

        // Set the title.
        requireActivity().setTitle(R.string.app_name);

        View root = inflater.inflate(R.layout.fragment_game_mode_selector, container, false);

        instructionsButton = root.findViewById(R.id.button_instructions);
        selectLevelButton = root.findViewById(R.id.button_select_level);
        infoButton = root.findViewById(R.id.button_info);
        backButton = root.findViewById(R.id.button_back);
        levelButton = root.findViewById(R.id.button_level);
        submitButton = root.findViewById(R.id.button_submit);
        modeSwitcher = (ViewAnimator) root.findViewById(R.id.mode_switcher);
        pointsText = (TextView) root.findViewById(R.id.points_text);
        highScoreContainer = root.findViewById(R.id.point_container);
        playButton = root.findViewById(R.id.play_button);
        gamesPanel = root.findViewById(R.id.games_panel);
        signInView = root.findViewById(R.id.signing_in);
        leaderboardButton = root.findViewById(R.id.leaderboard_button);
        leaderboardButton.setOnClickListener(this);
        achievementsButton = root.findViewById(R.id.achievements_button);
        achievementsButton.setOnClickListener(this);

        // Called only after gamesPanel and both games buttons have been looked up, because it
        // changes their visibility.
        updateGamesButtons();

        settingsButton = root.findViewById(R.id.settings_button);

        View pickView = root.findViewById(R.id.pick_view);
        View levelView = root.findViewById(R.id.select_view);
        // Each of the three switcher children is made visible so that the ViewAnimator alone
        // decides which one is shown. Any child that is neither the pick page nor the select page
        // is taken to be the high-score page.
        for (int n = 0; n < 3; n++) {
            View page = modeSwitcher.getChildAt(n);
            page.setVisibility(View.VISIBLE);

            if (page == pickView) {
                pickIndex = n;
            } else if (page == levelView) {
                levelIndex = n;
            } else {
                highScoreIndex = n;
            }
        }

        mapNameText = (TextView) root.findViewById(R.id.map_name_text);

        // The table has five rows, matching the board size of five that submitHighScore enforces.
        nameViews = new TextView[]{
            (TextView) root.findViewById(R.id.name_1),
            (TextView) root.findViewById(R.id.name_2),
            (TextView) root.findViewById(R.id.name_3),
            (TextView) root.findViewById(R.id.name_4),
            (TextView) root.findViewById(R.id.name_5),};

        scoreViews = new TextView[]{
            (TextView) root.findViewById(R.id.score_1),
            (TextView) root.findViewById(R.id.score_2),
            (TextView) root.findViewById(R.id.score_3),
            (TextView) root.findViewById(R.id.score_4),
            (TextView) root.findViewById(R.id.score_5),};

        dateViews = new TextView[]{
            (TextView) root.findViewById(R.id.date_1),
            (TextView) root.findViewById(R.id.date_2),
            (TextView) root.findViewById(R.id.date_3),
            (TextView) root.findViewById(R.id.date_4),
            (TextView) root.findViewById(R.id.date_5),};

        try {
            loadPreferences();
        } catch (Exception e) {
        }

        nameInput = (EditText) root.findViewById(R.id.name_input);
        nameInput.setOnEditorActionListener(this);

        // Add buttons listeners.
        playButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        instructionsButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        selectLevelButton.setOnClickListener(this);
        levelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // Show the current mode.
        Log.d("Launcher", "setupView");
        // mode is reset to PickMode before applying the saved value, so setMode sees PickMode as
        // the old mode. For example, a restored SelectLevel therefore starts the game.
        int newMode = mode;
        mode = Mode.PickMode;
        setMode(newMode);

        // Make the modeSwitcher default animation last a bit longer.
        Animation animIn = createSlide(-1.0f, 0.0f);
        // These pairs are installed after setMode, so they replace the 500 ms pair it set, and
        // each later setMode call installs its own 500 ms pair again.
        animIn.setDuration(2000);
        Animation animOut = createSlide(0.0f, 1.0f);
        animOut.setDuration(2000);
        modeSwitcher.setInAnimation(animIn);
        modeSwitcher.setOutAnimation(animOut);

        return root;
    }

    @Override
    public final void onSignedInChanged() {
        updateGamesButtons();
    }

    /**
     * Inserts the pending score under the trimmed name, which may be empty. getBoard is called
     * with true here, so a board exists for the map. The entries are sorted by HighscoreEntry's
     * own ordering and cut to five, so adding a sixth drops whichever one sorts last. The board is
     * then saved and the table refreshed. Because the old mode is EnterHighscore, the switch to
     * SelectLevel does not restart the game.
     */
    public final void submitHighScore() {
        String userName = nameInput.getText().toString().trim();
        hideKeyboard();

        Leaderboard board = ((Launcher) gameHost).highScoreManager.getBoard(highScoreMapId, true);
        board.maxSize = 5;
        HighscoreEntry entry = new HighscoreEntry(userName, highScorePoints);
        ArrayList entries = board.entries;
        entries.add(entry);
        Collections.sort(entries);
        while (entries.size() > board.maxSize) {
            entries.remove(entries.size() - 1);
        }

        ((Launcher) gameHost).saveHighscoreData(true);

        updateHighScoreList();

        setMode(Mode.SelectLevel);
    }

    /**
     * Start a new game.
     */
    public final void startGame() {
        // The index wraps in case the number of levels has shrunk below a stored index.
        mapIndex = mapIndex % LevelLoader.levelSpecs.length;

        // The carousel is shared with another thread, so its fields are set under its lock.
        synchronized (carousel) {
            carousel.host = this;
        }
        // start runs outside the lock, and the level name is read from the slot the carousel shows
        // after starting.
        carousel.start(mapIndex, resumed);
        Board level = carousel.currentTileSlot();
        mapNameText.setText(level.levelName);

        updateHighScoreList();

        // Touch input is turned off on the score-entry page and on for every other mode.
        boolean inputEnabled = mode != Mode.EnterHighscore;
        synchronized (carousel) {
            carousel.touchEnabled = inputEnabled;
        }
    }

    /**
     * Uses the name field's window token, so it needs nameInput set.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    /**
     * Reads the stored map index (default 0) and last name (default empty), then wraps the index.
     * For example, a stored 7 with five levels gives 2.
     */
    public final void loadPreferences() {
        SharedPreferences preferences = requireActivity().getPreferences(Context.MODE_PRIVATE);
        mapIndex = preferences.getInt("mapid", 0);
        nameInput.setText(preferences.getString("lastUsedName", ""));
        mapIndex = mapIndex % LevelLoader.levelSpecs.length;
    }

    /**
     * Buttons are matched by identity, and a tap on any other view that reaches this listener only
     * hides the keyboard.
     */
    @Override
    public final void onClick(View src) {
        if (src == playButton) {
            // The spec is parsed here only to read its high-score id, and the raw spec string is
            // what gets passed to the game.
            Board level = LevelLoader.parse(LevelLoader.levelSpecs[mapIndex]);

            String levelSpec = LevelLoader.levelSpecs[mapIndex];
            String mapId = level.highscoreId;

            // Only maps with a high-score id get a result fragment. For any other map, gameDataId
            // keeps its previous value, which is null once onResume has handled the last game.
            if (mapId != null && mapId.length() > 0) {
                Fragment fragment = new GameDataFragment();
                Bundle args = new Bundle();
                args.putString("mapid", mapId);
                fragment.setArguments(args);

                // A random suffix keeps the tag distinct from the tags of earlier games.
                gameDataId = "GameDataFragment" + new Random().nextLong();

                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                // The headless fragment is committed before navigating, and GameFragment receives
                // its tag so the score it records can be read back in onResume.
                trans.add(fragment, gameDataId);
                trans.commit();
            }

            navigator.navigateTo(GameFragment.newInstance(1, null, gameDataId, levelSpec), false);
        } else if (src == settingsButton) {
            navigator.navigateTo(new OptionsFragment(), false);
        } else if (src == selectLevelButton) {
            setMode(Mode.SelectLevel);
        } else if (src == infoButton) {
            navigator.navigateTo(new LauncherMultiplayerFragment(), false);
        } else if (src == leaderboardButton) {
            // A map whose id has no leaderboard makes getLeaderboardId return null, and then
            // nothing is shown.
            Board level = LevelLoader.parse(LevelLoader.levelSpecs[mapIndex]);
            Launcher launcher = (Launcher) launcherHost;
            if (launcher.isSignedIn()) {
                String leaderboardId = launcher.getLeaderboardId(level.highscoreId);
                if (leaderboardId != null) {
                    Log.d("LauncherAct", "Showing leader board for ".concat(leaderboardId));
                    if (launcher.isSignedIn()) {
                        // The leaderboard intent is requested through the client's task, and a
                        // success handler and a failure entry are attached on the main-thread
                        // executor.
                        Task task = launcher.leaderboardsClient.client.execute(new LeaderboardIntentRequest(leaderboardId, 2));
                        IntentResultHandler listener = new IntentResultHandler(launcher, 0);
                        MainThreadExecutor executor = MainThreadExecutors.main;
                        task.addOnSuccessListener(executor, listener);
                        task.listeners.add(new FailureListenerEntry(executor, new LeaderboardIntentRequest(leaderboardId, 4)));
                        task.flushIfComplete();
                    }
                }
            }
        } else if (src == achievementsButton) {
            Launcher launcher = (Launcher) launcherHost;
            if (launcher.isSignedIn()) {
                Log.d("LauncherAct", "Showing achievements");
                ConnectionHolder achievements = launcher.achievementsClient;
                // The achievements client can be null even when signed in, in which case the
                // failure is only logged.
                if (achievements != null) {
                    Task task = achievements.client.execute(AchievementRequests.showIntent);
                    IntentResultHandler listener = new IntentResultHandler(launcher, 2);
                    MainThreadExecutor executor = MainThreadExecutors.main;
                    task.addOnSuccessListener(executor, listener);
                    task.listeners.add(new FailureListenerEntry(executor, new ResultCallback(5)));
                    task.flushIfComplete();
                } else {
                    Log.e("LauncherAct", "mAchievementsClient is null, cannot show achievements.");
                }
            }
        } else if (src == instructionsButton) {
            navigator.navigateTo(new InstructionsFragment(), false);
        } else if (src == backButton) {
            hideKeyboard();
            setMode(Mode.PickMode);
        } else if (src == levelButton) {
            setMode(Mode.SelectLevel);
        } else if (src == submitButton) {
            submitHighScore();
        } else {
            hideKeyboard();
        }
    }

    /**
     * Only the Done action on the name field submits. Returning false lets the default editor
     * handling still run.
     */
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (view == nameInput) {
                submitHighScore();
            }
        }

        return false;
    }

    /**
     * Switches the menu page, animating in from the left for PickMode and from the right
     * otherwise. It then starts or resets the level carousel and sets touch input. The
     * Instructions mode only hides the switcher and returns early, skipping the carousel, touch
     * and fullscreen updates.
     */
    public final void setMode(int newMode) {
        updateGamesButtons();

        int oldMode = mode;
        mode = newMode;
        // The score panel is visible only on the EnterHighscore page.
        highScoreContainer.setVisibility(newMode == Mode.EnterHighscore ? View.VISIBLE : View.GONE);

        if (mode == Mode.Instructions) {
            modeSwitcher.setVisibility(View.GONE);
            return;
        } else {
            modeSwitcher.setVisibility(View.VISIBLE);

            int childIndex = 0;
            Animation animIn = null;
            Animation animOut = null;

            if (newMode == Mode.PickMode) {
                animIn = createSlide(-1.0f, 0.0f);
                animOut = createSlide(0.0f, 1.0f);
                childIndex = pickIndex;
            } else {
                animIn = createSlide(1.0f, 0.0f);
                animOut = createSlide(0.0f, -1.0f);
                if (newMode == Mode.SelectLevel) {
                    childIndex = levelIndex;
                } else if (newMode == Mode.EnterHighscore) {
                    // Fills "{0}" in the resource text with the pending points, so 1200 turns
                    // "{0}" into "1200".
                    pointsText.setText(getString(R.string.points_for_you).replace("{0}", "" + highScorePoints));
                    childIndex = highScoreIndex;
                }
            }

            if (childIndex >= 0) {
                animIn.setDuration(500);
                animOut.setDuration(500);
                modeSwitcher.setInAnimation(animIn);
                modeSwitcher.setOutAnimation(animOut);

                modeSwitcher.setDisplayedChild(childIndex);
            }
        }

        // The game starts only when moving into the level area from outside it, so switching
        // between SelectLevel and EnterHighscore keeps the running carousel.
        if (mode == Mode.SelectLevel || mode == Mode.EnterHighscore) {
            if (oldMode != Mode.SelectLevel && oldMode != Mode.EnterHighscore) {
                startGame();
            }
        } else {
            synchronized (carousel) {
                // Leaving the level area resets the carousel, with its lock held.
                carousel.reset(false);
            }
        }

        boolean inputEnabled = mode != Mode.EnterHighscore;
        synchronized (carousel) {
            carousel.touchEnabled = inputEnabled;
        }

        ((Launcher) requireActivity()).updateFullscreenFlags();
    }

    /**
     * The games panel and both buttons are shown only when checkPlayServices succeeds and the
     * player is signed in. In every other case all three are hidden.
     */
    public final void updateGamesButtons() {
        if (!checkPlayServices()) {
            gamesPanel.setVisibility(View.GONE);

            leaderboardButton.setVisibility(View.GONE);
            achievementsButton.setVisibility(View.GONE);

            return;
        }

        if (((Launcher) launcherHost).isSignedIn()) {
            gamesPanel.setVisibility(View.VISIBLE);

            leaderboardButton.setVisibility(View.VISIBLE);
            achievementsButton.setVisibility(View.VISIBLE);
        } else {
            gamesPanel.setVisibility(View.GONE);

            leaderboardButton.setVisibility(View.GONE);
            achievementsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before createView has built the rows. Otherwise it blanks all five rows first,
     * so a board with three entries leaves rows four and five empty. It then fills rows from the
     * board of the map the carousel shows, if the board exists.
     */
    public final void updateHighScoreList() {

        if (nameViews == null) {
            return;
        }

        for (int n = 0; n < nameViews.length; n++) {
            nameViews[n].setText(R.string.empty);
            dateViews[n].setText(R.string.empty);
            scoreViews[n].setText(R.string.empty);
        }

        Board level = carousel.currentTileSlot();
        if (level != null) {
            if (level.highscoreId != null && level.highscoreId.length() > 0) {
                HighscoreManager manager = ((Launcher) gameHost).highScoreManager;
                if (manager == null) {
                    return;
                }
                Leaderboard board = manager.getBoard(level.highscoreId, false);

                if (board != null) {
                    ArrayList<HighscoreEntry> entries = board.entries;

                    DateFormat dateFormat = null;
                    for (int n = 0; n < entries.size() && n < nameViews.length; n++) {
                        HighscoreEntry entry = entries.get(n);

                        // first holds the formatted date and second holds the score as text. The
                        // date formatter is created at most once per call, and only when an entry
                        // is missing from the cache.
                        StringPair texts = (StringPair) dateCache.get(entry);
                        if (texts == null) {
                            if (dateFormat == null) {
                                dateFormat = android.text.format.DateFormat.getDateFormat(requireActivity());
                            }

                            texts = new StringPair();
                            texts.first = dateFormat.format(entry.date);
                            texts.second = "" + entry.score;
                            dateCache.put(entry, texts);
                        }

                        nameViews[n].setText(entry.name);
                        dateViews[n].setText(texts.first);
                        scoreViews[n].setText(texts.second);
                    }
                }
            }
        }
    }

    /**
     * Menu modes; stored by name in the saved instance state.
     */
    public static final class Mode {

        /**
         * Int constants instead of an enum; the names written in saved state must match those
         * parsed in onCreate.
         */
        public static final int PickMode = 1;
        public static final int SelectLevel = 2;
        public static final int EnterHighscore = 3;
        /**
         * Within this class, this value is set only by restoring saved state, because the
         * instructions button opens InstructionsFragment instead.
         */
        public static final int Instructions = 4;
    }
}
