/*
 * Handles the calculator's "*" key, which has an effect only when the screen already holds a "*".
 * It parses the text before the first "*" into accumulator and rewrites the screen so the part
 * after the last "*" starts with a decimal point. It then marks the next digit as the start of a
 * new number.
 */
package app.ui;

import android.view.View;

import com.lanterex.mobile.CalculatorActivity;

public final class CalculatorMultiplyClickListener implements View.OnClickListener {
    public final CalculatorActivity activity;

    public CalculatorMultiplyClickListener(final CalculatorActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public final void onClick(final View arg0) {
        if (this.activity.screen.getText().toString().lastIndexOf("*") != -1) {
            // The slice starts at the last "*", and every "*" in it becomes ".", so for "3*4"
            // rightPart is ".4".
            final String rightPart = this.activity.screen.getText().toString()
                    .substring(this.activity.screen.getText().toString().lastIndexOf("*")).replace("*", ".");
            try {
                this.activity.accumulator = Double.valueOf(this.activity.screen.getText().toString()
                        .substring(0, this.activity.screen.getText().toString().indexOf("*")));
            } catch (final NumberFormatException e) {
                // A non-numeric left part, such as "3+2" in "3+2*4", leaves accumulator, the
                // screen and startNewNumber unchanged.
                return;
            }
            // For "3*4" this shows "3*.4"; for "3*4*5" it shows "3*4*.5".
            this.activity.showResult(
                    this.activity.screen.getText().toString().substring(0, this.activity.screen.getText().toString().lastIndexOf("*"))
                            + "*" + rightPart);
            this.activity.startNewNumber = true;
        }
    }
}
