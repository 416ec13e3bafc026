package com.lanterex.mobile;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.CustomerInfoSelectionListener;
import app.ui.CustomerDocumentRowClickListener;
import app.ui.ViewActionListener;

/**
 * Customer account card (CustomersActivity tap, Route "Cari Bilgi"): the customer's invoices,
 * orders or cheque/note rolls from the server, a tapped row opening its lines
 * (CustomerDocumentRowClickListener), and the group-firm balance (ViewActionListener 0).
 */
public class CustomerInfoActivity extends Activity {
    public BarposDatabase database;
    /** The same database, under the name the group-balance and line listeners read. */
    public BarposDatabase settings;
    public int clientRef;
    public int period;
    public String selectedType = "Faturalar";
    public TableRow selectedRow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);
        database = BarposDatabase.getInstance(this);
        settings = database;
        clientRef = getIntent().getIntExtra("clcard_logicalref", 0);
        period = database.getActivePeriodNr();
        AppUtils.styleActionBar(getActionBar(), "Cari Bilgi");
        ((TextView) findViewById(R.id.tvCustomerInfoName)).setText(getIntent().getStringExtra("clcard_definition_"));
        Spinner spinner = (Spinner) findViewById(R.id.spCustomerInfo);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"Faturalar", "Siparişler", "Çek/Senet"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new CustomerInfoSelectionListener(this));
        findViewById(R.id.btnCustomerInfoList).setOnClickListener(v -> loadDocuments());
        findViewById(R.id.btnGrpFirm).setOnClickListener(new ViewActionListener(0, this));
    }

    /**
     * Fetches the chosen kind of documents of the customer into TEMP_CUSTINFO. Each row ends with
     * its reference and its kind (4 invoice, 3 order, 6 cheque/note roll), which a tapped row reads.
     */
    public final void loadDocuments() {
        StringBuilder sb = new StringBuilder("SELECT DATE_ AS TARIH, FICHENO, DOCODE, TRCODE, ");
        if (selectedType.contains("Çek")) {
            sb.append("TOTAL AS TUTAR, 0 AS INDIRIM, TOTAL AS NET, LOGICALREF, 6 AS TUR FROM ");
            database.appendDbName(sb, ".dbo.LG_FFF_DD_CSROLL WHERE CARDREF=");
        } else if (selectedType.contains("Sipariş")) {
            sb.append("GROSSTOTAL AS TUTAR, TOTALDISCOUNTS AS INDIRIM, NETTOTAL AS NET, LOGICALREF, 3 AS TUR FROM ");
            database.appendDbName(sb, ".dbo.LG_FFF_DD_ORFICHE WHERE CLIENTREF=");
        } else {
            sb.append("GROSSTOTAL AS TUTAR, TOTALDISCOUNTS AS INDIRIM, NETTOTAL AS NET, LOGICALREF, 4 AS TUR FROM ");
            database.appendDbName(sb, ".dbo.LG_FFF_DD_INVOICE WHERE CLIENTREF=");
        }
        String query = sb.append(clientRef).append(" ORDER BY DATE_ DESC").toString();
        JsonFetchTask task = new JsonFetchTask(this, query, "TEMP_CUSTINFO", true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task.listener = success -> {
            if (success) {
                showDocuments();
            }
        };
    }

    public final void showDocuments() {
        TableLayout table = (TableLayout) findViewById(R.id.tlCustomerInfo);
        table.removeAllViews();
        selectedRow = null;
        String[] titles = {"Tarih ", "Fiş No ", "Belge No ", "Tür ", "Tutar ", "İndirim ", "Net "};
        TableRow header = new TableRow(this);
        header.setBackgroundColor(Color.GRAY);
        for (String title : titles) {
            TextView cell = new TextView(this);
            cell.setText(title);
            cell.setTextColor(Color.WHITE);
            header.addView(cell);
        }
        table.addView(header);
        Cursor c = database.queryWritable("SELECT * FROM TEMP_CUSTINFO", null);
        int id = 0;
        while (c.moveToNext()) {
            TableRow row = new TableRow(this);
            row.setId(id);
            row.setBackgroundColor(id % 2 == 0 ? Color.BLACK : Color.DKGRAY);
            id++;
            for (int i = 0; i < 9; i++) {
                TextView cell = new TextView(this);
                String text = c.getString(i) == null ? "" : c.getString(i);
                cell.setText(i == 0 ? BarposDatabase.formatDate(text, 1, 2).substring(0, 10) + " " : text + " ");
                cell.setTextColor(Color.WHITE);
                // the reference and the kind are kept in the row for CustomerDocumentRowClickListener only
                if (i >= 7) {
                    cell.setVisibility(android.view.View.GONE);
                }
                row.addView(cell);
            }
            row.setOnClickListener(new CustomerDocumentRowClickListener(this, row));
            table.addView(row);
        }
        c.close();
    }
}
