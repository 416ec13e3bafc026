/*
 * Click handler for an item card in CardAdapter, with mode choosing the action. Mode 0 turns the
 * entered quantity into a SaleLine added to ItemRegistry. Mode 1 lowers the shown quantity by one
 * and updates the card's selection. Any other mode opens a numeric entry dialog handled by
 * QuantityConfirmListener. Every mode works on the adapter's items at the stored position and on
 * the given holder, so the position must still match the card the holder shows.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.core.ItemRegistry;

import java.util.ArrayList;

public final class QuantityClickListener implements View.OnClickListener {
    public final CardAdapter adapter;
    public final CardAdapter.CardViewHolder holder;
    public final int mode;
    public final int position;

    @Override
    public final void onClick(View view) {
        Double amount = 0.0;
        Short none = (short) 0;
        int currentMode = this.mode;
        double defaultQuantity = 1.0;
        int index = this.position;
        CardAdapter.CardViewHolder viewHolder = this.holder;
        CardAdapter cardAdapter = this.adapter;
        switch (currentMode) {
            case 0: {
                ItemDetails item = (ItemDetails) cardAdapter.items.get(index);
                // weighted items are entered through their own field
                String text = (item.unitType == 2 ? viewHolder.weightedEntryButton : viewHolder.amountText).getText().toString();
                // Empty text counts as 0 and adds nothing. Non-numeric text makes Double.valueOf
                // throw NumberFormatException.
                Double quantity = !text.isEmpty() ? Double.valueOf(text).doubleValue() : 0.0;
                // The card is unselected whether or not a line gets created.
                item.selected = false;
                if (quantity.doubleValue() != 0.0) {
                    SaleLine line = new SaleLine();
                    line.name = item.name;
                    line.itemRef = item.itemRef;
                    line.lineType = none;
                    line.amount = (quantity.doubleValue() != 0.0) ? quantity.doubleValue() : defaultQuantity;
                    line.price = item.price;
                    line.vat = item.vat;
                    // Totals start at 0.0 and lineType and status at 0, and the adapter's
                    // filterText becomes the line's note.
                    line.netTotal = amount;
                    line.total = amount;
                    line.unitSetRef = item.unitSetRef;
                    line.unitRef = item.unitRef;
                    line.unitType = item.unitType;
                    line.note = cardAdapter.filterText;
                    line.status = none;

                    ItemRegistry.add(line);

                    viewHolder.cardContainer.setBackground(viewHolder.selectedBackground);
                    // filterText is cleared only after a line is added, so it becomes the note of
                    // a single line.
                    cardAdapter.filterText = "";
                }
                return;
            }
            case 1: {
                String text = viewHolder.amountText.getText().toString();
                // Empty text counts as 1, giving 0. For example, text 3 gives 2, while text 0
                // gives -1, which the check below turns into 0.
                Double quantity = Double.valueOf(!text.isEmpty() ? Double.valueOf(text).doubleValue() : 1.0) - 1.0;
                if (!(quantity < 0.0)) {
                    amount = quantity;
                }
                ArrayList<ItemDetails> items = cardAdapter.items;
                // A card stays selected only while the quantity is non-zero. At zero, the
                // highlight is replaced by color 0, which is transparent.
                items.get(index).selected = amount.doubleValue() != 0.0;
                boolean selected = items.get(index).selected;
                View container = viewHolder.cardContainer;
                if (selected) {
                    container.setBackground(viewHolder.highlightBackground);
                }
                else {
                    container.setBackgroundColor(0);
                }
                // The quantity is shown as an integer, so text 2.5 becomes 1.5 and is displayed as
                // 1.
                String shown = String.valueOf(amount.intValue());
                viewHolder.amountText.setText(shown);
                return;
            }
            default: {
                int selectedPosition = this.position;
                final Context context = cardAdapter.context;
                final EditText input = new EditText(context);
                // Input type 2 is the number class, which gives a numeric keyboard. The dialog
                // message shows the current quantity in brackets.
                input.setInputType(2);
                input.setText("");
                new AlertDialog.Builder(context).setMessage("Miktar Giriniz [ " + viewHolder.amountText.getText().toString() + " ]")
                        .setPositiveButton("Tamam", new QuantityConfirmListener(cardAdapter, input, selectedPosition, viewHolder, 0)).setView(input)
                        .setOnKeyListener(new EnterKeyListener(0)).show();
                return;
            }
        }
    }


    /**
     * This constructor always uses mode 0, the add-to-registry action.
     */
    public QuantityClickListener(CardAdapter adapter, int position, CardAdapter.CardViewHolder holder) {
        mode = 0;
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    public QuantityClickListener(CardAdapter adapter, CardAdapter.CardViewHolder holder, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }
}
