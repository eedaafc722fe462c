package app.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The binary stream of the save files, the saved game state and the network messages. Built on an
 * InputStream or a byte[] it reads; built with an initial size it writes into a
 * ByteArrayOutputStream. io holds the Data stream and buffer the byte buffer. Writes never
 * throw: the buffer is in memory.
 */
public final class DataStream
{
	/**
	 * io is a DataInputStream or a DataOutputStream depending on the constructor; buffer is null
	 * when reading.
	 */
	public final Object io;
	public final Object buffer;

	public DataStream(InputStream in)
	{
		io = new DataInputStream(in);
		buffer = null;
	}

	public DataStream(byte[] data)
	{
		this(new ByteArrayInputStream(data));
	}

	public DataStream(int size)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
		buffer = bytes;
		io = new DataOutputStream(bytes);
	}

	private DataOutputStream out()
	{
		// Used only by the writes; on a stream built for reading the cast fails.
		return (DataOutputStream) io;
	}

	/** A null string is written as a false flag, any other as a true flag and its UTF text. */
	public final String readString() throws IOException
	{
		DataInputStream in = (DataInputStream) io;
		// The flag must be read first, matching writeString.
		return in.readBoolean() ? in.readUTF() : null;
	}

	public final void writeString(String s)
	{
		try {
			// The flag carries null, which writeUTF alone can't.
			out().writeBoolean(s != null);
			if (s != null)
				out().writeUTF(s);
		} catch (IOException e) {
			// writeUTF refuses text whose encoded form is over 65535 bytes; that ends here as
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	public final void writeInt(int v)
	{
		try {
			out().writeInt(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public final void writeLong(long v)
	{
		try {
			out().writeLong(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public final void writeByte(int v)
	{
		try {
			out().writeByte(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public final void writeBoolean(boolean v)
	{
		try {
			out().writeBoolean(v);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
