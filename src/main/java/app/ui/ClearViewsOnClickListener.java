/*
 * Dialog button handler that empties the header, table and both scroll containers of the
 * invoice-check screen and then reopens its filter dialog, so a new search starts from a blank
 * layout.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.lanterex.mobile.InvoiceCheckActivity;

public final class ClearViewsOnClickListener implements DialogInterface.OnClickListener {
    public final LinearLayout header;
    public final TableLayout table;
    public final ScrollView scroll;
    public final HorizontalScrollView horizontalScroll;
    public final InvoiceCheckActivity activity;

    /**
     * The parameter order differs from the field order: the horizontal scroll view comes first and
     * the table fourth, so callers must pass them in exactly this order.
     */
    public ClearViewsOnClickListener(HorizontalScrollView horizontalScroll, LinearLayout header,
                                     ScrollView scroll, TableLayout table, InvoiceCheckActivity activity) {
        this.activity = activity;
        this.header = header;
        this.table = table;
        this.scroll = scroll;
        this.horizontalScroll = horizontalScroll;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any of the four containers may be null and is then skipped; the activity is dereferenced
        // without a check, so it must be non-null.
        if (header != null) {
            header.removeAllViews();
        }
        if (table != null) {
            table.removeAllViews();
        }
        if (scroll != null) {
            scroll.removeAllViews();
        }
        if (horizontalScroll != null) {
            horizontalScroll.removeAllViews();
        }
        activity.showFilterDialog();
    }
}
