package app.game;

import android.graphics.Color;

public final class CellAnimation {
    public int startColor;
    public int endColor;
    public int elapsed;
    public int duration;

    // Mixes start and end color by the share of the animation still left.
    public final int blend() {
        // Returning early also skips the division by duration, which is 0 for a settled color.
        if (this.elapsed <= 0) {
            return this.endColor;
        }
        // Each channel is start*elapsed/duration + end*(duration-elapsed)/duration, using integer
        // division. For example, duration 12, elapsed 3 and red 200 to 40 give 50 + 30 = 80.
        int alpha = (Color.alpha(this.startColor) * this.elapsed) / this.duration;
        int endAlpha = Color.alpha(this.endColor);
        int total = this.duration;
        int mixedAlpha = alpha + ((endAlpha * (total - this.elapsed)) / total);
        int red = (Color.red(this.startColor) * this.elapsed) / this.duration;
        int endRed = Color.red(this.endColor);
        int totalRed = this.duration;
        int mixedRed = red + ((endRed * (totalRed - this.elapsed)) / totalRed);
        int green = (Color.green(this.startColor) * this.elapsed) / this.duration;
        int endGreen = Color.green(this.endColor);
        int totalGreen = this.duration;
        int mixedGreen = green + ((endGreen * (totalGreen - this.elapsed)) / totalGreen);
        int blue = (Color.blue(this.startColor) * this.elapsed) / this.duration;
        int endBlue = Color.blue(this.endColor);
        int totalBlue = this.duration;
        return Color.argb(mixedAlpha, mixedRed, mixedGreen, blue + ((endBlue * (totalBlue - this.elapsed)) / totalBlue));
    }
}
