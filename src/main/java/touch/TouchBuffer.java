package touch;

import app.data2.TouchState;

/**
 * The touch buffer between the UI thread and the game thread, both locking it: one entry per
 * tracked pointer (ids 0 and 1). state is the pointer's state (0 up, 1 down, 2 moving),
 * seenState the state the engine saw last, x/y the point in board units. renderer maps screen
 * points to the board.
 */
public final class TouchBuffer
{
	/**
	 * Exactly two slots, for pointer ids 0 and 1; no other pointer has an entry.
	 */
	public final TouchState[] pointers = { new TouchState(), new TouchState() };
	public final Object renderer;

	public TouchBuffer(Object renderer)
	{
		this.renderer = renderer;
	}
}
