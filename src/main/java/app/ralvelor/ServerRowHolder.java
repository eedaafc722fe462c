package app.ralvelor;

import android.widget.TextView;

/**
 * Caches the two text views of a server row.
 */
public final class ServerRowHolder {

    public TextView primaryText;

    public TextView secondaryText;

}
