/*
 * Handles the confirm button of an item-cancel dialog by checking the typed quantity and reason
 * against the sale line at position in ItemRegistry.items. It then builds a JSON cancel request
 * and runs it on a background thread behind a blocking progress dialog. The request goes through
 * CancelOrderRunnable with type 1, and the SaleResultCallback built here receives the result that
 * shrinks or removes the line. While offline nothing is sent and a toast is shown instead.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.core.ItemRegistry;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.FastPos.ItemActionHandler;
import com.lanterex.mobile.HomeActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CancelItemClickListener implements DialogInterface.OnClickListener {
    public final ItemActionHandler owner;
    public final EditText quantityField;
    /**
     * Index into ItemRegistry.items; it must still point at the same line when the click arrives
     * and when the result comes back.
     */
    public final int position;
    public final EditText reasonField;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Both fields must be non-empty; if either is blank the click does nothing beyond the
        // dialog's normal button handling.
        if (!quantityField.getText().toString().isEmpty()) {
            if (!reasonField.getText().toString().isEmpty()) {
                Double enteredQty;
                try {
                    enteredQty = Double.valueOf(quantityField.getText().toString());
                } catch (NumberFormatException e) {
                    // A quantity that is not a number is dropped silently, with no message.
                    return;
                }
                ArrayList<SaleLine> items = ItemRegistry.items;
                Double availableQty = Double.valueOf(items.get(position).amount);
                
                // The cancel quantity may not exceed the line's amount: with amount 3, entering 2
                // or 3 goes ahead, while 4 is ignored without feedback.
                if (enteredQty.doubleValue() <= availableQty.doubleValue()) {
                    // The sale state's deskId is sent as OrderId and the line's lineId as
                    // DetailId.
                    Integer orderId = owner.activity.saleState.deskId;
                    Integer detailId = items.get(position).lineId;
                    
                    Double cancelQty = Double.valueOf(quantityField.getText().toString());
                    String cancelReason = reasonField.getText().toString();
                    // Created before the online check; it keeps the same quantity field and
                    // position and reads the quantity again when the reply arrives.
                    SaleResultCallback onSuccess = new SaleResultCallback(owner, quantityField, position);
                    
                    FastActivity activity = owner.activity;
                    if (!activity.isOnline()) {
                        Toast.makeText(activity, "İnternet bağlantısı yok. Lütfen kontrol edip tekrar deneyin.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject cancelItemParams = new JSONObject();
                        try {
                            cancelItemParams.put("OrderId", orderId);
                            cancelItemParams.put("DetailId", detailId);
                            cancelItemParams.put("SalesmanRef", HomeActivity.currentSalesman.logicalRef);
                            cancelItemParams.put("CancelQty", cancelQty);
                            cancelItemParams.put("Reason", cancelReason);
                        } catch (JSONException e) {
                            // If a put fails the trace is printed and the request still goes out
                            // with whatever keys were set.
                            e.printStackTrace();
                        }
                        
                        // Not cancelable, so the user cannot dismiss it while the request runs; it
                        // is handed to CancelOrderRunnable together with the callback.
                        AlertDialog loadingDialog = (new AlertDialog.Builder(activity))
                                .setTitle("Ürün İptal Ediliyor")
                                .setMessage("Lütfen bekleyiniz...")
                                .setView(new ProgressBar(activity))
                                .setCancelable(false)
                                .create();
                        
                        // Shown on the UI thread before the worker starts, so the spinner is
                        // visible while the network call runs off that thread.
                        loadingDialog.show();
                        (new Thread(
                            new CancelOrderRunnable(activity, cancelItemParams, loadingDialog, onSuccess, 1)
                        )).start();
                    }
                }
            }
        }
    }

    public CancelItemClickListener(ItemActionHandler owner, EditText quantityField,
                                   EditText reasonField, int position) {
        this.owner = owner;
        this.quantityField = quantityField;
        this.reasonField = reasonField;
        this.position = position;
    }
}
