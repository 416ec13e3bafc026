/*
 * For an item with a nonzero reference, builds and shows a non-cancelable dialog of its stock per
 * warehouse. A header row comes first, then one row per GNTOTST record with the warehouse number
 * and name, the on-hand quantity and a derived available quantity. Records are filtered by item
 * reference and exclude warehouse -1; when activity.warehouses is set, the query text is also
 * limited to those warehouses. The table sits in a ScrollView so a long list scrolls, and the
 * close listener receives both views.
 */
package com.lanterex.mobile;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.PriceWarehouseTotalsCloseListener;
import app.ui.StringHelper;

/** Shows a dialog with the warehouse stock totals of the current item,
 * reading GNTOTST rows from the local database. */
public final class WarehouseTotalsClickListener implements View.OnClickListener {
  public final SeePriceActivity activity;

  public WarehouseTotalsClickListener(SeePriceActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    final SeePriceActivity activity = this.activity;
    
    // Without price info or with reference 0, no dialog is built.
    if(activity.priceInfo != null && activity.priceInfo.itemRef != 0) {
      final int stockref = activity.priceInfo.itemRef;
      
      AlertDialog.Builder ab_builder = new AlertDialog.Builder(activity);
      
      ScrollView sv = new ScrollView(activity);
      TableLayout table = new TableLayout(activity);
      // The table spans the full width and wraps its height.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      table.setOrientation(LinearLayout.VERTICAL);
      table.setLayoutParams(lp);
      table.setGravity(Gravity.CLIP_VERTICAL);
      table.setPadding(2, 2, 2, 2);
      
      TextView title = new TextView(activity);
      title.setText("Ambar Toplamları");
      title.setPadding(40, 40, 40, 40);
      title.setGravity(Gravity.CENTER);
      title.setTextSize(20);
      
      TableRow tr = new TableRow(activity);
      tr.setBackgroundColor(Color.DKGRAY);
      
      TextView tv = new TextView(activity);                
      tv.setText("Ambar Adı ");
      tv.setTextColor(Color.WHITE);
      tr.addView(tv);
      
      tv = new TextView(activity);                
      tv.setText("Fiili Stok ");
      tv.setTextColor(Color.WHITE);
      tr.addView(tv);
      
      tv = new TextView(activity);                
      tv.setText("Gerçek Stok ");
      tv.setTextColor(Color.WHITE);
      tr.addView(tv);
      
      table.addView(tr);
      
      // Only STOCKREF is a bound parameter. When warehouses is non-null, StringHelper.appendBoth
      // builds the extra clause from the opening text, the list and the closing text; when it is
      // null, no warehouse limit is added.
      String sqlQuery = "SELECT INVENNO,STOCKREF,ONHAND,TEMPIN,TEMPOUT,RESERVED FROM GNTOTST WHERE (STOCKREF=?) AND (INVENNO<>-1) " +
          (activity.warehouses != null ? StringHelper.appendBoth(new StringBuilder(" AND (INVENNO IN ("), activity.warehouses, ") )") : "");
      
      try {
        Cursor stotcursor = activity.database.queryWritable(sqlQuery, new String[] { String.valueOf(stockref) });
        
        // Data rows alternate dark gray and black, so the first data row has the same dark gray as
        // the header.
        boolean odd = true;
        
        if(stotcursor.moveToFirst()) {
          do {
            Double onHand = stotcursor.getDouble(stotcursor.getColumnIndex("ONHAND"));
            // Example: ONHAND 10, TEMPOUT 2, TEMPIN 3 and RESERVED 4 give existingStock 9 and
            // availableStock 5. The row shows 10.00 and 5.00, and existingStock itself is not
            // displayed.
            Double existingStock = stotcursor.getDouble(stotcursor.getColumnIndex("ONHAND")) + stotcursor.getDouble(stotcursor.getColumnIndex("TEMPOUT")) - stotcursor.getDouble(stotcursor.getColumnIndex("TEMPIN"));
            Double availableStock = existingStock - stotcursor.getDouble(stotcursor.getColumnIndex("RESERVED"));
            tr = new TableRow(activity);
            
            if(odd) {                  
              tr.setBackgroundColor(Color.DKGRAY);
              odd = false;
            } else {
              tr.setBackgroundColor(Color.BLACK);
              odd = true;
            }
            
            // The warehouse name is looked up for each row in L_CAPIWHOUSE by warehouse number and
            // the database's firm number.
            String wareName = activity.database.queryString("L_CAPIWHOUSE", "NAME", "NR=? AND FIRMNR=?", new String[] {String.valueOf(stotcursor.getInt(stotcursor.getColumnIndex("INVENNO"))), String.valueOf(activity.database.getFirmNumber())});
            
            String wareCode = "(" + stotcursor.getInt(stotcursor.getColumnIndex("INVENNO")) + ") ";
            
            tv = new TextView(activity);
            tv.setText(wareCode + wareName);
            tv.setTextColor(Color.WHITE);
            tr.addView(tv);
            
            tv = new TextView(activity);
            // Without an explicit locale, %.2f uses the device's default locale for the decimal
            // separator.
            tv.setText(String.format("%.2f", onHand));
            tv.setTextColor(Color.WHITE);
            tr.addView(tv);
            
            tv = new TextView(activity);
            tv.setText(String.format("%.2f", availableStock));
            tv.setTextColor(Color.WHITE);
            tr.addView(tv);
            
            table.addView(tr);
          } while(stotcursor.moveToNext());                
        }
        
        stotcursor.close();
                
      } catch(Exception ex) {
        // On a read error the dialog shows the rows read so far.
      }
      
      sv.addView(table);
      ab_builder.setView(sv);
      ab_builder.setCustomTitle(title);
      // Because the dialog is not cancelable, back presses and outside taps do not close it; only
      // the positive button does.
      ab_builder.setCancelable(false);
      ab_builder.setPositiveButton("Kapat", new PriceWarehouseTotalsCloseListener(table, sv));
      final AlertDialog warehouseDetailOverlay = ab_builder.create();
      warehouseDetailOverlay.show();
    }
  }

}
