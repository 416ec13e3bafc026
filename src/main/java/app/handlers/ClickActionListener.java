/*
 * Dispatches view clicks to one of several actions chosen by actionType, casting the stored target
 * to the type each action needs. Types 0 and 1 dismiss a dialog or clear and hide a status text.
 * Type 2 opens a date picker preset to today for an OrderStatusActivity, and type 3 sends a
 * RouteActivity's client coordinates to the server. Type 4 reloads a salon's orders and restarts
 * its periodic refresh. Any other value queries open order quantities per client for a
 * SeePriceActivity item. A target of the wrong type for its action throws ClassCastException on
 * click.
 */
package app.handlers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.callbacks.CallbackHandler;
import app.ui.AppUtils;
import app.ui.PeriodicRefreshTask;

import com.lanterex.mobile.DateSetListener;
import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.KelebekForwarding;
import com.lanterex.mobile.LocateSetTask;
import com.lanterex.mobile.MyApplication;
import com.lanterex.mobile.OrderStatusActivity;
import com.lanterex.mobile.RouteActivity;
import com.lanterex.mobile.SalonsActivity;
import com.lanterex.mobile.SeePriceActivity;

import java.util.Calendar;

import org.json.JSONObject;

public final class ClickActionListener implements View.OnClickListener {

    public final int actionType;
    /**
     * Declared as KeyEvent.Callback, which Dialog, View and Activity all implement, so one field
     * can hold any of the targets cast below.
     */
    public final KeyEvent.Callback target;

    public ClickActionListener(KeyEvent.Callback target, int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.actionType) {
            case 0:
                ((Dialog) target).dismiss();
                break;
            case 1:
                TextView tvStatus = (TextView) target;
                int zero = KelebekForwarding.ZERO;
                tvStatus.setText("");
                tvStatus.setVisibility(View.GONE);
                break;
            case 2:
                OrderStatusActivity activity = (OrderStatusActivity) target;
                int defaultValue = OrderStatusActivity.DEFAULT_VALUE;
                Calendar calendar = Calendar.getInstance();
                // Calendar field 1 is YEAR, 2 is MONTH counted from 0, and 5 is DAY_OF_MONTH. This
                // is the order and numbering that DatePickerDialog expects.
                activity.reservedA = calendar.get(1);
                activity.reservedB = calendar.get(2);
                activity.reservedC = calendar.get(5);
                (new DatePickerDialog(activity, new DateSetListener(activity), activity.reservedA, activity.reservedB, activity.reservedC)).show();
                break;
            case 3:
                RouteActivity mapWindow = (RouteActivity) target;
                String message;
                // The current salesman must hold right 67 before a location record can be added;
                // without it, a toast reports the missing right.
                if (!mapWindow.database.hasRight(HomeActivity.currentSalesman.code, 67)) {
                    message = "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!";
                    AppUtils.showToast(mapWindow, message);
                } else {
                    // A latitude or longitude of exactly 0.0 counts as having no location fix.
                    // That case skips the upload and reaches the toast saying no location is
                    // available.
                    if (mapWindow.coordinates.latitude != 0.0D && mapWindow.coordinates.longitude != 0.0D) {
                        JSONObject writer = new JSONObject();
                        try {
                            writer.put("MACHINE_ID", MyApplication.machineId);
                            writer.put("CLIENTREF", mapWindow.clientRef);
                            writer.put("LATITUDE", mapWindow.coordinates.latitude);
                            writer.put("LONGITUDE", mapWindow.coordinates.longitude);
                        } catch (Exception e) {
                        }
                        LocateSetTask task = new LocateSetTask(mapWindow, writer);
                        // The upload runs on the shared thread pool, and its result is handled by
                        // CallbackHandler mode 6 for this activity.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        task.resultCallback = new CallbackHandler(6, mapWindow);
                        break;
                    }

                    message = "Konum bilgisi mevcut değil";
                    AppUtils.showToast(mapWindow, message);
                }
                break;
            case 4:
                SalonsActivity salonsActivity = (SalonsActivity) target;
                int DEFAULT_INDEX_ = SalonsActivity.DEFAULT_INDEX;
                // Pending refreshes are removed both before and after the reload, so only the
                // newly posted task is queued afterwards.
                if (salonsActivity.handler != null && salonsActivity.refreshTask != null) {
                    salonsActivity.handler.removeCallbacks(salonsActivity.refreshTask);
                }
                salonsActivity.loadSalonOrders(salonsActivity.selectedSalonId);
                if (salonsActivity.handler != null && salonsActivity.refreshTask != null) {
                    salonsActivity.handler.removeCallbacks(salonsActivity.refreshTask);
                }
                // Posts a new PeriodicRefreshTask at once and keeps it in refreshTask so that the
                // next click can cancel it.
                salonsActivity.handler.post(salonsActivity.refreshTask = new PeriodicRefreshTask(salonsActivity));
                break;
            default:
                SeePriceActivity item = (SeePriceActivity) target;
                // Nothing happens when price info is missing or its itemRef is 0.
                if (item.priceInfo != null && item.priceInfo.itemRef != 0) {
                    // The query sums the unshipped quantity (amount minus shipped amount) per
                    // client for this stock reference. It counts only open lines with status 4,
                    // trcode 1 and no payment transaction, skipping fully shipped lines.
                    // appendDbName places the database name before the table name.
                    StringBuilder queryBuilder = new StringBuilder("SELECT OTRNS.CLIENTREF, ISNULL(SUM(OTRNS.amount - OTRNS.shIppedamount),0) AMOUNT FROM ");
                    item.database.appendDbName(queryBuilder, ".dbo.LG_FFF_DD_ORFLINE OTRNS  WHERE OTRNS.STOCKREF=");
                    String sql = queryBuilder.append(String.valueOf(item.priceInfo.itemRef)).append(" AND " + "(NOT OTRNS.amount <= OTRNS.shIppedamount) and (OTRNS.STATUS=4) AND " + "(OTRNS.CLOSED=0) AND (OTRNS.trcode=1) and (OTRNS.WITHPAYTRANS = 0) " + "GROUP BY OTRNS.CLIENTREF ").toString();
                    // Results are stored under the table name given here and delivered to
                    // CallbackHandler mode 8.
                    JsonFetchTask asyncQueryTask = new JsonFetchTask(item, sql, "TEMP_WAITORFICHEAMOUNTANDCLIENTS", true);
                    asyncQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    asyncQueryTask.listener = new CallbackHandler(8, item);
                    break;
                }
                break;
        }
    }
}
