// Stand-in for Google Play services: the base of the parcelable entities.
package app.achievement.service;

import android.os.Parcelable;

public abstract class AbstractEntity implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
