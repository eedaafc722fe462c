/*
 * Builds a Board from a level spec string made of a text grid, then a tab, then tab-separated
 * key:value options. parse counts rows and derives the width from the first line, fills a Board
 * with defaults, applies the options, then places cells with the text flipped vertically. After
 * placement it locks every cell, clears visible unless allexplosive is set, and calls updateColor
 * on each cell. colorcount has to be among the options before cells are placed, because cell
 * colours are taken modulo it.
 */
package app.game;

import app.rules.BlockTypes;
import app.font.Codec;

public final class LevelLoader
{
	/**
	 * Five built-in specs; each is a grid ending in a newline, followed by options such as
	 * highscoreid, startaddcount, colorcount and name.
	 */
	public static final String[] levelSpecs;
	static
	{
		levelSpecs = new String[ 5 ];
		levelSpecs[ 0 ] = Codec.concat("c1........b3\na1........d3\nd1........a3\nb1........c3\nc1........b3\na1........d3\nd1........a3\nb1........c3\n--c0a0d0b0--\n\thighscoreid:", "fall_8x4x4", "\tstartaddcount:16\tcolorcount:4\tname:Alnitak");
		levelSpecs[ 1 ] = Codec.concat("a1........--\nb1........c3\nc1........b3\n--........a3\na1........--\nb1........c3\nc1........b3\n--........--\n--a0b0c0a0--\n\thighscoreid:", "fall_8x4x3b", "\tstartaddcount:16\tcolorcount:3\tstarter:40\tname:Alnilam");
		levelSpecs[ 2 ] = Codec.concat("a1........d3\nb1........e3\nc1........c3\ne1........b3\nd1........a3\n--........--\na1........d3\nb1........e3\nc1........c3\n--e0d0a0b0--\n\thighscoreid:", "fall_8x4x5", "\tstartaddcount:16\tcolorcount:5\tstarter:40\tterminator:20\tname:Mintaka");
		levelSpecs[ 3 ] = Codec.concat("a1........--\n--........--\n--........a3\na1........--\n--........a3\n--........--\na1....--..--\n----..--a0--\n----a0------\n\thighscoreid:", "fall_8x4x1", "\tstartaddcount:16\tcolorcount:1\tcross:40\tname:Rigel");
		levelSpecs[ 4 ] = Codec.concat("c1........b3\nc1........b3\na1........d3\na1........d3\nd1........a3\nd1........a3\nb1........c3\nb1........c3\n--c0a0d0b0--\n\thighscoreid:", "fall_8x4x4_rot", "\trecycle:0,random\trecycle:5,random\tstartaddcount:16\tcolorcount:4\tstarter:40\tterminator:20\tname:Bellatrix");
	}
	public Board board;
	public boolean allExplosive;


