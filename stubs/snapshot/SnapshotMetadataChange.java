// Stand-in for Google Play services: the metadata to store with a saved game.
package snapshot;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries saved-game metadata and parcels it, writing -1 for a missing progress value or played
 * time.
 */
public final class SnapshotMetadataChange implements Parcelable {
    public final String description;
    public final Long progressValue;
    public final Bitmap coverImage;
    public final Uri coverImageUri;
    public final Long playedTime;

    public SnapshotMetadataChange(String description, Long progressValue, Bitmap coverImage, Uri coverImageUri, Long playedTime) {
        this.description = description;
        this.progressValue = progressValue;
        this.coverImage = coverImage;
        this.coverImageUri = coverImageUri;
        this.playedTime = playedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The description comes first; the service reads only that.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(description);
        parcel.writeLong(progressValue == null ? -1L : progressValue);
        parcel.writeLong(playedTime == null ? -1L : playedTime);
        parcel.writeParcelable(coverImageUri, flags);
    }
}
