/*
 * When a characteristic is picked in the first spinner, its code, its label and the line number
 * are written into the shared params object. The listener then loads that characteristic's values
 * from the local CHARVAL table into the second spinner and gives that spinner a new listener. The
 * new listener appends each non-blank value the user picks to the shared selections array, which
 * is emptied whenever the characteristic changes. Both listeners ignore code 0, which marks the
 * blank first entry.
 */
package com.lanterex.mobile;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.core.CodeLabel;
import app.ui.MaterialsTableHolder;
import app.ui.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CharValSpinnerListener implements AdapterView.OnItemSelectedListener {
	public final MaterialsTableHolder screen;
	public final JSONObject params;
	public final Byte lineNo;
	public final Spinner spinner;
	public final JSONArray selections;

	public CharValSpinnerListener(MaterialsTableHolder screen, JSONObject params, Byte lineNo, Spinner spinner, JSONArray selections) {
		this.screen = screen;
		this.params = params;
		this.lineNo = lineNo;
		this.spinner = spinner;
		this.selections = selections;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			CodeLabel option = (CodeLabel) parent.getAdapter().getItem(position);
			// Code 0 is the blank placeholder entry, so picking it leaves params as it was.
			if (option.code != 0) {
				this.params.put("ID", option.code);
				this.params.put("CODE", option.label);
				this.params.put("SIRANO", this.lineNo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MaterialsActivity activity = this.screen.activity;
		CodeLabel selected = (CodeLabel) parent.getAdapter().getItem(position);
		Spinner spinnerRef = this.spinner;
		final JSONArray selectionsRef = this.selections;
		// Rows are ordered by VALNO, so the values appear in that order after the blank entry.
		String query = StringHelper.concat("SELECT LOGICALREF, CODE FROM CHARVAL WHERE CHARCODEREF=" + String.valueOf(selected.code), " ORDER BY VALNO");
		SQLiteOpenHelper db = activity.db;
		CodeLabel[] options;
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().rawQuery(query, null);
			options = new CodeLabel[cursor.getCount()];
			// First entry is an empty choice
			CodeLabel[] expanded = new CodeLabel[options.length + 1];
			expanded[0] = new CodeLabel(0, "");
			if (cursor.moveToFirst()) {
				// Rows fill slots from 1 upward. With 3 rows the array becomes [blank, r1, r2,
				// r3], length 4.
				int idx = 1;
				do {
					int code = cursor.getInt(0);
					String label = cursor.getString(1);
					expanded[idx] = new CodeLabel(code, label);
					idx++;
				} while (cursor.moveToNext());
			}
			options = expanded;
		} finally {
			// The cursor is closed in finally, so it is released even when the query throws.
			if (cursor != null) cursor.close();
		}
		final ArrayAdapter<CodeLabel> adapter = new ArrayAdapter<CodeLabel>(activity, android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Earlier value picks belong to the previous characteristic, so the shared array is
		// emptied before the new list is shown.
		clearSelections(selectionsRef);
		spinnerRef.setAdapter(adapter);
		spinnerRef.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				try {
					CodeLabel codeLabel = (CodeLabel) adapter.getItem(pos);
					if (codeLabel.code != 0) {
						JSONObject obj = new JSONObject();
						obj.put("ID", codeLabel.code);
						obj.put("CODE", codeLabel.label);
						// Every non-blank pick is appended. Picking the same value twice adds it
						// twice, and nothing is removed until the characteristic changes.
						selectionsRef.put(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Removes from the last index down to 0 so the remaining indexes do not shift while the loop
	 * runs.
	 */
	private static void clearSelections(JSONArray arr) {
		for (int i = arr.length() - 1; i >= 0; i--) {
			arr.remove(i);
		}
	}
}
