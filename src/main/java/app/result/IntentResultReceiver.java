/*
 * Turns a result delivered to this ResultReceiver, handled through a main-looper handler, into an
 * ActivityResult and passes it to its dispatcher. Success means the code equals
 * Activity.RESULT_OK. The intent comes from the bundle's "resultData" entry.
 */
package app.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import app.looper.MainLooperHandler;
import tasks.ResultDispatcher;

public final class IntentResultReceiver extends ResultReceiver {
    public final ResultDispatcher dispatcher;

    public IntentResultReceiver() {
        super(new MainLooperHandler(Looper.getMainLooper(), 2));

        this.dispatcher = new ResultDispatcher();
    }

    @Override
    public final void onReceiveResult(int code, Bundle bundle) {
        super.onReceiveResult(code, bundle);
        boolean success = code == Activity.RESULT_OK;
        Intent intent = bundle == null ? new Intent() : bundle.getParcelable("resultData");
        // A missing bundle or entry becomes an empty Intent, so the result never carries a null
        // intent.
        intent = intent == null ? new Intent() : intent;
        // Both branches pass the same intent; only the flag differs.
        ActivityResult result = success ? new ActivityResult(true, intent) : new ActivityResult(false, intent);
        dispatcher.setResult(result);
    }
}
