/*
 * Supplies two-line rows from the same layout for either Bluetooth devices (kind 0) or discovered
 * servers (kind 1). items starts as an empty array of the type for that kind, so getCount is 0
 * until the field is replaced. getView fills rows straight from items, using a view holder kept in
 * each row's tag.
 */
package app.ralvelor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.bluetooth.BluetoothDeviceEntry;

import com.zallalio.games.pipix.R;

import app.discovery.ServerInfo;

public final class ItemAdapter extends BaseAdapter {

    /**
     * The runtime array type must match kind, because getCount and getView cast it:
     * BluetoothDeviceEntry[] for kind 0 and ServerInfo[] for kind 1.
     */
    public Object[] items;

    public final LayoutInflater inflater;

    public final int kind;

    public ItemAdapter(RalveLorWindow window, FragmentActivity context, int kind) {
        this.kind = kind;

        switch (kind) {
            case 1: {
                items = new ServerInfo[0];
                inflater = LayoutInflater.from(context);
                break;
            }

            default: {
                items = new BluetoothDeviceEntry[0];
                inflater = LayoutInflater.from(context);
                break;
            }
        }
    }

    @Override
    public final int getCount() {
        switch (kind) {
            case 0: {
                return ((BluetoothDeviceEntry[]) items).length;
            }

            default: {
                return ((ServerInfo[]) items).length;
            }
        }
    }

    @Override
    public final Object getItem(int position) {
        // Each kind returns null here and 0 from getItemId for every position, so selection must
        // be read from items by position.
        switch (kind) {
            case 0: {
                return null;
            }

            default: {
                return null;
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (kind) {
            case 0: {
                return 0;
            }

            default: {
                return 0;
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (kind) {
            case 0: {
                BluetoothRowHolder holder;

                // A new row is inflated and its holder stored in the tag; a recycled row's tag is
                // cast back, so it must come from the same kind.
                if (convertView == null) {
                    // With a null parent, the layout root's layout parameters are not applied.
                    convertView = inflater.inflate(R.layout.spinner_row_item, null);
                    holder = new BluetoothRowHolder();
                    holder.primaryText = convertView.findViewById(R.id.spinnerPrimaryText);
                    holder.secondaryText = convertView.findViewById(R.id.spinnerSecondaryText);
                    convertView.setTag(holder);
                } else {
                    holder = (BluetoothRowHolder) convertView.getTag();
                }

                BluetoothDeviceEntry entry = ((BluetoothDeviceEntry[]) items)[position];
                // The first line shows the device address and the second shows its name.
                holder.primaryText.setText(entry.device.getAddress());
                holder.secondaryText.setText(entry.device.getName());

                break;
            }

            default: {
                ServerRowHolder holder;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.spinner_row_item, null);
                    holder = new ServerRowHolder();
                    holder.primaryText = convertView.findViewById(R.id.spinnerPrimaryText);
                    holder.secondaryText = convertView.findViewById(R.id.spinnerSecondaryText);
                    convertView.setTag(holder);
                } else {
                    holder = (ServerRowHolder) convertView.getTag();
                }

                ServerInfo server = ((ServerInfo[]) items)[position];
                holder.primaryText.setText(server.address.toString() + ":" + server.port);
                holder.secondaryText.setText(server.name);

                break;
            }
        }

        return convertView;
    }

}
