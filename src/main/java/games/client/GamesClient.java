/*
 * ApiClient for the games service. The static block builds two Api descriptors, GAMES_API and
 * GAMES_CONNECT_API, which differ in name and factory argument and share ClientKey(29). type is
 * kept per instance, and getClientSettings returns the parent's settings. requestSession wraps a
 * session request in a task call with feature id 6737 and enqueues it.
 */
package games.client;

import android.content.Context;

import com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity;

import api.ApiClient;
import api.ClientSettingsBuilder;
import api.ConnectionCallbacks;
import app.data.ClientOptions;
import api.ClientSettings;
import app.packet.SessionRequest;
import calls.TaskApiCallBuilder;
import core.ClientFactory;
import core.Api;
import support.ClientKey;
import tasks.Task;

public final class GamesClient extends ApiClient {
    public static final Api GAMES_API;
    public static final Api GAMES_CONNECT_API;
    public final int type;

    static {
        GAMES_API = new Api("Games.API", new ClientFactory(1), new ClientKey(29));
        GAMES_CONNECT_API = new Api("GamesConnect.API", new ClientFactory(2), new ClientKey(29));
    }

    public GamesClient(Context context, PlayGamesAppShortcutsActivity asacActivity, Api api, ClientSettingsBuilder settings, ConnectionCallbacks connectionCallbacks, int type) {
        super(context, asacActivity, api, settings, connectionCallbacks);
        this.type = type;
    }

    @Override
    public ClientSettings getClientSettings() {
        if (this.type != 0) {
            return super.getClientSettings();
        }
        ClientSettings clientSettings = super.getClientSettings();
        ClientSettingsBuilder clientSettingsBuilder = this.settingsBuilder;
        if (clientSettingsBuilder != null) {
            ClientOptions clientOptions = (ClientOptions) clientSettingsBuilder;
        }
        return clientSettings;
    }

    public final Task requestSession(SessionRequest config, boolean canReuseSession) {
        TaskApiCallBuilder builder = TaskApiCallBuilder.newBuilder();
        // The remote call is an Api built from this client, the constant 7 and the session
        // request.
        builder.remoteCall = new Api(this, 7, config);
        builder.featureId = 6737;
        builder.flag = canReuseSession;
        TaskApiCallBuilder call = builder.build();
        // canReuseSession is stored on the call and also picks the enqueue code: true uses 1,
        // false uses 2.
        if (canReuseSession) {
            return enqueue(1, call);
        }
        return enqueue(2, call);
    }
}
