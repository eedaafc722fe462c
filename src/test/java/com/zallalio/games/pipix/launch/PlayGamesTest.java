/*
 * Drives the app through GameDriver to check its Play Games link. While signed out, a finished
 * game is neither queued nor sent and the leaderboard button stays hidden. After sign-in and a
 * resume, the next game's score, its 50-point achievement and the highscore file reach the
 * in-memory PlayGamesService. A conflict left by another device is then merged on the next resume
 * and shows in the menu's first name row.
 */
package com.zallalio.games.pipix.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.game.GameEngine;
import app.game2.GameDriver;
import app.launch.LauncherFragment;
import app.progress.HighscoreEntry;
import app.progress.HighscoreManager;
import app.rules.Rng;
import games.client.PlayGamesService;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest extends GameDriver
{
	@Test
	public void resultsAndHighscoresGoToPlayGamesOnlyWhenSignedIn() throws Exception
	{
		launch();
		File queueFile = new File(launcher().getFilesDir(), "highscorequeue.dat");
		assertEquals(View.GONE, menu().leaderboardButton.getVisibility());
		finishGameAndEnterName(play());
		// Signed out, nothing is queued for later upload and the queue file is not even created.
		assertTrue(launcher().highScoreQueue.items.isEmpty());
		assertFalse(queueFile.exists());

		PlayGamesService.signIn(launcher(), "Ann", "player-1");
		// The pause and resume come after sign-in, and idle runs the work they post on the main
		// looper before the menu is checked.
		controller.pause().resume();
		idle();
		LauncherFragment menu = menu();
		assertEquals(View.VISIBLE, menu.achievementsButton.getVisibility());
		// With this seed, one spawn button press gives the board a path worth more than 50 points.
		Rng.gameRandom.setSeed(12);
		GameEngine engine = play();
		// Waits until the opening pieces have landed and no free spawns are left before tapping
		// the centre.
		waitFor("the first pieces to land", () -> landed(engine) && engine.freeSpawns == 0);
		tap(engine.centerX, engine.centerY);
		// Keeps closing paths until the score reaches the 50 points the achievement needs.
		while (engine.score < 50) {
			closeAPath(engine);
		}
		long score = finishGameAndEnterName(engine);
		PlayGamesService service = PlayGamesService.of(launcher());
		assertEquals(Long.valueOf(score), service.scores.get(launcher().getLeaderboardId("fall_8x4x4")));
		// 2131820589 is the achievement for 50 points.
		assertTrue(service.achievements.containsKey(launcher().getString(2131820589)));
		// Signed in, results go straight to the service, so the queue file is still absent.
		assertFalse(queueFile.exists());
		File highscores = new File(launcher().getFilesDir(), "highscore.dat");
		// The cloud snapshot must hold the same bytes as the local highscore file.
		assertArrayEquals(Files.readAllBytes(highscores.toPath()), service.snapshots.get("highscore.dat"));

		// Another device saved a better result: the next resume merges it into the local table.
		HighscoreManager other = new HighscoreManager();
		other.getBoard("fall_8x4x4", true).entries.add(new HighscoreEntry("Bob", 900));
		PlayGamesService.leaveConflict(launcher(), "highscore.dat", other.toBytes());
		controller.pause().resume();
		idle();
		// Bob heading the table shows that the other device's copy was merged, and an empty
		// conflicts map shows that the conflict was resolved.
		assertEquals("Bob", menu.nameViews[0].getText().toString());
		assertTrue(service.conflicts.isEmpty());
	}

	/** Fills the grid with the spawn button, closes the finished game and enters a name. */
	long finishGameAndEnterName(GameEngine engine) throws Exception
	{
		fillTheGrid(game());
		waitFor("Close", () -> game().startButton.getVisibility() == View.VISIBLE);
		pressStart();
		waitFor("the name page", () -> launcher().getCurrentFragment() instanceof LauncherFragment);
		menu().nameInput.setText("Ann");
		menu().submitButton.performClick();
		idle();
		return engine.score;
	}
}
