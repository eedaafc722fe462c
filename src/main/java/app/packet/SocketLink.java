package app.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Minimal stream transport so TCP and Bluetooth sockets can be handled alike.
 */
public interface SocketLink {
    boolean isConnected2();

    OutputStream getOutputStream2() throws IOException;

    void close() throws IOException;

    InputStream getInputStream2() throws IOException;
}
