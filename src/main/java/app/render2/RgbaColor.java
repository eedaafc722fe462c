/*
 * Immutable colour whose channels are stored as floats from 0 to 1, built from 0-255 components or
 * from a packed Android colour int. toFloats flattens an array of them into the layout
 * Material.setColorBuffer takes.
 */
package app.render2;

import android.graphics.Color;

public final class RgbaColor {
    public final float red;
    public final float green;
    public final float blue;
    public final float alpha;

    public RgbaColor(int red, int green, int blue, int alpha) {
        // Example: 255 gives 1.0 and 51 gives 0.2; inputs outside 0 to 255 are not clamped.
        this.red = red / 255.0f;
        this.green = green / 255.0f;
        this.blue = blue / 255.0f;
        this.alpha = alpha / 255.0f;
    }

    public RgbaColor(int red, int green, int blue) {
        // Leaving out alpha means fully opaque.
        this(red, green, blue, 255);
    }

    public RgbaColor(int color) {
        this(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
    }

    /** The colours as RGBA floats, four a colour, in order (a colour buffer for GL). */
    public static float[] toFloats(RgbaColor[] colors) {
        // Example: two colours give eight floats, and the second colour starts at index 4.
        float[] values = new float[colors.length * 4];
        for (int index = 0; index < colors.length; index++) {
            values[index * 4] = colors[index].red;
            values[index * 4 + 1] = colors[index].green;
            values[index * 4 + 2] = colors[index].blue;
            values[index * 4 + 3] = colors[index].alpha;
        }
        return values;
    }
}
