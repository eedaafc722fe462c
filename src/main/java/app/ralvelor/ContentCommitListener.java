package app.ralvelor;

import compat.MultiCallback;

import app.data.BooleanFlag;

import games.AchievementsLoadRequest;
import games.GamesApi;
import games.GamesApiFactory;
import games.GamesApiWrapper;
import games.GamesClient;
import games.GamesDataClient;
import games.GamesSignIn;

import app.progress.AchievementSave;

import app.core.MultiDispatcher;

import app.inputmethod.InputContentInfoImpl;

import app.launch.HighscoreNameCallback;
import app.launch.AchievementsCallback;
import app.launch.LauncherMultiplayerFragment;
import app.launch.IntentResultHandler;

import app.lobby.RalveLorFragment;

import requests.PlayerRequests;

import tasks.ExecutorListener;
import tasks.Task;
import tasks.TaskCompleteListener;
import tasks.TaskExecutor;
import tasks.TaskExecutors;

import listeners.LifecycleListener;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.zallalio.games.pipix.launch.Launcher;

import java.util.Random;

/**
 * One listener class shared by several callers; kind selects the behaviour and the type target is
 * cast to.
 */
public final class ContentCommitListener implements ActivityResultCallback, TaskCompleteListener {

    public final int kind;

    public final Object target;

    public ContentCommitListener(int kind, Object value) {
        this.kind = kind;
        this.target = value;
    }

    public boolean commitContent(MultiDispatcher multiDispatcher, int flags, Bundle inputContentInfo) {
        AppCompatEditText editText = (AppCompatEditText) target;

        boolean supported = false;
        // The permission flag is only honoured from API 25; below that, no permission is
        // requested.
        if (Build.VERSION.SDK_INT >= 25) {
            // Flag 1 grants read access to the content URI.
            supported = (flags & 1) != 0;
        }

        if (supported) {
            try {
                ((InputContentInfoImpl) multiDispatcher.value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // Without the permission the content is refused and false tells the input method
                // so.
                return false;
            }

            Parcelable inputContentInfoRaw = (Parcelable) ((InputContentInfoImpl) multiDispatcher.value).getInfo();
            if (inputContentInfo == null) {
                inputContentInfo = new Bundle();
            } else {
                // Copies the caller's extras instead of writing into them.
                inputContentInfo = new Bundle(inputContentInfo);
            }
            inputContentInfo.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfoRaw);
        }

        ClipData clipData = new ClipData(
                ((InputContentInfoImpl) multiDispatcher.value).getDescription(),
                new ClipData.Item(((InputContentInfoImpl) multiDispatcher.value).getContentUri()));

        // Source 2: content committed by an input method.
        ContentInfoCompat.Builder contentInfoCompatBuilder = new ContentInfoCompat.Builder(clipData, 2);

        contentInfoCompatBuilder.setLinkUri(((InputContentInfoImpl) multiDispatcher.value).getLinkUri());
        contentInfoCompatBuilder.setExtras(inputContentInfo);

        // A null result means the view consumed all the content.
        return ViewCompat.performReceiveContent(editText, contentInfoCompatBuilder.build()) == null;
    }

