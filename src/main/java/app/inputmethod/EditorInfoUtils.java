/*
 * Stores surrounding text and selection positions in an EditorInfo's extras under the
 * EditorInfoCompat keys, with cursorPosition under the selection-head key and anchorPosition under
 * the selection-end key.
 */
package app.inputmethod;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoUtils
{
	public static final String[] EMPTY = new String[0];

	public static void setSurroundingText(EditorInfo editorInfo, CharSequence surroundingText, int cursorPosition, int anchorPosition) {
		// Extras are created on demand, so the puts below never hit a null bundle.
		if (editorInfo.extras == null) {
			editorInfo.extras = new Bundle();
		}
		CharSequence content = null;
		if (surroundingText != null) {
			// The text is copied together with its spans, so later changes to the caller's text do
			// not alter the stored value; null text is stored as null.
			content = new SpannableStringBuilder(surroundingText);
		}
		editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", content);
		editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", cursorPosition);
		editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", anchorPosition);
	}
}
