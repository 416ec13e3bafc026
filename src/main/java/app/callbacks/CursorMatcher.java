package app.callbacks;

import android.database.Cursor;

import app.core.ItemFilter;

/**
 * Matches a document id (Integer) against the FICHEID of the cursor's current row. The cursor
 * must already be positioned; mode 1 is the only kind there is.
 */
public final class CursorMatcher implements ItemFilter {
    public final Cursor cursor;
    public final int mode;

    public CursorMatcher(Cursor cursor, int mode) {
        this.cursor = cursor;
        this.mode = mode;
    }

    @Override
    public final boolean apply(Object item) {
        return ((Integer) item).intValue() == this.cursor.getInt(this.cursor.getColumnIndex("FICHEID"));
    }
}
