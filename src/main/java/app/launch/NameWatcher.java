package app.launch;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Used to get notified when name text is changed.
 */
public final class NameWatcher implements TextWatcher {

    public final LauncherMultiplayerFragment fragment;

    /**
     * Rechecks the connect buttons on every change to the name text.
     */
    public NameWatcher(LauncherMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
    }

    @Override
    public final void onTextChanged(CharSequence cs, int i, int i1, int i2) {
        fragment.updateConnectButtons();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
