package com.lanterex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.connection.PrinterConnection;
import app.connection.TcpPrinterConnection;
import app.core.AppSettings;
import app.ui.AppUtils;

import com.lanterex.mobile.thermalprinter.EscPosPrint;

import printer.BluetoothPrinterConnection;
import printer.BluetoothPrinterFinder;

import printing.EscPosPrinter;
import printing.PrintTask;

/**
 * Prints a document on the form the server defines for it (BS_TERMINAL_FORMHEAD/FORMLINE, pulled
 * with the FORMS message): the head whose TRCODE is the document's, its lines in LINENO_ order. A
 * line whose FIELD is a column of the document prints TEXT as the label and the column's value;
 * any other line prints its TEXT. The job goes to the printer set on the print screen: the TCP/IP
 * address when one is saved, else the chosen (or first paired) Bluetooth printer.
 */
public class BtPrint4 extends Activity {
    public BarposDatabase db;
    public Integer formModule;
    public Integer formDocId;
    public Integer ficheRef;
    public String masterTable;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_print4);
        AppUtils.styleActionBar(getActionBar(), "Belge Yazdır");
        db = BarposDatabase.getInstance(this);
        Intent intent = getIntent();
        formModule = intent.getIntExtra("FormModule", 0);
        formDocId = intent.getIntExtra("FormDociden", 0);
        ficheRef = intent.getIntExtra("ficheref", 0);
        masterTable = intent.getStringExtra("masterTable");

        Button ficheNoButton = findViewById(R.id.btnBtPrintFicheNo);
        // The e-document number lookup is for invoices (module 12) and despatch notes (module 3).
        ficheNoButton.setVisibility(formModule == 3 || formModule == 12 ? View.VISIBLE : View.GONE);
        ficheNoButton.setOnClickListener(new FicheNoLookupListener(this, ficheNoButton));
        findViewById(R.id.btnBtPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });
    }

    public final void print() {
        final TextView status = findViewById(R.id.tvBtPrintStatus);
        EscPosPrinter printer = buildJob(printerConnection());
        if (printer == null) {
            status.setText("Bu belge için form tanımı yok");
            return;
        }
        status.setText("Yazdırılıyor...");
        new PrintTask(this, new PrintTask.PrintEventListener() {
            @Override
            public void onPrintFinished() {
                status.setText("Yazdırıldı");
                if (masterTable != null) {
                    db.getWritableDatabase().execSQL("UPDATE " + quote(masterTable) + " SET PRINTCNT=PRINTCNT+1 WHERE LOGICALREF=?", new Object[]{ficheRef});
                }
            }

            @Override
            public void onPrintError() {
                status.setText("Yazdırılamadı");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, printer);
    }

    /** The form's text for this document, or null when no form is defined for its TRCODE. */
    public final EscPosPrinter buildJob(PrinterConnection connection) {
        Cursor head = db.queryWritable("SELECT LOGICALREF, WIDTH FROM BS_TERMINAL_FORMHEAD WHERE TRCODE=? ORDER BY LOGICALREF", new String[]{String.valueOf(formDocId)});
        Cursor master = null;
        Cursor lines = null;
        try {
            if (!head.moveToFirst()) {
                return null;
            }
            int width = head.isNull(1) || head.getInt(1) <= 0 ? 48 : head.getInt(1);
            EscPosPrinter printer = new EscPosPrinter(connection, (int) setting("printerDpi", 203), setting("printerWidthMM", 80), width);
            if (masterTable != null) {
                master = db.queryWritable("SELECT * FROM " + quote(masterTable) + " WHERE LOGICALREF=?", new String[]{String.valueOf(ficheRef)});
            }
            boolean hasMaster = master != null && master.moveToFirst();
            lines = db.queryWritable("SELECT FIELD, TEXT FROM BS_TERMINAL_FORMLINE WHERE HEADREF=? ORDER BY LINENO_", new String[]{head.getString(0)});
            StringBuilder text = new StringBuilder();
            while (lines.moveToNext()) {
                String field = lines.isNull(0) ? "" : lines.getString(0).trim();
                String label = lines.isNull(1) ? "" : lines.getString(1).trim();
                int column = hasMaster && field.length() != 0 ? master.getColumnIndex(field) : -1;
                if (column < 0) {
                    text.append("[C]").append(label).append("\n");
                } else if (master.getType(column) == Cursor.FIELD_TYPE_FLOAT) {
                    text.append("[L]").append(label).append(" :[R]").append(String.format("%.2f", master.getDouble(column))).append("\n");
                } else {
                    text.append("[L]").append(label).append(" :[R]").append(master.isNull(column) ? "" : master.getString(column).trim()).append("\n");
                }
            }
            return printer.addTextToPrint(EscPosPrint.toAsciiTurkish(text.toString()) + "[L]\n[L]\n");
        } finally {
            head.close();
            if (master != null) {
                master.close();
            }
            if (lines != null) {
                lines.close();
            }
        }
    }

    /** The saved TCP/IP printer, else the saved Bluetooth printer; null lets the task take the first paired one. */
    public final PrinterConnection printerConnection() {
        String address = AppSettings.InstanceHolder.INSTANCE.getValue("printertcpip");
        if (address != null && address.trim().length() != 0) {
            return new TcpPrinterConnection(address, TcpPrinterConnection.DEFAULT_PORT);
        }
        String name = AppSettings.InstanceHolder.INSTANCE.getValue("defaultPrinterName");
        BluetoothPrinterConnection[] printers = new BluetoothPrinterFinder().find();
        if (name != null && printers != null) {
            for (BluetoothPrinterConnection printer : printers) {
                if (name.equals(printer.device.getName())) {
                    return printer;
                }
            }
        }
        return null;
    }

    private static float setting(String key, float orElse) {
        try {
            return Float.parseFloat(AppSettings.InstanceHolder.INSTANCE.getValue(key));
        } catch (RuntimeException e) {
            return orElse;
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
