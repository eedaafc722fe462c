/*
 * Takes the loaded player, shows its display name in the launcher fragment's name input, and may
 * store the separately held saved name into the player profile. Both fields are untyped and set
 * from outside before the task completes. launcher must hold a Launcher and savedName a String or
 * null, or the casts fail.
 */
package app.launch;

import tasks.OnCompleteListener;
import tasks.Task;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.zallalio.games.pipix.launch.Launcher;

import java.util.Date;
import java.util.Objects;

import app.data.Player;
import app.profile.PlayerProfile;

public final class HighscoreNameCallback implements OnCompleteListener {
   public Object launcher;
   public Object savedName;

   @Override
   public void onComplete(Task task) {
      Launcher launcher = (Launcher)this.launcher;
      if (task.isSuccessful()) {
         String name = ((Player)task.getResult()).getDisplayName();
         StringBuilder message = new StringBuilder("Will set this to latest highscore name: ");
         message.append(name);
         Log.d("BaseGameActivity", message.toString());
         // Only a LauncherFragment in that container gets the name; any other fragment, or none,
         // is skipped.
         Fragment fragment = launcher.getSupportFragmentManager().findFragmentById(2131296292);
         if (fragment instanceof LauncherFragment) {
            ((LauncherFragment)fragment).nameInput.setText(name);
         }

         String savedName = (String)this.savedName;
         PlayerProfile profile = launcher.handicapManager;
         if (profile != null) {
            String currentName = profile.highscoreName;
            // The saved name is stored when the profile has no name, or when the current name is
            // empty and the saved one is non-null and different. Example: current "" with saved
            // "abc" stores "abc", while a current "xyz" is kept.
            if (currentName == null || savedName != null && !savedName.equals(currentName) && currentName.length() == 0) {
               profile = launcher.handicapManager;
               // When both names are null this check leaves the profile and its timestamp
               // unchanged.
               if (!Objects.equals(profile.highscoreName, savedName)) {
                  profile.highscoreName = savedName;
                  profile.highscoreNameTime = (new Date()).getTime();
               }
            }
         }
      }
   }
}
