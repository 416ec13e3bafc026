/*
 * Runs a point-of-sale screen whose cart lives in the static ItemRegistry lists: items holds sale
 * lines and pending holds discount entries tied to one line or to the whole document.
 * computeNetTotal prices the cart by cascading each line's discounts and then one document-level
 * discount, and the payment dialogs start from that total. A payment result in onNewIntent creates
 * an invoice with createInvoice, posts cash and bank lines, queues each saved record with
 * database.addTransfer, then clears the cart and saleState. Server calls run on background threads
 * behind non-cancelable wait dialogs, and customer, table, cash and bank choices live in shared
 * fields.
 */
package com.lanterex.mobile.FastPos;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CollectionFilter;

import app.ui.AppUtils;
import app.ui.DeliveryType;
import app.ui.InvoiceProfile;
import app.ui.InvoiceType;
import app.ui.ReportUtils;

import app.core.ExpressionEvaluator;
import app.core.ItemRegistry;
import app.core.SessionInfo;
import app.core.AppSettings;




import app.ledger.CardCollection;
import app.ledger.DbHolder;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Row;

import app.handlers.DialogActionListener2;
import app.handlers.CartItemAdapter;
import app.handlers.ClearOnFocusListener;
import app.handlers.ClearTextClickListener;
import app.handlers.CreditEftClearClickListener;
import app.handlers.CloseSaleListener;
import app.handlers.DeskLoadTask;
import app.handlers.DiscardAndExitDialogListener;
import app.handlers.DialogShowListener;
import app.handlers.PavoPaymentDialogShowListener;
import app.handlers.DismissClickListener2;
import app.handlers.FastActivityButtonListener;
import app.handlers.FilterPredicate;
import app.handlers.FilterPredicate2;
import app.handlers.FocusClearListener;
import app.handlers.FocusRunnable;
import app.handlers.ItemDetails;
import app.handlers.RowFilter;
import app.callbacks.CallbackHandler;
import app.handlers.ItemMatchPredicate;
import app.handlers.MatchingItemFilter;
import app.handlers.MultiActionClickListener;
import app.handlers.NoOpClickListener;
import app.handlers.OrderRequestRunnable;
import app.handlers.OrderResponseCallback;
import app.handlers.OrderTabClickListener;
import app.handlers.PaymentChoiceListener;
import app.handlers.PaymentPickerClickListener;
import app.handlers.PendingItemFilter;
import app.handlers.PosCallbacks;
import app.handlers.PriceInfo;
import app.handlers.PriceLookup;
import app.handlers.RestaurantRequestTask;
import app.handlers.SaleLine;
import app.handlers.RowClickListener;
import app.handlers.SubmitClickListener;
import app.handlers.SwipeActionDecorator;
import app.handlers.SwipeCallback;
import app.handlers.UiUpdateTask;
import app.handlers.UiUpdateTask2;

import settings.PriceSettings;

