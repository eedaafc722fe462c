// Stand-in for Google Play services: the callback binder through which the service answers one
// request; it completes the request's task.
package app.achievement.service;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.PlayerEntity;

import app.achievement.AchievementBuffer;
import app.data.BooleanFlag;
import app.data.ConflictableData;
import app.data.TaskUtils;
import app.data.ValueHolder;
import app.drive.DriveContentsParcel;
import binder.BinderStub;
import snapshot.SnapshotConflict;
import snapshot.SnapshotContents;
import snapshot.SnapshotContentsImpl;
import snapshot.SnapshotMetadataImpl;
import tasks.ResultDispatcher;

/**
 * kind tells the requests apart where the answer alone does not: 8 is the sign-in check.
 */
public final class ResultCallbackWrapper extends BinderStub implements GamesCallbacks {
    public final int kind;
    public final ResultDispatcher dispatcher;

    public ResultCallbackWrapper(int kind, ResultDispatcher dispatcher) {
        super("com.google.android.gms.games.internal.IGamesCallbacks", 1);
        this.kind = kind;
        this.dispatcher = dispatcher;
    }

    /**
     * A snapshot opened with a conflict: row 0 is the service's version, row 1 the conflicting one.
     */
    @Override
    public void onSnapshotConflict(DataHolder metadata, String conflictId, DriveContentsParcel contents, DriveContentsParcel conflictContents, DriveContentsParcel resolutionContents) {
        SnapshotConflict conflict = new SnapshotConflict(snapshot(metadata, 0, contents), snapshot(metadata, 1, conflictContents), conflictId);
        metadata.close();
        dispatcher.setResult(new ConflictableData(null, conflict));
    }

    /**
     * A snapshot opened without a conflict.
     */
    @Override
    public void onSnapshotOpened(DataHolder metadata, DriveContentsParcel contents) {
        SnapshotContents snapshot = snapshot(metadata, 0, contents);
        metadata.close();
        dispatcher.setResult(new ConflictableData(snapshot, null));
    }

    /**
     * A snapshot committed: the result is its metadata.
     */
    @Override
    public void onSnapshotCommitted(DataHolder metadata) {
        SnapshotMetadataImpl result = new SnapshotMetadataImpl(metadata.getString(0, 0, "unique_name"), metadata.getString(0, 0, "description"));
        metadata.close();
        dispatcher.setResult(result);
    }

    @Override
    public void onAchievementsLoaded(DataHolder achievements) {
        dispatcher.setResult(new ValueHolder(new AchievementBuffer(achievements)));
    }

    /**
     * The current player.
     */
    @Override
    public void onPlayerLoaded(DataHolder player) {
        PlayerEntity result = new PlayerEntity(player.getString(0, 0, "display_name"), player.getString(0, 0, "external_player_id"));
        player.close();
        dispatcher.setResult(result);
    }

    @Override
    public void onSignedOut() {
        TaskUtils.reportFailure(dispatcher);
    }

    /**
     * 0 is success; the sign-in check turns the status into whether a player is signed in.
     */
    @Override
    public void onStatusCode(int status) {
        if (kind == 8) {
            dispatcher.setResult(status == 0 ? BooleanFlag.TRUE : BooleanFlag.FALSE);
        } else if (status == 0) {
            dispatcher.setResult(null);
        } else {
            TaskUtils.reportFailure(dispatcher);
        }
    }

    public static SnapshotContents snapshot(DataHolder metadata, int row, DriveContentsParcel contents) {
        SnapshotMetadataImpl snapshotMetadata = new SnapshotMetadataImpl(metadata.getString(row, 0, "unique_name"), metadata.getString(row, 0, "description"));
        return new SnapshotContents(snapshotMetadata, new SnapshotContentsImpl(contents));
    }
}
