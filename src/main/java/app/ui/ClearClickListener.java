/*
 * Clears the calculator screen by setting its text to the empty string whenever the bound view is
 * clicked.
 */
package app.ui;

import android.view.View;

import com.lanterex.mobile.CalculatorActivity;

public final class ClearClickListener implements View.OnClickListener {
    public final CalculatorActivity activity;
    public ClearClickListener(CalculatorActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View v) { activity.screen.setText(""); }
}
