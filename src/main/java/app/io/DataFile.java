package app.io;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Base of the data files (highscores, the score queue, the handicap profile): a subclass writes
 * itself in write, and this class turns that into bytes or a private app file.
 */
public abstract class DataFile
{
	public abstract void write(DataStream stream);

	public final byte[] toBytes()
	{
		// 256 is only the starting size; the buffer grows as write needs.
		DataStream stream = new DataStream(256);
		write(stream);
		return ((ByteArrayOutputStream) stream.buffer).toByteArray();
	}

	public final void saveToFile(Context context, String fileName)
	{
		// MODE_PRIVATE replaces an earlier file of that name; a failure is only logged, so the
		// caller can't tell.
		try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(toBytes());
		} catch (Exception e) {
			Log.e("SaveFile", "Could not save " + fileName, e);
		}
	}
}
