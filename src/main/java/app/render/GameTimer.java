package app.render;

/**
 * Holds a counter, a scale and elapsed time in nanoseconds, all starting at zero.
 * As the frame counter: frames() counts a frame, and once a second scale becomes the frames per
 * second.
 */
public final class GameTimer {
    public int count;
    public float scale;
    public long elapsedNanos;

    public final void frames() {
        long now = System.nanoTime();
        if (elapsedNanos == 0L) {
            elapsedNanos = now;
            return;
        }
        count++;
        long span = now - elapsedNanos;
        if (span >= 1000000000L) {
            scale = count * 1.0E9f / span;
            count = 0;
            elapsedNanos = now;
        }
    }
}
