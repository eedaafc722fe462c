// Stand-in for Google Play services: the id of a Drive file; the stand-in's contents have none.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public final class DriveId implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This stub writes nothing, unlike Play services' DriveId, which writes its ids.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
