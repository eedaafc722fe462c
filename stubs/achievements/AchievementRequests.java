// Stand-in for Google Play services: the achievement requests.
package achievements;

import games.client.LeaderboardRemoteCall;

public final class AchievementRequests {
    // Its result is the Intent of the achievements screen.
    public static final LeaderboardRemoteCall showIntent = new LeaderboardRemoteCall(null, 4);
}
