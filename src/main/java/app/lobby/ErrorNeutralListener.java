/*
 * Does the same steps as the error dialog's cancel path, but from its neutral button. It finds the
 * RalveLorFragment in the content root, disconnects an active client's connection if one exists,
 * and then dismisses the fragment's dialogs.
 */
package app.lobby;

import android.content.DialogInterface;

import com.zallalio.games.pipix.R;

public final class ErrorNeutralListener implements android.content.DialogInterface.OnClickListener {

    public final RalveLorFragment.ErrorDialog dialogOwner;

    public ErrorNeutralListener(RalveLorFragment.ErrorDialog dialogOwner) {
        this.dialogOwner = dialogOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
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
