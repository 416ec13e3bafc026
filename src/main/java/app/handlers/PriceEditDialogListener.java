/*
 * Handles the OK button of the sale-line input dialogs, and mode selects what the typed number
 * changes. Mode 0 sets the line amount and shows it in the amount field. Mode 1 sets the line
 * price after checking the salesman's price-change right and the limits of the best matching price
 * list row. Any other mode sets the amount and shows it on the weighted button. Each path writes
 * to the shared ItemRegistry.items at position and asks the activity to refresh through the
 * adapter's PosCallbacks listener.
 */
package app.handlers;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import app.core.ItemRegistry;
import app.ui.AppUtils;
import app.ui.ReportUtils;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.FastPos.FastAdapter;
import com.lanterex.mobile.HomeActivity;

public final class PriceEditDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final FastAdapter adapter;
    public final EditText input;
    public final int position;
    public final FastAdapter.FastViewHolder itemHolder;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
        // Mode 0 is the amount path, mode 1 the price path, and any other value the
        // weighted-amount path.
        switch (this.mode) {
            case 0: {
                this.adapter.getClass();
                // Empty, non-positive or non-numeric input is ignored without a message.
                if (!this.input.getText().toString().isEmpty() && Double.valueOf(this.input.getText().toString()).doubleValue() > 0.0) {
                    // Amounts keep 3 decimal places.
                    Double amount = ReportUtils.roundTo(Double.valueOf(this.input.getText().toString()), 3);
                    // position must still index the same line in ItemRegistry.items as when the
                    // dialog opened.
                    ItemRegistry.items.get(this.position).amount = amount;
                    if (this.adapter.listener != null) {
                        PosCallbacks listener = (PosCallbacks) this.adapter.listener;
                        int df = FastActivity.DEFAULT_VALUE;
                        listener.activity.refreshScreen();
                    }
                    // The row is updated directly as well as through the refresh.
                    this.itemHolder.amount.setText(amount.toString());
                    break;
                }
                break;
            }
            case 1: {
                this.adapter.getClass();
                String cardCode = HomeActivity.currentSalesman.code;
                BarposDatabase db = this.adapter.database;
                String errMsg = "";
                // Without right 33, the price is not changed and the message is shown by the toast
                // after the branches.
                if (!db.hasRight(cardCode, 33)) {
                    errMsg = "Fiyat Değiştirmr Yetkiniz Bulunmamaktadır. !!!";
                } else if (this.input.getText().toString().isEmpty()) {
                    // Empty input closes the dialog without a toast, unlike the other price
                    // rejections.
                    return;
                } else {
                    SaleLine entry = ItemRegistry.items.get(this.position);
                    // Prices keep 2 decimal places.
                    Double val = ReportUtils.roundTo(Double.valueOf(this.input.getText().toString()), 2);
                    if (val.doubleValue() > 0.0) {
                        // Work value 27, when set, limits the search to price rows of that
                        // PRIORITY.
                        String operation = db.getWorkValue(27);
                        String baseWhere = "PTYPE=2 AND CARDREF=" + entry.itemRef + " ";
                        if (operation.length() != 0) {
                            baseWhere += " AND PRIORITY=" + operation + " ";
                        } else {
                            baseWhere += " ";
                        }
                        // Access keys 124 for the salesman, when present, limit the rows to those
                        // CYPHCODE values.
                        String cyphCodes = db.getAccessKeys(124, HomeActivity.currentSalesman.userId);
                        if (cyphCodes.length() != 0) {
                            baseWhere += " AND (CYPHCODE IN (" + cyphCodes + ") ) ";
                        }
                        int priceRef = 0;
                        Cursor priceCursor = null;
                        try {
                            // Takes the LOGICALREF of the highest-priced matching row. When no row
                            // matches, priceRef stays 0 and no limit check runs.
                            priceCursor = db.queryWritable("SELECT LOGICALREF, max(PRICE) AS PRICE FROM PRCLIST WHERE " + baseWhere + " GROUP BY LOGICALREF ORDER BY PRICE DESC LIMIT 1", null);
                            if (priceCursor.moveToFirst()) {
                                priceRef = priceCursor.getInt(priceCursor.getColumnIndex("LOGICALREF"));
                            }
                        } finally {
                            if (priceCursor != null) {
                                priceCursor.close();
                            }
                        }
                        if (priceRef != 0) {
                            Short alterType = db.queryShort("PRCLIST", "PRCALTERTYP1", "LOGICALREF=?", new String[]{String.valueOf(priceRef)});
                            Double alterLimit = db.queryDouble("PRCLIST", "PRCALTERLMT1", "LOGICALREF=?", new String[]{String.valueOf(priceRef)});
                            // Limits apply only when both the type and a non-zero limit are
                            // stored.
                            if (alterType != null && alterLimit != null && alterLimit.doubleValue() != 0.0) {
                                double orig = db.queryDouble("PRCLIST", "PRICE", "LOGICALREF=?", new String[]{String.valueOf(priceRef)});
                                // Raising the price never fails a limit. Type 1 is an absolute
                                // limit: with an original of 100 and a limit of 10, 89 fails
                                // (89+10 < 100) but 90 passes.
                                if (val.doubleValue() >= orig || alterType.shortValue() != 1) {
                                    // Type 0 is a percentage limit: with an original of 100 and a
                                    // limit of 10, 85 is a 15% cut and fails, while 90 is a 10%
                                    // cut and passes. Other types are not checked.
                                    if (val.doubleValue() < orig && alterType.shortValue() == 0) {
                                        errMsg = ((orig - val.doubleValue()) / orig) * 100.0d > alterLimit.doubleValue() ? "Fiyat Değiştirme Limiti Aşıldı!" : "";
                                    }
                                } else {
                                    errMsg = val.doubleValue() + alterLimit.doubleValue() < orig ? "Fiyat Değiştirme Limiti Aşıldı!" : "";
                                }
                            }
                        }
                        // On success, the method returns before the toast, so no message appears.
                        if (errMsg.isEmpty()) {
                            entry.price = val;
                            if (this.adapter.listener != null) {
                                PosCallbacks listener = (PosCallbacks) this.adapter.listener;
                                int df = FastActivity.DEFAULT_VALUE;
                                listener.activity.refreshScreen();
                            }
                            this.itemHolder.unitPrice.setText(val.toString());
                            return;
                        }
                    } else {
                        // A price of zero or below is rejected with its own message.
                        errMsg = "Fiyat 0 Tl olamaz";
                    }
                }
                // Reached only when errMsg holds a rejection message.
                AppUtils.showToast(this.adapter.context, errMsg);
                break;
            }
            default: {
                this.adapter.getClass();
                // Same as mode 0, except that the result is written to the weighted button.
                if (!this.input.getText().toString().isEmpty() && Double.valueOf(this.input.getText().toString()).doubleValue() > 0.0) {
                    Double weightedAmount = ReportUtils.roundTo(Double.valueOf(this.input.getText().toString()), 3);
                    ItemRegistry.items.get(this.position).amount = weightedAmount;
                    if (this.adapter.listener != null) {
                        PosCallbacks weightedListener = (PosCallbacks) this.adapter.listener;
                        int weightedDefault = FastActivity.DEFAULT_VALUE;
                        weightedListener.activity.refreshScreen();
                    }
                    this.itemHolder.weightedButton.setText(weightedAmount.toString());
                    break;
                }
                break;
            }
        }
        } catch (NumberFormatException e) {
            // Text that is not a number is ignored, as empty input is.
        }
    }

    public PriceEditDialogListener(FastAdapter adapter, EditText input, int position, View view, FastAdapter.FastViewHolder itemHolder, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.input = input;
        this.position = position;
        this.itemHolder = itemHolder;
    }
}
