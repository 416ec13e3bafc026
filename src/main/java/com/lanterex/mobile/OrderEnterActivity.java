/*
 * Runs the document entry screen. The header and lines live in the static session ledger, which
 * onCreate picks from the loader by docType and documentType. Every handler edits that same ledger
 * and then calls refreshList to recompute totals and redraw the list. Lines arrive through the
 * barcode field, the service dialog, and the discount, condition, campaign and order-transfer
 * menus, while a handler runnable writes them to a JSON snapshot every second. Saving uses paired
 * flags: the save menu marks each check required or done and starts server fetches for some
 * checks. Each fetch that passes sets its done flag and calls saveOrder again, which writes only
 * when no required check is pending; onDestroy then stops the snapshot, clears the ledger and acts
 * on the saved id.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.core.BarcodeReading;
import app.core.CodeLabel;
import app.core.ColumnSpec;
import app.core.DiscrepancyRow;
import app.core.ExpressionEvaluator;
import app.core.ItemFilter;
import app.core.Metrics;
import app.core.PriceResolver;
import app.core.RateEntry;
import app.core.SerializeStore;
import app.core.SessionInfo;
import app.core.AppSettings;
import app.handlers.ItemMatchPredicate;
import app.ledger.CardCollection;
import app.ledger.DbHolder;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.RecordField;
import app.ledger.Record;
import app.ledger.Records;
import app.ledger.Row;
import app.ledger.SimpleField;
import app.ui.AppUtils;
import app.ui.CloseDialogListener;
import app.ui.DeliveryType;
import app.ui.DiscountDialog;
import app.ui.VariantDialogCloseListener;
import app.ui.EqualityPredicate;
import app.ui.InvoiceProfile;
import app.ui.InvoiceType;
import app.ui.NoOpDialogListener;
import app.ui.ReportUtils;
import app.ui.ResultCallback;
import app.ui.StatusMessageUpdater;
import app.ui.StockSelectListener;
import app.ui.StringHelper;
import app.ui.VariantSelectListener;
import app.util.CollectionFilter;
import com.udojava.evalex.Expression;
import settings.PriceSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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

/**
 * Order entry screen. A scanned barcode either tops up an order-linked line, raises the quantity
 * of a matching line, opens the line form, or appends a new priced line to the shared session
 * document; totals and document-level discount lines are also handled here.
 * <p>
 * This screen enters a document whose kind is set by docType (ORFICHE, INVOICE or STFICHE) and
 * documentType. The save action chains many checks, and each failing one sets cancel and shows a toast.
 * It compares the entered lines against the pending order lines and checks stock before saving.
 * <p>
 * Leaving it can print the saved document, open a label screen and open a
 * payment screen for the saved document's net total.
 */
