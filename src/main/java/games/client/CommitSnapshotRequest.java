/*
 * Commits an open snapshot's contents together with a metadata change through a games service
 * binder transaction. buildRequest wraps a fresh copy of this request as the remote call of a task
 * with feature id 6722 and enqueues it with code 1. accept takes the drive contents out of the
 * snapshot before sending them, so each snapshot can be committed only once.
 */
package games.client;

import android.os.Parcel;

import api.ApiClient;
import app.achievement.service.ClientBase;
import app.achievement.service.ResultCallbackWrapper;
import app.data.TaskUtils;
import calls.TaskApiCallBuilder;
import app.drive.DriveContentsParcel;
import internal.BaseClient;
import common.Preconditions;
import ipc.GamesService;
import remote.RemoteCall;
import snapshot.SnapshotContents;
import snapshot.SnapshotContentsImpl;
import snapshot.SnapshotMetadataChange;
import tasks.ResultDispatcher;
import tasks.Task;

public final class CommitSnapshotRequest implements RemoteCall, ApiRequest {
    public final SnapshotContents snapshot;
    public final SnapshotMetadataChange metadata;

    public CommitSnapshotRequest(SnapshotContents snapshotContents, SnapshotMetadataChange snapshotMetadataChange) {
        this.snapshot = snapshotContents;
        this.metadata = snapshotMetadataChange;
    }

    @Override
    public final void accept(Object client, Object callback) {
        ResultDispatcher resultDispatcher = (ResultDispatcher) callback;
        BaseClient clientBase = (ClientBase) client;
        // getClass() dereferences the client, so a null client fails here with
        // NullPointerException before any state changes.
        clientBase.getClass();
        SnapshotContents snapshot = this.snapshot;
        SnapshotContentsImpl snapshotContentsImpl = snapshot.getContents();
        // Fails with the given message when an earlier commit has already taken the contents.
        Preconditions.checkState("Snapshot already closed", snapshotContentsImpl.contents != null);
        SnapshotMetadataChange snapshotMetadataChange = this.metadata;
        // A cover image is accepted only when the context has a cache directory; this runs before
        // the contents are taken, so a failure leaves the snapshot open.
        if (snapshotMetadataChange.coverImageUri != null && clientBase.context.getCacheDir() == null) {
            throw new NullPointerException("Cannot set null temp directory");
        }
        DriveContentsParcel driveContentsParcel = snapshotContentsImpl.contents;
        // Cleared before the transaction, so the snapshot counts as closed even if the call then
        // fails.
        snapshotContentsImpl.contents = null;
        try {
            GamesService gamesService = clientBase.getService();
            ResultCallbackWrapper wrapper = new ResultCallbackWrapper(5, resultDispatcher);
            String uniqueName = snapshot.metadata.uniqueName;
            // Parcel order is callback binder, unique name, metadata change, then contents, sent
            // as transaction 12007.
            Parcel par = gamesService.obtainParcel();
            par.writeStrongBinder(wrapper);
            par.writeString(uniqueName);
            IoUtils.writeParcelable(par, snapshotMetadataChange);
            IoUtils.writeParcelable(par, driveContentsParcel);
            gamesService.transact(par, 12007);
        } catch (SecurityException e) {
            TaskUtils.reportFailure(resultDispatcher);
        }
    }

    @Override
    public final Task buildRequest(ApiClient apiClient) {
        TaskApiCallBuilder builder = TaskApiCallBuilder.newBuilder();
        builder.remoteCall = new CommitSnapshotRequest(this.snapshot, this.metadata);
        builder.featureId = 6722;
        return apiClient.enqueue(1, builder.build());
    }
}
