package opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stands in for GLSurfaceView's GL thread under Robolectric, where no surface is ever reported and
 * the real GL thread never calls its Renderer. On the host it calls the Renderer's
 * onSurfaceCreated, onSurfaceChanged (again on a new size) and onDrawFrame on its own thread, with
 * a GL10/GL11 that accepts every call and draws nothing. On a device it is a plain GLSurfaceView.
 */
public class HostGLSurfaceView extends GLSurfaceView {
    private static final boolean HOST = "robolectric".equals(Build.FINGERPRINT);
    private Renderer renderer;
    private volatile Thread thread;

    public HostGLSurfaceView(Context context) {
        super(context);
    }

    public HostGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        if (!HOST) {
            super.setRenderer(renderer);
            return;
        }
        // A second call only swaps the renderer for the next start; GLSurfaceView throws
        // IllegalStateException instead.
        this.renderer = renderer;
        startThread();
    }

    @Override
    public void onResume() {
        if (!HOST) {
            super.onResume();
            return;
        }
        startThread();
    }

    @Override
    public void onPause() {
        if (!HOST) {
            super.onPause();
            return;
        }
        stopThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopThread();
        super.onDetachedFromWindow();
    }

    private synchronized void startThread() {
        if (renderer == null || thread != null) {
            return;
        }
        final Renderer r = renderer;
        thread = new Thread("GLThread stand-in") {
            @Override
            public void run() {
                GL10 gl = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class},
                        (proxy, method, args) -> {
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) {
                                return Boolean.FALSE;
                            }
                            return type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
                        });
                int width = 0;
                int height = 0;
                try {
                    // A surface exists once the view is laid out in a window.
                    while (!isAttachedToWindow() || getWidth() == 0 || getHeight() == 0) {
                        if (thread != this) {
                            return;
                        }
                        Thread.sleep(10);
                    }
                    // The EGLConfig is null here; GLSurfaceView passes the config it chose.
                    r.onSurfaceCreated(gl, null);
                    while (thread == this) {
                        if (width != getWidth() || height != getHeight()) {
                            width = getWidth();
                            height = getHeight();
                            r.onSurfaceChanged(gl, width, height);
                        }
                        r.onDrawFrame(gl);
                        Thread.sleep(16);
                    }
                } catch (InterruptedException e) {
                    // paused or detached
                }
            }
        };
        thread.start();
    }

    private synchronized void stopThread() {
        if (thread == null) {
            return;
        }
        Thread stopping = thread;
        thread = null;
        stopping.interrupt();
        try {
            stopping.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
