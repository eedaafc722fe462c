/*
 * Value object holding the text paint, direction heuristic, break strategy and hyphenation
 * frequency used for text layout. The first constructor also passes these values through a
 * PrecomputedText.Params builder on Q and later; the second copies them out of an existing Params.
 * equals and hashCode read the paint's attributes at call time, so the paint must not change while
 * an instance serves as a map key or set member.
 */
package app.compat;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {
    public final TextPaint paint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDirection, int breakStrategy, int hyphenationFrequency) {
        // A Params object is built only on Q and later; the fields below are set the same way on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TextCompat.buildParams(TextCompat.createParamsBuilder(textPaint)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(textDirection));
        }
        this.paint = textPaint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams params = (TextLayoutParams) other;
        // The int fields are compared first, then each paint attribute that affects measuring;
        // TextUtils.equals treats two null font feature settings as equal.
        if (this.breakStrategy != params.breakStrategy || this.hyphenationFrequency != params.hyphenationFrequency || this.paint.getTextSize() != params.paint.getTextSize() ||
                this.paint.getTextScaleX() != params.paint.getTextScaleX() || this.paint.getTextSkewX() != params.paint.getTextSkewX()
                || this.paint.getLetterSpacing() != params.paint.getLetterSpacing() || !TextUtils.equals(this.paint.getFontFeatureSettings(), params.paint.getFontFeatureSettings()) ||
                this.paint.getFlags() != params.paint.getFlags() || !this.paint.getTextLocales().equals(params.paint.getTextLocales())
                || this.paint.isElegantTextHeight() != params.paint.isElegantTextHeight()) {
            return false;
        }
        // A null typeface equals only another null typeface.
        Typeface typeface = this.paint.getTypeface();
        if (typeface == null) {
            if (params.paint.getTypeface() != null) {
                return false;
            }
        } else if (!typeface.equals(params.paint.getTypeface())) {
            return false;
        }
        // Direction heuristics are compared by reference, not with equals.
        return this.textDirection == params.textDirection;
    }

    /**
     * Every value hashed here is also compared by equals, elegantTextHeight included.
     */
    public int hashCode() {
        // Font feature settings take part in equals but not in this hash, which still keeps equal
        // objects hashing alike.
        return Objects.hash(
                this.paint.getTextSize(),
                this.paint.getTextScaleX(),
                this.paint.getTextSkewX(),
                this.paint.getLetterSpacing(),
                this.paint.getFlags(),
                this.paint.getTextLocales(),
                this.paint.getTypeface(),
                this.paint.isElegantTextHeight(),
                this.textDirection,
                this.breakStrategy,
                this.hyphenationFrequency
        );
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("textSize=").append(this.paint.getTextSize());
        builder.append(", textScaleX=").append(this.paint.getTextScaleX());
        builder.append(", textSkewX=").append(this.paint.getTextSkewX());
        builder.append(", letterSpacing=").append(this.paint.getLetterSpacing());
        builder.append(", elegantTextHeight=").append(this.paint.isElegantTextHeight());
        builder.append(", textLocale=").append(this.paint.getTextLocales());
        builder.append(", typeface=").append(this.paint.getTypeface());
        // Font variation settings exist only from O on, so they are printed only there; equals and
        // hashCode ignore them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.append(", variationSettings=").append(this.paint.getFontVariationSettings());
        }
        builder.append(", textDir=").append(this.textDirection);
        builder.append(", breakStrategy=").append(this.breakStrategy);
        builder.append(", hyphenationFrequency=").append(this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Copies the four values straight from Params, without the builder step the other constructor
     * runs.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }
}
