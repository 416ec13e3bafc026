/*
 * Dialog button handler that removes every child view from the held table and then dismisses the
 * clicked dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.TableLayout;

public final class ClearTableListener implements DialogInterface.OnClickListener {

    public final TableLayout table;

    public ClearTableListener(TableLayout table) {
        this.table = table;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        table.removeAllViews();
        dialog.dismiss();
    }
}
