/*
 * Appends the pressed button's label to the activity's screen. When the activity flags that a new
 * number starts, the screen is cleared first. The accumulator and the decimal flag are reset on
 * every press.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.lanterex.mobile.CalculatorActivity;

public final class CalculatorKeyListener implements View.OnClickListener {

    public final CalculatorActivity activity;

    public CalculatorKeyListener(CalculatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.startNewNumber) {
            activity.screen.setText("");
            activity.startNewNumber = false;
        }
        activity.accumulator = 0.0;
        activity.decimalEntered = false;
        // Only Button views work here; any other view makes this cast throw a ClassCastException.
        Button pressedButton = (Button) view;
        activity.screen.append(pressedButton.getText());
    }
}
