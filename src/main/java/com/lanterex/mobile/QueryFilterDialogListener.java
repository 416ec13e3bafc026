/*
 * On the dialog button, fills Sorgulama's filter text from the dialog fields. Each
 * column-definition row is matched to the field whose hint equals column 1. Every occurrence of
 * column 0 in filter.dateRange is then replaced by that field's value, formatted by the type named
 * in column 2.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;
import android.widget.EditText;

import app.ui.AppUtils;

import java.text.SimpleDateFormat;

/** Puts the values entered in the filter dialog into the query
 * when the dialog button is clicked. */
public final class QueryFilterDialogListener implements DialogInterface.OnClickListener {
  public final Sorgulama screen;
  public final EditText[] fields;

  public QueryFilterDialogListener(Sorgulama screen, EditText[] fields) {
    this.screen = screen;
    this.fields = fields;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    EditText[] fields = this.fields;
    
    // Replace each parameter in the query with the value of the field whose hint matches it
    for (int i = 0; i < screen.columnDefinitions.length; i++) {
      for (int j = 0; j < fields.length; j++) {
        // Null slots in the field array are skipped, and a row with no matching field leaves its
        // placeholder in place.
        if ((fields[j] != null) && screen.columnDefinitions[i][1].equals(fields[j].getHint())) {
          String value = fields[j].getText().toString();
          if (screen.columnDefinitions[i][2].equals("String")) {
            value = AppUtils.quote(value);
            // When quoting the empty text gives '', an empty STOK_ADI or CARI_UNVANI becomes a
            // quoted % instead.
            if ((screen.columnDefinitions[i][0].equals("STOK_ADI") || screen.columnDefinitions[i][0].equals("CARI_UNVANI")) && value.equals("''")) {
              value = AppUtils.quote("%");
            }     
          }
          if (screen.columnDefinitions[i][2].equals("Date")) {
            SimpleDateFormat dateFormatter = null;
            // Dashes become slashes, so day-month-year input with either separator parses as
            // dd/MM/yyyy and is rewritten as year-month-day with a zero time. On a parse failure
            // the slash form is kept and quoted as it is.
            value = value.replace('-', '/');
            try {
              dateFormatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              value = dateFormatter.format(new SimpleDateFormat("dd/MM/yyyy").parse(value));
            } catch (Exception e) {
              e.printStackTrace();
            }
            value = AppUtils.quote(value);
          }
          // String.replace swaps every occurrence of the column name. Rows are handled in array
          // order, so later rows see the text already changed by earlier ones.
          screen.filter.dateRange = screen.filter.dateRange.replace(screen.columnDefinitions[i][0], value);
        }
        
      }
    }
    
    dialog.dismiss();
  }
}
