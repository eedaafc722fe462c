/*
 * A one-method callback that reports whether a back action is allowed.
 */
package listeners;

public interface BooleanCheck {
   boolean allowBack();
}
