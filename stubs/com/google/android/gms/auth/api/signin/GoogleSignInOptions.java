// Stand-in for Google Play services: the options of a Google sign-in.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInOptions {
    public final JSONObject json;

    public GoogleSignInOptions(JSONObject json) {
        this.json = json;
    }

    /**
     * Reads options stored as JSON.
     */
    public static GoogleSignInOptions fromJson(String json) throws JSONException {
        return new GoogleSignInOptions(new JSONObject(json));
    }
}
