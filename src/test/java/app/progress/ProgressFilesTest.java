/*
 * Round-trips the game's save formats through DataStream: highscore tables written to an app file
 * and to bytes, a cloud merge of two tables, the queue of Play Games items and the handicap
 * profile. Each test builds an object, writes it out, reads a fresh one back through a DataStream
 * constructor and compares the two with equals.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Collections;

import app.io.DataStream;
import app.profile.HandicapEntry;
import app.profile.PlayerProfile;

@RunWith(RobolectricTestRunner.class)
public class ProgressFilesTest
{
	static HighscoreManager read(byte[] data) throws Exception
	{
		return new HighscoreManager(new DataStream(data));
	}

	@Test
	public void highscoresSavedToAFileReadBackEqual() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		HighscoreManager scores = new HighscoreManager();
		// The second argument is true where a board is made on a new manager and false where the
		// board was already read back, as the load below does.
		Leaderboard board = scores.getBoard("fall_8x4x4", true);
		board.entries.add(new HighscoreEntry("Ann", 900));
		board.entries.add(new HighscoreEntry("Bob", 300));
		scores.getBoard("fall_8x4x1", true).entries.add(new HighscoreEntry("Cy", 50));

		scores.saveToFile(context, "highscore.dat");
		HighscoreManager loaded;
		try (FileInputStream in = context.openFileInput("highscore.dat")) {
			loaded = new HighscoreManager(new DataStream(in));
		}
		// assertNotSame keeps the equals check from passing on one shared object.
		assertNotSame(scores, loaded);
		assertEquals(scores, loaded);
		assertEquals(2, loaded.getBoard("fall_8x4x4", false).entries.size());
	}

	@Test
	public void aBetterCloudEntryIsMergedOnce() throws Exception
	{
		HighscoreManager local = new HighscoreManager();
		Leaderboard board = local.getBoard("fall_8x4x4", true);
		// With room for two, the merge keeps the best two of 900, 500, 300 and 100, which are Ann
		// 900 and Dee 500, in that order.
		board.maxSize = 2;
		board.entries.add(new HighscoreEntry("Ann", 900));
		board.entries.add(new HighscoreEntry("Bob", 300));

		HighscoreManager cloud = read(local.toBytes());
		Leaderboard cloudBoard = cloud.getBoard("fall_8x4x4", false);
		cloudBoard.entries.add(new HighscoreEntry("Dee", 500));
		cloudBoard.entries.add(new HighscoreEntry("Eve", 100));
		// Sorts the cloud board by HighscoreEntry's own ordering after the two unordered
		// additions.
		Collections.sort(cloudBoard.entries);

		assertTrue(local.mergeFrom(cloud));
		assertEquals("Ann", board.entries.get(0).name);
		assertEquals("Dee", board.entries.get(1).name);
		assertEquals(2, board.entries.size());
		// Merging the same cloud table again changes nothing, so it returns false; the read-back
		// then checks that the merged table still writes and reads intact.
		assertFalse(local.mergeFrom(cloud));
		assertEquals(local, read(local.toBytes()));
	}

	@Test
	public void theQueueFileReadsBackItsThreeItemKinds() throws Exception
	{
		AchievementSave queue = new AchievementSave();
		queue.items.add(new HighscoreItem("board", 1234));
		queue.items.add(new AchievementItem("unlock"));
		queue.items.add(new IncrementalAchievementItem("steps", 3));

		AchievementSave loaded = new AchievementSave(new DataStream(queue.toBytes()));
		assertEquals(queue.items, loaded.items);
		// The cast checks that the third item comes back as its own subclass with its step count,
		// not only as an equal item.
		assertEquals(3, ((IncrementalAchievementItem) loaded.items.get(2)).steps);
	}

	@Test
	public void aQueueFileWithAnUnknownItemTypeFailsToLoad()
	{
		// Builds a queue file by hand: a header string, an item count of 1 and a type byte of 9,
		// which none of the three item kinds above uses, so loading must throw with that byte in
		// the message.
		DataStream f = new DataStream(64);
		f.writeString("ad09vjj10shlina12a_v001");
		f.writeInt(1);
		f.writeByte(9);
		try {
			// The cast shows that f.buffer is a ByteArrayOutputStream, so its bytes are exactly
			// the file built above.
			new AchievementSave(new DataStream(((ByteArrayOutputStream) f.buffer).toByteArray()));
			fail();
		} catch (Exception e) {
			assertEquals("Invalid save type: 9", e.getMessage());
		}
	}

	@Test
	public void theHandicapProfileReadsBackWhatWasWritten() throws Exception
	{
		PlayerProfile profile = new PlayerProfile();
		profile.name = "Ann";
		profile.lastModified = 5;
		// A negative handicap checks that signed values survive the round trip.
		profile.entries.add(new HandicapEntry("me", "you", -3));
		profile.entries.add(new HandicapEntry("me", "them", 2));

		PlayerProfile loaded = new PlayerProfile(new DataStream(profile.toBytes()));
		assertEquals(profile, loaded);
		assertEquals(profile.hashCode(), loaded.hashCode());
		// indexOf finds an entry by both names; 1 is the second of the two added.
		assertEquals(1, loaded.indexOf("me", "them"));
		// highscoreName was never set, so it must still read back as null.
		assertEquals(null, loaded.highscoreName);
	}
}
