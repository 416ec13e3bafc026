/*
 * A click listener that clears the given EditText when clicked. The mode is stored, but every
 * branch empties the same field, so each click has the same effect.
 */
package app.handlers;

import android.view.View;
import android.widget.EditText;

import com.lanterex.mobile.FastPos.FastActivity;

public final class CreditEftClearClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText field;

    @Override
    public final void onClick(View v) {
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

    public CreditEftClearClickListener(EditText field, int mode) {
        this.mode = mode;
        this.field = field;
    }
}
