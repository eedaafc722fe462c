/*
 * Bundles three unrelated callbacks, and each one casts target to the type it needs. commitContent
 * wraps content committed by an input method as a ContentInfoCompat and hands it to an edit text.
 * onActivityResult handles either a Bluetooth-enable result for a RalveLorFragment (kind 0) or a
 * permission result for a LauncherMultiplayerFragment. onComplete handles the silent sign-in
 * result for a Launcher. On success it creates the game clients, starts the cloud loads of
 * highscores, handicaps and achievements, sends queued highscores and notifies the current
 * fragment. On failure it clears the clients and both loading flags.
 */
package app.ralvelor;

import viewcompat.ResultCallback;

import app.data.BooleanFlag;

import games.AchievementsLoadRequest;
import games.client.ConnectionHolder;
import games.client.GameHost;
import games.client.GamesClients;
import games.client.GamesSdk;
import games.client.GamesSignInClient;
import games.client.SnapshotClient;

import app.progress.AchievementSave;

import app.core.MultiDispatcher;

import app.inputmethod.InputContentInfoImpl;

import app.launch.HighscoreNameCallback;
import app.launch.AchievementsCallback;
import app.launch.LauncherMultiplayerFragment;
import app.launch.IntentResultHandler;

import app.lobby.RalveLorFragment;

import requests.PlayerRequests;

import tasks.FailureListenerEntry;
import tasks.MainThreadExecutor;
import tasks.MainThreadExecutors;
import tasks.OnCompleteListener;
import tasks.Task;

import listeners.LifecycleListener;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.zallalio.games.pipix.launch.Launcher;

import java.util.Random;

public final class ContentCommitListener implements ActivityResultCallback, OnCompleteListener {

    /**
     * Only onActivityResult branches on this; commitContent and onComplete cast target regardless
     * of kind.
     */
    public final int kind;

    /**
     * Must be AppCompatEditText, RalveLorFragment, LauncherMultiplayerFragment or Launcher,
     * matching the entry point used, or the cast throws ClassCastException.
     */
    public final Object target;

    public ContentCommitListener(int kind, Object value) {
        this.kind = kind;
        this.target = value;
    }

    /**
     * Returns true only when the edit text consumed everything, because performReceiveContent
     * returns the unconsumed remainder, or null when nothing is left.
     */
    public boolean commitContent(MultiDispatcher multiDispatcher, int flags, Bundle inputContentInfo) {
        AppCompatEditText editText = (AppCompatEditText) target;

        boolean supported = false;
        // Below API 25 supported stays false, so no permission is requested and the extras get no
        // content info.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Flag 1 grants read access to the content URI.
            supported = (flags & 1) != 0;
        }

        if (supported) {
            // If the permission request fails, the content is refused with false before any
            // ClipData is built.
            try {
                ((InputContentInfoImpl) multiDispatcher.value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }

            Parcelable inputContentInfoRaw = (Parcelable) ((InputContentInfoImpl) multiDispatcher.value).getInfo();
            // The caller's bundle is copied rather than changed before the info is added; a null
            // bundle becomes an empty one.
            if (inputContentInfo == null) {
                inputContentInfo = new Bundle();
            } else {
                inputContentInfo = new Bundle(inputContentInfo);
            }
            inputContentInfo.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfoRaw);
        }

        // A single-item clip holding the content URI, with the input method's description.
        ClipData clipData = new ClipData(
                ((InputContentInfoImpl) multiDispatcher.value).getDescription(),
                new ClipData.Item(((InputContentInfoImpl) multiDispatcher.value).getContentUri()));

        // Source 2: content committed by an input method.
        ContentInfoCompat.Builder contentInfoCompatBuilder = new ContentInfoCompat.Builder(clipData, 2);

        contentInfoCompatBuilder.setLinkUri(((InputContentInfoImpl) multiDispatcher.value).getLinkUri());
        contentInfoCompatBuilder.setExtras(inputContentInfo);

