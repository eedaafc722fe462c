// Stand-in for Google Play services: the player requests.
package requests;

import games.client.LeaderboardRemoteCall;

public final class PlayerRequests {
    // Its result is the signed-in Player.
    public static final LeaderboardRemoteCall CURRENT_PLAYER = new LeaderboardRemoteCall(null, 5);
}
