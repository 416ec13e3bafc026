/*
 * Runs SELECT * on one table with a raw condition and an optional ORDER BY, and turns each result
 * row into a Row. Field types come from LocalDatabase.getColumns through DbHolder.instance, so
 * DbHolder must be constructed before fetchRows is called. Each loaded row also gets RECORDSTATUS
 * set to 1.
 */
package app.ledger;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.table.Column;

import java.io.Serializable;

public final class RowQuery {
   public final SQLiteDatabase database;
   public final String table;
   public final String orderClause;
   public final String condition;

   public final Record[] fetchRows() {
      String table = this.table;
      // WHERE is always written, so condition must be non-empty raw SQL; orderClause may be empty.
      String sql = "SELECT * FROM " + table + " WHERE " + this.condition + " " + this.orderClause;
      SQLiteDatabase database = this.database;
      Row[] rows = null;
      Cursor cursor = database.rawQuery(sql, (String[])null);
      // When no row matches, the method returns null, not an empty array.
      if (cursor.moveToFirst()) {
         rows = new Row[cursor.getCount()];
         short rowIndex = 0;

         do {
            Row row = new Row();
            // The column list is read again for every row. RECORDSTATUS comes from that list but
            // is skipped, since the result set has no such column.
            for (Column column : DbHolder.instance.getColumns(table)) {
               if (column.name.equals("RECORDSTATUS")) {
                  continue;
               }

               String name = column.name;
               // Values are read by the declared type code from getColumns, not by the cursor's
               // own type for each value.
               int columnIndex = cursor.getColumnIndex(name);
               Integer type = column.type;
               Serializable value;
               if (type.intValue() == 1) {
                  value = Integer.valueOf(cursor.getInt(columnIndex));
               } else if (type.intValue() == 2) {
                  value = Double.valueOf(cursor.getDouble(columnIndex));
               } else if (type.intValue() == 3) {
                  value = cursor.getString(columnIndex);
               } else if (type.intValue() == 4) {
                  value = cursor.getBlob(columnIndex);
               } else {
                  value = null;
               }

               row.addField(new SimpleField(name, value, type));
            }

            // Every loaded row is marked with RECORDSTATUS 1 as an integer field.
            row.addField(new SimpleField("RECORDSTATUS", 1, 1));
            rows[rowIndex] = new Row();
            rows[rowIndex] = row;
            ++rowIndex;
         } while(cursor.moveToNext());
      }

      cursor.close();
      return rows;
   }

   public RowQuery(SQLiteDatabase database, String table, String condition, String... order) {
      this.database = database;
      this.table = table;
      this.condition = condition;
      String orderClause;
      // Only the first order argument is used, and none leaves the clause empty. Example:
      // "LOGICALREF" gives "ORDER BY LOGICALREF".
      if (order.length != 0) {
         StringBuilder builder = new StringBuilder();
         builder.append("ORDER BY ");
         builder.append(order[0]);
         orderClause = builder.toString();
      } else {
         orderClause = "";
      }

      this.orderClause = orderClause;
   }
}
