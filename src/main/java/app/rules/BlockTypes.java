package app.rules;

/**
 * The game's tables: the 25 speed levels, and the piece types in the order of Board.typeCounts
 * (Terminator, Starter, Line, Corner, Tripple, Cross, Empty).
 */
public final class BlockTypes
{
	public static final BlockTypeInfo[] all = new BlockTypeInfo[25];
	public static final int[] sideMaskTable = { 2, 1, 3, 4, 5, 6, 7 };

	/**
	 * For example, level 1 starts at 100 points with a spawn every 2.9 s, and level 24, the last,
	 * starts at 30000 points with a spawn every 0.6 s.
	 */
	static
	{
		// level n starts at 50 * n * (n + 1) points; a piece spawns every 3 s at level 0,
		// 0.1 s faster each level
		for (int n = 0; n < all.length; n++)
			all[n] = new BlockTypeInfo(50 * n * (n + 1), 3.0 - 0.1 * n);
	}

	/**
	 * The open sides of a type as Cell.setTypeAndRotate builds them: 0 Starter and 1 Terminator
	 * (one side), 2 Line, 3 Corner, 4 Tripple, 5 Cross, 6 Empty (none).
	 */
	public static int shapeOf(int type)
	{
		return type - 1;
	}
}
