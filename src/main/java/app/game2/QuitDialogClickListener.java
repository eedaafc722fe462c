/*
 * Handles the quit dialog's positive button: finds the GameFragment in the dialog's parent
 * fragment manager by container id and navigates back from it.
 */
package app.game2;

import android.content.DialogInterface;

public final class QuitDialogClickListener implements DialogInterface.OnClickListener {
    public final GameFragment.QuitConfirmDialogFragment fragment;

    public QuitDialogClickListener(GameFragment.QuitConfirmDialogFragment quitConfirmDialogFragment) {
        this.fragment = quitConfirmDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        GameFragment game = (GameFragment)this.fragment.getParentFragmentManager().findFragmentById(2131296292);
        game.navigator.navigateBack();
    }
}
