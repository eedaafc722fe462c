package app.sound;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

import emoji.DebugFlags;

/**
 * The game's sounds: Launcher fills the slots 1..12 on resume and releases the pool on pause;
 * the engine plays them by slot. Silent while the sound setting is off.
 */
public final class SoundPlayer
{
	public Context context;
	public SoundPool soundPool;
	public SparseIntArray soundIds;

	/** Launcher passes 1, the sound player's number among the classes once merged with it. */
	public SoundPlayer(int kind)
	{
	}

	/**
	 * context, soundPool and soundIds must all be set before a sound is loaded.
	 */
	public final void loadSound(int slot, int rawId)
	{
		soundIds.put(slot, soundPool.load(context, rawId, 1));
	}

	public final void play(int slot, int priority)
	{
		// The pool is read once, so the null check and the play call use the same pool even if the
		// field is cleared in between.
		SoundPool pool = soundPool;
		if (!DebugFlags.sound || pool == null)
			return;
		// An unloaded slot gives id 0. The sound plays at full volume on both sides, without
		// looping, at normal rate.
		pool.play(soundIds.get(slot), 1.0f, 1.0f, priority, 0, 1.0f);
	}
}
