/*
 * Handles a tap in a list dialog of code/label options: the chosen entry's code is stored in the
 * activity's bankId and its label becomes the given button's text.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.Button;

import app.core.CodeLabel;

import com.lanterex.mobile.FastPos.FastActivity;

public final class CardSelectionListener implements DialogInterface.OnClickListener {
    public final FastActivity activity;
    public final CodeLabel[] options;
    public final Button display;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FastActivity act = this.activity;
        final CodeLabel[] choices = options;


        // which is the tapped row index, so options must be in the same order as the rows the
        // dialog shows; an index outside options throws.
        act.bankId = choices[which].code;
        String label = choices[which].label;


        display.setText(label);
    }

    public CardSelectionListener(FastActivity activity, CodeLabel[] options, Button display) {
        this.activity = activity;
        this.options = options;
        this.display = display;

    }

}
