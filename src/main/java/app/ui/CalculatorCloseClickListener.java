/*
 * Closes the calculator screen by finishing its activity, without putting any result on it here.
 */
package app.ui;

import android.view.View;

import com.lanterex.mobile.CalculatorActivity;

/** Kapat. */
public final class CalculatorCloseClickListener implements View.OnClickListener {
    public final CalculatorActivity activity;

    public CalculatorCloseClickListener(final CalculatorActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public final void onClick(final View arg0) {
        this.activity.finish();
    }
}
