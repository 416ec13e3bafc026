/*
 * Shows the server reply for a barcode add in ItemInfoActivity's barcode message view. A trimmed
 * BarcodeInfo of "Successful" gives a fixed success text on green; anything else shows the reply's
 * ErrorMessage on red. A null reply is treated as offline and only shows a toast.
 */
package com.lanterex.mobile;

import android.graphics.Color;
import android.widget.TextView;

import app.ui.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Handles the result of a barcode add request. */
public final class BarcodeAddResultHandler implements ItemInfoActivity.ResponseListener {
  public final ItemInfoActivity activity;

  public BarcodeAddResultHandler(ItemInfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(JSONObject json) {
    final ItemInfoActivity activity = this.activity;
    
    String operationInfo;
    String errorMsg;
    if (json != null) {
      try {
        // Both keys are read before the check, so a reply missing either one throws JSONException.
        // That exception is only printed, and the message view keeps its old text.
        operationInfo = json.getString("BarcodeInfo").trim();
        errorMsg = json.getString("ErrorMessage");
        if (operationInfo.equals("Successful")) {
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setText("Barkod Eklendi");
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setBackgroundColor(Color.GREEN);
        } else {
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setText(errorMsg);
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setBackgroundColor(Color.RED);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      AppUtils.showCustomToast(activity, "Cihaz çevrimdışı!!  ");
    }
  }  
  
}
