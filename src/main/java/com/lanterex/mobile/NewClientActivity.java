package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.handlers.DismissClickListener2;
import app.ui.AppUtils;
import app.ui.HttpJsonTask;
import app.ui.NewClientSaveListener;
import app.ui.NewClientToggleListener;
import app.ui.SaveClientClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * New customer card (CustomersActivity "addNewCustomer"). "Sorgula" looks up the tax number's
 * e-invoice status (clientId 1 = e-invoice user, clientNote/lastSearch its post box and sender
 * labels); "Kaydet" saves the card into the local CLCARD, links it to the salesman (SLSCLREL) and
 * queues it in BS_TRANSFER, so the sync loop sends it to the server like the documents.
 */
public class NewClientActivity extends Activity {
    public static final int DEFAULT_VALUE = 0;
    public BarposDatabase database;
    public Integer clientId = 0;
    public String clientNote = "";
    public String lastSearch = "";

    public interface ResultCallback {
        void onResult(JSONObject response);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_client);
        database = BarposDatabase.getInstance(this);
        AppUtils.styleActionBar(getActionBar(), "Yeni Cari");
        CheckBox isPerson = (CheckBox) findViewById(R.id.cbNewIsPerson);
        EditText tcNo = (EditText) findViewById(R.id.etNewTcNo);
        EditText taxNr = (EditText) findViewById(R.id.etNewTaxNr);
        tcNo.setVisibility(View.GONE);
        isPerson.setOnCheckedChangeListener(new NewClientToggleListener(this, taxNr, tcNo));
        findViewById(R.id.btnNewClientQuery).setOnClickListener(new SaveClientClickListener(this, isPerson, tcNo, taxNr));
        findViewById(R.id.btnNewClientSave).setOnClickListener(new NewClientSaveListener(this, isPerson, tcNo, taxNr));
    }

    /** The tax-number lookup: a getjsonresult call whose reply rows carry RECORD. */
    public final class GetJsonResultTask extends AsyncTask<String, Void, JSONObject> {
        public final String extraQuery;
        public ResultCallback callback;

        public GetJsonResultTask(String extraQuery) {
            this.extraQuery = extraQuery;
        }

        @Override
        public final JSONObject doInBackground(String... args) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mykey", "YOUR_API_KEY"));
            params.add(new BasicNameValuePair("progrestype", "QUERY"));
            params.add(new BasicNameValuePair("machine_id", MyApplication.machineId));
            params.add(new BasicNameValuePair("Date", "11/16/1968 00:00:00"));
            params.add(new BasicNameValuePair("extraQuery", extraQuery));
            return new HttpJsonTask(MyApplication.serverUrl + "getjsonresult", params).doInBackground();
        }

        @Override
        public final void onPostExecute(JSONObject result) {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /** Saves the card locally and queues it for sending; the reply is the saved card, or null. */
    public final class CreateCustomerTask extends AsyncTask<Object, Void, JSONObject> {
        public final JSONObject card;
        public ResultCallback callback;

        public CreateCustomerTask(JSONObject card) {
            this.card = card;
        }

        @Override
        public final JSONObject doInBackground(Object... args) {
            try {
                int ref = 1;
                Cursor c = database.runRawQuery("SELECT IFNULL(MAX(LOGICALREF), 0) + 1 FROM CLCARD");
                if (c.moveToFirst()) {
                    ref = c.getInt(0);
                }
                c.close();
                card.put("LOGICALREF", ref);
                ContentValues values = new ContentValues();
                Set<String> columns = database.getTableColumns("CLCARD", false).keySet();
                for (Iterator<String> it = card.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (columns.contains(key)) {
                        values.put(key, String.valueOf(card.get(key)));
                    }
                }
                if (database.getWritableDatabase().insert("CLCARD", null, values) == -1) {
                    return null;
                }
                // The card is the salesman's own, in the form the customer list reads.
                ContentValues link = new ContentValues();
                link.put("SALESMANREF", HomeActivity.currentSalesman.logicalRef);
                link.put("CLIENTREF", ref);
                database.getWritableDatabase().insert("SLSCLREL", null, link);
                database.addTransfer(ref, "CLCARD", 0);
                return card;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public final void onPostExecute(JSONObject result) {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /** After the save: a saved card closes the form, a failure is shown in a dialog. */
    public static final class CustomerSavedCallback implements ResultCallback {
        public final NewClientActivity activity;
        public final JSONObject[] card;

        public CustomerSavedCallback(NewClientActivity activity, JSONObject[] card) {
            this.activity = activity;
            this.card = card;
        }

        @Override
        public void onResult(JSONObject response) {
            if (response != null) {
                AppUtils.showToast(activity, card[0].optString("DEFINITION_") + " kaydedildi.");
                activity.finish();
            } else {
                new AlertDialog.Builder(activity).setMessage("Cari kaydedilemedi !..")
                        .setPositiveButton("Tamam", new DismissClickListener2(2)).show();
            }
        }
    }
}
