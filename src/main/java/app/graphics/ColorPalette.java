package app.graphics;

import config.GameModePreferences;

public final class ColorPalette
{
	/** Colour index 0 is a piece of no colour; 1 and up are the level's colours. */
	public static int colorOf(int index)
	{
		int[] palette = GameModePreferences.palette;
		// Indexes wrap: with 5 colours, index 7 uses palette[1]. Negative indexes also give the
		// default colour.
		return index <= 0 ? GameModePreferences.defaultColor : palette[(index - 1) % palette.length];
	}
}
