/*
 * Wraps an InputConnection so that committed rich content goes to a ContentCommitListener first
 * and reaches the wrapped connection only when the listener returns false.
 */
package app.inputmethod;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.core.MultiDispatcher;
import app.ralvelor.ContentCommitListener;

public final class ContentCommitConnection extends InputConnectionWrapper
{
    public final ContentCommitListener callback;

    public ContentCommitConnection(InputConnection inputConnection, ContentCommitListener callback)
    {
        // The false argument makes the wrapper non-mutable, so its target connection cannot be
        // replaced later.
        super(inputConnection, false);
		this.callback = callback;
    }

	@Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts)
    {
		// InputContentInfo exists only from API 25, so on older platforms, or when the info is
		// null, the listener receives null instead of a wrapped object.
		final MultiDispatcher contentInfo = inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? new MultiDispatcher(7, new InputContentInfoApi25(inputContentInfo)) : null;
		
		if (this.callback.commitContent(contentInfo, flags, opts))
        {
			return true;
		}
		
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
