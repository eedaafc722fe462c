// Stand-in for Google Play services: binds a service with an executor (API 29).
package compat;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.concurrent.Executor;

public final class BindHelper {
    public static boolean bindService(Context context, Intent intent, Executor executor, ServiceConnection connection) {
        return context.bindService(intent, 4225, executor, connection);
    }
}
