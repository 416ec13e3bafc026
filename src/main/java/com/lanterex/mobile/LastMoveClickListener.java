/*
 * Lists earlier stock movements and prices of one item when its button is pressed. It chooses
 * transaction codes from the activity's movement type and checks the salesman's right for that
 * type. It then builds a SQL Server query over the period's STLINE table joined to unit and client
 * cards. JsonFetchTask runs the query and stores the rows in TEMP_LASTPRICE, and on success
 * PriceTable draws that table into the given dialog.
 */
package com.lanterex.mobile;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.ui.PriceTable;
import app.ui.ReportUtils;
import app.ui.StringHelper;

public final class LastMoveClickListener implements View.OnClickListener {
	public final MaterialsActivity activity;
	public final Integer stockRef;
	public final Integer clientRef;
	public final Dialog dialog;

	public LastMoveClickListener(MaterialsActivity activity, Integer stockRef, Integer clientRef, Dialog dialog) {
		this.activity = activity;
		this.stockRef = stockRef;
		this.clientRef = clientRef;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Toast toast;
		MaterialsActivity activity = this.activity;
		String result = "";
		// "Alış" selects TRCODE 1 and "Satış" selects 7,8. If both words occur, the later
		// assignment wins.
		if (activity.selectedMoveType.contains("Alış")) {
			result = "1";
		}
		if (activity.selectedMoveType.contains("Satış")) result = "7,8";
		// Right 47 is checked for "Alış" and right 48 for "Satış". Without the matching right a
		// toast is shown and no query is built.
		if (activity.selectedMoveType.contains("Alış") && !activity.db.hasRight(HomeActivity.currentSalesman.code, 47)
				|| activity.selectedMoveType.contains("Satış") && !activity.db.hasRight(HomeActivity.currentSalesman.code, 48)) {
			toast = Toast.makeText(activity, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		if (result.substring(0, 1) == "1") {
			result = result + ",14";
		}
		// When the current user has access keys, they limit the listed clients through
		// CLCARD.CYPHCODE. When there are none, a single space is appended instead.
		String cypherCode = activity.db.getAccessKeys(26,
				HomeActivity.currentSalesman.userId);
		StringBuilder builder = new StringBuilder("SELECT  PREFIXLINE.DATE_ AS 'TARIH', PREFIXLINE.PRICE AS 'FIYAT', PREFIXLINE.LINENET / PREFIXLINE.AMOUNT AS 'NET',CASE PREFIXLINE.VATINC WHEN 0 THEN 'HARIC' ELSE 'DAHIL' END AS 'KDV',UNITSETL.CODE AS 'BIRIM', CLCARD.DEFINITION_ AS 'UNVAN', UNITSETL.LINENR FROM ");
		activity.db.appendDbName(builder, ".dbo.LG_FFF_");
		// The period number is padded to two digits, so periodNr 3 gives a table name ending in
		// 03_STLINE.
		builder.append(ReportUtils.padLeftZeros(String.valueOf(activity.periodNr), 2));
		// NOLOCK lets the read go ahead without waiting on writers' locks.
		builder.append("_STLINE PREFIXLINE WITH (NOLOCK) LEFT OUTER JOIN ");
		activity.db.appendDbName(builder,
				".dbo.LG_FFF_UNITSETL UNITSETL WITH (NOLOCK) ON PREFIXLINE.UOMREF=UNITSETL.LOGICALREF LEFT OUTER JOIN ");
		activity.db.appendDbName(builder,
				".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK)  ON PREFIXLINE.CLIENTREF=CLCARD.LOGICALREF WHERE (PREFIXLINE.LINETYPE IN(0,5)) AND (PREFIXLINE.TRCODE IN (",
				result, ") ) AND (PREFIXLINE.STOCKREF = ");
		String query = builder.append(this.stockRef).append(") ")
				.append(cypherCode.length() != 0 ? StringHelper.concat("AND (CLCARD.CYPHCODE IN(", cypherCode, "))") : " ").toString();
		// The client filter applies only when "Bu Müşteri" is selected and clientRef is positive.
		// Otherwise movements of all clients allowed by the access keys are listed.
		if (activity.selectedClientType.contains("Bu Müşteri")) {
			Integer client = this.clientRef;
			if (client != null && client > 0) query = query + " AND (PREFIXLINE.CLIENTREF=" + client + ") ";
		}
		// Newest movements come first.
		query = StringHelper.concat(query, "ORDER BY PREFIXLINE.DATE_ DESC");
		try {
			Toast toast2;
			if (query == null) {
				toast2 = Toast.makeText(activity, "Sorgu seçilmeli. ", Toast.LENGTH_LONG);
				toast2.show();
				return;
			}
			Dialog pivotDialog = this.dialog;
			JsonFetchTask task = new JsonFetchTask(activity, query, "TEMP_LASTPRICE", true);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			final Dialog dialogRef = pivotDialog;
			task.listener = new JsonFetchTask.ResultListener() {
				@Override
				public void onResult(boolean success) {
					if (!success) return;
					// Only a successful fetch opens the table view; a failed fetch shows nothing.
					new PriceTable(LastMoveClickListener.this.activity, dialogRef).loadTable("TEMP_LASTPRICE", null);
				}
			};
		} catch (Exception e) {
			return;
		} catch (OutOfMemoryError e) {
			toast = Toast.makeText(activity, "HATA :" + e.toString(), Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
