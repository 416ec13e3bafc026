/*
 * Collects set items for a chosen warehouse, either by scanning barcodes or by picking items on
 * another screen, and saves the list as a stock document. Scans and picks both go through
 * addScannedItem, which looks the item up. It then either appends a new ClientRecord to entries
 * or, for long packet codes, attaches the scanned module to an existing record of the same item;
 * RowAdapter shows entries with their module counts. The row context menu acts on
 * selectedPosition, which the item click listener sets just before opening it. The save menu
 * action checks the warehouse and variants, builds a DocumentPoster ledger with one line per
 * record, queues it with addTransfer, writes the JSON from buildSetJson and finishes.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.CollectionFilter;

import app.core.AesCipher;
import app.core.ClientRecord;
import app.core.CodeLabel;
import app.core.RowRef;

import app.handlers.DiscardAndExitDialogListener;
import app.handlers.FilterPredicate;

import app.ledger.DbHolder;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Row;

import app.ui.AppUtils;
import app.ui.DismissDialogListener;
import app.ui.DismissListener;
import app.ui.EqualityPredicate;
import app.ui.DuplicateScanPredicate;
import app.ui.RecordMatcher;
import app.ui.ReportUtils;
import app.ui.KelebekVariantSelectListener;
import app.ui.ViewActionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.ledger.Records;

/**
 * Every handler shares the fields below; entries is the list that itemAdapter wraps, so each
 * change to entries is followed by notifyDataSetChanged to show it.
 */
