// Stand-in for Google Play services: the window a request's pop-ups would show in.
package games.client;

import android.os.Bundle;
import android.os.IBinder;

public final class ClientInfo {
    public final IBinder binder;

    public ClientInfo(IBinder binder) {
        this.binder = binder;
    }

    public Bundle getExtras() {
        return new Bundle();
    }
}
