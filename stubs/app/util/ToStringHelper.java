// Stand-in for Google Play services: builds an entity's toString, Name=value pairs.
package app.util;

public final class ToStringHelper {
    public final StringBuilder text;
    public int count;

    public ToStringHelper(Object object) {
        text = new StringBuilder(object.getClass().getSimpleName()).append('{');
    }

    public ToStringHelper add(Object value, String name) {
        if (count++ > 0) {
            text.append(", ");
        }
        text.append(name).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return text + "}";
    }
}
