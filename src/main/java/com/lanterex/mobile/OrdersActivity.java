/*
 * Lists the stored documents of one kind for one date and lets the user open, send, print, email,
 * view as PDF, label or delete each of them. The spinner sets docType and dateText holds the query
 * date. The listing button calls refreshList, which builds an OrderAdapter from
 * db.getDocumentList. Tapping a row opens an editor activity, and a row's menu icon opens the
 * context menu that onContextItemSelected handles. docType, adapter, listView and selectedPosition
 * are shared by these handlers, so refreshList needs a chosen docType and must run before any row
 * action. buildPdf draws a one-page summary of an order or invoice, and the options menu and
 * onResult walk a grid of MenuRepository entries.
 */
package com.lanterex.mobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintAttributes.MediaSize;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.core.CodeLabel;
import app.core.ColumnSpec;
import app.core.DocType;
import app.core.DocumentRow;
import app.core.GridDialog;
import app.core.ItemFilter;
import app.core.ItemRow;
import app.core.MenuRepository;
import app.core.ReportOptions;
import app.ui.AppUtils;
import app.ui.InvoiceType;
import app.ui.ReportUtils;
import app.ui.ResultCallback;
import app.util.CollectionFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements ResultCallback so that each GridDialog opened here hands the entry the user picked
 * back to onResult.
 */
