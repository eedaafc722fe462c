package app.auth;

import core.ClientFactory;

import com.google.android.gms.common.api.Scope;

public abstract class AuthScopes {
    public static final ClientFactory SCOPE_HASHER;

    static {
        // Built once when the class loads; the two Scope objects are created but not kept.
        ClientFactory clientFactory = new ClientFactory(3);
        SCOPE_HASHER = clientFactory;
        new Scope("profile", 1);
        new Scope("email", 1);
    }
}
