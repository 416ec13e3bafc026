/*
 * Runs the app's background exchange with a remote server and shares its state through static
 * fields: onCreate fills the flag store, download directory, device id, sync state and server
 * address, then starts a startup runnable. runSyncLoop polls the server's message list on every
 * pass, caches READY messages in BS_TERMINAL_MESSAGES and dispatches each cached message to a pull
 * method: full database download, short messages, document numbers, forms, paged totals tables or
 * changed rows. Each processed message is acknowledged, then pending documents are uploaded and
 * their transfer status is recorded. Flags in the static FlagStore gate the loop. The AsyncTasks
 * run on the thread pool but are awaited with get(), so each caller blocks until the response
 * arrives.
 */
package com.lanterex.mobile;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.core.FlagStore;
import app.core.ImageDbHelper;
import app.core.ReportOptions;
import app.core.SerializeStore;
import app.core.AppSettings;
import app.startup.BarposAppStarter;
import app.ui.AppUtils;
import app.ui.HttpJsonTask;
import app.ui.JsonPostTask;
import app.ui.JsonRequest;
import app.ui.ReportUtils;
import app.ui.StartupRunnable;
import app.ui.StringHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Empty until onCreate sets it to the app's external Downloads files directory;
     * downloadAndInstallDb appends "/Barpos" to it for the zip and the database files.
     */
    public static String downloadDir = "";

    /**
     * Set in onCreate from Settings.Secure.ANDROID_ID and sent as machine_id or MACHINE_ID in
     * every server request built here.
     */
    public static String machineId;
    public static volatile boolean busy;
    /**
     * Read and advanced only by showNotification, which cycles it 1, 2, 0 and uses it as the
     * notification id, so at most three of these notifications are shown at once.
     */
    public int notificationCounter = 0;
    public static String serverUrl;
    /**
     * Holds either "host" or "host:port" as read from settings; runSyncLoop splits it for the
     * reachability check, and the api and Upload URLs embed it unchanged.
     */
    public static String serverHost;
    /**
     * Enabled only while the last poll returned data; its date is the server's date_ when that
     * parses, otherwise the local time of the failed poll.
     */
    public static ReportOptions syncState;

    /**
     * Shared flags keyed by package name plus a screen or process name; it is created in onCreate,
     * and every method that reads flags depends on that having run first.
     */
    public static FlagStore flagStore;

    /**
     * Never returns, so it needs a thread of its own. Each pass ends with a 15 second sleep
     * whether or not any work was done, and a working pass also sleeps 1 second at its start.
     */
    public static void runSyncLoop(MyApplication app) {
        while (true) {
            // Work happens only while SendReceiveProcess is set (onCreate sets it) and none of the
            // listed screen flags is set, so an open order, cash or query screen pauses all
            // polling and uploading.
            if (flagStore.getFlag(app.getPackageName() + ".SendReceiveProcess")
                    && !flagStore.getFlag(app.getPackageName() + ".OrderEnterActivity")
                    && !flagStore.getFlag(app.getPackageName() + ".CsrolActivity")
                    && !flagStore.getFlag(app.getPackageName() + ".CashActivity")
                    && !flagStore.getFlag(app.getPackageName() + ".CrediActivity")
                    && !flagStore.getFlag(app.getPackageName() + ".ChangeItemActivity")
                    && !flagStore.getFlag(app.getPackageName() + ".InvoiceCheckActivity")
                    && !flagStore.getFlag(app.getPackageName() + ".Sorgulama")
                    && !flagStore.getFlag(app.getPackageName() + ".OrderStatusActivity")
                    && !flagStore.getFlag(app.getPackageName() + ".FastPos.FastActivity"))
            {
                BarposDatabase db = BarposDatabase.getInstance(app);
                SystemClock.sleep(1000);

                // An empty EXTRA_OUT on the RESPONSE action opens every pass; the same action
                // later carries status text about a full download, so receivers see that text
                // cleared each cycle.
                Intent intent = new Intent();
                intent.setAction("com.example.androidintentservice.RESPONSE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("EXTRA_OUT", "");
                app.sendBroadcast(intent);

                JSONArray rows;
                JSONObject data;
                // Re-read on every pass, so a change to the address settings takes effect without
                // a restart.
                resolveServerAddress();

                if (!ReportUtils.isNullOrEmpty(serverHost)) {
                    ArrayList<NameValuePair> messageParams = new ArrayList<>(1);
                    messageParams.add(new BasicNameValuePair("mykey", "YOUR_API_KEY"));
                    messageParams.add(new BasicNameValuePair("progrestype", "MESSAGES"));
                    messageParams.add(new BasicNameValuePair("machine_id", machineId));
                    messageParams.add(new BasicNameValuePair("Date", "11/16/1968 00:00:00"));

                    String hostAddress = serverHost.split(":").length > 1 ? serverHost.split(":")[0] : serverHost;
                    int port = serverHost.split(":").length > 1 ? Integer.valueOf(serverHost.split(":")[1]) : 80;
                    // An unreachable host skips the HTTP request, data stays null and the pass
                    // falls into the offline branch below.
                    boolean reachable = AppUtils.isHostReachable(hostAddress, port);

                    data = null;
                    if (reachable) {
                        try {
                            String url = serverUrl + "getjsonresult";
                            HttpJsonTask httpTask = new HttpJsonTask(
                                    url,
                                    messageParams
                            );
                            httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // get() blocks this loop thread until the HttpJsonTask finishes; an
                            // interrupted or failed task leaves data null.
                            data = httpTask.get();
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    // Defaults for the full-download parameters; they change only when this
                    // response contains a READY FULLTABLES row, and they are passed to
                    // downloadAndInstallDb later in the same pass.
                    int firmDnmNr = 0;
                    short firmNr = 0;
                    int workInfoId = 0;
                    String macAddrs ="";
                    int mobileNr = 0;
                    if (data != null) {
                        syncState.setEnabled(true);
                        rows = data.optJSONArray("Data");
                        try {
                            // The server date uses dots; they are replaced with slashes and the
                            // text is parsed as MM/dd/yyyy. If parsing fails, syncState keeps its
                            // previous date.
                            String dateField = data.get("date_").toString();
                            String fixedDate = dateField.replace(".", "/");
                            syncState.setDate(new SimpleDateFormat("MM/dd/yyyy").parse(fixedDate));
                        } catch (Exception ignored) { }
                        for (int i = 0; i < rows.length(); i++) {
                            try {
                                String status = rows.getJSONObject(i).optString("STATUS");
                                // Only READY messages are stored locally
                                if (!status.trim().equals("READY")) {
                                    continue;
                                }
                                String content = rows.getJSONObject(i).optString("CONTENT");
                                if (content.trim().equals("FULLTABLES")){
                                    // A non-numeric MOBILENR, FIRMNR or FIRMDNMNR throws and
                                    // reaches the outer catch, which skips storing this row.
                                    // WORKINFOID has its own catch and stays at 1 when it is
                                    // missing or malformed.
                                    mobileNr= Integer.valueOf(rows.getJSONObject(i).optString("MOBILENR").trim());
                                    macAddrs=rows.getJSONObject(i).optString("MACHINEID").trim();
                                    firmNr= Short.valueOf(rows.getJSONObject(i).optString("FIRMNR").trim());
                                    firmDnmNr=Short.valueOf(rows.getJSONObject(i).optString("FIRMDNMNR").trim());
                                    workInfoId=1;
                                    try {  workInfoId= Integer.valueOf(rows.getJSONObject(i).optString("WORKINFOID").trim());  }
                                    catch (Exception ignored){}
                                }
                            } catch (Exception exception) {
                                continue;
                            }
                            try {
                                // Deleting by CONTENT before the insert keeps one cached row per
                                // message name. If the insert then fails, for example because
                                // date_ does not parse, the old row stays deleted.
                                db.getWritableDatabase().delete("BS_TERMINAL_MESSAGES", "CONTENT = ?",
                                        new String[] {rows.getJSONObject(i).optString("CONTENT").trim()});
                                ContentValues messageRow = new ContentValues();
                                messageRow.put("CONTENT", rows.getJSONObject(i).optString("CONTENT").trim());
                                messageRow.put("STATUS", rows.getJSONObject(i).optString("STATUS").trim());
                                SimpleDateFormat messageFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String messageDate = data.optString("date_").trim();
                                // The response-level date_ is parsed by parseDotDate and stored as
                                // yyyy-MM-dd HH:mm:ss, so every row stored in one pass gets the
                                // same date.
                                messageRow.put("DATE_", messageFormat.format(BarposDatabase.parseDotDate(messageDate)));
                                messageRow.put("RECORDCOUNT", rows.getJSONObject(i).optString("RECORDCOUNT").trim());
                                db.insertRow("BS_TERMINAL_MESSAGES", messageRow);
                            } catch (Exception ignored) { }
                        }
                    } else {
                        // Offline: the state is disabled and stamped with the current time, which
                        // skips both the message processing and the uploads below.
                        syncState.setEnabled(false);
                        syncState.setDate(new Date());
                        data = null;
                    }

                    Intent statusIntent;
                    // The PARTNER broadcast sends ONLINE 1 or 0 on every pass that had a
                    // configured host, whether or not the state changed.
                    if (syncState.isEnabled()) {
                        statusIntent = new Intent("com.example.androidintentservice.PARTNER");
                        statusIntent.putExtra("ONLINE", 1);
                        app.sendBroadcast(statusIntent);
                    } else {
                        statusIntent = new Intent("com.example.androidintentservice.PARTNER");
                        statusIntent.putExtra("ONLINE", 0);
                        app.sendBroadcast(statusIntent);
                    }
                    if (syncState.isEnabled()) {
                        String sql = "";
                        Cursor cursor = null;
                        try {
                            // Sorting by STATUS as text puts READY before RECEIPT, because 'A'
                            // sorts before 'C' at the third letter, so pending messages are
                            // handled first.
                            sql = "SELECT * FROM BS_TERMINAL_MESSAGES ORDER BY STATUS";
                            cursor = db.queryWritable(sql, null);

                            if (cursor.moveToFirst()) {
                                do {
                                    String message = cursor.getString(cursor.getColumnIndex("CONTENT")).trim();
                                    String status = cursor.getString(cursor.getColumnIndex("STATUS")).trim();
                                    String date = cursor.getString(cursor.getColumnIndex("DATE_")).trim();
                                    int recordCount = cursor.getInt(cursor.getColumnIndex("RECORDCOUNT"));

                                    boolean recordedSql = false;
                                    // Only READY rows are dispatched; RECEIPT rows still reach the
                                    // ITEMS/CLCARD check below.
                                    if (status.equals("READY")) {
                                        if (message.equals("FULLTABLES")) {
                                            boolean existSqlToBeSend = false;
                                            // Documents still waiting for upload block a full
                                            // download. Send mode 2 swaps in a different status
                                            // text, and both texts go out on the RESPONSE action.
                                            if (db.getPendingTransfers().size() > 0){
                                                existSqlToBeSend=true;
                                            }

                                            if (existSqlToBeSend){
                                                String st = "Belgeler iletildikten sonra, full \u00e7ekim yap\u0131lacak, l\u00fctfen bekleyiniz.";
                                                int val = db.getSendMode();
                                                if (val==2){
                                                    st = "\u0130letilmemi\u015f belgeler var, full \u00e7ekim yap\u0131lamaz";
                                                }
                                                Intent intent2 = new Intent();
                                                intent2.setAction("com.example.androidintentservice.RESPONSE");
                                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent2.putExtra("EXTRA_OUT", st);
                                                app.sendBroadcast(intent2);
                                            }
                                            if (!existSqlToBeSend) {
                                                // countActivities counts declared activities whose
                                                // flag is set. The full download starts only when
                                                // that count is zero; otherwise a notification is
                                                // shown and the message stays READY for a later
                                                // pass.
                                                int count = app.countActivities();
                                                if (count == 0) {
                                                    Intent intent2 = new Intent();
                                                    intent2.setAction("com.example.androidintentservice.RESPONSE");
                                                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                                    intent2.putExtra("EXTRA_OUT", "Ful \u00e7ekim yap\u0131l\u0131yor, l\u00fctfen bekleyiniz.");
                                                    app.sendBroadcast(intent2);

                                                    recordedSql = false;
                                                    // FullShootingProcess is raised for the whole
                                                    // download and cleared afterwards whatever the
                                                    // result, so other code can tell when a download is
                                                    // under way.
                                                    String varName = app.getPackageName() + ".FullShootingProcess";
                                                    flagStore.setFlag(varName, true);
                                                    SystemClock.sleep(3000);
                                                    // FIRMNR and FIRMDNMNR are padded to 3 and 2
                                                    // characters by ReportUtils.padLeft before they are
                                                    // used in the zip file name.
                                                    recordedSql = app.downloadAndInstallDb(mobileNr, macAddrs, ReportUtils.padLeft(3,String.valueOf(firmNr)), ReportUtils.padLeft(2,String.valueOf(firmDnmNr)),workInfoId);
                                                    if (recordedSql) {
                                                        intent2 = new Intent();
                                                        intent2.setAction("com.example.androidintentservice.RESPONSE");
                                                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                                        intent2.putExtra("EXTRA_OUT", "");
                                                        app.sendBroadcast(intent2);
                                                        // After a successful install, every file in the
                                                        // SerializeStore directory is deleted, and a failure
                                                        // during that cleanup is ignored.
                                                        try {
                                                            SerializeStore reports = SerializeStore.getInstance();
                                                            File directory = new File(reports.directory);
                                                            if (directory.isDirectory()) {
                                                                File[] files = directory.listFiles();
                                                                for (File file : files) {
                                                                    file.delete();
                                                                }
                                                            }
                                                        } catch (Exception exception) {
                                                        }
                                                    }
                                                    flagStore.setFlag(varName, false);
                                                } else {
                                                    app.showNotification("Full Bilgi G\u00f6nderildi!",
                                                            "\u00c7ekme i\u015flemi i\u00e7in 'Ana Men\u00fc'ye d\u00f6n\u00fcn\u00fcz.");
                                                }
                                            }
                                        }

                                        if (message.equals("BS_TERMINAL_SHORTMESSAGE")) {
                                            // Short messages and forms always count as recorded,
                                            // so they are acknowledged even if their pull failed
                                            // internally.
                                            app.pullShortMessages();
                                            recordedSql = true;
                                        }

                                        if (message.equals("DOCNUMBER")) {
                                            recordedSql = app.pullDocNumbers();
                                        }

                                        if (message.equals("FORMS")) {
                                            app.pullForms();
                                            recordedSql = true;
                                        }
                                        // GNTOTST and GNTOTCL are rebuilt page by page, and they
                                        // are acknowledged only when every page and the final
                                        // table swap succeed.
                                        if (message.equals("GNTOTST") || message.equals("GNTOTCL")) {
                                            recordedSql = app.pullTableInPieces(message);
                                        }
                                    }
                                    // This check does not depend on the status. substring(1) drops
                                    // the first character, and syncChangedRows then prefixes "_".
                                    // Example: message "XITEMS" updates table "_ITEMS".
                                    if (message.contains("ITEMS") || message.contains("CLCARD")){
                                        app.syncChangedRows(message.substring(1));
                                    }
                                    // A recorded READY message is acknowledged to setmessage with
                                    // progresokey RECEIPT after a 3 second pause.
                                    if (recordedSql) {
                                        if (status.contains("READY")) {
                                            ArrayList<NameValuePair> params2 = new ArrayList<>(1);
                                            params2.add(new BasicNameValuePair("progrestype", message));
                                            params2.add(new BasicNameValuePair("progresokey", "RECEIPT"));
                                            params2.add(new BasicNameValuePair("machine_id", machineId));
                                            SystemClock.sleep(3000);

                                            JSONObject data2 = null;
                                            try {
                                                String url = serverUrl + "setmessage";
                                                HttpJsonTask httpTask2 = new HttpJsonTask(
                                                        url,
                                                        params2
                                                );
                                                httpTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                data2 = httpTask2.get();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            } catch (ExecutionException e) {
                                                e.printStackTrace();
                                            }

                                            // A null reply makes optString throw, and the catch
                                            // keeps trySend true. The cached row is therefore
                                            // marked RECEIPT unless the server explicitly answers
                                            // "0".
                                            String rec = "1";
                                            boolean trySend = true;
                                            try {
                                                rec = data2.optString("Data").trim();
                                                trySend = !rec.equals("0");
                                            } catch (Exception exception) {
                                                trySend = true;
                                            }
                                            if (trySend) {
                                                try {
                                                    ContentValues tableMessage = new ContentValues();
                                                    tableMessage.put("STATUS","RECEIPT");
                                                    SimpleDateFormat messageDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    tableMessage.put("DATE_", messageDate.format(new Date()));
                                                    // Once a row is marked RECEIPT it is not dispatched
                                                    // from the cache again, unless a later poll stores
                                                    // the message as READY again through the
                                                    // delete-and-insert above.
                                                    db.updateRows("BS_TERMINAL_MESSAGES", tableMessage, "CONTENT = ?", new String[] {message});
                                                } catch (Exception ignored) { }
                                            }
                                        }
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception ignored) {
                        } finally {
                            if (cursor != null) {
                                try {
                                    cursor.close();
                                } catch (Exception ignored) {}
                            }
                        }

                        // Uploads run on every online pass, even when message processing above
                        // threw and was ignored.
                        List<HashMap> sqlList = db.getPendingTransfers();

                        for (HashMap row : sqlList) {
                            int id = StringHelper.getIntFromMap(row, "ID");
                            int referansNr = StringHelper.getIntFromMap(row, "REFERANSNR");
                            String tableName = row.get("TABLENAME").toString();

                            // Status 1 is written before sending. Data > 0 becomes 3 and Data < 0
                            // becomes 2, while a 0 reply, a null document or a failure leaves the
                            // row at 1.
                            db.updateTransferStatus(id, 1);

                            int sendResult = 0;
                            try {
                                JSONObject orderData = db.buildDocumentJson(referansNr, tableName);
                                if (orderData != null) {
                                    JsonPostTask sendTask = new JsonPostTask(
                                            "HTTP://" + serverHost + "/api/send/CreateOrder",
                                            orderData
                                    );
                                    sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    JSONObject resp = sendTask.get();
                                    if (resp != null) {
                                        sendResult = resp.getInt("Data");
                                        // A notification follows every reply except the one fixed
                                        // Data value compared here; that value still counts as a
                                        // positive result for the status update.
                                        if (sendResult != 16111968) {
                                            app.showNotification("\u0130letildi", "Tablo ad\u0131 :[ " + tableName + " ]");
                                        }
                                    }
                                }
                            } catch (InterruptedException | ExecutionException | JSONException e) {
                                e.printStackTrace();
                                sendResult = 0;
                            }
                            if (sendResult != 0) {
                                db.updateTransferStatus(id, (sendResult > 0 ? 3 : 2));
                            }
                        }
                    }
                }
            }
            // Runs on every iteration, including passes blocked by a screen flag or by a missing
            // host.
            SystemClock.sleep(15000);
        }
    }

    /**
     * Nothing happens until downloadAndInstallDb has saved FULLSHOOTINGTIME. Then three requests
     * are made: RowsToBeTaken lists change IDs since that time, RowData returns each change as
     * Base64 JSON, and setRow confirms each one applied to the local "_" table.
     */
    public final void syncChangedRows(String tableName){
        String fullShootingTime = FullShootingTimeReader.getFullShootingTime();
        if (fullShootingTime != null){
            // The anonymous object only scopes the code; run() is called right away on the
            // caller's thread, which is why the task results can be awaited with get().
            new Object() {
                public void run() {
                    try {
                        final  JSONObject data = new JSONObject();
                        data.put("MACHINE_ID", machineId);
                        data.put("FULLSHOOTINGTIME",fullShootingTime);
                        data.put("TABLENAME", tableName);
                        ChangesTask task = new ChangesTask(data, "RowsToBeTaken");
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        JSONObject rows = task.get();

                        if (rows != null) {
                            int count = 0;
                            // A missing or null dynList counts as zero changes, and the method
                            // ends without a request.
                            if (!rows.isNull("dynList")) {
                                count = rows.getJSONArray("dynList").length();
                            }
                            if (count != 0) {
                                JSONArray dynamicArray = rows.getJSONArray("dynList");

                                for (int i = 0; i < dynamicArray.length(); i++) {
                                    // A change entry without an integer ID throws, and the outer
                                    // catch abandons all remaining IDs.
                                    final Integer ID = dynamicArray.optJSONObject(i).getInt("ID");

                                    final  JSONObject selectedRow = new JSONObject();
                                    selectedRow.put("CHANGESID", ID);
                                    ChangesTask taskSelectedRow = new ChangesTask(selectedRow, "RowData");
                                    taskSelectedRow.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    JSONObject selectedRows = taskSelectedRow.get();

                                    if (selectedRows != null) {
                                        if (!selectedRows.isNull("dynList") && selectedRows.getJSONArray("dynList").length() != 0) {
                                            final  JSONArray jsonArray = selectedRows.getJSONArray("dynList");

                                            BarposDatabase db = BarposDatabase.getInstance(MyApplication.this);

                                            try {
                                                // Only the first dynList element's BDATA is used. It
                                                // is Base64-decoded and parsed as a JSON array of
                                                // row changes.
                                                final  String b64EncodedStr = jsonArray.optJSONObject(0).getString("BDATA");
                                                JSONArray patchJson = new JSONArray((new String(Base64.decode(b64EncodedStr, Base64.DEFAULT))));
                                                // setRow is sent only when applyIncrementalUpdate
                                                // succeeds, so a change that failed to apply stays
                                                // listed on the server for a later pass.
                                                Boolean isSucceed = db.applyIncrementalUpdate("_" + tableName, patchJson);
                                                if (isSucceed){
                                                    final  JSONObject rowSet = new JSONObject();
                                                    rowSet.put("CHANGESID",ID);
                                                    ChangesTask taskRowSet = new ChangesTask(rowSet, "setRow");
                                                    taskRowSet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    JSONObject result = taskRowSet.get();
                                                    if (result != null) {
                                                        result.isNull("dynList");
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                // A JSON error in one change skips only that change
                                                // and moves on to the next ID.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }.run();
        }
    }

    /**
     * Only "GNTOTST" and "GNTOTCL" have a CREATE statement here. The table is rebuilt in
     * TEMP_<name> from server rows fetched in ranges of local card references, and it replaces the
     * live table only after every page has loaded.
     */
    public final boolean pullTableInPieces(String tableName) {
        Map<String, String> createSqlMap = new HashMap<>();
        createSqlMap.put("GNTOTST", "CREATE TABLE GNTOTST (LOGICALREF int, INVENNO int, STOCKREF int, ONHAND float, TEMPIN float, TEMPOUT float, RESERVED float)");
        createSqlMap.put("GNTOTCL", "CREATE TABLE GNTOTCL (LOGICALREF int, CARDREF int, TOTTYP int, DEBIT float, CREDIT float, BRANCH smallint)");
        // The CREATE statement has its table name replaced, so "CREATE TABLE GNTOTST (...)"
        // becomes "CREATE TABLE TEMP_GNTOTST (...)". No column name contains the table name, so
        // only the table name changes.
        String tempTable = "TEMP_" + tableName;
        BarposDatabase db1 = BarposDatabase.getInstance(this);

        // TEMP tablo varsa sil
        if (db1.tableExists(tempTable)) {
            db1.execSql("DROP TABLE " + tempTable);
        }

        // Yeni TEMP tablo oluştur
        db1.execSql(createSqlMap.get(tableName).replace(tableName, tempTable));

        // Kaynak kart tablosunu belirle
        String table = "ITEMS";
        if (tableName.contains("GNTOTCL")) {
            table = "CLCARD";
        }

        // Example: 2500 cards give a page size of 1000 and offsets 0, 1000 and 2000, and the last
        // page returns 500 rows. With 0 cards the page size is 0, the loop never runs, result
        // stays false and the live table is kept.
        int totalRecords = db1.countActiveCards(table);
        boolean result = false;
        final int pageSize = 1000;
        int taken = Math.min(pageSize, totalRecords);

        // Paging is ordered by LOGICALREF, so consecutive pages cover disjoint, increasing
        // reference ranges.
        final String sqlTemplate = "SELECT LOGICALREF FROM " + table + " WHERE CARDTYPE<>22 AND ACTIVE=0 ORDER BY LOGICALREF " + " LIMIT %d OFFSET %d";
        for (int skip = 0; skip < totalRecords; skip += taken) {
            String sql = String.format(sqlTemplate, taken, skip);
            Cursor cursor = db1.queryWritable(sql, null);

            String startRef = "";
            String endRef = "";
            StringBuilder buffer = new StringBuilder();// Filtreleme için START ve END değerleri alınıyor
            // The first and last LOGICALREF of the ordered page bound the server query. A page
            // from 5 to 1012 asks for totals whose CARDREF or STOCKREF is between 5 and 1012
            // inclusive.
            if (cursor.moveToFirst()) {
                startRef = String.valueOf(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));
                cursor.moveToLast();
                endRef = String.valueOf(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));

                if (tableName.contains("GNTOTCL")) {
                    buffer.append("SELECT CARDREF, TOTTYP, DEBIT, CREDIT, BRANCH FROM ");
                    db1.appendDbName(buffer, ".dbo.LV_FFF_DD_GNTOTCL WITH (NOLOCK) WHERE (CARDREF >= ", startRef, " AND CARDREF <= ");
                    buffer.append(endRef);
                    buffer.append(") ORDER BY CARDREF ");
                } else {
                    buffer.append("SELECT INVENNO,STOCKREF,ONHAND,TEMPIN,TEMPOUT,RESERVED FROM ");
                    db1.appendDbName(buffer, ".dbo.LV_FFF_DD_GNTOTST WITH (NOLOCK) WHERE (STOCKREF >= ", startRef, " AND STOCKREF <= ");
                    buffer.append(endRef);
                    buffer.append(") ORDER BY STOCKREF ");
                }
            }
            cursor.close();
            // An empty page sends no request and leaves result as the previous page set it.
            if (!(startRef.isEmpty() || endRef.isEmpty())) {

                String sqldopx = buffer.toString();

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("mykey", "YOUR_API_KEY"));
                params.add(new BasicNameValuePair("progrestype", "QUERY"));
                params.add(new BasicNameValuePair("machine_id", machineId));
                params.add(new BasicNameValuePair("Date", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date())));
                params.add(new BasicNameValuePair("extraQuery", sqldopx));
            JSONObject data = null;
            try {
                String url = serverUrl + "getjsonresult";
                HttpJsonTask httpTask = new HttpJsonTask(
                        url,
                        params
                );
                httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                data= httpTask.get();
                // A page succeeds only when a reply arrived and insertJsonRows accepted its Data
                // array; a reply without Data throws JSONException and counts as a failure.
                result = data != null && db1.insertJsonRows(tempTable, data.getJSONArray("Data"));

            } catch (InterruptedException e) {
                e.printStackTrace();
                result = false;
            } catch (ExecutionException e) {
                e.printStackTrace();
                result = false;
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }

                // The first failed page stops paging. The TEMP table is left partly filled, and
                // the live table is untouched because the swap below is skipped.
                if (!result) {
                    break;
                }
            }
        }

        if (result) {
            try {
                SQLiteDatabase db = db1.getWritableDatabase();
                // The drop and the rename commit together; if either throws, the transaction rolls
                // back and the old table remains.
                db.beginTransaction();
                try {
                    if (db1.tableExists(tableName)) {
                        db.execSQL("DROP TABLE " + tableName);
                    }

                    db.execSQL("ALTER TABLE " + tempTable + " RENAME TO " + tableName);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // the database stays open: it is the one connection every screen shares
            } catch (SQLiteException e) {
                e.printStackTrace();
                Log.e("pullPieceByPiece", e.getMessage());
                result = false;
            }
        }

        return result;
    }

    /**
     * Fetches this mobile's document-number row into TEMP_DOCNUMBER and stores the e-document
     * numbers in AppSettings. Only the first row is read. It returns true only when that row was
     * read without error.
     */
    public final boolean pullDocNumbers() {
        BarposDatabase db = BarposDatabase.getInstance(this);
        boolean recorded = false;
        Cursor tempCursor = null;

        String sql = "SELECT * FROM POSDB.dbo.BS_TERMINAL_DOCNUMBER"
                + " WITH (NOLOCK) WHERE MOBILEID = " + db.getMobileNumber();

        try {
            String tempTable = "TEMP_DOCNUMBER";
            // JsonFetchTask is given the query and TEMP_DOCNUMBER; the code then reads that table,
            // relying on the task to have filled it.
            AsyncTask<String, String, JSONObject> currentTask = new JsonFetchTask(this, sql, tempTable, false);
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            JSONObject data = currentTask.get();
            if (data == null) {
                return false;
            }

            String query = "SELECT * FROM TEMP_DOCNUMBER";
            tempCursor = db.runRawQuery(query);

            if (tempCursor != null && tempCursor.moveToFirst()) {
                int bdataIndex     = tempCursor.getColumnIndex("BDATA");
                int efaturaIndex   = tempCursor.getColumnIndex("EFATURA");
                int earsivIndex    = tempCursor.getColumnIndex("EARSIV");
                int eirsaliyeIndex = tempCursor.getColumnIndex("EIRSALIYE");

                // BDATA yoksa kolon bazlı al
                if (bdataIndex == -1) {
                    // Without a BDATA column, every number column that is present is saved.
                    if (efaturaIndex   != -1) AppSettings.getInstance().saveValue("EFaturaNumber",   tempCursor.getString(efaturaIndex));
                    if (earsivIndex    != -1) AppSettings.getInstance().saveValue("EArsivNumber",    tempCursor.getString(earsivIndex));
                    if (eirsaliyeIndex != -1) AppSettings.getInstance().saveValue("EIrsaliyeNumber", tempCursor.getString(eirsaliyeIndex));
                } else {
                    // BDATA = [{Name, Value}]
                    String bdata = tempCursor.getString(bdataIndex);
                    if (bdata != null && !bdata.trim().isEmpty()) {
                        JSONArray arr = new JSONArray(bdata);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            if (obj == null) continue;

                            String name = obj.optString("Name");
                            String val  = obj.optString("Value");
                            // With BDATA, only entries whose Value equals "True" in any case save
                            // their number. Example: [{"Name":"EArsiv","Value":"true"}] saves only
                            // EArsivNumber.
                            if (!"True".equalsIgnoreCase(val)) continue;

                            if ("Efatura".equalsIgnoreCase(name) && efaturaIndex != -1) {
                                AppSettings.getInstance().saveValue("EFaturaNumber", tempCursor.getString(efaturaIndex));
                            } else if ("EArsiv".equalsIgnoreCase(name) && earsivIndex != -1) {
                                AppSettings.getInstance().saveValue("EArsivNumber", tempCursor.getString(earsivIndex));
                            } else if ("EIrsaliye".equalsIgnoreCase(name) && eirsaliyeIndex != -1) {
                                AppSettings.getInstance().saveValue("EIrsaliyeNumber", tempCursor.getString(eirsaliyeIndex));
                            }
                        }
                    }
                }
                recorded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            recorded = false;
        } finally {
            try { if (tempCursor != null) tempCursor.close(); } catch (Exception ignored) {}
        }

        return recorded;
    }

    /**
     * Fetches both form tables through JsonFetchTask into local tables of the same names. The task
     * result is not checked, and an exception on the head table stops before the line table.
     */
    public final void pullForms() {
        for (String tableName : new String[]{"BS_TERMINAL_FORMHEAD", "BS_TERMINAL_FORMLINE"}) {
            try {
                String sql = "SELECT * FROM POSDB.dbo." + tableName + " WITH (NOLOCK)";

                AsyncTask<String, String, JSONObject> currentTask = new JsonFetchTask(this, sql, tableName, false);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                JSONObject data = currentTask.get();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Fetches this mobile's unposted short messages into TEMP_SHORTMESSAGE, copies the ones not
     * yet known into SHORTMESSAGE, and reports every fetched message ID to setMessageControl.
     */
    public final void pullShortMessages () {
        BarposDatabase db = BarposDatabase.getInstance(this);
        String sql = "SELECT * FROM POSDB.dbo.BS_TERMINAL_SHORTMESSAGE WITH (NOLOCK)" +
                " WHERE POSTED=0 " +
                "AND MOBILENR=" + db.getMobileNumber();

        try {
            // A null fetch result skips the whole copy and report step.
            String tempTable = "TEMP_SHORTMESSAGE";AsyncTask<String, String, JSONObject> currentTask  = new JsonFetchTask(this,sql,tempTable, false);

            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            JSONObject data = currentTask.get();
            if (data == null) {
            } else {
                Cursor tempCursor = null;
                try {
                    sql = "SELECT * FROM " + tempTable;
                    tempCursor = db.queryWritable(sql, null);
                    if (tempCursor.moveToFirst()) {
                        do {
                            int messageID = tempCursor.getInt(tempCursor.getColumnIndex("ID"));

                            int dbMessageID = db.queryInt("SHORTMESSAGE","MESSAGEID","MESSAGEID=?",new String[] {String.valueOf(messageID)});

                            // A queryInt result of 0 is taken to mean the ID is not yet stored;
                            // new rows are inserted unread and announced with SHORTMESSAGE 1 on
                            // the PARTNER action.
                            if (dbMessageID==0) {
                                messageID = tempCursor.getInt(tempCursor.getColumnIndex("ID"));
                                try {
                                    ContentValues settingRow = new ContentValues();
                                    settingRow.put("MESSAGEID", messageID);
                                    settingRow.put("MESSAGEEXP", tempCursor.getString(tempCursor.getColumnIndex("MESSAGEEXP")));
                                    settingRow.put("DATE_", tempCursor.getString(tempCursor.getColumnIndex("DATE_")));
                                    settingRow.put("READ",0);
                                    db.insertRow( "SHORTMESSAGE", settingRow);
                                } catch (Exception ignored) { }
                                Intent intent =  new Intent("com.example.androidintentservice.PARTNER");
                                intent.putExtra("SHORTMESSAGE", 1);
                                sendBroadcast(intent);
                            }

                            // The report is sent for every fetched row, including ones that were
                            // already stored locally.
                            ArrayList<NameValuePair> params2 = new ArrayList<>(1);
                            params2.add(new BasicNameValuePair("MessageId", String.valueOf(messageID)));
                            params2.add(new BasicNameValuePair("machine_id", machineId));

                            JSONObject data2 = null;
                            try {
                                String url = serverUrl + "setMessageControl";

                                HttpJsonTask httpTask2 = new HttpJsonTask(
                                        url,params2
                                );
                                httpTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                data2 = httpTask2.get();

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }

                            String rec = data2 != null ? data2.optString("Data").trim() : "";
                            boolean flag = rec.equals("0");
                        } while (tempCursor.moveToNext());
                    }
                } finally {
                    if (tempCursor != null) {
                        tempCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads Barpos_<firmNR>_<firmDNMNR>.zip, closes the current database, deletes
     * Barpos.Mobile.db and its -journal, -shm and -wal files, and renames the download into place
     * as the new database. It then stamps BS_DEFINITION, refreshes FIRMDOC and returns true.
     */
    public final boolean downloadAndInstallDb(int mobileNr,String machineID, String firmNR,String firmDNMNR, Integer workInfoId) {
        String downloadDirectory = MyApplication.downloadDir + "/Barpos";
        final boolean[] downloaded = {false};

        String pathName = downloadDirectory;
        // Example: firmNR "001" and firmDNMNR "01" give the file Barpos_001_01.zip in the Barpos
        // download folder, and the server path ends in the same name.
        String filePath = pathName + "/" + "Barpos" + "_" + firmNR + "_" + firmDNMNR + ".zip";

        try {
            String serverList = "http://" + serverHost + "/Upload/Android/Barpos" + "_" + firmNR + "_" + firmDNMNR + ".zip";
            FileDownloadTask fldTask = new FileDownloadTask(filePath);

            fldTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,serverList);

            // An interrupted or failed task leaves false, and the method returns false without
            // touching the database.
            downloaded[0] = (boolean) fldTask.get();
        } catch (InterruptedException ignored) {
        }  catch (ExecutionException ignored) {
        }

        if (downloaded[0]) {
            // resetDatabase runs before the files are deleted and replaced; the short sleep
            // follows it before any file work starts.
            BarposDatabase.getInstance(this).resetDatabase();
            SystemClock.sleep(200);
            try {
                File dbfile = new File(pathName + "/" + "Barpos" + ".Mobile.db");
                dbfile.delete();
                dbfile = new File(pathName + "/" + "Barpos" + ".Mobile.db-journal");
                dbfile.delete();
                dbfile = new File(pathName + "/" + "Barpos" + ".Mobile.db-shm");
                dbfile.delete();
                dbfile = new File(pathName + "/" + "Barpos" + ".Mobile.db-wal");
                dbfile.delete();
            } catch (Exception e) {
                Log.e("xxxx", "silinemedi" + e.getMessage());
            }

            File file = new File(pathName + "/" + "Barpos" + ".Mobile.db");
            // If the old database file could not be deleted, nothing is renamed or updated and the
            // method returns false.
            if (!file.exists()) {
                try {
                    File oldFile = new File(pathName + "/" + "Barpos" + "_" + firmNR + "_" + firmDNMNR + ".zip");
                    File newFile = new File(pathName + "/" + "Barpos" + ".Mobile.db");
                    boolean success = oldFile.renameTo(newFile);
                } catch (Exception e) {
                    Log.e("xxxx", "rename olmadı" + e.getMessage());
                }

                try {
                    BarposDatabase db = BarposDatabase.getInstance(this);
                    // This runs against the instance obtained after the reset, so the new file
                    // receives the mobile number, machine id, FULLGET=1 and the work info id.
                    db.execSql("UPDATE BS_DEFINITION" +
                            " SET MOBILENR=" + mobileNr +
                            ",MACADDRS=" + AppUtils.quote(machineID) +
                            ",FULLGET=1" +
                            ", WORKINFOID=" + workInfoId);
                    FirmDocRefresher fdRefresher = new FirmDocRefresher();
                    fdRefresher.refreshFirmDocs();
                    return true;
                } catch (Exception e) {
                    Log.e("xxxx", e.getMessage());
                    return false;
                } finally {
                    // FULLSHOOTINGTIME (now, as yyyy-MM-dd HH:mm:ss) and FullShootingWasDone are
                    // saved even when the update or refresh fails; syncChangedRows sends this time
                    // to ask for changes made after it.
                    try{
                        AppSettings nv = AppSettings.getInstance();
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String s2 = fmt.format(new Date());

                        nv.saveValue("FULLSHOOTINGTIME",s2);
                    }catch (Exception ignored){}
                    try{
                        AppSettings nv = AppSettings.getInstance();

                        nv.saveValue("FullShootingWasDone","true");
                    }catch (Exception ignored){}
                }

            }
        }
        return false;
    }

    /**
     * Counts the activities declared in the manifest, fetched with GET_ACTIVITIES, whose class
     * name has a set flag in flagStore.
     */
    public final int countActivities(){

        PackageInfo pi;
        PackageManager pm = this.getPackageManager();
        try {
            pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pi = null;
        }
        int count = 0;
        for (ActivityInfo a : pi.activities) {
            if (flagStore.getFlag(a.name)){
                count++;
            }

        }
        return count;
    }

    /**
     * Downloads a URL to filePath on the thread pool and reports the percentage on the
     * MY_BAR_ACTION broadcast. The Boolean result is the only success signal.
     */
    public final class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {
        public final String filePath;
        public FileDownloadTask(String filePath) {
            this.filePath = filePath;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            // The URL is taken from params[0]; with no parameters the task returns false without
            // connecting.
            if (params == null || params.length == 0) return false;
            String fileUrl = params[0];
            boolean downloadStatus = false;
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Connect waits at most 5 seconds and each read at most 10 seconds; a timeout
                // throws into the catch below and returns false.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.e("DownloadTask", "Server replied HTTP code: " + responseCode);
                    return false;
                }
                inputStream = connection.getInputStream();
                File outputFile = new File(filePath);
                // Missing parent directories are created first, so the download folder does not
                // need to exist beforehand.
                if (!outputFile.getParentFile().exists()) {
                    outputFile.getParentFile().mkdirs();
                }
                fileOutputStream = new FileOutputStream(outputFile);
                // An unknown length (-1) becomes 1 to avoid dividing by zero, so NUMBER then shows
                // bytes times 100: 819200 after the first 8192 bytes. With a known length of
                // 4,000,000, the same 8192 bytes give 0 through integer division.
                int fileLength = connection.getContentLength();
                if (fileLength <= 0) {
                    fileLength = 1;
                }
                byte[] buffer = new byte[8192];
                long total = 0;
                int bytesRead;
                // A progress broadcast follows every buffer written, up to 8192 bytes at a time.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                    total += bytesRead;
                    int progress = (int) ((total * 100) / fileLength);
                    Intent intent = new Intent("MY_BAR_ACTION");
                    intent.putExtra("NUMBER", progress);
                    MyApplication.this.sendBroadcast(intent);
                }
                downloadStatus = true;
                Log.i("DownloadTask", "File downloaded successfully");
            } catch (Exception e) {
                Log.e("DownloadTask", "Error: " + e.getMessage(), e);
                downloadStatus = false;
            } finally {
                // Streams are closed and the connection is dropped on every path; a failed
                // download may leave partial bytes at filePath, and callers rely on the false
                // result.
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return downloadStatus;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The flag store is created first because the sync loop and countActivities read it.
        flagStore = FlagStore.enable(getClass().getName());

        // Setting SendReceiveProcess allows runSyncLoop to work as soon as it is started.
        flagStore.setFlag(MyApplication.this.getPackageName() + ".SendReceiveProcess",true);

        try {
            File downloadDirFile = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            MyApplication.downloadDir = downloadDirFile.getPath();
        } catch(Exception ignored) {
            File downloadDirFile = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            MyApplication.downloadDir = downloadDirFile.getPath();
        }

        // Starts offline until the first successful poll enables it.
        syncState = new ReportOptions();
        syncState.setEnabled(false);

        machineId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // serverHost and serverUrl are resolved before the startup thread starts, so code on that
        // thread sees them set.
        resolveServerAddress();

        Runnable runnable = new StartupRunnable(this);
        Thread thread = new Thread(runnable);
        thread.start();

        new BarposAppStarter(this);

    }

    /**
     * Chooses serverHost from settings. A first check containing "1" picks InternetAddress;
     * otherwise a second check containing "1" picks InternetAddressTwo. If either check setting is
     * missing, InternetAddress wins. When neither check selects an address, serverHost keeps its
     * previous value.
     */
    public static void resolveServerAddress() {
        String addressCheck = null;
        String isAddressTwoCheck = null;
        try {
            addressCheck = getString("InternetAddressCheck");
            isAddressTwoCheck = getString("InternetAddressCheckTwo");
            if (addressCheck != null && addressCheck.contains("1")) {
                MyApplication.serverHost = getString("InternetAddress");
            }
            else if (isAddressTwoCheck != null && isAddressTwoCheck.contains("1")) {
                MyApplication.serverHost = getString("InternetAddressTwo");
            }
            // Example: check null and checkTwo "1" still give InternetAddress, because this
            // override runs after the choice above.
            if (addressCheck == null || isAddressTwoCheck == null) {
                MyApplication.serverHost = getString("InternetAddress");
            }
            MyApplication.serverUrl = "HTTP://" + serverHost + "/mobile/";
        } catch (Exception ignored) {}
    }

    /**
     * Returns the setting as text, or null when reading fails; a null from getValue throws on
     * toString and is also turned into null.
     */
    private static String getString(String key) {
        try {
            return AppSettings.InstanceHolder.INSTANCE.getValue(key).toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Posts an auto-cancelling notification with the app icon. The ids cycle 1, 2, 0 under a fixed
     * tag, so the fourth notification replaces the first.
     */
    public final void showNotification(String title, String text) {
        // Notification ids rotate through 0..2
        int counter = this.notificationCounter;
        if (counter < 2) {
            counter++;
        } else {
            counter = 0;
        }
        this.notificationCounter = counter;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BarposNotify_ID");
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.barpos);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.barpos);
        builder.setLargeIcon(largeIcon);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later a channel is required; creating it on every call is harmless
        // because re-creating an existing channel id updates it rather than duplicating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("BarposNotify_ID", "Barpos Notify Channel",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("BarposNotify_ID");
        }
        manager.notify("Barposnotify", this.notificationCounter, builder.build());
    }

    /**
     * Copies FIRMDOC rows from the main database into the database behind ImageDbHelper after a
     * full download.
     */
    public final class FirmDocRefresher {
        public final BarposDatabase database = BarposDatabase.getInstance(MyApplication.this);

        public final void refreshFirmDocs() {
            BarposDatabase db = database;
            // The helper is closed and its static instance is cleared so getInstance opens a fresh
            // one; the refresh only works if the helper exposes instance this way.
            ImageDbHelper imageDbHelper = ImageDbHelper.getInstance(MyApplication.this);
            imageDbHelper.close();

            ImageDbHelper.instance=null;
            SQLiteOpenHelper helper = ImageDbHelper.getInstance(MyApplication.this);

            int count=0;
            try{
                Cursor lookup  = db.queryWritable("SELECT COUNT (*) FROM FIRMDOC", null);
                if (lookup.moveToFirst()) {
                    count = lookup.getInt(0);
                }
                lookup.close();
            }catch (Exception ignored) {  }
            // An empty or unreadable FIRMDOC in the main database returns early and leaves the
            // helper's FIRMDOC unchanged.
            if (count==0){
                return;
            }

            SQLiteDatabase writable = helper.getWritableDatabase();
            String deleteSql = "DELETE FROM FIRMDOC";
            // The delete runs before beginTransaction, so it stays even if the inserts below roll
            // back.
            writable.execSQL(deleteSql);
            writable.beginTransaction();
            try {
                // Each row is re-read by its own LREF query, so only one LDATA blob is held in a
                // cursor at a time; an exception or OutOfMemoryError on one row skips just that
                // row.
                Cursor lookupRef = db.queryWritable("SELECT LREF FROM FIRMDOC", null);

                if (lookupRef.moveToFirst()) {
                    do {
                        int LREF = lookupRef.getInt(lookupRef.getColumnIndex("LREF"));
                        Cursor lookup = db.queryWritable("SELECT * FROM FIRMDOC WHERE LREF="+String.valueOf(LREF), null);
                        if (lookup.moveToFirst()) {
                            try {
                                ContentValues contentValues1 = new ContentValues();
                                contentValues1.put("LREF", lookup.getInt(lookup.getColumnIndex("LREF")));
                                contentValues1.put("INFOTYP", lookup.getShort(lookup.getColumnIndex("INFOTYP")));
                                contentValues1.put("INFOREF", lookup.getInt(lookup.getColumnIndex("INFOREF")));
                                contentValues1.put("DOCTYP", lookup.getInt(lookup.getColumnIndex("DOCTYP")));
                                contentValues1.put("DOCNR", lookup.getInt(lookup.getColumnIndex("DOCNR")));
                                contentValues1.put("LDATA", lookup.getBlob(lookup.getColumnIndex("LDATA")));
                                writable.insert("FIRMDOC", null, contentValues1);
                            } catch (Exception | OutOfMemoryError error) {
                                error.printStackTrace();
                            }
                        }
                        lookup.close();
                    } while (lookupRef.moveToNext());
                // Success is marked only when the LREF cursor had rows, and an error outside the
                // per-row catch rolls back every insert.
                writable.setTransactionSuccessful();
                }
                lookupRef.close();
            } catch (Exception | OutOfMemoryError error) {
                error.printStackTrace();
            } finally {
                writable.endTransaction();
            }
            helper.close();
        }
    }

    /**
     * Posts a JSON body to an endpoint under /api/Changes/ and returns the parsed reply through
     * get(), which syncChangedRows awaits for each step.
     */
    public final class ChangesTask extends AsyncTask<String, String, JSONObject> {

        public final JSONObject requestBody;

        public String url="";

        public ChangesTask (JSONObject requestBody,String url) {
            this.requestBody = requestBody;
            // The URL is fixed at construction, so a later change to serverHost does not affect a
            // task that has already been created.
            this.url = "HTTP://" + MyApplication.serverHost + "/api/Changes/"+url;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Whatever JsonRequest.post returns, including null, becomes the result that get()
            // hands back.
            return JsonRequest.post(url,requestBody);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

        }
    }
}
