/*
 * Dialog button handler: removes all child views from the given table layout and scroll view, then
 * dismisses the dialog. The same happens for every button, since which is not read.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TableLayout;

public final class MaterialWarehouseTotalsCloseListener implements DialogInterface.OnClickListener {
    public final TableLayout layout;
    public final ScrollView  scrollView;

    public MaterialWarehouseTotalsCloseListener(final TableLayout layout, final ScrollView scrollView) {
        super();
        this.layout = layout;
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.layout.removeAllViews();
        this.scrollView.removeAllViews();
        dialog.dismiss();
    }
}
