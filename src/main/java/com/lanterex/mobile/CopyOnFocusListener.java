/*
 * When the watched view gains focus, replaces the target field's text with the source field's
 * current text. Losing focus changes nothing, and the focused view itself is not read.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.EditText;

public final class CopyOnFocusListener implements View.OnFocusChangeListener {
    public final EditText target;
    public final EditText source;

    public CopyOnFocusListener(EditText target, EditText source) {
        this.target = target;
        this.source = source;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        if (z) {
            String sourceValue = this.source.getText().toString();
            this.target.setText(sourceValue);
        }
    }
}
