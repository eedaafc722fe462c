/*
 * Runs when the error dialog is cancelled, for example by the back key or a touch outside it. It
 * finds the RalveLorFragment in the content root, disconnects its join client if a client is
 * active and one exists, then dismisses the fragment's dialogs.
 */
package app.lobby;

import android.content.DialogInterface;

import com.zallalio.games.pipix.R;

public final class ErrorCancelListener implements DialogInterface.OnCancelListener {

    public final RalveLorFragment.ErrorDialog dialogOwner;

    public ErrorCancelListener(RalveLorFragment.ErrorDialog dialogOwner) {
        this.dialogOwner = dialogOwner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        RalveLorFragment owner =
                (RalveLorFragment)(dialogOwner.getParentFragmentManager().findFragmentById(R.id.fragment_content_root));
        if (owner.clientActive)
        {
            if(owner.joinClient != null) {
                owner.joinClient.disconnect();
            }
        }

        owner.dismissDialogs();
    }
}
