/*
 * Wires the positive button of a dialog with code, name, quantity and note fields once the dialog
 * is on screen, handing the fields, the activity and the price to CompleteSaleClickListener. -1 is
 * DialogInterface.BUTTON_POSITIVE, and getButton only returns it once the dialog is shown, hence
 * onShow; a listener set on the button itself replaces the default one that dismisses the dialog,
 * so CompleteSaleClickListener decides when it closes.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.lanterex.mobile.FastPos.FastActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final FastActivity activity;
    public final AlertDialog dialog;
    public final EditText codeField;
    public final EditText nameField;
    public final EditText quantityField;
    public final EditText noteField;
    public final Double priceValue;

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.getButton(-1).setOnClickListener(
                new CompleteSaleClickListener(dialog, codeField, nameField, quantityField, noteField, activity, priceValue));
    }

    public DialogShowListener(AlertDialog dialog, EditText codeField, EditText nameField, EditText quantityField, EditText noteField, FastActivity activity, Double priceValue) {
        this.activity = activity;
        this.dialog = dialog;
        this.codeField = codeField;
        this.nameField = nameField;
        this.quantityField = quantityField;
        this.noteField = noteField;
        this.priceValue = priceValue;
    }
}
