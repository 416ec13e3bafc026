/*
 * Lets a salesman pick one of his active routes, lists that route's customers, and saves a visit
 * with start and end times and the current coordinates into the local BSVISIT table. onCreate
 * builds two tabs: the first holds the route, visit-filter and sort spinners above the customer
 * table, and the second holds the visit entry, reached through showTab. Spinner listeners, the
 * menu and the finish button all call populateClients, which rebuilds the table from SQL built
 * from routeRef, clientFilter, sortMode and access keys. Fields such as clientRef, visitStartDate
 * and coordinates carry state between the customer picker result, the visit tab and the save.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.core.CodeLabel;
import app.core.ColumnSpec;
import app.core.ItemRow;
import app.core.LocationTracker;
import app.core.MenuRepository;
import app.core.SessionInfo;
import app.core.AppSettings;

import app.handlers.ClickActionListener;
import app.handlers.RowFilter;
import app.handlers.MultiActionClickListener2;

import app.ui.AppUtils;
import app.ui.ReportUtils;
import app.ui.StringHelper;
import app.ui.ViewActionListener;

import app.util.CollectionFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteActivity extends Activity implements View.OnClickListener {

	/**
	 * Coordinate used by computeDistance when a customer has no stored latitude or longitude.
	 */
	public static final int DEFAULT_VALUE = 0;
	
	public TabHost tabHost;
	public Button nonVisitButton; 
	public BarposDatabase database;
	public Menu optionsMenu;
	/**
	 * gpsCheckEnabled is true when work value 33 contains "EVET". nonVisitVisible comes from work
	 * message 34 and gates both the button and the menu item.
	 */
	public boolean gpsCheckEnabled, nonVisitVisible;

	/**
	 * viewIdCounter is never reset, so cell ids keep growing across table rebuilds. coverageRadius
	 * stays 15 unless work value 88 parses as an integer. sortMode 1 orders by route line number
	 * and 2 orders by distance.
	 */
	public int viewIdCounter = 0, routeRef = 0, coverageRadius = 15,
			/*sort*/ sortMode;
	
	/**
	 * clientRef 0 or null means no customer is chosen; every onClick action starts by testing it
	 * against 0. visitStartTime holds the ReportUtils.parseVersionCode form of an HH:mm:ss string.
	 */
	public Integer clientRef, visitStartTime;
	
	public Date visitStartDate;

	/**
	 * The two ready flags swallow the first onItemSelected call a spinner makes after its adapter
	 * is attached, so setup neither reloads the table nor rewrites the saved sort. visitInProgress
	 * only picks the back-dialog text.
	 */
	public boolean visitInProgress = false, orderSpinnerReady = false, 
			routeSpinnerReady = false;

	/**
	 * Holds the label of the visit-filter spinner; "Tümü" means no visit filter is applied.
	 */
	public String clientFilter = "Tümü", clientName;

	public TableLayout clientTable;

	/**
	 * Device position last copied by refreshLocation. A zero latitude or longitude is treated as
	 * unknown and disables distance work.
	 */
	public final class Coordinates {
		public double latitude = 0.0, longitude = 0.0;
	}

	public Coordinates coordinates;

	/**
	 * Replaced by a new tracker on every refreshLocation call.
	 */
	public LocationTracker locationTracker;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		
		// The flag is keyed by this class name, set here and cleared in onDestroy.
		MyApplication.flagStore.setFlag(getClass().getName(), true);
		
    	database = BarposDatabase.getInstance(this);
		 
		coordinates = new Coordinates();
		
		getActionBar().setTitle("Rut İşlemleri");
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(
				Color.parseColor(HomeActivity.colorCode)));
		
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before addTab when the TabHost is obtained through findViewById.
		tabHost.setup();

		// create and configure tabs
		TabHost.TabSpec spec1 = tabHost.newTabSpec("tag1");
		spec1.setContent(R.id.Tab1);
		spec1.setIndicator("1. Adım");
		tabHost.addTab(spec1);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("tag1");
		spec2.setContent(R.id.Tab2);
		spec2.setIndicator("2. Adım");
		tabHost.addTab(spec2);

		// Recoloring on each change keeps the current tab's indicator distinct. The call after the
		// listener colors the initial state.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public final void onTabChanged(String tab) {

				highlightTabs(tabHost);
			}
		});

		highlightTabs(tabHost);

		findViewById(R.id.btnNonVisit).getBackground()
				.setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_OVER);
		
		findViewById(R.id.btClientInfo).getBackground()
		.setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_OVER);

		findViewById(R.id.btVisitFinish).getBackground()
		.setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_OVER);

		findViewById(R.id.btnFast).getBackground()
		.setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_OVER);

		findViewById(R.id.btLocateSet).getBackground()
		.setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_OVER);

		findViewById(R.id.btnroueteClcardFind).getBackground()
		.setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_OVER);
		
		findViewById(R.id.btClientInfo).setOnClickListener(this);
		
		findViewById(R.id.btVisitFinish).setOnClickListener(this);
		
		findViewById(R.id.btnFast).setOnClickListener(this);

		// The visit tab stays disabled until showTab(1) enables it.
		tabHost.getTabWidget().getChildAt(1).setEnabled(false);

		clientTable = (TableLayout) findViewById(R.id.roueteClcardList);
		
		Spinner routeDetailSpinner = (Spinner) findViewById(R.id.spRotaDetaily);

		// Spinner Drop down elements
		String[] routeDetail = { "Tümü", "Ziyaret Edilenler", "Ziyaret Edilmeyenler" };

		// Creating adapter for spinner
		ArrayAdapter<String> routeDetailAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, routeDetail);

		// Drop down layout style - list view with radio button
		routeDetailAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		routeDetailSpinner.setAdapter(routeDetailAdapter);

		// spinner selection
		routeDetailSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public final void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						
						clientFilter = parent.getAdapter().getItem(position).toString();
						
						// Later selections clear the search box and reload the table; the first,
						// automatic one only records the filter.
						if (routeSpinnerReady) {
							
							// reset text
							((EditText) findViewById(R.id.etroueteClcardEntry))
							.setText("");

							populateClients(routeRef);
							
						} else {
							
							routeSpinnerReady = true;							
						}
					}

					@Override
					public final void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// get last sorting by mode
		String value = AppSettings.InstanceHolder.INSTANCE.getValue(
				"RouteSortValue");

		// Any saved value other than "Mesafe", including none, restores line-number order.
		sortMode = (value != null && value.equals("Mesafe") ? 2 : 1);
				
		// orderby spinner
		Spinner routeOrderBySpinner = (Spinner) findViewById(R.id.spRotaOrder);

		String[] labels = { "Sıra No", "Mesafe" };

		// Creating adapter for spinner
		ArrayAdapter<String> orderbyAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, labels);

		// Drop down layout style - list view with radio button
		orderbyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		routeOrderBySpinner.setAdapter(orderbyAdapter);

		// spinner selection
		routeOrderBySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public final void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						
						String label = parent.getAdapter().getItem(position).toString();
									
						sortMode = (label != null && label
								.equals("Mesafe") ? 2 : 1);
						
						// Only real user choices are persisted and trigger a reload. The first
						// callback, from attaching the adapter or the restoring setSelection
						// below, just sets sortMode.
						if (orderSpinnerReady) {
							
							AppSettings.InstanceHolder.INSTANCE.saveValue(
									"RouteSortValue", label);

							populateClients(routeRef); 
						}
						else { 
							
							orderSpinnerReady = true;
						}
					}

					@Override
					public final void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		// select last selection
		if (sortMode == 2)
			routeOrderBySpinner.setSelection(1);

		// rotalar
		Spinner routeDayPartSpinner = (Spinner) findViewById(R.id.spRota);
		
		// rut listesi
		Integer salesmanRef = HomeActivity.currentSalesman.logicalRef;

		CodeLabel[] routes;

		Cursor routeCursor = null;

		try {
			String routeSql = "SELECT * FROM ROUTE WHERE (ROUTE.STATUS=1) AND (ROUTE.SALESMANREF="
					+ salesmanRef + ")";

			routeCursor = database.getReadableDatabase().rawQuery(routeSql, null);

			// The array is sized from the row count, so each row fills one slot. With no active
			// routes the spinner is empty and no route is ever selected.
			routes = new CodeLabel[routeCursor.getCount()];

			if (routeCursor.moveToFirst()) {

				int index = 0;

				do {
					routes[index] = new CodeLabel(
							routeCursor.getInt(routeCursor.getColumnIndex("LOGICALREF")),
							routeCursor.getString(routeCursor.getColumnIndex("CODE")));

					index++;

				} while (routeCursor.moveToNext());
			}
		} finally {
			if (routeCursor != null) {
				routeCursor.close();
			}
		}

		// Spinner Drop down elements
		ArrayList<CodeLabel> dayParts = new ArrayList<CodeLabel>(Arrays.asList(routes));
		
		// Creating adapter for spinner
		ArrayAdapter<CodeLabel> routeAdapter = new ArrayAdapter<CodeLabel>(this,
				android.R.layout.simple_spinner_item, dayParts);

		// Drop down layout style - list view with radio button
		routeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		routeDayPartSpinner.setAdapter(routeAdapter);

		// spinner selection
		routeDayPartSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public final void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						
						// There is no ready flag here, so the spinner's automatic first selection
						// is what fills the table initially.
						routeRef = ((CodeLabel) parent.getAdapter().getItem(position)).code;
						
						populateClients(routeRef);
					}

					@Override
					public final void onNothingSelected(AdapterView<?> parent) {

					}
				});

		CodeLabel selected = null;
		
		// Preselects today's route. It takes the first label containing today's day name, then
		// searches the salesman's routes with a non-empty PERIOD and that day in CODE. The winner
		// is the first row whose comma-separated PERIOD holds the current week of month as an
		// exact string: week 3 matches "1,3" but not "1, 3". Without a match, the label found at
		// index i is selected.
		for (int i = 0; i < routeDayPartSpinner.getCount(); i++) {

			String item = ((CodeLabel)routeAdapter.getItem(i)).label;

			if (!item.contains(AppUtils.getTurkishDayName()))
				continue;
			
			// The week number is taken in GMT with UK week rules, not the device locale's, and
			// then compared as text against each PERIOD entry.
			int currentWeek = Integer.valueOf(Calendar.getInstance(
	                TimeZone.getTimeZone("GMT"), Locale.UK).get(Calendar.WEEK_OF_MONTH));

			CodeLabel match = null;

			Cursor c = database
				    .queryWritable(
				            "SELECT * FROM ROUTE "
				          + "WHERE SALESMANREF=? AND PERIOD<>'' AND CODE LIKE ?",
				            new String[] {
				                String.valueOf(HomeActivity.currentSalesman.logicalRef),
				                "%" + AppUtils.getTurkishDayName() + "%"
				            }
				        );

			try {
			    if (c.moveToFirst()) {
			        do {
			            String[] weeks = c
			                    .getString(c.getColumnIndex("PERIOD"))
			                    .split(",");

			            for (String week : weeks) {
			                if (String.valueOf(currentWeek).equals(week)) {
			                	
			                	match = new CodeLabel(c.getInt(c.getColumnIndex("LOGICALREF")), 
			                			c.getString(c.getColumnIndex("CODE")));					               
			                	break;
			                }
			            }
			        } while (match == null && c.moveToNext());
			    }
			} finally {
			    if (c != null) {
			    	c.close();
			    }
			}
			
			if (match != null) {

				// find value in spinner's list and select it
				for (int index = 0; index < routeAdapter.getCount(); index++) {

					if (routeAdapter.getItem(index).code == match.code) {

						selected = ((CodeLabel)routeAdapter.getItem(index));
						
						routeDayPartSpinner.setSelection(index);
						
						break;
					}
				}
				
			} else
				routeDayPartSpinner.setSelection(i);
			
			// Only the first label containing today's day name is processed.
			break;
		}
		
		// After a week match the spinner is reduced to that single route, so another route cannot
		// be chosen on this screen.
		if (selected != null) { 
			// delete others
			List<CodeLabel> all = new ArrayList<CodeLabel>();
			
			for (int index = 0; index < routeAdapter.getCount(); index++) {
				
				all.add(((CodeLabel)routeAdapter.getItem(index)));							
			}
			
			for (CodeLabel r : all) { 
				
				// Reference comparison works because selected is the very object held by the
				// adapter.
				if (selected != r) {

					routeAdapter.remove(r);
				}
			}

			routeAdapter.notifyDataSetChanged();
		}

		try {
			// whether a visit may start only within coverageRadius of the customer
			String status = database.getWorkValue(33);

			// A null work value throws here and is swallowed, leaving gpsCheckEnabled false.
			this.gpsCheckEnabled = status.contains("EVET");

		} catch (Exception e) {
		}

		try {
			// coverage radius in metres
			String limit = database.getWorkValue(88);

			// A non-numeric value throws NumberFormatException, which is swallowed and keeps the
			// radius at 15.
			if (limit != null && limit.length() > 0)
				this.coverageRadius = Integer.valueOf(limit);

		} catch (Exception e) {
		}

		// check permission if user can create visit
		String categoryCode = database
				.queryString("BS_TERMINAL_WORKINFO",
								database.getWorkValueColumn(), 
								"MESSAGE_NUM=?",
								new String[] { "34" }).trim();
		
		this.nonVisitVisible = categoryCode.contains("EVET");		

		// Initialize the Button
		nonVisitButton = (Button) findViewById(R.id.btnNonVisit);

		// a button reference with an ID
		nonVisitButton.setId(R.id.your_button_id);

		// Set an OnClickListener for the Button
		nonVisitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Intent to start the customer selection activity
				Intent intent = new Intent(getApplicationContext(),
						CustomersActivity.class);
				intent.putExtra("SelectFor", true);

				// Start the customer selection activity
				startActivityForResult(intent, nonVisitButton.getId());
			}
		});

		// INVISIBLE keeps the button's layout space while hiding it.
		nonVisitButton
				.setVisibility(nonVisitVisible ? View.VISIBLE : View.INVISIBLE);

		((Button) findViewById(R.id.btLocateSet)).setOnClickListener(new ClickActionListener(this, 3));

		((Button) findViewById(R.id.btnroueteClcardFind)).setOnClickListener(new ViewActionListener(5, this));

		// keep the soft keyboard hidden
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// check route license
		if (!this.database.hasWorkValue(86, "EVET")) {
			
			// Without this license the activity closes as soon as onCreate returns, even though
			// its setup has already run.
			AppUtils.showToast(this, "Satış Rotası Lisansı gerekiyor");
			
			finish();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_route, menu);

		this.optionsMenu = menu;

		return true;
	}

	
	// seçeneklere tıklayınca 
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.routenonVisit:

			// Without permission the menu item does nothing beyond the toast.
			if (!nonVisitVisible) {

				AppUtils.showToast(this, "Rut dışı Ziyaret Açık değil !.. ");

				return true;
			}

			// start non visit action
			showTab(1); 

			// save date time
			visitStartDate = new Date();
			
			// Stored in the same parseVersionCode form as TIME and ENDTIME at save time.
			visitStartTime = ReportUtils.parseVersionCode(new SimpleDateFormat("HH:mm:ss").format(new Date()));

			item.setVisible(false);
			nonVisitButton.setEnabled(true);
			((EditText) findViewById(R.id.etVisitContent)).setText("");
			((TextView) findViewById(R.id.tvClName)).setText("");

			// With clientRef 0 the finish, info and quick-action buttons stay inert until a
			// customer is picked through nonVisitButton.
			clientRef = 0;
			clientName = "";

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Disables every tab indicator and enables only the target, so tabs cannot be switched by
	 * tapping. tabId must be 0 or 1.
	 */
	public final void showTab(Integer tabId) {

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
			tabHost.getTabWidget().getChildAt(i).setEnabled(false);

		tabHost.getTabWidget().getChildAt(tabId).setEnabled(true);
		tabHost.setCurrentTab(tabId);
	}

	@Override
	public final void onBackPressed() {

		// On the visit tab back is refused; only saving the visit returns to the list.
		if (tabHost.getCurrentTab() == 1) {

			AppUtils.showToast(this, "Ziyareti bitirmelisiniz !!!");

		} else {

			new AlertDialog.Builder(this)
					.setMessage(
							(visitInProgress ? "Ziyaret sonlandırılacak ?"
									: "Ana Menüye dönülecek ?"))
					.setPositiveButton("Evet",
							new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setNegativeButton("Hayır", null).show();
		}
	}

	@Override
	public final void onRestart() {
		super.onRestart();

	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		MyApplication.flagStore.setFlag(getClass().getName(), false);
				
        // Drops the row views built by populateClients.
        if(clientTable!=null)
        	clientTable.removeAllViews();
	}

	@Override
	public final void onResume() {
		super.onResume();
		SessionInfo sessionInfo = HomeActivity.currentSalesman;

		// Without a logged-in salesman (ref 0 or empty code) the screen hands control back to
		// home.
		if (sessionInfo.logicalRef == 0
				|| AppUtils.isNullOrEmpty(sessionInfo.code))
			AppUtils.goHome(this);
	}

	/**
	 * Paints every indicator in the theme color with white titles, then repaints the current one
	 * in a fixed color.
	 */
	public final void highlightTabs(TabHost tabHost) {

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

			tabHost.getTabWidget()
					.getChildAt(i)
					.setBackgroundColor(
							Color.parseColor(HomeActivity.colorCode)); 

			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#ffffff"));
		}

		tabHost.getTabWidget()
				.getChildAt(tabHost.getCurrentTab())
				.setBackgroundColor(Color.parseColor("#FF8CB39F"));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.btVisitFinish:
			
			// Without a chosen customer nothing is saved and no message is shown.
			if (clientRef == 0)
				break;
			
			// Keys are BSVISIT column names passed to insertRecord. Start and end share one date
			// format and time conversion.
			JSONObject dict = new JSONObject();

			boolean status = false;
			
			try {
	            dict.put("TRCODE", 71);
	            dict.put("DATE_", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	            dict.put("TIME",
	                    ReportUtils.parseVersionCode(
	                            new SimpleDateFormat("HH:mm:ss").format(new Date())));
	            dict.put("CLIENTREF", clientRef);
	            dict.put("BEGINDATE_",
	                    new SimpleDateFormat("yyyy-MM-dd").format(visitStartDate));
	            dict.put("BEGINTIME", visitStartTime);
	            dict.put("ENDDATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	            dict.put("ENDTIME",
	                    ReportUtils.parseVersionCode(
	                            new SimpleDateFormat("HH:mm:ss").format(new Date())));
	            String comment = ((EditText) findViewById(R.id.etVisitContent))
	                    .getText().toString().trim();
	            // Limits the visit note to its first 254 characters.
	            if (comment.length() > 254) {
	                comment = comment.substring(0, 254);
	            }
	            dict.put("VISITCONTENT", comment);
	            dict.put("ROUTEREF", routeRef);
	            dict.put("GUID", UUID.randomUUID().toString().toUpperCase());
	            dict.put("SALESMANREF", HomeActivity.currentSalesman.logicalRef);
	            dict.put("LATITUDE", coordinates.latitude);
	            dict.put("LONGITUDE", coordinates.longitude);
	            // NONVISIT is only added while nonVisitButton is enabled; otherwise the column is
	            // left out of the insert.
	            if (nonVisitButton.isEnabled()) {
	                dict.put("NONVISIT", 1);
	            }

	            Integer id = this.database.insertRecord("BSVISIT", dict);
	            // A positive id means the row was inserted. It is then queued for transfer with
	            // flag 0 when send mode is 1, otherwise -1.
	            if (id > 0) {
	                BarposDatabase db = this.database;
	                
	                Integer sendMode = db.getSendMode();
	    			db.addTransfer(id, "BSVISIT", 
	    					(sendMode == 1 ? 0 : -1));		                                
	    			
	                status = true;
	            }
	            
	        } catch (JSONException e) {

	            e.printStackTrace();
	        }
			
			// go next
			if (status) {
				
				showTab(0);
				getActionBar().setTitle("Rut İşlemleri");
				nonVisitButton.setEnabled(true);

				// reload client table
				populateClients(routeRef);

				visitInProgress = false;

			} else
				AppUtils.showToast(this, "Kayıtta bir sorun oluştu");

			break;
			
		case R.id.btClientInfo:

			if (clientRef == 0)
				break;
			
			Intent intent = new Intent(getApplicationContext(),
					CustomerInfoActivity.class);

			// Passes the current customer ref and name under the same extra keys onActivityResult
			// reads.
			intent.putExtra("clcard_logicalref", clientRef); 
			intent.putExtra("clcard_definition_", clientName);
			
			startActivity(intent); 

			break;
			
		case R.id.btnFast:
			
            if (clientRef == 0)
            	break;
            
            // Registering then opening at once makes a single click show the menu built in
            // onCreateContextMenu.
            registerForContextMenu(v);
            openContextMenu(v);

            break;			
		}
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("İşlemler");

		MenuRepository.createDefaultMenu();

        // Keeps the default menu rows accepted by RowFilter(11). Each row's id becomes the menu
        // item id that onContextItemSelected forwards.
        List<ItemRow> menuItems = CollectionFilter.filter(
        		 MenuRepository.createDefaultMenu(), new RowFilter(11));
        
		for (ItemRow menuItem : menuItems)
			menu.add(0, menuItem.id.intValue(), 0,
					menuItem.explain);
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {

		MenuRepository.createDefaultMenu();

		// Opens the document for the chosen menu id on behalf of the current clientRef.
		MenuRepository.openDocument(this, item.getItemId(), clientRef);

		return true;
	}

	/**
	 * seçili rotanın müşterilerini göster
	 */
	public final void populateClients(Integer routeRef, String... arg) {

		// Clearing first means any early return below leaves an empty table.
		clientTable.removeAllViews();

		// col1 and col2 are shown. col3 carries the customer ref with width 0, so its cell is
		// hidden later.
		final List<ColumnSpec> columns = new ArrayList<ColumnSpec>();

		columns.add(new ColumnSpec("Kodu", "col1",
				Integer.valueOf(200), false, ""));
		columns.add(new ColumnSpec("Ünvanı", "col2",
				Integer.valueOf(500), false, ""));
		columns.add(new ColumnSpec("Logicalref", "col3",
				Integer.valueOf(0), false, ""));

		// visitedCards
		String visitedCards = "";

		// ziyaretlerini bul
		if (!clientFilter.equals("Tümü")) {

			String sql = "SELECT CLIENTREF FROM BSVISIT " + "WHERE ROUTEREF="
					+ String.valueOf(this.routeRef) + " AND DATE_=" + "'"
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date())
					+ "'";

			Cursor c = database.queryWritable(sql, null);

			if (c.moveToFirst())
				do {

					visitedCards = StringHelper.builder(visitedCards).append(
							String.valueOf(c.getInt(c
									.getColumnIndex("CLIENTREF")))).append(",").toString();

				} while (c.moveToNext());

			c.close();

			if (!visitedCards.isEmpty())
				visitedCards = visitedCards.substring(0,
						visitedCards.lastIndexOf(','));			
		} 
		
		// yetki
		String accessKeys = database.getAccessKeys(26, HomeActivity.currentSalesman.userId);

		// sql
		String sql = StringHelper.appendBoth(new StringBuilder(
				"SELECT CLCARD.LOGICALREF, CLCARD.CODE, CLCARD.DEFINITION_ "
						+ "FROM CLCARD, ROUTETRS "
						+ "WHERE (CLCARD.LOGICALREF = ROUTETRS.CLIENTREF) "
						+ "AND (ROUTETRS.ROUTEREF = ")
				.append(routeRef).append(") ")
				.append(accessKeys.length() != 0
						? StringHelper.concat(" AND (CLCARD.CYPHCODE IN (", accessKeys, ") ) ")
						: " ")
				// filtre uygula
				.append(!visitedCards.isEmpty()
						? StringHelper.appendBoth(clientFilter.equals("Ziyaret Edilenler")
								? new StringBuilder(" AND CLCARD.LOGICALREF IN (")
								: new StringBuilder(" AND NOT CLCARD.LOGICALREF IN ("),
								visitedCards, ") ")
						: (clientFilter.equals("Ziyaret Edilenler") ? " AND 1=0 " : " ")),
				// metin aramasıyla ilgili filtre
				arg.length != 0
						? StringHelper.appendBoth(new StringBuilder(" AND CLCARD.DEFINITION_ LIKE '%"),
								String.valueOf(arg[0]).replace("'", "''"), "%'")
						: " ",
				"ORDER BY ROUTETRS.LINENO_");

		// mesafe yeniden hesaplansın
		if (sortMode == 2
				&& (coordinates.latitude != 0 && coordinates.longitude != 0)) {

			Cursor c = database.queryWritable(sql, null);

			if (c.moveToFirst()) {

				do {
					// bulunan clcard ın logicalref, boylam ve enlemi
					Integer clientId = c.getInt(c.getColumnIndex("LOGICALREF"));

					// distanceTo gives metres as a float, and Math.round turns it into whole
					// metres stored in CLCARD.DISTANCE.
					Integer distance = Math.round(
									computeDistance(coordinates.latitude,
											coordinates.longitude, clientId));

					// update
					database.execSql("UPDATE CLCARD SET DISTANCE="
							+ distance + " WHERE LOGICALREF=" + clientId);

				} while (c.moveToNext());
			}

			c.close();

			// Swaps the ORDER BY column so the same query sorts by the distances just written.
			sql = sql.replace("ROUTETRS.LINENO_", "CLCARD.DISTANCE");
		}

		// select results
		JSONArray records = new JSONArray();

		Cursor c = database.queryWritable(sql, null);

		if (c.moveToFirst()) {

			do {

				try {

					JSONObject record = new JSONObject();

					record.put(columns.get(0).key,
							c.getString(c.getColumnIndex("CODE")));

					record.put(columns.get(1).key,
							c.getString(c.getColumnIndex("DEFINITION_")));

					record.put(columns.get(2).key,
							c.getString(c.getColumnIndex("LOGICALREF")));

					// A row whose JSON put throws is dropped silently.
					records.put(record);

				} catch (JSONException e) {

				}

			} while (c.moveToNext());
		}

		c.close();

		// sonuç yoksa sonlan
		if (records.length() == 0)
			return;

		// refresh last position
		refreshLocation();

        // create table
        int count = 0;
		try {

			for (int i = 0; i < records.length(); i++) {

				TableRow row = new TableRow(RouteActivity.this);
				row.setOnClickListener(new MultiActionClickListener2(RouteActivity.this, 3, row));

				// A narrow yellow strip marks customers that already have a visit today on this
				// route. A queryInt result of 0 is treated as not visited.
				TextView seperator = new TextView(RouteActivity.this);
				
				seperator.setLayoutParams(new TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				
				// set flag
				Integer visitRef = database.queryInt(
						"BSVISIT",
						"LOGICALREF",
						"ROUTEREF=? AND CLIENTREF=? AND DATE_=?",
						new String[] { String.valueOf(this.routeRef),
								records.getJSONObject(i).getString("col3"),
								new SimpleDateFormat("yyyy-MM-dd").format(new Date())});

                // ziyaret edilenler işaretlensin
                if (visitRef != 0) {
                    seperator.setBackgroundColor(Color.YELLOW);

                    seperator.setWidth(35);
                }
				row.addView(seperator);

				Integer clientId = Integer.valueOf(records.getJSONObject(i)
						.getString(columns.get(2).key));
				
				// compute distance
				Integer distance = null;
				
				// Distance is computed once per row and shared by its cells. It stays null, giving
				// an empty label, while the position is unknown.
				if (coordinates.latitude != 0 && coordinates.longitude != 0)
					distance = Math.round(computeDistance(coordinates.latitude,
							coordinates.longitude, clientId));

				for (int j = 0; j < columns.size(); j++) {

					TextView tv = new TextView(RouteActivity.this);

					tv.setLayoutParams(new TableRow.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
							1));

					tv.setGravity(Gravity.CENTER_VERTICAL);

					if (columns.get(j).alignRight)
						tv.setGravity(Gravity.RIGHT);					

					// Address and phone are shown only in the name cell. A failed lookup leaves
					// them blank.
					String addr1 = "", town = "", city = "", tel1 = "";

					try {

						Cursor c2 = database.queryWritable(
								"SELECT ADDR1, TOWN, CITY, TELNRS1 FROM CLCARD "
										+ "WHERE LOGICALREF=?",
								new String[] { records.getJSONObject(i).getString(
										"col3") });

						if (c2.moveToFirst()) {

							addr1 = c2.getString(c2.getColumnIndex("ADDR1"));
							town = c2.getString(c2.getColumnIndex("TOWN"));
							city = c2.getString(c2.getColumnIndex("CITY"));
							tel1 = c2.getString(c2.getColumnIndex("TELNRS1"));
						}

						c2.close();

					} catch (Exception e) {
					}

					// show values as bold
					String formattedDistance = distance == null ? "" : (distance / 1000 <= 0 ? 
							String.valueOf(distance) + " m" : String.valueOf(distance / 1000) + " km");
					
					String s2 = "<b>"
							+ records.getJSONObject(i).getString(
									columns.get(j).key) + "</b><br/>"
							+ (columns.get(j).key.equals("col2") ? addr1 + " "
									+ town + "/" + city + "<br/>" + tel1
									+ " "+"Mesafe :"+ formattedDistance +" "
									: "");

					tv.setText(Html.fromHtml(s2));

					tv.setId(viewIdCounter);

					if (columns.get(j).width == 0)
						tv.setVisibility(View.GONE);

					row.addView(tv);

					viewIdCounter++;
				}

				// Row colors cycle through AppUtils.colors by row index.
				row.setBackgroundColor(AppUtils.colors[i
						% AppUtils.colors.length]);

				ViewGroup.MarginLayoutParams lp = new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

                lp.setMargins(0, 10, 0, 10);
				row.setLayoutParams(lp);

				clientTable.addView(row);
                
			 	count++;
			}

            // Shown only when every row was built. An exception in the loop skips the toast and
            // keeps the rows added so far.
            Toast.makeText(this, count + " tane satır listelendi", Toast.LENGTH_LONG).show();
            
        } catch (Exception e) {
            // Hata durumunda işlemler burada yapılabilir
        } catch (OutOfMemoryError e) {
            // Belirli hata durumunu toast olarak göstermek için
            Toast.makeText(this, "Hata : " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Creates a new tracker and, only when its network flag is set, copies a position into
	 * coordinates. It prefers lastLocation and otherwise uses the tracker's own fields. A false
	 * return leaves coordinates unchanged, and populateClients ignores the result.
	 */
	public final boolean refreshLocation() {

		locationTracker = new LocationTracker(this);

		if (locationTracker.networkEnabled) {

			if (locationTracker.lastLocation != null)
				locationTracker.latitude = locationTracker.lastLocation.getLatitude();

			coordinates.latitude = locationTracker.latitude;

			if (locationTracker.lastLocation != null)
				locationTracker.longitude = locationTracker.lastLocation.getLongitude();

			coordinates.longitude = locationTracker.longitude;

			return true;

		}

		return false;
	}

	/**
	 * müşteriyle bulunduğum konum arasındaki mesafeyi hesaplar
	 */
	public final float computeDistance(double x, double y, Integer clientId) {

		String sLatitude = database
				.queryString("CLCARD", "LATITUTE", "LOGICALREF=?",
						new String[] { String.valueOf(clientId) });

		String sLongitude = database.queryString(
				"CLCARD", "LONGITUDE", "LOGICALREF=?",
				new String[] { String.valueOf(clientId) });

		double clientLatitude = sLatitude.length() != 0 ? Double
				.valueOf(sLatitude) : RouteActivity.DEFAULT_VALUE;

		double clientLongitude = sLongitude.length() != 0 ? Double
				.valueOf(sLongitude) : RouteActivity.DEFAULT_VALUE;

		Location startPoint = new Location("point A");
		startPoint.setLatitude(x);
		startPoint.setLongitude(y);

		Location stopPoint = new Location("point B");
		stopPoint.setLatitude(clientLatitude);
		stopPoint.setLongitude(clientLongitude);

		// mesafeyi float olarak döner
		float distance = startPoint.distanceTo(stopPoint);
		
		return distance;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			// Only results from the customer picker started by nonVisitButton are handled. A
			// missing ref extra gives clientRef 0, which keeps the visit actions inert.
			if (requestCode == R.id.your_button_id) {

				clientRef = data.getIntExtra("clcard_logicalref", 0);

				clientName = data.getStringExtra("clcard_definition_");

				// display it...
				((TextView) findViewById(R.id.tvClName))
						.setText(clientName);
			}
			
		}
	}
}
