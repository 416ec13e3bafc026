/*
 * Product picker that lists priced items in a two-column grid, 20 per page, with text, barcode,
 * group and special-code filters. queryItems turns the search text and sortField into a SQL
 * fragment, and PriceLookup fetches one page at the current offset. search restarts paging from
 * the first page, while loadNextPage appends the next one and is called once from onCreate and
 * then by the scroll listener; both fill the list given to CardAdapter and post an
 * ItemSelectRefresher. A barcode returned by CameraActivity is searched, and leaving goes back to
 * FastActivity, asking first if a card is still selected.
 */
package com.lanterex.mobile.FastPos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppUtils;
import app.ui.StringHelper;
import app.ui.SpecodeItem;
import app.ui.SpecodeAdapter;

import app.callbacks.CallbackHandler;

import app.core.AppSettings;

import com.lanterex.mobile.R;
import com.lanterex.mobile.BarposDatabase;


import app.handlers.CashSpinnerListener;
import app.handlers.CardSpinnerListener;
import app.handlers.CardAdapter;
import app.handlers.DiscardAndExitDialogListener;
import app.handlers.DismissClickListener;
import app.handlers.ItemDetails;
import app.handlers.ItemSelectRefresher;
import app.handlers.PriceLookup;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("Range")
public class ItemSelectActivity extends Activity {
    public static final int NO_FILTER = 0;
    public BarposDatabase database;
    /**
     * Client code and special code come from the starting intent's extras and are passed to every
     * price lookup; they stay null when the extras are missing.
     */
    public String clientCode = null;
    public String clientSpeCode = null;
    /**
     * Group and special-code filters read by queryItems for each page.
     */
    public String groupCode = null;
    public String specodeGroup = null;
    /**
     * Paging state: offset grows by pageSize after each non-empty page, loading blocks the scroll
     * listener while a page is fetched, and exhausted stops scroll loads until search resets it.
     */
    public final int pageSize = 20;
    public int offset = 0;
    public boolean loading = false;
    public boolean exhausted = false;
    public final ArrayList<ItemDetails> items = new ArrayList<>();
    /**
     * Last search text; loadNextPage reuses it so later pages keep the same filter, and null means
     * no text filter.
     */
    public String query = null;
    public CardAdapter itemAdapter = null;
    /**
     * Spinner choice such as Açıklama or Kod, also restored from the DefaultPavoItemsSortName
     * setting; queryItems checks it for Barkod, Açıklama or neither.
     */
    public String sortField = null;

