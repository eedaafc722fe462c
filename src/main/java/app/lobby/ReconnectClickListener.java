/*
 * Dialog button handler on the connecting dialog that calls reconnect on that dialog's owning
 * RalveLorFragment.
 */
package app.lobby;

import android.content.DialogInterface;

public final class ReconnectClickListener
        implements DialogInterface.OnClickListener
{
    public final RalveLorFragment.ConnectingDialog fragment;

    public ReconnectClickListener(RalveLorFragment.ConnectingDialog fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        fragment.owner.reconnect();
    }
}
