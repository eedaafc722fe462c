/*
 * Forwards every edit of a name field to LauncherMultiplayerFragment.updateConnectButtons, so the
 * connect buttons follow the text as it is typed.
 */
package app.launch;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Used to get notified when name text is changed.
 */
public final class NameWatcher implements TextWatcher {

    public final LauncherMultiplayerFragment fragment;

    public NameWatcher(LauncherMultiplayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on each change, including when the text is set from code.
        fragment.updateConnectButtons();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