public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
    /**
     * Static and shared: every handler here reads and changes the same session ledger, so the
     * lines seen by the scan handler are the ones other code added. onCreate picks it from the
     * loader; onDestroy resets it and sets it to null.
     */
    public static DocumentPoster session;
    /**
     * Obtained in onCreate from BarposDatabase.getInstance. It answers local table queries and
     * also the work-value settings that turn checks on and off.
     */
    public BarposDatabase database;
    /**
     * Supplies the DocumentPoster for each document kind through getTable. It is closed and set to
     * null in onDestroy.
     */
    public DbHolder loader;
    public TabHost tabHost;
    public ListView lineList;
    public OrderLineAdapter lineAdapter;
    public TextView dateView;
    public EditText docNoField;
    public EditText description1Field;
    public EditText description2Field;
    public EditText description3Field;
    public EditText description4Field;
    public CheckBox riskCheck;
    public CheckBox paidCheck;
    public CheckBox despatchCheck;
    /**
     * Holds the invoice type, profile and delivery type that onCreate takes from the customer
     * card. The invoice-type spinner rewrites invoiceType, and the save step copies these codes
     * into EINVOICE and PROFILEID.
     */
    public PriceSettings invoiceOptions;
    /**
     * Built in onCreate once the work values can be read; showOverdueDetails and the save menu
     * read its thresholds.
     */
    public OverdueRule overdueRule;
    /**
     * Used as a currency holder, not a size. updateDiscountTotals sets width to the report rate,
     * height to net divided by that rate, count to the transaction currency id, x to the
     * transaction rate and y to net divided by that rate. The save menu writes these to
     * REPORTRATE, REPORTNET, TRCURR, TRRATE and TRNET.
     */
    public Metrics orderTotals;
    /**
     * Customer reference from the clcard_logicalref extra. It is used in every customer query and
     * passed on to the payment screens.
     */
    public int cardRef;
    /**
     * Payment plan reference set by the payment-plan spinner. It is also written to PAYDEFREF and
     * feeds price lookups, conditions and campaigns.
     */
    public int cardRef2;
    /**
     * Recipient account picked through CustomersActivity with request code 1; the save writes it
     * to RECVREF.
     */
    public Integer recvRef;
    public Integer customerRef;
    public Integer shipAddressRef;
    /**
     * Logical reference of the warehouse selected in spAmbar. Zero means nothing was selected, and
     * the save refuses it.
     */
    public int sourceWarehouse;
    /**
     * Logical reference chosen in spAmbarGiris; the save applies it only for documentType 25.
     */
    public int destWarehouse;
    /**
     * Reference of the stored document to open, from the FicheReference extra; it is used only
     * when loading.
     */
    public int ficheRef;
    /**
     * Stays null until saveOrder stores the saved document's id. onDestroy prints and offers
     * payment only when it is set.
     */
    public Integer ficheId;
    public int itemsRef;
    /**
     * lineReference, itemsRef and lineKind are set from the tapped row, then read by the context
     * menu handlers.
     */
    public int lineReference;
    public Integer lineKind;
    /**
     * Index of the tapped row. It stays -1 until a row is tapped, and onCreateContextMenu adds no
     * items while it is -1.
     */
    public int selectedIndex;
    /**
     * Currency chosen in the sp8 spinner. When it differs from the period's local type,
     * updateDiscountTotals also fills the transaction-currency totals.
     */
    public Integer currencyId;
    public String currencyCode;
    public String currency;
    public Short paymentType;
    /**
     * The document's TRCODE. It comes from the Trcode extra and, when editing, is reread from the
     * stored document; most rules below branch on it.
     */
    public Short documentType;
    /**
     * Table name from the DOC extra, one of ORFICHE, INVOICE or STFICHE. It also decides whether
     * ORFLINE or STLINE is the line table.
     */
    public String docType;
    /**
     * Settings key for the document number. onCreate builds it from docType, NUMERATOR and
     * documentType joined by underscores.
     */
    public String documentName;
    public String cyphCode;
    public String shippingAgent;
    public String invoiceTypeText;
    /**
     * Name of the JSON snapshot file that autoSaveTask writes and onDestroy deletes.
     */
    public String serializeFileName;
    public String searchText;
    /**
     * True when an existing document is opened for editing, from the Change extra. It stops the
     * snapshot task from writing and skips the back-press prompt.
     */
    public boolean loading;
    /**
     * Stays false until the payment-plan spinner fires once, so the selection made while the
     * screen is built does not reprice lines.
     */
    public boolean editable;
    /**
     * Set when the loaded document already has a transfer status of zero or more. It hides the
     * save item and turns most line-editing menus into no-ops.
     */
    public boolean confirmed;
    /**
     * Set by saveOrder after a successful save. onDestroy opens a payment screen only for a new
     * document that has this flag.
     */
    public boolean dirty;
    /**
     * Read from message 25 in onCreate. When true, a scanned barcode raises the amount of a line
     * with the same item and unit instead of adding a new line.
     */
    public boolean autoAddLine;
    public boolean saveRequested;
    /**
     * Counts the trading-group spinner callbacks so the first one, fired while the screen is
     * built, is not stored.
     */
    public int tradeGroupSelections;
    public int lineCount;
    /**
     * Line count at the last snapshot; the snapshot task writes only when the current count
     * differs from it.
     */
    public int orderLineCount;
    public int mode;
    public int lineIndex;
    public int rowCount;

	// Flags for order state: each check of the save chain is required or not, and done or not.
    public boolean clearanceCheckRequired;
    public boolean stockCheckRequired;
    public boolean pendingCheckRequired;
    public boolean overdueCheckRequired;
    public boolean clearanceCheckDone;
    public boolean stockCheckDone;
    public boolean pendingCheckDone;
    public boolean orderLinkCheckDone;
    public boolean overdueCheckDone;

    /**
     * Rows of the discrepancy table, cleared and refilled each time showDiscrepancies runs.
     */
    public final ArrayList<DiscrepancyRow> lines;
    /**
     * itemRows, discountRows and copiedLines are used only to colour list rows in
     * OrderLineAdapter, and onDestroy clears them.
     */
    public ArrayList itemRows;
    public ArrayList discountRows;
    public ArrayList copiedLines;
    /**
     * Stock references of serial or lot tracked lines whose linked amounts do not add up. It is
     * refilled on each save attempt.
     */
    public ArrayList unmatchedSerialLotItems;
    /**
     * Stock references whose price the last-sale-price action replaced; its size is reported in
     * the toast.
     */
    public ArrayList updatedPriceItems;
    /**
     * Created on the thread that constructs the activity, and runs autoSaveTask every second.
     */
    public final Handler handler;
    public final Runnable autoSaveTask;

	/**
	 * Sets every field to its starting value. orderLinkCheckDone starts true so saveOrder is not
	 * blocked unless showDiscrepancies clears it.
	 */
	public OrderEnterActivity() {
		Short zero = (short) 0;
		// Both references start at zero, so a recipient that was never picked is written to
		// RECVREF as 0.
		customerRef = recvRef = 0;
		editable = false;
		confirmed = false;
		selectedIndex = -1;
		currencyCode = "";
		lineCount = 0;
		cardRef2 = 0;
		mode = 0;
		lineIndex = 0;
		paymentType = zero;
		documentType = zero;
		docType = null;
		documentName = null;
		currency = null;
		dirty = false;
		lines = new ArrayList<DiscrepancyRow>();
		clearanceCheckRequired = false;
		stockCheckRequired = false;
		pendingCheckRequired = false;
		overdueCheckRequired = false;
		clearanceCheckDone = false;
		stockCheckDone = false;
		pendingCheckDone = false;
		orderLinkCheckDone = true;
		overdueCheckDone = false;
		autoAddLine = false;
		itemRows = null;
		discountRows = null;
		copiedLines = null;
		rowCount = 0;
		searchText = null;
		serializeFileName = null;
		ficheId = null;
		handler = new Handler();
		orderLineCount = 0;
		// Every second, stores the document lines as JSON whenever their count has changed.
		autoSaveTask = new Runnable() {
			@Override
			public final void run() {
				OrderEnterActivity activity = OrderEnterActivity.this;
				// Skips the write while an existing document is being edited or while the header
				// has no fields. It still reschedules itself at the end.
				if (!activity.loading && OrderEnterActivity.session.ledger.fields.size() != 0) {
					DocumentLines current = (DocumentLines) activity.getLines(OrderEnterActivity.session.ledger);
					// Writes only when the number of lines has changed. With 3 lines at the last
					// snapshot and 4 now, it writes and stores 4; changing a price on an existing
					// line writes nothing.
					if (current.rows.length != activity.orderLineCount) {
						JSONObject object = new JSONObject();
						JSONArray array = new JSONArray();
						try {
							// The header keys are written as 0 placeholders, because
							// restoreSerialized reads only LINES.
							object.put("CLIENTREF", 0);
							object.put("TRCODE", 0);
							object.put("GRPCODE", 0);
							for (Record line : ((DocumentLines) OrderEnterActivity.session.ledger
									.getField(activity.getLineTable()).getLines()).rows) {
								try {
									JSONObject lineObject = new JSONObject();
									// Each field is stored under its own name so restoreSerialized
									// can set the same fields back by key.
									for (RecordField field : (ArrayList<RecordField>) line.getFields()) {
										lineObject.put(field.getName(), field.getValue());
									}
									JSONArray transArray = new JSONArray();
									// Serial and lot rows are nested under their line's SLTRANS. A
									// row with no fields is written as an empty object.
									for (Record trans : ((DocumentLines) line.getField("SLTRANS").getLines()).rows) {
										JSONObject transObject = new JSONObject();
										if (trans.getFields().size() != 0) {
											for (RecordField field : (ArrayList<RecordField>) trans.getFields()) {
												transObject.put(field.getName(), field.getValue());
											}
										}
										transArray.put(transObject);
									}
									lineObject.put("SLTRANS", transArray);
									array.put(lineObject);
								} catch (JSONException e2) {
									// A JSON failure on one line leaves only that line out of the
									// snapshot.
									e2.printStackTrace();
								}
							}
							object.put("LINES", array);
							SerializeStore.getInstance();
							// The snapshot is keyed by serializeFileName, so each document overwrites only
							// its own stored copy.
							ReportUtils.writeTextFile("Serialize", activity.serializeFileName, object.toString(), true);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						// Updated after the write attempt even when building the JSON failed, so
						// the next write waits for another change in count.
						activity.orderLineCount = current.rows.length;
					}
				}
				// Re-posts itself every second; only removeCallbacks in onDestroy stops the cycle.
				activity.handler.postDelayed(activity.autoSaveTask, 1000L);
			}
		};
	}

	/**
	 * Starts the risk check. It copies the customer's risk row from the server table into
	 * TEMP_CLRNUMS, and the listener compares the net total with the available risk. A pass sets
	 * clearanceCheckDone and calls saveOrder again; a fail shows a toast and the save stays
	 * blocked.
	 */
	public final void loadClearanceNumbers() {
		StringBuilder sb = new StringBuilder("SELECT * FROM ");
		// appendDbName puts the company database name before the table name; cardRef is appended
		// as a number.
		database.appendDbName(sb, ".dbo.LG_FFF_DD_CLRNUMS WITH (NOLOCK) WHERE CLCARDREF = ");
		sb.append(cardRef);
		JsonFetchTask task = new JsonFetchTask(this, sb.toString(), "TEMP_CLRNUMS", true);
		// Runs on the shared thread pool, and the result comes back through the listener set
		// below.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		task.listener = new JsonFetchTask.ResultListener() {
			@Override public final void onResult(boolean res) {
				if (res) {
					// xx marks the save as blocked. It stays false when the row is missing or when
					// no risk type is switched on.
					boolean xx = false;
					try {
						Cursor cursor = database.runRawQuery("SELECT * FROM TEMP_CLRNUMS");
						if (cursor.moveToFirst()) {
							if (cursor.getShort(cursor.getColumnIndex("RISKTYPES1")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES2")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES3")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES7")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES4")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES5")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES6")) == 1 || cursor.getShort(cursor.getColumnIndex("RISKTYPES8")) == 1) {
								// The amount checked is the net total that calculateTotals wrote
								// into etNet, so the totals must be current before this runs.
								double risk = Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString());
								double limit = 0;
								double balance = 0;
								double total = 0;
								// RISKCTRLTYPE 0 combines every enabled risk type, subtracting
								// types 3 and 7 and adding the rest. Example: type 1 with limit
								// 1000, balance 0 and total 400, plus type 6 with limit 500 and
								// total 100, gives 1500 + 0 - 500 = 1000 available, so a net of
								// 1200 blocks.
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
									if (docType.contains("INVOICE")) {
										if (cursor.getShort(cursor.getColumnIndex("ACCRISKOVER")) == 2 && cursor.getShort(cursor.getColumnIndex("RISKTYPES1")) == 1) {
											limit = cursor.getDouble(cursor.getColumnIndex("ACCRISKLIMIT"));
											balance = cursor.getDouble(cursor.getColumnIndex("ACCRSKBLNCED"));
											total = cursor.getDouble(cursor.getColumnIndex("ACCRISKTOTAL"));
										}
									} else if (docType.contains("ORFICHE") && documentType == 1 && (cursor.getShort(cursor.getColumnIndex("ORDRISKOVER")) == 2 || cursor.getShort(cursor.getColumnIndex("ORDRISKOVERSUGG")) == 2)) {
										// STATUS 1 uses risk type 6 and STATUS 4 uses type 8;
										// onCreate sets STATUS to 1, 2 or 4 for a new order.
										Integer status = session.ledger.getField("STATUS").getIntValue();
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
						// Marks only this check done; saveOrder still waits for any other required
						// check that has not finished.
						clearanceCheckDone = true;
						saveOrder();
					} else AppUtils.showToast(OrderEnterActivity.this, "Cari Hesabın riski aşılmıştır, Gönderim yapılamaz !.. ");
				} else if (database.hasRight(HomeActivity.currentSalesman.code, 46)) {
						// offline: sending is allowed only with right 46
						clearanceCheckDone = true;
						saveOrder();
				} else AppUtils.showToast(OrderEnterActivity.this, "Risk kontrolü zorunludur, cihaz çevrimdışı !.. ");
			}
		};

	}

	/**
	 * Rebuilds condition discount lines. It first removes every line carrying a CONDITIONREF. Then
	 * each item line is tried against every active condition of the matching use type for today. A
	 * condition whose item, customer and payment-plan filters all match adds a discount line, with
	 * the percentage taken from the condition card's formula. It ends with refreshList, so the
	 * totals include the new lines.
	 */
	public final void applyConditions() {
		// Today's date at midnight, as text, bounds BEGDATE and ENDDATE in the query below.
		String yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		String sql = "";
		String date = yyyyMMdd + " 00:00:00";
		int useType;
		String code = "";
		String specode = "";
		String payCode = "";
		
		// useType is 3 for ORFICHE with documentType 1 and for other tables with documentType 6, 7
		// or 8; otherwise it is 1.
		if (docType.equals("ORFICHE")) {
			useType = 1;
			if (documentType == 1) {
				useType = 3;
			}
		} else {
			useType = 1;
			if (documentType == 7 || documentType == 8 || documentType==6) {
				useType = 3;
			}			
		}

		try {
			// Customer code and special code, plus the payment plan code of cardRef2. A failed
			// lookup leaves the value empty.
			HashMap<String, Object> hmCard = database.queryRowMap("SELECT * FROM CLCARD WHERE LOGICALREF=" + cardRef);
			code = hmCard.get("CODE").toString().trim();
			specode = hmCard.get("SPECODE").toString().trim();
			try {
				HashMap<String, Object> hmPayPlan = database.getPayPlan(cardRef2);
				payCode = hmPayPlan.get("CODE").toString().trim();
			} catch (Exception ex) {
				
			}
		
		} catch (Exception ex) {

		}

		DocumentLines dement = (DocumentLines) getLines(session.ledger);
		Record[] mk = dement.rows;

		/* CONDITION KOLONUNDA ÖNCEDEN UYGULANMIŞ SATIRLAR VARSA SİL AMACIMIZ. GERİSİN KOŞULLARI TEKRAR UYGULAYAÇAZ ZATEN */
		ArrayList<Record> noCondRows = new ArrayList<Record>();
		// Rows are gathered first and removed in a second loop, so the array being walked is not
		// changed while it is read.
		for (Record r : mk) {
			if (Records.getInt(r, "CONDITIONREF") != 0) {
				noCondRows.add(r);
			}
		}
		for (Record r : (ArrayList<Record>) noCondRows) {
			((DocumentLines) getLines(session.ledger)).remove(r);
		}
		// Fetches only active LINETYPE 1 conditions whose date range covers today, in LINENO_
		// order.
		sql = "SELECT * FROM ASCOND WHERE USETYPE=" + useType + " AND (LINETYPE=1) "
				+ " AND (BEGDATE <= '" + date + "') "
				+ " AND (ENDDATE >= '" + date + "') " + " AND (ACTIVE=1)" + " ORDER BY USETYPE, LINENO_";
		
		Cursor cursor = database.runRawQuery(sql);
		Boolean flag = false;

		if (cursor != null) {

			// The item lines are captured once, after the old condition lines were removed, so
			// condition lines added below are not scanned themselves.
			ArrayList<Record> itemLines = (ArrayList<Record>) CollectionFilter.filter(((DocumentLines) getLines(session.ledger)).rows, new ItemLineFilterD());

			for (Record r : itemLines) { /* Seçili Ürünleri Taranıyor. */

				Integer stockRef = r.getField("STOCKREF").getIntValue();
				HashMap<String, Object> hmItem = database.queryRowMap("SELECT * FROM ITEMS WHERE LOGICALREF=" + stockRef);

				String stockCode = StringHelper.getString(hmItem, "CODE");
				String stockSpecode = StringHelper.getString(hmItem, "SPECODE");

				// The cursor is rewound for every item line, so each line is tried against every
				// condition.
				if (cursor.moveToFirst()) {
					do {
						String[] falseCard = null;
						String[] falseItem = null;
						String[] listCodes = null;
						String[] specStockCodes = null;
						String[] specClCodes = null;
						
						String stCode = cursor.getString(cursor.getColumnIndex("STCODES"));
						String ciCode = cursor.getString(cursor.getColumnIndex("CICODES"));
						String payCodes = cursor.getString(cursor.getColumnIndex("PAYCODES"));
						
						// Tip is the separator of the item filter: semicolon for a list, tilde for
						// a range, ampersand, or a space when none is found. indexOf must be above
						// 0, so a separator in the first position is not detected.
						char Tip = ';';
						if (stCode.indexOf(";") > 0) {
							Tip = ';';
						} else if (stCode.indexOf("~") > 0) {
							Tip = '~';
						} else if (stCode.indexOf("&") > 0) {
							Tip = '&';	
						} else {
							Tip = ' ';
						}
						
						// Tip2 is picked the same way from the customer filter.
						char Tip2 = ';';
						if (ciCode.indexOf(";") > 0) {
							Tip2 = ';';
						} else if (ciCode.indexOf("~") > 0) {
							Tip2 = '~';
						} else if (ciCode.indexOf("&") > 0) {
							Tip2 = '&';
						} else {
							Tip2 = ' ';
						}

						// A customer filter such as CKOD[120;130] yields falseCard holding 120 and
						// 130. The brackets must not be the first character of the filter.
						if (ciCode.contains("CARIKOD") || ciCode.contains("CKOD") || ciCode.contains("CLCODE") || ciCode.contains("CLC")) {
							if (ciCode.indexOf("[") > 0 && ciCode.lastIndexOf("]") > 0) {
								falseCard = ciCode.substring(ciCode.indexOf("[") + 1, ciCode.lastIndexOf("]")).split(String.valueOf(Tip2));
							}
						}

						// Item code lists come from filters tagged MALKOD, MKOD, ITEMCODE or ITC,
						// split on Tip.
						if (stCode.contains("MALKOD") || stCode.contains("MKOD") || stCode.contains("ITEMCODE") ||
							stCode.contains("ITC")) {
							if (stCode.indexOf("[") > 0 && stCode.lastIndexOf("]") > 0) {
								falseItem = stCode.substring(stCode.indexOf("[") + 1, stCode.lastIndexOf("]")).split(String.valueOf(Tip));
							}
						}

						// Payment plan lists are split on semicolons only.
						if (payCodes.contains("OPL")) {
							if (payCodes.indexOf("[") > 0 && payCodes.lastIndexOf("]") > 0) {
								listCodes = payCodes.substring(payCodes.indexOf("[") + 1, payCodes.lastIndexOf("]")).split(";");
							}
						}

						// Item special code lists come from the tags MOKOD, MALOKOD, ITEMSPECODE
						// or ICSC.
						if (stCode.contains("MOKOD") || stCode.contains("MALOKOD") || stCode.contains("ITEMSPECODE") || stCode.contains("ICSC")) {
							if (stCode.indexOf("[") > 0 && stCode.lastIndexOf("]") > 0) {
								specStockCodes = stCode.substring(stCode.indexOf("[") + 1, stCode.lastIndexOf("]")).split(String.valueOf(Tip));

							}
						}
						
						if (ciCode.contains("COKOD") || ciCode.contains("") || ciCode.contains("CLNTSPECODE") || ciCode.contains("CCSC")) {
							if (ciCode.indexOf("[") > 0 && ciCode.lastIndexOf("]") > 0) {
								specClCodes = ciCode.substring(ciCode.indexOf("[") + 1, ciCode.lastIndexOf("]")).split(String.valueOf(Tip2));
							}
						}

						// An item filter of * or empty accepts every item. Otherwise the raw
						// filter with stars removed is tried first as a code prefix, then the
						// bracket lists are tried.
						if (!stCode.equals("*") && stCode.length() != 0) {

							if ((!stockCode.startsWith(stCode.replace("*", "")))) {
								
								boolean stcodeFlag = false;

								/** STOK TÜR KODLARI BURDA KONTROL EDİLECEK */
								if (falseItem != null) {
									if (Tip == ';' || Tip == ' ') {
										for (String itemCodes : falseItem) {
											if (stockCode.replace("*", "").startsWith(itemCodes.replace("*", ""))) {
												stcodeFlag = true;
												break;
											}
										}
									}
									// A range needs exactly two bounds and compares whole strings.
									// With MKOD[A~C] the code B1 passes and C5 fails, because C5
									// sorts after C.
									if (Tip == '~') {
										if (falseItem.length == 2) {
											if (stockCode.replace("*", "").compareTo(falseItem[0]) >= 0 
												&& stockCode.replace("*", "")
												.compareTo(falseItem[1]) <= 0) {
												
												stcodeFlag = true;
											}
										}
									}
								}
								
								boolean specStockCodeFlag = false;
								if (specStockCodes != null) {
									if (Tip == ';' || Tip == ' ') {
										for (String itemCodes : specStockCodes) {
											if (stockSpecode.replace("*", "").startsWith(itemCodes.replace("*", ""))) {
												specStockCodeFlag = true;
												break;
											}
										}
									}
									if (Tip == '~') {
										if (specStockCodes.length == 2) {
											if (stockSpecode.replace("*", "").compareTo(specStockCodes[0]) >= 0
												&& stockSpecode.replace("*", "")
												.compareTo(specStockCodes[1]) <= 0) {
												
												specStockCodeFlag = true;
											}
										}
									}
								}
								// The condition is skipped for this line when neither the item
								// code nor the item special code passed.
								if (!stcodeFlag && !specStockCodeFlag) {
									/** stok kodu gibi stok özel kodu da kıyaslanacak */
									continue;
								}
							}
						}
						// The customer code and special code are tested the same way against
						// falseCard and specClCodes.
						if (!ciCode.equals("*") && ciCode.length() != 0) {
							if ((!code.startsWith(ciCode.replace("*", "")))) {

								boolean clcodeFlag = false;
								if (falseCard != null) {
									if (Tip2 == ';' || Tip2 == ' ') {
										for (String cardCodes : falseCard) {
											if (code.replace("*", "").startsWith(cardCodes.replace("*", ""))) {
												clcodeFlag = true;
												break;
											}
										}
									}
									if (Tip2 == '~') {
										if (falseCard.length == 2) {
											if (code.replace("*", "").compareTo(falseCard[0]) >= 0 
												&& code.replace("*", "")
												.compareTo(falseCard[1]) <= 0) {
												clcodeFlag = true;
											}
										}
									}
								}


								boolean specClCodeFlag = false;
								if (specClCodes != null) {
									if (Tip2 == ';' || Tip2 == ' ') {
										for (String itemCodes : specClCodes) {
											if (specode.replace("*", "").startsWith(itemCodes.replace("*", ""))) {
												specClCodeFlag = true;
												break;
											}
										}
									}
									if (Tip2 == '~') {
										if (specClCodes.length == 2) {
											if (specode.replace("*", "").compareTo(specClCodes[0]) >= 0 
												&& specode.replace("*", "")
												.compareTo(specClCodes[1]) <= 0) {
												specClCodeFlag = true;
											}
										}
									}
								}
								if (!clcodeFlag && !specClCodeFlag) {								
									continue;
								}
							}
						}

						boolean paycodeFlag = false;

						// Payment plan filter: * or empty accepts any plan; otherwise the plan
						// code must start with one of the listed codes.
						if (!payCodes.equals("*") && payCodes.length() != 0) {

							if (!payCode.startsWith(payCodes.replace("*", ""))) {

								if (listCodes != null) {
									for (String itemCodes : listCodes) {
										if (payCode.replace("*", "").startsWith(itemCodes.replace("*", ""))) {
											paycodeFlag = true;
											break;
										}
									}
								}
								if (!paycodeFlag) {
									continue;
								}
							}
						}
						if (cursor.getShort(cursor.getColumnIndex("LINETYPE")) == 1) {

							// The discount formula is read from DECARDS using the condition's
							// CARDREF.
							String kosulText = database.queryString("DECARDS", "FORMULA", "LOGICALREF=?", new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("CARDREF")))}).toString();
							double totalRate = 0;
							try {
								// P1 to P4 are replaced by 1 and commas by dots before evaluation,
								// then the result is multiplied by 100. A formula P1*0,05 becomes
								// 1*0.05, giving 5 as the percentage.
								kosulText = kosulText.replace("P1", "1");
								kosulText = kosulText.replace("P2", "1");
								kosulText = kosulText.replace("P3", "1");
								kosulText = kosulText.replace("P4", "1");
								kosulText = kosulText.replace(",", ".");
								totalRate = AppUtils.evaluate(kosulText) * 100;
							} catch (Exception exx) {
								
								Log.e("Hata", "Koşul Formulu " + exx.getMessage());
								// A formula that fails to evaluate gives 0, and a zero rate adds
								// no line.
								totalRate = 0.0;
							}
							if (totalRate != 0) {

								try {
									/* SATIR EKLEME ZAMANI BASLA */
									int disStockRef = cursor.getInt(cursor.getColumnIndex("CARDREF"));

									// The new line goes after the item line, or after its last
									// child when it already has children, so an item's discount
									// lines stay grouped under it. CONDITIONREF is set on the new
									// line so the next run removes it first.
									Integer addRowIndex = ((DocumentLines) session.ledger.getField(getLineTable()).getLines()).indexOfRef(r.getField("LOGICALREF").getIntValue());
									Integer childRow = ((DocumentLines) session.ledger.getField(getLineTable()).getLines()).lastChildIndex(r.getField("LOGICALREF").getIntValue());
									/* CHILD VAR MI YOK MU? BAK BAKALIM EEE */

									if (childRow != null) {
										
										addRowIndex = childRow;
									}

									// insertRow is given insertAfterPos + 1 and the fields are
									// then written at index insertAfterPos, the same pairing
									// applyCampaigns uses. With the item at index 2 and no child
									// lines, the fields are written to index 3.
									Integer insertAfterPos = addRowIndex + 1;

									((DocumentLines) session.ledger.getField(getLineTable()).getLines()).insertRow(insertAfterPos + 1);
									((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRow(insertAfterPos).getField("STOCKREF").setValue(disStockRef);
									((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRow(insertAfterPos).getField("CALCTYPE").setValue(2);
									((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRow(insertAfterPos).getField("LINETYPE").setValue(2);
									((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRow(insertAfterPos).getField("DISCPER").setValue(totalRate);
									((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRow(insertAfterPos).getField("PARENTLNREF").setValue(r.getField("LOGICALREF").getIntValue());
									((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRow(insertAfterPos).getField("CONDITIONREF").setValue(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));
									/* CHILD SATIRI EKLENDİ */
									flag = true;
								} catch (Exception ex) {
									
									// A failed insert is only logged; the remaining conditions and
									// lines are still tried.
									ex.printStackTrace();
								}
							}
						}
					} while (cursor.moveToNext());
				}
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		// The toast appears only when at least one line was added, but the list is refreshed
		// either way.
		if (flag) {
			AppUtils.showToast(this, "Satış Koşulları Uygulandı !..");
		}
		/** LİSTELE */
		refreshList();
	}

    /**
     * Prepares the totals tab: rate fields, exchange-type radio buttons and the transaction
     * currency spinner. For a new document it fills the report currency and today's rate. For a
     * loaded one it copies the stored rates, nets and exchange types back into the fields. It
     * reads the date from textTarih, so onCreate must fill that first.
     */
    public final void initForm() {
        ((EditText) findViewById(R.id.et27)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Done in the report-rate field recomputes the converted totals.
                // Returning false keeps the keyboard's own handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateDiscountTotals();
                }
                return false;
            }
        });
        ((EditText) findViewById(R.id.et28)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateDiscountTotals();
                }
                return false;
            }
        });

        ((EditText) findViewById(R.id.et30)).setEnabled(false);
        ((EditText) findViewById(R.id.et29)).setEnabled(false);

        // All totals start at zero until updateDiscountTotals runs.
        orderTotals = new Metrics();
        orderTotals.count = 0;
        orderTotals.x = 0.0;
        orderTotals.y = 0.0;
        orderTotals.width = 0.0;
        orderTotals.height = 0.0;

        ((RadioButton) findViewById(R.id.rbgenel1)).setChecked(false);
        ((RadioButton) findViewById(R.id.rbgenel2)).setChecked(true);
        ((RadioButton) findViewById(R.id.rbgenel3)).setChecked(false);

        ((RadioButton) findViewById(R.id.rbline1)).setChecked(true);
        ((RadioButton) findViewById(R.id.rbline2)).setChecked(false);
        ((RadioButton) findViewById(R.id.rbline3)).setChecked(false);

        ((EditText) findViewById(R.id.et26)).setEnabled(false);

        // reportCurrency becomes 1 when the period's PERREPCURR is 160 or 53; the report-rate
        // input and two radio buttons are then disabled.
        int reportCurrency = 2;
        BarposDatabase db = database;
        Short perrepCurr = db.queryShort("L_CAPIPERIOD", "PERREPCURR", "NR=? AND FIRMNR=?", new String[]{String.valueOf(db.getActivePeriodNr()), String.valueOf(db.getFirmNumber())});
        if (perrepCurr.shortValue() == 160 || perrepCurr.shortValue() == 53) {
            reportCurrency = 1;
        }
        if (reportCurrency == 1) {
            ((EditText) findViewById(R.id.et27)).setEnabled(false);
            ((EditText) findViewById(R.id.et30)).setEnabled(false);

            ((RadioButton) findViewById(R.id.rbgenel1)).setEnabled(false);
            ((RadioButton) findViewById(R.id.rbline2)).setEnabled(false);
            ((RadioButton) findViewById(R.id.rbgenel2)).setChecked(true);
            ((EditText) findViewById(R.id.et29)).setEnabled(false);
        }

        Spinner currencySpinner = findViewById(R.id.sp8);
        // getWarehouseList with type 8 fills the currency list as CodeLabel items, whose code is
        // the currency id.
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, database.getWarehouseList(8, HomeActivity.currentSalesman.userId));
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(arrayAdapter);

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Choosing a currency fetches its rate for the date shown in textTarih into et28.
                // A date that does not parse as dd/MM/yyyy leaves et28 unchanged.
                currencyId = ((CodeLabel) adapterView.getAdapter().getItem(i)).code;
                try {
                    ((EditText) findViewById(R.id.et28)).setText(String.valueOf(database.getExchangeRate(currencyId, new SimpleDateFormat("dd/MM/yyyy").parse(((TextView) findViewById(R.id.textTarih)).getText().toString().trim()))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ((EditText) findViewById(R.id.et28)).setEnabled(false);
                ((EditText) findViewById(R.id.et29)).setEnabled(false);
                // The transaction rate and net fields stay editable only for a currency other than
                // the period's local one.
                if (database.getPeriodLocalType() != currencyId.intValue()) {
                    ((EditText) findViewById(R.id.et28)).setEnabled(true);
                    ((EditText) findViewById(R.id.et29)).setEnabled(true);
                }
                updateDiscountTotals();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // New document: a fetched rate of 0 is shown as 1.0, the net field starts at 0.0, and the
        // spinner is moved to the item whose label equals the local currency code.
        if (!loading) {
            ((EditText) findViewById(R.id.et26)).setText(database.getCurrencyCode(database.getPeriodRepCurrency()));
            try {
                BarposDatabase db2 = database;
                Double exchangeRate = db2.getExchangeRate(db2.getPeriodRepCurrency(), new SimpleDateFormat("dd/MM/yyyy").parse(((TextView) findViewById(R.id.textTarih)).getText().toString().trim()));
                if (exchangeRate == 0.0){
                    exchangeRate = 1.0;
                }
                ((EditText) findViewById(R.id.et27)).setText(String.valueOf(exchangeRate));
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
            ((EditText) findViewById(R.id.et30)).setText("0.0");
            for (int i = 0; i < arrayAdapter.getCount(); i++) {
                BarposDatabase dbLocal = database;
                String localCurrency = dbLocal.getCurrencyCode(dbLocal.getPeriodLocalType());
                if (((CodeLabel) arrayAdapter.getItem(i)).label.equals(localCurrency)) {
                    currencySpinner.setSelection(i);
                    return;
                }
            }
            return;
        }
        // Loaded document: rates, nets and exchange types come from the header. TRCURR 0 is
        // matched against the label TL, and any other value against its currency code.
        try {
            ((EditText) findViewById(R.id.et26)).setText(database.getCurrencyCode(database.getPeriodRepCurrency()));
            ((EditText) findViewById(R.id.et27)).setText(String.valueOf(session.ledger.getField("REPORTRATE").getDoubleValue()));
            ((EditText) findViewById(R.id.et30)).setText(String.valueOf(session.ledger.getField("REPORTNET").getDoubleValue()));
            for (int i2 = 0; i2 < arrayAdapter.getCount(); i2++) {
                String tRCurrency = session.ledger.getField("TRCURR").getIntValue().equals(0) ? "TL" : database.getCurrencyCode(session.ledger.getField("TRCURR").getIntValue());
                if (((CodeLabel) arrayAdapter.getItem(i2)).label.equals(tRCurrency)) {
                    currencySpinner.setSelection(i2);
                    break;
                }
            }
            ((EditText) findViewById(R.id.et28)).setText(String.valueOf(session.ledger.getField("TRRATE").getDoubleValue()));
            ((EditText) findViewById(R.id.et29)).setText(String.valueOf(session.ledger.getField("TRNET").getDoubleValue()));
            // GENEXCTYP 0 and 1 both check the first button. Because the save menu writes 1 for
            // that button, a stored 0 becomes 1 after the next save.
            if (session.ledger.getField("GENEXCTYP").getIntValue().equals(1) || session.ledger.getField("GENEXCTYP").getIntValue().equals(0)) {
                ((RadioButton) findViewById(R.id.rbgenel1)).setChecked(true);
            } else if (session.ledger.getField("GENEXCTYP").getIntValue().equals(2)) {
                ((RadioButton) findViewById(R.id.rbgenel2)).setChecked(true);
            } else if (session.ledger.getField("GENEXCTYP").getIntValue().equals(3)) {
                ((RadioButton) findViewById(R.id.rbgenel3)).setChecked(true);
            }
            // LINEEXCTYP 0, 1 and 2 map to the three line buttons in order.
            if (session.ledger.getField("LINEEXCTYP").getIntValue().equals(0)) {
                ((RadioButton) findViewById(R.id.rbline1)).setChecked(true);
            } else if (session.ledger.getField("LINEEXCTYP").getIntValue().equals(1)) {
                ((RadioButton) findViewById(R.id.rbline2)).setChecked(true);
            } else if (session.ledger.getField("LINEEXCTYP").getIntValue().equals(2)) {
                ((RadioButton) findViewById(R.id.rbline3)).setChecked(true);
            }
        } catch (Exception ignored){

        }
    }

    /**
     * Starts the overdue check. It copies the customer's open payment rows from the server into
     * TEMP_PAYTRANS, uses up the SIGN 1 total against SIGN 0 rows in date order, and lists what
     * remains with its days to due date. When a rule in overdueRule fires, it shows the rows in a
     * table with a toast; otherwise it sets overdueCheckDone and calls saveOrder. A failed fetch
     * does nothing, so the save stays blocked.
     */
    public final void showOverdueDetails() {
        List columns = new ArrayList();
        // Column keys col1 to col7 are the JSON keys of each row. col3 holds days and col5 the
        // formatted amount, which the average below parses back.
        columns.add(new ColumnSpec("Vade Tarihi", "col1", 120, false, ""));
        columns.add(new ColumnSpec("İşlem Tarihi", "col2", 120, false, ""));
        columns.add(new ColumnSpec("Gün", "col3", 150, false, ""));
        columns.add(new ColumnSpec("İşlem Türü", "col4", 130, false, ""));
        columns.add(new ColumnSpec("Tutar", "col5", 130, true, ""));
        columns.add(new ColumnSpec("Bakiye", "col6", 220, true, ""));
        columns.add(new ColumnSpec("Açıklama", "col7", 220, false, ""));
        StringBuilder builder = new StringBuilder("SELECT LOGICALREF, CARDREF, DATE_, MODULENR, SIGN, TRCODE, PROCDATE, TOTAL, TRCURR, TRRATE, REPORTRATE,CLOSINGRATE FROM ");
        database.appendDbName(builder, ".dbo.LG_FFF_DD_PAYTRANS WHERE (CARDREF=");
        // Fetches only rows that are not paid, not paid in cash and not cancelled, SIGN 1 first
        // and then by date.
        String sql = builder.append(this.cardRef).append(") AND (PAID=0) AND (PAIDINCASH=0) AND (CANCELLED=0) ORDER BY SIGN DESC, DATE_").toString();
        JsonFetchTask jsonFetchTask = new JsonFetchTask(this, sql, "TEMP_PAYTRANS", true);
        jsonFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        jsonFetchTask.listener = new JsonFetchTask.ResultListener() {
            @Override
            public final void onResult(boolean exists) {
                double borc = 0.0;
                double toplamBakiye = 0.0;
                if (exists) {
                    JSONArray jSONArray = new JSONArray();
                    try {
                        // Sum of SIGN 1 rows in local terms: TOTAL as is for TRCURR 0, and TOTAL
                        // times TRRATE otherwise. A failed query leaves it at 0.
                        Cursor query = database.runRawQuery("SELECT SUM(CASE WHEN TRCURR = 0 THEN TOTAL WHEN TRCURR >= 1 THEN TOTAL*TRRATE END) AS TOTAL FROM TEMP_PAYTRANS WHERE (SIGN=1)");
                        if (query.moveToFirst()) {
                            borc = query.getDouble((query.getColumnIndex("TOTAL")));
                        }
                        query.close();
                    } catch (Exception ignored) {
                        borc = 0.0;
                    }
                    double totall = 0.0;
                    boolean overdue = false;
                    try {
                        // When message 65 contains 0, the SIGN 0 rows are ordered by PROCDATE
                        // instead of DATE_, which changes which rows the SIGN 1 sum covers.
                        String order = "ORDER BY DATE_";
                        try {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("message_num1", 65);
                            if (database.getMessageText(params).contains("0")) {
                                order = "ORDER BY PROCDATE";
                            }
                        } catch (Exception ignored){

                        }
                        Cursor alacak = database.runRawQuery("SELECT CARDREF, DATE_, MODULENR, SIGN, TRCODE, PROCDATE, TRCURR, TRRATE, REPORTRATE,CLOSINGRATE,CASE WHEN TRCURR = 0 THEN TOTAL WHEN TRCURR >= 1 THEN TOTAL*TRRATE END AS TOTAL FROM TEMP_PAYTRANS WHERE (SIGN=0) " + order);
                        if (alacak.moveToFirst()) {
                            String belgeTuru = "";
                            while (true) {
                                double total = alacak.getDouble((alacak.getColumnIndex("TOTAL")));
                                // Credits are consumed by the oldest debits first; only what stays open is listed
                                boolean paidOff = borc >= total;
                                // Example: a SIGN 1 sum of 150 against rows of 100, 80 and 60
                                // skips the first (50 left), lists the second as 30 and the third
                                // as 60, for a running balance of 90.
                                if (paidOff) {
                                    borc -= total;
                                } else if (borc > 0.0 && borc < total) {
                                    total -= borc;
                                    borc = 0.0;
                                }
                                if (!paidOff) {
                                    String aciklama = "";
                                    short sNumber = alacak.getShort((alacak.getColumnIndex("MODULENR")));
                                    if (sNumber == 5) {
                                        short tRCodeShort = alacak.getShort((alacak.getColumnIndex("TRCODE")));
                                        if (tRCodeShort == 14) {
                                            belgeTuru = "Açılış İşlemi";
                                            aciklama = "Önceki Dönemden Devir";
                                        } else if (tRCodeShort == 3) {
                                            belgeTuru = "Borç Dekontu";
                                        }
                                    }
                                    if (alacak.getShort((alacak.getColumnIndex("MODULENR"))) == 4) {
                                        short tRCodeShort2 = alacak.getShort((alacak.getColumnIndex("TRCODE")));
                                        if (tRCodeShort2 == 7) {
                                            belgeTuru = "Perakende Satış Faturası";
                                        } else if (tRCodeShort2 == 8) {
                                            belgeTuru = "Toptan Satış Faturası";
                                        } else if (tRCodeShort2 == 9) {
                                            belgeTuru = "Verilen Hizmet Faturası";
                                        }
                                    }
                                    Date date2 = new Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(alacak.getString(alacak.getColumnIndex("DATE_"))).getTime());
                                    Date date3 = new Date();
                                    // Whole days from now to DATE_, negative once the date has
                                    // passed; a row dated 40 days ago gives -40.
                                    long time = (date2.getTime() - date3.getTime()) / 86400000;
                                    toplamBakiye += total;
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put(((ColumnSpec) columns.get(0)).key, BarposDatabase.formatDate(alacak.getString((alacak.getColumnIndex("DATE_"))), 1, 2).substring(0, 10));
                                        jsonObject.put(((ColumnSpec) columns.get(1)).key, BarposDatabase.formatDate(alacak.getString((alacak.getColumnIndex("PROCDATE"))), 1, 2).substring(0, 10));
                                        jsonObject.put(((ColumnSpec) columns.get(2)).key, time);
                                        jsonObject.put(((ColumnSpec) columns.get(3)).key, belgeTuru);
                                        jsonObject.put(((ColumnSpec) columns.get(4)).key, ReportUtils.formatMoney(Double.valueOf(total)));
                                        jsonObject.put(((ColumnSpec) columns.get(5)).key, ReportUtils.formatMoney(Double.valueOf(toplamBakiye)) + " (B)");
                                        jsonObject.put(((ColumnSpec) columns.get(6)).key, aciklama);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jSONArray.put(jsonObject);
                                    // Rule code 0 flags overdue when a listed row is at least
                                    // quantity days past due and the running balance has reached
                                    // the discount amount. A quantity of 0 switches the rule off.
                                    if (overdueRule.quantity != 0 && overdueRule.code == 0 && time < 0 && time * -1 >= overdueRule.quantity && toplamBakiye >= overdueRule.discount) {
                                        overdue = true;
                                    }
                                    // Work value 64 adds a second rule based on PROCDATE months.
                                    // Field 2 of Calendar is MONTH, counted from 0, hence the +1.
                                    if (database.getWorkValue(64).contains("EVET")) {
                                        Calendar instance = Calendar.getInstance();
                                        Date trDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(alacak.getString(alacak.getColumnIndex("PROCDATE")));
                                        instance.setTime(trDateTime);
                                        int month = instance.get(2) + 1;
                                        int thisMonth = Calendar.getInstance().get(2) + 1;
                                        // Only the month is compared, not the year. PROCDATE in
                                        // March against June differs by 3 and is added to totall,
                                        // while May against June is not. Once totall reaches the
                                        // discount amount, level becomes 1 and the document is
                                        // flagged.
                                        if (month != thisMonth && Math.abs(month - thisMonth) > 1) {
                                            totall += total;
                                        }
                                        if (month != thisMonth && Math.abs(month - thisMonth) > 1 && totall >= overdueRule.discount) {
                                            overdueRule.level = 1;
                                            overdue = true;
                                        }
                                    }
                                }
                                if (!alacak.moveToNext()) {
                                    break;
                                }
                            }
                        }
                        alacak.close();
                        if (toplamBakiye != 0.0) {
                            // Days weighted by the open amount of each row
                            double averageDays = 0.0;
                            try {
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    // col5 is parsed back from its formatted text: the no-break
                                    // space is dropped, dots are removed and the comma becomes the
                                    // decimal point, so 1.234,50 becomes 1234.50. Rows at -40 days
                                    // for 60 and -10 days for 30 give (-2400 - 300) / 90 = -30.
                                    averageDays += (Double.valueOf(jSONArray.getJSONObject(i).getString("col3").trim()) * Double.valueOf(jSONArray.getJSONObject(i).getString("col5").replace(String.valueOf((char) 160), "").trim().replace(".", "").replace(',', '.'))) / toplamBakiye;
                                }
                            } catch (Exception exception) {

                            }
                            // Rule code 1 uses the weighted average. With quantity 30, the -30
                            // above flags overdue once the balance of 90 reaches the discount
                            // amount.
                            if (overdueRule.quantity != 0 && overdueRule.code == 1 && averageDays < 0.0 && averageDays * -1.0 >= overdueRule.quantity && toplamBakiye >= overdueRule.discount) {
                                overdue = true;
                            }
                        }
                    } catch (Exception ignored) {

                    }
                    // No rule fired, so the check is done and saveOrder tries again. An exception
                    // anywhere above also ends up here, with whatever overdue value had been
                    // reached.
                    if (!overdue) {
                        overdueCheckDone = true;
                        saveOrder();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderEnterActivity.this);
                    builder.setTitle("Vade Aşım Detayı");
                    ScrollView scrollView = new ScrollView(OrderEnterActivity.this);
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(OrderEnterActivity.this);
                    TableLayout tableLayout = new TableLayout(OrderEnterActivity.this);
                    TableRow tableRow = new TableRow(OrderEnterActivity.this);
                    tableRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                    tableRow.setBackgroundColor(Color.LTGRAY);
                    TableRow.LayoutParams cellParams = new TableRow.LayoutParams(-1, -2, 1.0F);
                    for (int i2 = 0; i2 < columns.size(); i2++) {
                        TextView textView = new TextView(OrderEnterActivity.this);
                        textView.setText(((ColumnSpec) columns.get(i2)).title + " ");
                        textView.setTextColor(-1);
                        textView.setLayoutParams(cellParams);
                        tableRow.addView(textView);
                    }
                    tableLayout.addView(tableRow);
                    // Rows alternate between dark grey and black, starting with dark grey.
                    int color = Color.BLACK;
                    try {
                        int i3 = 0;
                        while (i3 < jSONArray.length()) {
                            TableRow tableRow2 = new TableRow(OrderEnterActivity.this);
                            if (color == Color.BLACK) {
                                color = Color.DKGRAY;
                                tableRow2.setBackgroundColor(Color.DKGRAY);
                            } else {
                                color = Color.BLACK;
                                tableRow2.setBackgroundColor(Color.BLACK);
                            }
                            for (int i4 = 0; i4 < columns.size(); i4++) {
                                TextView textView2 = new TextView(OrderEnterActivity.this);
                                textView2.setText(jSONArray.getJSONObject(i3).getString(((ColumnSpec) columns.get(i4)).key) + " ");
                                textView2.setTextColor(-1);
                                textView2.setLayoutParams(cellParams);
                                tableRow2.addView(textView2);
                            }
                            tableLayout.addView(tableRow2);
                            i3++;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    horizontalScrollView.addView(tableLayout);
                    scrollView.addView(horizontalScrollView);
                    builder.setView(scrollView);
                    builder.setNegativeButton("Kapat", new NoOpDialogListener());
                    builder.create().show();
                    // level is set to 1 only by the month rule. The save stays blocked because
                    // overdueCheckDone is not set.
                    AppUtils.showToast(OrderEnterActivity.this,
                            overdueRule.level == 1 ? "Eski tarihli faturalar var, kayıt yapılamaz." : "Vade aşımı faturalar var, kayıt yapılamaz.");
                }
            }
        };
    }

	/**
	 * ResultCallback entry. A null result is ignored; anything else goes to addDiscountLines,
	 * which expects a list of RateEntry.
	 */
	@Override
	public final void onResult(Object result) {
		if (result == null) {
			return;
		}
		this.addDiscountLines(result);
	}

	/**
	 * Recomputes totals through calculateTotals before the adapter is notified, so etNet, which
	 * several checks read, already matches the redrawn list.
	 */
	public final void refreshList() {
		this.calculateTotals();
		this.lineAdapter.notifyDataSetChanged();
		this.lineList.post(new Runnable() {
			@Override
			public final void run() {
				// Scrolls to the last line, so a line just added is in view.
				lineList.setSelection(lineAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * Builds the order-transfer dialog. The user searches order documents by number range or date
	 * range, and SearchClickListener fills the table. Aktar takes the checked rows, copies
	 * salesman and payment plan from the first row into the header, and fetches those orders'
	 * unshipped lines into ORFLINE_TEMPS for OfflineTempsSyncListener. drivingPosition is the
	 * transfer type chosen in the options menu.
	 */
	public final void showValidationDialog(String drivingPosition) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	final String drivingPosition2 = drivingPosition;
	final TableLayout layout = new TableLayout(this);
		final CheckBox numputlayout = new CheckBox(this);
		dialogBuilder.setTitle(drivingPosition2 == "1" ? "Kontrollü MalÇıkış" : "Kontrollü MalKabul");
		final LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(layoutParams);
		
		// This box is hidden and always checked; its state is passed to OfflineTempsSyncListener
		// as isChecked.
		numputlayout.setVisibility(View.INVISIBLE);
		numputlayout.setHint("Kontrollü");
		numputlayout.setChecked(true);
		numputlayout.setInputType(InputType.TYPE_CLASS_NUMBER);
        numputlayout.setLayoutParams (
            new LayoutParams(
                LayoutParams.FILL_PARENT, 
                LayoutParams.WRAP_CONTENT
                )
            );
        numputlayout.setOnClickListener(new OnClickListener() {
        	public void onClick(View view){
        	}
        });
        final LinearLayout layout1 = new LinearLayout(this);
        final LinearLayout layout2 = new LinearLayout(this);
		LinearLayout linearLayout2 = new LinearLayout(this);
		linearLayout2.setLayoutParams(layoutParams);
		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		RadioButton checkBox = new RadioButton(this);
		checkBox.setId(1);
		checkBox.setChecked(true);
		checkBox.setText("Numaraya Göre");
		// The two radio buttons swap which of the number and date panels is visible; the date
		// panel starts hidden.
		checkBox.setOnClickListener(new ToggleVisibilityClickListener(layout2, layout1));
		radioGroup.addView(checkBox);
		RadioButton radioBox2 = new RadioButton(this);
		radioBox2.setId(2);
		radioBox2.setText("Tarihe Göre");
		radioBox2.setOnClickListener(new ShowLayoutClickListener(layout2, layout1));
		radioGroup.addView(radioBox2);

		linearLayout2.addView(radioGroup);
		linearLayout.addView(linearLayout2);
		
		final EditText editText = new EditText(this);
		TextView textView = new TextView(this);
		textView.setText("Numaralar");
		layout1.addView(textView);
		EditText editText2 = new EditText(this);
		editText2.setHint("Başlangıç");
		// The start and end number fields are linked through CopyOnEnterKeyListener and
		// CopyOnFocusListener.
		editText2.setOnKeyListener(new CopyOnEnterKeyListener(editText, editText2));
		layout1.addView(editText2);
		final EditText editText5 = editText2;
		editText.setHint("Bitiş");
		editText.setOnFocusChangeListener(new CopyOnFocusListener(editText, editText2));
		layout1.addView(editText);
		linearLayout.addView(layout1);

		final Calendar calendar = Calendar.getInstance();
		// Single-element arrays let the anonymous listeners read the starting date; both pickers
		// open on today.
		final int[] year = { calendar.get(Calendar.YEAR) };
		final int[] month = { calendar.get(Calendar.MONTH) };
		final int[] day = { calendar.get(Calendar.DAY_OF_MONTH) };
		layout2.setVisibility(View.GONE);
		TextView text1 = new TextView(this);
		text1.setText("Tarihler");
		layout2.addView(text1);
		final EditText startDate = new EditText(this);
		startDate.setHint("Başlangıç");
		startDate.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
		OnTouchListener onTouchListener = new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				// The picker opens on touch-down and writes the chosen day as dd/MM/yyyy, adding
				// one to the month because DatePicker months start at 0.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					new DatePickerDialog(OrderEnterActivity.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int month, int day) {
					startDate.setText(ReportUtils.padLeft(2, String.valueOf(day)) + "/" + ReportUtils.padLeft(2, String.valueOf(month + 1)) + "/" + year);
						}
					}, year[0], month[0] , day[0] ).show();
				}
				// Returning false lets the field handle the touch as usual.
				return false;
			}
		};
startDate.setOnTouchListener(onTouchListener);
startDate.setOnClickListener(new OnClickListener(){
	public void onClick(View view){
	}
});
		layout2.addView(startDate);
		final EditText editText7 = new EditText(this);
		editText7.setHint("Bitiş");
		editText7.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()));
		editText7.setOnTouchListener(
				new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
									new DatePickerDialog(OrderEnterActivity.this, new DatePickerDialog.OnDateSetListener() {
										public void onDateSet(DatePicker view, int year, int month, int day) {
									editText7.setText(ReportUtils.padLeft(2, String.valueOf(day)) + "/" + ReportUtils.padLeft(2, String.valueOf(month + 1)) + "/" + year);
										}
									}, year[0], month[0] , day[0] ).show();
						}
						return false;
					}
				});
editText7.setOnClickListener(new OnClickListener(){
	public void onClick(View view){
	}
});
		layout2.addView(editText7);
		linearLayout.addView(layout2);

		Button rootButton = new Button(this);
		rootButton.setText("Sorgula");
		// Sorgula hands every input and the result table to SearchClickListener, which fills
		// layout.
		rootButton.setOnClickListener(new SearchClickListener(this, radioGroup, editText5, editText, startDate, editText7, layout, drivingPosition2));
		linearLayout.addView(rootButton);

		linearLayout.addView(numputlayout);
		linearLayout.addView(layout);
		dialogBuilder.setView(linearLayout);
		
		dialogBuilder.setPositiveButton("Aktar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int xx) {

				int childIndex = 0;
				boolean headerRead = false;
				String str1 = "";
				// Walks the result table. The first TableRow is read once as the header row.
				while (childIndex < layout.getChildCount()) {
					View firstRow23 = layout.getChildAt(childIndex);
					if (firstRow23 instanceof TableRow) {
						TableRow firstRow = (TableRow)  firstRow23;
						// The first row carries the salesman and payment plan of the document
						if (!headerRead) {
							int[] flds = {0,0,0};
							// Cells 0, 4 and 5 of that row must hold integer text, or
							// Integer.valueOf throws. Cells 4 and 5 go to SALESMANREF and
							// PAYDEFREF.
							flds[0] = Integer.valueOf(((TextView) firstRow.getChildAt(0)).getText().toString().trim());
							flds[1] = Integer.valueOf(((TextView) firstRow.getChildAt(4)).getText().toString().trim());
							flds[2] = Integer.valueOf(((TextView) firstRow.getChildAt(5)).getText().toString().trim());
							
							session.ledger.getField("SALESMANREF").setValue(flds[1]);
							session.ledger.getField("PAYDEFREF").setValue(flds[2]);
							headerRead = true;
						}
						
					
						// Each checked box in a row adds that row's first cell and a comma, so
						// rows with 101 and 205 ticked give 101,205, with a trailing comma.
						for (int cellIndex = 0; cellIndex < firstRow.getChildCount(); ++cellIndex) {
							View firstRow24 = firstRow.getChildAt(cellIndex);
							if (firstRow24 instanceof CheckBox) {
								if (((CheckBox) firstRow24).isChecked()) {
									str1 = StringHelper.builder(str1)
											.append(((TextView)firstRow.getChildAt(0))
											.getText().toString().trim())
											.append(",").toString();
								}
							}
						}

					}
					++childIndex;
				}
				if (str1.length() > 0) {
					final ActivityRef activityRef = new ActivityRef(OrderEnterActivity.this);
					// 44 is the character code of a comma, so the trailing comma is cut and
					// 101,205 is left for the IN list.
					String str3 = str1.substring(0, str1.lastIndexOf(44));
						final Boolean isChecked = Boolean.valueOf(numputlayout.isChecked());
					StringBuilder sb = new StringBuilder(
							"SELECT ITEMS.CODE, ITEMS.NAME, ITEMS.TRACKTYPE, ITEMS.CANCONFIGURE, UNITSETL.CODE AS UNITLCODE, OTRNS.LOGICALREF,")
							.append("OTRNS.ORDFICHEREF, OTRNS.STOCKREF, OTRNS.LINETYPE,")
							.append("OTRNS.GLOBTRANS,OTRNS.AMOUNT,OTRNS.PRICE,OTRNS.TOTAL,OTRNS.SHIPPEDAMOUNT,OTRNS.DISCPER, OTRNS.AMOUNT - OTRNS.SHIPPEDAMOUNT AS WAIT,")
							.append("OTRNS.VAT, OTRNS.UOMREF,OTRNS.USREF,OTRNS.UINFO1,OTRNS.UINFO2,OTRNS.PRCURR, OTRNS.PRPRICE, OTRNS.VARIANTREF, OTRNS.VATINC, OTRNS.PARENTLNREF, OTRNS.SPECODE, OTRNS.SPECODE2, OTRNS.DELVRYCODE ")
							.append("FROM ");
					// Fetches only order lines with AMOUNT above SHIPPEDAMOUNT, with WAIT as the
					// remaining amount. Other code reads WAIT from ORFLINE_TEMPS to cap and
					// compare scanned amounts.
					OrderEnterActivity.this.database.appendDbName(sb, ".dbo.LG_FFF_DD_ORFLINE OTRNS WITH (NOLOCK) LEFT OUTER JOIN ");
					OrderEnterActivity.this.database.appendDbName(
							sb, ".dbo.LG_FFF_ITEMS ITEMS WITH (NOLOCK) ON OTRNS.STOCKREF=ITEMS.LOGICALREF LEFT OUTER JOIN ");
					sb.append(OrderEnterActivity.this.database.getDbName())
							.append(".dbo.LG_FFF_UNITSETL UNITSETL WITH (NOLOCK) ON UNITSETL.LOGICALREF=OTRNS.UOMREF ")
							.append("WHERE (OTRNS.ORDFICHEREF IN (").append(str3).append(" ) ) AND (NOT OTRNS.amount <= OTRNS.shIppedamount) ORDER BY OTRNS.LINENO_ ");

					try {
						JsonFetchTask asyncQueryTask = new JsonFetchTask(OrderEnterActivity.this, sb.toString(), "ORFLINE_TEMPS", true);
						asyncQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						asyncQueryTask.listener = new OfflineTempsSyncListener(activityRef, isChecked);

					} catch (Exception | OutOfMemoryError unused) { 
						// silent
					}
				}

				// The table is emptied after Aktar whether or not anything was fetched.
				layout.removeAllViews();
			}
		});
		dialogBuilder.setNegativeButton("Kapat", new ClearTableDialogListener(layout));
		dialogBuilder.create().show();
	}

	/**
	 * Posts the message to the status view's own queue, so callers on any thread can use it.
	 * Status 1 is passed for a barcode that was not found and 0 for one that was added. Nothing
	 * happens when the layout has no status view.
	 */
	public final void showBarcodeStatus(String message, byte status) {
		final TextView et = (TextView) findViewById(R.id.tvBarcodeStatus);
		if (et == null) {
			return;
		}
		et.post(new StatusMessageUpdater(message, et, status));
	}

	/**
	 * Generic wrapper so callers get the view already typed.
	 */
	public final <T extends View> T findView(int id) {
		return findViewById(id);
	}

	/**
	 * The document's line collection in ledger: ORFLINE for orders, STLINE for the other documents.
	 */
	public final CardCollection getLines(Row ledger) {
		return ledger.getField(getLineTable()).getLines();
	}

	public final String getLineTable() {
		return this.docType.equals("ORFICHE") ? "ORFLINE" : "STLINE";
	}

	/**
	 * Handles the two screens started for a result: code 0 is the scanner and code 1 the account
	 * picker.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// The scanned text goes into the barcode field, and performClick runs the barcode
				// handler from initViews, the same path a typed barcode takes.
				String scanResult = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");
				if (!scanResult.isEmpty()) {
					EditText barcodeEntry = (EditText) findViewById(R.id.etBarcodeEntry);
					barcodeEntry.setText(scanResult);
					barcodeEntry.performClick();
				}
			} else if (resultCode == RESULT_CANCELED) {
				AppUtils.showToast(this, "Scanner iptal edildi!");
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			((TextView) this.findViewById(R.id.tvSevkHesabi)).setText(data.getStringExtra("clcard_definition_"));
			// The picked account's name is shown and its reference kept in recvRef, which the save
			// writes to RECVREF.
			this.recvRef = Integer.valueOf(data.getIntExtra("clcard_logicalref", 0));
		}
	}

	/**
	 * Editing an existing document closes at once. A new one asks first, since leaving clears the
	 * ledger in onDestroy and deletes its snapshot.
	 */
	@Override
	public final void onBackPressed() {
		if (loading) {
			finish();
		} else {
			new AlertDialog.Builder(this)
					.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
					.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int xx) {
							finish();
						}
					}).setNegativeButton("Hayır", null).show();
		}
	}

	/**
	 * Handles the add-item and recipient buttons. findGlobalLineRef is computed first because
	 * adding items is refused while a document-wide discount line exists.
	 */
	@Override
	public void onClick(View v) {
		Integer globalRef = findGlobalLineRef();
		int id = v.getId();
		if (id == R.id.btItemAdd) {
			if (globalRef == 0) {
				// MaterialsActivity receives the current lineReference, docType and payment plan.
				Intent itemsIntent = new Intent(getApplicationContext(), MaterialsActivity.class);
				itemsIntent.putExtra("grpCode", "");
				itemsIntent.putExtra("LineReference", lineReference);
				itemsIntent.putExtra("DOC", docType);
				itemsIntent.putExtra("BelgeOdemeId", cardRef2);
				startActivity(itemsIntent);
			} else {
				AppUtils.showToast(this,"Genele İndirim Uygulanmış, çıkartıp ürün ekleyebilirsiniz !!!");
			
			}
			return;
		}
		if (v.getId() == R.id.btSevkHesabi) {
			Intent intent = new Intent(getApplicationContext(), CustomersActivity.class);
			intent.putExtra("SelectFor", true);
			// Request code 1 routes the chosen account back to onActivityResult.
			startActivityForResult(intent, 1);
		}

	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int key = newConfig.orientation;
	}

	/**
	 * Inflates the menu and shows the transfer item for STFICHE or INVOICE with documentType 1 or
	 * 8. Within that, the last-price item appears only for documentType 8, since 7 cannot pass the
	 * outer test.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_enter, menu);
		if ((docType.contains("STFICHE") || docType.contains("INVOICE"))
				&& (documentType.shortValue() == 1 || documentType.shortValue() == 8)) {
			menu.findItem(R.id.orderControlTransfer).setVisible(true);
			if (documentType.shortValue() == 7 || documentType.shortValue() == 8) {
				menu.findItem(R.id.sonsatisfiyatiuygula).setVisible(true);
			}
		}
		return true;
	}

	/**
	 * Runs before each display. A confirmed document hides save, and the service item shows only
	 * for ORFICHE when the settings' serviceFlag is non-zero.
	 */
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem saveItem = menu.findItem(R.id.docSave);
		if (confirmed) {
			saveItem.setVisible(false);
		}
		MenuItem serviceItem = menu.findItem(R.id.orderService);
		if (!docType.equals("ORFICHE") || database.getSettings().serviceFlag.intValue() == 0) {
			serviceItem.setVisible(false);
		}
		return true;
	}

	/**
	 * The ledger is static, so lines may have changed while another screen was in front; the list
	 * and totals are redrawn on return.
	 */
	@Override
	public final void onRestart() {
		super.onRestart();
		refreshList();
	}

	/**
	 * Without a logged-in salesman (reference 0 or an empty code), the screen sends the user home.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		SessionInfo session = HomeActivity.currentSalesman;
		if (session.logicalRef == 0 || AppUtils.isNullOrEmpty(session.code)) {
			AppUtils.goHome(this);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	/**
	 * Paints every tab with the app's colour code and white titles, then gives the selected tab
	 * its own colour. The tab listener calls it on every change.
	 */
	public final void styleTabs(TabHost host) {
		for (int index = 0; index < tabHost.getTabWidget().getChildCount(); index++) {
			tabHost.getTabWidget().getChildAt(index).setBackgroundColor(Color.parseColor(HomeActivity.colorCode));
			((TextView) host.getTabWidget().getChildAt(index).findViewById(android.R.id.title))
					.setTextColor(Color.parseColor("#ffffff"));
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FF8CB39F"));
	}


	/**
	 * Overdue thresholds read from work info. 68 picks per-row checking (0) or weighted-average
	 * checking (1), 61 is the minimum open balance, and 53 the number of days. When 98 contains
	 * EVET, the customer's DUEDATETRACK decides. Empty or non-numeric values become 0, and the
	 * month rule in showOverdueDetails raises level to 1.
	 */
	public final class OverdueRule {
public boolean enabled;
public byte code;
public double discount;
public int quantity;
public byte level;

/**
 * Reads the work info through the activity's database, so it can only be built after onCreate has
 * set database.
 */
public  OverdueRule(){
	String s = database.getWorkInfoValue(68);
	code = ((ReportUtils.isNullOrEmpty(s) || !ReportUtils.isNumeric(s)) ? Byte.parseByte("0") : Byte.parseByte(s));
	s = database.getWorkInfoValue(61);
	discount = !ReportUtils.isNullOrEmpty(s) && ReportUtils.isNumeric(s) ? Double.parseDouble(s) : Double.parseDouble("0");
	s = database.getWorkInfoValue(53);
	quantity = !ReportUtils.isNullOrEmpty(s) && ReportUtils.isNumeric(s) ? Integer.parseInt(s) : Integer.parseInt("0");
	
	this.level = Byte.parseByte("0");
	s = database.getWorkInfoValue(98);
	this.enabled = !ReportUtils.isNullOrEmpty(s) ? s.contains("EVET") : Boolean.parseBoolean("false");
}



/**
 * Static accessor that takes the rule as its argument; the save menu calls it to decide whether
 * DUEDATETRACK replaces the day-based requirement.
 */
public static boolean isEnabled(OverdueRule arg1) {
 return arg1.enabled; }

public final int getQuantity() {
 return this.quantity; }
	}

	/**
	 * Adapter over the ledger's line collection. Each row looks up item, discount-card or service
	 * names in the local database as it is drawn.
	 */
	public final class OrderLineAdapter extends BaseAdapter
	{
		public LayoutInflater inflater = null;
		/**
		 * Bound once, when onCreate builds the adapter after session is chosen. getCount reads
		 * rows.length on every call, so added lines show after notifyDataSetChanged.
		 */
		public final CardCollection lineItems = getLines(session.ledger);
		public static final int defaultViewType = 0;

		public OrderLineAdapter(Activity a)
		{
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount()
		{
			return ((DocumentLines) lineItems).rows.length;
		}

		@Override
		public final Object getItem(int position)
		{
			return ((DocumentLines) lineItems).getRow(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled through the holder stored as the view tag, which is why every text
			// is cleared before filling.
			View cellView = convertView;
			if (cellView == null)
			{
				cellView = inflater.inflate(R.layout.row_for_all_documents, parent, false);
				final LineViewHolder holder = new LineViewHolder(cellView);
				cellView.setTag(holder);
			}
			final LineViewHolder holder = (LineViewHolder) cellView.getTag();

			holder.codeValue.setText("");
			holder.nameValue.setText("");
			holder.totalPriceValue.setText("");
			holder.unitPriceValue.setText("");
			holder.quantityValue.setText("");
			holder.unitValue.setText("");
			holder.multiplySign.setText("");
			holder.kdvValue.setText("");
			holder.lineNum.setText("");

			final Record current = ((DocumentLines) lineItems).getRow(position);
			
			final Integer lineType = current.getField("LINETYPE").getIntValue();
			final int stockRef = Records.getInt(current, "STOCKREF");
			
			// Row colour priority: a match in discountRows, then itemRows, then copiedLines, then
			// yellow for LINETYPE 1. Lines with none of these alternate white and light grey.
			Integer lineColor = null;
			// line types 0, 1 and 5 are stock item lines
			if (lineType == 0 || lineType == 1 || lineType == 5)
			{
				
		    	if(discountRows!=null )
		    	{
		    		Integer tasdikbul = (Integer) CollectionFilter.findFirst(discountRows, new ItemMatchPredicate(stockRef, 3));
		    		
					if (tasdikbul!=null)
					{
						lineColor = Color.rgb(204, 205, 221);
					}
		    	}	
		    	
					if (lineColor == null && itemRows!=null)
					{
						Integer japatifin = (Integer) CollectionFilter.findFirst(itemRows, new EqualityPredicate(stockRef, 3));
	
						if (japatifin!=null)
							lineColor = Color.rgb(204, 205, 111);
						
					}	
				
					
					if (lineColor == null && copiedLines!=null)
					{
						Integer japatifin = (Integer) CollectionFilter.findFirst(copiedLines, new ItemMatchPredicate(stockRef, 4));
	
						if (japatifin!=null)
							lineColor = Color.rgb(204, 205, 111);
						
					}	
				
				if (lineColor == null && lineType == 1)
				{
					lineColor = Color.YELLOW;
				}

			}
			if (lineColor != null)
				cellView.setBackgroundColor(lineColor);
			else 
			{
				cellView.setBackgroundColor(
			                Color.parseColor(position % 2 == 0 ? "#FFFFFF" : "#F2F2F2"));	
			}

			String code = "";
			if (lineType == 0 || lineType == 1 || lineType == 5)
			{
				Cursor cursor = null;
				String name = "";
				try
				{
					// Item name and code come from the local ITEMS table, and the cursor is closed
					// even when the lookup throws.
					cursor = database.selectAll("ITEMS", "LOGICALREF=?", new String[] { String.valueOf(stockRef) });
					if (cursor.moveToFirst())
					{
						name = cursor.getString(cursor.getColumnIndex("NAME"));
						code = cursor.getString(cursor.getColumnIndex("CODE"));

					}
				} finally
				{
					if (cursor != null)
						cursor.close();
				}
				holder.nameValue.setText(name);

				// The quantity is cut, not rounded, to the salesman's decimals. With 2 decimals,
				// 1.239 shows as 1.23, and 2.5 shows as 2.5 because each # is optional.
				double qtyVal = current.getField("AMOUNT").getDoubleValue();
				byte decimals = HomeActivity.currentSalesman.decimals;
				double powerOfTen = Math.pow(10, decimals);
				qtyVal = Math.floor(qtyVal * powerOfTen) / powerOfTen;
				if (decimals < 0)
					throw new IllegalArgumentException("count is negative: " + decimals);
				// one optional digit per configured decimal place
				String hashes;
				if (decimals == 0)
				{
					hashes = "";
				} else if (decimals == 1)
				{
					hashes = "#";
				} else
				{
					if (1 > Integer.MAX_VALUE / decimals)
						throw new OutOfMemoryError("Repeating 1 bytes String " + decimals
								+ " times will produce a String exceeding maximum size.");
					StringBuilder repeated = new StringBuilder(decimals);
					for (int i = 0; i < decimals; i++)
						repeated.append("#");
					hashes = repeated.toString();
				}
				String numberFormat = "0." + hashes;
				DecimalFormat qtyFormat = new DecimalFormat(numberFormat);
				String qtyStr = qtyFormat.format(qtyVal);
				holder.quantityValue.setText(qtyStr);
				holder.unitValue.setText(database.getUnitSetCode(current.getField("UOMREF").getIntValue()));
			}

			// Line discount rows (GLOBTRANS 0) show the discount card code for CALCTYPE 2, or the
			// word İndirim for CALCTYPE 0 or 1, followed by the percentage.
			if (lineType == 2 && current.getField("GLOBTRANS").getIntValue().equals(0))
			{
				String dec = "";
				if (current.getField("CALCTYPE").getIntValue().equals(2))

				{
					
					String query = "SELECT CODE FROM DECARDS WHERE (LOGICALREF=" + stockRef + ") ";
					Cursor c = database.runRawQuery(query);

					if (c.moveToFirst())
					{
						dec = c.getString(0);
					}
					c.close();
				}

				holder.nameValue.setText(StringHelper.builder(
						(current.getField("CALCTYPE").getIntValue().equals(1) || current.getField("CALCTYPE").getIntValue()
								.equals(0)) ? "İndirim " : dec, " %").append(current.getField("DISCPER").getDoubleValue()).toString());

			}

			// Document-wide discount rows (GLOBTRANS 1) use the label Gnl.İndirim instead.
			if (lineType == 2 && Records.getInt(current, "GLOBTRANS") == 1)
			{
				String dec = "";
				if (current.getField("CALCTYPE").getIntValue().equals(2))

				{
					String query = "SELECT CODE FROM DECARDS WHERE (LOGICALREF=" + stockRef + ") ";
					Cursor c = database.runRawQuery(query);

					if (c.moveToFirst())
					{
						dec = c.getString(0);
					}
					c.close();
				}

				holder.nameValue.setText(StringHelper.builder(
						(current.getField("CALCTYPE").getIntValue().equals(1) || current.getField("CALCTYPE").getIntValue()
								.equals(0)) ? "Gnl.İndirim " : dec, " %").append(current.getField("DISCPER").getDoubleValue()).toString());

			}

			
			// LINETYPE 4 rows are services: the name comes from SRVCARD and the quantity is shown
			// unformatted.
			if (lineType == 4)
			{
				String query = "SELECT DEFINITION_ FROM SRVCARD WHERE (LOGICALREF=" + stockRef + ") ";
				Cursor c = database.runRawQuery(query);
				String name = "";
				if (c.moveToFirst())
				{
					name = c.getString(0);
				}
				c.close();
				holder.nameValue.setText(name);
				holder.quantityValue.setText(current.getField("AMOUNT").getDoubleValue() + "");
				holder.unitValue.setText(database.getUnitSetCode(current.getField("UOMREF").getIntValue()));
			}

		
			String sevkEdilecek = null;
			if (docType.equals("STFICHE"))
			{

				// For STFICHE lines linked to an order, the order's remaining amount from
				// ORFLINE_TEMPS is shown after the code when it is not zero.
				if (Records.getInt(current, "ORDFICHEREF") != 0)
				{
					
					Double tutar = database.queryDouble("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?", new String[] { String.valueOf(stockRef), String.valueOf(current.getField("ORDTRANSREF").getIntValue()) });


					if (tutar != 0)
						sevkEdilecek = "Sevk Edilecek :" + tutar;
				}
			}

			String codeStr = StringHelper.builder(code).append(sevkEdilecek != null ? " / ".concat(sevkEdilecek) : "").toString();
			holder.codeValue.setText(codeStr);
		
			// The unit price uses the salesman's decimals; the total is rounded to 2 and formatted
			// with a dot in any locale.
			String price = String.format("%." + HomeActivity.currentSalesman.decimals + "f", current.getField("PRICE").getDoubleValue());
			holder.unitPriceValue.setText(price);
			double total = current.getField("TOTAL").getDoubleValue();
			total = ReportUtils.roundTo(total, 2);
			String totalStr = String.format(Locale.US, "%.2f", total);
			holder.totalPriceValue.setText(totalStr);
			double vat = current.getField("VAT").getDoubleValue();
			holder.kdvValue.setText("%" + vat);
			// Line numbers shown start at 1.
			holder.lineNum.setText(String.valueOf(position + 1));
			// lines with a discount percentage show only their name and line number
			if (Records.getDouble(current, "DISCPER")!=0)
			{
				holder.codeValue.setText("");
				holder.totalPriceValue.setText("");
				holder.unitPriceValue.setText("");
				holder.quantityValue.setText("");
				holder.unitValue.setText("");
				holder.multiplySign.setText("");
				holder.codeLabel.setText("");
				holder.kdvLabel.setText("");
				holder.kdvValue.setText("");
			}

			return cellView;

		}
	}

	/**
	 * Caches the row's text views so getView does not search the layout on each redraw.
	 */
	public static final class LineViewHolder
	{
		public final TextView codeValue;
		public final TextView nameValue;
		public final TextView totalPriceValue;
		public final TextView unitPriceValue;
		public final TextView quantityValue;
		public final TextView unitValue;
		public final TextView multiplySign;
		public final TextView codeLabel;
		public final TextView kdvValue;
		public final TextView lineNum;
		public final TextView kdvLabel;

		public LineViewHolder(View v)
		{
			codeValue = (TextView) v.findViewById(R.id.tvCodeValue);
			nameValue = (TextView) v.findViewById(R.id.tvNameValue);
			totalPriceValue = (TextView) v.findViewById(R.id.tvTotalPriceValue);
			unitPriceValue = (TextView) v.findViewById(R.id.tvUnitPriceValue);
			quantityValue = (TextView) v.findViewById(R.id.tvQuantityValue);
			unitValue = (TextView) v.findViewById(R.id.tvUnitValue);
			multiplySign = (TextView) v.findViewById(R.id.tvMultiplySign);
			codeLabel = (TextView) v.findViewById(R.id.tvCodeLabel);
			kdvValue = (TextView) v.findViewById(R.id.tvKdvValue);
			lineNum = (TextView) v.findViewById(R.id.tvLineNum);
			kdvLabel = (TextView) v.findViewById(R.id.tvKdvLabel);
		}

	}

    /**
     * Sets the quantity field to 1, ticks direct detail from the directaddform setting, and
     * installs the barcode handler. The scanner result also runs that handler through
     * performClick.
     */
    public final void initViews() {
        final EditText etAmount = (EditText) findViewById(R.id.etAmountEntry);
        etAmount.setText("1");
        etAmount.setOnClickListener(new NoOpClickListenerThree());
        
        Boolean appSettings = false;
        try {
            // Any failure reading the setting leaves direct detail unticked.
            if ("true".equals(AppSettings.InstanceHolder.INSTANCE.getValue("directaddform").toString())) {
                appSettings = true;
            }
        } catch (Exception e) {
        }
        
        final CheckBox cbDirectDetail = ((CheckBox) findViewById(R.id.cbDirectDetail));
        cbDirectDetail.setChecked(appSettings);
        cbDirectDetail.setOnClickListener(new DirectAddCheckListener(cbDirectDetail));
        
        final EditText etBarcode = (EditText) findViewById(R.id.etBarcodeEntry);
        
        etBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final EditText editText = etBarcode;
                
                String hareketOzelKodu = null;
                String barkod = editText.getText().toString();
                
                OrderEnterActivity context = OrderEnterActivity.this;
                // While a document-wide discount line exists, the scanned text is discarded
                // without a message.
                if (context.findGlobalLineRef().intValue() != 0) {
                    editText.setText("");
                    return;
                }
                
                // gelen barkodun özel kısmını ayırıyoruz
                if (barkod.indexOf("HK") > 0) {
                    // The part after HK becomes the movement special code: 869123HK77 gives
                    // barcode 869123 and code 77. HK at the very start is not split.
                    hareketOzelKodu = barkod.substring(barkod.indexOf("HK") + 2);
                    barkod = barkod.substring(0, barkod.indexOf("HK"));
                }
                
                // An empty barcode returns before the fields are reset.
                if (barkod.length() == 0) {
                    return;
                }
                
                EditText editText2 = etAmount;
                
                // An empty quantity field counts as 0, a comma is read as the decimal point, and
                // other text that is not a number shows a message. From here on the barcode and
                // quantity returned by parseBarcode are used, not the raw text.
                double typedAmount;
                try {
                    typedAmount = Double.parseDouble(editText2.getText().toString()
                            .length() != 0 ? editText2.getText().toString().replace(',', '.') : "0");
                } catch (NumberFormatException e) {
                    AppUtils.showToast(context, "Geçersiz miktar !.. ");
                    return;
                }
                BarcodeReading result = context.database.parseScaleBarcode(barkod, typedAmount);
                Double miktar = result.amount;
                barkod = result.code;

                // With work value 109 set, a barcode unit whose EXTACCESSFLAGS is neither 2 nor 3
                // is refused. A barcode that resolves to no item or unit skips this test.
                if((context.database.hasWorkValue(109, "EVET"))) {
                    LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                    if (heldBomRefs.itemRef == 0 || heldBomRefs.unitLineRef == 0) {
                    } else {
                        Integer barkodbirimkontrol2 = context.database.queryInt("ITMUNITA", "EXTACCESSFLAGS", "ITEMREF=? AND UNITLINEREF=?",
                                new String[] { String.valueOf(heldBomRefs.itemRef),String.valueOf(heldBomRefs.unitLineRef) });
                        
                        List<Integer> toplistem = Arrays.asList(2, 3);
                        if (barkodbirimkontrol2 != null && !toplistem.contains(barkodbirimkontrol2)) {
                            AppUtils.showToast(context, "Birim -> Satış Noktalarında Kullanılabilir Değil");
                            editText.setText("");
                            return;
                        }
                    }
                }

                // Order-linked lines are those with a non-zero ORDFICHEREF.
                Record[] allRows = ((DocumentLines) (context.getLines(session.ledger))).rows;
                ArrayList<Record> lineItems = new ArrayList<Record>();
                for (Record lineItem : allRows) {
                    if (((Records.getInt(lineItem, "ORDFICHEREF") != 0) ? true : false)) {
                        lineItems.add(lineItem);
                    }
                }
                
                // STOK İRSALİYESİNDE VARSA
                boolean foundInWaybill = false;
                if (context.docType.contains("STFICHE")) {
                    
                    // Only STFICHE with documentType 1 or 8 tops up order-linked lines.
                    if (context.documentType == 1 || context.documentType == 8) {
                        if (lineItems.size() != 0) {
                            
                            // Barkodu alıyoruz
                            LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                            if (heldBomRefs.itemRef == 0 || heldBomRefs.unitLineRef == 0) {
                                foundInWaybill = false;
                            } else {
                                // Among lines matching the barcode's references, the first whose
                                // amount is still below the order's WAIT gets the scanned amount
                                // added. An amount of 3 with WAIT 5 and a scan of 1 becomes 4, and
                                // later matching lines are left alone.
                                Iterator iterator = CollectionFilter.filter(((DocumentLines) (context.getLines(session.ledger))).rows, new LineKeyPredicate(
                                        heldBomRefs)).iterator();
                                boolean modified = false;
                                while (iterator.hasNext()) {
                                    Record record = (Record) iterator.next();
                                    Double amount = record.getField("AMOUNT").getDoubleValue();
                                    Double qtyOnHand = context.database.queryDouble("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?",
                                            new String[] {
                                                    String.valueOf(record.getField("STOCKREF").getIntValue()),
                                                    String.valueOf(record.getField("ORDTRANSREF").getIntValue()) });
                                    
                                    if (amount < qtyOnHand) {
                                        record.getField("AMOUNT").setValue(amount + miktar);
                                        modified = true;
                                        break;
                                    }
                                }
                                
                                if (modified) {
                                    context.refreshList();
                                }
                                
                                // When no line could take the amount, the barcode falls through to
                                // the paths below.
                                foundInWaybill = modified;
                            }
                        } else {
                            foundInWaybill = false;
                        }
                    }
                    
                } else {
                    foundInWaybill = false;
                }
                
                boolean lineIncreased = false;
                // otomatik yükseltiyoruz
                if (context.autoAddLine && !foundInWaybill) {
                    
                    // Auto-add looks for the first line with the same STOCKREF and UOMREF,
                    // whatever its line type, and adds the scanned amount to it.
                    LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                    if (heldBomRefs.itemRef == 0 || heldBomRefs.unitLineRef == 0) {
                        lineIncreased = false;
                    } else {
                        
                        Record lineToIncrease = null;
                        Record[] allRows2 = ((DocumentLines) (context.getLines(session.ledger))).rows;
                        for (Record lineItem2 : allRows2) {
                            if (((lineItem2.getField("STOCKREF").getIntValue().equals(heldBomRefs.itemRef) && lineItem2.getField(
                                    "UOMREF").getIntValue().equals(heldBomRefs.unitLineRef))) ? true : false) {
                                lineToIncrease = lineItem2;
                                break;
                            }
                        }

                        if (lineToIncrease != null) {
                            lineToIncrease.getField("AMOUNT").setValue(
                                    miktar + (Records.getDouble(lineToIncrease, "AMOUNT")));
                            // BarcodeCounter records one more reading for that line's LOGICALREF.
                            new BarcodeCounter(context).incrementReadingCount(lineToIncrease.getField("LOGICALREF").getIntValue());
                            context.refreshList();
                            
                            lineIncreased = true;
                        }
                    }
                    
                }
                
                // Neither earlier path used the barcode. Direct detail opens the line form;
                // otherwise a line is priced and appended here.
                if (!foundInWaybill && !lineIncreased) {
                    if (cbDirectDetail.isChecked()) {
                        
                        boolean ready = true;
                        
                        LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                        
                        // An unknown barcode plays the default notification sound and reports the
                        // text as typed.
                        if (heldBomRefs.itemRef == 0) {
                            ready = false;
                            try {
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
                                r.play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                            String barc = editText.getText().toString();
                            
                            context.showBarcodeStatus(" [ " + barc + " ] Barkodlu malzeme bulunamadı.", (byte) 1);
                        }
                        
                        if (ready) {
                            Integer akt = context.database.queryInt("ITEMS", "ACTIVE", "LOGICALREF=?",
                                    new String[] { String.valueOf(heldBomRefs.itemRef) });
                            // ACTIVE equal to 1 is refused with a toast, so the line form is not
                            // opened.
                            if (akt != null && akt.intValue() == 1) {
                                ready = false;
                                AppUtils.showToast(context, "Malzeme kullanım dışı.");
                            }
                        }
                        
                        if (!ready) {
                            
                        } else {
                            // LinesEntryActivity receives the item, unit and variant found for the
                            // barcode, the movement special code and the barcode, with CHANGE
                            // false for a new line.
                            Intent intent = new Intent(context.getApplicationContext(), LinesEntryActivity.class);
                            
                            intent.putExtra("ITEMSREF", heldBomRefs.itemRef);
                            intent.putExtra("CHANGE", false);
                            intent.putExtra("LineReference", 0);
                            intent.putExtra("DOC", context.docType);
                            intent.putExtra("BarcodeUnitlineId", heldBomRefs.unitLineRef);
                            intent.putExtra("BelgeOdemeId", context.cardRef2);
                            intent.putExtra("hareketOzelKodu", hareketOzelKodu);
                            intent.putExtra("BarcodeVariantref", heldBomRefs.variantRef);
                            intent.putExtra("ahhBarcode", barkod);
                            
                            context.startActivity(intent);
                        }
                    }
                    
                    else {
                        HashMap<String, Object> xx = new HashMap<String, Object>();
                        // Customer code, special code and payment plan are passed to PriceResolver
                        // under the keys caricode, carispecode and Paydefref.
                        Cursor rr = context.database.runRawQuery("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF="
                                + context.cardRef);
                        if (rr.moveToNext()) {
                            
                            xx.put("caricode", rr.getString(0));
                            xx.put("carispecode", rr.getString(1));
                            xx.put("Paydefref", context.cardRef2);
                            
                        }
                        rr.close();
                        
                        LineRefs heldBomRefs = new RefLoader(context).loadRefs(barkod);
                        
                        PriceResolver priceResolver = new PriceResolver(context.getApplicationContext());
                        // resolvePrice fills the resolver's itemRef, price, VAT, units, currency
                        // and trackType for today's date.
                        priceResolver.resolvePrice(heldBomRefs.itemRef, context.database.getAccessKeys(1, HomeActivity.currentSalesman.userId), xx,
                                new Date(), context.docType, context.documentType, heldBomRefs.unitLineRef,
                                heldBomRefs.variantRef);
                        
                        boolean sent = true;
                        
                        // Outside ORFICHE, only items with trackType 0 or 2 may be added this way.
                        if (!context.docType.contains("ORFICHE")) {
                            List<Integer> toplistem = Arrays.asList(0, 2);
                            if (!toplistem.contains(priceResolver.trackType)) {
                                sent = false;
                                
                                AppUtils.showToast(context, "Malzeme izleme yöntemi uygun değil.");
                            }
                        }
                        
                        if (priceResolver.itemRef == 0) {
                            sent = false;
                            String barc = editText.getText().toString();
                            try {
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
                                r.play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                            context.showBarcodeStatus(" [ " + barc + " ] Barkodlu malzeme bulunamadı.", (byte) 1);
                        }
                        
                        // documentType 61 accepts a zero amount; every other type refuses it.
                        if (context.documentType != 61) {
                            if (miktar == 0.0) {
                                sent = false;
                                
                                AppUtils.showToast(context, "Miktar hatalı");
                            }
                        }
                        
                        if (sent) {
                            Short aktif = context.database.queryShort("ITEMS", "ACTIVE", "LOGICALREF=?",
                                    new String[] { String.valueOf(heldBomRefs.itemRef) });
                            // An item with ACTIVE equal to 1 is refused.
                            if (aktif != null && aktif.shortValue() == 1) {
                                sent = false;
                                AppUtils.showToast(context, "Kullanım  dışı");
                            }
                        }
                        
                        if (!sent) {
                            
                        } else {

                            try {

                                // The row is appended at the end, and every field below is written
                                // to the last row.
                                CardCollection lines = session.ledger.getField(context.getLineTable())
                                        .getLines();

                                ((DocumentLines) lines).insertRow(null);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("STOCKREF").setValue(priceResolver.itemRef);

                                if (context.docType.contains("ORFICHE")) {
                                    
                                    // For orders, DORESERVE is 1 when work info 46 reads EVET.
                                    String rezervurunu = context.database.queryString(
                                            "BS_TERMINAL_WORKINFO",
                                            context.database.getWorkValueColumn(),
                                            "MESSAGE_NUM=?", new String[] { "46" }).trim();
                                    
                                    ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                            .getField("DORESERVE").setValue(
                                                    (((rezervurunu.equals("EVET")) ? true : false)) ? 1 : 0);

                                }

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("LINETYPE").setValue(0);

                                HashMap<String, Object> unitConversion = context.database
                                        .getItemUnitConversion(priceResolver.itemRef,
                                                priceResolver.defaultRef);

                                // When the price list's unit differs from the item's default unit,
                                // the price is multiplied by AppUtils.ratio of that unit's
                                // CONVFACT1 and CONVFACT2.
                                if (context.database.queryInt("PRCLIST", "UOMREF",
                                        "LOGICALREF=?", new String[]{String.valueOf(priceResolver.priceRef)})!=priceResolver.defaultRef){
                                    double fact = AppUtils.ratio((Double) unitConversion.get("CONVFACT1"), (Double) unitConversion.get("CONVFACT2"));
                                    priceResolver.price *= fact;
                                }

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("AMOUNT").setValue(miktar);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PRICE").setValue(priceResolver.price);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("TOTAL").setValue(miktar * priceResolver.price);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("VAT").setValue(priceResolver.vatRate);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("USREF").setValue(priceResolver.unitSetRef);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("UOMREF").setValue(priceResolver.defaultRef);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("UINFO1").setValue(unitConversion.get("CONVFACT1"));

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("UINFO2").setValue(unitConversion.get("CONVFACT2"));

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("VATINC").setValue(priceResolver.inclVat);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PRCURR").setValue(priceResolver.currency);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PRPRICE").setValue(priceResolver.basePrice);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PRRATE").setValue(0.0);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("VARIANTREF").setValue(heldBomRefs.variantRef);

                                // The item's PAYMENTREF becomes the line's PAYDEFREF.
                                int pcode = context.database.queryInt("ITEMS", "PAYMENTREF",
                                        "LOGICALREF=?", new String[] { String.valueOf(priceResolver.itemRef) });

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("PAYDEFREF").setValue(pcode);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("GLOBTRANS").setValue(0);

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("ORDFICHEREF").setValue(0);

                                // ORDTRANSREF is cleared only outside ORFICHE; ORFICHE lines leave
                                // that field as it is.
                                if (!context.docType.contains("ORFICHE")) {
                                    ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                            .getField("ORDTRANSREF").setValue(0);

                                }

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("DISCPER").setValue(0.0);

                                // ek kodu
                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("SPECODE").setValue((hareketOzelKodu != null ? hareketOzelKodu : ""));

                                ((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                        .getField("SPECODE2").setValue(barkod);

                                // The new line's reading count is raised once, like a line topped
                                // up by auto-add.
                                new BarcodeCounter(context)
                                        .incrementReadingCount(((DocumentLines) lines).getRow(((DocumentLines) lines).rows.length - 1)
                                                .getField("LOGICALREF").getIntValue());

                                String barc = editText.getText().toString();
                                context.showBarcodeStatus(" [ " + barc + " ] Barkod eklendi.", (byte) 0);
                                context.refreshList();
                                
                            } catch (Exception e) {
                                // A failure while filling the row is only logged, and the row
                                // appended before the failure stays in the ledger.
                                Log.e("aa", "Barkod Giriş : " + e.getMessage());
                                e.printStackTrace();
                            }
                            
                        }
                        
                    }
                    
                }

                // Clears the barcode and resets the quantity to 1. Earlier returns, such as for an
                // empty barcode or a refused unit, skip this reset.
                editText.setText("");
                editText2.setText("1");
            }
            
        });
        
    }
    
    /**
     * Lets the ledger compute its totals, then writes discounts, net less VAT, VAT and net into
     * the totals views and the action bar. A NETTOTAL of 118 with TOTALVAT 18 shows 100.0 and
     * 118.0. The risk check, the net discount dialog, updateDiscountTotals and onDestroy all read
     * etNet as written here. Any failure is logged and the views keep their old values.
     */
    public final void calculateTotals() {
        try {
            session.computeTotals();
            
            ((EditText) findViewById(R.id.ettoplamindirim)).setText(String.valueOf(session.ledger.getField("TOTALDISCOUNTS")
                    .getDoubleValue()));
            
            ((TextView) findViewById(R.id.ettoplam)).setText(String.valueOf(ReportUtils.roundTo(
                    ((session.ledger.getField("NETTOTAL").getDoubleValue().doubleValue()) - (session.ledger.getField(
                            "TOTALVAT").getDoubleValue().doubleValue())), 2)));
            
            ((TextView) findViewById(R.id.ettoplamkdv)).setText(String.valueOf(session.ledger.getField("TOTALVAT")
                    .getDoubleValue()));
            
            ((TextView) findViewById(R.id.etNet)).setText(String.valueOf(ReportUtils.roundTo(
                    (session.ledger.getField("NETTOTAL").getDoubleValue().doubleValue()), 2)));
            
            AppUtils.styleActionBar(getActionBar(), ("Toplam : "
                    + ReportUtils.roundTo(session.ledger.getField("NETTOTAL").getDoubleValue(), 2) + " "));
            
        } catch (Exception ex) {
            Log.e("aa", "calculateAndDisplaye-> " + ex.getMessage());
        }
        
    }
    
    /**
     * Rebuilds orderTotals from the rate fields and the net. With a report rate of 25 and a net of
     * 1000, width is 25 and height 40.0, which goes to et30; a zero rate or an empty or zero net
     * gives 0. For a non-local currency, count takes the currency id, x the rate in et28 and y the
     * net divided by it, written to et29. Otherwise et29 stays empty and those fields stay 0.
     */
    public final void updateDiscountTotals() {
        
        orderTotals.count = 0;
        orderTotals.x = 0;
        orderTotals.y = 0;
        orderTotals.width = 0;
        orderTotals.height = 0;
        
        EditText et29 = (EditText) findViewById(R.id.et29);
        
        et29.setText("");
        
        orderTotals.width = !ReportUtils.isNullOrEmpty(((EditText) findViewById(R.id.et27)).getText().toString()) ? Double
                .parseDouble(((EditText) findViewById(R.id.et27)).getText().toString()) : 0D;
        
        orderTotals.height =
                (orderTotals.width != 0
                        && ((TextView) findViewById(R.id.etNet)).getText().toString().length() != 0 && !((((Double
                                .parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString())) == 0) ? true
                                : false))) ? ReportUtils.roundTo(
                        Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString())
                                / orderTotals.width, 2)
                        : 0D;
        
        EditText et30 = (EditText) findViewById(R.id.et30);
        
        et30.setText(String.valueOf(orderTotals.height));
        if (currencyId != null && database.getPeriodLocalType() != currencyId) {
            orderTotals.count = currencyId;
            orderTotals.x =
                    (!ReportUtils.isNullOrEmpty(((EditText) findViewById(R.id.et28)).getText().toString())) ? Double
                            .parseDouble(((EditText) findViewById(R.id.et28)).getText().toString()) : 0D;
            
            orderTotals.y =
                    ((orderTotals.x != 0 && !((((Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText()
                            .toString())) == 0) ? true : false)))) ? ReportUtils.roundTo(
                            Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString())
                                    / orderTotals.x, 2)
                            : 0;
            
            et29.setText(String.valueOf(orderTotals.y));
        }
        
    }
    
    /**
     * Appends one document-wide discount line (GLOBTRANS 1, LINETYPE 2) per RateEntry, refreshing
     * after each. Symbol T looks up a discount card by the entry's label and stores it with
     * CALCTYPE 2. Symbol N also stores the net amount in NETDISCAMNT with NETDISCFLAG 1, and other
     * symbols leave STOCKREF and CALCTYPE at 0. Once such a line exists, findGlobalLineRef is
     * non-zero and barcode and item adds are refused.
     */
    public final void addDiscountLines(Object params) {
        
        List<RateEntry> discountList = (ArrayList<RateEntry>) params;
        
        if (discountList.size() > 0) {
            
            int i = 0;
            while (i < discountList.size()) {
                
                try {
                    
                    int ref = 0;
                    int caltyp = 0;
                    
                    if (((RateEntry) discountList.get(i)).symbol == 'T') {
                        Cursor cursor2 = database.runRawQuery("SELECT LOGICALREF FROM DECARDS WHERE CODE="
                                + AppUtils.quote(((RateEntry) discountList.get(i)).label));
                        if (cursor2.moveToFirst()) {
                            ref = cursor2.getInt(0);
                        }
                        cursor2.close();
                        caltyp = 2;
                    }
                    
                    CardCollection cardcollection = (CardCollection) (session.ledger.getField(getLineTable())
                            .getLines());
                    
                    ((DocumentLines) cardcollection).insertRow(null);
                    
                    if (((RateEntry) discountList.get(i)).symbol == 'N') {
                        
                        ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                                .getField("NETDISCFLAG").setValue(1);
                        
                        ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                                .getField("NETDISCAMNT").setValue((((RateEntry) discountList.get(i)).fee));
                        
                    }
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("STOCKREF").setValue(ref);
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("CALCTYPE").setValue(caltyp);
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("GLOBTRANS").setValue(1);
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("LINETYPE").setValue(2);
                    
                    ((DocumentLines) cardcollection).getRow(((DocumentLines) cardcollection).rows.length - 1)
                            .getField("DISCPER").setValue(((RateEntry) discountList.get(i)).rate);
                    
                } catch (Exception e) {
                    // A failed entry is logged and the loop goes on with the next one.
                    e.printStackTrace();
                }
                refreshList();
                i++;
            }
            
        }
        
    }
    
    /**
     * Returns the LOGICALREF of the first GLOBTRANS 1 line, or 0 when there is none. Callers treat
     * a non-zero value as a document-wide discount being present.
     */
    public final Integer findGlobalLineRef() {
        
        Record cardCollectionItem = null;
        Record[] allRows = ((DocumentLines) (getLines(session.ledger))).rows;
        for (Record lineItem : allRows) {
            if (((lineItem != null) && ((lineItem.getField("GLOBTRANS").getIntValue().equals(1) ? true : false)) ? true
                    : false)) {
                cardCollectionItem = lineItem;
                break;
            }
        }
        
        if (cardCollectionItem != null) {
            return cardCollectionItem.getField("LOGICALREF").getIntValue();
        }
        
        return 0;
    }

    /**
     * Runs the action chosen from a line's context menu, using lineReference, itemsRef and
     * lineKind stored when the row was tapped. Actions are told apart by their titles.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem aItem) {
        // Ignore line context-menu actions while this flag is set.
        if (confirmed) {
            return true;
        }
        String s;
        if (aItem.getTitle() == "Düzelt") {
            // Editing opens the line form only for item lines (lineKind 0), with CHANGE true and
            // the line's reference.
            if (selectedIndex != -1 && lineKind == 0) {
                final Intent linesIntent = new Intent(getApplicationContext(), LinesEntryActivity.class);
                linesIntent.putExtra("DOC", docType);
                linesIntent.putExtra("ITEMSREF", itemsRef);
                linesIntent.putExtra("CHANGE", true);
                linesIntent.putExtra("LineReference", lineReference);
                startActivity(linesIntent);
            }
        } else if (aItem.getTitle() == "Sil") {
            // A line that still has linked lines cannot be deleted.
            final DocumentLines allLines = (DocumentLines) getLines(session.ledger);
            Record sub = null;
            for (Record ln : allLines.rows) {
                if (ln.getField("PARENTLNREF").getIntValue().equals(lineReference)) {
                    sub = ln;
                    break;
                }
            }
            if (sub != null) {
                Toast.makeText(getApplicationContext(), "Önce satıra bağlı indirimleri siliniz!.", Toast.LENGTH_LONG).show();
                return true;
            }
            Record match = null;
            final DocumentLines lines2 = (DocumentLines) getLines(session.ledger);
            for (Record ln : lines2.rows) {
                if (ln.getField("LOGICALREF").getIntValue().equals(lineReference)) {
                    match = ln;
                    break;
                }
            }
            // Child lines were checked through PARENTLNREF first, so only a line with no children
            // reaches removal.
            if (match != null) {
                final DocumentLines lines3 = (DocumentLines) getLines(session.ledger);
                lines3.remove(match);
            }
            refreshList();
        } else if (aItem.getTitle() == "Satır Açıklaması") {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Satır Açıklaması");
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView((View) input);
            Record match = null;
            final DocumentLines allX = (DocumentLines) getLines(session.ledger);
            for (Record ln : allX.rows) {
                if (ln.getField("LOGICALREF").getIntValue().equals(lineReference)) {
                    match = ln;
                    break;
                }
            }
            // The current LINEEXP is shown for editing, and LineExpDialogListener receives the
            // matched line for the new text.
            if (match != null) {
                input.setText(match.getField("LINEEXP").getStringValue());
            }
            builder.setPositiveButton("Tamam", new LineExpDialogListener(input, match));
            builder.setNegativeButton("Vazgeç", new NoOpDialogListenerTwo());
            builder.create().show();
        } else if (aItem.getTitle() == "Variant Seç") {
            final DocumentLines allX = (DocumentLines) getLines(session.ledger);
            Record line = null;
            for (Record ln : allX.rows) {
                final boolean matches = ln.getField("LINETYPE").getIntValue().equals(0) && ln.getField("LOGICALREF").getIntValue().equals(lineReference);
                if (matches) {
                    line = ln;
                    break;
                }
            }
            if (line == null) {
                return true;
            }
            // Choosing a variant needs an item line whose item has CANCONFIGURE 1.
            Integer isVar = Integer.valueOf(database.queryInt("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[] { String.valueOf(line.getField("STOCKREF").getIntValue()) }));
            if (isVar.equals(1) == false) {
                    s = "Ürün Variantlı değil!";
                    AppUtils.showToast(this, s);
                    return true;
                }

            Integer itr3 = line.getField("STOCKREF").getIntValue();
            CodeLabel[] var = database.getVariants(itr3);
            final AlertDialog.Builder zt = new AlertDialog.Builder(this);
            zt.setTitle("Varyant Seçiniz:-");
            final ArrayAdapter<CodeLabel> at = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_list_item_single_choice, var);
            zt.setNegativeButton("Kapat", new VariantDialogCloseListener());
            Record ln2 = null;
            final DocumentLines varLines = (DocumentLines) getLines(session.ledger);
            for (Record variantSearch : varLines.rows) {
                if (variantSearch.getField("LOGICALREF").getIntValue().equals(lineReference)) {
                    ln2 = variantSearch;
                    break;
                }
            }
            Integer varRef = null;
            if (ln2 != null) {
                varRef = ln2.getField("VARIANTREF").getIntValue();
            }
            // Preselect the line's current variant.
            int selectedItr = -1;
            if (varRef != null && varRef != 0) {
                for (CodeLabel cl : var) {
                    ++selectedItr;
                    Integer crt = cl.code;
                    if (varRef.equals(crt)) {
                        break;
                    }
                }
            }
            // VariantSelectListener receives the line and the variant list.
            zt.setSingleChoiceItems(at, selectedItr, new VariantSelectListener(ln2, var));
            zt.show();
        } else {
            if (aItem.getTitle() != "Alternatif Ürün Seç") {
                return false;
            }
            final DocumentLines lines4 = (DocumentLines) getLines(session.ledger);
            final Record line2 = (Record) CollectionFilter.findFirst(lines4.rows, new ItemFilter() {
                @Override
                public final boolean apply(Object o) {
                    Record row = (Record) o;
                    return row.getField("LINETYPE").getIntValue().equals(1) && row.getField("LOGICALREF").getIntValue().equals(OrderEnterActivity.this.lineReference);
                }
            });
            if (line2 != null) {
                final Integer itr3 = line2.getField("STOCKREF").getIntValue();
                final AlertDialog.Builder zt2 = new AlertDialog.Builder(this);
                zt2.setTitle("Alternatif Ürün Seçiniz:-");
                final BarposDatabase database = this.database;
                Cursor cursor = null;
                CodeLabel[] codeLabels;
                try {
                    // Alternatives are the SUBITEMREF rows of ITEMSUBS for the line's item, each
                    // labelled with its item name. The cursor is closed before any failure is
                    // passed on.
                    cursor = database.getReadableDatabase().rawQuery("SELECT SUBITEMREF FROM ITEMSUBS WHERE MAINITEMREF=" + itr3, (String[])null);
                    codeLabels = new CodeLabel[cursor.getCount()];
                    if (cursor.moveToFirst()) {
                        int k = 0;
                        do {
                            final String rs = database.queryString("ITEMS", "NAME", "LOGICALREF=?", new String[] { String.valueOf(cursor.getInt(0)) });
                            codeLabels[k] = new CodeLabel(cursor.getInt(0), rs);
                            ++k;
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable error) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw error;
                }
                cursor.close();
                final CodeLabel[] var = codeLabels;
                final ArrayAdapter<CodeLabel> at2 = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_list_item_single_choice, codeLabels);
                zt2.setNegativeButton("Kapat", new CloseDialogListener());
                // StockSelectListener receives the alternatives; nothing is preselected.
                zt2.setSingleChoiceItems(at2, -1, new StockSelectListener(this, var));
                zt2.show();
            } else {
                s = "Alternatif ürün durumu uygun değil!";
                AppUtils.showToast(this, s);
            }
        }
        return true;
    }

	/**
	 * Builds the screen and the document in a fixed order. Views and tabs come first, then docType
	 * and documentType from the intent, then the ledger table, then either the stored document or
	 * a fresh header. The spinners come only after that, since their first callbacks already write
	 * into the ledger. initForm needs the date view filled, and the snapshot task starts last.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order_enter);
	
		// flagStore records that this screen is open; onDestroy clears the flag.
		MyApplication.flagStore.setFlag(getClass().getName(), true);
		database = BarposDatabase.getInstance(this);
		// initViews only installs listeners, so it can run before the ledger exists.
		initViews();
	
		tabHost = ((TabHost)findViewById(R.id.tabhost));
	
		tabHost.setup();
		TabHost.TabSpec tab1 = tabHost.newTabSpec("tag1");
	
		tab1.setContent(R.id.Tab1);
		tab1.setIndicator("Başlık");
	
		tabHost.addTab(tab1);
	
		TabHost.TabSpec tab2 = tabHost.newTabSpec("tag1");
	
		tab2.setContent(R.id.Tab2);
		tab2.setIndicator("Satırlar");
	
		tabHost.addTab(tab2);
	
		TabHost.TabSpec tab3 = tabHost.newTabSpec("tag1");
	
		tab3.setContent(R.id.Tab3);
		tab3.setIndicator("Toplam");
	
		tabHost.addTab(tab3);
		// Switching to the header tab recomputes the currency totals. Switching to the totals tab
		// counts barcode readings and unit totals over item lines.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				styleTabs(tabHost);
				if(tabHost.getCurrentTab()==0)
				{
					updateDiscountTotals();
				}
				if(tabHost.getCurrentTab()==2)
				{
					int rb = 0;
					double tU = 0;
					
					CardCollection handle=getLines(session.ledger);
					Record[] rows=((DocumentLines)handle).rows;

					// only item lines (LINETYPE 0) are counted
					ArrayList<Record> itemRows=new ArrayList<Record>();
					for(Record row:rows)
						if(row.getField("LINETYPE").getIntValue().equals(0))
							itemRows.add(row);

					for(Record row:itemRows)
					{
						java.lang.Integer x2 = row.getField("NUMBEROFREADINGBARCODE").getIntValue();
						rb = rb + x2;
						// Each item line adds its amount times AppUtils.ratio of UINFO1 and UINFO2
						// to the unit total.
						java.lang.Double d1 = AppUtils.ratio(row.getField("UINFO1").getDoubleValue(),row.getField("UINFO2").getDoubleValue());
						java.lang.Double x3 = row.getField("AMOUNT").getDoubleValue();
						java.lang.Double x4 = d1 * x3;
						tU = tU + x4;
					}

					((TextView)findViewById(R.id.tvReadingBarcodeCount)).setText(java.lang.String.valueOf(rb));
					((TextView)findViewById(R.id.tvUnitTotals)).setText(java.lang.String.valueOf(tU));
				}
	
			}
		});
		styleTabs(tabHost);
		cardRef = getIntent().getIntExtra("clcard_logicalref",0);
		ficheRef = getIntent().getIntExtra("FicheReference", 0);
		docType = getIntent().getStringExtra("DOC");
		// The Change extra means an existing document is opened for editing.
		loading = getIntent().getBooleanExtra("Change",false);
		documentType = getIntent().getShortExtra("Trcode",(short)0);
		cyphCode=getIntent().getStringExtra("Cyphcode");
		
		// markInitialized is called on the new holder before any table is requested.
		loader=new DbHolder(this);
		loader.markInitialized();
		   if(loading)
		   {
			   // For an existing document, TRCODE is reread from the stored row, and a transfer
			   // status of 0 or more locks the document.
			   documentType=database.queryShort(docType, "TRCODE", "LOGICALREF=?", new String[]{java.lang.String.valueOf(ficheRef)});
			   java.lang.Integer transferStatus = database.getTransferStatus(ficheRef, docType);
				if(transferStatus != null && transferStatus >= 0) {
					confirmed = true;
					((ImageButton) findView(R.id.btItemAdd)).setVisibility(View.GONE);
					((ImageButton) findView(R.id.btBarcodeQuery)).setVisibility(View.GONE);
					((Spinner) findView(R.id.spAmbar)).setEnabled(false);
				}
			}
		   
		 // The ledger table is chosen by docType and documentType; a combination not listed here
		 // assigns no table.
		 if(docType.equals("INVOICE"))
			{
				 if(documentType.shortValue()==2||documentType.shortValue()==7||documentType.shortValue()==8||documentType.shortValue()==3)
				{
					session=loader.getTable(7);
				}
				if(documentType.shortValue()==1||documentType.shortValue()==6)
				{					
					session=loader.getTable(6);
				}
				
			}
			if(docType.equals("STFICHE"))
			{
				 if(documentType.shortValue()==2||documentType.shortValue()==7||documentType.shortValue()==8||documentType.shortValue()==3)
				{
					session=loader.getTable(5);
				}
				if(documentType.shortValue()==1||documentType.shortValue()==6||documentType.shortValue()==26)
				{					
					session=loader.getTable(4);
				}
				if(documentType.shortValue()==11||documentType.shortValue()==12||documentType.shortValue()==13
						||documentType.shortValue()==25||documentType.shortValue()==50||documentType.shortValue()==51)
				{					
					session=loader.getTable(1);
				}
				if(documentType.shortValue()==64)
				{					
					session=loader.getTable(13);
				}
				if(documentType.shortValue()==61)
				{					
					session=loader.getTable(11);
				}
				if(documentType.shortValue()==62)
				{					
					session=loader.getTable(12);
				}
			}
			if(docType.equals("ORFICHE"))
			{
				if(documentType.shortValue()==1) session=loader.getTable(2);
				if(documentType.shortValue()==2) session=loader.getTable(3);
				
			}
		
		
		if(loading)
		{
			// Editing works on the stored document by its reference. A new document instead gets a
			// cleared ledger and a fresh header.
			session.postDocument(ficheRef);
		}
		else
		{
			session.reset();
			session.addLines();
			session.getRecords().getField("TRCODE").setValue(documentType.intValue());
			session.getRecords().getField("CLIENTREF").setValue(cardRef);
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
			// DATE_ is today as yyyy-MM-dd. The time goes to FTIME for STFICHE and TIME_
			// otherwise, encoded by ReportUtils.parseVersionCode.
			session.getRecords().getField("DATE_").setValue(simpleDateFormat.format(new Date()));
			
			if(docType.equals("STFICHE"))
			{
				simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
				session.getRecords().getField("FTIME").setValue(ReportUtils.parseVersionCode(simpleDateFormat.format(new Date())));
			}
			else
			{
				simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
				session.getRecords().getField("TIME_").setValue(ReportUtils.parseVersionCode(simpleDateFormat.format(new Date())));
			}
			// A new upper-case GUID, which also ends the snapshot file name.
			session.getRecords().getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
			session.getRecords().getField("SALESMANREF").setValue(HomeActivity.currentSalesman.logicalRef);
			session.getRecords().getField("CYPHCODE").setValue(cyphCode);
			java.lang.Double exchangeRate =database.getExchangeRate(database.getPeriodRepCurrency(), new Date()); 
			// A report rate of 0 is stored as 1.0.
			session.getRecords().getField("REPORTRATE").setValue((exchangeRate==0.0) ? 1.0 :exchangeRate);
			
			if(docType.equals("INVOICE")){
				session.getRecords().getField("AFFECTRISK").setValue(java.lang.Integer.valueOf(1));
			}
			if(docType.equals("STFICHE"))
			{
				if(documentType.shortValue()==64)
				{
					 session.getRecords().getField("RECSTATUS").setValue(HomeActivity.currentSalesman.divisionRef);
				}
			}
			if(docType.equals("ORFICHE"))
			{
				// The initial order STATUS comes from work info 40: text containing Sevkedilemez
				// gives 2, Sevkedilebilir gives 4, and anything else 1.
				String statusText = database.queryString("BS_TERMINAL_WORKINFO", database.getWorkValueColumn(),"MESSAGE_NUM=?", new String[] {"40"});
				statusText = statusText.trim();
				short nr = 1;
				if (statusText.length() > 0) 
				{
					if (statusText.trim().contains("Sevkedilemez"))
						nr = 2;
					if (statusText.trim().contains("Sevkedilebilir"))
						nr = 4;
				} 
				session.getRecords().getField("STATUS").setValue(nr);
			}
		}
		String trCodeText=session.getRecords().getField("TRCODE").getIntValue().toString();
		String clientRefText = session.getRecords().getField("CLIENTREF").getIntValue().toString();
		final java.lang.String cyphCodeText = session.getRecords().getField("CYPHCODE").getStringValue();
		final java.lang.String guid = session.getRecords().getField("GUID").getStringValue();
		// LOGICALREF goes into the name only when RECORDSTATUS is 1; otherwise 0 is used.
		Boolean aut = session.getRecords().getField("RECORDSTATUS").getIntValue().equals(1);
		Integer logicalRef = aut ? session.getRecords().getField("LOGICALREF").getIntValue() : 0;		
		// DOC_TRCODE_CLIENTREF_CYPHCODE_LOGICALREF_GUID.ser
		StringBuilder fileNameBuilder=new StringBuilder();
		StringHelper.appendAll(fileNameBuilder, docType, "_", trCodeText, "_");
		// Example: an STFICHE with TRCODE 8, client 1234 and no CYPHCODE gives
		// STFICHE_8_1234_null_0_ followed by the GUID and .ser.
		serializeFileName = fileNameBuilder.append(clientRefText).append("_")
				.append(cyphCodeText.length()<=0?"null":cyphCodeText).append("_")
				.append(logicalRef.toString()).append("_").append(guid.toUpperCase()).append(".ser").toString();
		// A DOC field of type 3 carries the table name in the header.
		session.getRecords().addField(new SimpleField("DOC",null,3));
		session.getRecords().getField("DOC").setValue(docType);
		
		// Work value 23 makes the negative stock check required and work value 45 the risk check;
		// the save menu reads these flags.
		java.lang.String workValue23 = database.getWorkValue(23);
		if(workValue23.length()>0&& workValue23.equals("EVET"))
			stockCheckRequired = true;
		
		java.lang.String riskHesabi2 = database.getWorkValue(45);
		if(riskHesabi2.length()>0 && riskHesabi2.equals("EVET"))
			clearanceCheckRequired = true;	
		
		overdueRule = new OverdueRule();
		
		
		
		TextView textView=(TextView)findViewById(R.id.tvbelgeDetay); 
		if(docType.equals("INVOICE"))
		{
			textView.setText("Fatura Detayı");
			
		}
		else if(docType.equals("ORFICHE"))
		{
			textView.setText("Sipariş Detayı");	
		}
		else
		{
			textView.setText("İrsaliye Detayı");
		}
		textView=(TextView)findViewById(R.id.tvbelgeTarih);
		if(docType.equals("INVOICE"))
		{	
			textView.setText("Fatura Tarihi");
			
		}
		else if(docType.equals("ORFICHE"))
		{
			textView.setText("Sipariş Tarihi");	
		}
		else
		{
			textView.setText("İrsaliye Tarihi");
		}
		
		((ImageButton) findView(R.id.btItemAdd)).getBackground().setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_ATOP);
		((ImageButton) findView(R.id.btBarcodeQuery)).getBackground().setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_ATOP);
		
	
		lineList = (ListView)findViewById(R.id.stLineListView);
		// The adapter is built after session is set, since it binds to the ledger's line
		// collection when constructed.
		lineAdapter = new OrderLineAdapter(this);
		lineList.setAdapter(lineAdapter);
		lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Tapping a row records its index, reference, item and type, then opens the context
			// menu built from those values.
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) 
			{
				selectedIndex=index;
				CardCollection handle=getLines(session.ledger);
				Record row=((DocumentLines)handle).getRow(index);
				lineReference=Records.getInt(row,"LOGICALREF");
				itemsRef=Records.getInt(row,"STOCKREF");
				lineKind=row.getField("LINETYPE").getIntValue();
				openContextMenu(view);
			}
		});
		
		registerForContextMenu(lineList);
		AppUtils.styleActionBar(getActionBar(), "Toplam : 0.00");
		calculateTotals();

		AppUtils.disablePermanentMenuKey(this);
		// PriceSettings(1) is the default until the customer card says otherwise.
		invoiceOptions = new PriceSettings(1);
		Cursor cursor = database.queryWritable("SELECT * FROM CLCARD WHERE LOGICALREF="+ cardRef, null);
		InvoiceType eFatura = InvoiceType.eFatura, eArsiv = InvoiceType.eArsiv;
		if(cursor != null && cursor.moveToFirst()){
			TextView unvan = (TextView)findViewById(R.id.textUnvan);
			TextView adress = (TextView)findViewById(R.id.textAdres);
			unvan.setText(cursor.getString(cursor.getColumnIndex("DEFINITION_")));
			adress.setText(StringHelper.builder(StringHelper.builder((cursor.getString(cursor.getColumnIndex("ADDR1")) + "\n\r"))
					.append(cursor.getString(cursor.getColumnIndex("ADDR2"))).append("\n\r").toString())
					.append(cursor.getString(cursor.getColumnIndex("CITY"))).toString());
			
			
			 ImageView iLogo = (ImageView) findViewById(R.id.ivDevlet);
			// E-document settings apply only to INVOICE or STFICHE with documentType 7 or 8, and
			// to ORFICHE with documentType 1.
			if( ((docType.equals("INVOICE") || docType.equals("STFICHE"))&& (documentType.shortValue() == 7 || documentType.shortValue() == 8)) || (docType.equals("ORFICHE") && documentType.shortValue() == 1)){
				boolean efat = database.hasWorkValue(71, "EVET") || database.hasWorkValue(70, "EVET") || database.hasWorkValue(85, "EVET");
				if(efat){
					// When any of work values 70, 71 or 85 is set, a customer with ACCEPTEINV 1
					// and a SENDERLABELCODE longer than one character gets eFatura; every other
					// customer gets eArsiv.
					if(cursor.getInt(cursor.getColumnIndex("ACCEPTEINV")) == 1 && cursor.getString(cursor.getColumnIndex("SENDERLABELCODE")) != null && cursor.getString(cursor.getColumnIndex("SENDERLABELCODE")).trim().length()>1){
						iLogo.setImageResource(R.drawable.efatura);
						invoiceOptions.invoiceType = eFatura;
					}
					else{
						iLogo.setImageResource(R.drawable.earsiv);
						invoiceOptions.invoiceType = eArsiv;
					}
				}
				
				boolean eIrsaliye = database.hasWorkValue(85, "EVET");
				  if(eIrsaliye && docType.equals("STFICHE")){
					 
						iLogo = (ImageView) findViewById(R.id.ivIrsaliye);
						iLogo.setImageResource(R.drawable.eirsaliye);
				 }
				
				// PROFILEID 1 or 2 and SENDMOD 1 or 2 pick the profile and delivery type; other
				// values keep the defaults.
				if(cursor.getInt(cursor.getColumnIndex("PROFILEID")) == 1) invoiceOptions.profile = InvoiceProfile.eTemel; 
				else if(cursor.getInt(cursor.getColumnIndex("PROFILEID")) == 2) invoiceOptions.profile = InvoiceProfile.eTicari;
				if(cursor.getInt(cursor.getColumnIndex("SENDMOD")) == 1) invoiceOptions.deliveryType = DeliveryType.eKagit;
				else if(cursor.getInt(cursor.getColumnIndex("SENDMOD")) == 2) invoiceOptions.deliveryType = DeliveryType.eMail;
			}
		}
		if (cursor != null)
			cursor.close();
		
		dateView = (TextView)findViewById(R.id.textTarih);
		
		try {
			// The stored yyyy-MM-dd date is shown as dd/MM/yyyy, the form the rate and period code
			// parse back.
			java.lang.String date = session.getRecords().getField("DATE_").getStringValue();
			date=new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			dateView.setText(date);
		
		} catch (ParseException e) {
			e.printStackTrace();
		}

		paidCheck=((CheckBox)findViewById(R.id.cbOdemeli));
		TableRow tableRow=(TableRow)findViewById(R.id.trOdemeli);
		tableRow.setVisibility(View.GONE);
		
		
		if(docType.contains("ORFICHE"))
		{
			// The paid row shows only for ORFICHE when work info 69 reads EVET. An edited order
			// with WITHPAYTRANS 1 is ticked even if the row stays hidden.
			java.lang.String nOrder=database.getWorkInfoValue(69);
			if(nOrder.length()!=0)
			{
				if(nOrder.toUpperCase().equals("EVET"))
				{
					tableRow=(TableRow)findViewById(R.id.trOdemeli);
					tableRow.setVisibility(View.VISIBLE);
					paidCheck.setChecked(true);
				}
			}
			if(loading&&session.getRecords().getField("WITHPAYTRANS").getIntValue().equals(1))
			{
				paidCheck.setChecked(true);
			}
		}		

		docNoField=(EditText)findViewById(R.id.etBelgeNo);
		docNoField.setText("");	
		description1Field=(EditText)findViewById(R.id.Aciklama1);
		description1Field.setText("");
		description2Field=(EditText)findViewById(R.id.Aciklama2);
		description2Field.setText("");
		description3Field=(EditText)findViewById(R.id.Aciklama3);
		description3Field.setText("");
		description4Field=(EditText)findViewById(R.id.Aciklama4);
		description4Field.setText("");
		description3Field.setVisibility(View.GONE);
		description4Field.setVisibility(View.GONE);
		findViewById(R.id.btItemAdd).setOnClickListener(this);
		findViewById(R.id.btSevkHesabi).setOnClickListener(this);
		ArrayAdapter<CodeLabel> adapter = new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item, database.getShippingAddresses(Integer.valueOf(cardRef)));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner s = (Spinner) findViewById(R.id.spSevkAdresi);
		s.setAdapter(adapter);
		// The chosen address reference is written to SHIPINFOREF on save.
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
			{
				shipAddressRef = ((CodeLabel) parent.getAdapter().getItem(position)).code;
			}
			public void onNothingSelected(AdapterView<?> parent){}
		});
	
		String iTypes[]=null;

		// Spinner choices follow the invoice type: Undefined offers only paper, eArsiv offers
		// paper or e-archive, and eFatura offers only e-invoice.
		if(invoiceOptions.invoiceType.equals(InvoiceType.Undefined))
		{
			iTypes = new String[] { "Kağıt Fatura" };
		}else if(invoiceOptions.invoiceType.equals(eArsiv)){
			iTypes = new String[] { "Kağıt Fatura","E-Arşiv Faturası" };
		}
		else if(invoiceOptions.invoiceType.equals(eFatura))
		{
				iTypes = new String[] { "E-Fatura" };
		}
		final Spinner invoiceType = ((Spinner) findViewById(R.id.spFaturaTipi));
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, iTypes);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		invoiceType.setAdapter(adapter1);
		
		invoiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
			{
				// The chosen text sets invoiceType back, so the selection made below decides the
				// type written on save.
				invoiceTypeText =  parent.getAdapter().getItem(position).toString();
				if(invoiceTypeText.contains("Kağıt Fatura")){
					invoiceOptions.invoiceType = InvoiceType.Undefined;
				}
				else if(invoiceTypeText.contains("E-Arşiv Faturası"))
				{
					invoiceOptions.invoiceType = InvoiceType.eArsiv;
				}
				else if(invoiceTypeText.contains("E-Fatura"))
				{
					invoiceOptions.invoiceType = InvoiceType.eFatura;
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// eArsiv preselects the second entry; eFatura and Undefined preselect the first.
		if(!invoiceOptions.invoiceType.equals(InvoiceType.Undefined))
		{
			if(invoiceOptions.invoiceType.equals(eArsiv))
			{
				invoiceType.setSelection(1);
			}
			else if(invoiceOptions.invoiceType.equals(eFatura))
			{
				invoiceType.setSelection(0);
			}
		}
		else {
			invoiceType.setSelection(0);
		}
			
			ArrayAdapter<CodeLabel> adapter2 = new ArrayAdapter<CodeLabel>(this,
					android.R.layout.simple_spinner_item,
					database.getShippingAgents());
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner t1 = (Spinner) findViewById(R.id.spTasiyici);
			t1.setAdapter(adapter2);
			t1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
				{
					// Selecting an agent stores its label, which the save writes to SHPAGNCOD.
					shippingAgent = ((CodeLabel) parent.getAdapter().getItem(position)).label;
				}

				public void onNothingSelected(AdapterView<?> parent){}
			});

		
			Spinner sp=(Spinner)findViewById(R.id.spTasiyici);
			sp.setVisibility(View.GONE);
			if(((docType.equals("INVOICE") || docType.equals("STFICHE")) &&(documentType.shortValue()==7  ||documentType.shortValue()==8))
					|| (docType.equals("ORFICHE") && documentType.shortValue()==1))
			{
				sp.setVisibility(View.VISIBLE);
			}
		
			// An edited document keeps its stored agent code, while a new one starts from the
			// customer's DELIVERYFIRM. The first agent whose label contains that text is selected.
			if(loading)shippingAgent = session.getRecords().getField("SHPAGNCOD").getStringValue();
			else shippingAgent = database.queryString("CLCARD", "DELIVERYFIRM", "LOGICALREF=?", new String[] { String.valueOf(cardRef) });
		
			if(!shippingAgent.isEmpty())
			{
				for (int i = 0; i < adapter2.getCount(); i++) 
				{
					if (((CodeLabel) adapter2.getItem(i)).getLabel().contains(shippingAgent)) 
					{
						t1.setSelection(i);
						break;
					}

				}
			}
				HashMap<java.lang.String, Object> sourceWarehouseInfo=null;
				HashMap<java.lang.String, Object> destWarehouseInfo=null;
				// For an edited document, the stored warehouses, payment type, document number and
				// descriptions are read back before the spinners are filled.
				if(loading)
				{
					int lref = session.getRecords().getField("SOURCEINDEX").getIntValue();
					sourceWarehouseInfo= database.getWarehouseInfo(lref);
			
					if(documentType.shortValue()==25)
					{
						lref=session.getRecords().getField("DESTINDEX").getIntValue();
						destWarehouseInfo= database.getWarehouseInfo(lref);
					}
					
					if(docType.equals("INVOICE"))		
					{
						short payType=session.getRecords().getField("PAYMENTTYPE").getIntValue().shortValue();
						this.paymentType=payType;
					}
					java.lang.String docCode = session.getRecords().getField("DOCODE").getStringValue().trim();
						docNoField.setText(docCode);
					
					description1Field.setText(session.getRecords().getField("GENEXP1").getStringValue().trim());
					description2Field.setText(session.getRecords().getField("GENEXP2").getStringValue().trim());
					description3Field.setText(session.getRecords().getField("GENEXP3").getStringValue().trim());
					description4Field.setText(session.getRecords().getField("GENEXP4").getStringValue().trim());
				}

				ArrayAdapter<CodeLabel> warehouseAdapter = new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item, database.getWarehouseList(3, HomeActivity.currentSalesman.userId));
				warehouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner s3 = (Spinner)findViewById(R.id.spAmbar);
				s3.setAdapter(warehouseAdapter);
				s3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
							public void onItemSelected(AdapterView<?> parent,
									View arg1, int position, long arg3) {
								// The selected warehouse is kept by logical reference, while the
								// header's SOURCEINDEX gets its NR from the warehouse JSON.
								int paradigm;
								 paradigm = ((CodeLabel) parent.getAdapter().getItem(position)).code;
								 sourceWarehouse=paradigm;
								JSONObject json = database.getWarehouseJson(paradigm);
								try {
									session
											.ledger
											.getField("SOURCEINDEX")
											.setValue((Integer) json.get("NR"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
	
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				
					// The loaded warehouse is matched by name against the spinner labels.
					if(sourceWarehouseInfo!=null)
					{
						for (int i = 0; i < warehouseAdapter.getCount(); i++)
						{
							if (warehouseAdapter.getItem(i).toString().equals((java.lang.String) sourceWarehouseInfo.get("NAME")))
							{
								s3.setSelection(i);
								break;
							}
						}
					}
				
			
					
					
				//ambara giris
					ArrayAdapter<CodeLabel> entryAdapter = new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item, database.getWarehouseList(3, HomeActivity.currentSalesman.userId));
					entryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner s1 = (Spinner)findViewById(R.id.spAmbarGiris);
					s1.setAdapter(warehouseAdapter);
					s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						
									public void onItemSelected(AdapterView<?> parent,
											View arg1, int position, long arg3) {
										int paradigm;
										paradigm = ((CodeLabel) parent.getAdapter().getItem(position)).code;
										 destWarehouse=paradigm;
									}
			
									public void onNothingSelected(AdapterView<?> parent) {}
								});
					
						// The destination warehouse is preselected by name, only when the document
						// carries one (documentType 25).
						if(destWarehouseInfo!=null)
						{
							for (int i = 0; i < entryAdapter.getCount(); i++)
							{
								if (entryAdapter.getItem(i).toString().equals((java.lang.String) destWarehouseInfo.get("NAME")))
								{
									s1.setSelection(i);
									break;
								}
							}
						}
				
						// documentType 25 relabels the first warehouse and shows the destination
						// row; all other types hide it.
						if(documentType.shortValue()==25)
						{
							TextView textView1=(TextView)findViewById(R.id.textView17);
							textView1.setText("Çıkış Ambarı");
						}
						else
						{
							LinearLayout lnLayout=(LinearLayout)findViewById(R.id.girisBilgisi);
							lnLayout.setVisibility(View.GONE);
						}
						
					//odeme plani
						ArrayAdapter<CodeLabel> paymentAdapter = new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item, database.getWarehouseList(7, HomeActivity.currentSalesman.userId));
						paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						Spinner s2 = (Spinner)findViewById(R.id.spOdeme);
						s2.setAdapter(paymentAdapter);
						s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
							{
								// Every selection stores the plan in cardRef2 and PAYDEFREF,
								// including the first one made during setup.
								int paradigm;
								paradigm = ((CodeLabel) parent.getAdapter().getItem(position)).code;
								cardRef2=paradigm;
								session.getRecords().getField("PAYDEFREF").setValue(cardRef2);
								// the first selection comes from initialisation; later ones update the prices
								if(editable)
								{
								// Work value 94 decides repricing: empty, non-numeric or 0
								// reprices at once, 2 asks first, and any other number leaves
								// prices as they are.
								java.lang.String workValue = database.getWorkValue(94);		
								java.lang.Short updateByPaymentPlan=null;
								if(!workValue.isEmpty()&&workValue.matches("^[-+]?\\d+(\\.\\d+)?$"))
									updateByPaymentPlan=java.lang.Short.valueOf(workValue);
								if(updateByPaymentPlan==null||updateByPaymentPlan==0)
								{
									recalculatePrices();
								}
								else if(updateByPaymentPlan==2)
								{
									new AlertDialog.Builder(OrderEnterActivity.this).setMessage("Birim fiyat güncellenecektir.")
									.setPositiveButton("Evet", new DialogInterface.OnClickListener()
									{				
										public void onClick(DialogInterface arg0, int arg1) 
										{
											recalculatePrices();
										}
									})
									.setNegativeButton("Hayır", null)
									.show();
								}
								
								}
								else
									editable=true;
							}
							public void onNothingSelected(AdapterView<?> parent) {}
						});
						
						// Without right 53 the user cannot change the plan.
						if(!database.hasRight(HomeActivity.currentSalesman.code, 53))
							s2.setEnabled(false);
						
						int payRef;
						// The stored plan, or the customer's PAYMENTREF, is preselected, which
						// fires the listener once with editable still false.
						if(loading)
							payRef=session.getRecords().getField("PAYDEFREF").getIntValue().intValue();
						else 
							payRef= database.queryInt("CLCARD", "PAYMENTREF", "LOGICALREF=?", new String[] { String.valueOf(cardRef) });
						
						for (int i = 0; i < paymentAdapter.getCount(); i++)
						{
							if ( ((CodeLabel) paymentAdapter.getItem(i)).getCode() == payRef)
							{
								s2.setSelection(i);
								break;
							}
						}
						// x2 picks the special-code list for the document kind, and 0 hides the
						// row. For STFICHE with documentType 1 both tests match and x2 ends as 19.
						int x2=0;
						if(docType.equals("STFICHE"))
						{
							if(documentType.shortValue() == 1 )x2=18;
						}
						if(docType.equals("STFICHE"))
						{
							if(documentType.shortValue() == 1 )x2=19;
						}
						if(docType.equals("STFICHE"))
						{
							if(documentType.shortValue() == 25 )x2=2;
						}
						
						if(docType.equals("INVOICE"))
						{
							if(documentType.shortValue() == 1 )x2=22;
						}
						if(docType.equals("INVOICE"))
						{
							if(documentType.shortValue() == 7||documentType.shortValue() ==8
									||documentType.shortValue() ==2||documentType.shortValue() ==3)x2=23;
						}
						
						if(docType.equals("ORFICHE"))
						{
							if(documentType.shortValue() == 1 )x2=14;
						}
						if(docType.equals("ORFICHE"))
						{
							if(documentType.shortValue() == 2 )x2=15;
						}
						
						Spinner spinner1=(Spinner)findViewById(R.id.spSpeCode);
						ArrayAdapter<CodeLabel> speCodeAdapter=new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item,database.getSpecCodes((byte)x2));
						speCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner1.setAdapter(speCodeAdapter);
						spinner1.setOnItemSelectedListener(new ItemSpinnerListener());
						if(x2==0)
						{
							LinearLayout linearLayout1=(LinearLayout)findViewById(R.id.llSpeCode);
							linearLayout1.setVisibility(View.GONE);
						}
			
						final Spinner spinner=(Spinner)findViewById(R.id.spOdemeTipi);
						ArrayAdapter<java.lang.String> adapter3=new ArrayAdapter<java.lang.String>(this,android.R.layout.simple_spinner_item,new java.lang.String[]{"İşlem Yapılamayacak","Nakit","Çek","Senet", "Kredi Kartı"});
						adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter3);
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
							{	
								public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
								{
									// Positions 0 to 4 become paymentType directly. onDestroy
									// reads 1 to 4 to pick a payment screen, and only INVOICE
									// stores the value in PAYMENTTYPE.
									Short nr=Short.parseShort(java.lang.String.valueOf(position));
									paymentType=nr;
									if(docType.equals("INVOICE"))
									{
										session.getRecords().getField("PAYMENTTYPE").setValue(paymentType.intValue());
									}
								}
								public void onNothingSelected(AdapterView<?> parent) {}
								});
						// Selects the current paymentType: 0 for a new document, or the stored one
						// when editing.
						spinner.setSelection(paymentType.shortValue());
						
					View ll1;
					// The payment type row is visible for INVOICE or STFICHE with documentType 7
					// or 8, and for ORFICHE with documentType 1 when the paid box is ticked. The
					// box is read only once, here.
					if((!(docType.equals("INVOICE") || docType.equals("STFICHE")) || (documentType.shortValue()!=7 && documentType.shortValue()!=8))
							&&(!docType.equals("ORFICHE") ||documentType.shortValue()!=1|| !((CheckBox)findViewById(R.id.cbOdemeli)).isChecked()))
					{
						ll1=findViewById(R.id.llOdemeTipi);
						ll1.setVisibility(View.GONE);
					}
					else
					{	
						ll1=findViewById(R.id.llOdemeTipi);
						ll1.setVisibility(View.VISIBLE);
						
					}
					
					
					//ticari islem grubu
					Spinner sp1=(Spinner)findViewById(R.id.sptradGrp);
					ArrayAdapter<CodeLabel> aa=new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item,database.getTradeGroups());
					aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp1.setAdapter(aa);
					sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) 
							{
								// the first selection comes from initialisation and is not stored
								tradeGroupSelections=tradeGroupSelections+1;
								java.lang.String grp;
								if(tradeGroupSelections>1)
								{
								grp=((CodeLabel)parent.getAdapter().getItem(pos)).label.trim();
								session.getRecords().getField("TRADINGGRP").setValue(grp);
							
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0){}
						});
			
					View ll2;
					ll2=findViewById(R.id.llTicariIslemGrp);
					ll2.setVisibility(View.GONE);
				
					// Because && binds tighter than ||, the trading group row shows for ORFICHE
					// with documentType 1, for other tables with documentType 7, and for any table
					// with documentType 8.
					if((docType.equals("ORFICHE") &&  documentType.shortValue()==1)
							|| (!docType.equals("ORFICHE") && documentType.shortValue()==7 || documentType.shortValue()==8))
					{
						ll2=findViewById(R.id.llTicariIslemGrp);
						ll2.setVisibility(View.VISIBLE);
						// An edited document preselects its stored TRADINGGRP by label.
						if(loading)
						{
						//ticari
							java.lang.String tempx = session.getRecords().getField("TRADINGGRP").getStringValue();
							for (int i1 = 0; i1 < aa.getCount(); i1++)
							{
								if (aa.getItem(i1).toString().equals(tempx))
								{
									sp1.setSelection(i1);
									break;
								}
							}
						}
					}
						//Risk Hesabi
					riskCheck=(CheckBox)findViewById(R.id.cbRisk);
					riskCheck.setOnCheckedChangeListener(new NoOpCheckedListenerOne());
					// When the risk check is required, the box is ticked and locked; a ticked box
					// saves AFFECTRISK as 0.
					if(clearanceCheckRequired) 
					{
						riskCheck.setChecked(true);
						riskCheck.setEnabled(false);
					}
					
					despatchCheck=(CheckBox)findViewById(R.id.cbIrsaliyeYerineGecer);
					despatchCheck.setOnCheckedChangeListener(new NoOpCheckedListenerTwo());
					despatchCheck.setVisibility(View.GONE);
					// The despatch box starts from the customer's INSTEADOFDESP for INVOICE with
					// documentType 7 or 8, and is hidden otherwise.
					if(docType.equals("INVOICE") &&(documentType.shortValue()==7 || documentType.shortValue()==8) ){
						Short temp1 = database.queryShort("CLCARD", "INSTEADOFDESP", "LOGICALREF=?", new String[] {String.valueOf(cardRef)});
						despatchCheck.setChecked((temp1 == 1));
						despatchCheck.setVisibility(View.VISIBLE);
					}
						
				// initForm runs after dateView holds the document date, because it reads the rate
				// for that date.
				initForm();
				try
				{
					HashMap<java.lang.String, Object> params = new HashMap<java.lang.String, Object>();
					params.put("message_num1",25);
					// Message 25 containing EVET turns on auto-add; a failed read leaves it off.
					autoAddLine = database.getMessageText(params).contains("EVET");
				
				}catch(Exception ex){}
	
				if(!confirmed)
				{
					// A locked document gets no snapshots.
					handler.postDelayed(autoSaveTask, 1000);
				}
				
				
				java.lang.String ser = getIntent().getStringExtra("SerializeFileName");
				
				if (ser != null) 
				{
					// A snapshot named in the intent is restored into the ledger and then deleted,
					// so it is used only once.
					restoreSerialized(ser);
					refreshList();
					try {
						new File(SerializeStore.getInstance().directory+"/"+ser).delete();
					} catch (Exception e) {}
				}
				
				// The numerator key combines docType and TRCODE, for example INVOICE_NUMERATOR_8.
				// For a new document, the number follows the last stored code. With no stored
				// code, it is ReportUtils.padLeft(7, mobile number) followed by "1".
				documentName = docType.trim()+"_"+"NUMERATOR"+"_"+documentType;
				if(!loading)
				{
					java.lang.String docNumberString = "";
					try {
						docNumberString = AppSettings.InstanceHolder.INSTANCE.getValue(documentName);
					} catch (Exception e) {}
					
						docNumberString = (docNumberString != null && !docNumberString.isEmpty()) ?  AppUtils.nextCode(docNumberString) : ReportUtils.padLeft(7,database.getMobileNumber().toString()) + "1";
						EditText editText = (EditText)findViewById(R.id.etBelgeNo);
						editText.setText(docNumberString);
					
				}
				if(docType.equals("STFICHE") == false){
					findViewById(R.id.lleirsaliye).setVisibility(View.INVISIBLE);
				}
				else if(docType.equals("STFICHE") && (documentType.shortValue()==7 || documentType.shortValue()==8)
						&& database.hasWorkValue(85, "EVET")){
					// For STFICHE with documentType 7 or 8 and work value 85 set, the driver and
					// plate fields are filled from the first row of EINVOICEDET when EINVOICE is
					// 1, or of EARCHIVEDET when it is 2.
					int odemeli = session.getRecords().getField("EINVOICE").getIntValue();
					if(odemeli == 1 || odemeli == 2){
						java.lang.String detailField = odemeli == 1 ? "EINVOICEDET" : "EARCHIVEDET";
						DocumentLines r = (DocumentLines)session.getRecords().getField(detailField).getLines();
						if( r.getRows().length != 0 ){
							((EditText)findViewById(R.id.etSuruAdi1)).setText(r.getRow(0).getField("DRIVERNAME1").getStringValue());
							((EditText)findViewById(R.id.etSurusoyAdi1)).setText(r.getRow(0).getField("DRIVERSURNAME1").getStringValue());
							((EditText)findViewById(R.id.etSuruTc1)).setText(r.getRow(0).getField("DRIVERTCKNO1").getStringValue());
							((EditText)findViewById(R.id.etPlaka1)).setText(r.getRow(0).getField("PLATENUM1").getStringValue());
							((EditText)findViewById(R.id.etSuruAdi2)).setText(r.getRow(0).getField("DRIVERNAME2").getStringValue());
							((EditText)findViewById(R.id.etSurusoyAdi2)).setText(r.getRow(0).getField("DRIVERSURNAME2").getStringValue());
							((EditText)findViewById(R.id.etSuruTc2)).setText(r.getRow(0).getField("DRIVERTCKNO2").getStringValue());
							((EditText)findViewById(R.id.etPlaka2)).setText(r.getRow(0).getField("PLATENUM2").getStringValue());
						}
					
					}
				}
				findViewById(R.id.btBarcodeQuery).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						try 
						{
							// The external scanner is started for a result with code 0; if no
							// scanner app is installed, a dialog is shown instead.
							Intent qrCode = new Intent("com.google.zxing.client.android.SCAN");
							qrCode.putExtra("SCAN_MODE", "PRODUCT_MODE");
							qrCode.putExtra("SCAN_FORMATS",	"CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
							startActivityForResult(qrCode, 0);
						} catch (ActivityNotFoundException ex) {
							AppUtils.showScannerMissingDialog(OrderEnterActivity.this);
						}
						
					}
				});
			
		}

    /**
     * Builds the line menu for the tapped row. Edit, delete and description are offered for every
     * tapped row. Variant choice is added for a configurable item line, and alternative choice
     * when an alternative-type line carries the tapped reference. The title is the item name for
     * item lines and İndirim otherwise.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        if (this.selectedIndex != -1) {
            OrderEnterActivity activity = this;
            Record record = (Record) ((DocumentLines) activity.getLines(OrderEnterActivity.session.ledger)).getRow(this.selectedIndex);
            String str = "İndirim";
            if (record.getField("LINETYPE").getValue().equals(0)) {
                BarposDatabase accessor = activity.database;
                String stringBuffer = "LOGICALREF=" + record.getField("STOCKREF").getValue();
                Cursor cursor = null;
                String str2 = null;
                try {
                    // The item name query's cursor is closed before any failure is passed on.
                    cursor = ((SQLiteOpenHelper) accessor).getReadableDatabase().rawQuery("SELECT NAME FROM ITEMS WHERE " + stringBuffer, null);
                    if (cursor.moveToFirst()) {
                        str2 = cursor.getString(0);
                    }
                    cursor.close();
                    str = str2;
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            }
            contextMenu.setHeaderTitle(str);
            contextMenu.add(0, view.getId(), 0, "Düzelt");
            contextMenu.add(0, view.getId(), 0, "Sil");
            contextMenu.add(0, view.getId(), 0, "Satır Açıklaması");
            if (record.getField("LINETYPE").getValue().equals(0) && Integer.valueOf(activity.database.queryInt("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[]{String.valueOf(record.getField("STOCKREF").getValue())})).equals(1)) {
                contextMenu.add(0, view.getId(), 0, "Variant Seç");
            }
            // An alternative product can be chosen when a type-1 line refers to the current line
            if ((Record) CollectionFilter.findFirst(((DocumentLines) activity.getLines(OrderEnterActivity.session.ledger)).rows, new ItemFilter() {

                @Override
                public final boolean apply(Object obj) {
                    Record record = (Record) obj;
                    return record.getField("LINETYPE").getValue().equals(1) && record.getField("LOGICALREF").getValue().equals(OrderEnterActivity.this.lineReference);
                }
            }) != null) {
                contextMenu.add(0, view.getId(), 0, "Alternatif Ürün Seç");
            }
        }
    }

    /**
     * Stops the snapshot task, empties the static ledger and closes the loader first, so the
     * snapshot task is not left running against a cleared ledger. It then deletes the snapshot
     * and, when a document was saved, prints it, opens the label screen and offers payment as the
     * settings allow.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        MyApplication.flagStore.setFlag(getClass().getName(), false);
        this.handler.removeCallbacks(this.autoSaveTask);
        if (session != null) {
            session.reset();
            session = null;
        }
        if (this.loader != null) {
            this.loader.close();
            this.loader = null;
        }
        if (this.discountRows != null) {
            this.discountRows.clear();
            this.discountRows = null;
        }
        if (this.itemRows != null) {
            this.itemRows.clear();
            this.itemRows = null;
        }
        if (this.copiedLines != null) {
            this.copiedLines.clear();
            this.copiedLines = null;
        }
        // The snapshot file is deleted on every exit, whether or not the document was saved.
        if (new File(SerializeStore.getInstance().directory).isDirectory()) {
            try {
                new File(SerializeStore.getInstance().directory + "/" + this.serializeFileName).delete();
            } catch (Exception unused) {
            }
        }
        if (this.ficheId != null) {
            String workValue = this.database.getWorkValue(55);
            // Auto-print needs work value 55 set to "EVET" and paymentType 0. Type 1 qualifies only
            // for ORFICHE tables; types 2, 3, 6, 7, 8, 25 and 64 qualify for any table.
            if (workValue.length() > 0 && workValue.equals("EVET") && ((((this.docType.contains("ORFICHE") && this.documentType.shortValue() == (short) 1) || this.documentType.shortValue() == (short) 2 || this.documentType.shortValue() == (short) 3 || this.documentType.shortValue() == (short) 6 || this.documentType.shortValue() == (short) 7 || this.documentType.shortValue() == (short) 8 || this.documentType.shortValue() == (short) 25 || this.documentType.shortValue() == (short) 64) && this.paymentType.shortValue() == (short) 0))) {
                AppUtils.printDocument(this, this.docType, this.ficheId, 0, (short) 0, null);
            }
            String workValue2 = this.database.getWorkValue(89);
            // Work value 89 with STFICHE documentType 13 opens the label screen for the saved
            // document.
            if (workValue2.length() > 0 && workValue2.equals("EVET") && this.docType.contains("STFICHE") && this.documentType.shortValue() == (short) 13) {
                Intent intent = new Intent(getApplicationContext(), LabelActivity.class);
                intent.putExtra("ficheId", this.ficheId);
                startActivity(intent);
            }
            // A payment screen is offered only for a new document saved in this session with a
            // non-zero net, read back from etNet.
            if (!this.loading) {
                Integer num = this.ficheId;
                Double valueOf = Double.valueOf(Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()));
                if (!this.loading && this.dirty && valueOf.doubleValue() != 0.0d) {
                    Intent intent2;
                    String str;
                    Short trcode;
                    int i = 0;
                    // paymentType picks the target: 1 gives KSLINES (trcode 11, right 19), 2 or 3
                    // give CSROLL (trcode 1 or 2, right 20), and 4 gives CLFICHE (trcode 70, right
                    // 18). Any other value opens nothing.
                    if (this.paymentType.shortValue() == (short) 1) {
                        trcode = (short) 11;
                        intent2 = null;
                        str = "KSLINES";
                        i = 19;
                    } else if (this.paymentType.shortValue() == (short) 2 || this.paymentType.shortValue() == (short) 3) {
                        i = 20;
                        trcode = this.paymentType.shortValue() == (short) 2 ? (short) 1 : (short) 2;
                        intent2 = null;
                        str = "CSROLL";
                    } else if (this.paymentType.shortValue() == (short) 4) {
                        trcode = (short) 70;
                        str = "CLFICHE";
                        i = 18;
                        intent2 = null;
                    } else {
                        trcode = null;
                        intent2 = null;
                        str = null;
                    }
                    if (str != null) {
                        // Each target screen needs its own right; without it, a toast is shown
                        // instead of the screen.
                        if (this.database.hasRight(HomeActivity.currentSalesman.code, i)) {
                            if (str.equals("KSLINES") || str.equals("CLFICHE") || str.equals("CSROLL")) {
                                if (str.equals("KSLINES")) {
                                    intent2 = new Intent(getApplicationContext(), CashActivity.class);
                                }
                                if (str.equals("CLFICHE")) {
                                    intent2 = new Intent(getApplicationContext(), CrediActivity.class);
                                }
                                if (str.equals("CSROLL")) {
                                    intent2 = new Intent(getApplicationContext(), CsrolActivity.class);
                                }
                                // The payment screen gets the customer, the net amount, the saved
                                // id, the table name and whether the risk check was required.
                                intent2.putExtra("clcard_logicalref", this.cardRef);
                                intent2.putExtra("DOC", str);
                                intent2.putExtra("faturadanTutar", valueOf);
                                intent2.putExtra("callId", num);
                                intent2.putExtra("riskKontrolSistem", this.clearanceCheckRequired);
                                intent2.putExtra("callTableName", this.docType);
                                intent2.putExtra("Trcode", trcode);
                                startActivity(intent2);
                            }
                        } else {
                            AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles save, transfer, campaign, discount, condition, service and last-price actions. Most
     * editing actions do nothing on a confirmed document.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.docSave: {
                // The save item is hidden while checks run and shown again at the end, even when
                // fetches started here are still pending.
                findViewById(R.id.docSave).setVisibility(View.INVISIBLE);
                // Every done flag is cleared so this attempt runs each check again.
                // orderLinkCheckDone starts true because the order comparison runs only for some
                // documents.
                clearanceCheckDone = false;
                stockCheckDone = false;
                pendingCheckDone = false;
                orderLinkCheckDone = true;
                overdueCheckDone = false;
                saveRequested = true;
                boolean cancel = false;
                if (((DocumentLines) getLines(session.ledger)).getRows().length == 0) {
                    AppUtils.showToast(this, "Kayıt girilmemiş!");
                    cancel = true;
                }
                if (!cancel && database.hasWorkValue(100, "EVET")) {
                    Double exchangeRate1 = database.getExchangeRate(1, new Date());
                    Double exchangeRate20 = database.getExchangeRate(20, new Date());
                    if (exchangeRate1.doubleValue() == 0.0 || exchangeRate20.doubleValue() == 0.0) {
                        AppUtils.showToast(this,
                                "Döviz girişi zorunlu!, kontrol için [BAŞLIK] kısmına basınız ve ekranı aşağıya kaydırınız.");
                        cancel = true;
                    }
                }
                // Serial or lot tracked items (TRACKTYPE 1 or 2) need linked rows whose amounts
                // add up to the line amount and whose warehouse matches SOURCEINDEX. A line of 5
                // with linked rows of 2 and 2 adds up to 4 and blocks; with no linked rows the
                // warehouse read is 0.
                if (!cancel && !docType.equals("ORFICHE")) {
                    if (unmatchedSerialLotItems != null) {
                        unmatchedSerialLotItems.clear();
                    }
                    boolean missing = false;
                    boolean warehouseMismatch = false;
                    for (Record line : (ArrayList<Record>) CollectionFilter.filter(((DocumentLines) getLines(session.ledger)).getRows(), new SerialLotLineFilter())) {
                        Short trackType = database.queryShort("ITEMS", "TRACKTYPE", "LOGICALREF=?",
                                new String[]{String.valueOf(line.getField("STOCKREF").getIntValue())});
                        if (trackType.shortValue() == 1 || trackType.shortValue() == 2) {
                            Record[] slTransRows = ((DocumentLines) line.getField("SLTRANS").getLines()).getRows();
                            ArrayList<Record> linkedRows = new ArrayList<>();
                            for (Record slRow : slTransRows) {
                                if (slRow.getField("STTRANSREF").getIntValue().equals(line.getField("LOGICALREF").getIntValue())) {
                                    linkedRows.add(slRow);
                                }
                            }
                            int invenNo = 0;
                            double total = 0.0;
                            for (Record slRow : linkedRows) {
                                total = slRow.getField("AMOUNT").getDoubleValue() + total;
                                invenNo = Records.getInt(slRow, "INVENNO");
                            }
                            if (total != Records.getDouble(line, "AMOUNT")) {
                                if (unmatchedSerialLotItems == null) {
                                    unmatchedSerialLotItems = new ArrayList<>();
                                }
                                unmatchedSerialLotItems.add(line.getField("STOCKREF").getIntValue());
                                missing = true;
                                cancel = true;
                            }
                            if (invenNo != session.ledger.getField("SOURCEINDEX").getIntValue().intValue()) {
                                cancel = true;
                                warehouseMismatch = true;
                            }
                        }
                    }
                    if (cancel) {
                        if (missing) {
                            AppUtils.showToast(this, "Seri/Lot ilişkilendirilmemiş satırlar var !");
                        }
                        if (warehouseMismatch) {
                            AppUtils.showToast(this, "Seri/Lot Ambarıyla != Belge Ambarı  farklı !");
                        }
                        refreshList();
                    }
                }

                // The header is filled from the fields even after an earlier check has cancelled,
                // so the ledger matches the screen on every attempt.
                session.ledger.getField("DOCODE").setValue(docNoField.getText().toString().trim());
                session.ledger.getField("GENEXP1").setValue(description1Field.getText().toString().trim());
                session.ledger.getField("GENEXP2").setValue(description2Field.getText().toString().trim());
                session.ledger.getField("GENEXP3").setValue(description3Field.getText().toString().trim());
                session.ledger.getField("GENEXP4").setValue(description4Field.getText().toString().trim());
                session.ledger.getField("RECVREF").setValue(recvRef);
                session.ledger.getField("SHIPINFOREF").setValue(shipAddressRef);
                if (docType.equals("ORFICHE")) {
                    session.ledger.getField("WITHPAYTRANS").setValue(paidCheck.isChecked() ? 1 : 0);
                }
                if (docType.equals("INVOICE")) {
                    // A ticked risk box stores AFFECTRISK 0, an unticked one 1.
                    session.ledger.getField("AFFECTRISK").setValue(!riskCheck.isChecked() ? 1 : 0);
                }
                if (docType.equals("INVOICE")) {
                    session.ledger.getField("INSTEADOFDESP").setValue(despatchCheck.isChecked() ? 1 : 0);
                }
                // The shipping agent code is stored only for INVOICE/STFICHE with documentType 7 or 8,
                // and for ORFICHE with documentType 1. A null code is stored as "".
                if ((docType.equals("INVOICE") || docType.equals("STFICHE"))
                        && (documentType.shortValue() == 7 || documentType.shortValue() == 8)
                        || docType.equals("ORFICHE") && documentType.shortValue() == 1) {
                    session.ledger.getField("SHPAGNCOD").setValue(shippingAgent != null ? shippingAgent : "");
                }

                // Recomputes orderTotals from the current rate fields before they are written
                // below.
                updateDiscountTotals();

                Short genExcType = (short) 0;
                Short lineExcType = (short) 0;
                // The general exchange buttons store 1, 2 or 3; the line buttons store 0, 1 or 2.
                if (((RadioButton) findViewById(R.id.rbgenel1)).isChecked()) {
                    genExcType = (short) 1;
                } else if (((RadioButton) findViewById(R.id.rbgenel2)).isChecked()) {
                    genExcType = (short) 2;
                } else if (((RadioButton) findViewById(R.id.rbgenel3)).isChecked()) {
                    genExcType = (short) 3;
                }

                if (((RadioButton) findViewById(R.id.rbline1)).isChecked()) {
                    lineExcType = (short) 0;
                } else if (((RadioButton) findViewById(R.id.rbline2)).isChecked()) {
                    lineExcType = (short) 1;
                } else if (((RadioButton) findViewById(R.id.rbline3)).isChecked()) {
                    lineExcType = (short) 2;
                }

                // The header gets rounded rates and nets, and every line gets the same currency,
                // transaction rate and report rate.
                session.ledger.getField("REPORTRATE").setValue(ReportUtils.roundTo(orderTotals.width, 2));
                session.ledger.getField("REPORTNET").setValue(ReportUtils.roundTo(orderTotals.height, 2));
                session.ledger.getField("TRCURR").setValue(orderTotals.count);
                session.ledger.getField("TRRATE").setValue(ReportUtils.roundTo(orderTotals.x, 2));
                session.ledger.getField("TRNET").setValue(ReportUtils.roundTo(orderTotals.y, 2));
                session.ledger.getField("GENEXCTYP").setValue(genExcType);
                session.ledger.getField("LINEEXCTYP").setValue(lineExcType);

                for (Record lineRow : ((DocumentLines) getLines(session.ledger)).getRows()) {
                    lineRow.getField("TRCURR").setValue(orderTotals.count);
                    lineRow.getField("TRRATE").setValue(ReportUtils.roundTo(orderTotals.x, 2));
                    lineRow.getField("REPORTRATE").setValue(ReportUtils.roundTo(orderTotals.width, 2));
                }

                // The source warehouse's NR, COSTGRP and DIVISNR go to the header, and NR and
                // COSTGRP go to every line. The destination warehouse is applied only for documentType
                // 25.
                try {
                    // A missing warehouse or key throws and is ignored, leaving the previous
                    // values in place.
                    JSONObject warehouseInfo = database.getWarehouseJson(sourceWarehouse);
                    session.ledger.getField("SOURCEINDEX").setValue((Integer) warehouseInfo.get("NR"));
                    session.ledger.getField("SOURCECOSTGRP").setValue((Integer) warehouseInfo.get("COSTGRP"));
                    session.ledger.getField("BRANCH").setValue((Integer) warehouseInfo.get("DIVISNR"));
                    for (Record sourceRow : ((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRows()) {
                        sourceRow.getField("SOURCEINDEX").setValue((Integer) warehouseInfo.get("NR"));
                        sourceRow.getField("SOURCECOSTGRP").setValue((Integer) warehouseInfo.get("COSTGRP"));
                    }
                    if (documentType.shortValue() == 25) {
                        JSONObject destInfo = database.getWarehouseJson(destWarehouse);
                        session.ledger.getField("DESTINDEX").setValue((Integer) destInfo.get("NR"));
                        session.ledger.getField("DESTCOSTGRP").setValue((Integer) destInfo.get("COSTGRP"));
                        session.ledger.getField("COMPBRANCH").setValue((Integer) destInfo.get("DIVISNR"));
                        for (Record destRow : ((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRows()) {
                            destRow.getField("DESTINDEX").setValue((Integer) destInfo.get("NR"));
                            destRow.getField("DESTCOSTGRP").setValue((Integer) destInfo.get("COSTGRP"));
                        }
                    }
                } catch (Exception ignored) {
                }

                // Because && binds tighter than ||, this covers ORFICHE with documentType 1, any other
                // table with documentType 7, and every table with documentType 8. When the trading group's
                // GATTRIB is 1, VAT is zeroed on every line and the totals are recalculated.
                if (docType.equals("ORFICHE") && documentType.shortValue() == 1
                        || !docType.equals("ORFICHE") && documentType.shortValue() == 7
                        || documentType.shortValue() == 8) {
                    String tradingGroup = session.ledger.getField("TRADINGGRP").getStringValue();
                    if (Integer.valueOf(database.queryInt("L_TRADGRP", "GATTRIB", "GCODE=?", new String[]{tradingGroup})).intValue() == 1) {
                        Record[] taxRows = ((DocumentLines) getLines(session.ledger)).rows;
                        for (Record taxRow : taxRows) {
                            taxRow.getField("VAT").setValue(0.0);
                        }
                        calculateTotals();
                    }
                }

                // Work value 77 reapplies conditions and 103 campaigns on each attempt. Both first
                // remove the lines they added earlier, so repeated attempts do not stack them, and
                // both refresh totals so the net checks below see the new lines.
                if (database.hasWorkValue(77, "EVET")) {
                    applyConditions();
                }
                if (database.hasWorkValue(103, "EVET")) {
                    applyCampaigns();
                }

                // PROFILEID is set only for INVOICE/STFICHE with documentType 7 or 8, while EINVOICE is
                // set in all three cases. EDESPATCH is written only for STFICHE, as 1 or 0.
                if ((docType.equals("INVOICE") || docType.equals("STFICHE"))
                        && (documentType.shortValue() == 7 || documentType.shortValue() == 8)
                        || docType.equals("ORFICHE") && documentType.shortValue() == 1) {
                    if ((docType.equals("INVOICE") || docType.equals("STFICHE"))
                            && (documentType.shortValue() == 7 || documentType.shortValue() == 8)) {
                        session.ledger.getField("PROFILEID").setValue(((InvoiceProfile) invoiceOptions.profile).getCode());
                    }
                    session.ledger.getField("EINVOICE").setValue(((InvoiceType) invoiceOptions.invoiceType).getCode());
                    if (docType.equals("STFICHE") && (documentType.shortValue() == 7 || documentType.shortValue() == 8)) {
                        int eDespatch = database.hasWorkValue(85, "EVET") ? 1 : 0;
                        session.ledger.getField("EDESPATCH").setValue(eDespatch);
                    }
                }

                // The displayed date, parsed with format 2, must fall inside the open fiscal
                // period. This check and the net-total check run even after an earlier cancel, so
                // more than one toast can appear.
                if (database.isOutsidePeriod(BarposDatabase.parseDate(dateView.getText().toString(), 2))) {
                    AppUtils.showToast(this, "Belge Tarİhi Mali Dönem dışında!");
                    cancel = true;
                }

                // netTotal is read after the VAT, condition and campaign steps above have
                // recomputed the totals.
                double netTotal = session.ledger.getField("NETTOTAL").getDoubleValue();
                if (netTotal < 0.0) {
                    AppUtils.showToast(this, "Belge Toplamı negatif olamaz!");
                    cancel = true;
                }

                // sourceWarehouse stays 0 when the warehouse spinner has nothing to select.
                if (!cancel && sourceWarehouse == 0) {
                    AppUtils.showToast(this, "Ambar seçimi yapılmamış, ambar yetkileri kontrol ediniz!");
                    cancel = true;
                }

                if (!cancel) {
                    // Work info 67 caps the line count: a cap of 50 blocks a document with 51
                    // lines. Empty, non-numeric or 0 sets no cap.
                    String maxLineText = database.getWorkInfoValue(67);
                    if (maxLineText.length() != 0) {
                        Integer maxLine = 0;
                        try {
                            maxLine = Integer.parseInt(maxLineText);
                        } catch (Exception ignored) {
                        }
                        if (maxLine.intValue() > 0 && ((DocumentLines) getLines(session.ledger)).getRows().length > maxLine.intValue()) {
                            AppUtils.showToast(this,
                                    "İzin verilen satır sayısı aşılmış !.. Satır sayısı:[ " + maxLine + " ] olmalı");
                            cancel = true;
                        }
                    }
                }

                // No records may be entered before the approval date (work info 52)
                String approvalDate = database.queryString("BS_TERMINAL_WORKINFO", database.getWorkValueColumn(),
                        "MESSAGE_NUM=?", new String[]{"52"}).trim();
                if (approvalDate.length() > 0
                        && BarposDatabase.parseDate(dateView.getText().toString(), 2).getTime()
                        < BarposDatabase.parseDate(approvalDate.concat(" 00:00:00"), 1).getTime()) {
                    AppUtils.showToast(this, "Onay Tarihinden Öncesine Kayıt Giremezsiniz !!");
                    cancel = true;
                }

                // For these document kinds, an item line of a configurable item must carry a
                // variant. The block runs only while cancel is still false, so its toast appears
                // only when it set cancel itself.
                if (!cancel && ((docType.contains("INVOICE") || docType.contains("STFICHE"))
                        && (documentType.shortValue() == 6 || documentType.shortValue() == 7 || documentType.shortValue() == 8
                        || documentType.shortValue() == 61)
                        || docType.contains("ORFICHE") && documentType.shortValue() == 1)) {
                    Record[] rows = ((DocumentLines) getLines(session.ledger)).getRows();
                    ArrayList<Record> itemLines = new ArrayList<>();
                    for (Record row : rows) {
                        if (row.getField("LINETYPE").getIntValue().equals(0)) {
                            itemLines.add(row);
                        }
                    }
                    for (Record row : itemLines) {
                        if (Integer.valueOf(database.queryInt("ITEMS", "CANCONFIGURE", "LOGICALREF=?",
                                new String[]{String.valueOf(row.getField("STOCKREF").getIntValue())})).equals(1)
                                && row.getField("VARIANTREF").getIntValue().equals(0)) {
                            cancel = true;
                        }
                    }
                    if (cancel) {
                        AppUtils.showToast(this, "Variantı olmayan satırlar var!");
                    }
                }

                // Nothing can be saved outside the working hours reported by isWithinWorkingHours.
                Boolean withinWorkHours = database.isWithinWorkingHours();
                if (!cancel && !withinWorkHours) {
                    AppUtils.showToast(this, "Mesai saatleri dışında işlem yapılamaz!");
                    cancel = true;
                }

                // Work value 87 requires the synced device date to contain DATE_; with sync off,
                // the save is refused.
                if (!cancel && database.hasWorkValue(87, "EVET")) {
                    if (MyApplication.syncState.isEnabled()) {
                        if (!new SimpleDateFormat("yyyy-MM-dd").format(MyApplication.syncState.getDate())
                                .contains(session.ledger.getField("DATE_").getStringValue())) {
                            AppUtils.showToast(this, "Farklı tarihe işlem yapılamaz!");
                            cancel = true;
                        }
                    } else {
                        AppUtils.showToast(this, "Cihaz Off-line, tarih kontrolü yapılamadı!");
                        cancel = true;
                    }
                }

                // Work value 59 sets a minimum net for documentType 7 and 8: a minimum of 500
                // blocks a net of 420. A value of 0, or one that is not numeric, sets no minimum.
                if (!cancel && (documentType.shortValue() == 7 || documentType.shortValue() == 8)) {
                    String minAmountText = database.getWorkValue(59);
                    if (!minAmountText.isEmpty() && ReportUtils.isNumeric(minAmountText)) {
                        Double minAmount = Double.valueOf(minAmountText);
                        if (minAmount.doubleValue() != 0.0 && netTotal < minAmount) {
                            AppUtils.showToast(this, "Minimum Satış Tutarı Altında Satış Yapamazsınız.");
                            cancel = true;
                        }
                    }
                }

                if (!cancel && (docType.equals("INVOICE") || docType.equals("STFICHE"))
                        && (documentType.shortValue() == 7 || documentType.shortValue() == 8)) {
                    boolean carrierRequiredA = database.hasWorkValue(71, "EVET");
                    boolean carrierRequiredB = database.hasWorkValue(70, "EVET");
                    boolean eDespatchEnabled = database.hasWorkValue(85, "EVET");
                    // STFICHE needs a carrier code when setting 85 holds. INVOICE needs one when
                    // setting 70 or 71 holds, unless despatchCheck is ticked.
                    if (docType.equals("STFICHE") && eDespatchEnabled) {
                        if (shippingAgent == null || shippingAgent.isEmpty()) {
                            AppUtils.showToast(this, "Taşıyıcı kodu girmelisiniz!");
                            cancel = true;
                        }
                    }
                    if (docType.equals("INVOICE") && (carrierRequiredA || carrierRequiredB) && !despatchCheck.isChecked()) {
                        if (shippingAgent == null || shippingAgent.isEmpty()) {
                            AppUtils.showToast(this, "Taşıyıcı kodu veya İrsaliye Yerine Geçer girmelisiniz!");
                            cancel = true;
                        }
                    }
                }

                // The driver and plate fields are copied into the first row of the e-invoice or
                // e-archive detail table, which is created when empty.
                if (!cancel && docType.equals("STFICHE") && (documentType.shortValue() == 7 || documentType.shortValue() == 8)
                        && database.hasWorkValue(85, "EVET")) {
                    String driverTck1 = ((EditText) findViewById(R.id.etSuruTc1)).getText().toString();
                    String driverName1 = ((EditText) findViewById(R.id.etSuruAdi1)).getText().toString();
                    String driverSurname1 = ((EditText) findViewById(R.id.etSurusoyAdi1)).getText().toString();
                    String plate1 = ((EditText) findViewById(R.id.etPlaka1)).getText().toString();
                    String driverTck2 = ((EditText) findViewById(R.id.etSuruTc2)).getText().toString();
                    String driverName2 = ((EditText) findViewById(R.id.etSuruAdi2)).getText().toString();
                    String driverSurname2 = ((EditText) findViewById(R.id.etSurusoyAdi2)).getText().toString();
                    String plate2 = ((EditText) findViewById(R.id.etPlaka2)).getText().toString();
                    boolean isArchive = ((InvoiceType) invoiceOptions.invoiceType).equals(InvoiceType.eArsiv);
                    InvoiceType eFatura = InvoiceType.eFatura;
                    if (isArchive || ((InvoiceType) invoiceOptions.invoiceType).equals(eFatura)) {
                        String detailFieldName = ((InvoiceType) invoiceOptions.invoiceType).equals(eFatura)
                                ? "EINVOICEDET" : "EARCHIVEDET";
                        DocumentLines invoiceDetails = (DocumentLines) session.ledger.getField(detailFieldName).getLines();
                        if (invoiceDetails.getRows().length == 0) {
                            invoiceDetails.addRow();
                        }
                        invoiceDetails.getRow(0).getField("DRIVERNAME1").setValue(driverName1);
                        invoiceDetails.getRow(0).getField("DRIVERSURNAME1").setValue(driverSurname1);
                        invoiceDetails.getRow(0).getField("DRIVERTCKNO1").setValue(driverTck1);
                        invoiceDetails.getRow(0).getField("PLATENUM1").setValue(plate1);
                        invoiceDetails.getRow(0).getField("DRIVERNAME2").setValue(driverName2);
                        invoiceDetails.getRow(0).getField("DRIVERSURNAME2").setValue(driverSurname2);
                        invoiceDetails.getRow(0).getField("DRIVERTCKNO2").setValue(driverTck2);
                        invoiceDetails.getRow(0).getField("PLATENUM2").setValue(plate2);
                    }
                }

                // orderLinkCheckDone is set true here and cleared only when the comparison below
                // starts.
                orderLinkCheckDone = true;
                Record orderLinkedLine = null;
                for (Record row : ((DocumentLines) getLines(session.ledger)).getRows()) {
                    if (Records.getInt(row, "ORDFICHEREF") != 0) {
                        orderLinkedLine = row;
                        break;
                    }
                }
                // STFICHE or INVOICE with documentType 1 or 8 and at least one order-linked line
                // is compared with ORFLINE_TEMPS. When nothing differs, showDiscrepancies sets the
                // flag back at once.
                if (!cancel && (docType.contains("STFICHE") || docType.contains("INVOICE"))
                        && (documentType.shortValue() == 1 || documentType.shortValue() == 8) && orderLinkedLine != null) {
                    orderLinkCheckDone = false;
                    showDiscrepancies();
                }

                // The overdue check applies only to INVOICE/STFICHE with documentType 6, 7 or 8, and to
                // ORFICHE with documentType 1. Any other document is marked done.
                if ((!docType.contains("INVOICE") && !docType.contains("STFICHE")
                        || documentType.shortValue() != 6 && documentType.shortValue() != 7 && documentType.shortValue() != 8)
                        && (!docType.contains("ORFICHE") || documentType.shortValue() != 1)) {
                    overdueCheckDone = true;
                } else if (!cancel) {
                    // A non-zero day count makes the check required. When the rule is enabled, the
                    // customer's DUEDATETRACK being 2 decides instead.
                    if (overdueRule.getQuantity() != 0) {
                        overdueCheckRequired = true;
                    }
                    if (OverdueRule.isEnabled(overdueRule)) {
                        overdueCheckRequired = database.queryShort("CLCARD", "DUEDATETRACK", "LOGICALREF=?",
                                new String[]{String.valueOf(cardRef)}).shortValue() == 2;
                    }
                    if (overdueCheckRequired) {
                        showOverdueDetails();
                    }
                }

                // Purchase orders run the stock check only when work info 58 says so
                boolean askStockOnOrder;
                if (docType.contains("ORFICHE") && documentType.shortValue() == 1) {
                    String workValue58 = database.queryString("BS_TERMINAL_WORKINFO", database.getWorkValueColumn(),
                            "MESSAGE_NUM=?", new String[]{"58"}).trim();
                    askStockOnOrder = workValue58 != null && workValue58.length() > 0
                            && workValue58.toUpperCase().contains("EVET");
                } else {
                    askStockOnOrder = false;
                }
                // The stock check applies to documentType 6, 7, 8 and 25, and to ORFICHE documentType 1 when
                // work info 58 contains EVET. Other documents are marked done.
                if (documentType.shortValue() != 6 && documentType.shortValue() != 7 && documentType.shortValue() != 8
                        && documentType.shortValue() != 25 && !askStockOnOrder) {
                    stockCheckDone = true;
                } else if (!cancel && stockCheckRequired) {
                    // Starts the fetch; stockCheckDone stays false until its listener passes.
                    checkNegativeStock();
                }

                // The clearance check applies to documentType 7 and 8 and to ORFICHE documentType 1.
                if (documentType.shortValue() != 7 && documentType.shortValue() != 8
                        && (!docType.contains("ORFICHE") || documentType.shortValue() != 1)) {
                    clearanceCheckDone = true;
                } else if (!cancel && clearanceCheckRequired) {
                    // With clearanceCheckRequired false this check never blocks, even for the
                    // types above, because saveOrder tests the two flags together.
                    loadClearanceNumbers();
                }

                // The pending check applies only to documentType 7 and 8. Setting 91 forces it on.
                if (documentType.shortValue() != 7 && documentType.shortValue() != 8) {
                    pendingCheckDone = true;
                } else if (!cancel) {
                    if (database.hasWorkValue(91, "EVET")) {
                        pendingCheckRequired = true;
                    }
                    if (pendingCheckRequired) {
                        // Starts the pending-transfer count; saveOrder stays blocked until its
                        // listener finds none.
                        checkPendingAndSave();
                    }
                }

                if (!cancel) {
                    // Runs at once. If any fetch started above is still pending, it returns
                    // straight away and the last listener to pass does the actual save. Example:
                    // with the stock and risk checks both required, the first listener to pass is
                    // still blocked by the other, and the second one saves.
                    saveOrder();
                }
                findViewById(R.id.docSave).setVisibility(View.VISIBLE);
                return true;
            }

            case R.id.orderControlTransfer: {
                String transferType = "";
                boolean valid;
                // Only STFICHE/INVOICE documents are accepted: documentType 1 gives transfer type "2"
                // and documentType 8 gives "1". Anything else is refused with a toast.
                if (!docType.contains("STFICHE") && !docType.contains("INVOICE") || documentType.shortValue() != 1) {
                    valid = false;
                } else {
                    transferType = "2";
                    valid = true;
                }
                if ((docType.contains("STFICHE") || docType.contains("INVOICE")) && documentType.shortValue() == 8) {
                    transferType = "1";
                    valid = true;
                }
                if (!valid) {
                    AppUtils.showToast(this, "Belge Türü uygun değil !!!, Alış veya Satış İrsaliyesi olmalı");
                    return true;
                }
                if ((docType.contains("STFICHE") || docType.contains("INVOICE"))
                        && (documentType.shortValue() == 1 || documentType.shortValue() == 8)) {
                    showValidationDialog(transferType);
                }
                return true;
            }

            case R.id.orderCampain:
                if (confirmed) {
                    return true;
                }
                // Applies campaigns on demand; a confirmed document ignores the action.
                applyCampaigns();
                return true;

            case R.id.orderCampainDeleted:
                if (confirmed) {
                    return true;
                }
                // Removes campaign lines and clears the campaign references on the remaining
                // lines.
                resetCampaignRefs();
                refreshList();
                return true;

            case R.id.orderFreeDiscount:
                if (confirmed) {
                    return true;
                }
                if (database.hasRight(HomeActivity.currentSalesman.code, 44)) {
                    // The percent dialog returns its entries through onResult.
                    new DiscountDialog(this, this).showPercent();
                } else {
                    AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                }
                return true;

            case R.id.orderNetDiscount: {
                // The right 51 is checked before confirmed, so a user without it sees the toast
                // even on a read-only document.
                if (!database.hasRight(HomeActivity.currentSalesman.code, 51)) {
                    AppUtils.showToast(this, "Yetkiniz Bulunmamaktadır. !!!");
                    return true;
                }
                if (confirmed) {
                    return true;
                }
                if (findGlobalLineRef().intValue() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Net İndirim");
                    final EditText netInput = new EditText(this);
                    // decimal number input
                    netInput.setInputType(8194);
                    builder.setView(netInput);
                    builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The net discount becomes a percentage of the current net, rounded to
                            // five places: 50 off a net of 400 gives 12.5. An amount that is zero
                            // or less, or not below the net, adds nothing.
                            Double subtotal = 0.0;
                            Double netAmount;
                            try {
                                netAmount = Double.parseDouble(netInput.getText().toString().trim());
                            } catch (Exception e) {
                                netAmount = 0.0;
                            }
                            try {
                                subtotal = Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString());
                            } catch (Exception e) {
                            }
                            if (netAmount > 0.0 && subtotal > 0.0) {
                                ArrayList<RateEntry> discounts = new ArrayList<>();
                                Double discountRatio = ReportUtils.roundTo(netAmount / subtotal * 100.0, 5);
                                if (discountRatio > 0.0 && netAmount < subtotal) {
                                    discounts.add(new RateEntry("Gnl.İndirim", discountRatio, 'N', netAmount));
                                    addDiscountLines(discounts);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("Vazgeç", new DismissClickListener());
                    builder.create().show();
                } else {
                    AppUtils.showToast(this, "Genele'e indirim uygulanmış !.. ");
                }
                return true;
            }

            case R.id.orderChDiscount:
                if (confirmed) {
                    return true;
                }
                if (database.hasRight(HomeActivity.currentSalesman.code, 34)) {
                    ArrayList<RateEntry> discounts = new ArrayList<>();
                    Double customerDiscountRate = database.queryDouble("CLCARD", "DISCRATE", "DISCTYPE=0 AND LOGICALREF=?",
                            new String[]{String.valueOf(cardRef)});
                    // A positive customer DISCRATE with DISCTYPE 0 first removes the lines that
                    // DiscountLineFilter picks, then adds one document-wide line with symbol E.
                    if (customerDiscountRate > 0.0) {
                        for (Record discountLine : (ArrayList<Record>) CollectionFilter.filter(((DocumentLines) getLines(session.ledger)).getRows(), new DiscountLineFilter(customerDiscountRate))) {
                            ((DocumentLines) getLines(session.ledger)).remove(discountLine);
                        }
                        discounts.add(new RateEntry("Gnl.İndirim", customerDiscountRate, 'E', Double.valueOf(0.0)));
                        addDiscountLines(discounts);
                    }
                } else {
                    AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                }
                return true;

            case R.id.orderDefDiscount:
                if (confirmed) {
                    return true;
                }
                if (database.hasRight(HomeActivity.currentSalesman.code, 34)) {
                    // Opens the code dialog on GENELE; the result comes back through onResult.
                    new DiscountDialog(this, this).showCode("GENELE");
                } else {
                    AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                }
                return true;

            case R.id.orderCondition:
                if (confirmed) {
                    return true;
                }
                applyConditions();
                return true;

            case R.id.orderService:
                // The service dialog is not blocked on a confirmed document.
                showServiceDialog();
                return true;

            // Applies the customer's last sale price to the document lines
            case R.id.sonsatisfiyatiuygula: {
                if (updatedPriceItems != null) {
                    updatedPriceItems.clear();
                }
                // Right 66 is required; access keys of type 26 narrow the source documents by
                // CYPHCODE.
                String accessKeys = database.getAccessKeys(26, HomeActivity.currentSalesman.userId);
                if (!database.hasRight(HomeActivity.currentSalesman.code, 66)) {
                    Toast.makeText(this, "Yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                    return true;
                }
                String stockRefs = "";
                for (Record line : (ArrayList<Record>) CollectionFilter.filter(((DocumentLines) getLines(session.ledger)).getRows(), new LastPriceLineFilter())) {
                    // Each reference is added after a comma, so the text starts with one, and
                    // substring(1) turns ,12,15 into 12,15.
                    stockRefs = StringHelper.builder(stockRefs, ",")
                            .append(String.valueOf(line.getField("STOCKREF").getIntValue())).toString();
                }
                if (stockRefs.isEmpty()) {
                    return true;
                }
                // For each item, this fetches the latest PRICE from the customer's stock lines
                // with IOCODE 4, LINETYPE 0 or 5 and TRCODE 7 or 8, newest DATE_ first.
                StringBuilder sql = new StringBuilder("SELECT ITEMS.LOGICALREF, T.PRICE FROM ");
                database.appendDbName(sql,
                        ".dbo.LG_FFF_ITEMS ITEMS WITH (NOLOCK) \nCROSS APPLY  \n( \n\tSELECT TOP 1 PRICE FROM ");
                database.appendDbName(sql,
                        ".dbo.LG_FFF_DD_STLINE \n\tWHERE (STOCKREF = ITEMS.LOGICALREF) AND (IOCODE=4) AND (LINETYPE IN(0,5)) AND (TRCODE IN (7,8) ) AND (CLIENTREF=");
                String query = sql.append(cardRef).append(") \n")
                        .append(accessKeys.length() != 0 ? StringHelper.concat(" AND (CYPHCODE IN(", accessKeys, "))") : " ")
                        .append("\tORDER BY DATE_ DESC\n) T  \nWHERE (LOGICALREF IN (").append(stockRefs.substring(1))
                        .append("))").toString();
                JsonFetchTask task = new JsonFetchTask(this, query, "TEMP_LASTPRICEFORTHISCUSTOMER", true);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                task.setListener(new JsonFetchTask.ResultListener() {
                    @Override
                    public final void onResult(boolean success) {
                        if (!success) {
                            return;
                        }
                        Cursor cursor = database.queryWritable("SELECT * FROM TEMP_LASTPRICEFORTHISCUSTOMER", null);
                        if (cursor.moveToFirst()) {
                            do {
                                Integer stockRef = cursor.getInt(cursor.getColumnIndex("LOGICALREF"));
                                Double price = ReportUtils.getDouble(cursor, "PRICE");
                                Record[] rows = ((DocumentLines) getLines(session.ledger)).rows;
                                Record currentLine = null;
                                for (Record row : rows) {
                                    // Only the first line with that item receives the price, and a
                                    // price of 0 is skipped.
                                    if (row != null && row.getField("STOCKREF").getIntValue().equals(stockRef)) {
                                        currentLine = row;
                                        break;
                                    }
                                }
                                if (currentLine != null && price.doubleValue() != 0.0) {
                                    currentLine.getField("PRICE").setValue(price);
                                    if (updatedPriceItems == null) {
                                        updatedPriceItems = new ArrayList<>();
                                    }
                                    updatedPriceItems.add(currentLine.getField("STOCKREF").getIntValue());
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // Totals and the list are refreshed only when at least one price changed.
                        if (updatedPriceItems != null) {
                            calculateTotals();
                            lineAdapter.notifyDataSetChanged();
                            AppUtils.showToast(OrderEnterActivity.this,
                                    "(" + updatedPriceItems.size() + ") Adet satır güncellendi ");
                        }
                    }
                });
                return true;
            }

            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }

    /**
     * Saves once every required check is done. A LOGICALREF of -1 or 0 after save counts as
     * failure and shows session.errorMessage. On success it queues the transfer, remembers the
     * document number for the next new document, assigns an e-document number when the send mode
     * is 1, and closes the screen.
     */
    public final void saveOrder() {
        boolean skipA = clearanceCheckRequired && !clearanceCheckDone;
        boolean skipB = stockCheckRequired && !stockCheckDone;
        boolean skipC = pendingCheckRequired && !pendingCheckDone;
        boolean skipD = overdueCheckRequired && !overdueCheckDone;

        // Each check flag blocks saving unless its paired flag is set, and orderLinkCheckDone must be
        // true. A blocked save returns silently with no message.
        if (skipA || skipB || skipC || !orderLinkCheckDone || skipD) {
            return;
        }

        session.save();

        Integer docId = session.ledger.getField("LOGICALREF").getIntValue();
        if (docId.intValue() == -1 || docId.intValue() == 0) {
            AppUtils.showToast(this, "Hata " + session.errorMessage);
        } else {
            BarposDatabase db = database;
            // The transfer is queued with -1 unless the send mode is 1, which queues it with 0.
            db.addTransfer(docId, docType, db.getSendMode() != 1 ? -1 : 0);
            String name = documentName;
            if (name != null) {
                String value = ((EditText) findViewById(R.id.etBelgeNo)).getText().toString();
                try {
                    // The number typed in etBelgeNo is stored under documentName, and onCreate
                    // advances it with AppUtils.nextCode for the next document of this kind.
                    AppSettings.InstanceHolder.INSTANCE.saveValue(name, value);
                } catch (Exception e) {
                    // storing the document number is optional; saving goes on without it
                }
            }
            if (database.getSendMode() == 1 && ((docType.equals("INVOICE") || docType.equals("STFICHE")) && (documentType.shortValue() == 7 || documentType.shortValue() == 8))) {
                database.assignEDocumentNumber((InvoiceType) invoiceOptions.invoiceType, docId, docType);
            }
            // ficheId holds the saved id before the activity closes; the saved document counts as
            // changed, so onDestroy offers its payment.
            dirty = true;
            ficheId = docId;
            // finish leads to onDestroy, which prints and offers payment using ficheId.
            finish();
        }
    }

    /**
     * Counts this terminal's INVOICE transfers with TRCODE 7 or 8 that are not yet placed,
     * identifying the terminal by the MACADDRS stored in BS_DEFINITION. A failed fetch does
     * nothing, so the save stays blocked.
     */
    public final void checkPendingAndSave() {
        String macAddress = database.queryString("BS_DEFINITION", "MACADDRS", "", null).trim();
        String query = StringHelper.concat("SELECT COUNT(*) ROWCOUNTS FROM POSDB.dbo.BS_TERMINAL_TRANSFER WITH (NOLOCK) WHERE MACHINEID='", macAddress, "' AND TABLENAME='INVOICE' AND TRCODE IN (7,8) AND PLACED=0");
        JsonFetchTask task = new JsonFetchTask(this, query, "TEMP_PLACED", true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        task.listener = new JsonFetchTask.ResultListener() {
            @Override
            public final void onResult(boolean z) {
                if (z) {
                    OrderEnterActivity activity = OrderEnterActivity.this;
                    // Only a zero count of unplaced transfers for this terminal sets
                    // pendingCheckDone, which lifts the pendingCheckRequired block in saveOrder before saving.
                    if (Integer.valueOf(activity.database.queryString("TEMP_PLACED", "ROWCOUNTS", "", null)).intValue() == 0) {
                        activity.pendingCheckDone = true;
                        activity.saveOrder();
                    } else {
                        AppUtils.showToast(activity, "İşlenmemiş belgeler var, Kayıt yapılamaz !.. ");
                    }
                }
            }
        };
    }

    /**
     * Rebuilds campaign lines. It removes earlier campaign lines, selects today's campaigns whose
     * customer, payment plan and document filters match, and adds discount or promotion lines
     * under matching item lines. It then handles document-wide FISCCLC promotions. A failure while
     * building the query leaves the cursor null and applies nothing.
     */
    public final void applyCampaigns() {
	    resetCampaignRefs();
	    Boolean campaignApplied = false;
	    String clientCode = "";
	    Cursor cursor;
	
	    try {
	        // A missing customer or column throws here, and no campaign is applied.
	        HashMap clientData = database.queryRowMap("SELECT * FROM " + "CLCARD" + " WHERE LOGICALREF=" + cardRef);
	        clientCode            = clientData.get("CODE").toString().trim();
	        String clientSpecode  = clientData.get("SPECODE").toString().trim();
	        String clientSpecode2 = clientData.get("SPECODE2").toString().trim();
	        String clientSpecode3 = clientData.get("SPECODE3").toString().trim();
	        String clientSpecode4 = clientData.get("SPECODE4").toString().trim();
	        String clientSpecode5 = clientData.get("SPECODE5").toString().trim();
	        String cyphCode       = clientData.get("CYPHCODE").toString().trim();
	    
	        // Ödeme planı kodu
	        String payPlanCode = "";
	        try {
	            if (cardRef2 != 0) {
	                payPlanCode = database.getPayPlan(cardRef2).get("CODE").toString().trim();
	            }
	        } catch (Exception e) {
	        }
	
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        String todayDate = dateFormat.format(new Date()) + " 00:00:00";
	
	        // Card filters use SQL LIKE with * turned into %, so a CLIENTCODE of 120* matches
	        // 120.01. Single quotes in values are doubled so they stay inside the literals.
	        String query = "SELECT CAMPLINE.LOGICALREF,CAMPLINE.CAMPCARDREF,CAMPLINE.LINENR,CAMPCARD.CODE, CAMPLINE.LINETYPE, " +
	                "CAMPLINE.APPLYTYPE,CAMPLINE.CONDITEMCODE,CAMPLINE.CONDITION, CAMPLINE.FORMULA, " +
	                "CAMPLINE.ITEMREF, CAMPLINE.USREF, CAMPLINE.UOMREF, CAMPCARD.VARIABLEDEFS1,CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY" +
	                " FROM CMPGNLINE CAMPLINE ,CAMPAIGN CAMPCARD WHERE (CAMPLINE.CAMPCARDREF=CAMPCARD.LOGICALREF)  AND" +
	                " (CAMPCARD.BEGDATE <= '" + todayDate + "') " +
	                " AND (CAMPCARD.ENDDATE >= '" + todayDate + "') " +
	                " AND (CAMPCARD.CARDTYPE=" + "2" + ") AND (CAMPCARD.ACTIVE=0) AND " +
	                "('" + clientCode.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLIENTCODE, '*', '%')) AND " +
	                "('" + clientSpecode.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE, '*', '%')) AND " +
	                "('" + clientSpecode2.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE2, '*', '%')) AND " +
	                "('" + clientSpecode3.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE3, '*', '%')) AND " +
	                "('" + clientSpecode4.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE4, '*', '%')) AND " +
	                "('" + clientSpecode5.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLSPECODE5, '*', '%')) AND " +
	                "('" + cyphCode.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.CLCYPHCODE, '*', '%')) AND " +
	                "('" + payPlanCode.replace("'", "''") + "' LIKE REPLACE(CAMPCARD.PAYPLANCODE, '*', '%')) AND " +
	                "('" + String.valueOf(this.cyphCode).replace("'", "''") + "' LIKE REPLACE(CAMPCARD.DOCCYPHCODE, '*', '%')) AND " +
	                "((CAMPLINE.APPLYTYPE=1) OR " +
	                "((CAMPLINE.APPLYTYPE=0) AND (";
	
	        // Each item line adds one LIKE test on CONDITEMCODE, joined by OR. With no item lines
	        // the string stays empty, the substring below throws, and no campaign is applied.
	        String campaignItemCondition = "";
	        try {
	            Iterator iterator = CollectionFilter.filter(
	                    ((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRows(),
	                    new ItemLineFilterE()).iterator();
	            while (iterator.hasNext()) {
	                Record _record = (Record) iterator.next();
	                campaignItemCondition = campaignItemCondition + "'" + String.valueOf(database.queryString("ITEMS", "CODE",
	                        "LOGICALREF=?", new String[]{String.valueOf(_record.getField("STOCKREF").getIntValue())})).replace("'", "''")
	                        + "' LIKE REPLACE(CAMPLINE.CONDITEMCODE, '*', '%') OR ";
	            }
	        } catch (Exception e) {
	        }
	
	        // Cuts the trailing OR, so A LIKE x OR B LIKE y OR becomes A LIKE x OR B LIKE y.
	        query = query + campaignItemCondition.substring(0, campaignItemCondition.lastIndexOf("OR")) + " ))) ";
	
	        // Campaigns run in order of priority group, priority and line number.
	        query = query + "ORDER BY CAMPCARD.PRIORITYGRP,CAMPCARD.PRIORITY, CAMPLINE.LINENR";
	        Log.e("aa", query);
	        cursor = database.runRawQuery(query);
	
	    } catch (Exception e) {
	        cursor = null;
	    }

		if (cursor != null) {
			try {
				// Line campaigns: every line that LineTypeFilter picks is tried against every
				// campaign row.
				Iterator localIterator = CollectionFilter.filter(
						((DocumentLines) session.ledger.getField(getLineTable()).getLines()).getRows(),
						new LineTypeFilter()).iterator();
				// Satır bazlı kampanyalar
				while (localIterator.hasNext()) {
					Record tmpLine = (Record) localIterator.next();
					HashMap itemRow = database.queryRowMap("SELECT * FROM " + "ITEMS" + " WHERE LOGICALREF="
							+ tmpLine.getField("STOCKREF").getIntValue());

					String assignedValueStr = itemRow.get("CODE").toString().trim();
					String specodeStr = itemRow.get("SPECODE").toString();
					String specode2Str = itemRow.get("SPECODE2").toString();
					String specode3Str = itemRow.get("SPECODE3").toString();
					String specode4Str = itemRow.get("SPECODE4").toString();
					String specode5Str = itemRow.get("SPECODE5").toString();

					TreeMap<String, Integer> tmpTreeMap = new TreeMap<String, Integer>();
					// The cursor is rewound for each line.
					cursor.moveToFirst();
					do {
						// CONDITEMCODE with its stars removed must be a prefix of the item code.
						if (assignedValueStr.startsWith(
								cursor.getString(cursor.getColumnIndex("CONDITEMCODE")).replace("*", ""))) {
							// İndirim satırı
							if (cursor.getShort(cursor.getColumnIndex("LINETYPE")) == 1
									&& cursor.getShort(cursor.getColumnIndex("APPLYTYPE")) == 0) {
								String rawCondition = cursor.getString(cursor.getColumnIndex("CONDITION")).toString();

								ExpressionEvaluator expression = new ExpressionEvaluator(
										cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")), this,
										assignedValueStr, clientCode);

								// P1 to P4 and P82 are set true before the condition is expanded
								// and evaluated.
								expression.putTrue("P1");
								expression.putTrue("P2");
								expression.putTrue("P3");
								expression.putTrue("P4");
								expression.putTrue("P82");

								String expanded = expression.expand(rawCondition);

								Boolean resultbool = expression.evaluate(expanded);

								// A condition containing FICLC is evaluated differently: each
								// FICLC call is replaced with its summed amount and Expression
								// evaluates the rest, with & and | turned into && and ||. A
								// positive result counts as true.
								if (cursor.getString(cursor.getColumnIndex("CONDITION")).toUpperCase()
										.contains("FICLC")) {
									String condition3 = evaluateFunction("FICLC",
											cursor.getString(cursor.getColumnIndex("CONDITION")))
											.replace("&", "&&").replace("|", "||");
									try {
										Expression expression3 = new Expression(condition3);
										Number result3 = expression3.eval();
										resultbool = result3.doubleValue() > 0;
									} catch (Exception e3) {
									}
								}

								double fisccValue2;
								if (!resultbool) {
									fisccValue2 = 0;
								} else {
									// The formula is expanded twice, commas become dots and quotes
									// are dropped. The result is multiplied by 100 and rounded to
									// 2, so 0,1 gives 10.0 percent.
									String formula = expression.expand(
											expression.expand(
													cursor.getString(cursor.getColumnIndex("FORMULA"))
															.trim()
															.replace(",", ".")
											)
									).replaceAll("\"", "");
									double formulaValue = 0;
									try {
										formulaValue = ExpressionEvaluator.evalArithmetic(formula);
									} catch (Exception e3) {
									}
									fisccValue2 = AppUtils.roundTo2(formulaValue * 100);
								}

								if (resultbool && fisccValue2 != 0) {
									String campaignCode = cursor.getString(cursor.getColumnIndex("CODE")).toString().trim();
									// Each campaign code is kept once; the map later fills the
									// item line's CAMPAIGNREFS slots.
									if (!tmpTreeMap.containsKey(campaignCode)) {
										tmpTreeMap.put(campaignCode, cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
									}

									try {
										Integer tmpSatırSayısı = ((DocumentLines) session.ledger.getField(getLineTable())
												.getLines()).indexOfRef(tmpLine.getField("LOGICALREF").getIntValue());
										Integer lastSubLine = ((DocumentLines) session.ledger.getField(getLineTable())
												.getLines()).lastChildIndex(tmpLine.getField("LOGICALREF").getIntValue());
										if (lastSubLine == null) {
											lastSubLine = tmpSatırSayısı;
										}
										// subLineIndex is the parent, or its last child, plus 2.
										// It is passed to insertRow, and the fields go to
										// subLineIndex - 1, right after that row: a parent at
										// index 4 with no children gives insertRow(6) and row 5.
										Integer subLineIndex = lastSubLine + 2;
										DocumentLines documentLines = (DocumentLines) session.ledger
												.getField(getLineTable()).getLines();
										documentLines.insertRow(subLineIndex);

										documentLines.getRow(subLineIndex - 1).getField("STOCKREF").setValue(0);
										documentLines.getRow(subLineIndex - 1).getField("CALCTYPE").setValue(1);
										documentLines.getRow(subLineIndex - 1).getField("LINETYPE").setValue(2);
										documentLines.getRow(subLineIndex - 1).getField("GLOBTRANS").setValue(0);
										documentLines.getRow(subLineIndex - 1).getField("DISCPER").setValue(fisccValue2);
										documentLines.getRow(subLineIndex - 1).getField("PARENTLNREF")
												.setValue(tmpLine.getField("LOGICALREF").getIntValue());
										documentLines.getRow(subLineIndex - 1).getField("CAMPAIGNREFS1")
												.setValue(cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
										documentLines.getRow(subLineIndex - 1).getField("CMPGLINEREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));
									} catch (Exception e) {
										e.printStackTrace();
									}
									campaignApplied = true;
								}
							}

							// Promosyon ürün satırı (%100 indirimli)
							if (cursor.getShort(cursor.getColumnIndex("LINETYPE")) == 3
									&& cursor.getShort(cursor.getColumnIndex("APPLYTYPE")) == 0) {
								Boolean booleanValue2 = false;
								// For a promotion, P3 becomes the line TOTAL and P4 its AMOUNT, so
								// P4>=10 with an amount of 12 reads 12.0>=10 and passes.
								String condition2 = cursor.getString(cursor.getColumnIndex("CONDITION")).toString()
										.replace("P3", String.valueOf(tmpLine.getField("TOTAL").getDoubleValue()))
										.replace("P4", String.valueOf(tmpLine.getField("AMOUNT").getDoubleValue()))
										.replace(",", ".")
										.replace("&", "&&").replace("|", "||");
								try {
									Expression expression2 = new Expression(condition2);
									Number result2 = expression2.eval();
									booleanValue2 = result2.doubleValue() > 0;
								} catch (Exception e2) {
								}

								// The free quantity comes from the formula with P4 replaced and
								// TRUNC evaluated: TRUNC(P4/10) with an amount of 25 becomes 2.0,
								// giving 2 units.
								String formula2 = evaluateFunction("TRUNC",
										cursor.getString(cursor.getColumnIndex("FORMULA")).trim()
												.replace("P4", String.valueOf(tmpLine.getField("AMOUNT").getDoubleValue()))
												.replace(",", "."));
								double fisccValue2 = 0;
								try {
									fisccValue2 = new Expression(formula2).eval().doubleValue();
								} catch (Exception e2) {
								}

								if (booleanValue2 && fisccValue2 != 0) {
									String campaignCode = cursor.getString(cursor.getColumnIndex("CODE")).toString().trim();
									if (!tmpTreeMap.containsKey(campaignCode)) {
										tmpTreeMap.put(campaignCode, cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
									}

									try {
										Integer tmpSatırSayısı = ((DocumentLines) session.ledger.getField(getLineTable())
												.getLines()).indexOfRef(tmpLine.getField("LOGICALREF").getIntValue());
										Integer lastSubLine = ((DocumentLines) session.ledger.getField(getLineTable())
												.getLines()).lastChildIndex(tmpLine.getField("LOGICALREF").getIntValue());
										if (lastSubLine == null) {
											lastSubLine = tmpSatırSayısı;
										}
										Integer subLineIndex = lastSubLine + 2;
										DocumentLines documentLines = (DocumentLines) session.ledger
												.getField(getLineTable()).getLines();
										documentLines.insertRow(subLineIndex);

										documentLines.getRow(subLineIndex - 1).getField("STOCKREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("ITEMREF")));
										documentLines.getRow(subLineIndex - 1).getField("CALCTYPE").setValue(0);
										// The promotion line is LINETYPE 1 with DISCPER 100 under
										// its parent, priced from the price list named in work
										// value 27.
										documentLines.getRow(subLineIndex - 1).getField("LINETYPE").setValue(1);
										documentLines.getRow(subLineIndex - 1).getField("GLOBTRANS").setValue(0);
										documentLines.getRow(subLineIndex - 1).getField("DISCPER").setValue(100.0);
										documentLines.getRow(subLineIndex - 1).getField("PARENTLNREF")
												.setValue(tmpLine.getField("LOGICALREF").getIntValue());

										Double price = 0.0;
										Integer inclVatFlag = 0;
										Double vat = database.queryDouble("ITEMS", "VAT", "LOGICALREF=?",
												new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("ITEMREF")))});

										try {
											String activePriceList = database.getWorkValue(27);
											HashMap<String, String> priceInfo = database.getPricex(
													cursor.getInt(cursor.getColumnIndex("ITEMREF")),
													cursor.getInt(cursor.getColumnIndex("UOMREF")),
													2, 0, "",
													activePriceList,
													"",
													database.getAccessKeys(124, HomeActivity.currentSalesman.userId),
													"", null, null);
											if (priceInfo != null && Double.parseDouble(priceInfo.get("PRICE")) != 0) {
												price = Double.parseDouble(priceInfo.get("PRICE"));
												inclVatFlag = Integer.parseInt(priceInfo.get("INCVAT"));
											}
										} catch (Exception e) {
										}

										// For documentType 7 or 2, a price without VAT is grossed
										// up, so 100 at VAT 18 becomes 118, rounded to the
										// salesman's decimals. Elsewhere, outside ORFICHE, a
										// VAT-inclusive price is made net, so 118 becomes 100.
										if (documentType == 7 || documentType == 2) {
											if (inclVatFlag == 0) {
												price = ReportUtils.roundTo((vat + 100) / 100 * price,
														HomeActivity.currentSalesman.decimals);
											}
										} else {
											if (inclVatFlag == 1 && !docType.contains("ORFICHE")) {
												price = price / ((vat + 100) / 100);
											}
										}
										// Önce miktar sonra fiyat!
										documentLines.getRow(subLineIndex - 1).getField("AMOUNT").setValue(fisccValue2);
										documentLines.getRow(subLineIndex - 1).getField("PRICE").setValue(price);
										/* Satır Toplamı */
										documentLines.getRow(subLineIndex - 1).getField("TOTAL")
												.setValue(ReportUtils.roundTo(fisccValue2 * price, 2));
										documentLines.getRow(subLineIndex - 1).getField("VAT").setValue(vat);
										Double vatMatrahValue;
										// For documentType 7 or 2 the VAT base takes VAT out of
										// the total, so a total of 236 at 18 gives a base of 200
										// and VAT of 36. Elsewhere the base is the total itself.
										if (documentType == 7 || documentType == 2) {
											vatMatrahValue = documentLines.getRow(subLineIndex - 1).getField("TOTAL").getDoubleValue()
													/ ((vat + 100) / 100);
										} else {
											vatMatrahValue = documentLines.getRow(subLineIndex - 1).getField("TOTAL").getDoubleValue();
										}
										documentLines.getRow(subLineIndex - 1).getField("VATMATRAH")
												.setValue(ReportUtils.roundTo(vatMatrahValue, 2));
										documentLines.getRow(subLineIndex - 1).getField("LINENET")
												.setValue(ReportUtils.roundTo(vatMatrahValue, 2));
										documentLines.getRow(subLineIndex - 1).getField("VATAMNT")
												.setValue(ReportUtils.roundTo(vat / 100 * vatMatrahValue, 2));
										documentLines.getRow(subLineIndex - 1).getField("USREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("USREF")));
										documentLines.getRow(subLineIndex - 1).getField("UOMREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("UOMREF")));
										documentLines.getRow(subLineIndex - 1).getField("UINFO1").setValue(1.0);
										documentLines.getRow(subLineIndex - 1).getField("UINFO2").setValue(1.0);
										documentLines.getRow(subLineIndex - 1).getField("CAMPAIGNREFS1")
												.setValue(cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
										documentLines.getRow(subLineIndex - 1).getField("CMPGLINEREF")
												.setValue(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));
									} catch (Exception e) {
										e.printStackTrace();
									}
									campaignApplied = true;
								}
							}
						}
					} while (cursor.moveToNext());

					// Campaign codes are assigned in alphabetical order to CAMPAIGNREFS1,
					// CAMPAIGNREFS2 and onward.
					if (!tmpTreeMap.isEmpty()) {
						int itemCounter = 1;
						for (String iVal : tmpTreeMap.keySet()) {
							tmpLine.getField("CAMPAIGNREFS" + itemCounter).setValue(tmpTreeMap.get(iVal));
							itemCounter++;
						}
					}
				}

				// Fiş geneli kampanyalar (FISCCLC)
				cursor.moveToFirst();
				// Document-wide promotions are LINETYPE 3 rows with APPLYTYPE 1 whose condition
				// contains FISCCLC.
				do {
					if (cursor.getShort(cursor.getColumnIndex("LINETYPE")) == 3) {
						if (cursor.getShort(cursor.getColumnIndex("APPLYTYPE")) == 1) {
							if (cursor.getString(cursor.getColumnIndex("CONDITION")).toUpperCase()
									.contains("FISCCLC")) {
								String condition2 = evaluateFunction("FISCCLC",
										cursor.getString(cursor.getColumnIndex("CONDITION"))).replace("&", "&&")
										.replace("|", "||");

								boolean booleanValue = false;
								try {
									Expression expression = new Expression(condition2);
									Number result = expression.eval();
									if (result.doubleValue() > 0) {
										booleanValue = true;
									}
								} catch (Exception e) {
								}

								if (booleanValue) {
									// The quantity comes from the formula with FISCCLC replaced
									// first, then DIV. DIV(FISCCLC(A*,1,2),10) with 35 matching
									// units becomes DIV(35.0,10), then 3.0.
									double fisccValue1 = Double
											.valueOf(evaluateFunction("DIV", evaluateFunction("FISCCLC", cursor.getString(cursor.getColumnIndex("FORMULA")))));
									if (fisccValue1 != 0) {
										String fisccCondition = cursor.getString(cursor.getColumnIndex("CONDITION"));
										// FisccClcParser extracts the special-code argument of the
										// FISCCLC condition. markCampaign writes the campaign into
										// the first empty CAMPAIGNREFS slot, 1 to 5, of every line
										// whose item special code starts with it.
										String fisccArgument = new FisccClcParser(fisccCondition).extractFisccArgument();
										new Object() {
											public final void markCampaign(Integer campaignRef, String specodePrefix) {
												try {
													DocumentLines lines = (DocumentLines) session.ledger.getField(getLineTable()).getLines();
													for (Record lineRecord : (ArrayList<Record>) CollectionFilter.filter(lines.rows,
															new NonZeroTypeLinePredicate())) {
														if (database.queryString("ITEMS", "SPECODE", "LOGICALREF=?", new String[]{
																String.valueOf(lineRecord.getField("STOCKREF").getIntValue())}).startsWith(specodePrefix)) {
															for (Integer refIndex = 1; refIndex <= 5; refIndex++) {
																if (lineRecord.getField("CAMPAIGNREFS" + refIndex).getIntValue().equals(0)) {
																	lineRecord.getField("CAMPAIGNREFS" + refIndex).setValue(campaignRef);
																	break;
																}
															}
														}
													}
												} catch (Exception ex) {
												}
											}
										}.markCampaign(cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")), fisccArgument);

										try {
											DocumentLines documentLines = (DocumentLines) session.ledger
													.getField(getLineTable()).getLines();
											// The free line is appended at the end as a
											// document-wide line (GLOBTRANS 1), which also makes
											// findGlobalLineRef non-zero.
											documentLines.addRow();
											documentLines.getRow(documentLines.getRowCount() - 1).getField("STOCKREF")
													.setValue(cursor.getInt(cursor.getColumnIndex("ITEMREF")));
											documentLines.getRow(documentLines.getRowCount() - 1).getField("CALCTYPE").setValue(1);
											documentLines.getRow(documentLines.getRowCount() - 1).getField("LINETYPE").setValue(1);
											documentLines.getRow(documentLines.getRowCount() - 1).getField("GLOBTRANS").setValue(1);
											documentLines.getRow(documentLines.getRowCount() - 1).getField("DISCPER").setValue(100);

											Double price = 0.0;
											Integer inclVatFlag = 0;
											Double vat = database.queryDouble("ITEMS", "VAT", "LOGICALREF=?",
													new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("ITEMREF")))});

											try {
												String activePriceList = database.getWorkValue(27);
												HashMap<String, String> priceInfo = database.getPricex(
														cursor.getInt(cursor.getColumnIndex("ITEMREF")),
														cursor.getInt(cursor.getColumnIndex("UOMREF")),
														2, 0, "",
														activePriceList,
														"",
														database.getAccessKeys(124, HomeActivity.currentSalesman.userId),
														"", null, null);
												if (priceInfo != null && Double.parseDouble(priceInfo.get("PRICE")) != 0) {
													price = Double.parseDouble(priceInfo.get("PRICE"));
													inclVatFlag = Integer.parseInt(priceInfo.get("INCVAT"));
												}
											} catch (Exception e) {
											}

											// Price and VAT base follow the same rules as for line
											// promotions.
											if (documentType == 7 || documentType == 2) {
												if (inclVatFlag == 0) {
													price = ReportUtils.roundTo((vat + 100) / 100 * price,
															HomeActivity.currentSalesman.decimals);
												}
											} else {
												if (inclVatFlag == 1 && !docType.contains("ORFICHE")) {
													price = price / ((vat + 100) / 100);
												}
											}
											// Önce miktar sonra fiyat!
											documentLines.getRow(documentLines.getRowCount() - 1).getField("AMOUNT").setValue(fisccValue1);
											documentLines.getRow(documentLines.getRowCount() - 1).getField("PRICE").setValue(price);
											/* Satır Toplamı */
											documentLines.getRow(documentLines.getRowCount() - 1).getField("TOTAL")
													.setValue(ReportUtils.roundTo(fisccValue1 * price, 2));
											documentLines.getRow(documentLines.getRowCount() - 1).getField("VAT").setValue(vat);
											Double vatMatrahValue;
											if (documentType == 7 || documentType == 2) {
												vatMatrahValue = documentLines.getRow(documentLines.getRowCount() - 1).getField("TOTAL").getDoubleValue()
														/ ((vat + 100) / 100);
											} else {
												vatMatrahValue = documentLines.getRow(documentLines.getRowCount() - 1).getField("TOTAL").getDoubleValue();
											}
											documentLines.getRow(documentLines.getRowCount() - 1).getField("VATMATRAH")
													.setValue(ReportUtils.roundTo(vatMatrahValue, 2));
											documentLines.getRow(documentLines.getRowCount() - 1).getField("LINENET")
													.setValue(ReportUtils.roundTo(vatMatrahValue, 2));
											documentLines.getRow(documentLines.getRowCount() - 1).getField("VATAMNT")
													.setValue(ReportUtils.roundTo(vatMatrahValue * (vat / 100), 2));

											documentLines.getRow(documentLines.getRowCount() - 1).getField("USREF")
													.setValue(cursor.getInt(cursor.getColumnIndex("USREF")));
											documentLines.getRow(documentLines.getRowCount() - 1).getField("UOMREF")
													.setValue(cursor.getInt(cursor.getColumnIndex("UOMREF")));
											documentLines.getRow(documentLines.getRowCount() - 1).getField("UINFO1").setValue(1.0);
											documentLines.getRow(documentLines.getRowCount() - 1).getField("UINFO2").setValue(1.0);
											documentLines.getRow(documentLines.getRowCount() - 1).getField("CAMPAIGNREFS1")
													.setValue(cursor.getInt(cursor.getColumnIndex("CAMPCARDREF")));
											documentLines.getRow(documentLines.getRowCount() - 1).getField("CMPGLINEREF")
													.setValue(cursor.getInt(cursor.getColumnIndex("LOGICALREF")));
										} catch (Exception e) {
											e.printStackTrace();
										}
										campaignApplied = true;
									}
								}
							}
						}
					}
				} while (cursor.moveToNext());
			} catch (Exception e) {
			}
		}
		// The cursor is closed whether the loops above finished or were cut short by an exception.
		if (cursor != null) {
			cursor.close();
		}
		if (campaignApplied) {
		    AppUtils.showToast(this, "Kampanya Uygulandı !..");
		}

		refreshList();
    }

	/**
	 * Removes every line that carries a CMPGLINEREF, gathering them first so the walked array is
	 * not changed. It then zeroes CAMPAIGNREFS1 to CAMPAIGNREFS5 on the remaining lines.
	 */
	public final void resetCampaignRefs() {
		
		ArrayList<Record> removeList = new ArrayList<Record>();
		for(Record lineRow : ((DocumentLines) getLines(session.ledger)).rows) 
			if(Records.getInt(lineRow, "CMPGLINEREF")!=0)
				removeList.add(lineRow);
		for(Record removeRow: removeList)
			((DocumentLines) getLines(session.ledger)).remove(removeRow);
		
		for(Record lineRow : ((DocumentLines) getLines(session.ledger)).rows) {
			lineRow.getField("CAMPAIGNREFS1").setValue(0);
			lineRow.getField("CAMPAIGNREFS2").setValue(0);
			lineRow.getField("CAMPAIGNREFS3").setValue(0);
			lineRow.getField("CAMPAIGNREFS4").setValue(0);
			lineRow.getField("CAMPAIGNREFS5").setValue(0);
		}
	}

	/**
	 * Builds the discrepancy list in two passes and shows it in a dialog, or sets orderLinkCheckDone
	 * when nothing differs.
	 */
	public final void showDiscrepancies() {

        // lines is cleared so results from an earlier attempt do not carry over.
        lines.clear();
        // ORFLINE_TEMPS holds the pending order lines fetched by the transfer dialog.
        Cursor cursor = database.runRawQuery("SELECT * FROM ORFLINE_TEMPS");
        // STLINE'da karsiligi olmayan siparis satirlari karsilanmamis sayilir
        if(cursor.moveToFirst()==true)do{
        	
        	Record row = null;
        	// Reads the STLINE field directly. An order line counts as covered when any STLINE row
        	// has its STOCKREF, whatever the amount.
        	for(Record record : ((DocumentLines) session.ledger.getField("STLINE").getLines()).rows) {
				if(record.getField("STOCKREF").getValue().equals(cursor.getInt(cursor.getColumnIndex("STOCKREF")))) {
					row = record;
					break;
				}			
        	}
        	
        	if(row==null)
            {
                lines.add(new DiscrepancyRow(
                        cursor.getString(cursor.getColumnIndex("CODE")),
                        cursor.getString(cursor.getColumnIndex("NAME")),
                        0.0,
                        ReportUtils.getDouble(cursor, "WAIT"),
                        cursor.getDouble(cursor.getColumnIndex("WAIT")) + " Karşılanmamış"
                ));
            }
        }while(cursor.moveToNext()==true);
        cursor.close();       
        
        // siparisin gonderillmesi gereken lineleri de kontrol edelim
        ArrayList<Record> orderLines = new ArrayList<Record>();
        for(Record record : ((DocumentLines) getLines(session.ledger)).rows) 
			if(record.getField("LINETYPE").getValue().equals(0))
				orderLines.add(record);
        
        for(Record record : orderLines) {
					// An item line belongs to the order when ORFLINE_TEMPS has a row with its
					// STOCKREF and ORDTRANSREF.
					boolean CreateScan = (database.queryInt("ORFLINE_TEMPS", "LOGICALREF", "STOCKREF=? AND LOGICALREF=?",
							new String[]{String.valueOf(record.getField("STOCKREF").getValue()), String.valueOf(record.getField("ORDTRANSREF").getValue())}) !=0	);
                    Integer stockRef = record.getField("STOCKREF").getIntValue();

					HashMap scanRow = database.queryRowMap("SELECT * FROM ITEMS WHERE LOGICALREF=".concat(String.valueOf(stockRef)));

					if(CreateScan==false) lines.add( new DiscrepancyRow(StringHelper.getString(
                            scanRow, "CODE"), StringHelper.getString(scanRow, "NAME"),
                            record.getField("AMOUNT").getDoubleValue(), 0.,
                            record.getField("AMOUNT").getDoubleValue() + " Sipariş Dışı"));
					
					if(CreateScan==true){
						
						Double temp = database.queryDouble("ORFLINE_TEMPS", "WAIT", "STOCKREF=? AND LOGICALREF=?", new String[]{String.valueOf(record.getField("STOCKREF").getValue()), String.valueOf(record.getField("ORDTRANSREF").getValue())});
						
						// Amounts are compared with the order's WAIT: 7 against 5 reports 2.0
						// Fazla, 3 against 5 reports 2.0 Eksik, and equal amounts report nothing.
						if(Records.getDouble(record, "AMOUNT") > temp) lines.add(new DiscrepancyRow(StringHelper.getString(
                                scanRow, "CODE"), StringHelper.getString(scanRow, "NAME"),
                                record.getField("AMOUNT").getDoubleValue(), temp,
                                (Records.getDouble(record, "AMOUNT") - temp) + " Fazla"));
						
						if(Records.getDouble(record, "AMOUNT") < temp) lines.add(new DiscrepancyRow(StringHelper.getString(
                                scanRow, "CODE"), StringHelper.getString(scanRow, "NAME"),
                                record.getField("AMOUNT").getDoubleValue(), temp,
                                (temp - record.getField("AMOUNT").getDoubleValue()) + " Eksik"));
						
					}
		}
		
        // With no differences the check is marked done at once, so the caller's saveOrder can go
        // through. Otherwise the dialog's Kaydet button hands over to SaveOrderClickListener.
        if(lines.size()==0) orderLinkCheckDone = true;
        else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eksik, fazla veya Sipariş Dışı");

            ScrollView scrollView = new ScrollView(this);
            HorizontalScrollView horizontalView = new HorizontalScrollView(this);

            TableLayout tableLayout = new TableLayout(this);

            TableRow headerRow = new TableRow(this);
            headerRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            headerRow.setBackgroundColor(Color.LTGRAY);

            TableRow.LayoutParams cellParams =
                    new TableRow.LayoutParams(
                            TableRow.LayoutParams.FILL_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

            TextView headerTextView = new TextView(this);
            headerTextView.setText("Kodu ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);

            headerTextView = new TextView(this);
            headerTextView.setText("Aciklama ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);
            headerTextView = new TextView(this);

            headerTextView.setText("GirMiktar ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);

            headerTextView = new TextView(this);
            headerTextView.setText("SipMiktar ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);

            headerTextView = new TextView(this);
            headerTextView.setText("Detay ");
            headerTextView.setTextColor(Color.WHITE);
            headerTextView.setLayoutParams(cellParams);
            headerRow.addView(headerTextView);

            tableLayout.addView(headerRow);

            // satirlar sirayla koyu gri ve siyah boyanir
            int bgColor = Color.BLACK;

            // Rows alternate dark grey and black, starting with dark grey.
            for(DiscrepancyRow row : lines) {
                TableRow lineRow = new TableRow(this);
                if(bgColor == Color.BLACK) { lineRow.setBackgroundColor(Color.DKGRAY); bgColor = Color.DKGRAY; }
                else { lineRow.setBackgroundColor(Color.BLACK); bgColor = Color.BLACK; }
                TextView valueTextView = new TextView(this);
                valueTextView.setText(row.code + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                valueTextView = new TextView(this);
                valueTextView.setText(row.name + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                valueTextView = new TextView(this);
                valueTextView.setText(row.amount + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                valueTextView = new TextView(this);
                valueTextView.setText(row.waitAmount + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                valueTextView = new TextView(this);
                valueTextView.setText(row.description + " ");
                valueTextView.setTextColor(Color.WHITE);
                valueTextView.setLayoutParams(cellParams);
                lineRow.addView(valueTextView);

                tableLayout.addView(lineRow);
            }
            horizontalView.addView(tableLayout);
            scrollView.addView(horizontalView);

            builder.setView(scrollView);
            builder.setPositiveButton("Kaydet", new SaveOrderClickListener(this));
            builder.setNegativeButton("Vazgeç", new CancelClickListener());
            AlertDialog dialog = builder.create();
            dialog.show();

        }
	}

    /**
     * Starts the negative stock check for the source warehouse. It builds one query over the item
     * lines and fetches it from the server into TEMP_GNTOTST. When the server cannot be reached
     * and right 36 is held, it runs the same query against local tables. With no item lines no
     * query runs, and stockCheckDone stays false.
     */
    public final void checkNegativeStock() {
        // A one-element array lets the listener below reuse the query template after this method
        // has returned.
        String[] baseQueryHolder = new String[1];
        String stockRefs = "";
        baseQueryHolder[0] = "";
        try {
            for(Iterator iterator = CollectionFilter.filter(((DocumentLines) session.ledger.getField(getLineTable()).getLines()).rows,
                    new ItemLineFilterA()).iterator(); iterator.hasNext(); ) {
                Record row = (Record)iterator.next();
                // Builds a list such as 12,15, and the last comma is then cut.
                stockRefs = stockRefs + row.getField("STOCKREF").getValue() + ",";
            }

            if(stockRefs.length()>0) stockRefs = stockRefs.substring(0, stockRefs.lastIndexOf(','));
        } catch (Exception localException) {
        }
        if(stockRefs.length() > 0)
            {
                // The warehouse NR, not its logical reference, joins the stock totals and
                // inventory definitions.
                Short warehouseNr = database.queryShort("L_CAPIWHOUSE",
                        "NR", "LOGICALREF=?", new String[]{String.valueOf(sourceWarehouse)}
                );
                // The template is stored with its four %s slots before formatting, so the offline
                // path can fill them with local names.
                String query = String.format(baseQueryHolder[0] = StringHelper.appendBoth(
                        new StringBuilder("SELECT ITEMS.LOGICALREF STOCKREF, ISNULL(INVDEF.NEGLEVELCTRL,-1) NEGLEVELCTRL, %s FROM %s WITH (NOLOCK) LEFT OUTER JOIN %s WITH (NOLOCK) ON (")
                                .append("GNTOTST.STOCKREF=ITEMS.LOGICALREF").append(") AND (").append("GNTOTST.INVENNO=")
                                .append(warehouseNr)
                                .append(") LEFT OUTER JOIN %s WITH (NOLOCK) ON (")
                                .append("INVDEF.ITEMREF=ITEMS.LOGICALREF").append(") AND (")
                                .append("INVDEF.INVENNO=").append(warehouseNr).append(") WHERE (")
                                .append("ITEMS.LOGICALREF IN ("), stockRefs, ")) "),
                        "ISNULL(((GNTOTST.ONHAND + GNTOTST.TEMPOUT)-GNTOTST.TEMPIN)+(GNTOTST.RESERVED * -1),0) ONHAND",
                        database.getDbName() + ".dbo.LG_FFF_ITEMS ITEMS",
                        database.getDbName() + ".dbo.LV_FFF_DD_GNTOTST GNTOTST",
                        database.getDbName() + ".dbo.LG_FFF_INVDEF INVDEF");

                // On the server, available stock is ONHAND plus TEMPOUT minus TEMPIN minus
                // RESERVED, so 10, 2, 1 and 3 give 8; a missing total counts as 0.
                JsonFetchTask asyncQueryTask = new JsonFetchTask(this, query,
                        "TEMP_GNTOTST", true);

                    asyncQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    asyncQueryTask.listener = new JsonFetchTask.ResultListener() {
                        @Override
                        public final void onResult(final boolean queryPassed) {
                            if(queryPassed)
                            {
                                NegativeStockChecker checker = new NegativeStockChecker(OrderEnterActivity.this);
                                if(!checker.hasNegativeStock("SELECT * FROM TEMP_GNTOTST"))
                                {
                                    stockCheckDone = true;
                                    saveOrder();
                                    return;
                                }
                            }
                            // sunucuya ulasilamazsa yetki varsa yerel tablolardan kontrol edilir
                            else if(database.hasRight(HomeActivity.currentSalesman.code, 36)) {
                                // Offline, the template gets local table names, the NOLOCK hints
                                // are removed and ISNULL becomes IFNULL for the local database.
                                final String query = String.format(baseQueryHolder[0], "ISNULL(GNTOTST.ONHAND,0) ONHAND", "ITEMS", "GNTOTST", "INVDEF").replace("WITH (NOLOCK)", "").replace("ISNULL", "IFNULL");
                                NegativeStockChecker checker = new NegativeStockChecker(OrderEnterActivity.this);
                                if(!checker.hasNegativeStock(query))
                                {
                                    stockCheckDone = true;
                                    saveOrder();
                                    return;
                                }
                            } else {
                                AppUtils.showToast(OrderEnterActivity.this, "Negatif stok kontrolü zorunludur, cihaz çevrimdışı !.. ");
                                return;
                            }
                            // Reached when either query found stock going negative; the list is
                            // redrawn.
                            AppUtils.showToast(OrderEnterActivity.this, "Negatife düşen Malzemeler var, Gönderim yapılamaz !.. ");
                            lineAdapter.notifyDataSetChanged();
                        }
                    };
            }
    }

    /**
     * İfadedeki her FISCCLC/FICLC/DIV/TRUNC çağrısını hesaplanan değerle değiştirir.
     */
    public final String evaluateFunction(String function, String expression) {
        String result = expression;
        // The first loop counts occurrences; the second replaces one call on each pass.
        int index = expression.indexOf(function);
        int count = 0;
        while (index != -1) {
            index++;
            index = expression.indexOf(function, index);
            count++;
        }
        if (count != 0) {
            for (int x = 0; x < count; x++) {
                Double value = 0.0;
                int start = result.indexOf(function);
                int length = 0;
                if (start != -1) {
                    // A call ends at its first closing parenthesis, so callers replace an inner
                    // FISCCLC before evaluating a DIV around it.
                    for (int i = start; i < expression.length(); i++) {
                        char ch = result.charAt(i);
                        length++;
                        if (ch == ')') {
                            break;
                        }
                    }
                }
                int end = start + length;
                String call = result.substring(start, end);
                // The arguments are the text between the parentheses, with quotes removed and
                // split on commas, so FISCCLC with A*, 1 and 2 gives those three strings.
                String[] args = call.substring(call.indexOf('(') + 1).replace(")", "").replace("\"", "").split(",");
                // FISCCLC sums AMOUNT over item lines whose item special code starts with the code
                // without stars, using SPECODE2 to SPECODE5 for arguments 2 to 5. Only a third
                // argument of 2 adds anything.
                if (function.toUpperCase().equals("FISCCLC")) {
                    String code = args[0];
                    Integer specodeNo = Integer.valueOf(args[1]);
                    Short sign = Short.valueOf(args[2]);
                    // Hata olursa o ana kadar toplanan miktar kalır
                    try {
                        Iterator iterator = CollectionFilter.filter(((DocumentLines) session.ledger.getField(getLineTable()).getLines()).rows,
                                new ItemLineFilterB()).iterator();
                        while (iterator.hasNext()) {
                            Record record = (Record) iterator.next();
                            String column = "SPECODE";
                            if (specodeNo != 1 && specodeNo != -1) {
                                column = "SPECODE" + specodeNo;
                            }
                            if (database.queryString("ITEMS", column, "LOGICALREF=?",
                                    new String[]{String.valueOf(record.getField("STOCKREF").getIntValue())})
                                    .startsWith(code.replace("*", "")) && sign.shortValue() == 2) {
                                value = value + record.getField("AMOUNT").getDoubleValue();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // FICLC does the same against the item CODE, adding only when the second argument
                // is 1. With A*, lines A1 of 3 and A2 of 4 give 7.0.
                if (function.toUpperCase().equals("FICLC")) {
                    String code = args[0];
                    Short sign = Short.valueOf(args[1]);
                    value = 0.0;
                    // Hata olursa o ana kadar toplanan miktar kalır
                    try {
                        Iterator iterator = CollectionFilter.filter(((DocumentLines) session.ledger.getField(getLineTable()).getLines()).rows,
                                new ItemLineFilterC()).iterator();
                        while (iterator.hasNext()) {
                            Record record = (Record) iterator.next();
                            if (database.queryString("ITEMS", "CODE", "LOGICALREF=?",
                                    new String[]{String.valueOf(record.getField("STOCKREF").getIntValue())})
                                    .startsWith(code.replace("*", "")) && sign.shortValue() == 1) {
                                value = value + record.getField("AMOUNT").getDoubleValue();
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (function.toUpperCase().equals("DIV")) {
                    // DIV floors the quotient; a bad argument leaves 0.0.
                    try {
                        value = Math.floor(Double.valueOf(args[0]) / Double.valueOf(args[1]));
                    } catch (Exception e) {
                    }
                } else if (function.toUpperCase().equals("TRUNC")) {
                    double number = 0.0;
                    try {
                        number = new Expression(args[0]).eval().doubleValue();
                    } catch (Exception e) {
                    }
                    // TRUNC floors the evaluated argument; a result of 0 or a failed evaluation
                    // gives 0.0.
                    if (number != 0.0) {
                        value = Math.floor(number);
                    }
                }
                // Every identical call text is replaced at once with the value.
                result = result.replace(result.substring(start, end), String.valueOf(value));
            }
        }
        return result;
    }

    /**
     * Appends the lines stored in a snapshot file to the ledger, together with their serial and
     * lot rows. The file is read as UTF16 from the Serialize folder under
     * MyApplication.downloadDir. A missing or unreadable file shows a toast and adds nothing.
     */
    public final void restoreSerialized(String fileName) {
        SerializeStore.getInstance();
        String content = null;
        try {
            File file = new File(MyApplication.downloadDir + "/Barpos/Serialize/" + fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF16"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String temp = br.readLine();
                if (temp == null) break;
                sb.append(temp);
                sb.append('\n');
            }
            content = sb.toString();
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        if (content == null) {
            AppUtils.showToast(this, "Kayıt mevcut değil !..");
            return;
        }
        try {
            JSONArray changedLines = new JSONObject(content).getJSONArray("LINES");
            for (int x = 0; x < changedLines.length(); x++) {
                JSONObject changedLine = changedLines.getJSONObject(x);
                DocumentLines lines = (DocumentLines) session.ledger.getField(getLineTable()).getLines();
                lines.insertRow(null);
                Iterator<String> keys = changedLine.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object keyValue = changedLine.get(key);
                    // Fields of type 2 receive their numbers as double, since org.json may return
                    // an Integer for a whole number such as 5.
                    int m = lines.getRow(lines.rows.length - 1).getField(key).getType();
                    if (!(keyValue == null || m != 2)) {
                        keyValue = ((Number) keyValue).doubleValue();
                    }
                    lines.getRow(lines.rows.length - 1).getField(key).setValue(keyValue);
                }
                // A line without SLTRANS throws JSONException here, which ends the restore but
                // keeps the lines added so far.
                JSONArray slrTrans = changedLine.getJSONArray("SLTRANS");
                if (slrTrans != null) {
                    DocumentLines slTrans = (DocumentLines) lines.getRow(lines.rows.length - 1).getField("SLTRANS").getLines();
                    for (int y = 0; y < slrTrans.length(); y++) {
                        slTrans.insertRow(null);
                        JSONObject slTran = slrTrans.getJSONObject(y);
                        Iterator<String> keys2 = slTran.keys();
                        while (keys2.hasNext()) {
                            String key2 = keys2.next();
                            Object keyValue2 = slTran.get(key2);
                            int m2 = slTrans.getRow(slTrans.rows.length - 1).getField(key2).getType();
                            if (!(keyValue2 == null || m2 != 2)) {
                                keyValue2 = ((Number) keyValue2).doubleValue();
                            }
                            slTrans.getRow(slTrans.rows.length - 1).getField(key2).setValue(keyValue2);
                        }
                    }
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reprices every item line (LINETYPE 0) for the current payment plan and document date, and
     * does nothing while cardRef2 is 0. A resolved price of 0 leaves the line's price unchanged.
     */
    public final void recalculatePrices() {
        if (cardRef2 != 0) {
            Date ficheDate = null;
            try {
                ficheDate = new SimpleDateFormat("yyyy-MM-dd").parse(session.ledger.getField("DATE_").getStringValue());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            HashMap<String, Object> customerCode = new HashMap<>();
            try {
                Cursor getData = database.runRawQuery("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF=" + session.ledger.getField("CLIENTREF").getIntValue());
                if (getData.moveToNext()) {
                    customerCode.put("caricode", getData.getString(0));
                    customerCode.put("carispecode", getData.getString(1));
                    customerCode.put("Paydefref", cardRef2);
                }
                getData.close();
            } catch (Exception e2) {
            }
            Integer indexer = 0;
            DocumentLines lines = (DocumentLines) getLines(session.ledger);
            Record[] rows = lines.rows;
            ArrayList tempLines = new ArrayList();
            for (Record lineRecord : rows) {
                if (lineRecord.getField("LINETYPE").getIntValue().equals(0)) {
                    tempLines.add(lineRecord);
                }
            }
            Iterator it = tempLines.iterator();
            while (it.hasNext()) {
                Record lineRecord2 = (Record) it.next();
                PriceResolver resolver = new PriceResolver(this);
                resolver.resolvePrice(lineRecord2.getField("STOCKREF").getIntValue(), database.getAccessKeys(1, HomeActivity.currentSalesman.userId), customerCode, ficheDate, docType, session.ledger.getField("TRCODE").getIntValue().shortValue(), lineRecord2.getField("UOMREF").getIntValue(), lineRecord2.getField("VARIANTREF").getIntValue());
                if (resolver.price != 0.0d) {
                    int uomRef = database.queryInt("PRCLIST", "UOMREF", "LOGICALREF=?", new String[]{String.valueOf(resolver.priceRef)});
                    HashMap<String, Object> convetorUOMSet = database.getItemUnitConversion(lineRecord2.getField("STOCKREF").getIntValue(), uomRef);
                    // The price is converted from the price-list unit to the line's unit: with a
                    // list-unit ratio of 12 and a line ratio of 1, a price of 120 becomes 10.
                    resolver.price = (resolver.price / AppUtils.ratio((Double) convetorUOMSet.get("CONVFACT1"), (Double) convetorUOMSet.get("CONVFACT2"))) * AppUtils.ratio(lineRecord2.getField("UINFO1").getDoubleValue(), lineRecord2.getField("UINFO2").getDoubleValue());
                    lineRecord2.getField("PRICE").setValue(resolver.price);
                    indexer++;
                }
            }
            // The list, the totals and a count toast are refreshed only when some price changed.
            if (indexer != 0) {
                refreshList();
                calculateTotals();
                AppUtils.showToast(this, indexer + " satırın birim fiyatı değişti !");
            }
        }
    }

    /**
     * Hizmet kartı, miktar ve birim fiyat sorup belgeye hizmet satırı ekleyen diyalog.
     */
    public final void showServiceDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Hizmet Kartı Seçim");

        final LinearLayout layout = new LinearLayout(this);


        final EditText et_amount = new EditText(this);
        final EditText et_unit_price = new EditText(this);
        final Integer[] srvc_number = {1};
        final Byte[] vat_type = {1};

        // srvc_number holds the chosen service reference in an array so the listener can change
        // it; 0 means none is chosen.
        srvc_number[0] = 0;
        final Integer[] finalService_number = srvc_number;
        vat_type[0] = 0;
        layout.setOrientation(LinearLayout.VERTICAL);
        // Service card type 2 is listed for ORFICHE with documentType 1 and for other tables with
        // documentType 6, 7 or 8; type 1 otherwise.
        int type = 2;
        if (docType.equals("ORFICHE")) {
            if (documentType.shortValue() == 1) type = 2;
            else
            type = 1;
        }
        else if (documentType.shortValue() == 7 || documentType.shortValue() == 8 || documentType.shortValue() == 6)
        {
            type = 2;
        }
        else
        {
            type = 1;
        }
        final Spinner srvc_spiner = new Spinner(this);
        final Byte ttype=(byte)type;

        CodeLabel[] Dataset2;
        Cursor data=null;
        try {
            String query = "SELECT LOGICALREF, DEFINITION_ FROM SRVCARD WHERE ACTIVE=0 AND CARDTYPE=" + String.valueOf(ttype);
            data=database.getReadableDatabase().rawQuery(query,
                    null);
            // An empty first entry with reference 0 is placed before the active services, so
            // saving without a choice is refused.
            Dataset2 = new CodeLabel[data.getCount() + 1];
            Dataset2[0] = new CodeLabel(0,"");
            if (data.moveToFirst()) {
                int join_no = 1;
                do {
                    int ref = data.getInt(data.getColumnIndex("LOGICALREF"));
                    String name = data.getString(data.getColumnIndex("DEFINITION_"));
                    Dataset2[join_no] = new CodeLabel(ref, name);
                    join_no++;
                } while (data.moveToNext());
            }
        }
        catch (Exception e)
        {
            Dataset2 = new CodeLabel[1];
            Dataset2[0] = new CodeLabel(0,"");
            Log.e("hata",e.getMessage());
        }
        finally {
            if(data!=null)
            data.close();
        }

        ArrayAdapter<CodeLabel> spinnerAdapter2 = new ArrayAdapter<CodeLabel>(this,
                android.R.layout.simple_spinner_item, Dataset2);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        srvc_spiner.setAdapter(spinnerAdapter2);
        srvc_spiner.setOnItemSelectedListener(new ServiceSelectListener(finalService_number));
        layout.addView(srvc_spiner);

        et_amount.setHint("Miktar");
        et_amount.setText("");
        // The amount field accepts whole numbers only, while the price field also accepts
        // decimals.
        et_amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams package4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        et_amount.setLayoutParams(package4);
        layout.addView(et_amount);

        et_unit_price.setHint("Birim Fiyat");
        et_unit_price.setText("");
        et_unit_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        LinearLayout.LayoutParams package5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        et_unit_price.setLayoutParams(package5);
        layout.addView(et_unit_price);

        final Spinner vat_spiner = new Spinner(this);
        String[] item2 = new String[2];
        item2[0] = "Kdv Hariç";
        item2[1] = "Kdv Dahil";
        ArrayAdapter<String> spinnerAd2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, item2);
        spinnerAd2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vat_spiner.setAdapter(spinnerAd2);
        vat_spiner.setOnItemSelectedListener(new VatSelectListener(vat_type));
        // The VAT choice is shown only for orders; vat_type starts at 0 and VatSelectListener
        // updates it.
        if (!docType.equals("ORFICHE") ) {
            vat_spiner.setVisibility(View.INVISIBLE);
        }

        layout.addView(vat_spiner);

        alert.setView(layout);

        final EditText finalEt_amount = et_amount;
        final EditText finalEt_uprice = et_unit_price;
        alert.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Amount, price and service are checked in that order, and only the first missing
                // one is reported.
                boolean complete = true;
                if (finalEt_amount.getText().toString().length() == 0) {
                    AppUtils.showToast(getBaseContext(), "Miktar Girilmeli !!!");
                    complete = false;
                }
                if (complete && finalEt_uprice.getText().toString().length() == 0) {
                    AppUtils.showToast(getBaseContext(), "Birim Fiyat Girilmeli !!!");
                    complete = false;
                }
                if (complete && (finalService_number[0] == 0)) {
                    AppUtils.showToast(getBaseContext(), "Hizmet Kartı Seçilmeli !!!");
                    complete = false;
                }
                if (complete && finalService_number[0]!=0 ) {

                    try {
                        DocumentLines rows = (DocumentLines) session.ledger.getField(getLineTable()).getLines();
                        rows.insertRow(null);
                        String doreservekey;
                        HashMap<String,Object> uomset;
                        Integer uint;
                        rows.getRow(rows.rows.length-1).getField("STOCKREF").setValue(finalService_number[0]);
                        if (docType.contains("ORFICHE")) {
                            doreservekey = database.queryString("BS_TERMINAL_WORKINFO", database.getWorkValueColumn(), "MESSAGE_NUM=?", new String[]{"46"}).trim();
                            rows.getRow(rows.rows.length-1).getField("DORESERVE").setValue(doreservekey.equals("EVET") ? 1 : 0);
                        }
                        rows.getRow(rows.rows.length - 1).getField("LINETYPE").setValue(4); //Hizmet karti sectigimiz icin linetype hizmet oluyor
                        HashMap<String, Object> offersAl = database.queryRowMap(String.format("SELECT UNITSETREF, VAT FROM SRVCARD WHERE LOGICALREF=%d", finalService_number[0]));
                        // The unit is the first UNITSETL row of the service's unit set. The typed
                        // price is multiplied by AppUtils.ratio of its conversion factors before
                        // the total is taken: 3 at a price of 10 with a ratio of 1 gives 30.
                        uint = database.queryInt("UNITSETL", "LOGICALREF", "UNITSETREF=?", new String[]{String.valueOf(ReportUtils.toIntegerOrZero(offersAl.get("UNITSETREF")))});
                        uomset = database.getUnitConversion(uint);
                        Double price = AppUtils.ratio((Double) uomset.get("CONVFACT1"), (Double) uomset.get("CONVFACT2")) * Double.valueOf(finalEt_uprice.getText().toString());
                        rows.getRow(rows.rows.length - 1).getField("AMOUNT").setValue(Double.valueOf(finalEt_amount.getText().toString()));
                        rows.getRow(rows.rows.length - 1).getField("PRICE").setValue(price);
                        rows.getRow(rows.rows.length - 1).getField("TOTAL").setValue(Double.valueOf(finalEt_amount.getText().toString())*price);
                        rows.getRow(rows.rows.length - 1).getField("VAT").setValue(offersAl.get("VAT"));
                        rows.getRow(rows.rows.length - 1).getField("USREF").setValue(offersAl.get("UNITSETREF"));
                        rows.getRow(rows.rows.length - 1).getField("UOMREF").setValue(uint);
                        rows.getRow(rows.rows.length - 1).getField("UINFO1").setValue(uomset.get("CONVFACT1"));
                        rows.getRow(rows.rows.length - 1).getField("UINFO2").setValue(uomset.get("CONVFACT2"));
                        // VATINC follows the VAT spinner, and the price currency and rates are set
                        // to zero.
                        rows.getRow(rows.rows.length - 1).getField("VATINC").setValue(vat_type[0].intValue());
                        rows.getRow(rows.rows.length - 1).getField("PRCURR").setValue(0);
                        rows.getRow(rows.rows.length - 1).getField("PRPRICE").setValue(0.0);
                        rows.getRow(rows.rows.length - 1).getField("PRRATE").setValue(0.0);
                        // refreshList runs only after every field is filled. A failure is logged,
                        // and the appended row stays in the ledger.
                        refreshList();
                    } catch (Exception s) {
                        s.printStackTrace();
                    }
                }
            }
        });
        alert.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
            }

        });

        AlertDialog durum = alert.create();
        durum.show();
    }
}
