package config;

import app.render2.RgbaColor;

/**
 * The game's colours: pieces of no colour, and one colour per colour index of a level; the two
 * history curves, the player marker and the four colour sets of a tile's corners (bottom left,
 * bottom right, top left, top right). useColorScheme switches them to colour scheme 0 or 1.
 */
public final class GameModePreferences
{
	public static int defaultColor;
	/**
	 * Each scheme has six colours, indexed by a level's colour index 0 to 5.
	 */
	public static int[] palette;
	public static int baseColor;
	public static RgbaColor leftCurveColor;
	public static RgbaColor rightCurveColor;

	/** A tile at rest, a locked tile, a tile on a joined path, a tile that clears, a highlight. */
	public static final RgbaColor[] defaultColors = tile(60, 60, 60, 90, 90, 90);
	public static final RgbaColor[] pressedColors = tile(50, 50, 80, 80, 80, 125);
	public static final RgbaColor[] secondaryColors = tile(30, 90, 30, 60, 145, 60);
	public static final RgbaColor[] tertiaryColors = tile(120, 90, 20, 185, 145, 40);
	public static final RgbaColor[] highlightColors = tile(170, 170, 170, 230, 230, 230);

	/**
	 * palettes and each ...Of array below hold scheme 0 first, then scheme 1, and all must keep
	 * that order.
	 */
	private static final int[][] palettes = {
		{ 0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFF00ACC1 },
		{ 0xFFE69F00, 0xFF56B4E9, 0xFF009E73, 0xFFF0E442, 0xFF0072B2, 0xFFD55E00 } };
	private static final int[] defaultColorOf = { 0xFF9E9E9E, 0xFFBDBDBD };
	private static final int[] baseColorOf = { 0xFF1E88E5, 0xFFF0E442 };
	private static final RgbaColor[] leftCurveColorOf = { new RgbaColor(67, 160, 71), new RgbaColor(0, 114, 178) };
	private static final RgbaColor[] rightCurveColorOf = { new RgbaColor(229, 57, 53), new RgbaColor(230, 159, 0) };

	static
	{
		// Runs at class load, so the switchable fields are set before their first use.
		useColorScheme(0);
	}

	/** Makes colour scheme mode (0 or 1; others count as 0) the one in use. */
	public static void useColorScheme(int mode)
	{
		// Only these five fields change; the tile colour sets above stay the same in both schemes.
		int scheme = mode == 1 ? 1 : 0;
		palette = palettes[scheme];
		defaultColor = defaultColorOf[scheme];
		baseColor = baseColorOf[scheme];
		leftCurveColor = leftCurveColorOf[scheme];
		rightCurveColor = rightCurveColorOf[scheme];
	}

	/**
	 * The bottom corners take the first colour and the top corners the second. For example,
	 * defaultColors runs from 60,60,60 at the bottom to 90,90,90 at the top.
	 */
	private static RgbaColor[] tile(int r0, int g0, int b0, int r1, int g1, int b1)
	{
		return new RgbaColor[] { new RgbaColor(r0, g0, b0), new RgbaColor(r0, g0, b0),
			new RgbaColor(r1, g1, b1), new RgbaColor(r1, g1, b1) };
	}
}
