/*
 * Commits a pending save after a snapshot has been opened. The opened contents are replaced with
 * the held bytes, and a metadata change whose description carries the current time is built. A
 * commit request is then executed through the launcher's snapshots client. The mode chooses the
 * handicap or highscore variant, which differ in the ResultCallback code attached to the commit
 * task, 3 or 4, and in whether a missing result or a failed open is logged. Any exception is
 * caught and logged.
 */
package app.launch;

import tasks.OnCompleteListener;
import tasks.Task;

import android.util.Log;

import app.data.ConflictableData;

import games.client.CommitSnapshotRequest;
import games.client.SnapshotClient;

import viewcompat.ResultCallback;

import snapshot.SnapshotContents;
import snapshot.SnapshotMetadataChange;

import com.zallalio.games.pipix.launch.Launcher;

import java.util.Calendar;

public final class HandicapSaveCallback implements OnCompleteListener {
   /**
    * Bytes written into the opened snapshot before the commit; the array is kept by reference from
    * the constructor.
    */
   public final byte[] data;
   public final Launcher launcher;
   public final int mode;

   public HandicapSaveCallback(Launcher launcher, byte[] data, int mode) {
      this.mode = mode;
      this.launcher = launcher;
      this.data = data;
   }

   // Mode 0 saves the handicap, any other mode the highscore
   @Override
   public final void onComplete(Task task) {
      switch (this.mode) {
         case 0:
            try {
               if (task.isSuccessful()) {
                  ConflictableData result = (ConflictableData)task.getResult();
                  SnapshotContents snapshot = (SnapshotContents)result.getData();
                  // The contents are written before the commit request is built, since the request
                  // carries this same snapshot object.
                  snapshot.getContents().writeBytes(this.data);
                  StringBuilder description = new StringBuilder("Modified data at: ");
                  description.append(Calendar.getInstance().getTime());
                  // Only the description is set; the four other metadata arguments are passed as
                  // null.
                  SnapshotMetadataChange metadataChange = new SnapshotMetadataChange(description.toString(), null, null, null, null);
                  SnapshotClient snapshotsClient = this.launcher.snapshotsClient;
                  CommitSnapshotRequest commitRequest = new CommitSnapshotRequest(snapshot, metadataChange);
                  // The commit runs asynchronously, and its outcome goes to a ResultCallback built
                  // with code 3, where the highscore branch uses 4.
                  snapshotsClient.client.execute(commitRequest).addOnCompleteListener(new ResultCallback(3));
                  return;
               }

               return;
            } catch (Exception e) {
               Log.e("LauncherAct", "Failed to save handicap to cloud.", e);
               return;
            }
         default:
            try {
               if (task.isSuccessful()) {
                  ConflictableData result = (ConflictableData)task.getResult();
                  // A missing result or missing data is logged, and nothing is committed.
                  if (result != null && result.getData() != null) {
                     SnapshotContents snapshot = (SnapshotContents)result.getData();
                     snapshot.getContents().writeBytes(this.data);
                     StringBuilder description = new StringBuilder("Modified data at: ");
                     description.append(Calendar.getInstance().getTime());
                     SnapshotMetadataChange metadataChange = new SnapshotMetadataChange(description.toString(), null, null, null, null);
                     SnapshotClient snapshotsClient = this.launcher.snapshotsClient;
                     CommitSnapshotRequest commitRequest = new CommitSnapshotRequest(snapshot, metadataChange);
                     snapshotsClient.client.execute(commitRequest).addOnCompleteListener(new ResultCallback(4));
                     return;
                  }

                  Log.e("LauncherAct", "Failed to get snapshot data for saving highscore.");
                  return;
               }

               Log.e("LauncherAct", "Task to open snapshot for saving highscore was not successful.", task.getException());
               return;
            } catch (Exception e) {
               Log.e("LauncherAct", "Failed to save highscore to cloud.", e);
            }
      }
   }
}
