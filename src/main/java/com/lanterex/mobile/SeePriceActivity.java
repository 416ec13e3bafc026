package com.lanterex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.CodeLabel;
import app.handlers.ClickActionListener;
import app.ui.AppUtils;
import app.ui.PriceToMaterialsListener;
import app.ui.SearchOnEnterListener;
import app.ui.ViewActionListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Price check ("Fiyat Gör"): an item is found by barcode or code, or picked from the catalogue,
 * and its sales price, stock and waiting sales orders are shown. From here the item's price list,
 * warehouse totals, waiting orders per customer, item card and shelf label are reached.
 */
public class SeePriceActivity extends Activity {
    public static final int DEFAULT_CODE = 0;
    public BarposDatabase database;
    public PriceInfo priceInfo;
    /** Prices are shown with VAT included while the "KDV Dahil" box is checked. */
    public boolean showIncVat;
    /** Warehouse numbers of the user ("1,2") when work value 51 limits stock to them, else null. */
    public String warehouses;

    /** Receives the server's JSON reply of a posted request; null means offline. */
    public interface ResultListener {
        void onResult(JSONObject response);
    }

    public interface ResultCallback extends ResultListener {
    }

    /** The item found by the last search and its sales price. */
    public static final class PriceInfo {
        public int itemRef;
        /** PRCLIST LOGICALREF of the price shown. */
        public int logicalRef;
        /** Unit line the price is given for. */
        public int unitRef;
        public double price;
        public Integer vatIncluded = 0;
        public Double vatRate = 0.0;
        public Integer currency = 0;
        public double multiplier = 1.0;
        /** 2 when the item was found by barcode, 1 by code. */
        public int searchMode;
        public String barcode = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_price);
        MyApplication.flagStore.setFlag(getClass().getName(), true);
        database = BarposDatabase.getInstance(this);
        AppUtils.styleActionBar(getActionBar(), "Fiyat Gör");

        if (database.getWorkValue(51).contains("EVET")) {
            HashMap rights = database.getUserRights(HomeActivity.currentSalesman.userId);
            if (rights.size() != 0) warehouses = rights.get("WHOUSES").toString();
        }

