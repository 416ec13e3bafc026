/*
 * Opens ItemInfoActivity for the item shown in SeePriceActivity when the current salesman holds
 * right 64. The item reference goes in the ITEMSREF extra and the price-list reference in
 * PRCLISTREF. A salesman without the right gets a toast instead.
 */
package com.lanterex.mobile;

import android.content.Intent;
import android.view.View;

import app.ui.AppUtils;

/** Opens ItemInfoActivity for the current item if the user may edit item cards. */
public final class ItemInfoClickListener implements View.OnClickListener {

  public final SeePriceActivity activity;

  public ItemInfoClickListener(SeePriceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    final SeePriceActivity activity = this.activity;

    // Without loaded price info, or with item reference 0, the click does nothing, not even the
    // toast.
    if(activity.priceInfo != null && activity.priceInfo.itemRef != 0) {
      
      if(activity.database.hasRight(HomeActivity.currentSalesman.code, 64)) { //Sadece Malzeme Bilgileri Düzenle Yetkisi olanlar
        Intent itemInfoIntent = new Intent(activity.getApplicationContext(), ItemInfoActivity.class);
        // Both references are read from the same priceInfo object at click time.
        itemInfoIntent.putExtra("ITEMSREF", activity.priceInfo.itemRef);
        itemInfoIntent.putExtra("PRCLISTREF", activity.priceInfo.logicalRef);
        activity.startActivity(itemInfoIntent);
      } else {
        AppUtils.showToast(activity, "Malzeme Kartında Değişiklik Yetkiniz Bulunmamaktadır. !!!");
      }
    }
  }

}
