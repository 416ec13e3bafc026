package app.ui;

import android.view.View;
import android.widget.Button;

import com.lanterex.mobile.CalculatorActivity;

/**
 * Handles the operator keys (+, -, *, /, %). With a nonzero accumulator it only sets
 * decimalEntered and leaves the screen text unchanged.
 */
public final class CalculatorOperatorKeyListener implements View.OnClickListener {
    public final CalculatorActivity activity;

    public CalculatorOperatorKeyListener(CalculatorActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view) {
        activity.startNewNumber = false;
        Button b = (Button) view;

        if (activity.accumulator.doubleValue() != 0.0) {
            activity.decimalEntered = true;
        } else {
            activity.screen.append(b.getText());
        }
    }
}
