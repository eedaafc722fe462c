/*
 * Holds a name, a count fixed at construction, and a value starting at 100.
 */
package app.game;

public final class FloatingText {
    public final String name;
    public final int count;
    public int value;

    public FloatingText(String name, int count) {
        this.name = name;
        this.count = count;
        this.value = 100;
    }
}
