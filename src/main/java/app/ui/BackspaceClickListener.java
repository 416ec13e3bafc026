/*
 * Removes the last character from the calculator screen after trimming surrounding whitespace, and
 * leaves an empty screen unchanged.
 */
package app.ui;

import android.view.View;

import com.lanterex.mobile.CalculatorActivity;

public final class BackspaceClickListener implements View.OnClickListener {
    public final CalculatorActivity activity;
    public BackspaceClickListener(CalculatorActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View v) {
        CalculatorActivity activity = this.activity;
        // Trimming happens before the cut, so trailing spaces never count as the removed
        // character; for example, "12 " becomes "1".
        String screenText = activity.screen.getText().toString().trim();
        if (screenText.length() != 0)
            activity.screen.setText(screenText.substring(0, screenText.length() - 1));
    }
}
