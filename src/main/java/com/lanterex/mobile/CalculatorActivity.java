/*
 * Calculator screen that starts from the number in the NUMBER extra and gives every key a listener
 * from app.ui, each built with this activity. showResult evaluates an expression with EvalEx and
 * writes the result back to the screen; given null, it evaluates the screen text instead. The OK
 * key stays enabled only when the RESULT extra is true.
 */
package com.lanterex.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.udojava.evalex.Expression;

import app.ui.AppUtils;
import app.ui.BackspaceClickListener;
import app.ui.CalculatorCloseClickListener;
import app.ui.CalculatorKeyListener;
import app.ui.CalculatorOperatorKeyListener;
import app.ui.CalculatorMultiplyClickListener;
import app.ui.CalculatorOkClickListener;
import app.ui.ClearClickListener;
import app.ui.DecimalClickListener;
import app.ui.OperatorClickListener;

public class CalculatorActivity extends Activity {

    public TextView screen;
    public final int[] digitButtonIds = {
            R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
            R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine
    };
    public final int[] operatorButtonIds = {
            R.id.btnAdd, R.id.btnSubtract, R.id.btnMultiply, R.id.btnDivide, R.id.btnPercent
    };
    /**
     * Public state is kept on the activity, where the listeners built with it can reach it. Of the
     * code here, only showResult changes any of it, setting startNewNumber.
     */
    public Double accumulator = 0.0;
    public boolean startNewNumber = true;
    public boolean decimalEntered = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        Intent launchIntent = getIntent();
        Double value = launchIntent.getDoubleExtra("NUMBER", 0.0);
        Boolean returnResult = launchIntent.getBooleanExtra("RESULT", false);
        ActionBar bar = getActionBar();
        AppUtils.styleActionBar(bar, "Hesap Makinası");
        screen = (TextView) findViewById(R.id.txtScreen);
        // A trailing ".0" is dropped, so 5.0 shows as "5" while 5.25 is shown unchanged.
        screen.setText(String.valueOf(value).replaceAll("\\.0$", ""));
        for (int digitId : digitButtonIds) {
            findViewById(digitId).setOnClickListener(new CalculatorKeyListener(this));
        }
        for (int operatorId : operatorButtonIds) {
            findViewById(operatorId).setOnClickListener(new CalculatorOperatorKeyListener(this));
        }
        findViewById(R.id.btnDot).setOnClickListener(new DecimalClickListener(this));
        findViewById(R.id.btnClear).setOnClickListener(new ClearClickListener(this));
        findViewById(R.id.btnBackClear).setOnClickListener(new BackspaceClickListener(this));
        findViewById(R.id.btnEqual).setOnClickListener(new OperatorClickListener(this));
        findViewById(R.id.btnMove).setOnClickListener(new CalculatorOkClickListener(this));
        // btnPercent is also in operatorButtonIds. A View holds one click listener, so this
        // listener replaces the operator listener set in the loop above.
        findViewById(R.id.btnPercent).setOnClickListener(new CalculatorMultiplyClickListener(this));
        findViewById(R.id.btnClose).setOnClickListener(new CalculatorCloseClickListener(this));
        if (!returnResult) {
            findViewById(R.id.btnMove).setEnabled(false);
        }
    }

    public final void showResult(String expression) {
        try {
            double result;
            if (expression != null) {
                Expression evaluator = new Expression(expression);
                result = evaluator.eval().doubleValue();
            } else {
                Expression evaluator = new Expression(screen.getText().toString());
                result = evaluator.eval().doubleValue();
            }
            // Example: "2*3" evaluates to 6.0 and is shown as "6". startNewNumber is set only
            // after a successful evaluation.
            String formatted = String.valueOf(result).replaceAll("\\.0$", "");
            screen.setText(formatted);
            startNewNumber = true;
        } catch (Exception e) {
            screen.setText("#hata#");
        }
    }
}
