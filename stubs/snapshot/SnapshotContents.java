// Stand-in for Google Play services: an opened saved game, its metadata and its contents.
package snapshot;

public final class SnapshotContents {
    public final SnapshotMetadataImpl metadata;
    public final SnapshotContentsImpl contents;

    public SnapshotContents(SnapshotMetadataImpl metadata, SnapshotContentsImpl contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public SnapshotContentsImpl getContents() {
        return contents;
    }
}
