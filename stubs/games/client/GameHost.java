// Stand-in for Google Play services: runs requests for the achievements, leaderboards, players
// and snapshots clients.
package games.client;

import tasks.Task;

public final class GameHost {
    public final GamesSignInClient api;

    public GameHost(GamesSignInClient api) {
        this.api = api;
    }

    public Task execute(ApiRequest request) {
        return request.buildRequest(api.client);
    }
}
