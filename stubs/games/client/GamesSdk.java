// Stand-in for Google Play services: the entry point of the Play Games SDK.
package games.client;

import android.app.Activity;
import android.content.Context;

public final class GamesSdk {
    public static Context application;

    public static void initialize(Activity activity) {
        application = activity.getApplicationContext();
    }

    public static void checkSession() {
        if (application == null) {
            throw new IllegalStateException("GamesSdk.initialize was not called");
        }
    }

    /**
     * The account the clients are built for: the application that initialized the SDK.
     */
    public static Context getAccount() {
        return application;
    }
}
