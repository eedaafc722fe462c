// Stand-in for Google Play services: the metadata of a saved game.
package snapshot;

import android.net.Uri;

public final class SnapshotMetadataImpl {
    public final String uniqueName;
    public final String description;
    // -1: no progress value
    public final long progressValue = -1L;
    /**
     * These stay fixed whatever was committed; Play services keeps the committed values.
     */
    public final Long playedTime = null;
    public final Uri coverImageUri = null;

    public SnapshotMetadataImpl(String uniqueName, String description) {
        this.uniqueName = uniqueName;
        this.description = description;
    }
}
