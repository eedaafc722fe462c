/*
 * Pairs a success flag with the result intent that IntentResultReceiver passes to its dispatcher.
 */
package app.result;

import android.content.Intent;

public final class ActivityResult {
    public final Intent intent;
    public final boolean succeeded;

    public ActivityResult(boolean succeeded, Intent intent) {
        this.succeeded = succeeded;
        this.intent = intent;
    }
}
