package vibration;

import android.os.Vibrator;

import emoji.DebugFlags;

/**
 * The game's vibrator: GameFragment sets device on resume. Still while the vibrate setting is off.
 */
public final class VibrationHelper
{
	public Vibrator device;

	/** GameFragment passes 0, the vibrator's number among the classes once merged with it. */
	public VibrationHelper(int kind)
	{
	}

	public final void vibrate(long ms)
	{
		// Does nothing before device is set or while the vibrate setting is off.
		if (DebugFlags.vibrate && device != null)
			device.vibrate(ms);
	}
}
