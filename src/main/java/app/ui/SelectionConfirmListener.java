/*
 * Dialog confirm handler for one filter row. It clears the given layout, updates the activity's
 * filterParams array for rowKey, relabels the matching row in the holder's table and dismisses the
 * dialog. An empty selectedValues removes the row's filter; otherwise item, with the values
 * attached, is stored at index rowKey.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SelectionConfirmListener implements android.content.DialogInterface.OnClickListener {
   public final MaterialsTableHolder holder;
   public final TableLayout layout;
   public final JSONArray selectedValues;
   public final JSONObject item;
   public final Byte rowKey;

   public SelectionConfirmListener(MaterialsTableHolder holder, TableLayout layout, JSONArray selectedValues, JSONObject item, Byte rowKey) {
      this.holder = holder;
       this.layout = layout;
       this.selectedValues = selectedValues;
       this.item = item;
       this.rowKey = rowKey;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      layout.removeAllViews();
      JSONArray selectedValues = this.selectedValues;
      Byte rowKey = this.rowKey;

      JSONObject item = this.item;

      try {
         if (this.selectedValues.length() != 0) {
            item.put("VALUES", selectedValues);
            // rowKey doubles as the array index, so each row keeps one slot, and a later confirm
            // for the same row overwrites it.
            holder.activity.filterParams.put(rowKey, item);
         } else {
            // The rebuilt array keeps each non-null entry whose SIRANO value passes the != test
            // against rowKey.
            JSONArray tmp = new JSONArray();

            for(Byte i = 0; i < holder.activity.filterParams.length(); i = (byte)(i + 1)) {
               // Null slots left by index-based puts are skipped. All other entries are copied
               // at their same indexes into a fresh array that replaces the old one.
               if (!holder.activity.filterParams.isNull(i) && holder.activity.filterParams.getJSONObject(i).get("SIRANO") != rowKey) {
                  tmp.put(i, holder.activity.filterParams.get(i));
               }
            }

            holder.activity.filterParams = tmp;
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // A row gets its second cell relabelled when one of its TextViews has rowKey as its tag. For
      // example, item CODE "A1" with first selected CODE "B2" shows "[A1][B2]"; only the first
      // selected value appears.
      for(int index = 0; index < holder.table.getChildCount(); ++index) {
         View rowview = holder.table.getChildAt(index);
         if (rowview instanceof TableRow) {
            TableRow row = (TableRow)rowview;

            for(int col_index = 0; col_index < row.getChildCount(); ++col_index) {
               View v2 = row.getChildAt(col_index);
               if (v2 instanceof TextView && ((TextView)v2).getTag() == rowKey) {
                  try {
                     if (selectedValues.length() != 0) {
                        ((TextView)row.getChildAt(1)).setText("[" + item.get("CODE") + "][" + selectedValues.getJSONObject(0).get("CODE") + "]");
                     } else {
                        ((TextView)row.getChildAt(1)).setText("Seçim yapınız");
                     }
                  } catch (JSONException e) {
                     // A missing CODE leaves the label unchanged, and the error is only printed.
                     e.printStackTrace();
                  }
               }
            }
         }
      }

      // The dialog is dismissed even when the JSON updates failed, since those errors are caught
      // above.
      dialog.dismiss();
   }
}
