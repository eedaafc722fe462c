/*
 * Leaderboard requests to the games service, where type selects the task that buildRequest
 * enqueues. Type 0 enqueues a LeaderboardRemoteCall with argument 1, feature id 6695 and code 1;
 * any other type uses argument 2, feature id 6701 and code 0. accept, used when this object itself
 * serves as the remote call, sends the leaderboard id with the client's binder and extras as
 * transaction 5023. onError logs a failure with the id.
 */
package games.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import api.ApiClient;
import app.achievement.service.ClientBase;
import app.achievement.service.ResultCallbackWrapper;
import app.data.TaskUtils;
import calls.TaskApiCallBuilder;
import ipc.GamesService;
import remote.RemoteCall;
import tasks.OnCompleteCallback;
import tasks.ResultDispatcher;
import tasks.Task;

/**
 * Bundles several roles in one object: a request that builds its task, the remote call that writes
 * the binder transaction and an error callback that logs failures.
 */
public final class LeaderboardIntentRequest implements ApiRequest, RemoteCall, OnCompleteCallback {
    public final String leaderboardId;
    public final int type;

    public LeaderboardIntentRequest(String leaderboardId, int type) {
        this.type = type;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public void accept(Object client, Object callback) {
        ResultDispatcher dispatcher = (ResultDispatcher) callback;
        String id = this.leaderboardId;
        ClientBase clientBase = (ClientBase) client;
        clientBase.getClass();
        ResultCallbackWrapper wrapper = new ResultCallbackWrapper(3, dispatcher);
        try {
            GamesService service = clientBase.getService();
            // The client's info supplies the binder and extras that follow the callback and id in
            // the parcel.
            ClientInfo info = clientBase.info;
            IBinder binder = info.binder;
            Bundle extra = info.getExtras();
            Parcel parcel = service.obtainParcel();
            IoUtils.writeCallback(parcel, wrapper);
            parcel.writeString(id);
            parcel.writeStrongBinder(binder);
            IoUtils.writeParcelable(parcel, extra);
            service.transact(parcel, 5023);
        } catch (SecurityException e) {
            TaskUtils.reportFailure(dispatcher);
        }
    }

    @Override
    public Task buildRequest(ApiClient apiClient) {
        int type = this.type;
        String leaderboardId = this.leaderboardId;
        switch (type) {
            case 0:
                TaskApiCallBuilder builder = TaskApiCallBuilder.newBuilder();
                builder.remoteCall = new LeaderboardRemoteCall(leaderboardId, 1);
                builder.featureId = 6695;
                return apiClient.enqueue(1, builder.build());

            default:
                TaskApiCallBuilder builder2 = TaskApiCallBuilder.newBuilder();
                builder2.remoteCall = new LeaderboardRemoteCall(leaderboardId, 2);
                builder2.featureId = 6701;
                return apiClient.enqueue(0, builder2.build());
        }
    }

    @Override
    public void onError(Exception exception) {
        // String.concat throws on a null id, so leaderboardId must be non-null for this log to be
        // written.
        Log.e("BaseGameActivity", "Failed to start leaderboard ".concat(this.leaderboardId), exception);
    }
}
