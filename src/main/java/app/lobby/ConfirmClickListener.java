/*
 * Handles the single button of the pairing confirmation dialog. It finds the RalveLorFragment in
 * the content root and acts only if the clicked dialog is still the one recorded there as
 * connectingDialog. It then disconnects an active join client if one exists and clears that
 * record.
 */
package app.lobby;

import android.content.DialogInterface;

import com.zallalio.games.pipix.R;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final RalveLorFragment.ConfirmDialog fragment;
    public final RalveLorFragment.ConfirmDialog expectedRef;

    public ConfirmClickListener(RalveLorFragment.ConfirmDialog fragment, RalveLorFragment.ConfirmDialog expectedRef) {
        this.fragment = fragment;
        this.expectedRef = expectedRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RalveLorFragment owner = (RalveLorFragment)(fragment.getParentFragmentManager().findFragmentById(R.id.fragment_content_root));
        // Identity comparison: a click from a dialog that has since been replaced changes nothing.
        if (expectedRef == owner.connectingDialog)
        {
            if (owner.clientActive)
            {
                if (owner.joinClient != null) {
                    owner.joinClient.disconnect();
                }
            }

            owner.connectingDialog = null;
        }
    }
}
