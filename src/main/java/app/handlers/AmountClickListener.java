package app.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lanterex.mobile.FastPos.FastAdapter;

/** A tap on a fast sale row's amount: asks for the new quantity (PriceEditDialogListener mode 0). */
public final class AmountClickListener implements View.OnClickListener {
    public final FastAdapter adapter;
    public final FastAdapter.FastViewHolder holder;
    public final int position;
    public final int mode;

    public AmountClickListener(FastAdapter adapter, FastAdapter.FastViewHolder holder, int position, int mode) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        EditText amountInput = new EditText(adapter.context);
        amountInput.setInputType(12290);
        amountInput.setText("");
        new AlertDialog.Builder(adapter.context)
                .setMessage("Miktar Giriniz [ " + holder.amount.getText().toString() + " ]")
                .setPositiveButton("Tamam", new PriceEditDialogListener(adapter, amountInput, position, v, holder, 0))
                .setView(amountInput)
                .setOnKeyListener(new EnterKeyListener2(mode))
                .show();
    }
}
