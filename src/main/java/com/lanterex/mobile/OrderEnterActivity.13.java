package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.c_2;
import androidx.fragment.app.t0;
import common.RefreshRunnable;
import app.core.DiscrepancyRow;
import app.core.SessionInfo;
import app.core.SerializeStore;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Field2;
import app.ledger.Record;
import ui.AlertHelper;
import ui.DiscountListener;
import app.ui.ReportUtils;
import app.ui.StatusMessageUpdater;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEnterActivity extends Activity  implements OnClickListener,DiscountListener{
    public int itemsRef;
	public int cardRef2;
	public int orderLineCount;
	public int lineCount;
	public static DocumentPoster poster;
	public String docType;
	public Short documentType;
	public String documentName;
	public int lineReference;
	public int mode;
	public int lineIndex;
	public String serialNo;
	public boolean loading;
	public String currencyCode;
	public boolean editable;
	public boolean confirmed;
	public BarposDatabase database;
	public ListView lineList;
	public int selectedIndex;
	public Integer amountRef;
	public EditText codeInput;
	public Integer customerRef;
	public Short shortValue;
	public LineAdapter lineAdapter;
    public TabHost tabHost;
    public boolean dirty;
    public String currency;
    public Integer ficheId;
    public String searchText;
    public final ArrayList<DiscrepancyRow> lines;
    public ArrayList itemRows;
    public ArrayList discountRows;
    public ArrayList copiedLines;
public boolean checkedA;
public boolean checkedB;
public boolean checkedC;
public boolean autoSave;
public boolean printed;
public boolean inputLocked;
public boolean pendingFlag;
public boolean autoCampaign;
public boolean overdueCleared;
public boolean autoAddLine;
public int rowCount;
	public final Handler handler;
	public final Runnable serializeRunnable;

	public OrderEnterActivity() {
		Short zero = (short) 0;
		customerRef = amountRef = 0;
		editable = false;
		confirmed = false;
		// -1 means no line is selected.
		selectedIndex = -1;
		currencyCode = "";
		lineCount = 0;
		cardRef2 = 0;
		mode = 0;
		lineIndex = 0;
		shortValue = zero;
		documentType = zero;
		docType = null;
		documentName = null;
		currency = null;
		dirty = false;
		lines = new ArrayList<DiscrepancyRow>();
		checkedA = false;
		checkedB = false;
		checkedC = false;
		autoSave = false;
		printed = false;
		inputLocked = false;
		pendingFlag = false;
		autoCampaign = true;
		overdueCleared = false;
		autoAddLine = false;
		itemRows = null;
		discountRows = null;
		copiedLines = null;
		rowCount = 0;
		searchText = null;
		serialNo = null;
		ficheId = null;
		handler = new Handler();
		orderLineCount = 0;
		// Every second, stores the document lines as JSON whenever their count has changed.
		serializeRunnable = new Runnable() {
			@Override
			public final void run() {
				OrderEnterActivity activity = OrderEnterActivity.this;
				// Skipped while the document is loading or has no fields, but the runnable still
				// reposts itself below, so the check repeats every second.
				if (!activity.loading && OrderEnterActivity.poster.ledger.fields.size() != 0) {
					DocumentLines current = (DocumentLines) c_2.f(activity, OrderEnterActivity.poster.ledger);
					// Only a change in line count triggers a write. Edits that keep the count the
					// same are not stored until lines are added or removed.
					if (current.rows.length != activity.orderLineCount) {
						JSONObject object = new JSONObject();
						JSONArray array = new JSONArray();
						try {
							// The header values are always written as 0. Only LINES carries
							// document data.
							object.put("CLIENTREF", 0);
							object.put("TRCODE", 0);
							object.put("GRPCODE", 0);
							for (Record line : ((DocumentLines) OrderEnterActivity.poster.ledger
									.getField(activity.getLineTable()).getData()).rows) {
								// Each line has its own try, so a line that fails to serialize is
								// left out and the others are still stored.
								try {
									JSONObject lineObject = new JSONObject();
									for (Field2 field : (ArrayList<Field2>) line.getFields()) {
										lineObject.put(field.getName(), field.getValue());
									}
									JSONArray transArray = new JSONArray();
									for (Record trans : ((DocumentLines) line.getField("SLTRANS").getData()).rows) {
										JSONObject transObject = new JSONObject();
										// A transaction with no fields still adds an empty object,
										// so SLTRANS keeps one entry per transaction.
										if (trans.getFields().size() != 0) {
											for (Field2 field : (ArrayList<Field2>) trans.getFields()) {
												transObject.put(field.getName(), field.getValue());
											}
										}
										transArray.put(transObject);
									}
									lineObject.put("SLTRANS", transArray);
									array.put(lineObject);
								} catch (JSONException e2) {
									e2.printStackTrace();
								}
							}
							object.put("LINES", array);
							SerializeStore.getInstance();
							// The snapshot is keyed by serialNo, so each document overwrites only
							// its own stored copy.
							ReportUtils.saveText("Serialize", activity.serialNo, object.toString(), true);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						// This runs even when building the JSON failed, so the next attempt waits
						// for another change in line count.
						activity.orderLineCount = current.rows.length;
					}
				}
				// The task reschedules itself unconditionally. It keeps running on the handler's
				// thread every 1000 ms until its callbacks are removed.
				activity.handler.postDelayed(activity.serializeRunnable, 1000L);
			}
		};
	}

	@Override
	public final void onResult(Object result) {
		// A null result means nothing was chosen, so no discount lines are added.
		if (result == null) {
			return;
		}
		this.addDiscountLines(result);
	}

	public final void refreshList() {
		// Totals are recalculated before the adapter is notified, so the redrawn list shows the
		// new sums.
		this.calculateTotals();
		this.lineAdapter.notifyDataSetChanged();
		this.lineList.post(new RefreshRunnable(7, this));
	}

	/**
	 * Builds a dialog to search orders by number range or date range, list them in the table, and
	 * transfer the lines of the checked orders with remaining quantity.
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
		
		// The box is hidden and always starts checked. Its state is passed to the transfer
		// listener at confirmation.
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
		editText2.setOnKeyListener(new CopyOnEnterKeyListener(editText, editText2));
		layout1.addView(editText2);
		final EditText editText5 = editText2;
		editText.setHint("Bitiş");
		editText.setOnFocusChangeListener(new CopyOnFocusListener(editText, editText2));
		layout1.addView(editText);
		linearLayout.addView(layout1);

		final Calendar calendar = Calendar.getInstance();
		// One-element arrays so the anonymous listeners can capture them. They are never updated,
		// so the date picker always opens on the current date.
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
				// The picker opens on ACTION_DOWN. Returning false lets the EditText still handle
				// the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					new DatePickerDialog(OrderEnterActivity.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months start at 0, hence month + 1. Day 5 with month 2 gives
					// "05/03/" followed by the year.
					startDate.setText(ReportUtils.padLeft(2, String.valueOf(day)) + "/" + ReportUtils.padLeft(2, String.valueOf(month + 1)) + "/" + year);
						}
					}, year[0], month[0] , day[0] ).show();
				}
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
				// Only TableRow children are read. Any other child of the table is skipped.
				while (childIndex < layout.getChildCount()) {
					View firstRow23 = layout.getChildAt(childIndex);
					if (firstRow23 instanceof TableRow) {
						TableRow firstRow = (TableRow)  firstRow23;
						// The first row carries the salesman and payment plan of the document
						if (!headerRead) {
							int[] flds = {0,0,0};
							// Cells 0, 4 and 5 must hold integer text, or Integer.valueOf throws.
							// Salesman and payment plan come from the first row even when that row
							// is not checked.
							flds[0] = Integer.valueOf(((TextView) firstRow.getChildAt(0)).getText().toString().trim());
							flds[1] = Integer.valueOf(((TextView) firstRow.getChildAt(4)).getText().toString().trim());
							flds[2] = Integer.valueOf(((TextView) firstRow.getChildAt(5)).getText().toString().trim());
							
							poster.ledger.getField("SALESMANREF").setValue(flds[1]);
							poster.ledger.getField("PAYDEFREF").setValue(flds[2]);
							headerRead = true;
						}
						
					
						// For every checked CheckBox in the row, cell 0 is appended with a
						// trailing comma. For example, rows 12 and 15 give "12,15,".
						for (int cellIndex = 0; cellIndex < firstRow.getChildCount(); ++cellIndex) {
							View firstRow24 = firstRow.getChildAt(cellIndex);
							if (firstRow24 instanceof CheckBox) {
								if (((CheckBox) firstRow24).isChecked()) {
									str1 = c_2.j(str1)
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
					// 44 is the comma character, so the trailing comma is cut: "12,15," becomes
					// "12,15".
					String str3 = str1.substring(0, str1.lastIndexOf(44));
						final Boolean isChecked = Boolean.valueOf(numputlayout.isChecked());
					StringBuilder sb = new StringBuilder(
							"SELECT ITEMS.CODE, ITEMS.NAME, ITEMS.TRACKTYPE, ITEMS.CANCONFIGURE, UNITSETL.CODE AS UNITLCODE, OTRNS.LOGICALREF,")
							.append("OTRNS.ORDFICHEREF, OTRNS.STOCKREF, OTRNS.LINETYPE,")
							.append("OTRNS.GLOBTRANS,OTRNS.AMOUNT,OTRNS.PRICE,OTRNS.TOTAL,OTRNS.SHIPPEDAMOUNT,OTRNS.DISCPER, OTRNS.AMOUNT - OTRNS.SHIPPEDAMOUNT AS WAIT,")
							.append("OTRNS.VAT, OTRNS.UOMREF,OTRNS.USREF,OTRNS.UINFO1,OTRNS.UINFO2,OTRNS.PRCURR, OTRNS.PRPRICE, OTRNS.VARIANTREF, OTRNS.VATINC, OTRNS.PARENTLNREF, OTRNS.SPECODE, OTRNS.SPECODE2, OTRNS.DELVRYCODE ")
							.append("FROM ");
					t0.k(OrderEnterActivity.this.database, sb, ".dbo.LG_FFF_DD_ORFLINE OTRNS WITH (NOLOCK) LEFT OUTER JOIN ");
					t0.k(OrderEnterActivity.this.database,
							sb, ".dbo.LG_FFF_ITEMS ITEMS WITH (NOLOCK) ON OTRNS.STOCKREF=ITEMS.LOGICALREF LEFT OUTER JOIN ");
					sb.append(OrderEnterActivity.this.database.getDatabaseName())
							.append(".dbo.LG_FFF_UNITSETL UNITSETL WITH (NOLOCK) ON UNITSETL.LOGICALREF=OTRNS.UOMREF ")
							.append("WHERE (OTRNS.ORDFICHEREF IN (").append(str3).append(" ) ) AND (NOT OTRNS.amount <= OTRNS.shIppedamount) ORDER BY OTRNS.LINENO_ ");

					try {
						// Fetched rows go to ORFLINE_TEMPS. The listener then works with them
						// using the hidden checkbox value.
						AsyncQueryTask asyncQueryTask = new AsyncQueryTask(OrderEnterActivity.this, sb.toString(), "ORFLINE_TEMPS", true);
						asyncQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						asyncQueryTask.listener = new OfflineTempsSyncListener(activityRef, isChecked);

					} catch (Exception | OutOfMemoryError unused) { 
						// silent
					}
				}

				// The result table is emptied on every confirmation, whether or not anything was
				// checked.
				layout.removeAllViews();
			}
		});
		dialogBuilder.setNegativeButton("Kapat", new ClearTableDialogListener(layout));
		dialogBuilder.create().show();
	}

	public final void showBarcodeStatus(String message, byte status) {
		// A missing status view is not an error, and the call simply does nothing.
		final TextView et = (TextView) findViewById(R.id.tvBarcodeStatus);
		if (et == null) {
			return;
		}
		// Posting makes the text change run on the view's UI thread, so callers on other threads
		// can use this.
		et.post(new StatusMessageUpdater(message, et, status));
	}

	public final <T> T findView(int id) {
		return findViewById(id);
	}

	public final String getLineTable() {
		// docType must be set before this is called. ORFICHE uses order lines, and every other
		// type uses stock lines.
		return this.docType.equals("ORFICHE") ? "ORFLINE" : "STLINE";
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the barcode scanner. Request 1 is the customer picker started from
		// btSevkHesabi.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String scanResult = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");
				// An empty scan is ignored.
				if (!scanResult.isEmpty()) {
					EditText barcodeEntry = (EditText) findViewById(R.id.etBarcodeEntry);
					barcodeEntry.setText(scanResult);
					// The click runs the barcode entry's handler as if the code had been typed.
					barcodeEntry.performClick();
				}
			} else if (resultCode == RESULT_CANCELED) {
				AlertHelper.showToast(this, "Scanner iptal edildi!");
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			((TextView) this.findViewById(R.id.tvSevkHesabi)).setText(data.getStringExtra("clcard_definition_"));
			// Falls back to 0 when the picker returns no reference.
			this.amountRef = Integer.valueOf(data.getIntExtra("clcard_logicalref", 0));
		}
	}

	@Override
	public final void onBackPressed() {
		// While loading, back leaves without asking, because no edits can be lost yet.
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

	@Override
	public void onClick(View v) {
		Integer globalRef = findGlobalLineRef();
		int id = v.getId();
		if (id == R.id.btItemAdd) {
			// Items can be added only when no general discount line exists. Otherwise the user
			// must remove that discount first.
			if (globalRef == 0) {
				Intent itemsIntent = new Intent(getApplicationContext(), MaterialsActivity.class);
				itemsIntent.putExtra("grpCode", "");
				itemsIntent.putExtra("LineReference", lineReference);
				itemsIntent.putExtra("DOC", docType);
				itemsIntent.putExtra("BelgeOdemeId", cardRef2);
				startActivity(itemsIntent);
			} else {
				AlertHelper.showToast(this,"Genele İndirim Uygulanmış, çıkartıp ürün ekleyebilirsiniz !!!");
			
			}
			return;
		}
		if (v.getId() == R.id.btSevkHesabi) {
			Intent intent = new Intent(getApplicationContext(), CustomersActivity.class);
			intent.putExtra("SelectFor", true);
			startActivityForResult(intent, 1);
		}

	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int key = newConfig.orientation;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_enter, menu);
		// Order control transfer is offered only for stock slips or invoices of type 1 or 8.
		if ((docType.contains("STFICHE") || docType.contains("INVOICE"))
				&& (documentType.shortValue() == 1 || documentType.shortValue() == 8)) {
			menu.findItem(R.id.orderControlTransfer).setVisible(true);
			// Inside this branch, only type 8 can satisfy this check.
			if (documentType.shortValue() == 7 || documentType.shortValue() == 8) {
				menu.findItem(R.id.sonsatisfiyatiuygula).setVisible(true);
			}
		}
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem saveItem = menu.findItem(R.id.docSave);
		// A confirmed document cannot be saved again, so the save item is hidden.
		if (confirmed) {
			saveItem.setVisible(false);
		}
		MenuItem serviceItem = menu.findItem(R.id.orderService);
		// The service item is shown only for orders when the service setting is non-zero.
		if (!docType.equals("ORFICHE") || database.getSettings().serviceFlag.intValue() == 0) {
			serviceItem.setVisible(false);
		}
		return true;
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		refreshList();
	}

	@Override
	public final void onResume() {
		super.onResume();
		SessionInfo session = HomeActivity.session;
		// With no logged-in user or user code, the screen sends the user back to login.
		if (session.userRef == 0 || AlertHelper.isBlank(session.userCode)) {
			AlertHelper.redirectToLogin(this);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	public final void styleTabs(TabHost host) {
		for (int index = 0; index < tabHost.getTabWidget().getChildCount(); index++) {
			tabHost.getTabWidget().getChildAt(index).setBackgroundColor(Color.parseColor(HomeActivity.themeColor));
			((TextView) host.getTabWidget().getChildAt(index).findViewById(android.R.id.title))
					.setTextColor(Color.parseColor("#ffffff"));
		}
		// Called after the tab changes, so the current tab gets the highlight colour and all
		// others get the theme colour.
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FF8CB39F"));
	}


	/**
	 * Values read from the work settings. An empty or non-numeric value falls back to 0 or false.
	 */
	public final class SerialRecord {
public boolean enabled;
public byte code;
public double discount;
public int quantity;
public byte level;

public  SerialRecord(){
	String s = database.getWorkInfoValue(68);
	// Byte.parseByte throws for numeric text outside -128..127, even though isNumeric accepted it.
	code = ((ReportUtils.isNullOrEmpty(s) || !ReportUtils.isNumeric(s)) ? Byte.parseByte("0") : Byte.parseByte(s));
	s = database.getWorkInfoValue(61);
	discount = !ReportUtils.isNullOrEmpty(s) && ReportUtils.isNumeric(s) ? Double.parseDouble(s) : Double.parseDouble("0");
	s = database.getWorkInfoValue(53);
	quantity = !ReportUtils.isNullOrEmpty(s) && ReportUtils.isNumeric(s) ? Integer.parseInt(s) : Integer.parseInt("0");
	
	this.level = Byte.parseByte("0");
	s = database.getWorkInfoValue(98);
	// Enabled only when the stored text contains "EVET". Any other text, or an empty value, gives
	// false.
	this.enabled = !ReportUtils.isNullOrEmpty(s) ? s.contains("EVET") : Boolean.parseBoolean("false");
}



public static boolean isEnabled(SerialRecord arg1) {
 return arg1.enabled; }

public final int getQuantity() {
 return this.quantity; }
	}

}
