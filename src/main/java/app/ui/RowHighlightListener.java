/*
 * Row click handler for the Sorgulama screen that keeps one highlighted row: it restores the
 * previous row's stripe color and paints the tapped row orange.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;

import com.lanterex.mobile.Sorgulama;

public final class RowHighlightListener implements View.OnClickListener {
    public final Sorgulama owner;

    public RowHighlightListener(Sorgulama owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Sorgulama sorgulama = owner;

        if (sorgulama.selectedRow != null) {

            // The stripe color comes from the row's view id, so an even id gives black and an odd
            // id dark gray.
            sorgulama.selectedRow.setBackgroundColor(((sorgulama.selectedRow.getId() % 2) == 0) ? Color.BLACK : Color.DKGRAY);

        }

        // The clicked view is cast to TableRow, so this listener belongs on table rows only.
        sorgulama.selectedRow = (TableRow) view;

        sorgulama.selectedRow.setBackgroundColor(Color.rgb(245, 92, 44));

    }
}
