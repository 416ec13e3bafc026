package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CallbackHandler;
import app.handlers.DialogActionListener;

import java.util.ArrayList;

/**
 * ItemSelectActivity's group bar: one entry per SPECODE. A tap marks the entry (DialogActionListener
 * mode 2) and hands its code to the activity that clickHandler holds.
 */
public final class SpecodeAdapter extends RecyclerView.Adapter<SpecodeAdapter.Holder> {
    public final ArrayList<SpecodeItem> items;
    public int selectedPosition = -1;
    /** Its target is the ItemSelectActivity the chosen group goes to. */
    public CallbackHandler clickHandler;

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView label;

        public Holder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    public SpecodeAdapter(ArrayList<SpecodeItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        label.setGravity(Gravity.CENTER);
        label.setPadding(30, 20, 30, 20);
        return new Holder(label);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SpecodeItem item = items.get(position);
        holder.label.setText(item.code);
        holder.label.setBackgroundColor(position == selectedPosition ? Color.rgb(255, 152, 0) : Color.LTGRAY);
        holder.label.setOnClickListener(new DialogActionListener(this, position, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Redraws the entry at position; -1 (nothing chosen yet) redraws nothing. */
    public void refreshItem(int position) {
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }
}
