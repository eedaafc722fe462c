package app.game;

/**
 * A drawn bit that flies: position, speeds, rotations in degrees with their rates per tick, an
 * extra spin about z in radians per tick, time to live in ticks, the piece type it shows (kind)
 * and its colour.
 */
public class Particle
{
	public float x, y, z;
	public float vx, vy;
	public float rotX, rotY, rotZ;
	public float rateA, rateB, rateC;
	public float spin;
	public float ttl;
	public int kind;
	public int color;

	/** One tick: moves by the speeds, gravity pulls the vertical speed down, and it turns. */
	public final void advance(float gravity)
	{
		x += vx;
		y += vy;
		// Gravity changes the speed after the move, so it first shows in the next tick's move.
		vy -= gravity;
		rotX += rateA;
		rotY += rateB;
		// spin is in radians and turned into degrees first: 0.1 adds about 5.73 degrees.
		rotZ += rateC + (float) Math.toDegrees(spin);
	}
}
