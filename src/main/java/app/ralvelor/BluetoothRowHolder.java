/*
 * Caches the two text views of one Bluetooth row so ItemAdapter can reuse them.
 */
package app.ralvelor;

import android.widget.TextView;

public final class BluetoothRowHolder {

    public TextView primaryText;

    public TextView secondaryText;

}
