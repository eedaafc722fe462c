/*
 * Binder interface delivering status values through two receive callbacks.
 */
package app.core;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface StatusCallback extends IInterface {
    public void onStatusReceived(Status status);

    public void onStatusResult(Status status);
}
