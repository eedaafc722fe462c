package com.zallalio.games.pipix.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.data2.ByteFloatPair;
import app.game.GameEngine;
import app.game2.GameFragment;
import app.launch.LauncherFragment;
import app.progress.HighscoreEntry;
import app.progress.HighscoreManager;
import app.render.GameRenderer;
import games.client.PlayGamesService;

/** On a 360x800dp screen the game's spawn button lies below the game screen's top buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlayGamesTest
{
	@Test
	public void resultsAndHighscoresGoToPlayGamesOnlyWhenSignedIn() throws Exception
	{
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		File queueFile = new File(launcher.getFilesDir(), "highscorequeue.dat");
		LauncherFragment menu = (LauncherFragment) launcher.getCurrentFragment();
		assertEquals(View.GONE, menu.leaderboardButton.getVisibility());
		menu.selectLevelButton.performClick();
		finishGameAndEnterName(launcher);
		assertTrue(launcher.highScoreQueue.items.isEmpty());
		assertFalse(queueFile.exists());

		PlayGamesService.signIn(launcher, "Ann", "player-1");
		controller.pause().resume();
		idle();
		assertEquals(View.VISIBLE, menu.achievementsButton.getVisibility());
		long score = finishGameAndEnterName(launcher);
		PlayGamesService service = PlayGamesService.of(launcher);
		assertEquals(Long.valueOf(score), service.scores.get(launcher.getLeaderboardId("fall_8x4x4")));
		assertFalse(queueFile.exists());
		File highscores = new File(launcher.getFilesDir(), "highscore.dat");
		assertArrayEquals(Files.readAllBytes(highscores.toPath()), service.snapshots.get("highscore.dat"));

		// Another device saved a better result: the next resume merges it into the local table.
		HighscoreManager other = new HighscoreManager();
		other.getBoard("fall_8x4x4", true).entries.add(new HighscoreEntry("Bob", 900));
		PlayGamesService.leaveConflict(launcher, "highscore.dat", other.toBytes());
		controller.pause().resume();
		idle();
		assertEquals("Bob", menu.nameViews[0].getText().toString());
		assertTrue(service.conflicts.isEmpty());
	}

	/** Plays the current level until the grid stays full (the spawn button fills it), quits and enters a name. */
	private static long finishGameAndEnterName(Launcher launcher) throws Exception
	{
		((LauncherFragment) launcher.getCurrentFragment()).playButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		GameFragment game = (GameFragment) launcher.getCurrentFragment();
		game.startButton.performClick();
		GameEngine engine = game.gameState2;
		ByteFloatPair finger = game.touchDispatcher.pairs[0];
		long deadline = System.currentTimeMillis() + 30000;
		while (!engine.isOver() && System.currentTimeMillis() < deadline) {
			GameRenderer renderer = game.renderer;
			int[] at = new int[2];
			game.surfaceView.getLocationInWindow(at);
			float x = at[0] + (engine.map.width - 0.5f - renderer.offsetLeft) / renderer.worldScale;
			float y = at[1] + renderer.screenHeight - (engine.map.height + 0.5f - renderer.offsetBottom) / renderer.worldScale;
			// Each press and lift is sent once the game's tick has taken the one before.
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				long now = SystemClock.uptimeMillis();
				launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
				while (finger.byteY != finger.byteX && System.currentTimeMillis() < deadline) {
					Thread.sleep(5);
				}
			}
			idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		game.startButton.performClick();
		idle();
		LauncherFragment menu = (LauncherFragment) launcher.getCurrentFragment();
		menu.nameInput.setText("Ann");
		menu.submitButton.performClick();
		idle();
		return engine.score;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
