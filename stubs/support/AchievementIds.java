// Stand-in for Google Play services: the key of one API's clients.
package support;

public final class AchievementIds {
    public final int id;

    public AchievementIds(int id) {
        this.id = id;
    }
}
