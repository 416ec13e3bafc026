/*
 * A click listener that empties the given EditText. The field is fixed at construction.
 */
package app.handlers;

import android.view.View;
import android.widget.EditText;

import com.lanterex.mobile.FastPos.FastActivity;

public final class ClearTextClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText field;

    @Override
    public final void onClick(View v) {
        // Both branches do the same thing, so the mode value does not change the result.
        switch (this.mode) {
            case 0:
                int defaultValue = FastActivity.DEFAULT_VALUE;
                this.field.setText("");
                break;
            default:
                int defaults = FastActivity.DEFAULT_VALUE;
                this.field.setText("");
                break;
        }
    }

    public ClearTextClickListener(EditText field, int mode) {
        this.mode = mode;
        this.field = field;
    }
}
