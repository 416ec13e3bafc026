/*
 * Wires the positive button of a payment AlertDialog, once it is shown, to a
 * PaymentConfirmClickListener that receives the dialog, the panel, the three inputs and the
 * activity held here.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.lanterex.mobile.FastPos.FastActivity;

public final class PavoPaymentDialogShowListener implements DialogInterface.OnShowListener {
    public final FastActivity activity;
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final EditText priceInput;
    public final View panel;
    public final EditText quantityInput;

    @Override
    public final void onShow(DialogInterface di) {
        final EditText nameText = nameInput;
        final EditText priceText = priceInput;
        final View panelView = panel;
        final EditText quantityText = quantityInput;
        FastActivity act = activity;
        final AlertDialog dialog = this.dialog;
        // This runs in onShow because getButton returns null until the dialog is shown. The -1 is
        // DialogInterface.BUTTON_POSITIVE, and replacing its click listener stops AlertDialog's
        // automatic dismissal on tap.
        dialog.getButton(-1).setOnClickListener(new PaymentConfirmClickListener(dialog, panelView, nameText, priceText, quantityText, act));
    }

    /**
     * The fields are final, so each listener stays bound to the dialog and views passed here.
     */
    public PavoPaymentDialogShowListener(AlertDialog dialog, View panel, EditText nameInput, EditText priceInput, EditText quantityInput, FastActivity activity) {
        this.activity = activity;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.priceInput = priceInput;
        this.panel = panel;
        this.quantityInput = quantityInput;
    }
}
