/*
 * Binds to and unbinds from Android services. bind looks up the package of the intent's explicit
 * component and refuses, with a warning and false, when that package is marked stopped; otherwise
 * it binds through an executor-based helper on Android Q and newer, or through
 * Context.bindService. unbind swallows the exceptions an unmatched or dead connection can raise,
 * so callers can unbind unconditionally.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

import common.PackageManagerWrapper;

import compat.BindHelper;

import emoji.PackageManagerHolder;

import service.ServiceConnectionListener;

public final class ConnectionTracker {
    public static volatile ConnectionTracker instance;
    public static final Object lock = new Object();

    /**
     * Returns whether the bind request was accepted. Implicit intents, which have no component,
     * skip the stopped check. A package that can't be found leaves applicationInfo null, is
     * treated as not stopped and is still bound.
     */
    public final boolean bind(Context context, String callerName, Intent intent, ServiceConnectionListener serviceConnectionListener, Executor executor) {
        ApplicationInfo applicationInfo;
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            PackageManagerWrapper wrapper = PackageManagerHolder.getPackageManagerWrapper(context);
            try {
                applicationInfo = wrapper.context.getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                applicationInfo = null;
            }
            // Refuse to bind to a package that is in the stopped state
            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                return false;
            }
        }
        // Below SDK Q, or with a null executor, Context.bindService is used with a fixed flag set;
        // otherwise BindHelper binds with the given executor.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || executor == null ? context.bindService(intent, serviceConnectionListener, 4225) : BindHelper.bindService(context, intent, executor, serviceConnectionListener);
    }

    /**
     * Unbinding a connection that was never bound or is already gone throws one of these types;
     * each is ignored, so a repeated unbind is harmless.
     */
    public final void unbind(Context context, ServiceConnectionListener serviceConnection) {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        } catch (NoSuchElementException e) {
        }
    }
}
