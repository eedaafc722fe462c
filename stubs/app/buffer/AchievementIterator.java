// Stand-in for Google Play services: walks the rows of an AchievementBuffer.
package app.buffer;

import java.util.Iterator;

import app.achievement.AchievementBuffer;
import app.achievement.DataHolderRow;

public final class AchievementIterator implements Iterator {
    public final AchievementBuffer buffer;
    public int row;

    public AchievementIterator(AchievementBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public boolean hasNext() {
        return buffer.dataHolder != null && row < buffer.dataHolder.rowCount;
    }

    @Override
    public Object next() {
        // Unlike the library's iterator, next skips the hasNext check, so reading past the last
        // row throws no NoSuchElementException.
        return new DataHolderRow(buffer.dataHolder, row++);
    }
}
