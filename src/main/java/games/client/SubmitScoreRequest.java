/*
 * Submits one score to a leaderboard on the games service. buildRequest enqueues a copy of this
 * request as the remote call of a task with feature id 6707 and code 1; accept writes the callback
 * binder, leaderboard id, score and a null string into the parcel and sends transaction 7002.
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

public final class SubmitScoreRequest implements RemoteCall, ApiRequest {
    public final String leaderboardId;
    public final long score;

    public SubmitScoreRequest(String leaderboardId, long score) {
        this.leaderboardId = leaderboardId;
        this.score = score;
    }

    @Override
    public final void accept(Object client, Object callback) {
        ResultDispatcher resultDispatcher = (ResultDispatcher) callback;
        BaseClient clientBase = (ClientBase) client;
        clientBase.getClass();
        try {
            GamesService gamesService = clientBase.getService();
            ResultCallbackWrapper wrapper = new ResultCallbackWrapper(0, resultDispatcher);
            Parcel par = gamesService.obtainParcel();
            par.writeStrongBinder(wrapper);
            par.writeString(leaderboardId);
            par.writeLong(score);
            // The trailing string is null for every submission.
            par.writeString(null);
            gamesService.transact(par, 7002);
        } catch (SecurityException e) {
            TaskUtils.reportFailure(resultDispatcher);
        }
    }

    @Override
    public final Task buildRequest(ApiClient apiClient) {
        TaskApiCallBuilder builder = TaskApiCallBuilder.newBuilder();
        builder.remoteCall = new SubmitScoreRequest(this.leaderboardId, this.score);
        builder.featureId = 6707;
        return apiClient.enqueue(1, builder.build());
    }
}
