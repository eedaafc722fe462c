// Stand-in for Google Play services: builds the games clients.
package games.client;

import android.content.Context;

import app.auth.DefaultAuthOptions;

public final class GamesClients {
    public static GamesSignInClient create(Context account) {
        return new GamesSignInClient(new GamesClient(account, null, GamesClient.GAMES_API, DefaultAuthOptions.INSTANCE, null, 0));
    }
}
