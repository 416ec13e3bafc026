/*
 * Runs after JsonFetchTask fills TEMP_SLTRANS_QUERY with serial-number rows and decides, row by
 * row, whether each serial can enter the activity's lines. activity.flagValue is the pass flag
 * shared with the activity. Rows that pass are copied into serialResults and then added through
 * LineAdder; rows that fail go into errorRows with a message. The activity then redraws its serial
 * rows and shows the errors. When no row came back on an invoice or stock slip whose TRCODE is 1,
 * the user is asked whether to define the serial code.
 */
package com.lanterex.mobile;

import android.app.AlertDialog;
import android.database.Cursor;

import app.ui.AppUtils;
import app.ui.LineAdder;
import app.ui.LinesEntryConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class QueryResultCallback implements JsonFetchTask.ResultListener {
	public final LinesEntryActivity activity;
	public final boolean allowAny;
	public final Short lineType;
	public final Short inventoryNo;
	public final String serialCode;

	public QueryResultCallback(LinesEntryActivity activity, boolean allowAny, Short lineType, Short inventoryNo, String serialCode) {
		this.activity = activity;
		this.allowAny = allowAny;
		this.lineType = lineType;
		this.inventoryNo = inventoryNo;
		this.serialCode = serialCode;
	}

	@Override
	public void onResult(boolean success) {
		LinesEntryActivity activity = this.activity;
		if (!success) return;

		Cursor cursor;
		boolean notRegistered = false;
		try {
			cursor = activity.database.queryWritable("SELECT * FROM TEMP_SLTRANS_QUERY", null);
			if (cursor.moveToFirst()) {
				do {
					// Reset for each row. The checks below may set it, and the last row's value
					// stays on the activity.
					activity.flagValue = false;
					Short lineType = this.lineType;
					boolean allowAny = this.allowAny;
					// If the line is not serial-tracked, or allowAny is set: SLSTATE 0 with
					// CHECKINVENNO -1 passes, and SLSTATE 1 passes only with allowAny. Otherwise
					// SLSTATE 1 records an error, and SLSTATE 2 records one in both cases.
					if (allowAny || !LinesEntryActivity.isSerialTracked(lineType)) {
						if (cursor.getShort(cursor.getColumnIndex("SLSTATE")) == 0
								&& cursor.getShort(cursor.getColumnIndex("CHECKINVENNO")) == -1)
							activity.flagValue = true;
						else {
							String error = "";
							if (cursor.getShort(cursor.getColumnIndex("SLSTATE")) == 1) {
								if (!allowAny) error = "Seri no daha önce giriş yapılmış.";
								else activity.flagValue = true;
							}
							if (cursor.getShort(cursor.getColumnIndex("SLSTATE")) == 2)
								error = "Seri no daha önce çıkış yapılmış.";
							if (error.length() > 0) {
								HashMap item = new HashMap();
								item.put("SLCODE", cursor.getString(cursor.getColumnIndex("SLCODE")));
								item.put("ERROR", error);
								activity.errorRows.add(item);
							}
						}
					}
					// A serial-tracked row also passes when CHECKINVENNO equals inventoryNo and
					// REMAMOUNT is positive. If it still has not passed, a second error is added,
					// so a row can log two messages.
					if (LinesEntryActivity.isSerialTracked(lineType)) {
						if (cursor.getShort(cursor.getColumnIndex("CHECKINVENNO")) == inventoryNo.shortValue()
								&& cursor.getShort(cursor.getColumnIndex("REMAMOUNT")) > 0) activity.flagValue = true;
						if (!activity.flagValue) {
							HashMap item = new HashMap();
							item.put("SLCODE", cursor.getString(cursor.getColumnIndex("SLCODE")));
							item.put("ERROR", "Uygun giriş hareketi bulunamadı.");
							activity.errorRows.add(item);
						}
					}
					// Every column of a passing row is stored as a string, keyed by its column
					// name.
					if (activity.flagValue) {
						HashMap row = new HashMap();
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							String colName = cursor.getColumnName(i);
							row.put(colName, cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i))));
						}
						activity.serialResults.add(row);
					}
					if (!cursor.moveToNext()) break;
				} while (true);
				if (activity.serialResults.size() > 0)
					try {
						// The first exception ends the loop and is swallowed, so the remaining
						// rows and the redraw are skipped.
						Iterator<HashMap> iterator = ((ArrayList<HashMap>)activity.serialResults).iterator();
						while (iterator.hasNext()) {
							HashMap row = iterator.next();
							new LineAdder(activity).add(row);
						}
						activity.renderSerialRows();
					} catch (Exception e) {}
				if (activity.errorRows.size() > 0) activity.showErrorRowsDialog();
			} else {
				// An empty result means the serial is not registered, which allows the define
				// prompt below.
				AppUtils.showToast(activity.getApplicationContext(), "Seri No kayıtlı değil.");
				notRegistered = true;
			}
		} catch (Exception e) {
			// On failure the cursor is left as is and no prompt is shown
			return;
		}
		// Any failure while closing the cursor is ignored.
		try { cursor.close(); } catch (Exception e) {}
		// Offer to define an unknown serial number on invoices and stock slips
		if (notRegistered && (activity.docType.contains("INVOICE") || activity.docType.contains("STFICHE"))
				&& OrderEnterActivity.session.getRecords().getField("TRCODE").getIntValue() == 1) {
			// "Evet" passes this callback and the serial code to LinesEntryConfirmListener, while
			// "Hayır" only dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			String serialCode = this.serialCode;
			builder.setMessage("[" + serialCode + "] Tanımlamak istermisiniz ?")
					.setPositiveButton("Evet", new LinesEntryConfirmListener(this, serialCode))
					.setNegativeButton("Hayır", null).show();
		}
	}
}
