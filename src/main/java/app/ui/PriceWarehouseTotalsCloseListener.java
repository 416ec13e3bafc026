/*
 * Dialog button listener that removes all children from the given table, then from the scroll
 * view, and dismisses the dialog; nothing else on the screen is touched.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TableLayout;

public final class PriceWarehouseTotalsCloseListener implements DialogInterface.OnClickListener {
    public final TableLayout table;
    public final ScrollView scrollView;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.table.removeAllViews();
        this.scrollView.removeAllViews();
        dialogInterface.dismiss();
    }

    public PriceWarehouseTotalsCloseListener(TableLayout tableLayout, ScrollView scrollView) {
        this.table = tableLayout;
        this.scrollView = scrollView;
    }
}
