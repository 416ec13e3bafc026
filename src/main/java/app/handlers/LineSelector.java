/*
 * Click handler for a list row, where the mode decides how the adapter and holder are cast, so the
 * mode must match the adapter passed in. Mode 0 adds one to a card row's quantity field and
 * highlights the row. Mode 1 opens a decimal quantity dialog for a card row, and
 * QuantityConfirmListener mode 1 applies the typed value. Other modes open a whole-number dialog
 * for a FastAdapter row, and PriceEditDialogListener applies that value.
 */
package app.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

public final class LineSelector implements View.OnClickListener {
    public final int mode;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final int position;

    public LineSelector(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String amountValue;
        switch (this.mode) {
            case 0:
                int i = this.position;
                CardAdapter cardAdapter = (CardAdapter) this.adapter;
                CardAdapter.CardViewHolder cardViewHolder = (CardAdapter.CardViewHolder) this.holder;
                cardAdapter.getClass();
                String text = cardViewHolder.amountText.getText().toString();
                // An empty field counts as 1 before the increment
                Double current = Double.valueOf(!text.isEmpty() ? Double.valueOf(text).doubleValue() : 1.0d);
                // Example: text "3" gives 4, and an empty field gives 2. Text that is not a number
                // makes Double.valueOf throw NumberFormatException.
                Double incremented = Double.valueOf(current.doubleValue() + 1.0d);
                // The value has just been raised by one, so it is zero only when the field held
                // -1. Any other number marks the item selected.
                cardAdapter.items.get(i).selected = incremented.doubleValue() != 0.0d;
                if (cardAdapter.items.get(i).selected) {
                    cardViewHolder.cardContainer.setBackground(cardViewHolder.highlightBackground);
                } else {
                    cardViewHolder.cardContainer.setBackgroundColor(0);
                }
                // intValue truncates, so a field holding "2.7" becomes 3.7 and is shown as "3".
                amountValue = String.valueOf(incremented.intValue());
                cardViewHolder.amountText.setText(amountValue);
                return;
            case 1:
                CardAdapter cardAdapter2 = (CardAdapter) this.adapter;
                CardAdapter.CardViewHolder cardViewHolder2 = (CardAdapter.CardViewHolder) this.holder;
                int i2 = this.position;
                cardAdapter2.getClass();
                EditText editText = new EditText(cardAdapter2.context);
                // 12290 combines TYPE_CLASS_NUMBER with the signed and decimal flags, so the field
                // accepts values such as -1.5.
                editText.setInputType(12290);
                editText.setText("");
                // OK hands the EditText, position and holder to QuantityConfirmListener, which
                // writes the result into weightedEntryButton. EnterKeyListener makes Enter presses
                // do nothing.
                new AlertDialog.Builder(cardAdapter2.context).setMessage("Miktar Giriniz [ " + cardViewHolder2.weightedEntryButton.getText().toString() + " ]").setPositiveButton("Tamam", new QuantityConfirmListener(cardAdapter2, editText, i2, cardViewHolder2, 1)).setView(editText).setOnKeyListener(new EnterKeyListener(2)).show();
                return;
            default:
                com.lanterex.mobile.FastPos.FastAdapter fastAdapter = (com.lanterex.mobile.FastPos.FastAdapter) this.adapter;
                com.lanterex.mobile.FastPos.FastAdapter.FastViewHolder fastViewHolder = (com.lanterex.mobile.FastPos.FastAdapter.FastViewHolder) this.holder;
                int i3 = this.position;
                fastAdapter.getClass();
                EditText editText2 = new EditText(fastAdapter.context);
                // Input type 2 is plain TYPE_CLASS_NUMBER, so this dialog takes only unsigned
                // whole numbers.
                editText2.setInputType(2);
                editText2.setText("");
                new AlertDialog.Builder(fastAdapter.context).setMessage("Miktar Giriniz [ " + fastViewHolder.amount.getText().toString() + " ]").setPositiveButton("Tamam", new PriceEditDialogListener(fastAdapter, editText2, i3, view, fastViewHolder, 0)).setView(editText2).setOnKeyListener(new EnterKeyListener2(1)).show();
                return;
        }
    }
}
