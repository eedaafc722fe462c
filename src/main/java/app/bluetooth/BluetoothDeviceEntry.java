package app.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A device in the Bluetooth list; secure marks a paired device, which is tried more often when
 * connecting.
 */
public final class BluetoothDeviceEntry {
    public final BluetoothDevice device;
    /**
     * True for entries taken from the bonded list, false for those discovery found.
     */
    public final boolean secure;

    public BluetoothDeviceEntry(BluetoothDevice device, boolean secure) {
        this.device = device;
        this.secure = secure;
    }
}
