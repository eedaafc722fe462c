// Stand-in for Google Play services: the key of one API's clients.
package support;

public final class ClientKey {
    public final int id;

    public ClientKey(int id) {
        this.id = id;
    }
}
