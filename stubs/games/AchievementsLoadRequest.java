// Stand-in for Google Play services: loads the player's achievements.
package games;

import api.ApiClient;
import games.client.ApiRequest;
import games.client.LeaderboardRemoteCall;
import tasks.Task;

/**
 * Its result is a ValueHolder of the AchievementBuffer; the service holds no cache, so
 * forceReload changes nothing.
 */
public final class AchievementsLoadRequest implements ApiRequest {
    public final boolean forceReload;

    public AchievementsLoadRequest(boolean forceReload) {
        this.forceReload = forceReload;
    }

    @Override
    public Task buildRequest(ApiClient apiClient) {
        return new LeaderboardRemoteCall(null, 6).buildRequest(apiClient);
    }
}
