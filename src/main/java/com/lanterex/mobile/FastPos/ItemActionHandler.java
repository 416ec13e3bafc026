/*
 * Handles swipe buttons on the sale lines of a FastActivity, where the position it gets indexes
 * ItemRegistry.items. A left swipe opens the discount dialog for that line only when the current
 * salesman holds right 44, otherwise it shows a toast. A right swipe removes a line with status 0
 * at once; for any other status it opens a dialog asking for a quantity and a reason, which
 * CancelItemClickListener handles on Tamam.
 */
package com.lanterex.mobile.FastPos;

import android.app.AlertDialog;
import app.handlers.SwipeActions;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui.AppUtils;

import app.core.ItemRegistry;

import app.handlers.CancelItemClickListener;
import app.handlers.EnterKeyListener2;

import com.lanterex.mobile.HomeActivity;

public final class ItemActionHandler extends SwipeActions {
    public final FastActivity activity;

    @Override
    public final void onLeftClicked(int i) {
        FastActivity activity = this.activity;
        if (activity.database.hasRight(HomeActivity.currentSalesman.code, 44)) {
            // The discount dialog gets the line's lineId, not the list position, along with a
            // fixed byte 0.
            activity.showDiscountDialog(ItemRegistry.items.get(i).lineId, (byte) 0);
        } else {
            AppUtils.showToast(activity, "İndirim Yetkiniz Bulunmamaktadır. !!!");
        }
    }

    @Override
    public final void onRightClicked(int i) {
        int DECIMAL = ItemRegistry.items.get(i).status;
        FastActivity activity = this.activity;
        // Lines not yet sent (status 0) are removed at once. Sent lines ask for a quantity and a
        // reason first.
        if(DECIMAL == 0)
        {
            activity.removeItem(i);
        }
        else {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(50, 40, 50, 10);

            EditText input = new EditText(activity);
            input.setHint("Miktar giriniz");
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            linearLayout.addView(input);

            EditText textAreaInput = new EditText(activity);
            textAreaInput.setHint("İptal nedeni / Açıklama");
            linearLayout.addView(textAreaInput);

            // The message shows the line's current amount in brackets; the confirm listener gets
            // both input fields and position i, and the dialog has no negative button.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage("İptal edilecek miktarı giriniz [ "+ItemRegistry.items.get(i).amount+" ]")
                    .setPositiveButton("Tamam", new CancelItemClickListener(this, input, textAreaInput, i))
                    .setView(linearLayout)
                    .setOnKeyListener(new EnterKeyListener2(0))
                    .show();
        }
    }

    public ItemActionHandler(FastActivity activity) {
        this.activity = activity;
    }
}
