/*
 * Finishes a snapshot conflict once the snapshot to keep has been opened. The opened contents are
 * overwritten with the chosen bytes and passed, with the stored conflict id, to createSnapshot on
 * the launcher's snapshots client. The resulting task reports to a MultiDispatcher built with this
 * resolver. The handicap variant uses dispatcher code 26 and the highscore variant code 22; they
 * also differ in how much they check before writing.
 */
package app.launch;

import tasks.OnCompleteListener;
import tasks.Task;

import android.util.Log;

import app.core.MultiDispatcher;
import app.data.ConflictableData;

import snapshot.SnapshotContents;

import com.zallalio.games.pipix.launch.Launcher;

public final class ConflictResolver implements OnCompleteListener {
   public final byte[] data;
   public final Launcher launcher;
   public final String conflictId;
   public final int mode;

   public ConflictResolver(Launcher launcher, byte[] data, String conflictId, int mode) {
      this.mode = mode;
      this.launcher = launcher;
      this.data = data;
      this.conflictId = conflictId;
   }

   // Mode 0 resolves a handicap conflict, any other mode a highscore conflict
   @Override
   public final void onComplete(Task task) {
      switch (this.mode) {
         case 0:
            try {
               if (task.isSuccessful()) {
                  ConflictableData result = (ConflictableData)task.getResult();
                  SnapshotContents snapshot = (SnapshotContents)result.getData();
                  // The handicap branch does not test the result or its data for null; any
                  // exception from that is caught below and only logged.
                  snapshot.getContents().writeBytes(this.data);
                  this.launcher.snapshotsClient.createSnapshot(this.conflictId, snapshot).addOnCompleteListener(new MultiDispatcher(26, this));
                  return;
               }

               // A failed open task is dropped silently in this branch, while the highscore branch
               // logs it with the task's exception.
               return;
            } catch (Exception e) {
               Log.e("LauncherAct", "Failed to resolve handicap conflict.", e);
               return;
            }
         default:
            try {
               if (task.isSuccessful()) {
                  ConflictableData result = (ConflictableData)task.getResult();
                  // Both the result and its data must be present before anything is written;
                  // otherwise only an error is logged and no createSnapshot call is made.
                  if (result != null && result.getData() != null) {
                     SnapshotContents snapshot = (SnapshotContents)result.getData();
                     snapshot.getContents().writeBytes(this.data);
                     this.launcher.snapshotsClient.createSnapshot(this.conflictId, snapshot).addOnCompleteListener(new MultiDispatcher(22, this));
                     return;
                  }

                  Log.e("LauncherAct", "Failed to get snapshot data for resolving highscore conflict.");
                  return;
               }

               Log.e("LauncherAct", "Task to open snapshot for resolving highscore conflict was not successful.", task.getException());
               return;
            } catch (Exception e) {
               Log.e("LauncherAct", "Failed to resolve highscore conflict.", e);
            }
      }
   }
}
