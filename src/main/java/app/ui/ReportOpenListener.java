/*
 * Fills screen.choices with report names and shows them in a selection dialog whose clicks go to
 * ResultHandler. If the filter description is "Çevrimiçi" and the checkbox is unchecked, the names
 * come from the BS_TERMINAL_QUERYS table. If that description holds and the box is checked, they
 * come from loadQueries. In every other case a fixed list of five built-in reports is used.
 */
package app.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.R;
import com.lanterex.mobile.ResultHandler;
import com.lanterex.mobile.Sorgulama;

import java.util.ArrayList;

public final class ReportOpenListener implements View.OnClickListener {

  public final Sorgulama screen;

  public void onClick(View view) {
    Sorgulama screen = this.screen;
    String terminalType = screen.filter.description;
    Integer index = 0;

    // Only this exact description picks the query-based lists; null or any other text falls to the
    // fixed list.
    if (terminalType != null && terminalType.equals("Çevrimiçi")) {
      if (!screen.reportTypeCheckBox.isChecked()) {
        SQLiteOpenHelper database = screen.db;
        String filters = HomeActivity.currentSalesman.cyphCode;

        // A blank or whitespace-only cypher code drops the WHERE clause and returns all rows;
        // otherwise the untrimmed code is the bound argument.
        Cursor cursor = database.getReadableDatabase()
                .query("BS_TERMINAL_QUERYS", null,
                        filters.trim().length() != 0 ? "CYPHCODE=?" : null,
                        filters.trim().length() != 0 ? new String[]{filters} : null,
                        null, null, null);

        // The array is sized from the row count so that each row fills exactly one slot; index
        // counts up from 0 for both branches.
        screen.choices = new String[cursor.getCount()];
        
        while (cursor.moveToNext()) {
          CharSequence[] choice = screen.choices;
          Integer currentIndex = index;
          index = index + 1;
          choice[currentIndex] =
              cursor.getString(cursor.getColumnIndex("NAME")).trim();
        }

        // The cursor is closed only after every name has been copied.
        cursor.close();
      } else {
        ArrayList<Sorgulama.QueryInfo> customQueries = screen.loadQueries();
        screen.choices = new String[customQueries.size()];

        for (Sorgulama.QueryInfo query : customQueries) {
          CharSequence[] choice = screen.choices;
          Integer currentIndex = index;
          index = index + 1;
          choice[currentIndex] = query.name;
        }
      }
    } else {
      // Dialog item positions follow this array order.
      screen.choices = new String[]{
          "Faaliyet Raporu",
          "Cari Hesap Hareket Dökümü",
          "Ayrıntılı Satış Raporu",
          "Stok Durum Raporu",
          "Tahsilat Listesi"
      };
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(screen);
    builder.setTitle("Rapor Seçiniz")
            .setIcon(R.drawable.query)
            .setItems(screen.choices,
                    new ResultHandler(screen));

    builder.create().show();
  }

  public ReportOpenListener(Sorgulama screen) {
    this.screen = screen;
  }
}
