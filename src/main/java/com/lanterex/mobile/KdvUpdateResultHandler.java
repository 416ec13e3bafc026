/*
 * Shows the reply to a KDV update from ItemInfoActivity in the barcode message view. A trimmed
 * ItemInfo of "Successful" gives a fixed text on green; otherwise the reply's ErrorMessage appears
 * on red. A null reply only shows a toast.
 */
package com.lanterex.mobile;

import android.graphics.Color;
import android.widget.TextView;

import app.ui.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

// Shows the result of a KDV update request from ItemInfoActivity.
public final class KdvUpdateResultHandler implements ItemInfoActivity.ResponseListener {

  public final ItemInfoActivity activity;
  
  public KdvUpdateResultHandler(ItemInfoActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onResult(JSONObject json) {
    final ItemInfoActivity activity = this.activity;
    
    String operationInfo;
    String errorMsg;
    if (json != null) {
      try {
        // The status key here is ItemInfo, not BarcodeInfo. A reply missing it or ErrorMessage
        // throws before the view changes.
        operationInfo = json.getString("ItemInfo").trim();
        errorMsg = json.getString("ErrorMessage");
        if (operationInfo.equals("Successful")) {
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setText("Kdv Güncellendi");
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setBackgroundColor(Color.GREEN);
        } else {
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setText(errorMsg);
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setBackgroundColor(Color.RED);
        }
      } catch (JSONException e) {
        // The failure is only printed, so the message view keeps its previous text.
        e.printStackTrace();
      }
    } else {
      AppUtils.showCustomToast(activity, "Cihaz çevrimdışı!!  ");
    }
  }
  
}
