package app.discovery;

import java.net.InetAddress;

/**
 * One discovered server, keyed by address or server ID in ServerDetector.
 */
public final class ServerInfo {

    public String name;

    public InetAddress address;

    public int port;

    public long serverId;

}
