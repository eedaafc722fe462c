// Stand-in for Google Play services: rows of named columns that the service returns.
package com.google.android.gms.common.data;

import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWindow;
import android.os.Bundle;

/**
 * columns maps a column name to its index, windows holds the rows (all in window 0).
 */
public final class DataHolder {
    public final Bundle columns = new Bundle();
    public final CursorWindow[] windows;
    public final int rowCount;

    /**
     * A value is a String, a Number (kept as a long) or null.
     */
    public DataHolder(String[] columns, Object[][] rows) {
        CursorWindow window = new CursorWindow("DataHolder");
        window.setNumColumns(columns.length);
        for (int column = 0; column < columns.length; column++) {
            this.columns.putInt(columns[column], column);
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
        windows = new CursorWindow[]{window};
        rowCount = rows.length;
    }

    /**
     * The window that holds the row.
     */
    public int getWindowIndex(int row) {
        // This stub always returns 0 because one window holds every row; Play services looks the
        // row up among several windows.
        return 0;
    }

    /**
     * Throws unless the column exists and the row is in range.
     */
    public void checkColumnAndRow(String column, int row) {
        if (!columns.containsKey(column)) {
            throw new IllegalArgumentException("No such column: " + column);
        }
        if (row < 0 || row >= rowCount) {
            throw new CursorIndexOutOfBoundsException(row, rowCount);
        }
    }

    /**
     * The string in the column of the row.
     */
    public String getString(int row, int window, String column) {
        checkColumnAndRow(column, row);
        return windows[window].getString(row, columns.getInt(column));
    }

    public void close() {
        for (CursorWindow window : windows) {
            window.close();
        }
    }
}
