package com.lanterex.mobile.FastPos;

import android.app.AlertDialog;
import android.support.v4.media.a_2;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui.AppUtils;

import app.core.ItemRegistry;

import app.handlers.CancelItemClickListener;
import app.handlers.EnterKeyListener2;

import com.lanterex.mobile.HomeActivity;

/**
 * Cart item actions. Each index points into ItemRegistry.items and must be a valid position.
 */
public final class ItemActionHandler extends a_2 {
    public final FastActivity activity;

    @Override
    public final void h(int i) {
        FastActivity activity = this.activity;
        // Discounts need right 44 for the signed-in user.
        if (activity.database.hasRight(HomeActivity.session.userId, 44)) {
            activity.showDiscountDialog(ItemRegistry.items.get(i).status, (byte) 0);
        } else {
            AppUtils.showToast(activity, "İndirim Yetkiniz Bulunmamaktadır. !!!");
        }
    }

    @Override
    public final void i(int i) {
        int DECIMAL = ItemRegistry.items.get(i).decimals;
        FastActivity activity = this.activity;
        // Items with zero decimals are removed at once. Other items ask for a quantity and a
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
            // Numeric input that allows decimals.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            linearLayout.addView(input);

            EditText textAreaInput = new EditText(activity);
            textAreaInput.setHint("İptal nedeni / Açıklama");
            linearLayout.addView(textAreaInput);

            // The message shows the item's current quantity in brackets for reference.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage("İptal edilecek miktarı giriniz [ "+ItemRegistry.items.get(i).quantity+" ]")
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
