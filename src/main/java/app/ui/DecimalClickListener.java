/*
 * Appends a decimal point to the end of the calculator screen text each time the bound view is
 * clicked.
 */
package app.ui;

import android.view.View;

import com.lanterex.mobile.CalculatorActivity;

public final class DecimalClickListener implements View.OnClickListener {
    public final CalculatorActivity activity;
    public DecimalClickListener(CalculatorActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View v) { activity.screen.append("."); }
}
