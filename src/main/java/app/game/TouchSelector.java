/*
 * Holds one cell reference together with two flags, selected and placed.
 */
package app.game;

public final class TouchSelector {
    public Cell block;
    public boolean selected;
    public boolean placed;
}
