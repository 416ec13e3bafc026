/*
 * Processes the reply to an item add request. On a trimmed ItemInfo of "Successful" it shows a
 * green status, and if the reply carries myItems it stores the returned rows through one writable
 * database handle. Its Items object goes into ITEMS first, then the prclist, Itmunita and
 * Unitbarcode arrays go into PRCLIST, ITMUNITA and UNITBARCODE. Other values show ErrorMessage on
 * red, and a null reply only shows a toast.
 */
package com.lanterex.mobile;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.TextView;

import app.ui.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Handles results of item add request from ItemInfoActivity and
 * stores the returned item rows in the local database. */
public final class ItemInfoResultHandler implements ItemInfoActivity.ResponseListener {

  public final ItemInfoActivity activity;
  
  public ItemInfoResultHandler(ItemInfoActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onResult(JSONObject json) {
    final ItemInfoActivity activity = this.activity;
    
    String operationInfo;
    String errorMsg;
    if (json != null) {
      try {
        // Unlike the barcode handlers, the status key here is ItemInfo. A missing key throws
        // before any view changes.
        operationInfo = json.getString("ItemInfo").trim();
        errorMsg = json.getString("ErrorMessage");
        if (operationInfo.equals("Successful")) {
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setText("Ürü Eklendi");
          ((TextView) activity.findViewById(R.id.tvBarcodeMessage)).setBackgroundColor(Color.GREEN);
          // A success reply without myItems only updates the message view.
          if (json.has("myItems")) {
            JSONObject myItems = json.getJSONObject("myItems");
            SQLiteDatabase myDatabase = activity.database.getWritableDatabase();
            JSONObject items = myItems.getJSONObject("Items");
            // The three child tables are filled only when the ITEMS insert reports success. The
            // results of the child inserts are not checked.
            if (activity.database.insertJsonRow(myDatabase, "ITEMS", items)) {
              // A missing array key throws JSONException, which ends processing at that point; the
              // catch only prints it.
              JSONArray prcListJSONArr = myItems.getJSONArray("prclist");
              for (int i = 0; i < prcListJSONArr.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and that value is
                // still passed to insertJsonRow.
                JSONObject jsonObject = prcListJSONArr.optJSONObject(i);
                activity.database.insertJsonRow(myDatabase, "PRCLIST", jsonObject);
              }
              JSONArray ItmunitaJSONArr = myItems.getJSONArray("Itmunita");
              for (int i = 0; i < ItmunitaJSONArr.length(); i++) {
                JSONObject jsonObject = ItmunitaJSONArr.optJSONObject(i);
                activity.database.insertJsonRow(myDatabase, "ITMUNITA", jsonObject);
              }
              JSONArray UnitbarcodeJSONArr = myItems.getJSONArray("Unitbarcode");
              for (int i = 0; i < UnitbarcodeJSONArr.length(); i++) {
                JSONObject jsonObject = UnitbarcodeJSONArr.optJSONObject(i);
                activity.database.insertJsonRow(myDatabase, "UNITBARCODE", jsonObject);
              }
            }
            // The handle is closed once every insert above has run.
            myDatabase.close();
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
