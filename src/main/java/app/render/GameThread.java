package app.render;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.ui.StateListener;
import app.game2.HudView;

/**
 * Start the game by calling <code>Thread.start();</code>.<br>
 * 
 */
public final class GameThread extends Thread {
	/**
	 * The last frame time.
	 */
	public long anterior = 0;

	/**
	 * The fragment to draw the game in the UI.
	 */
	public final GameFragment host;
	/**
	 * The stored game settings to use in the game thread.
	 */
	public final InsetTranslator settings;

	/**
	 * The reference to the game renderer that is drawing all the stuff.
	 */
	public final GameRenderer renderer;
	public volatile boolean stopRequested = false;

	public GameThread(InsetTranslator settings, GameRenderer renderer,
			GameFragment fragment) {
		super("Gamethread");
		this.renderer = renderer;
		this.settings = settings;
		host = fragment;
	}

	/**
	 * Flag the thread to stop and interrupt it.
	 */
	public final void requestStop() {
		Log.d("GT", "Surface holder null...");
		stopRequested = true;
		Log.d("GT", "Interrupting...");
		interrupt();
	}

	@Override
	public final void run() {
		// Times are in milliseconds; gravity is the tick length and maxOffset caps catch-up
		// updates per wake.
		Log.d("GT", "Starting game thread");
		while (!Thread.interrupted() && !stopRequested
				&& !((StateListener) settings.targetView).isFinished()) {
			// The current time
			final long ahora = System.nanoTime() / 1000000;
			// Interval between last frame and now
			long interval = ahora - anterior;
			// Only act once a full tick has passed
			if (interval >= settings.gravity) {
				// First frame: just remember the time
				if (anterior == 0) {
					anterior = ahora;
				} else {
					// Split big leaps into single ticks, at most maxOffset of them
					int jumps = (int) (interval / settings.gravity);
					anterior = ahora;
					long delta = interval % settings.gravity;
					if (delta != 0) {
						anterior -= delta;
					}
					if (jumps > settings.maxOffset) {
						jumps = settings.maxOffset;
					}
					int single = 1;
					while (single <= jumps) {
						((StateListener) settings.targetView).update((single >= jumps));
						single++;
					}
				}

				if (!stopRequested) {
					if (renderer != null) {
						// We set the renderer to render now!
						renderer.frameReady = false;
						synchronized (renderer.frameLock) {
							renderer.frameLock.notifyAll();
						}

						// Wait for renderer to finish.
						while (!renderer.frameReady && !renderer.stopRequested && !stopRequested) {
							try {
								synchronized (renderer.frameLock) {
									renderer.frameLock.wait(50);
								}
							} catch (InterruptedException interruptedException) {
							} catch (Exception renderEx) {
								Log.d("GLRendererWaiter",
									"Unexpected exception: "
											+ renderEx);
							}
						}
					}

					// FPS counter
					((GameTimer) settings.game).frames();

					// Update the statistics display
					final HudView hud = (HudView) settings.returnButton;
					if (hud != null) {
						hud.notifyDisplay();
					}
				}
			}

			// The delay
			long delay = anterior + settings.gravity - System.nanoTime()
					/ 1000000;

			try {
				if (delay > 0 && delay < settings.gravity) {
					Thread.sleep(delay);
				}
			} catch (Exception sleepEx) {
			}
		}
		Log.d("GT", "Stopping game thread");

		// Tell the user interface thread to stop
		// On exit the host's handler gets message what = 1.
		final Handler handler = host.handler;
		final Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}
}
