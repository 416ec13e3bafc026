/*
 * Handles a choice made in a list dialog built from an array of CodeLabel options. The chosen
 * option's code is stored in a FastActivity field, and its label is shown on the given button.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.Button;

import app.core.CodeLabel;

import com.lanterex.mobile.FastPos.FastActivity;

public final class OptionSelectListener implements DialogInterface.OnClickListener {

    public final FastActivity activity;
    public final CodeLabel[] options;
    public final Button button;
    public final int mode;

    public OptionSelectListener(FastActivity activity, CodeLabel[] options, Button button, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.options = options;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FastActivity activity = this.activity;
        // Mode 1 stores a bank id; mode 0 and every other mode store a cash register id.
        switch (mode) {
            case 0:
                int DEFAULT_VALUE_2 = FastActivity.DEFAULT_VALUE;
                // which is an index into options, so the dialog's list must be built from this
                // same array in the same order. A larger index throws
                // ArrayIndexOutOfBoundsException.
                activity.cashId = options[which].code;
                this.button.setText(options[which].label);
                break;
            case 1:
                int DEFAULT_VALUE_1 = FastActivity.DEFAULT_VALUE;
                activity.bankId = this.options[which].code;
                this.button.setText(this.options[which].label);
                break;
            default:
                int DEFAULT_VALUE = FastActivity.DEFAULT_VALUE;
                activity.cashId = this.options[which].code;
                this.button.setText(this.options[which].label);
                break;
        }
    }
}
