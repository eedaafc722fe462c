/*
 * Checks LevelLoader against its five built-in level texts. Each text must parse to the expected
 * name, highscore id, size, colour count and start count. Every grid character must land in the
 * cell the text puts it. The options must set type counts and recycle modes, and a starter's open
 * sides must turn as expected.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelLoaderTest
{
	/**
	 * Expected values by level index, in levelSpecs order.
	 */
	static final String[] NAMES = { "Alnitak", "Alnilam", "Mintaka", "Rigel", "Bellatrix" };
	static final String[] IDS = { "fall_8x4x4", "fall_8x4x3b", "fall_8x4x5", "fall_8x4x1", "fall_8x4x4_rot" };
	static final int[] HEIGHTS = { 9, 9, 10, 9, 9 };
	static final int[] COLORS = { 4, 3, 5, 1, 4 };

	@Test
	public void eachBuiltInLevelParsesWithItsStartersWhereTheTextPutsThem()
	{
		for (int level = 0; level < 5; level++) {
			String spec = LevelLoader.levelSpecs[level];
			Board board = LevelLoader.parse(spec);
			assertEquals(NAMES[level], board.levelName);
			assertEquals(IDS[level], board.highscoreId);
			assertEquals(6, board.width);
			assertEquals(HEIGHTS[level], board.height);
			assertEquals(COLORS[level], board.colorCount);
			assertEquals(16, board.startAddCount);

			// The grid is the text before the first tab, one line per row; each cell takes two
			// characters, a kind and a digit.
			String[] rows = spec.split("\t")[0].split("\n");
			int empty = 0;
			for (int y = 0; y < rows.length; y++) {
				for (int x = 0; x < 6; x++) {
					char c = rows[y].charAt(2 * x), turns = rows[y].charAt(2 * x + 1);
					// Text line y is board row height - 1 - y, so with height 9 the first line is
					// row 8 and the last is row 0.
					Cell cell = board.getBlock(x, board.height - 1 - y);
					if (c == '.') {
						assertNull(cell);
						empty++;
					} else if (c == '-') {
						assertEquals(7, cell.type);
					} else {
						// Any other character is a starter: its level is the character code modulo
						// colorCount plus one (for 'A', 65 % 4 + 1 = 2), and its digit is an open
						// side.
						assertEquals(1, cell.type);
						assertEquals(c % board.colorCount + 1, cell.level);
						assertTrue(cell.sides[turns - '0']);
						assertTrue("starters of the level don't turn", cell.locked);
						assertFalse("nor are they cleared with a path", cell.visible);
					}
				}
			}
			// Only '.' cells count as empty, and on a fresh board each of them is still unsettled.
			assertEquals(empty, board.emptyCellCount);
			assertEquals(empty, board.countUnsettled());
		}
	}

	@Test
	public void optionsSetTheTypeCountsAndRecycleModes()
	{
		Board alnitak = LevelLoader.parse(LevelLoader.levelSpecs[0]);
		Board mintaka = LevelLoader.parse(LevelLoader.levelSpecs[2]);
		Board rigel = LevelLoader.parse(LevelLoader.levelSpecs[3]);
		Board bellatrix = LevelLoader.parse(LevelLoader.levelSpecs[4]);
		assertEquals(5, alnitak.typeCounts[Cell.indexOf(1)]);
		assertEquals(40, mintaka.typeCounts[Cell.indexOf(1)]);
		assertEquals(20, mintaka.typeCounts[Cell.indexOf(2)]);
		assertEquals(40, rigel.typeCounts[Cell.indexOf(6)]);
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1 }, alnitak.recycleModes);
		assertArrayEquals(new int[] { 3, 1, 1, 1, 1, 3 }, bellatrix.recycleModes);
	}

	@Test
	public void aStarterTurnsIntoTheRightSides()
	{
		Cell cell = new Cell(0, 0);
		// Type 4 with 1 opens sides 1 and 2; a rotate moves each open side one index up, and a
		// locked cell keeps its sides.
		cell.setTypeAndRotate(4, 1);
		assertArrayEquals(new boolean[] { false, true, true, false }, cell.sides);
		cell.rotate();
		assertArrayEquals(new boolean[] { false, false, true, true }, cell.sides);
		cell.locked = true;
		cell.rotate();
		assertArrayEquals(new boolean[] { false, false, true, true }, cell.sides);
	}
}
