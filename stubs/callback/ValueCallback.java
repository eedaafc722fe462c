// Stand-in for Google Play services: a callback that receives one value.
package callback;

public interface ValueCallback {
    void accept(Object value);
}
