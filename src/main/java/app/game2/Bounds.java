/*
 * Mutable holder for a float rectangle plus integer column and row counts.
 */
package app.game2;

public final class Bounds {
	public float left, top;
	public float width, height;
	public int columns, rows;
}
