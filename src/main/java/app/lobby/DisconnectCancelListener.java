/*
 * When the disconnect notice is cancelled, looks up the LobbyFragment held in
 * fragment_content_root of the dialog's parent manager and navigates back from it; the cast
 * assumes that container holds a lobby.
 */
package app.lobby;

import android.content.DialogInterface;

import com.zallalio.games.pipix.R;

public final class DisconnectCancelListener
        implements DialogInterface.OnCancelListener
{
    public final LobbyFragment.DisconnectDialogFragment fragment;

    public DisconnectCancelListener(LobbyFragment.DisconnectDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        ((LobbyFragment)fragment.getParentFragmentManager().findFragmentById(R.id.fragment_content_root)).navigator.navigateBack();
    }
}
