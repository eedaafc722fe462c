/*
 * Wraps a binder as a GamesService, passing binder, descriptor and integer unchanged.
 */
package app.core;

import android.os.IBinder;

import ipc.GamesService;

public final class StatusCallbackStub extends GamesService {
    public StatusCallbackStub(IBinder binder, String descriptor, int i) {
        super(binder, descriptor, i);
    }
}
