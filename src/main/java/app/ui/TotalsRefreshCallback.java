package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import app.core.RowRef;

import com.lanterex.mobile.CustomersActivity;
import com.lanterex.mobile.KelebekForwarding;

/**
 * Fetch result listener that copies the fetched customer totals from
 * TEMPGNTOTCL into GNTOTCL, and a filter matching TEMPGNTOTCL rows of a
 * given reference.
 */
public final class TotalsRefreshCallback
        implements com.lanterex.mobile.JsonFetchTask.ResultListener,
                   app.core.ItemFilter {

    /** The bound listener or reference value. */
    public final Object source;

    public TotalsRefreshCallback(Object source) {
        this.source = source;
    }

    @Override
    public void onResult(boolean success) {
        // onResult requires source to be a CustomersActivity and apply requires it to be an
        // Integer. Using the wrong one throws ClassCastException.
        CustomersActivity a = (CustomersActivity) source;

        if (success) {
            // TEMPGNTOTCL tablosundaki cari toplamlarını GNTOTCL tablosuna işleyelim.

            SQLiteDatabase db = a.database.getWritableDatabase();
            db.beginTransaction();
            {
                // Once sil:
                Cursor cr = a.database.runRawQuery("SELECT * FROM TEMPGNTOTCL");
                // An empty TEMPGNTOTCL deletes and inserts nothing, leaving GNTOTCL unchanged.
                if (cr.moveToFirst()) {
                    do {
                        // All deletes finish before any insert. A card that appears in several
                        // TEMPGNTOTCL rows therefore keeps every fetched row, not only the last.
                        db.execSQL("DELETE FROM GNTOTCL WHERE CARDREF=" + cr.getInt(cr.getColumnIndex("CARDREF")) + "");
                    } while (cr.moveToNext());

                    // Sonra yeniden ekle:
                    cr.moveToFirst();
                    do {
                        ContentValues values = new ContentValues();
                        // Every inserted row gets LOGICALREF 0.
                        values.put("LOGICALREF", 0);
                        values.put("TOTTYP", cr.getInt(cr.getColumnIndex("TOTTYP")));
                        values.put("CARDREF", cr.getInt(cr.getColumnIndex("CARDREF")));
                        values.put("DEBIT", cr.getDouble(cr.getColumnIndex("DEBIT")));
                        values.put("CREDIT", cr.getDouble(cr.getColumnIndex("CREDIT")));
                        values.put("BRANCH", cr.getInt(cr.getColumnIndex("BRANCH")));
                        db.insert("GNTOTCL", null, values);
                    } while (cr.moveToNext());
                }

                cr.close();
            }
            // The deletes and inserts commit together as one transaction.
            db.setTransactionSuccessful();
            db.endTransaction();

            a.adapter.notifyDataSetChanged();
            Toast.makeText(a, "Listelenen Carilere ait toplamlar çekildi !.. ", Toast.LENGTH_LONG).show();
        } else {
            // Hata olduysa
        }
    }

    @Override
    public boolean apply(Object item) {
        Integer L_REF = (Integer)source;
        RowRef tx = (RowRef)item;
        int ZERO = KelebekForwarding.ZERO;

        // equals also compares types, so a group of another numeric type never matches, e.g. Long
        // 5 against Integer 5. text must be exactly "TEMPGNTOTCL".
        return tx.group.equals(L_REF) && tx.text.equals("TEMPGNTOTCL");
    }
}
