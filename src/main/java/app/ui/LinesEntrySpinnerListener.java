/*
 * Copies the code of the chosen spinner entry into the activity's paymentDefRef whenever a
 * selection is made. Clearing the selection leaves the last stored code in place.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.LinesEntryActivity;

import app.core.CodeLabel;

public final class LinesEntrySpinnerListener implements AdapterView.OnItemSelectedListener {
    public final LinesEntryActivity activity;

    public LinesEntrySpinnerListener(final LinesEntryActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // Adapter items must be CodeLabel instances, or this cast throws ClassCastException.
        final CodeLabel item = (CodeLabel) parent.getAdapter().getItem(position);
        this.activity.paymentDefRef = item.code;
    }


    @Override
    public final void onNothingSelected(final AdapterView<?> arg0) {
    }
}
