/*
 * Base fragment that hosts a game drawn on a GLSurfaceView; subclasses supply the layout, the view
 * ids, the game state object and the renderer. onCreate builds the game state through
 * createGameState and restores it from the bytes that onSaveInstanceState writes. onCreateView
 * finds the surface and its container, and onStart then builds a renderer once per view, links it
 * with the HUD and the shared InsetTranslator, and installs it on the surface. onPause stops the
 * game thread and rendering and takes the surface out of its container; onResume resumes the
 * surface and puts it back through a posted DeferredAction.
 */
package app.render;

import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.game2.HudView;
import app.ui.StateListener;
import app.io.DataStream;

import java.io.ByteArrayOutputStream;

public abstract class GameFragment extends Fragment implements View.OnTouchListener {
    public FrameLayout container;
    public GameRenderer renderer;
    public View rootView;
    public GLSurfaceView surfaceView;
    /**
     * Set by onCreateView; the pause, resume, start, save and touch handlers do nothing until it
     * is true.
     */
    public boolean hasView = false;
    /**
     * Shared with the renderer as its translator; holds the frame timer in game, the game state
     * object in targetView and, when present, the HUD in returnButton.
     */
    public final InsetTranslator gameState;
    /**
     * Built from this fragment, so it delivers on the main looper and calls onGameThreadStopped
     * for message 1.
     */
    public final MessageDispatchHandler handler = new MessageDispatchHandler(this);
    /**
     * Reset on every onCreateView so the new surface gets its touch listener and renderer in the
     * next onStart.
     */
    public boolean needsSetup = true;

    public GameFragment() {
        InsetTranslator state = new InsetTranslator();
        GameTimer timer = new GameTimer();
        // With elapsedNanos at zero, the timer's first frames() call only records a start time and
        // counts nothing.
        timer.count = 0;
        timer.scale = 0.0F;
        timer.elapsedNanos = 0L;
        state.game = timer;
        this.gameState = state;
    }

    public abstract StateListener createGameState();

    public abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    /**
     * When the layout has a surface, onStart links this result to the HUD and the shared state, so
     * a subclass with a surface overrides this to return a renderer.
     */
    public GameRenderer createRenderer() {
        return null;
    }

    /**
     * Both ids are resolved against the view from createView; surfaceView or container is null
     * when no view has the id, and the lifecycle methods then skip the steps that need it.
     */
    public int getLayoutId() {
        return 0;
    }

    public int getSurfaceId() {
        return 0;
    }

    /**
     * Called on the GL thread when the surface has a new size, before the renderer scales to it.
     */
    public void notifyChangedFragment() {
        Log.d("GameBaseFragment", "Surface changed");
    }

    public void onGameThreadStopped() {
        Log.d("GameBaseFragment", "Got message that game thread stopped");
    }

    public void onGameTouch(MotionEvent motionEvent) {
    }

