// Stand-in for Google Play services: two versions of a saved game and the id that settles them.
package snapshot;

public final class SnapshotConflict {
    public final SnapshotContents snapshot;
    public final SnapshotContents conflictingSnapshot;
    public final String conflictId;

    public SnapshotConflict(SnapshotContents snapshot, SnapshotContents conflictingSnapshot, String conflictId) {
        this.snapshot = snapshot;
        this.conflictingSnapshot = conflictingSnapshot;
        this.conflictId = conflictId;
    }
}
