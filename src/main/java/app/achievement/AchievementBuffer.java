/*
 * Wraps a DataHolder so its achievement rows can be walked with an iterator and the holder
 * released through Closeable.
 */
package app.achievement;

import app.buffer.AchievementIterator;

import com.google.android.gms.common.data.DataHolder;

import java.io.Closeable;
import java.util.Iterator;

public final class AchievementBuffer implements Iterable, Closeable
{
    public final DataHolder dataHolder;

    public AchievementBuffer(DataHolder dataholder)
    {
        dataHolder = dataholder;
    }

    @Override
    public final void close()
    {
        // A buffer built with a null holder closes without error.
        if (dataHolder != null)
        {
            dataHolder.close();
        }
    }

    @Override
    public final Iterator iterator()
    {
        // Each call returns a fresh AchievementIterator over this same buffer.
        return new AchievementIterator(this);
    }
}
