// Stand-in for Google Play services: the Play services availability check (the launcher names it
// m0.d_2; c_2 is its instance).
package m0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class d_2 {
    public static final d_2 c_2 = new d_2();

    /**
     * The status of Play services: 0, available, as the stand-in always is.
     */
    public int b(Context context, int minimumVersion) {
        return 0;
    }

    /**
     * The dialog that explains a status other than 0.
     */
    public Dialog c(Activity activity, int status, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services are not available (" + status + ")").setOnCancelListener(cancelListener).create();
    }
}
