/*
 * Opens a price-list dialog for the item in the activity's price info, and does nothing when that
 * info is null or its item reference is zero. The query button is wired to PriceListClickListener
 * with that reference and clicked once, so prices load as soon as the dialog opens.
 */
package com.lanterex.mobile;

import android.app.Dialog;
import android.view.View;

import app.ui.DialogDismissClickListener;
import app.ui.PriceListClickListener;

public final class PriceDialogClickListener implements View.OnClickListener {
    public final SeePriceActivity activity;

    @Override
    public final void onClick(View view) {
        SeePriceActivity activity = this.activity;
        SeePriceActivity.PriceInfo priceInfo = activity.priceInfo;
        if (priceInfo != null) {
            int itemRef = priceInfo.itemRef;
            if (itemRef != 0) {
                Integer ref = itemRef;
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.prices);
                dialog.setTitle("Fiyatlar");
                // Visibility 8 is View.GONE, so both sections are hidden and take no space.
                dialog.findViewById(R.id.llpriceview).setVisibility(8);
                dialog.findViewById(R.id.llpricesorgu).setVisibility(8);
                dialog.findViewById(R.id.btnFiyatSorgula).setOnClickListener(new PriceListClickListener(activity, ref, dialog));
                dialog.findViewById(R.id.btnFiyatSorgula).performClick();
                dialog.show();
                dialog.findViewById(R.id.btnClose).setOnClickListener(new DialogDismissClickListener(dialog));
            }
        }
    }

    public PriceDialogClickListener(SeePriceActivity activity) {
        this.activity = activity;
    }
}
