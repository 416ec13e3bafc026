/*
 * Starts the cancellation of a completed sale in an external payment app. A click needs a
 * non-blank document number and a selected cash register (activity.cashId non-zero); otherwise it
 * shows a toast and leaves the dialog open. When both checks pass it dismisses the dialog, packs
 * the number with fixed receipt settings into JSON and sends it as an explicit intent through
 * activity.sendIntentCompat.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanterex.mobile.FastPos.FastActivity;

import org.json.JSONObject;

public final class CancelSaleClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final EditText invoiceNoField;
    public final FastActivity activity;

    @Override
    public void onClick(View view) {
        String message;

        // Trimmed, so a number made only of spaces counts as empty.
        if (invoiceNoField.getText().toString().trim().isEmpty()) {
            message = "Belge numarası boş olamaz!";
        } else {
            if (activity.cashId != 0) {
                dialog.dismiss();
                
                try {
                    JSONObject saleData = new JSONObject();
                    // The untrimmed text is what gets sent.
                    saleData.put("InvoiceNo", invoiceNoField.getText().toString());
                    
                    JSONObject receiptInfo = new JSONObject();
                    // Fixed receipt options: no image, 58 mm paper, customer and merchant receipts
                    // printed and no extra customer copy; PaymentConfirmClickListener builds the
                    // same block.
                    receiptInfo.put("ReceiptImageEnabled", false)
                              .put("ReceiptWidth", "58mm")
                              .put("PrintCustomerReceipt", true)
                              .put("PrintCustomerReceiptCopy", false)
                              .put("PrintMerchantReceipt", true)
                              .put("EnableExchangeRateField", true);
                    saleData.put("ReceiptInformation", receiptInfo);
                    
                    // The action, the JSON MIME type and setPackage together address the intent
                    // explicitly to the external payment app.
                    Intent cancelIntent = new Intent("pavopay.intent.action.cancel.sale");
                    cancelIntent.putExtra("Sale", saleData.toString());
                    cancelIntent.setType("application/json");
                    cancelIntent.setPackage("tr.com.overtech.overpay_pos");
                    
                    activity.sendIntentCompat(cancelIntent);
                } catch (Exception e) {
                    // A failure here is only logged; the dialog is already closed and no toast
                    // appears.
                    e.printStackTrace();
                }
                // Returning skips the shared toast below, which runs only for the two validation
                // failures.
                return;
            }
            
            message = "Lütfen bir kasa seçin!";
        }

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public CancelSaleClickListener(FastActivity activity, EditText invoiceNoField, AlertDialog dialog) {
        this.activity = activity;
        this.invoiceNoField = invoiceNoField;
        this.dialog = dialog;
    }
}
