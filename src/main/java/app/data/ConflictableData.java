/*
 * Pairs snapshot contents with an optional conflict, and getData hands back the contents only
 * while no conflict is set.
 */
package app.data;

import snapshot.SnapshotConflict;
import snapshot.SnapshotContents;

public final class ConflictableData {
    public final Object data;
    public final SnapshotConflict conflict;

    public ConflictableData(SnapshotContents snapshotContents, SnapshotConflict conflict) {
        // The contents are stored as Object, so readers of data must cast them back.
        this.data = snapshotContents;
        this.conflict = conflict;
    }

    public final Object getData() {
        if (this.conflict == null) {
            return this.data;
        }
        throw new IllegalStateException("getData called when there is a conflict.");
    }
}
