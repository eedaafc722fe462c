package app.render;

/**
 * Holds a counter, a scale and elapsed time in nanoseconds, all starting at zero.
 */
public final class GameTimer {
    public int count;
    public float scale;
    public long elapsedNanos;
}
