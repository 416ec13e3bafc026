/*
 * Once the fetch task reports success, reads the fetched orders from the local ORFICHE_TEMPS table
 * and adds one clickable row per order to the search listener's table. Each row shows the fiche
 * number, date and total, keeps the order ref, salesman ref and payment ref in hidden columns, and
 * ends in a checked box. All rows share one selection holder, so clicking a row recolors only the
 * previously selected one.
 */
package com.lanterex.mobile;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.ReportUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class OrderRowPopulator implements JsonFetchTask.ResultListener {
    public final SearchClickListener owner;

    public OrderRowPopulator(SearchClickListener searchClickListener) {
        this.owner = searchClickListener;
    }

    @Override
    public final void onResult(boolean z) {
        // A failed fetch adds nothing and leaves the table as it is.
        if (z) {
            SearchClickListener search = this.owner;
            // The shared holder starts with an unattached placeholder row, so the first click
            // recolors that placeholder rather than a table row.
            final TableRow[] tableRowArr = new TableRow[]{new TableRow(search.activity)};
            OrderEnterActivity activity = this.owner.activity;
            Cursor orderEntryCursor = this.owner.activity.database.runRawQuery("SELECT * FROM ORFICHE_TEMPS");
            if (orderEntryCursor.moveToFirst()) {
                // Tracks the last background color. Starting from black makes the first row dark
                // gray, the second black, and so on.
                int i = Color.BLACK;
                do {
                    TableRow row = new TableRow(activity);
                    row.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                    row.setOnClickListener(new RowSelectListener(tableRowArr));
                    if (i == Color.BLACK) {
                        row.setBackgroundColor(Color.DKGRAY);
                        i = Color.DKGRAY;
                    } else {
                        row.setBackgroundColor(Color.BLACK);
                        i = Color.BLACK;
                    }
                    String sb;
                    TextView tvRefNo = new TextView(activity);
                    // This column is kept GONE, so it takes no space but stays as the row's first
                    // child. Like the other texts it ends in a space, so 42 becomes "42 ".
                    sb = orderEntryCursor.getInt(orderEntryCursor.getColumnIndex("Referans_No")) +
                            " ";
                    tvRefNo.setText(sb);
                    tvRefNo.setVisibility(View.GONE);
                    tvRefNo.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0f));
                    row.addView(tvRefNo);
                    TextView tvFicheNo = new TextView(activity);
                    sb = orderEntryCursor.getString(orderEntryCursor.getColumnIndex("Fis_No")) + " ";
                    tvFicheNo.setText(sb);
                    tvFicheNo.setTextColor(Color.WHITE);
                    tvFicheNo.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0f));
                    row.addView(tvFicheNo);
                    TextView tvDate = new TextView(activity);
                    try {
                        // Converts the stored year-month-day text into day/month/year for display.
                        // If parsing fails, the stack trace is printed and the date cell stays
                        // empty.
                        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        sb = displayFormat.format(dbFormat.parse(orderEntryCursor.getString(orderEntryCursor.getColumnIndex("Tarih")))) + " ";
                        tvDate.setText(sb);
                    } catch (ParseException parseException) {
                        parseException.printStackTrace();
                    }
                    tvDate.setTextColor(Color.WHITE);
                    tvDate.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0f));
                    row.addView(tvDate);
                    TextView tvAmount = new TextView(activity);
                    // Unlike the other cells, the total gets no trailing space.
                    tvAmount.setText(String.valueOf(ReportUtils.formatMoney(Double.valueOf(orderEntryCursor.getDouble(orderEntryCursor.getColumnIndex("Toplam"))))));
                    tvAmount.setTextColor(Color.WHITE);
                    tvAmount.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0f));
                    row.addView(tvAmount);
                    TextView tvSalesmanRef = new TextView(activity);
                    sb = orderEntryCursor.getInt(orderEntryCursor.getColumnIndex("SALESMANREF")) +
                            " ";
                    tvSalesmanRef.setText(sb);
                    tvSalesmanRef.setVisibility(View.GONE);
                    tvSalesmanRef.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0f));
                    row.addView(tvSalesmanRef);
                    TextView tvPayDef = new TextView(activity);
                    sb = orderEntryCursor.getInt(orderEntryCursor.getColumnIndex("PAYDEFREF")) + " ";
                    tvPayDef.setText(sb);
                    tvPayDef.setVisibility(View.GONE);
                    tvPayDef.setLayoutParams(new TableRow.LayoutParams(-1, -2, 1.0f));
                    row.addView(tvPayDef);
                    CheckBox cb = new CheckBox(activity);
                    // The box starts checked for every order.
                    cb.setChecked(true);
                    row.addView(cb);
                    // Rows are appended in cursor order. The search emptied the table before
                    // starting the fetch.
                    this.owner.table.addView(row);
                } while (orderEntryCursor.moveToNext());
            }
            orderEntryCursor.close();
        }
    }
}
