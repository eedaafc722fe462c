/*
 * Forwards accessibility node-provider calls to an ExploreByTouchHelper host. performAction turns
 * the focus and clear-focus actions into the host's keyboard-focus requests. findFocus asks the
 * host which virtual view holds accessibility or keyboard focus and builds the node for that view.
 * Focus state lives in the host, and this provider keeps none of its own.
 */
package app.accessibility;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import android.os.Bundle;

/**
 * Routes accessibility calls for a chip's virtual views to its ExploreByTouchHelper host.
 */
public final class ChipAccessibilityHelper extends AccessibilityNodeProviderCompat {
    /**
     * Owns the virtual views and their focus state; every call here reads or changes focus through
     * it.
     */
    public final ExploreByTouchHelper host;

    public ChipAccessibilityHelper(ExploreByTouchHelper host) {
        super();
        this.host = host;
    }

    @Override // androidx.core.view.accessibility.AccessibilityNodeProviderCompat
    public final boolean performAction(int virtualViewId, int action, Bundle bundle) {
        // ACTION_FOCUS requests keyboard focus and ACTION_CLEAR_FOCUS clears it; every other action is
        // not handled here.
        if (action != AccessibilityNodeInfoCompat.ACTION_FOCUS) {
            if (action != AccessibilityNodeInfoCompat.ACTION_CLEAR_FOCUS) {
                if (action != AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS) {
                    if (action != AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
                        return false;
                    }
                }
                return false;
            }
            // Passes back the host's result, so the caller learns whether focus actually left that
            // virtual view.
            return this.host.clearKeyboardFocusForVirtualView(virtualViewId);
        }
        // Passes back the host's result, so the caller learns whether that virtual view actually
        // took keyboard focus.
        return this.host.requestKeyboardFocusForVirtualView(virtualViewId);
    }

    @Override // androidx.core.view.accessibility.AccessibilityNodeProviderCompat
    public final AccessibilityNodeInfoCompat findFocus(int focus) {
        int virtualViewId;
        // FOCUS_ACCESSIBILITY reads accessibility focus; every other value reads keyboard focus.
        if (focus == AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY) {
            virtualViewId = this.host.getAccessibilityFocusedVirtualViewId();
        } else {
            virtualViewId = this.host.getKeyboardFocusedVirtualViewId();
        }
        // Integer.MIN_VALUE is the helper's id for no focused virtual view, so null tells the
        // caller that nothing holds that focus.
        if (virtualViewId == Integer.MIN_VALUE) {
            return null;
        }
        // Builds the node for the focused virtual view id through this provider.
        return createAccessibilityNodeInfo(virtualViewId);
    }
}
