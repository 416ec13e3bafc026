/*
 * Reacts to the end of a JsonFetchTask by turning data the fetch left in local tables into screen
 * rows or bookkeeping rows, with target and payload cast according to kind. The invoice-check
 * branch builds a header with a select-all checkbox and one striped, clickable row per
 * TEMP_CONTROLLED_DISPATCH record. The materials branch replaces the GNTOTST rows of every
 * STOCKREF in the source table inside one transaction and refreshes the list adapter. The
 * remaining branch reads TEMP_COUNT and, when positive, replaces the BS_TERMINAL_MESSAGES entry
 * for the table's key. When success is false only kind 0 acts, showing an offline alert.
 */
package app.ui;

import android.content.ContentValues;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.InvoiceCheckActivity;
import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.MaterialsActivity;
import com.lanterex.mobile.DispatchSearchClickListener;

import app.handlers.RowClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * JsonFetchTask.ResultListener with three uses selected by {@code kind}:
 * kind 0 populates the invoice-check result table, kind 1 recaptures the
 * warehouse totals of the listed materials, and any other kind records the
 * TEMP_COUNT record count in BS_TERMINAL_MESSAGES.
 */
public final class ResultAction implements JsonFetchTask.ResultListener {
    /**
     * Selects the branch in onResult; 0 and 1 are special and every other value takes the default
     * branch.
     */
    public final int kind;
    /**
     * Untyped so one class can serve all branches; a target or payload of the wrong type for the
     * kind throws ClassCastException in onResult.
     */
    public final Object target;
    public final Object payload;

