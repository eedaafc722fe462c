// Stand-in for Google Play services: the games client connected to the service.
package app.achievement.service;

import android.content.Context;

import games.client.ClientInfo;
import internal.BaseClient;

public final class ClientBase extends BaseClient {
    // Where the service may show its pop-ups; the stand-in shows none.
    public final ClientInfo info = new ClientInfo(null);

    public ClientBase(Context context) {
        super(context);
    }
}
