/*
 * Holds settings shared with GameThread and, during inset animations, slides targetView vertically
 * from maxOffset toward zero as the first animation with mask bit 0b1000 progresses.
 */
package app.render;

import android.animation.FloatEvaluator;
import android.view.View;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

public final class InsetTranslator {
	public int maxOffset;
	public int gravity;
	public Object returnButton;
	public Object targetView;
	public Object game;

	public final void applyInsets(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> items) {
		for (WindowInsetsAnimationCompat i : items) {
			int insetMask = i.getTypeMask();
			if ((insetMask & 0b1000) != 0) {
				// Fraction 0 gives maxOffset, 1 gives 0; maxOffset 200 at fraction 0.25 gives 150.
				float offset = new FloatEvaluator().evaluate(i.getInterpolatedFraction(), maxOffset, 0);
				((View) targetView).setTranslationY(offset);
				break;
			}
		}
	}
}
