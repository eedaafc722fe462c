/*
 * Holds an immutable time span: start and end timestamps plus a Bound at each end. Instances are
 * compared and hashed by value over all four fields. writeToParcel serializes them as numbered
 * fields 1 to 4.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import app.achievement.service.AbstractEntity;
import common.Preconditions;
import app.parcel.ParcelWriter;

public final class TimeRange extends AbstractEntity {
    public static final Parcelable.Creator<TimeRange> CREATOR = new EntityCreator(4);
    public final long startTime;
    public final long endTime;
    public final Bound startBound;
    public final Bound endBound;

    public TimeRange(long startTime, long endTime, Bound startBound, Bound endBound) {
        // Only startTime is checked against -1; endTime takes any value, even one before
        // startTime.
        if (startTime == -1) {
            throw new IllegalStateException();
        }
        Preconditions.checkNotNull(startBound);
        Preconditions.checkNotNull(endBound);
        this.startTime = startTime;
        this.endTime = endTime;
        this.startBound = startBound;
        this.endBound = endBound;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // The instanceof test runs first, so a null argument returns false without a cast.
        if (!(obj instanceof TimeRange)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        TimeRange timeRange = (TimeRange) obj;
        return Preconditions.equal(this.startTime, timeRange.startTime) && Preconditions.equal(this.endTime, timeRange.endTime) && Preconditions.equal(this.startBound, timeRange.startBound) && Preconditions.equal(this.endBound, timeRange.endBound);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // This hashes the same four fields that equals compares, so equal ranges always share a
        // hash code.
        return Arrays.hashCode(new Object[]{Long.valueOf(this.startTime), Long.valueOf(this.endTime), this.startBound, this.endBound});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here is passed to endObject at the end, so the two calls must stay
        // paired around every field write.
        int start = ParcelWriter.beginObject(parcel, 20293);
        // Each long field gets a header with its field id and size 8, the byte length of a long,
        // followed by the raw value.
        ParcelWriter.writeHeader(parcel, 1, 8);
        parcel.writeLong(this.startTime);
        ParcelWriter.writeHeader(parcel, 2, 8);
        parcel.writeLong(this.endTime);
        // Both bounds are written as nested parcelables under ids 3 and 4, after the two
        // timestamps.
        ParcelWriter.writeParcelable(parcel, 3, this.startBound, flags);
        ParcelWriter.writeParcelable(parcel, 4, this.endBound, flags);
        ParcelWriter.endObject(parcel, start);
    }
}
