/*
 * Handles two asynchronous results for the launcher. onComplete takes the outcome of opening the
 * cloud handicap snapshot, and onSuccess takes the loaded achievement buffer. A plain snapshot
 * goes to Launcher.handleReceivedHandicapData with the confirmed flag true. A conflict feeds both
 * versions in as unconfirmed, then asks the launcher to resolve by conflict id. Achievement rows
 * whose state column is 2 and whose external id matches one of the listed string resources are
 * sent to the achievements client as a LeaderboardRemoteCall with code 3.
 */
package app.launch;

import tasks.OnCompleteListener;
import tasks.OnSuccessListener;
import tasks.Task;

import android.util.Log;

import com.google.android.gms.common.data.DataHolder;
import com.zallalio.games.pipix.launch.Launcher;

import app.data.ConflictableData;
import app.data.ValueHolder;

import common.Preconditions;

import games.client.ConnectionHolder;
import games.client.LeaderboardRemoteCall;

import snapshot.SnapshotConflict;
import snapshot.SnapshotContents;

public final class AchievementsCallback implements OnCompleteListener, OnSuccessListener {
   public final Launcher launcher;

   public AchievementsCallback(Launcher launcher) {
      this.launcher = launcher;
   }

   @Override
   public void onComplete(Task task) {
      // Clears the pending-sync flag and refreshes the fragment before the result is inspected, so
      // the refresh happens on every outcome, including a failed task or an exception below.
      launcher.pendingSync = false;
      launcher.updateCurrentFragment();

      try {
         StringBuilder message = new StringBuilder("Result of opening handicap file from cloud: ");
         message.append(task.isSuccessful());
         Log.d("LauncherAct", message.toString());
         if (task.isSuccessful()) {
            ConflictableData result = (ConflictableData)task.getResult();
            SnapshotConflict conflict = result.conflict;
            boolean isConflict;
            if (conflict != null) {
               isConflict = true;
            } else {
               isConflict = false;
            }

            // Both conflicting handicap versions are applied as unconfirmed, then the user is
            // asked to resolve with conflict.conflictId.
            if (isConflict) {
               if (conflict != null) {
                  // Unlike the highscore path, null snapshot contents are not checked here; any
                  // exception is logged by the catch below.
                  Launcher.handleReceivedHandicapData(launcher, conflict.conflictingSnapshot.getContents().readFully(), false);
                  Launcher.handleReceivedHandicapData(launcher, conflict.snapshot.getContents().readFully(), false);
                  Launcher.requestHandicapConflictResolution(launcher, conflict.conflictId);
                  return;
               }

               // Not reached in practice, because isConflict is true only when conflict is
               // non-null.
               throw new IllegalStateException("getConflict called when there is no conflict.");
            }

            // Without a conflict the opened snapshot is applied as confirmed; a null snapshot or a
            // failed task falls through, and nothing is applied.
            SnapshotContents snapshot = (SnapshotContents)result.getData();
            if (snapshot != null) {
               Launcher.handleReceivedHandicapData(launcher, snapshot.getContents().readFully(), true);
               return;
            }
         }
      } catch (Exception e) {
         // A failure while loading the handicap keeps the local data.
         Log.e("LauncherAct", "Error applying handicap from cloud", e);
      }
   }

   @Override
   public void onSuccess(Object result) {
      ValueHolder achievements = (ValueHolder)result;
      // A null result only logs a warning, and no request is sent.
      if (achievements == null) {
         Log.w("LauncherAct", "Achievement data is null after loading.");
      } else {
         DataHolder holder = achievements.buffer.dataHolder;
         Log.d("LauncherAct", "On achievements loaded.");
         // 29 string resource ids, each resolved with launcher.getString and compared with the
         // row's external_achievement_id; the inner loop below walks exactly these 29 entries.
         int[] achievementIds = new int[]{
            2131820579,
            2131820576,
            2131820577,
            2131820578,
            2131820571,
            2131820572,
            2131820573,
            2131820581,
            2131820582,
            2131820583,
            2131820584,
            2131820585,
            2131820586,
            2131820587,
            2131820588,
            2131820589,
            2131820590,
            2131820591,
            2131820592,
            2131820593,
            2131820594,
            2131820595,
            2131820596,
            2131820597,
            2131820598,
            2131820599,
            2131820600,
            2131820601,
            2131820602
         };

         int row = 0;
         try {
            // The bound is re-read on each pass and is 0 for a null holder, so a missing data
            // holder skips straight to the close check.
            for (; row < (holder == null ? 0 : holder.rowCount); row++) {
               Preconditions.checkNotNull(holder);
               // The loop bound already keeps row between 0 and rowCount - 1, so this guard only
               // trips if rowCount changes during the loop.
               if (row < 0 || row >= holder.rowCount) {
                  throw new IllegalStateException();
               }

               // Finds which window of the holder contains this row; the same window index is used
               // for every column read of the row.
               int windowIndex = holder.getWindowIndex(row);
               // Validates the state column and the row before the raw window read on the next
               // line.
               holder.checkColumnAndRow("state", row);
               // State 2 marks a hidden achievement, which gets revealed
               if (holder.windows[windowIndex].getInt(row, holder.columns.getInt("state")) == 2) {
                  for (int index = 0; index < 29; index++) {
                     // The scan runs over all 29 entries even after a match, and the external id
                     // is read from the holder again for each comparison.
                     if (launcher.getString(achievementIds[index]).equals(holder.getString(row, windowIndex, "external_achievement_id"))) {
                        StringBuilder message = new StringBuilder("Reveal achievement ");
                        message.append(holder.getString(row, windowIndex, "external_achievement_id"));
                        Log.e("LauncherAct", message.toString());
                        ConnectionHolder achievementsClient = launcher.achievementsClient;
                        // Without an achievements client a match is only logged.
                        if (achievementsClient != null) {
                           String achievementId = holder.getString(row, windowIndex, "external_achievement_id");
                           LeaderboardRemoteCall revealRequest = new LeaderboardRemoteCall(achievementId, 3);
                           achievementsClient.client.execute(revealRequest);
                        }
                     }
                  }
               }
            }

            // The holder is closed here on the normal path and in the catch on failure, so it is
            // released either way.
            if (holder != null) {
               holder.close();
               return;
            }
         } catch (Exception e) {
            Log.e("LauncherAct", "Error processing achievements", e);
            if (holder != null) {
               holder.close();
            }
         }
      }
   }
}
