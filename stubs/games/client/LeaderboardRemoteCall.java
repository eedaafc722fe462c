// Stand-in for Google Play services: the calls that take at most one id, chosen by kind.
package games.client;

import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity;

import api.ApiClient;
import app.achievement.service.GamesServiceProxy;
import app.achievement.service.ClientBase;
import app.achievement.service.ResultCallbackWrapper;
import app.data.TaskUtils;
import calls.TaskApiCallBuilder;
import remote.RemoteCall;
import tasks.ResultDispatcher;
import tasks.Task;

/**
 * Kinds: 1 unlock the achievement id, 2 the leaderboard screen of id, 3 reveal the achievement id,
 * 4 the achievements screen, 5 the current player, 6 load the achievements, 8 the sign-in check.
 */
public final class LeaderboardRemoteCall implements RemoteCall, ApiRequest {
    public final String id;
    public final int kind;

    public LeaderboardRemoteCall(String id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void accept(Object client, Object callback) {
        ClientBase clientBase = (ClientBase) client;
        ResultDispatcher dispatcher = (ResultDispatcher) callback;
        switch (kind) {
            case 1:
                new LeaderboardIntentRequest(id, 0).accept(client, callback);
                return;
            case 2:
            case 4:
                // The screens are a stand-in activity; the leaderboard's carries its id.
                if (PlayGamesService.of(clientBase.context).playerId == null) {
                    TaskUtils.reportFailure(dispatcher);
                    return;
                }
                Intent intent = new Intent(clientBase.context, PlayGamesAppShortcutsActivity.class);
                if (kind == 2) {
                    intent.putExtra("leaderboardId", id);
                }
                dispatcher.setResult(intent);
                return;
            default:
                GamesServiceProxy service = clientBase.getService();
                Parcel parcel = service.obtainParcel();
                IoUtils.writeCallback(parcel, new ResultCallbackWrapper(kind, dispatcher));
                parcel.writeString(id);
                // The stand-in's own transactions are numbered 5100 + kind.
                service.transact(parcel, 5100 + kind);
        }
    }

    @Override
    public Task buildRequest(ApiClient apiClient) {
        TaskApiCallBuilder builder = TaskApiCallBuilder.newBuilder();
        builder.remoteCall = this;
        return apiClient.enqueue(1, builder.build());
    }
}
