/*
 * Runs one of several fixed reports against the local database and shows the result either as rows
 * in an on-screen table or as a PDF opened in another app. onCreate wires the buttons, a checkbox
 * and three spinners to listener objects built with this activity, and sets exportType to 1.
 * runReport then reads the public fields reportName, outputType, exportType and filter.dateRange,
 * so these must hold values before it is called. Each report branch builds a ColumnSpec list and a
 * JSONArray of objects keyed by each spec's key, then passes both to fillTable or to
 * ReportUtils.buildPdfReport and openPdf. loadQueries separately reads query definitions from an
 * XML asset into QueryInfo objects.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.CodeLabel;
import app.core.ColumnSpec;
import app.ui.AppUtils;
import app.ui.OrientationSelectionListener;
import app.ui.QueryFilterClickListener;
import app.ui.ReportOpenListener;
import app.ui.ReportTypeToggleListener;
import app.ui.ReportUtils;
import app.ui.RowHighlightListener;
import app.ui.SorgulamaSelectionListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements the pie chart's slice callback, so onPieSliceSelected receives the index of a tapped
 * slice. Most state lives in public fields, and the listener objects created in onCreate receive
 * this activity through their constructors.
 */
public class Sorgulama extends Activity implements PieChartView.OnPieSliceSelectedListener {

	public PieChartView pieChart;

	/**
	 * Obtained from BarposDatabase.getInstance in onCreate. Every report in runReport queries
	 * through runRawQuery, and the stock report also uses getWarehouseList and queryShort.
	 */
	public BarposDatabase db;

	public Button bSorgula;
	public Button bKisayollar;
	public Button bFiltre;
	public Button bPrint;
	/**
	 * Passed unchanged as the third argument to ReportUtils.buildPdfReport for every PDF. onCreate
	 * sets it to 1 before any listener is attached.
	 */
	public int exportType;
	/**
	 * onActivityResult searches the LinearLayout children of this container for the EditText to
	 * fill. Nothing in onCreate assigns it, so onDestroy clears it only when it is not null.
	 */
	public LinearLayout llFiltreler;
	public ReportFilter filter;
	public CharSequence[] choices;
	public CheckBox reportTypeCheckBox;
	/**
	 * Result area: runReport empties it before each run, and fillTable and addHeaderRow append
	 * rows to it.
	 */
	public TableLayout tlSonuc;
	public TableRow selectedRow;
	/**
	 * Id given to each header and data cell, incremented once per cell including hidden ones.
	 * runReport does not reset it, so ids keep growing across runs.
	 */
	public int nextCellId = 0;
	/**
	 * Row number shown in each data row's first cell and used as that row's view id. runReport
	 * resets it to 1, so numbering restarts with every report.
	 */
	public int nextKey = 1;
	/**
	 * Parallel to labels: onPieSliceSelected reads both at the same index, so the two arrays must
	 * have equal length and be filled before a slice can be tapped.
	 */
	public float[] values;
	public String[] labels;
	/**
	 * runReport compares this with "Tablo" to choose the on-screen table. Any other value,
	 * including this initial empty string, produces a PDF.
	 */
	public String outputType = "";
	/**
	 * Null until set, and runReport calls contains on it for each report name, so calling
	 * runReport first throws NullPointerException. A name containing two of the phrases runs both
	 * reports, one after the other, into the same table.
	 */
	public String reportName = null;

	/**
	 * Holds the current filter; runReport reads only dateRange and appends it directly after
	 * WHERE, so it must be a complete SQL condition. Most reports first strip every " 00:00:00"
	 * from it, leaving only the date part of timestamps. The stock report uses it unchanged and
	 * also splits it on "=" to find a warehouse number.
	 */
	public final class ReportFilter {

		public String dateRange = null;
		public Integer sortOrder = null;
		public String description = null;
	}

	/**
	 * Each row holds a column key, a display title, a type name and a fourth marker that is either
	 * "btn" or empty.
	 */
	public final String[][] columnDefinitions = {
			{ "STOK_ADI", "Malzeme Açıklaması", "String", "btn" },
			{ "CARI_UNVANI", "Cari Ünvanı", "String", "btn" },
			{ "SATICI_KODU", "Satıcı Kodu", "String", "" },
			{ "BAS_TARIHI", "Başlangıç Tarihi", "Date", "" },
			{ "BITIS_TARIHI", "Bitiş Tarihi", "Date", "" },
			{ "ISYERI_NO", "İşyeri No", "Integer", "" },
			{ "AMBAR_NO", "Ambar No", "Integer", "" }

	};

