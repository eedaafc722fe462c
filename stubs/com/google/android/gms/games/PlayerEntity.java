// Stand-in for Google Play services: a player's data, detached from the service.
package com.google.android.gms.games;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.Player;

public final class PlayerEntity implements Player, Parcelable {
    public final String displayName;
    public final String playerId;

    public PlayerEntity(String displayName, String playerId) {
        this.displayName = displayName;
        this.playerId = playerId;
    }

    public PlayerEntity(Player player) {
        this(player.getDisplayName(), player.getPlayerId());
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only two plain strings, unlike the real entity, which writes many numbered, headed
        // fields.
        parcel.writeString(displayName);
        parcel.writeString(playerId);
    }
}
