/*
 * Adapts a plain TCP socket to SocketLink, with each method forwarding to the socket.
 */
package app.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import app.packet.SocketLink;

/**
 * The TCP link of a PacketSocket (kind 3), beside MultiDispatcher kind 4 for a Bluetooth socket.
 */
public final class SocketTransport implements SocketLink {
    public final int kind;
    public final Socket socket;

    public SocketTransport(int kind, Socket socket) {
        this.kind = kind;
        this.socket = socket;
    }

    @Override
    public boolean isConnected() {
        // Socket.isConnected stays true after a close, so isClosed is what turns this false once
        // the socket is closed locally; a vanished peer shows in neither check.
        return socket.isConnected() && !socket.isClosed();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }
}
