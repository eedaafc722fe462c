/*
 * A ConstraintHelper that, when its XML names android:visibility or android:elevation, passes its
 * own visibility or elevation on to the views it references once attached to a ConstraintLayout.
 * setVisibility() and setElevation() also run applyLayoutFeatures() after the change. Subclasses
 * supply onMeasure() for the core layout widget.
 */
package t;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.R;

public abstract class VirtualLayout extends ConstraintHelper {
    /**
     * Both flags start false and are set true only in init(); nothing here clears them.
     */
    public boolean applyVisibilityOnAttach;
    public boolean applyElevationOnAttach;

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_Layout);
            int indexCount = typedArray.getIndexCount();
            // getIndexCount() and getIndex() walk only the attributes actually present, which is
            // why presence alone is enough to set a flag.
            for (int i = 0; i < indexCount; i++) {
                // Only whether android:visibility and android:elevation appear matters; their
                // values are never read.
                int index = typedArray.getIndex(i);
                if (index == R.styleable.ConstraintLayout_Layout_android_visibility) {
                    this.applyVisibilityOnAttach = true;
                } else if (index == R.styleable.ConstraintLayout_Layout_android_elevation) {
                    this.applyElevationOnAttach = true;
                }
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing happens unless applyVisibilityOnAttach or applyElevationOnAttach was set and the
        // parent is a ConstraintLayout; ids with no matching view are skipped.
        if (this.applyVisibilityOnAttach || this.applyElevationOnAttach) {
            ViewParent parent = getParent();
            if (parent == null || !(parent instanceof ConstraintLayout)) {
                return;
            }
            ConstraintLayout constraintLayout = (ConstraintLayout) parent;
            // Read once before the loop so every referenced view gets the same values.
            int visibility = getVisibility();
            float elevation = getElevation();
            for (int i = 0; i < this.mCount; i++) {
                int id = this.mIds[i];
                View view = constraintLayout.getViewById(id);
                if (view != null) {
                    if (this.applyVisibilityOnAttach) {
                        view.setVisibility(visibility);
                    }
                    // The elevation is added to each view's current translationZ rather than
                    // assigned, and a value of 0 or below is skipped.
                    if (this.applyElevationOnAttach && elevation > 0.0f) {
                        view.setTranslationZ(view.getTranslationZ() + elevation);
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        // super runs first, so applyLayoutFeatures() runs with the new value already in place.
        applyLayoutFeatures();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyLayoutFeatures();
    }

    /**
     * The core VirtualLayout widget is named with its full package because this class has the same
     * simple name.
     */
    public abstract void onMeasure(androidx.constraintlayout.core.widgets.VirtualLayout widget, int widthMeasureSpec, int heightMeasureSpec);

    public VirtualLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
