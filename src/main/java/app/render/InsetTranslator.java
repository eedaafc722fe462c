package app.render;

import anim.Interpolation;
import insets.InsetItem;
import insets.InsetState;

import android.view.View;

import java.util.List;

public final class InsetTranslator {
	public int maxOffset;
	public int gravity;
	public Object returnButton;
	public Object target;
	public Object game;

	/**
	 * Only the first item whose type has bit 0b1000 set moves the target; progress 0 gives
	 * maxOffset, progress 1 gives 0.
	 */
	public final void applyInsets(InsetState insets, List<InsetItem> items) {
		for (InsetItem i : items) {
			int insetMask = i.impl.type();
			if ((insetMask & 0b1000) != 0) {
				float offset = Interpolation.lerp(maxOffset, 0, i.impl.progress());
				((View) target).setTranslationY(offset);
				break;
			}
		}
	}
}
