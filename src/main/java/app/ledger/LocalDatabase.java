package app.ledger;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.table.Cell;
import app.table.QueryResult;
import app.table.Column;
import app.table.DocTable;
import app.ui.StringHelper;

import com.lanterex.mobile.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalDatabase {
   public SQLiteDatabase db;
   public final DatabaseHelper helper;

   public LocalDatabase(Context context) {
      this.helper = new DatabaseHelper(context);
   }

   // Inserts the record when no LOGICALREF is given, otherwise updates the row with that LOGICALREF
   public static Integer saveRecord(SQLiteDatabase database, String table, List fields, Integer... logicalRef) {
      // Builds "INSERT OR REPLACE INTO t ( a,b ) VALUES ( ?,? )" with one placeholder per map key,
      // and substring cuts the trailing commas. An empty map makes substring throw, which is
      // caught and yields an empty string.
      final class InsertStatement {
         public static String build(String tableName, HashMap columns) {
            String template = StringHelper.concat("INSERT OR REPLACE INTO ", tableName, " ( %s ) VALUES ( %s )");
            try {
               Iterator iterator = columns.entrySet().iterator();
               String names = "";
               String placeholders = "";
               while (iterator.hasNext()) {
                  names = names + (String)((Map.Entry)iterator.next()).getKey() + ",";
                  placeholders = placeholders + "?,";
               }
               return String.format(template, names.substring(0, names.length() - 1), placeholders.substring(0, placeholders.length() - 1));
            } catch (Exception e) {
               e.printStackTrace();
               return "";
            }
         }
      }
      // Builds "UPDATE t SET a=?,b=? WHERE LOGICALREF=ref" with ref formatted into the text. The
      // binding loop iterates the same unchanged map, so each ? lines up with its value.
      final class UpdateStatement {
         public static String build(String tableName, HashMap columns, Integer ref) {
            String template = StringHelper.concat("UPDATE ", tableName, " SET %s WHERE LOGICALREF=%s");
            try {
               Iterator iterator = columns.entrySet().iterator();
               String assignments = "";
               while (iterator.hasNext()) {
                  assignments = assignments + (String)((Map.Entry)iterator.next()).getKey() + "=?,";
               }
               return String.format(template, assignments.substring(0, assignments.length() - 1), ref);
            } catch (Exception e) {
               e.printStackTrace();
               return "";
            }
         }
      }
      try {
         Integer result;
         SQLiteStatement statement = null;
         try {
            // Column name to declared type, without LOGICALREF
            final class TableColumns {
               /**
                * Maps column name (cursor index 1) to declared type (index 2) and leaves
                * LOGICALREF out, so it is never bound or overwritten. On a SQLiteException the map
                * is returned as it stands.
                */
               public final HashMap readColumns(String tableName) {
                  HashMap columns = new HashMap();
                  try {
                     Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ");", null);
                     if (cursor.moveToFirst()) {
                        do {
                           if (!cursor.getString(1).equals("LOGICALREF")) {
                              columns.put(cursor.getString(1), cursor.getString(2));
                           }
                        } while (cursor.moveToNext());
                     }
                     cursor.close();
                  } catch (SQLiteException e) {
                     e.printStackTrace();
                  }
                  return columns;
               }
            }
            HashMap columns = new TableColumns().readColumns(table);
            // With no logicalRef argument the statement is an insert; otherwise the first element
            // names the row to update, and any further ones are ignored.
            statement = database.compileStatement(logicalRef.length == 0 ? InsertStatement.build(table, columns)
                  : UpdateStatement.build(table, columns, logicalRef[0]));
            int bindIndex = 1;
            for (Map.Entry entry : (Set<Map.Entry>)columns.entrySet()) {
               String key = (String)entry.getKey();
               String columnType = ((String)entry.getValue()).toLowerCase();
               RecordField field = null;
               // Finds the caller's field of the same name; each table column except LOGICALREF
               // needs a matching field in fields.
               for (Object candidate : fields) {
                  if (((RecordField)candidate).getName().equals(key)) {
                     field = (RecordField)candidate;
                     break;
                  }
               }

               Object value = field.getValue();
               // Text types (nvarchar, nchar, varchar and ntext, matched by substring after
               // lowercasing) bind as trimmed strings, with null as an empty string. datetime
               // binds the value's string, or today's date as yyyy-MM-dd when null. Every other
               // type binds as a double, with null as 0.0, so non-null values must be Numbers.
               if (!columnType.contains("nvarchar") && !columnType.contains("nchar")
                     && !columnType.contains("varchar") && !columnType.contains("ntext")) {
                  if (!columnType.contains("datetime")) {
                     statement.bindDouble(bindIndex, value != null ? ((Number)value).doubleValue() : 0.0);
                  } else {
                     String text = value != null ? String.valueOf(value)
                           : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                     statement.bindString(bindIndex, text);
                  }
               } else {
                  String text = value != null ? ((String)value).trim() : "";
                  statement.bindString(bindIndex, text);
               }

               ++bindIndex;
            }

            // An insert returns executeInsert's row id cast to int, which is -1 on failure. An
            // update returns -1 only if executeUpdateDelete reports -1; otherwise it returns the
            // given logicalRef, even when no row matched.
            result = logicalRef.length == 0 ? Integer.valueOf((int)statement.executeInsert())
                  : statement.executeUpdateDelete() == -1 ? Integer.valueOf(-1) : logicalRef[0];
            statement.clearBindings();
         } catch (SQLException e) {
            // SQL errors come back as -1 instead of being thrown; the statement is closed either
            // way.
            result = -1;
            e.printStackTrace();
         } finally {
            if (statement != null) {
               statement.close();
            }
         }
         return result;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Runs sql and copies every result row into a DocTable, taking the column types from the first
    * row. Returns null when the query yields no rows.
    */
   public final DocTable queryTable(String sql) {
      DocTable table = null;
      Cursor cursor = null;

      try {
         cursor = this.db.rawQuery(sql, (String[])null);
         if (cursor.moveToFirst()) {
            table = new DocTable("Table");

            for(int i = 0; i < cursor.getColumnCount(); ++i) {
               String columnName = cursor.getColumnName(i);
               int type = cursor.getType(i);
               table.addColumn(new Column(type, columnName));
            }

            do {
               QueryResult row = table.newRow();

               for(int i = 0; i < cursor.getColumnCount(); ++i) {
                  Cell cell = row.getCell(cursor.getColumnName(i));
                  int type = cursor.getType(i);
                  // The codes follow Cursor.getType: 1 integer, 2 float, 3 string, 4 blob, 0 null,
                  // so SQL NULL cells stay null.
                  if (type == 1) {
                     cell.value = Integer.valueOf(cursor.getInt(i));
                  } else if (type == 2) {
                     cell.value = Double.valueOf(cursor.getDouble(i));
                  } else if (type == 3) {
                     cell.value = cursor.getString(i);
                  } else if (type == 4) {
                     cell.value = cursor.getBlob(i);
                  } else {
                     cell.value = null;
                  }
               }

               table.addRow(row);
            } while(cursor.moveToNext());
         }
      } catch (Throwable e) {
         // The cursor is closed here on failure, or after the loop on success, and the error is
         // then rethrown.
         if (cursor != null) {
            cursor.close();
         }

         throw e;
      }

      cursor.close();
      return table;
   }

   /**
    * Returns one Column per table column plus a trailing integer RECORDSTATUS column. A table with
    * no columns, such as a missing one, gives an empty list without RECORDSTATUS.
    */
   public final ArrayList<Column> getColumns(String table) {
      ArrayList<Column> columns = new ArrayList<>();

      try {
         Cursor cursor = this.db.rawQuery("PRAGMA table_info(" + table + ");", (String[])null);
         if (cursor.moveToFirst()) {
            do {
               // 1 = integer, 2 = float, 3 = text, 4 = image
               int type = 2;
               String declaredType = cursor.getString(2);
               String[] integerTypes = new String[]{"integer", "INTEGER", "int", "INT", "smallint", "SMALLINT"};
               // Matching is exact and only in all lower or all upper case. float gives 2, the
               // listed integer names give 1 and image gives 4. Any other declared type, such as
               // real, datetime or mixed-case Float, gives 3.
               if (!declaredType.equals("float") && !declaredType.equals("FLOAT")) {
                  if (Arrays.asList(integerTypes).contains(declaredType)) {
                     type = 1;
                  } else if (!declaredType.equals("image") && !declaredType.equals("IMAGE")) {
                     type = 3;
                  } else {
                     type = 4;
                  }
               }

               columns.add(new Column(type, cursor.getString(1).trim()));
            } while(cursor.moveToNext());

            // RECORDSTATUS is not a table column; RowQuery sets it to 1 on rows it loads.
            columns.add(new Column(1, "RECORDSTATUS"));
         }

         cursor.close();
      } catch (SQLiteException e) {
         e.printStackTrace();
      }

      return columns;
   }

   public final SQLiteDatabase getDatabase() {
      return this.db;
   }

   /**
    * where is appended as raw SQL after WHERE when non-empty, and args bind its ? markers. An
    * empty string selects every row, and where must not be null.
    */
   public final Cursor select(String table, String where, String[] args) {
      return this.db.rawQuery(new StringBuilder("SELECT * FROM ").append(table)
            .append(where.length() != 0 ? " WHERE ".concat(where) : "").toString(), args);
   }

   /**
    * Version 1 with empty onCreate and onUpgrade: the app's database file, DIRECTORY +
    * "Barpos.Mobile.db", is opened as it is, so documents are posted where the sync loop sends them
    * from, and no schema is created.
    */
   public static final class DatabaseHelper extends SQLiteOpenHelper {
      /**
       * Folder under MyApplication.downloadDir that holds the database file.
       */
      public static final String DIRECTORY = StringHelper.concat(new StringBuilder(), MyApplication.downloadDir, "/Barpos/");

      public DatabaseHelper(Context context) {
         // Passing an absolute path as the name makes SQLiteOpenHelper open that file instead of
         // one in the app's own database folder.
         super(context, StringHelper.concat(new StringBuilder(), DIRECTORY, "Barpos.Mobile.db"), null, 1);
      }

      @Override
      public final void onCreate(SQLiteDatabase database) {
      }

      @Override
      public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      }
   }
}
