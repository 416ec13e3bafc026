/*
 * Creates the shared LocalDatabase and publishes it in the static instance field, then opens it
 * for writing. DocumentLines and RowQuery read that field, so a DbHolder must be constructed
 * before either is used.
 */
package app.ledger;

import android.content.Context;

public final class DbHolder {
   public static boolean initialized;
   public static LocalDatabase instance;

   public DbHolder(Context context) {
      LocalDatabase database = new LocalDatabase(context);
      // The instance is published before the database is opened, so it is already set even if
      // getWritableDatabase throws.
      instance = database;
      database.db = database.helper.getWritableDatabase();
   }

   public final void close() {
      // Closing the helper also closes the SQLiteDatabase it opened.
      instance.helper.close();
   }

   public final DocumentPoster getTable(int type) {
      return new DocumentPoster(type);
   }

   public final boolean markInitialized() {
      initialized = true;
      return true;
   }
}
