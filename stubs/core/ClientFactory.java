// Stand-in for Google Play services: builds the client of one API; kind names the API.
package core;

public final class ClientFactory {
    public final int kind;

    public ClientFactory(int kind) {
        this.kind = kind;
    }
}
