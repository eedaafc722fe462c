/*
 * A single shared options value whose equality depends only on its type, not on any state. Every
 * instance returns the same hash code.
 */
package app.auth;

import java.util.Arrays;

import common.Preconditions;

import api.ClientSettingsBuilder;

public final class DefaultAuthOptions implements ClientSettingsBuilder {
    public static final DefaultAuthOptions INSTANCE = new DefaultAuthOptions();

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DefaultAuthOptions)) {
            return false;
        }
        // Each comparison passes the same pair of nulls, so the outcome is the same for every
        // DefaultAuthOptions argument.
        if (Preconditions.equal(null, null) && Preconditions.equal(null, null) && Preconditions.equal(null, null) && Preconditions.equal(null, null) && Preconditions.equal(null, null)) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes a fixed array of constants, so every instance gives an identical value,
        // consistent with equals.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
