// Stand-in for Google Play services: the sign-in client.
package games.client;

import java.util.concurrent.atomic.AtomicReference;

import app.achievement.service.ClientBase;
import tasks.ResultDispatcher;
import tasks.Task;

public final class GamesSignInClient {
    public final GamesClient client;
    public final AtomicReference resultDispatcher = new AtomicReference(new ResultDispatcher());

    public GamesSignInClient(GamesClient client) {
        this.client = client;
    }

    /**
     * The silent sign-in check: completes with BooleanFlag TRUE when a player is signed in, FALSE
     * otherwise.
     */
    public static Task signIn(GamesClient client, ResultDispatcher resultDispatcher) {
        new LeaderboardRemoteCall(null, 8).accept(new ClientBase(client.context), resultDispatcher);
        return resultDispatcher.task;
    }
}
