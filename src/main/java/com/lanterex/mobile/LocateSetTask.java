/*
 * Sends one JSON body by POST to the customer locateSet path on the configured server host while a
 * cancellable progress dialog is shown. It then hands the parsed reply to the optional
 * resultCallback on the UI thread. The caller sets resultCallback before execute.
 */
package com.lanterex.mobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.json.JSONObject;

import app.ui.JsonRequest;
import app.ui.StringHelper;

/**
 * Posts the request body to the locateSet endpoint.
 */
public final class LocateSetTask extends AsyncTask<String, String, JSONObject> {

	public String requestUrl = "";
	public SeePriceActivity.ResultListener resultCallback;
	public final ProgressDialog progressDialog;
	public final JSONObject requestBody;

	public LocateSetTask(RouteActivity uploadActivity, JSONObject requestBody) {

		progressDialog = new ProgressDialog(uploadActivity);
		
		// initialize
		this.requestBody = requestBody;

		// Initialize the requestUrl field with the appropriate URL
		requestUrl = StringHelper.appendBoth(
				new StringBuilder("HTTP://"), MyApplication.serverHost, "/api/Customer/locateSet");
	}

	@Override
	public final void onPreExecute() {

		progressDialog.setMessage("Lütfen Bekleyiniz ...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {

				// cancel(true) may interrupt the running POST. A cancelled AsyncTask runs
				// onCancelled instead of onPostExecute, so resultCallback is not called.
				LocateSetTask.this.cancel(true);
			}
		});

		progressDialog.show();
	}

	@Override
	public final JSONObject doInBackground(String... params) {

		// The execute parameters are ignored; the URL and body both come from the constructor.
		return JsonRequest.post(
				this.requestUrl, this.requestBody);
	}
	
	@Override
	public final void onPostExecute(JSONObject input) {

		if (progressDialog.isShowing()) {

			progressDialog.dismiss();
		}

		if (resultCallback != null)
			resultCallback.onResult(input);			
	}
	
}
