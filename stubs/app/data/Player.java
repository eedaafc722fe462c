// Stand-in for Google Play services: a Play Games player.
package app.data;

public interface Player {
    String getDisplayName();

    String getPlayerId();
}