    @Override
    public void onActivityResult(Object o) {
        switch (kind) {
            case 0: {
                Fragment fragment = (RalveLorFragment) target;
                ActivityResult a = (ActivityResult) o;
                // A refused Bluetooth request pops the back stack, leaving the join screen.
                if (a.getResultCode() == Activity.RESULT_OK) {
                    Log.d("RalveLorWindow", "Bluetooth started after request");
                } else {
                    Log.d("RalveLorWindow", "Bluetooth NOT started after request");
                    fragment.getParentFragmentManager().popBackStack();
                }
                break;
            }

            default: {
                LauncherMultiplayerFragment fragment = (LauncherMultiplayerFragment) target;
                // Unboxing throws if the result is null.
                Boolean b = (Boolean) o;
                if (b)
                    fragment.startSession(true);
                break;
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        Launcher launcher = (Launcher) target;

        // Success needs both a completed task and a true flag result.
        if (task.isSuccessful() && ((BooleanFlag) task.getResult()).value) {
            Log.d("BaseGameActivity", "signInSilently(): success");
            Log.d("BaseGameActivity", "onConnected(): connected to Google APIs");

            // Each client gets its own API instance built from the current signed-in account.
            GamesSignIn.checkInitialized();
            GamesApi achievementsApi = GamesApiFactory.create(GamesSignIn.getCurrentAccount());
            GamesApiWrapper achievementsWrapper = new GamesApiWrapper(achievementsApi);
            launcher.achievementsClient = new GamesClient(achievementsWrapper);

            GamesSignIn.checkInitialized();
            GamesApi leaderboardsApi = GamesApiFactory.create(GamesSignIn.getCurrentAccount());
            GamesApiWrapper leaderboardsWrapper = new GamesApiWrapper(leaderboardsApi);
            launcher.leaderboardsClient = new GamesDataClient(leaderboardsWrapper);

            GamesSignIn.checkInitialized();
            GamesApi playersApi = GamesApiFactory.create(GamesSignIn.getCurrentAccount());
            GamesApiWrapper playersWrapper = new GamesApiWrapper(playersApi);
            launcher.gamesClient = new GamesClient(playersWrapper);

            GamesSignIn.checkInitialized();
            GamesApi snapshotsApi = GamesApiFactory.create(GamesSignIn.getCurrentAccount());
            GamesApiWrapper snapshotsWrapper = new GamesApiWrapper(snapshotsApi);
            launcher.snapshotsClient = new GamesDataClient(snapshotsWrapper);

            String lastUsedName = launcher.getPreferences(0).getString("lastUsedName", "");
            // The player name is fetched only when no name is saved.
            if ("".equals(lastUsedName)) {
                Task playerTask = launcher.gamesClient.api.execute(PlayerRequests.CURRENT_PLAYER);
                HighscoreNameCallback nameCallback = new HighscoreNameCallback();
                nameCallback.launcher = launcher;
                nameCallback.savedName = lastUsedName;
                playerTask.addListener(nameCallback);
            }

            Log.d("LauncherAct", "Sign in succeeded");
            // The result is discarded, so the cloud load below always runs.
            Math.abs(SystemClock.elapsedRealtime());
            Log.d("LauncherAct", "Loading data from cloud, was a while ago");

            if (launcher.snapshotsClient != null) {
                try {
                    launcher.syncRequested = true;
                    launcher.updateCurrentFragment();
                    Log.d("LauncherAct", "Requesting highscore from cloud");
                    launcher.snapshotsClient.open("highscore.dat", false).addListener(new IntentResultHandler(launcher, 1));
                } catch (Exception e) {
                    Log.e("LauncherAct", "Error on loadHighscoreFromCloud: " + e.getMessage(), e);
                    launcher.syncRequested = false;
                    launcher.updateCurrentFragment();
                }
            } else {
                Log.d("LauncherAct", "mSnapshotsClient is null, cannot load highscore from cloud.");
            }

            try {
                // Handicap loading is guarded by canLoadHandicap. Any exception is only logged,
                // and the loading flag stays set.
                if (launcher.canLoadHandicap()) {
                    launcher.pendingSync = true;
                    launcher.updateCurrentFragment();
                    Log.d("LauncherAct", "Requesting handicap list from cloud");
                    launcher.snapshotsClient.open("handicap.dat", false).addListener(new AchievementsCallback(launcher));
                }
            } catch (Exception e) {
                Log.e("LauncherAct", "Error loading handicap from cloud", e);
            }

            GamesClient achievementsClient = launcher.achievementsClient;
            if (achievementsClient != null) {
                // Force a reload about one time in ten.
                boolean forceReload = new Random().nextInt(100) > 90;
                AchievementsLoadRequest request = new AchievementsLoadRequest(forceReload);
                Task loadTask = achievementsClient.api.execute(request);
                AchievementsCallback completeListener = new AchievementsCallback(launcher);
                TaskExecutor executor = TaskExecutors.MAIN;
                loadTask.addCompleteListener(executor, completeListener);
                MultiCallback failureCallback = new MultiCallback(13);
                ExecutorListener failureListener = new ExecutorListener(executor, failureCallback);
                loadTask.listenerQueue.enqueue(failureListener);
                // Called after the listeners are queued so that an already finished task still
                // notifies them.
                loadTask.notifyIfComplete();
            } else {
                Log.d("LauncherAct", "mAchievementsClient is null, cannot load achievements.");
            }

            AchievementSave highscoreTable = launcher.highScoreQueue;
            if (highscoreTable != null && highscoreTable.items.size() > 0) {
                launcher.sendHighscoreQueue();
            }

            Fragment current = launcher.getCurrentFragment();
            if (current instanceof LifecycleListener) {
                ((LifecycleListener) current).onSignedInChanged();
                // Returns right after notifying; no code follows in this branch.
                return;
            }
        } else {
            Log.d("BaseGameActivity", "signInSilently(): failure");
            Log.d("BaseGameActivity", "onDisconnected()");
            // On failure all clients are cleared and both loading flags reset, so the UI stops
            // waiting.
            launcher.achievementsClient = null;
            launcher.leaderboardsClient = null;
            launcher.gamesClient = null;
            launcher.snapshotsClient = null;
            Log.d("LauncherAct", "Sign in failed");
            launcher.syncRequested = false;
            launcher.pendingSync = false;
            launcher.updateCurrentFragment();

            Fragment current = launcher.getCurrentFragment();
            if (current instanceof LifecycleListener) {
                ((LifecycleListener) current).onSignedInChanged();
            }
        }
    }

}
