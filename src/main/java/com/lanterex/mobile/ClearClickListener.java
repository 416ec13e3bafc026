/*
 * Dialog button handler that empties the given table layout and then the scroll view, and finally
 * dismisses the clicked dialog; the which argument is ignored, so any button does the same.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TableLayout;

public final class ClearClickListener implements DialogInterface.OnClickListener {
    private final TableLayout layout;
    private final ScrollView scrollView;
    public ClearClickListener(TableLayout layout, ScrollView scrollview) {
        this.layout = layout;
        this.scrollView = scrollview;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.layout.removeAllViews();
        this.scrollView.removeAllViews();
        dialog.dismiss();
    }
}
