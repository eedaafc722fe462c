/*
 * Confirming "quit lobby" finds the LobbyFragment in fragment_content_root of the dialog's parent
 * manager and navigates back; the dialog's negative button has no listener and only closes the
 * dialog.
 */
package app.lobby;

import android.content.DialogInterface;

import com.zallalio.games.pipix.R;

public final class LeaveAlertOkListener
        implements DialogInterface.OnClickListener
{
    public final LobbyFragment.ExitConfirmDialogFragment fragment;

    public LeaveAlertOkListener(LobbyFragment.ExitConfirmDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ((LobbyFragment)fragment.getParentFragmentManager().findFragmentById(R.id.fragment_content_root)).navigator.navigateBack();
    }
}
