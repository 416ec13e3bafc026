/*
 * Resolves a barcode to item, unit line and variant refs through the database's unit barcode
 * lookup, taking only the first matching row.
 */
package com.lanterex.mobile;

import android.database.Cursor;

public final class RefLoader {
    public final OrderEnterActivity owner;

    public RefLoader(OrderEnterActivity activity) {
        this.owner = activity;
    }

    public final LineRefs loadRefs(String barcode) {
        OrderEnterActivity activity = this.owner;
        LineRefs refs = new LineRefs();
        try {
            Cursor cursor = activity.database.findUnitBarcode(barcode);
            // With no match, or on any exception, the returned refs keep what they hold, which is
            // zero wherever nothing was read.
            if (cursor.moveToFirst()) {
                int itemRef = cursor.getInt(cursor.getColumnIndex("ITEMREF"));
                refs.itemRef = itemRef;
                refs.unitLineRef = cursor.getInt(cursor.getColumnIndex("UNITLINEREF"));
                refs.variantRef = cursor.getInt(cursor.getColumnIndex("VARIANTREF"));
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return refs;
    }
}
