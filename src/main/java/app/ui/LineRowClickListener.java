/*
 * Handles taps on a price table row: it copies the row's price into the etPrice field and
 * highlights the row. Column 2 holds the price and column 3 a label. A parse error skips the copy
 * without a message, but the highlight still moves. The previously selected row, kept in
 * activity.tableRow, goes back to black or dark gray by its id parity.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanterex.mobile.LinesEntryActivity;
import com.lanterex.mobile.OrderEnterActivity;
import com.lanterex.mobile.R;

public final class LineRowClickListener implements View.OnClickListener {
    public final TableRow row;
    public final LinesEntryActivity activity;

    public LineRowClickListener(LinesEntryActivity activity, TableRow row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onClick(View v) {

        ViewGroup vg = row;

        LinesEntryActivity t = activity;

        Short subType = OrderEnterActivity.session.ledger.getField("TRCODE").getIntValue().shortValue();

        try {

            Double code = Double.valueOf(((TextView) vg.getChildAt(2)).getText().toString());
            String part = ((TextView) vg.getChildAt(3)).getText().toString();

            // With TRCODE 8 and a label containing "Dahil", the price is divided by (100 +
            // vatRate) / 100 and rounded to 2 places; 118 with vatRate 18 gives 100.0.
            if (subType == 8 && part.contains("Dahil")) {
                ((EditText) t.findViewById(R.id.etPrice)).setText(String.valueOf(ReportUtils.roundTo(code / ((t.lineData.vatRate + 100.0) / 100.0), 2)));
            } else {
                ((EditText) t.findViewById(R.id.etPrice)).setText(code.toString());
            }

            AppUtils.showToast(t, "Fiyat seçildi !..");

        } catch (Exception ex) {
        }

        if (t.tableRow != null) {
            t.tableRow.setBackgroundColor(t.tableRow.getId() % 2 == 0 ? Color.BLACK : Color.DKGRAY);
        }

        t.tableRow = (TableRow) v;

        v.setBackgroundColor(Color.rgb(245, 92, 44));
    }
}
