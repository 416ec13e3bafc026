/*
 * Adds or edits one line of the document held in OrderEnterActivity.session. onCreate reads the
 * item and line references from the intent and fills lineData, a PriceResolver, in one of two
 * ways: it resolves a new price, or it copies the values of the existing ledger row. It then wires
 * spinners that write back into lineData and the other public fields. Stock, defined-price and
 * last-movement queries run through JsonFetchTask into local temp tables or straight on the local
 * database, and loadTempTable draws them into priceResultTable. Serial/lot picks gather in
 * serialLines, and the "sec" menu item validates everything and writes the main line, its discount
 * lines and SLTRANS rows into the ledger before finishing.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import app.core.CodeLabel;
import app.core.ColumnSpec;
import app.core.ItemRecord;
import app.core.PriceResolver;
import app.core.RateEntry;
import app.core.UnitEntry;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.RecordField;
import app.ledger.Record;
import app.ledger.Records;
import app.ledger.Row;
import app.ledger.SimpleField;
import app.table.Column;
import app.ui.AppUtils;
import app.ui.JsonRequest;
import app.ui.DiscountDialog;
import app.ui.EnterKeyDetectorListener;
import app.ui.LineRowClickListener;
import app.ui.LinesEnterKeyListener;
import app.ui.LinesEntrySpinnerListener;
import app.ui.ReportUtils;
import app.ui.ResultCallback;
import app.ui.StringHelper;
import app.ui.TableRowClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinesEntryActivity extends Activity implements OnClickListener, ResultCallback {

	/**
	 * Reset to a new empty list on each serial query and dropped in onDestroy.
	 */
	public ArrayList serialResults;
	/**
	 * Error entries for serial/lot rows, each a HashMap that showErrorRowsDialog reads through its
	 * "SLCODE" and "ERROR" keys; reset together with serialResults on each serial query.
	 */
	public ArrayList errorRows;
	/**
	 * Set in onCreateOptionsMenu to the "sec" menu item and dropped again in onDestroy.
	 */
	public MenuItem secItem;
	/**
	 * Price, unit, VAT, currency and tracking state of the line being entered; onCreate assigns it
	 * in both the new and the edit branch before any spinner listener is wired, and those
	 * listeners write straight into it.
	 */
	public PriceResolver lineData;
	public BarposDatabase database;
	/**
	 * Last parsed quantity; the plus/minus buttons and the "sec" handler each overwrite it before
	 * use.
	 */
	public double amount;
	/**
	 * Item reference from the ITEMSREF intent extra, 0 if absent; used in the price, stock,
	 * picture, unit and serial queries.
	 */
	public int itemRef;
	public TabHost tabHost;
	public Date docDate;
	public UnitEntry selectedUnit;
	/**
	 * Price per conversion-ratio unit: the unit spinner multiplies it by the chosen unit's ratio
	 * to get the shown price, so onCreate sets it before the spinner selection is made.
	 */
	public Double basePrice;
	public TableRow tableRow;
	public TableLayout priceResultTable;
	public TableLayout serialTable;
	public Boolean flagValue;
	public String movementCustomCode = null;
	/**
	 * Document kind from the DOC intent extra; "ORFICHE" picks the ORFLINE table and skips serial
	 * handling, and onCreate calls contains on it, so the extra has to be present.
	 */
	public String docType = null;
	/**
	 * True when an existing ledger line is edited (CHANGE extra); switches onCreate,
	 * setupSerialTab, serial deletion and saving to the paths that look the line up by lineRef.
	 */
	public Boolean isChange = Boolean.FALSE;
	/**
	 * LOGICALREF of the ledger line being edited; 0 for a new line.
	 */
	public int lineRef = 0;
	public int paymentId = 0;
	public Integer barcodeUnitLineId = null;
	public Integer barcodeVariantRef = null;
	/**
	 * Discounts chosen through DiscountDialog and delivered to onResult; each becomes a LINETYPE 2
	 * child row when the line is saved with a positive price.
	 */
	public ArrayList<RateEntry> discounts = new ArrayList<>();
	/**
	 * Current text of the defined-price spinner; btnFiyatSorgula tests it with contains to choose
	 * purchase or sales lists.
	 */
	public String priceListType = null;
	/**
	 * Current text of the last-movement spinner; btnSonHareket derives the TRCODE list and the
	 * needed right from it.
	 */
	public String lastMoveType = null;
	/**
	 * Current text of the customer-scope spinner; "Bu Müşteri" narrows the last-movement query to
	 * the document's customer.
	 */
	public String customerScope = null;
	/**
	 * Running id for generated table TextViews; it is never reset, so ids keep growing across
	 * redraws.
	 */
	public int viewIdCounter = 0;
	/**
	 * Row number shown in the first column and used as the TableRow id; loadTempTable resets it to
	 * 1, renderSerialRows does not.
	 */
	public int rowCounter = 1;
	/**
	 * LOGICALREF of the serial row the context menu acts on; onContextItemSelected matches
	 * serialLines against it.
	 */
	public int selectedLineRef = 0;
	// Seri lotların saklanacağı liste
	public ArrayList<ItemRecord> serialLines = new ArrayList<>();
	/**
	 * Period number embedded in the line table name of the last-movement query; starts as the
	 * active period and follows the period spinner.
	 */
	public int periodCode = 0;
	public String barcodeText = null;
	/**
	 * Units of the item loaded in onCreate, ordered by LINENR, backing the unit spinner.
	 */
	public ArrayList<UnitEntry> unitList = new ArrayList<>();
	/**
	 * Payment plan preselected in its spinner, taken from the edited line's PAYDEFREF or the
	 * item's PAYMENTREF, and written to the line on save.
	 */
	public int paymentDefRef = 0;

	/**
	 * Shows on-hand and real stock of the item in the source warehouse. The query keeps a %s
	 * placeholder for the table: with sync enabled it becomes the remote view, rows are fetched
	 * into TEMP_GNTOTST_FOR_LINE and loaded once the fetch succeeds; otherwise the query runs
	 * directly on the local GNTOTST table.
	 */
	public void GetBtStock(View view) {
		Short defaultIndex = (short) -1;
		// Without a document type the warehouse filter uses -1; otherwise SOURCEINDEX of the
		// ledger header.
		Short sourceIndex = docType != null ? Short.valueOf(OrderEnterActivity.session.ledger.getField("SOURCEINDEX").getIntValue().shortValue()) : defaultIndex;
		String query = "SELECT INVENNO, STOCKREF, ONHAND,TEMPIN, TEMPOUT, RESERVED FROM %s WHERE (STOCKREF IN ("
				+ String.valueOf(lineData.itemRef) + ") ) AND (INVENNO = " + sourceIndex + ")";
		try {
			if (query == null) {
				Toast.makeText(this, "Sorgu seçilmeli. ", Toast.LENGTH_LONG).show();
				return;
			}
			if (MyApplication.syncState.enabled) {
				String tmpQuery = String.format(query, database.getDbName() + ".dbo.LV_FFF_DD_GNTOTST");
				JsonFetchTask qryTask = new JsonFetchTask(this, tmpQuery, "TEMP_GNTOTST_FOR_LINE", true);
				qryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				qryTask.listener = new JsonFetchTask.ResultListener() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							loadTempTable("TEMP_GNTOTST_FOR_LINE", "SELECT * FROM TEMP_GNTOTST_FOR_LINE");
						}
					}
				};
			} else {
				loadTempTable("TEMP_GNTOTST_FOR_LINE", String.format(query, "GNTOTST"));
			}
		} catch (Exception | OutOfMemoryError e) {
			Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the item's picture: LDATA of the matching FIRMDOC row is fetched into TEMP_FIRMDOC,
	 * then base64-decoded into a bitmap for ivReportRectan. Decode failures and out-of-memory
	 * errors are swallowed, leaving the image unchanged.
	 */
	public void GetFile(View view) {
		final ImageView iv = (ImageView)findViewById(R.id.ivReportRectan);

		final StringBuilder qyPicture = new StringBuilder("SELECT LDATA FROM ");
		database.appendDbName(qyPicture, ".dbo.LG_FFF_FIRMDOC ITMSM WITH (NOLOCK) WHERE INFOTYP=20 AND DOCTYP=0 AND DOCNR=11 AND INFOREF=");

		String tQuery = qyPicture.append(itemRef).toString();

		JsonFetchTask qryHelper = new JsonFetchTask(this, tQuery, "TEMP_FIRMDOC", true);
		qryHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		JsonFetchTask.ResultListener loadHandler = new JsonFetchTask.ResultListener() {
			@Override
			public void onResult(boolean success) {
				if (success) {
					Cursor crs = database.queryWritable("SELECT * FROM TEMP_FIRMDOC", null);
					// Only the first fetched row is used; the cursor is closed whether or not a
					// row was found.
					if (crs.moveToFirst()) {
						try {
							byte[] bytes = Base64.decode(crs.getString(crs.getColumnIndex("LDATA")), Base64.DEFAULT);
							Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
							iv.setImageBitmap(bitmap);
						} catch (Exception ex) {
						} catch(OutOfMemoryError e) {
						}
					}
					crs.close();
				}
			}
		};
		qryHelper.listener = loadHandler;
	}

	/**
	 * Receives the discount list from DiscountDialog and shows the resulting price. VAT is first
	 * removed when included, each rate is then applied to the already reduced price, and VAT is
	 * added back. Example: 118 with 18 VAT included gives 100; discounts of 10 and 5 give 90, then
	 * 85.5; times 1.18 gives 100.89, shown as "[ 100.89 ]". Null input changes nothing.
	 */
	@Override
	public final void onResult(Object var) {
		if (var != null) {

			// The passed list replaces the kept one, so the discount rows written on save follow
			// the latest dialog result.
			discounts = (ArrayList<RateEntry>) var;
			String discountsDesc = "";

			for (int i = 0; i < discounts.size(); i++) {
				// Builds one "label %rate" line per discount for the Iskontolar label.
				discountsDesc = StringHelper.builder(discountsDesc).append(discounts.get(i).label).append(" %").append(discounts.get(i).rate)
						.append("\r\n").toString();
			}

			Double fPrice = lineData.price;

			if (lineData.inclVat == 1) {
				double total = (lineData.vatRate + 100) / 100;
				fPrice = fPrice / total;
			}

			for(int i=0; i<discounts.size();++i){
				fPrice=fPrice-((fPrice*discounts.get(i).rate)/100);
			}

			if (lineData.inclVat == 1) {
				double total = (lineData.vatRate + 100) / 100;
				fPrice = fPrice * total;
			}

			TextView fiyat = (TextView)findViewById(R.id.tvnewprice);
			fiyat.setText("[ "+Double.toString(ReportUtils.roundTo(fPrice,2)) + " ]");

			TextView iskontoText = (TextView)findViewById(R.id.Iskontolar);
			iskontoText.setText(discountsDesc);

			TextView price = (TextView)findViewById(R.id.etPrice);
			// The price field keeps its text but is struck through; lineData.price is not changed
			// here.
			price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	/**
	 * Redraws the serial table from serialLines and sets the quantity field to the sum of their
	 * amounts, or "0" when the list is empty. Rows get alternating backgrounds, a running number
	 * from rowCounter and a TableRowClickListener; the Logicalref column has width 0, so it is
	 * hidden but still present in each row.
	 */
	public final void renderSerialRows() {
		serialTable.removeAllViews();

		if (serialLines.size() != 0) {
			double total = 0;
			for (ItemRecord s : serialLines) {
				total += s.amount;
			}
			((EditText) findViewById(R.id.edit_amount)).setText(String.valueOf(total));
		} else {
			((EditText) findViewById(R.id.edit_amount)).setText("0");
		}

		ArrayList<ColumnSpec> columnData = new ArrayList<>();
		columnData.add(new ColumnSpec("Kodu", "col1", 175, false, ""));
		columnData.add(new ColumnSpec("Açıklama", "col2", 250, false, ""));
		columnData.add(new ColumnSpec("Miktar", "col3", 150, true, ""));
		columnData.add(new ColumnSpec("Son Kull.Tarihi", "col4", 150, true, ""));
		columnData.add(new ColumnSpec("Logicalref", "col5", 0, false, ""));

		JSONArray jsData = new JSONArray();

		for (ItemRecord s : serialLines) {
			JSONObject jRecord = new JSONObject();
			try {
				jRecord.put(columnData.get(0).key, s.code);
				jRecord.put(columnData.get(1).key, s.name);
				jRecord.put(columnData.get(2).key, s.amount);
				jRecord.put(columnData.get(3).key, s.expDate);
				jRecord.put(columnData.get(4).key, s.logicalRef);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsData.put(jRecord);
		}

		if (jsData.length() != 0) {
			TableLayout table = this.serialTable;
			try {
				addTableHeader(columnData, table);
				// colorFlag remembers the last background so rows alternate between dark grey and
				// black, starting with dark grey.
				int colorFlag = 0xFF000000;
				for (int i = 0; i < jsData.length(); i++) {
					TableRow row = new TableRow(this);
					row.setOnClickListener(new TableRowClickListener(this, row));
					TextView prtextview = new TextView(this);
					prtextview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
					prtextview.setText(String.valueOf(rowCounter));
					prtextview.setHeight(75);
					row.setId(rowCounter);
					row.addView(prtextview);
					if (colorFlag == 0xFF000000) {
						colorFlag = 0xFF444444;
						row.setBackgroundColor(0xFF444444);
					} else {
						row.setBackgroundColor(0xFF000000);
						colorFlag = 0xFF000000;
					}
					rowCounter++;
					for (int j = 0; j < columnData.size(); j++) {
						TextView textView = new TextView(this);
						textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
						textView.setHeight(75);
						textView.setWidth(columnData.get(j).width);
						if (columnData.get(j).alignRight)
							textView.setGravity(Gravity.RIGHT);
						textView.setText(jsData.getJSONObject(i).getString(columnData.get(j).key));
						// Son kullanma tarihi biçimlendirilerek gösterilir
						if (columnData.get(j).key.contains("col4")) {
							// The expiry column replaces the raw value with the result of
							// BarposDatabase.formatDate.
							textView.setText(BarposDatabase.formatDate(jsData.getJSONObject(i).getString(columnData.get(j).key), 1, 2));
						}
						textView.setId(viewIdCounter);
						textView.setTextColor(Color.WHITE);
						if (columnData.get(j).width == 0) {
							textView.setVisibility(View.GONE);
						}
						row.addView(textView);
						viewIdCounter++;
					}
					table.addView(row);
				}
			} catch (Exception ex) {
			} catch (OutOfMemoryError e) {
				Toast.makeText(this, "Hata : " + e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Registers the serial table for the context menu and, when editing, loads the serial rows
	 * already posted. It then wires the camera scan button, the query button and the Enter key of
	 * the scan field.
	 */
	public final void setupSerialTab() {
		registerForContextMenu(serialTable = (TableLayout) findViewById(R.id.tlSeri));

		if (this.isChange) {
			int itemTransId = lineRef;

			// The SLTRANS child rows of the edited ledger line whose STTRANSREF equals lineRef are
			// turned into ItemRecords.
			DocumentLines items = (DocumentLines) OrderEnterActivity.session.ledger.getField(getLineTable()).getLines();
			int itemIndex = items.indexOfRef(itemTransId);
			ArrayList<ItemRecord> loadedLines = new ArrayList<>();
			Record[] slTransRows = ((DocumentLines) items.getRow(itemIndex).getField("SLTRANS").getLines()).rows;

			ArrayList<Record> myArr = new ArrayList<>();
			for (Record r : slTransRows) {
				if (Records.getInt(r, "STTRANSREF") == itemTransId) {
					myArr.add(r);
				}
			}

			for (Record tmpRow : myArr) {
				Short state = (short) 0;
				String name = "";
				String code;
				try {
					// Code, name and state come from the local SERILOTN row; if the lookup throws,
					// the code becomes empty and the name and state keep "" and 0.
					HashMap map = database.queryRowMap("SELECT CODE, NAME, STATE FROM SERILOTN WHERE LOGICALREF=" + tmpRow.getField("SLREF").getIntValue());
					code = (String) map.get("CODE");
					try {
						name = (String) map.get("NAME");
						try {
							state = ReportUtils.toShortOrZero(map.get("STATE"));
						} catch (Exception e) {
						}
					} catch (Exception e) {
					}
				} catch (Exception e) {
					code = "";
				}

				try {
					// Any field read that throws skips the whole row without notice.
					int logicalRef = tmpRow.getField("LOGICALREF").getIntValue();
					int insLineRef = tmpRow.getField("INSLTRANSREF").getIntValue();
					tmpRow.getField("STFICHEREF").getIntValue().intValue();
					tmpRow.getField("STTRANSREF").getIntValue().intValue();
					tmpRow.getField("ITEMREF").getIntValue().intValue();
					int slRef = tmpRow.getField("SLREF").getIntValue();
					short slType = tmpRow.getField("SLTYPE").getIntValue().shortValue();
					short slState = state;
					double lineAmount = tmpRow.getField("AMOUNT").getDoubleValue();
					int inTransRef = tmpRow.getField("INTRANSREF").getIntValue();
					int uomRef = tmpRow.getField("UOMREF").getIntValue();
					double uinfo1 = tmpRow.getField("UINFO1").getDoubleValue();
					double uinfo2 = tmpRow.getField("UINFO2").getDoubleValue();
					double remAmount = tmpRow.getField("AMOUNT").getDoubleValue();
					loadedLines.add(new ItemRecord(logicalRef, insLineRef, slRef, slType, slState, lineAmount, code, name,
							inTransRef, false, uomRef, uinfo1, uinfo2, remAmount, ""));
				} catch (Exception e) {
				}
			}
			// Replaces any earlier list, then redraws so the quantity field shows the loaded
			// total.
			serialLines = loadedLines;
			renderSerialRows();
		}

		Button addSerialCameraButton = (Button)findViewById(R.id.bnSeriLotEkleCamera);
		addSerialCameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Starts an external ZXing scanner with request code 0, and onActivityResult
					// puts the scanned text into the scan field; when no app handles the intent a
					// dialog is shown instead.
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
					intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
					startActivityForResult(intent, 0);
				} catch (ActivityNotFoundException anfe) {
					AppUtils.showScannerMissingDialog(LinesEntryActivity.this);
				}
			}
		});

		Button addSerialButton = (Button)findViewById(R.id.bnSeriLotSorgula);
		addSerialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Looks up the entered serial/lot code for this item and tracking type in the
				// document's source warehouse and hands the fetched rows to QueryResultCallback.
				String code2 = StringHelper.textOf((EditText) findViewById(R.id.etSeriLotOkut));
				serialResults = new ArrayList<>();
				errorRows = new ArrayList<>();

				Short trCode = OrderEnterActivity.session.ledger.getField("TRCODE").getIntValue().shortValue();
				Short sourceIndex = OrderEnterActivity.session.ledger.getField("SOURCEINDEX").getIntValue().shortValue();
				// Codes 61, 62 and 63 form a separate scope; the flag and trCode both go on to
				// QueryResultCallback.
				boolean isSrmSladdLogScope = Arrays.asList(new Short[]{(short) 61, (short) 62, (short) 63}).contains(trCode);

				// Default REMAMOUNT for serials without an open SLTRANS row: "0" when trCode is
				// one of isSerialTracked's codes and outside that scope, "1" otherwise.
				String qtyFieldText = !isSrmSladdLogScope && isSerialTracked(trCode) ? "0" : "1";

				code2.split("\\|");

				// Single quotes are doubled so the scanned text stays one SQL string literal, e.g.
				// AB'1 becomes 'AB''1'.
				String codeFilter = " AND (SERILOTN.CODE ='" + code2.replace("'", "''") + "')";

				// The outer join keeps serials with no open movement in this warehouse; only
				// SLTRANS rows with IOCODE 1 or 2 and a positive REMAMOUNT are joined, and missing
				// values fall back to the ISNULL defaults.
				StringBuilder sb = StringHelper.builder("SELECT SERILOTN.LOGICALREF SLREF, SERILOTN.CODE SLCODE, SERILOTN.NAME SLNAME, SERILOTN.SLTYPE, SERILOTN.STATE SLSTATE ,ISNULL(SLTRANS.LOGICALREF, 0) LOGICALREF, ISNULL(SLTRANS.INVENNO,-1) CHECKINVENNO, ISNULL(SLTRANS.REMAMOUNT, ",
						qtyFieldText,
						") REMAMOUNT, ISNULL(SLTRANS.STTRANSREF,0) STTRANSREF,  ISNULL(SLTRANS.UOMREF,0) UOMREF, ISNULL(SLTRANS.UINFO1,0) UINFO1, ISNULL(SLTRANS.UINFO2,0) UINFO2, SLTRANS.EXPDATE  FROM ");
				database.appendDbName(sb, ".dbo.LG_FFF_DD_SERILOTN SERILOTN WITH (NOLOCK) LEFT OUTER JOIN ");
				String query = sb.append(database.getDbName())
						.append(".dbo.LG_FFF_DD_SLTRANS SLTRANS WITH (NOLOCK) ON (SERILOTN.LOGICALREF = SLTRANS.SLREF) AND (SLTRANS.INVENNO = ")
						.append(sourceIndex)
						.append(") AND (SLTRANS.IOCODE IN(1,2)) AND (SLTRANS.REMAMOUNT > 0) WHERE (SERILOTN.ITEMREF = ")
						.append(lineData.itemRef).append(") AND (SERILOTN.SLTYPE = ").append(String.valueOf(lineData.trackType))
						.append(") ").append(codeFilter).append(" ").toString();

				// Nothing is queried for an empty code, but the field is cleared either way.
				if (code2.length() != 0) {
					try {
						JsonFetchTask taskA = new JsonFetchTask(LinesEntryActivity.this, query, "TEMP_SLTRANS_QUERY", true);
						taskA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						taskA.listener = new QueryResultCallback(LinesEntryActivity.this, isSrmSladdLogScope, trCode, sourceIndex, code2);
					} catch (Exception e) {
					} catch(OutOfMemoryError e) {
						Toast.makeText(LinesEntryActivity.this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
					}
				}
				((EditText)findViewById(R.id.etSeriLotOkut)).setText("");
			}
		});

		EditText etSeriLotOkut = (EditText)findViewById(R.id.etSeriLotOkut);
		// Enter in the scan field is routed through EnterKeyListener, which is given the query
		// button.
		etSeriLotOkut.setOnKeyListener(new EnterKeyListener(addSerialButton));
	}

	/**
	 * Handles the calculator, defined-price, last-movement and quantity step buttons registered in
	 * onCreate.
	 */
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){

		case R.id.btnCalcAmount:
		case R.id.btnCalcPrice: {
			// Price uses request code 571 and quantity 572, which onActivityResult uses to pick
			// the field that takes the calculator result; an empty field is sent as 0.
			int requestCode;
			String am = "";
			if (arg0.getId() == R.id.btnCalcPrice) {
				am = ((EditText)findViewById(R.id.etPrice)).getText().toString();
				requestCode = 571;
			} else {
				requestCode = 0;
			}
			if (arg0.getId() == R.id.btnCalcAmount) {
				am = ((EditText)findViewById(R.id.edit_amount)).getText().toString();
				requestCode = 572;
			}

			Intent calculatorIntent = new Intent(this, CalculatorActivity.class);
			calculatorIntent.putExtra("NUMBER",Double.parseDouble((am.length() != 0 ? am : "0")));
			calculatorIntent.putExtra("RESULT",true);
			startActivityForResult(calculatorIntent,requestCode);
			break;
		}

		case R.id.btnFiyatSorgula:
			// Purchase lists need right 49 and sales lists right 50; without it a toast is shown
			// and no query runs.
			if (((priceListType.contains("Alış") && !this.database.hasRight(HomeActivity.currentSalesman.code, 49)) ||
				(priceListType.contains("Satış") && !this.database.hasRight(HomeActivity.currentSalesman.code, 50))))
			{
				Toast.makeText(this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
				return;
			}

			try {
				Integer accessKeyType;
				int sqlFlag;
				// Purchase lists use access-key type 123 and PTYPE 1, sales lists type 124 and
				// PTYPE 2; non-empty access keys add a CYPHCODE filter. The query runs on the
				// local PRCLIST table, highest priority first.
				if (priceListType.contains("Alış")) {
					accessKeyType = 123;
					sqlFlag = 1; // Tanımlı Alış Fiyatları
				} else {
					accessKeyType = 124;
					sqlFlag = 2; // Tanımlı Satış Fiyatları
				}

				String extAccessKeys = this.database.getAccessKeys(accessKeyType, HomeActivity.currentSalesman.userId);
				loadTempTable("TEMP_DEFPRICE",
						"SELECT COALESCE(PAYPLANS.CODE, '') ODEME_KODU, PRCLIST.PRICE FIYAT, PRCLIST.INCVAT, PRCLIST.GRPCODE PRC_GRPCODE,UNITSETL.CODE BIRIM, " +
						"PRCLIST.CLIENTCODE CH_KODU, PRCLIST.CLSPECODE OZEL_KODU, PRCLIST.PRIORITY ONCELIK, PRCLIST.ORDERNR SIRA_NO, UNITSETL.LINENR " +
						"FROM PRCLIST LEFT OUTER JOIN UNITSETL ON PRCLIST.UOMREF=UNITSETL.LOGICALREF " +
						"LEFT OUTER JOIN PAYPLANS ON PRCLIST.PAYPLANREF=PAYPLANS.LOGICALREF " +
						"WHERE (PRCLIST.ACTIVE=0) AND (PRCLIST.PTYPE=" + sqlFlag + ") AND " +
						"(PRCLIST.CARDREF = " + String.valueOf(itemRef) + ") " + (extAccessKeys.length() != 0 ? "AND (PRCLIST.CYPHCODE IN(" + extAccessKeys + "))" : " ") +
						"ORDER BY PRCLIST.PRIORITY DESC");
			} catch (Exception e) {
			} catch(OutOfMemoryError e){
				Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnSonHareket: {
			// Purchase movements start from TRCODE 1 and sales from 7 and 8; the extra code is
			// appended further down for purchases only.
			String flagSetCodes = "";
			if (lastMoveType.contains("Alış")) {
				flagSetCodes = "1";
			}
			if (lastMoveType.contains("Satış")) {
				flagSetCodes =  "7,8";
			}

			if ((lastMoveType.contains("Alış") && !this.database.hasRight(HomeActivity.currentSalesman.code, 47)) ||
				(lastMoveType.contains("Satış") && !this.database.hasRight(HomeActivity.currentSalesman.code, 48)))
			{
				Toast.makeText(this, "Listeleme yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
				return;
			}

			// Alış sorgusuna 14 kodlu hareketler de eklenir
			String tmpFlagSet = flagSetCodes.substring(0, 1);
			if (tmpFlagSet.equals("1")) { flagSetCodes = flagSetCodes.concat(",14"); }

			String extAccessKeys1 = this.database.getAccessKeys(26, HomeActivity.currentSalesman.userId);
			// Takes the 13 most recent matching lines, with NET as line net divided by quantity;
			// the line table name embeds the period padded to two digits, so period 3 gives
			// "_03_STLINE".
			StringBuilder queryBuilder = new StringBuilder("SELECT TOP 13 PREFIXLINE.DATE_ AS 'TARIH', PREFIXLINE.PRICE AS 'FIYAT', PREFIXLINE.LINENET / PREFIXLINE.AMOUNT AS 'NET', PREFIXLINE.AMOUNT AS 'MIKTAR', " +
					"CASE PREFIXLINE.VATINC WHEN 0 THEN 'HARIC' ELSE 'DAHIL' END AS 'KDV',UNITSETL.CODE AS 'BIRIM', CLCARD.DEFINITION_ AS 'UNVAN', UNITSETL.LINENR FROM ");
			database.appendDbName(queryBuilder, ".dbo.LG_FFF_");
			queryBuilder.append(ReportUtils.padLeftZeros(String.valueOf(periodCode), 2));
			queryBuilder.append("_STLINE PREFIXLINE WITH (NOLOCK) LEFT OUTER JOIN ");
			database.appendDbName(queryBuilder,
					".dbo.LG_FFF_UNITSETL UNITSETL WITH (NOLOCK) ON PREFIXLINE.UOMREF=UNITSETL.LOGICALREF LEFT OUTER JOIN ");
			database.appendDbName(queryBuilder,
					".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK)  ON PREFIXLINE.CLIENTREF=CLCARD.LOGICALREF WHERE (PREFIXLINE.LINETYPE IN(0,5)) AND (PREFIXLINE.TRCODE IN (",
					flagSetCodes, ") ) AND (PREFIXLINE.STOCKREF = ");
			String query2 = queryBuilder.append(itemRef).append(") ")
					.append(extAccessKeys1.length() != 0 ? StringHelper.concat("AND (CLCARD.CYPHCODE IN(", extAccessKeys1, "))") : " ").toString();

			// "Bu Müşteri" limits the rows to the document's customer, and only when the header
			// has a positive CLIENTREF.
			if (customerScope.contains("Bu Müşteri")) {
				int clientRef = OrderEnterActivity.session.ledger.getField("CLIENTREF").getIntValue();
				if (clientRef > 0) {
					query2 = query2 + " AND (PREFIXLINE.CLIENTREF=" + clientRef + ") ";
				}
			}

			query2 = StringHelper.concat(query2, "ORDER BY PREFIXLINE.DATE_ DESC");

			try
			{
				if (query2 == null)
				{
					Toast.makeText(this, "Sorgu seçilmeli. ", Toast.LENGTH_LONG).show();
					return;
				}

				// The remote rows land in TEMP_LASTPRICE, and loadTempTable reads them back from
				// there itself, so it is given a null query.
				JsonFetchTask qryTask = new JsonFetchTask(this, query2, "TEMP_LASTPRICE", true);
				qryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				JsonFetchTask.ResultListener loadHandler = new JsonFetchTask.ResultListener() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							loadTempTable("TEMP_LASTPRICE", null);
						}
					}
				};
				qryTask.listener = loadHandler;
			}
			catch (Exception e)
			{
			}
			catch(OutOfMemoryError e)
			{
				Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
			}
			break;
		}

		case R.id.button_detract: {
			// Decrements the quantity but never below 1: an empty field counts as 1, so 1 or empty
			// stays 1, 5 becomes 4 and 1.5 becomes 0.5.
			String amountStr = ((EditText)findViewById(R.id.edit_amount)).getText().toString();
			amount = Double.parseDouble(amountStr.length() != 0 ? amountStr : "1") + -1.0;
			if (amount<0 || amount==0)
				amount=1;
			((EditText)findViewById(R.id.edit_amount)).setText(Double.toString(amount));
			break;
		}

		case R.id.button_increase: {
			// An empty field counts as 0, so the first press shows 1.0; text that does not parse
			// throws NumberFormatException.
			String amountStr = ((EditText)findViewById(R.id.edit_amount)).getText().toString();
			amount = Double.parseDouble(amountStr.length() != 0 ? amountStr : "0") + 1.0;
			((EditText)findViewById(R.id.edit_amount)).setText(Double.toString(amount));
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Handles the "Sil" and "Miktar" entries of the serial context menu for the row whose
	 * logicalRef equals selectedLineRef.
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		ItemRecord record = null;

		if (item.getTitle() == "Sil")
		{
			for (ItemRecord record1 : serialLines) {
				if (record1.logicalRef == selectedLineRef) {
					record = record1;
					break;
				}
			}

			// On edit, the matching SLTRANS row is also removed from the edited ledger line, so
			// the ledger changes at once, not only when the line is saved.
			if (record != null) {
				if (this.isChange) {
					DocumentLines dLines = (DocumentLines) OrderEnterActivity.session.ledger.getField(this.getLineTable()).getLines();
					int itm = dLines.indexOfRef(this.lineRef);
					Record removedRow = null;
					for (Record r1 : ((DocumentLines) dLines.getRow(itm).getField("SLTRANS").getLines()).rows) {
						if (r1.getField("LOGICALREF").getIntValue().equals(selectedLineRef)) {
							removedRow = r1;
							break;
						}
					}
					((DocumentLines) dLines.getRow(itm).getField("SLTRANS").getLines()).remove(removedRow);
				}
				serialLines.remove(record);
			}
			renderSerialRows();
		}

		if (item.getTitle() == "Miktar")
		{
			// Only records with slType 1 can have their quantity changed; any other match, or
			// none, gets the "Seri Miktar girişi yapılamaz" toast.
			ItemRecord itemRecord = null;

			for (ItemRecord record1 : serialLines) {
				if (record1.slType == 1 && record1.logicalRef == selectedLineRef) {
					itemRecord = record1;
					break;
				}
			}

			if (itemRecord != null) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(LinesEntryActivity.this);
				alertDialog.setTitle("Miktar Giriş");
				final EditText input = new EditText(LinesEntryActivity.this);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				alertDialog.setView(input);

				final ItemRecord rTarget = itemRecord;

				alertDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String value = StringHelper.textOf(input);
						try {
						// Empty or zero input is ignored, a value above remAmount is refused with
						// a toast, and non-numeric text shows "Geçersiz miktar! ". Example: with
						// remAmount 5, entering 3 sets amount to 3 and the quantity field shows
						// the new total.
						if (!value.isEmpty() && Double.valueOf(value) != 0) {
							if (Double.valueOf(value) <= rTarget.remAmount) {
								rTarget.amount = Double.valueOf(value);
								renderSerialRows();
							} else {
								AppUtils.showToast(LinesEntryActivity.this, "Miktar kalan miktarından daha büyük olamaz! ");
							}
						}
						} catch (NumberFormatException e) {
							AppUtils.showToast(LinesEntryActivity.this, "Geçersiz miktar! ");
						}
					}
				});

				alertDialog.setNegativeButton("Vazgeç", new NoOpClickListener());
				alertDialog.create().show();

			} else {
				AppUtils.showToast(LinesEntryActivity.this, "Seri Miktar girişi yapılamaz");
			}
			return true;
		}

		return false;
	}

	/**
	 * Builds the tabs, reads intent extras, fills lineData for a new or edited line, then wires
	 * spinners, rights-based field locking and the payment plan. Order matters: lineData and
	 * basePrice are set before the unit spinner selection, which recomputes the price from them.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lines_entry);
		database = BarposDatabase.getInstance(this);

	    //Tab oluşturma işlemleri
	    tabHost=(TabHost)findViewById(R.id.tabhost);  
	    tabHost.setup();  
	          
	    TabHost.TabSpec spec=tabHost.newTabSpec("tag1");  
	          
	    spec.setContent(R.id.Tab1);  
	    spec.setIndicator("Giriş");  
	          
	    tabHost.addTab(spec);  
	          
	    //Tab2 Resim tabı
	    spec=tabHost.newTabSpec("tag1");  
	    spec.setContent(R.id.Tab2);  
	    spec.setIndicator("Resim");  
	    tabHost.addTab(spec);  
	          
	    //Tab3 Fiyat Tabı 
	    spec=tabHost.newTabSpec("tag3");  
	    spec.setContent(R.id.Tab3);  
	    spec.setIndicator("Fiyat");  
	    tabHost.addTab(spec);

		//Tab4 Seri Tabı
		spec=tabHost.newTabSpec("tag4");
		spec.setContent(R.id.Tab4);
		spec.setIndicator("Seri");
		tabHost.addTab(spec);

	    //Tabları boyamak için tıklatma yakalama
	    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	        @Override
	        public void onTabChanged(String tabId) {
	            //boyama işlemi
	            highlightTabs(tabHost);
	        }
	    });
	    
	    //tabların başlangıç rengi
	    highlightTabs(tabHost);
		//Resim tabı gizleniyor
		tabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);

	    Intent intent = getIntent();
		docType = intent.getStringExtra("DOC");
		itemRef = intent.getIntExtra("ITEMSREF", 0);
		isChange = intent.getBooleanExtra("CHANGE", false);
		lineRef = intent.getIntExtra("LineReference", 0);
	    paymentId = getIntent().getIntExtra("BelgeOdemeId", 0);
		barcodeUnitLineId = intent.getIntExtra("BarcodeUnitlineId", 0);
		movementCustomCode = intent.getStringExtra("hareketOzelKodu");
		barcodeVariantRef = intent.getIntExtra("BarcodeVariantref", 0);
		barcodeText = intent.getStringExtra("ahhBarcode");
		AppUtils.styleActionBar(getActionBar(), "");
		
		priceResultTable = (TableLayout)findViewById(R.id.FiyatSonuc);

		if(movementCustomCode !=null && !movementCustomCode.isEmpty()){
			EditText etmovementcustomcode = (EditText)findViewById(R.id.etmovementcustomcode1);
			etmovementcustomcode.setText(movementCustomCode);
		}

		findViewById(R.id.edit_amount).setOnClickListener(this);
		findViewById(R.id.button_detract).setOnClickListener(this); 
		findViewById(R.id.button_increase).setOnClickListener(this);
		findViewById(R.id.btnSonHareket).setOnClickListener(this);
		findViewById(R.id.btnFiyatSorgula).setOnClickListener(this);
		findViewById(R.id.btnCalcPrice).setOnClickListener(this);
		findViewById(R.id.btnCalcAmount).setOnClickListener(this);

		DocumentPoster session = OrderEnterActivity.session;
		Integer trCode = session.ledger.getField("TRCODE").getIntValue();
		Integer clientRef = session.ledger.getField("CLIENTREF").getIntValue();

		try {
			// The header's DATE_ must be yyyy-MM-dd; on a parse error docDate stays null and the
			// stack trace is printed.
			docDate = new SimpleDateFormat("yyyy-MM-dd").parse(session.ledger.getField("DATE_").getStringValue());
		} catch (ParseException e1) {			
			e1.printStackTrace();
		}

		HashMap<String, Object> cariBilgi = new HashMap<>();
		Cursor crs = null;
		try {
			// Customer code and special code are used by resolvePrice for a new line; the map
			// stays empty when no customer row is found, and Paydefref takes paymentId from the
			// intent, not the card's PAYMENTREF.
			crs = database.runRawQuery("SELECT CODE, SPECODE, PAYMENTREF FROM CLCARD WHERE LOGICALREF=" + String.valueOf(clientRef));
			if (crs.moveToNext()) {
				cariBilgi.put("caricode", crs.getString(0));
				cariBilgi.put("carispecode", crs.getString(1));
				cariBilgi.put("Paydefref", paymentId);
			}
		} finally {
			if (crs != null) crs.close();
		}

        Spinner Taxspinner = (Spinner) findViewById(R.id.spKdv);
        String[] taxArray = {"Hariç", "Dahil"};
        ArrayAdapter<String> taxAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, taxArray);
        taxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Taxspinner.setAdapter(taxAdapter); 
        Taxspinner.setOnItemSelectedListener(new OnItemSelectedListener() { 
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	lineData.inclVat = parent.getItemAtPosition(position).toString() == "Hariç" ? 0 : 1;
            }
            public void onNothingSelected(AdapterView<?> arrg0) {} 
        }); 

        // The VAT mode can only be changed on ORFICHE documents, and even there its row is hidden
        // without right 33; for other documents the row is hidden outright.
        if (docType.contains("ORFICHE")) {
        	Taxspinner.setEnabled(true);
            if (!database.hasRight(HomeActivity.currentSalesman.code, 33)) {
            	findViewById(R.id.llKdvDahilHaric).setVisibility(View.GONE);
            }
        } else {
        	Taxspinner.setEnabled(false);
        	findViewById(R.id.llKdvDahilHaric).setVisibility(View.GONE);
        }

		// New line: quantity starts at 1 and PriceResolver resolves the price from access keys,
		// customer info, date, document type, transaction code and the barcode's unit and variant.
		if (!isChange) {
			//-- satir ekleniyor ---------------------------
			EditText amountField = (EditText)findViewById(R.id.edit_amount);
	        amountField.setText(Integer.toString(1));
	        String priceAccessKeys = database.getAccessKeys(1, HomeActivity.currentSalesman.userId);

	        PriceResolver priceData = new PriceResolver(this);
	        priceData.resolvePrice(itemRef, priceAccessKeys, cariBilgi, docDate, docType, trCode.shortValue(), barcodeUnitLineId, barcodeVariantRef);
	        this.lineData = priceData;

			EditText priceField = (EditText)findViewById(R.id.etPrice);
			priceField.setText(String.valueOf(lineData.price));
			
			TextView currencyView = (TextView)findViewById(R.id.tvOdemeTuru);
	        // Currency 160 shows only a fixed sign; any other currency shows basePrice rounded to
	        // 4 places plus its code, with USD, EUR and AZN replaced by their symbols. The same
	        // expression reappears in the edit path and the unit spinner.
	        String htmlText = (lineData.currency != 160) ? (ReportUtils.roundTo(lineData.basePrice, 4) + " <big><b>" + database.getCurrencyCode(Integer.valueOf(lineData.currency)).replace("USD", "$").replace("EUR", "\u20ac").replace("AZN", "\u20bc") + "</b></big>") : "<big><b>\u20ba</b></big>";
	        currencyView.setText(Html.fromHtml(htmlText));
	        
        	EditText vatRateField = (EditText)findViewById(R.id.etKdvOran);
        	vatRateField.setText(String.valueOf(lineData.vatRate));

			// Selects "Hariç" or "Dahil" according to the resolved inclVat.
			for (int i = 0; i < taxAdapter.getCount(); i++) {
				String vatInt = lineData.inclVat == 0 ? "Hariç" : "Dahil";
				if (taxAdapter.getItem(i).toString().equals(vatInt)){
					Taxspinner.setSelection(i);
					break;
				}
			}
        	((EditText)findViewById(R.id.etKdvOran)).setText(String.valueOf(lineData.vatRate));

	        ((TextView)findViewById(R.id.text_name)).setText(database.queryString("ITEMS", "NAME", "LOGICALREF=?", new String[]{String.valueOf(lineData.itemRef)}));
	        ((TextView)findViewById(R.id.text_code)).setText(database.queryString("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(lineData.itemRef)}));

	        Cursor crs2 = null;
	        try {
	        	// Barcode of the resolved default unit; the label is left as is when none exists.
	        	crs2 = database.runRawQuery("SELECT BARCODE FROM UNITBARCODE WHERE ITEMREF=" + lineData.itemRef + " AND UNITLINEREF=" + lineData.defaultRef);
	        	if(crs2.moveToFirst()) {
	        		TextView oranBilgiField = (TextView)findViewById(R.id.text_barcode);
	        		oranBilgiField.setText(crs2.getString(crs2.getColumnIndex("BARCODE")));
	        	}
	        } finally {
	        	if (crs2 != null) crs2.close();
	        }	        

		    // When the resolved price list row is for the default unit, the price is divided by
		    // that unit's conversion ratio; otherwise it is taken as is. If the ratio gives 12, a
		    // price of 120 becomes a basePrice of 10.
		    int oldPriceListRef = database.queryInt("PRCLIST", "UOMREF", "LOGICALREF=?", new String[]{ String.valueOf(lineData.priceRef) });
		    double prices = lineData.price;
		    if (oldPriceListRef == lineData.defaultRef) {
		    	HashMap<String, Object> convFact = database.getItemUnitConversion(lineData.itemRef, oldPriceListRef);
		    	prices = (lineData.price / AppUtils.ratio((Double)convFact.get("CONVFACT1"), (Double)convFact.get("CONVFACT2")));
		    }	
		    basePrice = prices;

		    EditText etmovementcustomcode = (EditText)findViewById(R.id.etmovementcustomcode);
		    etmovementcustomcode.setText(barcodeText);
		} else {
			//-- satir degisiyor ---------------------------
	        DocumentLines target = (DocumentLines)session.ledger.getField(getLineTable()).getLines();
	        // Edit: the ledger line with LOGICALREF equal to lineRef supplies amount, explanation,
	        // price list, unit, VAT, currency and variant; the tracking type still comes from the
	        // item card.
	        Record selectedLine = null;
	        
	        for (Record line : target.rows) {
	        	if(line.getField("LOGICALREF").getIntValue().equals(lineRef)) {
	        		selectedLine = line;
	        		break;
	        	}
	        }

	        PriceResolver priceData = new PriceResolver(this);
	        priceData.itemRef = Integer.valueOf(itemRef);
	        this.lineData = priceData;
	        
	        ((TextView)findViewById(R.id.text_name)).setText(database.queryString("ITEMS", "NAME", "LOGICALREF=?", new String[]{ String.valueOf(lineData.itemRef) }));
	        ((TextView)findViewById(R.id.text_code)).setText(database.queryString("ITEMS", "CODE", "LOGICALREF=?", new String[]{ String.valueOf(lineData.itemRef) }));	        
	        
		    ((EditText)findViewById(R.id.edit_amount)).setText(String.valueOf(selectedLine.getField("AMOUNT").getDoubleValue()));		    
		    ((EditText)findViewById(R.id.etLineExp)).setText(selectedLine.getField("LINEEXP").getStringValue());

            lineData.priceRef = Records.getInt(selectedLine, "PRCLISTREF");
            lineData.unitSetRef = Records.getInt(selectedLine, "USREF");
            lineData.vatRate = Records.getDouble(selectedLine, "VAT");
            lineData.defaultRef = Records.getInt(selectedLine, "UOMREF");
            lineData.price = Records.getDouble(selectedLine, "PRICE");
            lineData.inclVat = Records.getInt(selectedLine, "VATINC");
            lineData.currency = Records.getInt(selectedLine, "PRCURR");
            lineData.basePrice = Records.getDouble(selectedLine, "PRPRICE");
            lineData.trackType = database.queryShort("ITEMS", "TRACKTYPE", "LOGICALREF=?", new String[]{ String.valueOf(lineData.itemRef) }).shortValue();
            lineData.variantRef = Records.getInt(selectedLine, "VARIANTREF");

            EditText priceField = (EditText)findViewById(R.id.etPrice);
            priceField.setText(String.valueOf(lineData.price));
            
            TextView currencyView = (TextView)findViewById(R.id.tvOdemeTuru);
	        String htmlText = (lineData.currency != 160) ? (ReportUtils.roundTo(lineData.basePrice, 4) + " <big><b>" + database.getCurrencyCode(Integer.valueOf(lineData.currency)).replace("USD", "$").replace("EUR", "\u20ac").replace("AZN", "\u20bc") + "</b></big>") : "<big><b>\u20ba</b></big>";
	        currencyView.setText(Html.fromHtml(htmlText));
            
        	((EditText)findViewById(R.id.etKdvOran)).setText(String.valueOf(lineData.vatRate));

            for (int i = 0; i < taxAdapter.getCount(); i++) {
            	String vatInt = lineData.inclVat == 0 ? "Hariç" : "Dahil";
            	if (taxAdapter.getItem(i).toString().equals(vatInt)){
            		Taxspinner.setSelection(i);
            		break;
            	}
            }
            
			((TextView)findViewById(R.id.text_barcode)).setText("Barkod ( " + database.queryString("UNITBARCODE", "BARCODE", "ITEMREF=? AND UNITLINEREF=?", new String[]{ String.valueOf(lineData.itemRef), String.valueOf(lineData.defaultRef) }) + " )");

			// basePrice divides by the UINFO1/UINFO2 ratio stored in the line rather than the
			// current unit table.
			basePrice = (lineData.price / AppUtils.ratio(selectedLine.getField("UINFO1").getDoubleValue(), selectedLine.getField("UINFO2").getDoubleValue()));

			EditText etmovementcustomcode = (EditText)findViewById(R.id.etmovementcustomcode);
		    etmovementcustomcode.setText(selectedLine.getField("SPECODE2").getStringValue());

			EditText etmovementcustomcode2 = (EditText)findViewById(R.id.etmovementcustomcode1);
			etmovementcustomcode2.setText(selectedLine.getField("SPECODE").getStringValue());
		}

		// Birim listesini doldur
		try {
			// A failure while reading units leaves unitList with whatever was loaded so far and is
			// ignored.
			int stockRef = itemRef;
			Cursor crs_unitlist = database.runRawQuery("SELECT U.CODE, I.UNITLINEREF, U.LINENR, I.CONVFACT1, I.CONVFACT2 FROM ITMUNITA I" +
					" LEFT OUTER JOIN UNITSETL U ON U.LOGICALREF=I.UNITLINEREF WHERE I.ITEMREF = " + stockRef + "  ORDER BY U.LINENR");

			if (crs_unitlist.moveToFirst()) {
				do {
					Integer unitLineRef = crs_unitlist.getInt(crs_unitlist.getColumnIndex("UNITLINEREF"));
					String unitCode = crs_unitlist.getString(crs_unitlist.getColumnIndex("CODE"));
					crs_unitlist.getInt(crs_unitlist.getColumnIndex("LINENR"));
					Double convFact1 = crs_unitlist.getDouble(crs_unitlist.getColumnIndex("CONVFACT1"));
					Double convFact2 = crs_unitlist.getDouble(crs_unitlist.getColumnIndex("CONVFACT2"));
					unitList.add(new UnitEntry(unitLineRef, unitCode, convFact1, convFact2));
				} while(crs_unitlist.moveToNext());
			}
			crs_unitlist.close();

		} catch (Exception e) {

		}
		Spinner unitSpinner = (Spinner)findViewById(R.id.spUnit);
		ArrayAdapter<UnitEntry> unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitList);
		unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(unitAdapter);
		unitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting a unit makes it lineData.defaultRef and shows basePrice times its
				// ratio as the price; with basePrice 10 and a ratio of 6 the field shows 60, and
				// tvUnit shows the ratio.
				UnitEntry unit = (UnitEntry) parent.getAdapter().getItem(position);
				selectedUnit = unit;
				lineData.defaultRef = selectedUnit.unitLineRef;

				lineData.price = basePrice * AppUtils.ratio(selectedUnit.convFact1, selectedUnit.convFact2) ;
				TextView priceField = (TextView)findViewById(R.id.etPrice);
				priceField.setText(String.valueOf(lineData.price));

				TextView currencyView = (TextView)findViewById(R.id.tvOdemeTuru);
		        String htmlText = (lineData.currency != 160) ? (ReportUtils.roundTo(lineData.basePrice, 4) + " <big><b>" + database.getCurrencyCode(Integer.valueOf(lineData.currency)).replace("USD", "$").replace("EUR", "\u20ac").replace("AZN", "\u20bc") + "</b></big>") : "<big><b>\u20ba</b></big>";
		        currencyView.setText(Html.fromHtml(htmlText));
		        
				TextView unitField = (TextView)findViewById(R.id.tvUnit);
				unitField.setText(""+ AppUtils.ratio(selectedUnit.convFact1, selectedUnit.convFact2));

			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Preselects the unit equal to lineData.defaultRef so the listener recomputes the price
		// from basePrice for that unit.
		if (unitList.size()!=0) {
			for (int i = 0; i < unitList.size(); i++) {
				if (unitList.get(i).unitLineRef.equals(lineData.defaultRef)) {
					unitSpinner.setSelection(i);
					break;
				}
			}
		}

		// Son Hareket Sorgulama ayarları
		String[] priceTypeArray = {"Son Satış Fiyatı", "Son Alış Fiyatı"};
		// Because && binds tighter than ||, purchase options come first for INVOICE or STFICHE
		// documents with trCode 1 and for ORFICHE documents with trCode 2.
		if ((docType.contains("INVOICE") || docType.contains("STFICHE")) && trCode.intValue() == 1 || 
		    docType.contains("ORFICHE") && trCode.intValue() == 2) {
			String priceTypeArray2[] = {priceTypeArray[1], priceTypeArray[0]};
			priceTypeArray = priceTypeArray2;
		}
		Spinner spinner = (Spinner) findViewById(R.id.spSonHareketTuru);
		ArrayAdapter<String> fiyatTuruAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, priceTypeArray);
		fiyatTuruAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(fiyatTuruAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String value = parent.getItemAtPosition(position).toString();
					lastMoveType = value;
				}
				public void onNothingSelected(AdapterView<?> arrg0) {}
		});

		// Tanımlı Fiyat Sorgulama ayarları
		String[] lastPriceTypeArray = {"Tanımlı Satış Fiyatları", "Tanımlı Alış Fiyatları"};
		if ((docType.contains("INVOICE") || docType.contains("STFICHE")) && trCode.intValue() == 1 || 
		    docType.contains("ORFICHE") && trCode.intValue() == 2) {
			String lastPriceTypeArray2[] = {lastPriceTypeArray[1], lastPriceTypeArray[0]};
			lastPriceTypeArray = lastPriceTypeArray2;
		}
		spinner = (Spinner) findViewById(R.id.spFiyatTuru);
		fiyatTuruAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lastPriceTypeArray);
		fiyatTuruAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(fiyatTuruAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String value = parent.getItemAtPosition(position).toString();
					priceListType = value;
				}
				public void onNothingSelected(AdapterView<?> arrg0) {}
		});

		String[] customerScopeArray = {"Bu Müşteri", "Tüm Müşteriler"}; 
		spinner = (Spinner) findViewById(R.id.spMusteriVeyaTumu);
		ArrayAdapter<String> musteriVeyaTumuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, customerScopeArray);
		musteriVeyaTumuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(musteriVeyaTumuAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String value = parent.getItemAtPosition(position).toString();
					customerScope = value;
				}
				public void onNothingSelected(AdapterView<?> arrg0) {}
		});

		spinner = (Spinner) findViewById(R.id.spDonem);
		CodeLabel[] periodData = database.getWarehouseList(6, 0);
		ArrayAdapter<CodeLabel> periodAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, periodData);
		periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(periodAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					CodeLabel val = (CodeLabel) parent.getAdapter().getItem(position);
					periodCode = val.code;
				}
				public void onNothingSelected(AdapterView<?> arrg0) {}
		});
		// Starts at the active period and selects the first entry whose label contains its number.
		periodCode = database.getActivePeriodNr();
		
		for (int i = 0; i < periodAdapter.getCount(); i++) {
			if (periodAdapter.getItem(i).label.contains(String.valueOf(periodCode))){
				spinner.setSelection(i);
				break;
			}
		}

		// Only serial or lot tracked items on non-ORFICHE documents get the serial tab set up;
		// otherwise tab 3 is disabled.
		int trackType = lineData.trackType;
		if (trackType == 2 ||
			trackType == 1) {
			if (!docType.equals("ORFICHE")) {
				setupSerialTab();
			} else {
				tabHost.getTabWidget().getChildAt(3).setEnabled(false);
			}
		} else {
			tabHost.getTabWidget().getChildAt(3).setEnabled(false);
		}

		// Right 33 allows price editing and right 45 VAT editing; without them those controls are
		// disabled.
		if (!database.hasRight(HomeActivity.currentSalesman.code, 33)) {
			((TextView)findViewById(R.id.etPrice)).setEnabled(false);
			((Button)findViewById(R.id.btnCalcPrice)).setEnabled(false);
		}	
		
		if (!database.hasRight(HomeActivity.currentSalesman.code, 45)) {
			((EditText)findViewById(R.id.etKdvOran)).setEnabled(false);
			((Spinner)findViewById(R.id.spKdv)).setEnabled(false);
		}

        // Focus starts on the quantity field with its text selected and the keyboard shown; key
        // presses there go to LinesEnterKeyListener.
        EditText amountField = (EditText)findViewById(R.id.edit_amount);
        amountField.setOnKeyListener(new LinesEnterKeyListener(this));
        amountField.setSelectAllOnFocus(true);
        amountField.selectAll();
        amountField.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        EditText priceField = (EditText)findViewById(R.id.etPrice);
        priceField.setOnKeyListener(new EnterKeyDetectorListener());
        priceField.setSelectAllOnFocus(true);
        priceField.selectAll();	        
        
        AppUtils.styleButton(this, (Button)findViewById(R.id.btnCalcPrice));
        AppUtils.styleButton(this, (Button)findViewById(R.id.button_detract));        
        AppUtils.styleButton(this, (Button)findViewById(R.id.btnCalcAmount));
        AppUtils.styleButton(this, (Button)findViewById(R.id.button_increase));
        AppUtils.styleButton(this, (Button)findViewById(R.id.btStock));
        AppUtils.styleButton(this, (Button)findViewById(R.id.btnFiyatSorgula));
        AppUtils.styleButton(this, (Button)findViewById(R.id.btnSonHareket));

        spinner = (Spinner) findViewById(R.id.spOdemePlan);
        CodeLabel[] data = database.getWarehouseList(7, HomeActivity.currentSalesman.userId);
		ArrayAdapter<CodeLabel> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new LinesEntrySpinnerListener(this));

		// Payment plan comes from the edited line's PAYDEFREF, or for a new line from the item's
		// PAYMENTREF, and is preselected only if the list has that code.
		if (isChange) {

			DocumentLines items = (DocumentLines)session.ledger.getField(getLineTable()).getLines();
	        Record line = null;
	        for (Record r : items.rows) {
	        	if (r.getField("LOGICALREF").getIntValue().equals(lineRef)) {
	        		line = r;
	        		break;
	        	}
	        }		
			if (line != null) {
				paymentDefRef = Records.getInt(line, "PAYDEFREF");
			}
		} else {
			paymentDefRef = database.queryInt("ITEMS", "PAYMENTREF", "LOGICALREF=?", new String[]{ String.valueOf(itemRef) });
		}

		for (int i = 0; i < dataAdapter.getCount(); i++) {
            if (dataAdapter.getItem(i).code == this.paymentDefRef) {
				spinner.setSelection(i);
                break;
			}
		}

		//Tanımlı Fiyat için fiyat limitini göster
		if (lineData.priceRef != 0) {
			// Shows the price change limit of the resolved price list: limitType 0 as a percent,
			// anything else as an amount in the salesman's decimal places plus " TL ", e.g. 5 with
			// 2 decimals shows "5.00 TL ". With no price list or a zero limit the row is hidden.
			Short limitType = database.queryShort("PRCLIST", "PRCALTERTYP1", "LOGICALREF=?", new String[]{ String.valueOf(lineData.priceRef) });
			Double limitValue = database.queryDouble("PRCLIST", "PRCALTERLMT1", "LOGICALREF=?", new String[]{ String.valueOf(lineData.priceRef) });
			if (limitType != null && limitValue != null && limitValue != 0) {
				StringBuilder priceLimit = new StringBuilder();
				if (limitType == 0) {
					priceLimit.append("%").append(limitValue);
				} else {
					priceLimit.append(String.format("%." + (int) HomeActivity.currentSalesman.decimals +"f", limitValue));
					priceLimit.append(" TL ");
				}
				((EditText)findViewById(R.id.tvPriceChangeLimitValue)).setText(priceLimit.toString());
				findViewById(R.id.tvPriceChangeLimitValue).setEnabled(false);
			} else {
				findViewById(R.id.llPriceChangeLimit).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.llPriceChangeLimit).setVisibility(View.GONE);
		}
	}

	/**
	 * Handles return to the document, the two discount dialogs and "sec", which saves the line.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// CLEAR_TOP with SINGLE_TOP returns to the existing OrderEnterActivity and removes this
		// screen from the stack.
		case R.id.documenReturn:
    		Intent homeIntent = new Intent(this, OrderEnterActivity.class);
    		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	    startActivity(homeIntent);
			return true;

		// The defined-code dialog needs right 34 and the free-percent dialog right 44; both report
		// back through onResult.
		case R.id.orderDefDiscount:
            if (this.database.hasRight(HomeActivity.currentSalesman.code, 34)) {
            	new DiscountDialog(this, this).showCode("SATIRA");
            } else {
            	AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
            }
			return true;

		case R.id.orderFreeDiscount:
            if (this.database.hasRight(HomeActivity.currentSalesman.code, 44)) {
            	new DiscountDialog(this, this).showPercent();
            } else {
            	AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
            }
			return true;

		// Save flow: parse price and quantity, check unit usability, price limit and serial entry,
		// then write the main line, discount lines and SLTRANS rows into the ledger and finish.
		// Each failed check shows a toast and returns true, leaving the screen open.
		case R.id.sec:

            double price = 0;
            // An empty price counts as 0; text that does not parse stops the save.
            String priceText = ((EditText)findViewById(R.id.etPrice)).getText().toString().trim();
            try {
            	if (!priceText.isEmpty()) price = Double.parseDouble(priceText);
            } catch(Exception e) {
            	AppUtils.showToast(this, "Fiyat geçersiz !!");
            	return true;
            }

            try {
            	// An unparsable quantity becomes 0 and ends in the "Miktar Girilmemiş" message.
            	amount = Double.parseDouble(((EditText)findViewById(R.id.edit_amount)).getText().toString());
            } catch(Exception e) {
            	amount = 0;
            }            

            if (amount != 0) {
            	// With work value 109 set to "EVET", the unit's EXTACCESSFLAGS must be 2 or 3; a
            	// null result passes.
            	if (database.hasWorkValue(109, "EVET")) {
					if (lineData.itemRef != 0 && lineData.defaultRef != 0) {
						Integer accessFlags = database.queryInt("ITMUNITA", "EXTACCESSFLAGS", "ITEMREF=? AND UNITLINEREF=?", new String[]{ String.valueOf(lineData.itemRef), String.valueOf(lineData.defaultRef)});
						if (accessFlags != null && !Arrays.asList(2, 3).contains(accessFlags)) {
							AppUtils.showToast(this, "Birim -> Satış Noktalarında Kullanılabilir Değil");
							return true;
						}
					}
				} 
				try {
					// The VAT field overrides lineData.vatRate; unreadable text gives 0.
					lineData.vatRate = Double.parseDouble(((EditText)findViewById(R.id.etKdvOran)).getText().toString());
				} catch(Exception e) {
					lineData.vatRate = 0;
				}

            	// Only prices below the list price are checked. Type 1 is an amount: list 100,
            	// price 80, limit 15 gives 95 < 100, rejected. Type 0 is a percent: the same
            	// prices are 20% lower, rejected when the limit is under 20.
            	if (lineData.priceRef != 0 && database.hasWorkValue(93, "EVET")) {
					Short limitType = database.queryShort("PRCLIST", "PRCALTERTYP1", "LOGICALREF=?", new String[]{ String.valueOf(lineData.priceRef) });
					Double limitValue = database.queryDouble("PRCLIST", "PRCALTERLMT1", "LOGICALREF=?", new String[]{ String.valueOf(lineData.priceRef) });
					if (limitType != null && limitValue != null) {
						double priceListPrice = database.queryDouble("PRCLIST", "PRICE", "LOGICALREF=?", new String[]{ String.valueOf(lineData.priceRef) });
						if (price < priceListPrice) {
							if (limitType == 1) { //TL olarak kontrol ediliyor
								if ((limitValue + price) < priceListPrice) {
									AppUtils.showToast(this, "Fiyat Değiştirme Limiti Aşıldı!");
									return true;
								}
							} else if (limitType == 0) { //YUZDE olarak kontrol ediliyor
								Double percent = ((priceListPrice - price) / priceListPrice) * 100;
								if (percent > limitValue) {
									AppUtils.showToast(this, "Fiyat Değiştirme Limiti Aşıldı!");
									return true;
								} 
							} 
						}
					}
				}
            	
            	// Serial or lot tracked items outside ORFICHE need at least one serial row before
            	// saving.
            	if (!docType.equals("ORFICHE") && 
            		(lineData.trackType == 2 || 
            		 lineData.trackType == 1) &&
            		serialLines.size() == 0) {
            			
            		AppUtils.showToast(this, "Seri/lot giriş yapılmamış !!!");
					return true;				
            	}

            	// Saving goes on only for ORFICHE documents or track types listed as 0 or 2;
            	// anything else gets "Malzeme izleme yöntemi uygun değil.".
            	if (docType.equals("ORFICHE") || 
					Arrays.asList(0, 2).contains(lineData.trackType)) 
				{
            		DocumentPoster session = OrderEnterActivity.session;
            		Row sembollineInstance = new Row();
            		Integer logicalref = null; 
            		
					// The template row gets one field per column of the line table, null except
					// LINETYPE and GLOBTRANS (0) and LOGICALREF, which takes the next free
					// reference and is kept as the parent for new discount lines.
					for (Column col : (ArrayList<Column>)session.queryColumns(getLineTable())) {
						Integer fieldValue = null;
						if (col.getName().equals("LINETYPE") || col.getName().equals("GLOBTRANS")) {
							fieldValue = Integer.valueOf(0);
						}
						if (col.getName().equals("LOGICALREF")) {
							fieldValue = ((DocumentLines)session.ledger.getField(getLineTable()).getLines()).nextLogicalRef();
							logicalref = fieldValue;
						}						
						sembollineInstance.addField(new SimpleField(col.getName(), fieldValue, col.getType()));
					}

					try {
						// On edit, every field of the existing line is copied into the template
						// first, so fields not set below keep their stored values, including the
						// original LOGICALREF.
						if (isChange) {
							DocumentLines target = (DocumentLines)session.ledger.getField(getLineTable()).getLines();
					        Record selectedLine = null;
					        
					        for (Record line : target.getRows()) {
					        	if(line.getField("LOGICALREF").getIntValue().equals(lineRef)) {
					        		selectedLine = line;
					        		break;
					        	}
					        }
					        for (RecordField f : (ArrayList<RecordField>)selectedLine.getFields()) {
					        	sembollineInstance.getField(f.getName()).setValue(f.getValue());
					        }
					    }
						
						sembollineInstance.getField("STOCKREF").setValue(lineData.itemRef);

						if (this.docType.contains("ORFICHE")) {
							// For orders, DORESERVE is 1 when terminal work message 46 holds
							// "EVET", else 0.
							String handShake = this.database.queryString("BS_TERMINAL_WORKINFO", this.database.getWorkValueColumn(), "MESSAGE_NUM=?", new String[]{ "46" }).trim();
							sembollineInstance.getField("DORESERVE").setValue(handShake.equals("EVET") ? 1 : 0);
						}
						
						sembollineInstance.getField("LINETYPE").setValue(0);
						sembollineInstance.getField("AMOUNT").setValue(amount);
						sembollineInstance.getField("VAT").setValue(lineData.vatRate);
						lineData.price = price;
						sembollineInstance.getField("PRICE").setValue(price);
						// TOTAL is quantity times the entered price, e.g. 3 x 12.5 = 37.5; the
						// entered price also replaces lineData.price.
						sembollineInstance.getField("TOTAL").setValue( (amount * price) );
						sembollineInstance.getField("USREF").setValue(lineData.unitSetRef);
						sembollineInstance.getField("UOMREF").setValue(lineData.defaultRef);
						// UINFO1 and UINFO2 keep the conversion factors of the chosen unit, which
						// the edit path later divides into the price to get basePrice.
						HashMap<String, Object> convFact = this.database.getItemUnitConversion(lineData.itemRef, lineData.defaultRef);
						sembollineInstance.getField("UINFO1").setValue(convFact.get("CONVFACT1"));
						sembollineInstance.getField("UINFO2").setValue(convFact.get("CONVFACT2"));

						sembollineInstance.getField("VATINC").setValue(lineData.inclVat);
						sembollineInstance.getField("PRCURR").setValue(lineData.currency);
						sembollineInstance.getField("PRPRICE").setValue(lineData.basePrice);
						sembollineInstance.getField("PRRATE").setValue(0.0);

						String lineExp = ((EditText)findViewById(R.id.etLineExp)).getText().toString().trim();
						// Explanations longer than 251 characters are cut to their first 249; both
						// special codes below are cut to 40.
						if(lineExp.length() > 251) {
                            lineExp = lineExp.substring(0, 249);
						}
						sembollineInstance.getField("LINEEXP").setValue(lineExp);
						sembollineInstance.getField("PAYDEFREF").setValue(paymentDefRef);
						sembollineInstance.getField("PRCLISTREF").setValue(lineData.priceRef);

						String emrcode = ((EditText) findViewById(R.id.etmovementcustomcode)).getText().toString().trim();
						if(emrcode.length() > 40) {
							emrcode = emrcode.substring(0, 40);
						}
						sembollineInstance.getField("SPECODE2").setValue(emrcode);

						emrcode = ((EditText) findViewById(R.id.etmovementcustomcode1)).getText().toString().trim();
						if(emrcode.length() > 40) {
							emrcode = emrcode.substring(0, 40);
						}
						sembollineInstance.getField("SPECODE").setValue(emrcode);
						sembollineInstance.getField("VARIANTREF").setValue(lineData.variantRef);

					} catch (Exception e) {
						// A failure while filling the template is only printed; the partly filled
						// template is still written below.
						e.printStackTrace();
					}

					// Edit copies the template back over the existing line; a new line is appended
					// as the last row and filled from the template.
					if (isChange) {	
							DocumentLines target = (DocumentLines)session.ledger.getField(getLineTable()).getLines();
					        Record selectedLine = null;
					        
					        for (Record line : target.getRows()) {
					        	if(line.getField("LOGICALREF").getIntValue().equals(lineRef)) {
					        		selectedLine = line;
					        		break;
					        	}
					        }
					       for (RecordField f : (ArrayList<RecordField>)sembollineInstance.getFields()) {
					        	selectedLine.getField(f.getName()).setValue(f.getValue());
					        }
					} else {
						DocumentLines target = (DocumentLines)session.ledger.getField(getLineTable()).getLines();
						target.addRow();
						for (RecordField f : (ArrayList<RecordField>)sembollineInstance.getFields()) {
							target.getRow(target.getRowCount() - 1).getField(f.getName()).setValue(f.getValue());
						}
					}	
					
					// Emptied once copied, since the ledger rows now hold the values.
					sembollineInstance.getFields().clear();
	            	
					// The edited line's index is the fallback position for discount rows when it
					// has no child lines yet.
					Integer isleminSatiriIndexi = null;
					
					if (isChange) {
						isleminSatiriIndexi = ((DocumentLines)session.ledger.getField(getLineTable()).getLines()).indexOfRef(lineRef);
					}

	            	// Discount lines are only written for a positive price.
	            	if (price > 0) {
						// İskonto satırları ana satırın altına ekleniyor
						for (int j=0; j < discounts.size(); j++){
							try {
		            			int stockRef;
		            			int calcType;
		        		
		            			// A 'T' discount links to the DECARDS record whose CODE equals its
		            			// label (0 if none) with CALCTYPE 2; other discounts get STOCKREF
		            			// 0 and CALCTYPE 0.
		            			if (discounts.get(j).symbol == 'T') {
		            				Cursor crs_decard = database.runRawQuery("SELECT LOGICALREF FROM DECARDS WHERE CODE=" + AppUtils.quote(discounts.get(j).label));
		            				stockRef = crs_decard.moveToFirst() ? crs_decard.getInt(0) : 0;
		            				crs_decard.close();
		            				calcType = 2; // ISKONTOLU FIYAT EKLENIYOR --> CALCTYPE=2
		            			} else {
		            				calcType = 0;
                                    stockRef = 0;
		            			}
		        		
		            			DocumentLines target = (DocumentLines)session.ledger.getField(getLineTable()).getLines();

			            		Integer pbrow;
			            		// For a new line the row goes at the end, pbrow being the row
			            		// count so pbrow - 1 is the new row. On edit pbrow is the last
			            		// child index, or the line's own index, plus 2, and fields go to
			            		// the next index: a line at index 3 without children gets its
			            		// discount written at index 4.
			            		if (!isChange) {
			            			target.addRow();
			            			pbrow = target.getRowCount();
		                		} else {
		                			Integer lastLineIndex = target.lastChildIndex(lineRef);
		                			if (lastLineIndex == null) {
		                				lastLineIndex = isleminSatiriIndexi;
		                			}
		                			pbrow = lastLineIndex + 2;
				            		target.insertRow(pbrow);
		                		}

		                		target.getRow(pbrow - 1).getField("STOCKREF").setValue(stockRef);
		                		target.getRow(pbrow - 1).getField("CALCTYPE").setValue(calcType);
		                		target.getRow(pbrow - 1).getField("LINETYPE").setValue(2);
		                		target.getRow(pbrow - 1).getField("DISCPER").setValue(discounts.get(j).rate);

		                		// The parent link is the new line's reference, or lineRef on edit.
		                		if (!isChange) {
			                		target.getRow(pbrow - 1).getField("PARENTLNREF").setValue(logicalref);
		                		} else {
			                		target.getRow(pbrow - 1).getField("PARENTLNREF").setValue(lineRef);
		                		}	                		
							}
		            		catch(Exception e)
		            		{ e.printStackTrace(); }	
						}
	            	}

		            // Serial/lot items on non-ORFICHE documents get one SLTRANS row per selected
		            // serial under the saved line; on edit logicalref is switched to lineRef so
		            // the edited line is found.
		            if (!docType.equals("ORFICHE") && 
		                (lineData.trackType == 1 || 
		                 lineData.trackType == 2)) {        			
	            		if (isChange) {
	            			logicalref = lineRef;
				        }
	            		DocumentLines items = (DocumentLines)session.ledger.getField(getLineTable()).getLines();
	            		Object slTransTable = items.getRow(items.indexOfRef(logicalref).intValue()).getField("SLTRANS").getLines();

	            		ArrayList<ItemRecord> selectedSerials = new ArrayList<>();
	            		for (ItemRecord row : serialLines) {
	            			if (row.selected) {
	            				selectedSerials.add(row);
	            			}
	            		}

				        for (ItemRecord row : selectedSerials) {
	        				try {
		        				DocumentLines sltrans = (DocumentLines)slTransTable;
		        				sltrans.addRow();
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("ITEMREF").setValue(itemRef);
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("STFICHEREF").setValue(session.ledger.getField("LOGICALREF").getIntValue());
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("STTRANSREF").setValue(logicalref);
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("SLREF").setValue(row.slRef);
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("SLTYPE").setValue((int)row.slType);
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("INVENNO").setValue(session.ledger.getField("SOURCEINDEX").getIntValue());
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("INTRANSREF").setValue(row.inTransRef);
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("INSLTRANSREF").setValue(row.insLineRef);
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("AMOUNT").setValue(row.amount);
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("UOMREF").setValue(row.uom);
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("UINFO1").setValue(row.uinfo1);
		        				sltrans.getRow(sltrans.getRowCount()-1).getField("UINFO2").setValue(row.uinfo2);
	        				}
	        				catch(Exception e)
	        				{ }
			        		
	        				// The local SERILOTN row is deleted and inserted again, so the local
	        				// card holds this serial's code, name, type and state.
	        				database.execSql("DELETE FROM SERILOTN WHERE LOGICALREF=" + String.valueOf(row.slRef));
	        				
				    		ContentValues values = new ContentValues();
				    		
				    		values.put("LOGICALREF", Integer.valueOf(row.slRef));
				    		values.put("ITEMREF", Integer.valueOf(itemRef));
				    		values.put("SLTYPE", Integer.valueOf(row.slType));
				    	    values.put("CODE", row.code);
				    	    values.put("NAME", row.name);
				    	    values.put("STATE", Integer.valueOf(row.state));

				    	    database.insertRow("SERILOTN", values);
				        }
		            }

		            // Closes the screen after saving, for new and edited lines alike.
		            this.finish();
		            return true;
        		} else {
        			AppUtils.showToast(this, "Malzeme izleme yöntemi uygun değil.");
        			return true;
        		}			
            } else { 
            	AppUtils.showToast(this, "Miktar Girilmemiş !!");
            	return true; 
            }

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * True for seven transaction codes: 6, 7, 8, 11, 12, 51 and 25. trCode is unboxed, so null
	 * throws NullPointerException.
	 */
	public static boolean isSerialTracked(Short trCode) {
		return (trCode == 0x06 || trCode == 0x07 || trCode == 0x08 || trCode == 0x0b || trCode == 0x0c || trCode == 0x33 || trCode == 0x19);
	}

	/**
	 * Appends a header and one row per JSON object to tl, with alternating backgrounds, running
	 * numbers from rowCounter and LineRowClickListener, then toasts the row count. Missing keys
	 * show as empty text plus a trailing space and width-0 columns are hidden; exceptions stop
	 * drawing silently, out-of-memory shows a toast.
	 */
	public final void fillTable(ArrayList<ColumnSpec> columnData, JSONArray jsData, TableLayout tl) {
        try{	
        	addTableHeader(columnData, tl);

        	int listedRows = 0;
        	int colorFlag = 0xFF000000;
            for(int i=0; i < jsData.length(); i++)
            {
                TableRow row = new TableRow(this);
                row.setOnClickListener(new LineRowClickListener(this, row));
                TextView prtextview = new TextView(this);
                prtextview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1));
                prtextview.setText(String.valueOf(rowCounter));
                row.setId(rowCounter);
                row.addView(prtextview);
                if (colorFlag == 0xFF000000) {
                	colorFlag = 0xFF444444;
                	row.setBackgroundColor(colorFlag);
                } else {
                	row.setBackgroundColor(0xFF000000);
                	colorFlag = 0xFF000000;
                }
                rowCounter++;
                for(int j=0; j < columnData.size(); j++)
                {
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1));
                    if(columnData.get(j).alignRight)
                        textView.setGravity(Gravity.RIGHT);
                    textView.setText(jsData.getJSONObject(i).optString(columnData.get(j).key)+" ");
                    textView.setId(viewIdCounter);
                    textView.setTextColor(Color.WHITE);
                    if (columnData.get(j).width == 0) {
                    	textView.setVisibility(View.GONE);
                    }
                    row.addView(textView);
                    viewIdCounter++;
                }
                listedRows++;
                tl.addView(row);
            }

            Toast.makeText(this, listedRows + " tane satır listelendi", Toast.LENGTH_LONG).show();
        }
        catch(Exception ex){
        }
        catch(OutOfMemoryError e) {
        	Toast.makeText(this, "Hata : "+e.toString(), Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * The header starts with a "Key " cell so it lines up with the number column of fillTable and
	 * renderSerialRows; width-0 columns are hidden like their data cells. Errors are ignored.
	 */
	public final void addTableHeader(ArrayList<ColumnSpec> columnData, TableLayout table){
		try{
		    TableRow tableRow = new TableRow(this);

            TextView prtextview = new TextView(this);
            prtextview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1));
            prtextview.setText("Key ");
            tableRow.addView(prtextview);
            tableRow.setBackgroundColor(Color.LTGRAY);
            
            for(int i=0; i < columnData.size(); i++)
            {
                TextView textView = new TextView(this);
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1));
                textView.setText(columnData.get(i).title);
                textView.setId(viewIdCounter);
                textView.setTextColor(Color.WHITE);
                if (columnData.get(i).width == 0) {
                	textView.setVisibility(View.GONE);
                }
                tableRow.addView(textView);
                viewIdCounter++;
            }
			table.addView(tableRow);
		}
		catch(Exception ex){

		}
	}

	/**
	 * Orders keep lines in ORFLINE; any other document type uses STLINE.
	 */
	public final String getLineTable() {
		return (docType.equals("ORFICHE") ? "ORFLINE" : "STLINE");
	}

	/**
	 * Clears priceResultTable, resets rowCounter and fills the view chosen by tableName; an
	 * unknown name leaves the table empty. Only OutOfMemoryError is caught, so other exceptions
	 * reach the caller.
	 */
	public final void loadTempTable(String tableName, String query) {
	    rowCounter = 1;
        priceResultTable.removeAllViews();
        
        try
        {
        	// Defined prices are read with the passed query, the price is rounded to 2 places and
        	// INCVAT 1 is shown as "Dahil".
        	if (tableName.equals("TEMP_DEFPRICE")) {

	            ArrayList<ColumnSpec> columnData = new ArrayList<>();
            	columnData.add(new ColumnSpec("Odeme_Kodu", "col1", 120, false, ""));
            	columnData.add(new ColumnSpec("Fiyat", "col2", 120, true, ""));
            	columnData.add(new ColumnSpec("Kdv", "col3", 120, false, ""));
            	columnData.add(new ColumnSpec("Birim", "col4", 150, false, ""));
            	columnData.add(new ColumnSpec("Cari_Kodu", "col5", 130, false, ""));
            	columnData.add(new ColumnSpec("Özel_Kod", "col6", 130, false, ""));
            	columnData.add(new ColumnSpec("Öncelik", "col7", 120, false, ""));
				columnData.add(new ColumnSpec("Sıra_No", "col8", 120, false, ""));
	            columnData.add(new ColumnSpec("Grup Kodu", "col9", 120, false, ""));
            	
            	JSONArray jsData = new JSONArray();            	
            	Cursor crs = database.queryWritable(query, null);
            	if (crs.moveToFirst()) { 
            		do {
	            		JSONObject jRecord = new JSONObject();
	            		try {
	                			jRecord.put(columnData.get(0).key, crs.getString(crs.getColumnIndex("ODEME_KODU")));
	                			jRecord.put(columnData.get(1).key, ReportUtils.roundTo(crs.getDouble(crs.getColumnIndex("FIYAT")), 2));
	                			jRecord.put(columnData.get(2).key, (crs.getInt(crs.getColumnIndex("INCVAT")) == 1) ? "Dahil" : "Hariç");
	                			jRecord.put(columnData.get(3).key, crs.getString(crs.getColumnIndex("BIRIM")));
	                			jRecord.put(columnData.get(4).key, crs.getString(crs.getColumnIndex("CH_KODU")));                			
	                			jRecord.put(columnData.get(5).key, crs.getString(crs.getColumnIndex("OZEL_KODU")));
	                			jRecord.put(columnData.get(6).key, crs.getInt(crs.getColumnIndex("ONCELIK")));
								jRecord.put(columnData.get(7).key, crs.getInt(crs.getColumnIndex("SIRA_NO")));
								jRecord.put(columnData.get(8).key, crs.getString(crs.getColumnIndex("PRC_GRPCODE")));
	                	} catch (JSONException e) {
	                		e.printStackTrace();
	                	}
	                	jsData.put(jRecord);            	
            		} while(crs.moveToNext());
            	}
            	crs.close();
            	
            	if (jsData.length() != 0) { 
            		fillTable(columnData, jsData, priceResultTable);
            	}
        	} //end of TEMP_DEFPRICE

        	// Last movements ignore the query argument and read TEMP_LASTPRICE ordered by TARIH;
        	// each date is formatted and cut to 10 characters.
        	if (tableName.equals("TEMP_LASTPRICE")) {
	        	ArrayList<ColumnSpec> columnData = new ArrayList<>();
                columnData.add(new ColumnSpec("Tarih ", "col1", 120, false, ""));
                columnData.add(new ColumnSpec("Birim Fiyat ", "col2", 120, true, ""));
                columnData.add(new ColumnSpec("Birim Fiyat(NET) ", "col3", 120, true, ""));
                columnData.add(new ColumnSpec("Kdv ", "col4", 150, false, ""));
                columnData.add(new ColumnSpec("Birim ", "col5", 130, false, ""));
                columnData.add(new ColumnSpec("Cari ", "col6", 130, false, ""));
				columnData.add(new ColumnSpec("Linenr ", "col7", 220, false, ""));
				columnData.add(new ColumnSpec("Miktar ", "col8", 220, false, ""));
	            
            	JSONArray jsData = new JSONArray();
            	Cursor crs = database.queryWritable("SELECT * FROM TEMP_LASTPRICE ORDER BY TARIH", null);
            	if (crs.moveToFirst()) {	            	
            		do {
	            		JSONObject jRecord = new JSONObject();	                		

	            		try {
	                			jRecord.put(columnData.get(0).key, BarposDatabase.formatDate(crs.getString(crs.getColumnIndex("TARIH")),1,2).substring(0,10));
	                			jRecord.put(columnData.get(1).key, ReportUtils.roundTo(crs.getDouble(crs.getColumnIndex("FIYAT")),2));
	                			jRecord.put(columnData.get(2).key, ReportUtils.roundTo(crs.getDouble(crs.getColumnIndex("NET")),2));                			
	                			jRecord.put(columnData.get(3).key, crs.getString(crs.getColumnIndex("KDV"))); 
	                			jRecord.put(columnData.get(4).key, crs.getString(crs.getColumnIndex("BIRIM")));
	                			jRecord.put(columnData.get(5).key, crs.getString(crs.getColumnIndex("UNVAN")));
								jRecord.put(columnData.get(6).key, crs.getString(crs.getColumnIndex("LINENR")));
								jRecord.put(columnData.get(7).key, crs.getString(crs.getColumnIndex("MIKTAR")));
	                	} catch (JSONException e) {
	                		e.printStackTrace();
	                	}
	                	jsData.put(jRecord);            	
	            	
            		} while (crs.moveToNext());
            	}
            	crs.close();
            	
            	if (jsData.length() != 0) { 
            		fillTable(columnData, jsData, priceResultTable);
            	}			
        	} //end of TEMP_LASTPRICE

        	// This case leaves priceResultTable empty and writes two numbers instead: actual stock
        	// is ONHAND, and real stock adds TEMPOUT and subtracts TEMPIN and RESERVED, e.g. 40 +
        	// 6 - 2 - 1 = 43.
        	if (tableName.equals("TEMP_GNTOTST_FOR_LINE")) {

               		TextView tvFiili  = (TextView)findViewById(R.id.tvFiili);
               		tvFiili.setText("");
               		
               		TextView tvGercek = (TextView)findViewById(R.id.tvGercek);
               		tvGercek.setText("");
               		
		            double fiili = 0;
		            double gercek = 0;
            	
	            	Cursor crs = database.queryWritable(query, null);
	            	if (crs.moveToFirst()) {
	            		try {
							fiili = crs.getDouble(crs.getColumnIndex("ONHAND")); 
		                	gercek = (fiili + crs.getDouble(crs.getColumnIndex("TEMPOUT"))) - crs.getDouble(crs.getColumnIndex("TEMPIN"));  
		                	gercek += crs.getDouble(crs.getColumnIndex("RESERVED")) * (-1);
		                	
		                	tvFiili.setText(String.valueOf(fiili));
		                	tvGercek.setText(String.valueOf(gercek));
	            		} catch (Exception e) {
	            		}		            		
	            	}
	            	crs.close();
        	}
        }
        catch(OutOfMemoryError e)
        {
          	Toast.makeText(this, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
        }		
	}

	/**
	 * Lists errorRows, each as SLCODE and ERROR on two lines with alternating backgrounds, in a
	 * scrollable dialog that closes only through its button; a failure to show it is printed.
	 */
	public final void showErrorRowsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ScrollView scrollView = new ScrollView(this);
		TableLayout layout = new TableLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CLIP_VERTICAL);
		layout.setPadding(2, 2, 2, 2);

		TextView titleView = new TextView(this);
		titleView.setText("Hatalı Satırları");
		titleView.setPadding(40, 40, 40, 40);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(20.0F);

		int colorFlag = 0xFF000000;
		for (HashMap map : (ArrayList<HashMap>) errorRows) {
			String rowText = map.get("SLCODE").toString().trim() + "\n" + map.get("ERROR").toString().trim();
			TableRow row = new TableRow(this);
			TextView textView = new TextView(this);
			textView.setText(rowText);
			textView.setTextColor(Color.WHITE);
			row.addView(textView);
			if (colorFlag == 0xFF000000) {
				colorFlag = 0xFF444444;
				row.setBackgroundColor(0xFF444444);
			} else {
				row.setBackgroundColor(0xFF000000);
				colorFlag = 0xFF000000;
			}
			layout.addView(row);
		}
		scrollView.addView(layout);
		builder.setView(scrollView);
		builder.setCustomTitle(titleView);
		builder.setCancelable(false);
		builder.setPositiveButton("Kapat", new ClearClickListener(layout, scrollView));
		Dialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints every tab with HomeActivity.colorCode and white titles, then the current tab in a
	 * fixed green; runs at start and on each tab change.
	 */
	@SuppressWarnings("deprecation")
	public final void highlightTabs(TabHost tabHostlocal){
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
		{
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(HomeActivity.colorCode)); //unselected
		    TextView tv = (TextView) tabHostlocal.getTabWidget().getChildAt(i).findViewById(android.R.id.title);  
		    tv.setTextColor(Color.parseColor("#ffffff"));
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FF8CB39F")); // selected			          
	}

	/**
	 * Results apply only on RESULT_OK. Calculator results (571 price, 572 quantity) come in
	 * NUMBER_RESULT; the price accepts zero, the quantity must be positive.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	    if (resultCode == Activity.RESULT_OK) {
	    	String barcode = intent.getStringExtra("SCAN_RESULT");

		    if (requestCode == 571 || requestCode == 572) {
		    	Double number = intent.getDoubleExtra("NUMBER_RESULT", 0.0);
				
				if (requestCode == 571 && number >= 0) {
					((EditText)findViewById(R.id.etPrice)).setText(String.valueOf(number));
				}

				if (requestCode == 572 && number > 0) {
					((EditText)findViewById(R.id.edit_amount)).setText(String.valueOf(number));
				}
			}

	    	// A scan result goes into the serial field, and a synthetic Enter press reaches the
	    	// key listener set in setupSerialTab.
	    	if (requestCode == 0) {
	    		EditText ed = (EditText)findViewById(R.id.etSeriLotOkut);
	    		ed.setText(barcode);
	    		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	    	}

	    	if ((requestCode == 101) || (requestCode == 102)) {
	    		EditText ed = null;
	    		ed.setText(barcode);
	    		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	    	}
	    }
	}

	/**
	 * Back only finishes the screen, leaving the ledger as it is.
	 */
	@Override
	public final void onBackPressed() {
		this.finish();
	}

	/**
	 * Both items get the view's id as item id; onContextItemSelected tells them apart by title.
	 */
	@Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle("Seri/Lot Satırları");
    	menu.add(0, v.getId(), 0, "Sil");
    	menu.add(0, v.getId(), 0, "Miktar");
    }

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lines_entry, menu);
		secItem = menu.findItem(R.id.sec);
		return true;
	}

	@Override
	public final void onDestroy(){ 
		super.onDestroy();
        if (priceResultTable != null) { priceResultTable.removeAllViews(); }
        if (serialTable != null) { serialTable.removeAllViews(); }        
        discounts = null;
        if (serialLines != null) { serialLines.clear(); serialLines = null; }
        if (serialResults != null) { serialResults = null; }  
        if (errorRows != null) { errorRows = null; }  
        if (secItem != null) { secItem = null; }        
        if (unitList != null) { unitList.clear(); unitList = null; } 
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Sends the user home when no salesman is logged in, i.e. logicalRef 0 or an empty code.
		if (HomeActivity.currentSalesman.logicalRef == 0 || AppUtils.isNullOrEmpty(HomeActivity.currentSalesman.code)) {
			AppUtils.goHome(this);
		}
	}

	/**
	 * Posts jsBody to the server's Items/SerilotAdd path on a background thread with a cancelable
	 * progress dialog, then hands the JSON response to SerialLotResultHandler.
	 */
	public final class SerilotAddTask extends AsyncTask {
		public ItemInfoActivity.ResponseListener callback = new SerialLotResultHandler(LinesEntryActivity.this);
		public String url;
		public final ProgressDialog progressDialog;
		public final JSONObject jsBody;

		public SerilotAddTask(JSONObject jsBody) {
			this.url = "";
			this.progressDialog = new ProgressDialog(LinesEntryActivity.this);
			this.jsBody = jsBody;			
			// The URL is built from MyApplication.serverHost when the task is created.
			this.url = StringHelper.appendAll(new StringBuilder("HTTP://"), MyApplication.serverHost, "/api/Items/SerilotAdd");
		}

		@Override
		public final Object doInBackground(Object[] args) {
			return JsonRequest.post(this.url, this.jsBody);
		}

		@Override
		public final void onPostExecute(Object var) {
			JSONObject response = (JSONObject) var;
			// The dialog is closed before the callback runs; a null response is passed on as is.
			if ( progressDialog.isShowing() ) {
				progressDialog.dismiss();
			}
			if ( this.callback != null ) {
				this.callback.onResult(response);
			}
		}

		@Override
		public final void onPreExecute() {
			progressDialog.setMessage("Lütfen Bekleyiniz ...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling the dialog cancels the task and allows interrupting a running
					// request.
					SerilotAddTask.this.cancel(true);
				}
			});
			progressDialog.show();
		}
	}
}
