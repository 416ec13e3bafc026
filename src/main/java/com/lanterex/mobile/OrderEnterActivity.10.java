package com.lanterex.mobile;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.t0;
import app.ledger.DocumentPoster;
import ui.AlertHelper;
import app.ui.ResultCallback;

public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
	public BarposDatabase database;
	public static DocumentPoster session;
	public String docType;
	public Short documentType;
	public Integer amountRef;
	public String currencyCode;
	public boolean editable, confirmed, printed, rejected;
	public int lineCount;
	public int cardRef, cardRef2;
	public Integer customerRef;
	public EditText codeInput;
	public OrderLineAdapter lineAdapter;

	/**
	 * Checks the customer's risk limits before sending. The order is saved only if the net amount
	 * fits the available risk, or if the remote query fails and the user holds right 46.
	 */
	public final void loadClearanceNumbers() {
		StringBuilder sb = new StringBuilder("SELECT * FROM ");
		t0.k(database, sb, ".dbo.LG_FFF_DD_CLRNUMS WITH (NOLOCK) WHERE CLCARDREF = ");
		sb.append(cardRef);
		// The remote rows are copied into the local table TEMP_CLRNUMS, which the callback reads
		// back below.
		AsyncQueryTask task = new AsyncQueryTask(this, sb.toString(), "TEMP_CLRNUMS", true);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		task.listener = new AsyncQueryTask.LoadCallback() {
			@Override public final void onResult(boolean res) {
				if (res) {
					boolean xx = false;
					try {
						Cursor cursor = database.runRawQuery("SELECT * FROM TEMP_CLRNUMS");
						// With no row for this card, no risk check applies and the order is saved.
						if (cursor.moveToFirst()) {
							// The check runs only if at least one risk type is enabled. Otherwise
							// the order is saved unchecked.
							if (cursor.getShort(cursor.getColumnIndex("RISKTYPES1")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES2")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES3")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES7")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES4")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES5")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES6")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES8")) == 1) {
								// A non-numeric net value throws here and is caught below, which
								// blocks sending.
								double risk = Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString());
								double limit = 0;
								double balance = 0;
								double total = 0;
								// Control type 0 sums every enabled risk type. The CSTCS types (3
								// and 7) are subtracted, all others added.
								if (cursor.getShort(cursor.getColumnIndex("RISKCTRLTYPE")) == 0) {
									if (cursor.getShort(cursor.getColumnIndex("RISKTYPES1")) == 1) {
										limit = cursor.getDouble(cursor.getColumnIndex("ACCRISKLIMIT"));
										balance = cursor.getDouble(cursor.getColumnIndex("ACCRSKBLNCED"));
										total = cursor.getDouble(cursor.getColumnIndex("ACCRISKTOTAL"));
									}
									if (cursor.getShort(cursor.getColumnIndex("RISKTYPES2")) == 1) {
										limit += cursor.getDouble(cursor.getColumnIndex("MYCSRISKLIMIT"));
										balance += cursor.getDouble(cursor.getColumnIndex("MYCSRSKBLNCED"));
										total += cursor.getDouble(cursor.getColumnIndex("MYCSRISKTOTAL"));
									}
									if (cursor.getShort(cursor.getColumnIndex("RISKTYPES3")) == 1) {
										limit -= cursor.getDouble(cursor.getColumnIndex("CSTCSRISKLIMIT"));
										balance -= cursor.getDouble(cursor.getColumnIndex("CSTCSRSKBLNCED"));
										total -= cursor.getDouble(cursor.getColumnIndex("CSTCSOWNRISKTOTAL"));
									}
									if (cursor.getShort(cursor.getColumnIndex("RISKTYPES7")) == 1) {
										limit -= cursor.getDouble(cursor.getColumnIndex("CSTCSCIRORISKLIMIT"));
										balance -= cursor.getDouble(cursor.getColumnIndex("CSTCSCIRORSKBLNCED"));
										total -= cursor.getDouble(cursor.getColumnIndex("CSTCSCIRORISKTOTAL"));
									}
									if (cursor.getShort(cursor.getColumnIndex("RISKTYPES4")) == 1) {
										limit += cursor.getDouble(cursor.getColumnIndex("DESPRISKLIMIT"));
										balance += cursor.getDouble(cursor.getColumnIndex("DESPRSKBLNCED"));
										total += cursor.getDouble(cursor.getColumnIndex("DESPRISKTOTAL"));
									}
									if (cursor.getShort(cursor.getColumnIndex("RISKTYPES5")) == 1) {
										limit += cursor.getDouble(cursor.getColumnIndex("DESPRISKLIMITSUG"));
										balance += cursor.getDouble(cursor.getColumnIndex("DESPRSKBLNCEDSUG"));
										total += cursor.getDouble(cursor.getColumnIndex("DESPRISKTOTALSUG"));
									}
									if (cursor.getShort(cursor.getColumnIndex("RISKTYPES6")) == 1) {
										limit += cursor.getDouble(cursor.getColumnIndex("ORDRISKLIMIT"));
										balance += cursor.getDouble(cursor.getColumnIndex("ORDRSKBLNCED"));
										total += cursor.getDouble(cursor.getColumnIndex("ORDRISKTOTAL"));
									}
									if (cursor.getShort(cursor.getColumnIndex("RISKTYPES8")) == 1) {
										limit += cursor.getDouble(cursor.getColumnIndex("ORDRISKLIMITSUGG"));
										balance += cursor.getDouble(cursor.getColumnIndex("ORDRSKBLNCEDSUG"));
										total += cursor.getDouble(cursor.getColumnIndex("ORDRISKTOTALSUGG"));
									}
									// available risk = limit + balance - total
									limit += balance;
									limit -= total;
								} else {
									// Any other control type uses only the one risk type that
									// matches the document, and only when its OVER field is 2. If
									// nothing matches, limit, balance and total stay 0, so any
									// positive net blocks sending.
									if (docType.contains("INVOICE")) {
										if (cursor.getShort(cursor.getColumnIndex("ACCRISKOVER")) == 2 && cursor.getShort(cursor.getColumnIndex("RISKTYPES1")) == 1) {
											limit = cursor.getDouble(cursor.getColumnIndex("ACCRISKLIMIT"));
											balance = cursor.getDouble(cursor.getColumnIndex("ACCRSKBLNCED"));
											total = cursor.getDouble(cursor.getColumnIndex("ACCRISKTOTAL"));
										}
									} else if (docType.contains("ORFICHE") && documentType == 1 && (cursor.getShort(cursor.getColumnIndex("ORDRISKOVER")) == 2 || cursor.getShort(cursor.getColumnIndex("ORDRISKOVERSUGG")) == 2)) {
										// STATUS 1 uses the order risk fields and STATUS 4 the
										// suggested-order fields. Any other status leaves the
										// available risk at 0.
										Integer status = session.ledger.findField("STATUS").getInteger();
										if (status == 1 && cursor.getShort(cursor.getColumnIndex("RISKTYPES6")) == 1) {
											limit = cursor.getDouble(cursor.getColumnIndex("ORDRISKLIMIT"));
											balance = cursor.getDouble(cursor.getColumnIndex("ORDRSKBLNCED"));
											total = cursor.getDouble(cursor.getColumnIndex("ORDRISKTOTAL"));
										}
										if (status == 4 && cursor.getShort(cursor.getColumnIndex("RISKTYPES8")) == 1) {
											limit = cursor.getDouble(cursor.getColumnIndex("ORDRISKLIMITSUGG"));
											balance = cursor.getDouble(cursor.getColumnIndex("ORDRSKBLNCEDSUG"));
											total = cursor.getDouble(cursor.getColumnIndex("ORDRISKTOTALSUGG"));
										}
									} else if (docType.contains("STFICHE") && (documentType == 7 || documentType == 8) && (cursor.getShort(cursor.getColumnIndex("DESPRISKOVER")) == 2 || cursor.getShort(cursor.getColumnIndex("DESPRISKOVERSUG")) == 2) && cursor.getShort(cursor.getColumnIndex("RISKTYPES4")) == 1) {
										limit = cursor.getDouble(cursor.getColumnIndex("DESPRISKLIMIT"));
										balance = cursor.getDouble(cursor.getColumnIndex("DESPRSKBLNCED"));
										total = cursor.getDouble(cursor.getColumnIndex("DESPRISKTOTAL"));
									}
									limit += balance;
									limit -= total;
								}
								// block sending when the net amount exceeds the available risk
								if (risk > limit) xx = true;
							}
						}
						cursor.close();
					} catch (Exception localException1) {
						xx = true;
					}
					if (!xx) {
						printed = true;
						saveOrder();
					} else AlertHelper.showToast(OrderEnterActivity.this, "Cari Hesabın riski aşılmıştır, Gönderim yapılamaz !.. ");
				} else if (database.hasRight(HomeActivity.currentUser.userRef, 46)) {
						// offline: sending is allowed only with right 46
						printed = true;
						saveOrder();
				} else AlertHelper.showToast(OrderEnterActivity.this, "Risk kontrolü zorunludur, cihaz çevrimdışı !.. ");
			}
		};

	}
}
