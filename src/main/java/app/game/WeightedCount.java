/*
 * Mutable pair of a float weight and an int count.
 */
package app.game;

public final class WeightedCount
{
	public float weight;
	public int count;
}
