/*
 * Dialog button handler that removes every child of the given table and scroll view, dismisses the
 * clicked dialog, and clears the home activity's stored dialog reference.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.lanterex.mobile.HomeActivity;

public final class ClearTableDialogListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;
    public final TableLayout tableLayout;
    public final ScrollView scrollView;

    public ClearTableDialogListener(HomeActivity activity, TableLayout tableLayout, ScrollView scrollView) {
        this.activity = activity;
        this.tableLayout = tableLayout;
        this.scrollView = scrollView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empties both views, dismisses the dialog, and clears documentDialog even if it held a
        // different dialog.
        tableLayout.removeAllViews();
        scrollView.removeAllViews();
        dialog.dismiss();
        // DeleteFileClickListener and OrderOpenListener check this field for null before
        // dismissing, so clearing it stops them from acting on this dialog again.
        activity.documentDialog = null;
    }
}
