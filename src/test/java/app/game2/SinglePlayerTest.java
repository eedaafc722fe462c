/*
 * Runs each single-player job on a Launcher built through GameDriver, driving it with clicks, back
 * presses and window touches, and reading engine fields under the engine's lock. Persistence
 * checks save or finish something, destroy the Launcher, launch a fresh one and read the same
 * screen again. Each test leaves its current Launcher in the controller field, so the driver's
 * @After closes the last one.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.game.Board;
import app.game.Cell;
import app.game.GameEngine;
import app.game.LevelLoader;
import app.launch.LauncherFragment;
import app.progress.HighscoreEntry;
import app.rules.Rng;
import emoji.DebugFlags;
import options.OptionsFragment;
import com.zallalio.games.pipix.R;
import com.zallalio.games.pipix.launch.Launcher;

/**
 * The single-player jobs, from the Launcher's start through its real buttons and touches.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest extends GameDriver
{
	@Test
	public void aSwipeSelectsTheLevelAndItsTopFive() throws Exception
	{
		launch();
		openLevelPage();
		for (int level = 0; level < LevelLoader.levelSpecs.length; level++) {
			String id = LevelLoader.parse(LevelLoader.levelSpecs[level]).highscoreId;
			// One entry per level, named PlayerN with score 10 + N, so each level's board can be
			// told apart: level 2 shows Player2 and 12.
			launcher().highScoreManager.getBoard(id, true).entries.add(new HighscoreEntry("Player" + level, 10 + level));
		}
		launcher().saveHighscoreData(false);
		// Destroying and relaunching makes the menu read the saved boards back instead of the ones
		// just changed in memory.
		controller.pause().stop().destroy();
		launch();
		openLevelPage();
		LauncherFragment menu = menu();
		assertEquals("Alnitak", menu.mapNameText.getText().toString());
		assertEquals("Player0", menu.nameViews[0].getText().toString());

		// The drag is sent only once the carousel's loop is running; carousel fields are read
		// under the carousel's own lock.
		waitFor("the carousel", () -> {
			synchronized (menu.carousel) {
				return menu.carousel.running;
			}
		});
		View surface = menu.surfaceView;
		int[] at = new int[2];
		surface.getLocationInWindow(at);
		// Down at the surface's centre, then a move to a quarter of its width: a leftward drag of
		// a quarter width.
		dispatch(launcher(), MotionEvent.ACTION_DOWN, at[0] + surface.getWidth() / 2, at[1] + surface.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		dispatch(launcher(), MotionEvent.ACTION_MOVE, at[0] + surface.getWidth() / 4, at[1] + surface.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The finger is lifted only after the carousel has taken in the move and its dragDistance
		// is back to 0.
		waitFor("the drag", () -> {
			synchronized (menu.carousel) {
				return menu.carousel.dragDistance == 0;
			}
		});
		dispatch(launcher(), MotionEvent.ACTION_UP, at[0] + surface.getWidth() / 4, at[1] + surface.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Any index but 0 passes; the checks below take their expected values from whichever level
		// was picked.
		waitFor("another level", () -> menu.mapIndex != 0);
		Board level = LevelLoader.parse(LevelLoader.levelSpecs[menu.mapIndex]);
		assertEquals(level.levelName, menu.mapNameText.getText().toString());
		assertEquals("Player" + menu.mapIndex, menu.nameViews[0].getText().toString());
		assertEquals("" + (10 + menu.mapIndex), menu.scoreViews[0].getText().toString());
		// Each board got a single entry, so the second row stays empty.
		assertEquals("", menu.nameViews[1].getText().toString());
	}

	@Test
	public void aGameTurnsPiecesClearsPathsPausesAndEnds() throws Exception
	{
		// A fixed seed makes the spawned pieces repeat from run to run, so closeAPath searches the
		// same boards every time.
		Rng.gameRandom.setSeed(15);
		GameEngine engine = playLevel();
		closeAPath(engine);

		// Back on the game screen pauses rather than leaves: status goes to 2 and the label shows
		// the paused string.
		launcher().getOnBackPressedDispatcher().onBackPressed();
		waitFor("pause", () -> status(engine) == 2);
		waitFor("the paused title", () -> game().modeLabel.getText().toString().equals(launcher().getString(R.string.game_paused)));
		startOrResume(engine);

		// A tap at the engine's centre point is the spawn button; right after it the engine has
		// granted free spawns and started its flash.
		tap(engine.centerX, engine.centerY);
		synchronized (engine) {
			assertTrue("free spawns", engine.freeSpawns > 0 && engine.flashTimer > 0);
		}
		// fillTheGrid returns once the status reaches 4, the over state that the label then
		// reports.
		fillTheGrid(game());
		waitFor("the game over title", () -> game().modeLabel.getText().toString().equals(launcher().getString(R.string.game_over)));
	}

	/** The speed level's score thresholds, and Exit: it pauses, then asks, and No keeps the game. */
	@Test
	public void speedLevelsAndTheQuitDialog() throws Exception
	{
		GameEngine engine = playLevel();
		// The lock keeps the game thread from changing score or speed between each write and its
		// check: 99 stays at moves 0, 100 gives 1 with a shorter spawn interval, 300 gives 2.
		synchronized (engine) {
			int interval = engine.spawnInterval;
			engine.score = 99;
			engine.updateSpeedLevel();
			assertEquals(0, engine.map.moves);
			engine.score = 100;
			engine.updateSpeedLevel();
			assertEquals(1, engine.map.moves);
			assertTrue(engine.spawnInterval < interval);
			engine.score = 300;
			engine.updateSpeedLevel();
			assertEquals(2, engine.map.moves);
		}

		// The 800 ms idle lets the screen's click guard pass before Exit is pressed; this first
		// Exit only pauses.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		game().exitButton.performClick();
		// The paused title comes with the click guard's new start time.
		waitFor("the paused title", () -> game().modeLabel.getText().toString().equals(launcher().getString(R.string.game_paused)));
		// No comes first, so the game is still there for Yes; after No the game screen stays,
		// after Yes the Launcher shows another fragment.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
			game().exitButton.performClick();
			idle();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(button).performClick();
			idle();
			assertFalse(dialog.isShowing());
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE, launcher().getCurrentFragment() instanceof GameFragment);
		}
		// Leaving the game lands on the level page.
		assertEquals(LauncherFragment.Mode.SelectLevel, menu().mode);
	}

	@Test
	public void aFinishedGameEntersItsHighscore() throws Exception
	{
		GameEngine engine = playLevel();
		fillTheGrid(game());
		// Read after the game is over, so it is the final score the highscore row must show.
		int score = engine.score;
		// After game over the start button comes back as Close; pressStart also waits out its
		// guard.
		waitFor("Close", () -> game().startButton.getVisibility() == View.VISIBLE);
		pressStart();
		waitFor("the name page", () -> launcher().getCurrentFragment() instanceof LauncherFragment
				&& menu().mode == LauncherFragment.Mode.EnterHighscore);
		menu().nameInput.setText("Tester");
		menu().submitButton.performClick();
		idle();
		assertEquals(LauncherFragment.Mode.SelectLevel, menu().mode);
		assertEquals("Tester", menu().nameViews[0].getText().toString());

		// The relaunch proves the name and score were saved, not only shown.
		controller.pause().stop().destroy();
		launch();
		openLevelPage();
		assertEquals("Tester", menu().nameViews[0].getText().toString());
		assertEquals("" + score, menu().scoreViews[0].getText().toString());
	}

	@Test
	public void aRecreatedGameKeepsItsBoardAndPlaysOn() throws Exception
	{
		GameEngine engine = playLevel();
		// Waiting for the landing makes the snapshot a still board, with nothing falling between
		// it and the recreation.
		waitFor("the first pieces to land", () -> landed(engine));
		String board;
		int score;
		synchronized (engine) {
			board = board(engine);
			score = engine.score;
		}
		controller.recreate();
		waitFor("the game screen", () -> launcher().getCurrentFragment() instanceof GameFragment);
		GameEngine recreated = game().engine;
		// The recreated screen has a new engine that starts paused (status 2) with the saved
		// board, score, level and speed.
		waitFor("the paused game", () -> status(recreated) == 2);
		assertTrue(recreated != engine);
		assertEquals(board, board(recreated));
		assertEquals(score, recreated.score);
		assertEquals(engine.map.levelName, recreated.map.levelName);
		assertEquals(engine.map.moves, recreated.map.moves);
		// Resuming and seeing spawnCountdown change shows the restored game thread is ticking.
		startOrResume(recreated);
		int countdown = recreated.spawnCountdown;
		waitFor("the game to go on", () -> recreated.spawnCountdown != countdown);
	}

	/**
	 * One token per cell in blocks order, "-" for an empty cell, else type/level then sides, e.g.
	 * "1/0[true, false, true, false]"; two strings match only when every cell does.
	 */
	static String board(GameEngine engine)
	{
		StringBuilder cells = new StringBuilder();
		for (Cell cell : engine.map.blocks) {
			cells.append(cell == null ? "-" : cell.type + "/" + cell.level + java.util.Arrays.toString(cell.sides));
		}
		return cells.toString();
	}

	@Test
	public void landingsSoundAndVibrateUntilSettingsTurnThemOff() throws Exception
	{
		GameEngine engine = playLevel();
		// 2131755009 is the sound that Launcher loads into slot 10, the landing's slot.
		waitFor("a landing's sound", () -> shadowOf(launcher().soundPlayer.soundPool).wasResourcePlayed(2131755009));
		Vibrator vibrator = launcher().getSystemService(Vibrator.class);
		// The landing vibrated for 45 ms.
		assertEquals(45, shadowOf(vibrator).getMilliseconds());
		controller.pause().stop().destroy();
		// Resetting the recorded vibration makes the final zero count only the second Launcher's.
		shadowOf(vibrator).reset();
		launch();
		menu().settingsButton.performClick();
		idle();
		PreferenceFragmentCompat settings = (OptionsFragment) launcher().getCurrentFragment();
		// Each click toggles its preference, here from on to off, and DebugFlags follows it.
		settings.findPreference("sound").performClick();
		settings.findPreference("vibrate").performClick();
		idle();
		assertFalse(DebugFlags.sound || DebugFlags.vibrate);
		// Back returns to the main menu, from which play() opens the level page.
		launcher().getOnBackPressedDispatcher().onBackPressed();
		idle();
		GameEngine quiet = play();
		// Nothing falling and fewer than 30 empty cells means pieces have landed, so landing
		// effects would already have played.
		waitFor("the first pieces to land", () -> landed(quiet) && quiet.map.emptyCellCount < 30);
		// The whole id span is checked on the new Launcher's sound pool.
		for (int sound = 2131755009; sound <= 2131755022; sound++) {
			assertFalse(shadowOf(launcher().soundPlayer.soundPool).wasResourcePlayed(sound));
		}
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}
}