public class KelebekActivity extends Activity {
    // DEĞİŞKENLER             
    public static final int NO_VALUE = 0;
    public Menu menu;  
    public ListView itemsList;
    public EditText barcodeEntry = null;
    public RowAdapter itemAdapter;
    /**
     * Stays -1 until a row is clicked; the context menu handlers index entries and itemAdapter
     * with this value, not with the menu info.
     */
    public Integer selectedPosition = -1;
    public ArrayList<ClientRecord> entries = new ArrayList<>();
    public BarposDatabase database;  
    /**
     * null before the spinner reports any selection and 0 while the placeholder entry is chosen;
     * the save action rejects both.
     */
    public Integer sourceWarehouseRef = null;      
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kelebek);
        database = BarposDatabase.getInstance(this);
        AppUtils.styleActionBar(getActionBar(), "Ambar Sayım");
        // Marks this activity as open in the shared flag store under its class name; onDestroy
        // clears the same flag.
        com.lanterex.mobile.MyApplication.flagStore.setFlag(getClass().getName(), true);

        itemsList = (ListView) findViewById(R.id.Itemslist);
        // The adapter is built over the entries list itself, so records added or removed later
        // appear once notifyDataSetChanged is called.
        itemAdapter = new RowAdapter(entries, getApplicationContext());
        itemsList.setAdapter(itemAdapter);

        TextView tvMessage = (TextView) findViewById(R.id.tvMessages);
        // The message line starts hidden and empty; showMessage makes it visible with the text.
        tvMessage.setVisibility(View.GONE); tvMessage.setText("");           
        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Saves the clicked row before opening the menu, because onContextItemSelected
                // reads the position from this field.
                selectedPosition = itemsList.getPositionForView(view);
                openContextMenu(view);
            }
        });
        registerForContextMenu(itemsList);

        final Spinner ddlSource = (Spinner)findViewById(R.id.spSource);
        // Array is one longer than the warehouse list so index 0 can hold the placeholder; with 2
        // warehouses the array has 3 slots.
        CodeLabel[] toItems = new CodeLabel[(database.getWarehouseList(3, HomeActivity.currentSalesman.userId)).length + 1];

        toItems[0] = new CodeLabel(0, "Ambar Seç");
        int counter = 0;
        CodeLabel[] toItemsx = database.getWarehouseList(3, HomeActivity.currentSalesman.userId);
        // Pre-increment fills slots from 1 upward, leaving slot 0 for the placeholder, e.g.
        // warehouses go to indexes 1 and 2.
        for (CodeLabel ci2 : toItemsx) { toItems[++counter] = ci2; }

        ArrayAdapter<CodeLabel> spinnerArrayAdapterTo = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_spinner_item, toItems);
        spinnerArrayAdapterTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
        ddlSource.setAdapter(spinnerArrayAdapterTo); 
        ddlSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> av, View v, int i, long i1) {                
                CodeLabel ci = (CodeLabel) av.getAdapter().getItem(i);
                // The chosen entry's code becomes the source warehouse; the placeholder sets it to
                // 0, which the save action treats as no selection.
                sourceWarehouseRef = ci.code;
                // Greys out the shown text while the placeholder is selected.
                if (sourceWarehouseRef == 0) { ((TextView) v).setTextColor(Color.GRAY); }                
            }   
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });              
        
        findViewById(R.id.btnItems).setOnClickListener(new View.OnClickListener() {        
            @Override
            public void onClick(final View v) {                
                // Opens the item picker with request code 1; onActivityResult reads the picked
                // item ref for that code and adds it as a type 2 entry.
                Intent intent = new Intent(getApplicationContext(), MaterialsActivity.class);
                    intent.putExtra("SelectFor", true);
                    intent.putExtra("",""); 
                    // The expression evaluates to -1 (0 - 0 - 1).
                    intent.putExtra("FicheReference", NO_VALUE - NO_VALUE - 1);                        
                    intent.putExtra("DOC", "");
                KelebekActivity.this.startActivityForResult(intent, 1);
            }
        });
        
        barcodeEntry = (EditText) findViewById(R.id.etBarcodeEntry);
        barcodeEntry.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                // Reacts only on key down of Enter or D-pad center, so one press adds the barcode
                // once and not again on key up.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (barcodeEntry.getText().toString().length() != 0) {
                        // Type 1 sends the text down the barcode lookup path of addScannedItem;
                        // the field is cleared afterwards for the next scan.
                        addScannedItem(barcodeEntry.getText().toString(), NO_VALUE+1);
                        barcodeEntry.setText("");
                    }
                    // The key is consumed even when the field is empty, so Enter does nothing else
                    // there.
                    return true;
                }
                return false;
            }
        });
        barcodeEntry.setOnClickListener(new View.OnClickListener() {    
            @Override
            public void onClick(View v) {
                final View activityRootView = (FrameLayout) findViewById(R.id.activity_kelebek_framelayout);
                final Rect r = new Rect(); activityRootView.getWindowVisibleDisplayFrame(r);
                // Height hidden below the visible frame, taken as the keyboard height; e.g. root
                // 2000 px with visible bottom at 1100 gives 900, above the 300 px limit, so the
                // keyboard is hidden.
                final int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
                // Keyboard is taken as shown when it covers more than 15% of the screen
                if (heightDiff > 0.15 * activityRootView.getRootView().getHeight()) {
                    if (getCurrentFocus() != null) {                            
                        InputMethodManager imm = (InputMethodManager) KelebekActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } else {
                    InputMethodManager imm1 = (InputMethodManager) KelebekActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // With no keyboard detected, the root view takes focus and the keyboard is
                    // asked to show for it.
                    activityRootView.requestFocus();
                    imm1.showSoftInput(activityRootView, 0);                            
                }
            }
        });  
        tvMessage = (TextView) findViewById(R.id.tvMessages);
        // Taps on the message line are handed to ViewActionListener with the message view.
        tvMessage.setOnClickListener(new ViewActionListener(NO_VALUE + 3, tvMessage));
    }
   @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the inflated menu in the menu field.
        this.menu = menu;
        MenuInflater m = this.getMenuInflater();
        m.inflate(R.menu.kelebek_menu, menu);   
        return true;	
    }
    
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: this.onBackPressed(); return true;    
            case R.id.docKelebekSave:
                // Nothing is saved while the list is empty; false tells the system the item was
                // not handled.
                if (itemAdapter.getCount() == 0) { return false; }
                if (sourceWarehouseRef == null) { showMessage("Ambar Seçilmemiş!"); return false; }
                if (sourceWarehouseRef == 0) { showMessage("Ambar Seçilmemiş!"); return false; }
                // Collects, for each record that has a packet count, the module numbers that have
                // no scanned row, to be written into that item's line note.
                ArrayList<HashMap<String, Object>> packetList = new ArrayList<>();                                        
                for (ClientRecord risi : entries) {
                    String mt = "";                    
                    if (risi.packetCount != null) {                    
                        for (int i = 1; i <= risi.packetCount; i++) {                    
                            // Tries each module number 1..packetCount against the record's rows
                            // and appends the numbers with no match, e.g. 4 modules with 2 and 4
                            // scanned gives "1,3,".
                            RowRef asg = (RowRef) CollectionFilter.findFirst(risi.rows,
                                new EqualityPredicate(i, 1));
                            if (asg == null) mt += i + ",";                        
                        }                        
                    }
                    
                    if (!mt.isEmpty()) {                    
                        HashMap<String,Object> oMap = new HashMap<>();
                        oMap.put("ItemRef", risi.itemRef);
                        // Cuts off the trailing comma (char code 44), turning "1,3," into "1,3".
                        oMap.put("PacketNumbers", mt.substring(0, mt.lastIndexOf(44)) );                                
                        packetList.add(oMap);                    
                    }
                }                
                String variantMSG = null;
                for (int i = 0; i < itemAdapter.getCount(); i++) {
                    // Reads the item's CANCONFIGURE flag; value 1 means the item needs a variant.
                    Boolean bl = (database.queryInt("ITEMS", "CANCONFIGURE",
                        "LOGICALREF=?", new String[]{String.valueOf(((ClientRecord)itemAdapter.getItem(i)).itemRef)}) == 1);
                    // The first item that needs a variant but has none (null or 0) stops the save
                    // with a message that names it and gives its zero-based row index.
                    if ((bl) && ((((ClientRecord)itemAdapter.getItem(i)).variantRef == null || ((ClientRecord)itemAdapter.getItem(i)).variantRef == 0))) {
                        variantMSG = "Variant seçili değil!\r\n" + ((ClientRecord)itemAdapter.getItem(i)).name + "\r\nSatır No : " + String.valueOf(i);
                        break;  
                    }
                }                
                if (variantMSG != null) { showMessage(variantMSG); return false; }
                
                // Prepares the database holder and marks it ready before the DocumentPoster is
                // built.
                new DbHolder(this);
                DbHolder.initialized = true;
                DocumentPoster objForFicheKaydet = new DocumentPoster(NO_VALUE+5);
                objForFicheKaydet.addLines();
                Row obj0 = objForFicheKaydet.ledger;
                // The transaction code works out to 61 (0 + 56 + 5).
                obj0.getField("TRCODE").setValue(NO_VALUE+56+5);
                obj0.getField("CLIENTREF").setValue(-NO_VALUE);                    
                // The document date is today in yyyy-MM-dd form and the GUID is a new upper-case
                // random UUID.
                obj0.getField("DATE_").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                obj0.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
                obj0.getField("SALESMANREF").setValue(-NO_VALUE);
                obj0.getField("CYPHCODE").setValue("");                            
                // The warehouse number and its division number both come from the L_CAPIWHOUSE row
                // of the chosen warehouse and go into SOURCEINDEX and BRANCH.
                Short toIndex = database.queryShort("L_CAPIWHOUSE", "NR", "LOGICALREF=?", new String[]{String.valueOf(sourceWarehouseRef)});
                obj0.getField("SOURCEINDEX").setValue((int)toIndex);
                toIndex = database.queryShort("L_CAPIWHOUSE", "DIVISNR", "LOGICALREF=?", new String[]{String.valueOf(sourceWarehouseRef)});
                obj0.getField("BRANCH").setValue((int)toIndex);
                                                    
                // One stock line is added to this line set per adapter record below.
                DocumentLines rowsets = (DocumentLines) obj0.getField("STLINE").getLines();                
                // Each pass inserts a row and fills it from the record; PRICE goes through
                // getRow(rows.length-1), the last and newly inserted row.
                for (int i = 0; i < itemAdapter.getCount(); i++) {						
                    ((DocumentLines)rowsets).insertRow(null);
                    (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"STOCKREF")).setValue(((ClientRecord)itemAdapter.getItem(i)).itemRef);                        
                    // Looks up the item's price; a null map leaves the price at 0.0, otherwise the
                    // PRICE text is parsed and rounded with ReportUtils.roundTo to 2.
                    HashMap<String, String> fiyatMap = database.getPricex(
                    ((ClientRecord)itemAdapter.getItem(i)).itemRef, null, 2, 0, "",
                        database.getWorkValue(27), "", database.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null);
                    Double itemPrice = 0.0; if (fiyatMap != null) {itemPrice = Double.parseDouble(fiyatMap.get("PRICE"));}
                    itemPrice = ReportUtils.roundTo(itemPrice, (NO_VALUE+2));
                    (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"AMOUNT")).setValue(1.0);
                    ((DocumentLines)rowsets).getRow(((DocumentLines)rowsets).rows.length-1).getField("PRICE").setValue(itemPrice);
                    (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"TOTAL")).setValue(itemPrice*1);   
                    (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"VAT")).setValue(((ClientRecord)itemAdapter.getItem(i)).sellVat);
                    (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"USREF")).setValue(((ClientRecord)itemAdapter.getItem(i)).unitSetRef);
                    (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"UOMREF")).setValue(((ClientRecord)itemAdapter.getItem(i)).unitLineRef);                                                                
                    (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"UINFO1")).setValue(((ClientRecord)itemAdapter.getItem(i)).info1);
                    (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"UINFO2")).setValue(((ClientRecord)itemAdapter.getItem(i)).info2);
                    (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"VARIANTREF")).setValue(((ClientRecord)itemAdapter.getItem(i)).variantRef);
                    // If the item has missing modules collected above, its line note lists their
                    // numbers.
                    for (final HashMap<String,Object> packetRow: packetList) {                            
                        if (packetRow.get("ItemRef") == ((ClientRecord)itemAdapter.getItem(i)).itemRef) {                                
                            (Records.fieldAt(((DocumentLines)rowsets).rows.length, 1, (DocumentLines)rowsets,"LINEEXP")).setValue("Eksik Modul Numaraları :" + packetRow.get("PacketNumbers").toString());                                
                        }
                    }
                }                    
                // Saves the document; its new LOGICALREF is read from the ledger before reset() is
                // called on the poster.
                objForFicheKaydet.save();                                                
                int logicRef = obj0.getField("LOGICALREF").getIntValue();
                objForFicheKaydet.reset();               
                // A LOGICALREF of -1 means the save failed, and the poster's error message is
                // shown while the screen stays open.
                if (logicRef == -1) {
                    showMessage("Hata " + objForFicheKaydet.errorMessage);
                } else {
                    // Queues the saved STFICHE record for transfer, with 0 when the send mode is 1
                    // and -1 otherwise.
                    database.addTransfer(logicRef, "STFICHE", 
                                                (database.getSendMode() == 1 ? 0 : -1));
                    showMessage("Kayıt Tamam");
                    // Makes sure the temp folder exists and removes any old KELEBEK.JSON from it.
                    final File tempdir = new File(com.lanterex.mobile.MyApplication.downloadDir + "/Barpos/", "Temps");
                    tempdir.mkdirs();                     
                    File file = new File(tempdir, "KELEBEK.JSON"); file.delete();
                    
                    String dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());                
                    // The JSON file name joins today's date and a new UUID, so each save writes
                    // its own file.
                    String JSON_NAME = dateString + "_" + UUID.randomUUID().toString().toUpperCase() +".JSON";
                    // A failed write is only printed; the activity still finishes.
                    try { ReportUtils.writeTextFile("Kelebek",  JSON_NAME, buildSetJson(), false); 
                    } catch (Exception ex) { ex.printStackTrace();}
                    finish();
                }                
                return true;            
            // Other menu items go to the default handling.
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Three fixed entries: id 1 removes the row, id 2 picks a variant, id 3 lists missing
        // modules.
        super.onCreateContextMenu(menu, v, menuInfo);                                    
        menu.setHeaderTitle("");
        menu.add(0, 1, 0, "");   
        menu.add(0, 2, 0, "Variant Seç"); 
        menu.add(0, 3, 0, "Modul Kontrol"); 
    }
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // Removes the record at selectedPosition; a failed lookup shows a message and skips the
        // renumbering.
        if (item.getItemId() == 1) {                        
            boolean status = true;            
            try {
                ClientRecord selectedItem = (ClientRecord)entries.get(selectedPosition);
                entries.remove(selectedItem);                
            } catch (Exception ex) { 
                showMessage("Silmede Hata oluştu"); 
                status = false; }
             
            if (status) {
            // Renumber the remaining records and their scanned modules
            try {
                // Renumbers the remaining records 1..n in order and points their selected rows at
                // the new number, e.g. removing record 2 of 3 turns record 3 into 2.
                for (int i = 0; i < entries.size(); i++) {
                    ClientRecord ev = entries.get(i);
                    int res = i + 1;
                    if (ev != null) {                    
                        for (Object asg: CollectionFilter.filter(ev.rows,
                            new FilterPredicate(7))) {
                            ((RowRef) asg).ref = res;
                        }
                    }
                    ev.number = (res);                 
                }
            } catch (Exception ex){}
            }
            // Refreshes the list even when the removal failed.
            itemAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == NO_VALUE+2) {            
            // Only items whose CANCONFIGURE flag is 1 get the variant dialog; others get a
            // message.
            Boolean canConfig = (database.queryInt("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[]{String.valueOf(((ClientRecord)itemAdapter.getItem(selectedPosition)).itemRef)}) == 1);                
            if (canConfig) {
                Integer itemRef = ((ClientRecord)entries.get(selectedPosition)).itemRef;
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
                builderSingle.setTitle("Varyant Seçiniz:-");
                // Variants of the item fill a single-choice list; KelebekVariantSelectListener
                // gets the same array to handle the pick.
                CodeLabel[] items2 = database.getVariants(itemRef);
                final ArrayAdapter<CodeLabel> arrayAdapter2 = new ArrayAdapter<CodeLabel>(this,
                    android.R.layout.simple_list_item_single_choice, items2);
                builderSingle.setNegativeButton("Kapat", new DismissListener());
                // Starts at -1 (nothing checked) and counts up through the variants until one
                // matches the record's variantRef, e.g. a match at the second variant leaves 1.
                int selectedVariant = -1;
                if (((ClientRecord)entries.get(selectedPosition)).variantRef != null) {
                    for (CodeLabel p2 : items2) {
                    selectedVariant++;
                        if (((ClientRecord)entries.get(selectedPosition)).variantRef.equals(p2.code)) {
                            break;
                        }
                    }                    
                }
                builderSingle.setSingleChoiceItems(arrayAdapter2, selectedVariant, new KelebekVariantSelectListener(this, items2));
                builderSingle.show();
            } else {
                showMessage("Ürün Variantlı değil!");
            }
        } else if (item.getItemId() == NO_VALUE+3) {
            // Builds a dialog for the selected record that lists each module number with no
            // scanned row.
            final ClientRecord crx = (ClientRecord)entries.get(selectedPosition);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            LinearLayout lay = new LinearLayout(this);
            lay.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lay.setLayoutParams(par);
            lay.setGravity(Gravity.CLIP_VERTICAL);
            lay.setPadding(2, 2, 2, 2);
            lay.setWeightSum(1);

            TextView title = new TextView(this);
            title.setText("Eksik Modüller");
            title.setPadding(40, 40, 40, 40);
            title.setGravity(Gravity.CENTER);

            TextView msg = new TextView(this);
            msg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	    LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
            // Text starts with the packet count, then one line per module number in 1..packetCount
            // that has no matching row.
            String ast = "Toplam Modul Sayısı [ " + crx.packetCount + "";
            if (crx.packetCount != null) {
                for (int i = 1; i <= crx.packetCount; i++) {
                    RowRef asg = (RowRef) CollectionFilter.findFirst(crx.rows,
                    new EqualityPredicate(i, 2));
                    if (asg != null) {}
                    else {
                        ast  += (i) + " No.Lu Modül Okutulmamış \r\n";
                    }
                }
            }
            msg.setText(ast);
  
            lay.addView(msg);
            alertDialog.setView(lay);

            alertDialog.setCustomTitle(title);
            // The dialog can only be closed with its button.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Kapat", new DismissDialogListener());
            AlertDialog alert = alertDialog.create();
            alert.show();  
        }
        // Every branch returns false.
        return false;            
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Empties and drops the records list, then clears the adapter, and finally resets the open
        // flag set in onCreate.
        if (entries != null) {
            entries.clear();
            entries = null;
        }
        if (itemAdapter != null) {
            itemAdapter.clear();
        }
        com.lanterex.mobile.MyApplication.flagStore.setFlag(getClass().getName(), false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no current salesman code the user is sent back to the home screen.
        String userName = HomeActivity.currentSalesman.code;
        if (userName == null || userName.isEmpty()) {
            AppUtils.goHome(this);
        }
    }

    /**
     * Adds one scan: type 1 treats i as a barcode, type 2 as an item ref from the picker; packet
     * codes attach modules to records, other items add a new record.
     */
    public final void addScannedItem(Object i, int type) {
        // values is the count passed to each new ClientRecord and is always 1 here.
        Integer u_ref = null; Integer v_ref = null; Integer values = 1;
        Integer itemref = null;
        Integer us_ref = null; String packetSerial = null;
        if (type == 0) { throw null; }
        if (type == 1 && String.valueOf(i).length() != 0)  {
                String barcode = String.valueOf(i);
                if (i.equals("1")) {barcode = "";}
                if (i.equals("2")) {barcode = "";}
                if (i.equals("33")) {barcode = "";}
                if (i.equals("32")) {barcode = "";}
                if (i.equals("31")) {barcode = "";}
                if (i.equals("4")) {barcode = "";}
                if (i.equals("5")) {barcode = "";}
        
            // Long codes starting with 012 or 010 carry a packet serial; the item barcode is cut out of it
            if (barcode.length() > 90) {                
                if (barcode.startsWith("012") || barcode.startsWith("010")) {
                    packetSerial = barcode;
                    barcode = ReportUtils.safeSubstring(barcode, 3, 13);                        
                }
            }
            
            try {
                // The first unit barcode row gives item, unit line and variant refs; any exception
                // leaves itemref null.
                Cursor unitBarcodes = database.findUnitBarcode(barcode);
                if (unitBarcodes.moveToFirst()) {
                    itemref = unitBarcodes.getInt(unitBarcodes.getColumnIndex(
                    "ITEMREF"));                    
                    u_ref = unitBarcodes.getInt(unitBarcodes.getColumnIndex(
                    "UNITLINEREF"));
                    v_ref = unitBarcodes.getInt(unitBarcodes.getColumnIndex(
                    "VARIANTREF"));
                }
                unitBarcodes.close();
            } catch(Exception ee){}            
            // An unknown barcode plays the default notification sound and shows a message; with
            // itemref null no record is added.
            if (itemref == null) {
                try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();  } catch (Exception e) {
                e.printStackTrace(); }
                showMessage("Barkod kayıtlı değil !");
            }
        } else if (type == 2)  {            
            if (String.valueOf(i).length() != 0) {
                // A picked item gets its unit set from ITEMS and the LINENR 1 line of that unit
                // set as its unit; no variant is set.
                itemref = Integer.valueOf(String.valueOf(i));
                us_ref = database.queryInt("ITEMS", "UNITSETREF", 
                "LOGICALREF=?", new String[]{String.valueOf(itemref)});
                u_ref = database.queryInt("UNITSETL", "LOGICALREF", 
                "UNITSETREF=? AND LINENR=1", new String[]{String.valueOf(us_ref)});
            }            
        }
        if (packetSerial != null && itemref != null) {
            try{
                String packetNumber = ReportUtils.safeSubstring(packetSerial, 18, 16);
            	// Packet count and module number are read from tags 91 and 92 of the code; a
            	// missing tag gives an empty string, which parseInt rejects, so the catch below
            	// shows an error message.
            	Integer packetCount = Integer.parseInt(FieldExtractor.extractTagValue(packetSerial, "91"));
            	Integer packetNumberField = Integer.parseInt(FieldExtractor.extractTagValue(packetSerial, "92"));
                // A module serial already in any record is refused with a message and nothing is
                // added.
                boolean _asg = CollectionFilter.findFirst(entries,
                new DuplicateScanPredicate(1, packetNumber)) != null ? Boolean.TRUE : Boolean.FALSE;
                int goTo = NO_VALUE;
                if (!_asg) {
                    // Tries the records of the same item in order and puts the module into the
                    // first one that does not yet hold this module number.
                    Iterator matchIterator = CollectionFilter.filter(entries, new RecordMatcher(NO_VALUE, itemref)).iterator();
                    boolean _break = false, _bv = false;
                    while (matchIterator.hasNext()) {
                        ClientRecord c = (ClientRecord) matchIterator.next();
                        _bv = CollectionFilter.findFirst(c.rows,
                        new EqualityPredicate(packetNumberField, 1)) != null ? Boolean.TRUE : Boolean.FALSE;
                        // This record already has the module, so the next record of the item is
                        // tried.
                        if (_bv) { _break = true; continue; }                        
                        else {
                            c.scannedCount = c.scannedCount.intValue() + 1;                        
                            RowRef asg = new RowRef(c.number, packetNumber, packetNumberField);
                            c.rows.add(asg);
                            _break = true;
                            goTo = c.number;
                            break;
                        }
                    }
                    // A new record is made when the item has no record yet or every record already
                    // has this module; e.g. a second module 2 of an item starts record 2, while a
                    // later module 3 joins record 1.
                    if (!_break || _bv) {                    
                        AesCipher triplet = loadItemInfo(itemref, u_ref);                        
                        // The new record's number is its 1-based position at the end of the list.
                        Integer numb = entries.size() + 1;                        
    
                        ClientRecord entry = new ClientRecord(
                                numb,
                                itemref,
                                (String) triplet.keyText,
                                (String) triplet.ivText,
                                (Integer) triplet.ivSpec,
                                u_ref,                             
                                (Double) triplet.keySpec,
                                (Double) ((HashMap<String,Double>)triplet.cipher).get("CONVFACT1"),
                                (Double) ((HashMap<String,Double>)triplet.cipher).get("CONVFACT2"),
                                values, packetCount, v_ref);
                        RowRef ra = new RowRef(numb, packetNumber, packetNumberField);
                        entry.rows.add(ra);
                        goTo = entry.number;
                        entries.add(entry);
                    }
                } else {
                    showMessage("Aynı seri nolu modül daha önce eklenmiş!");
                }
                itemAdapter.notifyDataSetChanged();
                // Scrolls to the record that got the module; record numbers are 1-based and list
                // positions 0-based.
                itemsList.setSelection(goTo-1);
            } catch(Exception ex) {
                showMessage("Kelebek Kare Kod sorunlu!");
            }
        } else if (itemref != null) {            
            // Items without a packet code always get a new record with no packet count, so
            // repeated scans of one barcode make separate rows.
            AesCipher triplet = loadItemInfo(itemref, u_ref);
                ClientRecord entry = new ClientRecord(
                        (entries.size() + 1),
                        itemref,
                        (String) triplet.keyText,
                        (String) triplet.ivText,
                        (Integer) triplet.ivSpec,
                        u_ref,                            
                        (Double) triplet.keySpec,
                        (Double) ((HashMap<String,Double>)triplet.cipher).get("CONVFACT1"),
                        (Double) ((HashMap<String,Double>)triplet.cipher).get("CONVFACT2"),                            
                        values, null, v_ref);
            entries.add(entry);
            itemAdapter.notifyDataSetChanged();
            itemsList.setSelection(entry.number-1);
        }
    }
    
    /**
     * Reads the item's code, name, unit set and selling VAT, plus the unit conversion map, into
     * one AesCipher object used as a holder.
     */
    public final AesCipher loadItemInfo(Integer itemref, Integer u_ref) {
        AesCipher a;
        try {
            // Mode 1 only sets empty fields; it builds no cipher, so nothing is thrown here.
            a = new AesCipher(1);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // The item ref is written straight into the WHERE clause; with no matching row the text
        // and number fields stay as the constructor left them.
        Cursor cursor = database.runRawQuery(
                "SELECT LOGICALREF, CODE, NAME, UNITSETREF, VAT, SELLVAT, SELLPRVAT, SELLPRVAT, RETURNPRVAT FROM " + "ITEMS" + " WHERE LOGICALREF=" + String.valueOf(itemref));
        if (cursor.moveToFirst()) {
            a.keyText = (cursor.getString(cursor.getColumnIndex(
                    "CODE")));
            a.ivText = cursor.getString(cursor.getColumnIndex(
                "NAME"));
            a.ivSpec = cursor.getInt(cursor.getColumnIndex(
                    "UNITSETREF"));                                
            a.keySpec = ReportUtils.getDouble(cursor,
                "SELLVAT");
        }
        cursor.close();
        // addScannedItem reads CONVFACT1 and CONVFACT2 from this map.
        a.cipher = database.getItemUnitConversion(itemref, u_ref);
        return a;
    }
    
    public final void showMessage(final String msg) {
        // Each message replaces the previous text in the single message line and makes it visible.
        TextView tv = (TextView) findViewById(R.id.tvMessages);
        tv.setVisibility(View.VISIBLE);
        tv.setText(msg);
    }
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 (the item picker) with RESULT_OK adds an item; a cancelled pick
        // changes nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                addScannedItem(
                    Integer.valueOf((String)data.getStringExtra("clcard_logicalref_")), NO_VALUE+2); 
            }
        }
    }  

    /**
     * Builds the JSON saved after a successful save: a header plus a SET array with one object per
     * record and its MODULE array.
     */
    public final String buildSetJson() {
        JSONObject json_ = new JSONObject();
        JSONArray menu = new JSONArray();        
        
        try {
        json_.put("DATE_", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        json_.put("EXPLAIN", "Kelebek Set ve Modüller");
        json_.put("AUTHOR", "EXAMPLECO (c)");
        
        for (ClientRecord ent : entries) {            
            JSONObject json = new JSONObject();
            json.put("", ent.number);
            json.put("itemCode", ent.code);
            json.put("itemName", ent.name);
            json.put("unitsetf", ent.unitSetRef);
            json.put("unitlineref", ent.unitLineRef);
            json.put("sellvat", ent.sellVat);
            json.put("uinfo1", ent.info1);
            json.put("uinfo2", ent.info2);
            json.put("ItemRef", ent.itemRef);        
            json.put("PacketCount", ent.packetCount);
            json.put("Variantref", ent.variantRef);
            
            JSONArray modules = new JSONArray();            
            // Records with a packet count list one module object per module number 1..packetCount;
            // others get an empty array.
            if (ent.packetCount != null) {
                for (int i = 1; i <= ent.packetCount; i++) {
                    JSONObject module = new JSONObject();
                    RowRef asg = (RowRef) CollectionFilter.findFirst(ent.rows, new EqualityPredicate(i, 0));
                    Integer masterId = 0;
                    // A scanned module gives its serial, module number and owning record ref; a
                    // missing one gets an empty serial, its number i and this record's number.
                    if (asg != null) { 
                        module.put("SerialNumber",asg.text); 
                        module.put("PacketNumber",asg.group);
                        masterId = asg.ref;
                    } else {
                        module.put("SerialNumber",""); 
                        module.put("PacketNumber",i);
                        masterId = ent.number;
                    }
                    module.put("MasterId",masterId);                
                    modules.put(module);
                }
            }
            json.put("MODULE", modules);
            menu.put(json);
        }
        json_.put("SET", menu);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_.toString();
    }
    
    public final class RowAdapter extends ArrayAdapter<ClientRecord> {
        public RowAdapter(ArrayList<ClientRecord> items, Context context) {
            super(context, R.layout.kelebek_row, items);
        }
        /**
         * Two row backgrounds, alternated by position.
         */
        public final int[] rowColors = new int[]{Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};   
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ClientRecord ur = getItem(position);
            RowViews holder;
            // Inflates the row layout only when no recycled view is given and keeps its views in a
            // RowViews tag, so recycled rows skip the lookups.
            if (convertView == null) {
                holder = new RowViews();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.kelebek_row, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.codeText = (TextView) convertView.findViewById(R.id.code);
                TextView unitName = (TextView) convertView.findViewById(R.id.unitName);
                holder.packetCountText = (TextView) convertView.findViewById(R.id.tvPacketCount);
                holder.scannedText = (TextView) convertView.findViewById(R.id.Okutulan_Miktar);
                holder.differenceText = (TextView) convertView.findViewById(R.id.Fark_Miktar);
                holder.numberText = (TextView) convertView.findViewById(R.id.tvNumarator);
                holder.colorBar = (LinearLayout) convertView.findViewById(R.id.myColor);
                LinearLayout lineHead = (LinearLayout) convertView.findViewById(R.id.linehead);
                convertView.setTag(holder);
            } else { holder = (RowViews) convertView.getTag(); }            
            holder.nameText.setText(ur.name);
            holder.codeText.setText(ur.code + " ");
            holder.packetCountText.setText("");
            holder.scannedText.setText("");
            holder.differenceText.setText("");
            holder.numberText.setText(String.format("", ur.number));
            
            if (ur.packetCount != null) {
                holder.packetCountText.setText(String.format("", ur.packetCount));
                holder.scannedText.setText(String.format("", ur.scannedCount));
                holder.differenceText.setText(String.format("", (ur.packetCount == null ? NO_VALUE : ur.packetCount - ur.scannedCount)));
            } else {
                holder.packetCountText.setVisibility(View.VISIBLE);
                holder.scannedText.setVisibility(View.VISIBLE);
                holder.differenceText.setVisibility(View.VISIBLE);
            }            
            // Plain items keep a light grey bar; records with a packet count turn red or green.
            holder.colorBar.setBackgroundColor(Color.LTGRAY);
            if (ur.packetCount != null) {
                // Red while modules are missing, green when all are scanned
                Integer krS = Integer.valueOf(ur.packetCount == null ? NO_VALUE : ur.packetCount - ur.scannedCount);
                holder.colorBar.setBackgroundColor((krS != NO_VALUE) ? Color.RED : Color.GREEN);
            }
            // Even positions get the first color and odd ones the second, e.g. position 3 uses
            // color 1.
            int colorPos = position % rowColors.length;
            convertView.setBackgroundColor(rowColors[colorPos]);
        return convertView;
        }
        
        /**
         * Holds the looked-up views of one row so getView can refill them without searching the
         * layout again.
         */
        public final class RowViews {                
            public TextView nameText;
            public TextView codeText;
            public TextView packetCountText;                
            public TextView scannedText;
            public TextView differenceText;
            public TextView numberText;
            public LinearLayout colorBar;
        }        
    }
    
    public final class FieldExtractor {
        // Returns the value that follows the given tag in a code made of separated fields
        public static String extractTagValue(String transactionData, String tag) {
            // Returns an empty string when no field starts with the tag.
            String result = "";
            
            String[] parts = new String[0];
            String buffer = "";
            int index = 0;
            // Each field keeps the separator that ended it; e.g. "00 915 922" gives "00 ", "915 "
            // and "922", and tag "91" returns "5" after trim.
            for (int i = 0; i < transactionData.length(); i++) {
                char ch = transactionData.charAt(i);                                
                buffer += ch;                
                // a character without a numeric value ends a field
                if (Character.getNumericValue(ch) == -1) {
                    // copy the parts list and add a new element to it
                    parts = Arrays.copyOf(parts, parts.length + 1);
                    parts[index++] = buffer;
                    buffer = ""; // clear buffer for next field
                }
            }
            // the last field needs no separator after it
            parts = Arrays.copyOf(parts, parts.length + 1);
            parts[index++] = buffer;
            // Picks the first field starting with the tag and drops the tag, so a later field with
            // the same tag is ignored.
            for (int i = 0; i < parts.length; i++) {
                String line = parts[i];
                if (line != null) {
                    if (line.startsWith(tag)) {
                        result = parts[i].substring(tag.length());
                        break;
                    }
                }
            }
            // trim removes a trailing separator that is whitespace or a control character; other
            // separators stay in the result.
            return result.trim();
        }
    }

    @Override
    public final void onBackPressed() {
        // Asks before leaving; only the positive button runs DiscardAndExitDialogListener, and the
        // negative one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
               .setPositiveButton("Evet", new DiscardAndExitDialogListener(this, 2))
               .setNegativeButton("Hayır", null)
               .show();
    }
}
