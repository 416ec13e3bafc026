package app.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Item card buttons of ItemSelectActivity: mode 0 raises the amount by one and marks the card
 * selected, mode 1 asks for the weight of an item sold by kilogram (QuantityConfirmListener mode 1).
 */
public final class CardAmountEntryClickListener implements View.OnClickListener {
    public final CardAdapter adapter;
    public final CardAdapter.CardViewHolder holder;
    public final int position;
    public final int mode;

    public CardAmountEntryClickListener(CardAdapter adapter, CardAdapter.CardViewHolder holder, int position, int mode) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            String text = holder.amountText.getText().toString();
            double amount = (text.isEmpty() ? 0.0 : Double.valueOf(text)) + 1.0;
            adapter.items.get(position).selected = true;
            holder.cardContainer.setBackground(holder.highlightBackground);
            holder.amountText.setText(String.valueOf((int) amount));
            return;
        }
        EditText input = new EditText(adapter.context);
        input.setInputType(8194);
        input.setText("");
        new AlertDialog.Builder(adapter.context).setMessage("Miktar Giriniz [ " + holder.weightedEntryButton.getText().toString() + " ]")
                .setPositiveButton("Tamam", new QuantityConfirmListener(adapter, input, position, holder, 1)).setView(input)
                .setOnKeyListener(new EnterKeyListener(1)).show();
    }
}
