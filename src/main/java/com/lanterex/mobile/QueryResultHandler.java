/*
 * Turns a finished order query into the list on screen. On success it empties orderHeads, reads
 * every row of the local TEMP_TEMPS table into OrderHead objects, and binds a fresh
 * OrderHeadAdapter over that list to the listOrders view.
 */
package com.lanterex.mobile;

import android.database.Cursor;

import app.ui.ReportUtils;

import app.ui.OrderStatusItemClickListener;

public final class QueryResultHandler implements JsonFetchTask.ResultListener {

    public final QueryClickListener owner;

    public QueryResultHandler(QueryClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean success) {
        // On failure the previous rows and adapter stay as they were.
        if (!success) return;
        OrderStatusActivity a = owner.owner;
        a.orderHeads.clear();
        Cursor cursor = a.database.runRawQuery(
            "SELECT * FROM TEMP_TEMPS");
        // moveToFirst is false for an empty table, leaving orderHeads empty so the list shows no
        // rows.
        if (cursor.moveToFirst()) {
            do {
                Integer orderRef = cursor.getInt(cursor.getColumnIndex("Referans_No"));
                cursor.getInt(cursor.getColumnIndex("CLIENTREF"));
                a.orderHeads.add(a.new OrderHead(
                    orderRef,
                    cursor.getString(cursor.getColumnIndex("Cari_Unvan")),
                    cursor.getString(cursor.getColumnIndex("Belge_No")),
                    cursor.getString(cursor.getColumnIndex("Fis_No")),
                    ReportUtils.getDouble(cursor, "Toplam"),
                    cursor.getString(cursor.getColumnIndex("Tarih")),
                    cursor.getShort(cursor.getColumnIndex("STATUS"))
                ));
            } while (cursor.moveToNext());
        }
        cursor.close();
        a.listView = a.findViewById(R.id.listOrders);
        OrderStatusActivity.OrderHeadAdapter adapter =
            a.new OrderHeadAdapter(a.orderHeads, a, R.layout.orderstatushead);
        a.listView.setAdapter(adapter);
        a.listView.setOnItemClickListener(
            new OrderStatusItemClickListener());
    }
}
