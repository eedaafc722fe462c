/*
 * Combines a loader observer that finishes a sign-in activity with its stored result, and a
 * first-strong scan that reports whether text reads right-to-left. Both parts share flag:
 * onChanged sets it, and isRtlText falls back to it when no character decides the direction. The
 * constructor sets mode to 1, so toString delegates to the dispatcher.
 */
package app.compat;

import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import app.core.MultiDispatcher;

/**
 * Observer for a loader's MultiDispatcher callbacks (mode 1), with a first-strong text direction
 * check beside it.
 */
public final class TextDirectionChecker implements Observer {
    public final Object delegate;
    public boolean flag;
    public int mode;

    public boolean defaultIsRtl() {
        return this.flag;
    }

    /**
     * Only the first length characters are scanned, stopping at the first that decides a
     * direction; for "abc" with length 3, 'a' is left-to-right, so the result is false. length
     * must lie between 0 and the sequence length.
     */
    public boolean isRtlText(CharSequence charSequence, int length) {
        if (charSequence == null || length < 0 || charSequence.length() - length < 0) {
            throw new IllegalArgumentException();
        }
        // 0: right-to-left, 1: left-to-right, 2: not decided yet
        int direction = 2;
        for (int i = 0; i < length && direction == 2; i++) {
            char charAt = charSequence.charAt(i);
            byte directionality = Character.getDirectionality(charAt);
            // LEFT_TO_RIGHT and its EMBEDDING/OVERRIDE cases fall through to left-to-right;
            // RIGHT_TO_LEFT, RIGHT_TO_LEFT_ARABIC and the right-to-left EMBEDDING/OVERRIDE give
            // right-to-left; any other value stays undecided.
            if (directionality != Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    direction = 0;
                    continue;
                } else {
                    switch (directionality) {
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                            break;
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                            direction = 0;
                            continue;
                        default:
                            direction = 2;
                            continue;
                    }
                }
            }
            direction = 1;
        }
        if (direction != 0) {
            // Undecided text such as "12 " (digits and spaces) or length 0 returns flag;
            // left-to-right returns false.
            return direction != 1 ? defaultIsRtl() : false;
        }
        return true;
    }

    @Override
    public void onChanged(Object obj) {
        // Once set, any later isRtlText call that finds no strong character reports right-to-left.
        this.flag = true;
        MultiDispatcher multiDispatcher = (MultiDispatcher) this.delegate;
        // Throws NullPointerException here if delegate is null, before the activity is touched.
        multiDispatcher.getClass();
        Void result = (Void) obj;
        // The dispatcher's value must be the SignInHubActivity; its stored result code and data go
        // back to its caller before it finishes.
        SignInHubActivity hub = (SignInHubActivity) multiDispatcher.value;
        hub.setResult(hub.resultCode, hub.resultData);
        hub.finish();
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 1:
                return ((MultiDispatcher) this.delegate).toString();
            default:
                return super.toString();
        }
    }

    public TextDirectionChecker(Loader loader, MultiDispatcher multiDispatcher) {
        this.mode = 1;
        this.flag = false;
        this.delegate = multiDispatcher;
    }
}
