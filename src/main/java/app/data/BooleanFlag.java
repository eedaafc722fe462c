/*
 * Immutable boolean wrapper with shared TRUE and FALSE instances; its public constructor also
 * allows creating separate instances.
 */
package app.data;

public final class BooleanFlag {
    public static final BooleanFlag FALSE;
    public static final BooleanFlag TRUE;
    public final boolean value;

    static {
        TRUE = new BooleanFlag(true);
        FALSE = new BooleanFlag(false);
    }

    public BooleanFlag(boolean value) {
        this.value = value;
    }
}
