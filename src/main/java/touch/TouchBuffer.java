package touch;

import app.data2.ByteFloatPair;

/**
 * The touch buffer between the UI thread and the game thread, both locking it: one entry per
 * tracked pointer (ids 0 and 1). byteX is the pointer's state (0 up, 1 down, 2 moving), byteY the
 * state the engine saw last, floatX/floatY the point in board units. renderer maps screen points
 * to the board.
 */
public final class TouchBuffer
{
	public final ByteFloatPair[] pairs = { new ByteFloatPair(), new ByteFloatPair() };
	public final Object renderer;

	public TouchBuffer(Object renderer)
	{
		this.renderer = renderer;
	}
}
