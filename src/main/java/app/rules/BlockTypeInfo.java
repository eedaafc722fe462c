package app.rules;

/**
 * One speed level: the score that reaches it and the seconds between two spawns on it.
 */
public final class BlockTypeInfo
{
	public final int threshold;
	/**
	 * Seconds between spawns; a lower value means faster play.
	 */
	public final double speed;

	public BlockTypeInfo(int threshold, double speed)
	{
		this.threshold = threshold;
		this.speed = speed;
	}
}
