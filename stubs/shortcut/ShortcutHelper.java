// Stand-in for Google Play services: adds Play Games app shortcuts through the ShortcutManager.
package shortcut;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

public final class ShortcutHelper {
    public static void addShortcuts(ShortcutManager manager, List<ShortcutInfo> shortcuts) {
        manager.addDynamicShortcuts(shortcuts);
    }
}
