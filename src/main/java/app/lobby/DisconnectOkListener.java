/*
 * Pressing OK on the disconnect notice finds the LobbyFragment in fragment_content_root of the
 * dialog's parent manager and navigates back from the lobby, the same as cancelling that dialog.
 */
package app.lobby;

import android.content.DialogInterface;

import com.zallalio.games.pipix.R;

public final class DisconnectOkListener
        implements DialogInterface.OnClickListener
{
    public final LobbyFragment.DisconnectDialogFragment fragment;

    public DisconnectOkListener(LobbyFragment.DisconnectDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ((LobbyFragment)fragment.getParentFragmentManager().findFragmentById(R.id.fragment_content_root)).navigator.navigateBack();
    }
}
