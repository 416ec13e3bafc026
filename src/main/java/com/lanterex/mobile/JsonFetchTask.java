/*
 * Runs one GET query against the configured server off the UI thread and, when the response
 * carries a schema, builds a local table from it and loads its rows. The caller constructs the
 * task, optionally sets a ResultListener, and executes it. onPreExecute shows the optional
 * progress dialog, doInBackground does the network and database work, and onPostExecute or
 * onCancelled dismisses the dialog and reports success, meaning a non-null result. The context is
 * held weakly, so if it is collected before the response is handled the task reports failure.
 */
package com.lanterex.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFetchTask extends AsyncTask<String, String, JSONObject> {
    /**
     * Sent verbatim as the extraQuery parameter; null is sent as an empty value.
     */
    public final String extraQuery;
    /**
     * Local table that the response's Shema object creates and its Data rows fill.
     */
    public final String tableName;
    /**
     * Read only when the task finishes, so it may be set after execution starts if that happens
     * before completion.
     */
    public ResultListener listener;
    /**
     * Null unless requested at construction with a live context; every later use checks for null.
     */
    public ProgressDialog progressDialog;
    public final WeakReference<Context> contextRef;

    public interface ResultListener {
        void onResult(boolean success);
    }

    public JsonFetchTask(Context context, String extraQuery, String tableName, boolean showProgressDialog) {
        this.contextRef = new WeakReference<>(context);
        this.extraQuery = extraQuery;
        this.tableName = tableName;
        // The dialog is only built here; onPreExecute shows it. Cancelling the dialog cancels the
        // task with interruption, which ends in onCancelled and a failure report.
        Context ctx = contextRef.get();
        if (showProgressDialog && ctx != null) {
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Lütfen Bekleyiniz ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(dialog -> cancel(true));
        }
    }

    @Override
    public JSONObject doInBackground(String... params) {
        // A cancel before the worker starts skips the request entirely.
        if (isCancelled()) return null;

        // The endpoint name is appended with no separator, so any slash must already end
        // MyApplication.serverUrl.
        String serverUrl = MyApplication.serverUrl + "getjsonresult";
        String dateNow = "11/16/1968 00:00:00";
        String machineId = MyApplication.machineId;

        HttpURLConnection conn = null;
        InputStream is = null;
        JSONObject resultJson = null;

        try {
            // appendQueryParameter encodes each value, so extraQuery can carry SQL with spaces and
            // quotes; a null machine id or query becomes an empty value.
            Uri uri = Uri.parse(serverUrl).buildUpon()
                    .appendQueryParameter("mykey", "YOUR_API_KEY")
                    .appendQueryParameter("progrestype", "QUERY")
                    .appendQueryParameter("machine_id", machineId != null ? machineId : "")
                    .appendQueryParameter("Date", dateNow)
                    .appendQueryParameter("extraQuery", extraQuery != null ? extraQuery : "")
                    .build();

            URL url = new URL(uri.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect waits up to 3 seconds and each read up to 5 seconds; a timeout surfaces as
            // an IOException and yields a null result.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Any status other than 200 is logged and gives a null result, so the listener sees
            // failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                String jsonStr = readStream(is);
                // An empty body counts as failure; the finally block still closes the stream and
                // connection.
                if (jsonStr == null || jsonStr.isEmpty()) return null;

                JSONObject json = new JSONObject(jsonStr);
                Context ctx = contextRef.get();

                // A response with Shema is stored locally before being returned; without it the
                // JSON is returned untouched. In both branches a collected context leaves the
                // result null.
                if (ctx != null && json.has("Shema")) {
                    BarposDatabase db = BarposDatabase.getInstance(ctx);
                    // If table creation fails no rows are inserted and the task fails.
                    if (!db.createTableFromJson(tableName, json.getJSONObject("Shema"))) {
                        Log.e("MyTask", "Veritabanı şeması oluşturulamadı: " + tableName);
                        return null;
                    }
                    // Data is optional; a schema without it still counts as success.
                    if (json.has("Data")) {
                        db.insertJsonRows(tableName, json.getJSONArray("Data"));
                    }
                    resultJson = json;
                } else if (ctx != null) {
                    resultJson = json;
                }
            } else {
                Log.e("MyTask", "Sunucu Hatası Kodu: " + responseCode);
            }

        } catch (IOException e) {
            Log.e("MyTask", "Ağ/Bağlantı Hatası: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("MyTask", "JSON/Veritabanı Şema Hatası: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e("MyTask", "Bellek Yetersiz: " + e.getMessage());
        } finally {
            // Runs on every exit path, including the early returns above.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resultJson;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onPostExecute(JSONObject result) {
        // Dismiss errors are logged, not thrown, so the listener is still notified.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e("MyTask", "Dialog kapatma hatası: " + e.getMessage());
            }
        }
        boolean success = result != null;
        // Cancelled tasks report through onCancelled instead, so the listener hears once.
        if (listener != null && !isCancelled()) {
            listener.onResult(success);
        }
    }

    @Override
    public void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // Cancellation always reports failure, whatever the worker produced.
        if (listener != null) {
            listener.onResult(false);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * readLine drops line terminators, so multi-line input is joined without separators. A read
     * error is logged and the text read so far is returned; only a null stream gives null.
     */
    public static String readStream(InputStream is) {
        if (is == null) return null;

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e("MyTask", "Stream okuma hatası: " + e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }
}
