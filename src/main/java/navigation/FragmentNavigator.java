package navigation;

import android.media.AudioManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Moves from its fragment to another screen in the Launcher's content frame, and back.
 */
public final class FragmentNavigator {
   public static final int CONTENT_ROOT = 2131296292;

   public final Fragment fragment;

   public FragmentNavigator(Fragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Shows next in place of the current screen, on the back stack; allowStateLoss lets a network
    * callback switch screens after the state was saved.
    */
   public final void navigateTo(Fragment next, boolean allowStateLoss) {
      // replace removes the current screen, and addToBackStack lets navigateBack or the back key
      // bring it back.
      androidx.fragment.app.FragmentTransaction transaction = fragment.getParentFragmentManager().beginTransaction()
            .replace(CONTENT_ROOT, next, null)
            .addToBackStack(null);
      if (allowStateLoss) {
         transaction.commitAllowingStateLoss();
      } else {
         // A plain commit after the state was saved throws IllegalStateException, so callers that
         // can run late must pass allowStateLoss.
         transaction.commit();
      }
   }

   /** Back to the previous screen, without asking the current one. */
   public final void navigateBack() {
      // The pop runs asynchronously, and nothing happens when the back stack is empty.
      fragment.getParentFragmentManager().popBackStack();
   }

   /** The action bar shows while the game is paused and hides while it runs. */
   public final void setPaused(boolean paused) {
      FragmentActivity activity = fragment.getActivity();
      // Only an AppCompatActivity has a support action bar. Without an attached activity nothing
      // happens.
      if (activity instanceof AppCompatActivity) {
         ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
         if (bar != null) {
            if (paused) {
               bar.show();
            } else {
               bar.hide();
            }
         }
      }
   }

   /** While the game runs, the volume keys set the game's volume. */
   public final void setMuted(boolean muted) {
      FragmentActivity activity = fragment.getActivity();
      if (activity != null) {
         // Passing false, while the game runs, binds the volume keys to music; true hands them
         // back to the system's default stream.
         activity.setVolumeControlStream(muted ? AudioManager.USE_DEFAULT_STREAM_TYPE : AudioManager.STREAM_MUSIC);
      }
   }
}
