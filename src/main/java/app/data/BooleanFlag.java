package app.data;

/**
 * Immutable boolean wrapper; TRUE and FALSE are shared instances, and the constructor can still
 * make others.
 */
public final class BooleanFlag {
    public static final BooleanFlag FALSE;
    public static final BooleanFlag TRUE;
    public final boolean value;

    static {
        BooleanFlag booleanFlag = new BooleanFlag(true);
        TRUE = booleanFlag;
        BooleanFlag booleanFlag2 = new BooleanFlag(false);
        FALSE = booleanFlag2;
    }

    public BooleanFlag(boolean z) {
        this.value = z;
    }
}