    /**
     * Builds the WHERE fragment for one page. With type 2, or a sortField containing Barkod, the
     * text is looked up as a barcode prefix; otherwise it is matched anywhere in NAME when
     * sortField contains Açıklama, else in CODE. Example: text ab'c with sortField Kod gives AND
     * ITEMS.CODE LIKE '%ab''c%'. Null or empty text gives an empty fragment, so only the group,
     * special-code and client filters apply.
     */
    public final ArrayList queryItems(String searchText, int f_type) {

        BarposDatabase db = BarposDatabase.getInstance(this);
        ArrayList<ItemDetails> items = new ArrayList<>();
        String query;
        if (f_type != 2 && (sortField == null || !sortField.contains("Barkod"))) {
            if (searchText != null && !searchText.isEmpty()) {
                // Single quotes are doubled so the text stays inside the SQL string literal.
                query = "AND ITEMS." + (sortField != null && sortField.contains("Açıklama") ? "NAME" : "CODE") + " LIKE '%" + searchText.replace("'", "''") + "%' ";
            } else {
                query = "";
            }
        } else if (searchText != null && !searchText.isEmpty()) {
            // The barcode prefix is resolved to one ITEMREF in UNITBARCODE, and the page is
            // limited to the item with that LOGICALREF.
            query = "AND ITEMS.LOGICALREF=".concat(String.valueOf(Integer.valueOf(db.queryInt("UNITBARCODE", "ITEMREF", StringHelper.concat("BARCODE LIKE '", searchText.replace("'", "''"), "%'"), null))));
        } else {
            query = "";
        }
        // The page is read at the current offset; callers advance offset themselves.
        return new PriceLookup(this).findPrices(query, groupCode, specodeGroup, clientCode, clientSpeCode, pageSize, offset);
    }

    
    public final void onBackPressed() {
        CardAdapter recyclerItemAdapter = this.itemAdapter;
        if (recyclerItemAdapter != null) {
            // A card still marked selected counts as an item not yet added, so leaving needs
            // confirmation; Hayır only closes the dialog and keeps this screen.
            boolean hasUnadded = false;
            ArrayList<ItemDetails> arrayList = recyclerItemAdapter.items;
            if (arrayList != null) {
                Iterator<ItemDetails> it = arrayList.iterator();
                while (it.hasNext()) {
                    if (it.next().selected) {
                        hasUnadded = true;
                        break;
                    }
                }
            }
            if (hasUnadded) {
                new AlertDialog.Builder(this).setTitle("Dikkat").setMessage("Eklenmemiş ürünler var. Çıkmak istiyor musunuz?").setPositiveButton("Evet", new DiscardAndExitDialogListener(this, 1)).setNegativeButton("Hayır", null).show();
                return;
            }
        }
        Intent intent = new Intent(this, FastActivity.class);
        intent.addFlags(603979776);
        startActivity(intent);
        finish();
    }

    
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_item_select);
        AppUtils.styleActionBar(getActionBar(), "");
        this.clientCode = getIntent().getStringExtra("CLIENTCODE");
        this.clientSpeCode = getIntent().getStringExtra("CLIENTSPECODE");
        this.database = BarposDatabase.getInstance(this);
        getWindow().setSoftInputMode(3);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.idCourseRV);
        ArrayList<ItemDetails> arrayList = this.items;
        // The adapter is built over this.items, the same list that search and loadNextPage fill.
        this.itemAdapter = new CardAdapter(this, arrayList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.itemAdapter);
        // The first page is loaded with query, groupCode and specodeGroup still null, so only the
        // client filters apply.
        loadNextPage();
        // Loads the next page once the list is scrolled near its end
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are handled.
                if (dy > 0) {
                    GridLayoutManager gridLayoutManager = layoutManager;
                    int childCount = gridLayoutManager.getChildCount();
                    int itemCount = gridLayoutManager.getItemCount();
                    int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
                    ItemSelectActivity itemSelectActivity = ItemSelectActivity.this;
                    // Loads when the last visible position reaches the item count. Example: 20
                    // items, first visible 14 and 6 children give 20 >= 20, so the next page
                    // loads; a first position of -1, returned when nothing is visible, is
                    // excluded.
                    if (!itemSelectActivity.loading && !itemSelectActivity.exhausted
                            && childCount + firstPosition >= itemCount && firstPosition >= 0) {
                        itemSelectActivity.loadNextPage();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        ArrayList<SpecodeItem> arrayList2 = new ArrayList<>();
        // Non-empty special codes with CODETYPE 4 and SPECODETYPE 0 fill the rvGroups list; its
        // taps go to a CallbackHandler of kind 2 bound to this activity.
        Cursor rawQuery = this.database.runRawQuery("SELECT LOGICALREF, SPECODE FROM SPECODES WHERE CODETYPE=4 AND SPECODETYPE=0 AND SPECODE<>''");
        if (rawQuery.moveToFirst()) {
            do {
                rawQuery.getInt(rawQuery.getColumnIndex("LOGICALREF"));
                arrayList2.add(new SpecodeItem(rawQuery.getString(rawQuery.getColumnIndex("SPECODE"))));
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.rvGroups);
        SpecodeAdapter adapter = new SpecodeAdapter(arrayList2);
        recyclerView2.setAdapter(adapter);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this, 0, false));
        adapter.listener = new CallbackHandler(2, this);

        // With no special codes, the top bar gets visibility 8 and the grid's top margin is set to
        // 0.
        if (arrayList2.size() == 0) {
            findViewById(R.id.topBar).setVisibility(8);
            RecyclerView recyclerView3 = findViewById(R.id.idCourseRV);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView3.getLayoutParams();
            marginLayoutParams.topMargin = 0;
            recyclerView3.setLayoutParams(marginLayoutParams);
        }
    }

    
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.itemsselect_menu, menu);
        MenuItem findItem = menu.findItem(R.id.idCourseSearch);
        View actionView2 = menu.findItem(R.id.idCourseFindType).getActionView();
        if (actionView2 instanceof Spinner) {
            Spinner spinner2 = (Spinner) actionView2;
            // Picking an entry sets sortField and saves it under DefaultPavoItemsSortName, so the
            // choice survives restarts; the saved value is selected again below.
            String[] strArr2 = {"Açıklama", "Kod"};
            String value = AppSettings.InstanceHolder.INSTANCE.getValue("DefaultPavoItemsSortName");
            ArrayAdapter<String> findAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.tvCust, strArr2);
            spinner2.setAdapter(findAdapter);
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                    String obj = adapterView.getItemAtPosition(i).toString();
                    ItemSelectActivity.this.sortField = obj;

                    AppSettings.InstanceHolder.INSTANCE.saveValue("DefaultPavoItemsSortName", ItemSelectActivity.this.sortField);
                }

                @Override
                public final void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            if (value != null) {
                spinner2.setSelection(findAdapter.getPosition(value));
            }
        }
        SearchView searchView2 = (SearchView) findItem.getActionView();
        searchView2.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public final boolean onQueryTextChange(String str) {
                // Typing alone does nothing; a search runs only on submit.
                return true;
            }

            @Override
            public final boolean onQueryTextSubmit(String str) {
                SearchView searchView = searchView2;
                if (searchView != null) {
                    // Type 1 is a text search unless sortField contains Barkod; afterwards the
                    // keyboard is hidden and the field is cleared and collapsed.
                    ItemSelectActivity.this.search(str, 1);
                    InputMethodManager inputMethodManager = (InputMethodManager) ItemSelectActivity.this.getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                    searchView.clearFocus();
                    searchView.setQuery("", false);
                    searchView.onActionViewCollapsed();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            switch (menuItem.getItemId()) {
                case R.id.btnItemSelectFilter:
                    // The filter dialog fills two spinners from getSpecCodesByType with (1, 1) and
                    // (0, 4); their selection listeners and the Uygula listener receive this
                    // activity, and Kapat only closes.
                    View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_itemselectfilter, (ViewGroup) null);
                    Spinner groupSpinner = (Spinner) inflate.findViewById(R.id.spitemselectfiltergroupcode);
                    Spinner specodeSpinner = (Spinner) inflate.findViewById(R.id.spitemselectfilterspecodecode);
                    ArrayAdapter specodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                            database.getSpecCodesByType((byte) 1, (byte) 1));
                    specodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    specodeSpinner.setAdapter(specodeAdapter);
                    specodeSpinner.setOnItemSelectedListener(new CashSpinnerListener(this));
                    ArrayAdapter groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                            database.getSpecCodesByType((byte) 0, (byte) 4));
                    groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    groupSpinner.setAdapter(groupAdapter);
                    groupSpinner.setOnItemSelectedListener(new CardSpinnerListener(this));
                    new AlertDialog.Builder(this).setTitle("Filitre Seçim").setView(inflate).setNegativeButton("Kapat", null).setPositiveButton("Uygula", new DismissClickListener(this)).create().show();
                    return true;
                case R.id.idCourseCamera:
                    // Request code 201; onActivityResult checks the result code for 201, not this
                    // request code, before reading BARCODE.
                    startActivityForResult(new Intent(this, CameraActivity.class), 201);
                    return true;
                case R.id.idCourseSearch:
                    return true;
            }
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Starts a new search: paging state and the list are reset, the first page is loaded on the
     * calling thread, and refresher mode 0 is posted. A non-empty page sets offset to pageSize; an
     * empty one marks the list exhausted at once.
     */
    public final void search(String text, int type) {
        offset = 0;
        exhausted = false;
        loading = false;
        query = text;
        items.clear();
        ArrayList queryResult = queryItems(text, type);
        if (!queryResult.isEmpty()) {
            items.addAll(queryResult);
            offset += pageSize;
        } else {
            exhausted = true;
        }
        runOnUiThread(new ItemSelectRefresher(this, 0));
    }

    /**
     * Appends the page at the current offset for the saved query, always as type 1. Example: after
     * a full first page offset is 20, and the next page moves it to 40; an empty page sets
     * exhausted and posts refresher mode 2. A page shorter than pageSize does not set exhausted,
     * so one more query runs on the next scroll and returns empty.
     */
    public final void loadNextPage() {
        loading = true;
        ArrayList queryResult = queryItems(query, 1);
        if (!queryResult.isEmpty()) {
            items.addAll(queryResult);
            runOnUiThread(new ItemSelectRefresher(this, 1));
            offset += pageSize;
        } else {
            exhausted = true;
            runOnUiThread(new ItemSelectRefresher(this, 2));
        }
        loading = false;
    }

    
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Type 2 forces the barcode lookup whatever sortField holds.
        if (i2 == 201) {
            String stringExtra = intent.getStringExtra("BARCODE");
            if (!stringExtra.isEmpty()) {
                search(intent.getStringExtra("BARCODE"), 2);
            }
        }
    }

    
    public final void onDestroy() {
        super.onDestroy();
    }

    
    public final void onResume() {
        super.onResume();
    }

    
    public final void onRestart() {
        super.onRestart();
    }

}
