/*
 * Holds styleable attribute id arrays for a coordinator layout and its children; the child array
 * begins with the platform layout_gravity attribute.
 */
package app.ui.attrs;

public abstract class ResourceIds {
    public static final int[] coordinatorLayoutChildAttributes = {
            android.R.attr.layout_gravity,
            2130969203,
            2130969204,
            2130969205,
            2130969250,
            2130969259,
            2130969260
    };
    public static final int[] coordinatorLayoutAttributes = {
            2130969191,
            2130969589
    };
}
