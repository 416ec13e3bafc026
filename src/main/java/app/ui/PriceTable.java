/*
 * Fills a TableLayout inside a dialog with price rows read from the local database. loadTable
 * chooses a fixed column list for one of two tables, turns each cursor row into a JSONObject keyed
 * by the column keys, and passes the array to fillRows. fillRows first calls addHeaderRow, then
 * adds one TableRow per object: a row-number cell followed by one TextView per column spec. The
 * counters nextRowId and nextCellId supply view ids, and every data row gets a RowSelectListener
 * bound to this PriceTable.
 */
package app.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ColumnSpec;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.MaterialsActivity;
import com.lanterex.mobile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PriceTable {

    public final MaterialsActivity activity;
    /**
     * The table inside the dialog that loadTable clears and refills; it is looked up again by the
     * FiyatSonuc id on every load.
     */
    public  TableLayout   resultLayout  ;
    public  TableRow      currentRow    ;
    /**
     * Id for the next header or data cell; it starts at 0, is never reset and keeps rising across
     * reloads. For example, a first load of 3 TEMP_DEFPRICE rows uses ids 0 to 35.
     */
    public  int           nextCellId    ;
    /**
     * Number shown in, and id set on, the next data row; the constructor starts it at 0, but
     * loadTable sets it to 1 before each build.
     */
    public  Integer       nextRowId     ;
    public final Dialog   dialog        ;


    public PriceTable(MaterialsActivity activity, Dialog dialog) {
        this.activity     = activity;
        this.dialog       = dialog  ;
        this.nextRowId    = 0;
        this.nextCellId   = 0;
    }

    /**
     * Appends the header and then one row per element of data to layout, reads each cell from the
     * JSON object under its spec's key, and ends with a toast of the row count.
     */
    public final void fillRows(ArrayList<ColumnSpec> specs, JSONArray data, TableLayout layout) {
    	MaterialsActivity activity = this.activity;
        TextView textView;
        try {
            addHeaderRow(specs, layout);
            int gray = -12303292, black = -16777216, count = 0;
            int  nextColor = Color.BLACK;
            for (int i = 0; i < data.length(); i++) {
                TextView cell;
                TableRow row = new TableRow(activity);
                OnClickListener clickListener = new RowSelectListener(this);
                row.setOnClickListener(clickListener);
                cell = new TextView(activity);
                cell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                // The row's first cell and its view id carry the same number, so when called from
                // loadTable the third row shows "3" and has id 3.
                cell.setText(String.valueOf(nextRowId));
                row.setId(nextRowId);
                row.addView(cell);
                // Rows alternate between dark gray and black, starting with dark gray
                int color     = nextColor == black ? gray : black;
                nextColor     = color;
                row.setBackgroundColor(color);
                nextRowId    ++     ;
                for (int j = 0; j < specs.size(); j++) {
                    textView = new TextView(activity);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
                    textView.setLayoutParams(params);
                    // Only specs with alignRight set are right-aligned; in loadTable's layouts
                    // those are Fiyat, Birim Fiyat and Birim Fiyat(NET).
                    if (specs.get(j).alignRight) textView.setGravity(Gravity.RIGHT);
                    // A space is appended to each value to separate it from the next column. The
                    // cursor loops below put NULL columns into the JSON object, and put with a
                    // null value removes the key. optString then gives an empty cell for that
                    // column.
                    textView.setText(data.getJSONObject(i).optString(specs.get(j).key) + " ");
                    // Header and data cells draw ids from the same counter, so no two cells made
                    // by this table share an id.
                    textView.setId(nextCellId);
                    textView.setTextColor(Color.WHITE);
                    // A width of 0 hides the cell with View.GONE (8), as addHeaderRow does for the
                    // title, so hidden columns drop out of the header and the rows alike; every
                    // spec in loadTable has a non-zero width.
                    if (specs.get(j).width == 0) textView.setVisibility(8);
                    row.addView(textView);
                    nextCellId++;
                }
                count++;
                layout.addView(row);
            }
            // count equals data.length() unless an exception ends the loop early; in that case the
            // toast is skipped and the rows added so far stay.
            Toast.makeText(activity , count + " tane satır listelendi", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
        catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own clause;
            // it gets a short toast instead of the silent exit used for exceptions.
            Toast.makeText(activity, "Hata : " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a light gray row with a "Key " cell above the row-number column and one title cell per
     * spec, so each data cell sits under its title.
     */
    public final void addHeaderRow(ArrayList<ColumnSpec> specs, TableLayout layout) {
    	MaterialsActivity activity = this.activity;
        TextView cell;
        try {
            TableRow row = new TableRow(activity);
            cell         = new TextView(activity);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            cell.setLayoutParams(params);
            // This leading cell takes no id from nextCellId, like the row-number cell in each data
            // row.
            cell.setText("Key ");
            row.addView(cell);
            row.setBackgroundColor(Color.LTGRAY);
            for (int i = 0; i < specs.size(); i++) {
                cell = new TextView(activity);
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
                cell.setLayoutParams(params);
                cell.setText(specs.get(i).title);
                cell.setId(nextCellId);
                cell.setTextColor(Color.WHITE);
                if (specs.get(i).width == 0) cell.setVisibility(8);
                row.addView(cell);
                nextCellId++;
            }
            layout.addView(row);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the dialog's table and rebuilds it for tableName: TEMP_DEFPRICE runs query with args,
     * TEMP_LASTPRICE ignores both and reads the whole table ordered by TARIH, and any other name
     * only clears it. With no result rows, fillRows is skipped, so not even the header appears.
     */
    public final void loadTable(String tableName, String query, String... args) {
    	MaterialsActivity activity = this.activity;
        nextRowId    = 1             ;
        resultLayout = (TableLayout) dialog.findViewById(R.id.FiyatSonuc);
        if (resultLayout != null) resultLayout.removeAllViews();
        try {
            if (tableName.equals("TEMP_DEFPRICE")) {
                ArrayList<ColumnSpec> specs = new ArrayList<ColumnSpec>();
                specs.add(new ColumnSpec("Odeme_Kodu"   , "col1", Integer.valueOf(120), false, ""));
                specs.add(new ColumnSpec("Fiyat"        , "col2", Integer.valueOf(120), true, ""));
                specs.add(new ColumnSpec("Kdv"          , "col3", Integer.valueOf(120), false, ""));
                specs.add(new ColumnSpec("Birim"        , "col4", Integer.valueOf(150), false, ""));
                specs.add(new ColumnSpec("Cari_Kodu"    , "col5", Integer.valueOf(130), false, ""));
                specs.add(new ColumnSpec("Özel_Kod"     , "col6", Integer.valueOf(130), false, ""));
                specs.add(new ColumnSpec("Öncelik"      , "col7", Integer.valueOf(120), false, ""));
                specs.add(new ColumnSpec("Sıra_No"      , "col8", Integer.valueOf(120), false, ""));
                specs.add(new ColumnSpec("Grup Kodu"    , "col9", Integer.valueOf(120), false, ""));
                JSONArray data = new JSONArray();
                // Only JSONException is caught per row and only OutOfMemoryError for the whole
                // method; any other exception from the cursor, such as reading a column the query
                // does not return, propagates to the caller.
                Cursor cursor = activity.db.queryWritable(query, args);
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        try {
                            // Each value goes under the key of the spec at the same index, so the
                            // order of the specs.add calls decides which column shows which
                            // database field.
                            object.put(specs.get(0).key, cursor.getString(cursor.getColumnIndex("ODEME_KODU")));
                            object.put(specs.get(1).key, ReportUtils.roundTo(cursor.getDouble(cursor.getColumnIndex("FIYAT")), 2));
                            // An INCVAT value of 1 shows "Dahil", and any other value shows
                            // "Hariç".
                            object.put(specs.get(2).key, cursor.getInt(cursor.getColumnIndex("INCVAT")) == 1 ? "Dahil" : "Hariç");
                            object.put(specs.get(3).key, cursor.getString(cursor.getColumnIndex("BIRIM")));
                            object.put(specs.get(4).key, cursor.getString(cursor.getColumnIndex("CH_KODU")));
                            object.put(specs.get(5).key, cursor.getString(cursor.getColumnIndex("OZEL_KODU")));
                            object.put(specs.get(6).key, cursor.getInt(cursor.getColumnIndex("ONCELIK")));
                            object.put(specs.get(7).key, cursor.getInt(cursor.getColumnIndex("SIRA_NO")));
                            object.put(specs.get(8).key, cursor.getString(cursor.getColumnIndex("PRC_GRPCODE")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The object is added even after a failed put, so the row still appears,
                        // with that cell and the later ones in it blank.
                        data.put(object);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                if (data.length() != 0) {
                    fillRows(specs, data, resultLayout);
                }
            }

            if (tableName.equals("TEMP_LASTPRICE")) {
               ArrayList<ColumnSpec> specs = new ArrayList();
               specs.add(new ColumnSpec("Tarih"                 , "col1", Integer.valueOf(120), Boolean.valueOf(false), ""));
               specs.add(new ColumnSpec("Birim Fiyat"           , "col2", Integer.valueOf(120), Boolean.valueOf(true), ""));
               specs.add(new ColumnSpec("Birim Fiyat(NET)"      , "col3", Integer.valueOf(120), Boolean.valueOf(true), ""));
               specs.add(new ColumnSpec("Kdv"                   , "col4", Integer.valueOf(150), Boolean.valueOf(false), ""));
               specs.add(new ColumnSpec("Birim"                 , "col5", Integer.valueOf(130), Boolean.valueOf(false), ""));
               specs.add(new ColumnSpec("Cari"                  , "col6", Integer.valueOf(130), Boolean.valueOf(false), ""));
               specs.add(new ColumnSpec("Linenr"                , "col7", Integer.valueOf(220), Boolean.valueOf(false), ""));
               JSONArray data = new JSONArray();
               Cursor cursor = activity.db.queryWritable("SELECT * FROM TEMP_LASTPRICE ORDER BY TARIH", null);
               if (cursor.moveToFirst()) {
                   do {
                       JSONObject object = new JSONObject();
                       try {

                           // formatDate's result is cut to its first 10 characters; a shorter
                           // result makes substring throw, and that exception leaves loadTable.
                           object.put(specs.get(0).key, BarposDatabase.formatDate(cursor.getString(cursor.getColumnIndex("TARIH")), 1, 2).substring(0,  10));
                           object.put(specs.get(1).key, ReportUtils.roundTo(cursor.getDouble(cursor.getColumnIndex("FIYAT")), 2));
                           object.put(specs.get(2).key, ReportUtils.roundTo(cursor.getDouble(cursor.getColumnIndex("NET")  ), 2));
                           object.put(specs.get(3).key, cursor.getString(cursor.getColumnIndex("KDV")));
                           object.put(specs.get(4).key, cursor.getString(cursor.getColumnIndex("BIRIM")));
                           object.put(specs.get(5).key, cursor.getString(cursor.getColumnIndex("UNVAN")));
                           object.put(specs.get(6).key, cursor.getString(cursor.getColumnIndex("LINENR"  )));

                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       data.put(object);
                   } while (cursor.moveToNext());
               }
               cursor.close();
               if (data.length() != 0) {
                   fillRows(specs, data, resultLayout);
               }
           }
        } catch (OutOfMemoryError e1) {
            Toast.makeText(activity, "HATA :" + e1.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
