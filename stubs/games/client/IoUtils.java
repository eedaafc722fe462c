// Stand-in for Google Play services: writes callbacks and parcelables into a request parcel.
package games.client;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class IoUtils {
    public static final int flags = 0;

    public static void writeCallback(Parcel parcel, IInterface callback) {
        parcel.writeStrongBinder(callback == null ? null : callback.asBinder());
    }

    /**
     * A 0 stands for null, a 1 comes before the value.
     */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, flags);
        }
    }
}
