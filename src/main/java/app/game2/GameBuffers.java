package app.game2;

/**
 * Plain holder for a scale factor and parallel coordinate and angle arrays.
 */
public final class GameBuffers {
    public float scale;
    public float[] xs;
    public float[] ys;
    public float[] angles;
}
