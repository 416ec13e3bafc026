/*
 * OK-button handler for the quantity dialog that LineSelector mode 1 opens. It reads the typed
 * value, rounds it to three decimals with ReportUtils.roundTo and marks the card item selected
 * with a highlight. It then writes the value to amountText in mode 0, or to weightedEntryButton in
 * other modes. Both modes check the input the same way, and text that is empty, not positive or
 * not a number leaves the row unchanged.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import app.ui.ReportUtils;

public final class QuantityConfirmListener implements DialogInterface.OnClickListener {
    public final CardAdapter adapter;
    public final EditText input;
    public final int mode;
    public final int position;
    public final CardAdapter.CardViewHolder holder;

    public QuantityConfirmListener(CardAdapter adapter, EditText input, int position, CardAdapter.CardViewHolder holder, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.input = input;
        this.position = position;
        this.holder = holder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        String d;
        String d2;
        // Position and holder are the ones captured when the dialog was opened, so the row they
        // point to is the one that was clicked.
        int i2 = this.position;
        CardAdapter.CardViewHolder cardViewHolder = this.holder;
        try {
        switch (this.mode) {
            case 0:
                this.adapter.getClass();
                // Empty, non-positive or non-numeric input (a lone "-" or ".") leaves everything
                // unchanged.
                if (this.input.getText().toString().isEmpty() || !(Double.valueOf(this.input.getText().toString()) > 0.0d)) {
                    return;
                }
                Double roundTo = ReportUtils.roundTo(Double.valueOf(this.input.getText().toString()), 3);
                // The input has already passed the positive check, so selected is false only if
                // the rounded value is zero.
                this.adapter.items.get(i2).selected = roundTo.doubleValue() != 0.0d;
                if (this.adapter.items.get(i2).selected) {
                    cardViewHolder.cardContainer.setBackground(cardViewHolder.highlightBackground);
                } else {
                    cardViewHolder.cardContainer.setBackgroundColor(0);
                }
                // Double.toString shows 3 as "3.0" and switches to scientific notation at 10^7 or
                // above, for example "1.0E7".
                d = roundTo.toString();
                cardViewHolder.amountText.setText(d);
                return;
            default:
                this.adapter.getClass();
                if (this.input.getText().toString().isEmpty() || !(Double.valueOf(this.input.getText().toString()) > 0.0d)) {
                    return;
                }
                Double roundTo2 = ReportUtils.roundTo(Double.valueOf(this.input.getText().toString()), 3);
                this.adapter.items.get(i2).selected = roundTo2.doubleValue() != 0.0d;
                if (this.adapter.items.get(i2).selected) {
                    cardViewHolder.cardContainer.setBackground(cardViewHolder.highlightBackground);
                } else {
                    cardViewHolder.cardContainer.setBackgroundColor(0);
                }
                d2 = roundTo2.toString();
                // This differs from mode 0 only in the target: the value replaces the label of
                // weightedEntryButton, the button whose text LineSelector shows in the prompt.
                cardViewHolder.weightedEntryButton.setText(d2);
                return;
        }
        } catch (NumberFormatException e) {
            // Text that is not a number is ignored, as empty input is.
        }
    }
}
