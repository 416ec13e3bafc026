package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.t0;
import app.core.CodeLabel;
import app.core.ColumnSpec;
import app.core.Metrics;
import app.ledger.DocumentPoster;
import ui.AlertHelper;
import app.ui.NoOpDialogListener;
import app.ui.ReportUtils;
import app.ui.ResultCallback;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
    public static DocumentPoster session;
    public BarposDatabase database;

    public int cardRef = 0;
    public int cardRef2 = 0;
    public int lineCount = 0;
    public Integer amountRef;
    public Integer customerRef;
    public int selectedIndex = 0;
    public ArrayList itemRows;
    public String currencyCode;
    public Integer currencyId;
    public EditText balanceField;
    public EditText descriptionField;
    public String docType;
    public EditText reportRateField;

    public Short documentType;
    public boolean overdueCleared = false;
    public boolean autoAddLine = false;
    public EditText codeInput;
    public Metrics orderTotals;
    public LineSelector overdueRule;
    public boolean loading = false;
    public boolean reversed = false;
    public boolean saved;
    public boolean editable;

    /**
     * Sets up the currency and rate section. A new document takes its defaults from the database.
     * When loading, the values come from session.ledger instead.
     */
    public final void initForm() {
        ((EditText) findViewById(R.id.et27)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateDiscountTotals();
                }
                // Returning false leaves the keyboard's own Done handling in place after the
                // totals update.
                return false;
            }
        });
        ((EditText) findViewById(R.id.et28)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateDiscountTotals();
                }
                return false;
            }
        });

        ((EditText) findViewById(R.id.et30)).setEnabled(false);
        ((EditText) findViewById(R.id.et29)).setEnabled(false);

        orderTotals = new Metrics();
        orderTotals.id = 0;
        orderTotals.x = 0.0;
        orderTotals.y = 0.0;
        orderTotals.width = 0.0;
        orderTotals.height = 0.0;

        ((RadioButton) findViewById(R.id.rbgenel1)).setChecked(false);
        ((RadioButton) findViewById(R.id.rbgenel2)).setChecked(true);
        ((RadioButton) findViewById(R.id.rbgenel3)).setChecked(false);

        ((RadioButton) findViewById(R.id.rbline1)).setChecked(true);
        ((RadioButton) findViewById(R.id.rbline2)).setChecked(false);
        ((RadioButton) findViewById(R.id.rbline3)).setChecked(false);

        ((EditText) findViewById(R.id.et26)).setEnabled(false);

        int reportCurrency = 2;
        BarposDatabase db = database;
        Short perrepCurr = db.queryShort("L_CAPIPERIOD", "PERREPCURR", "NR=? AND FIRMNR=?", new String[]{String.valueOf(db.getPeriodNumber()), String.valueOf(db.getFirmNumber())});
        // PERREPCURR 160 or 53 switches the form to reportCurrency 1. That locks the report-rate
        // fields, rbgenel1 and rbline2.
        if (perrepCurr.shortValue() == 160 || perrepCurr.shortValue() == 53) {
            reportCurrency = 1;
        }
        if (reportCurrency == 1) {
            ((EditText) findViewById(R.id.et27)).setEnabled(false);
            ((EditText) findViewById(R.id.et30)).setEnabled(false);

            ((RadioButton) findViewById(R.id.rbgenel1)).setEnabled(false);
            ((RadioButton) findViewById(R.id.rbline2)).setEnabled(false);
            ((RadioButton) findViewById(R.id.rbgenel2)).setChecked(true);
            ((EditText) findViewById(R.id.et29)).setEnabled(false);
        }

        Spinner currencySpinner = findViewById(R.id.sp8);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, database.getLookupOptions(8, Integer.valueOf(HomeActivity.settings.filterId)));
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(arrayAdapter);

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                currencyId = ((CodeLabel) adapterView.getAdapter().getItem(i)).code;
                // Rate for the chosen currency on the date in textTarih (dd/MM/yyyy). If the date
                // does not parse, et28 keeps its previous text.
                try {
                    ((EditText) findViewById(R.id.et28)).setText(String.valueOf(database.getExchangeRate(currencyId, new SimpleDateFormat("dd/MM/yyyy").parse(((TextView) findViewById(R.id.textTarih)).getText().toString().trim()))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ((EditText) findViewById(R.id.et28)).setEnabled(false);
                ((EditText) findViewById(R.id.et29)).setEnabled(false);
                // The rate and net fields become editable only for a currency other than the
                // period's local one.
                if (database.getPeriodLocalType() != currencyId.intValue()) {
                    ((EditText) findViewById(R.id.et28)).setEnabled(true);
                    ((EditText) findViewById(R.id.et29)).setEnabled(true);
                }
                updateDiscountTotals();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (!loading) {
            ((EditText) findViewById(R.id.et26)).setText(database.getCurrencyCode(database.getPeriodRepCurrency()));
            try {
                BarposDatabase db2 = database;
                Double exchangeRate = db2.getExchangeRate(db2.getPeriodRepCurrency(), new SimpleDateFormat("dd/MM/yyyy").parse(((TextView) findViewById(R.id.textTarih)).getText().toString().trim()));
                // A rate of 0 is shown as 1.0 instead.
                if (exchangeRate == 0.0){
                    exchangeRate = 1.0;
                }
                ((EditText) findViewById(R.id.et27)).setText(String.valueOf(exchangeRate));
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
            ((EditText) findViewById(R.id.et30)).setText("0.0");
            // Preselects the local currency. Both returns end the method, so a new document never
            // reaches the restoring branch below.
            for (int i = 0; i < arrayAdapter.getCount(); i++) {
                BarposDatabase dbLocal = database;
                String localCurrency = dbLocal.getCurrencyCode(dbLocal.getPeriodLocalType());
                if (((CodeLabel) arrayAdapter.getItem(i)).label.equals(localCurrency)) {
                    currencySpinner.setSelection(i);
                    return;
                }
            }
            return;
        }
        // Any failure while restoring stops here and leaves the remaining fields as they were.
        try {
            ((EditText) findViewById(R.id.et26)).setText(database.getCurrencyCode(database.getPeriodRepCurrency()));
            ((EditText) findViewById(R.id.et27)).setText(String.valueOf(session.ledger.getField("REPORTRATE").asDouble()));
            ((EditText) findViewById(R.id.et30)).setText(String.valueOf(session.ledger.getField("REPORTNET").asDouble()));
            for (int i2 = 0; i2 < arrayAdapter.getCount(); i2++) {
                // A TRCURR of 0 is matched by the label "TL".
                String tRCurrency = session.ledger.getField("TRCURR").asInteger().equals(0) ? "TL" : database.getCurrencyCode(session.ledger.getField("TRCURR").asInteger());
                if (((CodeLabel) arrayAdapter.getItem(i2)).label.equals(tRCurrency)) {
                    currencySpinner.setSelection(i2);
                    break;
                }
            }
            ((EditText) findViewById(R.id.et28)).setText(String.valueOf(session.ledger.getField("TRRATE").asDouble()));
            ((EditText) findViewById(R.id.et29)).setText(String.valueOf(session.ledger.getField("TRNET").asDouble()));
            // GENEXCTYP 0 and 1 both select rbgenel1. Values outside 0–3, and LINEEXCTYP values
            // outside 0–2, keep the defaults set above.
            if (session.ledger.getField("GENEXCTYP").asInteger().equals(1) || session.ledger.getField("GENEXCTYP").asInteger().equals(0)) {
                ((RadioButton) findViewById(R.id.rbgenel1)).setChecked(true);
            } else if (session.ledger.getField("GENEXCTYP").asInteger().equals(2)) {
                ((RadioButton) findViewById(R.id.rbgenel2)).setChecked(true);
            } else if (session.ledger.getField("GENEXCTYP").asInteger().equals(3)) {
                ((RadioButton) findViewById(R.id.rbgenel3)).setChecked(true);
            }
            if (session.ledger.getField("LINEEXCTYP").asInteger().equals(0)) {
                ((RadioButton) findViewById(R.id.rbline1)).setChecked(true);
            } else if (session.ledger.getField("LINEEXCTYP").asInteger().equals(1)) {
                ((RadioButton) findViewById(R.id.rbline2)).setChecked(true);
            } else if (session.ledger.getField("LINEEXCTYP").asInteger().equals(2)) {
                ((RadioButton) findViewById(R.id.rbline3)).setChecked(true);
            }
        } catch (Exception ignored){

        }
    }

    public final void showOverdueDetails() {
        List columns = new ArrayList();
        // Keys col3 (days) and col5 (formatted amount) are read back by key for the weighted
        // average, so renaming them changes that result.
        columns.add(new ColumnSpec("Vade Tarihi", "col1", 120, false, ""));
        columns.add(new ColumnSpec("İşlem Tarihi", "col2", 120, false, ""));
        columns.add(new ColumnSpec("Gün", "col3", 150, false, ""));
        columns.add(new ColumnSpec("İşlem Türü", "col4", 130, false, ""));
        columns.add(new ColumnSpec("Tutar", "col5", 130, true, ""));
        columns.add(new ColumnSpec("Bakiye", "col6", 220, true, ""));
        columns.add(new ColumnSpec("Açıklama", "col7", 220, false, ""));
        StringBuilder builder = new StringBuilder("SELECT LOGICALREF, CARDREF, DATE_, MODULENR, SIGN, TRCODE, PROCDATE, TOTAL, TRCURR, TRRATE, REPORTRATE,CLOSINGRATE FROM ");
        t0.k(database, builder, ".dbo.LG_FFF_DD_PAYTRANS WHERE (CARDREF=");
        // Only open rows of cardRef are fetched: unpaid, not paid in cash and not cancelled.
        // Debits sort first.
        String sql = builder.append(this.cardRef).append(") AND (PAID=0) AND (PAIDINCASH=0) AND (CANCELLED=0) ORDER BY SIGN DESC, DATE_").toString();
        // Results land in the local table TEMP_PAYTRANS, which the listener below queries.
        JsonFetchTask jsonFetchTask = new JsonFetchTask(this, sql, "TEMP_PAYTRANS", true);
        jsonFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        jsonFetchTask.listener = new JsonFetchTask.ResultListener() {
            @Override
            public final void onResult(boolean exists) {
                // borc holds the debit total still available to offset rows. toplamBakiye is the
                // running open balance shown in col6.
                double borc = 0.0;
                double toplamBakiye = 0.0;
                if (exists) {
                    JSONArray jSONArray = new JSONArray();
                    try {
                        // Debit total in local amounts: rows with TRCURR 0 count as TOTAL, others
                        // as TOTAL*TRRATE. If this fails the total is 0, so every SIGN=0 row is
                        // listed at its full amount.
                        Cursor query = database.runRawQuery("SELECT SUM(CASE WHEN TRCURR = 0 THEN TOTAL WHEN TRCURR >= 1 THEN TOTAL*TRRATE END) AS TOTAL FROM TEMP_PAYTRANS WHERE (SIGN=1)");
                        if (query.moveToFirst()) {
                            borc = query.getDouble((query.getColumnIndex("TOTAL")));
                        }
                        query.close();
                    } catch (Exception ignored) {
                        borc = 0.0;
                    }
                    double totall = 0.0;
                    boolean overdue = false;
                    try {
                        String order = "ORDER BY DATE_";
                        try {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("message_num1", 65);
                            // Parameter 65 sets the order in which open rows meet the debit total:
                            // by PROCDATE when its value contains "0", otherwise by DATE_. That
                            // order decides which rows stay open.
                            if (database.getParameterValue(params).contains("0")) {
                                order = "ORDER BY PROCDATE";
                            }
                        } catch (Exception ignored){

                        }
                        // Uses the same conversion as the debit sum, so both sides are compared in
                        // one unit.
                        Cursor alacak = database.runRawQuery("SELECT CARDREF, DATE_, MODULENR, SIGN, TRCODE, PROCDATE, TRCURR, TRRATE, REPORTRATE,CLOSINGRATE,CASE WHEN TRCURR = 0 THEN TOTAL WHEN TRCURR >= 1 THEN TOTAL*TRRATE END AS TOTAL FROM TEMP_PAYTRANS WHERE (SIGN=0) " + order);
                        if (alacak.moveToFirst()) {
                            String belgeTuru = "";
                            while (true) {
                                double total = alacak.getDouble((alacak.getColumnIndex("TOTAL")));
                                // Credits are consumed by the oldest debits first; only what stays open is listed
                                boolean paidOff = borc >= total;
                                // Example: a debit total of 150 against rows of 100 and 200 skips
                                // the first row (leaving 50) and lists the second as 150. A
                                // zero-amount row always counts as paid off and is never listed.
                                if (paidOff) {
                                    borc -= total;
                                } else if (borc > 0.0 && borc < total) {
                                    total -= borc;
                                    borc = 0.0;
                                }
                                if (!paidOff) {
                                    String aciklama = "";
                                    short sNumber = alacak.getShort((alacak.getColumnIndex("MODULENR")));
                                    if (sNumber == 5) {
                                        short tRCodeShort = alacak.getShort((alacak.getColumnIndex("TRCODE")));
                                        if (tRCodeShort == 14) {
                                            belgeTuru = "Açılış İşlemi";
                                            aciklama = "Önceki Dönemden Devir";
                                        } else if (tRCodeShort == 3) {
                                            belgeTuru = "Borç Dekontu";
                                        }
                                    }
                                    if (alacak.getShort((alacak.getColumnIndex("MODULENR"))) == 4) {
                                        short tRCodeShort2 = alacak.getShort((alacak.getColumnIndex("TRCODE")));
                                        if (tRCodeShort2 == 7) {
                                            belgeTuru = "Perakende Satış Faturası";
                                        } else if (tRCodeShort2 == 8) {
                                            belgeTuru = "Toptan Satış Faturası";
                                        } else if (tRCodeShort2 == 9) {
                                            belgeTuru = "Verilen Hizmet Faturası";
                                        }
                                    }
                                    Date date2 = new Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(alacak.getString(alacak.getColumnIndex("DATE_"))).getTime());
                                    Date date3 = new Date();
                                    // Whole days between the due date and now, truncated toward
                                    // zero. The value turns negative once the due date has passed,
                                    // so a date 10.5 days ago gives -10.
                                    long time = (date2.getTime() - date3.getTime()) / 86400000;
                                    toplamBakiye += total;
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put(((ColumnSpec) columns.get(0)).key, BarposDatabase.formatDate(alacak.getString((alacak.getColumnIndex("DATE_"))), 1, 2).substring(0, 10));
                                        jsonObject.put(((ColumnSpec) columns.get(1)).key, BarposDatabase.formatDate(alacak.getString((alacak.getColumnIndex("PROCDATE"))), 1, 2).substring(0, 10));
                                        jsonObject.put(((ColumnSpec) columns.get(2)).key, time);
                                        jsonObject.put(((ColumnSpec) columns.get(3)).key, belgeTuru);
                                        jsonObject.put(((ColumnSpec) columns.get(4)).key, ReportUtils.formatMoney(Double.valueOf(total)));
                                        jsonObject.put(((ColumnSpec) columns.get(5)).key, ReportUtils.formatMoney(Double.valueOf(toplamBakiye)) + " (B)");
                                        jsonObject.put(((ColumnSpec) columns.get(6)).key, aciklama);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jSONArray.put(jsonObject);
                                    // Rule code 0 checks each listed row. The row must be due at
                                    // least quantity days ago, and the running open balance must
                                    // have reached discount. Example: with quantity 30 and
                                    // discount 1000, a row due 45 days ago (time -45) at a running
                                    // balance of 1200 blocks saving.
                                    if (overdueRule.quantity != 0 && overdueRule.code == 0 && time < 0 && time * -1 >= overdueRule.quantity && toplamBakiye >= overdueRule.discount) {
                                        overdue = true;
                                    }
                                    if (database.getWorkValue(64).contains("EVET")) {
                                        Calendar instance = Calendar.getInstance();
                                        Date trDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(alacak.getString(alacak.getColumnIndex("PROCDATE")));
                                        instance.setTime(trDateTime);
                                        // Calendar field 2 is MONTH, which is zero-based, hence
                                        // the +1.
                                        int month = instance.get(2) + 1;
                                        int thisMonth = Calendar.getInstance().get(2) + 1;
                                        // Only month numbers are compared, not years. Rows more
                                        // than one month apart add to totall: February against
                                        // April counts, March against April does not.
                                        if (month != thisMonth && Math.abs(month - thisMonth) > 1) {
                                            totall += total;
                                        }
                                        if (month != thisMonth && Math.abs(month - thisMonth) > 1 && totall >= overdueRule.discount) {
                                            // Level 1 selects the old-dated message in the toast
                                            // at the end.
                                            overdueRule.level = 1;
                                            overdue = true;
                                        }
                                    }
                                }
                                if (!alacak.moveToNext()) {
                                    break;
                                }
                            }
                        }
                        alacak.close();
                        if (toplamBakiye != 0.0) {
                            // Days weighted by the open amount of each row
                            double averageDays = 0.0;
                            try {
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    // Turns the formatted amount back into a number: char 160 and
                                    // the '.' group separators are dropped, and ',' becomes the
                                    // decimal point, so "1.234,50" gives 1234.5. Rows (-10 days,
                                    // 100) and (-40 days, 300) with a balance of 400 average to
                                    // -32.5. Any parse failure ends the loop and keeps the partial
                                    // sum.
                                    averageDays += (Double.valueOf(jSONArray.getJSONObject(i).getString("col3").trim()) * Double.valueOf(jSONArray.getJSONObject(i).getString("col5").replace(String.valueOf((char) 160), "").trim().replace(".", "").replace(',', '.'))) / toplamBakiye;
                                }
                            } catch (Exception exception) {

                            }
                            // Rule code 1 applies the same limits to the weighted average instead
                            // of single rows. A quantity of 0 turns off both rules.
                            if (overdueRule.quantity != 0 && overdueRule.code == 1 && averageDays < 0.0 && averageDays * -1.0 >= overdueRule.quantity && toplamBakiye >= overdueRule.discount) {
                                overdue = true;
                            }
                        }
                    } catch (Exception ignored) {

                    }
                    // This is the only path that saves. When any rule matched, the table is shown
                    // instead and the order stays unsaved. An exception during the calculation
                    // keeps whatever overdue held at that point.
                    if (!overdue) {
                        overdueCleared = true;
                        saveOrder();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderEnterActivity.this);
                    builder.setTitle("Vade Aşım Detayı");
                    ScrollView scrollView = new ScrollView(OrderEnterActivity.this);
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(OrderEnterActivity.this);
                    TableLayout tableLayout = new TableLayout(OrderEnterActivity.this);
                    TableRow tableRow = new TableRow(OrderEnterActivity.this);
                    tableRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                    tableRow.setBackgroundColor(Color.LTGRAY);
                    TableRow.LayoutParams cellParams = new TableRow.LayoutParams(-1, -2, 1.0F);
                    for (int i2 = 0; i2 < columns.size(); i2++) {
                        TextView textView = new TextView(OrderEnterActivity.this);
                        textView.setText(((ColumnSpec) columns.get(i2)).title + " ");
                        textView.setTextColor(-1);
                        textView.setLayoutParams(cellParams);
                        tableRow.addView(textView);
                    }
                    tableLayout.addView(tableRow);
                    // Data rows alternate colours, starting with DKGRAY below the LTGRAY header.
                    // Text is white (-1).
                    int color = Color.BLACK;
                    try {
                        int i3 = 0;
                        while (i3 < jSONArray.length()) {
                            TableRow tableRow2 = new TableRow(OrderEnterActivity.this);
                            if (color == Color.BLACK) {
                                color = Color.DKGRAY;
                                tableRow2.setBackgroundColor(Color.DKGRAY);
                            } else {
                                color = Color.BLACK;
                                tableRow2.setBackgroundColor(Color.BLACK);
                            }
                            for (int i4 = 0; i4 < columns.size(); i4++) {
                                TextView textView2 = new TextView(OrderEnterActivity.this);
                                textView2.setText(jSONArray.getJSONObject(i3).getString(((ColumnSpec) columns.get(i4)).key) + " ");
                                textView2.setTextColor(-1);
                                textView2.setLayoutParams(cellParams);
                                tableRow2.addView(textView2);
                            }
                            tableLayout.addView(tableRow2);
                            i3++;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    horizontalScrollView.addView(tableLayout);
                    scrollView.addView(horizontalScrollView);
                    builder.setView(scrollView);
                    builder.setNegativeButton("Kapat", new NoOpDialogListener());
                    builder.create().show();
                    AlertHelper.showToast(OrderEnterActivity.this,
                            overdueRule.level == 1 ? "Eski tarihli faturalar var, kayıt yapılamaz." : "Vade aşımı faturalar var, kayıt yapılamaz.");
                }
            }
        };
    }
}
