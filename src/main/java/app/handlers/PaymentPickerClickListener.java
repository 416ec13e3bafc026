/*
 * Opens a selection dialog listing either the cash registers or the credit card accounts for the
 * current salesman's user id. The chosen entry and the target button are passed on to the
 * selection listener.
 */
package app.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import app.core.CodeLabel;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.HomeActivity;

// Shows a picker for the cash register (mode 0) or the credit card account (other modes).
public final class PaymentPickerClickListener implements View.OnClickListener {

    /**
     * A mode of 0 shows the cash list; any other value shows the credit card list.
     */
    public final int mode;
    public final FastActivity activity;

    public final Button button;

    public PaymentPickerClickListener(FastActivity activity, Button button, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        if (this.mode == 0) {
            final FastActivity activity = this.activity;
            final Button targetButton = this.button;

            // Labels are built in the same order as the CodeLabel array handed to the listener, so
            // a tapped row index points at the matching entry.
            CodeLabel[] cashTreasuries = activity.database.getWarehouseList(1, HomeActivity.currentSalesman.userId);
            String[] cashLabels = new String[cashTreasuries.length];
            for (int i = 0; i < cashTreasuries.length; i++) {
                cashLabels[i] = ((CodeLabel) cashTreasuries[i]).label;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("Nakit Kasası Seçiniz!")
                    .setItems(cashLabels, new OptionSelectListener(activity, cashTreasuries, targetButton, 0))
                    .show();
            return;
        }

        FastActivity activity = this.activity;
        Button targetButton = this.button;
        // The credit card list comes from getWarehouseList with type 4 instead of 1. Empty labels
        // are shown as isimsiz so no dialog row is blank.
        CodeLabel[] creditCards = activity.database.getWarehouseList(4, HomeActivity.currentSalesman.userId);
        String[] cardLabels = new String[creditCards.length];
        for (int i = 0; i < creditCards.length; i++) {
            cardLabels[i] = ((CodeLabel) creditCards[i]).label.isEmpty() ? "isimsiz" : ((CodeLabel) creditCards[i]).label;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Kredi Kartı Seçiniz!")
                .setItems(cardLabels, new CardSelectionListener(activity, creditCards, targetButton))
                .show();
    }
}
