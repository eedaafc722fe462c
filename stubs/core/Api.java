// Stand-in for Google Play services: an API (name, client builder and key), and the remote call
// with which a GamesClient sends a request it was given.
package core;

import android.os.RemoteException;

import remote.RemoteCall;
import support.ClientKey;

public final class Api implements RemoteCall {
    public final String name;
    public final RemoteCall request;

    public Api(String name, ClientFactory clientFactory, ClientKey key) {
        this.name = name;
        this.request = null;
    }

    public Api(Object client, int kind, RemoteCall request) {
        this.name = null;
        this.request = request;
    }

    @Override
    public void accept(Object client, Object callback) throws RemoteException {
        request.accept(client, callback);
    }
}