	public static Board parse( String level2 ) {
		// Splits at the first tab only: the grid comes before it, and every option after it stays
		// together; options is null when there is no tab.
		String[] res = level2.split("\t", 2);
		String level = res[0];
		String options = res.length > 1 ? res[1] : null;

		LevelLoader state = new LevelLoader();
		state.board = null;
		state.allExplosive = false;

		// число строк - переводы строки, найденные после первого символа
		int pos = 0;
		int h = 0;
		// Counts newlines from index 1 onward, so each row, including the last, must end with
		// '\n'; indexOf returns -1 when no newline is left, which ends the loop. In spec 0, nine
		// newline-terminated lines give h = 9.
		while (true) {
			pos = level.indexOf(0x0A /* 10 */, pos + 1);
			if (pos <= 0) {
				break;
			}
			h++;
		}

		// каждая клетка занимает два символа
		int w = ((level.indexOf('\n') + 1) / 2);

		Board board = new Board();
		board.blocks = null;
		board.recycleModes = null;
		board.blockType = 1;
		board.hasGravity = false;
		board.pathLimitNoneperfect = 2;
		board.pathLimitPerfect = 1;
		board.startAddCount = 0;
		board.levelName = "";
		board.highscoreId = "";
		// Default counts per type slot, indexed through Cell.indexOf; the starter, terminator,
		// line, corner, tripple, cross and empty options overwrite single entries.
		board.typeCounts = new int[] {
			/* 0 */ 0,
			/* 1 */ 5,
			/* 2 */ 120,
			/* 3 */ 250,
			/* 4 */ 140,
			/* 5 */ 0,
			/* 6 */ 0,
		};
		// Placeholder; it is set at the line that calls countEmpty, which returns w*h because the
		// new array holds only nulls.
		board.emptyCellCount = -1;
		board.moves = 0;
		// Gravity and tile size come from the first BlockTypes entry, and frame size from the
		// second.
		board.gravity = BlockTypes.all[0].speed;
		board.tileSize = BlockTypes.all[0].threshold;
		board.frameSize = BlockTypes.all[1].threshold;
		board.speed = 0.0f;

		board.blocks = new Cell[w * h];
		// Every column starts with mode 1, which write names "Off".
		board.recycleModes = new int[w];
		for (int col = 0; col < w; ++col)
			board.recycleModes[col] = 1;

		board.height = h;
		board.width = w;
		board.emptyCellCount = board.countEmpty();
		state.board = board;

		// опции
		if (options != null) {
			// Options match by case-insensitive prefix, and the value is the text between the
			// first and second colon. An option with no colon throws
			// ArrayIndexOutOfBoundsException, a non-numeric value for a numeric key throws
			// NumberFormatException, and unknown keys are ignored.
			for (int i = 0; i < (options.split("\t")).length; ++i) {
				String[] optionList = options.split("\t");
				String optionLC = optionList[i].toLowerCase();

				if (optionLC.startsWith("startaddcount")) {
					board = state.board;
					int n = Integer.parseInt(optionList[i].split(":")[1]);
					board.startAddCount = n;
				} else if (optionLC.startsWith("colorcount")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					board.colorCount = n;
				} else if (optionLC.startsWith("pathlimitperfect")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					board.pathLimitPerfect = n;
				} else if (optionLC.startsWith("pathlimitnoneperfect")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					board.pathLimitNoneperfect = n;
				} else if (optionLC.startsWith("allexplosive")) {
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					// Any nonzero number turns allExplosive on.
					if (n == 0) {
						state.allExplosive = false;
					} else {
						state.allExplosive = true;
					}
				} else if (optionLC.startsWith("starter")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					// The starter option sets the entry at Cell.indexOf(1); each type option below
					// targets its own type number in the same way.
					board.typeCounts[Cell.indexOf(1)] = n;
				} else if (optionLC.startsWith("corner")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					board.typeCounts[Cell.indexOf(4)] = n;
				} else if (optionLC.startsWith("cross")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					board.typeCounts[Cell.indexOf(6)] = n;
				} else if (optionLC.startsWith("empty")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					board.typeCounts[Cell.indexOf(7)] = n;
				} else if (optionLC.startsWith("line")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					board.typeCounts[Cell.indexOf(3)] = n;
				} else if (optionLC.startsWith("terminator")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					board.typeCounts[Cell.indexOf(2)] = n;
				} else if (optionLC.startsWith("tripple")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					int n = Integer.parseInt(value);
					board.typeCounts[Cell.indexOf(5)] = n;
				} else if (optionLC.startsWith("addtype")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					String mode = value;
					// Values other than falling and spawn leave blockType unchanged.
					if (mode.equalsIgnoreCase("falling")) {
						state.board.blockType = 1;
					} else if (mode.equalsIgnoreCase("spawn")) {
						state.board.blockType = 2;
					}
				} else if (optionLC.startsWith("recycle")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					// "recycle:5,random" sets column 5 to mode 3; only on and random change the
					// mode, and the column must be below w.
					String[] recycleArgs = value.split(",");
					int column = Integer.parseInt(recycleArgs[0]);
					String modeArg = recycleArgs[1];
					String mode = modeArg;
					if (mode.equalsIgnoreCase("on")) {
						board.recycleModes[column] = 2;
					} else if (mode.equalsIgnoreCase("random")) {
						board.recycleModes[column] = 3;
					}
				} else if (optionLC.startsWith("name")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					board.levelName = value;
				} else if (optionLC.startsWith("highscoreid")) {
					board = state.board;
					String option = optionList[i];
					String[] split = option.split(":");
					String value = split[1];
					board.highscoreId = value;
				}
			}
		}

		// уровень создан, теперь его надо разобрать
		{
			for (int x = 0; x < w; ++x) {
				int y = 0;
				for (; y < h; ++y) {
					// Each text row holds 2w cell characters plus a newline, so the row stride is
					// 2w+1; with w = 6, cell (2,1) starts at 4 + 13 = 17.
					int idx = (x * 2) + ((1 + (w * 2)) * y);
					char colorChar = level.charAt(idx);
					char digitChar = level.charAt(idx + 1);
					int cell = digitChar;

					// Text row 0 is the top of the grid, so it becomes board row h-1. '-' places a
					// type 7 cell.
					if (colorChar == '-') { // space
						int cellY = h - 1 - y;
						Cell block = new Cell(x, cellY);
						block.setTypeAndRotate(7, 0);
						state.board.setBlock(block, x, cellY);
						continue;
					}

					// '!' places a type 2 cell; the digit after it becomes the second argument of
					// setTypeAndRotate, and the cell gets a cooldown of 25.
					if (colorChar == '!') { // terminator
						int cellY = h - 1 - y;
						int blockColor = cell - 48;

						Cell block = new Cell(x, cellY);
						block.setTypeAndRotate(2, blockColor);
						block.cooldown = 25;
						state.board.setBlock(block, x, cellY);
						continue;
					}

					// Any other pair needs a digit as its second character; a pair like ".." is
					// skipped and its slot stays null.
					if (cell < 48 || cell > 57)
						continue; // пропуск

					// не пробел (- или !)
					{
						int cellY = h - 1 - y;
						int blockColor = cell - 48;

						// The colour comes from the letter's char code: with colorcount 4, 'c'
						// (99) gives 99 % 4 = 3, so level 4. A colorCount of 0 throws
						// ArithmeticException.
						int colorIndex = ((int)colorChar) % state.board.colorCount;
						byte color = (byte)(colorIndex + 1);

						Cell block = new Cell(x, cellY);
						block.level = color;
						block.setTypeAndRotate(1, blockColor);
						state.board.setBlock(block, x, cellY);
						continue;
					}

				}
			}

			// все начальные блоки считаются устоявшимися
			{
				// Marks every starting cell as locked, so countUnsettled at first counts only the
				// empty slots.
				board = state.board;
				int bx = 0;
				while (bx < board.width) {
					int by = 0;
					while (by < board.height) {
						Cell blk = board.getBlock(bx, by);
						if (blk != null)
							blk.locked = true;
						by++;
					}
					bx++;
				}
			}

			// если allExplosive == false,
			// начальные блоки не взрывные
			{
				// Clears visible on every starting cell unless the allexplosive option was
				// nonzero.
				if (!state.allExplosive) {
					board = state.board;
					int bx2 = 0;
					for (int bx2stop = board.width; bx2 < bx2stop;bx2++) {
						int by2 = 0;
						for (int by2stop = board.height; by2 < by2stop; by2++) {
							Cell blk = board.getBlock(bx2, by2);
							if (blk != null)
								blk.visible = false;
						}
					}
				}
			}

			{
				board = state.board;
				int bx = 0;
				while (bx < board.width) {
					int by = 0;
					while (by < board.height) {
						Cell blk = board.getBlock(bx, by);
						if (blk != null) {
							// Runs after level, type, locked and visible have been set on the
							// cell.
							blk.updateColor();
						}
						by++;
					}
					bx++;
				}
			}

			return state.board;
		}


	}



}
