/*
 * Handles two kinds of button on the invoice check screen, chosen by the action code given at
 * construction. Action 0 shows or hides the soft keyboard, depending on how much of the root view
 * the visible window frame leaves uncovered. Any other action opens the customer list in selection
 * mode, and its result comes back to the invoice check activity under request code 1.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.lanterex.mobile.CustomersActivity;
import com.lanterex.mobile.InvoiceCheckActivity;
import com.lanterex.mobile.R;

public final class InvoiceCheckActionClickListener implements View.OnClickListener {
    /**
     * 0 means keyboard toggle; every other value opens the customer picker.
     */
    public final int                  action;
    public final InvoiceCheckActivity activity;

    public InvoiceCheckActionClickListener(final InvoiceCheckActivity activity, final int action) {
        super();
        this.action = action;
        this.activity = activity;
    }


    @Override
    public final void onClick(final View arg0) {
        final int NONE = InvoiceCheckActivity.NONE;
        switch (this.action) {
            case 0:
                // toggles the soft keyboard
                final FrameLayout activityRootView = (FrameLayout) this.activity.findViewById(R.id.invoice_check_layout);
                final Rect r = new Rect();
                // r will be populated with the coordinates of your view
                // that
                // area still visible.
                activityRootView.getWindowVisibleDisplayFrame(r);

                // a large hidden part at the bottom means the keyboard is open
                final int heightDiff = activityRootView.getRootView()
                        .getHeight() - r.bottom;
                // With a root height of 1000 px the threshold is 150 px, so a visible bottom at
                // 600 px (difference 400) counts as keyboard shown and hides it.
                if (heightDiff > activityRootView.getRootView().getHeight() * 0.15)
                    if (this.activity.getCurrentFocus() != null) {
                        final InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 0);
                    }
                // The complement of the check above, so exactly one of hide or show is attempted
                // per click.
                if (heightDiff <= activityRootView.getRootView().getHeight() * 0.15)
                    this.activity.showSoftKeyboard(activityRootView);
                break;

            default:
                final int REQUESTCODE = 1;
                final Intent intent = new Intent(this.activity.getApplicationContext(), CustomersActivity.class);
                // Opens the customer list in selection mode.
                intent.putExtra("SelectFor", true);
                this.activity.startActivityForResult(intent, REQUESTCODE);
                break;
        }
    }
}
