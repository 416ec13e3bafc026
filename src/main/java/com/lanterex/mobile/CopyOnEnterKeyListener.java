/*
 * Copies the source field's text into the target field when Enter or the D-pad center key is
 * pressed.
 */
package com.lanterex.mobile;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class CopyOnEnterKeyListener implements View.OnKeyListener {
    public final EditText target;
    public final EditText source;

    public CopyOnEnterKeyListener(EditText target, EditText source) {
        this.target = target;
        this.source = source;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent event) {
        // Action 0 is ACTION_DOWN and keys 23 and 66 are D-pad center and Enter, so the copy
        // happens once per press. Returning true consumes only those keys and lets all others pass
        // on.
        if (event.getAction() == 0 && (i == 23 || i == 66)) {
            String sourceValue = this.source.getText().toString();
            this.target.setText(sourceValue);
            return true;
        }
        return false;
    }
}
