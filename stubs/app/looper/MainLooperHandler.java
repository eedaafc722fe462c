// Stand-in for Google Play services: a Handler on the given looper.
package app.looper;

import android.os.Handler;
import android.os.Looper;

public final class MainLooperHandler extends Handler {
    public MainLooperHandler(Looper looper, int kind) {
        super(looper);
    }
}
