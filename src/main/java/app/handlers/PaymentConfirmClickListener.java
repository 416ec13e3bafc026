/*
 * Checks and sends a collection payment from the payment dialog to an external payment app. A
 * click resets the activity's cash and card totals, saves any selected cash register and bank ids
 * to AppSettings and parses both amount fields. It then checks that each non-zero amount has its
 * register or bank, that a customer is chosen and that an invoice number was typed. Only when
 * every check passes and at least one amount is non-zero does it close the dialog, assemble the
 * sale JSON and fire it as an explicit intent. Failed checks show a toast and keep the dialog
 * open.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.core.AppSettings;
import app.ui.ReportUtils;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

// Pavo banka tahsilat gönderme listener'ı.
public final class PaymentConfirmClickListener implements View.OnClickListener {
    /**
     * Cash amount text; a comma decimal separator is accepted.
     */
    public final EditText amountField;
    public final EditText bankAmountField;
    public final AlertDialog dialog;
    /**
     * Its text is read as the invoice date further down.
     */
    public final EditText invoiceNoField;
    public final FastActivity activity;
    public final View rootView;

    @Override
    public void onClick(View view) {
        // Reset first so totals from an earlier click never carry over; a blank field leaves its
        // total at zero.
        activity.totalCash = Double.valueOf(0.0d);
        activity.totalCredit = Double.valueOf(0.0d);
        
        if (activity.cashId != 0) {
            // Saved before any check, so the ids persist even when this click is rejected.
            AppSettings.InstanceHolder.INSTANCE.saveValue("FastActivityCashId", String.valueOf(activity.cashId));
        }
        if (activity.bankId != 0) {
            AppSettings.InstanceHolder.INSTANCE.saveValue("FastActivityBankId", String.valueOf(activity.bankId));
        }
        
        try {
            if (!amountField.getText().toString().isEmpty()) {
                // The comma is swapped for a dot, so 12,50 parses as 12.5; any other bad text
                // aborts with a toast.
                activity.totalCash = Double.valueOf(Double.parseDouble(amountField.getText().toString().replace(',', '.')));
            }
            if (!bankAmountField.getText().toString().isEmpty()) {
                activity.totalCredit = Double.valueOf(Double.parseDouble(bankAmountField.getText().toString().replace(',', '.')));
            }
        } catch (NumberFormatException e) {
            Toast.makeText(activity, "Geçersiz tutar !!!", Toast.LENGTH_LONG).show();
            return;
        }
        
        // 1 means valid; each later check runs only while it still holds, so only the first
        // missing selection gets a toast.
        int isValid = 1;
        if (activity.totalCash.doubleValue() != 0.0d && activity.cashId == 0) {
            Toast.makeText(activity, "Kasa seçilmemiş !!!", Toast.LENGTH_LONG).show();
            isValid = 0;
        }
        if (isValid == 1 && activity.totalCredit.doubleValue() != 0.0d && activity.bankId == 0) {
            Toast.makeText(activity, "Banka seçilmemiş !!!", Toast.LENGTH_LONG).show();
            isValid = 0;
        }
        if (isValid == 1 && activity.saleState.clientRef == 0) {
            Toast.makeText(activity, "Cari seçilmemiş", Toast.LENGTH_LONG).show();
            isValid = 0;
        }
        
        // The invoice number check runs even after an earlier failure, so its toast can follow
        // another one; a filled number is stored in activity.description either way.
        EditText invoiceNoView = (EditText) rootView.findViewById(R.id.etpavoFaturaNo);
        if (invoiceNoView.getText().toString().isEmpty()) {
            Toast.makeText(activity, "Fatura No Girilmeli !!!", Toast.LENGTH_LONG).show();
            isValid = 0;
        } else {
            activity.description = invoiceNoView.getText().toString();
        }
        
        String dateText = invoiceNoField.getText().toString();
        // With both amounts zero nothing is sent and no message appears.
        if (isValid == 1 && (activity.totalCash.doubleValue() != 0.0d || activity.totalCredit.doubleValue() != 0.0d)) {
            dialog.dismiss();
            JSONArray invoiceArray = new JSONArray();
            JSONObject invoiceObj = new JSONObject();
            
            try {
                // ReportUtils.safeSubstring cuts pieces at 6/4, 3/2 and 0/2, and they are joined
                // in reverse order with dashes.
                String invoiceDate = ReportUtils.safeSubstring(dateText, 6, 4) + "-" + 
                                    ReportUtils.safeSubstring(dateText, 3, 2) + "-" + 
                                    ReportUtils.safeSubstring(dateText, 0, 2);
                invoiceObj.put("InvoiceNo", activity.description).put("InvoiceDate", invoiceDate);
                invoiceArray.put(invoiceObj);
            } catch (Exception e) {
            }
            
            // If building the date block failed, invoiceArray is still sent, possibly empty.
            try {
                JSONObject saleJson = new JSONObject();
                // Cash takes priority: cash 50 with card 30 gives TotalAmount 50, and card 30
                // alone gives 30.
                double totalAmount = activity.totalCash.doubleValue() != 0.0d ? activity.totalCash.doubleValue() : activity.totalCredit.doubleValue();
                
                saleJson.put("RefererApp", "com.lanterex.mobile")
                        .put("RefererAppVersion", "1.1.56")
                        .put("TotalAmount", totalAmount)
                        .put("SaleReason", "Tahsilat")
                        .put("InvoiceData", invoiceArray);
                
                JSONObject abandonOptions = new JSONObject();
                abandonOptions.put("IsVoid", true)
                              .put("EnableRefundMediatorsOnVoidFailure", true);
                
                // Notifications are off, and card numbers keep 4 leading and 4 trailing digits
                // unmasked.
                saleJson.put("SendPhoneNotification", false)
                        .put("SendEMailNotification", false)
                        .put("NotificationPhone", "")
                        .put("NotificationEMail", "")
                        .put("ShowCreditCardMenu", false)
                        .put("SkipAmountCash", true)
                        .put("AskCustomer", false)
                        .put("SendResponseBeforePrint", false)
                        .put("ReferOtherMediatorsToRetryPayment", true)
                        .put("AbandonOptions", abandonOptions)
                        .put("HeadUnmaskedCardNumber", 4)
                        .put("TailUnmaskedCardNumber", 4);
                
                JSONObject receiptInfo = new JSONObject();
                receiptInfo.put("ReceiptImageEnabled", false)
                           .put("ReceiptWidth", "58mm")
                           .put("PrintCustomerReceipt", true)
                           .put("PrintCustomerReceiptCopy", false)
                           .put("PrintMerchantReceipt", true)
                           .put("EnableExchangeRateField", true);
                saleJson.put("ReceiptInformation", receiptInfo);
                
                // One entry per non-zero amount, Mediator 1 for cash and 2 for card, so a split
                // payment yields two entries.
                JSONArray paymentInfos = new JSONArray();
                if (activity.totalCash.doubleValue() != 0.0d) {
                    JSONObject cashPayment = new JSONObject();
                    cashPayment.put("Mediator", 1).put("Amount", activity.totalCash);
                    paymentInfos.put(cashPayment);
                }
                if (activity.totalCredit.doubleValue() != 0.0d) {
                    JSONObject bankPayment = new JSONObject();
                    bankPayment.put("Mediator", 2).put("Amount", activity.totalCredit);
                    paymentInfos.put(bankPayment);
                }
                
                // customerInfo is cleared, then loadCustomerInfo and buildCustomerJson run for the
                // same clientRef, in that order.
                activity.customerInfo = null;
                activity.loadCustomerInfo(activity.saleState.clientRef);
                JSONObject customerParty = activity.buildCustomerJson(activity.saleState.clientRef);
                customerParty.put("IsEFaturaMerchant", true);
                saleJson.put("CustomerParty", customerParty);
                saleJson.put("PaymentInformations", paymentInfos);
                
                // Same target package as the sale-cancel flow, but with the current-sale action.
                Intent payIntent = new Intent("pavopay.intent.action.current.sale");
                payIntent.putExtra("Sale", saleJson.toString());
                payIntent.setType("application/json");
                payIntent.setPackage("tr.com.overtech.overpay_pos");
                activity.sendIntentCompat(payIntent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any JSON or intent failure is reported here; the dialog has already been
                // dismissed.
                Toast.makeText(activity, "Ödeme başlatılamadı !!!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public PaymentConfirmClickListener(AlertDialog dialog, View rootView, EditText amountField, 
                                      EditText bankAmountField, EditText invoiceNoField, FastActivity activity) {
        this.activity = activity;
        this.amountField = amountField;
        this.bankAmountField = bankAmountField;
        this.rootView = rootView;
        this.invoiceNoField = invoiceNoField;
        this.dialog = dialog;
    }
}
