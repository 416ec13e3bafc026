/*
 * Finishes the calculator and returns the screen value to the caller as the "NUMBER_RESULT" extra
 * with RESULT_OK. An empty screen or one containing "#hata#" returns without finishing.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanterex.mobile.CalculatorActivity;

/** İşlemi bitir. */
public final class CalculatorOkClickListener implements View.OnClickListener {
    public final CalculatorActivity activity;

    public CalculatorOkClickListener(final CalculatorActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public final void onClick(final View arg0) {
        // Runs before the screen text is read, so the checks below see the screen after this call.
        this.activity.showResult(null);
        if (this.activity.screen.getText().toString().length() == 0
                || this.activity.screen.getText().toString().contains("#hata#"))
            return;
        final Intent intent = new Intent();
        // Only a screen with no '-', '*', '+' or '/' is parsed and rounded to 2 decimals; "5-2",
        // and also "-5", send 0.0.
        intent.putExtra("NUMBER_RESULT",
                (this.activity.screen.getText().toString().length() > 0
                        && this.activity.screen.getText().toString().indexOf('-') == -1
                        && this.activity.screen.getText().toString().indexOf('*') == -1
                        && this.activity.screen.getText().toString().indexOf('+') == -1
                        && this.activity.screen.getText().toString().indexOf('/') == -1)
                                ? ReportUtils.roundTo(Double.parseDouble(this.activity.screen.getText().toString()), 2)
                                : 0.0);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
