/*
 * Closes a captured set of connection resources, either at once through closeAll or on its own
 * thread after closeDelayMs. closeAll closes the output stream, input stream, TCP socket,
 * Bluetooth socket and transport in that order. It skips null fields and ignores each failure so
 * that one failed close does not stop the rest. PacketSocket.teardown fills the fields before
 * calling start or closeAll.
 */
package app.packet;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketCloser extends Thread {
    public int closeDelayMs;
    public Socket socket;
    public BluetoothSocket bluetoothSocket;
    public OutputStream outputStream;
    public SocketLink transport;
    public InputStream inputStream;

    public final void closeAll() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (Exception ignored) { }
        }

        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (Exception ignored) { }
        }

        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (Exception ignored) { }
        }

        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (Exception ignored) { }
        }
        
        if (this.transport != null) {
            try {
                this.transport.close();
            } catch (Exception ignored) { }
        }
    }

    @Override
    public final void run() {
        try {
            Log.d("PacketSocketClient", "Sleeping before closing...");
            // The finally block closes even when the sleep throws, for an interrupt or a negative
            // delay.
            Thread.sleep(this.closeDelayMs);
        } catch (Exception e) {
            Log.d("PacketSocketClient", "Failed in sleeping. Error  error: " + e.getMessage());
        } finally {
            Log.d("PacketSocketClient", "Doing the actual closing");
            closeAll();
        }
    }
}
