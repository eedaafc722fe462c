package app.state;

import sheet.SheetSavedState;

import android.os.Parcel;
import android.os.Parcelable;

import snap.SnapSavedState;

import toolbar.ToolbarSavedState;

import list.ListSavedState;

import drawer.DrawerSavedState;

import bar.BarSavedState;

import pager.PagerSavedState;

import slider.SliderSavedState;

// Shared creator; kind selects which saved-state type is read or allocated.
public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        // Cases here must stay in step with newArray and the one-argument createFromParcel, or a
        // kind would read one type but allocate arrays of another.
        switch (this.kind) {
            case 0:
                // Kind 0 is only ever written with a null superState, so any non-null value read
                // back means the parcel does not match this creator.
                Parcelable parcelable = parcel.readParcelable(classLoader);
                if (parcelable == null) {
                    return BaseSavedState.EMPTY;
                }
                throw new IllegalStateException("superState must be null");
            case 1:
                return new SheetSavedState(parcel, classLoader);
            case 2:
                return new BarSavedState(parcel, classLoader);
            case 3:
                return new SnapSavedState(parcel, classLoader);
            case 4:
                return new PagerSavedState(parcel, classLoader);
            case 5:
                return new ToolbarSavedState(parcel, classLoader);
            case 6:
                return new SliderSavedState(parcel, classLoader);
            case 7:
                return new ListSavedState(parcel, classLoader);
            // Every kind above 7 falls through to DrawerSavedState, so an unknown kind does not
            // fail here.
            default:
                return new DrawerSavedState(parcel, classLoader);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                return new BaseSavedState[size];
            case 1:
                return new SheetSavedState[size];
            case 2:
                return new BarSavedState[size];
            case 3:
                return new SnapSavedState[size];
            case 4:
                return new PagerSavedState[size];
            case 5:
                return new ToolbarSavedState[size];
            case 6:
                return new SliderSavedState[size];
            case 7:
                return new ListSavedState[size];
            default:
                return new DrawerSavedState[size];
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                // Same as the class-loader overload but with a null loader, so each case passes
                // null on to the saved-state constructor.
                Parcelable parcelable = parcel.readParcelable(null);
                if (parcelable == null) {
                    return BaseSavedState.EMPTY;
                }
                throw new IllegalStateException("superState must be null");
            case 1:
                return new SheetSavedState(parcel, null);
            case 2:
                return new BarSavedState(parcel, null);
            case 3:
                return new SnapSavedState(parcel, null);
            case 4:
                return new PagerSavedState(parcel, null);
            case 5:
                return new ToolbarSavedState(parcel, null);
            case 6:
                return new SliderSavedState(parcel, null);
            case 7:
                return new ListSavedState(parcel, null);
            default:
                return new DrawerSavedState(parcel, null);
        }
    }
}
