/*
 * Click handler where kind decides how the two untyped references are cast and used. Kind 0 raises
 * a sale line's split amount, 1 opens a date picker for an invoice screen, 2 asks for confirmation
 * on an order header, and any other kind starts a route visit. Each branch casts first and second
 * to fixed types, so the constructor arguments must match the kind or the click throws
 * ClassCastException.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.AppUtils;
import com.lanterex.mobile.DatePickerListener;
import app.ui.DialogChoiceListener;

import com.lanterex.mobile.InvoiceCheckActivity;
import com.lanterex.mobile.OrderStatusActivity;
import com.lanterex.mobile.RouteActivity;

import java.util.Calendar;

public final class MultiActionClickListener2 implements View.OnClickListener {
    public final Object first;
    public final int kind;
    public final Object second;

    @Override
    public final void onClick(View view) {
        int knd = this.kind;
        Object snd = this.second;
        Object fst = this.first;
        switch (knd) {
            case 0:
                SaleLine item = (SaleLine) fst;
                TextView txtQty = (TextView) snd;
                // splitAmount is capped at amount. With amount 3 and splitAmount 2, a tap gives 3,
                // and further taps change nothing.
                if (item.splitAmount < item.amount) {
                    item.splitAmount = item.splitAmount + 1;
                    txtQty.setText(String.valueOf(item.splitAmount));
                }
                break;
            case 1:
                final InvoiceCheckActivity invoiceActivity = (InvoiceCheckActivity) fst;
                final TextView dateView = (TextView) snd;

                final Calendar vKal = Calendar.getInstance();
                // Today's year, month and day are stored on the activity and then used as the
                // picker's starting date. Calendar.MONTH is zero-based, which is the same
                // convention DatePickerDialog expects.
                invoiceActivity.filterDialogState = vKal.get(Calendar.YEAR);
                invoiceActivity.fieldCounter = vKal.get(Calendar.MONTH);
                invoiceActivity.fieldCounter2 = vKal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener vListAsc = new DatePickerListener(dateView);

                DatePickerDialog vDlgBaslangicTarih = new DatePickerDialog(invoiceActivity, vListAsc, invoiceActivity.filterDialogState, invoiceActivity.fieldCounter, invoiceActivity.fieldCounter2);
                vDlgBaslangicTarih.show();

                break;
            case 2:
                final OrderStatusActivity.OrderHeadAdapter adapter = (OrderStatusActivity.OrderHeadAdapter) fst;
                final OrderStatusActivity.OrderHead head = (OrderStatusActivity.OrderHead) snd;

                // The dialog is built on the adapter's owner. Only the positive button acts,
                // through DialogActionListener2 with action 3; the negative button just closes the
                // dialog.
                new AlertDialog.Builder(adapter.owner)
                        .setTitle("Onay")
                        .setMessage("Onaylamak istiyor musunuz?")
                        .setPositiveButton("Onay", new DialogActionListener2(adapter, 3, head)).setNegativeButton("İptal", null).show();
                break;
            default:
                RouteActivity activity = (RouteActivity) fst;
                ViewGroup row = (TableRow) snd;
                // The row's fourth cell holds a LOGICALREF, trimmed here. It is used to read the
                // card's DEFINITION_ from CLCARD, which becomes the dialog title.
                String title = activity.database.queryString("CLCARD", "DEFINITION_", "LOGICALREF=?", new String[]{((TextView) row.getChildAt(3)).getText().toString().trim()});
                // The visit dialog opens only when refreshLocation returns true. Otherwise a toast
                // asks the user to turn on device location and try again.
                if (activity.refreshLocation()) {
                    new AlertDialog.Builder(activity)
                            .setMessage(title + "\r\n\r\nZiyareti Başlat")
                            .setPositiveButton("Tamam", new DialogChoiceListener(activity, title, row, 0))
                            .setNegativeButton("Vazgeç", null).show();
                } else
                    AppUtils.showToast(activity, "Cihazın konumunu açtıktan sonra tekrar deneyiniz!");
        }
    }

    public MultiActionClickListener2(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
