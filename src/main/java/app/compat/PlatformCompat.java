/*
 * Static helpers, each forwarding to a single platform call for notification channels, vibration,
 * a configuration's color mode or canvas clipping.
 */
package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.VibrationEffect;

public abstract class PlatformCompat {
    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been registered yet.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        // Uses the same id that getAvailabilityChannel looks up, so a channel made here is found
        // there once registered with a NotificationManager, which this method does not do.
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static VibrationEffect createOneShotVibration(long duration) {
        return VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void setColorMode(Configuration configuration, int mode) {
        configuration.colorMode = mode;
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }
}
