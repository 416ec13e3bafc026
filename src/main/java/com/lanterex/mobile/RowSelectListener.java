/*
 * Highlights a clicked table row in orange and restores the previous selection in the shared
 * holder, using black for an even view id and dark gray otherwise.
 */
package com.lanterex.mobile;

import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;

public final class RowSelectListener implements View.OnClickListener {
    public final TableRow[] selection;

    public RowSelectListener(TableRow[] rowArr) {
        this.selection = rowArr;
    }

    @Override
    public final void onClick(View view) {
        if (this.selection[0] != null) {
            this.selection[0].setBackgroundColor(this.selection[0].getId() % 2 == 0 ? Color.BLACK : Color.DKGRAY);
        }
        this.selection[0] = (TableRow) view;
        view.setBackgroundColor(Color.rgb(245, 92, 44));
    }
}
