// Stand-in for Google Play services: rows of named columns that the service returns.
package com.google.android.gms.common.data;

import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWindow;
import android.os.Bundle;

/**
 * The members carry the names their callers use: i maps a column name to its index, j holds the
 * rows (all in window 0), n is the number of rows.
 */
public final class DataHolder {
    public final Bundle i = new Bundle();
    public final CursorWindow[] j;
    public final int n;

    /**
     * A value is a String, a Number (kept as a long) or null.
     */
    public DataHolder(String[] columns, Object[][] rows) {
        CursorWindow window = new CursorWindow("DataHolder");
        window.setNumColumns(columns.length);
        for (int column = 0; column < columns.length; column++) {
            i.putInt(columns[column], column);
        }
        for (int row = 0; row < rows.length; row++) {
            window.allocRow();
            for (int column = 0; column < columns.length; column++) {
                Object value = rows[row][column];
                if (value instanceof String) {
                    window.putString((String) value, row, column);
                } else if (value instanceof Number) {
                    window.putLong(((Number) value).longValue(), row, column);
                } else {
                    window.putNull(row, column);
                }
            }
        }
        j = new CursorWindow[]{window};
        n = rows.length;
    }

    /**
     * The window that holds the row.
     */
    public int b0(int row) {
        return 0;
    }

    /**
     * Throws unless the column exists and the row is in range.
     */
    public void c0(String column, int row) {
        if (!i.containsKey(column)) {
            throw new IllegalArgumentException("No such column: " + column);
        }
        if (row < 0 || row >= n) {
            throw new CursorIndexOutOfBoundsException(row, n);
        }
    }

    /**
     * The string in the column of the row.
     */
    public String a0(int row, int window, String column) {
        c0(column, row);
        return j[window].getString(row, i.getInt(column));
    }

    public void close() {
        for (CursorWindow window : j) {
            window.close();
        }
    }
}
