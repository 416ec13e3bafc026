/*
 * Adapter that shows sale lines as rows. Each row has the line's name with its full amount, the
 * current split amount, and plus and minus buttons that change that line in place. The adapter
 * keeps a reference to the caller's list rather than a copy, so the buttons' changes to SaleLine
 * objects show up on the next bind.
 */
package app.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanterex.mobile.R;

import java.util.ArrayList;

public final class CartItemAdapter extends BaseAdapter {
    public static final int DEFAULT_VALUE = 0;
    public final Context context;
    public final ArrayList<SaleLine> items;


    @Override
    public final View getView(int index, View view, ViewGroup group) {
        // A recycled row is reused when one is passed in; the row layout is inflated only when
        // there is none.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.dialog_row, group, false);
        }
        final SaleLine line = items.get(index);
        TextView txt = (TextView) view.findViewById(R.id.txtName);
        final TextView txtQty = (TextView) view.findViewById(R.id.txtQty);
        final Button btnMinus = (Button) view.findViewById(R.id.btnMinus);
        Button btnPlus = (Button) view.findViewById(R.id.btnPlus);
        txt.setText(line.name + " (" + line.amount + ")");
        txtQty.setText(String.valueOf(line.splitAmount));
        // Listeners are made again on every bind, so a recycled row's buttons act on the line now
        // at this index. The plus listener raises splitAmount by one until it equals amount, then
        // rewrites txtQty.
        btnPlus.setOnClickListener(new MultiActionClickListener2(line, 0, txtQty));
        btnMinus.setOnClickListener(new MultiActionClickListener(line, 2, txtQty));
        return view;
    }

    public CartItemAdapter(Context context, ArrayList<SaleLine> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position is used as the id, so ids change when the list changes.
        return i;
    }
}
