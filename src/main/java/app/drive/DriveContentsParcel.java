/*
 * Carries an open file descriptor for Drive contents together with a session id, access mode,
 * DriveId, tracking flag and resource name, and flattens them into a Parcel as numbered entries.
 * Its CREATOR is an EntityCreator built with 16, which is what a reader of this parcel is handed.
 */
package app.drive;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;

import app.data.EntityCreator;
import app.achievement.service.AbstractEntity;
import app.parcel.ParcelWriter;

public final class DriveContentsParcel
        extends AbstractEntity
{
    public static final Parcelable.Creator<DriveContentsParcel> CREATOR = new EntityCreator(16);

    public final ParcelFileDescriptor contents;
    public final int accessMode;
    public final DriveId driveId;
    public final boolean trackingEnabled;
    public final String resourceName;
    public final int sessionId;

    /**
     * The argument order differs from the field order: sessionId comes second, before accessMode,
     * so callers must not pass them the other way round.
     */
    public DriveContentsParcel(ParcelFileDescriptor contents, int sessionId, int accessMode, DriveId driveId, boolean trackingEnabled, String resourceName)
    {
        this.contents = contents;
        this.sessionId = sessionId;
        this.accessMode = accessMode;
        this.driveId = driveId;
        this.trackingEnabled = trackingEnabled;
        this.resourceName = resourceName;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written as numbered tagged entries inside a header opened here and closed by
        // endObject; ids 1 and 6 are never written, and a reader matches on the ids, so keep
        // them stable.
        int token = ParcelWriter.beginObject(dest, 20293);
        ParcelWriter.writeParcelable(dest, 2, contents, flags);
        // Plain int fields get a header with their id and a size of 4 bytes, followed by the raw
        // value from writeInt.
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(this.sessionId);
        ParcelWriter.writeHeader(dest, 4, 4);
        dest.writeInt(this.accessMode);
        ParcelWriter.writeParcelable(dest, 5, driveId, flags);
        ParcelWriter.writeHeader(dest, 7, 4);
        // The boolean travels as an int, 1 for true and 0 for false.
        dest.writeInt(this.trackingEnabled ? 1 : 0);
        ParcelWriter.writeString(dest, 8, resourceName);
        ParcelWriter.endObject(dest, token);
    }
}