        final EditText search = findViewById(R.id.etSeePriceSearch);
        search.setOnKeyListener(new SearchOnEnterListener(this, search));
        findViewById(R.id.btnSeePriceSearch).setOnClickListener(view -> searchItem(search.getText().toString(), 2));
        final CheckBox incVat = findViewById(R.id.cbKdvDahil);
        incVat.setOnCheckedChangeListener((button, checked) -> {
            showIncVat = checked;
            showUnits();
        });
        ((Spinner) findViewById(R.id.spUnit)).setOnItemSelectedListener(new PriceItemSelectedListener(this));
        findViewById(R.id.btnSelectItem).setOnClickListener(new PriceToMaterialsListener(this));
        findViewById(R.id.btnPrices).setOnClickListener(new PriceDialogClickListener(this));
        findViewById(R.id.btnWarehouses).setOnClickListener(new WarehouseTotalsClickListener(this));
        findViewById(R.id.btnWaitingOrders).setOnClickListener(new ClickActionListener(this, 5));
        findViewById(R.id.btnItemInfo).setOnClickListener(new ItemInfoClickListener(this));
        findViewById(R.id.btnPrintLabel).setOnClickListener(new ViewActionListener(7, this));
        findViewById(R.id.btnPreparePrint).setOnClickListener(new PriceUpdateClickListener(this));
    }

    /**
     * Looks the text up as a barcode (mode 2, falling back to the item code) or as an item code
     * (mode 1), then shows the item's price, stock and waiting orders.
     */
    public final void searchItem(String text, int mode) {
        priceInfo = null;
        ((TextView) findViewById(R.id.tvSeePriceName)).setText("");
        ((TextView) findViewById(R.id.tvPrice)).setText("");
        ((TextView) findViewById(R.id.tvStock)).setText("");
        ((TextView) findViewById(R.id.tvBekleyenToplamSatisSiparis)).setText("");
        text = text.trim();
        if (text.isEmpty()) return;

        PriceInfo info = new PriceInfo();
        info.searchMode = mode;
        if (mode == 2) {
            Cursor cursor = database.findUnitBarcode(text);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    info.itemRef = cursor.getInt(0);
                    info.unitRef = cursor.getInt(1);
                    info.barcode = text;
                }
                cursor.close();
            }
        }
        if (info.itemRef == 0) {
            info.searchMode = 1;
            info.itemRef = database.queryInt("ITEMS", "LOGICALREF", "CODE=?", new String[]{text});
        }
        if (info.itemRef == 0) {
            AppUtils.showToast(this, "Malzeme bulunamadı");
            return;
        }

        String item = String.valueOf(info.itemRef);
        HashMap<String, String> price = database.getPricex(info.itemRef, null, 2, 0, "", "", "",
                database.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", 1, null, " ORDER BY PRIORITY DESC");
        if (price != null) {
            info.logicalRef = Integer.parseInt(price.get("LOGICALREF"));
            info.price = Double.parseDouble(price.get("PRICE"));
            info.vatIncluded = Integer.valueOf(price.get("INCVAT"));
            info.currency = Integer.valueOf(price.get("CURRENCY"));
            if (info.unitRef == 0) info.unitRef = Integer.parseInt(price.get("UOMREF"));
        }
        info.vatRate = database.queryDouble("ITEMS", "VAT", "LOGICALREF=?", new String[]{item});
        priceInfo = info;
        ((TextView) findViewById(R.id.tvSeePriceName)).setText(database.queryString("ITEMS", "CODE", "LOGICALREF=?", new String[]{item})
                + " " + database.queryString("ITEMS", "NAME", "LOGICALREF=?", new String[]{item}));
        showUnits();

        String db = database.getDbName();
        JsonFetchTask stock = new JsonFetchTask(this, "SELECT ISNULL(SUM(GNTOTST.ONHAND),0) ONHAND FROM " + db
                + ".dbo.LV_FFF_DD_GNTOTST GNTOTST WITH (NOLOCK) WHERE GNTOTST.STOCKREF=" + item
                + (warehouses != null ? " AND GNTOTST.INVENNO IN (" + warehouses + ")" : " AND GNTOTST.INVENNO=-1"),
                "TEMP_GNTOTST", false);
        stock.listener = new StockLevelListener(this);
        stock.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        JsonFetchTask waiting = new JsonFetchTask(this, "SELECT ISNULL(SUM(OTRNS.amount - OTRNS.shIppedamount),0) AMOUNT FROM " + db
                + ".dbo.LG_FFF_DD_ORFLINE OTRNS WITH (NOLOCK) WHERE OTRNS.STOCKREF=" + item
                + " AND (NOT OTRNS.amount <= OTRNS.shIppedamount) AND (OTRNS.STATUS=4) AND (OTRNS.CLOSED=0)"
                + " AND (OTRNS.trcode=1) AND (OTRNS.WITHPAYTRANS = 0)", "TEMP_WAITORFICHEAMOUNT", false);
        waiting.listener = new WaitingOrderTotalCallback(this);
        waiting.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Fills the unit spinner with the item's unit set; selecting the price's unit shows the price. */
    public final void showUnits() {
        if (priceInfo == null) return;
        CodeLabel[] units = database.getUnitSets(database.queryInt("ITEMS", "UNITSETREF", "LOGICALREF=?",
                new String[]{String.valueOf(priceInfo.itemRef)}));
        Spinner spinner = findViewById(R.id.spUnit);
        ArrayAdapter<CodeLabel> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        for (int i = 0; i < units.length; i++) {
            if (units[i].code == priceInfo.unitRef) spinner.setSelection(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The catalogue returns the picked item's code.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra("clcard_definition_");
            ((EditText) findViewById(R.id.etSeePriceSearch)).setText(code);
            if (code != null) searchItem(code, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.flagStore.setFlag(getClass().getName(), false);
    }
}
