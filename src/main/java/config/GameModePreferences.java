package config;

/**
 * The game's colours: pieces of no colour, and one colour per colour index of a level.
 */
public final class GameModePreferences
{
	public static int defaultColor = 0xFF9E9E9E;
	public static int[] palette = { 0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835, 0xFF8E24AA, 0xFF00ACC1 };
}
