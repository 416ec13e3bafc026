/*
 * Binds the shared sale-line list in ItemRegistry.items to card rows in a RecyclerView, with one
 * row per line. onCreateViewHolder inflates the row layout and caches its views in FastViewHolder.
 * onBindViewHolder then fills every view from the line at that position, loading the product image
 * from the ImageDbHelper singleton and showing weight or count controls according to the unit
 * type. Each bind attaches new click listeners that receive this adapter, the holder and the
 * position, and the plus and minus buttons also receive the line, so the editing itself happens in
 * those handler classes. getItemCount reads the same static list, so any change to it must be
 * followed by a notify call to keep the rows in step.
 */
package com.lanterex.mobile.FastPos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.R;

import app.core.ImageDbHelper;
import app.core.ItemRegistry;

import app.handlers.AmountClickListener;
import app.handlers.DialogActionListener;
import app.handlers.SaleLine;
import app.handlers.QuantityDecrementListener;
import app.handlers.QuantityIncrementListener;


import java.util.Locale;

public final class FastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final BarposDatabase database;
    public final ImageDbHelper imageCache;
    public FastAdapter.Listener listener;

    /**
     * Holds the row's views, looked up once when the layout is inflated, so binding does not
     * search the view tree again.
     */
    public final class FastViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final ImageView image;
        public final Button increaseButton;
        public final TextView amount;
        public final TextView total;
        public final TextView totalDiscount;
        public final TextView unitPrice;
        public final LinearLayout groupLayout;
        public final Button decreaseButton;
        public final Button weightedButton;
        public final LinearLayout weightGroupLayout;

        public FastViewHolder(View itemView) {
            super(itemView);
            RelativeLayout row = itemView.findViewById(R.id.idFastWindows);
            name = itemView.findViewById(R.id.idFastName);
            image = itemView.findViewById(R.id.idFastImage);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Corner radius of 14 dp converted to pixels, so at density 2.0 it is 28 px.
                // Outline clipping needs API 21, so on older devices the image keeps square
                // corners.
                final float radius = 14 * itemView.getResources().getDisplayMetrics().density;
                image.setOutlineProvider(new RoundedOutlineProvider(radius));
                image.setClipToOutline(true);
            }
            increaseButton = itemView.findViewById(R.id.idFastGroupIncrease);
            decreaseButton = itemView.findViewById(R.id.idFastGroupDecrease);
            amount = itemView.findViewById(R.id.idFastGroupAmount);
            unitPrice = itemView.findViewById(R.id.idFastUnitAndPrice);
            weightedButton = itemView.findViewById(R.id.idFastWeightedEntry);
            groupLayout = itemView.findViewById(R.id.idFastGroup);
            weightGroupLayout = itemView.findViewById(R.id.idFastWeightGroup);
            total = itemView.findViewById(R.id.idFastTotal);
            totalDiscount = itemView.findViewById(R.id.idFastTotalDiscount);

        }
    }

    public FastAdapter(Context context) {
        this.context = context;
        // Both helpers come from getInstance calls, so every adapter built with a context uses the
        // same database and image helper objects.
        this.database = BarposDatabase.getInstance(context);
        this.imageCache = ImageDbHelper.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fast_row, parent, false);
        return new FastViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final FastViewHolder viewHolder = (FastViewHolder) holder;
        // The line is read straight from the static list, so position must be below
        // ItemRegistry.items.size(), which is what getItemCount reports.
        final SaleLine productInfo = ItemRegistry.items.get(position);
        viewHolder.name.setText(productInfo.name);
        viewHolder.unitPrice.setText(productInfo.price.toString());
        viewHolder.amount.setText(productInfo.amount.toString());
        Bitmap bmp;
        String table = "FIRMDOC";
        String strWhere = "INFOTYP=" + 20 + " AND DOCTYP=0 AND DOCNR=" + 11 + " AND INFOREF=?";
        // Only itemRef is bound as a parameter. The other conditions are fixed in the SQL text.
        String[] strParams = new String[]{String.valueOf(productInfo.itemRef)};
        bmp = imageCache.queryBitmap(table, strWhere, strParams);
        if (bmp == null) bmp = null;
        // A null result is still set, so a recycled row drops the image of the product it showed
        // before.
        viewHolder.image.setImageBitmap(bmp);

        // The Turkish locale gives a decimal comma, so 1234.5 is shown as "1234,50".
        viewHolder.total.setText(String.format(new Locale("tr", "TR"), "%.2f", productInfo.total));

        // A non-zero net total is shown next to the gross total, and the gross total gets a
        // strike-through.
        if (productInfo.netTotal != 0) {
            viewHolder.total.setPaintFlags(viewHolder.total.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.totalDiscount.setText(String.format(new Locale("tr", "TR"), "%.2f", productInfo.netTotal));
            viewHolder.totalDiscount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.totalDiscount.setVisibility(View.INVISIBLE);
            // Recycled holders may still carry the strike-through. This clears only that flag,
            // keeping the others.
            viewHolder.total.setPaintFlags(viewHolder.total.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Birim tipi 2 ise ürün kilogram ile girilir...
        if (productInfo.unitType == 2) {
            // Weighted lines hide the plus and minus group and show the amount on one button. The
            // price text gets the "Kg." label.
            viewHolder.unitPrice.setText("Kg. (" + String.format(new Locale("tr", "TR"), "%.2f", productInfo.price) + ")");
            viewHolder.weightGroupLayout.setVisibility(View.VISIBLE);
            viewHolder.groupLayout.setVisibility(View.GONE);
            viewHolder.weightedButton.setText(String.valueOf(productInfo.amount));
        } else {
            viewHolder.unitPrice.setText("Adet (" + String.format(new Locale("tr", "TR"), "%.2f", productInfo.price) + ")");
            viewHolder.weightGroupLayout.setVisibility(View.GONE);
            viewHolder.groupLayout.setVisibility(View.VISIBLE);
            // Count lines show the amount truncated to an int, so 3.7 is shown as "3". This
            // replaces the amount text set earlier in the method.
            viewHolder.amount.setText(String.valueOf(productInfo.amount.intValue()));
        }
        CardView cardView = (CardView) viewHolder.itemView;
        // Pozisyona göre arka plan rengi belirleniyor...
        if (position % 2 == 0) {
            cardView.setCardBackgroundColor(Color.WHITE);
        } else {
            cardView.setCardBackgroundColor(Color.parseColor("#F1F8E9"));
        }
        // Durum 1 ise satır açık yeşil olur ve düzenlenemez...
        if (productInfo.status == 1) {
            // Status 1 overrides the striped colour and disables every edit control in the row.
            cardView.setCardBackgroundColor(Color.parseColor("#C8E6C9"));
            viewHolder.increaseButton.setEnabled(false);
            viewHolder.decreaseButton.setEnabled(false);
            viewHolder.weightedButton.setEnabled(false);
            viewHolder.amount.setEnabled(false);
            viewHolder.unitPrice.setEnabled(false);
        } else {
            // Both colour and enabled state are set again because a recycled holder may still be
            // disabled from an earlier status-1 line.
            if (position % 2 == 0) {
                cardView.setCardBackgroundColor(Color.WHITE);
            } else {
                cardView.setCardBackgroundColor(Color.parseColor("#F1F8E9"));
            }
            viewHolder.increaseButton.setEnabled(true);
            viewHolder.decreaseButton.setEnabled(true);
            viewHolder.weightedButton.setEnabled(true);
            viewHolder.amount.setEnabled(true);
            viewHolder.unitPrice.setEnabled(true);
        }

        // Listeners are rebuilt on every bind and keep this position and line. After items are
        // inserted, removed or moved, the rows must be rebound, or a click acts on the old index.
        viewHolder.increaseButton.setOnClickListener(new QuantityIncrementListener(this, position, productInfo, viewHolder));
        viewHolder.decreaseButton.setOnClickListener(new QuantityDecrementListener(this, position, productInfo, viewHolder));
        // The same listener class handles the weight button and the price label, and the last
        // argument tells them apart.
        viewHolder.weightedButton.setOnClickListener(new DialogActionListener(this, viewHolder, position, 0));
        viewHolder.amount.setOnClickListener(new AmountClickListener(this, viewHolder, position, 2));
        viewHolder.unitPrice.setOnClickListener(new DialogActionListener(this, viewHolder, position, 1));
    }

    @Override
    public final int getItemCount() {
        return ItemRegistry.items.size();
    }

    public interface Listener {
    }
}
