// Stand-in for Google Play services: a client connected to the service.
package internal;

import android.content.Context;

import app.achievement.service.GamesServiceProxy;
import games.client.PlayGamesService;

public class BaseClient {
    public final Context context;

    public BaseClient(Context context) {
        this.context = context;
    }

    /**
     * The proxy through which requests reach the in-memory service of this application.
     */
    public GamesServiceProxy getService() {
        return new GamesServiceProxy(PlayGamesService.of(context), PlayGamesService.DESCRIPTOR, 0);
    }
}