	@Override
	public final void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.activity_sorgulama);
		// Records under this class's name that the activity is alive; onDestroy sets the same flag
		// back to false.
		MyApplication.flagStore.setFlag(this.getClass().getName(), true);
		db = BarposDatabase.getInstance(this);
		// Hides the status bar for this window, so the report screen uses the full display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		AppUtils.styleActionBar(getActionBar(), "Raporlar");
		AppUtils.disablePermanentMenuKey(this);
		exportType = 1;
		filter = new ReportFilter();
		bSorgula = (Button) findViewById(R.id.bSorgula);
		bKisayollar = (Button) findViewById(R.id.bKisaYollar);
		bFiltre = (Button) findViewById(R.id.bFiltre);
		bPrint = (Button) findViewById(R.id.bPrint);
		reportTypeCheckBox = (CheckBox) findViewById(R.id.cbReportType_);
		// The checkbox and the buttons get listener objects built with this activity, so those
		// listeners can read and change its public fields.
		reportTypeCheckBox.setOnClickListener(new ReportTypeToggleListener(this));
		// Tints each button with HomeActivity.colorCode. Color.parseColor throws
		// IllegalArgumentException if that string is not a valid colour, which would end onCreate
		// here before the listeners are set.
		bSorgula.getBackground().setColorFilter(
				Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_ATOP);
		// -1 is the ARGB value 0xFFFFFFFF, so the button text is white on the tinted background.
		bSorgula.setTextColor(-1);
		bKisayollar.getBackground().setColorFilter(
				Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_ATOP);
		bKisayollar.setTextColor(-1);
		bFiltre.getBackground().setColorFilter(
				Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_ATOP);
		bFiltre.setTextColor(-1);
		bPrint.getBackground().setColorFilter(Color.parseColor(HomeActivity.colorCode),
				PorterDuff.Mode.SRC_ATOP);
		bPrint.setTextColor(-1);
		// 8 is View.GONE, so the print button is hidden. Its click listener does nothing, so even
		// if shown it would have no effect.
		bPrint.setVisibility(8);
		tlSonuc = (TableLayout) findViewById(R.id.tlSonuc);

		bSorgula.setOnClickListener(new RunQueryClickListener(this));
		bKisayollar.setOnClickListener(new ReportOpenListener(this));
		bFiltre.setOnClickListener(new QueryFilterClickListener(this));
		bPrint.setOnClickListener(new NoOpClickListener());

		// Online / offline source
		ArrayAdapter<String> adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item,
				new String[] { "Çevrimiçi", "Çevrimdışı" });
		Spinner s = (Spinner) findViewById(R.id.spRaporTipi);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setOnItemSelectedListener(new ReportTypeSelectListener(this));

		// ResultsDestination
		ArrayAdapter<String> adapter2 = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item,
				new String[] { "Tablo", "Pdf" });
		Spinner s2 = (Spinner) findViewById(R.id.spCiktiTuru);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s2.setAdapter(adapter2);
		// runReport compares outputType with "Tablo", the first entry of this spinner; the other
		// entry, "Pdf", leads to the PDF path.
		s2.setOnItemSelectedListener(new SorgulamaSelectionListener(this));

		// Orientation
		ArrayAdapter<String> adapter3 = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item,
				new String[] { "Dikey", "Yatay" });
		Spinner s3 = (Spinner) findViewById(R.id.spOrientation);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s3.setAdapter(adapter3);
		s3.setOnItemSelectedListener(new OrientationSelectionListener(this));
	}

	/**
	 * Pull-parses the Querys.xml asset: a QueryInfo start tag creates a new object, the Name,
	 * Query and Graph child tags fill its fields, and the matching end tag adds it to the list.
	 * The list is created on the START_DOCUMENT event, so if the asset cannot be opened the method
	 * returns null. An XML or I/O error during parsing returns the entries added so far.
	 */
	public final ArrayList<QueryInfo> loadQueries() {
		ArrayList<QueryInfo> r = null;

		XmlPullParser parsa;
		InputStream i = null;
		try {
			XmlPullParserFactory p = XmlPullParserFactory.newInstance();
			parsa = p.newPullParser();
			// The stream is closed in the finally block whether or not parsing succeeds, and a
			// failure while closing is ignored.
			i = getApplicationContext().getAssets().open(
					"Querys.xml");
			// Namespace processing is off, so getName returns tag names exactly as written in the
			// file, prefixes included.
			parsa.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parsa.setInput(i, null);
			int e = parsa.getEventType();
			QueryInfo q = null;
			while (e != XmlPullParser.END_DOCUMENT) {
				switch (e) {
				case XmlPullParser.START_DOCUMENT:
					r = new ArrayList();
					break;

				case XmlPullParser.END_TAG:
					// End tags are matched ignoring case, while start tags are compared exactly.
					// "QueryInfo" must therefore be spelled the same way in both places for an
					// entry to be created and then added.
					if (parsa.getName().equalsIgnoreCase("QueryInfo")
							&& q != null)
						r.add(q);
					break;

				case XmlPullParser.START_TAG:
					String t = parsa.getName();
					if (t.equals("QueryInfo")) {
						q = new QueryInfo();
					} else {
						// Child tags that appear before the first QueryInfo start tag are skipped,
						// because q is still null.
						if (q != null)
							if (t.equals("Id")) {
								// The id is parsed but not kept
								Integer.parseInt(parsa.nextText());
							} else if (t.equals("Name")) {
								// nextText reads the element's text and leaves the parser on its
								// end tag, so the following next() moves past the whole child
								// element.
								q.name = parsa.nextText();
							} else if (t.equals("Query")) {
								q.query = parsa.nextText();
							} else if (t.equals("Graph")) {
								// Integer.parseInt throws NumberFormatException on a non-numeric
								// Id or Graph value. The catches below do not cover it, so it
								// reaches the caller.
								q.graphId = Integer.parseInt(parsa.nextText());
							}
					}
					break;
				}

				e = parsa.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (i != null)
				try {
					i.close();
				} catch (IOException e) {
				}
		}

		return r;
	}

	/**
	 * Plain holder for one parsed entry. graphId stays null when the entry has no Graph tag.
	 */
	public final class QueryInfo {

		public String name;
		public String query;
		public Integer graphId;

	}

	/**
	 * Appends a header row and then one TableRow per JSON object to tlSonuc, without clearing what
	 * is already there. Each row starts with the nextKey counter, followed by one cell per
	 * ColumnSpec read with getString on that spec's key. Any exception, such as a missing key,
	 * stops the loop silently: rows already added stay, and no count toast appears.
	 */
	public final void fillTable(ArrayList arraylist, JSONArray jsonarraysatirlar) {
		int rowCount;
		TextView textview;

		int i = 0;
		try {

			addHeaderRow(arraylist);
			// BgColor starts black, so the first data row is dark grey, the second black, the
			// third dark grey, and so on.
			int BgColor = Color.BLACK;
			i = 0;
			rowCount = 0;
			while (i < jsonarraysatirlar.length()) {
				TableRow tablerow = new TableRow(this);
				tablerow.setOnClickListener(new RowHighlightListener(this));

				textview = new TextView(this);
				textview.setLayoutParams(new TableRow.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 1.0F));
				textview.setText((new StringBuilder(String.valueOf(nextKey)))
						.toString());
				// The row number doubles as the row's view id, and it keeps counting from the
				// previous call until runReport resets nextKey.
				tablerow.setId(nextKey);
				tablerow.addView(textview);

				// Alternate row colours
				if(BgColor==Color.BLACK){
					BgColor=Color.DKGRAY;
					tablerow.setBackgroundColor(BgColor);
				} else{
					tablerow.setBackgroundColor(Color.BLACK);
					BgColor=Color.BLACK;
				}

				nextKey++;
				for (int j = 0; j < arraylist.size(); j++) {
					textview = new TextView(this);
					textview.setLayoutParams(new TableRow.LayoutParams(
							TableLayout.LayoutParams.FILL_PARENT,
							TableLayout.LayoutParams.WRAP_CONTENT, 1.0F));
					// Gravity 5 is Gravity.RIGHT, used for the amount columns whose spec sets
					// alignRight.
					if (((ColumnSpec) arraylist.get(j)).alignRight)
						textview.setGravity(5);
					// getString converts non-string values to text, so a Double 8.0 is shown as
					// "8.0". A single space is appended to every value.
					String text = (new StringBuilder(String
							.valueOf(jsonarraysatirlar.getJSONObject(i)
									.getString(((ColumnSpec) arraylist.get(j)).key))))
							.append(" ").toString();
					textview.setText(text);
					textview.setId(nextCellId);
					// -1 is white, shown on the alternating black and dark grey row backgrounds.
					textview.setTextColor(-1);
					// Zero-width columns are hidden
					if (((ColumnSpec) arraylist.get(j)).width.intValue() == 0)
						textview.setVisibility(8);
					tablerow.addView(textview);
					nextCellId++;
				}

				// Counts every JSON object rendered, including any total or subtotal rows a report
				// appended.
				rowCount++;

				tlSonuc.addView(tablerow);
				i++;
			}

			// Duration 1 is Toast.LENGTH_LONG. With 5 detail rows plus a Toplam row, the message
			// reports 6.
			Toast.makeText(
					this,
					(new StringBuilder(String.valueOf(rowCount)))
							.append(" tane satır listelendi").toString(), 1)
					.show();
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Duration
			// 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, (new StringBuilder("Hata : ")).append(
					e.toString()).toString(), 0).show();
		}
	}

	/**
	 * Builds the title row: a fixed "Key " cell above the row numbers, then one white title cell
	 * per ColumnSpec on a light grey background. Zero-width columns are created but hidden, so
	 * header cells stay aligned with the data cells that fillTable hides by the same rule.
	 * Exceptions are swallowed; in that case no header is added, but fillTable still goes on to
	 * add data rows.
	 */
	public final void addHeaderRow(ArrayList arraylist) {
		try {
			TableRow headerRow = new TableRow(this);
			TextView textview = new TextView(this);
			textview.setLayoutParams(new TableRow.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT, 1.0F));
			textview.setText((new StringBuilder("Key ")).toString());
			headerRow.addView(textview);
			headerRow.setBackgroundColor(Color.LTGRAY);

			for (int i = 0; i < arraylist.size(); i++) {
				textview = new TextView(this);
				textview.setLayoutParams(new TableRow.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 1.0F));
				textview.setText(((ColumnSpec) arraylist.get(i)).title);
				textview.setId(nextCellId);
				textview.setTextColor(-1);
				// Zero-width columns are hidden
				if (((ColumnSpec) arraylist.get(i)).width.intValue() == 0)
					textview.setVisibility(8);
				headerRow.addView(textview);
				nextCellId++;
			}

			tlSonuc.addView(headerRow);
		} catch (Exception e) {
		}
	}

	/**
	 * Copies a picked value back into a filter field. On RESULT_OK (-1) it looks one level into
	 * each LinearLayout child of llFiltreler for an EditText whose view id equals the request
	 * code, and sets its text from the "clcard_definition_" extra. The launching code must
	 * therefore use that EditText's id as the request code. Any other result code leaves the
	 * fields unchanged.
	 */
	@Override
	public final void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
		if (j == -1) {
			LinearLayout linearlayout;
			EditText edittext;
			for (int l = 0; l < llFiltreler.getChildCount(); l++) {
				View view = llFiltreler.getChildAt(l);
				if (view instanceof LinearLayout) {
					linearlayout = (LinearLayout) view;
					for (int k1 = 0; k1 < linearlayout.getChildCount(); k1++) {
						View view1 = linearlayout.getChildAt(k1);
						if (view1 instanceof EditText) {
							edittext = (EditText) view1;
							if (i == edittext.getId())
								edittext.setText(intent
										.getStringExtra("clcard_definition_"));
						}
					}
				}
			}

		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sorgulama, menu);
		return true;
	}

	/**
	 * Clears the alive flag set in onCreate and removes all result rows and filter views.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		MyApplication.flagStore.setFlag(this.getClass().getName(),
				false);

		if(tlSonuc != null) tlSonuc.removeAllViews();

		if(llFiltreler != null) llFiltreler.removeAllViews();

	}

	/**
	 * Handles only the action bar's home item, which returns to the home screen through
	 * AppUtils.goHome. Other items go to the default handling.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem menuitem) {
		if (menuitem.getItemId() != android.R.id.home)
			return super.onOptionsItemSelected(menuitem);

		AppUtils.goHome(this);
		return true;
	}

	// Builds the selected report and shows it as a table or as a PDF
	public final void runReport() {

		// The table is emptied and row numbering restarted before any report runs. nextCellId is
		// not reset.
		nextKey = 1;
		tlSonuc.removeAllViews();
		// Activity summary: seventeen fixed rows with islemno 1 to 18, and no row uses 11. Each
		// row is filled by a small SUM query and then given a running balance. Rows with master 1
		// are group headings and get no balance: Siparişler, Stok İşlemleri, Faturalar, CH
		// İşlemleri, Müşteri Ç/S and Kasa İşlemi. Row 18 is the grand total.
		if (reportName.contains("Faaliyet Raporu")) {

			// Column order fixes the meaning of each slot in the object arrays below: 0 islem, 1
			// borc, 2 alacak, 3 bakiye, 4 islemno, 5 master. ColumnSpec takes title, key, width,
			// right-align flag and a type string; width 0 hides islemno and master in the table.
			ArrayList arraylist = new ArrayList();
			arraylist.add(new ColumnSpec("İşlem", "islem", Integer
					.valueOf(290), false, ""));
			arraylist.add(new ColumnSpec("Borç", "borc", Integer.valueOf(10),
					true, ""));
			arraylist.add(new ColumnSpec("Alacak", "alacak", Integer
					.valueOf(10), true, ""));
			arraylist.add(new ColumnSpec("Bakiye", "bakiye", Integer
					.valueOf(10), true, ""));
			arraylist.add(new ColumnSpec("SıraNo", "islemno", Integer
					.valueOf(0), false, ""));
			arraylist.add(new ColumnSpec("Grup", "master", Integer.valueOf(0),
					false, ""));

			JSONArray jsonarray = new JSONArray();

			// borc, alacak and bakiye start as empty strings and are filled later only where a
			// query returns a non-zero total. The copy loop pairs array slots with column keys by
			// position, so each array must keep six entries in column order.
			Object aobj[] = new Object[6];
			aobj[0] = (new StringBuilder("Siparişler")).toString();
			aobj[1] = (new StringBuilder("")).toString();
			aobj[2] = (new StringBuilder("")).toString();
			aobj[3] = (new StringBuilder("")).toString();
			aobj[4] = Integer.valueOf(1);
			aobj[5] = Integer.valueOf(1);
			JSONObject jsonobject = new JSONObject();

			Object aobj13[];
			int j13;
			for (j13 = 0; j13 < arraylist.size(); j13++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(j13)).key,
							aobj[j13]);
				} catch (JSONException jsonexception) {
					jsonexception.printStackTrace();
				}

			jsonarray.put(jsonobject);

			// Each following block repeats the same pattern for one row. Only the label, islemno
			// and master differ, and detail labels begin with two spaces so they appear indented
			// under their heading.
			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Satış Sipariş"))
					.toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(2);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (j13 = 0; j13 < arraylist.size(); j13++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(j13)).key,
							aobj13[j13]);
				} catch (JSONException jsonexception) {
					jsonexception.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Ver.Sipariş")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(3);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (j13 = 0; j13 < arraylist.size(); j13++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(j13)).key,
							aobj13[j13]);
				} catch (JSONException jsonexception) {
					jsonexception.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("Stok İşlemleri     "))
					.toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(4);
			aobj13[5] = Integer.valueOf(1);
			jsonobject = new JSONObject();

			for (int k13 = 0; k13 < arraylist.size(); k13++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(k13)).key,
							aobj13[k13]);
				} catch (JSONException jsonexception1) {
					jsonexception1.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Girişler")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(5);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (int l15 = 0; l15 < arraylist.size(); l15++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(l15)).key,
							aobj13[l15]);
				} catch (JSONException jsonexception2) {
					jsonexception2.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Çıkışlar")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(6);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (int i15 = 0; i15 < arraylist.size(); i15++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(i15)).key,
							aobj13[i15]);
				} catch (JSONException jsonexception3) {
					jsonexception3.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("Faturalar")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(7);
			aobj13[5] = Integer.valueOf(1);
			jsonobject = new JSONObject();

			for (int j15 = 0; j15 < arraylist.size(); j15++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(j15)).key,
							aobj13[j15]);
				} catch (JSONException jsonexception4) {
					jsonexception4.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Alım İşlemi")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(8);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (int k15 = 0; k15 < arraylist.size(); k15++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(k15)).key,
							aobj13[k15]);
				} catch (JSONException jsonexception5) {
					jsonexception5.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Satış İşlemi")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(9);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (int l15 = 0; l15 < arraylist.size(); l15++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(l15)).key,
							aobj13[l15]);
				} catch (JSONException jsonexception6) {
					jsonexception6.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("CH İşlemleri")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(10);
			aobj13[5] = Integer.valueOf(1);
			jsonobject = new JSONObject();

			for (int i16 = 0; i16 < arraylist.size(); i16++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(i16)).key,
							aobj13[i16]);
				} catch (JSONException jsonexception7) {
					jsonexception7.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Kredi Kartı Slipleri (B)"))
					.toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(12);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (int j16 = 0; j16 < arraylist.size(); j16++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(j16)).key,
							aobj13[j16]);
				} catch (JSONException jsonexception8) {
					jsonexception8.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("Müşteri Ç/S")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(13);
			aobj13[5] = Integer.valueOf(1);
			jsonobject = new JSONObject();

			for (int k16 = 0; k16 < arraylist.size(); k16++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(k16)).key,
							aobj13[k16]);
				} catch (JSONException jsonexception9) {
					jsonexception9.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Portföyde")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(14);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (int l16 = 0; l16 < arraylist.size(); l16++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(l16)).key,
							aobj13[l16]);
				} catch (JSONException jsonexception10) {
					jsonexception10.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("Kasa İşlemi")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(15);
			aobj13[5] = Integer.valueOf(1);
			jsonobject = new JSONObject();

			for (int i17 = 0; i17 < arraylist.size(); i17++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(i17)).key,
							aobj13[i17]);
				} catch (JSONException jsonexception11) {
					jsonexception11.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Kasa İşlem(B)")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(16);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (int j17 = 0; j17 < arraylist.size(); j17++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(j17)).key,
							aobj13[j17]);
				} catch (JSONException jsonexception12) {
					jsonexception12.printStackTrace();
				}

			jsonarray.put(jsonobject);

			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("  Kasa İşlem(A)")).toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(17);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (int k17 = 0; k17 < arraylist.size(); k17++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(k17)).key,
							aobj13[k17]);
				} catch (JSONException jsonexception13) {
					jsonexception13.printStackTrace();
				}

			jsonarray.put(jsonobject);

			// Genel Toplam has islemno 18 and master 0, so the balance loop below treats it as a
			// detail row and then overwrites its cells with the totals.
			aobj13 = new Object[6];
			aobj13[0] = (new StringBuilder("Genel Toplam   "))
					.toString();
			aobj13[1] = (new StringBuilder("")).toString();
			aobj13[2] = (new StringBuilder("")).toString();
			aobj13[3] = (new StringBuilder("")).toString();
			aobj13[4] = Integer.valueOf(18);
			aobj13[5] = Integer.valueOf(0);
			jsonobject = new JSONObject();

			for (int l17 = 0; l17 < arraylist.size(); l17++)
				try {
					jsonobject.put(((ColumnSpec) arraylist.get(l17)).key,
							aobj13[l17]);
				} catch (JSONException jsonexception14) {
					jsonexception14.printStackTrace();
				}

			jsonarray.put(jsonobject);

			// The islemno picks the source table: 2 and 3 ORFICHE, 5 and 6 STFICHE, 8 and 9
			// INVOICE, 12 CLFICHE, 14 CSROLL, 16 and 17 KSLINES. Every other number, including the
			// headings and 18, leaves the table name empty, so no query runs for that row.
			for (int i17 = 0; i17 < jsonarray.length(); i17++) {
				Short short2 = Short.valueOf((short) 0);
				try {
					// A JSONException leaves short2 at 0, which matches no table.
					short2 = Short.valueOf(Short.parseShort(jsonarray
							.getJSONObject(i17).getString("islemno")));
				} catch (JSONException jsonexception15) {
					jsonexception15.printStackTrace();
				}
				String islemTablosu = "";

				if (short2.shortValue() == 2 || short2.shortValue() == 3) {
					islemTablosu = "ORFICHE";
				}

				// stok
				if (short2.shortValue() == 5 || short2.shortValue() == 6) {
					islemTablosu = "STFICHE";
				}

				// fatura
				if (short2.shortValue() == 8 || short2.shortValue() == 9) {
					islemTablosu = "INVOICE";
				}

				// ch
				if (short2.shortValue() == 12) {
					islemTablosu = "CLFICHE";
				}

				// pr
				if (short2.shortValue() == 14) {
					islemTablosu = "CSROLL";
				}

				// kasa
				if (short2.shortValue() == 16 || short2.shortValue() == 17) {
					islemTablosu = "KSLINES";
				}

				// The SELECT list depends on the number. For example, islemno 5 builds "SELECT
				// SUM(CASE WHEN TRCODE IN (1,26) AND GRPCODE=1 THEN NETTOTAL END ) col1, SUM(CASE
				// WHEN TRCODE=3 AND GRPCODE=2 THEN NETTOTAL END ) col2 FROM STFICHE WHERE <date
				// condition> AND BILLED = 0 AND TRCODE IN (1,6,7,8,3,26) ". Only 5, 6, 8 and 9
				// produce a col2.
				String f = "";
				if (short2.shortValue() == 2)
					f = (new StringBuilder(String.valueOf(f)))
							.append("SELECT SUM(CASE WHEN TRCODE=1 THEN NETTOTAL END ) col1 ")
							.toString();
				else
					f = (new StringBuilder(String.valueOf(f)))
							.append("SELECT ").toString();
				if (short2.shortValue() == 3)
					f = (new StringBuilder(String.valueOf(f)))
							.append("SUM(CASE WHEN TRCODE=2 THEN NETTOTAL END ) col1 ")
							.toString();
				if (short2.shortValue() == 5 || short2.shortValue() == 8)
					f = (new StringBuilder(String.valueOf(f)))
							.append("SUM(CASE WHEN TRCODE IN (1,26) AND GRPCODE=1 THEN NETTOTAL END ) col1, SUM(CASE WHEN TRCODE=3 AND GRPCODE=2 THEN NETTOTAL END ) col2 ")
							.toString();
				if (short2.shortValue() == 6 || short2.shortValue() == 9)
					f = (new StringBuilder(String.valueOf(f)))
							.append("SUM(CASE WHEN TRCODE IN (7,8) AND GRPCODE=2 THEN NETTOTAL END ) col1, SUM(CASE WHEN TRCODE=6 AND GRPCODE=1 THEN NETTOTAL END ) col2 ")
							.toString();
				if (short2.shortValue() == 12)
					f = (new StringBuilder(String.valueOf(f)))
							.append("SUM(CREDIT) col1 ").toString();
				if (short2.shortValue() == 14)
					f = (new StringBuilder(String.valueOf(f)))
							.append("SUM(TOTAL) col1 ").toString();
				if (short2.shortValue() == 16)
					f = (new StringBuilder(String.valueOf(f)))
							.append("SUM(CASE WHEN TRCODE=11 THEN AMOUNT END ) col1 ")
							.toString();
				if (short2.shortValue() == 17)
					f = (new StringBuilder(String.valueOf(f)))
							.append("SUM(CASE WHEN TRCODE=12 THEN AMOUNT END ) col1 ")
							.toString();
				// filter.dateRange is used here outside any try, so a null value throws
				// NullPointerException and ends runReport.
				String f5 = (new StringBuilder(String.valueOf(f)))
						.append("FROM ").append(islemTablosu).append(" WHERE ")
						.append(filter.dateRange.replace(" 00:00:00", ""))
						.append(" ").toString();
				// Extra conditions are added only for 5, 6, 12, 14, 16 and 17; numbers 2, 3, 8 and
				// 9 rely on the SUM CASE expressions alone.
				if (short2.shortValue() == 5 || short2.shortValue() == 6)
					f5 = (new StringBuilder(String.valueOf(f5)))
							.append("AND BILLED = 0 AND TRCODE IN (1,6,7,8,3,26) ")
							.toString();
				if (short2.shortValue() == 12)
					f5 = (new StringBuilder(String.valueOf(f5)))
							.append("AND TRCODE = 70 ").toString();
				if (short2.shortValue() == 14)
					f5 = (new StringBuilder(String.valueOf(f5)))
							.append("AND TRCODE IN (1,2) ").toString();
				if (short2.shortValue() == 16)
					f5 = (new StringBuilder(String.valueOf(f5)))
							.append("AND TRCODE = 11 ").toString();
				if (short2.shortValue() == 17)
					f5 = (new StringBuilder(String.valueOf(f5)))
							.append("AND TRCODE = 12 ").toString();

				Cursor cursor = null;
				// Rows without a table are skipped. One-column queries have no col2, so
				// getColumnIndex returns -1, getDouble throws and the empty catch leaves n4 at 0.
				// The row total is col1 plus col2.
				if (islemTablosu.length() > 0)
					try {
						cursor = db.runRawQuery(f5);
						if (cursor.moveToFirst()) {
							Double n = Double.valueOf(0.0D);
							Double n4 = Double.valueOf(0.0D);
							try {
								n = Double
										.valueOf(cursor.getDouble(cursor
												.getColumnIndex("col1")));
							} catch (Exception _ex) {
							}
							Double Total_ = Double.valueOf(0.0D);
							Total_ = Double
									.valueOf(Total_.doubleValue() + n.doubleValue());
							try {
								n4 = Double
										.valueOf(cursor.getDouble(cursor
												.getColumnIndex("col2")));
							} catch (Exception _ex) {
							}
							Total_ = Double
									.valueOf(Total_.doubleValue() + n4.doubleValue());
							// A zero total leaves the cell empty. Numbers 3, 5, 8, 12, 14 and 16
							// write to borc, and 2, 6, 9 and 17 write to alacak, as strings
							// rounded to two decimals.
							if (Total_.doubleValue() != 0) {
								if (short2.shortValue() == 3
										|| short2.shortValue() == 5
										|| short2.shortValue() == 8
										|| short2.shortValue() == 12
										|| short2.shortValue() == 14
										|| short2.shortValue() == 16)
									jsonarray
											.getJSONObject(i17)
											.put("borc",
													String.valueOf(ReportUtils
															.roundTo(
															Total_
																									.doubleValue(),
															2)));

								if (short2.shortValue() == 2
										|| short2.shortValue() == 6
										|| short2.shortValue() == 9
										|| short2.shortValue() == 17)
									jsonarray
											.getJSONObject(i17)
											.put("alacak",
													String.valueOf(ReportUtils
															.roundTo(
															Total_
																									.doubleValue(),
															2)));
							}
						}
						// Any failure in the query or cursor access is swallowed, leaving that
						// row's amounts empty.
						cursor.close();
					} catch (Exception _ex) {
					}
			}

			// Running balance: d17 and d18 accumulate borc and alacak over the detail rows in
			// order, and empty cells make parseDouble throw so they add nothing. Example: row 2
			// with alacak 100 gives d18 = 100 and a bakiye of 100.00 padded to 15 characters
			// followed by " (A)". Row 3 with borc 40 then gives 60.00 (A). When the totals are
			// equal, obj keeps the previous row's text.
			Double d17 = Double.valueOf(0.0D);
			Double d18 = Double.valueOf(0.0D);
			Object obj = "";
			try {
				for (int j17 = 0; j17 < jsonarray.length(); j17++)
					if (Short.valueOf(
							Short.parseShort(jsonarray.getJSONObject(j17)
									.getString("master"))).shortValue() != 1) {
						try {
							d17 = Double.valueOf(d17.doubleValue()
									+ Double.parseDouble(jsonarray.getJSONObject(
											j17).getString("borc")));
						} catch (Exception _ex) {
						}
						try {
							d18 = Double.valueOf(d18.doubleValue()
									+ Double.parseDouble(jsonarray.getJSONObject(
											j17).getString("alacak")));
						} catch (Exception _ex) {
						}
						if (d17.doubleValue() > d18.doubleValue())
							obj = (new StringBuilder(String
									.valueOf(String.format("%15.2f",
											d17.doubleValue()
													- d18.doubleValue()))))
									.append(" (B)").toString();
						if (d18.doubleValue() > d17.doubleValue())
							obj = (new StringBuilder(String
									.valueOf(String.format("%15.2f",
											d18.doubleValue()
													- d17.doubleValue()))))
									.append(" (A)").toString();
						jsonarray.getJSONObject(j17).put("bakiye", obj);
						// Row 18 receives the accumulated borc and alacak sums themselves and an
						// empty balance.
						if (Short.valueOf(
								Short.parseShort(jsonarray.getJSONObject(j17)
										.getString("islemno"))).shortValue() == 18) {
							jsonarray.getJSONObject(j17)
									.put("borc",
											String.valueOf(ReportUtils.roundTo(
													d17.doubleValue(), 2)));

							jsonarray.getJSONObject(j17)
									.put("alacak",
											String.valueOf(ReportUtils.roundTo(
													d18.doubleValue(), 2)));

							jsonarray.getJSONObject(j17).put("bakiye", "");
						}
					} else {
						jsonarray.getJSONObject(j17).put("bakiye", "");
					}
			} catch (JSONException jsonexception17) {
				jsonexception17.printStackTrace();
			}

			// "Tablo" shows the rows on screen. Any other outputType builds a PDF from the same
			// columns and rows and opens it.
			if (outputType.equals("Tablo"))
				fillTable(arraylist, jsonarray);
			else
				openPdf(ReportUtils.buildPdfReport(arraylist, jsonarray, exportType));
		}
		// Customer account movement list: one row per CLFLINE line in the date range, with the
		// customer name from CLCARD, sorted by customer and date, followed by a Toplam row.
		if (reportName.contains("Cari Hesap Hareket Dökümü")) {
			ArrayList arraylist1 = new ArrayList();

			arraylist1.add(new ColumnSpec("Tarih", "tarih", Integer
					.valueOf(10), false, ""));
			arraylist1.add(new ColumnSpec("Türü", "fisturu", Integer
					.valueOf(210), false, ""));
			arraylist1.add(new ColumnSpec("Müşteri Ünvan", "unvan", Integer
					.valueOf(210), false, ""));

			arraylist1.add(new ColumnSpec("Tutar", "tutar", Integer
					.valueOf(10), true, ""));

			// d3 sums SIGN 0 amounts and d4 sums SIGN 1 amounts over all lines of all customers.
			// They are not reset when the customer changes, so the balance is one running figure
			// for the whole list.
			Double d3 = Double.valueOf(0D);
			Double d4 = Double.valueOf(0D);

			String sql1 = "";
			sql1 = (new StringBuilder(String.valueOf(sql1)))
					.append("SELECT CLFLINE.MODULENR, CLFLINE.TRCODE, CLFLINE.SIGN, CLFLINE.DATE_, CLFLINE.TRANNO, CLFLINE.AMOUNT, CLCARD.DEFINITION_ FROM CLFLINE ")
					.toString();
			sql1 = (new StringBuilder(String.valueOf(sql1)))
					.append(" LEFT OUTER JOIN CLCARD ON CLCARD.LOGICALREF = CLFLINE.CLIENTREF WHERE ")
					.toString();
			sql1 = (new StringBuilder(String.valueOf(sql1)))
					.append(filter.dateRange.replace(" 00:00:00", ""))
					.append(" ").toString();
			sql1 = (new StringBuilder(String.valueOf(sql1)))
					.append("ORDER BY CLFLINE.CLIENTREF, CLFLINE.DATE_ ")
					.toString();

			JSONArray jsonarray1 = new JSONArray();
			Cursor cursor1 = null;
			// Running balance, also shown on the total row
			String balanceText = "";

			try {
				cursor1 = db.runRawQuery(sql1);
				if (cursor1.moveToFirst()) {
					do {
						String s7 = "";

						// Each amount is shown with (B) for SIGN 0 or (A) for SIGN 1; any other
						// SIGN leaves the amount cell empty and the totals unchanged. Example: 250
						// with SIGN 0 shows 250.00 padded to 15 characters followed by "(B)".
						short famet = cursor1.getShort(cursor1
								.getColumnIndex("SIGN"));
						if (famet == 0) {
							d3 = Double.valueOf(d3.doubleValue()
									+ cursor1.getDouble(cursor1
											.getColumnIndex("AMOUNT")));
							s7 = (new StringBuilder(
									String.valueOf(String.format("%15.2f",
											Double.valueOf(cursor1
													.getDouble(cursor1
															.getColumnIndex("AMOUNT")))))))
									.append("(B)").toString();
						}

						famet = cursor1.getShort(cursor1
								.getColumnIndex("SIGN"));

						if (famet == 1) {
							d4 = Double.valueOf(d4.doubleValue()
									+ cursor1.getDouble(cursor1
											.getColumnIndex("AMOUNT")));
							s7 = (new StringBuilder(
									String.valueOf(String.format("%15.2f",
											Double.valueOf(cursor1
													.getDouble(cursor1
															.getColumnIndex("AMOUNT")))))))
									.append("(A)").toString();
						}
						// balanceText is the difference of the running totals, so after SIGN 0
						// amounts of 300 and SIGN 1 amounts of 120 it reads 180.00(B). Equal
						// totals keep the previous text. The last value is also what the Toplam
						// row shows.
						if (d3.doubleValue() > d4.doubleValue())
							balanceText = (new StringBuilder(
									String.valueOf(String.format("%15.2f",
											d3.doubleValue() - d4.doubleValue()))))
									.append("(B)").toString();
						if (d4.doubleValue() > d3.doubleValue())
							balanceText = (new StringBuilder(
									String.valueOf(String.format("%15.2f", d4
											.doubleValue()
											- d3.doubleValue()))))
									.append("(A)").toString();
						// The type label comes from the MODULENR and TRCODE pair. Module 10 maps
						// TRCODE 1 and 2, module 5 seven codes, module 6 codes 61 to 68, module 7
						// codes 20 and 21, and module 4 nine invoice codes. A pair not listed
						// leaves the type empty.
						short sbToplama = cursor1.getShort(cursor1
								.getColumnIndex("MODULENR"));

						String s8 = "";
						if (sbToplama == 10) {
							short mbs = cursor1.getShort(cursor1
									.getColumnIndex("TRCODE"));
							if (mbs == 1)
								s8 = "Nakit Tahsilat";
							else if (mbs == 2)
								s8 = "Nakit Ödeme";
						}

						short b = cursor1.getShort(cursor1
								.getColumnIndex("MODULENR"));

						if (b == 5) {
							short totals_ = cursor1.getShort(cursor1
									.getColumnIndex("TRCODE"));
							switch (totals_) {
							case 14:
								s8 = "Açılış Fişi";
								break;

							case 70:
								s8 = "Kredi Kartı Fişi";
								break;

							case 3:
								s8 = "Borç Dekontu";
								break;

							case 4:
								s8 = "Alacak Dekontu";
								break;

							case 5:
								s8 = "Virman Fişi";
								break;

							case 1:
								s8 = "Nakit Tahsilat";
								break;

							case 2:
								s8 = "Nakit Ödeme";
								break;
							}
						}
						b = cursor1.getShort(cursor1
								.getColumnIndex("MODULENR"));
						if (b == 6) {
							short totalj = cursor1.getShort(cursor1
									.getColumnIndex("TRCODE"));
							switch (totalj) {
							case 61:
								s8 = "Çek Giriş";
								break;

							case 62:
								s8 = "Senet Giriş";
								break;

							case 63:
								s8 = "Çek Çıkış (Cari Hesaba)";
								break;

							case 64:
								s8 = "Senet Çıkış (Cari Hesaba)";
								break;

							case 65:
								s8 = "Çek Çıkış (Banka Tahsile)";
								break;

							case 66:
								s8 = "Senet Çıkış (Banka Tahsile)";
								break;

							case 67:
								s8 = "Çek Çıkış (Banka Teminata)";
								break;

							case 68:
								s8 = "Senet Çıkış (Banka Teminata)";
								break;
							}
						}
						b = cursor1.getShort(cursor1
								.getColumnIndex("MODULENR"));
						if (b == 7) {
							short closingrate = cursor1.getShort(cursor1
									.getColumnIndex("TRCODE"));
							switch (closingrate) {
							case 20:
								s8 = "Gelen Havaleler";
								break;

							case 21:
								s8 = "Gönderilen Havaleler";
								break;
							}
						}

						b = cursor1
								.getShort(cursor1.getColumnIndex("MODULENR"));
						if (b == 4) {
							short lngss = cursor1.getShort(cursor1
									.getColumnIndex("TRCODE"));
							switch (lngss) {
							case 31:
								s8 = "Mal Alım Faturası";
								break;

							case 32:
								s8 = "Perakende S.İade Faturası";
								break;

							case 33:
								s8 = "Toptan S.İade Faturası";
								break;

							case 34:
								s8 = "Alınan Hizmet Faturası";
								break;

							case 36:
								s8 = "Malalım iade Faturası";
								break;

							case 37:
								s8 = "Perakende Satış Faturası";
								break;

							case 38:
								s8 = "Toptan Satış Faturası";
								break;

							case 39:
								s8 = "Verilen Hizmet Faturası";
								break;

							case 44:
								s8 = "Verilen Fiyat Farkı Faturası";
								break;
							}
						}

						// DATE_ is parsed as yyyy-MM-dd and shown as dd/MM/yyyy. On a
						// ParseException, d1 keeps its initial value, the current date and time,
						// so an unreadable date shows today's date.
						String s9 = "";
						Date d1 = new Date();
						try {
							SimpleDateFormat format1 = new SimpleDateFormat(
									"yyyy-MM-dd");
							d1 = format1.parse(cursor1.getString(
									cursor1.getColumnIndex("DATE_")).trim());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						s9 = (new SimpleDateFormat("dd/MM/yyyy")).format(d1);

						// Slots follow the column order: date, type, customer name, amount.
						Object aobj2[] = new Object[4];
						aobj2[0] = s9;
						aobj2[1] = s8;
						aobj2[2] = cursor1.getString(cursor1
								.getColumnIndex("DEFINITION_"));
						aobj2[3] = s7;
						JSONObject jsonobject1 = new JSONObject();
						for (int i1 = 0; i1 < arraylist1.size(); i1++)
							try {
								jsonobject1.put(
										((ColumnSpec) arraylist1.get(i1)).key,
										aobj2[i1]);
							} catch (JSONException jsonexception1) {
								jsonexception1.printStackTrace();
							}

						jsonarray1.put(jsonobject1);
					} while (cursor1.moveToNext());
				} else {
					balanceText = "";
				}
				cursor1.close();
			} catch (Exception e) {
				Log.d("hata", e.getMessage());
			}

			// The total row puts "Toplam" in the customer column and the final running balance in
			// the amount column.
			Object aobj3[] = new Object[4];
			aobj3[0] = "";
			aobj3[1] = "";
			aobj3[2] = "Toplam";
			aobj3[3] = balanceText;
			JSONObject jsonobject2 = new JSONObject();

			for (int k2 = 0; k2 < arraylist1.size(); k2++)
				try {
					jsonobject2.put(((ColumnSpec) arraylist1.get(k2)).key,
							aobj3[k2]);
				} catch (JSONException jsonexception2) {
					jsonexception2.printStackTrace();
				}

			jsonarray1.put(jsonobject2);

			if (outputType.equals("Tablo"))
				fillTable(arraylist1, jsonarray1);
			else
				openPdf(ReportUtils.buildPdfReport(arraylist1, jsonarray1,
						exportType));
		}
		// Detailed sales per item: STLINE lines with TRCODE 7, 8 or 3 that have a stock reference
		// are grouped by item code and name. Each row shows quantities and amounts for types 7 and
		// 8, for type 3, and their differences, and a Toplam row holds the column sums.
		if (reportName.contains("Ayrıntılı Satış Raporu")) {
			ArrayList arraylist2 = new ArrayList();
			arraylist2.add(new ColumnSpec("Kodu", "malkod", Integer
					.valueOf(60), false, ""));
			arraylist2.add(new ColumnSpec("Açıklaması", "malad", Integer
					.valueOf(210), false, ""));
			arraylist2.add(new ColumnSpec("S.Miktarı", "satmik", Integer
					.valueOf(10), false, ""));
			arraylist2.add(new ColumnSpec("İade Miktarı", "iademik", Integer
					.valueOf(10), false, ""));
			arraylist2.add(new ColumnSpec("Net Satış", "netsat", Integer
					.valueOf(10), false, ""));
			arraylist2.add(new ColumnSpec("S.Tutarı", "sattut", Integer
					.valueOf(10), false, ""));
			arraylist2.add(new ColumnSpec("İade Tutarı", "iadetut", Integer
					.valueOf(10), false, ""));
			arraylist2.add(new ColumnSpec("Net S.Tutarı", "netsattut", Integer
					.valueOf(10), false, ""));

			String sql5 = "";
			sql5 = (new StringBuilder(String.valueOf(sql5)))
					.append("SELECT ITEMS.CODE, ITEMS.NAME ")
					.toString();
			// sattut and satmik sum VATMATRAH and AMOUNT over TRCODE 7 and 8; iadetut and iademik
			// do the same over TRCODE 3.
			sql5 = (new StringBuilder(String.valueOf(sql5)))
					.append(",SUM(CASE WHEN STLINE.TRCODE IN (7,8) THEN STLINE.VATMATRAH END ) sattut, SUM(CASE WHEN STLINE.TRCODE IN (7,8) THEN STLINE.AMOUNT END ) satmik, SUM(CASE WHEN STLINE.TRCODE=3 THEN STLINE.VATMATRAH END ) iadetut,SUM(CASE WHEN STLINE.TRCODE=3 THEN STLINE.AMOUNT END ) iademik FROM STLINE ")
					.toString();
			sql5 = (new StringBuilder(String.valueOf(sql5)))
					.append("LEFT OUTER JOIN ITEMS ON (STLINE.STOCKREF = ITEMS.LOGICALREF) WHERE (STLINE.LINETYPE = 0) AND (STLINE.TRCODE IN (7,8,3)) AND (STLINE.STOCKREF <> 0) AND ")
					.toString();
			sql5 = (new StringBuilder(String.valueOf(sql5)))
					.append(filter.dateRange.replace(" 00:00:00", ""))
					.append(" ").toString();
			sql5 = (new StringBuilder(String.valueOf(sql5)))
					.append("GROUP BY ITEMS.CODE,ITEMS.NAME ").toString();

			JSONArray jsonarray2 = new JSONArray();
			Cursor cursor3 = null;

			Double d6 = Double.valueOf(0D);
			Double d7 = Double.valueOf(0D);
			Double d8 = Double.valueOf(0D);
			Double d9 = Double.valueOf(0D);
			Double d10 = Double.valueOf(0D);
			Double d11 = Double.valueOf(0D);
			try {
				cursor3 = db.runRawQuery(sql5);
				if (cursor3.moveToFirst()) {
					do {
						// Per-item values; a column that cannot be read stays 0. Example: satmik
						// 10 and iademik 2 give netsat 8, and sattut 500 and iadetut 100 give
						// netsattut 400. Each value is added to the matching total d6 to d11.
						Double d18 = Double.valueOf(0D);
						Double d19 = Double.valueOf(0D);
						Double d20 = Double.valueOf(0D);
						Double d21 = Double.valueOf(0D);
						Double d22 = Double.valueOf(0D);
						Double d23 = Double.valueOf(0D);
						try {
							d18 = Double
									.valueOf(cursor3.getDouble(cursor3
											.getColumnIndex("satmik")));
						} catch (Exception _ex) {
						}
						try {
							d19 = Double
									.valueOf(cursor3.getDouble(cursor3
											.getColumnIndex("iademik")));
						} catch (Exception _ex) {
						}
						d20 = Double.valueOf(d18.doubleValue()
								- d19.doubleValue());
						try {
							d21 = Double
									.valueOf(cursor3.getDouble(cursor3
											.getColumnIndex("sattut")));
						} catch (Exception _ex) {
						}
						try {
							d22 = Double
									.valueOf(cursor3.getDouble(cursor3
											.getColumnIndex("iadetut")));
						} catch (Exception _ex) {
						}
						d23 = Double.valueOf(d21.doubleValue()
								- d22.doubleValue());
						d6 = Double.valueOf(d6.doubleValue()
								+ d18.doubleValue());
						d7 = Double.valueOf(d7.doubleValue()
								+ d19.doubleValue());
						d8 = Double.valueOf(d8.doubleValue()
								+ d20.doubleValue());
						d9 = Double.valueOf(d9.doubleValue()
								+ d21.doubleValue());
						d10 = Double.valueOf(d10.doubleValue()
								+ d22.doubleValue());
						d11 = Double.valueOf(d11.doubleValue()
								+ d23.doubleValue());
						// Slots follow the column order: code, name, then the six numbers as
						// Doubles.
						Object aobj5[] = new Object[8];
						aobj5[0] = cursor3.getString(cursor3
								.getColumnIndex("CODE"));
						aobj5[1] = cursor3.getString(cursor3
								.getColumnIndex("NAME"));
						aobj5[2] = d18;
						aobj5[3] = d19;
						aobj5[4] = d20;
						aobj5[5] = d21;
						aobj5[6] = d22;
						aobj5[7] = d23;
						JSONObject jsonobject3 = new JSONObject();
						for (int i4 = 0; i4 < arraylist2.size(); i4++)
							try {
								jsonobject3.put(
										((ColumnSpec) arraylist2.get(i4)).key,
										aobj5[i4]);
							} catch (JSONException jsonexception3) {
								jsonexception3.printStackTrace();
							}

						jsonarray2.put(jsonobject3);
					} while (cursor3.moveToNext());
				} else {
					// With no rows, these totals are set to 0, the values they already hold, so
					// the Toplam row shows zeros.
					d9 = Double.valueOf(0.0D);
					d10 = Double.valueOf(0.0D);
					d11 = Double.valueOf(0.0D);
					d7 = Double.valueOf(0.0D);
					d6 = Double.valueOf(0.0D);
				}
				cursor3.close();
			} catch (Exception e) {
				Log.d("hata", e.getMessage());
			}

			Object aobj4[] = new Object[8];
			aobj4[0] = "";
			aobj4[1] = "Toplam";
			aobj4[2] = d6;
			aobj4[3] = d7;
			aobj4[4] = d8;
			aobj4[5] = d9;
			aobj4[6] = d10;
			aobj4[7] = d11;
			JSONObject jsonobject4 = new JSONObject();
			for (int j4 = 0; j4 < arraylist2.size(); j4++)
				try {
					jsonobject4.put(((ColumnSpec) arraylist2.get(j4)).key,
							aobj4[j4]);
				} catch (JSONException jsonexception4) {
					jsonexception4.printStackTrace();
				}

			jsonarray2.put(jsonobject4);

			if (outputType.equals("Tablo"))
				fillTable(arraylist2, jsonarray2);
			else
				openPdf(ReportUtils.buildPdfReport(arraylist2, jsonarray2,
						exportType));
		}

		// Stock status for one warehouse. The warehouse number is taken from the filter and must
		// belong to the warehouses listed for the current salesman; otherwise the method returns
		// with the table already cleared and nothing shown.
		if (reportName.contains("Stok Durum Raporu")) {
			// dateRange must contain "=" followed by the number. For a condition ending in "= 3)",
			// parts[1] is " 3)", which becomes 3 after removing ")" and trimming. Without "=",
			// reading parts[1] throws ArrayIndexOutOfBoundsException.
			String[] parts = filter.dateRange.split("=");

			Boolean ambarVarmi = false;

			// The warehouse in the filter must be one the user may see
			for (CodeLabel c : db.getWarehouseList(3, HomeActivity.currentSalesman.userId)) {

				// Each listed entry's code is a LOGICALREF, and its NR in L_CAPIWHOUSE is the
				// warehouse number compared with the filter's.
				Short ambarNo = db.queryShort("L_CAPIWHOUSE", "NR",
						"LOGICALREF=?", new String[] { String.valueOf(c.getCode()) });

				if (Integer.parseInt(parts[1].replace(")", "").trim()) == ambarNo) {
					ambarVarmi = true;
					break;
				}
			}

			// This return leaves runReport, so the Tahsilat Listesi check below is skipped as
			// well.
			if (ambarVarmi == false) return;

			ArrayList arraylist3 = new ArrayList();
			arraylist3.add(new ColumnSpec("Kodu", "COL1", Integer
					.valueOf(60), false, "nvarchar"));
			arraylist3.add(new ColumnSpec("Açıklaması", "COL2", Integer
					.valueOf(210), false, "nvarchar"));
			arraylist3.add(new ColumnSpec("Birim", "COL3", Integer
					.valueOf(10), false, "nvarchar"));
			arraylist3.add(new ColumnSpec("Miktarı", "COL4", Integer
					.valueOf(10), false, "float"));

			// On-hand quantity per item from GNTOTST, with item code and name from ITEMS and the
			// unit code from the UNITSETL line with LINENR 1; a missing ONHAND becomes 0. Unlike
			// the other reports, dateRange is appended unchanged, and rows are sorted by item
			// code.
			String sql2 = "";
			sql2 = (new StringBuilder(String.valueOf(sql2)))
					.append("SELECT ITEMS.CODE, ITEMS.NAME, UNITSETL.CODE UNITCODE, ")
					.toString();
			sql2 = (new StringBuilder(String.valueOf(sql2)))
					.append("IFNULL(GNTOTST.ONHAND,0) ONHAND ")
					.toString();
			sql2 = (new StringBuilder(String.valueOf(sql2))).append(
					"FROM GNTOTST ").toString();
			sql2 = (new StringBuilder(String.valueOf(sql2)))
					.append("LEFT OUTER JOIN ITEMS ON (GNTOTST.STOCKREF = ITEMS.LOGICALREF) "
							+ "LEFT OUTER JOIN UNITSETL ON (ITEMS.UNITSETREF = UNITSETL.UNITSETREF ) AND (UNITSETL.LINENR=1) ")
					.toString();

			sql2 = (new StringBuilder(String.valueOf(sql2))).append("WHERE ")
					.toString();
			sql2 = (new StringBuilder(String.valueOf(sql2)))
					.append(filter.dateRange).append(" ").toString();

			sql2 = (new StringBuilder(String.valueOf(sql2)))
					.append(" ORDER BY ")
					.append("ITEMS.CODE ")
					.toString();

			JSONArray jsonarray3 = new JSONArray();
			Cursor cursor4 = null;

			try {
				cursor4 = db.runRawQuery(sql2);
				if (cursor4.moveToFirst()) {
					do {
						Object aobj6[] = new Object[4];
						aobj6[0] = cursor4.getString(
								cursor4.getColumnIndex("CODE")).trim();
						aobj6[1] = cursor4.getString(
								cursor4.getColumnIndex("NAME")).trim();
						aobj6[2] = cursor4.getString(
								cursor4.getColumnIndex("UNITCODE")).trim();
						// The quantity is rounded to five decimals, while the text columns are
						// trimmed.
						aobj6[3] = ReportUtils.roundTo(cursor4.getDouble(cursor4
								.getColumnIndex("ONHAND")), 5);
						JSONObject jsonobject5 = new JSONObject();
						for (int k4 = 0; k4 < arraylist3.size(); k4++)
							try {
								jsonobject5.put(
										((ColumnSpec) arraylist3.get(k4)).key,
										aobj6[k4]);
							} catch (JSONException jsonexception6) {
								jsonexception6.printStackTrace();
							}

						jsonarray3.put(jsonobject5);
					} while (cursor4.moveToNext());
				}
				cursor4.close();
			} catch (Exception e) {
				Log.d("hata", e.getMessage());
			} finally {
				// The finally block closes the cursor if an exception left it open.
				if (cursor4 != null && !cursor4.isClosed())
					cursor4.close();
			}
			if (outputType.equals("Tablo"))
				fillTable(arraylist3, jsonarray3);
			else
				openPdf(ReportUtils.buildPdfReport(arraylist3, jsonarray3,
						exportType));
		}

		// Collection list: CLFLINE lines with SIGN 1 and TRCODE 1, 61, 62 or 70 in the date range,
		// one row per line with customer name, payment type and amount. These are followed by a
		// Toplam row and one subtotal row per payment type.
		if (reportName.contains("Tahsilat Listesi")) {
			ArrayList arraylist4 = new ArrayList();
			arraylist4.add(new ColumnSpec("Cari Ünvan", "COL1", Integer
					.valueOf(33), false, "nvarchar"));
			arraylist4.add(new ColumnSpec("Ödeme Türü", "COL2", Integer
					.valueOf(10), false, "nvarchar"));
			arraylist4.add(new ColumnSpec("Tutar", "COL3", Integer
					.valueOf(10), false, "float"));

			String sql4 = "";
			sql4 = (new StringBuilder(String.valueOf(sql4)))
					.append("SELECT CLFLINE.MODULENR, CLFLINE.TRCODE, CLFLINE.SIGN, CLFLINE.DATE_, CLFLINE.TRANNO, IFNULL(CLFLINE.AMOUNT,0) AMOUNT, CLCARD.DEFINITION_ FROM CLFLINE ")
					.toString();
			sql4 = (new StringBuilder(String.valueOf(sql4)))
					.append(" LEFT OUTER JOIN CLCARD ON CLCARD.LOGICALREF = CLFLINE.CLIENTREF WHERE ")
					.toString();
			sql4 = (new StringBuilder(String.valueOf(sql4)))
					.append(filter.dateRange.replace(" 00:00:00", ""))
					.append(" ").toString();
			sql4 = (new StringBuilder(String.valueOf(sql4)))
					.append("AND SIGN=1 AND TRCODE IN (1, 61, 62, 70) ")
					.toString();
			sql4 = (new StringBuilder(String.valueOf(sql4)))
					.append("ORDER BY CLFLINE.CLIENTREF, CLFLINE.DATE_ ")
					.toString();

			JSONArray jsonarray4 = new JSONArray();
			// Totals per payment type
			ArrayList<HashMap<String, Double>> total = new ArrayList<HashMap<String, Double>>();
			// Each map in total holds a single payment type and its running sum, kept in the order
			// the types first appear.
			Cursor cursor1 = null;
			try {
				cursor1 = db.runRawQuery(sql4);
				if (cursor1.moveToFirst()) {

					do {

						String Islem = "";
						// Only the four codes admitted by the query are labelled; any other code
						// would give an empty label.
						switch (cursor1.getShort(cursor1.getColumnIndex("TRCODE"))) {
						case 1:
							Islem="Nakit Tahsilat";
							break;
						case 70:
							Islem="Kredi Kartı";
							break;
						case 61:
							Islem="Çek";
							break;
						case 62:
							Islem="Senet";
							break;
						}

						Object aobj7[] = new Object[3];
						aobj7[0] = cursor1.getString(cursor1.getColumnIndex("DEFINITION_")).trim();
						aobj7[1] = Islem;
						aobj7[2] = cursor1.getDouble(cursor1.getColumnIndex("AMOUNT"));

						JSONObject jsonobject6 = new JSONObject();

						for (int l4 = 0; l4 < arraylist4.size(); l4++)
							try {
								jsonobject6.put(((ColumnSpec) arraylist4.get(l4)).key, aobj7[l4]);
							} catch (JSONException jsonexception7) {
								jsonexception7.printStackTrace();
							}
						jsonarray4.put(jsonobject6);
						boolean boB = false;
						// Adds the amount to the map already holding this label, or else appends a
						// new map; d23 is 0 and does not change the sum. Example: Nakit Tahsilat
						// 100, Çek 50, Nakit Tahsilat 30 leave two maps holding 130 and 50.
						for (HashMap<String, Double> m : total) {
				            if (m.containsKey(Islem)) {
				            	Double d23 = Double.valueOf(0D);
				            	m.put(Islem, ReportUtils.toDoubleOrZero(m.get(Islem)) + cursor1.getDouble(cursor1.getColumnIndex("AMOUNT")) + d23);
				                boB = true;
				                break;
				            }
				        }
				        if (!boB) {
				            HashMap<String, Double> m = new HashMap<String, Double>();
				            m.put(Islem, cursor1.getDouble(cursor1.getColumnIndex("AMOUNT")));
				            total.add(m);
				        }
					} while (cursor1.moveToNext());
				}
				// Totals are added only when at least one line was read. With the example above,
				// the Toplam row shows 180, followed by Nakit Tahsilat 130 and Çek 50 in
				// first-seen order.
				if(jsonarray4.length() != 0) {
					Double d23 = Double.valueOf(0D);
					for (HashMap<String, Double> m : total) {
			            for (String key : m.keySet()) {

			                d23 = d23 + ReportUtils.toDoubleOrZero(m.get(key));
			            }
			        }
					Object aobj8[] = new Object[3];
					aobj8[0] = "";
					aobj8[1] = "Toplam";
					aobj8[2] = d23;
					JSONObject jsonobject8 = new JSONObject();
					for (int l4 = 0; l4 < arraylist4.size(); l4++)
						try {
							jsonobject8.put(((ColumnSpec) arraylist4.get(l4)).key, aobj8[l4]);
						} catch (JSONException jsonexception7) {
							jsonexception7.printStackTrace();
						}
					jsonarray4.put(jsonobject8);
					for (HashMap<String, Double> m : total) {
			            for (String key : m.keySet()) {
			            	Object aobj9[] = new Object[3];
							aobj9[0] = "";
							aobj9[1] = key;
							aobj9[2] = ReportUtils.toDoubleOrZero(m.get(key));
							JSONObject jsonobject9 = new JSONObject();
							for (int l5 = 0; l5 < arraylist4.size(); l5++)
								try {
									jsonobject9.put(((ColumnSpec) arraylist4.get(l5)).key, aobj9[l5]);
								} catch (JSONException jsonexception9) {
									jsonexception9.printStackTrace();
								}
							jsonarray4.put(jsonobject9);
			            }
			        }
				}
				cursor1.close();
			} catch (Exception exception) {
				Log.d("hata", exception.getMessage());
			} finally {
				// The finally block closes the cursor if an exception left it open.
				if (cursor1 != null && !cursor1.isClosed())
					cursor1.close();
			}
			if (outputType.equals("Tablo"))
				fillTable(arraylist4, jsonarray4);
			else
				openPdf(ReportUtils.buildPdfReport(arraylist4, jsonarray4, exportType));
		}
	}

	// A tapped slice of the pie chart shows its label and value
	@Override
	public final void onPieSliceSelected(int index) {
		// index must be valid for both labels and values. The value is shown with two decimals, so
		// 3.5 appears as 3.50.
		Toast.makeText(this, labels[index] + " : " + String.format("%.2f", values[index]), Toast.LENGTH_SHORT).show();
	}

	public final void openPdf(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// setFlags replaces all flags, so it must run before the addFlags call below, or the read
		// grant would be lost.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			// getUriForFile throws IllegalArgumentException when the file lies outside the paths
			// the provider is configured to share.
			uri = FileProvider.getUriForFile(getApplicationContext(),
					getPackageName() + ".provider", file);
			intent.setDataAndType(uri, "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		} else {
			uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/pdf");
		}

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Sorunlu Pdf", Toast.LENGTH_SHORT).show();
		}

	}

}
