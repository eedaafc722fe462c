package app.launch;

import R0.OnCompleteListener;
import R0.Task;

import android.util.Log;

import com.zallalio.games.pipix.launch.Launcher;

import java.util.Calendar;

public final class HandicapSaveCallback implements OnCompleteListener {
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
               // In mode 0 a failed open is dropped silently, and a null result or snapshot throws
               // and is logged by the catch.
               if (task.f()) {
                  A0.k_2 result = (A0.k_2)task.e();
                  I0.b_2 snapshot = (I0.b_2)result.a();
                  snapshot.Z().a0(this.data);
                  StringBuilder description = new StringBuilder("Modified data at: ");
                  description.append(Calendar.getInstance().getTime());
                  // Only the description changes in the metadata; the other fields are passed as
                  // null.
                  I0.d_2 metadataChange = new I0.d_2(description.toString(), null, null, null, null);
                  N0.w_2 snapshotsClient = this.launcher.snapshotsClient;
                  N0.x_2 commitRequest = new N0.x_2(snapshot, metadataChange);
                  snapshotsClient.a.b(commitRequest).a(new o0.a_2(3));
                  return;
               }

               return;
            } catch (Exception e) {
               Log.e("LauncherAct", "Failed to save handicap to cloud.", e);
               return;
            }
         default:
            try {
               if (task.f()) {
                  A0.k_2 result = (A0.k_2)task.e();
                  // The highscore path checks for a null result or snapshot first and logs instead
                  // of throwing.
                  if (result != null && result.a() != null) {
                     I0.b_2 snapshot = (I0.b_2)result.a();
                     snapshot.Z().a0(this.data);
                     StringBuilder description = new StringBuilder("Modified data at: ");
                     description.append(Calendar.getInstance().getTime());
                     I0.d_2 metadataChange = new I0.d_2(description.toString(), null, null, null, null);
                     N0.w_2 snapshotsClient = this.launcher.snapshotsClient;
                     N0.x_2 commitRequest = new N0.x_2(snapshot, metadataChange);
                     snapshotsClient.a.b(commitRequest).a(new o0.a_2(4));
                     return;
                  }

                  Log.e("LauncherAct", "Failed to get snapshot data for saving highscore.");
                  return;
               }

               Log.e("LauncherAct", "Task to open snapshot for saving highscore was not successful.", task.d());
               return;
            } catch (Exception e) {
               Log.e("LauncherAct", "Failed to save highscore to cloud.", e);
            }
      }
   }
}