        return ViewCompat.performReceiveContent(editText, contentInfoCompatBuilder.build()) == null;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 0: {
                // Anything but RESULT_OK means Bluetooth was not turned on, so the parent fragment
                // manager pops its back stack.
                Fragment fragment = (RalveLorFragment) target;
                ActivityResult activityResult = (ActivityResult) result;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Log.d("RalveLorWindow", "Bluetooth started after request");
                } else {
                    Log.d("RalveLorWindow", "Bluetooth NOT started after request");
                    fragment.getParentFragmentManager().popBackStack();
                }
                break;
            }

            default: {
                LauncherMultiplayerFragment fragment = (LauncherMultiplayerFragment) target;
                // true starts the session; false does nothing.
                Boolean granted = (Boolean) result;
                if (granted)
                    fragment.startSession(true);
                break;
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        Launcher launcher = (Launcher) target;

        // Success needs both a successful task and a BooleanFlag result whose value is true; every
        // other case takes the failure branch.
        if (task.isSuccessful() && ((BooleanFlag) task.getResult()).value) {
            Log.d("BaseGameActivity", "signInSilently(): success");
            Log.d("BaseGameActivity", "onConnected(): connected to Google APIs");

            // Each of the four clients gets its own GameHost built from a fresh account lookup
            // after checkSession. Achievements and players use ConnectionHolder; leaderboards and
            // snapshots use SnapshotClient.
            GamesSdk.checkSession();
            GamesSignInClient achievementsApi = GamesClients.create(GamesSdk.getAccount());
            GameHost achievementsWrapper = new GameHost(achievementsApi);
            launcher.achievementsClient = new ConnectionHolder(achievementsWrapper);

            GamesSdk.checkSession();
            GamesSignInClient leaderboardsApi = GamesClients.create(GamesSdk.getAccount());
            GameHost leaderboardsWrapper = new GameHost(leaderboardsApi);
            launcher.leaderboardsClient = new SnapshotClient(leaderboardsWrapper);

            GamesSdk.checkSession();
            GamesSignInClient playersApi = GamesClients.create(GamesSdk.getAccount());
            GameHost playersWrapper = new GameHost(playersApi);
            launcher.gamesClient = new ConnectionHolder(playersWrapper);

            GamesSdk.checkSession();
            GamesSignInClient snapshotsApi = GamesClients.create(GamesSdk.getAccount());
            GameHost snapshotsWrapper = new GameHost(snapshotsApi);
            launcher.snapshotsClient = new SnapshotClient(snapshotsWrapper);

            String lastUsedName = launcher.getPreferences(Context.MODE_PRIVATE).getString("lastUsedName", "");
            // The current player is fetched only when no name is stored, and HighscoreNameCallback
            // receives the empty saved name.
            if ("".equals(lastUsedName)) {
                Task playerTask = launcher.gamesClient.client.execute(PlayerRequests.CURRENT_PLAYER);
                HighscoreNameCallback nameCallback = new HighscoreNameCallback();
                nameCallback.launcher = launcher;
                nameCallback.savedName = lastUsedName;
                playerTask.addOnCompleteListener(nameCallback);
            }

            Log.d("LauncherAct", "Sign in succeeded");
            Log.d("LauncherAct", "Loading data from cloud, was a while ago");

            if (launcher.snapshotsClient != null) {
                try {
                    // The flag is set and the fragment refreshed before the request is issued. If
                    // issuing throws, both steps are undone.
                    launcher.syncRequested = true;
                    launcher.updateCurrentFragment();
                    Log.d("LauncherAct", "Requesting highscore from cloud");
                    // The result of loading highscore.dat goes to IntentResultHandler with kind 1.
                    launcher.snapshotsClient.setFlag("highscore.dat", false).addOnCompleteListener(new IntentResultHandler(launcher, 1));
                } catch (Exception e) {
                    Log.e("LauncherAct", "Error on loadHighscoreFromCloud: " + e.getMessage(), e);
                    launcher.syncRequested = false;
                    launcher.updateCurrentFragment();
                }
            } else {
                Log.d("LauncherAct", "mSnapshotsClient is null, cannot load highscore from cloud.");
            }

            try {
                // Handicap loading is guarded by canLoadHandicap. An exception is logged and clears
                // the loading flag again, as for the highscores.
                if (launcher.canLoadHandicap()) {
                    launcher.pendingSync = true;
                    launcher.updateCurrentFragment();
                    Log.d("LauncherAct", "Requesting handicap list from cloud");
                    launcher.snapshotsClient.setFlag("handicap.dat", false).addOnCompleteListener(new AchievementsCallback(launcher));
                }
            } catch (Exception e) {
                Log.e("LauncherAct", "Error loading handicap from cloud", e);
                launcher.pendingSync = false;
                launcher.updateCurrentFragment();
            }

            ConnectionHolder achievementsClient = launcher.achievementsClient;
            if (achievementsClient != null) {
                // Force a reload about one time in ten.
                boolean forceReload = new Random().nextInt(100) > 90;
                // nextInt(100) > 90 holds for 91 through 99, so 9 of the 100 values force a
                // reload.
                AchievementsLoadRequest request = new AchievementsLoadRequest(forceReload);
                Task loadTask = achievementsClient.client.execute(request);
                AchievementsCallback completeListener = new AchievementsCallback(launcher);
                MainThreadExecutor executor = MainThreadExecutors.main;
                // The success listener, AchievementsCallback, and the failure listener,
                // ResultCallback with kind 13, both run on the main-thread executor. The failure
                // entry is appended to the task's listener list directly, and flushIfComplete is
                // called after that.
                loadTask.addOnSuccessListener(executor, completeListener);
                ResultCallback failureCallback = new ResultCallback(13);
                FailureListenerEntry failureListener = new FailureListenerEntry(executor, failureCallback);
                loadTask.listeners.add(failureListener);
                loadTask.flushIfComplete();
            } else {
                Log.d("LauncherAct", "mAchievementsClient is null, cannot load achievements.");
            }

            AchievementSave highscoreTable = launcher.highScoreQueue;
            // Sent only when a queue exists and holds at least one item.
            if (highscoreTable != null && highscoreTable.items.size() > 0) {
                launcher.sendHighscoreQueue();
            }

            Fragment current = launcher.getCurrentFragment();
            // Only a current fragment that implements LifecycleListener is told that the sign-in
            // state changed.
            if (current instanceof LifecycleListener) {
                ((LifecycleListener) current).onSignedInChanged();
                return;
            }
        } else {
            Log.d("BaseGameActivity", "signInSilently(): failure");
            Log.d("BaseGameActivity", "onDisconnected()");
            // Failure clears all four clients and both loading flags, then refreshes the current
            // fragment.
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
