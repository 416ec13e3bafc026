/*
 * Handles clicks for two adapters, chosen by mode. Modes 1 and 0 open an input dialog on a
 * FastAdapter row, for a new sale price or a new amount. Both hand the typed value to a
 * PriceEditDialogListener, which writes the change into the sale lines. Any other mode, which the
 * SpecodeAdapter constructor sets as 2, moves the selection highlight to this row and re-runs the
 * ItemSelectActivity search for the selected specode group.
 */
package app.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CallbackHandler;
import app.ui.SpecodeAdapter;
import app.ui.SpecodeItem;

import com.lanterex.mobile.FastPos.FastAdapter;
import com.lanterex.mobile.FastPos.ItemSelectActivity;

public final class DialogActionListener implements View.OnClickListener {
    public final int mode;
    public final RecyclerView.Adapter holder;
    public final int position;
    public final Object data;

    @Override
    public final void onClick(View v) {
        FastAdapter.FastViewHolder vh;
        switch (this.mode) {
            case 1:
                FastAdapter ad = (FastAdapter) this.holder;
                vh = (FastAdapter.FastViewHolder) this.data;
                int pos = this.position;
                ad.getClass();
                String text = vh.unitPrice.getText().toString();
                // Shows the part of the price text between the first '(' and the last ')' as a
                // hint; for example, "12.50 (10.00)" gives "10.00". Empty text gives an empty
                // hint.
                String prompt = text.length() != 0 ? text.substring(text.indexOf(40) + 1, text.lastIndexOf(41)) : "";
                EditText priceInput = new EditText(ad.context);
                priceInput.setInputType(12290);
                priceInput.setText("");
                new AlertDialog.Builder(ad.context)
                        .setMessage("Yeni Satış Fiyatı Giriniz [ " + prompt + " ]")
                        .setPositiveButton("Tamam", new PriceEditDialogListener(ad, priceInput, pos, v, vh, 1))
                        .setView(priceInput)
                        .setOnKeyListener(new EnterKeyListener2(2))
                        .show();
                break;
            case 0:
                FastAdapter adapter = (FastAdapter) this.holder;
                vh = (FastAdapter.FastViewHolder) this.data;
                int quantityPos = this.position;
                adapter.getClass();
                EditText amountInput = new EditText(adapter.context);
                amountInput.setInputType(12290);
                amountInput.setText("");
                new AlertDialog.Builder(adapter.context)
                        .setMessage("Miktar Giriniz [ " + vh.weightedButton.getText().toString() + " ]")
                        .setPositiveButton("Tamam", new PriceEditDialogListener(adapter, amountInput, quantityPos, v, vh, 2))
                        .setView(amountInput)
                        .setOnKeyListener(new EnterKeyListener2(3))
                        .show();
                break;
            default:
                SpecodeAdapter specodeAdapter = (SpecodeAdapter) this.holder;
                SpecodeItem item = (SpecodeItem) this.data;
                // The previous position is read before it is overwritten, so both the old and the
                // new row are redrawn and the old row loses its highlight.
                int previous = specodeAdapter.selectedPosition;
                specodeAdapter.selectedPosition = this.position;
                specodeAdapter.refreshItem(previous);
                specodeAdapter.refreshItem(specodeAdapter.selectedPosition);
                CallbackHandler listener = specodeAdapter.listener;
                if (listener != null) {
                    // The listener is a CallbackHandler whose target is an
                    // ItemSelectActivity.
                    ItemSelectActivity itemSelect = (ItemSelectActivity) listener.target;
                    int noFilter = ItemSelectActivity.NO_FILTER;
                    itemSelect.getClass();
                    // The group must be set before search runs, and the empty text searches the
                    // whole group.
                    itemSelect.specodeGroup = item.code;
                    itemSelect.search("", 1);
                    break;
                } else {
                    break;
                }
        }
    }

    /**
     * Builds the FastAdapter variant. The caller passes mode 0 for the amount dialog or 1 for the
     * price dialog.
     */
    public DialogActionListener(FastAdapter adapter, FastAdapter.FastViewHolder viewHolder, int position, int mode) {
        this.mode = mode;
        this.holder = adapter;
        this.data = viewHolder;
        this.position = position;
    }

    /**
     * Builds the specode variant. Its fixed mode 2 sends clicks to the default branch.
     */
    public DialogActionListener(SpecodeAdapter adapter, int position, SpecodeItem item) {
        this.mode = 2;
        this.holder = adapter;
        this.position = position;
        this.data = item;
    }
}
