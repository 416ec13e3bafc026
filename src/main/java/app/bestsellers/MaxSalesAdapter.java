package app.bestsellers;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/** The best sellers grid of FastActivity: one cell per item with its name, sold amount and total. */
public final class MaxSalesAdapter extends BaseAdapter {
    public final ArrayList<ItemRef> items;

    public MaxSalesAdapter(ArrayList<ItemRef> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).logicalRef;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        ItemRef item = items.get(position);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 16, 8, 16);
        cell.setText(item.name + "\n" + String.format(new Locale("tr", "TR"), "%.2f\n%.2f", item.amount, item.total));
        return cell;
    }
}
