/*
 * Parcelable contract for items exposing a key, name, description and integer type.
 */
package app.data;

import android.os.Parcelable;

import model.ExtendedParcelable;

public interface NamedItem extends ExtendedParcelable, Parcelable {
    String getDescription();

    String getKey();

    String getName();

    int getType();
}
