/*
 * Keeps the sales terminal's local SQLite database in one shared SQLiteOpenHelper over a file
 * under MyApplication.downloadDir. Tables sent from the back office are created from JSON type
 * descriptions by createTableFromJson and filled by insertJsonRows. applyIncrementalUpdate patches
 * them record by record, and createTablesAndUpgrade widens them by adding only what is missing.
 * Documents entered on the device are read back as nested JSON by buildDocumentJson, queued in
 * BS_TRANSFER and removed by deleteDocument, and their lines feed the running stock and customer
 * totals in GNTOTST and GNTOTCL. Many lookups depend on the BS_DEFINITION row (firm, period,
 * parameter column) and on numbered parameters in BS_TERMINAL_WORKINFO, and fall back to 0 or
 * empty text when those rows are absent.
 */
package com.lanterex.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.AesCipher;
import app.core.BarcodeReading;
import app.core.CodeLabel;
import app.core.DocType;
import app.core.ColumnSpec;
import app.core.DocumentRow;
import app.core.KeyValue;
import app.core.AppSettings;
import app.core.Version;
import app.ui.AppUtils;
import app.ui.InvoiceType;
import app.ui.ReportUtils;
import app.ui.StringHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BarposDatabase extends SQLiteOpenHelper {
    /**
     * Shared helper, created lazily by getInstance and cleared by resetDatabase. Because the field
     * is public, code that assigns it directly skips the synchronized creation in getInstance.
     */
    public static BarposDatabase instance;
    /**
     * The database file lives in a Barpos folder under MyApplication.downloadDir, not in the app's
     * private database directory. The path is fixed when the class loads.
     */
    public static final String storageDir = MyApplication.downloadDir + "/Barpos/";
    public BarposDatabase(Context context) {
        // Schema version 1 is passed to SQLiteOpenHelper, so onCreate runs when the file is new
        // and onUpgrade runs only if this number changes. The downloaded business tables are not
        // tied to this number; createTableFromJson and createTablesAndUpgrade manage them.
        super(context, storageDir + "Barpos.Mobile.db", null, 1);
    }
    /**
     * Synchronized so that two threads calling it first do not build two helpers on the same file.
     * The application context is kept so the helper holds no activity.
     */
    public static synchronized BarposDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BarposDatabase(context.getApplicationContext());
        }
        return instance;
    }
    /**
     * Closes this helper's connection, then the shared one, and clears the shared field so the
     * next getInstance call builds a new helper that reopens the file. When called on the shared
     * instance itself, both close calls reach the same object.
     */
    public final void resetDatabase() {
        close();
        if (BarposDatabase.instance != null) {
            try {
                // A failure while closing the shared helper is ignored so that the field is still
                // cleared below.
                BarposDatabase.instance.close();
            } catch (Exception ignored) {
            }
            BarposDatabase.instance = null;
        }
    }
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Only the terminal's bookkeeping tables are created here. BS_DEFINITION is meant to hold
        // a single row, because getFirmNumber, getMobileNumber, getWorkInfoId, isFullGet and the
        // other getters read only the first row returned.
        db.execSQL("CREATE TABLE BS_DEFINITION (MOBILENR int PRIMARY KEY ," +
                "MOBILNAME NCHAR(51)," +
                "ACTIVE smallint, " +
                "MACADDRS NCHAR (51), " +
                "MACAPPROVED smallint,  " +
                "TABLECREATEDATE int, " +
                "FIRMNR smallint," +
                "FIRMDNMNR smallint, " +
                "FULLGET smallint, " +
                "LOGINCOUNTER int, " +
                "DBNAME NVARCHAR(81), " +
                "WORKINFOID INT)");
        // In the seed row, WORKINFOID 1 makes getWorkValueColumn pick the plain WORKVALUE column
        // and FULLGET 0 makes isFullGet false. FIRMNR and FIRMDNMNR are 0, so firm and period
        // lookups match firm 0 until the row is updated.
        db.execSQL("INSERT INTO BS_DEFINITION (MOBILENR, MOBILNAME, ACTIVE, MACADDRS,  MACAPPROVED,  " +
                "TABLECREATEDATE,  " +
                "FIRMNR, FIRMDNMNR, FULLGET, LOGINCOUNTER, DBNAME, WORKINFOID) " +
                "VALUES(0, 'MOBILE', 0,'',0,0,0,0,0,1, '', 1)");
        // BS_TRANSFER records which saved document (REFERANSNR in TABLENAME) is queued for sending
        // and its STATUS. addTransfer, deleteTransfer and getTransferStatus key on the REFERANSNR
        // and TABLENAME pair, while updateTransferStatus keys on ID.
        db.execSQL("CREATE TABLE BS_TRANSFER (ID integer primary key autoincrement, REFERANSNR INTEGER, TABLENAME TEXT, STATUS integer);");
        db.execSQL("CREATE TABLE BS_TERMINAL_VER (MAJDBVERS int, MINDBVERS int, RELDBVERS int, BUILD int)");
        // The version row read back by getVersion starts as 2.26.0 with build 0.
        db.execSQL("INSERT INTO BS_TERMINAL_VER (MAJDBVERS ,MINDBVERS, RELDBVERS, BUILD) VALUES (2, 26, 0, 0)");
        db.execSQL("CREATE TABLE BS_TERMINAL_MESSAGES ( CONTENT nvarchar(30), STATUS nvarchar(15), DATE_ datetime, RECORDCOUNT int); ");
    }
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of the version number re-runs onCreate against the existing file. No
        // step-by-step migration is kept here; column additions for downloaded tables happen in
        // createTablesAndUpgrade instead.
        if (oldVersion != newVersion) {
            onCreate(db);
        }
    }
    @Override
    public final void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }
    public final boolean insertJsonRows(String tableName, JSONArray jsonData) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
            // The binding loop below and buildInsertSql both walk this same unmodified HashMap, so
            // although its order is arbitrary, placeholder n and the n-th bound value refer to the
            // same column.
            final HashMap<String, String> columns = getTableColumns(tableName, false);
            String sqlBuilderString = buildInsertSql(tableName, columns);
            SQLiteStatement stmt = db.compileStatement(sqlBuilderString);
            try {
            JSONObject jo;
            int i;
            for (i = 0; i < jsonData.length(); ++i) {
                jo = jsonData.optJSONObject(i);
                // Statement parameters are numbered from 1, so index restarts at 1 for each JSON
                // object.
                int index = 1;
                for (Map.Entry<String, String> c : columns.entrySet()) {
                    final String name = c.getKey();
                    final String type = c.getValue();

                    if (type.contains("nvarchar") || type.contains("nchar") || type.contains("varchar") || type.contains("ntext") || type.contains("image")) {
                        String jvalue = !jo.isNull(name) ? jo.optString(name).trim() : "";
                        stmt.bindString(index, jvalue);
                    } else if (type.contains("datetime")) {
                        // Datetime values arrive month-first with "/" or "." separators and a time
                        // part. They are stored as "yyyy-MM-dd HH:mm:ss" text so that the text
                        // comparisons in getPricex and getExchangeRate line up. A missing or null
                        // value stores the current time, and an unparseable one also becomes the
                        // current time through parseDotDate.
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String tDate = !jo.isNull(name) ?
                                fmt.format(parseDotDate(jo.optString(name).trim())) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        stmt.bindString(index, tDate);
                    } else {
                        // Every other declared type (int, smallint, float and so on) is bound as a
                        // double, and a missing or JSON null value becomes 0.
                        double k = !jo.isNull(name) ? jo.optDouble(name) : 0;
                        stmt.bindDouble(index, k);
                    }

                    index++;
                }
                // One execute runs per JSON object. clearBindings then resets all parameters so no
                // value from this row carries over to the next.
                stmt.execute();
                stmt.clearBindings();
            }
            } finally {
                // Closing in finally frees the compiled statement even when a row throws, before
                // the transaction is ended.
                stmt.close();
            }
            // Reached only after every row has executed. If any row threw, endTransaction in the
            // finally below rolls the batch back.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // result becomes true only after the transaction has ended without an SQLException.
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Inserts one JSON object on the handle the caller passes, so the insert joins any transaction
     * the caller holds open; applyIncrementalUpdate and createReportTable use it this way. Column
     * discovery, type rules and date conversion match insertJsonRows, but the column list is
     * re-read and the statement recompiled on every call. Returns false only when an SQLException
     * was thrown.
     */
    public final boolean insertJsonRow(SQLiteDatabase db, String tableName, JSONObject jo) {
        boolean result;
        try {
            final HashMap<String, String> columns = getTableColumns(tableName, false);
            SQLiteStatement stmt = db.compileStatement(buildInsertSql(tableName, columns));
            try {
            result = true;
            int index = 1;
            for (Map.Entry<String, String> c : columns.entrySet()) {
                final String name = c.getKey();
                final String type = c.getValue();

                if (type.contains("nvarchar") || type.contains("nchar") || type.contains("varchar") || type.contains("ntext") || type.contains("image")) {
                    String jvalue = !jo.isNull(name) ? jo.optString(name).trim() : "";
                    stmt.bindString(index, jvalue);
                } else if (type.contains("datetime")) {
                    // As in insertJsonRows, a dotted or slashed month-first date is rewritten to
                    // "yyyy-MM-dd HH:mm:ss", and a null value stores the current time.
                    String tDate = !jo.isNull(name) ?
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parseDotDate(jo.optString(name).trim()))
                            : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    stmt.bindString(index, tDate);
                } else {
                    double k = !jo.isNull(name) ? jo.optDouble(name) : 0;
                    stmt.bindDouble(index, k);
                }

                index++;
            }
            // Because the statement is INSERT OR REPLACE, an object whose key already exists
            // replaces that row instead of failing.
            stmt.execute();
            stmt.clearBindings();
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    public final int insertRecord(String tableName, JSONObject jsobj, Boolean... ignore) {
        SQLiteDatabase db = this.getWritableDatabase();
        int id = 0;

        try {
            final HashMap<String, String> columns = getTableColumns(tableName, ignore.length == 0);
            int index = 1;
            SQLiteStatement stmt = db.compileStatement(buildInsertSql(tableName, columns));
            for (Map.Entry<String, String> c : columns.entrySet()) {
                final String name = c.getKey();
                final String type = c.getValue();

                if (type.contains("nvarchar") || type.contains("nchar") || type.contains("varchar") || type.contains("ntext")) {
                    String jvalue = jsobj.isNull(name) ? "" : jsobj.optString(name).trim();
                    stmt.bindString(index, jvalue);
                } else if (type.contains("datetime")) {
                    String tDate = jsobj.isNull(name) ?
                            new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : jsobj.optString(name).trim();
                    stmt.bindString(index, tDate);
                } else {
                    double k = jsobj.isNull(name) ? 0 : jsobj.optDouble(name);
                    stmt.bindDouble(index, k);
                }

                index++;
            }

            final String tmp1;
            try {
                // executeInsert returns the rowid as a long, and the String round trip below turns
                // it into an int. A rowid beyond the int range therefore makes Integer.parseInt
                // throw a NumberFormatException, which this method does not catch.
                tmp1 = stmt.executeInsert() + "";
                stmt.clearBindings();
            } finally {
                stmt.close();
            }
            id = Integer.parseInt(tmp1);
            return id;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }
    @NonNull
    public final HashMap<String, String> getTableColumns(String tableName, Boolean ignore) {
        String sqlCommand = "PRAGMA table_info(" + tableName + ");";
        final HashMap<String, String> columns = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(sqlCommand, null);
            if (cursor.moveToFirst()) {
                do {
                    // the first column is skipped when requested
                    if (ignore) {
                        ignore = false;
                    } else
                        columns.put(cursor.getString(1), cursor.getString(2));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }
    @NonNull
    public static String buildInsertSql(String tableName, HashMap<String, String> columns) {

        String sql = "INSERT OR REPLACE INTO " + tableName + " ( %s ) VALUES ( %s )";
        String t1 = "";
        String t2 = "";

        try {
            Iterator entries = columns.entrySet().iterator();
            while (entries.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) entries.next();
                t1 += entry.getKey() + ",";
                t2 += "?,";
            }
            return String.format(sql, t1.substring(0, t1.length() - 1), t2.substring(0, t2.length() - 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }
    @NonNull
    public static Date parseDotDate(String dts) {
        Date dt = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat("MM.dd.yyyy HH:mm:ss");
        try {
            dt = fmt.parse(dts.replace("/", "."));
        } catch (ParseException ignored) {
            ignored.printStackTrace();
        }
        return dt;
    }
    /**
     * Reads one saved document by LOGICALREF as a JSON object for sending. The header row's
     * columns become top-level keys, MACHINE_ID and TABLE_NAME are added, and each related detail
     * table is attached as an array under its own table name. Returns null when the header row is
     * missing or any detail query returns no rows, so optional details are added only after a
     * check that a matching row exists.
     */
    public final JSONObject buildDocumentJson(int logicalRef, String tableName) {
        String sql = "SELECT * FROM " + tableName + " WHERE LOGICALREF=" + String.valueOf(logicalRef);
        JSONObject result = new JSONObject();
        Cursor cursor = null;
        boolean found;
        try {
            cursor = this.getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        try {
                            // Values are typed by SQLite storage class: integers through getInt,
                            // reals through getDouble and text through getString. NULL and blob
                            // values are skipped, so the receiver sees such a column as absent.
                            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER)
                                result.put(cursor.getColumnName(i), cursor.getInt(i));
                            else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
                                result.put(cursor.getColumnName(i), cursor.getDouble(i));
                            else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING)
                                result.put(cursor.getColumnName(i), cursor.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
                // found records only whether the header row exists; the detail loop below can
                // still clear it.
                found = true;
            } else {
                found = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            result.put("MACHINE_ID", MyApplication.machineId);
            result.put("TABLE_NAME", tableName);
            // USE_THIS_NUMBER is set only for INVOICE or STFICHE records with TRCODE 8 or 7, and
            // only when work parameter 82 or 112 contains "EVET". It is 1 when the record's
            // EINVOICE is 1 or 2 and 0 otherwise; for other records the key is absent.
            if ((getWorkInfoValue(82).contains("EVET") || getWorkInfoValue(112).contains("EVET"))
                    && (tableName.equals("INVOICE") || tableName.equals("STFICHE"))) {
                Integer trcode = queryInt(tableName, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(logicalRef)});
                if (trcode == 8 || trcode == 7) {
                    Integer einvoice = queryInt(tableName, "EINVOICE", "LOGICALREF=?", new String[]{String.valueOf(logicalRef)});
                    result.put("USE_THIS_NUMBER", einvoice != 1 && einvoice != 2 ? 0 : 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The module number tags rows in the shared CLFLINE and PAYTRANS tables with their source:
        // INVOICE 4, CLFICHE 5, CSROLL 6, KSLINES 10 and 0 otherwise. deleteDocument filters by
        // the same numbers.
        int moduleNr = tableName.equals("INVOICE") ? 4 : 0;
        if (tableName.equals("CLFICHE")) {
            moduleNr = 5;
        }
        if (tableName.equals("KSLINES")) {
            moduleNr = 10;
        }
        if (tableName.equals("CSROLL")) {
            moduleNr = 6;
        }
        // Each DetailQuery carries a detail table name, its WHERE condition and an ordering
        // column, and the loop below runs them in the order they are added.
        ArrayList<DetailQuery> details = new ArrayList<>();
        if (tableName.equals("ORFICHE")) {
            details.add(new DetailQuery("ORFLINE", "ORDFICHEREF=" + String.valueOf(logicalRef), "LINENO_"));
        }
        if (tableName.equals("STFICHE")) {
            // For an STFICHE with TRCODE 25 only the STLINE rows with IOCODE 3 are sent. For other
            // codes the extra condition is empty and every line of the slip is included.
            String ioCond = queryShort("STFICHE", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(logicalRef)}).shortValue() == 25
                    ? "AND IOCODE=3" : "";
            details.add(new DetailQuery("STLINE", "STFICHEREF=" + String.valueOf(logicalRef) + " " + ioCond, "STFICHELNNO"));
            // queryInt returns the first matching LOGICALREF or 0, so this is an existence test.
            // SLTRANS is attached only when the slip has rows there, because an empty detail would
            // make the whole result null.
            if (queryInt("SLTRANS", "LOGICALREF", "STFICHEREF=?", new String[]{String.valueOf(logicalRef)}) != 0) {
                details.add(new DetailQuery("SLTRANS", "STFICHEREF=" + String.valueOf(logicalRef), null));
            }
            // EINVOICE 1 selects the EINVOICEDET table and any other non-zero value selects
            // EARCHIVEDET; 0 attaches neither.
            short einvoice = queryShort("STFICHE", "EINVOICE", "LOGICALREF=?", new String[]{String.valueOf(logicalRef)});
            if (einvoice != 0) {
                String detTable;
                if (einvoice == 1) {
                    detTable = "EINVOICEDET";
                } else {
                    detTable = "EARCHIVEDET";
                }
                if (queryInt(detTable, "LOGICALREF", "STFREF=?", new String[]{String.valueOf(logicalRef)}) != 0) {
                    details.add(new DetailQuery(detTable, "STFREF=" + String.valueOf(logicalRef), null));
                }
            }
        }
        if (tableName.equals("INVOICE")) {
            // For an invoice, the STLINE rows carrying its INVOICEREF are required. SLTRANS rows
            // are found through the STFICHE row that points at the invoice and are added only when
            // both that slip and an SLTRANS row exist.
            details.add(new DetailQuery("STLINE", "INVOICEREF=" + String.valueOf(logicalRef), "INVOICELNNO"));
            int stficheRef = queryInt("STFICHE", "LOGICALREF", "INVOICEREF=?", new String[]{String.valueOf(logicalRef)});
            int slTransRef = queryInt("SLTRANS", "LOGICALREF", "STFICHEREF=?", new String[]{String.valueOf(stficheRef)});
            if (stficheRef != 0 && slTransRef != 0) {
                details.add(new DetailQuery("SLTRANS", "STFICHEREF=" + String.valueOf(stficheRef), null));
            }
            // EARCHIVEDET is attached to an invoice only when GENEXP5 contains the fixed marker
            // text, EINVOICE is 2 and a matching EARCHIVEDET row exists.
            if (queryString("INVOICE", "GENEXP5", "LOGICALREF=?", new String[]{String.valueOf(logicalRef)})
                    .contains("Pavo Sat\u0131\u015f No:")
                    && queryShort("INVOICE", "EINVOICE", "LOGICALREF=?", new String[]{String.valueOf(logicalRef)}).shortValue() == 2
                    && queryInt("EARCHIVEDET", "LOGICALREF", "INVOICEREF=?", new String[]{String.valueOf(logicalRef)}) != 0) {
                details.add(new DetailQuery("EARCHIVEDET", "INVOICEREF=" + String.valueOf(logicalRef), null));
            }
        }
        if (tableName.equals("KSLINES")) {
            // For a KSLINES record both CLFLINE and PAYTRANS rows for module 10 are required, so a
            // cash line lacking either makes the method return null.
            details.add(new DetailQuery("CLFLINE", "SOURCEFREF=" + String.valueOf(logicalRef) + " AND MODULENR=" + moduleNr, null));
            details.add(new DetailQuery("PAYTRANS", "FICHEREF=" + String.valueOf(logicalRef) + " AND MODULENR=" + moduleNr, null));
        }
        if (tableName.equals("CLFICHE")) {
            // For a CLFICHE, PAYTRANS rows are keyed by the first matching CLFLINE's LOGICALREF,
            // not by the slip's own ref. That CLFLINE ref is therefore read first, as
            // deleteDocument does for code 44.
            int clfLineRef = queryInt("CLFLINE", "LOGICALREF", "SOURCEFREF=? AND MODULENR=?",
                    new String[]{String.valueOf(logicalRef), String.valueOf(moduleNr)});
            details.add(new DetailQuery("CLFLINE", "SOURCEFREF=" + String.valueOf(logicalRef) + " AND MODULENR=" + moduleNr, null));
            details.add(new DetailQuery("PAYTRANS", "FICHEREF=" + String.valueOf(clfLineRef) + " AND MODULENR=" + moduleNr, null));
        }
        if (tableName.equals("CSROLL")) {
            // For a CSROLL the cards are found through the CSTRANS rows pointing at the roll, so
            // CSCARD rows with no CSTRANS link to this roll are not included.
            details.add(new DetailQuery("CSCARD", "LOGICALREF IN (SELECT CSREF FROM CSTRANS WHERE CSTRANS.ROLLREF=" + logicalRef + ")",
                    null));
            details.add(new DetailQuery("CSTRANS", "ROLLREF=" + logicalRef, null));
            details.add(new DetailQuery("CLFLINE", "SOURCEFREF=" + logicalRef + " AND MODULENR=" + moduleNr, null));
            details.add(new DetailQuery("PAYTRANS", "FICHEREF=" + logicalRef + " AND MODULENR=" + moduleNr, null));
        }
        // Details run only when the header was found. The first detail table with no rows stores
        // an empty array, clears found and stops the loop, after which the method returns null.
        if (found) {
            for (int d = 0; d <= details.size() - 1; d++) {
                JSONArray rows = new JSONArray();
                Cursor detailCursor = null;
                try {
                    // The SQL text of each detail comes from DetailQuery.toString().
                    detailCursor = this.getReadableDatabase().rawQuery(details.get(d).toString(), null);
                    if (detailCursor.moveToFirst()) {
                        do {
                            JSONObject row = new JSONObject();
                            for (int i = 0; i < detailCursor.getColumnCount(); i++) {
                                try {
                                    if (detailCursor.getType(i) == Cursor.FIELD_TYPE_INTEGER)
                                        row.put(detailCursor.getColumnName(i), detailCursor.getInt(i));
                                    else if (detailCursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
                                        row.put(detailCursor.getColumnName(i), detailCursor.getDouble(i));
                                    else if (detailCursor.getType(i) == Cursor.FIELD_TYPE_STRING)
                                        row.put(detailCursor.getColumnName(i), detailCursor.getString(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            rows.put(row);
                        } while (detailCursor.moveToNext());
                    } else {
                        found = false;
                    }
                } finally {
                    if (detailCursor != null) {
                        detailCursor.close();
                    }
                }
                try {
                    result.put(details.get(d).tableName, rows);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!found) {
                    break;
                }
            }
        }
        if (!found) {
            return null;
        }
        return result;
    }
    /**
     * Gives an e-invoice or e-archive document the next number in sequence, but only when work
     * value 82 is exactly "EVET" and the type is eFatura or eArsiv. The last number is kept in
     * AppSettings under EFaturaNumber or EArsivNumber for INVOICE, and under EIrsaliyeNumber for
     * any other table. AppUtils.nextCode derives the next number, FICHENO is updated and the new
     * number is saved back; with no stored number nothing changes.
     */
    public final void assignEDocumentNumber(InvoiceType type, Integer logicalRef, String tableName) {
        if (hasWorkValue(82, "EVET")) {
            InvoiceType eFatura = InvoiceType.eFatura;
            InvoiceType eArsiv = InvoiceType.eArsiv;
            if (type.equals(eFatura) || type.equals(eArsiv)) {
                String number = null;
                String key;
                if (tableName.equals("INVOICE")) {
                    if (type.equals(eFatura)) {
                        key = "EFaturaNumber";
                    } else if (type.equals(eArsiv)) {
                        key = "EArsivNumber";
                    } else {
                        key = null;
                    }
                } else {
                    key = "EIrsaliyeNumber";
                }
                if (key != null) {
                    String lastNumber = null;
                    try {
                        // A failure reading the setting leaves lastNumber null, which skips
                        // numbering.
                        lastNumber = AppSettings.InstanceHolder.INSTANCE.getValue(key);
                    } catch (Exception ignored) {
                    }
                    if (lastNumber != null) {
                        number = AppUtils.nextCode(lastNumber);
                    }
                }
                if (number != null) {
                    // execSql only logs SQLite errors, so the number is saved as used below even
                    // when this UPDATE did not apply.
                    execSql("UPDATE " + tableName + " SET FICHENO=" + AppUtils.quote(number)
                            + " WHERE LOGICALREF=" + logicalRef);
                    AppSettings.InstanceHolder.INSTANCE.saveValue(key, number);
                }
            }
        }
    }
    /**
     * Builds the newest-first document list for one document type, filtered by customer (clientRef
     * -1 means all) and optionally by a start date. The table comes from DocType.fromId(docType),
     * but each CASE expression names a fixed table (2 KSLINES, 3 CLFICHE, 4 CSROLL, 1 ORFICHE, 5
     * INVOICE, 6 STFICHE), so the query runs only when the id maps to that table. Every branch
     * must produce the aliases the final loop reads.
     */
    public final ArrayList getDocumentList(int clientRef, int docType, String sinceDate) {
        String table = DocType.fromId(docType).name();
        String dateValue;
        if (sinceDate != null) {
            // sinceDate is expected as "dd/MM/yyyy". formatDate turns it into "yyyy-MM-dd
            // HH:mm:ss", and the part before the first space is quoted, giving text like
            // 'yyyy-MM-dd' that is compared against the stored DATE_ text.
            String formatted = formatDate(sinceDate, 2, 1);
            dateValue = AppUtils.quote(formatted.substring(0, formatted.indexOf(' ')));
        } else {
            dateValue = null;
        }
        // docType 0 is rejected by throwing a NullPointerException (throw null) after the date has
        // been formatted.
        if (docType == 0) {
            throw null;
        }
        String dateCond = " ";
        String billedCond = "";
        String sql = "";
        StringBuilder builder = null;
        // Types 2, 3 and 4 read the amount from AMOUNT, CREDIT and TOTAL respectively under the
        // NETTOTAL alias. They keep rows with TRCODE 11 or 12, rows with TRCODE 70 or 72, and rows
        // with a non-zero LOGICALREF, in that order.
        if (docType == 2 || docType == 3 || docType == 4) {
            builder = new StringBuilder("SELECT ");
            if (docType == 2) {
                builder.append(table);
                builder.append(".LOGICALREF DOC_LOGICALREF,CLCARD.LOGICALREF CLCARD_LOGICALREF, CLCARD.DEFINITION_ CLCARD_DEFINITION_, CLCARD.ADDR1 CLCARD_ADDR1,");
                builder.append(table);
                builder.append(".AMOUNT NETTOTAL, ");
                builder.append(table).append(".DATE_, ").append(table)
                        .append(".FICHENO ,(CASE KSLINES.TRCODE WHEN 11 THEN '(11) Cari Hesap Tahsilat\u0131' WHEN 12 THEN '(12) Cari Hesap \u00d6deme' END) FISTURU FROM ");
                // For type 2 the customer is reached through the CLFLINE row named by
                // KSLINES.TRANSREF, so the client filter tests CLFLINE.CLIENTREF rather than a
                // column of the document table.
                builder.append(table)
                        .append(" LEFT OUTER JOIN CLFLINE ON CLFLINE.LOGICALREF = KSLINES.TRANSREF LEFT OUTER JOIN CLCARD  ON CLCARD.LOGICALREF = CLFLINE.CLIENTREF WHERE (")
                        .append(table).append(".TRCODE IN (11,12)) ");
                builder.append(clientRef != -1 ? "AND (CLFLINE.CLIENTREF=" + clientRef + ") " : " ");
            } else if (docType == 3) {
                builder.append(table);
                builder.append(".LOGICALREF DOC_LOGICALREF,CLCARD.LOGICALREF CLCARD_LOGICALREF, CLCARD.DEFINITION_ CLCARD_DEFINITION_, CLCARD.ADDR1 CLCARD_ADDR1,");
                builder.append(table);
                builder.append(".CREDIT NETTOTAL, ");
                builder.append(table).append(".DATE_, ").append(table)
                        .append(".FICHENO ,(CASE CLFICHE.TRCODE WHEN 70 THEN '(70) Kredi Kart\u0131 Fi\u015fi' WHEN 72 THEN '(72) Firma Kredi Kart\u0131 Fi\u015fi' END) FISTURU FROM ");
                builder.append(table).append(" LEFT OUTER JOIN CLCARD ON (CLCARD.LOGICALREF=").append(table)
                        .append(".CLCARDREF) WHERE (");
                builder.append(table);
                builder.append(".TRCODE IN (70,72)) ");
                builder.append(clientRef != -1 ? "AND (" + table + ".CLCARDREF=" + clientRef + ") " : " ");
            } else {
                builder.append(table);
                builder.append(".LOGICALREF DOC_LOGICALREF,CLCARD.LOGICALREF CLCARD_LOGICALREF, CLCARD.DEFINITION_ CLCARD_DEFINITION_, CLCARD.ADDR1 CLCARD_ADDR1,");
                builder.append(table);
                builder.append(".TOTAL NETTOTAL, ");
                builder.append(table).append(".DATE_, ").append(table)
                        .append(".FICHENO ,(CASE CSROLL.TRCODE WHEN 1 THEN '(1) \u00c7ek Giri\u015fi' WHEN 2 THEN '(2) Senet Giri\u015fi' END) FISTURU FROM ");
                builder.append(table).append(" LEFT OUTER JOIN CLCARD ON (CLCARD.LOGICALREF=").append(table)
                        .append(".CARDREF) WHERE (");
                builder.append(table);
                builder.append(".LOGICALREF <> 0) ");
                builder.append(clientRef != -1 ? "AND (" + table + ".CARDREF=" + clientRef + ") " : " ");
            }
            // The date condition is added only when a start date was given; otherwise dateCond
            // stays a single space.
            if (dateValue != null) {
                dateCond = "AND (" + table + ".DATE_>=" + dateValue + ") ";
            }
            builder.append(dateCond);
            builder.append("ORDER BY ");
            builder.append(table);
        } else if (docType == 1 || docType == 5 || docType == 6) {
            // Type 5 gets the invoice CASE, type 6 replaces it with the slip CASE below, and type
            // 1 takes the order CASE through typeColumn. Each of the three therefore yields a
            // FISTURU column.
            String typeCase = docType == 5
                    ? ",(CASE INVOICE.TRCODE WHEN 8 THEN '(08) Toptan Sat\u0131\u015f Faturas\u0131' WHEN 3 THEN '(03) Toptan Sat\u0131\u015f \u0130ade Faturas\u0131' WHEN 7 THEN '(07) Perakende Sat\u0131\u015f Faturas\u0131' WHEN 2 THEN '(02) Perakende Sat\u0131\u015f \u0130ade Faturas\u0131'WHEN 1 THEN '(01) Mal Al\u0131m Faturas\u0131' WHEN 6 THEN '(06) Mal Al\u0131m \u0130ade Faturas\u0131' END) FISTURU "
                    : null;
            if (docType == 6) {
                typeCase = ",(CASE STFICHE.TRCODE WHEN 8 THEN '(08) Toptan Sat\u0131\u015f \u0130rsaliyesi' WHEN 3 THEN '(03) Toptan Sat\u0131\u015f \u0130ade \u0130rsaliyesi' WHEN 7 THEN '(07) Perakende Sat\u0131\u015f \u0130rsaliyesi' WHEN 2 THEN '(02) Perakende Sat\u0131\u015f \u0130ade \u0130rsaliyesi' WHEN 1 THEN '(01) Mal Al\u0131m \u0130rsaliyesi' WHEN 6 THEN '(06) Mal Al\u0131m \u0130ade \u0130rsaliyesi' WHEN 26 THEN '(26) M\u00fcstahsil \u0130rsaliyesi' WHEN 11 THEN '(11) Fire Fi\u015fi' WHEN 12 THEN '(12) Sarf Fi\u015fi' WHEN 13 THEN '(13) \u00dcretimden Giri\u015f Fi\u015fi' WHEN 25 THEN '(25) Ambar Transfer' WHEN 50 THEN '(50) Say\u0131m Fazlas\u0131' WHEN 51 THEN '(51) Say\u0131m Eksi\u011fi' WHEN 61 THEN '(61) Say\u0131m Fi\u015fi' WHEN 62 THEN '(62) Barkod Bas\u0131m Fi\u015fi' WHEN 64 THEN '(64) Talep Fi\u015fi' END) FISTURU ";
                // Type 6 lists only slips with BILLED=0.
                billedCond = " AND (BILLED=0) ";
            }
            String typeColumn = docType == 1
                    ? ",(CASE ORFICHE.TRCODE WHEN 1 THEN '(01) Al\u0131nan Sipari\u015f' WHEN 2 THEN '(02) Verilen Sipari\u015f' END) FISTURU "
                    : typeCase;
            builder = new StringBuilder("SELECT ");
            builder.append(table);
            // IFNULL keeps documents without a matching CLCARD row in the list, with customer ref
            // 0 and an empty name and address.
            builder.append(".LOGICALREF DOC_LOGICALREF,IFNULL(CLCARD.LOGICALREF,0) CLCARD_LOGICALREF, IFNULL(CLCARD.DEFINITION_,'') CLCARD_DEFINITION_, IFNULL(CLCARD.ADDR1,'') CLCARD_ADDR1,");
            builder.append(table);
            builder.append(".NETTOTAL, ");
            builder.append(table).append(".DATE_, ").append(table).append(".FICHENO ");
            builder.append(typeColumn).append("FROM ").append(table).append(" LEFT OUTER JOIN CLCARD ON (CLCARD.LOGICALREF=");
            builder.append(table).append(".CLIENTREF) WHERE (").append(table).append(".LOGICALREF <> 0) ");
            builder.append(clientRef != -1 ? "AND (" + table + ".CLIENTREF=" + clientRef + ") " : " ");
            builder.append(dateValue != null ? "AND (" + table + ".DATE_>=" + dateValue + ") " : dateCond).append(billedCond)
                    .append("ORDER BY ").append(table);
        }
        // The ORDER BY is completed with the date column here for both branches. A docType outside
        // 1 to 6 leaves builder null and sql empty.
        if (builder != null) {
            sql = builder.append(".DATE_ DESC ").toString();
        }
        ArrayList list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    Date date = new Date();
                    try {
                        // DATE_ is parsed as "yyyy-MM-dd". SimpleDateFormat.parse stops after the
                        // pattern, so a stored "yyyy-MM-dd HH:mm:ss" gives midnight of that day,
                        // and a value that fails to parse leaves the current time.
                        date = new SimpleDateFormat("yyyy-MM-dd")
                                .parse(cursor.getString(cursor.getColumnIndex("DATE_")).trim());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    list.add(new DocumentRow(cursor.getInt(cursor.getColumnIndex("DOC_LOGICALREF")),
                            cursor.getInt(cursor.getColumnIndex("CLCARD_LOGICALREF")),
                            cursor.getString(cursor.getColumnIndex("CLCARD_DEFINITION_")),
                            cursor.getString(cursor.getColumnIndex("CLCARD_ADDR1")),
                            cursor.getDouble(cursor.getColumnIndex("NETTOTAL")), date,
                            cursor.getString(cursor.getColumnIndex("FISTURU")),
                            cursor.getString(cursor.getColumnIndex("FICHENO"))));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    @NonNull
    public final SpannableStringBuilder buildStockInfo(int stockRef, Short warehouse, @Nullable String specode) {
        double wh = 0;

        double av = 0;
        Cursor c = null;
        String qry2;
        if (specode != null && !specode.trim().isEmpty())
            qry2 = "SELECT INVENNO, STOCKREF, ONHAND, TEMPIN, TEMPOUT, RESERVED FROM GNTOTST WHERE STOCKREF = " + stockRef + " AND INVENNO <> -1 AND INVENNO IN (" + specode + ")";
        else
            qry2 = "SELECT ONHAND, TEMPIN, TEMPOUT, RESERVED FROM GNTOTST WHERE STOCKREF = " + stockRef + " AND INVENNO = " + warehouse;
        String spCode = queryString("ITEMS", "SPECODE", "LOGICALREF=?", new String[]{String.valueOf(stockRef)});
        // queryString returns "" for a missing item but null when SPECODE is NULL; both end up as
        // "".
        if (spCode == null)
            spCode = "";
        try {
            c = this.getReadableDatabase().rawQuery(qry2, null);
            while (c.moveToNext()) {
                wh += c.getDouble(c.getColumnIndex("ONHAND"));
                av += c.getDouble(c.getColumnIndex("ONHAND"))
                        + c.getDouble(c.getColumnIndex("TEMPOUT"))
                        - c.getDouble(c.getColumnIndex("TEMPIN"));
                av += c.getDouble(c.getColumnIndex("RESERVED")) * -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("Fiili Stok :");
        // "#.#####" with US symbols prints up to five decimals and drops trailing zeros, so 12.5
        // shows as "12.5" and 3.0 as "3".
        final String data = new DecimalFormat("#.#####", new DecimalFormatSymbols(Locale.US)).format(wh);
        int start = ssb.length();
        ssb.append(data);
        int end = ssb.length();
        // Negative totals are drawn red and bold, positive ones green and bold, and exactly zero
        // stays unstyled. The spans cover only the number appended between start and end.
        if (wh < 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD93025")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan b = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(b, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (wh > 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF166534")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan b = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(b, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append(" | Gerçek Stok :");
        final String data2 = new DecimalFormat("#.#####", new DecimalFormatSymbols(Locale.US)).format(av);
        start = ssb.length();
        ssb.append(data2);
        end = ssb.length();
        if (av < 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD93025")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan b = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(b, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (av > 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF166534")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan b = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(b, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append(" | Ö.Kod :" + spCode);
        return ssb;
    }
    /**
     * Applies one stock movement to GNTOTST twice: first to the INVENNO -1 row, which holds the
     * all-warehouse total, then to the given warehouse's row. Transaction types 61 to 64 and
     * movements from ORFICHE leave the totals untouched. IOCODE 1 or 2 subtracts the quantity from
     * ONHAND and any other IOCODE adds it, so io 1 with mt 5 lowers both rows by 5 and io 3 with
     * mt 5 raises both by 5.
     */
    public final void updateStockTotals(int itemref, short whouse, short io, double mt, short tType, String soursl) {
        if (tType == 61 || tType == 62 || tType == 63 || tType == 64)
            return;
        if (soursl.equals("ORFICHE"))
            return;
        // mt -= 0 leaves the quantity unchanged; only the else branch flips its sign.
        if (io != 1 && io != 2)
            mt -= 0;
        else
            mt = 0 - mt;
        short oth = -1;
        for (int i = 0; i < 2; i++) {
            if (i == 0)
                oth = -1;
            else
                oth = whouse;

            // When the total row is missing, av stays empty. updateRows with empty ContentValues
            // then throws an IllegalArgumentException from SQLiteDatabase.update, which is caught,
            // so insRes keeps 0 and the insert branch below creates the row.
            ContentValues av = new ContentValues();
            try {
                Cursor csr = this.selectAll("GNTOTST", "(INVENNO=?) AND (STOCKREF=?)", new String[]{String.valueOf(oth), String.valueOf(itemref)});
                if (csr.moveToFirst()) {
                    double res = csr.getDouble(csr.getColumnIndex("ONHAND")) + mt;
                    av.put("ONHAND", res);
                }
                csr.close();
            } catch (Exception ignored) {
            }
            Integer insRes = 0;
            try {
                insRes = updateRows("GNTOTST", av, "(INVENNO=?) AND (STOCKREF=?)", new String[]{String.valueOf(oth), String.valueOf(itemref)});
            } catch (Exception ignored) {
            }
            // Zero updated rows means no total row exists for this warehouse and item. One is
            // created with ONHAND set to the signed quantity and TEMPIN and TEMPOUT at 0; RESERVED
            // is not set here.
            if (insRes.equals(0)) {
                ContentValues cv = new ContentValues();
                cv.put("INVENNO", oth);
                cv.put("STOCKREF", itemref);
                cv.put("ONHAND", mt);
                cv.put("TEMPIN", 0);
                cv.put("TEMPOUT", 0);
                insertRow("GNTOTST", cv);
            }
        }
    }
    /**
     * Replays the STLINE rows matching condition into GNTOTST through updateStockTotals. It does
     * nothing unless work value 42 is exactly "EVET", and it skips transaction types 61 to 64 and
     * ORFICHE sources, the same exclusions updateStockTotals applies. The condition is placed into
     * the SQL as given.
     */
    public final void updateStockFromLines(String condition, Short tType, String tablename) {
        String l = getWorkValue(42);
        final boolean canUpdate = l.length() > 0 && l.equals("EVET");
        if (!canUpdate)
            return;

        if (tType == 61 || tType == 62 || tType == 63 || tType == 64)
            return;
        if (tablename.equals("ORFICHE"))
            return;
        Cursor r = null;
        try {
            r = this.getReadableDatabase().rawQuery("SELECT STOCKREF, SOURCEINDEX, DESTINDEX, IOCODE, UINFO1, UINFO2, AMOUNT FROM STLINE WHERE " + condition, null);
            if (r.moveToFirst()) {
                do {
                    // The line amount is scaled by AppUtils.ratio of UINFO1 and UINFO2 before it
                    // is applied, so the totals move by AMOUNT times that ratio.
                    double uinfores = AppUtils.ratio(r.getDouble(r.getColumnIndex("UINFO1")), r.getDouble(r.getColumnIndex("UINFO2")));
                    double amount_ = uinfores * r.getDouble(r.getColumnIndex("AMOUNT"));

                    updateStockTotals(r.getInt(r.getColumnIndex("STOCKREF")), r.getShort(r.getColumnIndex("SOURCEINDEX")), r.getShort(r.getColumnIndex("IOCODE")), amount_, tType, tablename);
                    // For transaction type 25 each line is applied twice: to SOURCEINDEX with the
                    // line's IOCODE, and to DESTINDEX with IOCODE 2, which subtracts the amount
                    // there. Both calls adjust the INVENNO -1 total row.
                    if (tType == 25) {
                        updateStockTotals(r.getInt(r.getColumnIndex("STOCKREF")), r.getShort(r.getColumnIndex("DESTINDEX")), Short.valueOf("2"), amount_, tType, tablename);
                    }

                } while (r.moveToNext());
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
    }
    /**
     * Adds an amount to a customer's GNTOTCL row with TOTTYP 1 for the given branch, always
     * negated. tType 0 puts it on DEBIT and any other value on CREDIT, so mt 100 with tType 0 adds
     * -100 to DEBIT, and with tType 1 adds -100 to CREDIT. A missing row is created with those
     * values through the same empty-update path as in updateStockTotals.
     */
    public final void updateCustomerTotals(Integer cardref, byte tType, double mt, short branch) {
        double debit = 0;
        double credit = 0 - mt;
        if (tType == 0) {
            debit = credit;
            credit = 0;
        }

        ContentValues av = new ContentValues();
        try {
            Cursor csr = this.selectAll("GNTOTCL", "CARDREF=? AND TOTTYP=? AND BRANCH=?", new String[]{String.valueOf(cardref), String.valueOf(1), String.valueOf(branch)});
            if (csr.moveToFirst()) {
                double dbg = csr.getDouble(csr.getColumnIndex("DEBIT")) + debit;
                double crd = csr.getDouble(csr.getColumnIndex("CREDIT")) + credit;
                av.put("DEBIT", dbg);
                av.put("CREDIT", crd);
            }
            csr.close();
        } catch (Exception ignored) {
        }

        Integer insRes = 0;
        try {
            insRes = updateRows("GNTOTCL", av, "CARDREF=? AND TOTTYP=? AND BRANCH=?", new String[]{String.valueOf(cardref), String.valueOf(1), String.valueOf(branch)});
        } catch (Exception ignored) {
        }

        if (insRes.equals(0)) {
            ContentValues cv = new ContentValues();
            cv.put("CARDREF", cardref);
            cv.put("TOTTYP", (byte) 1);
            cv.put("DEBIT", debit);
            cv.put("CREDIT", credit);
            cv.put("BRANCH", branch);
            insertRow("GNTOTCL", cv);
        }
    }
    /**
     * Returns 1 when work value 21 is exactly "OTOMATIK", and 2 otherwise, including when the
     * parameter is missing or empty.
     */
    public final int getSendMode() {
        String w21 = getWorkValue(21);
        final boolean auto = w21.length() > 0 && w21.equals("OTOMATIK");
        return auto ? 1 : 2;
    }
    /**
     * Reads work parameter n from BS_TERMINAL_WORKINFO, in the column chosen by
     * getWorkValueColumn, and trims it; a missing row gives "". Choosing the column runs two more
     * queries on BS_DEFINITION per call.
     */
    public final String getWorkValue(Integer n) {
        String ret = "";
        Cursor r = null;
        try {
            String wvCol = getWorkValueColumn();

            r = this.getReadableDatabase().rawQuery("SELECT " + wvCol + " FROM BS_TERMINAL_WORKINFO WHERE MESSAGE_NUM=" + n, null);
            if (r.moveToFirst()) {
                ret = r.getString(0).trim();
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }

        return ret;
    }
    /**
     * Whether work parameter n holds exactly value, e.g. hasWorkValue(82, "EVET").
     */
    public final boolean hasWorkValue(Integer n, String value) {
        return getWorkValue(n).equals(value);
    }
    /**
     * Appends the firm's server database name and then the parts, e.g. ".dbo.LG_FFF_CLCARD".
     */
    public final String appendDbName(StringBuilder sb, Object... parts) {
        return StringHelper.appendAll(sb.append(getDbName()), parts);
    }
    /**
     * Same lookup as getWorkValue, but MESSAGE_NUM is bound as a parameter through queryString; n
     * -1 returns "" without querying. A NULL value makes queryString return null, and the trim
     * then throws a NullPointerException.
     */
    public final String getWorkInfoValue(Integer n) {
        String ret = "";
        if (n != -1)
            ret = this.queryString("BS_TERMINAL_WORKINFO", getWorkValueColumn(), "MESSAGE_NUM=?", new String[]{String.valueOf(n)}).trim();

        return ret;
    }
    public final String getWorkValueColumn() {
        // WORKINFOID 1 selects WORKVALUE and any other id N selects WORKVALUEN, so 2 gives
        // WORKVALUE2 and an empty BS_DEFINITION (id 0) gives WORKVALUE0. createTablesAndUpgrade
        // adds WORKVALUE2 and WORKVALUE3.
        return !getWorkInfoId().equals(Integer.valueOf(1)) ? "WORKVALUE" + getWorkInfoId() : "WORKVALUE";
    }
    /**
     * Sets STATUS on the BS_TRANSFER row with this ID; an unknown id changes nothing.
     */
    public final void updateTransferStatus(Integer id, Integer status) {
        ContentValues cv = new ContentValues();
        cv.put("STATUS", status);

        this.getWritableDatabase().update("BS_TRANSFER", cv, "ID=?", new String[]{String.valueOf(id)});
    }
    /**
     * Queues a document only when no row exists yet for this REFERANSNR and TABLENAME. Repeated
     * calls therefore add no duplicate, and an existing row keeps its status.
     */
    public final void addTransfer(Integer refnr, String table, Integer status) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cr = null;
        boolean exists;
        try {
            cr = this.getReadableDatabase().rawQuery("SELECT STATUS FROM BS_TRANSFER WHERE REFERANSNR=? AND TABLENAME=?",
                    new String[]{String.valueOf(refnr), table});
            exists = cr.moveToFirst();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        if (!exists) {
            ContentValues cv = new ContentValues();
            cv.put("REFERANSNR", refnr);
            cv.put("TABLENAME", table);
            cv.put("STATUS", status.intValue());
            db.insert("BS_TRANSFER", null, cv);
        }
    }
    /**
     * Removes the queue entry for this document; SQLite errors are logged and swallowed.
     */
    public final void deleteTransfer(Integer refnr, String table) {
        try {
            this.getWritableDatabase().delete("BS_TRANSFER", "REFERANSNR=? AND TABLENAME=?",
                    new String[]{String.valueOf(refnr), table});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    /**
     * SQLiteDatabase.insert reports failure by returning -1 rather than throwing. That result is
     * discarded here, so callers such as updateStockTotals do not learn of a failed insert.
     */
    public final void insertRow(String tableName, ContentValues args) {
        this.getWritableDatabase().insert(tableName, null, args);
    }
    /**
     * Runs one statement in its own transaction. SQLite errors are printed and swallowed, so the
     * try/catch blocks callers place around execSql do not see them.
     */
    public final void execSql(String sql) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            // A failing statement (e.g. an ALTER on a table not yet downloaded) still ends the
            // transaction, so later writes on this thread are not held in it.
            try {
                db.execSQL(sql);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns an open cursor that the caller must close, or null when the query throws an
     * SQLException.
     */
    public final Cursor runRawQuery(String sql) {
        Cursor c;
        try {
            c = this.getReadableDatabase().rawQuery(sql, null);
            return c;
        } catch (SQLException ignored) {
        }

        return null;
    }
    /**
     * An empty whereClause reads the whole table. The table name and clause go into the SQL text,
     * while values are bound from wherArgs; the caller must close the cursor.
     */
    public final Cursor selectAll(String tableName, String whereClause, String[] wherArgs) {
        if (whereClause.length() != 0)
            whereClause = " WHERE " + whereClause;
        return this.getReadableDatabase().rawQuery("SELECT * FROM " + tableName + whereClause, wherArgs);
    }
    /**
     * Returns the number of rows changed. SQLiteDatabase.update throws an IllegalArgumentException
     * for empty args, which updateStockTotals and updateCustomerTotals catch to detect a missing
     * row.
     */
    public final int updateRows(String tableName, ContentValues args, String whereClause, String[] wherArgs) {
        int result = this.getWritableDatabase().update(tableName, args, whereClause, wherArgs);
        return result;
    }
    /**
     * Counts rows with ACTIVE=0 and CARDTYPE other than 22 through the writable handle. Any error,
     * such as a missing table, yields 0.
     */
    public final int countActiveCards(String tableName) {
        int result = 0;

        try {
            Cursor rs = this.queryWritable("SELECT COUNT(*) MAXVALUE FROM " + tableName + " WHERE CARDTYPE<>22 AND ACTIVE=0", null);
            if (rs.moveToFirst()) {
                result = rs.getInt(0);
            }
            rs.close();
        } catch (Exception ignored) {
        }

        return result;
    }
    /**
     * Converts a date string from an input format to an output format. For input, 1 means
     * "yyyy-MM-dd HH:mm:ss" and any other number "dd/MM/yyyy". For output, 1 gives "yyyy-MM-dd
     * HH:mm:ss", 2 gives "dd/MM/yyyy" and anything else "MM/dd/yyyy". parseDate falls back to the
     * current time, so unparseable input comes out as now; "" is returned only if an exception
     * escapes.
     */
    public static String formatDate(String dt, int fromformat, int toformat) {
        String result = "";

        try {
            Date date = parseDate(dt, fromformat);
            SimpleDateFormat simpleDateFormat;
            switch (toformat) {
                case 1:
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    break;
                case 2:
                    simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    break;
                default:
                    simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                    break;
            }
            result = simpleDateFormat.format(date);
        } catch (Exception ignored) {
        }
        return result;
    }
    public static Date parseDate(String dts, int format) {
        // Format 2 always gets " 00:00:00" appended, so its input must be a bare "dd/MM/yyyy"
        // date; input that already has a time gets a second one and fails to parse. For other
        // formats the time is appended only when the string contains no colon.
        if (format == 2) {
            dts += " 00:00:00";
        } else {
            if (dts.indexOf(':') == -1) {
                dts += " 00:00:00";
            }
        }
        Date dt;
        try {
            // Format 1 reads "yyyy-MM-dd HH:mm:ss" and every other format number reads "dd/MM/yyyy
            // HH:mm:ss". A parse failure returns the current time, never null.
            SimpleDateFormat fmt = new SimpleDateFormat(format == 1 ? "yyyy-MM-dd HH:mm:ss" : "dd/MM/yyyy HH:mm:ss");
            dt = fmt.parse(dts);
        } catch (ParseException e) {
            dt = new Date();
        }
        return dt;
    }
    /**
     * Turns item characteristic filters, each {ID, CODE, VALUES:[{ID, CODE}]}, into extra FROM and
     * WHERE fragments for a query on ITEMS. Entries sharing an ID are merged first. Each distinct
     * characteristic i then adds the aliases CCODESi, ITMCASGNi and CVALi and requires the item to
     * carry that characteristic with one of the listed value IDs. Returns a map with keys "FORM"
     * and "WHERE", or null when filters is null or empty.
     */
    public static HashMap buildCharacteristicFilter(JSONArray filters) {
        JSONArray merged = filters;
        String from = "";
        String where;
        if (filters != null) {
            try {
                // entries with the same ID are merged into one entry holding all their values
                JSONArray unique = new JSONArray();
                // Null entries are skipped. When an ID is seen again, the stored entry is replaced
                // by a new one that lists this entry's values first and the earlier values after,
                // with CODE taken from the later entry.
                for (byte i = 0; i < filters.length(); i++) {
                    byte foundIndex = 0;
                    boolean found = false;
                    if (!filters.isNull(i)) {
                        for (byte j = 0; j < unique.length(); j++) {
                            if (filters.getJSONObject(i).get("ID").equals(unique.getJSONObject(j).get("ID"))) {
                                found = true;
                                foundIndex = j;
                                break;
                            }
                        }
                        if (!found) {
                            unique.put(filters.get(i));
                        } else {
                            JSONArray values = new JSONArray();
                            JSONObject entry = new JSONObject();
                            entry.put("ID", filters.getJSONObject(i).get("ID"));
                            entry.put("CODE", filters.getJSONObject(i).get("CODE"));
                            JSONArray newValues = filters.getJSONObject(i).getJSONArray("VALUES");
                            for (int k = 0; k < newValues.length(); k++) {
                                JSONObject value = new JSONObject();
                                value.put("ID", newValues.getJSONObject(k).get("ID"));
                                value.put("CODE", newValues.getJSONObject(k).get("CODE"));
                                values.put(value);
                            }
                            JSONArray oldValues = unique.getJSONObject(foundIndex).getJSONArray("VALUES");
                            for (int k = 0; k < oldValues.length(); k++) {
                                JSONObject value = new JSONObject();
                                value.put("ID", oldValues.getJSONObject(k).get("ID"));
                                value.put("CODE", oldValues.getJSONObject(k).get("CODE"));
                                values.put(value);
                            }
                            entry.put("VALUES", values);
                            unique.put(foundIndex, entry);
                        }
                    }
                }
                // A JSONException during merging leaves merged pointing at the original, unmerged
                // array.
                merged = unique;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            from = "";
            where = "";
            // One entry with ID 5 and values 7 and 9 gives FROM ",CHARCODE CCODES0,CHARASGN
            // ITMCASGN0,CHARVAL CVAL0". Its WHERE ends "AND
            // ((CVAL0.LOGICALREF=ITMCASGN0.CHARVALREF) AND ((CVAL0.LOGICALREF=7) OR
            // (CVAL0.LOGICALREF=9) ))", because the substring cuts off the final "OR".
            for (int i = 0; i < merged.length(); i++) {
                try {
                    from = from + ",CHARCODE CCODES" + i + ",CHARASGN ITMCASGN" + i + ",CHARVAL CVAL" + i;
                    where = where + " AND (ITEMS.LOGICALREF = ITMCASGN" + i + ".ITEMREF)";
                    where = where + " AND (CCODES" + i + ".LOGICALREF=ITMCASGN" + i + ".CHARCODEREF) AND (CCODES" + i
                            + ".LOGICALREF=" + merged.getJSONObject(i).get("ID") + ")";
                    where = where + " AND ((CVAL" + i + ".LOGICALREF=ITMCASGN" + i + ".CHARVALREF) AND (";
                    JSONArray values = merged.getJSONObject(i).getJSONArray("VALUES");
                    String valueCond = "";
                    for (int k = 0; k < values.length(); k++) {
                        valueCond = valueCond + "(CVAL" + i + ".LOGICALREF=" + values.getJSONObject(k).get("ID") + ") OR ";
                    }
                    where = where + valueCond.substring(0, valueCond.lastIndexOf("OR"));
                    where = where + "))";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            where = "";
        }
        // from is non-empty only when at least one entry was processed.
        if (!from.isEmpty()) {
            HashMap map = new HashMap<>();
            map.put("FORM", from);
            map.put("WHERE", where);
            return map;
        }
        return null;
    }
    /**
     * Returns the first row's value of column as an int, or 0 when nothing matches. The column is
     * found by name in the cursor, so an expression such as "COUNT(*)" must be written the way
     * SQLite names the result column. Table, column and where text go into the SQL as given; only
     * wherewargs are bound.
     */
    public final int queryInt(String tablename, String column, String wherestring, String[] wherewargs) {
        int result = 0;
        if (wherestring.length() != 0)
            wherestring = " WHERE " + wherestring;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT " + column + " FROM " + tablename + wherestring, wherewargs);
            if (rs.moveToFirst()) {
                result = rs.getInt(rs.getColumnIndex(column));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return result;
    }
    /**
     * Whether the customer list shows only the logged-in salesman's customers: on when the back
     * office sent salesman-customer relations (SLSCLREL holds rows).
     */
    public final boolean isSalesmanRestricted() {
        return queryInt("SLSCLREL", "COUNT(*)", "", null) != 0;
    }

    /** An extra SQL condition on CLCARD for the customer list; the terminal keeps none, so null. */
    public final String getCustomerFilter() {
        return null;
    }

    /** The terminal switches the document screens read (OrderEnterActivity's options menu). */
    public static final class TerminalSettings {
        /** Non-zero when the terminal holds active service cards (SRVCARD, ACTIVE=0): orders then offer "Hizmet Ekle". */
        public Integer serviceFlag;
    }

    /**
     * Each call runs a fresh count into a new object; nothing is cached.
     */
    public final TerminalSettings getSettings() {
        TerminalSettings settings = new TerminalSettings();
        settings.serviceFlag = queryInt("SRVCARD", "COUNT(*)", "ACTIVE=?", new String[]{"0"});
        return settings;
    }

    /**
     * Same lookup as queryInt but reads a double. Unlike queryInt it swallows every exception,
     * returning 0 for a missing table or column as well.
     */
    public final double queryDouble(String tablename, String column, String wherestring, String[] wherewargs) {
        double result = 0;
        if (wherestring.length() != 0)
            wherestring = " WHERE " + wherestring;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT " + column + " FROM " + tablename + wherestring, wherewargs);
            if (rs.moveToFirst()) {
                result = rs.getDouble(rs.getColumnIndex(column));
            }
        } catch (Exception ignored) {

        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return result;
    }
    /**
     * Returns the first row's value as a short, or 0 when nothing matches; exceptions are not
     * caught.
     */
    public final Short queryShort(String tablename, String column, String wherestring, String[] wherewargs) {
        short result = 0;
        if (wherestring.length() != 0)
            wherestring = " WHERE " + wherestring;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT " + column + " FROM " + tablename + wherestring, wherewargs);
            if (rs.moveToFirst()) {
                result = rs.getShort(rs.getColumnIndex(column));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return result;
    }
    /**
     * Returns "" when no row matches but null when the matching value is NULL, so callers that
     * trim the result need a column without NULLs.
     */
    public final String queryString(String tablename, String column, String wherestring, String[] wherewargs) {
        String result = "";
        if (wherestring.length() != 0)
            wherestring = " WHERE " + wherestring;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT " + column + " FROM " + tablename + wherestring, wherewargs);
            if (rs.moveToFirst()) {
                result = rs.getString(rs.getColumnIndex(column));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return result;
    }
    /**
     * Runs a query through the writable handle; the caller owns the cursor and must close it.
     */
    public final Cursor queryWritable(String sql, String[] wherewargs) {
        return this.getWritableDatabase().rawQuery(sql, wherewargs);
    }
    /**
     * Returns only the first row as a map of column name to value. NULL columns are stored as
     * null, integers as Integer, reals as Double and text as String, while blobs are left out; no
     * row gives an empty map.
     */
    public final HashMap queryRowMap(String sql) {
        HashMap map = new HashMap();
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery(sql, null);
            if (rs.moveToFirst()) {
                for (int i = 0; i < rs.getColumnCount(); i++) {
                    if (rs.getType(i) == Cursor.FIELD_TYPE_NULL) {
                        map.put(rs.getColumnName(i), null);
                    } else if (rs.getType(i) == Cursor.FIELD_TYPE_INTEGER)
                        map.put(rs.getColumnName(i), rs.getInt(i));
                    else if (rs.getType(i) == Cursor.FIELD_TYPE_FLOAT)
                        map.put(rs.getColumnName(i), rs.getDouble(i));
                    else if (rs.getType(i) == Cursor.FIELD_TYPE_STRING)
                        map.put(rs.getColumnName(i), rs.getString(i));
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return map;
    }
    /**
     * Returns every row as its own map. Unlike queryRowMap, NULL columns are left out of the map
     * rather than stored as null, so get still returns null for them but containsKey is false.
     */
    public final ArrayList<HashMap> queryRows(String sql) {
        ArrayList<HashMap> maps = new ArrayList<HashMap>();
        HashMap map;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery(sql, null);
            if (rs.moveToFirst()) {
                do {
                    map = new HashMap();
                    for (int i = 0; i < rs.getColumnCount(); i++) {
                        try {
                            if (rs.getType(i) == Cursor.FIELD_TYPE_NULL) {
                                continue;
                            }
                            if (rs.getType(i) == Cursor.FIELD_TYPE_INTEGER)
                                map.put(rs.getColumnName(i), rs.getInt(i));
                            else if (rs.getType(i) == Cursor.FIELD_TYPE_FLOAT)
                                map.put(rs.getColumnName(i), rs.getDouble(i));
                            else if (rs.getType(i) == Cursor.FIELD_TYPE_STRING)
                                map.put(rs.getColumnName(i), rs.getString(i));
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }
                    maps.add(map);
                } while (rs.moveToNext());
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return maps;
    }
    /**
     * Lists the TEMP_QUERY columns as KeyValue pairs of name and declared type in table order.
     * ignore true leaves out the first column, as in getTableColumns.
     */
    public final ArrayList getTempQueryColumns(Boolean ignore) {
        String sqlCommand = "PRAGMA table_info(TEMP_QUERY);";

        final ArrayList sourceCols = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(sqlCommand, null);
            if (cursor.moveToFirst()) {
                do {
                    if (ignore)
                        ignore = false;
                    else
                        sourceCols.add(new KeyValue(cursor.getString(1), cursor.getString(2)));

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sourceCols;
    }
    /**
     * Brings the local schema up to date without dropping data. Tables the terminal owns are made
     * with CREATE TABLE IF NOT EXISTS, then each expected column missing from its table is added
     * with ALTER TABLE, so a second run changes nothing. execSql swallows SQLite errors, so a
     * column for a table not yet downloaded is skipped now and added on a later run. It ends by
     * encrypting salesman codes.
     */
    public final void createTablesAndUpgrade() {
        execSql("CREATE TABLE IF NOT EXISTS VARIANT (LOGICALREF integer primary key autoincrement, ITEMREF int , CARDTYPE smallint, CODE nvarchar(25), NAME nvarchar(51), ACTIVE smallint, UNITSETREF int)");
        execSql("CREATE TABLE IF NOT EXISTS L_SHPAGENT (LOGICALREF integer primary key autoincrement, CODE nvarchar(25), TITLE nvarchar(51) )");
        execSql("CREATE TABLE IF NOT EXISTS BS_TERMINAL_IMAGE (LOGICALREF integer primary key autoincrement, NR int, NAME nvarchar(255), DATA image, MOBILENR int)");
        execSql("CREATE TABLE IF NOT EXISTS SRVCARD (LOGICALREF integer primary key autoincrement, ACTIVE smallint, CARDTYPE smallint, CODE nvarchar(17), DEFINITION_ nvarchar(51), SPECODE nvarchar(11), VAT float, RETURNVAT float, UNITSETREF int, CYPHCODE nvarchar(11)) ");
        execSql("CREATE TABLE IF NOT EXISTS CHARASGN (LOGICALREF integer primary key autoincrement, ITEMREF int, CHARCODEREF int, CHARVALREF int, LINENR smallint )");
        execSql("CREATE TABLE IF NOT EXISTS CHARCODE (LOGICALREF integer primary key autoincrement, CODE nvarchar(25), NAME nvarchar(51) )");
        execSql("CREATE TABLE IF NOT EXISTS CHARVAL (LOGICALREF integer primary key autoincrement, CODE nvarchar(25), NAME nvarchar(51), CHARCODEREF int, VALNO smallint )");
        execSql("CREATE TABLE IF NOT EXISTS SHORTMESSAGE (MESSAGEID int, MESSAGEEXP nvarchar(255), DATE_ DateTime, READ smallint )");
        execSql("CREATE TABLE IF NOT EXISTS LG_SLSMAN (LOGICALREF integer primary key autoincrement, FIRMNR smallint, CODE nvarchar(255), SPECODE nvarchar(255), CRYPT smallint)");
        // BS_TERMINAL_DOCNUMBER holds the e-document number columns. EFATURA, EARSIV and EIRSALIYE
        // are checked again below for databases where the table existed without them.
        execSql("CREATE TABLE IF NOT EXISTS BS_TERMINAL_DOCNUMBER(ID integer primary key autoincrement,\tMOBILEID int NOT NULL,\tEFATURA nvarchar(65) NOT NULL,\tEARSIV nvarchar(65) NOT NULL, EIRSALIYE NVARCHAR(65) NOT NULL DEFAULT '', BDATA image NOT NULL DEFAULT '' ) ");
        execSql("CREATE TABLE IF NOT EXISTS EINVOICEDET (LOGICALREF integer primary key autoincrement, DRIVERNAME1 nvarchar(31), DRIVERSURNAME1 nvarchar(31), DRIVERTCKNO1 nvarchar(31), PLATENUM1 nvarchar(16), STFREF int, ORDFCREF int, INVOICEREF int, PROFILEID smallint, TAXNRTOPAY nvarchar(31) )");
        // L_DAILYEXCHANGES gets four rate columns so that getRateColumn can pick RATES1 to RATES4;
        // older copies get RATES2 to RATES4 added below.
        execSql("CREATE TABLE IF NOT EXISTS L_DAILYEXCHANGES (LREF integer primary key autoincrement," +
                "DATE_ int NULL," +
                "CRTYPE smallint NULL," +
                "RATES1 float NULL," +
                "RATES2 float NULL," +
                "RATES3 float NULL," +
                "RATES4 float NULL," +
                "EDATE datetime NULL," +
                "GLOBALID varchar(51) NULL," +
                "APPROVE smallint NULL," +
                "APPROVEDATE int NULL)");

        execSql("CREATE TABLE IF NOT EXISTS SUSPENDHEAD (LOGICALREF integer primary key autoincrement, CLIENTREF int, DATE_ DateTime, EXPLAIN nvarchar(31))");
        execSql("CREATE TABLE IF NOT EXISTS SUSPENDLINES (LOGICALREF integer primary key autoincrement, HEADREF int, STOCKREF int, LINETYPE smallint, GLOBTRANS smallint, AMOUNT float, PRICE float, TOTAL float, VAT float, USREF int, UOMREF int, UNITTYPE int, DISCOUNT float, PARENTLNREF int)");
        // Each group sits in its own try, so an exception in one group, for instance from
        // columnExists, does not stop the groups after it.
        try {
            String[] rc = new String[]{"RATES2", "RATES3", "RATES4"};

            for (int i = 0; i < 3; i++) {
                String tName = rc[i];
                boolean exists = columnExists("L_DAILYEXCHANGES", tName);
                if (!exists)
                    execSql("ALTER TABLE L_DAILYEXCHANGES ADD " + tName + " float DEFAULT 0");
            }
        } catch (Exception ignored) {
        }
        try {
            String[] cols = new String[]{"VARIABLEDEFS2", "VARIABLEDEFS3"};
            for (int ii = 0; ii < 2; ii++) {
                String c = cols[ii];
                if (!columnExists("CAMPAIGN", c))
                    execSql("ALTER TABLE CAMPAIGN ADD " + c + " NVARCHAR(251) default ''");
            }
        } catch (Exception ignored) {
        }
        try {
            String[] cols = new String[]{"EFATURA", "EARSIV", "EIRSALIYE"};
            for (int i = 0; i < 3; i++) {
                String tName = cols[i];
                boolean exists = columnExists("BS_TERMINAL_DOCNUMBER", tName);
                if (!exists) {
                    execSql("ALTER TABLE BS_TERMINAL_DOCNUMBER ADD " + tName + " NVARCHAR(65) default ''");
                }
            }

        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("BS_TERMINAL_IMAGE", "MOBILENR"))
                execSql("ALTER TABLE BS_TERMINAL_IMAGE ADD MOBILENR SMALLINT DEFAULT(-1)");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("BS_DEFINITION", "THEDEALER"))
                execSql("ALTER TABLE BS_DEFINITION ADD THEDEALER SMALLINT DEFAULT(0)");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("LG_SLSMAN", "CRYPT"))
                execSql("ALTER TABLE LG_SLSMAN ADD CRYPT smallint DEFAULT 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("LG_SLSMAN", "FIRMNR"))
                execSql("ALTER TABLE LG_SLSMAN ADD FIRMNR smallint DEFAULT 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("BS_DEFINITION", "WORKINFOID"))
                execSql("ALTER TABLE BS_DEFINITION ADD COLUMN WORKINFOID int default 1");
        } catch (Exception ignored) {
        }
        try {
            // WORKVALUE2 and WORKVALUE3 are the alternative parameter columns that
            // getWorkValueColumn selects when WORKINFOID is 2 or 3.
            String[] cols = new String[]{"WORKVALUE2", "WORKVALUE3"};
            for (int ii = 0; ii < 2; ii++) {
                String c = cols[ii];
                if (!columnExists("BS_TERMINAL_WORKINFO", c))
                    execSql("ALTER TABLE BS_TERMINAL_WORKINFO ADD " + c + " NCHAR(25) default ''");
            }
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("BS_TERMINAL_FORMHEAD", "COMPRESSPAGE"))
                execSql("ALTER TABLE BS_TERMINAL_FORMHEAD ADD COMPRESSPAGE SMALLINT default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("BS_TERMINAL_PRINTDEF", "COMMAND"))
                execSql("ALTER TABLE BS_TERMINAL_PRINTDEF ADD COLUMN COMMAND NVARCHAR(61) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CSROLL", "DOCODE"))
                execSql("ALTER TABLE CSROLL ADD COLUMN DOCODE NVARCHAR(33) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("BS_TERMINAL_QUERYS", "CYPHCODE"))
                execSql("ALTER TABLE BS_TERMINAL_QUERYS ADD COLUMN CYPHCODE varchar(11) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("BSVISIT", "NONVISIT"))
                execSql("ALTER TABLE BSVISIT ADD NONVISIT smallint");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CLCARD", "DUEDATETRACK"))
                execSql("ALTER TABLE CLCARD ADD DUEDATETRACK smallint default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CLCARD", "DELIVERYFIRM"))
                execSql("ALTER TABLE CLCARD ADD DELIVERYFIRM VARCHAR(13) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CLCARD", "LATITUTE"))
                execSql("ALTER TABLE CLCARD ADD LATITUTE FLOAT");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CLCARD", "DISTANCE"))
                execSql("ALTER TABLE CLCARD ADD DISTANCE INT");
        } catch (Exception ignored) {
        }
        try {
            String[] cols = new String[]{"SPECODE2", "SPECODE3", "SPECODE4", "SPECODE5"};
            for (int ii = 0; ii < 4; ii++) {
                String c = cols[ii];
                if (!columnExists("CLCARD", c))
                    execSql("ALTER TABLE CLCARD ADD " + c + " VARCHAR(11) default ''");
            }
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CLCARD", "LONGITUDE"))
                execSql("ALTER TABLE CLCARD ADD LONGITUDE FLOAT");
            if (!columnExists("CLCARD", "PROFILEID"))
                execSql("ALTER TABLE CLCARD ADD PROFILEID smallint default 0");
            if (!columnExists("CLCARD", "SENDERLABELCODE"))
                execSql("ALTER TABLE CLCARD ADD SENDERLABELCODE VARCHAR(101) default ''");
            if (!columnExists("CLCARD", "POSTLABELCODE"))
                execSql("ALTER TABLE CLCARD ADD POSTLABELCODE VARCHAR(101) default ''");
            if (!columnExists("CLCARD", "SENDMOD"))
                execSql("ALTER TABLE CLCARD ADD SENDMOD smallint default 0");
            if (!columnExists("CLCARD", "ISPERCURR"))
                execSql("ALTER TABLE CLCARD ADD ISPERCURR smallint default 0");
            if (!columnExists("CLCARD", "EMAILADDR2"))
                execSql("ALTER TABLE CLCARD ADD EMAILADDR2 VARCHAR(251) default ''");
            if (!columnExists("CLCARD", "ORDSENDEMAILADDR"))
                execSql("ALTER TABLE CLCARD ADD ORDSENDEMAILADDR VARCHAR(251) default ''");
            if (!columnExists("CLCARD", "DSPSENDEMAILADDR"))
                execSql("ALTER TABLE CLCARD ADD DSPSENDEMAILADDR VARCHAR(251) default ''");
            if (!columnExists("CLCARD", "INVSENDEMAILADDR"))
                execSql("ALTER TABLE CLCARD ADD INVSENDEMAILADDR VARCHAR(251) default ''");
            if (!columnExists("CLCARD", "INSTEADOFDESP"))
                execSql("ALTER TABLE CLCARD ADD INSTEADOFDESP smallint default 0");
            if (!columnExists("CLCARD", "DEFINITION2"))
                execSql("ALTER TABLE CLCARD ADD DEFINITION2 VARCHAR(251) default ''");
            if (!columnExists("CLCARD", "DISTRICT"))
                execSql("ALTER TABLE CLCARD ADD DISTRICT VARCHAR(51) default ''");
            if (!columnExists("CLCARD", "TOWN"))
                execSql("ALTER TABLE CLCARD ADD TOWN VARCHAR(51) default ''");
            if (!columnExists("CLCARD", "NAME"))
                execSql("ALTER TABLE CLCARD ADD NAME VARCHAR(51) default ''");
            if (!columnExists("CLCARD", "SURNAME"))
                execSql("ALTER TABLE CLCARD ADD SURNAME VARCHAR(51) default ''");
            if (!columnExists("CLCARD", "COUNTRY"))
                execSql("ALTER TABLE CLCARD ADD COUNTRY VARCHAR(51) default ''");
            if (!columnExists("CLCARD", "COUNTRYCODE"))
                execSql("ALTER TABLE CLCARD ADD COUNTRYCODE VARCHAR(51) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("ORFICHE", "WITHPAYTRANS"))
                execSql("ALTER TABLE ORFICHE ADD WITHPAYTRANS smallint");
            // EINVOICE is added without a default, so the existing order rows are set to 0 right
            // after. The UPDATE runs only in the pass that adds the column.
            if (!columnExists("ORFICHE", "EINVOICE")) {
                execSql("ALTER TABLE ORFICHE ADD EINVOICE smallint");
                execSql("UPDATE ORFICHE SET EINVOICE=0");
            }
            if (!columnExists("ORFICHE", "SHPAGNCOD"))
                execSql("ALTER TABLE ORFICHE ADD SHPAGNCOD VARCHAR(13) default ''");
        } catch (Exception ignored) {
        }
        try {
            // SPETYP1 defaults to 1 and SPETYP2 to SPETYP5 default to 0. getSpecodeFilterList
            // filters on SPETYPn=1, so existing codes appear under type 1 only.
            String[] cols = new String[]{"SPETYP1", "SPETYP2", "SPETYP3", "SPETYP4", "SPETYP5"};
            for (int ii = 0; ii < 5; ii++) {
                String c = cols[ii];
                String def = c.equals("SPETYP1") ? "1" : "0";
                if (!columnExists("SPECODES", c))
                    execSql("ALTER TABLE SPECODES ADD " + c + " smallint default " + def);
            }
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CLFLINE", "BATCHNUM"))
                execSql("ALTER TABLE CLFLINE ADD BATCHNUM VARCHAR(17) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CLFLINE", "APPROVENUM"))
                execSql("ALTER TABLE CLFLINE ADD APPROVENUM VARCHAR(17) default ''");
        } catch (Exception ignored) {
        }
        try {
            String[] cols = new String[]{"SPECODE2", "SPECODE3", "SPECODE4", "SPECODE5", "ORIGIN"};
            for (int ii = 0; ii < 5; ii++) {
                String c = cols[ii];
                if (!columnExists("ITEMS", c))
                    execSql("ALTER TABLE ITEMS ADD " + c + " VARCHAR(17) default ''");
            }
            String[] vatCols = new String[]{"VAT", "SELLPRVAT", "RETURNPRVAT"};
            for (int i = 0; i < 3; i++) {
                String c = vatCols[i];
                if (!columnExists("ITEMS", c))
                    execSql("ALTER TABLE ITEMS ADD " + c + " Float default 0");
            }
            if (!columnExists("ITEMS", "NAME3"))
                execSql("ALTER TABLE ITEMS ADD NAME3 VARCHAR(201) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CSCARD", "IBAN"))
                execSql("ALTER TABLE CSCARD ADD IBAN VARCHAR(51) default ''");
            if (!columnExists("CSCARD", "BRANCH"))
                execSql("ALTER TABLE CSCARD ADD BRANCH smallint default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CAMPAIGN", "VARIABLEDEFS1"))
                execSql("ALTER TABLE CAMPAIGN ADD VARIABLEDEFS1 VARCHAR(251) default ''");
            String[] cols2 = new String[]{"CLSPECODE2", "CLSPECODE3", "CLSPECODE4", "CLSPECODE5", "DOCCYPHCODE"};
            for (int ii = 0; ii < 5; ii++) {
                String c = cols2[ii];
                if (!columnExists("CAMPAIGN", c))
                    execSql("ALTER TABLE CAMPAIGN ADD " + c + " VARCHAR(11) default ''");
            }
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CAMPAIGN", "PAYPLANCODE"))
                execSql("ALTER TABLE CAMPAIGN ADD PAYPLANCODE VARCHAR(17) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("PRCLIST", "GRPCODE"))
                execSql("ALTER TABLE PRCLIST ADD GRPCODE VARCHAR(17) default ''");
            if (!columnExists("PRCLIST", "PRCALTERTYP1"))
                execSql("ALTER TABLE PRCLIST ADD PRCALTERTYP1 smallint default 0");
            if (!columnExists("PRCLIST", "PRCALTERLMT1"))
                execSql("ALTER TABLE PRCLIST ADD PRCALTERLMT1 float default 0");
            if (!columnExists("PRCLIST", "VARIANTCODE"))
                execSql("ALTER TABLE PRCLIST ADD VARIANTCODE VARCHAR(51) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("INVOICE", "EINVOICE"))
                execSql("ALTER TABLE INVOICE ADD EINVOICE smallint default 0");
            if (!columnExists("INVOICE", "PROFILEID"))
                execSql("ALTER TABLE INVOICE ADD PROFILEID smallint default 0");
            if (!columnExists("INVOICE", "TOTALPROMOTIONS"))
                execSql("ALTER TABLE INVOICE ADD TOTALPROMOTIONS float default 0");
            if (!columnExists("INVOICE", "SHPAGNCOD"))
                execSql("ALTER TABLE INVOICE ADD SHPAGNCOD VARCHAR(13) default ''");
            if (!columnExists("INVOICE", "INSTEADOFDESP"))
                execSql("ALTER TABLE INVOICE ADD INSTEADOFDESP smallint default 0");
            if (!columnExists("INVOICE", "GENEXP5"))
                execSql("ALTER TABLE INVOICE ADD GENEXP5 VARCHAR(255) default ''");
            if (!columnExists("INVOICE", "ESTATUS"))
                execSql("ALTER TABLE INVOICE ADD ESTATUS smallint default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("STFICHE", "EINVOICE"))
                execSql("ALTER TABLE STFICHE ADD EINVOICE smallint default 0");
            if (!columnExists("STFICHE", "PROFILEID"))
                execSql("ALTER TABLE STFICHE ADD PROFILEID smallint default 0");
            if (!columnExists("STFICHE", "SHPAGNCOD"))
                execSql("ALTER TABLE STFICHE ADD SHPAGNCOD VARCHAR(13) default ''");
            if (!columnExists("STFICHE", "EDESPATCH"))
                execSql("ALTER TABLE STFICHE ADD EDESPATCH smallint default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("ORFLINE", "NUMBEROFREADINGBARCODE"))
                execSql("ALTER TABLE ORFLINE ADD NUMBEROFREADINGBARCODE int default 0");
            if (!columnExists("STLINE", "NUMBEROFREADINGBARCODE"))
                execSql("ALTER TABLE STLINE ADD NUMBEROFREADINGBARCODE int default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("ORFLINE", "PAYDEFREF"))
                execSql("ALTER TABLE ORFLINE ADD PAYDEFREF int default 0");
            if (!columnExists("STLINE", "PAYDEFREF"))
                execSql("ALTER TABLE STLINE ADD PAYDEFREF int default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("ORFLINE", "PRCLISTREF"))
                execSql("ALTER TABLE ORFLINE ADD PRCLISTREF int default 0");
            if (!columnExists("STLINE", "PRCLISTREF"))
                execSql("ALTER TABLE STLINE ADD PRCLISTREF int default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("ORFLINE", "SPECODE2"))
                execSql("ALTER TABLE ORFLINE ADD SPECODE2 VARCHAR(41) default ''");
            if (!columnExists("STLINE", "SPECODE2"))
                execSql("ALTER TABLE STLINE ADD SPECODE2 VARCHAR(41) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("ORFLINE", "DELVRYCODE"))
                execSql("ALTER TABLE ORFLINE ADD DELVRYCODE VARCHAR(11) default ''");
            if (!columnExists("STLINE", "DELVRYCODE"))
                execSql("ALTER TABLE STLINE ADD DELVRYCODE VARCHAR(11) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("KSLINES", "TIME_"))
                execSql("ALTER TABLE KSLINES ADD TIME_ int default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CLFICHE", "GENEXP5"))
                execSql("ALTER TABLE CLFICHE ADD GENEXP5 VARCHAR(255) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("CSROLL", "FICHENO"))
                execSql("ALTER TABLE CSROLL ADD COLUMN FICHENO varchar(26) default ''");
        } catch (Exception ignored) {
        }
        try {
            // PRINTCNT is added to each of the six document tables that buildDocumentJson and
            // deleteDocument handle.
            String[] tables = new String[]{"INVOICE", "ORFICHE", "STFICHE", "KSLINES", "CLFICHE", "CSROLL"};
            for (int ii = 0; ii < 6; ii++) {
                String c = tables[ii];
                if (!columnExists(c, "PRINTCNT"))
                    execSql("ALTER TABLE " + c + " ADD PRINTCNT smallint default 0");
            }
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("UNITBARCODE", "WBARCODESHIFT"))
                execSql("ALTER TABLE UNITBARCODE ADD WBARCODESHIFT smallint default 0");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("ORFLINE", "SPECODE"))
                execSql("ALTER TABLE ORFLINE ADD SPECODE VARCHAR(17) default ''");
            if (!columnExists("STLINE", "SPECODE"))
                execSql("ALTER TABLE STLINE ADD SPECODE VARCHAR(17) default ''");
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("L_CAPIFIRM", "TAXNR"))
                execSql("ALTER TABLE L_CAPIFIRM ADD COLUMN TAXNR NVARCHAR(21) default ''");
        } catch (Exception ignored) {
        }
        try {
            String[] cols = new String[]{"STREET", "ROAD", "DOORNR", "DISTRICT", "CITY", "ZIPCODE", "TAXOFF", "PROFILEID", "FIRMEMAILADDR"};
            if (!columnExists("L_CAPIFIRM", "OFFICALTITLE"))
                execSql("ALTER TABLE L_CAPIFIRM ADD COLUMN OFFICALTITLE NVARCHAR(255) default ''");
            for (int ii = 0; ii < 9; ii++) {
                String c = cols[ii];
                if (!columnExists("L_CAPIFIRM", c))
                    execSql("ALTER TABLE L_CAPIFIRM ADD " + c + " NVARCHAR(51) default ''");
            }
        } catch (Exception ignored) {
        }
        try {
            if (!columnExists("ITMUNITA", "EXTACCESSFLAGS"))
                execSql("ALTER TABLE ITMUNITA ADD EXTACCESSFLAGS INT default (7)");
        } catch (Exception ignored) {
        }
        // Encryption runs last, after the CRYPT column has been ensured above.
        encryptSalesmanCodes();
    }
    /**
     * Encrypts each salesman SPECODE that is still plain. Rows with non-empty CODE and SPECODE and
     * CRYPT other than 1 get SPECODE replaced by the hex form of AesCipher(0).encrypt, and CRYPT
     * set to 1 so later runs leave them alone. A row whose CRYPT is NULL fails the CRYPT<>1 test
     * in SQL and is not picked up. A row whose encryption throws keeps its plain value and is
     * tried again on the next run.
     */
    public final void encryptSalesmanCodes() {
        Cursor r = null;
        String sql = "SELECT * FROM LG_SLSMAN WHERE CODE<>'' AND SPECODE<>'' AND CRYPT<>1";
        try {
            r = this.getReadableDatabase().rawQuery(sql, null);
            if (r.moveToFirst()) {
                do {
                    // The SQL test lets through values made only of spaces; trimming here skips
                    // those rows too.
                    if (r.getString(r.getColumnIndex("CODE")).trim().isEmpty() || r.getString(r.getColumnIndex("SPECODE")).trim().isEmpty())
                        continue;
                    String text = null;
                    try {
                        text = AesCipher.toHex(new AesCipher(0).encrypt(r.getString(r.getColumnIndex("SPECODE"))));
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                    if (text != null) {
                        final String cmd = "UPDATE LG_SLSMAN SET CRYPT=1, SPECODE='" + text + "' WHERE LOGICALREF=" + String.valueOf(r.getInt(r.getColumnIndex("LOGICALREF")));
                        execSql(cmd);
                    }
                } while (r.moveToNext());
            }
        } finally {
            if (r != null && !r.isClosed()) {
                r.close();
            }
        }
    }
    public final boolean columnExists(String tableName, String columnName) {
        String sqlCommand = "PRAGMA table_info(" + tableName + ");";
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = this.getReadableDatabase().rawQuery(sqlCommand, null);
            if (cursor.moveToFirst()) {
                do {
                    String colName = columnName.trim().toLowerCase();
                    if (colName.equals(cursor.getString(1).toLowerCase())) {
                        result = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Creates or recreates a table from a JSON object mapping column name to the server's type
     * text, e.g. {"CODE":"varchar(25) NULL","NR":"smallint NULL"} gives "CREATE TABLE T ( CODE
     * nvarchar(25) NULL, NR smallint )". A type without a space makes substring(0, -1) throw, so
     * false is returned and the table is untouched. Drop and create share one transaction, so a
     * failing CREATE leaves the old table.
     */
    public final boolean createTableFromJson(String tname, JSONObject jdata) {
        boolean result = false;
        try {
            String sqlBuilderString = "CREATE TABLE " + tname + " ( ";
            Iterator<String> keys = jdata.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String type = jdata.getString(key);
                // A type containing "char" becomes "nvarchar" plus everything from its opening
                // parenthesis, and any other type keeps the text before its last space. The "char"
                // test is case-sensitive: "NVARCHAR(25) NULL" takes the other branch and keeps
                // "NVARCHAR(25)", which insertJsonRows then binds as a number.
                type = type.contains("char") ? "nvarchar" + type.substring(type.indexOf('(')) : type.substring(0, type.lastIndexOf(' '));
                sqlBuilderString += key + " " + type + ", ";
            }
            sqlBuilderString = sqlBuilderString.substring(0, sqlBuilderString.lastIndexOf(',')) + " )";

            try {
                final boolean texists = tableExists(tname);
                SQLiteDatabase db = this.getWritableDatabase();
                db.beginTransaction();
                try {
                if (texists)
                    db.execSQL("DROP TABLE " + tname);
                db.execSQL(sqlBuilderString);
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                result = true;
            } catch (SQLiteException ignored) {
                ignored.printStackTrace();
            }
        } catch (Exception ignored) {
        }
        return result;
    }
    /**
     * Checks sqlite_master for a table with exactly this name; null returns false without a query.
     */
    public final boolean tableExists(String tableName) {
        if (tableName == null) {
            return false;
        }

        boolean result = false;

        Cursor cursor = null;
        try {
            String[] selectionArgs;
            selectionArgs = new String[]{"table", tableName};
            final String sqlCommand = "SELECT COUNT(*) FROM sqlite_master WHERE type=? AND name=?";
            cursor = this.getReadableDatabase().rawQuery(sqlCommand,
                    selectionArgs, null);
            int tablecount = 0;

            if (cursor.moveToFirst()) {
                tablecount = cursor.getInt(0);
            }
            result = tablecount > 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Applies downloaded changes record by record. kind is tested by substring for _ITEMS,
     * _CLCARD, _CAMPAIGN, _NEWS and _ROUTE, and every block that matches runs. Each block deletes
     * the record and its child rows, then inserts the record and, if that succeeded, its nested
     * child arrays, all in one transaction per record. Returns true once any block has finished; a
     * JSONException skips that record and moves on.
     */
    public final boolean applyIncrementalUpdate(String kind, JSONArray rows) {
        boolean result = false;
        for (int i = 0; i < rows.length(); i++) {
            try {
                if (kind.contains("_ITEMS")) {
                    SQLiteDatabase db = this.getWritableDatabase();
                    db.beginTransaction();
                    try {
                    int ref = rows.getJSONObject(i).getInt("LOGICALREF");
                    // The ref comes from getInt, so only a number is formatted into these DELETE
                    // statements.
                    db.execSQL(String.format("DELETE FROM ITEMS WHERE LOGICALREF = %s", ref));
                    db.execSQL(String.format("DELETE FROM PRCLIST WHERE CARDREF = %s", ref));
                    db.execSQL(String.format("DELETE FROM UNITBARCODE WHERE ITEMREF = %s", ref));
                    db.execSQL(String.format("DELETE FROM ITMUNITA WHERE ITEMREF = %s", ref));
                    db.execSQL(String.format("DELETE FROM VARIANT WHERE ITEMREF = %s", ref));
                    // If the header insert fails, the children are not inserted, but the deletes
                    // above still commit, so the record ends up removed locally.
                    if (insertJsonRow(db, "ITEMS", rows.getJSONObject(i))) {
                        JSONArray prices = rows.getJSONObject(i).optJSONArray("PRCLIST");
                        for (int j = 0; j < prices.length(); j++) {
                            insertJsonRow(db, "PRCLIST", prices.optJSONObject(j));
                        }
                        JSONArray barcodes = rows.getJSONObject(i).optJSONArray("UNITBARCODE");
                        for (int j = 0; j < barcodes.length(); j++) {
                            insertJsonRow(db, "UNITBARCODE", barcodes.optJSONObject(j));
                        }
                        JSONArray units = rows.getJSONObject(i).optJSONArray("ITMUNITA");
                        for (int j = 0; j < units.length(); j++) {
                            insertJsonRow(db, "ITMUNITA", units.optJSONObject(j));
                        }
                        // Only the VARIANT array has its own catch, so a record without one still
                        // commits.
                        try {
                            JSONArray variants = rows.getJSONObject(i).optJSONArray("VARIANT");
                            for (int j = 0; j < variants.length(); j++) {
                                insertJsonRow(db, "VARIANT", variants.optJSONObject(j));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    result = true;
                }
                // CLCARD records have no child tables here, so a single delete and insert replaces
                // each one.
                if (kind.contains("_CLCARD")) {
                    SQLiteDatabase db = this.getWritableDatabase();
                    db.beginTransaction();
                    try {
                    int ref = rows.getJSONObject(i).getInt("LOGICALREF");
                    db.execSQL(String.format("DELETE FROM CLCARD WHERE LOGICALREF = %s", ref));
                    insertJsonRow(db, "CLCARD", rows.getJSONObject(i));
                    db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    result = true;
                }
                // Campaigns, news and routes follow the same delete-then-insert pattern with their
                // child tables CMPGNLINE (CAMPCARDREF), BS_WEB_NEWSLINE (MESSAGEREF) and ROUTETRS
                // (ROUTEREF).
                if (kind.contains("_CAMPAIGN")) {
                    SQLiteDatabase db = this.getWritableDatabase();
                    db.beginTransaction();
                    try {
                    int ref = rows.getJSONObject(i).getInt("LOGICALREF");
                    db.execSQL(String.format("DELETE FROM CAMPAIGN WHERE LOGICALREF = %s", ref));
                    db.execSQL(String.format("DELETE FROM CMPGNLINE WHERE CAMPCARDREF = %s", ref));
                    if (insertJsonRow(db, "CAMPAIGN", rows.getJSONObject(i))) {
                        JSONArray lines = rows.getJSONObject(i).optJSONArray("CMPGNLINE");
                        for (int j = 0; j < lines.length(); j++) {
                            insertJsonRow(db, "CMPGNLINE", lines.optJSONObject(j));
                        }
                    }
                    db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    result = true;
                }
                if (kind.contains("_NEWS")) {
                    SQLiteDatabase db = this.getWritableDatabase();
                    db.beginTransaction();
                    try {
                    int ref = rows.getJSONObject(i).getInt("LOGICALREF");
                    db.execSQL(String.format("DELETE FROM BS_WEB_NEWS WHERE LOGICALREF = %s", ref));
                    db.execSQL(String.format("DELETE FROM BS_WEB_NEWSLINE WHERE MESSAGEREF = %s", ref));
                    if (insertJsonRow(db, "BS_WEB_NEWS", rows.getJSONObject(i))) {
                        JSONArray lines = rows.getJSONObject(i).optJSONArray("BS_WEB_NEWSLINE");
                        for (int j = 0; j < lines.length(); j++) {
                            insertJsonRow(db, "BS_WEB_NEWSLINE", lines.optJSONObject(j));
                        }
                    }
                    db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    result = true;
                }
                if (kind.contains("_ROUTE")) {
                    SQLiteDatabase db = this.getWritableDatabase();
                    db.beginTransaction();
                    try {
                    int ref = rows.getJSONObject(i).getInt("LOGICALREF");
                    db.execSQL(String.format("DELETE FROM ROUTE WHERE LOGICALREF = %s", ref));
                    db.execSQL(String.format("DELETE FROM ROUTETRS WHERE ROUTEREF = %s", ref));
                    if (insertJsonRow(db, "ROUTE", rows.getJSONObject(i))) {
                        JSONArray lines = rows.getJSONObject(i).optJSONArray("ROUTETRS");
                        for (int j = 0; j < lines.length(); j++) {
                            insertJsonRow(db, "ROUTETRS", lines.optJSONObject(j));
                        }
                    }
                    db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Replaces a scratch table, REPORTVIEW unless a name is given, with one built from ColumnSpec
     * key and type pairs. Each JSON row is then inserted through insertJsonRow, which binds by the
     * declared type text. The rows are inserted without a surrounding transaction, so each commits
     * on its own. An empty column list makes substring(0, -1) throw, which leaves isOk false and
     * creates no table.
     */
    public final void createReportTable(ArrayList cols, JSONArray jrdata, String... tableName) {
        String table = tableName.length == 0 ? "REPORTVIEW" : tableName[0];
        try {
            execSql("DROP TABLE IF EXISTS " + table);
        } catch (Exception ignore) {
        }
        boolean isOk = false;
        try {
            String sqlBuilderString = "CREATE TABLE " + table + " ( ";
            for (int i = 0; i < cols.size(); i++) {
                String key = ((ColumnSpec) cols.get(i)).key;
                String type = ((ColumnSpec) cols.get(i)).type;
                sqlBuilderString += key + " " + type + ", ";
            }
            sqlBuilderString = sqlBuilderString.substring(0, sqlBuilderString.lastIndexOf(',')) + " )";
            try {
                execSql("DROP TABLE " + table);
            } catch (SQLException ignored) {
            }
            // execSql swallows a failed CREATE, so isOk is set to true even when the table could
            // not be created.
            execSql(sqlBuilderString);
            isOk = true;
        } catch (Exception ignored) {
        }
        if (isOk) {
            SQLiteDatabase db = this.getWritableDatabase();
            int i = 0;
            while (i < jrdata.length()) {
                try {
                    JSONObject jsColumn = jrdata.getJSONObject(i);
                    insertJsonRow(db, table, jsColumn);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ++i;
            }
        }
    }
    /**
     * Reads every row of the report table (REPORTVIEW by default) as a map of column name to
     * trimmed text. Each value goes through getString, so numbers come back in text form.
     */
    public final ArrayList<HashMap> getReportRows(String... tableName) {
        ArrayList<HashMap> rows = new ArrayList<>();
        String table = tableName.length != 0 ? tableName[0] : "REPORTVIEW";
        Cursor r = null;
        try {
            r = this.getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
            if (r.moveToFirst()) {
                do {
                    HashMap mp = new HashMap();
                    for (int i = 0; i < r.getColumnCount(); i++) {
                        mp.put(r.getColumnName(i), r.getString(i).trim());
                    }
                    rows.add(mp);
                } while (r.moveToNext());
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
        return rows;
    }
    /**
     * Looks up the work parameter whose number is stored under "message_num1" in the map. A -1
     * from getIntFromMap skips the lookup and returns "".
     */
    public final String getMessageText(HashMap n) {
        int wn = StringHelper.getIntFromMap(n, "message_num1");
        String ret = "";
        if (wn != -1) {
            ret = this.queryString("BS_TERMINAL_WORKINFO", getWorkValueColumn(), "MESSAGE_NUM=?",
                    new String[]{String.valueOf(ReportUtils.toIntegerOrZero(n.get("message_num1")))}).trim();
        }
        return ret;
    }
    /**
     * Returns true when the date lies outside the firm's current period, the L_CAPIPERIOD row
     * whose NR is FIRMDNMNR; a missing period row also counts as outside. Both ends are inclusive.
     * ENDDATE is parsed with format 1, so a stored date-only end gets 00:00:00 and any later time
     * on that last day counts as outside.
     */
    public final boolean isOutsidePeriod(Date dat) {
        boolean result;
        Cursor rs = null;
        Date bDate, eDate;
        eDate = bDate = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT * FROM L_CAPIPERIOD WHERE NR=? AND FIRMNR=?", new String[]{String.valueOf(this.getFirmDnmNumber()), String.valueOf(this.getFirmNumber())});
            if (rs.moveToFirst()) {
                bDate = parseDate(rs.getString(rs.getColumnIndex("BEGDATE")), 1);
                eDate = parseDate(rs.getString(rs.getColumnIndex("ENDDATE")), 1);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        result = (bDate == null || eDate == null || dat.getTime() < bDate.getTime() || dat.getTime() > eDate.getTime());

        return result;
    }
    /**
     * Returns the newest active PTYPE 2 price for an item as display text, taking the highest
     * LOGICALREF after filters. Work value 27 filters on PRIORITY when set, and clsp goes into a
     * CYPHCODE IN list as given. Currencies 160 and 162 get fixed symbols; others use CURCODE from
     * L_CURRENCYLIST with USD and EUR replaced by their signs. "%.2f" uses the default locale, so
     * 12.5 prints "12.50" or "12,50"; no match gives "".
     */
    public final String getPriceText(int itemref, String clsp) {
        String ret = "";
        String priority = getWorkValue(27);
        String sql = "SELECT PRICE ,INCVAT, CURRENCY FROM PRCLIST WHERE (CARDREF=" + itemref + ") AND (PTYPE=2) AND (ACTIVE=0)";
        ArrayList<String> args = new ArrayList<>();
        if (priority.length() != 0) {
            sql += " AND (PRIORITY=?)";
            args.add(priority);
        }
        if (clsp.length() != 0)
            sql += " AND (CYPHCODE IN (" + clsp + ") ) ";

        sql += " ORDER BY LOGICALREF DESC LIMIT 1";
        Cursor csr = null;
        try {
            csr = this.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
            if (csr.moveToFirst()) {
                Integer curr = csr.getInt(csr.getColumnIndex("CURRENCY"));
                Double prc = csr.getDouble(csr.getColumnIndex("PRICE"));
                String curCode = (curr == 162 ? "\u20bc" : (curr != 160 ? getCurrencyCode(curr).replace("USD", "$").replace("EUR", "\u20ac") : "\u20ba"));
                ret = String.format("%.2f", prc) + " " + curCode;
            }

        } finally {
            if (csr != null) {
                csr.close();
            }
        }

        return ret;
    }
    /**
     * Looks up a price row for an item and returns its columns as strings, or null when nothing
     * matches. Only ACTIVE rows of price type etype whose BEGDATE to ENDDATE range includes today
     * are considered. Today is compared as text "yyyy-MM-dd 00:00:00", which matches the
     * zero-padded layout of stored datetimes. Each non-empty filter adds a condition, joinText is
     * appended as given before the LIMIT, and a limit of null or 0 adds none.
     */
    public final HashMap<String, String> getPricex(int itemref, Integer uref, int etype, int payplanref, String clsp, String grpcode, String ordercode, String docCypherCode, String specode, Integer limit, String variantCpode, String... joinText) {
        String nowD = "";
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            nowD = fmt.format(new Date()) + " 00:00:00";

        } catch (Exception ignored) {
        }
        String sql = "SELECT LOGICALREF, PAYPLANREF, PRICE ,INCVAT, CURRENCY, UOMREF FROM PRCLIST WHERE (CARDREF=" + itemref + ") "
                + (uref != null ? " AND (UOMREF=" + uref + ") " : " ")
                + "AND (PTYPE=" + etype + ") AND (ACTIVE=0) AND ('" + nowD + "' >= BEGDATE AND '" + nowD + "' <= ENDDATE) ";
        ArrayList<String> args = new ArrayList<>();
        if (payplanref != 0)
            sql += " AND (PAYPLANREF=" + payplanref + ")";
        if (clsp.length() != 0) {
            sql += " AND (CLSPECODE=?)";
            args.add(clsp);
        }
        if (grpcode.length() != 0) {
            sql += " AND (PRIORITY=?)";
            args.add(grpcode);
        }
        if (ordercode.length() != 0) {
            sql += " AND (ORDERNR=?)";
            args.add(ordercode);
        }
        if (docCypherCode.length() != 0)
            sql += " AND (CYPHCODE IN (" + docCypherCode + ") ) ";
        if (specode.length() != 0) {
            sql += " AND (CLIENTCODE=?)";
            args.add(specode);
        }
        if (variantCpode != null && variantCpode.length() != 0) {
            sql += " AND (VARIANTCODE=?)";
            args.add(variantCpode);
        }

        if (joinText.length != 0)
            sql += "  " + joinText[0];
        if (limit != null && limit != 0)
            sql += " LIMIT " + limit;

        Cursor csr = null;
        try {
            csr = this.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
            if (csr.moveToFirst()) {
                HashMap<String, String> pm = new HashMap<String, String>();
                for (int i = 0; i < csr.getColumnCount(); i++) {
                    // Type 2 is Cursor.FIELD_TYPE_FLOAT, read as a double and written with
                    // String.valueOf, so 12.5 stays "12.5". Other types go through getString.
                    String data = csr.getType(i) == 2 ? String.valueOf(csr.getDouble(i)) : csr.getString(i);
                    pm.put(csr.getColumnName(i), data);
                }
                return pm;
            }
        } finally {
            if (csr != null) {
                csr.close();
            }
        }

        return null;
    }
    /**
     * ADMIN has every right. For other users, the RIGHTS text of the salesman's template is read
     * and the character at index is turned into binary digits, lowest bit first. Only the first
     * digit is tested, so the right is granted when that character's code is odd: 'A' (65) gives
     * "1000001" and grants it, while 'B' (66) does not. A space denies, no template row gives
     * false, and index must lie within RIGHTS.
     */
    public final boolean hasRight(String userCode, int index) {
        String bits;
        if (!"ADMIN".equals(userCode)) {
            Cursor cr = null;
            bits = null;
            String rights;
            try {
                cr = this.getReadableDatabase().rawQuery("SELECT BS_TERMINAL_TEMPLATE.RIGHTS FROM BS_TERMINAL_TEMPLATE LEFT OUTER JOIN LG_SLSMAN ON BS_TERMINAL_TEMPLATE.LOGICALREF = LG_SLSMAN.POSITION_ WHERE (LG_SLSMAN.FIRMNR="
                        + getFirmNumber() + ") AND (LG_SLSMAN.CODE=?)", new String[]{userCode});
                if (cr.moveToFirst()) {
                    rights = cr.getString(0);
                } else {
                    rights = null;
                }
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
            if (rights != null) {
                int value = rights.charAt(index);
                if (value != ' ') {
                    // bits of the rights character, lowest bit first
                    String binary = "";
                    for (; value > 1; value /= 2) {
                        binary = binary + String.valueOf(value % 2);
                    }
                    bits = binary + String.valueOf(value);
                } else {
                    bits = "000000";
                }
            }
        } else {
            bits = "111111";
        }
        return bits != null && bits.charAt(0) == '1';
    }
    /**
     * Reads the quantity from a scale-label barcode of at least 13 characters. A prefix listed in
     * work parameter 24, separated by semicolons, marks a weighed label. Its item code is the
     * first 7 characters, and its quantity is the digits from ReportUtils.safeSubstring(barcode,
     * 7, 5) divided by the divisor in parameter 66 (default 1000), so "01250" gives 1.25. A prefix
     * from parameter 83 instead marks a counted label whose digits are taken unchanged; other
     * barcodes keep the given code and amount.
     */
    public final BarcodeReading parseScaleBarcode(String barcode, Double amount) {
        BarcodeReading reading = new BarcodeReading(barcode, amount);
        if (barcode != null && barcode.length() >= 13) {
            boolean weighed = false;
            String prefixes = getWorkInfoValue(24);
            if (!prefixes.isEmpty()) {
                for (String prefix : prefixes.split(";")) {
                    if (!prefix.isEmpty() && barcode.startsWith(prefix)) {
                        weighed = true;
                        break;
                    }
                }
            }
            if (weighed) {
                reading.code = barcode.substring(0, 7);
                Integer divisor = 1000;
                try {
                    String divisorText = getWorkInfoValue(66);
                    // The pattern also accepts decimals such as "1000.5", which Integer.valueOf
                    // rejects. That exception is caught and the divisor stays 1000.
                    if (!divisorText.isEmpty() && divisorText.matches("^[-+]?\\d+(\\.\\d+)?$")) {
                        divisor = Integer.valueOf(divisorText);
                    }
                } catch (Exception ignored) {
                }
                double weight = Double.parseDouble(ReportUtils.safeSubstring(barcode, 7, 5).trim());
                reading.amount = weight / (double) divisor.intValue();
            }
            if (!weighed) {
                boolean counted = false;
                String countPrefixes = getWorkInfoValue(83);
                if (!countPrefixes.isEmpty()) {
                    for (String prefix : countPrefixes.split(";")) {
                        if (!prefix.isEmpty() && barcode.startsWith(prefix)) {
                            counted = true;
                            break;
                        }
                    }
                }
                if (counted) {
                    reading.code = barcode.substring(0, 7);
                    reading.amount = Double.parseDouble(ReportUtils.safeSubstring(barcode, 7, 5).trim());
                }
            }
        }
        return reading;
    }
    /**
     * Returns branch numbers as strings. When work value 51 contains "EVET" and the current
     * salesman has a user-rights row, only the branches in its BRANCHS list are returned; with no
     * rights row, every branch of the firm is returned. When the option is off, "-1" comes first,
     * followed by every branch.
     */
    public final ArrayList<String> getBranchList() {
        Integer firmnr = getFirmNumber();

        Cursor r = null;
        String tcond;
        ArrayList<String> branches = new ArrayList<String>();
        if (getWorkValue(51).contains("EVET")) {
            HashMap r1 = getUserRights(HomeActivity.currentSalesman.userId);
            if (r1.size() != 0) {
                tcond = " AND (NR IN (" + r1.get("BRANCHS").toString() + ") )";
            } else {
                tcond = "";
            }
        } else {
            branches.add("-1");
            tcond = "";
        }
        String branch_sql = "SELECT NR, NAME FROM L_CAPIDIV WHERE FIRMNR=" + firmnr + tcond + " ORDER BY LOGICALREF";
        try {
            r = this.getReadableDatabase().rawQuery(branch_sql, null);
            if (r.moveToFirst()) {
                do {
                    branches.add(r.getString(0));
                } while (r.moveToNext());
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }

        return branches;
    }
    /**
     * Returns the firm's NR, NAME and TITLE under the keys FIRM_NR, FIRM_NAME and FIRM_TITLE. The
     * map is empty when the firm row is missing, and null only if the query throws.
     */
    public final HashMap getFirmInfo() {
        HashMap r;
        try {
            String sql = "SELECT NR AS FIRM_NR, NAME AS FIRM_NAME, TITLE AS FIRM_TITLE FROM L_CAPIFIRM  WHERE NR=" + this.getFirmNumber();
            r = this.queryRowMap(sql);
        } catch (Exception e) {
            r = null;
        }

        return r;
    }
    /**
     * Returns an empty map when the firm has no warehouse with that number.
     */
    public final HashMap<String, Object> getWarehouseInfo(Integer whouse) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT LOGICALREF, NAME FROM L_CAPIWHOUSE WHERE FIRMNR=" + this.getFirmNumber() +
                    " AND NR=" + whouse, null);
            if (rs.moveToFirst()) {
                data.put("LOGICALREF", rs.getInt(0));
                data.put("NAME", rs.getString(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return data;
    }
    /**
     * Returns an empty object when no warehouse has that LOGICALREF.
     */
    public final JSONObject getWarehouseJson(Integer logicalRef) {
        JSONObject result = new JSONObject();
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT NR, DIVISNR, NAME, COSTGRP FROM L_CAPIWHOUSE WHERE LOGICALREF=" + logicalRef, null);
            if (rs.moveToFirst()) {
                try {
                    result.put("NR", rs.getShort(0));
                    result.put("DIVISNR", rs.getShort(1));
                    result.put("NAME", rs.getString(2));
                    result.put("COSTGRP", rs.getShort(3));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return result;
    }
    /**
     * Returns work parameter 97 with "{GUN}" replaced by the quoted value of
     * AppUtils.getTurkishDayName(). It returns null when the parameter is empty or lacks the
     * placeholder. indexOf must be above 0, so a placeholder at the very start also gives null.
     */
    public final String buildDatedUrl() {
        String ret = null;
        String link = getWorkInfoValue(97);
        if (link.length() > 0 && link.indexOf("{GUN}") > 0) {
            ret = link.replace("{GUN}", AppUtils.quote(AppUtils.getTurkishDayName()));
        }
        return ret;
    }
    /**
     * Returns CURCODE for the firm and currency type, or "" when there is none.
     */
    public final String getCurrencyCode(final Integer curr) {
        String ret = "";
        String sql = "SELECT CURCODE FROM L_CURRENCYLIST WHERE (FIRMNR =" + this.getFirmNumber()
                + ") AND (CURTYPE =" + curr + ")";

        Cursor r = null;
        try {
            r = this.getReadableDatabase().rawQuery(sql, null);
            if (r.moveToFirst()) {
                ret = r.getString(0);
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
        return ret;
    }
    // list types: 1 cash cards, 2 branches, 3 warehouses, 4 bank accounts, 5 departments, 6 periods, 7 pay plans, 8 currencies
    public final CodeLabel[] getWarehouseList(int stype, Integer mdata) {
        String tname;

        if (stype == 1) {
            String ak = getAccessKeys(34, mdata);
            tname = "SELECT LOGICALREF, NAME FROM KSCARD " + (ak.length() != 0 ? "WHERE (CYPHCODE IN (" + ak + ") ) " : "") + " ORDER BY LOGICALREF";
        } else {
            tname = null;
        }
        if (stype == 4) {
            String ak = getAccessKeys(32, mdata);
            tname = "SELECT LOGICALREF, DEFINITION_ NAME FROM BANKACC WHERE (CARDTYPE = 5) "
                    + (ak.length() != 0 ? "AND (CYPHCODE IN (" + ak + ") ) " : "");
        }

        if (stype == 2 || stype == 3 || stype == 5 || stype == 6) {
            Integer firmnr = getFirmNumber();
            HashMap r1;
            String tcond = "";
            String[] tar = null;
            if (getWorkValue(51).contains("EVET") && (r1 = getUserRights(mdata)).size() != 0) {
                if (stype == 3) {
                    tcond = " AND (NR IN (" + r1.get("WHOUSES").toString() + ") )";
                    tar = r1.get("WHOUSES").toString().split(",");
                }
                if (stype == 2) {
                    tcond = " AND (NR IN (" + r1.get("BRANCHS").toString() + ") )";
                    tar = r1.get("BRANCHS").toString().split(",");
                }
            }
            // The list is sorted descending when its first listed number is larger than the
            // second, so "3,1" sorts by NR DESC and "1,3" by NR.
            String ord = !tcond.isEmpty() && tar != null && tar.length > 1 && Short.valueOf(tar[0]) > Short.valueOf(tar[1]) ? "NR DESC" : "NR";
            if (stype == 2)
                tname = "SELECT LOGICALREF, NAME FROM L_CAPIDIV WHERE FIRMNR=" + firmnr + " " + tcond + " ORDER BY " + ord;
            if (stype == 3)
                tname = "SELECT LOGICALREF, NAME FROM L_CAPIWHOUSE WHERE FIRMNR=" + firmnr + " " + tcond + " ORDER BY " + ord;
            if (stype == 5)
                tname = "SELECT LOGICALREF, NAME FROM L_CAPIDEPT WHERE FIRMNR=" + firmnr + " ORDER BY NR";
            if (stype == 6)
                tname = "SELECT NR, NR FROM L_CAPIPERIOD WHERE FIRMNR=" + firmnr + " ORDER BY NR";

        }
        if (stype == 7)
            tname = "SELECT LOGICALREF, CODE||','||DEFINITION_ NAME FROM PAYPLANS WHERE (ACTIVE = 0) ";
        if (stype == 8)
            tname = "SELECT CURTYPE, CURCODE FROM L_CURRENCYLIST WHERE CURTYPE IN(1,3,17,20,160, 162) AND FIRMNR=" + getFirmNumber()
                    + " ORDER BY LOGICALREF";

        Cursor r = null;
        CodeLabel[] lst;
        try {
            r = this.getReadableDatabase().rawQuery(tname, null);
            // Types 7 and 4 reallocate the array one slot larger and start filling at index 1,
            // after the blank entry.
            lst = new CodeLabel[r.getCount()];
            int i = 0;
            if (stype == 7 || stype == 4) {
                lst = new CodeLabel[r.getCount() + 1];
                lst[0] = new CodeLabel(0, "");
                i = 1;
            }
            if (r.moveToFirst()) {
                do {
                    lst[i] = new CodeLabel(r.getInt(0), r.getString(1));
                    i++;
                } while (r.moveToNext());
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
        return lst;
    }
    /**
     * Deletes a saved document and its dependent rows. The codes are: 45 CSROLL with cards,
     * CSTRANS and module 6 rows; 44 CLFICHE with module 5 rows; 41 KSLINES with module 10 rows; 39
     * ORFICHE with lines; 40 one ORFLINE and its children; 50 STFICHE with lines; 48 INVOICE with
     * its STFICHE, lines and module 4 rows; 49 one STLINE and its children; 47 one CSTRANS with
     * its CSCARD. Statements run separately, without a shared transaction.
     */
    public final void deleteDocument(int on, int tT) {
        if (tT == 45) {
            try {
                execSql("DELETE FROM CSROLL WHERE LOGICALREF=" + on);
                // The card delete finds cards through a CSTRANS subquery, so it must run before
                // the roll's CSTRANS rows are deleted on the next line.
                execSql("DELETE FROM CSCARD WHERE LOGICALREF IN (SELECT CSREF FROM CSTRANS WHERE CSTRANS.ROLLREF=" + on + ")");
                execSql("DELETE FROM CSTRANS WHERE ROLLREF=" + on);
                execSql("DELETE FROM CLFLINE WHERE SOURCEFREF=" + on + " AND MODULENR=6");
                execSql("DELETE FROM PAYTRANS WHERE FICHEREF=" + on + " AND MODULENR=6");
            } catch (Exception returnvalueex) {
                return;
            }
        }
        if (tT == 44) {
            int clfl;
            try {
                // The CLFLINE ref is read before that row is deleted, because PAYTRANS for a
                // CLFICHE is keyed by it.
                clfl = queryInt("CLFLINE", "LOGICALREF", "SOURCEFREF=? AND MODULENR=5", new String[]{String.valueOf(on)});
            } catch (Exception returnvalueex) {
                return;
            }
            try {
                execSql("DELETE FROM CLFICHE WHERE LOGICALREF=" + on);
                execSql("DELETE FROM CLFLINE WHERE SOURCEFREF=" + on + " AND MODULENR=5");
                execSql("DELETE FROM PAYTRANS WHERE FICHEREF=" + clfl + " AND MODULENR=5");
            } catch (Exception returnvalueex) {
            }
        }
        if (tT == 41) {
            try {
                execSql("DELETE FROM KSLINES WHERE LOGICALREF=" + on);
                execSql("DELETE FROM CLFLINE WHERE SOURCEFREF=" + on + " AND MODULENR=10");
                execSql("DELETE FROM PAYTRANS WHERE FICHEREF=" + on + " AND MODULENR=10");
            } catch (Exception returnvalueex) {
            }
        }
        if (tT == 39) {
            try {
                execSql("DELETE FROM ORFICHE WHERE LOGICALREF=" + on);
                execSql("DELETE FROM ORFLINE WHERE ORDFICHEREF=" + on);
            } catch (Exception returnvalueex) {
            }
        }
        if (tT == 40) {
            try {
                execSql("DELETE FROM ORFLINE WHERE LOGICALREF=" + on);
                execSql("DELETE FROM ORFLINE WHERE PARENTLNREF=" + on);
            } catch (Exception returnvalueex) {
            }
        }
        if (tT == 50) {
            try {
                execSql("DELETE FROM STFICHE WHERE LOGICALREF=" + on);
                execSql("DELETE FROM STLINE WHERE STFICHEREF=" + on);
            } catch (Exception returnvalueex) {
            }
        }
        if (tT == 48) {
            try {
                // The linked slip's ref is read before the STFICHE row is deleted, so that its
                // STLINE rows can still be found afterwards.
                int stfiche = queryInt("STFICHE", "LOGICALREF", "INVOICEREF=?", new String[]{String.valueOf(on)});
                execSql("DELETE FROM INVOICE WHERE LOGICALREF=" + on);
                execSql("DELETE FROM STFICHE WHERE INVOICEREF=" + on);
                execSql("DELETE FROM STLINE WHERE INVOICEREF=" + on);
                execSql("DELETE FROM STLINE WHERE STFICHEREF=" + stfiche);
                execSql("DELETE FROM CLFLINE WHERE SOURCEFREF=" + on + " AND MODULENR=4");
                execSql("DELETE FROM PAYTRANS WHERE FICHEREF=" + on + " AND MODULENR=4");
            } catch (Exception returnvalueex) {
            }
        }
        if (tT == 49) {
            try {
                execSql("DELETE FROM STLINE WHERE LOGICALREF=" + on);
                execSql("DELETE FROM STLINE WHERE PARENTLNREF=" + on);
            } catch (Exception returnvalueex) {
            }
        }
        if (tT == 47) {
            try {
                // The card ref is read before the CSTRANS row that holds it is deleted.
                int cscard = queryInt("CSTRANS", "CSREF", "LOGICALREF=?", new String[]{String.valueOf(on)});
                execSql("DELETE FROM CSTRANS WHERE LOGICALREF=" + on);
                execSql("DELETE FROM CSCARD WHERE LOGICALREF=" + cscard);
            } catch (Exception returnvalueex) {
            }
        }
    }
    /**
     * Returns CONVFACT1 and CONVFACT2 for a unit line; CONVFACT1 is the constant 1 from the
     * SELECT. A missing row or any error gives 1.0 for both, so both keys are present on every
     * path.
     */
    public final HashMap<String, Object> getUnitConversion(Integer unitRef) {
        HashMap<String, Object> map = new HashMap<>();
        Cursor cr = null;
        try {
            String sql = "SELECT 1 CONVFACT1, CONVFACT2 FROM UNITSETL WHERE (LOGICALREF=" + unitRef + ")";
            cr = this.getReadableDatabase().rawQuery(sql, null);
            if (cr.moveToFirst()) {
                map.put("CONVFACT1", cr.getDouble(cr.getColumnIndex("CONVFACT1")));
                map.put("CONVFACT2", cr.getDouble(cr.getColumnIndex("CONVFACT2")));
            } else {
                map.put("CONVFACT1", 1.0);
                map.put("CONVFACT2", 1.0);
            }
        } catch (Exception e) {
            map.put("CONVFACT1", 1.0);
            map.put("CONVFACT2", 1.0);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return map;
    }
    /**
     * Returns the item-specific factors from ITMUNITA for this item and unit line, with 1.0 for
     * both when no row exists or the query fails.
     */
    public final HashMap<String, Object> getItemUnitConversion(int itemRef, int unitLineRef) {
        HashMap<String, Object> map = new HashMap<>();
        Cursor cr = null;
        try {
            String sql = "SELECT CONVFACT1, CONVFACT2 FROM ITMUNITA WHERE (ITEMREF=" + itemRef + ") AND (UNITLINEREF="
                    + unitLineRef + ")";
            cr = this.getReadableDatabase().rawQuery(sql, null);
            if (cr.moveToFirst()) {
                map.put("CONVFACT1", cr.getDouble(cr.getColumnIndex("CONVFACT1")));
                map.put("CONVFACT2", cr.getDouble(cr.getColumnIndex("CONVFACT2")));
            } else {
                map.put("CONVFACT1", 1.0);
                map.put("CONVFACT2", 1.0);
            }
        } catch (Exception e) {
            map.put("CONVFACT1", 1.0);
            map.put("CONVFACT2", 1.0);
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return map;
    }
    /**
     * The list starts with a blank entry of ref 0. Labels use CODE, and the selected TITLE is not
     * read.
     */
    public final CodeLabel[] getShippingAgents() {
        String sql = "SELECT LOGICALREF, CODE, TITLE FROM L_SHPAGENT ";

        Cursor cr = null;
        CodeLabel[] lst;
        try {
            cr = this.getReadableDatabase().rawQuery(sql, null);
            lst = new CodeLabel[cr.getCount() + 1];
            lst[0] = new CodeLabel(0, "");
            int i = 1;
            if (cr.moveToFirst()) {
                do {
                    lst[i] = new CodeLabel(cr.getInt(0), cr.getString(1));
                    i++;
                } while (cr.moveToNext());
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return lst;
    }
    /**
     * Puts a blank entry at index 0, followed by the customer's shipping addresses by ref and
     * NAME.
     */
    public final CodeLabel[] getShippingAddresses(Integer clientRef) {
        String sql = "SELECT LOGICALREF, NAME FROM SHIPINFO WHERE CLIENTREF=" + String.valueOf(clientRef);

        Cursor cr = null;
        CodeLabel[] lst;
        try {
            cr = this.getReadableDatabase().rawQuery(sql, null);
            lst = new CodeLabel[cr.getCount() + 1];
            lst[0] = new CodeLabel(0, "");
            if (cr.moveToFirst()) {
                int i = 1;
                do {
                    lst[i] = new CodeLabel(cr.getInt(0), cr.getString(1));
                    i++;
                } while (cr.moveToNext());
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return lst;
    }
    @NonNull
    public final CodeLabel[] getUnitSets(Integer usref) {
        Cursor cr = null;
        CodeLabel[] lst;
        try {
            cr = this.getReadableDatabase().rawQuery("SELECT LOGICALREF, CODE FROM UNITSETL WHERE UNITSETREF=" + usref + " ORDER BY LINENR", null);
            lst = new CodeLabel[cr.getCount()];
            int i = 0;
            if (cr.moveToFirst()) {
                do {
                    lst[i] = new CodeLabel(cr.getInt(0), cr.getString(1));
                    i++;
                } while (cr.moveToNext());
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return lst;
    }
    /**
     * Lists the item's variants in table order, with no blank entry.
     */
    public final CodeLabel[] getVariants(Integer itemRef) {
        Cursor cr = null;
        CodeLabel[] lst;
        try {
            cr = this.getReadableDatabase().rawQuery("SELECT LOGICALREF, NAME FROM VARIANT WHERE ITEMREF=" + String.valueOf(itemRef), null);
            lst = new CodeLabel[cr.getCount()];
            int i = 0;
            if (cr.moveToFirst()) {
                do {
                    lst[i] = new CodeLabel(cr.getInt(0), cr.getString(1));
                    i++;
                } while (cr.moveToNext());
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return lst;
    }
    /**
     * Returns null when the unit line does not exist.
     */
    public final String getUnitSetCode(Integer uref) {
        Cursor cr = null;
        String retval = null;
        try {
            cr = this.getReadableDatabase().rawQuery("SELECT CODE FROM UNITSETL WHERE LOGICALREF=" + uref, null);
            if (cr.moveToFirst()) {
                retval = cr.getString(0);
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return retval;
    }
    @NonNull
    public final Integer getActivePeriodNr() {
        Integer pnr = 0;

        Cursor r = null;
        try {
            r = this.getReadableDatabase().rawQuery("SELECT NR FROM L_CAPIPERIOD WHERE ACTIVE=1 AND FIRMNR=" + this.getFirmNumber(), null);
            if (r.moveToFirst()) {
                pnr = r.getInt(0);
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }

        return pnr;
    }
    /**
     * Returns the BRANCHS, DEPARTS and WHOUSES comma-separated number lists from the user's rights
     * row for the firm. No row gives an empty map, which getBranchList and getWarehouseList treat
     * as unrestricted. A query error gives "0" for each, which limits those lists to number 0.
     */
    public final HashMap getUserRights(Integer userNr) {
        HashMap map = new HashMap<>();
        Cursor cr = null;
        try {
            cr = this.getReadableDatabase().rawQuery("SELECT * FROM BS_TERMINAL_USERRIGHTS WHERE USERNR=? AND FIRMNR=?",
                    new String[]{String.valueOf(userNr), String.valueOf(getFirmNumber())});
            if (cr.moveToFirst()) {
                map.put("BRANCHS", cr.getString(cr.getColumnIndex("BRANCHS")));
                map.put("DEPARTS", cr.getString(cr.getColumnIndex("DEPARTS")));
                map.put("WHOUSES", cr.getString(cr.getColumnIndex("WHOUSES")));
            }
        } catch (Exception e) {
            map.put("BRANCHS", "0");
            map.put("DEPARTS", "0");
            map.put("WHOUSES", "0");
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return map;
    }
    /**
     * Returns the firm's server database name, or "" when absent; appendDbName puts it in front of
     * the parts it is given.
     */
    public final String getDbName() {
        Cursor rs = null;
        String ret;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT DBNAME FROM L_CAPIFIRM WHERE NR=" + getFirmNumber(), null);
            ret = rs.moveToFirst() ? rs.getString(0) : "";
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return ret;
    }
    /**
     * Returns FIRMNR from the first BS_DEFINITION row, or 0 when the table is empty. Many queries
     * in this class call it while building their SQL, each time with a separate query.
     */
    public final Integer getFirmNumber() {
        Integer ret = 0;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT FIRMNR FROM BS_DEFINITION", null);
            if (rs.moveToFirst()) {
                ret = rs.getInt(0);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return ret;
    }
    /**
     * Returns FIRMDNMNR from BS_DEFINITION. isOutsidePeriod, getPeriodLocalType and
     * getPeriodRepCurrency use it as the period number.
     */
    public final Integer getFirmDnmNumber() {
        Integer ret = 0;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT FIRMDNMNR FROM BS_DEFINITION", null);
            if (rs.moveToFirst()) {
                ret = rs.getInt(0);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return ret;
    }
    /**
     * Returns MOBILENR from the first BS_DEFINITION row, or 0 when the table is empty; the seed
     * row also sets it to 0.
     */
    public final Integer getMobileNumber() {
        Integer ret = 0;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT MOBILENR FROM BS_DEFINITION", null);
            if (rs.moveToFirst()) {
                ret = rs.getInt(0);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return ret;
    }
    /**
     * Returns WORKINFOID, or 0 when BS_DEFINITION is empty, which makes getWorkValueColumn name
     * WORKVALUE0.
     */
    public final Integer getWorkInfoId() {
        Integer ret = 0;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT WORKINFOID FROM BS_DEFINITION", null);
            if (rs.moveToFirst()) {
                ret = rs.getInt(0);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return ret;
    }
    /**
     * Returns true only when FULLGET is exactly 1.
     */
    public final Boolean isFullGet() {
        Cursor rs = null;
        boolean full = false;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT FULLGET FROM BS_DEFINITION", null);
            if (rs.moveToFirst() && rs.getInt(0) == 1) {
                full = true;
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return full;
    }
    /**
     * Returns true when work parameter 113 contains "EVET".
     */
    public final boolean isOption113Enabled() {
        String value = getWorkInfoValue(113);
        return value != null && !value.isEmpty() && value.contains("EVET");
    }
    /**
     * Checks the current time against a window in work parameter 80 of exactly five characters,
     * "HH~HH". For example, "08~18" allows 08:00:00.000 to 18:00:00.000 today inclusive, so 18:30
     * is outside. Any other length, such as "8~18", or a value starting with "~" sets no limit and
     * returns TRUE. A window whose start hour is after its end, such as "18~08", returns FALSE at
     * every time.
     */
    public final Boolean isWithinWorkingHours() {
        String hours = getWorkInfoValue(80);
        if (hours.length() != 0 && hours.length() == 5 && hours.indexOf("~") != 0) {
            Calendar start = null;
            Calendar end = null;
            try {
                String from = hours.split("~")[0];
                String to = hours.split("~")[1];
                if (from != null && to != null) {
                    start = Calendar.getInstance();
                    try {
                        end = Calendar.getInstance();
                        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(from));
                        start.set(Calendar.MINUTE, 0);
                        start.set(Calendar.SECOND, 0);
                        start.set(Calendar.MILLISECOND, 0);
                        end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(to));
                        end.set(Calendar.MINUTE, 0);
                        end.set(Calendar.SECOND, 0);
                        end.set(Calendar.MILLISECOND, 0);
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
            if (start != null && end != null) {
                long startMillis = start.getTimeInMillis();
                long endMillis = end.getTimeInMillis();
                long now = Calendar.getInstance().getTimeInMillis();
                if (now >= startMillis && now <= endMillis) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        return Boolean.TRUE;
    }
    /**
     * args must be NR, mobile number and NAME, in that order, and images stored with MOBILENR -1
     * serve every terminal. Returns null when no row matches or the bytes cannot be decoded as an
     * image.
     */
    public final Bitmap getTerminalImage(String[] args) {
        Bitmap bitmap = null;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT DATA FROM BS_TERMINAL_IMAGE WHERE NR=? AND (MOBILENR=-1 OR MOBILENR=?) AND NAME=?", args);
            if (rs.moveToFirst()) {
                byte[] blob = rs.getBlob(rs.getColumnIndex("DATA"));
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return bitmap;
    }
    /**
     * Returns PERLOCALCTYPE of the current period (NR = FIRMDNMNR), or 0 when that row is absent.
     */
    public final int getPeriodLocalType() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = null;
        int pltype = 0;
        try {
            cur = db.query("L_CAPIPERIOD ", null, "NR=? AND FIRMNR=?", new String[]{String.valueOf(this.getFirmDnmNumber()), String.valueOf(this.getFirmNumber())}, null, null, null);
            if (cur.moveToFirst()) {
                pltype = cur.getInt(cur.getColumnIndex("PERLOCALCTYPE"));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return pltype;
    }
    /**
     * Returns PERREPCURR from the same period row, or 0 when it is absent.
     */
    public final Integer getPeriodRepCurrency() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = null;
        Integer pltype = 0;
        try {
            cur = db.query("L_CAPIPERIOD ", null, "NR=? AND FIRMNR=?", new String[]{String.valueOf(this.getFirmDnmNumber()), String.valueOf(this.getFirmNumber())}, null, null, null);
            if (cur.moveToFirst()) {
                pltype = cur.getInt(cur.getColumnIndex("PERREPCURR"));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return pltype;
    }
    /**
     * Picks the rate column from work parameter 101: a value containing any digit from 1 to 4 is
     * appended whole to "RATES", so "2" gives RATES2 and "12" gives RATES12. An empty or other
     * value gives RATES1.
     */
    public final String getRateColumn() {
        String rate = getWorkInfoValue(101);
        return !rate.isEmpty() && (rate.contains("1") || rate.contains("2") || rate.contains("3") || rate.contains("4"))
                ? "RATES" + rate : "RATES1";
    }
    /**
     * Returns the currency's rate for the given day, matching EDATE as the text "yyyy-MM-dd
     * 00:00:00", the layout insertJsonRows writes. A day with no row gives 0.0.
     */
    public final Double getExchangeRate(Integer currencyType, Date date) {
        Double rate = 0.0;
        String sql = "SELECT " + getRateColumn() + " FROM L_DAILYEXCHANGES WHERE (CRTYPE =" + currencyType + ") AND (EDATE ='"
                + new SimpleDateFormat("yyyy-MM-dd").format(date) + " 00:00:00')";
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery(sql, null);
            if (rs.moveToFirst()) {
                rate = rs.getDouble(0);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return rate;
    }
    /**
     * BUILD is selected but not copied, and an empty table leaves the fields of a fresh Version.
     */
    public final Version getVersion() {
        Version version = new Version();
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT MAJDBVERS, MINDBVERS, RELDBVERS, BUILD FROM BS_TERMINAL_VER", null);
            if (rs.moveToFirst()) {
                version.major = rs.getInt(0);
                version.minor = rs.getInt(1);
                version.patch = rs.getInt(2);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return version;
    }
    /**
     * Returns the customer's name, address lines, city and coordinates, or null when no CLCARD row
     * has that ref.
     */
    public final HashMap getCustomerLocation(Integer clientRef) {
        HashMap map = null;
        Cursor rs = null;
        try {
            rs = this.getReadableDatabase().rawQuery("SELECT DEFINITION_, ADDR1, ADDR2, CITY, LATITUTE, LONGITUDE FROM CLCARD WHERE LOGICALREF=" + String.valueOf(clientRef), null);
            if (rs.moveToFirst()) {
                map = new HashMap<>();
                map.put("DEFINITION_", rs.getString(0));
                map.put("ADDR1", rs.getString(1));
                map.put("ADDR2", rs.getString(2));
                map.put("CITY", rs.getString(3));
                map.put("LATITUTE", rs.getDouble(4));
                map.put("LONGITUDE", rs.getDouble(5));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return map;
    }
    /**
     * Returns "SPECODE;DEFINITION_" entries behind a fixed first entry. "GrpCode" lists group
     * codes (CODETYPE 4, SPECODETYPE 0). "SpeCode" uses SPECODETYPE 1 when cardKind is 2 and 26
     * otherwise, narrowed to SPETYPn=1 when specodeType n is given. cardKind 0 with "SpeCode" ends
     * in a NullPointerException, and any other listType leaves the SQL null.
     */
    public final ArrayList getSpecodeFilterList(int cardKind, String listType, Byte specodeType) {
        String typeCond = specodeType != null ? " AND SPETYP" + specodeType + "=1" : "";
        Cursor r = null;
        String sql = listType.equals("GrpCode") ? "SELECT SPECODE, DEFINITION_ FROM SPECODES WHERE CODETYPE=4 AND SPECODETYPE=0" : null;
        if (listType.equals("SpeCode")) {
            StringBuilder builder = new StringBuilder("SELECT SPECODE, DEFINITION_ FROM SPECODES WHERE CODETYPE=1 AND SPECODETYPE=");
            if (cardKind == 0) {
                throw null;
            }
            sql = builder.append(cardKind == 2 ? 1 : 26).append(" ").append(typeCond).toString();
        }
        ArrayList list = new ArrayList<>();
        list.add("T\u00fcm\u00fc");
        try {
            r = this.getReadableDatabase().rawQuery(sql, null);
            if (r.moveToFirst()) {
                do {
                    list.add(r.getString(0).trim() + ";" + r.getString(1).trim());
                } while (r.moveToNext());
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
        return list;
    }
    /**
     * The caller must close the returned cursor; the result is null when the query throws.
     */
    public final Cursor findUnitBarcode(String ubs) {
        Cursor cr = null;
        try {
            cr = this.getReadableDatabase().rawQuery("SELECT ITEMREF, UNITLINEREF, VARIANTREF FROM UNITBARCODE WHERE BARCODE=?", new String[]{ubs});
        } catch (SQLiteException ignored) {
            ignored.printStackTrace();
        }
        return cr;
    }
    /**
     * Puts a blank entry at index 0, followed by the special codes of the given code type and
     * special-code type.
     */
    public final CodeLabel[] getSpecCodesByType(byte stype, byte ctype) {
        Cursor r = null;
        CodeLabel[] lst;
        try {
            String tname = "SELECT LOGICALREF, SPECODE FROM SPECODES WHERE (CODETYPE=" + ctype + ") AND (SPECODETYPE=" + stype + ")";
            r = this.getReadableDatabase().rawQuery(tname, null);
            lst = new CodeLabel[r.getCount() + 1];
            lst[0] = new CodeLabel(0, "");

            int i = 1;
            if (r.moveToFirst()) {
                do {
                    lst[i] = new CodeLabel(r.getInt(r.getColumnIndex("LOGICALREF")), r.getString(r.getColumnIndex("SPECODE")));
                    i++;
                } while (r.moveToNext());
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
        return lst;
    }
    /**
     * Same as getSpecCodesByType, with CODETYPE fixed at 1.
     */
    public final CodeLabel[] getSpecCodes(byte sptype) {
        Cursor r = null;
        CodeLabel[] lst;
        try {
            String tname = "SELECT LOGICALREF, SPECODE FROM SPECODES WHERE (CODETYPE=1) AND (SPECODETYPE=" + String.valueOf(sptype) + ")";
            r = this.getReadableDatabase().rawQuery(tname, null);
            lst = new CodeLabel[r.getCount() + 1];
            lst[0] = new CodeLabel(0, "");

            int i = 1;
            if (r.moveToFirst()) {
                do {
                    lst[i] = new CodeLabel(r.getInt(r.getColumnIndex("LOGICALREF")), r.getString(r.getColumnIndex("SPECODE")));
                    i++;
                } while (r.moveToNext());
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
        return lst;
    }
    /**
     * Puts a blank entry first; labels use GCODE, and the selected GDEF is not read.
     */
    public final CodeLabel[] getTradeGroups() {
        Cursor r = null;
        CodeLabel[] lst;
        try {
            String tname = "SELECT LOGICALREF, GCODE, GDEF FROM L_TRADGRP";
            r = this.getReadableDatabase().rawQuery(tname, null);
            lst = new CodeLabel[r.getCount() + 1];
            lst[0] = new CodeLabel(0, "");

            int i = 1;
            if (r.moveToFirst()) {
                do {
                    lst[i] = new CodeLabel(r.getInt(r.getColumnIndex("LOGICALREF")), r.getString(r.getColumnIndex("GCODE")));
                    i++;
                } while (r.moveToNext());
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
        return lst;
    }
    /**
     * Lists queued documents with a non-zero REFERANSNR whose STATUS is neither -1 nor 3, with
     * every value as trimmed text.
     */
    public final ArrayList<HashMap> getPendingTransfers() {
        ArrayList<HashMap> rows = new ArrayList<>();
        Cursor r = null;
        try {
            r = this.getReadableDatabase().rawQuery("SELECT * FROM BS_TRANSFER WHERE REFERANSNR<>0 AND STATUS<>-1 AND STATUS<>3", null);
            if (r.moveToFirst()) {
                do {
                    HashMap mp = new HashMap();
                    for (int i = 0; i < r.getColumnCount(); i++) {
                        mp.put(r.getColumnName(i), r.getString(i).trim());
                    }
                    rows.add(mp);
                } while (r.moveToNext());
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }
        return rows;
    }
    /**
     * Returns null when the document was never queued, so callers can tell that apart from status
     * 0.
     */
    public final Integer getTransferStatus(Integer referansnr, String tablename) {
        Cursor cr = null;
        Integer stts = null;
        try {
            cr = this.getReadableDatabase().rawQuery("SELECT STATUS FROM BS_TRANSFER WHERE REFERANSNR=? AND TABLENAME=?",
                    new String[]{String.valueOf(referansnr), tablename});
            if (cr.moveToFirst()) {
                stts = cr.getInt(0);
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return stts;
    }
    @NonNull
    public final HashMap<String, Object> getPayPlan(Integer ptf) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Cursor r = null;
        try {
            String tname = "SELECT LOGICALREF, CODE FROM PAYPLANS WHERE LOGICALREF=" + ptf;
            r = this.getReadableDatabase().rawQuery(tname, null);
            if (r.moveToFirst()) {
                map.put("LOGICALREF", r.getInt(0));
                map.put("CODE", r.getString(1));
            }
        } finally {
            if (r != null) {
                r.close();
            }
        }

        return map;
    }
    /**
     * Builds a quoted, comma-separated list of access keys for an SQL IN clause. It reads
     * L_CAPIDRIGHT rows whose OWNER is the firm number, ID is owner and ITEM is item. Each key is
     * cut to 11 characters and its single quotes are doubled, so keys A and O'K give "'A','O''K'".
     * No rows give "", which the callers take as no filter.
     */
    public final String getAccessKeys(Integer item, Integer owner) {
        String keys = "";
        Cursor rsx = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            rsx = db.query("L_CAPIDRIGHT", null, "OWNER =? AND ID =? AND ITEM=?",
                    new String[]{String.valueOf(this.getFirmNumber()), String.valueOf(owner), String.valueOf(item)}, null, null, null);
            if (rsx.moveToFirst()) {
                byte dx = 0;
                do {
                    String value = rsx.getString(rsx.getColumnIndex("ACSKEY"));
                    if (value.length() > 11) {
                        value = value.substring(0, 11);
                    }
                    value = value.replace("'", "''");
                    if (dx == 0) {
                        keys = "'" + value + "'";
                    } else {
                        keys += ",'" + value + "'";
                    }
                    dx++;
                } while (rsx.moveToNext());
            }
        } finally {
            if (rsx != null) {
                rsx.close();
            }
        }
        return keys;
    }

}
