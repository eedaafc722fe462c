// Stand-in for Google Play services: argument and state checks.
package common;

import java.util.Objects;

public final class Preconditions {
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
