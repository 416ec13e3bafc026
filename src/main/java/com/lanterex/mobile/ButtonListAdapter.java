/*
 * Shows a list of SalonOrderPayload items as full-width rounded buttons in a RecyclerView, and
 * fills the entry at selectedIndex in a lighter color than the rest. onCreateViewHolder builds
 * each button with its own GradientDrawable background. onBindViewHolder casts that background
 * back to recolor it, sets the item's title and attaches a RecyclerItemClickListener that receives
 * this adapter, the holder and the item. The listener field is kept so callers can reach the
 * salon-selected callback.
 */
package com.lanterex.mobile;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.RecyclerItemClickListener;
import app.ui.SalonOrderPayload;

import java.util.List;

public final class ButtonListAdapter extends RecyclerView.Adapter<ButtonListAdapter.ButtonViewHolder> {
    public final List<SalonOrderPayload> items;
    public final AdapterListener listener;

    /**
     * Starts at 0, so the first item is drawn as selected before any click. It is only compared
     * with the bind position, so a change shows only after the affected rows are rebound.
     */
    public int selectedIndex = 0;

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Button button = new Button(parent.getContext());

        // Each button gets its own drawable rather than a shared one, so setting one row's fill in
        // onBindViewHolder leaves the other rows unchanged.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(50);
        shape.setStroke(2, Color.parseColor("#34495E"));
        button.setBackground(shape);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        layoutParams.setMargins(10, 15, 10, 15);
        button.setLayoutParams(layoutParams);

        button.setPadding(10, 20, 10, 20);
        button.setAllCaps(true);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        return new ButtonViewHolder(button);
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {
        SalonOrderPayload item = items.get(position);
        Button button = (Button) holder.itemView;

        button.setText(item.title);

        // Holders made by onCreateViewHolder always carry a GradientDrawable, and this cast
        // depends on that.
        GradientDrawable shape = (GradientDrawable) button.getBackground();

        if (selectedIndex == position) {
            shape.setColor(Color.parseColor("#3498DB"));
        } else {
            shape.setColor(Color.parseColor("#34495E"));
        }
        button.setTextColor(Color.WHITE);

        button.setOnClickListener(new RecyclerItemClickListener(this, holder, item, 1));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface AdapterListener {
        void onSalonSelected(SalonOrderPayload salon);
    }

    public ButtonListAdapter(List<SalonOrderPayload> items, AdapterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public final class ButtonViewHolder extends RecyclerView.ViewHolder {
        public ButtonViewHolder(Button itemView) {
            super(itemView);
        }
    }


}
