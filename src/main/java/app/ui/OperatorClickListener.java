/*
 * If a decimal has been entered, passes the text "accumulator-screen" to showResult and then
 * resets the accumulator to 0.0 and clears the flag. Otherwise it calls showResult with null.
 */
package app.ui;

import android.view.View;

import com.lanterex.mobile.CalculatorActivity;

public final class OperatorClickListener implements View.OnClickListener {
    public final CalculatorActivity calculator;
    public OperatorClickListener(CalculatorActivity calculator) { this.calculator = calculator; }
    @Override
    public void onClick(View v) {
        CalculatorActivity calculator = this.calculator;
        boolean decimalEntered = calculator.decimalEntered;
        if (decimalEntered) {
            String screenText = calculator.screen.getText().toString();
            // With accumulator 5.0 and screen text "2", the string passed on is "5.0-2".
            String expr = calculator.accumulator + "-" + screenText;
            calculator.showResult(expr);
            calculator.accumulator = 0.0;
            calculator.decimalEntered = false;
        } else {
            calculator.showResult(null);
        }
    }
}
