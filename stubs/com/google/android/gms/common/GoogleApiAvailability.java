// Stand-in for Google Play services: the Play services availability check.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GoogleApiAvailability {
    /** The version of Play services the app is built for. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * The status of Play services: 0, available, as the stand-in always is.
     */
    public int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
        // This stub always returns 0, unlike Play services, which checks the installed services
        // first.
        return 0;
    }

    /**
     * The dialog that explains a status other than 0.
     */
    public Dialog getErrorDialog(Activity activity, int status, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services are not available (" + status + ")").setOnCancelListener(cancelListener).create();
    }
}
