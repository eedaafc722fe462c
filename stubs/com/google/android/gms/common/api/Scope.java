// Stand-in for Google Play services: an OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {
    public final String scope;

    public Scope(String scope, int version) {
        this.scope = scope;
    }
}
