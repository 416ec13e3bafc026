/*
 * Runs the given SQL and records stock rows whose ONHAND is zero, negative or below what the
 * current sale lines hold. For each row with NEGLEVELCTRL -1 or 2, it sums the amount of the
 * ItemRegistry.items lines that CursorRowPredicate accepts for that row and compares the sum with
 * ONHAND. Each such row adds a StockLine of STOCKREF and ONHAND to activity.negativeStockItems,
 * and collect returns true once any is added; errors are swallowed.
 */
package com.lanterex.mobile.FastPos;

import android.database.Cursor;

import app.ui.AppUtils;

import app.core.ItemRegistry;

import app.handlers.CursorRowPredicate;
import app.handlers.SaleLine;

import app.util.CollectionFilter;

import java.util.ArrayList;
import java.util.Iterator;

public final class NegativeStockCollector {
    public final FastActivity activity;
    public Boolean result;

    public final boolean collect(String sql)
    {
        FastActivity activity = this.activity;

        try {
            // The list is emptied first so entries from an earlier call do not remain; it is
            // created only when a first entry is added.
            if (activity.negativeStockItems != null) {
                activity.negativeStockItems.clear();
            }

            Cursor rowSet = activity.database.runRawQuery(sql);

            if (rowSet.moveToFirst()) {
                do {
                    Integer columnIndex = rowSet.getInt(rowSet.getColumnIndex("NEGLEVELCTRL"));
                    double columIndex2 = rowSet.getDouble(rowSet.getColumnIndex("ONHAND"));

                    // Other control levels are skipped; continue in a do-while still runs
                    // moveToNext in the loop condition.
                    if (!columnIndex.equals(-1) && !columnIndex.equals(2)) {
                        continue;
                    }

                    try {
                        CursorRowPredicate filterParam = new CursorRowPredicate(rowSet, 0);
                        Iterator iterator = CollectionFilter.filter(ItemRegistry.items, filterParam).iterator();
                        double totalAmount = 0.0D;

                        while (iterator.hasNext())
                        {
                            totalAmount += ((SaleLine) iterator.next()).amount;
                        }

                        // warningLevel is minus the shortfall. Examples: ONHAND 5 with 7 in the
                        // sale gives -2 and is recorded, ONHAND 5 with 4 gives 0 and is skipped,
                        // ONHAND -2 with 3 gives -5. A zero ONHAND is recorded whatever the total.
                        double warningLevel = 0.0D;

                        if (AppUtils.isZero(columIndex2)) {
                            warningLevel = totalAmount * (-1.0D);
                        }

                        if (columIndex2 < 0.0D) {
                            warningLevel = (totalAmount - columIndex2) * (-1.0D);
                        }

                        if (columIndex2 > 0.0D && totalAmount > columIndex2) 
                        {
                            warningLevel = (totalAmount - columIndex2) * (-1.0D);
                        }

                        if (warningLevel >= 0.0D && !AppUtils.isZero(columIndex2)) {
                            continue;
                        }

                        // result is only set to true in this class, so a later call on the same
                        // instance still returns true once an earlier one recorded a line.
                        this.result = true;

                        if (activity.negativeStockItems == null) {
                            activity.negativeStockItems = new ArrayList<>();
                        }

                        activity.negativeStockItems.add(new FastActivity.StockLine(rowSet.getInt(rowSet.getColumnIndex("STOCKREF")), columIndex2));
                    } catch (Exception ignored) {
                    }
                } while (rowSet.moveToNext());
            }

            rowSet.close();
        } catch (Exception ignored) {
        }
        return result;
    }

    public NegativeStockCollector(FastActivity activity) {
        this.activity = activity;
        this.result = false;
    }
}
