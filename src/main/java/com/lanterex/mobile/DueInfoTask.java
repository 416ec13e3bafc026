/*
 * Posts a JSON body to the server's DueInfo endpoint in the background and decides from the reply
 * whether a CsrolActivity document may be recorded. onPreExecute shows a cancelable wait dialog,
 * and doInBackground sends the request through JsonRequest.post. onPostExecute closes the dialog
 * and, only when callback is set, reaches the activity by casting callback to CsrolCallbackImpl.
 * It compares the activity's averageDays with an allowed day count, then either sets isBlocked or
 * shows a warning with the due date, and then calls saveDocument.
 */
package com.lanterex.mobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import app.ui.AppUtils;
import app.ui.JsonRequest;
import app.ui.ReportUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class DueInfoTask extends AsyncTask<String, Void, JSONObject> {

    public final ProgressDialog progressDialog;
    public final JSONObject requestBody;
    public CsrolActivity.CsrolCallback callback;

    public String url = "";

    public DueInfoTask(CsrolActivity activity, JSONObject requestBody) {
        this.progressDialog = new ProgressDialog(activity);
        this.requestBody = requestBody;
        // The host is read from MyApplication.serverHost once, at construction, so a later host
        // change does not affect an existing task.
        StringBuilder sb = new StringBuilder("HTTP://");
        sb.append(MyApplication.serverHost);
        sb.append("/api/Due/DueInfo");
        this.url = sb.toString();
    }

    @Override
    public final JSONObject doInBackground(String[] params) {
        String url = this.url;
        JSONObject jsonObject = this.requestBody;
        return JsonRequest.post(url, jsonObject);
    }

    @Override
    public final void onPostExecute(JSONObject result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (callback != null) {
            // The cast requires callback to be a CsrolCallbackImpl; any other CsrolCallback
            // implementation throws ClassCastException here.
            CsrolActivity activity = ((CsrolCallbackImpl) callback).activity;

            if (result != null) {
                try {
                    JSONObject info = result.getJSONObject("AvarageInfo");
                    int averageLimitDay = 0;
                    // An empty or non-numeric value for work-info entry 96 leaves the extra day
                    // limit at 0.
                    String averageLimitDayInfo = activity.db.getWorkInfoValue(96);
                    if (!ReportUtils.isNullOrEmpty(averageLimitDayInfo) && ReportUtils.isNumeric(averageLimitDayInfo)) {
                        averageLimitDay = Integer.parseInt(averageLimitDayInfo);
                    }

                    int averageDay = info.getInt("averageDay");
                    // Allowed days: the average due day shifted by the configured limit,
                    // or the payment days plus the limit when no average is known
                    int limit = (averageDay < 0 ? averageLimitDay * -1 : averageLimitDay) + averageDay;
                    if (averageDay == 0) {
                        limit = activity.getPaymentDays() + averageLimitDay;
                    }
                    // With a setting of 5, averageDay 10 gives a limit of 15, so averageDays up to
                    // 15 set isBlocked. averageDay -4 gives -5 + -4 = -9, and a non-positive limit
                    // always takes the warning branch.
                    if (limit > 0 && activity.averageDays <= limit) {
                        activity.isBlocked = true;
                    } else {
                        AppUtils.showCustomToast(activity, "Vade Aşımı, Kayıt yapılamaz!");
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        Date today = new Date();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(today);
                        cal.add(Calendar.DATE, limit);
                        String dueDate = sdf.format(cal.getTime());
                        TextView tvDueInfo = activity.findViewById(R.id.tvVadeInfo);
                        tvDueInfo.setText("Cari Ortalama Vade/Gün : " + dueDate + " / " + limit);
                        TextView tvDueInfo2 = activity.findViewById(R.id.tvVadeInfo);
                        tvDueInfo2.setVisibility(View.VISIBLE);
                    }
                    // Runs after either branch, so the save goes ahead whether the check passed or
                    // the warning was shown. Only a JSONException, such as a missing AvarageInfo
                    // or averageDay key, skips it.
                    activity.saveDocument();
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {
                // A null reply shows this toast and skips the save.
                AppUtils.showCustomToast(activity, "Cihaz \u00e7evrimd\u0131\u015f\u0131!!  ");
            }
        }
    }

    @Override
    public final void onPreExecute() {
        progressDialog.setMessage("L\u00fctfen Bekleyiniz ...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Canceling the dialog cancels the task. By AsyncTask rules, a canceled task gets
                // onCancelled instead of onPostExecute, so neither the check nor the save runs.
                cancel(true);
            }
        });
        progressDialog.show();
    }
}
