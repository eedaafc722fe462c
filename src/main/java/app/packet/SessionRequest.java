/*
 * Carries a name and version that serve both as PacketSocket configuration, supplying the hello's
 * name and version, and as a remote call to a games service. buildRequest enqueues a copy as the
 * remote call of a task API call with feature id 6696. accept writes a callback wrapper, the name,
 * the version, the client's binder and extras into a parcel and transacts it with code 5025. A
 * SecurityException during that call is reported as a failure to the dispatcher.
 */
package app.packet;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import app.achievement.service.GamesServiceProxy;
import app.achievement.service.ClientBase;
import app.achievement.service.ResultCallbackWrapper;
import api.ApiClient;
import calls.TaskApiCallBuilder;
import remote.RemoteCall;
import app.data.TaskUtils;
import tasks.ResultDispatcher;
import tasks.Task;
import games.client.ApiRequest;
import games.client.ClientInfo;
import games.client.IoUtils;

public final class SessionRequest implements ApiRequest, RemoteCall {
    public final String name;
    public int version;

    public SessionRequest(String name, int version) {
        this.name = name;
        this.version = version;
    }

    /**
     * The version defaults to 1.
     */
    public SessionRequest(String name) {
        this.version = 1;
        this.name = name;
    }

    @Override
    public final void accept(Object ctx, Object callback) {
        // ctx must be a ClientBase and callback a ResultDispatcher, or the casts throw
        // ClassCastException.
        ResultDispatcher dispatcher = (ResultDispatcher) callback;
        ClientBase client = (ClientBase) ctx;
        ResultCallbackWrapper wrapper = new ResultCallbackWrapper(2, dispatcher);
        try {
            GamesServiceProxy service = client.getService();
            ClientInfo clientInfo = client.info;
            IBinder binder = clientInfo.binder;
            Bundle extras = clientInfo.getExtras();
            Parcel parcel = service.obtainParcel();
            // Parcel order: callback wrapper, name, version, binder, extras.
            IoUtils.writeCallback(parcel, wrapper);
            parcel.writeString(this.name);
            parcel.writeInt(this.version);
            parcel.writeStrongBinder(binder);
            IoUtils.writeParcelable(parcel, extras);
            service.transact(parcel, 5025);
        } catch (SecurityException e) {
            TaskUtils.reportFailure(dispatcher);
        }
    }

    @Override
    public final Task buildRequest(ApiClient client) {
        TaskApiCallBuilder builder = TaskApiCallBuilder.newBuilder();
        // The copy takes the current version value, so later changes to this object's mutable
        // version do not reach the queued call.
        builder.remoteCall = new SessionRequest(name, version);
        builder.featureId = 6696;
        return client.enqueue(1, builder.build());
    }
}
