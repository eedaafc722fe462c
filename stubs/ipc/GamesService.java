// Stand-in for Google Play services: the client side of the games service's binder interface.
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class GamesService implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public GamesService(IBinder remote, String descriptor, int i) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Sends the request; the service answers through the callback binder written into it.
     */
    public void transact(Parcel data, int code) {
        try {
            remote.transact(code, data, null, 0);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
        }
    }
}
