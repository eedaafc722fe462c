package app.launch;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.zallalio.games.pipix.launch.Launcher;

import listeners.BooleanCheck;

/**
 * Back: a current fragment that is a BooleanCheck may keep it (it answers false when it used the
 * press itself); otherwise the usual back, which pops the back stack or finishes.
 */
public final class BackPressCallback extends OnBackPressedCallback {
   public final Launcher launcher;

   public BackPressCallback(Launcher launcher) {
      // Enabled from the start.
      super(true);
      this.launcher = launcher;
   }

   @Override
   public void handleOnBackPressed() {
      Fragment fragment = launcher.getCurrentFragment();
      if (fragment instanceof BooleanCheck && !((BooleanCheck) fragment).allowBack()) {
         return;
      }
      // Disabled while dispatching again, otherwise the dispatcher would call this callback back
      // in a loop; enabled again for the next press.
      setEnabled(false);
      launcher.getOnBackPressedDispatcher().onBackPressed();
      setEnabled(true);
   }
}
