/*
 * Handles the reply to a barcode query from ItemInfoActivity. A numeric BarcodeInfo is turned into
 * a 13-character code, which is written to the query field along with a green status. Any other
 * value shows the reply's ErrorMessage on red. A null reply only shows a toast.
 */
package com.lanterex.mobile;

import android.graphics.Color;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.ReportUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Handles results of a barcode query request from ItemInfoActivity
 * by filling in the barcode built from the returned code. */
public final class BarcodeQueryResultHandler implements ItemInfoActivity.ResponseListener {
  public final ItemInfoActivity activity;
  
  public BarcodeQueryResultHandler(ItemInfoActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onResult(JSONObject json) {
    final ItemInfoActivity activity = this.activity;
    
    String operationInfo;
    String errorMsg;
    
    if (json != null) {
      try {
        operationInfo = json.getString("BarcodeInfo").trim();
        errorMsg = json.getString("ErrorMessage");
        // The value must have at least seven characters and match an optional sign, digits and an
        // optional fractional part. Only its first seven characters are used below.
        if (!operationInfo.isEmpty() && operationInfo.length() >= 7 && operationInfo.matches("^[-+]?\\d+(\\.\\d+)?$")) {
          // The AppUtils.nextCode result is left-aligned to width 13 and all spaces become zeros.
          // For example, a 7-character result gains six trailing zeros. A result longer than 13
          // characters is not cut.
          String code = String.format("%-13s", AppUtils.nextCode(operationInfo.substring(0, 7))).replace(' ', '0');
          code = ReportUtils.appendEan13CheckDigit(code);
          // When the check-digit step returns null, neither the field nor the message view
          // changes.
          if (code!=null) {
            ((TextView) activity.findViewById(R.id.etBarcodeForQuery)).setText(code);
            ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setText("Sorgu Başarılı");
            ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setBackgroundColor(Color.GREEN);
          }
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
