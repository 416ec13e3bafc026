/*
 * After a successful fetch, copies each row of the local ORFLINE_TEMPS table that the document
 * lacks into the session ledger as a new stock line, followed by one LINETYPE 2 line per child row
 * linked through PARENTLNREF, then calls onRestart on the owning activity. Rows already matched on
 * the STLINE field, and rows whose LINETYPE is neither 0 nor 5, are skipped. New lines go to the
 * field named by activity.getLineTable(). The quantity comes from WAIT unless zeroWait clears it.
 */
package com.lanterex.mobile;

import android.database.Cursor;

import app.util.CollectionFilter;
import app.ledger.DocumentLines;
import app.ledger.Record;
import app.ui.ReportUtils;

public final class OfflineTempsSyncListener implements JsonFetchTask.ResultListener {
    public final ActivityRef owner;
    /**
     * Unboxed on every row copied, so it must not be null.
     */
    public final Boolean zeroWait;

    @Override
    public void onResult(boolean success) {
        // A failed fetch leaves the document unchanged and restarts nothing.
        if (success) {
            OrderEnterActivity activity = this.owner.activity;
            Cursor offlineTemps = activity.database.runRawQuery("SELECT * FROM ORFLINE_TEMPS");
            if (offlineTemps.moveToFirst()) {
                do {
                    // The predicate reads the cursor's current row, so this lookup must run before
                    // the cursor moves.
                    Record matchingItem = (Record) CollectionFilter.findFirst(
                            ((DocumentLines) OrderEnterActivity.session.ledger.getField("STLINE").getLines()).rows,
                            new MatchOrderLinePredicate(offlineTemps));
                    // continue in a do-while still evaluates moveToNext, so skipped rows advance
                    // normally.
                    if (matchingItem != null || (offlineTemps.getShort(offlineTemps.getColumnIndex("LINETYPE")) != 0 && offlineTemps.getShort(offlineTemps.getColumnIndex("LINETYPE")) != 5)) {
                        continue;
                    }
                    double qty = offlineTemps.getDouble(offlineTemps.getColumnIndex("WAIT"));
                    // Order matters: zeroWait clears the quantity, then work value 104 equal to
                    // EVET restores WAIT, so with both set a WAIT of 4 still gives an AMOUNT of 4.
                    if (this.zeroWait.booleanValue()) {
                        qty = 0.0d;
                    }
                    if (activity.database.hasWorkValue(104, "EVET")) {
                        qty = offlineTemps.getDouble(offlineTemps.getColumnIndex("WAIT"));
                    }
                    try {
                        DocumentLines stline = (DocumentLines) OrderEnterActivity.session.ledger.getField(activity.getLineTable()).getLines();
                        // Each write below targets rows.length - 1, the row just appended.
                        stline.insertRow(null);
                        stline.getRow(stline.rows.length - 1).getField("STOCKREF").setValue(offlineTemps.getInt(offlineTemps.getColumnIndex("STOCKREF")));
                        if (activity.docType.contains("ORFICHE")) {
                            // Only documents whose type contains ORFICHE get DORESERVE: 1 when
                            // work message 46 reads EVET after trimming, else 0.
                            stline.getRow(stline.rows.length - 1).getField("DORESERVE").setValue(activity.database.queryString("BS_TERMINAL_WORKINFO", activity.database.getWorkValueColumn(), "MESSAGE_NUM=?", new String[]{"46"}).trim().equals("EVET") ? 1 : 0);
                        }
                        stline.getRow(stline.rows.length - 1).getField("LINETYPE").setValue(0);
                        stline.getRow(stline.rows.length - 1).getField("GLOBTRANS").setValue(0);
                        double price = offlineTemps.getDouble(offlineTemps.getColumnIndex("PRICE"));
                        // A VAT-inclusive price is converted to net at 2 places: 118.00 at VAT 18
                        // gives 118 / 1.18 = 100.00.
                        if (offlineTemps.getInt(offlineTemps.getColumnIndex("VATINC")) == 1) {
                            price = ReportUtils.roundTo(price / ((offlineTemps.getDouble(offlineTemps.getColumnIndex("VAT")) + 100.0d) / 100.0d), 2);
                        }
                        stline.getRow(stline.rows.length - 1).getField("AMOUNT").setValue(qty);
                        stline.getRow(stline.rows.length - 1).getField("PRICE").setValue(price);
                        // TOTAL uses the net price and the possibly zeroed quantity: 3 units at
                        // 100.00 give 300.00.
                        stline.getRow(stline.rows.length - 1).getField("TOTAL").setValue(qty * price);
                        stline.getRow(stline.rows.length - 1).getField("VAT").setValue(offlineTemps.getDouble(offlineTemps.getColumnIndex("VAT")));
                        stline.getRow(stline.rows.length - 1).getField("USREF").setValue(offlineTemps.getInt(offlineTemps.getColumnIndex("USREF")));
                        stline.getRow(stline.rows.length - 1).getField("UOMREF").setValue(offlineTemps.getInt(offlineTemps.getColumnIndex("UOMREF")));
                        stline.getRow(stline.rows.length - 1).getField("UINFO1").setValue(offlineTemps.getDouble(offlineTemps.getColumnIndex("UINFO1")));
                        stline.getRow(stline.rows.length - 1).getField("UINFO2").setValue(offlineTemps.getDouble(offlineTemps.getColumnIndex("UINFO2")));
                        stline.getRow(stline.rows.length - 1).getField("ORDFICHEREF").setValue(offlineTemps.getInt(offlineTemps.getColumnIndex("ORDFICHEREF")));
                        // The temp row's LOGICALREF becomes ORDTRANSREF, the value
                        // MatchOrderLinePredicate compares on a later sync.
                        stline.getRow(stline.rows.length - 1).getField("ORDTRANSREF").setValue(offlineTemps.getInt(offlineTemps.getColumnIndex("LOGICALREF")));
                        stline.getRow(stline.rows.length - 1).getField("VARIANTREF").setValue(offlineTemps.getInt(offlineTemps.getColumnIndex("VARIANTREF")));
                        // Each optional text field has its own try, so a missing column skips only
                        // that value.
                        try {
                            stline.getRow(stline.rows.length - 1).getField("SPECODE").setValue(offlineTemps.getString(offlineTemps.getColumnIndex("SPECODE")));
                        } catch (Exception e) {
                        }
                        try {
                            stline.getRow(stline.rows.length - 1).getField("DELVRYCODE").setValue(offlineTemps.getString(offlineTemps.getColumnIndex("DELVRYCODE")));
                        } catch (Exception e2) {
                        }
                        try {
                            // Each child row whose PARENTLNREF equals this row's LOGICALREF
                            // becomes a line right after its parent with stock reference 0,
                            // LINETYPE 2 and only DISCPER copied; an error here is swallowed and
                            // the parent line stays.
                            Cursor addTemps = activity.database.queryWritable("SELECT * FROM ORFLINE_TEMPS WHERE PARENTLNREF=?", new String[]{String.valueOf(offlineTemps.getInt(offlineTemps.getColumnIndex("LOGICALREF")))});
                            if (addTemps.moveToFirst()) {
                                do {
                                    stline.insertRow(null);
                                    stline.getRow(stline.rows.length - 1).getField("STOCKREF").setValue(0);
                                    stline.getRow(stline.rows.length - 1).getField("CALCTYPE").setValue(0);
                                    stline.getRow(stline.rows.length - 1).getField("LINETYPE").setValue(2);
                                    stline.getRow(stline.rows.length - 1).getField("GLOBTRANS").setValue(0);
                                    stline.getRow(stline.rows.length - 1).getField("DISCPER").setValue(addTemps.getDouble(addTemps.getColumnIndex("DISCPER")));
                                } while (addTemps.moveToNext());
                            }
                            addTemps.close();
                        } catch (Exception e3) {
                        }
                    } catch (Exception e4) {
                        // An error partway leaves the partly filled line in the document; the loop
                        // goes on to the next row.
                        e4.printStackTrace();
                    }
                } while (offlineTemps.moveToNext());
            }
            offlineTemps.close();
            activity.onRestart();
        }
    }

    public OfflineTempsSyncListener(ActivityRef activityRef, Boolean zeroWait2) {
        this.owner = activityRef;
        this.zeroWait = zeroWait2;
    }
}
