/*
 * Parcelable contract for objects reporting an integer state.
 */
package app.data;

import android.os.Parcelable;

import model.ExtendedParcelable;

public interface Stateful extends ExtendedParcelable, Parcelable {
    int getState();
}
