/*
 * Mutable 2D point stored as floats; Mesh.setVertices packs these into vertex data.
 */
package app.render2;

public final class Vector2 {
    public float x;
    public float y;

    public Vector2() {
    }

    public Vector2(float x, float y, int ignored) {
        this.x = x;
        this.y = y;
    }

    public Vector2(double x, double y) {
        // Doubles are narrowed to float and may lose precision.
        this((float) x, (float) y, 0);
    }
}
