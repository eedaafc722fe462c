/*
 * Abstract SurfaceView that is its own SurfaceHolder.Callback, leaving the callback methods to
 * subclasses.
 */
package app.render;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int FLAG_NONE;

    static {
        FLAG_NONE = 0;
    }

    protected GameSurfaceView() {
        super(null);
    }
}
