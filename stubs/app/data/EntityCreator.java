// Stand-in for Google Play services: the CREATOR of the parcelable entities, kind names the type.
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class EntityCreator implements Parcelable.Creator {
    public final int kind;

    public EntityCreator(int kind) {
        this.kind = kind;
    }

    /**
     * The stand-in service hands entities over as objects, so nothing reads them from a parcel.
     */
    @Override
    public Object createFromParcel(Parcel parcel) {
        throw new UnsupportedOperationException("entity kind " + kind + " is not read from parcels");
    }

    @Override
    public Object[] newArray(int size) {
        return new Parcelable[size];
    }
}
