package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.c_2;
import androidx.fragment.app.t0;

import app.core.CodeLabel;
import app.core.DiscrepancyRow;
import app.core.SerializeStore;
import app.core.Settings2;
import einvoice.InvoiceOptions;
import ledger.DataRow;
import app.ledger.DatabaseHandle;
import app.ledger.DocumentPoster;
import ledger.RowSet;
import ledger.RowSetHandle;
import app.ledger.SimpleField;
import app.ui.AppUtils;
import app.ui.DeliveryType;
import com.lanterex.mobile.DiscountCallback;
import ui.FormatUtils;
import app.ui.InvoiceProfile;
import app.ui.InvoiceType;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEnterActivity extends Activity implements View.OnClickListener, DiscountCallback
{
	/**
	 * Static, so every instance of this activity shares one poster, and each onCreate reassigns it
	 * from the loader before any record is read.
	 */
	public static DocumentPoster session;
	public EditText description3Field;
	public EditText description4Field;
	public TabHost tabHost;
	public CheckBox riskCheck;
	public CheckBox paidCheck;
	public CheckBox despatchCheck;
	public DatabaseHandle loader;
	public InvoiceOptions invoiceOptions;
	public LineSelector lineSelector;
	public AppDatabase database;
	public int cardRef;
	public int itemsRef;
	public int lineReference;
	public Integer lineKind;
	public boolean loading;
	public ListView lineList;
	public OrderLineAdapter lineAdapter;
	public TextView dateView;
	public EditText docNoField;
	public EditText description1Field;
	public EditText description2Field;
	public Integer amountRef;
	public Integer shipAddressRef;
	public boolean editable;
	public boolean confirmed;
	public int selectedIndex;
	public String cyphCode;
	public int sourceWarehouse;
	public int paymentPlanRef;
	public int destWarehouse;
	public int ficheRef;
	public Short paymentType;
	public Short documentType;
	public String docType;
	public String documentName;
	public String shippingAgent;
	public boolean inputLocked;
	public final ArrayList<DiscrepancyRow> lines;
	public boolean riskForced;
	public boolean checkedB;
	public boolean autoSave;
	public boolean lineEditing;
	public boolean refreshPending;
	public boolean autoAddLine;
	public int tradeGroupSelections;
	public String invoiceTypeText;
	public String serializeFileName;
	public final Handler handler;
	public int lastLineCount;
	public final CallbackHandler autoSaveTask;

	/**
	 * Order matters here: session must be picked and then loaded or reset before the file name,
	 * the DOC field and every widget that reads session.getRecords(). The file name is built only
	 * after the new-document defaults are set, so it carries the final TRCODE, CLIENTREF, CYPHCODE
	 * and GUID.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order_enter);
	
		MyApplication.processFlags.setFlag(getClass().getName(), true);
		database = AppDatabase.getInstance(this);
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
					
					RowSetHandle handle=c_2.f(OrderEnterActivity.this, session.records);
					DataRow[] rows=((RowSet)handle).rows;

					// only item lines (LINETYPE 0) are counted
					ArrayList<DataRow> itemRows=new ArrayList<DataRow>();
					for(DataRow row:rows)
						if(row.getField("LINETYPE").getIntValue().equals(0))
							itemRows.add(row);

					for(DataRow row:itemRows)
					{
						java.lang.Integer x2 = row.getField("NUMBEROFREADINGBARCODE").getIntValue();
						rb = rb + x2;
						// Each item line adds AppUtils.ratio(UINFO1, UINFO2) times AMOUNT, so a
						// ratio of 2 with AMOUNT 5 adds 10. Both totals are rebuilt from the
						// current lines every time this tab is opened.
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
		// The "DOC" extra is required, because docType is dereferenced below without a null check.
		// The int, short and boolean extras fall back to 0 or false when they are absent.
		docType = getIntent().getStringExtra("DOC");
		loading = getIntent().getBooleanExtra("Change",false);
		documentType = getIntent().getShortExtra("Trcode",(short)0);
		cyphCode=getIntent().getStringExtra("Cyphcode");
		
		loader=new DatabaseHandle(this);
		loader.markInitialized();
		   // When editing, TRCODE is read from the stored record and replaces the "Trcode" extra.
		   // A non-negative transfer status marks the document confirmed: adding and scanning are
		   // hidden, the warehouse can't be changed, and the autosave timer is never started.
		   if(loading)
		   {
			   documentType=database.queryShort(docType, "TRCODE", "LOGICALREF=?", new String[]{java.lang.String.valueOf(ficheRef)});
			   java.lang.Integer transferStatus = database.getTransferStatus(ficheRef, docType);
				if(transferStatus != null && transferStatus >= 0) {
					confirmed = true;
					((ImageButton) findView(R.id.btItemAdd)).setVisibility(View.GONE);
					((ImageButton) findView(R.id.btBarcodeQuery)).setVisibility(View.GONE);
					((Spinner) findView(R.id.spAmbar)).setEnabled(false);
				}
			}
		   
		 // Only the listed docType and TRCODE pairs select a loader table. The same TRCODE maps to
		 // different tables for INVOICE, STFICHE and ORFICHE.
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
			session.load(ficheRef);
		}
		else
		{
			session.reset();
			// Defaults for a new document only. DATE_ is stored as yyyy-MM-dd, and the time is
			// passed through FormatUtils.encodeTime. STFICHE keeps its time in FTIME, the other
			// types in TIME_.
			session.getRecords().getField("TRCODE").setValue(documentType.intValue());
			session.getRecords().getField("CLIENTREF").setValue(cardRef);
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
			session.getRecords().getField("DATE_").setValue(simpleDateFormat.format(new Date()));
			
			if(docType.equals("STFICHE"))
			{
				simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
				session.getRecords().getField("FTIME").setValue(FormatUtils.encodeTime(simpleDateFormat.format(new Date())));
			}
			else
			{
				simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
				session.getRecords().getField("TIME_").setValue(FormatUtils.encodeTime(simpleDateFormat.format(new Date())));
			}
			session.getRecords().getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
			session.getRecords().getField("SALESMANREF").setValue(HomeActivity.loginInfo.salesmanRef);
			session.getRecords().getField("CYPHCODE").setValue(cyphCode);
			java.lang.Double exchangeRate =database.getExchangeRate(database.getPeriodRepCurrency(), new Date()); 
			// A zero rate means no rate was found, and it is stored as 1.0 so REPORTRATE does not
			// hold 0.
			session.getRecords().getField("REPORTRATE").setValue((exchangeRate==0.0) ? 1.0 :exchangeRate);
			
			if(docType.equals("INVOICE")){
				session.getRecords().getField("AFFECTRISK").setValue(java.lang.Integer.valueOf(1));
			}
			if(docType.equals("STFICHE"))
			{
				if(documentType.shortValue()==64)
				{
					 session.getRecords().getField("RECSTATUS").setValue(HomeActivity.loginInfo.divisionRef);
				}
			}
			// STATUS starts at 1 and becomes 2 when message 40 contains "Sevkedilemez" and 4 when
			// it contains "Sevkedilebilir". The second test runs last, so a text holding both
			// gives 4, and an empty text keeps 1.
			if(docType.equals("ORFICHE"))
			{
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
		// LOGICALREF goes into the name only when RECORDSTATUS is 1, otherwise 0. For example,
		// STFICHE, TRCODE 8, CLIENTREF 120, an empty cyph code and an unsaved record give
		// STFICHE_8_120_null_0_<GUID>.ser.
		Boolean aut = session.getRecords().getField("RECORDSTATUS").getIntValue().equals(1);
		Integer logicalRef = aut ? session.getRecords().getField("LOGICALREF").getIntValue() : 0;		
		// DOC_TRCODE_CLIENTREF_CYPHCODE_LOGICALREF_GUID.ser
		StringBuilder fileNameBuilder=new StringBuilder();
		c_2.o(fileNameBuilder, docType, "_", trCodeText, "_");
		serializeFileName = fileNameBuilder.append(clientRefText).append("_")
				.append(cyphCodeText.length()<=0?"null":cyphCodeText).append("_")
				.append(logicalRef.toString()).append("_").append(guid.toUpperCase()).append(".ser").toString();
		// Added after load or reset, so DOC is present on both the edit and the new-document path.
		session.records.addField(new SimpleField("DOC",null,3));
		session.getRecords().getField("DOC").setValue(docType);
		
		// These two flags are set only when the work value is exactly "EVET", case included,
		// unlike work info 69 below, which is upper-cased first.
		java.lang.String workValue23 = database.getWorkValue(23);
		if(workValue23.length()>0&& workValue23.equals("EVET"))
			checkedB = true;
		
		java.lang.String riskHesabi2 = database.getWorkValue(45);
		if(riskHesabi2.length()>0 && riskHesabi2.equals("EVET"))
			riskForced = true;	
		
		lineSelector = new LineSelector();
		
		
		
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
		
		((ImageButton) findView(R.id.btItemAdd)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
		((ImageButton) findView(R.id.btBarcodeQuery)).getBackground().setColorFilter(Color.parseColor(HomeActivity.themeColor), PorterDuff.Mode.SRC_ATOP);
		
	
		lineList = (ListView)findViewById(R.id.stLineListView);
		lineAdapter = new OrderLineAdapter(this);
		lineList.setAdapter(lineAdapter);
		lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Stores the tapped row's index, LOGICALREF, STOCKREF and LINETYPE before the context
			// menu opens, because the menu handlers act on these fields rather than on the view.
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) 
			{
				selectedIndex=index;
				RowSetHandle handle=c_2.f(OrderEnterActivity.this, session.records);
				DataRow row=((RowSet)handle).getRow(index);
				lineReference=c_2.e(row,"LOGICALREF");
				itemsRef=c_2.e(row,"STOCKREF");
				lineKind=row.getField("LINETYPE").getIntValue();
				openContextMenu(view);
			}
		});
		
		registerForContextMenu(lineList);
		AppUtils.styleActionBar(getActionBar(), "Toplam : 0.00");
		calculateTotals();

		AppUtils.disablePermanentMenuKey(this);
		invoiceOptions = new InvoiceOptions(1);
		Cursor cursor = database.queryWritable("SELECT * FROM CLCARD WHERE LOGICALREF="+ cardRef, null);
		InvoiceType eFatura = InvoiceType.eFatura, eArsiv = InvoiceType.eArsiv;
		if(cursor != null && cursor.moveToFirst()){
			TextView unvan = (TextView)findViewById(R.id.textUnvan);
			TextView adress = (TextView)findViewById(R.id.textAdres);
			unvan.setText(cursor.getString(cursor.getColumnIndex("DEFINITION_")));
			adress.setText(c_2.j(c_2.j((cursor.getString(cursor.getColumnIndex("ADDR1")) + "\n\r"))
					.append(cursor.getString(cursor.getColumnIndex("ADDR2"))).append("\n\r").toString())
					.append(cursor.getString(cursor.getColumnIndex("CITY"))).toString());
			
			
			 ImageView iLogo = (ImageView) findViewById(R.id.ivDevlet);
			// E-document detection runs only for INVOICE or STFICHE with TRCODE 7 or 8, or ORFICHE
			// with TRCODE 1. eFatura needs ACCEPTEINV 1 and a SENDERLABELCODE longer than one
			// character after trimming; any other card gets eArsiv.
			if( ((docType.equals("INVOICE") || docType.equals("STFICHE"))&& (documentType.shortValue() == 7 || documentType.shortValue() == 8)) || (docType.equals("ORFICHE") && documentType.shortValue() == 1)){
				boolean efat = t0.m(71, database,"EVET") || t0.m(70, database,"EVET") || t0.m(85, database,"EVET");
				if(efat){
					if(cursor.getInt(cursor.getColumnIndex("ACCEPTEINV")) == 1 && cursor.getString(cursor.getColumnIndex("SENDERLABELCODE")) != null && cursor.getString(cursor.getColumnIndex("SENDERLABELCODE")).trim().length()>1){
						iLogo.setImageResource(R.drawable.efatura);
						invoiceOptions.invoiceType = eFatura;
					}
					else{
						iLogo.setImageResource(R.drawable.earsiv);
						invoiceOptions.invoiceType = eArsiv;
					}
				}
				
				boolean eIrsaliye = t0.m(85, database,"EVET");
				  if(eIrsaliye && docType.equals("STFICHE")){
					 
						iLogo = (ImageView) findViewById(R.id.ivIrsaliye);
						iLogo.setImageResource(R.drawable.eirsaliye);
				 }
				
				if(cursor.getInt(cursor.getColumnIndex("PROFILEID")) == 1) invoiceOptions.profile = InvoiceProfile.eTemel; 
				else if(cursor.getInt(cursor.getColumnIndex("PROFILEID")) == 2) invoiceOptions.profile = InvoiceProfile.eTicari;
				if(cursor.getInt(cursor.getColumnIndex("SENDMOD")) == 1) invoiceOptions.deliveryType = DeliveryType.eKagit;
				else if(cursor.getInt(cursor.getColumnIndex("SENDMOD")) == 2) invoiceOptions.deliveryType = DeliveryType.eMail;
			}
		}
		// Closed only after every column above has been read; all the CLCARD reads must stay
		// before this line.
		if (cursor != null)
			cursor.close();
		
		dateView = (TextView)findViewById(R.id.textTarih);
		
		try {
			java.lang.String date = session.getRecords().getField("DATE_").getStringValue();
			// Converts the stored yyyy-MM-dd form to dd/MM/yyyy for display. If parsing fails, the
			// date view is left empty and the stored value is untouched.
			date=new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			dateView.setText(date);
		
		} catch (ParseException e) {
			e.printStackTrace();
		}

		paidCheck=((CheckBox)findViewById(R.id.cbOdemeli));
		TableRow tableRow=(TableRow)findViewById(R.id.trOdemeli);
		tableRow.setVisibility(View.GONE);
		
		
		// The paid row is hidden unless work info 69 equals "EVET" ignoring case. When editing,
		// WITHPAYTRANS 1 still checks the box even if the row stays hidden.
		if(docType.contains("ORFICHE"))
		{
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

		// All header fields are cleared first. They are then filled from the stored record when
		// editing, or the document number is filled from the numerator for a new document.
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
		ArrayAdapter<CodeLabel> adapter = new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item, database.getShipInfos(Integer.valueOf(cardRef)));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner s = (Spinner) findViewById(R.id.spSevkAdresi);
		s.setAdapter(adapter);
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
			{
				shipAddressRef = ((CodeLabel) parent.getAdapter().getItem(position)).code;
			}
			public void onNothingSelected(AdapterView<?> parent){}
		});
	
		String iTypes[]=null;

		// Positions in these arrays are relied on: setSelection(1) below picks "E-Arşiv Faturası"
		// from the eArsiv list. The listener maps labels back to invoiceOptions.invoiceType by
		// substring, so the labels and the contains tests must change together.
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
		// Setting the selection fires the listener above, which rewrites
		// invoiceOptions.invoiceType from the chosen label.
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
		
			// The agent comes from the stored SHPAGNCOD when editing, otherwise from the client's
			// DELIVERYFIRM. The first label that contains it is selected, and an empty value
			// leaves the spinner at its first entry.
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
				// Warehouse details are looked up only when editing. The destination warehouse is
				// looked up only for TRCODE 25.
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

				ArrayAdapter<CodeLabel> warehouseAdapter = new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item, database.getLookupOptions(3,Integer.valueOf(HomeActivity.loginInfo.divisionRef)));
				warehouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner s3 = (Spinner)findViewById(R.id.spAmbar);
				s3.setAdapter(warehouseAdapter);
				s3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
							public void onItemSelected(AdapterView<?> parent,
									View arg1, int position, long arg3) {
								int paradigm;
								 // The spinner code is kept in sourceWarehouse, but SOURCEINDEX
								 // receives the "NR" value from the warehouse JSON, not the code.
								 // A JSON error leaves SOURCEINDEX unchanged.
								 paradigm = ((CodeLabel) parent.getAdapter().getItem(position)).code;
								 sourceWarehouse=paradigm;
								JSONObject json = database.getWarehouseJson(paradigm);
								try {
									session
											.records
											.getField("SOURCEINDEX")
											.setValue((Integer) json.get("NR"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
	
							public void onNothingSelected(AdapterView<?> parent) {}
						});
				
					// The stored warehouse is matched by comparing the item's toString to the
					// looked-up NAME.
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
					ArrayAdapter<CodeLabel> entryAdapter = new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item, database.getLookupOptions(3,Integer.valueOf(HomeActivity.loginInfo.divisionRef)));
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
				
						// TRCODE 25 keeps the entry-warehouse section and relabels it. Every other
						// code hides the whole section.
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
						ArrayAdapter<CodeLabel> paymentAdapter = new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_spinner_item, database.getLookupOptions(7,Integer.valueOf(HomeActivity.loginInfo.divisionRef)));
						paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						Spinner s2 = (Spinner)findViewById(R.id.spOdeme);
						s2.setAdapter(paymentAdapter);
						s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
							{
								int paradigm;
								paradigm = ((CodeLabel) parent.getAdapter().getItem(position)).code;
								paymentPlanRef=paradigm;
								session.records.getField("PAYDEFREF").setValue(paymentPlanRef);
								// the first selection comes from initialisation; later ones update the prices
								if(editable)
								{
								java.lang.String workValue = database.getWorkValue(94);		
								java.lang.Short updateByPaymentPlan=null;
								// Work value 94 controls repricing. An empty, non-numeric or 0
								// value reprices at once, 2 asks first, and any other number
								// leaves the prices as they are.
								if(!workValue.isEmpty()&&workValue.matches("^[-+]?\\d+(\\.\\d+)?$"))
									updateByPaymentPlan=java.lang.Short.valueOf(workValue);
								if(updateByPaymentPlan==null||updateByPaymentPlan==0)
								{
									updatePrices();
								}
								else if(updateByPaymentPlan==2)
								{
									new AlertDialog.Builder(OrderEnterActivity.this).setMessage("Birim fiyat güncellenecektir.")
									.setPositiveButton("Evet", new DialogInterface.OnClickListener()
									{				
										public void onClick(DialogInterface arg0, int arg1) 
										{
											updatePrices();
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
						
						// Without right 53 the user can't change the plan. The selection set below
						// still fires the listener and writes PAYDEFREF.
						if(!database.hasRight(HomeActivity.loginInfo.userRef, 53))
							s2.setEnabled(false);
						
						int payRef;
						// The plan comes from the stored PAYDEFREF when editing, otherwise from
						// the client's PAYMENTREF. When no code matches, the spinner stays on its
						// first entry, and that entry's code is what the listener stores.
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
						// x2 picks the special-code group passed to getSpecCodes. Any combination
						// not listed leaves 0, which hides the special-code row.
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
								// The list position is the payment type code, 0 to 4 in array
								// order, so reordering the labels changes the stored value. Only
								// INVOICE writes it into PAYMENTTYPE.
								public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
								{
									Short nr=Short.parseShort(java.lang.String.valueOf(position));
									paymentType=nr;
									if(docType.equals("INVOICE"))
									{
										session.records.getField("PAYMENTTYPE").setValue(paymentType.intValue());
									}
								}
								public void onNothingSelected(AdapterView<?> parent) {}
								});
						spinner.setSelection(paymentType.shortValue());
						
					View ll1;
					// The payment-type row is shown for INVOICE or STFICHE with TRCODE 7 or 8, or
					// for ORFICHE TRCODE 1 when the paid box is checked. The box is read once
					// here; toggling it later does not re-run this test.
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
								// The counter only grows, so every selection after the first
								// initialisation callback is written to TRADINGGRP.
								if(tradeGroupSelections>1)
								{
								grp=((CodeLabel)parent.getAdapter().getItem(pos)).label.trim();
								session.records.getField("TRADINGGRP").setValue(grp);
							
								}
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0){}
						});
			
					View ll2;
					ll2=findViewById(R.id.llTicariIslemGrp);
					ll2.setVisibility(View.GONE);
				
					// Since && binds tighter than ||, this is ORFICHE with 1, or a non-ORFICHE
					// with 7, or any document with TRCODE 8.
					if((docType.equals("ORFICHE") &&  documentType.shortValue()==1)
							|| (!docType.equals("ORFICHE") && documentType.shortValue()==7 || documentType.shortValue()==8))
					{
						ll2=findViewById(R.id.llTicariIslemGrp);
						ll2.setVisibility(View.VISIBLE);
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
					riskCheck.setOnCheckedChangeListener(new RiskCheckedListener());
					// The listener is attached before setChecked, so a forced risk also runs
					// RiskCheckedListener once.
					if(riskForced) 
					{
						riskCheck.setChecked(true);
						riskCheck.setEnabled(false);
					}
					
					despatchCheck=(CheckBox)findViewById(R.id.cbIrsaliyeYerineGecer);
					despatchCheck.setOnCheckedChangeListener(new DespatchCheckedListener());
					despatchCheck.setVisibility(View.GONE);
					// Shown only for INVOICE with TRCODE 7 or 8, and defaulted from the client's
					// INSTEADOFDESP being 1.
					if(docType.equals("INVOICE") &&(documentType.shortValue()==7 || documentType.shortValue()==8) ){
						Short temp1 = database.queryShort("CLCARD", "INSTEADOFDESP", "LOGICALREF=?", new String[] {String.valueOf(cardRef)});
						despatchCheck.setChecked((temp1 == 1));
						despatchCheck.setVisibility(View.VISIBLE);
					}
						
				initForm();
				try
				{
					HashMap<java.lang.String, Object> params = new HashMap<java.lang.String, Object>();
					params.put("message_num1",25);
					// Any failure of the message query is swallowed, which leaves autoAddLine
					// false.
					autoAddLine = database.queryMessage(params).contains("EVET");
				
				}catch(Exception ex){}
	
				if(!confirmed)
				{
					// The first autosave runs one second after creation, and only for documents
					// that are not confirmed.
					handler.postDelayed(autoSaveTask, 1000);
				}
				
				
				java.lang.String ser = getIntent().getStringExtra("SerializeFileName");
				
				if (ser != null) 
				{
					// Restores the saved lines, then deletes the file so the same state is not
					// restored a second time. Delete errors are ignored.
					restoreSerialized(ser);
					refreshList();
					try {
						new File(SerializeStore.getInstance().directory+"/"+ser).delete();
					} catch (Exception e) {}
				}
				
				// The numerator key combines docType and TRCODE, for example INVOICE_NUMERATOR_8.
				// For a new document, the number follows the last stored code. With no stored
				// code, it is FormatUtils.pad(7, mobile number) followed by "1".
				documentName = docType.trim()+"_"+"NUMERATOR"+"_"+documentType;
				if(!loading)
				{
					java.lang.String docNumberString = "";
					try {
						docNumberString = Settings2.Holder.instance.getValue(documentName);
					} catch (Exception e) {}
					
						docNumberString = (docNumberString != null && !docNumberString.isEmpty()) ?  AppUtils.nextCode(docNumberString) : FormatUtils.pad(7,database.getMobileNr().toString()) + "1";
						EditText editText = (EditText)findViewById(R.id.etBelgeNo);
						editText.setText(docNumberString);
					
				}
				if(docType.equals("STFICHE") == false){
					findViewById(R.id.lleirsaliye).setVisibility(View.INVISIBLE);
				}
				else if(docType.equals("STFICHE") && (documentType.shortValue()==7 || documentType.shortValue()==8)
						&& t0.m(85, database,"EVET")){
					// EINVOICE 1 reads driver and plate data from EINVOICEDET, and 2 from
					// EARCHIVEDET. Only the first detail row is shown, and an empty set leaves the
					// fields blank.
					int odemeli = session.getRecords().getField("EINVOICE").getIntValue();
					if(odemeli == 1 || odemeli == 2){
						java.lang.String detailField = odemeli == 1 ? "EINVOICEDET" : "EARCHIVEDET";
						RowSet r = (RowSet)session.getRecords().getField(detailField).getLines();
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
							// Request code 0 identifies this scan in the activity result. When no
							// app handles the scan action, a dialog is shown instead.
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
}
