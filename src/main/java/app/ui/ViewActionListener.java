/*
 * Serves the buttons of several screens, with action choosing the branch and target cast to that
 * screen's type. Action 0 checks a work permission on the customer info screen and starts an async
 * fetch of group balance totals. Action 1 asks for a description in a dialog. Action 3 clears and
 * hides a text view. Action 4 opens the customer list for a selection result. Action 5 reruns the
 * route screen's client search. Every other action gathers the price-checked item's details and
 * opens the print screen. If target does not match the branch's type, the cast fails.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.handlers.CardAdapter;
import app.handlers.DialogActionListener2;
import app.handlers.EnterKeyListener;

import com.lanterex.mobile.CustomerInfoActivity;
import com.lanterex.mobile.CustomersActivity;
import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.KelebekActivity;
import com.lanterex.mobile.OrderStatusActivity;
import com.lanterex.mobile.R;
import com.lanterex.mobile.RouteActivity;
import com.lanterex.mobile.SeePriceActivity;
import com.lanterex.mobile.thermalprinter.EscPosPrint;

public final class ViewActionListener implements View.OnClickListener {

  public final int action;
  public final Object target;

  public void onClick(View view) {
    switch (action) {
      case 0:
        CustomerInfoActivity activity = (CustomerInfoActivity) target;
        // Continues only when work setting 108 holds "EVET"; otherwise only a long toast is shown.
        if (!activity.settings.hasWorkValue(108, "EVET")) {
          Toast.makeText(activity, "Yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
        } else {
          TextView tvgrpFirmTL = (TextView) activity.findViewById(R.id.tvgrpFirmTL);
          // Both totals are blanked before the query so that values from an earlier fetch are not
          // shown while the new one runs.
          tvgrpFirmTL.setText("");

          TextView tvgrpFirmUSD = (TextView) activity.findViewById(R.id.tvgrpFirmUSD);
          tvgrpFirmUSD.setText("");

          // Sums DEBIT minus CREDIT per TOTTYP over every card that shares the parent of the
          // current client, excluding cards whose parent is 0.
          StringBuilder sql =
              new StringBuilder()
                  .append("SELECT TOTTYP, ISNULL(SUM(T.DEBIT) - SUM(T.CREDIT), 0) HEHE FROM ");
          activity.settings.appendDbName(sql, ".dbo.LG_FFF_CLCARD C INNER JOIN ");
          activity.settings.appendDbName(
              sql,
              ".dbo.LV_FFF_DD_GNTOTCL T ON T.CARDREF=C.LOGICALREF WHERE C.PARENTCLREF != 0 AND C.PARENTCLREF IN (SELECT PARENTCLREF FROM ");
          activity.settings.appendDbName(sql, ".dbo.LG_FFF_CLCARD WHERE LOGICALREF=");
          // The client reference is appended as a plain number to close the subquery.
          String queryString = sql.append(String.valueOf(activity.clientRef)).append(") GROUP BY TOTTYP ").toString();

          try {
            JsonFetchTask paymentTask = new JsonFetchTask(activity, queryString, "TEMP_GRPFIRM", true);
            paymentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            
            // The callback is handed the activity and both text views it writes into.
            paymentTask.listener = new GroupBalanceCallback(activity, tvgrpFirmTL, tvgrpFirmUSD);
          } catch (Exception | OutOfMemoryError e) {
          }
        }
        return;
      case 1:
        CardAdapter adapter = (CardAdapter) this.target;
        // The same EditText goes to the positive-button listener, so the typed description can be
        // read when that button is pressed.
        EditText editText = new EditText(adapter.context);
        editText.setText("");
        (new AlertDialog.Builder(adapter.context))
                .setMessage("Açıklama Giriniz")
                .setPositiveButton("Tamam", new DialogActionListener2(adapter, 2, editText))
                .setView(editText).setOnKeyListener(new EnterKeyListener(1)).show();
        return;
      // Kinds 2 and 6 were the navigation template's FirstFragment/SecondFragment buttons: no such
      // fragments exist and nothing builds those kinds, so they fall to the default.
      case 3:
        TextView textView = (TextView) this.target;
        int noValue = KelebekActivity.NO_VALUE;
        // GONE also frees the view's space in the layout, not just its content.
        textView.setText("");
        textView.setVisibility(View.GONE);
        return;
      case 4:
        OrderStatusActivity statusActivity = (OrderStatusActivity) this.target;
        int statusValue = OrderStatusActivity.DEFAULT_VALUE;
        Intent intent = new Intent(statusActivity, CustomersActivity.class);
        intent.putExtra("SelectFor", true);

        // Request code 1 identifies this selection when the result comes back; SelectFor asks the
        // customer list to return a choice.
        statusActivity.startActivityForResult(intent, 1);
        return;
      case 5:
        RouteActivity routeActivity = (RouteActivity) this.target;
        int value = RouteActivity.DEFAULT_VALUE;
        EditText editText2 = (EditText) routeActivity.findViewById(R.id.etroueteClcardEntry);
        String searchText = editText2.getText().toString();
        // The search text is passed exactly as typed, untrimmed, together with the current
        // routeRef.
        routeActivity.populateClients(routeActivity.routeRef, searchText);
        return;
      default:
        SeePriceActivity activity2 = (SeePriceActivity) this.target;

        // Nothing is printed when price info is absent or its itemRef is 0.
        if (activity2.priceInfo != null) {
          if (activity2.priceInfo.itemRef != 0) {
            String productName =
                activity2
                    .database
                    .queryString(
                        "ITEMS",
                        "NAME",
                        "LOGICALREF=?",
                        new String[] {String.valueOf(activity2.priceInfo.itemRef)});
            String origin =
                activity2
                    .database
                    .queryString(
                        "ITEMS",
                        "ORIGIN",
                        "LOGICALREF=?",
                        new String[] {String.valueOf(activity2.priceInfo.itemRef)});
            String unitCode =
                activity2
                    .database
                    .queryString(
                        "UNITSETL",
                        "CODE",
                        "LOGICALREF=?",
                        new String[] {String.valueOf(activity2.priceInfo.unitRef)});
            SeePriceActivity.PriceInfo priceInfo = activity2.priceInfo;
            String barcode;
            if (priceInfo.searchMode == 2) {
              barcode = activity2.priceInfo.barcode;
            } else {
              barcode =
                  activity2
                      .database
                      .queryString(
                          "UNITBARCODE",
                          "BARCODE",
                          "ITEMREF=? AND UNITSETLREF=? AND LINENR=1",
                          new String[] {String.valueOf(priceInfo.itemRef), String.valueOf(activity2.priceInfo.unitRef)});
            }

            // These keys, along with Documentid 0 and table BARCODEPRINT, are what the print
            // screen receives in its intent.
            Bundle bundle = new Bundle();
            bundle.putString("productName", productName);
            bundle.putString("barcode", barcode);
            bundle.putDouble("price", activity2.priceInfo.price);
            bundle.putInt("currency", activity2.priceInfo.currency);
            bundle.putString("placeofproduction", origin);
            bundle.putString("unit", unitCode);
            activity2.startActivity(
                (new android.content.Intent(activity2, EscPosPrint.class))
                    .putExtras(bundle)
                    .putExtra(
                        "Documentid",
                        0)
                    .putExtra("table", "BARCODEPRINT"));
          }
        }
        return;
    }
  }

  public ViewActionListener(int action, Object target) {
    this.action = action;
    this.target = target;
  }
}
