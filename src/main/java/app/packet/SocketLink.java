/*
 * Abstracts a two-way byte connection: its connection state, input and output streams, and
 * closing.
 */
package app.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketLink {
    boolean isConnected();

    OutputStream getOutputStream() throws IOException;

    void close() throws IOException;

    InputStream getInputStream() throws IOException;
}
