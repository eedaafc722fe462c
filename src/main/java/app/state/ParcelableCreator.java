/*
 * One creator class serves several saved-state types, chosen by the kind given at construction.
 * Kind 0 accepts only a parcel whose stored parent is null and returns the shared EMPTY marker;
 * every other kind builds a Toolbar.SavedState. Both createFromParcel overloads follow the same
 * rules, and the one without a class loader passes null.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.Toolbar;

// Shared creator; kind selects which saved-state type is read or allocated.
public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Fixed at construction; BaseSavedState.CREATOR uses 0.
     */
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (this.kind) {
            case 0:
                Parcelable parcelable = parcel.readParcelable(classLoader);
                // A null stored parent means the empty state, so the shared EMPTY instance is
                // returned instead of a new object.
                if (parcelable == null) {
                    return BaseSavedState.EMPTY;
                }
                // Any non-null parent state fails here, because kind 0 represents only the empty
                // state.
                throw new IllegalStateException("superState must be null");
            // Every other kind reads a Toolbar state, so an unknown kind does not fail here.
            case 5:
            default:
                return new Toolbar.SavedState(parcel, classLoader);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                // The element type matches the kind, so typed arrays hold the same class
                // createFromParcel yields for that kind.
                return new BaseSavedState[size];
            case 5:
            default:
                return new Toolbar.SavedState[size];
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                // A null class loader makes readParcelable fall back to the default loader.
                Parcelable parcelable = parcel.readParcelable(null);
                if (parcelable == null) {
                    return BaseSavedState.EMPTY;
                }
                throw new IllegalStateException("superState must be null");
            case 5:
            default:
                return new Toolbar.SavedState(parcel, null);
        }
    }
}
