package app.ui;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CallbackHandler;
import app.handlers.DialogActionListener;

import java.util.ArrayList;

/**
 * ItemSelectActivity's group bar: one button per item group; the tapped one is highlighted and
 * filters the item list (DialogActionListener, through listener's ItemSelectActivity).
 */
public final class SpecodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<SpecodeItem> items;
    public int selectedPosition = -1;
    public CallbackHandler listener;

    public SpecodeAdapter(ArrayList<SpecodeItem> items) {
        this.items = items;
    }

    /** Redraws the button at position, if there is one. */
    public final void refreshItem(int position) {
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Button button = new Button(parent.getContext());
        button.setAllCaps(true);
        return new RecyclerView.ViewHolder(button) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Button button = (Button) holder.itemView;
        SpecodeItem item = items.get(position);
        button.setText(item.code);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor(position == selectedPosition ? "#3498DB" : "#34495E"));
        button.setOnClickListener(new DialogActionListener(this, position, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
