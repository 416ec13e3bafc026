/*
 * Builds a table of price records inside a dialog. showPrices reads cursor rows for a code into a
 * JSONArray of objects keyed through ten column specs. fillRows then adds a header row and one
 * TableRow per object to the dialog's table. rowId numbers the data rows and is reset to 1 by
 * showPrices, while viewId gives each cell TextView an id and keeps counting across calls for the
 * builder's lifetime. Each data row gets a PriceRowClickListener built around this builder.
 */
package app.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ColumnSpec;

import com.lanterex.mobile.R;
import com.lanterex.mobile.SeePriceActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PriceTableBuilder {
   public final Dialog dialog;
   /**
    * Set by showPrices from the dialog's FiyatSonuc view, and null if the dialog has no such view.
    */
   public TableLayout resultTable;
   public TableRow currentRow;
   /**
    * Shown in the first cell of each data row and used as that row's view id. It is 0 after the
    * constructor and 1 after showPrices.
    */
   public Integer rowId;
   public int viewId;
   public final SeePriceActivity activity;

   public PriceTableBuilder(SeePriceActivity activity, Dialog dialog) {
      this.activity = activity;
       this.dialog = dialog;
       this.rowId = 0;
       this.viewId = 0;
   }

   /**
    * Each row starts with an extra index cell: the header holds "Key " and a data row holds its
    * rowId. Every row therefore has columns.size() + 1 children, and header and data cells line
    * up.
    */
   public final void fillRows(ArrayList<ColumnSpec> columns, JSONArray jresults, TableLayout table) {
      TextView left_row_textview = null;
      // backColor starts as black, so the first data row is dark gray, the second black, and so
      // on.
      int backColor = -16777216;
      int result = 0;
      SeePriceActivity he = this.activity;

      try {
         this.addHeaderRow(columns, table);

         for(int i = 0; i < jresults.length(); ++i) {
            TableRow row = new TableRow(he);
            row.setOnClickListener(new PriceRowClickListener(this));
            TextView vtextview = new TextView(he);
            // The arguments -1, -2 and 1.0F are MATCH_PARENT width, WRAP_CONTENT height and weight
            // 1, so the cells share the row width equally.
            android.widget.TableRow.LayoutParams ll_lp = new android.widget.TableRow.LayoutParams(-1, -2, 1.0F);
            vtextview.setLayoutParams(ll_lp);
            vtextview.setText(String.valueOf(this.rowId));
            row.setId(this.rowId);
            row.addView(vtextview);
            // alternate the row background between black and dark gray
            if (backColor == -16777216) {
               backColor = -12303292;
               row.setBackgroundColor(backColor);
            } else {
               backColor = -16777216;
               row.setBackgroundColor(backColor);
            }

            // rowId advances only after it is used, so after the reset in showPrices the rows read
            // 1, 2, 3 and onward.
            Integer previousId = this.rowId;
            this.rowId = previousId + 1;

            for(int column_index = 0; column_index < columns.size(); ++column_index) {
               left_row_textview = new TextView(he);
               android.widget.TableRow.LayoutParams layoutParams = new android.widget.TableRow.LayoutParams(-1, -2, 1.0F);
               left_row_textview.setLayoutParams(layoutParams);
               if (((ColumnSpec)columns.get(column_index)).alignRight) {
                  // Gravity 5 is RIGHT, used for columns flagged alignRight.
                  left_row_textview.setGravity(5);
               }

               // A key that is missing from the row (a NULL column) gives an empty cell. The
               // trailing space keeps neighbouring cell texts apart.
               left_row_textview.setText(jresults.getJSONObject(i).optString(((ColumnSpec)columns.get(column_index)).key) + " ");
               left_row_textview.setId(this.viewId);
               left_row_textview.setTextColor(-1);
               if (((ColumnSpec)columns.get(column_index)).width == 0) {
                  // Visibility 8 is GONE. A width-0 column is still added, so child indexes match
                  // the header, but it takes no space.
                  left_row_textview.setVisibility(8);
               }

               row.addView(left_row_textview);
               ++this.viewId;
            }

            ++result;
            table.addView(row);
         }

         // Toast length 1 is LENGTH_LONG, and result holds the number of data rows added.
         Toast.makeText(he, result + " tane satır listelendi", 1).show();
      } catch (Exception e) {
      } catch (OutOfMemoryError e) {
         Toast.makeText(he, "Hata : " + e.toString(), 0).show();
      }

   }

   /**
    * Uses the same layout parameters and the same width-0 hiding rule as the data rows, so the
    * header cells line up with them. -3355444 is light gray.
    */
   public final void addHeaderRow(ArrayList<ColumnSpec> columns, TableLayout table) {
      TextView left_row_textview = null;
      SeePriceActivity he = this.activity;

      try {
         TableRow row = new TableRow(he);
         TextView vtextview = new TextView(he);
         android.widget.TableRow.LayoutParams ll_lp = new android.widget.TableRow.LayoutParams(-1, -2, 1.0F);
         vtextview.setLayoutParams(ll_lp);
         vtextview.setText("Key ");
         row.addView(vtextview);
         row.setBackgroundColor(-3355444);

         for(int column_index = 0; column_index < columns.size(); ++column_index) {
            left_row_textview = new TextView(he);
            android.widget.TableRow.LayoutParams layoutParams = new android.widget.TableRow.LayoutParams(-1, -2, 1.0F);
            left_row_textview.setLayoutParams(layoutParams);
            left_row_textview.setText(((ColumnSpec)columns.get(column_index)).title);
            left_row_textview.setId(this.viewId);
            left_row_textview.setTextColor(-1);
            if (((ColumnSpec)columns.get(column_index)).width == 0) {
               left_row_textview.setVisibility(8);
            }

            row.addView(left_row_textview);
            ++this.viewId;
         }

         table.addView(row);
      } catch (Exception e) {
         // If anything fails, the header is left out, and fillRows still goes on to add the data
         // rows.
         return;
      }

   }

   /**
    * Clears the old rows, rebuilds the specs and loads every cursor row. The table is filled only
    * when at least one row was read, so an empty result leaves the table empty and shows no toast.
    */
   public final void showPrices(String code) {
      this.rowId = 1;
      this.resultTable = this.dialog.findViewById(R.id.FiyatSonuc);
      if (this.resultTable != null) {
         this.resultTable.removeAllViews();
      }

      try {
         ArrayList<ColumnSpec> columns = new ArrayList();
         // The second argument is "col" plus the current list size, so the ten specs get col0 to
         // col9 in order. The puts below pick specs by position, so reordering these lines changes
         // which cursor field lands in which column.
         columns.add(new ColumnSpec("Varyant_Kodu", "col" + columns.size(), 120, false, ""));
         columns.add(new ColumnSpec("Odeme_Kodu", "col" + columns.size(), 120, false, ""));
         columns.add(new ColumnSpec("Fiyat", "col" + columns.size(), 120, true, ""));
         columns.add(new ColumnSpec("Kdv", "col" + columns.size(), 120, false, ""));
         columns.add(new ColumnSpec("Birim", "col" + columns.size(), 150, false, ""));
         columns.add(new ColumnSpec("Cari_Kodu", "col" + columns.size(), 130, false, ""));
         columns.add(new ColumnSpec("Özel_Kod", "col" + columns.size(), 130, false, ""));
         columns.add(new ColumnSpec("Öncelik", "col" + columns.size(), 120, false, ""));
         columns.add(new ColumnSpec("Sıra_No", "col" + columns.size(), 120, false, ""));
         columns.add(new ColumnSpec("Grup Kodu", "col" + columns.size(), 120, false, ""));
         JSONArray result = new JSONArray();
         Cursor cr = this.activity.database.queryWritable(code, null);
         // moveToFirst is false for an empty cursor, which leaves result empty.
         if (cr.moveToFirst()) {
            do {
               JSONObject item = new JSONObject();

               try {
                  item.put(((ColumnSpec)columns.get(0)).key, cr.getString(cr.getColumnIndex("VARIANTCODE")));
                  item.put(((ColumnSpec)columns.get(1)).key, cr.getString(cr.getColumnIndex("ODEME_KODU")));
                  double fiyat = cr.getDouble(cr.getColumnIndex("FIYAT"));
                  // The price goes through ReportUtils.roundTo with 2 before it is stored.
                  item.put(((ColumnSpec)columns.get(2)).key, ReportUtils.roundTo(fiyat, 2));
                  // INCVAT 1 shows "Dahil", and any other value, including 0, shows "Hariç".
                  item.put(((ColumnSpec)columns.get(3)).key, cr.getInt(cr.getColumnIndex("INCVAT")) == 1 ? "Dahil" : "Hariç");
                  item.put(((ColumnSpec)columns.get(4)).key, cr.getString(cr.getColumnIndex("BIRIM")));
                  item.put(((ColumnSpec)columns.get(5)).key, cr.getString(cr.getColumnIndex("CH_KODU")));
                  item.put(((ColumnSpec)columns.get(6)).key, cr.getString(cr.getColumnIndex("OZEL_KODU")));
                  item.put(((ColumnSpec)columns.get(7)).key, cr.getInt(cr.getColumnIndex("ONCELIK")));
                  item.put(((ColumnSpec)columns.get(8)).key, cr.getInt(cr.getColumnIndex("SIRA_NO")));
                  item.put(((ColumnSpec)columns.get(9)).key, cr.getString(cr.getColumnIndex("PRC_GRPCODE")));
               } catch (JSONException e) {
                  // A failed put keeps the fields added so far. The partial object is still
                  // appended, and fillRows shows its missing keys as empty cells.
                  e.printStackTrace();
               }

               result.put(item);
            } while(cr.moveToNext());
         }

         cr.close();
         if (result.length() != 0) {
            this.fillRows(columns, result, this.resultTable);
         }

      } catch (OutOfMemoryError e) {
         // Only OutOfMemoryError is handled here, and other runtime exceptions reach the caller.
         Toast.makeText(this.activity, "HATA :" + e.toString(), 1).show();
      }
   }
}
