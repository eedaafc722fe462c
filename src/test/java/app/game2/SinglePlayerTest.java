package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
public class SinglePlayerTest
{
	ActivityController<Launcher> controller;

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Idles the main looper until the condition holds, for at most 60 s. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.nanoTime() + 60_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {
				fail("waited for " + what);
			}
			idle();
			Thread.sleep(5);
		}
	}

	@After
	public void closeTheLauncher()
	{
		controller.pause().stop().destroy();
	}

	Launcher launcher()
	{
		return controller.get();
	}

	LauncherFragment menu()
	{
		return (LauncherFragment) launcher().getCurrentFragment();
	}

	GameFragment game()
	{
		return (GameFragment) launcher().getCurrentFragment();
	}

	static int status(GameEngine engine)
	{
		synchronized (engine) {
			return engine.status;
		}
	}

	static boolean landed(GameEngine engine)
	{
		synchronized (engine) {
			return engine.fallingBlocks.isEmpty() && engine.spawnQueue.isEmpty();
		}
	}

	void launch()
	{
		controller = Robolectric.buildActivity(Launcher.class).setup();
		idle();
	}

	void openLevelPage()
	{
		menu().selectLevelButton.performClick();
		idle();
	}

	/** Main menu → Play → level page → Start → game screen → Start: the game runs. */
	GameEngine play() throws InterruptedException
	{
		openLevelPage();
		menu().playButton.performClick();
		waitFor("the game screen", () -> launcher().getCurrentFragment() instanceof GameFragment);
		GameEngine engine = game().gameState2;
		waitFor("the start button", () -> game().startButton.getVisibility() == View.VISIBLE);
		startOrResume(engine);
		return engine;
	}

	GameEngine playLevel() throws InterruptedException
	{
		launch();
		return play();
	}

	void startOrResume(GameEngine engine) throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		game().startButton.performClick();
		waitFor("play", () -> status(engine) == 3);
	}

	void dispatch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		launcher().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger down and up on the board point (x, y), each seen by the game thread. */
	void tap(float x, float y) throws InterruptedException
	{
		GameFragment fragment = game();
		PointF origin = new PointF();
		PointF unit = new PointF();
		synchronized (fragment.touchDispatcher) {
			origin.set(fragment.renderer.mapToWorld(0, 0));
			unit.set(fragment.renderer.mapToWorld(1, 1));
		}
		int[] at = new int[2];
		fragment.surfaceView.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			dispatch(action, at[0] + (x - origin.x) / (unit.x - origin.x), at[1] + (y - origin.y) / (unit.y - origin.y));
			byte down = (byte) (action == MotionEvent.ACTION_DOWN ? 1 : 0);
			waitFor("the touch", () -> {
				synchronized (fragment.touchDispatcher) {
					return fragment.touchDispatcher.pairs[0].byteY == down;
				}
			});
		}
	}

	static final int[] STEP_X = { 0, 1, 0, -1 }, STEP_Y = { 1, 0, -1, 0 };

	/**
	 * A path of two-sided pieces from an endpoint to another endpoint of its colour, as
	 * {column, row, quarter turns} per piece, or null: the pieces to turn so the path closes.
	 */
	static List<int[]> findPath(Board map)
	{
		for (Cell start : map.blocks) {
			for (int side = 0; start != null && start.type == 1 && side < 4; side++) {
				List<int[]> path = new ArrayList<>();
				if (start.sides[side] && walk(map, start, start.column + STEP_X[side], start.row + STEP_Y[side], side, path)) {
					return path;
				}
			}
		}
		return null;
	}

	static boolean walk(Board map, Cell start, int x, int y, int direction, List<int[]> path)
	{
		Cell cell = map.getBlock(x, y);
		int back = (direction + 2) % 4;
		if (cell == null || cell.animating || path.size() > 8) {
			return false;
		}
		if (cell.type == 1) {
			return !path.isEmpty() && cell.level == start.level && cell.sides[back];
		}
		int open = 0;
		for (boolean side : cell.sides) {
			open += side ? 1 : 0;
		}
		for (int[] step : path) {
			if (step[0] == x && step[1] == y) {
				return false;
			}
		}
		for (int turns = 0; open == 2 && !cell.locked && turns < 4; turns++) {
			for (int out = 0; out < 4; out++) {
				if (out != back && cell.sides[(back + 4 - turns) % 4] && cell.sides[(out + 4 - turns) % 4]) {
					path.add(new int[] { x, y, turns });
					if (walk(map, start, x + STEP_X[out], y + STEP_Y[out], out, path)) {
						return true;
					}
					path.remove(path.size() - 1);
				}
			}
		}
		return false;
	}

	/** Turns the pieces of a path between two endpoints of one colour until it clears. */
	void closeAPath(GameEngine engine) throws InterruptedException
	{
		waitFor("the first pieces to land", () -> landed(engine));
		List<int[]> path;
		synchronized (engine) {
			path = findPath(engine.map);
		}
		assertTrue("a path to close", path != null);
		int[] first = path.get(0);
		Cell cell = engine.map.getBlock(first[0], first[1]);
		boolean[] before = cell.sides.clone();
		tap(first[0] + 0.5f, first[1] + 0.5f);
		for (int side = 0; side < 4; side++) {
			assertEquals("a quarter turn", before[(side + 3) % 4], cell.sides[side]);
		}
		first[2] = (first[2] + 3) % 4;
		for (int[] step : path) {
			for (int turn = 0; turn < step[2]; turn++) {
				tap(step[0] + 0.5f, step[1] + 0.5f);
			}
		}
		waitFor("the path to clear and score", () -> {
			synchronized (engine) {
				return engine.score > 0 && engine.map.getBlock(first[0], first[1]) != cell;
			}
		});
	}

	/** Spawn button taps until the grid is full and the game is over. */
	void fillTheGrid(GameEngine engine) throws InterruptedException
	{
		while (status(engine) != 4) {
			int empty;
			synchronized (engine) {
				empty = engine.freeSpawns == 0 ? engine.map.emptyCellCount : 0;
			}
			if (empty > 0) {
				tap(engine.centerX, engine.centerY);
			}
			waitFor("the pieces to land", () -> landed(engine));
		}
	}

	@Test
	public void aSwipeSelectsTheLevelAndItsTopFive() throws Exception
	{
		launch();
		openLevelPage();
		for (int level = 0; level < LevelLoader.levelSpecs.length; level++) {
			String id = LevelLoader.parse(LevelLoader.levelSpecs[level]).highscoreId;
			launcher().highScoreManager.getBoard(id, true).entries.add(new HighscoreEntry("Player" + level, 10 + level));
		}
		launcher().saveHighscoreData(false);
		controller.pause().stop().destroy();
		launch();
		openLevelPage();
		LauncherFragment menu = menu();
		assertEquals("Alnitak", menu.mapNameText.getText().toString());
		assertEquals("Player0", menu.nameViews[0].getText().toString());

		waitFor("the carousel", () -> {
			synchronized (menu.game) {
				return menu.game.running;
			}
		});
		View surface = menu.surfaceView;
		int[] at = new int[2];
		surface.getLocationInWindow(at);
		dispatch(MotionEvent.ACTION_DOWN, at[0] + surface.getWidth() / 2, at[1] + surface.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		dispatch(MotionEvent.ACTION_MOVE, at[0] + surface.getWidth() / 4, at[1] + surface.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor("the drag", () -> {
			synchronized (menu.game) {
				return menu.game.dragDistance == 0;
			}
		});
		dispatch(MotionEvent.ACTION_UP, at[0] + surface.getWidth() / 4, at[1] + surface.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor("another level", () -> menu.mapIndex != 0);
		Board level = LevelLoader.parse(LevelLoader.levelSpecs[menu.mapIndex]);
		assertEquals(level.levelName, menu.mapNameText.getText().toString());
		assertEquals("Player" + menu.mapIndex, menu.nameViews[0].getText().toString());
		assertEquals("" + (10 + menu.mapIndex), menu.scoreViews[0].getText().toString());
		assertEquals("", menu.nameViews[1].getText().toString());
	}

	@Test
	public void aGameTurnsPiecesClearsPathsPausesAndEnds() throws Exception
	{
		Rng.gameRandom.setSeed(15);
		GameEngine engine = playLevel();
		closeAPath(engine);

		launcher().getOnBackPressedDispatcher().onBackPressed();
		waitFor("pause", () -> status(engine) == 2);
		waitFor("the paused title", () -> game().modeLabel.getText().toString().equals(launcher().getString(R.string.game_paused)));
		startOrResume(engine);

		tap(engine.centerX, engine.centerY);
		synchronized (engine) {
			assertTrue("free spawns", engine.freeSpawns > 0 && engine.flashTimer > 0);
		}
		fillTheGrid(engine);
		waitFor("the game over title", () -> game().modeLabel.getText().toString().equals(launcher().getString(R.string.game_over)));
	}

	@Test
	public void exitAsksFirstAndNoKeepsTheGame() throws Exception
	{
		GameEngine engine = playLevel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		game().exitButton.performClick();
		waitFor("pause", () -> status(engine) == 2);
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
		assertEquals(LauncherFragment.Mode.SelectLevel, menu().mode);
	}

	@Test
	public void eachHundredPointsStepRaisesTheSpeedLevel() throws Exception
	{
		GameEngine engine = playLevel();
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
	}

	@Test
	public void aFinishedGameEntersItsHighscore() throws Exception
	{
		GameEngine engine = playLevel();
		fillTheGrid(engine);
		int score = engine.score;
		waitFor("Close", () -> game().startButton.getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		game().startButton.performClick();
		waitFor("the name page", () -> launcher().getCurrentFragment() instanceof LauncherFragment
				&& menu().mode == LauncherFragment.Mode.EnterHighscore);
		menu().nameInput.setText("Tester");
		menu().submitButton.performClick();
		idle();
		assertEquals(LauncherFragment.Mode.SelectLevel, menu().mode);
		assertEquals("Tester", menu().nameViews[0].getText().toString());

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
		waitFor("the first pieces to land", () -> landed(engine));
		String board;
		int score;
		synchronized (engine) {
			board = board(engine);
			score = engine.score;
		}
		controller.recreate();
		waitFor("the game screen", () -> launcher().getCurrentFragment() instanceof GameFragment);
		GameEngine recreated = game().gameState2;
		waitFor("the paused game", () -> status(recreated) == 2);
		assertTrue(recreated != engine);
		assertEquals(board, board(recreated));
		assertEquals(score, recreated.score);
		assertEquals(engine.map.levelName, recreated.map.levelName);
		assertEquals(engine.map.moves, recreated.map.moves);
		startOrResume(recreated);
		int countdown = recreated.spawnCountdown;
		waitFor("the game to go on", () -> recreated.spawnCountdown != countdown);
	}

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
		assertEquals(45, shadowOf(vibrator).getMilliseconds());
		controller.pause().stop().destroy();
		shadowOf(vibrator).reset();
		launch();
		menu().settingsButton.performClick();
		idle();
		PreferenceFragmentCompat settings = (OptionsFragment) launcher().getCurrentFragment();
		settings.findPreference("sound").performClick();
		settings.findPreference("vibrate").performClick();
		idle();
		assertFalse(DebugFlags.sound || DebugFlags.vibrate);
		launcher().getOnBackPressedDispatcher().onBackPressed();
		idle();
		GameEngine quiet = play();
		waitFor("the first pieces to land", () -> landed(quiet) && quiet.map.emptyCellCount < 30);
		for (int sound = 2131755009; sound <= 2131755022; sound++) {
			assertFalse(shadowOf(launcher().soundPlayer.soundPool).wasResourcePlayed(sound));
		}
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}
}
