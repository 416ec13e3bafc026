/*
 * Filters items against the current row of a database Cursor, in one of two modes chosen by type.
 * The cursor is read on every call, so it must already sit on the row to compare against.
 */
package app.handlers;

import android.database.Cursor;

import app.core.ItemFilter;

public final class CursorRowPredicate implements ItemFilter {
    public final Cursor cursor;
    public final int type;

    @Override
    public boolean apply(Object obj) {
        switch (type) {
            case 0:
                // Type 0 accepts an open SaleLine (status 0) whose itemRef equals the row's
                // STOCKREF column.
                SaleLine productInfo = (SaleLine) obj;
                return productInfo.status.shortValue() == 0 &&
                       productInfo.itemRef.equals(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("STOCKREF"))));
            default:
                // Any other type treats obj as an Integer and compares it with the row's FICHEID.
                int ficheIdColumnIndex = cursor.getColumnIndex("FICHEID");
                return ((Integer) obj).intValue() == cursor.getInt(ficheIdColumnIndex);
        }
    }

    public CursorRowPredicate(Cursor cursor, int type) {
        this.type = type;
        this.cursor = cursor;
    }
}
