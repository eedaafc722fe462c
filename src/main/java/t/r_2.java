package t;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class r_2 extends c {
    public boolean m;
    public boolean n;

    @Override
    public void e(AttributeSet attrs) {
        super.e(attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, q_2.b);
            int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                // Only whether attribute indices 6 and 13 appear matters; their values are never
                // read.
                int index = typedArray.getIndex(i);
                if (index == 6) {
                    this.m = true;
                } else if (index == 13) {
                    this.n = true;
                }
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing happens unless m or n was set and the parent is a ConstraintLayout; ids with no
        // matching view are skipped.
        if (this.m || this.n) {
            ViewParent parent = getParent();
            if (parent == null || !(parent instanceof ConstraintLayout)) {
                return;
            }
            ConstraintLayout constraintLayout = (ConstraintLayout) parent;
            int visibility = getVisibility();
            float elevation = getElevation();
            for (int i = 0; i < this.h; i++) {
                int id = this.g[i];
                View view = (View) constraintLayout.g.get(id);
                if (view != null) {
                    if (this.m) {
                        view.setVisibility(visibility);
                    }
                    // The own elevation is added to each view's current translationZ, and only
                    // when it is positive.
                    if (this.n && elevation > 0.0f) {
                        view.setTranslationZ(view.getTranslationZ() + elevation);
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        // super runs first, so c() runs with the new value already in place.
        c();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        c();
    }

    public abstract void h(r.g widget, int i, int j);

    public r_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
