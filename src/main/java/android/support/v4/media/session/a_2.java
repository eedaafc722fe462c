package android.support.v4.media.session;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import app.io.ToStringHelper;

/**
 * Base of the data files (highscores, the score queue, the handicap profile): a subclass writes
 * itself in S, and this class turns that into bytes or a private app file.
 */
public abstract class a_2
{
	public abstract void S(ToStringHelper f);

	public final byte[] toBytes()
	{
		ToStringHelper f = new ToStringHelper(256);
		S(f);
		return ((ByteArrayOutputStream) f.buffer).toByteArray();
	}

	public final void saveToFile(Context context, String fileName)
	{
		try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(toBytes());
		} catch (Exception e) {
			Log.e("SaveFile", "Could not save " + fileName, e);
		}
	}
}
