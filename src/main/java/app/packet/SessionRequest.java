package app.packet;

/**
 * A connection's own name and protocol version, sent in the hello.
 */
public final class SessionRequest {
    public final String name;
    public int version;

    public SessionRequest(String name, int version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Defaults the version to 1.
     */
    public SessionRequest(String name) {
        this.version = 1;
        this.name = name;
    }
}
