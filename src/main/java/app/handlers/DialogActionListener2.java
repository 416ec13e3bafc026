/*
 * Handles a dialog button press in one of five ways chosen by mode, casting the stored context and
 * data objects to what that branch needs. Mode 0 sends an order cancellation with the typed
 * reason, mode 1 stores the picked cash code, mode 2 sets a card filter text, mode 3 sends an
 * order status update and any other mode requests order data for a salon desk. Network work runs
 * off the main thread, on a new Thread or the AsyncTask thread pool.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.core.CodeLabel;
import app.ui.CallbackHandler;
import app.ui.ListItem;
import app.ui.SalonsResponseListener;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.MyApplication;
import com.lanterex.mobile.OrderStatusActivity;
import com.lanterex.mobile.SalonsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    /**
     * The types held in context and data must match this value, or the casts in onClick throw
     * ClassCastException.
     */
    public final int mode;
    public final Object context;
    public final Object data;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                FastActivity fastActivity = (FastActivity) context;
                EditText editText = (EditText) data;
                String reason = editText.getText().toString();
                // An empty reason ends the click without sending a request.
                if (reason.isEmpty()) break;

                // The OrderId field is filled from saleState.deskId and DeskId from
                // saleState.deskTag.
                Integer orderId = fastActivity.saleState.deskId;
                int deskId = fastActivity.saleState.deskTag;

                final FastActivity activity = fastActivity;
                final Integer TicketID = orderId;
                final int deskid = deskId;
                final String cancelReason = reason;

                PosCallbacks onFinished = new PosCallbacks(activity);

                // The online check comes after the reason test but before any dialog is built, so
                // an offline click leaves no progress dialog behind.
                if (!activity.isOnline()) {
                    Toast.makeText(activity, "İnternet bağlantısı yok, işlem yapılamadı.", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject requestData = new JSONObject();
                try {
                    requestData.put("OrderId", TicketID);
                    requestData.put("DeskId", deskid);
                    requestData.put("Reason", cancelReason);
                } catch (JSONException e) {
                    // A failed put only prints the stack trace; the request still goes out with
                    // whatever fields were set.
                    e.printStackTrace();
                }
                // Not cancelable, so the user cannot close it while the cancel request runs. It is
                // handed to CancelOrderRunnable.
                AlertDialog progressDialog = new AlertDialog.Builder(activity)
                        .setTitle("Sipariş İptal Ediliyor")
                        .setMessage("Lütfen bekleyiniz...").setView(new ProgressBar(activity))
                        .setCancelable(false).create();
                progressDialog.show();
                // The cancel request runs on a new thread with mode 0, taking the progress dialog
                // and the PosCallbacks along.
                new Thread(new CancelOrderRunnable(activity, requestData, progressDialog, onFinished, 0)).start();
                break;
            case 1:
                FastActivity fa = (FastActivity) context;
                CodeLabel[] items = (CodeLabel[]) data;
                // which is the index of the chosen list row, so items must be in the same order as
                // the list shown.
                fa.cashId = items[which].code;
                break;
            case 2:
                CardAdapter cardAdapter = (CardAdapter) context;
                EditText input = (EditText) data;
                // An empty input leaves the previous filterText in place.
                if (!input.getText().toString().isEmpty()) {
                    cardAdapter.filterText = input.getText().toString();
                }
                break;
            case 3:
                OrderStatusActivity.OrderHeadAdapter orderHeadAdapter = (OrderStatusActivity.OrderHeadAdapter) context;
                OrderStatusActivity.OrderHead order = (OrderStatusActivity.OrderHead) data;
                Integer ORDERID = order.orderRef;
                // Status 4 is sent for the order's LOGICALREF together with this device's
                // MACHINE_ID.
                Short status = 4;
                OrderStatusActivity os = orderHeadAdapter.owner;
                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("MACHINE_ID", MyApplication.machineId);
                    jsonParam.put("LOGICALREF", ORDERID);
                    jsonParam.put("STATUS", status);
                } catch (Exception e) {
                }
                OrderStatusActivity.UpdateStatusTask task = os.new UpdateStatusTask(jsonParam);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                task.callback = new CallbackHandler(2, os);
                break;
            default:
                SalonsActivity salonsActivity = (SalonsActivity) context;
                ListItem item = (ListItem) data;
                JSONObject jsonRequestData = new JSONObject();
                try {
                    jsonRequestData.put("SalonId", salonsActivity.selectedSalonId);
                    jsonRequestData.put("DeskId", item.code);
                    // ClientId is always 0 here; SalesmanId comes from
                    // HomeActivity.currentSalesman.
                    jsonRequestData.put("ClientId", 0);
                    jsonRequestData.put("SalesmanId", HomeActivity.currentSalesman.logicalRef);
                } catch (JSONException e) { }
                SalonsResponseListener salonsResponseListener = new SalonsResponseListener(salonsActivity, item, 1);
                // Without a network only a toast is shown, and the salon listener is never used.
                if (salonsActivity.isNetworkAvailable()) {
                    new Thread(new RestaurantRequestTask(salonsActivity, jsonRequestData, salonsResponseListener, 2)).start();
                } else {
                    Toast.makeText(salonsActivity, "İnternet bağlantısı yok. Sipariş bilgisi alınamadı.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Arguments in order: the context object, the mode, then the data object.
     */
    public DialogActionListener2(Object preferredCashPrefs, int cashOptions, Object which) {
        mode = cashOptions;
        context = preferredCashPrefs;
        data = which;
    }
}
