package app.launch;

/**
 * One sprite of the launcher's scene: a piece of a level tile on the carousel ring, or a falling
 * background piece.
 */
public final class GameObject {
    public float x, y, z;
    public float vy;
    public float angleX, angleY, angleZ;
    public float spinX, spinY, spinZ;
    /** Frames before appearing (negative) or since retiring. */
    public int timer;
    /** 1 waiting to appear, 2 shown, 3 retiring. */
    public int state;
    /** The piece type drawn. */
    public int shape;
    public boolean marked;
    public float size;
    /** Index into the carousel's particle colours, or -1 to colour by style. */
    public int colorIndex;
    /** The piece's colour index in the game's palette. */
    public int style;
}
