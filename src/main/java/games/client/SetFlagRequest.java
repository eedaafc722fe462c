/*
 * Sends one boolean flag for an id to the games service as transaction 15001. buildRequest
 * enqueues a copy of this request as the remote call of a task with feature id 6721 and code 1.
 * accept writes the callback binder, id, flag and a fixed 3, and reports a SecurityException to
 * the dispatcher as a task failure.
 */
package games.client;

import android.os.Parcel;

import api.ApiClient;
import app.achievement.service.ClientBase;
import app.achievement.service.ResultCallbackWrapper;
import app.data.TaskUtils;
import calls.TaskApiCallBuilder;
import internal.BaseClient;
import ipc.GamesService;
import remote.RemoteCall;
import tasks.ResultDispatcher;
import tasks.Task;

public final class SetFlagRequest implements RemoteCall, ApiRequest {
    public final String id;
    public final boolean enabled;

    public SetFlagRequest(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    @Override
    public final void accept(Object client, Object callback) {
        ResultDispatcher resultDispatcher = (ResultDispatcher) callback;
        BaseClient clientBase = (ClientBase) client;
        // The boolean goes into the parcel as an int: true is 1, false is 0.
        int enabled = this.enabled ? 1 : 0;
        clientBase.getClass();
        try {
            GamesService gamesService = clientBase.getService();
            ResultCallbackWrapper wrapper = new ResultCallbackWrapper(1, resultDispatcher);
            Parcel par = gamesService.obtainParcel();
            par.writeStrongBinder(wrapper);
            par.writeString(id);
            par.writeInt(enabled);
            // Every call sends the same trailing value 3.
            par.writeInt(3);
            gamesService.transact(par, 15001);
        } catch (SecurityException e) {
            TaskUtils.reportFailure(resultDispatcher);
        }
    }

    @Override
    public final Task buildRequest(ApiClient apiClient) {
        TaskApiCallBuilder builder = TaskApiCallBuilder.newBuilder();
        builder.remoteCall = new SetFlagRequest(this.id, this.enabled);
        builder.featureId = 6721;
        return apiClient.enqueue(1, builder.build());
    }
}
