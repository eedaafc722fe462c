package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.game.Board;
import app.game.Cell;
import app.game.GameEngine;
import app.launch.LauncherFragment;
import com.zallalio.games.pipix.launch.Launcher;

/**
 * Drives the program as a person does: the Launcher from its start, its buttons, back presses and
 * touches on the window; the game's state is read under its lock.
 */
public abstract class GameDriver
{
	public ActivityController<Launcher> controller;

	public static void idle()
	{
		// Runs the main-looper work due within 20 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Idles the main looper until the condition holds, for at most 60 s. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		// The deadline is wall-clock time and each round sleeps 5 ms, so other threads progress
		// while the looper is advanced.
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
		// Runs after every test, so each test must have set controller, as launch() does.
		controller.pause().stop().destroy();
	}

	public Launcher launcher()
	{
		return controller.get();
	}

	public LauncherFragment menu()
	{
		// menu() and game() cast the same current fragment; each works only while its own screen
		// is shown.
		return (LauncherFragment) launcher().getCurrentFragment();
	}

	public GameFragment game()
	{
		return (GameFragment) launcher().getCurrentFragment();
	}

	public static int status(GameEngine engine)
	{
		synchronized (engine) {
			return engine.status;
		}
	}

	public static boolean landed(GameEngine engine)
	{
		synchronized (engine) {
			return engine.fallingBlocks.isEmpty() && engine.spawnQueue.isEmpty();
		}
	}

	public void launch()
	{
		controller = Robolectric.buildActivity(Launcher.class).setup();
		idle();
	}

	public void openLevelPage()
	{
		menu().selectLevelButton.performClick();
		idle();
	}

	/** Main menu → Play → level page → Start → game screen → Start: the game runs. */
	public GameEngine play() throws InterruptedException
	{
		openLevelPage();
		menu().playButton.performClick();
		waitFor("the game screen", () -> launcher().getCurrentFragment() instanceof GameFragment);
		GameEngine engine = game().engine;
		waitFor("the start button", () -> game().startButton.getVisibility() == View.VISIBLE);
		startOrResume(engine);
		return engine;
	}

	public GameEngine playLevel() throws InterruptedException
	{
		launch();
		return play();
	}

