/*
 * Static wrappers for building PrecomputedText parameters and for marking a view as an
 * accessibility heading.
 */
package app.compat;

import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.View;

public abstract class TextCompat {

    /**
     * Callers chain break strategy, hyphenation frequency and text direction onto this builder
     * before passing it to buildParams.
     */
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    public static void setAccessibilityHeading(View view) {
        view.setAccessibilityHeading(true);
    }
}
