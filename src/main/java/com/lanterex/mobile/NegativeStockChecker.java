/*
 * Decides whether ordered quantities exceed on-hand stock. Each row of a caller-supplied query
 * gives a stock's control level and on-hand amount, and the quantities of the document lines
 * matching that stock are summed and compared with it. Short stock refs are listed in the
 * activity's itemRows.
 */
package com.lanterex.mobile;

import android.database.Cursor;

import app.ledger.DocumentLines;
import app.ledger.Record;
import app.ui.AppUtils;
import app.util.CollectionFilter;

import java.util.ArrayList;
import java.util.Iterator;

public final class NegativeStockChecker {

    public final OrderEnterActivity owner;
    /**
     * This flag is set to TRUE by any shortage and is never reset here. Once one call finds a
     * shortage, later calls on the same instance also return true.
     */
    public Boolean negativeFlag;

    public NegativeStockChecker(OrderEnterActivity activity) {
        this.owner = activity;
        this.negativeFlag = Boolean.FALSE;
    }

    // Collects the stock refs whose on-hand quantity does not cover the ordered lines.
    public final boolean hasNegativeStock(String sql) {
        OrderEnterActivity activity = this.owner;
        try {
            if (activity.itemRows != null) {
                // The list is emptied up front so that it holds only this call's shortages. It
                // stays null until a shortage is found.
                activity.itemRows.clear();
            }
            Cursor cursor = activity.database.runRawQuery(sql);
            if (cursor.moveToFirst()) {
                while (true) {
                    Integer negativeStatus = cursor.getInt(cursor.getColumnIndex("NEGLEVELCTRL"));
                    Double onHandStock = cursor.getDouble(cursor.getColumnIndex("ONHAND"));
                    // Only control levels -1 and 2 are checked. Rows with any other level are
                    // skipped.
                    if (negativeStatus.equals(-1) || negativeStatus.equals(2)) {
                        // A failure while evaluating one stock row is ignored, and the scan moves
                        // on to the next row.
                        try {
                            // The predicate reads the cursor's current row, so filtering must
                            // finish before the cursor moves on.
                            Iterator iterator = CollectionFilter.filter(((DocumentLines) OrderEnterActivity.session.ledger.getField(activity.getLineTable()).getLines()).rows, new StockMatchPredicate(cursor)).iterator();
                            Double requiredQty = 0.0;
                            while (iterator.hasNext()) {
                                Record item = (Record) iterator.next();
                                // Each line adds AMOUNT times the unit ratio derived from UINFO1
                                // and UINFO2, so amount 4 at ratio 2 adds 8.
                                requiredQty += Double.valueOf(AppUtils.ratio(item.getField("UINFO1").getDoubleValue(),
                                        item.getField("UINFO2").getDoubleValue())) * item.getField("AMOUNT").getDoubleValue();
                            }

                            Double difference = 0.0;
                            if (AppUtils.isZero(onHandStock)) {
                                difference = -1 * requiredQty;
                            }
                            // Negative stock counts against the need: with -2 on hand and 0
                            // required, the difference is -2 and the stock is flagged.
                            if (onHandStock < 0) {
                                difference = -1 * (requiredQty - onHandStock);
                            }
                            // With 8 required and 5 on hand, the difference is -3 and the stock is
                            // flagged. With 5 required against 8 on hand, the difference stays 0
                            // and there is no flag.
                            if (onHandStock > 0 && requiredQty > onHandStock) {
                                difference = -1 * (requiredQty - onHandStock);
                            }

                            // Zero on hand is flagged even when nothing is required.
                            if (difference < 0 || AppUtils.isZero(onHandStock)) {
                                negativeFlag = Boolean.TRUE;
                                if (activity.itemRows == null) {
                                    activity.itemRows = new ArrayList<>();
                                }
                                activity.itemRows.add(cursor.getInt(cursor.getColumnIndex("STOCKREF")));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return negativeFlag;
    }
}
