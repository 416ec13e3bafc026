/*
 * Shows a paged, searchable and sortable list of customer cards read from the local CLCARD table,
 * narrowed by access keys, an optional customer filter and, when required, the salesman–client
 * relation. onCreate loads the first page. When the list is scrolled to the end, onScroll counts
 * the matching rows and starts LoadMoreTask to append the next 150. A search text change resets
 * paging and replaces the adapter. The fields page, offset, searchText and sortColumn are shared
 * by all these paths, and queryCustomers reads offset from the field, so offset must be set before
 * it runs. CustomerAdapter renders each row with extra per-row queries for the ID or tax number
 * and the GNTOTCL balance, and the row icon and context menu open documents for the chosen
 * customer.
 */
package com.lanterex.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.core.Customer;
import app.core.ItemRow;
import app.core.MenuRepository;
import app.core.SessionInfo;
import app.ui.ActionExpandListenerAdapter;
import app.ui.AppUtils;
import app.ui.CustomerItemClickListener;
import app.ui.ReportUtils;
import app.ui.TotalsRefreshCallback;
import app.util.CollectionFilter;

import java.util.ArrayList;
import java.util.List;

public class CustomersActivity extends Activity implements AbsListView.OnScrollListener  {
	
	public BarposDatabase database;
	public ArrayAdapter adapter;
	/**
	 * Read from the starting intent: selectFor suppresses balances and document opening,
	 * fastButton shows the row icon that opens the context menu, and continueEnabled defaults to
	 * true.
	 */
	public boolean selectFor=false,continueEnabled=true,fastButton=false;
	
	public ListView listView;
	public View footerView;
	
