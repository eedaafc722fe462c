/*
 * Holds two mutable strings and has no behaviour of its own.
 */
package app.launch;

public final class StringPair {
    public String first, second;
}