import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.CustomersActivity;
import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.MyApplication;
import com.lanterex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastActivity extends Activity {
	/**
	 * Customer and table selection for the sale in progress; reset after onNewIntent handles a
	 * payment result and when a restaurant sale without a table is dropped from the menu.
	 */
	public final SaleState saleState = new SaleState();
	public FastAdapter adapter;
	public RecyclerView recyclerView;
	/**
	 * Built in onCreate from the user's WHNR row; stays null when l_usersdef has no row, and then
	 * checkNegativeStock refuses to run and onNewIntent's cast of DIVISNR fails into its outer
	 * catch.
	 */
	public JSONObject WarehouseInfo = null;
	/**
	 * Text written as LINEEXP by writePaymentLine as is, while writePavoPayment uses it only when
	 * it is non-empty; cleared after each payment result and when a new current-account payment
	 * starts.
	 */
	public String description = "";
	/**
	 * Cash register and bank account references picked in the payment dialogs or taken from the
	 * FastActivityCashId and FastActivityBankId settings; 0 means none is picked, and onNewIntent
	 * then takes the first entry of getWarehouseList for cash.
	 */
	public Integer cashId = 0, bankId = 0;
	public Double totalCash = 0.0, totalCredit = 0.0, totalOpen = 0.0, totalEft = 0.0;
	/**
	 * Set by loadCustomerInfo only for archive-invoice customers whose ISPERCURR is not 1; when
	 * present, buildCustomerJson uses it instead of querying CLCARD and createInvoice copies it
	 * into the EARCHIVEDET row.
	 */
	public CustomerInfo customerInfo = null;
	/**
	 * Replaced on every loadCustomerInfo call; createInvoice casts its invoiceType, profile and
	 * deliveryType, so it must be set before an e-invoice is written.
	 */
	public PriceSettings eInvoiceSettings = null;
	/**
	 * Reset at the start of each applyCampaigns run and set once any campaign discount entry is
	 * added, which triggers the toast and the screen refresh.
	 */
	public boolean campaignApplied = false;
	public BarposDatabase database;
	public TextView selectedDeskView,selectedCariView;
	/**
	 * True only when work value 23 is exactly EVET; the menu's stock check does nothing otherwise.
	 */
	public boolean negativeStockCheck = false;
	/**
	 * Filled by NegativeStockCollector and read row by row by showNegativeStockDialog; emptied and
	 * nulled in onDestroy.
	 */
	public ArrayList<StockLine> negativeStockItems = null;
	public static final int DEFAULT_VALUE = 0;


	/**
	 * Plain holder of the selected customer reference and table identity; cash, bank and
	 * description live outside it, so reset() leaves them untouched.
	 */
	public final class SaleState {
		public Integer clientRef = 0;
		public Integer deskId = 0;
		public Integer salonId = 0;
		public Integer deskTag = 0;
		public String deskName = "";

		public final void reset() {
			this.deskId = 0;
			this.salonId = 0;
			this.deskTag = 0;
			this.clientRef = 0;
			this.deskName = "";
		}

		public final Integer getClientRef() {
			return clientRef;
		}
	}


	// JsonCallback
	public interface JsonCallback {
		void onResult(JSONObject response);
	}
	// ActionMarker
	public interface ActionMarker{}

	/**
	 * Prices the cart and writes results back into the shared lists. For each sale line accepted
	 * by RowFilter(2), total is amount times price rounded to 2 decimals, then that line's pending
	 * entries are applied in list order, each on what the previous ones left. Example: amount 2,
	 * price 50 gives 100.00; rates 10 and 5 give 10.00 then 4.50, leaving 85.50. The remainders
	 * are summed, and the first pending entry accepted by RowFilter(3) takes its rate off that
	 * sum.
	 */
	public static Double computeNetTotal() {
		double globalAmt = 0.0;
		double netTotal = 0.0;

		for (SaleLine it : (ArrayList<SaleLine>) CollectionFilter.filter(ItemRegistry.items, new RowFilter(2))) {
			// Cleared first because netTotal is only written inside the discount loop, so a line
			// with no discount entries keeps 0.0 here while its full total still counts toward the
			// sum.
			it.netTotal = 0.0;
			it.total = ReportUtils.roundTo(it.amount * it.price, 2);

			double remaining = it.total;

			// Each discount is a rate on the running remainder, not on the original total, so the
			// order of entries in pending changes each amount stored in di.amount.
			ArrayList<PriceInfo> pending = CollectionFilter.filter(ItemRegistry.pending, new PendingItemFilter(it, 0));
			for (PriceInfo di : pending) {
				Double discAmt = ReportUtils.roundTo(di.rate / 100.0 * remaining, 2);
				it.netTotal = ReportUtils.roundTo(remaining - discAmt, 2);
				di.amount = discAmt;
				remaining -= discAmt;
			}

			netTotal += remaining;
		}

		// Only the first matching entry is used; its amount is stored rounded, for example rate 10
		// on a sum of 85.50 stores 8.55 and the method returns 76.95.
		PriceInfo lastGlobal = (PriceInfo) CollectionFilter.findFirst(ItemRegistry.pending, new RowFilter(3));
		if (lastGlobal != null) {
			globalAmt = ReportUtils.roundTo(lastGlobal.rate / 100.0 * netTotal, 2);
			lastGlobal.amount = globalAmt;
		}

		// The returned value is not rounded again, so callers that display it format or round it
		// themselves.
		return netTotal - globalAmt;
	}

	/**
	 * Fills target with what is still missing from required after summing the other fields. Blank
	 * or non-numeric fields count as 0 and the sum is rounded to 2 decimals. Example: required
	 * 100, fields 30 and 25.5 give 55.5, so target becomes 44.5; if the fields reach or exceed 100
	 * target is emptied instead.
	 */
	public static void updateRemainder(EditText target, double required, EditText... editTexts) {
		double total = 0;

		for (EditText editText : editTexts) {
			double value = 0;

			try {
				String text = editText.getText().toString().trim();
				if (!text.isEmpty())
					value = Double.parseDouble(text);
			} catch (NumberFormatException e) {
				value = 0;
			}

			total += value;
		}

		total = roundTwoDecimals(total);
		double checkVal = total;
		// Exact comparison of the rounded sum with required; when they match the target field is
		// left as it is.
		boolean sameValue = Double.valueOf(checkVal).equals(required);

		if (!sameValue) {
			if (required > total) {
				double remaining = required - total;
				double roundedRemaining = roundTwoDecimals(remaining);
				target.setText(String.valueOf(roundedRemaining));
			} else {
				target.setText("");
			}
		}
	}

	/**
	 * Builds the customer object sent with a sale: CustomerType 1 carries first and family names
	 * plus TCKNO, CustomerType 2 carries the company definition plus TAXNR. The data comes from
	 * customerInfo when loadCustomerInfo has set it, otherwise from the CLCARD row of clientRef.
	 * Any put failure is swallowed, so a partly filled object can be returned, and a clientRef
	 * with no CLCARD row gives an empty object.
	 */
	@SuppressLint("Range")
	public final JSONObject buildCustomerJson(final Integer clientRef) {
		JSONObject Musteri = new JSONObject();

		if (customerInfo == null) {
			Cursor cur =
					database.queryWritable("SELECT "
							+ "DEFINITION_, NAME, SURNAME, EMAILADDR, TAXOFFICE, TCKNO,TAXNR, "
							+ "ADDR1, CITY, TOWN, COUNTRY, COUNTRYCODE, DISTRICT, "
							+ "ifnull(PROFILEID,0) PROFILEID,ifnull(SENDMOD,0) SENDMOD, "
							+ "ifnull(ACCEPTEINV,0) ACCEPTEINV,ifnull(ISPERSCOMP,0) ISPERSCOMP, "
							+ "ifnull(ISPERCURR,0) ISPERCURR, ifnull(SENDMOD,0) SENDMOD "
							+ "FROM CLCARD WHERE LOGICALREF=" + clientRef, null);

			// With no matching CLCARD row nothing is put and the cursor is just closed.
			if (cur.moveToFirst()) {
				String TCKNoVKN = "";
				short ISPERSCOMP = cur.getShort(cur.getColumnIndex("ISPERSCOMP"));
				// ISPERSCOMP 1 selects the TCKNO column as the tax number, any other value selects
				// TAXNR; an empty column leaves TCKNoVKN empty.
				if (ISPERSCOMP == 1)
					TCKNoVKN = (cur.getString(cur.getColumnIndex("TCKNO")).isEmpty() ? "" : cur.getString(cur.getColumnIndex("TCKNO")));
				else
					TCKNoVKN = (cur.getString(cur.getColumnIndex("TAXNR")).isEmpty() ? "" : cur.getString(cur.getColumnIndex("TAXNR")));

				if (ISPERSCOMP == 1) {
					try {
						Musteri.put("CustomerType", 1);
						Musteri.put("FirstName", cur.getString(cur.getColumnIndex("NAME")) == null ? "." : cur.getString(cur.getColumnIndex("NAME")));
						Musteri.put("MiddleName", "");
						Musteri.put("FamilyName", cur.getString(cur.getColumnIndex("SURNAME")) == null ? "." : cur.getString(cur.getColumnIndex("SURNAME")));
						Musteri.put("CompanyName", "");
						// A person with no TCKNO gets a fixed default TaxNumber, and null names
						// become "." so the name fields are never empty.
						Musteri.put("TaxNumber", (TCKNoVKN.isEmpty() ? "11111111111" : TCKNoVKN));
						Musteri.put("Phone", "");
						Musteri.put("EMail", cur.getString(cur.getColumnIndex("EMAILADDR")));
						Musteri.put("Country", cur.getString(cur.getColumnIndex("COUNTRY")));
						Musteri.put("City", cur.getString(cur.getColumnIndex("CITY")));
						Musteri.put("District", cur.getString(cur.getColumnIndex("TOWN")));
						Musteri.put("Neighborhood", "");
						Musteri.put("Address", cur.getString(cur.getColumnIndex("ADDR1")));
					} catch (Exception ignored) { }
				} else {
					try {
						Musteri.put("CustomerType", 2);
						Musteri.put("FirstName", "");
						Musteri.put("MiddleName", "");
						Musteri.put("FamilyName", "");
						Musteri.put("CompanyName", cur.getString(cur.getColumnIndex("DEFINITION_")));
						Musteri.put("TaxNumber", TCKNoVKN);
						Musteri.put("Phone", "");
						Musteri.put("EMail", cur.getString(cur.getColumnIndex("EMAILADDR")));
						Musteri.put("Country", cur.getString(cur.getColumnIndex("COUNTRY")));
						Musteri.put("City", cur.getString(cur.getColumnIndex("CITY")));
						Musteri.put("District", cur.getString(cur.getColumnIndex("TOWN")));
						Musteri.put("Neighborhood", "");
						Musteri.put("Address", cur.getString(cur.getColumnIndex("ADDR1")));
					} catch (Exception ignored) { }
				}
			}

			cur.close();
		} else {
			// customerInfo.customerType 0 is what loadCustomerInfo stores for ISPERSCOMP 1, so
			// this branch matches the ISPERSCOMP 1 branch above.
			if (customerInfo.customerType == 0){
				try {
					Musteri.put("CustomerType", 1);
					Musteri.put("FirstName", customerInfo.firstName.isEmpty() ? "." : customerInfo.firstName);
					Musteri.put("MiddleName", "");
					Musteri.put("FamilyName", customerInfo.familyName.isEmpty() ? "." : customerInfo.familyName);
					Musteri.put("CompanyName", "");
					Musteri.put("TaxNumber", customerInfo.tckNo);
					Musteri.put("Phone", "");
					Musteri.put("EMail", customerInfo.email);
					Musteri.put("Country", customerInfo.country);
					Musteri.put("City", customerInfo.city);
					Musteri.put("District", customerInfo.town);
					Musteri.put("Neighborhood", "");
					Musteri.put("Address", customerInfo.address);
				} catch (Exception ignored) { }
			} else {
				try {
					Musteri.put("CustomerType", 2);
					Musteri.put("FirstName", "");
					Musteri.put("MiddleName", "");
					Musteri.put("FamilyName", "");
					Musteri.put("CompanyName", customerInfo.definition);
					Musteri.put("TaxNumber", customerInfo.taxNr);
					Musteri.put("Phone", "");
					Musteri.put("EMail", customerInfo.email);
					Musteri.put("Country", customerInfo.country);
					Musteri.put("City", customerInfo.city);
					Musteri.put("District", customerInfo.town);
					Musteri.put("Neighborhood", "");
					Musteri.put("Address", customerInfo.address);
				} catch (Exception ignored) { }
			}
		}

		return Musteri;
	}

	/**
	 * Turns matching campaign lines into line discount entries. It reads the customer's code and
	 * special codes, selects campaign lines active today whose customer patterns match, then for
	 * each cart line evaluates every APPLYTYPE 0, LINETYPE 1 row whose condition item code
	 * prefixes the item code. A non-zero formula with a true condition adds a pending entry whose
	 * rate is the formula times 100. Every failure is swallowed, leaving the cart as it was.
	 */
	public final void applyCampaigns() {
		campaignApplied = false;
		Cursor cur = null;
		String CLIENTCODE = "";

		try {
			// The customer row supplies the values matched against the campaign card's customer
			// patterns; a missing customer or column throws and the outer catch leaves cur null,
			// so no campaign is applied.
			HashMap<String, Object> hm = database.queryRowMap("SELECT * FROM CLCARD WHERE LOGICALREF=" + saleState.clientRef);

			CLIENTCODE = hm.get("CODE").toString().trim();
			String CLIENTSPE1 = hm.get("SPECODE").toString().trim();
			String CLIENTSPE2 = hm.get("SPECODE2").toString().trim();
			String CLIENTSPE3 = hm.get("SPECODE3").toString().trim();
			String CLIENTSPE4 = hm.get("SPECODE4").toString().trim();
			String CLIENTSPE5 = hm.get("SPECODE5").toString().trim();
			String CLIENTCYPHCODE = hm.get("CYPHCODE").toString().trim();

			// Both date bounds compare against today at 00:00:00, so a campaign must begin on or
			// before today and end on or after today's start.
			Date currentDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf.format(currentDate)+" 00:00:00";

			// Every campaign pattern has '*' replaced by the SQL '%' wildcard before LIKE, so a
			// card field of "*" matches any value; lines with APPLYTYPE 1 pass regardless of
			// items, APPLYTYPE 0 lines need an item match appended below.
			String SQL = "SELECT CAMPLINE.LOGICALREF,CAMPLINE.CAMPCARDREF,CAMPLINE.LINENR,CAMPCARD.CODE, "
					+ "CAMPLINE.LINETYPE, CAMPLINE.APPLYTYPE,CAMPLINE.CONDITEMCODE,CAMPLINE.CONDITION, "
					+ "CAMPLINE.FORMULA, CAMPLINE.ITEMREF, CAMPLINE.USREF, CAMPLINE.UOMREF, "
					+ "CAMPCARD.VARIABLEDEFS1, CAMPCARD.VARIABLEDEFS2, CAMPCARD.VARIABLEDEFS3, "
					+ "CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY "
					+ "FROM CMPGNLINE CAMPLINE ,CAMPAIGN CAMPCARD "
					+ "WHERE (CAMPLINE.CAMPCARDREF=CAMPCARD.LOGICALREF)  "
					+ "AND (CAMPCARD.BEGDATE <= '" + today + "')  "
					+ "AND (CAMPCARD.ENDDATE >= '" + today + "')  "
					+ "AND (CAMPCARD.CARDTYPE=2) "
					+ "AND (CAMPCARD.ACTIVE=0) "
					+ "AND ('" + CLIENTCODE + "' LIKE REPLACE(CAMPCARD.CLIENTCODE, '*', '%')) "
					+ "AND ('" + CLIENTSPE1 + "' LIKE REPLACE(CAMPCARD.CLSPECODE, '*', '%')) "
					+ "AND ('" + CLIENTSPE2 + "' LIKE REPLACE(CAMPCARD.CLSPECODE2, '*', '%')) "
					+ "AND ('" + CLIENTSPE3 + "' LIKE REPLACE(CAMPCARD.CLSPECODE3, '*', '%')) "
					+ "AND ('" + CLIENTSPE4 + "' LIKE REPLACE(CAMPCARD.CLSPECODE4, '*', '%')) "
					+ "AND ('" + CLIENTSPE5 + "' LIKE REPLACE(CAMPCARD.CLSPECODE5, '*', '%')) "
					+ "AND ('" + CLIENTCYPHCODE + "' LIKE REPLACE(CAMPCARD.CLCYPHCODE, '*', '%')) "
					+ "AND ('' LIKE REPLACE(CAMPCARD.PAYPLANCODE, '*', '%')) "
					+ "AND ((CAMPLINE.APPLYTYPE=1) "
					+ "OR ((CAMPLINE.APPLYTYPE=0) "
					+ "AND (";

			// Collects one LIKE test per cart line accepted by FilterPredicate(1), each ending in
			// " OR ".
			String sub_SQL = "";
			try {
				for (SaleLine it : (ArrayList<SaleLine>) CollectionFilter.filter(ItemRegistry.items, new FilterPredicate(1))) {
					sub_SQL += "'" + database.queryString("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(it.itemRef)}) + "' LIKE REPLACE(CAMPLINE.CONDITEMCODE, '*', '%') OR ";
				}
			} catch (Exception ignored) { }

			// Cuts the text at the last OR. With no qualifying cart lines sub_SQL is empty,
			// lastIndexOf returns -1, substring throws, and the catch leaves cur null so nothing
			// is applied.
			SQL += sub_SQL.substring(0, sub_SQL.lastIndexOf("OR"));
			SQL += " ))) ";
			String orderBy = "ORDER BY CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY, CAMPLINE.LINENR";
			SQL += orderBy;

			// Rows come ordered by priority group, priority and line number, which is the order
			// discount entries are added and later cascaded in computeNetTotal.
			cur = database.runRawQuery(SQL);
		} catch (Exception ignored) { }

		if (cur != null) {
			try {
				boolean clrEach = true;
				// For every cart line accepted by RowFilter(4) the whole campaign cursor is
				// scanned from its first row again.
				for (SaleLine it : (ArrayList<SaleLine>) CollectionFilter.filter(ItemRegistry.items, new RowFilter(4))) {
					HashMap<String, Object> hm = database.queryRowMap("SELECT * FROM ITEMS WHERE LOGICALREF=" + it.itemRef);
					String itemCODE = hm.get("CODE").toString().trim();

					TreeMap<String, Integer> codes = new TreeMap<String, Integer>();

					cur.moveToFirst();
					do {
						String A1 = cur.getString(cur.getColumnIndex("CONDITEMCODE")).replace("*", "");

						// The Java-side match strips '*' and tests a prefix, so a condition item
						// code of "AB*" matches item codes starting with AB; only per-item lines
						// (LINETYPE 1, APPLYTYPE 0) produce discounts here.
						if (itemCODE.startsWith(A1) &&
								cur.getShort(cur.getColumnIndex("LINETYPE")) == 1 &&
								cur.getShort(cur.getColumnIndex("APPLYTYPE")) == 0) {

							// The evaluator is built per campaign card, item code and customer
							// code, with P1 and P2 set true before the condition is expanded and
							// evaluated.
							ExpressionEvaluator tmpEE = new ExpressionEvaluator(cur.getInt(cur.getColumnIndex("CAMPCARDREF")), FastActivity.this, itemCODE, CLIENTCODE);
							tmpEE.putTrue("P1");
							tmpEE.putTrue("P2");

							boolean IsCondition = tmpEE.evaluate(
									tmpEE.expand(cur.getString(cur.getColumnIndex("CONDITION"))));

							// The formula is expanded twice, decimal commas become dots and double
							// quotes are removed so evalArithmetic gets a plain arithmetic string;
							// a parse failure leaves FORMULA at 0.0 and skips the line.
							String SQL = tmpEE.expand(
									tmpEE.expand(
											cur.getString(cur.getColumnIndex("FORMULA")).
													replace(",", "."))).
									replaceAll("\"", "");

							Double FORMULA = 0.0;
							try {
								FORMULA = ExpressionEvaluator.evalArithmetic(SQL);
							} catch (Exception ignored) { }

							if (FORMULA != 0.0 && IsCondition) {
								// clrEach is shared across all items, so earlier entries accepted
								// by FilterPredicate(2) are removed only once, on the first hit of
								// this run; a run with no hits keeps the previous entries.
								if (clrEach) {
									// Önceki kampanyayı temizlemeliyiz ...
									for (PriceInfo di : (ArrayList<PriceInfo>) CollectionFilter.filter(ItemRegistry.pending, new FilterPredicate(2))) {
										ItemRegistry.pending.remove(di);
									}
									clrEach = false;
								}

								String key = cur.getString(cur.getColumnIndex("CODE")).toString().trim();
								if (!codes.containsKey(key)) {
									int value = cur.getInt(cur.getColumnIndex("CAMPCARDREF"));
									codes.put(key, value);
								}

								try {
									PriceInfo sd = new PriceInfo();
									sd.kind = (short) 2;
									sd.discType = (short) 0;
									// The formula is a fraction and the entry stores a percentage:
									// a formula of 0.15 becomes rate 15.0, with amount filled
									// later by computeNetTotal.
									sd.rate = FORMULA * 100.0;
									sd.amount = 0.0;
									sd.lineRef = it.lineId;
									sd.index = (short) 0;
									ItemRegistry.pending.add(sd);

									campaignApplied = true;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					} while (cur.moveToNext());
				}
			} catch (Exception ignored) { }
		}

		if (cur != null)
			cur.close();

		// Only runs when at least one entry was added, so the toast and refresh are skipped when
		// no campaign matched.
		if (campaignApplied) {
			AppUtils.showToast(this, "Kampanya Uygulandı !..");
			refreshScreen();
		}
	}

	/**
	 * Asks the server to close a table's order. Without a connection it shows a toast and returns
	 * before any dialog or thread exists; otherwise a non-cancelable wait dialog is shown and
	 * OrderRequestRunnable runs on a new thread with that dialog and a CloseSaleListener carrying
	 * doneAction.
	 */
	public final void closeSale(int salonId, int deskId, int doneAction) {
		Integer deskTag = deskId;
		Integer salonID = salonId;

		CloseSaleListener handler = new CloseSaleListener(this, doneAction, salonId, deskId);

		if (!isOnline()) {
			Toast.makeText(this,
					"İnternet bağlantısı yok. Sipariş kapatılamadı.",
					Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog waitDialog = new AlertDialog.Builder(this)
				.setTitle("Sipariş Kapatılıyor")
				.setMessage("Lütfen bekleyiniz...")
				.setView(new ProgressBar(this))
				.setCancelable(false)
				.create();
		waitDialog.show();

		new Thread(new OrderRequestRunnable(
				this, salonID, deskTag, waitDialog, handler, 1
		)).start();
	}

	/**
	 * Removes a cart line and its line discounts. kind 2, discType 0 entries whose lineRef equals
	 * the line's lineId are removed through the iterator so the pending list can be changed while
	 * being traversed; lineId is read before the line itself is removed.
	 */
	public final void removeItem(int position) {
		// ITEM
		Integer itemRef = ItemRegistry.items.get(position).lineId;

		Iterator<PriceInfo> iterator = ItemRegistry.pending.iterator();
		while (iterator.hasNext()) {
			PriceInfo pa = iterator.next();
			if (pa.kind == 2 && pa.discType == 0 && pa.lineRef.equals(itemRef))
				iterator.remove();
		}

		// İNTEM listesini hazırlayalım
		ItemRegistry.items.remove(position);

		//Notify adapter
		adapter.notifyItemRemoved(position);
		// Rebinds the rows after the removed one because their positions shifted by one.
		adapter.notifyItemRangeChanged(position, ItemRegistry.items.size()); // Item count

		refreshScreen();
	}

	/**
	 * Posts mode 0 of UiUpdateTask to the UI thread, so it can be called from background threads
	 * and callbacks.
	 */
	public final void refreshScreen() {
		runOnUiThread(new UiUpdateTask(this, 0));
	}

	/**
	 * Checks whether the cart would drive stock negative in the default warehouse. With an item
	 * list it queries server stock through JsonFetchTask into TEMP_GNTOTST; if the result did not
	 * come from the server it needs right 36 and queries the local tables. When the collector
	 * returns false and extra is true the payment dialog opens; when it returns true the negative
	 * stock list is shown and payment is not opened.
	 */
	public final void checkNegativeStock(boolean extra) {
		int nDepo = 0;
		try {
			// A failure while reading the warehouse is swallowed and nDepo stays 0, so the query
			// then runs for warehouse number 0.
			if (WarehouseInfo == null || WarehouseInfo.length() == 0 ||
					(Integer) WarehouseInfo.get("DIVISNR") == -1 || (Integer) WarehouseInfo.get("NR") == -1) {
				Toast.makeText(FastActivity.this, "Öndeğer Ambar veya İşyeri tanımlı değil", Toast.LENGTH_LONG).show();
				return;
			}
			nDepo = (Integer) WarehouseInfo.get("NR");
		} catch (Exception ignored) {}

		// Builds a comma list of item references, e.g. refs 12 and 40 give "12,40"; with no lines
		// accepted by RowFilter(5) nothing is queried and no dialog opens.
		String codes = "";
		try {
			for (SaleLine it : (ArrayList<SaleLine>) CollectionFilter.filter(ItemRegistry.items, new RowFilter(5))) {
				codes += it.itemRef+",";
			}
			if (codes.length() > 0) {
				codes = codes.substring(0, codes.lastIndexOf(','));
			}
		} catch (Exception ignored) { }
		if (codes.length() > 0) {
			// Online and offline queries share this template
			final String QUERYSQL = "SELECT ITEMS.LOGICALREF STOCKREF, ISNULL(INVDEF.NEGLEVELCTRL,-1) NEGLEVELCTRL, %s FROM %s WITH (NOLOCK) "
					+ "LEFT OUTER JOIN %s WITH (NOLOCK) ON (GNTOTST.STOCKREF=ITEMS.LOGICALREF) AND (GNTOTST.INVENNO="+nDepo+") "
					+ "LEFT OUTER JOIN %s WITH (NOLOCK) ON (INVDEF.ITEMREF=ITEMS.LOGICALREF) AND (INVDEF.INVENNO="+nDepo+") "
					+ "WHERE (ITEMS.LOGICALREF IN ("+codes+")) ";
			// The template's four slots are the on-hand column and the three table names; the
			// server column subtracts TEMPIN and RESERVED from ONHAND plus TEMPOUT, defaulting to
			// 0.
			String onlineSQL = String.format(QUERYSQL,
					"ISNULL(((GNTOTST.ONHAND + GNTOTST.TEMPOUT)-GNTOTST.TEMPIN)+(GNTOTST.RESERVED * -1),0) ONHAND",
					database.getDbName() + ".dbo.LG_FFF_ITEMS ITEMS",
					database.getDbName() + ".dbo.LV_FFF_DD_GNTOTST GNTOTST",
					database.getDbName() + ".dbo.LG_FFF_INVDEF INVDEF");

			JsonFetchTask loadSP = new JsonFetchTask(this, onlineSQL, "TEMP_GNTOTST", true);
			loadSP.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			loadSP.listener = new JsonFetchTask.ResultListener() {
				@Override
				public final void onResult(boolean fromSQL) {
					if (fromSQL) {
						// Online çalışıyor
						if (!new NegativeStockCollector(FastActivity.this).collect("SELECT * FROM TEMP_GNTOTST")) {
							if (!extra) return;
							showPaymentDialog();
							return;
						}
					} else {
						// Offline çalışıyor
						if (!database.hasRight(HomeActivity.currentSalesman.code, 36)) {
							AppUtils.showToast(FastActivity.this,"Negatif stok kontrolü zorunludur, cihaz çevrimdışı !.. ");
							return;
						}
						// The local query reads ONHAND directly and uses unprefixed table names in
						// the same template.
						String offlineSQL = String.format(QUERYSQL,
								"ISNULL(GNTOTST.ONHAND,0) ONHAND", "ITEMS",
								"GNTOTST", "INVDEF");
						// Drops the server lock hint and turns ISNULL into IFNULL, including the
						// one in the on-hand column, so the text runs on the local database.
						offlineSQL = offlineSQL.replace("WITH (NOLOCK)","").replace("ISNULL","IFNULL");

						if (!new NegativeStockCollector(FastActivity.this).collect(offlineSQL)) {
							if (!extra) return;
							showPaymentDialog();
							return;
						}
					}
					showNegativeStockDialog();
				}
			};
		}
	}

	/**
	 * Opens the cash, credit, open-account and EFT split dialog for the current cart. Campaigns
	 * are applied first when work value 103 says EVET so the total includes them, and the cash
	 * field starts with the full total. Clear buttons, calculate buttons and register and bank
	 * pickers are wired to the fields, and default cash and bank are loaded from settings.
	 */
	public final void showPaymentDialog() {
		if (database.hasWorkValue(103, "EVET"))
			applyCampaigns();

		String clientName = getClientName();
		Double total = computeNetTotal();

		LayoutInflater inflater = LayoutInflater.from(FastActivity.this);
		View dialogView = inflater.inflate(R.layout.dialog_fastpayments_select, null);
		EditText etCash = dialogView.findViewById(R.id.etfastpaymentselectcash);
		// Cash starts with the whole total rounded to 2 decimals, so the other fields begin empty.
		etCash.setText(String.valueOf(ReportUtils.roundTo(total.doubleValue(), 2)));
		EditText etCredit = dialogView.findViewById(R.id.etfastpaymentselectcredit);
		EditText etOpen = dialogView.findViewById(R.id.etfastpaymentselectopen);
		EditText etEft = dialogView.findViewById(R.id.etfastpaymentselecteft);

		Button btnDeleteNakit = dialogView.findViewById(R.id.btnfastpaymentselectcashdelete);
		btnDeleteNakit.setOnClickListener(new ClearTextClickListener(etCash, 0));
		Button btnDeleteKredi = dialogView.findViewById(R.id.btnfastpaymentselectcreditdelete);
		btnDeleteKredi.setOnClickListener(new CreditEftClearClickListener(etCredit, 0));
		Button btnDeleteAcik = dialogView.findViewById(R.id.btnfastpaymentselectopendelete);
		btnDeleteAcik.setOnClickListener(new ClearTextClickListener(etOpen, 1));
		Button btnDeleteEft = dialogView.findViewById(R.id.btnfastpaymentselecteftdelete);
		btnDeleteEft.setOnClickListener(new CreditEftClearClickListener(etEft, 1));
		// Calculate buttons receive the total and the other fields so each can fill its own field
		// with the remainder.
		Button btnCalcNakit = dialogView.findViewById(R.id.btnfastpaymentselectcashcalc);
		btnCalcNakit.setOnClickListener(new OrderTabClickListener(this, etCash, total, etCredit, etOpen, 0));
		Button btnCalcKredi = dialogView.findViewById(R.id.btnfastpaymentselectcreditcalc);
		btnCalcKredi.setOnClickListener(new RowClickListener(this, etCredit, total, etCash, etOpen));
		Button btnCalcAcik = dialogView.findViewById(R.id.btnfastpaymentselectopencalc);
		btnCalcAcik.setOnClickListener(new OrderTabClickListener(this, etOpen, total, etCash, etCredit, 1));

		Button btnSelectCashKS = dialogView.findViewById(R.id.btnfastpaymentselectcash);
		btnSelectCashKS.setOnClickListener(new PaymentChoiceListener(this, btnSelectCashKS,1));

		Button btnSelectEftBank = dialogView.findViewById(R.id.btnfastpaymentselectcredit);
		btnSelectEftBank.setOnClickListener(new PaymentPickerClickListener(this, btnSelectEftBank, 1));

		// Varsayılan kasayı ayarla
		try {
			// A missing setting, a non-numeric value or an unknown register throws or fails the
			// name check, and cashId keeps its previous value.
			String cashIdStr = AppSettings.InstanceHolder.INSTANCE.getValue("FastActivityCashId").toString();
			if (!cashIdStr.isEmpty()) {
				Integer defCash = Integer.valueOf(cashIdStr);
				String cashName = database.queryString("KSCARD", "NAME", "LOGICALREF=?", new String[]{String.valueOf(defCash)});
				if (!cashName.isEmpty()) {
					cashId = defCash;
					btnSelectCashKS.setText(cashName);
				}
			}
		} catch (Exception ignored) { }

		// Varsayılan bankayı ayarla
		try {
			String bankIdStr = AppSettings.InstanceHolder.INSTANCE.getValue("FastActivityBankId").toString();
			if (!bankIdStr.isEmpty()) {
				Integer defBank = Integer.valueOf(bankIdStr);
				String bankName = database.queryString("BANKACC", "DEFINITION_", "CARDTYPE=5 AND LOGICALREF=?", new String[]{String.valueOf(defBank)});
				if (!bankName.isEmpty()) {
					this.bankId = defBank;
					btnSelectEftBank.setText(bankName);
				}
			}
		} catch (Exception ignored) { }

		// The title shows the total with 2 decimals and, below it, the customer name, which is
		// empty when no customer is picked.
		String info = "Belge Toplamı : " + String.format("%.2f", total) + "\n" + clientName;

		// Both buttons get null listeners here; DialogShowListener receives the dialog, the four
		// fields and the total when the dialog is shown.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(info)
				.setView(dialogView)
				.setPositiveButton("Uygula", null)
				.setNegativeButton("Vazgeç", null)
				.create();

		dialog.setOnShowListener(new DialogShowListener(dialog, etCash, etCredit, etOpen, etEft, this, total));

		dialog.show();
	}

	/**
	 * Loads tables for all salons, passing -1 as the salon filter. When offline the callback still
	 * gets an empty JSON object so it runs on the same path; online, DeskLoadTask runs on a new
	 * thread behind a wait dialog.
	 */
	public final void loadTables() {
		Short FilterSalonID = (short) -1;
		OrderResponseCallback handler = new OrderResponseCallback(this, 3);

		if (!isOnline()) {
			Toast.makeText(this, "İnternet bağlantısı yok. Masalar yüklenemedi.", Toast.LENGTH_LONG).show();
			handler.onResult(new JSONObject());
			return;
		}

		AlertDialog waitDialog = new AlertDialog.Builder(this)
				.setTitle("Masalar Yükleniyor")
				.setMessage("Lütfen bekleyiniz...")
				.setView(new ProgressBar(this))
				.setCancelable(false)
				.create();
		waitDialog.show();

		Thread thread = new Thread(new DeskLoadTask(this, FilterSalonID, waitDialog, handler, 0));
		thread.start();
	}

	/**
	 * Edits one discount rate: DISCTYPE 0 targets the line with lineId itemId, any other value
	 * targets the whole document and stores lineRef 0. The field shows the existing rate truncated
	 * to an integer, so 12.5 appears as 12. On OK all entries of the same scope are removed and
	 * one entry per non-empty, numeric field is added, so an empty or invalid field removes the
	 * discount.
	 */
	public final void showDiscountDialog(int itemId, byte DISCTYPE) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Only one field is built; the loop and array allow more, and each entry's index is its
		// field position.
		Short numPayKeys = (short) 1;
		EditText[] editTexts = new EditText[numPayKeys];

		LinearLayout outerLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		outerLayout.setLayoutParams(layoutParams);
		outerLayout.setGravity(Gravity.CLIP_VERTICAL);
		outerLayout.setPadding(2, 2, 2, 2);

		TextView titleView = new TextView(this);
		titleView.setText("İndirim Girişi");
		titleView.setPadding(40, 40, 40, 40);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(20);

		for (Short i2 = 0; i2.shortValue() < numPayKeys.shortValue(); i2 = Short.valueOf((short) (i2.shortValue() + 1))) {
			PriceInfo di = null;

			if (DISCTYPE == 0) {
				di = (PriceInfo) CollectionFilter.findFirst(ItemRegistry.pending, new FilterPredicate2(itemId, 0, i2));
			} else {
				di = (PriceInfo) CollectionFilter.findFirst(ItemRegistry.pending, new CallbackHandler(1, i2));
			}

			LinearLayout innerLayout = new LinearLayout(this);
			innerLayout.setLayoutParams(layoutParams);

			EditText editText = new EditText(this);
			editText.setText((di != null ? String.valueOf(di.rate.intValue()) : ""));
			editText.setId(i2.shortValue());
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			if (i2 == 0) {
				editText.setSelectAllOnFocus(true);
				editText.selectAll();
				editText.requestFocus();
			}

			editTexts[i2] = editText;

			innerLayout.addView(editTexts[i2]);
			outerLayout.addView(innerLayout);
		}

		builder.setView(outerLayout);
		builder.setCustomTitle(titleView);
		builder.setCancelable(false);
		builder.setNegativeButton("İptal", new CancelDialogListener());
		builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialogInterface, int i2) {
				ArrayList<PriceInfo> ds = null;

				if (DISCTYPE == 0) {
					ds = CollectionFilter.filter(ItemRegistry.pending, new ItemMatchPredicate(itemId, 0));
				} else {
					ds = CollectionFilter.filter(ItemRegistry.pending, new FilterPredicate(6));
				}
				// Removal happens before reading the fields, so confirming always replaces rather
				// than adds to the existing discount.
				for (PriceInfo di : ds) {
					ItemRegistry.pending.remove(di);
				}

				for (int i = 0;i<editTexts.length;i++)
				{
					if (editTexts[i]== null || editTexts[i].getText().length()==0)
						continue;
					else
					{
						PriceInfo di = new PriceInfo();
						di.kind = (short) 2;
						di.discType = (short) DISCTYPE;
						try {
							// A value that does not parse skips this field after the old entry is
							// already gone.
							di.rate = Double.parseDouble(editTexts[i].getText().toString());
						} catch (NumberFormatException e) {
							continue;
						}
						di.amount = 0.0;
						di.lineRef = DISCTYPE == 0 ? itemId : 0;
						di.index = (short) i;
						ItemRegistry.pending.add(di);
					}
				}

				// The screen is refreshed so computeNetTotal applies the new rate, and focus is
				// restored 200 ms later through FocusRunnable.
				dialogInterface.dismiss();
				refreshScreen();

				View currentFocus = getCurrentFocus();
				if (currentFocus != null) {
					currentFocus.postDelayed(new FocusRunnable(FastActivity.this, 2, currentFocus), 200);
				}
			}
		});

		Dialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the FullShootingWasDone setting is exactly "true"; a missing key or any error
	 * counts as false. The menu uses it to block item and customer selection.
	 */
	public static boolean isFullShootingDone() {
		String result;

		try {
			AppSettings settings = AppSettings.InstanceHolder.INSTANCE;
			if (settings.properties.containsKey("FullShootingWasDone"))
				result = settings.getValue("FullShootingWasDone");
			else
				result = "";
		} catch (Exception ignored) {
			result = "";
		}

		if (result.equals("true"))
			return true;
		else
			return false;
	}

	/**
	 * Returns an empty string when no customer is selected, otherwise the CLCARD DEFINITION_ of
	 * clientRef.
	 */
	public final String getClientName() {
		return saleState.clientRef != 0 ?
				database.queryString("CLCARD", "DEFINITION_", "LOGICALREF=?", new String[]{String.valueOf(saleState.clientRef)})
				: "";
	}

	/**
	 * Loads the ten best-selling items by summed quantity from the server into TEMP_MAXSALES,
	 * where PosCallbacks handles the result. It needs sync enabled and a selected customer even
	 * for all customers; isAllSales only drops the customer filter.
	 */
	public final void loadMaxSales(boolean isAllSales) {
		if (!(MyApplication.syncState.enabled)){
			AppUtils.showToast(FastActivity.this, "Cihaz çevrimdışı !.. ");
			return;
		}

		if (saleState.clientRef == 0)
			return;

		String CLIENTSQL = isAllSales ? "" : "AND L.CLIENTREF="+String.valueOf(saleState.clientRef);

		String SQL = "SELECT TOP(10) STOCKREF, SALES_AMOUNT AS AMOUNT, SALES_CASHAMNT+SALES_VATAMNT AS TOTAL \n";
		SQL += "FROM (\n";
		SQL += " SELECT \n";
		// Quantities are converted with UINFO2 over UINFO1, with a zero factor treated as 1,
		// before summing per item.
		SQL += "  L.STOCKREF, SUM(CASE WHEN L.TRCODE IN (2, 3) THEN (((CASE L.UINFO2 WHEN 0 THEN 1 ELSE L.UINFO2 END) / (CASE L.UINFO1 WHEN 0 THEN 1 ELSE L.UINFO1 END)) * L.AMOUNT) * - 1 \n";
		SQL += "   ELSE(CASE WHEN STFICHEREF > 0 THEN(((CASE L.UINFO2 WHEN 0 THEN 1 ELSE L.UINFO2 END) / (CASE L.UINFO1 WHEN 0 THEN 1 ELSE L.UINFO1 END)) *L.AMOUNT) ELSE 0 END) END) SALES_AMOUNT,\n";
		// TOTAL is the net line amount plus VAT, summed per item.
		SQL += "   SUM(CASE WHEN L.TRCODE IN(2, 3) THEN L.LINENET * -1 ELSE(CASE L.DECPRDIFF WHEN 0 THEN L.LINENET ELSE L.LINENET * -1 END) END) SALES_CASHAMNT,\n";
		SQL += "   SUM(CASE WHEN L.TRCODE IN(2, 3) THEN L.VATAMNT * -1 ELSE L.VATAMNT END) SALES_VATAMNT\n";
		SQL += " FROM "+ database.getDbName() + ".dbo.LG_FFF_DD_STLINE L WITH(NOLOCK)\n";
		SQL += " WHERE \n";
		SQL += "  L.TRCODE IN ( 7, 8) AND L.STOCKREF<>0 AND (L.LINETYPE = 0) AND (L.CANCELLED = 0) "+CLIENTSQL+" \n";
		SQL += " GROUP BY L.STOCKREF\n";
		SQL += ") tmp \n";
		SQL += " ORDER BY AMOUNT DESC\n";

		JsonFetchTask task = new JsonFetchTask(
				this, SQL, "TEMP_MAXSALES", true);

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		task.listener = new PosCallbacks(this);
	}

	/**
	 * Handles two results. Request 1, from CustomersActivity, stores the customer, removes entries
	 * accepted by RowFilter(0) and adds the customer's DISCRATE as a document-level discount when
	 * it is non-zero. Request 100 stores the chosen table and, when online, loads its active
	 * orders on a background thread.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				saleState.clientRef = data.getIntExtra("clcard_logicalref", 0);

				// Önceki sipariş iskontolarını iptal edelim
				for (PriceInfo di : (ArrayList<PriceInfo>) CollectionFilter.filter(ItemRegistry.pending, new RowFilter(0))) {
					ItemRegistry.pending.remove(di);
				}

				// Cari Genel İskontosu Varsa Uygulanacak!
				double discRate = database.queryDouble("CLCARD","DISCRATE","DISCTYPE=0 AND LOGICALREF=?",new String[] { String.valueOf(saleState.clientRef) });
				// The customer discount is stored like a document-level discount from
				// showDiscountDialog: discType 1, lineRef 0, index 0.
				if (discRate != 0 ) {
					PriceInfo di = new PriceInfo();
					di.kind = (short) 2;
					di.discType = (short) 1;
					di.rate = discRate;
					di.amount = 0.0;
					di.lineRef = 0;
					di.index = (short) 0;
					ItemRegistry.pending.add(di);
				}

				selectedCariView.post(new UiUpdateTask(this, 1));
			}
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			if (data != null) {
				saleState.deskName = data.getStringExtra("selected_desk_name");
				saleState.deskTag = data.getIntExtra("selected_desk_id", 0);
				saleState.salonId = data.getIntExtra("selected_salon_id", 0);

				// An empty desk name updates the label with a different task than a named desk.
				if (saleState.deskName != null && !saleState.deskName.isEmpty()) {
					selectedDeskView.post(new  UiUpdateTask2(this, 0));
				} else {
					selectedDeskView.post(new  UiUpdateTask(this, 2));
				}

				OrderResponseCallback handler = new OrderResponseCallback(this, 0);

				// The table fields are already stored, so going offline here only skips loading
				// its orders.
				if (!isOnline()) {
					Toast.makeText(this,
							"İnternet bağlantısı yok. Sipariş bilgisi alınamadı.",
							Toast.LENGTH_LONG).show();
					return;
				}

				JSONObject jobD = new JSONObject();
				try {
					jobD.put("deskId", saleState.deskTag);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				AlertDialog waitDialog = new AlertDialog.Builder(this)
						.setTitle("Sipariş Bilgisi")
						.setMessage("Aktif siparişler yükleniyor...")
						.setView(new ProgressBar(this))
						.setCancelable(false)
						.create();
				waitDialog.show();

				new Thread(new OrderRequestRunnable(
						this, saleState.deskTag, jobD, waitDialog, handler, 0
				)).start();
			}
		}
	}

	/**
	 * Builds the screen and loads its starting state. The database must be opened before the
	 * adapter and before the queries for the default customer, warehouse and stock-check flag.
	 * Outside restaurant mode the table and order-print buttons are hidden and the two pay buttons
	 * share the row 40 to 60.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast);

		ActionBar actionBar = getActionBar();
		AppUtils.styleActionBar(actionBar, "");

		View btnTotal = findViewById(R.id.idCourseNetTotal);
		Drawable drawable = btnTotal.getBackground();
		drawable.setColorFilter(Color.parseColor("#FFF44336"), PorterDuff.Mode.SRC_OVER);

		View btnComplete = findViewById(R.id.idCourseEnd);
		Drawable drawable2 = btnComplete.getBackground();
		drawable2.setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_OVER);

		View btnSalonSelect = findViewById(R.id.idCourseSalonSelect);
		Drawable drawableSS = btnSalonSelect.getBackground();
		drawableSS.setColorFilter(Color.parseColor("#263238"), PorterDuff.Mode.SRC_ATOP);

		View btnOrderPrinted = findViewById(R.id.idCourseOrderPrinted);
		Drawable drawableOP = btnOrderPrinted.getBackground();
		drawableOP.setColorFilter(Color.parseColor("#5C6BC0"), PorterDuff.Mode.SRC_ATOP);

		// Masa seçildi alanı
		int roundedRadius = 25;
		// 0.8 of 255 gives alpha 204 for both label backgrounds.
		int alphaValue = (int) (0.8 * 255);

		selectedDeskView = findViewById(R.id.idCourseSelectedDeskName);
		GradientDrawable drawableST = new GradientDrawable();
		drawableST.setShape(GradientDrawable.RECTANGLE);
		drawableST.setCornerRadius(roundedRadius);
		drawableST.setColor(Color.parseColor("#3498DB"));
		drawableST.setAlpha(alphaValue);

		selectedDeskView.setBackground(drawableST);

		// Cari seçildi alanı
		selectedCariView = findViewById(R.id.idCourseSelectedCariName);
		GradientDrawable drawableSC = new GradientDrawable();
		drawableSC.setShape(GradientDrawable.RECTANGLE);
		drawableSC.setCornerRadius(roundedRadius);
		drawableSC.setColor(Color.parseColor("#34495E"));
		drawableSC.setAlpha(alphaValue);

		selectedCariView.setBackground(drawableSC);

		// Salon seçim butonu
		btnSalonSelect.setOnClickListener(new FastActivityButtonListener(this, 0));

		// Sipariş yazdır butonu
		btnOrderPrinted.setOnClickListener(new SubmitClickListener(this, 0));

		database = BarposDatabase.getInstance(FastActivity.this);

		adapter = new FastAdapter(FastActivity.this);
		adapter.listener = new PosCallbacks(FastActivity.this);

		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(FastActivity.this));
		recyclerView.setAdapter(adapter);

		// Swipes on rows are routed to ItemActionHandler, and the same callback draws the swipe
		// actions as an item decoration.
		SwipeCallback callback = new SwipeCallback(new ItemActionHandler(FastActivity.this));
		ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(recyclerView);

		recyclerView.addItemDecoration(new SwipeActionDecorator(callback));

		// Öde butonu
		Button btnPayComplete = (Button) findViewById(R.id.idCourseEnd);
		btnPayComplete.setOnClickListener(new SubmitClickListener(this, 1));

		// Cari secimini 110 no'lu parametreden al
		String CLIENTCODE = "";
		Integer CLIENTID = 0;

		// A customer code in work value 110 preselects that customer; without one clientRef stays
		// 0.
		CLIENTCODE = database.getWorkValue(110);
		if (!(CLIENTCODE == null || CLIENTCODE.length() == 0))
			CLIENTID = database.queryInt("CLCARD","LOGICALREF","CODE=?",new String[] { CLIENTCODE });

		saleState.clientRef = CLIENTID;

		// Form açılış deposu ...
		String SQL = "SELECT WHNR FROM l_usersdef WHERE FIRMNR="+ database.getFirmNumber() +
				" AND USERNR="+ HomeActivity.currentSalesman.userId;

		// The user's warehouse number is looked up for the current firm, then its NR, DIVISNR,
		// NAME and COSTGRP are stored; a warehouse row that is missing leaves WarehouseInfo as an
		// empty object.
		ArrayList<HashMap> rows = database.queryRows(SQL);
		if (!(rows.size() == 0)) {
			Integer whNr = ReportUtils.toIntegerOrZero(rows.get(0).get("WHNR"));
			JSONObject warehouse = new JSONObject();
			Cursor cur = null;
			try {
				cur = database.getReadableDatabase()
						.rawQuery("SELECT NR, DIVISNR, NAME, COSTGRP FROM L_CAPIWHOUSE WHERE NR=" + whNr, null);
				if (cur.moveToFirst()) {
					try {
						warehouse.put("NR", cur.getShort(0));
						warehouse.put("DIVISNR", cur.getShort(1));
						warehouse.put("NAME", cur.getString(2));
						warehouse.put("COSTGRP", cur.getShort(3));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} finally {
				if (cur != null)
					cur.close();
			}
			WarehouseInfo = warehouse;
		}

		// StockConnect Test !
		String negStck = database.getWorkValue(23);
		// Only the exact value EVET turns the check on.
		if (negStck.length() > 0)
			if (negStck.equals("EVET"))
				negativeStockCheck = true;

		// Restorant Butonları !..
		if (!isRestaurantMode()) {
			// Öde butonu
			Button btnOde = findViewById(R.id.idCourseNetTotal);
			// Page sonu Öde
			Button btnPSO = findViewById(R.id.idCourseEnd);
			findViewById(R.id.idCourseSalonSelect).setVisibility(View.GONE);
			findViewById(R.id.idCourseOrderPrinted).setVisibility(View.GONE);

			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) btnOde.getLayoutParams();
			params1.weight = 40.0f;
			btnOde.setLayoutParams(params1);

			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btnPSO.getLayoutParams();
			params2.weight = 60.0f;
			btnPSO.setLayoutParams(params2);
		}
	}

	/**
	 * Sets up the menu and its search box. A submitted query of exactly 10 characters is looked up
	 * as TAXNR and 11 characters as TCKNO, selecting that customer; any other length is treated as
	 * a barcode prefix. A found item either adds 1 to the matching cart line or adds a new line of
	 * amount 1 built from the first price result.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fast_menu, menu);

		MenuItem menuSearchItem = menu.findItem(R.id.idFastSearch);
		SearchView searchView = (SearchView) menuSearchItem.getActionView();
		searchView.setQueryHint("Barkod, Vkn-TCno giriniz");

		searchView.setOnSearchClickListener(new NoOpClickListener());
		searchView.setOnQueryTextFocusChangeListener(new FocusClearListener(searchView, 0));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@SuppressLint("Range")
			@Override
			public final boolean onQueryTextSubmit(String newText) {
				if (null != searchView) {
					if (newText.length() == 10 || newText.length() == 11) {
						// clientRef is overwritten by the lookup result, and the customer name is
						// shown only when it is non-zero.
						saleState.clientRef = database.queryInt("CLCARD", "LOGICALREF", newText.length() == 10 ? "TAXNR=?" : "TCKNO=?", new String[] { newText });
						if (!(saleState.clientRef == 0))
							AppUtils.showToast(FastActivity.this, getClientName());
					} else {
						// The barcode lookup takes the ITEMREF of a barcode starting with the
						// query and filters the price lookup to that item, with 20 and 0 passed as
						// the last two arguments.
						String SQLFilter = "AND ITEMS.LOGICALREF=" + String.valueOf(database.queryInt("UNITBARCODE", "ITEMREF", "BARCODE LIKE ?", new String[] { newText + "%" }));
						ArrayList<ItemDetails> FilteredItems = new PriceLookup(FastActivity.this).findPrices(SQLFilter,null, null, null, null, 20, 0);

						if (!(FilteredItems.size() == 0)) {
							// An existing cart line matching the found item is incremented instead
							// of adding a duplicate line.
							SaleLine it = (SaleLine) CollectionFilter.findFirst(ItemRegistry.items, new MatchingItemFilter(FilteredItems, 1));

							if (it!=null) {
								it.amount = it.amount + 1.0;
							} else {
								it = new SaleLine();
								it.unitType = FilteredItems.get(0).unitType;
								it.itemRef = FilteredItems.get(0).itemRef;
								it.lineType = (short) 0;
								it.amount = 1.0;
								it.price = FilteredItems.get(0).price;
								it.vat = FilteredItems.get(0).vat;
								it.total = 0.0;
								it.netTotal = 0.0;
								it.unitSetRef = FilteredItems.get(0).unitSetRef;
								it.unitRef = FilteredItems.get(0).unitRef;
								it.name = FilteredItems.get(0).name;
								it.note = "";
								it.status = (short) 0;

								ItemRegistry.add(it);
							}
						} else {
							// Nothing found plays the default notification sound and shows a
							// toast.
							try {
								Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
								r.play();
							} catch (Exception e) {
								e.printStackTrace();
							}
							AppUtils.showToast(FastActivity.this, "Barkodlu malzeme bulunamadı.");
						}

						// Scrolls to the last row so a newly added or increased item is visible
						// after the refresh.
						if (!(FilteredItems.size() == 0)) {
							refreshScreen();
							recyclerView.getLayoutManager()
									.smoothScrollToPosition(recyclerView, null, adapter.getItemCount() - 1);
						}

						if (!(FilteredItems.size() == 0))
							FilteredItems.clear();
					}

					// Query resetlenip yazılmalı
					searchView.setQuery("", false);
				}

				return true;
			}

			@Override
			public final boolean onQueryTextChange(String s) { return true; }
		});

		// Restorant Menü Elemanları !
		if (!isRestaurantMode()) {
			// Restaurant-only menu entries stay hidden unless work value 114 contains EVET.
			MenuItem menuCancelSaleR = menu.findItem(R.id.idFastCancelSaleRestaurant);
			menuCancelSaleR.setVisible(false);
			MenuItem menuPayPerMenuR = menu.findItem(R.id.idFastCurrentParcaliOdeme);
			menuPayPerMenuR.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Receives the payment terminal's result as intent extras. An error result only shows its
	 * Message. A cancel result posts a cash refund line per cash payment and sends the card
	 * payments for cancellation. A success result creates the invoice unless the document type id
	 * is 9, then posts cash and bank lines and closes the restaurant table. Both non-error paths,
	 * if they reach the end, reset the sale, the cash and bank choices and the cart, even when
	 * invoice creation reported an error.
	 */
	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Set the new intent so the updated one is available
		setIntent(intent);

		// Intents without extras leave the current sale as it is.
		if (intent == null || intent.getExtras() == null)
			return;

		JSONObject jsonObject = AppUtils.bundleToJson(intent.getExtras());
		try {
			// On an error result the method returns before any reset, so the cart stays for
			// another attempt.
			if (jsonObject.has("HasError") && jsonObject.getBoolean("HasError")) {
				String jsonString = jsonObject.toString();
				String message = "";

				JSONObject jsonObject2 = new JSONObject(jsonString);
				message = jsonObject2.getString("Message");

				TextView customTitleView = new TextView(this);
				customTitleView.setText(message);
				new AlertDialog.Builder(this)
						.setMessage("Uyarı")
						.setPositiveButton("Tamam", new DismissClickListener2(0))
						.setView(customTitleView)
						.show();
				return;
			}

			// Any failure from here on, including a null WarehouseInfo, lands in the final
			// Throwable catch, which only logs and skips the reset.
			Integer DIVISNR = (Integer) WarehouseInfo.get("DIVISNR");
			Integer NR = (Integer) WarehouseInfo.get("NR");
			String pavoSaleDocNumber = "";
			String Action = intent.getAction();

			boolean cancelOperation = Action.equals("pavopay.intent.action.cancel.sale.result");

			if (cancelOperation) {
				List<Integer> allowedStatuses = Arrays.asList(11, 13, 15, 16, 17);
				int StatusId = new JSONObject(jsonObject.get("Data").toString()).getInt("StatusId");

				// A status outside the listed ones returns without any posting or reset.
				if (!allowedStatuses.contains(StatusId))
					return;

				try {
					pavoSaleDocNumber = new JSONObject(jsonObject.get("Data").toString()).getString("SaleNumber");
					JSONArray addedPaymentArray = new JSONObject(jsonObject.get("Data").toString()).getJSONArray("AddedPayments");

					ArrayList<PaymentEntry> payments = new ArrayList<>();

					// Entries without RelatedPaymentId are skipped, and the first one without
					// TempUid ends the scan.
					for (int i = 0; i < addedPaymentArray.length(); i++) {
						JSONObject paymentObject = addedPaymentArray.getJSONObject(i);

						if (!paymentObject.has("RelatedPaymentId")) {
							continue;
						}

						if (!paymentObject.has("TempUid")) {
							break;
						}

						// Cash payments become type 1 and card payments with a non-null
						// CardDomainText become type 2; other online payments are ignored.
						if (paymentObject.has("CashPayment")) {
							paymentObject.getInt("RelatedPaymentId");
							paymentObject.getInt("PaymentMediatorId");

							double amount = paymentObject.getDouble("PaymentAmount");
							payments.add(new PaymentEntry(amount, 1)); // Nakit

						} else if (paymentObject.has("OnlinePayment")) {
							String additionalData = paymentObject.getJSONObject("OnlinePayment").get("AdditionalData").toString();
							JSONObject additionalDataObj = new JSONObject(additionalData);

							if (!additionalDataObj.isNull("CardDomainText")) {
								paymentObject.getInt("RelatedPaymentId");
								paymentObject.getInt("PaymentMediatorId");

								double amount = paymentObject.getDouble("PaymentAmount");
								payments.add(new PaymentEntry(amount, 2)); // Banka
							}
						}
					}

					// Payment işleme
					for (PaymentEntry payment : payments) {
						// Each cash refund is posted with code 12, no document number and the
						// fixed cancel description.
						if ((payment.type & 1) != 0) { // Nakit ödeme
							description = "Pavo ödeme iptal, iade işlemi";

							writePaymentLine(12, "", cashId, payment.amount, DIVISNR, DEFAULT_VALUE);
						}
					}

					if (payments.size() != 0) {
						// Tüm kredi kartı iptallerini yap.
						ArrayList<PaymentEntry> creditCardPayments = new ArrayList<>();

						for (PaymentEntry cp : payments)
							if (cp.type == 2)
								creditCardPayments.add(cp);

						// Only type 2 entries go to cancelCreditFiches, and the call is made only
						// when at least one payment was parsed.
						cancelCreditFiches(pavoSaleDocNumber, creditCardPayments, new RowFilter(6));
					}

					payments.clear();

				} catch (Exception ex) {
					Log.e("xxx", ex.getMessage());
				}

			} else {
				// Success or failure operation
				List<Integer> allowedStatuses = Arrays.asList(3, 4, 5, 6, 8, 9, 10, 18, 19, 20, 21, 22, 24);
				// A status outside the listed ones returns before the invoice, the postings and
				// the reset.
				int StatusId = new JSONObject(jsonObject.get("Data").toString()).getInt("StatusId");

				if (!allowedStatuses.contains(StatusId))
					return;

				String invoiceType = "";
				String InvoiceNo = "";
				String DocumentNo = "";
				String SaleNumber = "";
				Integer InvoiceTypeId = 0;

				// Only the first financial document is read; a missing field logs and returns
				// without a reset.
				try {
					JSONObject data = new JSONObject(jsonObject.get("Data").toString());
					JSONArray financialDocuments = data.getJSONArray("FinancialDocuments");
					JSONObject invoice = financialDocuments.getJSONObject(0);
					InvoiceNo = invoice.getString("InvoiceNo");
					DocumentNo = invoice.getString("DocumentNo");
					SaleNumber = data.getString("SaleNumber");
					JSONObject type = data.getJSONArray("FinancialDocuments").getJSONObject(0).getJSONObject("Type");
					invoiceType = type.getString("Name");
					InvoiceTypeId = type.getInt("Id");
				} catch (Exception ex) {
					Log.e("aa", "aa" + ex.getMessage());
					return;
				}

				HashMap<String, Object> invoiceCreatedInfo;

				// Adisyon Modu Kontrol
				if (InvoiceTypeId.equals(9)) {
					// Type id 9 writes no invoice but reports success, so the payments below are
					// still posted.
					invoiceCreatedInfo = new HashMap<String, Object>();
					invoiceCreatedInfo.put("Error", "");
					invoiceCreatedInfo.put("InvoiceId", -1);
				} else {
					// Fatura basıldı !!!
					invoiceCreatedInfo = createInvoice(InvoiceNo, DocumentNo, SaleNumber, NR, DIVISNR, invoiceType);
				}

				// Alınan ödemeleri işle
				if (invoiceCreatedInfo.get("Error").toString().isEmpty()) {
					// Payments are parsed in full before any are posted, so a JSON error in any
					// entry leaves every payment unposted.
					try {
						JSONObject data = new JSONObject(jsonObject.get("Data").toString());
						JSONArray addedPaymentArray = data.getJSONArray("AddedPayments");

						ArrayList<PaymentRecord> payments = new ArrayList<>();

						// Cash and card entries are recorded with their Id; other entries are only
						// checked for PaymentMediatorId.
						for (int i = 0; i < addedPaymentArray.length(); i++) {
							JSONObject paymentObject = addedPaymentArray.getJSONObject(i);

							if (paymentObject.has("CashPayment")) {
								int id = paymentObject.getInt("Id");
								paymentObject.getInt("PaymentMediatorId");

								double amount = paymentObject.getDouble("PaymentAmount");
								payments.add(new PaymentRecord(id, amount, 1)); // Nakit cash

							} else if (paymentObject.has("OnlinePayment")) {
								String additionalData = paymentObject.getJSONObject("OnlinePayment").get("AdditionalData").toString();
								JSONObject additionalDataObj = new JSONObject(additionalData);

								if (!additionalDataObj.isNull("CardDomainText")) {
									int id = paymentObject.getInt("Id");
									paymentObject.getInt("PaymentMediatorId");

									double amount = paymentObject.getDouble("PaymentAmount");
									payments.add(new PaymentRecord(id, amount, 2)); // Banka Cash
								}
							} else {
								paymentObject.getInt("PaymentMediatorId");
							}
						}

						for (PaymentRecord payment : payments) {

							boolean isNakitCash = (payment.type & 1) != 0;

							double paymentAmount = payment.amount;

							if (isNakitCash) { // Nakit cash
								// With no register chosen, the first register returned for the
								// current user is used.
								if (cashId==0){
									cashId = database.getWarehouseList(1, HomeActivity.currentSalesman.userId)[0].code;
								}
								// Nakit ödeme
								writePaymentLine(11, InvoiceNo, cashId, paymentAmount, DIVISNR, DEFAULT_VALUE);
							} else {
								// Card payments are posted as bank lines with code 70 on bankId,
								// carrying the sale number and payment Id as reference.
								if ((payment.type & 2) != 0) {
									// Banka ödeme
									writePavoPayment(70, bankId, InvoiceNo, paymentAmount, DIVISNR, DEFAULT_VALUE, SaleNumber, payment.id);
								}
							}
						}

					} catch (Exception ex) {
						Log.e("aa", ex.getMessage());
					}

					// Restoran modunda açık masanın siparişi kapatılır
					if (isRestaurantMode() && saleState.deskId != 0) {
						// Called with saleState.deskId as the first argument and deskTag as the
						// second, after which the table label is updated.
						closeSale(saleState.deskId, saleState.deskTag, 0);
						selectedDeskView.post(new UiUpdateTask(this, 5));
					}

					selectedCariView.post(new UiUpdateTask2(this, 5));
				}
			}

			// Runs for cancel and success paths alike, so the next sale starts with no customer,
			// table, register, bank, description or cart lines.
			saleState.reset();
			cashId = 0;
			bankId = 0;
			description = "";
			ItemRegistry.clear();
			refreshScreen();

		} catch (Throwable t) {
			Log.e("aa", "Bu JSON: \"" + t.toString() + "\"");
		}
	}

	/**
	 * Starts an activity for an intent: on Android 11 and later through an immutable PendingIntent
	 * with request code 0, logging send failures; on older versions with startActivity.
	 */
	public final void sendIntentCompat(Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Log.v("aa", "Sending intent using PendingIntent with correct flags");
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(),
					0,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
			);

			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e1) {
				Log.e("aa", "PendingIntent was canceled", e1);
			} catch (Exception e1) {
				Log.e("aa", "Error sending PendingIntent", e1);
			}
		} else {
			// Old behavior for pre-Android 11
			startActivity(intent);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;

		switch (item.getItemId()) {
			// Returns to HomeActivity, reusing an existing instance and closing activities above
			// it.
			case android.R.id.home:
				intent = new Intent(FastActivity.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				return true;

			case R.id.idFastCurrentSaleCampaign:
				applyCampaigns();
				return true;

			// Document-level discount needs right 51; itemId 0 and type 1 select the document
			// scope in showDiscountDialog.
			case R.id.idFastGlobalDiscount:
				if (database.hasRight(HomeActivity.currentSalesman.code, 51)) {
					showDiscountDialog(0, (byte) 1);
				} else {
					AppUtils.showToast(FastActivity.this, "Genele İndirim Yetkiniz Bulunmamaktadır. !!!");
				}
				return true;

			// Called with extra false, so this check only lists negative items and never opens
			// payment.
			case R.id.idFastCurrentNegatifStokKontrol:
				if (negativeStockCheck) {
					checkNegativeStock(false);
				}
				return true;

			case R.id.idFastItems:
				if (isFullShootingDone()){
					Toast.makeText(this, "Full bilgi gönderilmiş, Ana Menü'ye dönüp tekrar satışa başlayabilirsiniz!", Toast.LENGTH_LONG).show();
					return true;
				}
				// The item picker receives the customer's CODE and SPECODE, or empty strings when
				// no customer is selected or the lookup fails.
				String CLIENTCODE = ""; String CLIENTSPECODE = "";

				if (!(saleState.clientRef == 0)) {
					try {
						HashMap<String, Object> hm = database.queryRowMap("SELECT CODE, SPECODE FROM CLCARD WHERE LOGICALREF=" + saleState.clientRef);

						CLIENTCODE = hm.get("CODE").toString().trim();
						CLIENTSPECODE = hm.get("SPECODE").toString().trim();
					} catch (Exception ignored) { }
				}

				startActivity(new Intent(FastActivity.this, ItemSelectActivity.class)
						.putExtra("CLIENTCODE", CLIENTCODE)
						.putExtra("CLIENTSPECODE", CLIENTSPECODE)
				);
				return true;

			case R.id.idFastMaxSales:
				loadMaxSales(false);
				return true;

			case R.id.idFastMaxSalesAll:
				loadMaxSales(true);
				return true;

			case R.id.idFastCustomers:
				if (isFullShootingDone()){
					Toast.makeText(this, "Full bilgi gönderilmiş, Ana Menü'ye dönüp tekrar satışa başlayabilirsiniz!", Toast.LENGTH_LONG).show();
					return true;
				}

				// All pending entries are cleared, not only customer discounts, before a new
				// customer is chosen; request code 1 matches onActivityResult.
				selectedCariView.post(new UiUpdateTask2(this, 1));

				// Önceki sipariş iskontolarını iptal edelim
				ItemRegistry.pending.clear();

				refreshScreen();

				startActivityForResult(new Intent(FastActivity.this, CustomersActivity.class)
						.putExtra("SelectFor", false)
						.putExtra("Continue", false), 1);
				return true;

			case R.id.idFastCancelSaleRestaurant:
			{
				// An empty cart makes this entry do nothing.
				if (ItemRegistry.items.size() <= 0)
					return true;

				// With both a table id and tag set, cancelling asks for a reason and hands it to
				// DialogActionListener2; otherwise the sale is dropped locally.
				if (saleState.deskTag != 0 && saleState.deskId != 0) {
					TextView reasonView = new EditText(this);
					reasonView.setHint("Açıklama");
					new AlertDialog.Builder(this)
							.setTitle("Belge İptal Edilecek")
							.setMessage("İptal nedeni!")
							.setView(reasonView)
							.setPositiveButton("Tamam", new DialogActionListener2(this, 0, reasonView))
							.setNegativeButton("İptal", null)
							.show();
				} else {
					saleState.reset();
					ItemRegistry.clear();
					selectedDeskView.post(new UiUpdateTask(this, 3));
					selectedCariView.post(new UiUpdateTask2(this, 2));
					refreshScreen();
				}
				return true;
			}

			case R.id.idFastCurrentParcaliOdeme:
				// Every line's split share is reset to 0 before the split dialog lists the cart.
				for (SaleLine ti : ItemRegistry.items) {
					// Önceki paylar iptal edilecek !.
					ti.splitAmount = 0.0;
				}

				View dialogView = getLayoutInflater().inflate(R.layout.dialog_content, null);
				ListView listView = dialogView.findViewById(R.id.listView);
				CartItemAdapter adapter = new CartItemAdapter(this,ItemRegistry.items);
				listView.setAdapter(adapter);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Hesap Ayır");
				builder.setView(dialogView);
				builder.setPositiveButton("Tahsilat", null);
				builder.setNegativeButton("İptal", null);

				AlertDialog dialog = builder.create();

				dialog.show();

				// The positive button's listener is replaced after show(), when the button exists,
				// so the dialog stays open unless MultiActionClickListener closes it.
				Button btnTahsilat = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				btnTahsilat.setOnClickListener(new MultiActionClickListener(this,1, dialog));

				return true;

			// The cancel work runs as UiUpdateTask2 mode 3 on a new thread and needs a selected
			// customer.
			case R.id.idFastCancelSale:
				if (!(saleState.clientRef == 0)) {
					new Thread(new UiUpdateTask2(FastActivity.this, 3)).start();
				} else {
					AppUtils.showToast(FastActivity.this, "Lütfen cari seçiniz!..");
				}
				return true;

			// A current-account payment needs right 68, an empty cart and a selected customer;
			// cash, bank and description are reset before the dialog opens.
			case R.id.idFastCurrentSale:

				if (database.hasRight(HomeActivity.currentSalesman.code, 68)) {

					if (ItemRegistry.items.size()!=0) {
						Toast.makeText(this, "Ekranda başlamış satışınız var!", Toast.LENGTH_LONG).show();
					} else if (saleState.clientRef == 0) {
						Toast.makeText(this, "Cari Seçilmemiş", Toast.LENGTH_LONG).show();
					} else {
						cashId = 0;
						bankId = 0;
						description = "";

						final LayoutInflater inflater = LayoutInflater.from(FastActivity.this);
						final View pavoDateView = inflater.inflate(R.layout.dialog_invoice_pay_pavo, null);

						EditText etpavoFaturaTarihi = pavoDateView.findViewById(R.id.etpavoFaturaTarihi);
						etpavoFaturaTarihi.setHint("Tarih giriniz");
						etpavoFaturaTarihi.setOnClickListener(new MultiActionClickListener(this, 0, etpavoFaturaTarihi));

						// Set default date to current date
						SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", new Locale("tr", "TR"));
						// The date field starts as today in dd/MM/yyyy with a Turkish locale.
						Date currentDate = new Date();
						long currentTimeInMillis = currentDate.getTime();
						etpavoFaturaTarihi.setText(f.format(currentTimeInMillis));

						final EditText etCash = pavoDateView.findViewById(R.id.etpavofastpaymentselectcash);
						final EditText etCredit = pavoDateView.findViewById(R.id.etpavofastpaymentselectcredit);
						// Focus on one amount field clears the other through these listeners.
						etCash.setOnFocusChangeListener(new FocusClearListener(etCredit, 1));
						etCredit.setOnFocusChangeListener(new ClearOnFocusListener(etCash));

						Button btnSelectCashKS = pavoDateView.findViewById(R.id.btnpavofastpaymentselectcash);
						btnSelectCashKS.setOnClickListener(new PaymentPickerClickListener(this, btnSelectCashKS, 0));

						Button btnSelectEftBank = pavoDateView.findViewById(R.id.btnpavofastpaymentselectcredit);
						btnSelectEftBank.setOnClickListener(new PaymentChoiceListener(this, btnSelectEftBank, 0));

						// Varsayılan kasayı ayarla
						try {
							// Default register and bank are validated against KSCARD and BANKACC
							// with CARDTYPE 5, the same lookups as showPaymentDialog.
							String cashIdStr = AppSettings.InstanceHolder.INSTANCE.getValue("FastActivityCashId").toString();
							if (!cashIdStr.isEmpty()) {
								Integer defCash = Integer.valueOf(cashIdStr);
								String cashName = database.queryString("KSCARD", "NAME", "LOGICALREF=?",new String[]{String.valueOf(defCash)});

								if (!cashName.isEmpty()) {
									cashId = defCash;
									btnSelectCashKS.setText(cashName);
								}
							}
						} catch (Exception ignored) {
						}

						// Varsayılan bankayı ayarla
						try {
							String bankIdStr = AppSettings.InstanceHolder.INSTANCE.getValue("FastActivityBankId").toString();
							if (!bankIdStr.isEmpty()) {
								Integer defBank = Integer.valueOf(bankIdStr);
								String bankName = database.queryString(
										"BANKACC",
										"DEFINITION_",
										"CARDTYPE=5 AND LOGICALREF=?",
										new String[]{String.valueOf(defBank)}
								);

								if (!bankName.isEmpty()) {
									bankId = defBank;
									btnSelectEftBank.setText(bankName);
								}
							}
						} catch (Exception ignored) { }

						AlertDialog.Builder builderPayPavo = new AlertDialog.Builder(this);
						builderPayPavo.setTitle(getClientName())
								.setView(pavoDateView)
								.setPositiveButton("Ödeme Al", null)
								.setNegativeButton("Vazgeç", null);

						AlertDialog dg = builderPayPavo.create();

						// Both buttons are null here; PavoPaymentDialogShowListener receives the
						// dialog, its view, both amounts and the date field when it is shown.
						dg.setOnShowListener(new PavoPaymentDialogShowListener(dg, pavoDateView, etCash, etCredit, etpavoFaturaTarihi, this));

						dg.show();

					}

				} else {
					AppUtils.showToast(FastActivity.this, "Cari Ödeme Yetkiniz Bulunmamaktadır. !!!");
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Closes at once when the cart is empty, otherwise confirms discarding it through
	 * DiscardAndExitDialogListener.
	 */
	@Override
	public final void onBackPressed() {
		if (ItemRegistry.items.size() == 0) {
			finish(); // Mevcut Activity'yi kapat
		} else {
			new AlertDialog.Builder(this)
					.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
					.setPositiveButton("Evet", new DiscardAndExitDialogListener(this, 0))
					.setNegativeButton("Hayır", null)
					.show();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// ItemRegistry is static, so it is cleared here to keep a later instance from starting
		// with this cart.
		ItemRegistry.clear();

		// negativeStockItems null yap
		if (negativeStockItems != null) {
			negativeStockItems.clear();
			negativeStockItems = null;
		}

		recyclerView = null;
		adapter = null;
	}

	@Override
	public final void onRestart() {
		super.onRestart();
	}

	/**
	 * Without a logged-in salesman the user is sent home; the screen is refreshed either way.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		SessionInfo session = HomeActivity.currentSalesman;
		if (session.logicalRef == 0 || AppUtils.isNullOrEmpty(session.code)) {
			AppUtils.goHome(FastActivity.this);
		}
		refreshScreen();
	}

	/**
	 * Posts one register line through DocumentPoster(9): the header carries code, today's date, a
	 * new upper-case GUID, salesman, register, branch, department, amount and description, with
	 * rates of 1. The single CLFLINE row carries the document number, customer and the header's
	 * CYPHCODE. A saved record is queued for transfer as KSLINES, or a toast shows the poster's
	 * error when LOGICALREF stays -1.
	 */
	public final void writePaymentLine(Integer TRCODE, final String OutSlinecardTxt, Integer SOURCEINDEX, Double AMOUNT, Integer BRANCH, Integer DEPARTMENT) {
		// DbHolder.initialized is static and set before posting; the holder is closed at the end
		// of both outcomes.
		final DbHolder myObj = new DbHolder(FastActivity.this);
		DbHolder.initialized = true;

		DocumentPoster post = new DocumentPoster(9);
		post.addLines();
		Row DBrow = post.ledger;

		DBrow.getField("TRCODE").setValue(TRCODE);
		DBrow.getField("DATE_").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		DBrow.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
		DBrow.getField("SALESMANREF").setValue(HomeActivity.currentSalesman.logicalRef);
		DBrow.getField("CYPHCODE").setValue("");
		DBrow.getField("CARDREF").setValue(SOURCEINDEX);
		DBrow.getField("BRANCH").setValue(BRANCH);
		DBrow.getField("DEPARTMENT").setValue(DEPARTMENT);
		DBrow.getField("AMOUNT").setValue(AMOUNT);
		DBrow.getField("REPORTRATE").setValue(1);
		DBrow.getField("REPORTNET").setValue(AMOUNT);
		DBrow.getField("TRRATE").setValue(1);
		DBrow.getField("LINEEXP").setValue(description);

		DocumentLines T_LINETABSL = (DocumentLines)DBrow.getField("CLFLINE").getLines();
		// Created only when missing, so row 0 always exists before its fields are written.
		if (T_LINETABSL.rows.length == 0) {
			T_LINETABSL.insertRow(null);
		}
		T_LINETABSL.getRow(0).getField("DOCODE").setValue(OutSlinecardTxt);
		T_LINETABSL.getRow(0).getField("CLIENTREF").setValue(saleState.clientRef);
		T_LINETABSL.getRow(0).getField("CYPHCODE").setValue(DBrow.getField("CYPHCODE").getStringValue());

		post.save();

		Integer nLogicalRef = DBrow.getField("LOGICALREF").getIntValue();
		if (nLogicalRef == -1) {
			AppUtils.showToast(FastActivity.this, "Hata " + post.errorMessage);
		} else {
			// Send mode 1 queues the transfer with 0, any other mode with -1.
			Integer __cdbType = database.getSendMode();
			database.addTransfer(nLogicalRef, "KSLINES", __cdbType == 1 ? 0 : -1);
		}

		post.reset();
		myObj.close();
	}

	/**
	 * Posts one bank line through DocumentPoster(10) for the selected customer and bank account.
	 * Codes 70 and 73 fill CREDIT and REPCREDIT, others DEBIT and REPDEBIT. GENEXP5 holds the sale
	 * number and payment id; sale S1 with id 42 gives "Pavo Satış No:S1 | Id:42". One CLFLINE and
	 * one PAYTRANS row are ensured before saving, and a saved record is queued as CLFICHE.
	 */
	public final void writePavoPayment(Integer TRCODE, Integer SOURCEINDEX, String OutSlinecardTxt, Double AMOUNT, Integer BRANCH, Integer DEPARTMENT, String SaleNumber, Integer pavoId) {
		final DbHolder myObj = new DbHolder(FastActivity.this);
		DbHolder.initialized = true;

		DocumentPoster post = new DocumentPoster(10);
		post.addLines();
		Row DBrow = post.ledger;

		DBrow.getField("TRCODE").setValue(TRCODE);

		DBrow.getField("CLCARDREF").setValue(saleState.clientRef);
		DBrow.getField("DATE_").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		DBrow.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
		DBrow.getField("SALESMANREF").setValue(HomeActivity.currentSalesman.logicalRef);
		DBrow.getField("CYPHCODE").setValue("");
		DBrow.getField("TIME").setValue(ReportUtils.parseVersionCode(new SimpleDateFormat("HH:mm:ss").format(new Date())));
		DBrow.getField("BANKACCREF").setValue(SOURCEINDEX);
		DBrow.getField("BRANCH").setValue(BRANCH);
		DBrow.getField("DEPARTMENT").setValue(DEPARTMENT);
		DBrow.getField("DOCODE").setValue(OutSlinecardTxt);

		if (TRCODE == 70 || TRCODE == 73) {
			DBrow.getField("CREDIT").setValue(AMOUNT);
			DBrow.getField("REPCREDIT").setValue(AMOUNT);
		} else {
			DBrow.getField("DEBIT").setValue(AMOUNT);
			DBrow.getField("REPDEBIT").setValue(AMOUNT);
		}

		// Pavo satış referansı
		String paravoReference = "Pavo Satış No:" + SaleNumber + " | Id:" + pavoId;
		DBrow.getField("GENEXP5").setValue(paravoReference);

		DocumentLines T_LINETABSL = (DocumentLines) DBrow.getField("CLFLINE").getLines();
		if (T_LINETABSL.rows.length == 0) {
			T_LINETABSL.insertRow(null);
		}

		T_LINETABSL.getRow(0).getField("BANKACCREF").setValue(SOURCEINDEX);
		T_LINETABSL.rows[0].getField("BRANCH").setValue(BRANCH);
		T_LINETABSL.rows[0].getField("DOCODE").setValue(OutSlinecardTxt);
		T_LINETABSL.rows[0].getField("PAYDEFREF").setValue(0);
		T_LINETABSL.rows[0].getField("BATCHNUM").setValue("");
		T_LINETABSL.rows[0].getField("APPROVENUM").setValue("");

		// The local variable shadows the field; the field's text is used when non-empty, otherwise
		// the fixed default.
		String description = "Pavodan";
		if (!this.description.isEmpty())
			description = this.description;

		T_LINETABSL.rows[0].getField("LINEEXP").setValue(description);

		DocumentLines T_LINETABSL2 = (DocumentLines) DBrow.getField("PAYTRANS").getLines();
		if (T_LINETABSL2.rows.length == 0) {
			T_LINETABSL2.insertRow(null);
		}

		T_LINETABSL2.rows[0].getField("BANKACCREF").setValue(SOURCEINDEX);

		post.save();

		Integer nLogicalRefBank = DBrow.getField("LOGICALREF").getIntValue();
		if (nLogicalRefBank == -1) {
			AppUtils.showToast(FastActivity.this, "Hata " + post.errorMessage);
		} else {
			Integer __cdbType = database.getSendMode();
			database.addTransfer(nLogicalRefBank, "CLFICHE", __cdbType == 1 ? 0 : -1);
		}

		post.reset();
		myObj.close();
	}

	/**
	 * Rounds half up at 2 decimals through Math.round: 44.499 becomes 44.5. Binary doubles can
	 * round down, as 1.005 times 100 is just below 100.5 and gives 1.0.
	 */
	public static double roundTwoDecimals(double d) {
		double rounded = Math.round(d * 100.0);
		return rounded / 100.0;
	}

	/**
	 * Reads the customer's e-document settings into a new eInvoiceSettings. PROFILEID 1 or 2 and
	 * SENDMOD 1 or 2 pick profile and delivery; other values keep the PriceSettings defaults.
	 * ACCEPTEINV 1 selects e-invoice, anything else archive, and only archive customers whose
	 * ISPERCURR is not 1 get customerInfo filled.
	 */
	@SuppressLint("Range")
	public final void loadCustomerInfo(final Integer CLIENTREF) {
		eInvoiceSettings = new PriceSettings(1);
		Cursor cur =
				database.queryWritable("SELECT "
						+ "DEFINITION_, NAME, SURNAME, EMAILADDR, TAXOFFICE, TCKNO,TAXNR, "
						+ "ADDR1, CITY, TOWN, COUNTRY, COUNTRYCODE, DISTRICT, "
						+ "ifnull(PROFILEID,0) PROFILEID,ifnull(SENDMOD,0) SENDMOD, "
						+ "ifnull(ACCEPTEINV,0) ACCEPTEINV,ifnull(ISPERSCOMP,0) ISPERSCOMP, "
						+ "ifnull(ISPERCURR,0) ISPERCURR, ifnull(SENDMOD,0) SENDMOD "
						+ "FROM CLCARD WHERE LOGICALREF=" + CLIENTREF, null);

		if (cur.moveToFirst()) {
			if (cur.getInt(cur.getColumnIndex("PROFILEID")) == 1)
				eInvoiceSettings.profile = InvoiceProfile.eTemel;
			else if (cur.getInt(cur.getColumnIndex("PROFILEID")) == 2)
				eInvoiceSettings.profile = InvoiceProfile.eTicari;

			if (cur.getInt(cur.getColumnIndex("SENDMOD")) == 1)
				eInvoiceSettings.deliveryType = DeliveryType.eKagit;
			else if (cur.getInt(cur.getColumnIndex("SENDMOD")) == 2)
				eInvoiceSettings.deliveryType = DeliveryType.eMail;

			if (cur.getInt(cur.getColumnIndex("ACCEPTEINV")) == 1) {
				eInvoiceSettings.invoiceType = InvoiceType.eFatura;
			} else {
				eInvoiceSettings.invoiceType = InvoiceType.eArsiv;

				// Arşiv fatura işleniyor
				short ISPERSCOMP_ = cur.getShort(cur.getColumnIndex("ISPERSCOMP"));
				short ISPERCURR_ = cur.getShort(cur.getColumnIndex("ISPERCURR"));
				short SENDMOD_ = cur.getShort(cur.getColumnIndex("SENDMOD"));
				if (ISPERCURR_ != 1) {
					customerInfo = new CustomerInfo();

					customerInfo.sendMod = SENDMOD_;
					customerInfo.profileId = cur.getShort(cur.getColumnIndex("PROFILEID"));
					customerInfo.isPerCurr = ISPERCURR_;
					// ISPERSCOMP 1 is stored as customerType 0 and any other value as 1, which
					// buildCustomerJson and getIsComp both read.
					customerInfo.customerType = (short) (ISPERSCOMP_ == 1 ? 0 : 1);
					customerInfo.definition = cur.getString(cur.getColumnIndex("DEFINITION_"));
					customerInfo.firstName = cur.getString(cur.getColumnIndex("NAME"));
					customerInfo.familyName = cur.getString(cur.getColumnIndex("SURNAME"));
					customerInfo.email = cur.getString(cur.getColumnIndex("EMAILADDR"));
					customerInfo.countryCode = cur.getString(cur.getColumnIndex("TAXOFFICE"));
					customerInfo.tckNo = cur.getString(cur.getColumnIndex("TCKNO"));
					customerInfo.taxNr = cur.getString(cur.getColumnIndex("TAXNR"));
					customerInfo.address = cur.getString(cur.getColumnIndex("ADDR1"));
					customerInfo.city = cur.getString(cur.getColumnIndex("CITY"));
					customerInfo.town = cur.getString(cur.getColumnIndex("TOWN"));
					customerInfo.country = cur.getString(cur.getColumnIndex("COUNTRY"));
					// countryCode ends as COUNTRYCODE, or TR when that column is null.
					customerInfo.countryCode = cur.getString(cur.getColumnIndex("COUNTRYCODE")) == null ? "TR" : cur.getString(cur.getColumnIndex("COUNTRYCODE"));
				}
			}
		}
		cur.close();
	}

	/**
	 * Sends card payment cancellations for a sale number and this machine's id. CREDITFICHECANCELS
	 * gets one object per entry in rpData, and RestaurantRequestTask runs the request on a new
	 * thread with the wait dialog and the given handler.
	 */
	public final void cancelCreditFiches(String payNumber, ArrayList<PaymentEntry> rpData, final ActionMarker handler)
	{
		JSONObject jobD = new JSONObject();
		try {
			jobD.put("SALENUMBER", payNumber);
			jobD.put("MACHINE_ID", MyApplication.machineId);

			JSONArray jsonArray = new JSONArray();
			for (PaymentEntry pd : rpData) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("RelatedPaymentId", 0);
				jsonArray.put(jsonObj);
			}
			jobD.put("CREDITFICHECANCELS", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AlertDialog waitDialog = new AlertDialog.Builder(FastActivity.this)
				.setTitle("Lütfen bekleyiniz...")
				.setView(new ProgressBar(this))
				.setCancelable(false)
				.create();
		waitDialog.show();

		Thread thread = new Thread(new RestaurantRequestTask(jobD, waitDialog, handler, 1));
		thread.start();
	}

	//CREATE INVOICE *************
	public final HashMap<String, Object> createInvoice(String invoiceNo, String guid, String arpNo, Integer OutSlineTXT, Integer BRANCH, String invoiceName) {
		// Writes a sales invoice for the cart and reports the outcome in a map whose Error is
		// empty on success and whose InvoiceId is the new LOGICALREF or -1. DocumentNo arrives as
		// guid, the sale number as arpNo, the warehouse NR as OutSlineTXT and DIVISNR as BRANCH.
		// Any exception closes the holder and returns its message as Error.
		final HashMap<String, Object> invoiceCreatedInfo = new HashMap<String, Object>();
		invoiceCreatedInfo.put("Error", "");
		invoiceCreatedInfo.put("InvoiceId", -1);

		DbHolder myObj = null;
		try {
			myObj = new DbHolder(FastActivity.this);
			myObj.markInitialized();

			// Table 7's poster supplies the header row that all fields and lines below are written
			// to.
			DocumentPoster post = myObj.getTable(7);
			post.addLines();
			Row DBrow = post.getRecords();

			// Belge oluştur
			DBrow.getField("TRCODE").setValue(7);
			DBrow.getField("FICHENO").setValue(invoiceNo);
			DBrow.getField("CLIENTREF").setValue(saleState.getClientRef());
			DBrow.getField("DATE_").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

			DBrow.getField("TIME_").setValue(ReportUtils.parseVersionCode(new SimpleDateFormat("HH:mm:ss").format(new Date())));
			DBrow.getField("CYPHCODE").setValue("");
			DBrow.getField("DOCODE").setValue(invoiceNo);
			DBrow.getField("SALESMANREF").setValue(HomeActivity.currentSalesman.logicalRef);
			DBrow.getField("SOURCEINDEX").setValue(OutSlineTXT);
			DBrow.getField("BRANCH").setValue(BRANCH);

			// A zero exchange rate for the period's reporting currency is replaced by 1.0.
			Double rate = database.getExchangeRate(database.getPeriodRepCurrency(), new Date());
			if (rate == 0)
				rate = 1.0;
			DBrow.getField("REPORTRATE").setValue(rate);
			DBrow.getField("AFFECTRISK").setValue(1);

			// eFatura
			if (database.getWorkValue(71).contains("EVET") || database.getWorkValue(70).contains("EVET")) {
				// e-invoice fields need eInvoiceSettings from loadCustomerInfo; without it the
				// cast throws and the failure is returned in Error.
				DBrow.getField("EINVOICE").setValue(((InvoiceType) eInvoiceSettings.invoiceType).getCode());
				DBrow.getField("PROFILEID").setValue(((InvoiceProfile) eInvoiceSettings.profile).getCode());
				DBrow.getField("INSTEADOFDESP").setValue(1);
			}

			DBrow.getField("GENEXP5").setValue("Pavo Satış No:"+arpNo);

			// GUID is set from the caller's document number.
			DBrow.getField("GUID").setValue(guid);

			if (database.getWorkValue(71).contains("EVET") || database.getWorkValue(70).contains("EVET")) {
				// A document type name containing E-Arşiv gets an EARCHIVEDET row filled from
				// customerInfo when present and always stamped with status 3; other types get
				// ESTATUS 22.
				if (invoiceName.contains("E-Arşiv")) {
					DocumentLines EARCHIVEDET = (DocumentLines) DBrow.getField("EARCHIVEDET").getLines();

					EARCHIVEDET.addRow();

					if (customerInfo != null) {
						DBrow.getField("PROFILEID").setValue(customerInfo.getProfileId());

						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("ISCOMP").setValue(customerInfo.getIsComp());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("TAXNR").setValue(customerInfo.getTaxNr());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("DEFINITION_").setValue(customerInfo.getDefinition());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("TCKNO").setValue(customerInfo.getTckNo());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("NAME").setValue(customerInfo.getFirstName());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("SURNAME").setValue(customerInfo.getFamilyName());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("ADDR1").setValue(customerInfo.getAddress());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("ADDR2").setValue("");
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("CITY").setValue(customerInfo.getCity());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("COUNTRYCODE").setValue(customerInfo.getCountryCode());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("COUNTRY").setValue(customerInfo.getCountry());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("TOWN").setValue(customerInfo.getTown());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("EMAILADDR").setValue(customerInfo.getEmail());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("TELNRS1").setValue("");
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("TAXOFFICE").setValue(null);
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("SENDMOD").setValue(((DeliveryType) eInvoiceSettings.deliveryType).getCode());
						EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("ISPERCURR").setValue(customerInfo.getIsPerCurr());
					}

					EARCHIVEDET.getRow(EARCHIVEDET.getRowCount() - 1).getField("EARCHIVESTATUS").setValue(3);
				} else {
					DBrow.getField("ESTATUS").setValue(22);
				}
			}

			// Satırlar oluştur
			CardCollection LinesOfItem = DBrow.getField("STLINE").getLines();
			// Each cart line accepted by RowFilter(7) becomes an item row with VAT included and
			// the unit conversion factors of its unit.
			for (SaleLine it : (ArrayList<SaleLine>) CollectionFilter.filter(ItemRegistry.items, new RowFilter(7))) {
				DocumentLines lines = (DocumentLines) LinesOfItem;
				lines.addRow();
				lines.getRow(lines.getRowCount() - 1).getField("STOCKREF").setValue(it.getItemRef());
				lines.getRow(lines.getRowCount() - 1).getField("LINETYPE").setValue(0);
				lines.getRow(lines.getRowCount() - 1).getField("AMOUNT").setValue(it.getAmount());
				lines.getRow(lines.getRowCount() - 1).getField("PRICE").setValue(it.getPrice());
				lines.getRow(lines.getRowCount() - 1).getField("GLOBTRANS").setValue(0);
				lines.getRow(lines.getRowCount() - 1).getField("VATINC").setValue(1);
				lines.getRow(lines.getRowCount() - 1).getField("VAT").setValue(it.getVat());
				lines.getRow(lines.getRowCount() - 1).getField("DISCPER").setValue(0.0);
				lines.getRow(lines.getRowCount() - 1).getField("USREF").setValue(it.getUnitSetRef());
				lines.getRow(lines.getRowCount() - 1).getField("UOMREF").setValue(it.getUnitRef());

				//uinfo1=CONVFACT1
				HashMap<String, Object> uimap = database.getUnitConversion(it.getUnitRef());
				lines.getRow(lines.getRowCount() - 1).getField("UINFO1").setValue(uimap.get("CONVFACT1"));
				//uinfo2=CONVFACT2
				lines.getRow(lines.getRowCount() - 1).getField("UINFO2").setValue(uimap.get("CONVFACT2"));

				// Each of the line's discounts is added as a LINETYPE 2 row directly after its
				// item row, with GLOBTRANS 0 and the rate as DISCPER.
				for (PriceInfo di : (ArrayList<PriceInfo>) CollectionFilter.filter(ItemRegistry.pending, new PendingItemFilter(it, 1))) {
					// Kalemsel İskonto
					lines.addRow();
					lines.getRow(lines.getRowCount() - 1).getField("STOCKREF").setValue(0);
					lines.getRow(lines.getRowCount() - 1).getField("LINETYPE").setValue(2);
					lines.getRow(lines.getRowCount() - 1).getField("GLOBTRANS").setValue(0);
					lines.getRow(lines.getRowCount() - 1).getField("DISCPER").setValue(di.getRate());
				}
			}

			// Ana gen. iskontosu
			for (PriceInfo di : (ArrayList<PriceInfo>) CollectionFilter.filter(ItemRegistry.pending, new RowFilter(8))) {
				// Document-level discounts are added after all item rows with GLOBTRANS 1.
				DocumentLines lines = (DocumentLines) LinesOfItem;
				lines.addRow();

				lines.getRow(lines.getRowCount() - 1).getField("STOCKREF").setValue(0);
				lines.getRow(lines.getRowCount() - 1).getField("LINETYPE").setValue(2);
				lines.getRow(lines.getRowCount() - 1).getField("GLOBTRANS").setValue(1);
				lines.getRow(lines.getRowCount() - 1).getField("DISCPER").setValue(di.getRate());
			}
			// Totals are computed before saving so the header reflects the lines and discount
			// rows.
			post.computeTotals();
			post.save();

			Integer nLogicalRef = DBrow.getField("LOGICALREF").getIntValue();

			invoiceCreatedInfo.put("Error", "");
			invoiceCreatedInfo.put("InvoiceId", nLogicalRef);

			// A LOGICALREF of -1 or 0 counts as failure; only a saved invoice is queued for
			// transfer.
			if (nLogicalRef == -1 || nLogicalRef == 0) {
				invoiceCreatedInfo.put("Error", "Hata " + post.getText());
				AppUtils.showToast(FastActivity.this, "Hata " + post.getText());
			} else {
				Integer __cdbType = database.getSendMode();
				database.addTransfer(nLogicalRef, "INVOICE", __cdbType == 1 ? 0 : -1);
			}

			post.reset();
			myObj.close();
		} catch (Exception ex) {
			if (myObj != null)
				myObj.close();
			invoiceCreatedInfo.put("Error", ex.getMessage());
			invoiceCreatedInfo.put("InvoiceId", -1);

			Log.e("aa", ex.getMessage());
		}
		return invoiceCreatedInfo;
	}
	//CREATE INVOICE *************

	public final boolean isRestaurantMode() {
        // True only when work value 114 is non-empty and contains EVET; it decides the restaurant
        // buttons, menu entries and table closing.
        String _pRestaurant = database.getWorkValue(114);
        return !(_pRestaurant == null || _pRestaurant.length() == 0) && _pRestaurant.contains("EVET");
	}

	/**
	 * Reports whether the active network is connected, false when there is no connectivity service
	 * or no active network; it does not test that a server is reachable.
	 */
	public final boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) return false;

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

    /**
     * Lists each entry of negativeStockItems as a row of item name and on-hand quantity in red,
     * with alternating grey and white backgrounds; item names are looked up in ITEMS one by one.
     */
    public final void showNegativeStockDialog() {

		View dialogLayout = LayoutInflater.from(FastActivity.this).inflate(R.layout.dialog_negative_stock, null);
		TableLayout tableLayout = dialogLayout.findViewById(R.id.tableLayoutStocks);

		for (int i=0;i<negativeStockItems.size();i++) {
			StockLine si = negativeStockItems.get(i);
			String itemName = database.queryString(
					"ITEMS",
					"NAME",
					"LOGICALREF=?",
					new String[]{String.valueOf(si.itemRef)}
			);

			// Create a new TableRow
			TableRow tableRow = new TableRow(FastActivity.this);

			// Set alternate background color based on row index
			if (i % 2 == 0) {
				tableRow.setBackgroundColor(Color.parseColor("#F5F5F5")); // Light Grey
			} else {
				tableRow.setBackgroundColor(Color.WHITE); // White
			}

			TextView M1txtView = new TextView(FastActivity.this);
			M1txtView.setText(itemName);
			TableRow.LayoutParams M1cellParams = new TableRow.LayoutParams(
					0,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1.0f
			);
			M1txtView.setLayoutParams(M1cellParams);
			tableRow.addView(M1txtView);

			// M2 textView
			TextView M2txtView = new TextView(FastActivity.this);
			M2txtView.setText(String.valueOf(si.onHand));
			M2txtView.setGravity(Gravity.END);
			M2txtView.setTextColor(Color.RED);
			tableRow.addView(M2txtView);

			tableLayout.addView(tableRow);
		}

		// Show the dialog
		new AlertDialog.Builder(this)
				.setTitle("Negatife Düşen Malzemeler!")
				.setView(dialogLayout)
				.setPositiveButton("Tamam", null)
				.show();

    }

	/**
	 * A payment parsed from a cancel result; type 1 is cash and 2 is card, tested with bit masks
	 * in onNewIntent.
	 */
	public final class PaymentEntry {
		public final double amount;
		public final int type;


		public PaymentEntry(double amount, int type) {
			this.amount = amount;
			this.type = type;
		}
	}

	/**
	 * A payment parsed from a success result; id is its Id in the result and ends up in the bank
	 * line's GENEXP5 reference.
	 */
	public final class PaymentRecord {
		public final int id;
		public final double amount;
		public final int type;


		public PaymentRecord(int id,double amount,int type) {
			this.id = id;
			this.amount = amount;
			this.type = type;
		}
	}

	/** The e-archive invoice's customer, read from CLCARD by loadCustomerInfo. */
	public static final class CustomerInfo {
		/**
		 * customerType is 0 for ISPERSCOMP 1 and 1 otherwise, as set by loadCustomerInfo.
		 */
		public short sendMod, isPerCurr, customerType, profileId;
		public String definition, firstName, familyName, email, countryCode, tckNo, taxNr, address, city, town, country;

		public short getProfileId() { return profileId; }
		/**
		 * Returns customerType under the name createInvoice writes to ISCOMP.
		 */
		public short getIsComp() { return customerType; }
		public short getIsPerCurr() { return isPerCurr; }
		public String getDefinition() { return definition; }
		public String getFirstName() { return firstName; }
		public String getFamilyName() { return familyName; }
		public String getEmail() { return email; }
		public String getCountryCode() { return countryCode; }
		public String getTckNo() { return tckNo; }
		public String getTaxNr() { return taxNr; }
		public String getAddress() { return address; }
		public String getCity() { return city; }
		public String getTown() { return town; }
		public String getCountry() { return country; }
	}

	/**
	 * One item's reference and on-hand quantity as shown by showNegativeStockDialog.
	 */
	public static final class StockLine {
		public final Integer itemRef;
		public final double onHand;


		public StockLine(Integer itemRef,double onHand) {
			this.itemRef = itemRef;
			this.onHand = onHand;
		}
	}
}
