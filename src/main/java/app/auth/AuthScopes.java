/*
 * Holds one ClientFactory, built with argument 3 when the class loads and shared through
 * CLIENT_FACTORY.
 */
package app.auth;

import core.ClientFactory;

import com.google.android.gms.common.api.Scope;

public abstract class AuthScopes {
    public static final ClientFactory CLIENT_FACTORY;

    static {
        CLIENT_FACTORY = new ClientFactory(3);
        new Scope("profile", 1);
        new Scope("email", 1);
    }
}
