// Stand-in for Google Play services: settles a snapshot conflict with the given snapshot's data.
package games.client;

import android.os.Parcel;

import api.ApiClient;
import app.achievement.service.GamesServiceProxy;
import app.achievement.service.ClientBase;
import app.achievement.service.ResultCallbackWrapper;
import calls.TaskApiCallBuilder;
import remote.RemoteCall;
import snapshot.SnapshotContentsImpl;
import snapshot.SnapshotMetadataChange;
import tasks.ResultDispatcher;
import tasks.Task;

public final class CreateSnapshotRequest implements RemoteCall, ApiRequest {
    public final String conflictId;
    public final String uniqueName;
    public final SnapshotMetadataChange metadata;
    public final SnapshotContentsImpl contents;

    public CreateSnapshotRequest(String conflictId, String uniqueName, SnapshotMetadataChange metadata, SnapshotContentsImpl contents) {
        this.conflictId = conflictId;
        this.uniqueName = uniqueName;
        this.metadata = metadata;
        this.contents = contents;
    }

    @Override
    public void accept(Object client, Object callback) {
        GamesServiceProxy service = ((ClientBase) client).getService();
        Parcel parcel = service.obtainParcel();
        IoUtils.writeCallback(parcel, new ResultCallbackWrapper(1, (ResultDispatcher) callback));
        parcel.writeString(conflictId);
        parcel.writeString(uniqueName);
        IoUtils.writeParcelable(parcel, metadata);
        IoUtils.writeParcelable(parcel, contents.contents);
        service.transact(parcel, PlayGamesService.RESOLVE);
    }

    @Override
    public Task buildRequest(ApiClient apiClient) {
        TaskApiCallBuilder builder = TaskApiCallBuilder.newBuilder();
        builder.remoteCall = this;
        return apiClient.enqueue(1, builder.build());
    }
}
