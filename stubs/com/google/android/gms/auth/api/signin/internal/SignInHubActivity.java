// Stand-in for Google Play services: the sign-in screen, with the result code and data it finishes
// with.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;

public final class SignInHubActivity extends Activity {
    public int resultCode;
    public Intent resultData;
}
