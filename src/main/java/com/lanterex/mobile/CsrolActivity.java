/*
 * Builds or reopens a CSROLL document of Çek (trCode 1) or Senet lines for one client card.
 * onCreate reads the intent extras and either loads the saved fiche or fills header fields for a
 * new one. CardAdapter is bound to the CSCARD line collection of that same document, so the list,
 * the totals and the save all work on one shared in-memory document. Adding or deleting a line is
 * followed by updateTotals and notifyDataSetChanged to keep the total, the average due date and
 * the list in step. The save item runs validation and then saveDocument, which saves, queues a
 * transfer and may print.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.CodeLabel;
import app.core.AppSettings;
import app.ledger.CardCollection;
import app.ledger.DbHolder;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Record;
import app.ledger.Records;
import app.ui.AppUtils;
import app.ui.ReportUtils;
import app.ui.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class CsrolActivity extends Activity implements View.OnClickListener{

	
	/**
	 * Shows the CSCARD line collection of document; it is built after document exists because its
	 * constructor reads that collection.
	 */
	public CardAdapter adapter;
	/**
	 * True when opened to edit an existing fiche (intent extra "Change"); it chooses loading over
	 * header initialisation and skips the discard prompt on back.
	 */
	public boolean isChange;
	public int clientRef;
	public int ficheRef;
	/**
	 * Set in onCreate when the edited fiche already has a transfer status of 0 or more; it makes
	 * deletions no-ops and hides the save item.
	 */
	public boolean locked = false;
    public String cyphCode; 
    public Short trCode; 
    public DbHolder activityHelper;
    public ListView cekSenetList;
    public Integer callId;
    public String callTableName;
    /**
     * Row chosen for the context menu; it stays -1 until a row is tapped or long-pressed.
     */
    public int selectedPosition = -1;
    /**
     * year, month and day are filled with today's date each time the due-date picker opens and
     * serve as its starting date.
     */
    public int year;
	public int month;
	public int day;
	public TextView dateText;
	public BarposDatabase db;
	public DocumentPoster document;
	public Integer branchRef = 0;
	/**
	 * True when work value 95 equals EVET; the save path then starts a DueInfoTask, and
	 * saveDocument waits for isBlocked.
	 */
	public boolean remoteEnabled = false;
	public boolean isBlocked = false;
	/**
	 * Amount-weighted mean of days to due date, computed by updateTotals together with
	 * dueDateText.
	 */
	public Double averageDays =0.0;
	public String dueDateText = "";
	

	    
	    
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		 
				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_csrol);
		
		// Marks this activity class as alive in the shared flag store; onDestroy clears the same
		// key.
		MyApplication.flagStore.setFlag(getClass().getName(), true);
    	
		this.db = BarposDatabase.getInstance(this);
		
				
		
		Intent intent = getIntent();
		clientRef = intent.getIntExtra("clcard_logicalref", 0);
		ficheRef = intent.getIntExtra("FicheReference", 0);
		isChange =  intent.getBooleanExtra("Change", false);
		callId = intent.getIntExtra("callId", 0);
		callTableName  = intent.getStringExtra("callTableName");
		cyphCode = intent.getStringExtra("Cyphcode");
		trCode = intent.getShortExtra("Trcode", (short)0);		
		activityHelper = new DbHolder(this);
		DbHolder.initialized = true;
		
    	document = new DocumentPoster(8);
    		
		if(isChange){
			
			// When editing, the stored TRCODE of the fiche replaces the intent extra, so labels
			// and numbering follow the saved type.
			trCode = this.db.queryShort("CSROLL", "TRCODE","LOGICALREF=?",new String[] {String.valueOf(ficheRef)}); 
       
        	// saveDocument queues status 0 when send mode is 1, so such fiches reopen locked with
        	// the add button hidden; a null status leaves the fiche editable.
        	Integer trspost = this.db.getTransferStatus(ficheRef, "CSROLL");
			if (trspost!=null) {
        		if (trspost >= 0) {
        			locked = true;
        			findViewById(R.id.btCekSenet).setVisibility(View.GONE); 
        			
        			}
        		
        	}
		}
		

		cekSenetList = (ListView) findViewById(R.id.lvCekSenet);
        adapter = new CardAdapter(this);
        cekSenetList.setAdapter(adapter);
		
		// A short tap only records the position and opens the same context menu as a long press.
		cekSenetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	selectedPosition = position;
	            openContextMenu(view);
	        }
	    });
		this.registerForContextMenu(cekSenetList);
		AppUtils.styleActionBar(getActionBar(), "0.00 TL");
		
		// Editing loads the saved fiche into document and shows its totals. A new fiche gets an
		// empty line set plus header fields from the intent, today's date, a new uppercase GUID
		// and the current salesman.
		if(isChange ){//add-edit
			this.document.postDocument(ficheRef);
			updateTotals();
			
			
        }else {
        	document.addLines();
        	document.ledger.getField("TRCODE").setValue(trCode.intValue());
        	document.ledger.getField("CARDREF").setValue(clientRef);
        	document.ledger.getField("DATE_").setValue(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        	document.ledger.getField("GUID").setValue(UUID.randomUUID().toString().toUpperCase());
        	document.ledger.getField("SALESMANREF").setValue(HomeActivity.currentSalesman.logicalRef);
        	document.ledger.getField("CYPHCODE").setValue(cyphCode);
        }
		AppUtils.disablePermanentMenuKey(this);
		
		// Client name and address come from CLCARD, with the address parts joined by line breaks;
		// a missing card leaves the texts unchanged.
		Cursor c = this.db.queryWritable("SELECT * FROM CLCARD WHERE LOGICALREF="+clientRef, null);
	    
    	if (c.moveToFirst()){
    		
    		TextView textUnvan = (TextView) findViewById(R.id.textUnvan);
		    TextView textAdres = (TextView) findViewById(R.id.textAdres);
		    textUnvan.setText(c.getString(c.getColumnIndex("DEFINITION_")));
		    textAdres.setText(
	        		new StringBuilder()
	        		.append(c.getString(c.getColumnIndex("ADDR1")) + "\n\r")
	        		.append(c.getString(c.getColumnIndex("ADDR2")) + "\n\r")
	        		.append(c.getString(c.getColumnIndex("CITY")))
	        		.toString());
	    	
    	}
	    c.close();
	   
	    dateText = (TextView) findViewById(R.id.textTarih);
	    // The header date always starts as today, even when editing, and the save checks compare
	    // this text against the period and approval dates.
	    dateText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
	    
	    ((TextView) findViewById(R.id.tvDetay)).setText(this.trCode == 1 ? "Çek Detayı" : "Senet Detayı");
	    ((TextView) findViewById(R.id.tvSatirlar)).setText(this.trCode == 1 ? "Çek Satırları" : "Senet Satırları");
		findViewById(R.id.btCekSenet).setOnClickListener(this);
		
		
		
		Spinner spBranch = (Spinner) findViewById(R.id.spBranch);
		ArrayAdapter  branchAdapter = 
				new ArrayAdapter<CodeLabel>(this,android.R.layout.simple_list_item_1, this.db.getWarehouseList(2, Integer.valueOf(HomeActivity.currentSalesman.userId)));
		branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBranch.setAdapter(branchAdapter);
		
		// Selecting a branch only stores its code; saveDocument later maps it to the NR of
		// L_CAPIDIV for the BRANCH field.
		spBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(final AdapterView<?> parent, final View view, 
	                final int position, final long id) {
	        	
	        	CodeLabel selected = (CodeLabel) parent.getAdapter().getItem(position);
	        	branchRef = selected.code;
	        			
	        }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
			
	    });
		
		String remote = this.db.getWorkValue(95);
		if (remote.length() > 0){
			if (remote.equals("EVET")) remoteEnabled = true;
		}
	
			
		((TextView) findViewById(R.id.tvVadeInfo)).setVisibility(View.GONE);

		// Only new fiches of type 1 or 2 get a suggested number, made by AppUtils.nextCode from
		// the part before "=" in the stored numerator. A missing value, a read error, or text with
		// no "=" after its first character gives 000001.
		if(!isChange &&  (this.trCode == 1 || this.trCode == 2)){  
			
			String numStr = "";
			try {
				numStr = AppSettings.InstanceHolder.INSTANCE.getValue("CSROLL_NUMERATOR");
			} catch(Exception e) {}
           
			String numberStr = "";
			
			// stored as "<document no>=<trcode>"
			if (numStr != null && numStr.indexOf("=") > 0){
				
				String scode = numStr.split("=")[0];
				numberStr = AppUtils.nextCode(scode);
			
			} else {
				numberStr = "000001";
			}
			
			((EditText) findViewById(R.id.edBelgeNoCeksenet)).setText(numberStr);
		}
		
		// This type check runs after the whole screen is set up; an absent or zero type shows a
		// toast and closes the screen.
		if(this.trCode == null || this.trCode == 0) {
			AppUtils.showToast(CsrolActivity.this, "Belge Türü Belirtilmemiş");
			finish();
		}

        
	}

	/**
	 * Looks up the client's payment plan and its PAYLINES DAY_ text, parsing a number only when
	 * the text is non-empty and contains "+". Any failure, including a null text, returns 0.
	 */
	public final Integer getPaymentDays(){
		
		Integer payplanRef = db.queryInt("CLCARD", "PAYMENTREF", "LOGICALREF=?", new String[] {String.valueOf(clientRef) });
		String paylinesDayStr = this.db.queryString("PAYLINES", "DAY_", "PAYPLANREF=?", new String[] {String.valueOf(payplanRef) });
		Integer payDay = 0;
		try { 
			if (!paylinesDayStr.isEmpty() && paylinesDayStr.indexOf("+") != -1 ){
				payDay = Integer.valueOf(ReportUtils.safeSubstring(paylinesDayStr, 1, 2));
			}
		} catch(Exception e) {
		}
		return payDay;
		
	}
	
	/**
	 * Recomputes the roll total and the amount-weighted average days to due date from every CSCARD
	 * line, then shows the derived due date and the total. Example: 100 due in 10 days and 300 due
	 * in 30 days give dayData 1000+9000=10000 and total 400, so the average is 25 and the text
	 * shows today plus 25 days / 25.
	 */
	public final void updateTotals() {
		
		Date currDate = new Date();

		Record[] lines = ((DocumentLines) document.ledger.getField("CSCARD").getLines()).rows;
		double total = 0;
		int dayData = 0;
		
		// amount-weighted sum of days until due date
		for (Record scd : lines) {
			// The amount is added before date parsing, so a line whose DUEDATE fails to parse
			// still counts in the total but adds no days.
			total += scd.getField("AMOUNT").getDoubleValue();
			
			try {
	            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            Date vadeDate = dateFormat.parse(scd.getField("DUEDATE").getStringValue());
	            
	            // Gives whole days truncated toward zero; a due date already past gives a negative
	            // count.
	            long fark = (vadeDate.getTime() - currDate.getTime()) / (1000 * 60 * 60 * 24);
	            
	            // The compound assignment narrows the double product to int on each line.
	            dayData += (fark * scd.getField("AMOUNT").getDoubleValue()); 
	            
	        } catch (Exception e) {}
		}
		
		// With no lines this is 0/0, which is NaN; its intValue is 0, so the text shows today and
		// 0.
		averageDays = (double) dayData / total;
		SimpleDateFormat dueformat = new SimpleDateFormat("dd/MM/yyyy");
		int ortVadedate = averageDays.intValue();
		
		Calendar dummy = Calendar.getInstance();
        dummy.setTime(currDate);
        dummy.add(Calendar.DAY_OF_MONTH, ortVadedate);
        
		dueDateText = dueformat.format(dummy.getTime());
		((TextView) findViewById(R.id.tvCsInfo)).setText(dueDateText + " / " + averageDays.intValue());
		
		String titleText = "Bordro Toplamı : " +total+" TL ";
		
		AppUtils.styleActionBar(getActionBar(), titleText);
		
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, 	ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  // The only item is Sil. selectedPosition is refreshed from the long-pressed row whenever
	  // adapter menu info is present.
	  if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
	  menu.add(Menu.NONE, v.getId(), Menu.NONE,"Sil");
	}
	
	
	@Override 
	public final boolean onContextItemSelected(MenuItem aItem){
		
		// A locked fiche consumes the selection without deleting anything.
		if (locked) return true;
		
		CharSequence lm = aItem.getTitle();
		
		if (lm != "Sil") return false;	

		// selectedPosition comes from the row the menu was opened on.
		Record selectedRow = ((DocumentLines) document.ledger.getField("CSCARD").getLines()).getRow(selectedPosition);
		((DocumentLines) document.ledger.getField("CSCARD").getLines()).remove(selectedRow);
		// After removal, the totals and the list are refreshed and the list scrolls to the last
		// row.
		updateTotals();
		adapter.notifyDataSetChanged();
		cekSenetList.setSelection(adapter.getCount()-1);
		
		return true;
	
	}
	@Override
	public final void onStart() {
	
		super.onStart();
	}
	

	@Override
	public final void onRestart() {
	
		super.onRestart();
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.csrol, menu);
		return true;
	}
	
	@Override
	public final boolean onPrepareOptionsMenu (Menu menu) 
	{
		MenuItem item0 = menu.findItem(R.id.csSave);
		// A locked fiche cannot be saved from the menu.
		if (locked) item0.setVisible(false);
		return true;
	} 
	/**
	 * Writes the document number and branch into the header and saves. On success it queues a
	 * CSROLL transfer, stores the numerator, closes the screen and may print. A LOGICALREF of -1
	 * after save counts as failure and shows document.errorMessage.
	 */
	public final void saveDocument(){
		
		// With remote checks on, saving goes ahead only once isBlocked is true.
		if (remoteEnabled && !isBlocked){
			 return;
		} 
		
		String docode = ((EditText) findViewById(R.id.edBelgeNoCeksenet)).getText().toString();
		// Numbers longer than 33 characters are cut to their first 32.
		if (docode.length() > 33) docode = docode.substring(0, 32);  
		
		document.ledger.getField("DOCODE").setValue(docode);
  	
		// branchRef holds the spinner's code; the branch number stored is NR from the matching
		// L_CAPIDIV row.
		short value = db.queryShort("L_CAPIDIV","NR", "LOGICALREF=?",
				new String[] {String.valueOf(branchRef) });
		document.ledger.getField("BRANCH").setValue((int) value);		
    
		document.save();
		Integer logicalRef = document.ledger.getField("LOGICALREF").getIntValue();


		if (logicalRef == -1){
			AppUtils.showToast(CsrolActivity.this, "Hata " + document.errorMessage);
		} else {
			// Transfer status is 0 when send mode is 1, otherwise -1; onCreate locks fiches whose
			// status is 0 or more.
			db.addTransfer(logicalRef, "CSROLL", db.getSendMode() == 1 ? 0 : -1);
			
			if (trCode == 1 || trCode == 2){
				// Saved as "<number>=<trCode>", the form onCreate splits to suggest the next
				// number.
				String nn = ((EditText) findViewById(R.id.edBelgeNoCeksenet)).getText().toString() + "=" + trCode;
            
				try {
					AppSettings.InstanceHolder.INSTANCE.saveValue("CSROLL_NUMERATOR", nn);   					
				} catch(Exception e) {
					
				}           
			}
        
			// finish only schedules the close, so the print step below still runs with this
			// activity as context.
			finish();
			String printing = db.getWorkValue(55);
			// Printing happens only when work value 55 is EVET and the type is 1 or 2.
			if (printing.length() > 0){
				if (printing.equals("EVET") && (trCode == 1 || trCode == 2))
					AppUtils.printDocument(CsrolActivity.this, "CSROLL", logicalRef, callId, (short) 0, callTableName);
			}
		}
		
		
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case  R.id.csSave:
			
			
			// Each check shows its own toast when it fails, and any failure stops the save.
			boolean validationFailed = false;
			Record[] rows = ((DocumentLines) document.ledger.getField("CSCARD").getLines()).rows;
			// A roll with no lines is refused.
			if(rows.length == 0){  
				AppUtils.showToast(CsrolActivity.this, "Kayıt girilmemiş !");
				validationFailed = true;
			}

			if (this.db.isOutsidePeriod(BarposDatabase.parseDate(dateText.getText().toString(), 2))){
				AppUtils.showToast(CsrolActivity.this, "Belge Tarihi Mali Dönem dışında !!");
				validationFailed = true;
			}
        
			// Work value 52 holds an approval date; when it is set, a header date before that
			// day's midnight is refused.
			String approveDate = this.db.queryString("BS_TERMINAL_WORKINFO", this.db.getWorkValueColumn(), "MESSAGE_NUM=?", new String[] { "52"}).trim();
			if(approveDate.length() > 0 ){
				long cardDate =  BarposDatabase.parseDate(dateText.getText().toString(), 2).getTime();
				long appDate = BarposDatabase.parseDate(approveDate.concat(" 00:00:00"), 1).getTime();
				if (cardDate < appDate) {
					AppUtils.showToast(CsrolActivity.this, "Onay Tarihinden Öncesine Kayıt Giremezsiniz !!");
					validationFailed = true;
        		
				}
			}

        
			// isWithinWorkingHours is consulted only when no earlier check failed; a false result
			// stops the save.
			Boolean outSidePeriod = this.db.isWithinWorkingHours();		
			if(!validationFailed && !outSidePeriod) {
				AppUtils.showToast(CsrolActivity.this, "Mesai saatleri dışında işlem yapılamaz!");
				validationFailed = true;
			}

			if (!validationFailed){
				// A DueInfoTask is started with the machine id and client ref. saveDocument then
				// runs at once and returns early unless isBlocked is already true.
				if(remoteEnabled){
        		
					JSONObject obj = new JSONObject();
					try {
						obj.put("MACHINE_ID", MyApplication.machineId);
						obj.put("CLIENTID", clientRef);
            	
					} catch(Exception e) {
					}
        		
					DueInfoTask task  = new DueInfoTask(CsrolActivity.this, obj);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
					task.callback = new CsrolCallbackImpl(CsrolActivity.this);
        	
				}
        	
			} 
			
			if (!validationFailed) saveDocument();
        	  
        	return true;
        	
            	 		
        // The home button leaves through AppUtils.goHome without the discard prompt.
        case android.R.id.home:
        	AppUtils.goHome(CsrolActivity.this);
        	return true;
        }

        return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public final void onResume(){ 
		super.onResume();
		// Without a current salesman ref or code, every resume sends the user back home.
		if(HomeActivity.currentSalesman.logicalRef == 0 || AppUtils.isNullOrEmpty(HomeActivity.currentSalesman.code)){
			AppUtils.goHome(this);
			
		}
		
		
	}
	
	@Override
	public final void onBackPressed() {

		// New fiches ask before discarding; edited ones close at once.
		if(!isChange){
			new AlertDialog.Builder(this)
			.setMessage("Fişte yaptığınız değişiklikler iptal edilecek ?")
			.setPositiveButton("Evet",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();				
				}
			    })
			.setNegativeButton("Hayır",  null)
			.show();
		}else {
			finish();
		}
	}
	
	@Override
	public final void onDestroy(){
		super.onDestroy();
    	
		MyApplication.flagStore.setFlag(getClass().getName(), false);
		
		// Releases the document and the database helper; both fields are null afterwards.
		document.reset();
		document = null;
		activityHelper.close();
		activityHelper = null;
	}
    
	
	/**
	 * Renders the document's CSCARD rows. Count and items come straight from that shared
	 * collection, so the list shows edits only after notifyDataSetChanged.
	 */
	public final class CardAdapter extends BaseAdapter {

		public LayoutInflater inflater=null;
		public final CardCollection cards;
    
		

		public CardAdapter(Activity activity) {
        
			super();
			cards = document.ledger.getField("CSCARD").getLines();
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount() {
			return ((DocumentLines) cards).rows.length;
		}

		@Override
		public final Object getItem(int position) {
			return ((DocumentLines) cards).getRow(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			
			// A row view is inflated only when none is recycled.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.list_row_standart, null);
			
			Record modal = ((DocumentLines) cards).getRow(position);
       
			((TextView) convertView.findViewById(R.id.order_Definition_)).setText("Seri No " + modal.getField("NEWSERINO").getStringValue());
			((TextView) convertView.findViewById(R.id.Definition_)).setText("");
			try {
				((TextView) convertView.findViewById(R.id.detail)).setText("Vade " +  db.formatDate(modal.getField("DUEDATE").getStringValue(), 1, 2));
			}catch(Exception e) {
				// A due date that formatDate cannot handle prints a stack trace and leaves the
				// detail text as it was.
				e.printStackTrace();
			}    
			
			((TextView) convertView.findViewById(R.id.total)).setText("Tutar " +  modal.getField("AMOUNT").getDoubleValue().toString() + " TL");
            
			View view = (View)convertView.findViewById(R.id.tvPrice);
			View stockView = convertView.findViewById(R.id.tvStock);
      
			// The price and stock views of the shared row layout are hidden but keep their space.
			view.setVisibility(View.INVISIBLE);
			stockView.setVisibility(View.INVISIBLE);

			return convertView;
		}
	}
	
	@Override
	public void onClick(View view) {
		
		
		// Opens the line-entry dialog. Its due date field is read-only, starts as today and
		// changes only through the date picker.
		if (view.getId() == R.id.btCekSenet) {

			final Dialog dialog=new Dialog(CsrolActivity.this);
			dialog.setContentView(R.layout.ceksenetenter);
			dialog.setTitle(trCode == 1 ? "Çek Girişi" : "Senet Girişi");
			
			final EditText amt = (EditText) dialog.findViewById(R.id.etIpOwn);
			final EditText dueDate =  (EditText) dialog.findViewById(R.id.etVade);
			dueDate.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
			dueDate.setEnabled(false);
			
			Button datebtn = (Button) dialog.findViewById(R.id.btDate);
			datebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Calendar c = Calendar.getInstance(); 
		            year = c.get(Calendar.YEAR);
		            month = c.get(Calendar.MONTH);
		            day = c.get(Calendar.DAY_OF_MONTH);
		                         
		            DatePickerDialog datePickerDialog = new DatePickerDialog
		            		(CsrolActivity.this,
		            		new DatePickerDialog.OnDateSetListener() 
		            		{
								@Override
								public void onDateSet(DatePicker view, int yr, int mnth, int dy) {
									// The picker month is zero-based, so 1 is added, and day and
									// month are padded to two digits: day 5 of picker month 2
									// becomes 05/03/yr.
									dueDate.setText((ReportUtils.padLeft(2, String.valueOf(dy))) + "/" + (ReportUtils.padLeft(2, String.valueOf(mnth + 1) )) + "/" + yr );
									
								}
		            		}, year, month, day);
		            datePickerDialog.show();

					
				}});
			final EditText bank = (EditText) dialog.findViewById(R.id.etBanka);
			final EditText serial = (EditText) dialog.findViewById(R.id.etSeri);
			final EditText hesap = (EditText) dialog.findViewById(R.id.etHesapNo);
			final EditText subeno = (EditText) dialog.findViewById(R.id.etSubeNo);
			final EditText borclu = (EditText) dialog.findViewById(R.id.etBorclu);
			final EditText iban = (EditText) dialog.findViewById(R.id.etIban);
			
			((Button) dialog.findViewById(R.id.btnCancel)).setOnClickListener(new DismissListener(dialog));
			((Button) dialog.findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
			

				public void onClick(View view) {
				    
					double amount = 0;
					boolean isInvalid = false;
					
					// An empty or non-numeric amount counts as 0 and is refused.
					if(amt.getText().toString().length()!=0) try { amount=Double.parseDouble(amt.getText().toString()); } catch (NumberFormatException e) { }
					
					if(amount == 0 ) {
						AppUtils.showToast(CsrolActivity.this, "Tutar girilmemiş");
						isInvalid = true;
					}
					
					if(serial.getText().length() == 0) {
						AppUtils.showToast(CsrolActivity.this, "Seri No girilmemiş");
						isInvalid = true;
					}

					// A due date before the current moment is refused.
					if(BarposDatabase.parseDate(dueDate.getText().toString(), 2).getTime() < new Date().getTime())
					{
						AppUtils.showToast(CsrolActivity.this, "Vade tarihini kontrol ediniz");
						isInvalid = true;
					}
					
					if (!isInvalid) {
		        		
			    		// While sync is enabled and work value 87 is "EVET", the header DATE_
			    		// must appear in the sync date formatted as yyyy-MM-dd.
			    		if (MyApplication.syncState.enabled) {
			    			boolean compareDate = db.hasWorkValue(87, "EVET");
			    			if (compareDate && 
			    					!new SimpleDateFormat("yyyy-MM-dd").format(MyApplication.syncState.date)
			    					.contains(document.ledger.getField("DATE_").getStringValue())) {
				    				AppUtils.showToast(CsrolActivity.this, "Geçersiz Tarih !..");
				    				isInvalid = true;
				    			}
			            }
					}
						
					// A valid entry appends one row to CSCARD and fills it; the new row count is
					// passed as the position to every fieldAt call.
					if(!isInvalid){
						
						DocumentLines lines = (DocumentLines) document.ledger.getField("CSCARD").getLines();
						lines.insertRow(null);
						Records.fieldAt(lines.rows.length ,	1, lines, "DOC").setValue(trCode);
						Records.fieldAt(lines.rows.length ,	1, lines, "CURRSTAT").setValue(1);
						lines.getRow(lines.rows.length-1).getField("PORTFOYNO").setValue("");
						// Text fields are cut to fixed sizes: bank 21, account 51, branch 17,
						// debtor 200 when over 201 characters, IBAN 51.
						Records.fieldAt(lines.rows.length ,	1, lines, "BANKNAME").setValue((bank.getText().toString().trim().length() > 21 ? StringHelper.textOf(bank).substring(0, 21 ) : StringHelper.textOf(bank) ));
						// DUEDATE and SETDATE both take the picked due date; updateTotals parses
						// DUEDATE as yyyy-MM-dd HH:mm:ss.
						Records.fieldAt(lines.rows.length , 1, lines, "DUEDATE").setValue(BarposDatabase.formatDate(dueDate.getText().toString(), 2, 1));
						Records.fieldAt(lines.rows.length , 1, lines, "SETDATE").setValue(BarposDatabase.formatDate(dueDate.getText().toString(), 2, 1));
						Records.fieldAt(lines.rows.length , 1, lines, "AMOUNT").setValue(amount);
						// Rates are set to 1, and both net fields equal the entered amount.
						Records.fieldAt(lines.rows.length , 1, lines, "TRRATE").setValue(1);
						Records.fieldAt(lines.rows.length , 1, lines, "TRNET").setValue(amount);
						Records.fieldAt(lines.rows.length , 1, lines, "REPORTRATE").setValue(1);
						Records.fieldAt(lines.rows.length , 1, lines, "REPORTNET").setValue(amount);
						Records.fieldAt(lines.rows.length , 1, lines, "NEWSERINO").setValue(serial.getText().toString().trim());
						Records.fieldAt(lines.rows.length , 1, lines, "BNACCOUNTNO").setValue((hesap.getText().toString().trim().length() > 51 ? StringHelper.textOf(hesap).substring(0, 51 ) : StringHelper.textOf(hesap)));
						Records.fieldAt(lines.rows.length , 1, lines, "BNBRANCHNO").setValue((subeno.getText().toString().trim().length() > 17 ? StringHelper.textOf(subeno).substring(0, 17 ) : StringHelper.textOf(subeno)));
						Records.fieldAt(lines.rows.length , 1, lines, "OWING").setValue((borclu.getText().toString().trim().length() > 201 ? StringHelper.textOf(borclu).substring(0, 200 ) : StringHelper.textOf(borclu)));
						Records.fieldAt(lines.rows.length , 1, lines, "IBAN").setValue((iban.getText().toString().trim().length() > 51 ? StringHelper.textOf(iban).substring(0, 51 ) : StringHelper.textOf(iban)));
      
						// Totals and list are refreshed before the dialog closes; an invalid entry
						// keeps the dialog open.
						updateTotals();
						adapter.notifyDataSetChanged();
						cekSenetList.setSelection(adapter.getCount()-1);
						dialog.dismiss();
						
					}
		        }
		    });
			dialog.show();
		}
	}

	
	public interface CsrolCallback{
    	
	}

}
