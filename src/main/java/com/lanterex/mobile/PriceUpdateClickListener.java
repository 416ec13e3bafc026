/*
 * Sends a price update request for the currently scanned item and reports the outcome with toasts.
 * onClick checks SeePriceActivity.priceInfo, builds a JSON payload with the machine id and item
 * reference, starts UpdatePriceTask on the thread pool and sets its callback. The task shows a
 * cancelable progress dialog and posts the payload in the background. It then dismisses the dialog
 * and passes the response to the callback on the main thread, and cancelling the dialog cancels
 * the task.
 */
package com.lanterex.mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import app.ui.AppUtils;
import app.ui.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;
import app.ui.JsonRequest;

public final class PriceUpdateClickListener implements View.OnClickListener {
    public final SeePriceActivity activity;

    public PriceUpdateClickListener(SeePriceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SeePriceActivity c = this.activity;
        SeePriceActivity.PriceInfo priceInfo = c.priceInfo;
        // An itemRef of 0 counts as no item, so it falls through to the not-scanned toast, just as
        // a null priceInfo does.
        if (priceInfo != null && priceInfo.itemRef != 0) {
            JSONObject jsonObject = new JSONObject();
            // A failing put is ignored, so the request is still sent with whatever keys were
            // added.
            try {
                jsonObject.put("MACHINE_ID", MyApplication.machineId);
                jsonObject.put("STOCKREF", c.priceInfo.itemRef);
            }
            catch (Exception exception) {
            }

            UpdatePriceTask updatePriceTask = new UpdatePriceTask(this, jsonObject);
            updatePriceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            updatePriceTask.callback = new SeePriceActivity.ResultCallback() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    // A null response is reported as the device being offline. Otherwise, a
                    // BarcodeInfo of "Successful" after trimming means success, and any other
                    // value shows the server's ErrorMessage. A missing key throws JSONException,
                    // which is only printed, so no toast appears.
                    if (jsonObject != null) {
                        try {
                            String string = jsonObject.getString("BarcodeInfo").trim();
                            String string2 = jsonObject.getString("ErrorMessage");

                            if (string.equals("Successful")) {
                                AppUtils.showToast(activity, "Ürün güncellendi");
                            } else {
                                AppUtils.showToast(activity, string2);
                            }
                        }
                        catch (JSONException jSONException) {
                            jSONException.printStackTrace();
                        }
                    } else {
                        AppUtils.showCustomToast(activity, "Cihaz çevrimdışı!!  ");
                    }
                }
            };
            return;
        }
        AppUtils.showCustomToast(c, "Ürün okutulmamış!!  ");
    }

    public static final class UpdatePriceTask extends AsyncTask<String, Void, JSONObject> {
        public final JSONObject payload;
        public final ProgressDialog progressDialog;
        public SeePriceActivity.ResultCallback callback;
        public String url = "";

        public UpdatePriceTask(PriceUpdateClickListener clickListener, JSONObject jsonObject) {
            super();
            progressDialog = new ProgressDialog(clickListener.activity);
            payload = jsonObject;
            url = StringHelper.appendBoth(new StringBuilder("HTTP://"), MyApplication.serverHost,
                    "/api/PreparationForPrinting/PreparationForPrinting");
        }

        @Override
        public void onPreExecute() {
            ProgressDialog progressDialog = this.progressDialog;
            progressDialog.setMessage("Lütfen Bekleyiniz ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
            progressDialog.show();
        }

        @Override
        public JSONObject doInBackground(String[] strings) {
            // Runs off the main thread. The strings argument is unused, and the returned object,
            // null included, goes to onPostExecute.
            return JsonRequest.post(this.url, this.payload);
        }

        @Override
        public void onPostExecute(JSONObject jSONObject) {
            // After cancel(true) AsyncTask calls onCancelled instead of this method, so a
            // cancelled request never reaches the callback.
            Dialog dialog = this.progressDialog;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            SeePriceActivity.ResultCallback callback = this.callback;
            if (callback != null) {
                callback.onResult(jSONObject);
            }
        }

        private static final class ProgressCancelListener implements DialogInterface.OnCancelListener {
            private final UpdatePriceTask task;

            ProgressCancelListener(UpdatePriceTask task) {
                this.task = task;
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Passing true interrupts the background thread if the post is still running.
                this.task.cancel(true);
            }
        }
    }
}
