/*
 * Runs one UI action on its target, chosen by the action code: 0 adds a GameFragment's surface
 * view to its container, 2 redraws a FragmentActivity's options menu, 8 shows the soft keyboard
 * for a View, and any other code recreates an Activity that is not finishing. The target must
 * match the cast for its code, or run throws ClassCastException.
 */
package app.render;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public final class DeferredAction implements Runnable {
    public final int action;
    public final Object target;

    public DeferredAction(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                GameFragment gameFragment = (GameFragment) this.target;
                // GameFragment.onResume posts this code when the container is empty, putting back
                // the surface that onPause removed.
                gameFragment.container.addView(gameFragment.surfaceView);
                return;
            case 2:
                FragmentActivity fragmentActivity = (FragmentActivity) this.target;
                fragmentActivity.invalidateOptionsMenu();
                return;
            case 8:
                View view = (View) this.target;
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            default:
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    activity.recreate();
                    return;
                }
                return;
        }
    }
}
