package app.game;

/**
 * Adds levelCount, starting at 5, and timeLimit, starting at 300: the ticks an effect lives.
 */
public final class Effect extends Particle {
    public int levelCount = 5;
    public int timeLimit = 300;

    public Effect() {
        ttl = timeLimit;
    }
}
