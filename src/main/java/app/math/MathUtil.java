package app.math;

import app.rules.Rng;

/**
 * Small helpers: random numbers for effects (from Rng.visualRandom, so they never shift the
 * game's own sequence), number and status texts, and the names of the play modes 1 (single player), 2 (host), 3 (client).
 */
public final class MathUtil
{
	/**
	 * A mode is stored at index mode - 1, so 1 is SinglePlayer and 3 is Client. Keep this order,
	 * since fromModeName returns index + 1.
	 */
	private static final String[] MODE_NAMES = { "SinglePlayer", "Host", "Client" };

	/**
	 * nextDouble lies in [0, 1), so the result runs from min up to just under max. For example,
	 * randomBetween(2, 5) with a draw of 0.5 gives 3.5.
	 */
	public static float randomBetween(double min, double max)
	{
		return (float) (min + Rng.visualRandom.nextDouble() * (max - min));
	}

	/** A speed between min and max in either direction. */
	public static float randomSpin(float min, float max)
	{
		float speed = randomBetween(min, max);
		return Rng.visualRandom.nextBoolean() ? speed : -speed;
	}

	public static String formatNumber(String prefix, int number)
	{
		return prefix + number;
	}

	/** The name of a NetworkConnection status, for the log. */
	public static String statusName(int status)
	{
		// Codes 2 and 5 have no name here. Like any unknown code they come back as "Status" plus
		// the number, e.g. "Status2".
		switch (status)
		{
			case 1: return "Idle";
			case 3: return "DifferentVersion";
			case 4: return "Connecting";
			case 6: return "PairingOffered";
			case 7: return "PairingOfferedByName";
			case 8: return "Paired";
			case 9: return "LinkLost";
			case 10: return "ConnectFailed";
			case 11: return "Conflict";
			case 12: return "PairingBroken";
			default: return "Status" + status;
		}
	}

	public static String toModeName(int mode)
	{
		// Only modes 1 to 3 are valid; any other mode throws ArrayIndexOutOfBoundsException.
		return MODE_NAMES[mode - 1];
	}

	public static int fromModeName(String name)
	{
		for (int i = 0; i < MODE_NAMES.length; i++)
			if (MODE_NAMES[i].equals(name))
				return i + 1;
		// A null name matches nothing, and the message then reads "No play mode null".
		throw new IllegalArgumentException("No play mode ".concat(String.valueOf(name)));
	}

	/** (a - b) * t + d: d at t 0, moved by a - b at t 1. */
	public static float lerp(float a, float b, float t, float d)
	{
		// For example, lerp(10, 4, 0.5, 1) gives 4.
		return (a - b) * t + d;
	}

	/** A screen y (0 at the top of a screen height high) in world units, whose y grows upwards. */
	public static float scaleFlipped(float height, float y, float scale, float offset)
	{
		// For example, with height 800, y 200 and scale 0.01, the point lies 6 units above offset.
		return (height - y) * scale + offset;
	}
}