    /**
     * Does nothing while the fragment has no activity.
     */
    public final void setKeepScreenOn(boolean keepOn) {
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (keepOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.d("GameBaseFragment", "Will keep screen on");
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.d("GameBaseFragment", "Will NOT keep screen on");
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InsetTranslator insetTranslator = this.gameState;
        // The game state is created on every onCreate and then filled from saved data when a
        // bundle is given.
        insetTranslator.targetView = createGameState();
        if (savedInstanceState != null) {
            try {
                // "GameData" must match the key written in onSaveInstanceState.
                byte[] byteArray = savedInstanceState.getByteArray("GameData");
                DataStream input = new DataStream(byteArray);
                Log.d("GameBaseFragment", "Start deseriazlizing game.");
                ((StateListener) insetTranslator.targetView).load(input);
            } catch (Exception e) {
                Log.e("GameBaseFragment", "Error when deseriazlizing game: " + e.getMessage());
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        this.rootView = view;
        this.surfaceView = view.findViewById(getSurfaceId());
        this.container = this.rootView.findViewById(getLayoutId());
        // Clearing the renderer makes onStart build a fresh one for this new view.
        this.renderer = null;
        this.hasView = true;
        this.needsSetup = true;
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        if (this.hasView) {
            Log.d("GameBaseFragment", "On pause");
            // With no renderer nothing is stopped and the surface stays in place; otherwise the
            // game thread stops first, then rendering, then the surface is paused and removed so
            // onResume can add it again.
            GameRenderer gameRenderer = this.renderer;
            if (gameRenderer != null) {
                gameRenderer.stopGameThread();
                this.renderer.stopRendering();
                GLSurfaceView gLSurfaceView = this.surfaceView;
                if (gLSurfaceView != null) {
                    gLSurfaceView.onPause();
                    FrameLayout frameLayout = this.container;
                    if (frameLayout != null) {
                        frameLayout.removeView(this.surfaceView);
                    }
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        if (this.hasView) {
            Log.d("GameBaseFragment", "On resume");
            ((StateListener) this.gameState.targetView).pause();
            if (this.rootView.findViewById(0) != null) {
                throw new ClassCastException();
            }
            GLSurfaceView gLSurfaceView = this.surfaceView;
            if (gLSurfaceView != null) {
                gLSurfaceView.onResume();
                FrameLayout frameLayout = this.container;
                if (frameLayout != null && this.handler != null) {
                    // The surface is re-added only when the container is empty, as after onPause;
                    // the zero-delay post runs the add on the main looper after onResume returns.
                    if (frameLayout.getChildCount() == 0) {
                        this.handler.postDelayed(new DeferredAction(0, this), 0L);
                    }
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        // State is saved only while a view exists, under the same "GameData" key that onCreate reads.
        if (this.hasView) {
            // The game state writes into this stream, whose buffer is a ByteArrayOutputStream
            // holding the bytes put in the bundle.
            DataStream output = new DataStream(5);
            ((StateListener) this.gameState.targetView).save(output);
            outState.putByteArray("GameData", ((ByteArrayOutputStream) output.buffer).toByteArray());
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onStart() {
        super.onStart();
        if (this.hasView) {
            GLSurfaceView gLSurfaceView = this.surfaceView;
            if (gLSurfaceView != null) {
                // Built once per view, since onCreateView clears it; later onStart calls reuse it.
                if (this.renderer == null) {
                    GameRenderer newRenderer = createRenderer();
                    this.renderer = newRenderer;
                    InsetTranslator state = this.gameState;
                    HudView hudView = (HudView) state.returnButton;
                    // Without a HUD, the renderer still gets the state and host but no handler.
                    if (hudView != null) {
                        hudView.owner = this;
                        hudView.renderer = newRenderer;
                        newRenderer.handler = hudView;
                    }
                    newRenderer.translator = state;
                    newRenderer.host = this;
                }
                // GLSurfaceView accepts setRenderer only once, so the flag limits this to the
                // first onStart after each onCreateView.
                if (this.needsSetup) {
                    gLSurfaceView.setOnTouchListener(this);
                    gLSurfaceView.setRenderer(this.renderer);
                    this.needsSetup = false;
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onStop() {
        super.onStop();
    }

    @Override // androidx.fragment.app.Fragment, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("GameBaseFragment", "On configuration change");
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("GameBaseFragment", "On configuration change - landscape");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("GameBaseFragment", "On configuration change - portrait");
        } else {
            Log.d("GameBaseFragment", "On configuration change - " + newConfig.orientation);
        }
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The event is consumed in every case, but onGameTouch runs only while a view and a
        // renderer exist.
        if (this.hasView) {
            GameRenderer gameRenderer = this.renderer;
            if (gameRenderer != null) {
                float x = gameRenderer.mapToWorld(motionEvent.getX(), motionEvent.getY()).x;
                onGameTouch(motionEvent);
            }
        }
        return true;
    }
}
