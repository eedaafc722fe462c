package viewcompat;

import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import tasks.OnCompleteCallback;
import tasks.OnCompleteListener;
import tasks.Task;

/**
 * The Launcher's callbacks: 3 and 4 log whether the handicap list or the highscores were committed
 * to the cloud; 5 and 13 log a failed request to show or load the achievements; 8, 9
 * and 10 receive the results of the sign-in, the Play Games screens and the other started
 * activities; 11 and 12 keep the content and the loading view clear of the system bars by padding.
 */
public final class ResultCallback implements ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener, OnCompleteCallback, OnCompleteListener {
   /**
    * kind only selects the log text; otherwise every kind behaves alike.
    */
   public final int kind;

   public ResultCallback(int kind) {
      this.kind = kind;
   }

   @Override
   public void onActivityResult(ActivityResult result) {
      // Only the result code is logged; the result's data is not read.
      Log.d("LauncherAct", "Activity result " + kind + ": " + result.getResultCode());
   }

   @Override
   public void onComplete(Task task) {
      // Any kind other than 3 logs as a highscore save.
      Log.d("LauncherAct", (kind == 3 ? "Saved handicap list to cloud: " : "Saved highscore to cloud: ") + task.isSuccessful());
   }

   @Override
   public void onError(Exception exception) {
      // Likewise, any kind other than 5 logs as a failed load.
      Log.e("LauncherAct", kind == 5 ? "Failed to show achievements" : "Failed to load achievements", exception);
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
      // The insets are returned as received, not consumed.
      return insets;
   }
}
