/*
 * Opens a characteristic picker dialog for the materials screen when a button is clicked. Each
 * click reads LOGICALREF and CODE rows from CHARCODE into a first spinner that starts with a blank
 * entry, and wires a second spinner through CharValSpinnerListener. A fresh JSON object and JSON
 * array are made per click and shared by that listener and SelectionConfirmListener, so choices
 * made in one dialog reach its "Uygula" button but not a later dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.CodeLabel;

import com.lanterex.mobile.MaterialsActivity;

public final class CharCodeClickListener implements View.OnClickListener {
    public final MaterialsActivity activity;
    public final TableLayout table;
    public final Button button;

    @Override
    public final void onClick(View clicked) {
        final MaterialsActivity activity = this.activity;
        TableLayout sourceTable = this.table;
        // Wraps the activity and source table and is passed to both the spinner listener and the
        // confirm listener.
        MaterialsTableHolder state = new MaterialsTableHolder(activity, sourceTable);
        Button button = this.button;
        // The button's tag must be a Byte or null; any other type throws ClassCastException here.
        Byte codeType = (Byte) button.getTag();

        org.json.JSONObject jSONObject = new org.json.JSONObject();
        org.json.JSONArray selectedValues = new org.json.JSONArray();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Add custom view
        TableLayout view = new TableLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(params);
        view.setGravity(128);
        view.setPadding(2, 2, 2, 2);
        final TextView textView = new TextView(activity);
        textView.setText("Özellik Seçim");
        textView.setPadding(40, 40, 40, 40);
        textView.setGravity(17);
        textView.setTextSize(20.0f);
        TextView textView2 = new TextView(activity);
        textView2.setText("Özellik Kodu");
        Spinner spinner1 = new Spinner(activity);
        Spinner spinner2 = new Spinner(activity);


        SQLiteOpenHelper db = activity.db;

        CodeLabel[] codeLabelArr;
        // Runs on the calling thread, the UI thread for a click; the cursor is closed in finally
        // even if reading fails.
        Cursor query = db.getReadableDatabase().rawQuery("SELECT LOGICALREF, CODE FROM CHARCODE", null);
        try {
            Object[] objArr = new CodeLabel[query.getCount()];
            // One slot more than the row count: index 0 holds a blank CodeLabel with code 0 and
            // rows fill indexes 1 upward, so an empty table still gives a one-item spinner.
            codeLabelArr = new CodeLabel[query.getCount() + 1];
            CodeLabel storageLabel = new CodeLabel(0, "");
            codeLabelArr[0] = storageLabel;

            if (query.moveToFirst()) {
                int i = 1;
                do {
                    int intVal = query.getInt(0);
                    String strVal = query.getString(1);
                    CodeLabel storageLabel2 = new CodeLabel(intVal, strVal);
                    codeLabelArr[i] = storageLabel2;
                    i++;
                } while (query.moveToNext());
            }
        } finally {
            query.close();
        }

        ArrayAdapter<CodeLabel> arrayAdapter = new ArrayAdapter<>(
                activity,
                android.R.layout.simple_spinner_item,
                codeLabelArr);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(arrayAdapter);

        spinner1.setOnItemSelectedListener(
                new com.lanterex.mobile.CharValSpinnerListener(
                        state,
                        jSONObject,
                        codeType,
                        spinner2,
                        selectedValues
                )
        );

        TableRow tableRow = new TableRow(activity);
        tableRow.addView(textView2);
        tableRow.addView(spinner1);
        view.addView(tableRow);

        TextView textView3 = new TextView(activity);
        textView3.setText("Özellik Değeri");
        TableRow tableRow2 = new TableRow(activity);
        tableRow2.addView(textView3);
        tableRow2.addView(spinner2);
        view.addView(tableRow2);

        builder.setView(view);
        builder.setCustomTitle(textView);
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);

        // The confirm listener gets the same state, JSON object and array that the spinner
        // listener fills; the cancel listener gets only the dialog's table view.
        SelectionConfirmListener onClickListener = new SelectionConfirmListener(state, view, selectedValues, jSONObject, codeType);
        builder.setPositiveButton("Uygula", onClickListener);

        ClearTableListener dialogInterface = new ClearTableListener(view);
        builder.setNegativeButton("Vazgeç", dialogInterface);
        AlertDialog create = builder.create();
        create.show();
    }

    public CharCodeClickListener(MaterialsActivity materialsActivity, TableLayout sourceTable, Button button) {
        this.activity = materialsActivity;
        this.table = sourceTable;
        this.button = button;
    }
}
