/*
 * Records an item exchange. The user picks a warehouse, a customer and optionally a shipping
 * account, then adds outgoing and incoming item lines found by barcode scan or item picker. Lines
 * live in the in-memory Document Fis, table STLINES, which LinesAdapter reads directly, so every
 * change to that table is followed by notifyDataSetChanged. On save, lines are split by their
 * LINEEXP side into up to two stock documents, posted through saveDocument and queued with
 * addTransfer. Per-item sales and refund quantities are then netted into report tables and
 * printed. loadItem must fill itemInfo before addLine can add anything.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.core.CodeLabel;
import app.core.ColumnSpec;
import app.table.Cell;
import app.table.Column;
import app.table.DocTable;
import app.table.Document;
import app.table.QueryResult;
import app.table.RowOrderComparator;
import app.ledger.CardCollection;
import app.ledger.DbHolder;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Row;
import app.ui.AppUtils;
import app.ui.ChangeItemListener;
import app.ui.ReportUtils;
import app.ui.ReturnLineMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.ui.StringHelper;

public class ChangeItemActivity extends Activity {

	/**
	 * Scanner input field; its key listener feeds loadItem and it gets focus back after each line
	 * is added so the next scan lands here.
	 */
	public EditText barcodeEntry = null;
	public BarposDatabase db;
	public ListView lstItem;
	public LinesAdapter ia;
	public TabHost tabHost ;	
	/**
	 * Index into the STLINES rows of the line the context menu acts on; set on item click and
	 * again when the menu is built.
	 */
	public Integer selectedItem=-1;
	/**
	 * Stays -1 until the source spinner reports a selection, and the save handler refuses to post
	 * while it is still -1.
	 */
	public int warehouseId = -1;
	/**
	 * Customer reference from the customer picker; null or 0 both count as "no customer" when
	 * saving.
	 */
	public Integer clientId = null;
	/**
	 * In-memory document holding the HEAD, STLINES and SERILOTS tables; the adapter, addLine,
	 * delete and save all read or change its STLINES rows.
	 */
	public Document Fis = null;
	/**
	 * Item found by the last loadItem, held until addLine turns it into a line and resets it to
	 * null.
	 */
	public ItemDetails itemInfo=null;
	/**
	 * Customer reference chosen through request code 3; written to RECVREF on posting and used to
	 * look up the ship customer name for the report.
	 */
	public Integer SevkHesabi = 0;
	/**
	 * Written to SHIPINFOREF on posting and used for the report's ship address lookup; this class
	 * only reads it.
	 */
	public Integer InfoRef=0; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_item);
		// Marks this screen as open under its class name; onDestroy clears the same flag.
		MyApplication.flagStore.setFlag(this.getClass().getName(), true);
		
		db = BarposDatabase.getInstance(this);
		
		AppUtils.styleActionBar(getActionBar(),"Ürün Değişim");
		
			
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		TabHost.TabSpec spec = tabHost.newTabSpec("tag1");
		spec.setContent(R.id.Tab1);
		spec.setIndicator("Başlık");
		tabHost.addTab(spec);

		// Both tabs are built from specs with the same tag; the tabs are only told apart by their
		// content views.
		spec = tabHost.newTabSpec("tag1");
		spec.setContent(R.id.Tab2); 
		spec.setIndicator("Satırlar");
		tabHost.addTab(spec); 
		
		// Re-colours every tab on each switch so only the current tab carries the selected colour.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	        public void onTabChanged(String tabId) {  
 	        	styleTabs(tabHost);
	        }
	    });
		styleTabs(tabHost);
		 
		// Builds the table schemas by hand, since the columns each later getCell call reads must
		// exist first.
		Fis = new Document();
    	 
		 //Fiş tipini belirleme ve load data    	
	     DocTable docTable = new DocTable("HEAD");    	
	     docTable.addColumn(new Column(3, "DOC"));
	     docTable.addColumn(new Column(1, "LOGICALREF"));
	     docTable.addColumn(new Column(1, "CLIENTREF"));
	     docTable.addColumn(new Column(1, "SALESMANREF"));	     
	     docTable.addColumn(new Column(1, "TRCODE"));
	     docTable.addColumn(new Column(3, "DATE_"));	 
	     docTable.addColumn(new Column(1, "SOURCEINDEX"));
	     Fis.tables.add(docTable);
		 
	     //LINES	         
	     docTable = new DocTable("STLINES");    	
	     docTable.addColumn(new Column(1, "LOGICALREF"));  
	     docTable.addColumn(new Column(1, "STOCKREF"));  
	     docTable.addColumn(new Column(1, "LINETYPE"));
	     docTable.addColumn(new Column(1, "GLOBTRANS"));
	     docTable.addColumn(new Column(1, "CALCTYPE")); 
	     docTable.addColumn(new Column(2, "AMOUNT"));
	     docTable.addColumn(new Column(2, "PRICE"));
	     docTable.addColumn(new Column(2, "TOTAL"));
	     docTable.addColumn(new Column(2, "DISTCOST")); 
	     docTable.addColumn(new Column(2, "DISCPER")); 	 
	     docTable.addColumn(new Column(1, "UOMREF")); 
	     docTable.addColumn(new Column(1, "USREF"));  
	     docTable.addColumn(new Column(2, "VAT")); 
	     docTable.addColumn(new Column(2, "VATAMNT")); 
	     docTable.addColumn(new Column(2, "VATMATRAH"));
	     docTable.addColumn(new Column(2, "LINENET")); 
	     docTable.addColumn(new Column(1, "PARENTLNREF")); 	 
	     docTable.addColumn(new Column(2, "UINFO1"));
	     docTable.addColumn(new Column(2, "UINFO2")); 
	     docTable.addColumn(new Column(1, "ORDTRANSREF")); 
	     docTable.addColumn(new Column(1, "ORDFICHEREF"));  	     
	     docTable.addColumn(new Column(1, "CAMPAIGNREFS1"));
	     docTable.addColumn(new Column(1, "CAMPAIGNREFS2"));
	     docTable.addColumn(new Column(1, "CAMPAIGNREFS3"));
	     docTable.addColumn(new Column(1, "CAMPAIGNREFS4"));
	     docTable.addColumn(new Column(1, "CAMPAIGNREFS5")); 
	     docTable.addColumn(new Column(1, "CMPGLINEREF"));
	     docTable.addColumn(new Column(1, "PRCURR"));
	     docTable.addColumn(new Column(2, "PRPRICE"));
	     docTable.addColumn(new Column(1, "NewOrOldRec"));
	     docTable.addColumn(new Column(1, "VATINC"));
	     docTable.addColumn(new Column(3, "LINEEXP"));	     
	     docTable.addColumn(new Column(1, "LINENR_"));
	     Fis.tables.add(docTable);
	     
	     //SERİLOTS	         
	     docTable = new DocTable("SERILOTS");       
	     docTable.addColumn(new Column(1, "RELATEDID")); 
	     docTable.addColumn(new Column(1, "LOGICALREF")); 		 
	     docTable.addColumn(new Column(1, "STFICHEREF")); 
	     docTable.addColumn(new Column(1, "STTRANSREF")); 
	     docTable.addColumn(new Column(1, "INSLTRANSREF"));
	     docTable.addColumn(new Column(1, "ITEMREF")); 
	     docTable.addColumn(new Column(1, "UOMREF"));
	     docTable.addColumn(new Column(2, "UINFO1")); 
	     docTable.addColumn(new Column(2, "UINFO2")); 
	     docTable.addColumn(new Column(1, "IOCODE")); 
	     docTable.addColumn(new Column(2, "REMAMOUNT")); 
	     docTable.addColumn(new Column(2, "AMOUNT")); 
	     docTable.addColumn(new Column(1, "SLREF")); 
	     docTable.addColumn(new Column(1, "SLTYPE")); 
	     docTable.addColumn(new Column(1, "SLSTATE")); 
	     docTable.addColumn(new Column(3, "SLCODE")); 
	     docTable.addColumn(new Column(3, "SLNAME")); 
	     docTable.addColumn(new Column(1, "NewOrOldRec")); 
	     docTable.addColumn(new Column(1, "CANCELLED"));	     
	     Fis.tables.add(docTable);
	 	
	     // Seeds a single HEAD row; saveDocument builds its own ledger header from the screen's
	     // fields and does not read this row.
	     QueryResult row = Fis.getTable("HEAD").newRow();
	     row.getCell("DOC").value = "STFICHE";
	     row.getCell("TRCODE").value = 8;
	     row.getCell("CLIENTREF").value = 17;
	     row.getCell("DATE_").value = "12/25/2019";
	     row.getCell("SOURCEINDEX").value = 0;  
	     Fis.getTable("HEAD").addRow(row);
	     
	    lstItem = (ListView) findViewById(R.id.Itemslist);
	    ia = new LinesAdapter(this);
	    lstItem.setAdapter(ia);
	    // A tap on a line records its position and opens the same context menu a long press would,
	    // so deletion works from a plain tap too.
	    lstItem.setOnItemClickListener(new OnItemClickListener(){
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		    selectedItem = lstItem.getPositionForView(v);	
			openContextMenu(v);		 
		    }
		});
	    registerForContextMenu(lstItem);
	 			  
	    Spinner spSource = (Spinner)findViewById(R.id.spSource);
		ArrayAdapter<CodeLabel> warehouseDataAdapter = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_spinner_item, db.getWarehouseList(3, HomeActivity.currentSalesman.userId));
		warehouseDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSource.setAdapter(warehouseDataAdapter);
		// The spinner items are CodeLabel values, and their code becomes warehouseId, which also
		// goes to the item picker and to saveDocument.
		spSource.setOnItemSelectedListener(new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			int value = ((CodeLabel) parent.getAdapter().getItem(position)).code;
			warehouseId = value;              
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {

		    }
		});
		
		// The side string passed here is stored in LINEEXP, which later decides the document a
		// line is posted in and its row colour.
		findViewById(R.id.btnOut).setOnClickListener(new OnClickListener() {
			 @Override
			public void onClick(View arg0) {
				addLine("OUT");
				barcodeEntry.requestFocus();
			}
		});	
		
		findViewById(R.id.btnIn).setOnClickListener(new OnClickListener() {
			 @Override
			public void onClick(View arg0) {
				addLine("IN");
				barcodeEntry.requestFocus();
			}
		});	

		
		// Opens the item list in select mode for the chosen warehouse; its result comes back to
		// onActivityResult as request code 2.
		findViewById(R.id.etChangeItemName).setOnClickListener(new OnClickListener() {
			 @Override
			public void onClick(View arg0) {				
				Intent iv = new Intent(getApplicationContext(), MaterialsActivity.class);
				iv.putExtra("SelectFor", true);
				iv.putExtra("grpCode","");
				iv.putExtra("FicheReference",-1);
				iv.putExtra("DOC","");
				iv.putExtra("WAREHOUSEID",warehouseId);
				startActivityForResult(iv, 2);				
			}
		});
		
		// Customer picker; request code 1 fills clientId and the shipping address spinner.
		findViewById(R.id.etChangeClientName).setOnClickListener(new OnClickListener() {
			 @Override
			public void onClick(View arg0) {				
				 Intent iv = new Intent(getApplicationContext(), CustomersActivity.class);
				 iv.putExtra("SelectFor", true); 
				 startActivityForResult(iv, 1);			
			}
		});
		
		// Same customer picker under request code 3, whose result goes to SevkHesabi instead of
		// clientId.
		findViewById(R.id.btSevkHesabi).setOnClickListener(new OnClickListener() {
			 @Override
			public void onClick(View arg0) {				
				Intent iv = new Intent(getApplicationContext(), CustomersActivity.class);
				iv.putExtra("SelectFor", true); 
				startActivityForResult(iv, 3);
			}
		});
		
		barcodeEntry = (EditText) findViewById(R.id.etBarcodeEntry);
		barcodeEntry.setFocusableInTouchMode(true);
		barcodeEntry.setFocusable(true);	
		
		barcodeEntry.setOnKeyListener(new OnKeyListener() {
			  @Override
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
				  // Only the key-down of Enter or key code 23 triggers a lookup, so the key-up of
				  // the same press is not handled twice.
				  if ((event.getAction() == KeyEvent.ACTION_DOWN)  && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == 23))) {
					  // An empty field is ignored, but the key is still consumed by returning
					  // true.
					  if(barcodeEntry.getText().toString().length()!=0){
					  loadItem(barcodeEntry.getText().toString(), 1); 
					  barcodeEntry.setText("");
					  }
					  return true ;
				  }
				  return false;
			  }
		});
		
		// Setting a listener that does nothing keeps the field clickable without any click action.
		barcodeEntry.setOnClickListener(new NoOpClickListener());
	}
	
	/**
	 * Turns the pending itemInfo plus the typed amount and price into a new STLINES row, then
	 * clears the entry fields for the next item.
	 */
	public void addLine(String side){
		if (itemInfo!=null){
			String sAmount = ((EditText) findViewById(R.id.etChangeAmount)).getText().toString();
			String sPrice = ((EditText) findViewById(R.id.etChangePrice)).getText().toString();
			
			Double dAmount = null;
			Double dPrice = null;
			if (sAmount!=null && !sAmount.isEmpty()) dAmount = new Double(sAmount);
			if (sPrice!=null && !sPrice.isEmpty()) dPrice = new Double(sPrice);
		
			// A line is added only when both amount and price parse and are at least 1; otherwise
			// the method leaves all state unchanged and shows nothing.
			if (dAmount!=null && dAmount>=1 && dPrice!=null && dPrice>=1){
				// Item, unit set and unit line come from the card loadItem filled; VAT inclusion
				// is always 0 for these lines.
				Integer fStockRef = itemInfo.itemRef, fUsRef=itemInfo.unitSetRef, fUomRef=itemInfo.unitLineRef;		
				Double fVatRate = itemInfo.sellVat;
				Double vUin1 = (Double)itemInfo.conversionFactors.get("CONVFACT1"); 		
				Double vUin2 = (Double)itemInfo.conversionFactors.get("CONVFACT2");
				Short fInclVat = 0;
				QueryResult row = Fis.getTable("STLINES").newRow();			
				
				Cell cell = row.getCell("LOGICALREF");
				ArrayList<QueryResult> rv = Fis.getTable("STLINES").rows;
				Integer id = 0;
				// Gives the new line the LOGICALREF of the highest-ranked row by
				// RowOrderComparator plus one, so the first line gets 1 and a table whose top line
				// has 3 gets 4.
				if (rv != null && rv.size() != 0) id = Collections.max(rv, new RowOrderComparator()).getCell("LOGICALREF").asInteger();					
				int idNew = id.intValue() + 1;
				cell.value = idNew;

				 row.getCell("STOCKREF").value = fStockRef;
				 row.getCell("AMOUNT").value = dAmount;
				 row.getCell("PRICE").value = dPrice;
				 // TOTAL is price times amount, for example 2 units at 3.5 give 7.0.
				 row.getCell("TOTAL").value = dPrice * dAmount;
				 row.getCell("UOMREF").value = fUomRef;
				 row.getCell("USREF").value = fUsRef;
				 row.getCell("VAT").value = fVatRate;
				 row.getCell("UINFO1").value = vUin1;
				 row.getCell("UINFO2").value = vUin2;
				 row.getCell("VATINC").value = fInclVat;
				 // Stores the side passed by btnIn or btnOut; the save handler matches "OUT" and
				 // the adapter matches "IN" in this text.
				 row.getCell("LINEEXP").value = side;	
				 row.getCell("PRCURR").value = 0;
				 row.getCell("PRPRICE").value = 0.0;
				 row.getCell("LINENR_").value = 0; 
				 Fis.getTable("STLINES").addRow(row);
				 ia.notifyDataSetChanged();
				 // Scrolls to the newest line, which is the last one since addRow appends.
				 lstItem.setSelection(ia.getCount()-1);
				 
				 // Clearing itemInfo means a second tap adds nothing until another item is loaded.
				 itemInfo = null;	
					
				((TextView) findViewById(R.id.etChangeItemName)).setText("");
				((TextView) findViewById(R.id.etChangeAmount)).setText("");
				((TextView) findViewById(R.id.etChangePrice)).setText("");
			}						
		}
	}
	
	/**
	 * recType 2 treats the argument as an item LOGICALREF from the picker; recType 1 treats it as
	 * a barcode. Both end by filling itemInfo, the name field and a suggested price.
	 */
	public void loadItem(String barcode, int recType){
		Cursor cursor;
		Integer fStockRef = null;
		Integer fUomRef = null;
		
		if (recType == 2){
			if (String.valueOf(barcode).length()==0) return;
			fStockRef = Integer.valueOf(String.valueOf(barcode));
			// For a picked item the unit is the line with LINENR 1 of the item's unit set.
			Integer unitSetRefTemp = db.queryInt("ITEMS", "UNITSETREF", "LOGICALREF=?", new String[]{String.valueOf(fStockRef)});
			fUomRef = db.queryInt("UNITSETL", "LOGICALREF", "UNITSETREF=? AND LINENR=1", new String[]{String.valueOf(unitSetRefTemp)});
		}

		if (recType == 1){//barkodlardan gelen oluyor
			if (String.valueOf(barcode).length()==0) return;
			try {				
				// Any failure in the barcode lookup is swallowed, leaving fStockRef null so the
				// "not registered" toast below is shown.
				cursor = db.findUnitBarcode(String.valueOf(barcode));					
				if (cursor.moveToFirst()) {
					fStockRef = cursor.getInt(cursor.getColumnIndex("ITEMREF"));	
					fUomRef = cursor.getInt(cursor.getColumnIndex("UNITLINEREF"));
					cursor.getInt(cursor.getColumnIndex("VARIANTREF"));				
				}
				cursor.close();
			}catch(Exception ex){
				
			}
		
			if (fStockRef==null)  
							AppUtils.showToast(this,"Barkod kayıtlı değil !" );
		}		
		
		// When neither branch found an item, nothing is loaded and the previous itemInfo stays as
		// it was.
		if (fStockRef != null ){
			ItemDetails itemCard = new ItemDetails();
			cursor = db.runRawQuery("SELECT LOGICALREF, CODE, NAME, UNITSETREF, VAT, SELLVAT, SELLPRVAT, SELLPRVAT, RETURNPRVAT FROM ITEMS WHERE LOGICALREF="+fStockRef);
			if (cursor.moveToFirst()) {
				itemCard.itemRef = fStockRef;
				itemCard.unitLineRef = fUomRef;
				cursor.getString(cursor.getColumnIndex("CODE"));
				itemCard.name = cursor.getString(cursor.getColumnIndex("NAME"));
				itemCard.unitSetRef = cursor.getInt(cursor.getColumnIndex("UNITSETREF"));
				itemCard.sellVat = ReportUtils.getDouble(cursor, "SELLVAT"); 
			}
			cursor.close();

			// Conversion factors for the chosen unit; addLine reads CONVFACT1 and CONVFACT2 from
			// this map into UINFO1 and UINFO2.
			itemCard.conversionFactors = db.getItemUnitConversion(fStockRef, fUomRef);
			itemInfo = itemCard; 
		
			((TextView) findViewById(R.id.etChangeItemName)).setText(itemInfo.name);
			String cs = db.getWorkValue(27);
			double dPrice = 0;	
			HashMap<String,String> productInstantPrice = db.getPricex(fStockRef, fUomRef, 2,0, "",cs, "",db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null);
			
			// A missing price map or a price of 0 leaves 0 in the price field, which addLine then
			// rejects because it needs a price of at least 1.
			if (productInstantPrice!=null && Double.parseDouble(productInstantPrice.get("PRICE"))!=0){
				dPrice = Double.parseDouble(productInstantPrice.get("PRICE"));			
				((TextView) findViewById(R.id.etChangePrice)).setText(dPrice+"");
			}else{
				((TextView) findViewById(R.id.etChangePrice)).setText(0+"");				
			}
		}
	}
	
	
	/**
	 * Holder for the item found by loadItem; conversionFactors stays null until
	 * getItemUnitConversion fills it.
	 */
	public final class ItemDetails	{
		public Integer itemRef = 0;
		public String name = "";
		public Integer unitSetRef = 0, unitLineRef = 0;
	    public Double sellVat = 0.0;
		public HashMap<String, Object> conversionFactors;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing; request codes 1, 2 and 3 are the customer, item and
		// ship-account pickers set up in onCreate.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2){
				String sResult = data.getStringExtra("clcard_logicalref_");
				// Only a signed number with an optional decimal part, such as "42" or "-7.5", is
				// passed on to loadItem.
				if (sResult.isEmpty() || !sResult.matches("^[-+]?\\d+(\\.\\d+)?$")) return;
				loadItem(sResult, 2);
			}else if (requestCode == 1){
			   ((TextView) findViewById(R.id.etChangeClientName)).setText(data.getStringExtra("clcard_definition_"));		 
				 clientId = data.getIntExtra("clcard_logicalref", 0);
				  
				// The shipping address spinner is filled only once a real customer is chosen,
				// because its list is read for that customer.
				if (clientId != 0) {
					Spinner spKapiAdresi = (Spinner) findViewById(R.id.spSevkAdresi);
					ArrayAdapter<CodeLabel> shipInfoDataAdapter = new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item, db.getShippingAddresses(clientId));
					shipInfoDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spKapiAdresi.setAdapter(shipInfoDataAdapter);
					spKapiAdresi.setOnItemSelectedListener(new ChangeItemListener(ChangeItemActivity.this));	
				}	 
			}else if (requestCode == 3){ 
				((TextView) findViewById(R.id.tvSevkHesabi)).setText(data.getStringExtra("clcard_definition_"));
				SevkHesabi = data.getIntExtra("clcard_logicalref", 0);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.menu_change, menu);
		return true;
	} 
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// The home button goes through the same confirmation dialog as the back key.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.changeSave) {
			
			boolean err = false;
			// The current date is checked against the fiscal period before anything else, then
			// warehouse and customer; the first failing check shows its toast and stops the save.
			String datum = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
			boolean donemKontrol = db.isOutsidePeriod(BarposDatabase.parseDate(datum, 2));					
			if (donemKontrol){
				AppUtils.showToast(this,"Belge Tarİhi Mali Dönem dışında!");
				err = true;
			}
			if (!err && warehouseId==-1){
				AppUtils.showToast(this,"Ambar seçimi yapılmamış!");
				err = true;
			}

			if (!err && (clientId==null || clientId==0)){
				AppUtils.showToast(this,"Cari seçimi yapılmamış!");
				err = true;
			}

			// An empty line list skips saving entirely, so only the outer return runs.
			if (!err && Fis.getTable("STLINES").rows.size()>0){	
				DocTable INLines = new DocTable("STLINES");
				DocTable OUTLines = new DocTable("STLINES");
				for(QueryResult line : Fis.getTable("STLINES").rows){
					// Lines whose side contains "OUT" go to one document and all other lines go to
					// the other.
					if (line.getCell("LINEEXP").asString().contains("OUT")){
						OUTLines.addRow(line);
					}else{
						INLines.addRow(line);
					}
				}
			
				int oid = 0;
				if (OUTLines.rows.size()>0) {
					// Outgoing lines are posted with recType 1 and incoming lines with recType 2,
					// each queued for transfer with 0 when send mode is 1 and -1 otherwise.
					oid = saveDocument(OUTLines,1);
					db.addTransfer(oid, "STFICHE", (db.getSendMode()==1) ? 0 : -1);
				}
				
				if (INLines.rows.size()>0){
					oid = saveDocument(INLines,2);
					db.addTransfer(oid, "STFICHE", (db.getSendMode()==1) ? 0 : -1);
				}
					
				// oid holds the reference of the last document posted; only a positive value leads
				// to the report.
				if (oid > 0){
					AppUtils.showToast(this,"Kayıt Tamam");
					// finish only schedules closing, so the report below is still built and
					// printed in this call.
					finish();
					
					DocTable diffTable = new DocTable("dtGroup");	
					diffTable.addColumn(new Column(1, "STOCKREF"));
					diffTable.addColumn(new Column(2, "REFUNDAMOUNT"));//İADE SATIRLARI
					diffTable.addColumn(new Column(2, "SALESAMOUNT"));//SATIŞ SATIRLARI
					diffTable.addColumn(new Column(2, "DIFFERENCE"));
					diffTable.addColumn(new Column(2, "PRICE"));//FİYAT 
					diffTable.addColumn(new Column(2, "TOTAL"));//TOTAL
					diffTable.addColumn(new Column(1, "UOMREF"));
					
					// Groups all lines by STOCKREF, adding each line's AMOUNT to SALESAMOUNT for
					// outgoing lines and to REFUNDAMOUNT for incoming ones.
					for(QueryResult line : Fis.getTable("STLINES").rows){
						boolean done = false;
						if (diffTable.rows.size()!=0){
							final Integer stockRef = line.getCell("STOCKREF").asInteger();
							Optional<QueryResult> processingLine = diffTable.rows.stream().filter(l -> l.getCell("STOCKREF").asInteger().equals(stockRef)).findFirst();							
							if (processingLine.isPresent()){	
								QueryResult pline = processingLine.get();
								if (line.getCell("LINEEXP").asString().contains("OUT")){//satış
									pline.getCell("SALESAMOUNT").value = pline.getCell("SALESAMOUNT").asDouble() + line.getCell("AMOUNT").asDouble();
								}else{//ref
									pline.getCell("REFUNDAMOUNT").value = pline.getCell("REFUNDAMOUNT").asDouble() + line.getCell("AMOUNT").asDouble();
								}
								done = true;
							}						
						} 
						// A stock not yet in diffTable is passed to ReturnLineMapper.fillRefund
						// over diffTable instead of being added up here.
						if (!done){
							ReturnLineMapper retMapper = new ReturnLineMapper(diffTable);
							retMapper.fillRefund(line);
						}
					} 
					Double diff = 0.0;
					for(QueryResult line : diffTable.rows){						
						// DIFFERENCE keeps its sign, but TOTAL uses its size. For example, sales 5
						// and refund 2 give 3, and refund 3 with sales 1 gives -2, which at price
						// 4 totals 8.
						diff = line.getCell("SALESAMOUNT").asDouble()-line.getCell("REFUNDAMOUNT").asDouble();
						line.getCell("DIFFERENCE").value = diff;
						diff = diff<0 ? diff*-1:diff;							
						line.getCell("TOTAL").value = line.getCell("PRICE").asDouble()*diff; 
					}
					
	    			/*
	    			* STLINE TABLE
	    			* */	    			
	    			ArrayList<ColumnSpec> lineSchema = new ArrayList<ColumnSpec>();
	    			// The position of each ColumnSpec must match the value at the same index in
	    			// holder1, because values are written by index under each spec's key.
	    			lineSchema.add(new ColumnSpec("Kodu", "STOK_KODU", 10,false,"nvarchar"));	    			
	    			lineSchema.add(new ColumnSpec("Açıklama", "STOK_ADI", 210,false,"nvarchar"));
	    			lineSchema.add(new ColumnSpec("İade Mik", "STOK_IADE", 210,false,"float"));
	    			lineSchema.add(new ColumnSpec("Satış Mik.", "STOK_SATIS", 10,true,"float"));	    			
	    			lineSchema.add(new ColumnSpec("Fark", "STOK_FARK", 10,true,"float"));
	    			lineSchema.add(new ColumnSpec("Fiyat", "STOK_FIYAT", 10,true,"float"));
	    			lineSchema.add(new ColumnSpec("TUTAR", "STOK_TUTAR", 10,true,"float"));
	    			lineSchema.add(new ColumnSpec("Birim", "STOK_BIRIM", 10,false,"nvarchar"));
	    			
	    			JSONArray infoMap1 = new JSONArray();
	    			Double strIade = 0.0, strSatis=0.0, fark=0.0, price=0.0, total=0.0;  
	    			Double positiveTotal = 0.0;//bunlar topamlar başlığa yazılacak
	    			Double negativeTotal = 0.0;//bunlar topamlar başlığa yazılacak
	    			// Builds one JSON row per stock for the line report, looking up item code,
	    			// name and unit code; rows with negative difference add to negativeTotal, the
	    			// rest to positiveTotal.
	    			for(QueryResult line : diffTable.rows){				
						strIade = line.getCell("REFUNDAMOUNT").asDouble();
						strSatis = line.getCell("SALESAMOUNT").asDouble();
						fark = line.getCell("DIFFERENCE").asDouble();
						price = line.getCell("PRICE").asDouble();
						total = line.getCell("TOTAL").asDouble();

						String unitCode = db.queryString("UNITSETL", "CODE", "LOGICALREF=?", new String[]{String.valueOf(line.getCell("UOMREF").asInteger())});
						HashMap itemMap = db.queryRowMap("SELECT * FROM ITEMS WHERE LOGICALREF="+line.getCell("STOCKREF").asInteger());
	
	    				JSONObject infoObj1 = new JSONObject();
			    		Object[] holder1 = new Object[]{
			    				StringHelper.getString(itemMap,"CODE"),
			    				StringHelper.getString(itemMap,"NAME"),
			    				strIade, strSatis, 
			    				fark, price, total,
			    				unitCode
			    		};
			    		// A failing put only prints its stack trace, and the row is still added
			    		// with the keys that succeeded.
			    		for(int i=0;i<lineSchema.size();i++) {
			    			try {
			    				infoObj1.put(lineSchema.get(i).key, holder1[i]);
			    			} catch (JSONException e) {
			    				e.printStackTrace();
			    			}
			    		}
		    		
			    		infoMap1.put(infoObj1);
						if (fark<0){
							negativeTotal = negativeTotal + total;						
						}else{
							positiveTotal = positiveTotal + total;			
						} 	    				
        			}

					// Fourteen head columns, matched by index to the fourteen values in holder
					// below.
					ArrayList<ColumnSpec> headSchema = new ArrayList<ColumnSpec>();
					headSchema.add(new ColumnSpec("Kodu", "CODE", 10,false,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Açıklama", "CAR_UNVAN", 210,false,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Adres1", "CAR_ADRES1", 210,false,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Adres2", "CAR_ADRES2", 210,false,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Şehir", "CAR_SEHIR", 210,false,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Vergi Dairesi", "CAR_VERGIDAIRE", 210,false,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Vergi No", "CAR_VERGINO", 210,false,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Sevk Hesabı", "CAR_SEVKHESABI", 210,false,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Sevk Adresi", "CAR_SEVKADRESI", 210,true,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Satıcı", "CAR_SATICI", 210,true,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Tarih", "CAR_TARIH", 210,true,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Saat", "CAR_SAAT", 210,true,"nvarchar"));
	    			headSchema.add(new ColumnSpec("Satış Toplam", "SATIS_TOPLAM", 210,true,"float"));
	    			headSchema.add(new ColumnSpec("İade Toplam", "IADE_TOPLAM", 210,true,"float"));
	    		 
	    			String dateNow=new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
	    			String timeNow=new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
	    			// Ship customer and ship address names are looked up from SevkHesabi and
	    			// InfoRef.
	    			String SHIPCUSTOMER = db.queryString("CLCARD", "DEFINITION_", "LOGICALREF=?", new String[]{String.valueOf(SevkHesabi)}).trim();
                    String SHIPADRESS = db.queryString("SHIPINFO", "NAME", "LOGICALREF=?", new String[]{String.valueOf(InfoRef)}).trim();
	    			HashMap customerm = db.queryRowMap("SELECT * FROM CLCARD WHERE LOGICALREF="+clientId);

	    			JSONArray infoMap = new JSONArray();	  

	    			/*
	    			* HEAD TABLE
	    			* */
		    		JSONObject infoObj = new JSONObject();
		    		Object[] holder = new Object[]{
							StringHelper.getString(customerm,"CODE"),
							StringHelper.getString(customerm,"DEFINITION_"),
							StringHelper.getString(customerm,"ADDR1"),
							StringHelper.getString(customerm,"ADDR2"),
							StringHelper.getString(customerm,"CITY"),
							StringHelper.getString(customerm,"TAXOFFICE"),
							StringHelper.getString(customerm,"TAXNR"),
							SHIPCUSTOMER, SHIPADRESS,						
							HomeActivity.currentSalesman.code,
							dateNow, timeNow,
				    		positiveTotal, negativeTotal };
		    		
		    		for(int i=0;i<headSchema.size();i++) {
		    			try {
		    				infoObj.put(headSchema.get(i).key, holder[i]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    		} infoMap.put(infoObj);			
	    			
					 // Both report tables must be written before printDocument runs the
					 // ITEMSCHANGE report over them.
					 db.createReportTable(headSchema, infoMap, "ITEMSCHANGEHEAD");
					 db.createReportTable(lineSchema, infoMap1, "ITEMSCHANGELINE");
	               
						AppUtils.printDocument(this, "ITEMSCHANGE", 0, 0, (short) 0, "");

					diffTable.rows.clear();
				}
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Posts the given lines as one stock document with the screen's customer, warehouse and
	 * document number, and returns the LOGICALREF read back after save.
	 */
	public Integer saveDocument(DocTable docTable, int recType) {
		Integer docFicheRefNo = 0;		
		
		// recType 1 yields TRCODE 8 and recType 2 yields TRCODE 3; any other value keeps the
		// default 3.
		Integer docTrCode = 3;
		EditText text = (EditText) findViewById(R.id.etBelgeNo);
		String docCode = text.getText().toString();
		Integer docClientReference = clientId;
		Integer sourceCostGroup = 0; 
		Integer sourceIndx = 0;
		Integer ambar_4352;	
		JSONObject sourceWarehouse = db.getWarehouseJson(warehouseId);
		// a failed lookup leaves the remaining values at 0
		try {
			// Values read before a JSONException keep their warehouse values; the catch sets only
			// ambar_4352 to 0.
			sourceIndx = (Integer) sourceWarehouse.get("NR");
			sourceCostGroup = (Integer) sourceWarehouse.get("COSTGRP");
			ambar_4352 = (Integer) sourceWarehouse.get("DIVISNR");			
		} catch (JSONException e2) {
			e2.printStackTrace();			
			ambar_4352 = 0;
		}

		if (recType == 1){//direk satış
			docTrCode = 8;
		}else if (recType == 2){
			docTrCode = 3;
		}

		// The holder is opened before the poster is used and closed only after the saved reference
		// is read.
		DbHolder dbHandle =new DbHolder(this);
		DbHolder.initialized = true;

		DocumentPoster documentPoster = new DocumentPoster(5);
		documentPoster.addLines();
	
		Row row = documentPoster.ledger;		
		row.getField("TRCODE").setValue(docTrCode);
		row.getField("DOCODE").setValue(docCode);
		row.getField("DATE_").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// Time is passed through ReportUtils.parseVersionCode as HH:mm:ss text before being stored
		// in FTIME.
		row.getField("FTIME").setValue( ReportUtils.parseVersionCode(new SimpleDateFormat("HH:mm:ss").format(new Date())));
		row.getField("GUID").setValue("");
		
		row.getField("CLIENTREF").setValue(docClientReference);
		row.getField("SOURCEINDEX").setValue(sourceIndx);
		row.getField("SOURCECOSTGRP").setValue(sourceCostGroup);
		row.getField("BRANCH").setValue(ambar_4352 );
		
		row.getField("DESTINDEX").setValue(0);
		row.getField("DESTCOSTGRP").setValue(0);
		// Destination index and cost group are fixed at 0; ship account and shipping info come
		// from the screen's fields.
		row.getField("RECVREF").setValue(SevkHesabi);
		row.getField("SHIPINFOREF").setValue(InfoRef);
		row.getField("SALESMANREF").setValue(HomeActivity.currentSalesman.logicalRef);

		CardCollection CC = row.getField("STLINE").getLines();
		
		int i = 0;
		// Each source row appends a new line and fills it at index i, which tracks the count of
		// appended lines so far.
		for (QueryResult qtemp : docTable.rows){				
			DocumentLines CurRow = (DocumentLines) CC;
			CurRow.insertRow(null);
			CurRow.getRow(i).getField("STOCKREF").setValue(qtemp.getCell("STOCKREF").asInteger());
			CurRow.getRow(i).getField("LINETYPE").setValue(0);
			CurRow.getRow(i).getField("AMOUNT").setValue(qtemp.getCell("AMOUNT").asDouble());
			CurRow.getRow(i).getField("PRICE").setValue(qtemp.getCell("PRICE").asDouble());			
			CurRow.getRow(i).getField("GLOBTRANS").setValue(0);
			CurRow.getRow(i).getField("VATINC").setValue(0);
			CurRow.getRow(i).getField("VAT").setValue(qtemp.getCell("VAT").asDouble());
			CurRow.getRow(i).getField("DISCPER").setValue(0.0);
			CurRow.getRow(i).getField("USREF").setValue(qtemp.getCell("USREF").asInteger());
			CurRow.getRow(i).getField("UOMREF").setValue(qtemp.getCell("UOMREF").asInteger());
			CurRow.getRow(i).getField("UINFO1").setValue(qtemp.getCell("UINFO1").asDouble());
			CurRow.getRow(i).getField("UINFO2").setValue(qtemp.getCell("UINFO2").asDouble());
			i++;			
		}		
		
		// LOGICALREF is read only after save, since that is where the posted document gets its
		// reference.
		documentPoster.save();
		
		docFicheRefNo = row.getField("LOGICALREF").getIntValue();
		
		dbHandle.close();
		return docFicheRefNo;
	}
	
	/**
	 * Paints every tab with the app colour and white title, then overrides the current tab's
	 * background so it stands out.
	 */
	public void	styleTabs(TabHost tHost)
	{
	    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
	    {
	        tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(HomeActivity.colorCode)); // unselected
	        TextView tv = (TextView) tHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
	        tv.setTextColor(Color.parseColor("#ffffff"));
	    }

	    tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FF8CB39F")); // selected
	} 
	 

	@Override
	public void onBackPressed() {				 
		// Backing out asks for confirmation; "Evet" closes the screen without saving and "Hayır"
		// only dismisses the dialog.
		new AlertDialog.Builder(this)
		. setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
		. setPositiveButton("Evet", new DialogInterface.OnClickListener(){
		    @Override
		    public void onClick(DialogInterface inter, int arg1) {	 
		        finish(); 
		    }
		}).setNegativeButton("Hayır",null).show();	 
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // Long presses arrive with adapter info, so their position replaces whatever a previous
	    // tap stored.
	    if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) selectedItem = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
	    menu.setHeaderTitle("İşlemler");
	    menu.add(0, v.getId(), 0, "Sil");	
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only the single "Sil" entry added in onCreateContextMenu triggers deletion.
		if (item.getTitle() == "Sil") {
			try {
			  ArrayList<QueryResult> subRows = Fis.getTable("STLINES").rows;
			  ArrayList<QueryResult> itemsToRemove1 = new ArrayList<QueryResult>();
			  // Collects every row sharing the selected row's LOGICALREF, then removes each
			  // together with the rows whose PARENTLNREF points at it.
			  for (QueryResult r : subRows)
			  {  
			    if (r.getCell("LOGICALREF").asInteger().equals(Fis.getTable("STLINES").rows.get(selectedItem).getCell("LOGICALREF").asInteger()))
			      itemsToRemove1.add(r);
			  }
			  
			  for (QueryResult lr : itemsToRemove1)
			  {
			    ArrayList<QueryResult> subRows1 = Fis.getTable("STLINES").rows;
			    ArrayList<QueryResult> subRows2 = new ArrayList<QueryResult>();
			    for (QueryResult r : subRows1)
			    {
			      if (r.getCell("PARENTLNREF").asInteger().equals(lr.getCell("LOGICALREF").asInteger()))
			        subRows2.add(r);
			    }
			    for (QueryResult lr1 : subRows2)
			    {
			      Fis.getTable("STLINES").rows.remove(lr1);
			    }
			    Fis.getTable("STLINES").rows.remove(lr);
			  }
			  ia.notifyDataSetChanged();			  
			  lstItem.setSelection(ia.getCount()-1);
			  
			  Toast.makeText(getApplicationContext(), "Satır Silindi.", Toast.LENGTH_LONG).show();
			
			} catch (Exception ex) {			
				AppUtils.showToast(ChangeItemActivity.this, "Silmede hata oluştu, tekrar deneyiniz");
			}

		}
	return true;
	}
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.flagStore.setFlag(this.getClass().getName(), false);
		// Drops the document so the in-memory lines are not kept after the screen is gone.
		if (Fis != null) {
			Fis = null;
		}
	}

	/**
	 * Shows the STLINES rows of Fis live, so it has no copy of its own and needs
	 * notifyDataSetChanged after every change.
	 */
	public final class LinesAdapter extends BaseAdapter {
		public LayoutInflater inflater = null;

		public LinesAdapter(Activity activity){
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Returns 0 when the document has no STLINES table.
			if (Fis.getTable("STLINES") != null)
				return Fis.getTable("STLINES").rows.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int ptr) {
			return Fis.getTable("STLINES").rows.get(ptr);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Reuses a recycled row view when the list offers one and inflates a new one
			// otherwise.
			if (rowView == null) rowView = inflater.inflate(R.layout.list_row_standart, null);		     
		      
			int lineType = Fis.getTable("STLINES").rows.get(position).getCell("LINETYPE").asInteger();
			// Item name and amount with unit are filled only for line types 0, 1 and 5; every line
			// type gets VAT, rounded total and line number.
			if (lineType == 0 || lineType == 1 || lineType == 5) {
				Cursor cc = db.runRawQuery("SELECT NAME FROM ITEMS WHERE (LOGICALREF=" + Fis.getTable("STLINES").rows.get(position).getCell("STOCKREF").asInteger() + ") ");				
				String itemName = "";
				if (cc.moveToFirst()) itemName = cc.getString(0);				
				cc.close();
				
				((TextView) rowView.findViewById(R.id.order_Definition_)).setText(itemName);
				((TextView) rowView.findViewById(R.id.detail)).setText(Fis.getTable("STLINES").rows.get(position).getCell("AMOUNT").asDouble() + " " + 
																		db.getUnitSetCode(Fis.getTable("STLINES").rows.get(position).getCell("UOMREF").asInteger()));
			}			
			((TextView) rowView.findViewById(R.id.Definition_)).setText("Kdv % " + Fis.getTable("STLINES").rows.get(position).getCell("VAT").asDouble());
			((TextView) rowView.findViewById(R.id.total)).setText("Satır Tutarı " + ReportUtils.roundTo(Fis.getTable("STLINES").rows.get(position).getCell("TOTAL").asDouble().doubleValue(), 2) + " TL");
			((TextView) rowView.findViewById(R.id.tvLineNum)).setText(Fis.getTable("STLINES").rows.get(position).getCell("LINENR_").asInteger() +"");
			((TextView) rowView.findViewById(R.id.tvPrice)).setText("");
			((TextView) rowView.findViewById(R.id.tvStock)).setText("");
		      
			LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.myColor);
			int backgroundColor;
			// Lines whose side contains "IN" are shown red and all others green; "OUT" does not
			// contain "IN", so outgoing lines are green.
			if (Fis.getTable("STLINES").rows.get(position).getCell("LINEEXP").asString().contains("IN")) {
				backgroundColor = 0xFFFF0000;
			} else {
				backgroundColor = 0xFF00FF00;
			}
			linearLayout.setBackgroundColor(backgroundColor);
		      
			return rowView;
		}
	}

}
