// Stand-in for Google Play services: a client of one API that runs calls on the service.
package api;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity;

import app.achievement.service.ClientBase;
import calls.TaskApiCallBuilder;
import core.Api;
import tasks.ResultDispatcher;
import tasks.Task;

public class ApiClient {
    public final Context context;
    public final ClientSettingsBuilder settingsBuilder;

    public ApiClient(Context context, PlayGamesAppShortcutsActivity activity, Api api, ClientSettingsBuilder settingsBuilder, ConnectionCallbacks connectionCallbacks) {
        this.context = context;
        this.settingsBuilder = settingsBuilder;
    }

    public ClientSettings getClientSettings() {
        return new ClientSettings();
    }

    /**
     * Runs the call at once on a connection to the in-memory service; the returned task is
     * complete when this returns.
     */
    public Task enqueue(int mode, TaskApiCallBuilder call) {
        ResultDispatcher dispatcher = new ResultDispatcher();
        try {
            call.remoteCall.accept(new ClientBase(context), dispatcher);
        } catch (RemoteException e) {
            dispatcher.setException(e);
        }
        return dispatcher.task;
    }
}
