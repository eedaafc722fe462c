// Stand-in for Google Play services: the package-manager wrapper that PackageManagerHolder keeps.
package common;

import android.content.Context;

public final class PackageManagerWrapper {
    public final Context context;

    public PackageManagerWrapper(Context context, int kind) {
        this.context = context;
    }
}
