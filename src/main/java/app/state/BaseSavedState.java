/*
 * Base for saved states that wrap a parent Parcelable state and write it into the parcel. In
 * memory, the shared EMPTY marker stands for no parent state, and it is stored as null. The parcel
 * constructor maps a null read back to EMPTY.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public abstract class BaseSavedState implements Parcelable {
    /**
     * Null when built without a parent or from EMPTY; otherwise the wrapped parent state.
     */
    public final Parcelable superState;

    public BaseSavedState() {
        this.superState = null;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // A null superState is written as a null parcelable, which reads back as EMPTY.
        parcel.writeParcelable(superState, flags);
    }

    public static final AbsSavedState EMPTY = AbsSavedState.EMPTY_STATE;
    public static final Parcelable.Creator<BaseSavedState> CREATOR = new ParcelableCreator(0);

    public BaseSavedState(Parcelable parcelable) {
        // A null argument is rejected; pass EMPTY for no parent state.
        if (parcelable != null) {
            // The shared empty marker is stored as no state.
            this.superState = parcelable == EMPTY ? null : parcelable;
        } else {
            throw new IllegalArgumentException("superState must not be null");
        }
    }

    public BaseSavedState(Parcel parcel, ClassLoader classLoader) {
        Parcelable parcelable = parcel.readParcelable(classLoader);
        // Reading null yields EMPTY rather than null, the reverse of the mapping in the Parcelable
        // constructor.
        this.superState = parcelable == null ? EMPTY : parcelable;
    }
}
