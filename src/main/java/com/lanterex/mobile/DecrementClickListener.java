/*
 * Steps the number in an EditText down by one on click, and leaves the text as it is when it is
 * empty or not a number, or when the result would be negative.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.EditText;

public final class DecrementClickListener implements View.OnClickListener {
    public final EditText text;

    public DecrementClickListener(EditText text) {
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        EditText text = this.text;
        String value = text.getText().toString();
        if (value.length() != 0) {
            // Never go below zero
            double number;
            try {
                number = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return;
            }
            if (number - 1.0 < 0.0) {
                return;
            }
            // The result is written back as a double, so "3" becomes "2.0" and "1.5" becomes
            // "0.5".
            text.setText(String.valueOf(number - 1.0));
        }
    }
}
