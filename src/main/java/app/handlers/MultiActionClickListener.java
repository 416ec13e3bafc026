/*
 * Handles view clicks in one of six ways chosen by mode, with context and data cast to that
 * branch's types. The branches open date pickers that write into a text view, send the split
 * quantities of the current order's lines to the server, step a line's split quantity down, show
 * an item picture full screen, and load the lines of a chosen order through a SQL query. Server
 * work runs on a new Thread or the AsyncTask thread pool, behind a non-cancelable progress dialog
 * where the user must wait.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ItemRegistry;
import app.ui.PaymentResultCallback;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.InvoiceCheckActivity;
import com.lanterex.mobile.DatePickerListener;
import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.OrderStatusActivity;
import com.lanterex.mobile.OrderStatusLoader;
import com.lanterex.mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch; 0 to 4 have their own cases and anything else loads order lines, so
     * context and data must match the chosen branch.
     */
    public final int mode;
    public final Object context;
    public final Object data;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                FastActivity fastActivity = (FastActivity) context;
                EditText editText = (EditText) data;
                Calendar calendar = Calendar.getInstance();
                DateSetListener dateListener = new DateSetListener(calendar, editText);
                new DatePickerDialog(fastActivity, dateListener,
                        calendar.get(1), calendar.get(2), calendar.get(5)).show();
                break;
            case 1:
                FastActivity fa = (FastActivity) context;
                AlertDialog dlg = (AlertDialog) data;

                List<SaleLine> paneItems = new ArrayList<>();
                JSONArray orders = new JSONArray();
                try {
                    // Only items with splitAmount above zero are sent, using lineId as OrderDetailId.
                    // Each item is kept in paneItems; the callback copies splitAmount into amount
                    // once the server has booked the shares.
                    for (SaleLine item : ItemRegistry.items) {
                        if (item.splitAmount > 0) {
                            JSONObject obj = new JSONObject();
                            obj.put("OrderDetailId", item.lineId);
                            obj.put("Quantity", item.splitAmount);
                            orders.put(obj);
                            paneItems.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no positive splitAmount nothing is sent and the user is asked to pick a
                // product.
                if (orders.length() > 0) {
                    // The order id comes from saleState.deskId.
                    Integer ORDERID = fa.saleState.deskId;
                    PaymentResultCallback callback = new PaymentResultCallback(fa, dlg, paneItems);
                    // The offline check happens after the lines are collected, so an offline click
                    // only shows a toast and sends nothing.
                    if (!fa.isOnline()) {
                        Toast.makeText(fa, "İnternet bağlantısı yok. Lütfen kontrol edin.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    JSONObject requestData = new JSONObject();
                    try {
                        requestData.put("OrderId", ORDERID);
                        requestData.put("Details", orders);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Non-cancelable, so the user waits for OrderRequestTask in mode 1, which
                    // receives this dialog and the PaymentResultCallback.
                    AlertDialog tempDlg = new AlertDialog.Builder(fa)
                            .setTitle("Lütfen bekleyiniz...")
                            .setMessage("İşlem tamamlanıyor...")
                            .setView(new ProgressBar(fa))
                            .setCancelable(false).create();
                    tempDlg.show();
                    new Thread(new OrderRequestTask(fa, requestData, tempDlg, callback, 1)).start();
                } else {
                    Toast.makeText(fa, "Lütfen ürün seçiniz!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                SaleLine item = (SaleLine) context;
                TextView status = (TextView) data;
                // splitAmount drops by 1.0 per click and stops once it reaches zero or below. Example:
                // 2.0 shows 1.0, then 0.0, then stays.
                if (item.splitAmount > 0) {
                    status.setText(String.valueOf(item.splitAmount = item.splitAmount - 1.0));
                }
                break;

            case 3:
                CardAdapter ca = (CardAdapter) context;
                Bitmap image = (Bitmap) data;
                // A null bitmap means there is no picture, and the click does nothing.
                if (image != null) {
                    // The fullscreen theme has no title bar; ClickActionListener mode 0 receives
                    // the dialog when the picture is tapped.
                    Dialog imageDialog = new Dialog(ca.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    imageDialog.setContentView(R.layout.dialog_fullscreen);
                    ImageView imageView = imageDialog.findViewById(R.id.dialogImage);
                    imageView.setImageBitmap(image);
                    imageView.setOnClickListener(new ClickActionListener(imageDialog, 0));
                    imageDialog.show();
                }
                break;
            case 4:
                InvoiceCheckActivity activity = (InvoiceCheckActivity) context;
                TextView dateHolder = (TextView) data;
                Calendar c = Calendar.getInstance();
                // Today's year, month and day are stored on the activity before the picker opens,
                // and the picker starts from those stored values.
                activity.filterDialogState = c.get(Calendar.YEAR);
                activity.fieldCounter = c.get(Calendar.MONTH);
                activity.fieldCounter2 = c.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(activity, new DatePickerListener(dateHolder), activity.filterDialogState, activity.fieldCounter, activity.fieldCounter2).show();
                break;
            default:
                OrderStatusActivity.OrderHeadAdapter orderHeadAdapter = (OrderStatusActivity.OrderHeadAdapter) context;
                OrderStatusActivity.OrderHead item1 = (OrderStatusActivity.OrderHead) data;
                Integer orderId = item1.orderRef;
                StringBuilder sb = new StringBuilder();
                // The query returns one order's lines with item code and name, unit code, amounts,
                // prices and VAT; DIFFERENCEAMOUNT is amount minus shipped amount, so 10 ordered
                // and 4 shipped gives 6.
                sb.append("SELECT L.LOGICALREF LINEID, I.LOGICALREF ITEMREF, I.CODE, I.NAME, L.AMOUNT, ");
                sb.append("L.shIppedamount, (amount - shIppedamount) DIFFERENCEAMOUNT,");
                sb.append("U.CODE UNITCODE, L.UOMREF, L.PRICE, L.TOTAL, L.VAT, L.USREF, ");
                sb.append("L.UINFO1, L.UINFO2, L.VATINC, L.LINEEXP ,L.REPORTRATE, L.PRCURR, L.PRRATE, ");
                sb.append("L.TRRATE, L.TRCURR, L.PRPRICE FROM ");
                OrderStatusActivity os = orderHeadAdapter.owner;
                // The first three tables get their database name through appendDbName, the unit
                // table through getDbName directly; all joins are INNER, so a line without a
                // matching item, header or unit is left out, and WITH (NOLOCK) reads without
                // waiting on locks.
                os.database.appendDbName(sb, ".dbo.LG_FFF_DD_ORFLINE L WITH (NOLOCK) INNER JOIN ");
                os.database.appendDbName(sb, ".dbo.LG_FFF_ITEMS I WITH (NOLOCK) ON I.LOGICALREF = L.STOCKREF INNER JOIN ");
                os.database.appendDbName(sb, ".dbo.LG_FFF_DD_ORFICHE F WITH (NOLOCK) ON F.LOGICALREF = L.ORDFICHEREF INNER JOIN ");
                sb.append(os.database.getDbName()).append(".dbo.LG_FFF_UNITSETL U WITH (NOLOCK) ON U.LOGICALREF = L.UOMREF ");
                // Keeps lines with LINETYPE 0 and GLOBTRANS 0 whose header LOGICALREF equals
                // orderRef, sorted by LINENO_.
                sb.append("WHERE L.LINETYPE=0 AND L.GLOBTRANS=0 AND F.LOGICALREF=");
                sb.append(orderId).append(" ORDER BY L.LINENO_");
                try {
                    JsonFetchTask task = new JsonFetchTask(os, sb.toString(), "TEMP_ORFICHEROW", true);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    task.listener = new OrderStatusLoader(os);
                } catch (Exception | OutOfMemoryError e1) { }
                break;
        }
    }

    /**
     * Arguments in order: the context object, the mode, then the data object.
     */
    public MultiActionClickListener(Object clickListener, int n, Object context) {
        mode = n;
        this.context = clickListener;
        data = context;
    }
}
