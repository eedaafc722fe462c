/*
 * Holds one color fade and mixes its two ARGB colors for the current step.
 */
package app.game;

import android.graphics.Color;

public final class CellAnimation {
    public int startColor;
    public int endColor;
    public int elapsed;
    public int duration;

    // Mixes start and end color by the share of the animation still left.
    public final int blend() {
        if (this.elapsed <= 0) {
            return this.endColor;
        }
        int alpha = (Color.alpha(this.startColor) * this.elapsed) / this.duration;
        int endAlpha = Color.alpha(this.endColor);
        int mixedAlpha = alpha + ((endAlpha * (this.duration - this.elapsed)) / this.duration);
        int red = (Color.red(this.startColor) * this.elapsed) / this.duration;
        int endRed = Color.red(this.endColor);
        int mixedRed = red + ((endRed * (this.duration - this.elapsed)) / this.duration);
        int green = (Color.green(this.startColor) * this.elapsed) / this.duration;
        int endGreen = Color.green(this.endColor);
        int mixedGreen = green + ((endGreen * (this.duration - this.elapsed)) / this.duration);
        int blue = (Color.blue(this.startColor) * this.elapsed) / this.duration;
        int endBlue = Color.blue(this.endColor);
        return Color.argb(mixedAlpha, mixedRed, mixedGreen, blue + ((endBlue * (this.duration - this.elapsed)) / this.duration));
    }
}