    /**
     * The argument order is target, kind, payload, which differs from the field order.
     */
    public ResultAction(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onResult(boolean success) {
        // kind 0 expects a DispatchSearchClickListener and a TableLayout, kind 1 a
        // MaterialsActivity and a source table name, and any other kind a
        // BarposDatabase and a table name.
        switch (kind) {
            case 0: {
                DispatchSearchClickListener searchListener = (DispatchSearchClickListener) target;
                TableLayout table = (TableLayout) payload;
                InvoiceCheckActivity activity = searchListener.activity;
                if (success) {
                    new TableRow(activity);
                    TableRow header = new TableRow(activity);
                    header.setLayoutParams(new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    header.setBackgroundColor(Color.parseColor("#F5F7FA"));
                    header.setPadding(0, 12, 0, 12);
                    // The header checkbox walks the table when it changes, so it also reaches rows
                    // added after it by the loop below.
                    CheckBox selectAll = new CheckBox(activity);
                    selectAll.setChecked(false);
                    // setButtonTintList exists only from API 21, so older devices keep the default
                    // checkbox color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        selectAll.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0288D1")));
                    }
                    selectAll.setOnCheckedChangeListener(new SelectAllListener(table));
                    header.addView(selectAll);
                    // Header titles follow the row cell order: reference, date, fiche number,
                    // account title, total, document number; rows add two further cells, special
                    // code and description, that have no header.
                    InvoiceCheckActivity.addHeaderCell(activity, header, "Referans_No", 8, Gravity.START);
                    InvoiceCheckActivity.addHeaderCell(activity, header, "TAR\u0130H", 0, Gravity.START);
                    InvoiceCheckActivity.addHeaderCell(activity, header, "F\u0130\u015e NO", 0, Gravity.START);
                    InvoiceCheckActivity.addHeaderCell(activity, header, "CAR\u0130 \u00dcNVAN", 0, Gravity.START);
                    InvoiceCheckActivity.addHeaderCell(activity, header, "TUTAR", 0, Gravity.END);
                    InvoiceCheckActivity.addHeaderCell(activity, header, "BELGE NO", 0, Gravity.START);
                    table.addView(header);
                    // A null cursor shows the EINVOICE alert and leaves only the header row in the
                    // table.
                    Cursor cursor = activity.database.runRawQuery("SELECT * FROM TEMP_CONTROLLED_DISPATCH");
                    if (cursor == null) {
                        AppUtils.showAlert(activity, "Sipari\u015f tablosunda EINVOICE kontrol ediniz !!!");
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column indexes are looked up once; a missing column gives -1 and its
                        // cell gets an empty string, or 0.00 for the total, instead of failing.
                        int refIndex = cursor.getColumnIndex("Referans_No");
                        int dateIndex = cursor.getColumnIndex("Tarih");
                        int ficheNoIndex = cursor.getColumnIndex("Fis_No");
                        int titleIndex = cursor.getColumnIndex("Cari_Unvan");
                        int totalIndex = cursor.getColumnIndex("Toplam");
                        int documentNoIndex = cursor.getColumnIndex("Belge_No");
                        int specialCodeIndex = cursor.getColumnIndex("OZELKOD");
                        int descriptionIndex = cursor.getColumnIndex("ACIKLAMA1");
                        int rowIndex = 0;
                        do {
                            TableRow row = new TableRow(activity);
                            row.setLayoutParams(new TableLayout.LayoutParams(
                                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            // The tag holds the zero-based row index, which also drives the
                            // striping: row 0 white, row 1 light gray, row 2 white again.
                            row.setTag(rowIndex);
                            row.setBackgroundColor(rowIndex % 2 == 0 ? Color.parseColor("#FFFFFF")
                                    : Color.parseColor("#F5F7FA"));
                            row.setPadding(0, 16, 0, 16);
                            CheckBox rowCheck = new CheckBox(activity);
                            rowCheck.setChecked(false);
                            // The row checkbox neither takes focus nor reacts to clicks, so taps
                            // reach the row's own listener, which is handed this checkbox.
                            rowCheck.setFocusable(false);
                            rowCheck.setClickable(false);
                            row.addView(rowCheck);
                            InvoiceCheckActivity.addCell(activity, row,
                                    refIndex != -1 ? String.valueOf(cursor.getInt(refIndex)) : "", 8, Gravity.START);
                            // A formatted date longer than 10 characters keeps only its first 10,
                            // so a 16-character date-time string is cut to its date part.
                            String date = BarposDatabase.formatDate(dateIndex != -1 ? cursor.getString(dateIndex)
                                    : "", 1, 2);
                            if (date != null && date.length() >= 10) {
                                date = date.substring(0, 10);
                            }
                            InvoiceCheckActivity.addCell(activity, row, StringHelper.concat(date, " "), 0, Gravity.START);
                            // The fiche number and title views are kept so the row's click
                            // listener can read them later.
                            TextView ficheNoView = InvoiceCheckActivity.addCell(activity, row,
                                    ficheNoIndex != -1 && cursor.getString(ficheNoIndex) != null
                                    ? cursor.getString(ficheNoIndex) + " " : "", 0, Gravity.START);
                            TextView titleView = InvoiceCheckActivity.addCell(activity, row,
                                    titleIndex != -1 && cursor.getString(titleIndex) != null
                                    ? cursor.getString(titleIndex) + " " : "", 0, Gravity.START);
                            // The total is shown with two decimals in the device locale, so 1234.5
                            // appears as 1234,50 under a Turkish locale.
                            double total = totalIndex != -1 ? cursor.getDouble(totalIndex) : 0.0;
                            InvoiceCheckActivity.addCell(activity, row,
                                    String.format(Locale.getDefault(), "%.2f", total), 0, Gravity.END);
                            String documentNo;
                            if (documentNoIndex != -1 && cursor.getString(documentNoIndex) != null) {
                                documentNo = cursor.getString(documentNoIndex);
                            } else {
                                documentNo = "";
                            }
                            InvoiceCheckActivity.addCell(activity, row, documentNo, 0, Gravity.START);
                            InvoiceCheckActivity.addCell(activity, row,
                                    specialCodeIndex != -1 && cursor.getString(specialCodeIndex) != null
                                    ? cursor.getString(specialCodeIndex) + " " : "", 0, Gravity.START);
                            InvoiceCheckActivity.addCell(activity, row,
                                    descriptionIndex != -1 && cursor.getString(descriptionIndex) != null
                                    ? cursor.getString(descriptionIndex) + " " : "", 0, Gravity.START);
                            row.setOnClickListener(new RowClickListener(searchListener, row, ficheNoView, titleView,
                                    rowCheck, 1));
                            table.addView(row);
                            rowIndex++;
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // A failed fetch shows the offline alert and leaves the table as it was.
                    AppUtils.showAlert(activity, "Cihaz OFF-LINE");
                }
                break;
            }
            case 1: {
                MaterialsActivity activity = (MaterialsActivity) target;
                String sourceTable = (String) payload;
                if (success) {
                    // One transaction wraps both passes below, so the deletes and inserts are
                    // committed together.
                    SQLiteDatabase writableDatabase = activity.db.getWritableDatabase();
                    writableDatabase.beginTransaction();
                    // sourceTable is concatenated straight into the SQL, so the payload must be a
                    // plain table name.
                    Cursor cursor = activity.db.runRawQuery("SELECT * FROM " + sourceTable);
                    // The first pass deletes the GNTOTST rows of every listed STOCKREF and the
                    // second inserts the fetched rows; deleting everything first means a STOCKREF
                    // listed twice keeps both inserted rows instead of one deleting the other.
                    if (cursor.moveToFirst()) {
                        do {
                            writableDatabase.execSQL("DELETE FROM GNTOTST WHERE STOCKREF="
                                    + cursor.getInt(cursor.getColumnIndex("STOCKREF")));
                        } while (cursor.moveToNext());
                        // Rewinds the cursor so the second pass covers the same rows.
                        cursor.moveToFirst();
                        do {
                            ContentValues values = new ContentValues();
                            values.put("LOGICALREF", 0);
                            values.put("INVENNO", cursor.getDouble(cursor.getColumnIndex("INVENNO")));
                            values.put("STOCKREF", cursor.getInt(cursor.getColumnIndex("STOCKREF")));
                            values.put("ONHAND", cursor.getDouble(cursor.getColumnIndex("ONHAND")));
                            values.put("TEMPIN", cursor.getDouble(cursor.getColumnIndex("TEMPIN")));
                            values.put("TEMPOUT", cursor.getDouble(cursor.getColumnIndex("TEMPOUT")));
                            values.put("RESERVED", cursor.getDouble(cursor.getColumnIndex("RESERVED")));
                            writableDatabase.insert("GNTOTST", null, values);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    writableDatabase.setTransactionSuccessful();
                    writableDatabase.endTransaction();
                    // The list is refreshed only after the transaction has ended.
                    activity.dataAdapter.notifyDataSetChanged();
                    Toast.makeText(activity, "Listelenen Malzemelere ait ambar toplamlar\u0131 \u00e7ekildi !.. ",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                BarposDatabase activeDatabase = (BarposDatabase) target;
                String syncTable = (String) payload;

                if (success) {
                    int recordCount = 0;
                    // A failed or empty count query leaves recordCount at 0, so no message row is
                    // written.
                    try {
                        Cursor cursor = activeDatabase.queryWritable(
                                "SELECT COUNT FROM TEMP_COUNT", null);
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                recordCount = cursor.getInt(0);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (Exception readFailure) {
                        Log.e("setTotalGets", "Error reading count from TEMP_COUNT", readFailure);
                    }

                    if (recordCount > 0) {
                        // The content key is the text after the last underscore of the table name,
                        // so TEMP_ITEMS gives ITEMS; a name without an underscore is used whole,
                        // because lastIndexOf returns -1.
                        String contentKey = syncTable.substring(syncTable.lastIndexOf('_') + 1);
                        try {
                            // The earlier row for the same key is deleted before inserting, so
                            // repeated syncs replace that key's row instead of adding to it;
                            // sqlEscapeString quotes the key as an SQL literal.
                            activeDatabase.execSql("DELETE FROM BS_TERMINAL_MESSAGES WHERE CONTENT="
                                    + DatabaseUtils.sqlEscapeString(contentKey));
                            ContentValues values = new ContentValues();
                            values.put("CONTENT", contentKey);
                            values.put("STATUS", "READY");
                            // DATE_ uses the device's local time with the default locale,
                            // formatted as yyyy-MM-dd HH:mm:ss.
                            values.put("DATE_", new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                            values.put("RECORDCOUNT", recordCount);
                            activeDatabase.insertRow("BS_TERMINAL_MESSAGES", values);
                        } catch (Exception updateFailure) {
                            Log.e("setTotalGets", "Error updating BS_TERMINAL_MESSAGES for: " + contentKey, updateFailure);
                        }
                    }
                }
                break;
        }
    }

}
