/*
 * Empties the given EditText each time it gains focus, so typing starts from an empty field.
 */
package app.handlers;

import android.view.View;
import android.widget.EditText;

import com.lanterex.mobile.FastPos.FastActivity;

// Clears the text field when it gains focus.
public final class ClearOnFocusListener implements View.OnFocusChangeListener {

    public final EditText editText;

    public ClearOnFocusListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int defaultValue = FastActivity.DEFAULT_VALUE;
        // Losing focus leaves the text as typed.
        if (hasFocus) {
            editText.setText("");
        }
    }
}
