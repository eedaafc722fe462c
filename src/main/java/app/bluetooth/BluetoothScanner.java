/*
 * Collects Bluetooth devices for the connect list. The constructor adds the paired devices as
 * secure entries, registers for ACTION_FOUND and starts discovery; onReceive then appends each
 * newly found address as a non-secure entry. devices and changed are shared with the poller, which
 * locks this object to copy the list and clear changed, and stop() undoes the registration and
 * discovery.
 */
package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

/**
 * Lists the paired devices, then the ones the adapter's discovery finds (ACTION_FOUND), until
 * stop().
 */
@SuppressWarnings("MissingPermission")
public final class BluetoothScanner extends BroadcastReceiver {
    public final Activity activity;
    public final BluetoothAdapter adapter;
    public final ArrayList<BluetoothDeviceEntry> devices = new ArrayList<>();
    /**
     * Starts true so the first poll reports the paired devices the constructor listed.
     */
    public boolean changed = true;

    public BluetoothScanner(Activity activity, BluetoothAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        // A failure to read the paired list is only logged; registration and discovery still go
        // ahead with whatever was added.
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(new BluetoothDeviceEntry(device, true));
            }
        } catch (Exception e) {
            Log.e("BluetoothScanner", "Can't read paired devices", e);
        }
        activity.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        try {
            adapter.startDiscovery();
        } catch (Exception e) {
            Log.e("BluetoothScanner", "Can't start discovery", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        // Same lock the poller takes, and the address check keeps each device once, so a paired
        // device found again stays secure.
        synchronized (this) {
            for (BluetoothDeviceEntry entry : devices) {
                if (entry.device.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            Log.d("BluetoothScanner", "Found " + device.getAddress());
            devices.add(new BluetoothDeviceEntry(device, false));
            changed = true;
        }
    }

    public void stop() {
        // Both calls share one try: if unregistering throws, discovery is not cancelled.
        try {
            activity.unregisterReceiver(this);
            adapter.cancelDiscovery();
        } catch (Exception e) {
            Log.e("BluetoothScanner", "Can't stop discovery", e);
        }
    }
}
