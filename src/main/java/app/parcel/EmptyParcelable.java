/*
 * A Parcelable that carries no data: writeToParcel writes nothing, and describeContents reports no
 * special objects.
 */
package app.parcel;

import app.data.EntityCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class EmptyParcelable implements Parcelable {

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    // Shared creator; kind 12 selects this type.
    public static final Parcelable.Creator<EmptyParcelable> CREATOR = new EntityCreator(12);

}
