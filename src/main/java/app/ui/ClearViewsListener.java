/*
 * Dialog button handler that removes every child view from the given table and scroll view, then
 * closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TableLayout;

public final class ClearViewsListener implements DialogInterface.OnClickListener {
    public final TableLayout table;
    public final ScrollView scrollView;

    public ClearViewsListener(TableLayout table, ScrollView scrollView) {
        this.table = table;
        this.scrollView = scrollView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        table.removeAllViews();
        scrollView.removeAllViews();
        // Dismiss rather than cancel, so no cancel listener on the dialog runs.
        dialogInterface.dismiss();
    }
}
