/*
 * Opens an SQLite database file under the download directory's Barpos folder and reads image blobs
 * from it as Bitmaps. The FIRMDOC table of image blobs is created on first open. getInstance keeps
 * one shared helper built from the application context. queryBitmap opens the readable database on
 * each call and closes its cursor even when the read throws.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.ui.StringHelper;

import com.lanterex.mobile.MyApplication;

public final class ImageDbHelper extends SQLiteOpenHelper {

    public static ImageDbHelper instance;
    public static final String dbPath = StringHelper.appendBoth(new StringBuilder(), MyApplication.downloadDir, "/Barpos/");

    /**
     * Builds SELECT LDATA FROM tableName and adds WHERE selection only when selection is
     * non-empty; whereArgs bind to the ? placeholders in selection, and selection must not be
     * null. Only the first row is decoded; with no row, or bytes BitmapFactory can't decode, the
     * result is null.
     */
    public final Bitmap queryBitmap(final String tableName, final String selection, final String[] whereArgs) {
        Bitmap bitmap = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT LDATA FROM " + tableName;
            if (selection.length() != 0) {
                sql = sql + " WHERE " + selection;
            }

            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(sql, whereArgs);

            if (cursor.moveToFirst()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("LDATA"));

                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bitmap;
    }

    public ImageDbHelper(Context context) {
        // Version 1; opening with a higher stored version would trigger onUpgrade.
        super(context, dbPath + "Barpos.Image.db", null, 1);
    }

    public static synchronized ImageDbHelper getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the long-lived singleton from holding on to an
            // Activity.
            instance = new ImageDbHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS FIRMDOC (LREF Integer primary KEY ASC, INFOTYP smallint, INFOREF int, DOCTYP int, DOCNR int, LDATA image) ");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs the same CREATE IF NOT EXISTS, so an upgrade only adds a missing table and never
        // alters an existing one.
        if (oldVersion != newVersion) {
            db.execSQL("CREATE TABLE IF NOT EXISTS FIRMDOC (LREF Integer primary KEY ASC, INFOTYP smallint, INFOREF int, DOCTYP int, DOCNR int, LDATA image) ");
        }
    }
}
