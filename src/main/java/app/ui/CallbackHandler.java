/*
 * Serves as one callback object for printer permission, invoice-line filtering and two kinds of
 * web result, casting target to whatever the called method needs. onPermissionGranted expects an
 * EscPosPrint screen and apply a Cursor. onResult treats target as NewClientActivity when kind is
 * 1 and as OrderStatusActivity for any other kind. A target of the wrong type makes the cast throw
 * ClassCastException.
 */
package app.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.CheckBox;

import com.lanterex.mobile.InvoiceCheckActivity;
import com.lanterex.mobile.NewClientActivity;
import com.lanterex.mobile.OrderStatusActivity;
import com.lanterex.mobile.R;
import com.lanterex.mobile.thermalprinter.EscPosPrint;
import com.lanterex.mobile.thermalprinter.PrintFinishedListener;

import app.core.ItemFilter;
import printing.EscPosPrinter;
import printing.PrintTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tek bir imzayı yeniden kullan: int kind + Object target
 * farklı arayüz/aşırı yükleme için kullanılıyor
 */
public final class CallbackHandler
        implements EscPosPrint.PermissionCallback,
                   ItemFilter,
                   OrderStatusActivity.UpdateStatusCallback,
                   NewClientActivity.ResultCallback {

    public final int    kind;
    public final Object target;

    public CallbackHandler(int kind, Object target) {
        this.kind   = kind;
        this.target = target;
    }

    @Override public void onPermissionGranted() {
        EscPosPrint t = (EscPosPrint) target;
        int defaultValue = EscPosPrint.ZERO;
        PrintTask printTask = new PrintTask(t, new PrintFinishedListener());
        // The TSC checkbox is read when permission arrives, and the printer from printReceipt runs
        // on the AsyncTask thread pool, so printing does not block the calling thread.
        printTask.useTsc =  ((CheckBox) t.findViewById(R.id.checkBox_tsc)).isChecked();
        EscPosPrinter printer = t.printReceipt(t.selectedUsbPrinter);
        printTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,printer);
    }

    @Override public boolean apply(Object item) {
        Cursor c = (Cursor) target;
        InvoiceCheckActivity.InvoiceLine line = (InvoiceCheckActivity.InvoiceLine) item;
        // Keeps a line only when its orderTransRef equals the cursor's current LINEID boxed as an
        // Integer, so the cursor must already sit on a row.
        return line.orderTransRef.equals(c.getInt(c.getColumnIndex("LINEID")));
    }

    @Override public void onResult(JSONObject jsonObj) {
        switch (kind) {
            case 1: {
                NewClientActivity t = (NewClientActivity) target;
                int defaultValue = NewClientActivity.DEFAULT_VALUE;

                // A null response does nothing for kind 1; otherwise the first Data entry's RECORD
                // is split on ';' into key=value parts.
                if (jsonObj != null) {
                    try {
                        JSONArray arr = jsonObj.getJSONArray("Data");
                        String info = arr.getJSONObject(0).getString("RECORD");
                        for(String str : info.split(";"))
                        {
                            // Parts are matched by prefix, and the value is the text between the
                            // first and second '='; "ISGIBUSER=1" sets clientId to 1.
                            if(str.startsWith("ISGIBUSER")) t.clientId = Integer.parseInt(str.split("=")[1]);
                            if(str.startsWith("EINVOICEPKALIAS")) t.clientNote = str.split("=")[1];
                            if(str.startsWith("EINVOICEGBALIAS")) t.lastSearch = str.split("=")[1];
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The toast depends only on clientId, so after a JSONException an earlier
                    // value still decides the message.
                    AppUtils.showToast(t, t.clientId.equals(1) ? "E-Fatura Müşterisi" : "Kayıt Bulunamadı !..");
                }
                return;
            }
            default: {
                OrderStatusActivity t = (OrderStatusActivity) target;
                int defaultValue = OrderStatusActivity.DEFAULT_VALUE;
                if (jsonObj != null) {
                    try {
                        String result = jsonObj.getString("ItemInfo").trim();
                        String errorMessage = jsonObj.getString("ErrorMessage");

                        // ItemInfo must read exactly Successful after trimming; then the query
                        // button is clicked programmatically, otherwise ErrorMessage is shown.
                        if(result.equals("Successful")) {
                            t.queryButton.performClick();
                        }else{
                            AppUtils.showCustomToast(t, errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A null response is shown as the offline message.
                    AppUtils.showCustomToast(t, "Cihaz çevrimdışı!!  ");
                }
                return;
            }
        }
    }
}
