/*
 * Snaps a RecyclerView so that the child nearest the container's center lines up with that center.
 * findCenterView picks the child, distanceToCenter measures its offset along one axis,
 * calculateDistanceToFinalSnap combines both axes, and snapToTargetExistingView scrolls by the
 * result. Orientation helpers are cached and rebuilt when the layout manager changes.
 * snapToTargetExistingView works on the recyclerView field and does nothing until that field is
 * assigned.
 */
package snap;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;

/**
 * Implements a SnapHelper which pins one of the snapped views to the center of the parent.
 */
public final class CenterSnapHelper extends LinearSnapHelper {

    // Horizontal snapping
    public OrientationHelper horizontalHelper;
    /**
     * Cached like horizontalHelper; see getVerticalHelper.
     */
    public OrientationHelper verticalHelper;

    public RecyclerView recyclerView;

    /**
     * Gives the signed offset of the child's center from the padded container's center. A start of
     * 100 and width 60 give a center of 130; total space 200 with start padding 0 gives 100, so
     * the result is 30, positive meaning the child sits past the center. Halves are integer
     * divisions and round down.
     */
    public static int distanceToCenter( final View targetView, final OrientationHelper helper) {
        final int childStart = helper.getDecoratedStart(targetView);
        final int childCenter = helper.getDecoratedMeasurement(targetView) / 2 + childStart;
        final int containerStart = helper.getStartAfterPadding();
        final int containerCenter = helper.getTotalSpace() / 2 + containerStart;

        return childCenter - containerCenter;
    }

    @Nullable
    public static View findCenterView( final LayoutManager layoutManager, final OrientationHelper helper) {
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int containerStart = helper.getStartAfterPadding();
        final int containerCenter = helper.getTotalSpace() / 2 + containerStart;
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int absDistance = Math.abs(helper.getDecoratedMeasurement(child) / 2 + childStart - containerCenter);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * Any axis the layout manager can't scroll gets 0, so only scrollable axes move.
     */
    public final int[] calculateDistanceToFinalSnap( @NonNull final LayoutManager layoutManager, @NonNull final View targetView) {
        final int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    @NonNull
    public final OrientationHelper getHorizontalHelper( @NonNull final LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createOrientationHelper(layoutManager, RecyclerView.HORIZONTAL);
        }
        return horizontalHelper;
    }

    @NonNull
    public final OrientationHelper getVerticalHelper( @NonNull final LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createOrientationHelper(layoutManager, RecyclerView.VERTICAL);
        }
        return verticalHelper;
    }

    public final void snapToTargetExistingView() {
        // Gets the child view to snap to the center.
        if (recyclerView == null) {
            return;
        }
        final LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        View centerView = null;
        // Vertical wins when both axes scroll, and the center is searched along that one axis
        // only.
        if (layoutManager.canScrollVertically()) {
            centerView = findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            centerView = findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        if (centerView == null) {
            return;
        }

        final int[] snapDistances = calculateDistanceToFinalSnap(layoutManager, centerView);

        // No scroll starts when the view is already centered.
        if (snapDistances[0] != 0 || snapDistances[1] != 0) {
            recyclerView.smoothScrollBy(snapDistances[0], snapDistances[1]);
        }
    }
}
