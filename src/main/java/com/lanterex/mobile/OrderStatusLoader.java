/*
 * Responds to the end of a JsonFetchTask by loading every TEMP_ORFICHEROW row into
 * OrderStatusActivity.orderLines and showing them in a modal list dialog. Nothing happens when the
 * fetch reports failure. The dialog shows the same orderLines list the activity holds, and it
 * closes only through its button or a tap on any row.
 */
package com.lanterex.mobile;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.Button;
import android.widget.ListView;

import app.ui.ReportUtils;

import app.ui.DismissDialogClickListener;
import app.ui.DismissDialogItemClickListener;

public final class OrderStatusLoader implements JsonFetchTask.ResultListener {
    public final OrderStatusActivity activity;

    public OrderStatusLoader(OrderStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        if (!success) return;

        // 1) Sipariş satırlarını modele yükle
        activity.orderLines.clear();
        // orderLines is cleared just before this query, so a repeated fetch replaces the earlier
        // rows instead of appending to them. An empty table leaves the list empty, and the dialog
        // then shows no rows.
        Cursor cursor = activity.database.queryWritable("SELECT * FROM TEMP_ORFICHEROW", null);
        if (cursor.moveToFirst()) {
            do {
                cursor.getInt(cursor.getColumnIndex("UOMREF"));
                cursor.getInt(cursor.getColumnIndex("ITEMREF"));
                cursor.getInt(cursor.getColumnIndex("LINEID"));
                // Each row becomes an OrderLine inner instance bound to the activity, built from
                // the quantity, code, name, unit, price and total columns.
                activity.orderLines.add(activity.new OrderLine(
                        ReportUtils.getDouble(cursor, "AMOUNT"),
                        ReportUtils.getDouble(cursor, "shIppedamount"),
                        cursor.getString(cursor.getColumnIndex("CODE")),
                        cursor.getString(cursor.getColumnIndex("NAME")),
                        cursor.getString(cursor.getColumnIndex("UNITCODE")),
                        cursor.getDouble(cursor.getColumnIndex("PRICE")),
                        ReportUtils.getDouble(cursor, "TOTAL")
                ));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // 2) Dialog göster
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_orderrows);
        dialog.setTitle("Sipari\u015f Sat\u0131rlar\u0131");
        // Because the dialog is not cancelable, Back does not close it; the two dismiss listeners
        // below are the only ways out.
        dialog.setCancelable(false);

        Button button = dialog.findViewById(R.id.btndialog);
        button.setOnClickListener(new DismissDialogClickListener(dialog));

        ListView listView = dialog.findViewById(R.id.lvOrderRows);
        OrderStatusActivity.OrderLineAdapter adapter =
                activity.new OrderLineAdapter(activity.orderLines, activity, R.layout.orderstatusrows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DismissDialogItemClickListener(dialog));

        dialog.show();
    }
}
