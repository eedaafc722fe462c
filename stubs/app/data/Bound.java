// Stand-in for Google Play services: one end of a TimeRange; no caller makes one.
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class Bound implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
