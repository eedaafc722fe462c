/*
 * Handler with three behaviours fixed by the constructor used: action 0 serves a GameFragment on
 * the main looper, 1 relays dialog button messages on the calling thread's looper, and 2 rebinds a
 * preference fragment's list on a given looper. ref must hold what each needs: a weak reference to
 * the fragment, a weak reference to the dialog, or the preference fragment itself.
 */
package app.render;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;

import java.lang.ref.WeakReference;

public final class MessageDispatchHandler extends Handler {
    public final int action;
    public Object ref;

    public MessageDispatchHandler(PreferenceFragmentCompat preferenceFragmentCompat, Looper looper) {
        super(looper);
        this.action = 2;
        this.ref = preferenceFragmentCompat;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.action) {
            case 0:
                // Once the fragment is collected, get() returns null and the message is dropped;
                // only what 1 reaches onGameThreadStopped.
                GameFragment fragment = (GameFragment) ((WeakReference) this.ref).get();
                if (fragment == null || message.what != 1) {
                    return;
                }
                fragment.onGameThreadStopped();
                return;
            case 1:
                int what = message.what;
                // The three DialogInterface button codes go to the click listener in obj together
                // with the dialog from ref; what 1 dismisses the dialog in obj, and any other code
                // is ignored.
                if (what != DialogInterface.BUTTON_NEUTRAL && what != DialogInterface.BUTTON_NEGATIVE && what != DialogInterface.BUTTON_POSITIVE) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                        return;
                    }
                    return;
                }
                ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.ref).get(), message.what);
                return;
            default:
                if (message.what == 1) {
                    PreferenceFragmentCompat preferenceFragmentCompat = (PreferenceFragmentCompat) this.ref;
                    PreferenceGroup preferenceGroup = preferenceFragmentCompat.getPreferenceScreen();
                    // With no preference screen set, no adapter is created.
                    if (preferenceGroup != null) {
                        preferenceFragmentCompat.getListView().setAdapter(new PreferenceGroupAdapter(preferenceGroup));
                        preferenceGroup.onAttached();
                    }
                }
                return;
        }
    }

    public MessageDispatchHandler(GameFragment gameFragment) {
        super(Looper.getMainLooper());
        this.action = 0;
        this.ref = new WeakReference<>(gameFragment);
    }

    public MessageDispatchHandler() {
        // Handler() binds to the looper of the thread that constructs it.
        super();
        this.action = 1;
    }
}
