package android.support.v4.media.session;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import app.io.ToStringHelper;
import app.render2.RgbaColor;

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

	/** The colours as RGBA floats, four a colour, in order (a colour buffer for GL). */
	public static float[] i(RgbaColor[] colors)
	{
		float[] values = new float[colors.length * 4];
		for (int index = 0; index < colors.length; index++) {
			values[index * 4] = colors[index].red;
			values[index * 4 + 1] = colors[index].green;
			values[index * 4 + 2] = colors[index].blue;
			values[index * 4 + 3] = colors[index].alpha;
		}
		return values;
	}
}
