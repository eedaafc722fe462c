/*
 * Turns snapshot calls into request objects and runs each through the shared GameHost.
 * createSnapshot rebuilds a SnapshotMetadataChange from the metadata already held in the contents
 * and sends it with those contents.
 */
package games.client;

import android.net.Uri;

import snapshot.SnapshotContents;
import snapshot.SnapshotContentsImpl;
import snapshot.SnapshotMetadataChange;
import snapshot.SnapshotMetadataImpl;
import tasks.Task;

public final class SnapshotClient {
    public final GameHost client;

    public SnapshotClient(GameHost client) {
        this.client = client;
    }

    public Task setFlag(String uniqueName, boolean flag) {
        SetFlagRequest request = new SetFlagRequest(uniqueName, flag);
        return this.client.execute(request);
    }

    public Task createSnapshot(String uniqueName, SnapshotContents contents) {
        SnapshotMetadataImpl metadata = contents.metadata;
        String description = metadata.description;
        long progressValue = metadata.progressValue;
        Long progress = progressValue;
        Long playedTime = metadata.playedTime;

        // A stored progress of -1 is sent as null; any other value, say 250, is sent boxed as 250.
        if (progressValue == -1L) {
            progress = null;
        }

        Uri coverImageUri = metadata.coverImageUri;
        // The third argument is always null here.
        SnapshotMetadataChange change = new SnapshotMetadataChange(description, progress, null, coverImageUri, playedTime);
        String storedName = metadata.uniqueName;
        SnapshotContentsImpl impl = contents.getContents();
        // Carries both the name passed in and the name stored in the metadata.
        CreateSnapshotRequest request = new CreateSnapshotRequest(uniqueName, storedName, change, impl);
        return this.client.execute(request);
    }
}
