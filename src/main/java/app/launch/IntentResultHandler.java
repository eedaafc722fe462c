/*
 * Handles two jobs. As a completion listener it takes the opened highscore snapshot, and as a
 * success listener it launches the Intent it receives. A plain snapshot goes to
 * Launcher.handleReceivedHighscoreData as confirmed. On a conflict both versions go in as
 * unconfirmed before the launcher is asked to resolve. Null results, null contents and failed
 * tasks are only logged, with nothing applied. The mode field affects only onSuccess.
 */
package app.launch;

import tasks.OnCompleteListener;
import tasks.OnSuccessListener;
import tasks.Task;

import android.content.Intent;
import android.util.Log;

import com.zallalio.games.pipix.launch.Launcher;

import app.data.ConflictableData;

import snapshot.SnapshotConflict;
import snapshot.SnapshotContents;

public final class IntentResultHandler implements OnSuccessListener, OnCompleteListener {
   public final Launcher launcher;
   public final int mode;

   public IntentResultHandler(Launcher launcher, int mode) {
      this.mode = mode;
      this.launcher = launcher;
   }

   @Override
   public void onComplete(Task task) {
      // Clearing syncRequested and refreshing the fragment come first, so the refresh happens on
      // every outcome, including failures and exceptions.
      launcher.syncRequested = false;
      launcher.updateCurrentFragment();

      try {
         if (task.isSuccessful()) {
            ConflictableData result = (ConflictableData)task.getResult();
            if (result == null) {
               Log.w("LauncherAct", "Snapshot result is null when loading highscore.");
               return;
            }

            SnapshotConflict conflict = result.conflict;
            boolean isConflict;
            if (conflict != null) {
               isConflict = true;
            } else {
               isConflict = false;
            }

            // On a conflict both versions are fed in as unconfirmed, then the user is asked to
            // choose using the conflict id in conflict.conflictId.
            if (isConflict) {
               if (conflict != null) {
                  SnapshotContents snapshot = conflict.snapshot;
                  SnapshotContents conflictingSnapshot = conflict.conflictingSnapshot;
                  // Both sides must have contents; if either is missing, nothing is applied and no
                  // resolution is requested.
                  if (conflictingSnapshot.getContents() != null && snapshot.getContents() != null) {
                     Launcher.handleReceivedHighscoreData(launcher, conflictingSnapshot.getContents().readFully(), false);
                     Launcher.handleReceivedHighscoreData(launcher, snapshot.getContents().readFully(), false);
                     Launcher.requestHighscoreConflictResolution(launcher, conflict.conflictId);
                     return;
                  }

                  Log.w("LauncherAct", "Snapshot conflict data is null when loading highscore.");
                  return;
               }

               // Reached only if isConflict were true without a conflict, which the code above
               // rules out.
               throw new IllegalStateException("getConflict called when there is no conflict.");
            }

            SnapshotContents snapshot = (SnapshotContents)result.getData();
            if (snapshot != null && snapshot.getContents() != null) {
               Launcher.handleReceivedHighscoreData(launcher, snapshot.getContents().readFully(), true);
               return;
            }

            Log.w("LauncherAct", "Snapshot data or contents is null when loading highscore.");
            return;
         }

         Log.e("LauncherAct", "Task to open snapshot for loading highscore was not successful.", task.getException());
      } catch (Exception e) {
         Log.e("LauncherAct", "Exception processing highscore data from cloud", e);
      }
   }

   @Override
   public void onSuccess(Object result) {
      // Mode 0 starts the sign-in intent, any other mode the achievements intent
      switch (this.mode) {
         case 0:
            // signInLauncher is used without a null check, unlike uiResultLauncher below.
            this.launcher.signInLauncher.launch((Intent)result);
            return;
         default:
            // The result is cast to Intent, so a result of any other type throws
            // ClassCastException here.
            androidx.activity.result.ActivityResultLauncher resultLauncher = this.launcher.uiResultLauncher;
            if (resultLauncher != null) {
               resultLauncher.launch((Intent)result);
            } else {
               Log.e("LauncherAct", "achievementsLauncher is not initialized");
            }
      }
   }
}
