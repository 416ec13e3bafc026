/*
 * On a dialog click, stores the text field's contents in the record's LINEEXP field, whichever
 * button was pressed.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;
import android.widget.EditText;

import app.ledger.Record;

public final class LineExpDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final Record record;

    public LineExpDialogListener(EditText editText, Record record) {
        this.input = editText;
        this.record = record;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String text = this.input.getText().toString();
        // Text of up to 251 characters is kept whole. Anything longer is cut to its first 249
        // characters, so 300 characters become 249.
        if (text.length() > 251) {
            text = text.substring(0, 249);
        }
        this.record.getField("LINEEXP").setValue(text);
    }
}
