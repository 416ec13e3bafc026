/*
 * Adds one to the number in an EditText on click, and leaves empty or non-numeric text as it is.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.EditText;

public final class IncrementClickListener implements View.OnClickListener {
    public final EditText text;

    public IncrementClickListener(EditText text) {
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        EditText text = this.text;
        String value = text.getText().toString();
        if (value.length() != 0) {
            double number;
            try {
                number = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return;
            }
            // No upper bound applies, and the value is written back as a double, so "2" becomes
            // "3.0".
            text.setText(String.valueOf(number + 1.0));
        }
    }
}
