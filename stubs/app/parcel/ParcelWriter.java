// Stand-in for Google Play services: writes an entity as numbered fields.
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An object is its id and length, then its fields; a field is a header (id, and size in the high
 * 16 bits, 0xFFFF when the size varies) and its value. Null values are left out.
 */
public final class ParcelWriter {
    public static int beginObject(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void endObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        parcel.writeInt(id | size << 16);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        if (value != null) {
            writeHeader(parcel, id, 0xFFFF);
            parcel.writeString(value);
        }
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value != null) {
            writeHeader(parcel, id, 0xFFFF);
            value.writeToParcel(parcel, flags);
        }
    }
}
