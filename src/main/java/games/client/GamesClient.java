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
import core.ToStringHelper;
import support.AchievementIds;
import tasks.Task;

public final class GamesClient extends ApiClient {
    public static final ToStringHelper GAMES_API;
    public static final ToStringHelper GAMES_CONNECT_API;
    public final int type;

    static {
        ClientFactory clientFactory = new ClientFactory(1);
        AchievementIds achievementIds = new AchievementIds(29);
        GAMES_API = new ToStringHelper("Games.API", clientFactory, achievementIds);
        AchievementIds achievementIds2 = new AchievementIds(29);
        ClientFactory clientFactory2 = new ClientFactory(2);
        GAMES_CONNECT_API = new ToStringHelper("GamesConnect.API", clientFactory2, achievementIds2);
    }

    public GamesClient(Context context, PlayGamesAppShortcutsActivity asacActivity, ToStringHelper api, ClientSettingsBuilder settings, ConnectionCallbacks connectionCallbacks, int type) {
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

    /**
     * Reusable sessions enqueue with mode 1, others with mode 2; the same flag is also stored on
     * the call.
     */
    public final Task requestSession(SessionRequest config, boolean canReuseSession) {
        TaskApiCallBuilder remoteCall = TaskApiCallBuilder.newBuilder();
        remoteCall.remoteCall = new ToStringHelper(this, 7, config);
        remoteCall.featureId = 6737;
        remoteCall.flag = canReuseSession;
        TaskApiCallBuilder build = remoteCall.build();
        if (canReuseSession) {
            return enqueue(1, build);
        }
        return enqueue(2, build);
    }
}
