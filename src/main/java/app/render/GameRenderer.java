package app.render;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.math.MathUtil;
import app.game2.HudView;
import app.render2.Material;
import app.render2.Mesh;
import app.render2.SceneNode;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public abstract class GameRenderer implements GLSurfaceView.Renderer {
	public float aspectRatio;
	public float worldWidth = 1.0f;
	public float worldHeight = 1.0f;
	public float screenWidth = 1.0f;
	public float screenHeight = 1.0f;
	public float worldScale = 1.0f;
	public float offsetLeft = 0.0f;
	public float offsetBottom = 0.0f;
	public float offsetRight = 1.0f;
	public float offsetTop = 1.0f;
	/**
	 * The center of the visible world.
	 */
	public float centerX, centerY;
	/**
	 * The how far the camera is held from the game.
	 */
	public float viewDistance;
	/**
	 * The HUD handler notified when the surface changes
	 */
	public HudView handler;
	/**
	 * Lock used to hand frames between the game thread and the renderer.
	 */
	public final Object frameLock = new Object();
	public boolean frameReady = true;
	/**
	 * Set when the rendering thread should stop.
	 */
	public boolean stopRequested = false;

	public final ArrayList<Mesh> meshes = new ArrayList<Mesh>();
	public final ArrayList<Material> materials = new ArrayList<Material>();
	public final PointF tmpPoint = new PointF();

	/**
	 * The fragment for the game in the user interface
	 */
	public GameFragment host;
	/**
	 * The game thread
	 */
	public GameThread gameThread;
	public final Object threadLock = new Object();

	/**
	 * Settings handed to the game thread.
	 */
	public InsetTranslator translator;

	/**
	 * Returns the shared tmpPoint, so each call overwrites the previous result and callers must
	 * copy it before calling again.
	 */
	public final PointF mapToWorld(float screenX, float screenY) {
		final float d = screenHeight;
		float x = screenX * worldScale + offsetLeft;
		float y = MathUtil.scaleFlipped(d, screenY, worldScale, offsetBottom);
		tmpPoint.x = x;
		tmpPoint.y = y;
		return tmpPoint;
	}

	/**
	 * Add the mesh and material of the given scene node.
	 *
	 * @param root The node to add.
	 */
	public final void addNode(SceneNode root) {
		if (root.mesh != null) {
			meshes.add(root.mesh);
		}
		if (root.material != null) {
			materials.add(root.material);
		}
	}

	public GameRenderer() {
	}

	/**
	 * A height of zero gives an infinite or NaN aspectRatio, which spreads into setPerspective and
	 * setScreenSize.
	 */
	public final void applyViewport(GL10 gl, int width, int height) {
		aspectRatio = (float) width / height;
		screenWidth = width;
		screenHeight = height;
		gl.glViewport(0, 0, width, height);
	}

	/**
	 * After the GL context is recreated, earlier buffer uploads are gone, so every registered mesh
	 * and material is flagged to upload again.
	 */
	public final void initGl(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
				GL10.GL_NICEST);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_BLEND);

		// Re-upload VBOs
		for (Mesh mesh : meshes) {
			mesh.vboReady = false;
		}

		for (Material material : materials) {
			material.bufferUploaded = false;
		}
	}
	
	public abstract void drawFrame(GL10 gl, GL11 gl11);

	@Override
	public final synchronized void onDrawFrame(GL10 gl) {
		GL11 gl11 = null;
		if (gl instanceof GL11) {
			gl11 = (GL11) gl;
		}

		// Blocks the GL thread until the game thread clears frameReady, polling every 100 ms so a
		// stop request is seen even if no notify arrives.
		while (frameReady && !stopRequested) {
			try {
				synchronized (frameLock) {
					frameLock.wait(100);
				}
			} catch (Exception waitException) {
			}
		}

		// On stop the buffers are still cleared so the surface shows no stale frame, but drawFrame
		// is skipped.
		if (stopRequested) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			Log.d("GLRendererWaiter", Thread.currentThread().getName() + " Ups! Rendering thread should stop!");
			return;
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		drawFrame(gl, gl11);

		// Setting frameReady back to true and notifying releases the game thread, which waits for
		// this flag before its next tick.
		frameReady = true;
		synchronized (frameLock) {
			frameLock.notifyAll();
		}
	}

	public final void setPerspective(GL10 gl) {
		// Init our view projection matrix's
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, aspectRatio, 0.1f, 1000.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Only worldScale, offsets and the rect are consistent after applyViewport has set
	 * screenWidth, screenHeight and aspectRatio; with the insets at zero, centerX and centerY are
	 * half of w and h.
	 */
	public final void setScreenSize(float w, float h) {
		float wb = 0;
		float hb = 0;
		// Set default values for the projection of world to canvas
		final float wt = w;
		final float ht = h;
			w -= wb;
			h -= hb;
		// Get inset on each width
		float insetWidth = 2 * (-(w - wt));
		float insetHeight = 2 * (-(h - ht));
		worldWidth = w;
		worldHeight = h;
		// Center is needed
		centerX = ((w + insetWidth) / 2);
		centerY = ((h + insetHeight) / 2);

		// Get the view distance
		double viewAngleRadian;
		// Half of the 45 degree field of view used in setPerspective, in radians: 22.5 / 360 * 2 *
		// PI is about 0.3927.
		viewAngleRadian = 45 * 0.5 / 360 * 2 * Math.PI;
		float vh = (float) ((h * 0.5f) / Math.tan(viewAngleRadian));
		// Distance needed to fit width w; for w = 10 and aspect 2, (0.5 * 10 * 0.5) / tan(22.5) is
		// about 6.04.
		float vw = (float) (((1 / aspectRatio) * w * 0.5f) / Math.tan(viewAngleRadian));
		viewDistance = Math.max(vw, vh);
		// The larger distance wins so the whole w by h area stays visible, and worldScale follows
		// the axis that limits.
		if (vw > vh) {
			viewDistance = vw;
			worldScale = w / screenWidth;
		} else {
			viewDistance = vh;
			worldScale = h / screenHeight;
		}

		// The offsets frame the screen around the world center in world units, so worldWidth and
		// worldHeight below may exceed w and h.
		offsetLeft = ((-screenWidth / 2) * worldScale + ((w + insetWidth) / 2));
		offsetRight = ((screenWidth / 2) * worldScale + ((w + insetWidth) / 2));
		offsetBottom = ((-screenHeight / 2) * worldScale + ((h + insetHeight) / 2));
		offsetTop = ((screenHeight / 2) * worldScale + ((h + insetHeight) / 2));
		worldWidth = offsetRight - offsetLeft;
		worldHeight = offsetTop - offsetBottom;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		applyViewport(gl, width, height);
		Log.d("Graphics", "surface changed");
		// Notify the game this view has changed size
		host.notifyChangedFragment();
		// Instruct UI to redraw
		Handler h = handler;
		if (h != null) {
			Message msg = h.obtainMessage(-1);

			// Add the size as extra bundle
			Bundle bundle = new Bundle();
			bundle.putInt("height", height);
			bundle.putInt("width", width);
			msg.setData(bundle);

			// Send the message
			h.sendMessage(msg);
		}
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		initGl(gl, config);
		Log.d("Graphics", "surface created, starting thread");
		// Start game thread
		GameThread thread;
		synchronized (threadLock) {
			stopGameThread();
			Log.d("Graphics", "Creating game thread");
			thread = gameThread = new GameThread(translator, this, host);
			// Reset after stopGameThread, which sets it through stopRendering, so the new thread's
			// frames are drawn.
			stopRequested = false;
		}
		thread.start();
	}

	/**
	 * Waits 80 ms after requesting the stop without joining, then wakes the GL thread so it leaves
	 * its wait loop.
	 */
	public final void stopGameThread() {
		synchronized (threadLock) {
			// Stop the game thread
			if (gameThread == null) {
				Log.d("Graphics", "No game thread to stop...");
				return;
			}
			Log.d("Graphics", "Stopping game thread...");
			gameThread.requestStop();
			try {
				Thread.sleep(80);
			} catch (InterruptedException sleepException) {
			}
			Log.d("Graphics", "Game thread stopped.");
			gameThread = null;
		}
		stopRendering();
	}

	/**
	 * Stop rendering and finish the current frame.
	 */
	public final void stopRendering() {
		Log.d("GLRendererWaiter",
			"Requesting to stop rendering thread...");
		stopRequested = true;
		synchronized (frameLock) {
			frameLock.notifyAll();
		}
	}
}
