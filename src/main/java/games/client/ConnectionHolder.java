/*
 * Holds one GameHost reference, fixed at construction.
 */
package games.client;

public final class ConnectionHolder {
    public final GameHost client;

    public ConnectionHolder(GameHost client) {
        this.client = client;
    }
}
