package app.accessibility;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import android.os.Bundle;

/**
 * Routes accessibility calls for a chip's virtual views to its ExploreByTouchHelper host.
 */
public final class ChipAccessibilityHelper extends AccessibilityNodeProviderCompat {
    public final ExploreByTouchHelper host;

    public ChipAccessibilityHelper(ExploreByTouchHelper host) {
        super();
        this.host = host;
    }

    @Override // androidx.core.view.accessibility.AccessibilityNodeProviderCompat
    public final boolean performAction(int virtualViewId, int action, Bundle bundle) {
        ExploreByTouchHelper chipAccessibilityHelperHost = this.host;
        // Action 1 requests keyboard focus and 2 clears it; every other action is not handled here.
        if (action != 1) {
            if (action != 2) {
                if (action != 64) {
                    if (action != 128) {
                        boolean handled = false;
                        return handled;
                    }
                }
                return false;
            }
            return chipAccessibilityHelperHost.clearKeyboardFocusForVirtualView(virtualViewId);
        }
        return chipAccessibilityHelperHost.requestKeyboardFocusForVirtualView(virtualViewId);
    }

    @Override // androidx.core.view.accessibility.AccessibilityNodeProviderCompat
    public final AccessibilityNodeInfoCompat findFocus(int focus) {
        int virtualViewId;
        ExploreByTouchHelper chipAccessibilityHelperHost = this.host;
        // Focus type 2 reads accessibility focus; every other value reads keyboard focus.
        if (focus == 2) {
            virtualViewId = chipAccessibilityHelperHost.getAccessibilityFocusedVirtualViewId();
        } else {
            virtualViewId = chipAccessibilityHelperHost.getKeyboardFocusedVirtualViewId();
        }
        // Integer.MIN_VALUE means no view holds that focus, so null is returned.
        if (virtualViewId == Integer.MIN_VALUE) {
            return null;
        }
        return createAccessibilityNodeInfo(virtualViewId);
    }
}
