// Stand-in for Google Play services: the contents of an opened saved game, a file the service
// handed out.
package snapshot;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import app.drive.DriveContentsParcel;

public final class SnapshotContentsImpl {
    // Null once the snapshot is committed.
    public DriveContentsParcel contents;

    public SnapshotContentsImpl(DriveContentsParcel contents) {
        this.contents = contents;
    }

    public byte[] readFully() throws IOException {
        // Once committed, contents is null and this throws NullPointerException; Play services
        // throws IllegalStateException.
        FileChannel channel = new FileInputStream(contents.contents.getFileDescriptor()).getChannel();
        ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
        while (buffer.hasRemaining() && channel.read(buffer, buffer.position()) > 0) {
        }
        return buffer.array();
    }

    public void writeBytes(byte[] data) throws IOException {
        FileChannel channel = new FileOutputStream(contents.contents.getFileDescriptor()).getChannel();
        channel.truncate(0);
        channel.write(ByteBuffer.wrap(data), 0);
    }
}
