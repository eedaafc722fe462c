// Stand-in for Google Play services: the stored Google sign-in (account and its options).
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

public final class SignInStorage {
    public static SignInStorage instance;
    public final ReentrantLock lock = new ReentrantLock();
    public final SharedPreferences preferences;

    public SignInStorage(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static synchronized SignInStorage getInstance(Context context) {
        if (instance == null) {
            instance = new SignInStorage(context.getApplicationContext());
        }
        return instance;
    }

    public static String storageKey(String prefix, String id) {
        return prefix + ":" + id;
    }

    /**
     * The id of the default account, null when none is stored.
     */
    public String loadDefaultAccount() {
        return getString("defaultGoogleSignInAccount");
    }

    public String getString(String key) {
        lock.lock();
        try {
            return preferences.getString(key, null);
        } finally {
            lock.unlock();
        }
    }
}
