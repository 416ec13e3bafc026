/*
 * Runs the report chosen in Sorgulama when the button is pressed. For the "Çevrimiçi" source, the
 * query text is checked for blocked keywords and its placeholders are replaced. It then goes to
 * JsonFetchTask, whose rows land in TEMP_QUERY and are handled by SorgulamaQueryResultHandler.
 * Other sources go to runReport, and a missing query or any error ends in a toast.
 */
package com.lanterex.mobile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.ui.AppUtils;

public final class RunQueryClickListener implements View.OnClickListener {
	public final Sorgulama owner;

	public RunQueryClickListener(Sorgulama owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		Sorgulama o = owner;
		String text = "";
		Toast toast;
		String queryText = o.filter.dateRange;
		o.bPrint.setVisibility(View.GONE);
		if (queryText == null)
			text = "Sorgu seçilmeli. ";
		else
			try {
				if (o.filter.description != null && o.filter.description.equals("Çevrimiçi")) {

					// Modifying statements are not allowed in online queries
					if (queryText.toUpperCase().contains("DELETE") || queryText.toUpperCase().contains("DROP")
							|| queryText.toUpperCase().contains("UPDATE")) {
						text = "Sorgu çalıştırılamaz !..";
						Toast.makeText(o, text, Toast.LENGTH_LONG).show();
						return;
					}
					if (queryText.contains("CARI_YETKI_KODU_FIXED")) {
						String codes = o.db.getAccessKeys(26,
								HomeActivity.currentSalesman.userId);
						// With no access keys, a quoted empty string is substituted so the
						// placeholder never becomes empty text.
						if (codes.length() <= 0)
							codes = "''";
						queryText = queryText.replace("CARI_YETKI_KODU_FIXED", codes);
					}
					if (queryText.contains("SALES_CODE_FIXED")) {
						// The salesman code is wrapped by AppUtils.quote before it is substituted.
						String salesCode = AppUtils.quote(HomeActivity.currentSalesman.code);
						queryText = queryText.replace("SALES_CODE_FIXED", salesCode);
					}
					// The report area is made visible before the fetch starts.
					View reportView = o.findViewById(R.id.llreportView);
					reportView.setVisibility(View.VISIBLE);

					JsonFetchTask task = new JsonFetchTask(o, queryText, "TEMP_QUERY", true);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					task.listener = new SorgulamaQueryResultHandler(o);
					return;
				}
				// Exceptions and out-of-memory errors from runReport both end in an "HATA :"
				// toast.
				o.runReport();
				return;
			} catch (Exception e) {
				text = "HATA :" + e.toString();
			} catch (OutOfMemoryError e) {
				text = "HATA :" + e.toString();
			}
		toast = Toast.makeText(o, text, Toast.LENGTH_LONG);
		toast.show();
	}
}
