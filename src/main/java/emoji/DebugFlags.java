package emoji;

import android.content.Context;
import android.content.SharedPreferences;

import config.GameModePreferences;

/**
 * The player's settings, read from prefs file pipixsettings. A screen that changes one clears
 * settingsSaved, and Launcher.onPause then writes them all back under the same keys.
 */
public class DebugFlags
{
	public static boolean sound = true;
	public static boolean fps = false;
	public static boolean vibrate = true;
	public static String multiplayerName = "Player";
	public static boolean renderOpponentsBlock = true;
	public static boolean animatedBackground = true;
	public static int colorSchemeId = 0;
	public static boolean settingsSaved = true;

	public static void initialize(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("pipixsettings", Context.MODE_PRIVATE);
		// Each read falls back to the field's current value, so a missing key keeps the default on
		// first run, or else the last value read.
		sound = prefs.getBoolean("sound", sound);
		fps = prefs.getBoolean("fps", fps);
		vibrate = prefs.getBoolean("vibrate", vibrate);
		multiplayerName = prefs.getString("multiplayername", multiplayerName);
		renderOpponentsBlock = prefs.getBoolean("renderOpponentsBlock", renderOpponentsBlock);
		animatedBackground = prefs.getBoolean("animatedBackground", animatedBackground);
		// stored as a String, as a list preference keeps its value
		try
		{
			// The key is colorSchemeId2, not the field name. A stored value that is not a number
			// gives scheme 0.
			colorSchemeId = Integer.parseInt(prefs.getString("colorSchemeId2", "" + colorSchemeId));
		}
		catch (NumberFormatException e)
		{
			colorSchemeId = 0;
		}
		GameModePreferences.useColorScheme(colorSchemeId);
		// The fields now match the file, so nothing is left to write back.
		settingsSaved = true;
	}
}