	/** The game screen's Start, Resume or Close, once its click guard has passed. */
	public void pressStart()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		game().startButton.performClick();
		idle();
	}

	public void startOrResume(GameEngine engine) throws InterruptedException
	{
		pressStart();
		waitFor("play", () -> status(engine) == 3);
	}

	public static void dispatch(Activity activity, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger down and up on the shown game board's point (x, y). */
	public void tap(float x, float y) throws InterruptedException
	{
		tap(game(), x, y);
	}

	/** A finger down and up on the board point (x, y) of a game screen, each seen by its game thread. */
	public static void tap(GameFragment fragment, float x, float y) throws InterruptedException
	{
		GameEngine engine = fragment.engine;
		// A lift is ignored for 2 s after the game's status changed.
		waitFor("the input guard", () -> {
			synchronized (engine) {
				return System.nanoTime() > engine.gameOverDeadline;
			}
		});
		PointF origin = new PointF();
		PointF unit = new PointF();
		// The mapping is read under the buffer's lock, which the game thread also takes when it
		// maps touches.
		synchronized (fragment.touchBuffer) {
			origin.set(fragment.renderer.mapToWorld(0, 0));
			unit.set(fragment.renderer.mapToWorld(1, 1));
		}
		int[] at = new int[2];
		fragment.surfaceView.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Board to window: origin and unit are the board points of pixels 0 and 1, so with
			// origin.x = -2 and unit.x = -1.9, board x 1.5 lands 35 px right of the view's left
			// edge.
			dispatch(fragment.requireActivity(), action, at[0] + (x - origin.x) / (unit.x - origin.x), at[1] + (y - origin.y) / (unit.y - origin.y));
			byte down = (byte) (action == MotionEvent.ACTION_DOWN ? 1 : 0);
			// The next action goes out only after the game thread has recorded this one.
			waitFor("the touch", () -> {
				synchronized (fragment.touchBuffer) {
					return fragment.touchBuffer.pointers[0].seenState == down;
				}
			});
		}
	}

	/**
	 * Side i of a cell opens towards (STEP_X[i], STEP_Y[i]); opposite sides differ by 2.
	 */
	public static final int[] STEP_X = { 0, 1, 0, -1 }, STEP_Y = { 1, 0, -1, 0 };

	/**
	 * The longest path of two-sided pieces from an endpoint to another endpoint of its colour, as
	 * {column, row, quarter turns} per piece, or null: the pieces to turn so the path closes.
	 */
	public static List<int[]> findPath(Board map)
	{
		List<int[]> longest = new ArrayList<>();
		for (Cell start : map.blocks) {
			for (int side = 0; start != null && start.type == 1 && side < 4; side++) {
				if (start.sides[side]) {
					walk(map, start, start.column + STEP_X[side], start.row + STEP_Y[side], side, new ArrayList<>(), longest);
				}
			}
		}
		// Two adjacent endpoints give an empty path, which is reported as no path.
		return longest.isEmpty() ? null : longest;
	}

	public static void walk(Board map, Cell start, int x, int y, int direction, List<int[]> path, List<int[]> longest)
	{
		Cell cell = map.getBlock(x, y);
		int back = (direction + 2) % 4;
		// Moving pieces cannot be used, and paths over 16 pieces are never recorded.
		if (cell == null || cell.animating || path.size() > 16) {
			return;
		}
		if (cell.type == 1) {
			if (path.size() > longest.size() && cell.level == start.level && cell.sides[back]) {
				longest.clear();
				longest.addAll(path);
			}
			return;
		}
		int open = 0;
		for (boolean side : cell.sides) {
			open += side ? 1 : 0;
		}
		for (int[] step : path) {
			if (step[0] == x && step[1] == y) {
				return;
			}
		}
		for (int turns = 0; open == 2 && !cell.locked && turns < 4; turns++) {
			for (int out = 0; out < 4; out++) {
				// After turns rotations, side s is open if side s - turns was, mod 4.
				if (out != back && cell.sides[(back + 4 - turns) % 4] && cell.sides[(out + 4 - turns) % 4]) {
					path.add(new int[] { x, y, turns });
					walk(map, start, x + STEP_X[out], y + STEP_Y[out], out, path, longest);
					// Undo the step so the list is as before for the next choice.
					path.remove(path.size() - 1);
				}
			}
		}
	}

	/**
	 * Turns the pieces of a path between two endpoints of one colour until it clears; where the
	 * board has no such path yet, the spawn button adds pieces first.
	 */
	public void closeAPath(GameEngine engine) throws InterruptedException
	{
		List<int[]> path = null;
		for (int spawns = 0; path == null; spawns++) {
			// At most four spawn taps before the test fails.
			assertTrue("a path to close", spawns < 5);
			if (spawns > 0) {
				tap(engine.centerX, engine.centerY);
			}
			waitFor("the pieces to land", () -> landed(engine));
			synchronized (engine) {
				path = findPath(engine.map);
			}
		}
		int[] first = path.get(0);
		Cell cell = engine.map.getBlock(first[0], first[1]);
		boolean[] before = cell.sides.clone();
		tap(first[0] + 0.5f, first[1] + 0.5f);
		for (int side = 0; side < 4; side++) {
			assertEquals("a quarter turn", before[(side + 3) % 4], cell.sides[side]);
		}
		// That tap counted as one turn: a need of 2 becomes 1, and 0 becomes 3 to come full
		// circle.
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
	public static void fillTheGrid(GameFragment game) throws InterruptedException
	{
		GameEngine engine = game.engine;
		while (status(engine) != 4) {
			int empty;
			synchronized (engine) {
				empty = engine.freeSpawns == 0 ? engine.map.emptyCellCount : 0;
			}
			// No tap is made while free spawns remain.
			if (empty > 0) {
				tap(game, engine.centerX, engine.centerY);
			}
			// Also stops when the status leaves 3, since a landing can end the game.
			waitFor("the pieces to land", () -> landed(engine) || status(engine) != 3);
		}
	}
}
