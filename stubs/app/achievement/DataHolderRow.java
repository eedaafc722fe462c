// Stand-in for Google Play services: one achievement row of a DataHolder.
package app.achievement;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;

import app.data.Player;

public final class DataHolderRow {
    public final DataHolder holder;
    public final int row;

    public DataHolderRow(DataHolder holder, int row) {
        this.holder = holder;
        this.row = row;
    }

    public String getString(String column) {
        return holder.getString(row, holder.getWindowIndex(row), column);
    }

    public long getLong(String column) {
        holder.checkColumnAndRow(column, row);
        return holder.windows[holder.getWindowIndex(row)].getLong(row, holder.columns.getInt(column));
    }

    public int getInteger(String column) {
        return (int) getLong(column);
    }

    public Uri getUri(String column) {
        String uri = getString(column);
        return uri == null ? null : Uri.parse(uri);
    }

    /**
     * The service's achievement rows carry no player.
     */
    public Player getPlayer() {
        return null;
    }

    public long getXpValue() {
        return getLong("instance_xp_value");
    }

    public float getRarityPercent() {
        holder.checkColumnAndRow("rarity_percent", row);
        return holder.windows[holder.getWindowIndex(row)].getFloat(row, holder.columns.getInt("rarity_percent"));
    }

    public int getTotalSteps() {
        return getInteger("total_steps");
    }

    public int getCurrentSteps() {
        return getInteger("current_steps");
    }
}
