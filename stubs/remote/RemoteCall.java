// Stand-in for Google Play services: the call a request makes on the connected service.
package remote;

import android.os.RemoteException;

public interface RemoteCall {
    /**
     * client is the connected ClientBase, callback the ResultDispatcher that completes the task.
     */
    void accept(Object client, Object callback) throws RemoteException;
}