public class OrdersActivity extends Activity implements ResultCallback{
	public BarposDatabase db;
	public ListView listView;
	/**
	 * Position of the row whose context menu is in use. It starts at -1 and is set either by the
	 * row's menu icon or by the list's own menu info.
	 */
	public Integer selectedPosition = -1;
	/**
	 * Document kind chosen in the spinner. It decides the table that is queried, the activity a
	 * tap opens and which context menu entries are added.
	 */
	public DocType docType=null;
	public TextView dateText;
	/**
	 * Scratch values holding the date picker's starting date; each click refills them from the
	 * current time.
	 */
	public int year, month, day;
	/**
	 * Adapter built by the last refreshList call; the context menu handler reads rows from it by
	 * selectedPosition.
	 */
	public OrderAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		db=BarposDatabase.getInstance(this);
		final Spinner spinner=(Spinner) findViewById(R.id.spListTypeFromGlobal);
		ArrayAdapter<CodeLabel> dataAdapter = new ArrayAdapter<CodeLabel>(this,
				android.R.layout.simple_spinner_item,ReportOptions.getMenuItems());
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {	
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long  id) {
				// The spinner's code is one below the DocType id, so an entry with code 0 gives
				// DocType.fromId(1).
				docType=DocType.fromId(((CodeLabel)parent.getAdapter().getItem(pos)).code+1);
				// The action bar title comes from a fresh getMenuItems list at the same pos, which
				// relies on that list keeping the adapter's order.
				AppUtils.styleActionBar(getActionBar(), ReportOptions.getMenuItems().get(pos).label);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});	      
		dateText = (TextView) findViewById(R.id.tvSorguTarih);
		// The text is shown as dd/MM/yyyy and passed as-is to getDocumentList, so the picker below
		// writes the same format.
		dateText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
		dateText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The picker always opens on today, not on the date currently shown.
				final Calendar c=Calendar.getInstance();
				year=c.get(Calendar.YEAR);
				month=c.get(Calendar.MONTH);
				day=c.get(Calendar.DAY_OF_MONTH);
				new DatePickerDialog(OrdersActivity.this,
						new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// The picker's month is zero-based and padLeft pads day and month to two
						// digits, so day 5 with monthOfYear 2 gives "05/03/" followed by the year.
						dateText.setText(ReportUtils.padLeft(2,String.valueOf(dayOfMonth))+"/"+ReportUtils.padLeft(2,String.valueOf(monthOfYear+1))+"/"+year);
					}
				}, year, month, day).show();
			}
		});

		// The list loads only when this button is pressed; changing the spinner or the date does
		// not reload it.
		Button btListing=(Button) findViewById(R.id.btListingFromGlobal);
		btListing.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v){
				refreshList();
			}
		});		
		AppUtils.disablePermanentMenuKey(this);
	}

	/**
	 * Builds a new OrderAdapter from the documents of docType on the trimmed date text, then wires
	 * the row tap. Each call makes a new adapter, so check marks set on the old rows are dropped.
	 */
	public void refreshList(){
		listView = (ListView) findViewById(R.id.listOrders);
		adapter = new OrderAdapter(this, R.layout.list_row_order,
				db.getDocumentList(-1,docType.id,dateText.getText().toString().trim()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position, long id) {
				DocumentRow item = (DocumentRow) parent.getItemAtPosition(position);
				// Checks that the row still exists in docType's table by LOGICALREF. A row deleted
				// since the list was loaded only shows a toast asking for a refresh.
				if (db.queryInt(docType.name(),"LOGICALREF", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)})>0) {
					// Orders, invoices and stock fiches open OrderEnterActivity with the client
					// ref, the fiche ref, Change=true and the table name.
					if (docType==DocType.ORFICHE||docType==DocType.INVOICE||docType==DocType.STFICHE){
						Intent intent= new Intent(getApplicationContext(), OrderEnterActivity.class);
						intent.putExtra("clcard_logicalref",item.clientRef);
						intent.putExtra("FicheReference",item.logicalRef);
						intent.putExtra("Change",true);
						intent.putExtra("DOC", docType.name());
						startActivity(intent);
					}
					// These three kinds each open their own activity with the same four extras.
					// The two groups do not overlap, so at most one activity starts, and any other
					// kind does nothing.
					if (docType==DocType.KSLINES||docType==DocType.CLFICHE||docType==DocType.CSROLL){
						Intent intent= null;
						if (docType==DocType.KSLINES) intent = new Intent(getApplicationContext(), CashActivity.class);
						if (docType==DocType.CLFICHE) intent = new Intent(getApplicationContext(), CrediActivity.class);
						if (docType==DocType.CSROLL) intent = new Intent(getApplicationContext(), CsrolActivity.class);
						intent.putExtra("clcard_logicalref",item.clientRef);
						intent.putExtra("FicheReference",item.logicalRef);
						intent.putExtra("Change",true);
						intent.putExtra("DOC", docType.name());
						startActivity(intent);
					}
				}
				else AppUtils.showToast(getBaseContext(),"Listeyi yenileyiniz");
			}
		});					
	}

	/**
	 * Dispatches on the chosen entry's title, which must match the strings added in
	 * onCreateContextMenu. Every branch first checks that the document still exists. A branch may
	 * set message, which is shown at the end, and the method returns true in every case.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem){
		// selectedPosition is taken from the list's menu info when present, else it is the one set
		// by the row's menu icon. This handler runs only once an entry is chosen, so by then it
		// reads that row's position.
		ContextMenuInfo info = menuItem.getMenuInfo();
		if (info instanceof AdapterView.AdapterContextMenuInfo) selectedPosition = ((AdapterView.AdapterContextMenuInfo) info).position;
		final DocumentRow item = adapter.getItem(selectedPosition);
		if (db.queryInt(docType.name(),"LOGICALREF", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)})>0){
			String message=null;
			// Sending is handled by hand only when getSendMode is 2. Status -1 is reset to 0 in
			// BS_TRANSFER and the method returns; any other non-null status also returns silently;
			// a null status (no transfer row) shows the draft message.
			if (menuItem.getTitle() == "İlet"){
				if (db.getSendMode()==2){
					Integer status=db.getTransferStatus(item.logicalRef, docType.name());
					if (status!=null&&status==-1){
						try{
							ContentValues cv=new ContentValues();
							cv.put("STATUS", 0);
							db.getWritableDatabase().update("BS_TRANSFER", cv, "REFERANSNR=? AND TABLENAME=?", new String[]{String.valueOf(item.logicalRef), docType.name()});
							AppUtils.showToast(this,"İletilmek üzere işleme alındı.");
						} catch (Exception e){}
						// For an invoice, EINVOICE 1 or 2 picks eFatura or eArsiv, and only with
						// TRCODE 7 or 8 is an e-document number assigned. EINVOICE 0 or a missing
						// row assigns nothing.
						if (docType.name().equals("INVOICE")){
							Cursor c=db.getWritableDatabase().rawQuery("SELECT EINVOICE, TRCODE FROM INVOICE WHERE LOGICALREF=?",new String[]{String.valueOf(item.logicalRef)});
							Short trcode=null,einv=null;
							if (c.moveToFirst()){
								trcode=c.getShort(c.getColumnIndex("TRCODE"));
								einv=c.getShort(c.getColumnIndex("EINVOICE"));
							}
							c.close();
							InvoiceType invoiceType=null;
							if (einv!=null&&einv==1) invoiceType=InvoiceType.eFatura;
							else if (einv!=null&&einv==2) invoiceType=InvoiceType.eArsiv;
							if (invoiceType!=null&&trcode!=null&&(trcode==7||trcode==8)) db.assignEDocumentNumber(invoiceType,item.logicalRef,"INVOICE");
						}
					}
					if (status!=null) return true;
					message="Belge henüz taslak aşamasında, belgeyi düzenleyip kaydediniz!";
				}
				else message="Gönderim Şekli Otomatik!";
			}
			else if (menuItem.getTitle() == "Yazdır"){
				// Printing is offered only for these six kinds. Each kind below keeps action true
				// only for its listed TRCODE values, so any other code makes the entry do nothing.
				if(docType == DocType.INVOICE || docType == DocType.KSLINES || docType == DocType.CLFICHE || 
						docType == DocType.CSROLL || docType == DocType.ORFICHE || docType == DocType.STFICHE){	
					boolean action=true;
					if (docType==DocType.KSLINES){
						Short tr=db.queryShort("KSLINES", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
						if (tr!=11) action=false; 
					}
					if (docType==DocType.INVOICE){
						Short tr=db.queryShort("INVOICE", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
						if (tr!=7 && tr!=8 && tr!=3) action=false;
					}
					if (docType==DocType.STFICHE){
						Short tr=db.queryShort("STFICHE", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
						if (tr!=6 && tr!=7 && tr!=8 && tr!=25 && tr!=64) action=false;
					}
					if (docType==DocType.ORFICHE){
						Short tr=db.queryShort("ORFICHE", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
						if (tr!=1) action=false;
					}
					if (docType==DocType.CLFICHE){
						Short tr=db.queryShort("CLFICHE", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
						if (tr!=70) action=false;
					}
					if (docType==DocType.CSROLL){
						Short tr=db.queryShort("CSROLL", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
						if (tr!=1&&tr!=2) action=false;
					}
					// printDocument receives the table name and the document ref, with 0, 0 and
					// null for its remaining arguments.
					if (action)AppUtils.printDocument(this,docType.name(),item.logicalRef,0,(short) 0,null);
				}
			}
			else if (menuItem.getTitle() == "E-posta Gönder"){
				// The address field starts with ORDSENDEMAILADDR from the client card whose
				// LOGICALREF is the document's CLIENTREF.
				Integer clRef=db.queryInt(docType.name(), "CLIENTREF", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
				String clientMail=db.queryString("CLCARD", "ORDSENDEMAILADDR", "LOGICALREF=?", new String[]{String.valueOf(clRef)});			 
				AlertDialog.Builder builder = new AlertDialog.Builder(OrdersActivity.this);
				builder.setTitle("E-posta Gönder");
				LinearLayout lay = new LinearLayout(this);
				lay.setOrientation(LinearLayout.VERTICAL);            
				final EditText emailField = new EditText(this);
				emailField.setText(clientMail);
				emailField.setInputType(InputType.TYPE_CLASS_TEXT);
				emailField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				lay.addView(emailField);
				builder.setView(lay);
				builder.setPositiveButton("Tamam",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						// An empty address shows a toast and returns before any PDF is built.
						if (emailField.length()==0){
							AppUtils.showToast(OrdersActivity.this,"E-Posta Adresi girilmemiş");
							return;
						}
						// buildPdf returns null when writing the file failed, and then nothing is
						// shared.
						File pdf= buildPdf(docType.name(),item.logicalRef);
						if (pdf==null) return;
						String typeOrder="";
						// The subject and body text depend on the table: invoices get one label,
						// every other kind gets the order label.
						if (docType.name()=="INVOICE")typeOrder="Satış Faturası";
						else typeOrder="Alınan sipariş";
						AppUtils.shareByEmail(OrdersActivity.this,pdf.getPath(),typeOrder,typeOrder,emailField.getText().toString());
					}            	
				});
				builder.setNegativeButton("vazgeç", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
			else if (menuItem.getTitle() == "Görüntüle (PDF)"){
				// The PDF is written first. A null result ends the handler and still returns true.
				File pdf= buildPdf(docType.name(),item.logicalRef);
				if (pdf==null) return true;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
					Uri uri= FileProvider.getUriForFile(OrdersActivity.this,getPackageName() + ".provider",pdf);
					intent.setDataAndType(uri, "application/pdf");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
				}else{
					Uri uri= Uri.fromFile(pdf);
					intent.setDataAndType(uri, "application/pdf");
				}
				// When no installed app can show a PDF, the exception is swallowed and nothing
				// visible happens.
				try{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e){
					//No Application available to view pdf
				}
			}
			else if (menuItem.getTitle() == "Etiket Bas"){	
				// Labels are printed only for stock fiches whose TRCODE is 13. LabelActivity gets
				// the fiche ref as ficheId.
				if(docType == DocType.STFICHE){				
					Short tr=db.queryShort("STFICHE", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
					if (tr==13){
						Intent intent = new Intent(getApplicationContext(), LabelActivity.class);
						intent.putExtra("ficheId",item.logicalRef);
						startActivity(intent);					
					}
				}		
			}
			else if (menuItem.getTitle() == "E-posta Gönder (Nakit Tahsilat)"){
				ReportUtils.sendCashReceipt(this,item.logicalRef);
			}
			else if (menuItem.getTitle() == "E-posta Gönder (Kredi Kartlı Tahsilat)"){
				// The credit card receipt is sent only when the CLFICHE row has TRCODE 70.
				Short tr=db.queryShort("CLFICHE", "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
				if (tr==70)ReportUtils.sendCreditCardReceipt(this,item.logicalRef);
			}
			else if (menuItem.getTitle() == "Sil"){
				// Deletion is allowed only while the document has no transfer row (null) or is at
				// -1. Any other status shows the refusal message instead of the dialog.
				Integer localRef=db.getTransferStatus(item.logicalRef, docType.name());
				if (localRef==null||localRef==-1){
					new AlertDialog.Builder(this)				 
					.setMessage("Fiş silinecek ?")					 
					.setPositiveButton("Evet", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which){
							// Cash lines, client fiches and cheque rolls pass a SIGN from CLFLINE
							// (MODULENR 10, 5 and 6 respectively), an amount and the BRANCH to
							// updateCustomerTotals before deleting. The amount comes from
							// KSLINES.AMOUNT, CLFLINE.AMOUNT and CSROLL.TOTAL respectively.
							if(docType!=DocType.ORFICHE&&docType!=DocType.INVOICE&&docType!=DocType.STFICHE){
								if(docType==DocType.KSLINES){
									Short sign=db.queryShort("CLFLINE","SIGN", "SOURCEFREF=? AND MODULENR=10", new String[]{String.valueOf(item.logicalRef)});
									Double total=db.queryDouble("KSLINES","AMOUNT", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
									Short oRef=db.queryShort(docType.name(),"BRANCH", "LOGICALREF=?" ,new String[]{String.valueOf(item.logicalRef)});
									db.updateCustomerTotals(item.clientRef,Byte.parseByte(String.valueOf(sign)),total,oRef);
									db.deleteDocument(item.logicalRef,docType.recordType);
								}
								else if(docType==DocType.CLFICHE){
									Short sign=db.queryShort("CLFLINE","SIGN", "SOURCEFREF=? AND MODULENR=5", new String[]{String.valueOf(item.logicalRef)});
									Double total=db.queryDouble("CLFLINE","AMOUNT", "SOURCEFREF=? AND MODULENR=5", new String[]{String.valueOf(item.logicalRef)});									
									Short oRef=db.queryShort(docType.name(),"BRANCH", "LOGICALREF=?" ,new String[]{String.valueOf(item.logicalRef)});
									db.updateCustomerTotals(item.clientRef,Byte.parseByte(String.valueOf(sign)),total,oRef);
									db.deleteDocument(item.logicalRef,docType.recordType);
								}
								else if(docType==DocType.CSROLL){
									Short sign=db.queryShort("CLFLINE","SIGN", "SOURCEFREF=? AND MODULENR=6", new String[]{String.valueOf(item.logicalRef)});
									Double total=db.queryDouble("CSROLL","TOTAL", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});									
									Short oRef=db.queryShort(docType.name(),"BRANCH", "LOGICALREF=?" ,new String[]{String.valueOf(item.logicalRef)});
									db.updateCustomerTotals(item.clientRef,Byte.parseByte(String.valueOf(sign)),total,oRef);
									db.deleteDocument(item.logicalRef,docType.recordType);
								}
							}
							else{
								// Only invoices update client totals here; orders and stock fiches
								// go straight to the serial, stock and delete steps.
								if (docType==DocType.INVOICE){
									Short trcde=db.queryShort(docType.name(), "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
									Double netTotal=db.queryDouble(docType.name(),"NETTOTAL", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
									Short oRef=db.queryShort(docType.name(),"BRANCH", "LOGICALREF=?" ,new String[]{String.valueOf(item.logicalRef)});
									// The invoice balance reversal takes its sign from the TRCODE
									// (the client side DocumentPoster.save books: 1 for TRCODE 1, 2
									// and 3, else 0) and its amount from NETTOTAL.
									db.updateCustomerTotals(item.clientRef,(byte) (trcde==1||trcde==2||trcde==3 ? 1 : 0),netTotal,oRef);
								}
								//seri lot silme işlemi
								if (!docType.name().equals("ORFICHE")){
									// For invoices and stock fiches, each SLTRANS row pointing at
									// this fiche has its SERILOTN row (by SLREF) and itself
									// removed. Any exception is swallowed so the rest of the
									// deletion still runs.
									try{									
										Cursor c0=db.selectAll("SLTRANS","STFICHEREF=?",new String[]{String.valueOf(item.logicalRef)});
										if (c0.moveToFirst()){
											do{	 				
												db.execSql("DELETE FROM SERILOTN WHERE LOGICALREF="+c0.getInt(c0.getColumnIndex("SLREF")));
												db.execSql("DELETE FROM SLTRANS WHERE LOGICALREF="+c0.getInt(c0.getColumnIndex("LOGICALREF")));
											}while (c0.moveToNext()); 
										}
										c0.close();
									} catch (Exception e){}
								}
								// TRCODE is read before deleteDocument because the header row is
								// gone afterwards. updateStockFromLines gets a where fragment such
								// as "INVOICEREF=42" for logicalRef 42.
								Short trcode=db.queryShort(docType.name(), "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
								if (docType==DocType.INVOICE||docType==DocType.STFICHE){
									String refField=docType.name().equals("INVOICE")?"INVOICEREF=":"STFICHEREF=";
									db.updateStockFromLines(refField+String.valueOf(item.logicalRef),trcode,docType.name());
								}
								db.deleteDocument(item.logicalRef,docType.recordType);
							}
							// deleteDocument has removed the header with its lines; the transfer
							// record goes last, then the list is rebuilt so the deleted row
							// disappears.
							db.deleteTransfer(item.logicalRef,docType.name());
							refreshList();
						}
					})
					.setNegativeButton("Hayır", null)
					.show();
				}
				else message="İletilmiş veya iletilmek üzere olan fişler silinemez!. ";
			}
			// message is set only by the send and delete branches; other entries report through
			// their own toasts or dialogs.
			if (message!=null) AppUtils.showToast(this,message);
		}
		return true;
	}

	/**
	 * PdfDocument exists from API 19, which the annotation declares. The method draws one page
	 * holding a client block, an optional return banner, the column headings, one row per line and
	 * four total rows, then writes it to a file named after the table.
	 */
	@TargetApi(19)
	public final File buildPdf(String tableName, Integer ficheReference){
		ArrayList<ColumnSpec>headerList = new ArrayList<ColumnSpec>();
		// Each spec gives the heading, the key that picks the cell value, the width in characters
		// and whether the column is right-aligned.
		headerList.add(new ColumnSpec("Kodu1", "code", 20, false, ""));
		headerList.add(new ColumnSpec("Açıklama", "explain", 39,false, ""));
		headerList.add(new ColumnSpec("Birim", "unit", 5, false, ""));
		headerList.add(new ColumnSpec("Adet", "amount", 8, false, ""));
		headerList.add(new ColumnSpec("İnd", "discper", 6, true,""));
		headerList.add(new ColumnSpec("Kdv", "vat", 6, true,""));
		headerList.add(new ColumnSpec("Fiyat", "price", 10, true,""));
		headerList.add(new ColumnSpec("Tutar", "total", 10, true, ""));
		
		
		//heights are in mils, there are 1000 mils in one inch 
		MediaSize mediaSize=PrintAttributes.MediaSize.ISO_A4;
		// Integer division drops the fraction before scaling: ISO A4's 11693 mils give 11 * 72 =
		// 792 points high and 8268 mils give 8 * 72 = 576 points wide.
		int height=mediaSize.getHeightMils()/1000*72; //Dots per inch is 72
		int width=mediaSize.getWidthMils()/1000*72;  
		PdfDocument pdfDocument=new PdfDocument();
		PageInfo pageInfo = new PageInfo.Builder(width, height, 1).create();  //1 is the page number
		Page newPage=pdfDocument.startPage(pageInfo); 
		Canvas canvas=newPage.getCanvas(); //Canvas is the report where we are going to draw elements
		// Text starts 2 points from the left and 35 from the top. Each row below advances y by the
		// text size plus 5, which is 15 points.
		float x=2; 
		float y=35;		
		
		Paint titlePaint=new Paint();
		titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD) );
		titlePaint.setColor(Color.GRAY);
		titlePaint.setTextSize(10); //10 is the font size
	
		Paint linePaint=new Paint();
		linePaint.setTextSize(10); 
		
		// Converts each character width to points by measuring that many "X" characters at size
		// 10. The eight widths add up to 104 characters.
		class Column{public int width=0;}
		Column[] columns=new Column[headerList.size()];
		for(int i=0;i<headerList.size();i++){
			columns[i]=new Column();
			String car ="";
			for(int j=0;j<headerList.get(i).width;j++){
				car =car+"X"; 
			}
			columns[i].width=(int) (linePaint.measureText(car));
		}
		// The header cursor stays open until the totals are drawn, since they read its
		// TOTALDISCOUNTS, GROSSTOTAL, TOTALVAT and NETTOTAL columns.
		Cursor c=db.runRawQuery("SELECT * FROM "+tableName +" WHERE LOGICALREF="+ficheReference);
		Integer clRef=null;
		if (c.moveToFirst())clRef=c.getInt(c.getColumnIndex("CLIENTREF"));
		// The client block is drawn only when the header row was found. Null card fields become
		// empty strings, and the address parts are trimmed.
		if (clRef!=null){
			HashMap<String, Object> hm = db.queryRowMap("SELECT * FROM CLCARD WHERE LOGICALREF="+clRef);
			String dEf=""; if (hm.get("DEFINITION_")!=null)dEf=(String) hm.get("DEFINITION_"); 
			String a1=""; if (hm.get("ADDR1")!=null)a1=((String) hm.get("ADDR1")).trim();
			String a2=""; if (hm.get("ADDR2")!=null)a2=((String) hm.get("ADDR2")).trim();
			String city="";if (hm.get("CITY")!=null)city=((String) hm.get("CITY")).trim();
			// GENEXP1 and GENEXP2 come from the document header, not the client card, and each is
			// drawn only when it is non-empty.
			String g1=c.getString(c.getColumnIndex("GENEXP1"));
			String g2=c.getString(c.getColumnIndex("GENEXP2"));
			
			canvas.drawText(dEf,x, y, titlePaint);
			y=(int)(y+titlePaint.getTextSize()+5) ; 
			canvas.drawText(a1,x, y, titlePaint);
			y=(int)(y+titlePaint.getTextSize()+5) ; 
			canvas.drawText(a2,x, y, titlePaint);
			y=(int)(y+titlePaint.getTextSize()+5) ; 
			canvas.drawText(city,x, y, titlePaint);
			y=(int)(y+titlePaint.getTextSize()+5) ;
			canvas.drawText("Türkiye",x, y, titlePaint);
			y=(int)(y+titlePaint.getTextSize()+5) ;
			// Draws nothing and only adds an empty row of spacing before the general notes.
			canvas.drawText("",x, y, titlePaint);
			y=(int)(y+titlePaint.getTextSize()+5) ;
			
			if (g1.length()>0) {
				canvas.drawText(g1,x, y, titlePaint);
				y=(int)(y+titlePaint.getTextSize()+5) ; }
			if (g2.length()>0) {
				canvas.drawText(g2,x, y, titlePaint);
				y=(int)(y+titlePaint.getTextSize()+5) ; }
		}
		
		// Invoices with TRCODE 2 or 3 get a starred banner line, with one blank row before it and
		// the usual step after it.
		if(tableName.contains("INVOICE")){
			if(c.getInt(c.getColumnIndex("TRCODE"))==2||c.getInt(c.getColumnIndex("TRCODE"))==3 ){
				String retin="";
				if (c.getInt(c.getColumnIndex("TRCODE"))==2)retin="PERAKENDE SATIŞ İADE FATURASI";
				if (c.getInt(c.getColumnIndex("TRCODE"))==3)retin="TOPTAN SATIŞ İADE FATURASI";
				y=(int)(y+titlePaint.getTextSize()+5); 
				retin="*** "+retin+" ***"; 
				canvas.drawText(retin, 2,y, titlePaint); 
				y=(int)(y+titlePaint.getTextSize()+5); 
			}
		}
		y=(int)(y+titlePaint.getTextSize()+5) ; 
				
		x=2;
		linePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD) );
		linePaint.setColor(Color.BLACK);
	
		// Right-aligned headings are anchored at the column's right edge, x plus its width, and
		// left-aligned ones at x.
		for (int i = 0; i < headerList.size(); i++){ 
			linePaint.setTextAlign(headerList.get(i).alignRight?Align.RIGHT : Align.LEFT);
			String txt=headerList.get(i).title.trim();
			canvas.drawText(txt, headerList.get(i).alignRight?x+columns[i].width:x, y, linePaint); // x ekseni
			x=x+columns[i].width;
		}
		// Rows start at x 0 while the headings started at 2, so every cell sits 2 points left of
		// its heading.
		x=0;
		linePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
		linePaint.setColor(Color.BLACK);
		
		// Invoices read STLINE by INVOICEREF in INVOICELNNO order; any other table reads ORFLINE
		// by ORDFICHEREF in LINENO_ order.
		String tableForLines=tableName.contains("INVOICE")?"STLINE":"ORFLINE";
		String referansForInvoice=tableName.contains("INVOICE")?"INVOICEREF":"ORDFICHEREF";
		String orderByLine=tableName.contains("INVOICE")?"ORDER BY INVOICELNNO":"ORDER BY LINENO_";
		float dx=0;
		Cursor lineCursor=db.runRawQuery("SELECT * FROM "+tableForLines +" WHERE "+referansForInvoice+"="+ficheReference+" "+orderByLine);
		if (lineCursor.moveToFirst()){
			do{
				Integer stRef=lineCursor.getInt(lineCursor.getColumnIndex("STOCKREF"));
				Integer lineType=lineCursor.getInt(lineCursor.getColumnIndex("LINETYPE"));
				Integer globTrans=lineCursor.getInt(lineCursor.getColumnIndex("GLOBTRANS"));
				Integer uomref=lineCursor.getInt(lineCursor.getColumnIndex("UOMREF"));
				// Each line takes one 15-point row, and all lines are drawn on the single page.
				y=(int)(y+titlePaint.getTextSize()+5); 
				x=0;
				for(int i=0;i<headerList.size();i++){	
					String txt="";
					// Only a stock line (LINETYPE 0 with a non-zero STOCKREF) looks up the item
					// code. A LINETYPE 2 line without stock is labelled from GLOBTRANS 0 or 1.
					if (headerList.get(i).key.contains("code")&&!stRef.equals(0)&&lineType.equals(0)) txt=db.queryString("ITEMS", "CODE", "LOGICALREF=?", new String[]{String.valueOf(stRef)});
					if (headerList.get(i).key.contains("code")&& stRef.equals(0)&&lineType.equals(2)&&globTrans.equals(0)) txt="Satır İndirim";
					if (headerList.get(i).key.contains("code")&& stRef.equals(0)&&lineType.equals(2)&&globTrans.equals(1)) txt="Genel İndirim";					
					if (headerList.get(i).key.contains("explain")&&lineType.equals(0)) txt=db.queryString("ITEMS", "NAME", "LOGICALREF=?", new String[]{String.valueOf(stRef)});
					if (headerList.get(i).key.contains("unit")&&lineType.equals(0)) txt=db.queryString("UNITSETL", "CODE", "LOGICALREF=?", new String[]{String.valueOf(uomref)});
					// Amount, price, unit and description are filled only for LINETYPE 0 lines,
					// while the discount, VAT and total cells are filled for every line.
					if (headerList.get(i).key.contains("amount")&&lineType.equals(0)) txt=String.format("%.2f",lineCursor.getDouble(lineCursor.getColumnIndex("AMOUNT")));
					if (headerList.get(i).key.contains("discper"))                    txt=String.format("%.0f",lineCursor.getDouble(lineCursor.getColumnIndex("DISCPER")));
					if (headerList.get(i).key.contains("vat"))                        txt=String.format("%.0f",lineCursor.getDouble(lineCursor.getColumnIndex("VAT")));
					if (headerList.get(i).key.contains("price")&&lineType.equals(0)) txt=String.format("%.2f",lineCursor.getDouble(lineCursor.getColumnIndex("PRICE")));
				 	if (headerList.get(i).key.contains("total"))                      {txt=String.format("%.2f",lineCursor.getDouble(lineCursor.getColumnIndex("TOTAL")));
					  																// dx holds the right edge of the Tutar column, taken
					  																// from the first line drawn. The totals below are
					  																// right-aligned at dx. If the fiche has no lines, dx
					  																// stays 0.
					  																if (dx==0) dx=x+columns[i].width;}
					// Cell text is cut to the column's character count, so a 45-character item
					// name keeps its first 39 characters.
					if (txt.length()>headerList.get(i).width)txt=txt.substring(0, headerList.get(i).width);
					linePaint.setTextAlign(headerList.get(i).alignRight?Align.RIGHT : Align.LEFT);        	
					canvas.drawText(txt, headerList.get(i).alignRight?x+columns[i].width:x, y, linePaint); // x ekseni
					x=x+columns[i].width;
				}
			}while (lineCursor.moveToNext());   
		}
		lineCursor.close();
		// The totals are drawn bold and right-aligned at dx, the Tutar column's right edge.
		titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD) );
		titlePaint.setTextAlign(Align.RIGHT);
		titlePaint.setColor(Color.BLACK);
		y=(int)(y+titlePaint.getTextSize()+5); 
		canvas.drawText("Toplam İndirim :"+String.format("%.2f", c.getDouble(c.getColumnIndex("TOTALDISCOUNTS"))), dx, y, titlePaint);
		y=(int)(y+titlePaint.getTextSize()+5) ; 
		// The total shown is GROSSTOTAL minus TOTALDISCOUNTS, so 100 and 15 print as "Toplam
		// :85.00".
		canvas.drawText("Toplam :"+String.format("%.2f", c.getDouble(c.getColumnIndex("GROSSTOTAL"))-c.getDouble(c.getColumnIndex("TOTALDISCOUNTS"))), dx, y, titlePaint);
		y=(int)(y+titlePaint.getTextSize()+5) ; 
		canvas.drawText("Toplam Kdv :"+String.format("%.2f", c.getDouble(c.getColumnIndex("TOTALVAT"))), dx, y, titlePaint);
		y=(int)(y+titlePaint.getTextSize()+5) ; 
		canvas.drawText("Net :"+String.format("%.2f", c.getDouble(c.getColumnIndex("NETTOTAL"))), dx, y, titlePaint);
		y=(int)(y+titlePaint.getTextSize()+5) ; 
		 
		
		c.close();		
		pdfDocument.finishPage(newPage); //write this page to the document
			
		// The folder is created on first use, together with any missing parents.
		String dirPath = MyApplication.downloadDir+"/Barpos/mypdf/";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();                     			
		}
		// The file name is only the table name, so each build replaces the last PDF of that kind;
		// the old file is deleted before writing.
		String filePath = dirPath + tableName + ".pdf";			
		File mPath = new File(filePath);	
		mPath.delete();
		// A failed write returns null instead of a file, and both callers check for that.
		try {
			FileOutputStream out = new FileOutputStream(mPath);
			try {
				pdfDocument.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("aa", "error " + e.toString());
			mPath = null;
		}
		// The document is closed on both paths, after writing has finished or failed.
		pdfDocument.close();//make sure you close the document once you are done with it
		return mPath;		
	}

	/**
	 * Sil, Yazdır, İlet and Etiket Bas are always added; the email and PDF entries only for orders
	 * and invoices; and one receipt entry each for cash lines and client fiches. Every item uses
	 * the view's id, so the handler tells them apart only by title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {			
		  super.onCreateContextMenu(menu, v, menuInfo);
		  menu.setHeaderTitle("İşlemler");		 
		  menu.add(0, v.getId(), 0, "Sil");
		  menu.add(0, v.getId(), 0, "Yazdır");
		  menu.add(0, v.getId(), 0, "İlet");
		  menu.add(0, v.getId(), 0, "Etiket Bas");
		  if (docType==DocType.ORFICHE||docType==DocType.INVOICE){
			  menu.add(0, v.getId(), 0, "E-posta Gönder");	
			  menu.add(0, v.getId(), 0, "Görüntüle (PDF)");	
		  }
		if (docType==DocType.KSLINES){
				menu.add(0, v.getId(), 0, "E-posta Gönder (Nakit Tahsilat)");
			}   
		if (docType==DocType.CLFICHE){
				menu.add(0, v.getId(), 0, "E-posta Gönder (Kredi Kartlı Tahsilat)");
			}
	}
	
	/**
	 * Keeps its own copy of the rows in items, and getView binds from that copy.
	 */
	public class OrderAdapter extends ArrayAdapter<DocumentRow>{
		public ArrayList<DocumentRow> items;
		public OrderAdapter(Context context, int textViewResourceId,ArrayList<DocumentRow> oitems) {
			super(context, textViewResourceId, oitems);
			this.items = new ArrayList<DocumentRow>();
			this.items.addAll(oitems);
		}
		
		public class ViewHolder{
			public TextView definitionText;
			public TextView addressText;
			public TextView netTotalText;
			public TextView dateText;
			public ImageView iconImage;
			public TextView ficheNoText;
			public TextView eInvoiceText;
			public CheckBox checkBox;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
 			View v = convertView;
 			ViewHolder holder= null;
			// Only newly inflated rows get their holder and listeners; recycled rows reuse the
			// holder saved in the tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_row_order, null);	                	
        	    holder = new ViewHolder();
   			    holder.definitionText = (TextView) v.findViewById(R.id.order_Definition_);
   			    holder.addressText = (TextView) v.findViewById(R.id.order_Addr1);
		       	holder.netTotalText = (TextView) v.findViewById(R.id.order_nettotal);
		       	holder.dateText = (TextView) v.findViewById(R.id.order_Date_);
		       	holder.iconImage = (ImageView) v.findViewById(R.id.list_image);
		       	holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox_);
		       	holder.ficheNoText = (TextView) v.findViewById(R.id.order_ficheno);
		       	holder.eInvoiceText = (TextView) v.findViewById(R.id.order_einvoice);

		       	ImageView menuImage= (ImageView) v.findViewById(R.id.ivMenu);
		       	v.setTag(holder);

		       	// The check box's tag is set to the bound row at the end of getView, so a click
		       	// updates whichever DocumentRow the recycled view currently shows.
		       	holder.checkBox.setOnClickListener( new View.OnClickListener(){   
	 				@Override
	 				public void onClick(View v){
	 					CheckBox cb = (CheckBox) v;	                		 
	 					DocumentRow order = (DocumentRow) cb.getTag();	                		  
	 					order.checked = cb.isChecked();	                		  
	 				}
	 			});
	 			menuImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v){
						// Registers the list for context menus, then opens the menu from the icon
						// and records the row position for onContextItemSelected.
						registerForContextMenu(listView);
						openContextMenu(menuImage);
						selectedPosition = listView.getPositionForView(v);
					}
				});
	 		}
			else{
        		holder = (ViewHolder) v.getTag();
        	}
			// Reads the row from the adapter's own copy of the list.
			final DocumentRow item = items.get(position);
       	 	holder.definitionText.setText(item.definition);	
       	 	holder.addressText.setText(item.address);
       	 	holder.netTotalText.setText("Tutar "+ ReportUtils.formatMoney(item.netTotal)+" TL. "+item.typeName);
       	 	// The date format has no explicit locale, unlike the one in onCreate.
       	 	SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy");
       	 	holder.dateText.setText(formatter1.format(item.date));
       	 	holder.ficheNoText.setText(item.ficheNo);	
       	 	holder.eInvoiceText.setText("");
       	 	// For invoices, each bind queries EINVOICE and shows 0, 1 or 2 as a text label; any
       	 	// other value leaves the field empty.
       	 	if (docType.equals(DocType.INVOICE)){
       	 		Integer einv=db.queryInt(DocType.INVOICE.name(), "EINVOICE", "LOGICALREF=?", new String[]{String.valueOf(item.logicalRef)});
       	 		if (einv==0)holder.eInvoiceText.setText("Kağıt");
       	 		else if (einv==1)holder.eInvoiceText.setText("E-Fatura");
       	 		else if (einv==2)holder.eInvoiceText.setText("E-Arşiv");
       	 	}
       	 	
       	 	// Chooses the icon from the transfer status: 3, 0, 1 or 2, -1, and null (no row) each
       	 	// have their own image. Any other value keeps the image from the recycled view.
       	 	Integer localRef=db.getTransferStatus(item.logicalRef, docType.name());       	 	 
       	 	if (localRef!=null&&localRef==3)				holder.iconImage.setImageResource(R.drawable.ic_action_forward);
			else if(localRef!=null&&localRef==0)		holder.iconImage.setImageResource(R.drawable.ic_action_forward_yellow); //iletilecek
			else if(localRef!=null&&(localRef==1||localRef==2)) holder.iconImage.setImageResource(R.drawable.ic_action_forward_red);
			else if(localRef!=null&&localRef==-1)		holder.iconImage.setImageResource(R.drawable.ic_action_manuel); //manuele aktarıldı
			else if(localRef==null)						holder.iconImage.setImageResource(R.drawable.ic_action_draft); //taslak
					
			// The check state comes from the row so that recycled views do not carry over another
			// row's tick.
			holder.checkBox.setChecked(item.checked);
        	holder.checkBox.setTag(item);
			return v;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.orders, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the adapter reference once the activity is destroyed.
		adapter=null;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		case R.id.IdMenu:
			ArrayList<ItemRow> alist =CollectionFilter.filter(MenuRepository.createDefaultMenu(), 
					new ItemFilter(){
				@Override
				public boolean apply(Object object) {
					ItemRow k=(ItemRow) object;		
					// The main menu offers only groups 1, 8, 16 and 26.
					return k.id.equals(1)||k.id.equals(8)||k.id.equals(16)||k.id.equals(26);				 
				}
			});
			new GridDialog(this,this).show(alist,"İşlem Seçiniz");
			break;			
		
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			AppUtils.goHome(this);
			break;
		}
		
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// With no current salesman code set, the activity leaves at once for the home screen.
		if (AppUtils.isNullOrEmpty(HomeActivity.currentSalesman.code))AppUtils.goHome(this);
		
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}

	/**
	 * Receives the entry picked in a GridDialog and does nothing on null. The same dialog and
	 * callback are reused for each level until an entry without children is reached.
	 */
	@Override
	public void onResult(Object object) {
		if(object!=null){
			final ItemRow sf=(ItemRow) object;
			ArrayList<ItemRow> alist =(ArrayList<ItemRow>)CollectionFilter.filter(MenuRepository.createDefaultMenu(), 
					new ItemFilter(){				
				@Override
				public boolean apply(Object o) {
					ItemRow k=(ItemRow)o;						
					// The entries under sf; entry 27 is never listed as a sub-entry.
					return sf.id.equals(k.masterId)&&!k.id.equals(27);
				}
			});		 
			// An entry with no remaining sub-entries opens directly instead of opening another
			// menu.
			if (alist.size()!=0)new GridDialog(this,this).show(alist,sf.explain);
			else MenuRepository.openMenuItem(this, sf);				
		}
	}
}
