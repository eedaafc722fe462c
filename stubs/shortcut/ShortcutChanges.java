// Stand-in for Google Play services: the changes to the Play Games app shortcuts of one update.
package shortcut;

import java.util.List;

public final class ShortcutChanges {
    public List removedIds;
    public List addedShortcuts;
    public List disabledIds;
    public List enabledIds;
}