	/**
	 * queryCustomers takes offset as the LIMIT start, so offset is kept equal to page*pageSize,
	 * for example page 2 gives offset 300.
	 */
	public int page=0,offset=0;
	public final int pageSize=150;
	public String searchText="";
	/**
	 * Stays -1 until a row icon is tapped or a context menu item supplies a row position.
	 */
	public Integer selectedPosition=-1;
	public AsyncTask<Integer, Void, ArrayList<Customer>> loadTask;
	/**
	 * Used both as the ORDER BY column and as the column matched by the search LIKE clause, so
	 * changing the sort also changes what a search matches.
	 */
	public String sortColumn="DEFINITION_";
	/** Ana liste bakiye için */
	public boolean balanceVisible=false;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customers);
		// Marks this activity as alive in the shared flag store; onDestroy clears the same key.
		MyApplication.flagStore.setFlag(getClass().getName(), true);
		
		database=BarposDatabase.getInstance(this);
		AppUtils.styleActionBar(getActionBar(), "");
		
		selectFor= getIntent().getBooleanExtra("SelectFor", false);
		continueEnabled= getIntent().getBooleanExtra("Continue", true);
		fastButton= getIntent().getBooleanExtra("fastButton", false);
		listView = (ListView) findViewById(R.id.list);

		LayoutInflater inflater = getLayoutInflater();
		footerView = inflater.inflate(R.layout.loading_layout, null);
		// The footer is added before setAdapter, which keeps the loading footer working on
		// platform versions that require that order.
		listView.addFooterView(footerView);
		
		// The first page uses the initial offset 0 and empty search text.
		ArrayList<Customer> values = queryCustomers(searchText,sortColumn);
		
		adapter = new CustomerAdapter<Customer>(this, values);
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new CustomerItemClickListener(this));
		
		Button btnCustomerRefresh=(Button) findViewById(R.id.btnCustomerRefresh);
		btnCustomerRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh button
				if(!MyApplication.syncState.enabled)
					Toast.makeText(CustomersActivity.this, "Cihaz Çevrimdışı", Toast.LENGTH_LONG).show();
				else{//online
					// Builds a comma list of the cards currently in the adapter, for example refs
					// 12 and 15 give "12,15," and then "12,15" once the trailing comma is trimmed.
					// With an empty adapter nothing is sent.
					String customerCodes = "";
					for (int index = 0; index < adapter.getCount(); index++){
						Customer temp = (Customer) adapter.getItem(index);
						customerCodes += temp.logicalRef + ",";
					}
					if(customerCodes=="")
						return;
					customerCodes = customerCodes.substring(0, customerCodes.length() - 1);
					String query= "SELECT CARDREF, TOTTYP, DEBIT, CREDIT, BRANCH FROM "+database.getDbName()+".dbo.LV_FFF_DD_GNTOTCL " +
							"WHERE CARDREF IN ("+customerCodes+")  ";
					// Runs the remote totals query on the thread pool with the result target
					// TEMPGNTOTCL, and TotalsRefreshCallback handles the response.
					JsonFetchTask remoteLoadTask = new JsonFetchTask(CustomersActivity.this, query, "TEMPGNTOTCL",true);
					remoteLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					remoteLoadTask.listener = new TotalsRefreshCallback(CustomersActivity.this);
				}
			}
		});
		
		btnCustomerRefresh.getBackground().setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_ATOP);
				
		//Cari listesinde bakiye bilgisi ekle özelliği
		balanceVisible=true;
		// Balances are shown unless work setting 81 holds "HAYIR".
		if(database.hasWorkValue(81, "HAYIR"))
			balanceVisible=false;

	}
	
	/** Sorguyu çalıştır ve sonuç döndür */
	public final ArrayList<Customer> queryCustomers(String searchText,String sortColumn){
		
		// Access keys for code 26 of the current user are inserted directly into an IN list, so
		// they must already be a valid comma-separated SQL value list.
		String whereClauseValues = database.getAccessKeys(26,HomeActivity.currentSalesman.userId);
		// SQLite "LIMIT offset,count" form; offset 300 returns rows 301 to 450 of the ordered
		// result.
		String limit = offset + "," + pageSize;
		String searchClause = "";
		String[] selectionArgs = null;
		// The search text is bound through selectionArgs as %text%, so it matches anywhere in the
		// column. When sortColumn is empty, NAME is searched instead.
		if (searchText.length() != 0) {
			searchClause = "AND " + (sortColumn.length() == 0 ? "NAME" : sortColumn) + " LIKE ? ";
			selectionArgs = new String[]{"%" + searchText + "%"};
		}
		if (whereClauseValues.length() != 0)
			searchClause = searchClause + "AND (CYPHCODE IN (" + whereClauseValues + ") ) ";
		String customerFilter = database.getCustomerFilter();
		if (customerFilter != null)
			searchClause = searchClause + "AND " + customerFilter;
		
		String query = "SELECT LOGICALREF, DEFINITION_, ADDR1, CODE, SPECODE, DEFINITION2 FROM CLCARD "
				+ "WHERE ACTIVE=0 AND CARDTYPE<>22 AND CARDTYPE<>4 " ;
		// In salesman-restricted mode, only cards linked to the current salesman's logicalRef in
		// SLSCLREL are kept.
		query += database.isSalesmanRestricted()?
		searchClause + " AND LOGICALREF IN (SELECT CLIENTREF FROM SLSCLREL WHERE SALESMANREF = " + HomeActivity.currentSalesman.logicalRef + ")  ": searchClause;
		query += " ORDER BY " + (sortColumn.length() == 0 ? "DEFINITION_" : sortColumn);
		query += " LIMIT "+limit;
		
		ArrayList<Customer> list = new ArrayList<>();	
		Cursor cursor = null;
		
		try {
			// selectionArgs stays null when there is no search text, which matches the query
			// having no placeholder.
			cursor = database.getReadableDatabase().rawQuery(query, selectionArgs);
			if (cursor.moveToFirst()) {
				do {
					list.add(new Customer(cursor.getInt(0),cursor.getString(1),
							cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5)));
				} while (cursor.moveToNext());
			}
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}


	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Fires when the last visible position is the last adapter position, footer included; for
		// example 150 rows plus the footer give a total of 151, reached at firstVisibleItem 140
		// with 11 visible.
		if ((totalItemCount == (firstVisibleItem + visibleItemCount))) {
			//Scroll end
			
			String searchText = this.searchText;
			String sortColumn = this.sortColumn;
			
			String whereClauseValues = database.getAccessKeys(26,HomeActivity.currentSalesman.userId);
			String searchClause = "";
			String[] selectionArgs = null;
			if (searchText.length() != 0) {
				searchClause = "AND " + (sortColumn.length() == 0 ? "DEFINITION_" : sortColumn) + " LIKE ? ";
				selectionArgs = new String[]{"%" + searchText + "%"};
			}
			if (whereClauseValues.length() != 0)
				searchClause = searchClause + "AND (CYPHCODE IN (" + whereClauseValues + ") ) ";
			String customerFilter = database.getCustomerFilter();
			if (customerFilter != null)
				searchClause = searchClause + "AND " + customerFilter;

			String query;
			// Repeats queryCustomers' filters without ORDER BY or LIMIT, only to count every
			// matching card.
			query = "SELECT LOGICALREF FROM CLCARD WHERE ACTIVE=0 AND CARDTYPE<>22 AND CARDTYPE<>4 " ;
			query += database.isSalesmanRestricted()?
			searchClause + " AND LOGICALREF IN (SELECT CLIENTREF FROM SLSCLREL WHERE SALESMANREF = " + HomeActivity.currentSalesman.logicalRef + ")  ": searchClause;
			
			int totalCount=0;
			Cursor cursor = null;
			try {
				cursor = database.getReadableDatabase().rawQuery(query, selectionArgs);
				if (cursor.moveToFirst()) 
					totalCount = cursor.getCount(); 
			}finally {
				if(cursor!=null)
					cursor.close();
			}
			
			// The footer is subtracted so only customer rows are compared; for example 151 - 1 =
			// 150 against 150 matches means all are loaded, so the footer is hidden and no task
			// starts.
			if(totalItemCount - listView.getFooterViewsCount() >= totalCount){
				footerView.setVisibility(View.GONE);  
				listView.refreshDrawableState();
			}else{
				// A new page is requested only when no load is running, so repeated scroll
				// callbacks at the end don't advance page twice.
				if(loadTask==null || loadTask.getStatus()!= AsyncTask.Status.RUNNING){
					page++;
					loadTask = new LoadMoreTask().execute(page);
				}
			}
		}
	}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	public final class LoadMoreTask extends AsyncTask<Integer, Void, ArrayList<Customer>> {
		
		@Override
		public final ArrayList<Customer> doInBackground(Integer... params) {
			
			try {
				// Waits one second before querying, keeping the loading footer visible for that
				// time.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Offset is derived from the page field, not from the passed parameter, on the
			// background thread just before queryCustomers reads it.
			offset = page*pageSize;
			
			return queryCustomers(searchText,sortColumn);
		}

		@Override
		public final void onPostExecute(ArrayList<Customer> items) {
			// Runs on the UI thread and appends the fetched page to the current adapter.
			adapter.addAll(items);
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customers, menu);
		MenuItem menuItem = (MenuItem) menu.findItem(R.id.ara);
		MenuItem menuSort = (MenuItem) menu.findItem(R.id.menu_Sort);
		Spinner spinnerSort = (Spinner) menuSort.getActionView();
		if (spinnerSort instanceof Spinner) {
			
			// The sort spinner offers two choices; anything containing "Kod" maps to CODE, and
			// everything else maps to DEFINITION_.
			String[] optionsSort = {"Açıklama","Kod"};
			ArrayAdapter<String> arraySpinner = new ArrayAdapter<String>(this, 
					R.layout.spinner_item, R.id.tvCust, optionsSort);
			
			spinnerSort.setAdapter(arraySpinner);
			spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int arg2, long arg3) {
					String value=parent.getItemAtPosition(arg2).toString();
					String sortd= value.contains("Kod")?"CODE":"DEFINITION_";
					// Only stores the column; the list is re-queried with it on the next search
					// change or page load.
					sortColumn = sortd;
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				if (searchView != null) {
				    // Hides the keyboard and clears focus on submit, because filtering already
				    // happened as the text changed.
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    if (imm != null) {
				        imm.hideSoftInputFromWindow(
				            searchView.getWindowToken(), 0);
				    }
				    searchView.clearFocus();
				}
				return true;
			}
			public boolean onQueryTextChange(String newText) {
				// Any pending page load is cancelled so it cannot append old results to the new
				// list.
				if(loadTask!=null)
					loadTask.cancel(true);
				page = 0;
				offset = page * pageSize;
				searchText = newText;	
				
				// The footer is removed and added back only for empty search text, so filtered
				// results show no loading footer and onScroll's footer subtraction sees 0.
				footerView.setVisibility(View.VISIBLE);
				if(listView.getFooterViewsCount() > 0){
					listView.removeFooterView(footerView);
				}
				
				if(searchText.length()==0){
					listView.addFooterView(footerView);
				}
				
				ArrayList<Customer> values = queryCustomers(newText,sortColumn);
				
				// A fresh adapter replaces the old one; onScroll, the refresh button and the
				// context menu all read the adapter field, so they follow the new list.
				adapter = new CustomerAdapter<Customer>(CustomersActivity.this, values);
				listView.setAdapter(adapter);
				
				return true;
			}
		});
		
		SearchExpandListener expandListener = new SearchExpandListener();
		menuItem.setOnActionExpandListener(new ActionExpandListenerAdapter(expandListener));


		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			AppUtils.goHome(this);
			return true;
		} else if (id == R.id.addNewCustomer) {
			// Opening the new client screen requires right 52 for the current salesman code;
			// otherwise a toast is shown.
			if (database.hasRight(HomeActivity.currentSalesman.code, 52)) {
				Intent intent = new Intent(getApplicationContext(), NewClientActivity.class);
				startActivity(intent);
			} else {
				AppUtils.showToast(CustomersActivity.this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
			}
			return true;
		} else if (id == R.id.ara) {
			// The search item is consumed here because its action view handles searching.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public final void onResume() {
		super.onResume();
		
		SessionInfo session = HomeActivity.currentSalesman;
		// Without a valid salesman session (logicalRef 0 or empty code), the user is sent back
		// home.
		if(session.logicalRef==0 || AppUtils.isNullOrEmpty(session.code))
			AppUtils.goHome(CustomersActivity.this);
		
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}
	
	@Override
	public final void onBackPressed() {
		Intent sendIntent = new Intent();
		// Returns RESULT_OK with an empty definition, so the caller receives a result with no
		// chosen customer.
		sendIntent.putExtra("clcard_definition_", "");
		setResult( Activity.RESULT_OK, sendIntent);
		finish();
		super.onBackPressed();
		return;
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		MyApplication.flagStore.setFlag(getClass().getName(), false);
	}
	
	/**
	 * Caches a row's text views in the view tag so recycled rows skip findViewById.
	 */
	public static final class ViewHolder {
		public TextView codeText;
		public TextView nameText;
		public TextView addressText;
		public TextView balanceText;
		public TextView definition2Text;
	}
	
	/**
	 * The items list passed in is the one getCount and getItem read, and positions double as item
	 * ids.
	 */
	public final class CustomerAdapter<E> extends ArrayAdapter<E>{
		
		public final Context context;
		public final List<E> items;

		public final int layoutRes;
		public CustomerAdapter(Context context, ArrayList items) {
			super(context, R.layout.list_row_customer, items);
			this.items = items;
			this.context = context;
			layoutRes = R.layout.list_row_customer;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final E getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}
		@SuppressLint("Range")
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			// Inflation, holder creation and the icon listener happen only for new views, while a
			// recycled view reuses its tag holder.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layoutRes, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.codeText = (TextView)view.findViewById(R.id.tvCode);
				viewHolder.nameText = (TextView)view.findViewById(R.id.Definition_);
				viewHolder.addressText = (TextView)view.findViewById(R.id.Addr1);
				viewHolder.balanceText = (TextView)view.findViewById(R.id.tvBakiye);
				viewHolder.definition2Text = (TextView)view.findViewById(R.id.Definition2);
				//context menu
				final ImageView imageRectan=(ImageView) view.findViewById(R.id.ivReportRectan);
				imageRectan.setColorFilter(Color.parseColor(HomeActivity.colorCode), PorterDuff.Mode.SRC_ATOP);
				imageRectan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Register the context menu for the list row
						if (fastButton) {
							registerForContextMenu(listView);
							openContextMenu(imageRectan);
						}
						// The position is looked up at click time, so a recycled row reports the
						// customer it currently shows.
						selectedPosition = listView.getPositionForView(v);
					}
				});
				if (!fastButton) {
					// INVISIBLE keeps the icon's space in the layout, so rows align whether or not
					// the icon is shown.
					imageRectan.setVisibility(View.INVISIBLE);
				} 

				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}

			Customer customer = (Customer) items.get(position);


			// Separate per-row query deciding whether the card is a person or a company.
			String query = "SELECT ISPERSCOMP, TCKNO, TAXNR FROM CLCARD WHERE LOGICALREF=" + customer.logicalRef;
			Cursor c = database.runRawQuery(query);
			String taxOffice= "";

			String type = "";
			if (c.moveToFirst())
			{
				// When ISPERSCOMP is 1, TCKNO is shown as " | Tc:<value>"; otherwise TAXNR is
				// shown as " | Vn:<value>"; an empty value adds nothing.
				if (Short.valueOf(c.getShort(c.getColumnIndex("ISPERSCOMP"))).shortValue() == 1)
				{
					type = "TCKNO";
					if (!c.getString(c.getColumnIndex(type)).isEmpty())
						taxOffice=taxOffice + " | " + "Tc" + ":" + c.getString(c.getColumnIndex(type));
				} else
				{
					type = "TAXNR";
					if (!c.getString(c.getColumnIndex(type)).isEmpty())
						taxOffice=taxOffice + " | " + "Vn" + ":" + c.getString(c.getColumnIndex(type));
				}
			}
			c.close();

			// The second definition line is shown only when non-null and non-empty, otherwise GONE
			// so it takes no space.
			if(customer.definition2!=null && !customer.definition2.isEmpty()){
				viewHolder.definition2Text.setText(customer.definition2);
				viewHolder.definition2Text.setVisibility(View.VISIBLE);
			}else
				viewHolder.definition2Text.setVisibility(View.GONE);

			// Produces e.g. "Kod :C01 | Ö.Kod:A  | Vn:<value>", where the double space comes from
			// the separator prefix of the tax part.
			viewHolder.codeText.setText("Kod :"+customer.code+" | Ö.Kod:"+customer.specialCode + " " + taxOffice);
			viewHolder.codeText.setTextColor(Color.parseColor("#FF78828A"));
			
			viewHolder.nameText.setText(customer.definition);
			viewHolder.nameText.setTextColor(Color.parseColor("#FF0F5A51"));
			viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			viewHolder.nameText.setTypeface(null, Typeface.BOLD);
			
			viewHolder.addressText.setText(customer.address);
			
			// Hidden rows keep their space, and the balance below is still computed and set.
			if(!balanceVisible)
				viewHolder.balanceText.setVisibility(View.INVISIBLE);
			
			// In selectFor mode the balance query is skipped and the text is blanked.
			if(!selectFor){
				double balance=0.0;

				// Sums debit and credit of total type 1 for this card in the local GNTOTCL table.
				String calismaYuzu= "SELECT SUM(DEBIT) AS DEBIT, SUM(CREDIT) AS CREDIT FROM GNTOTCL WHERE CARDREF = "+customer.logicalRef+" AND TOTTYP = 1";

				
				Cursor cursor =null;
				try {
					cursor = database.queryWritable(calismaYuzu, null);

					if (cursor!=null && cursor.moveToFirst()) {
						double debit= cursor.getDouble(cursor.getColumnIndex("DEBIT"));
						double credit=cursor.getDouble(cursor.getColumnIndex("CREDIT"));
						
						// For example debit 500 and credit 200 give 300, shown as "(B)" in green;
						// debit 100 and credit 250 give -150, shown as the absolute value with
						// "(A)" in red. A zero balance, also the result when the query fails or
						// returns no row, is shown grey and normal.
						balance=debit-credit;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					if(cursor!=null)
					    cursor.close();
				}

				viewHolder.balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				if (Double.valueOf(balance).doubleValue() == 0.0D) {
					viewHolder.balanceText.setText(ReportUtils.formatMoney(Double.valueOf(0.0D)));
					viewHolder.balanceText.setTextColor(Color.parseColor("#FF9E9E9E"));
					viewHolder.balanceText.setTypeface(null, Typeface.NORMAL);
				} else {
					viewHolder.balanceText.setText(ReportUtils.formatMoney(Double.valueOf(Math.abs(balance))) + (balance > 0.0D ? " (B)" : " (A)"));
					// Style 1 is Typeface.BOLD.
					viewHolder.balanceText.setTypeface(null, 1);
					if (Double.valueOf(balance).doubleValue() > 0.0D) {
						viewHolder.balanceText.setTextColor(Color.parseColor("#2E7D32"));
					} else {
						viewHolder.balanceText.setTextColor(Color.parseColor("#C62828"));
					}
				}
			}
			else
			{
				viewHolder.balanceText.setText("");
			}
		
			// Even positions get the tinted background and odd positions white, set on every bind
			// so recycled rows are recoloured.
			view.setBackgroundColor(Color.parseColor((position % 2) == 0 ? "#FFF1F5F9":"#ffffff"));
			
			return view;
		}
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu,v,menuInfo);
	    	menu.setHeaderTitle("İşlemler");
	    	
	    	MenuRepository.createDefaultMenu();
			
	    	ArrayList<ItemRow> secenekler=MenuRepository.createDefaultMenu();
	    	
	    	// Only menu entries accepted by MenuFilter are added, each using its numeric id as the
	    	// menu item id and its explain text as the title.
	    	ArrayList<ItemRow> listt=(ArrayList<ItemRow>) CollectionFilter.filter(secenekler, new MenuFilter());
	    	
	    	for (ItemRow item:listt){
	        
	        	 menu.add(0, item.id.intValue(), 0, item.explain);
	    	}
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
	    
	   if (!selectFor) {
			MenuRepository.createDefaultMenu();
			
			// Uses the row the menu was opened on, else the position stored by the row icon tap.
			// In selectFor mode no document is opened.
			ContextMenu.ContextMenuInfo info = item.getMenuInfo();
			if (info instanceof AdapterView.AdapterContextMenuInfo) selectedPosition = ((AdapterView.AdapterContextMenuInfo) info).position;
			// The menu item id picks the document type, and the customer's logicalRef identifies
			// the card.
			MenuRepository.openDocument(this,item.getItemId(),((Customer) adapter.getItem(selectedPosition)).logicalRef);
		}
		      
	   return true;
	}

}
