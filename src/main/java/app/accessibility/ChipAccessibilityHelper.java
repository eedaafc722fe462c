package app.accessibility;

import views.ViewSupport;

import nodes.NodeInfoWrapper;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

import transport.SocketTransport;

/**
 * Routes accessibility calls for a chip's virtual views to its TouchExplorationHelper host.
 */
public final class ChipAccessibilityHelper extends SocketTransport {
    public final TouchExplorationHelper host;

    public ChipAccessibilityHelper(TouchExplorationHelper host) {
        super(5);
        this.host = host;
    }

    @Override // transport.SocketTransport
    public final boolean performAction(int virtualViewId, int action, Bundle bundle) {
        Chip chip;
        TouchExplorationHelper chipAccessibilityHelperHost = this.host;
        View view = chipAccessibilityHelperHost.view;
        // -1 addresses the host view itself.
        if (virtualViewId == -1) {
            WeakHashMap weakHashMap = ViewSupport.viewMap;
            return view.performAccessibilityAction(action, bundle);
        }
        // Action 1 requests keyboard focus and 2 clears it; 64 and 128 set and clear accessibility
        // focus.
        if (action != 1) {
            if (action != 2) {
                if (action != 64) {
                    if (action != 128) {
                        // Every other action assumes the host is a ChipTouchHelper and fails with
                        // a cast error if it is not.
                        chips.ChipTouchHelper chipAccessibilityHelper = (chips.ChipTouchHelper) chipAccessibilityHelperHost;
                        chip = chipAccessibilityHelper.chip;
                        boolean handled = false;
                        // Only click, action 16, is handled; view 0 clicks the chip and view 1
                        // runs the listener in chip.n directly.
                        if (action == 16) {
                            if (virtualViewId == 0) {
                                handled = chip.performClick();
                            } else if (virtualViewId == 1) {
                                boolean clicked;
                                chip.playSoundEffect(0);
                                View.OnClickListener onClickListener = chip.n;
                                if (onClickListener != null) {
                                    onClickListener.onClick(chip);
                                    clicked = true;
                                } else {
                                    clicked = false;
                                }
                                if (chip.y) {
                                    chip.x.q(1, 1);
                                }
                                handled = clicked;
                            }
                        }
                        return handled;
                    } else if (chipAccessibilityHelperHost.accessibilityFocusedVirtualViewId == virtualViewId) {
                        chipAccessibilityHelperHost.accessibilityFocusedVirtualViewId = Integer.MIN_VALUE;
                        view.invalidate();
                        chipAccessibilityHelperHost.sendEventForVirtualView(virtualViewId, 65536);
                        return true;
                    }
                } else {
                    AccessibilityManager accessibilityManager = chipAccessibilityHelperHost.accessibilityManager;
                    // Accessibility focus is granted only while touch exploration is on.
                    if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                        int focusedId = chipAccessibilityHelperHost.accessibilityFocusedVirtualViewId;
                        // Asking for focus on the view that already holds it returns false.
                        if (focusedId != virtualViewId) {
                            // Any other focused view is cleared first, with its event sent before
                            // the new view's focus event.
                            if (focusedId != Integer.MIN_VALUE) {
                                chipAccessibilityHelperHost.accessibilityFocusedVirtualViewId = Integer.MIN_VALUE;
                                view.invalidate();
                                chipAccessibilityHelperHost.sendEventForVirtualView(focusedId, 65536);
                            }
                            chipAccessibilityHelperHost.accessibilityFocusedVirtualViewId = virtualViewId;
                            view.invalidate();
                            chipAccessibilityHelperHost.sendEventForVirtualView(virtualViewId, 32768);
                            return true;
                        }
                    }
                }
                return false;
            }
            return chipAccessibilityHelperHost.clearKeyboardFocus(virtualViewId);
        }
        return chipAccessibilityHelperHost.requestKeyboardFocus(virtualViewId);
    }

    @Override // transport.SocketTransport
    public final NodeInfoWrapper createAccessibilityNodeInfo(int virtualViewId) {
        // A fresh node obtained from the host's node is returned.
        return new NodeInfoWrapper(AccessibilityNodeInfo.obtain(this.host.createNodeInfo(virtualViewId).node));
    }

    @Override // transport.SocketTransport
    public final NodeInfoWrapper findFocus(int focus) {
        int virtualViewId;
        TouchExplorationHelper chipAccessibilityHelperHost = this.host;
        // Focus type 2 reads accessibility focus; every other value reads keyboard focus.
        if (focus == 2) {
            virtualViewId = chipAccessibilityHelperHost.accessibilityFocusedVirtualViewId;
        } else {
            virtualViewId = chipAccessibilityHelperHost.keyboardFocusedVirtualViewId;
        }
        // Integer.MIN_VALUE means no view holds that focus, so null is returned.
        if (virtualViewId == Integer.MIN_VALUE) {
            return null;
        }
        return createAccessibilityNodeInfo(virtualViewId);
    }
}
