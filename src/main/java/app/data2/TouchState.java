package app.data2;

/**
 * One tracked pointer in the touch buffer: its state, the state the engine saw last, and its point.
 */
public final class TouchState {
    public byte state;
    /**
     * When it differs from state, the engine has not yet seen the latest change.
     */
    public byte seenState;
    public float x;
    public float y;
}
