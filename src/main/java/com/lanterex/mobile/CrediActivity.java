/*
 * Records a credit-card collection for one client account as a CLFICHE document, either creating a
 * new one or editing an existing one. onCreate reads the intent extras, loads the stored document
 * or fills a new header, shows the client's name and address, and binds four spinners whose
 * listeners keep the chosen codes in fields. In change mode it then fills the inputs from the
 * stored document. The save menu item validates the input, writes the header and the first CLFLINE
 * and PAYTRANS rows, saves, queues a transfer, stores the document-number counter for type 70 and
 * may print. onDestroy resets the document and closes the holder.
 */
package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.CollectionFilter;
import app.core.CodeLabel;
import app.core.ItemFilter;
import app.core.AppSettings;
import app.ledger.DbHolder;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Row;
import app.ui.AppUtils;
import app.ui.ReportUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class CrediActivity extends Activity {

	public BarposDatabase database;
	/**
	 * Client card logical reference from the intent; it keys the CLCARD lookup and becomes
	 * CLCARDREF on a new header.
	 */
	public int clCardRef;
	public TextView dateView;
	/**
	 * The selected fields hold the CodeLabel.code of the item last chosen in each spinner. Save
	 * rejects a bank account of 0.
	 */
	public int selectedBankAcc;
	public int selectedBranch;
	public int selectedDepartment;
	public int selectedPayment = 0;
	/**
	 * Logical reference of the document to load when changeMode is true.
	 */
	public int ficheReference;
	public DbHolder ficheManager;
	public DocumentPoster fiche;
	/**
	 * Set in onCreate when the stored document's transfer status is zero or more. It hides the
	 * save item and locks the amount.
	 */
	public boolean paid = false;
	/**
	 * Amount passed in by the caller, 0 when none. onBackPressed uses it to decide whether leaving
	 * is allowed; save reads the text field instead.
	 */
	public Double amount = (double) 0;
	/**
	 * When true, the amount field is locked so the passed amount cannot be edited.
	 */
	public boolean riskControl;
	public boolean changeMode;
	public Integer callId;
	public String callTableName;
	public String cypherCode;
	/**
	 * Document type code. In change mode it is replaced by the stored TRCODE, and 0 closes the
	 * screen at the end of onCreate.
	 */
	public Short trCode;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credi);

		// Marks this activity class as open; onDestroy clears the same flag.
		MyApplication.flagStore.setFlag(getClass().getName(), true);

		database = BarposDatabase.getInstance(this);
		AppUtils.styleActionBar(getActionBar(), "Kredi Kart Tahsilat");
		AppUtils.disablePermanentMenuKey(this);

		Intent intent = getIntent();
		clCardRef = intent.getIntExtra("clcard_logicalref", 0);
		ficheReference = intent.getIntExtra("FicheReference", 0);
		changeMode = intent.getBooleanExtra("Change", false);
		riskControl = intent.getBooleanExtra("riskKontrolSistem", false);
		amount = Double.valueOf(intent.getDoubleExtra("faturadanTutar", 0));
		// Prefills the amount only when the caller passed a nonzero value.
		if (amount != 0) {
			EditText etAmount = (EditText) findViewById(R.id.edTutar);
			etAmount.setText(String.valueOf(amount));
		}
		if (riskControl) {
			EditText etAmount = (EditText) findViewById(R.id.edTutar);
			etAmount.setEnabled(false);
		}

		callId = intent.getIntExtra("callId", 0);
		callTableName = intent.getStringExtra("callTableName");
		cypherCode = intent.getStringExtra("Cyphcode");
		trCode = intent.getShortExtra("Trcode", (short) 0);

		ficheManager = new DbHolder(this);
		// Sets the static flag on DbHolder once the holder instance exists.
		DbHolder.initialized = true;

		/** Fiş nesnesi **/
		fiche = new DocumentPoster(10);

		// An edit takes its type from the stored header rather than the intent. A transfer status
		// of 0 or more makes the document read-only here.
		if (changeMode) {
			trCode = database.queryShort("CLFICHE", "TRCODE",
					"LOGICALREF=?",
					new String[] { String.valueOf(ficheReference) });
			Integer transfer = database.getTransferStatus(ficheReference,
					"CLFICHE");
			if (transfer != null && transfer.intValue() >= 0) {
				paid = true;
				findViewById(R.id.edTutar).setEnabled(false);
			}

		}

		if (changeMode) {
			// Loads the existing document by reference, so the change-mode block further down can
			// read its header and lines.
			fiche.postDocument(ficheReference);
		} else {
			/** YENI FiŞ KAYDI OLACAK ... **/
			fiche.addLines();
			// addLines must run before these header fields are set on a new document. TIME is the
			// current HH:mm:ss text passed through ReportUtils.parseVersionCode.
			fiche.ledger.getField("TRCODE").setValue(trCode.intValue());
			fiche.ledger.getField("CLCARDREF").setValue(clCardRef);
			fiche.ledger.getField("DATE_").setValue(
					new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			fiche.ledger.getField("GUID").setValue(
					UUID.randomUUID().toString().toUpperCase());
			fiche.ledger.getField("SALESMANREF").setValue(HomeActivity.currentSalesman.logicalRef);
			fiche.ledger.getField("CYPHCODE").setValue(cypherCode);
			fiche.ledger.getField("TIME").setValue(
					ReportUtils.parseVersionCode(new java.text.SimpleDateFormat(
							"HH:mm:ss").format(new java.util.Date())));
		}

		Cursor cSelectClient = database.queryWritable("SELECT * FROM CLCARD"
				+ " WHERE LOGICALREF=" + clCardRef, null);
		// Name and address are filled only when the client row exists. The address joins ADDR1,
		// ADDR2 and CITY with "\n\r" separators.
		if (cSelectClient.moveToFirst()) {
			TextView txtClientName = (TextView) findViewById(R.id.textUnvan);
			TextView txtClientAddress = (TextView) findViewById(R.id.textAdres);

			txtClientName.setText(cSelectClient.getString(cSelectClient
					.getColumnIndex("DEFINITION_")));

			String addr = cSelectClient.getString(cSelectClient
					.getColumnIndex("ADDR1"))
					+ "\n\r"
					+ cSelectClient.getString(cSelectClient
							.getColumnIndex("ADDR2")) + "\n\r";
			addr += cSelectClient.getString(cSelectClient.getColumnIndex("CITY"));
			txtClientAddress.setText(addr);
		}
		cSelectClient.close();

		dateView = (TextView) findViewById(R.id.textTarih);
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());
		// Shows today as dd/MM/yyyy. Save parses this displayed text, not DATE_, for the period
		// and approval-date checks.
		dateView.setText(df.format(new Date()));

		/** Banka spinneri için gerekli **/
		Spinner spinner = (Spinner) findViewById(R.id.spBankAcc);
		// The bank list comes from getWarehouseList with 4 for the current user. Branch,
		// department and payment use 2, 5 and 7.
		ArrayAdapter<CodeLabel> adapter = new ArrayAdapter<CodeLabel>(this,
				android.R.layout.simple_spinner_item, database.getWarehouseList(4,
						HomeActivity.currentSalesman.userId));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Each listener stores only the code of the chosen item in its field. Nothing else
				// happens until save.
				ArrayAdapter<CodeLabel> adp = (ArrayAdapter<CodeLabel>) parent
						.getAdapter();
				CodeLabel selected = adp.getItem(position);
				int code = selected.code;
				selectedBankAcc = code;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/** Şube spinneri için gerekli **/
		spinner = (Spinner) findViewById(R.id.spBranch);

		adapter = new ArrayAdapter<CodeLabel>(this,
				android.R.layout.simple_list_item_1, database.getWarehouseList(2,
						HomeActivity.currentSalesman.userId));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayAdapter<CodeLabel> adp = (ArrayAdapter<CodeLabel>) parent
						.getAdapter();
				int code = adp.getItem(position).code;
				selectedBranch = code;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/** Bölüm spinneri için gerekli **/
		spinner = (Spinner) findViewById(R.id.spDept);

		adapter = new ArrayAdapter<CodeLabel>(this,
				android.R.layout.simple_list_item_1, database.getWarehouseList(5,
						HomeActivity.currentSalesman.userId));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayAdapter<CodeLabel> adp = (ArrayAdapter<CodeLabel>) parent
						.getAdapter();
				CodeLabel selected = adp.getItem(position);
				int code = selected.code;
				selectedDepartment = code;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/** Yöntem spinneri için gerekli **/
		spinner = (Spinner) findViewById(R.id.spPayment);

		adapter = new ArrayAdapter<CodeLabel>(this,
				android.R.layout.simple_list_item_1, database.getWarehouseList(7,
						HomeActivity.currentSalesman.userId));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				ArrayAdapter<CodeLabel> adp = (ArrayAdapter<CodeLabel>) parent
						.getAdapter();
				CodeLabel selected = adp.getItem(position);
				int code = selected.code;
				selectedPayment = code;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// In change mode the fields show the account line with module number 5 that points back
		// to this document, and the stored codes. This overrides any amount passed by the caller.
		if (changeMode) {
			// Fişe ait, modül numarası 5 olan cari hareket satırı
			Row exchangeLine = (Row) CollectionFilter.findFirst(
					((DocumentLines) fiche.ledger.getField("CLFLINE").getLines()).rows,
					new ItemFilter() {
						@Override
						public boolean apply(Object o) {
							return ((Row) o)
									.getField("SOURCEFREF")
									.getIntValue()
									.equals(fiche.ledger.getField("LOGICALREF")
											.getIntValue())
									&& ((Row) o).getField("MODULENR").getIntValue()
											.equals(5);
						}
					});

			// This overrides any amount passed by the caller. The amount, batch, approval number
			// and explanation come from the module-5 line, while the document code comes from the
			// header.
			EditText etAmount = (EditText) findViewById(R.id.edTutar);
			etAmount.setText(exchangeLine.getField("AMOUNT").getDoubleValue().toString());
			((EditText) findViewById(R.id.etDocode)).setText(fiche.ledger.getField("DOCODE").getStringValue());
			((EditText) findViewById(R.id.etBatchnum)).setText(exchangeLine.getField("BATCHNUM").getStringValue());
			((EditText) findViewById(R.id.etApprovenum)).setText(exchangeLine.getField("APPROVENUM").getStringValue());
			((EditText) findViewById(R.id.etExplain)).setText(exchangeLine.getField("LINEEXP").getStringValue());
			// Branch and department are saved as NR numbers from L_CAPIDIV and L_CAPIDEPT, so
			// those two calls pass their table names. Bank account and payment reference are
			// stored as the spinner codes themselves.
			CashActivity.selectStored(database, (Spinner) findViewById(R.id.spBankAcc), fiche.ledger.getField("BANKACCREF").getIntValue(), null);
			CashActivity.selectStored(database, (Spinner) findViewById(R.id.spBranch), fiche.ledger.getField("BRANCH").getIntValue(), "L_CAPIDIV");
			CashActivity.selectStored(database, (Spinner) findViewById(R.id.spDept), fiche.ledger.getField("DEPARTMENT").getIntValue(), "L_CAPIDEPT");
			CashActivity.selectStored(database, (Spinner) findViewById(R.id.spPayment), exchangeLine.getField("PAYDEFREF").getIntValue(), null);
		}

		// Only new type-70 documents get a proposed number. The setting holds "code=type" as
		// written after a save, so "000041=70" yields AppUtils.nextCode("000041"). A missing
		// value, or one with no '=' after its first character, gives "000001".
		if (!changeMode && trCode.shortValue() == 70) {
			String list = "";
			try {
				list = AppSettings.InstanceHolder.INSTANCE
						.getValue("CLFICHE_NUMERATOR");
			} catch (Exception e) {
			}
			String nextCode = list != null && list.indexOf("=") > 0
					? AppUtils.nextCode(list.split("=")[0])
					: "000001";
			EditText doCodeText = (EditText) findViewById(R.id.etDocode);
			doCodeText.setText(nextCode);

		}
		// This check runs after the setup above. A document with no type closes the screen right
		// away.
		if (trCode == null || trCode.shortValue() == 0) {
			AppUtils.showToast(this, "Belge Türü Belirtilmemiş");
			finish();

		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Save path. The checks only set error and do not return, so several toasts can appear for
		// one tap.
		case R.id.credSave:
			EditText etAmount = (EditText) findViewById(R.id.edTutar);
			String amount = etAmount.getText().toString();
			double amountValue = 0;
			// Accepts only an optional sign, digits and an optional dot fraction. "-15.50" parses
			// to -15.5, while "12,5" or "1e3" stay 0 and are reported as a missing amount.
			if (amount.length() != 0 && amount.matches("^[-+]?\\d+(\\.\\d+)?$")) {
				amountValue = Double.parseDouble(amount);
			}

			boolean error = false;
			if (amountValue == 0) {
				AppUtils.showToast(this, "Tutar girilmemiş");
				error = true;
			}

			if (selectedBankAcc == 0) {
				AppUtils.showToast(this, "Banka Seçilmemiş");
				error = true;
			}

			// Mali dönem kontrolu

			if (database.isOutsidePeriod(BarposDatabase.parseDate(dateView
					.getText().toString(), 2))) {
				AppUtils.showToast(this, "Belge Tarİhi Mali Dönem dışında !!");
				error = true;

			}
			// Onay Tarihi karşılaştırması
			String workVal = database.queryString(
					"BS_TERMINAL_WORKINFO",
					database.getWorkValueColumn(), "MESSAGE_NUM=?",
					new String[] { "52" }).trim();

			// Work value 52 is compared, when present, as a date at 00:00:00. A displayed date
			// earlier than that midnight is rejected.
			if (workVal.length() > 0
					&& BarposDatabase.parseDate(dateView.getText().toString(), 2)
							.getTime() < BarposDatabase.parseDate(
							workVal.concat(" 00:00:00"), 1).getTime()) {
				AppUtils.showToast(this, "Onay Tarihinden Öncesine Kayıt Giremezsiniz !!");
				error = true;
			}
			Boolean workTime = database.isWithinWorkingHours();
			// Working hours are reported only if no earlier check failed.
			if (!error) {
				if (!workTime) {
					AppUtils.showToast(this,
							"Mesai saatleri dışında işlem yapılamaz!");
					error = true;
				}
			}

			// When sync is on and work value 87 is "EVET", the header DATE_ must occur in the sync
			// date formatted as yyyy-MM-dd.
			if (!error
					&& MyApplication.syncState.enabled
					&& database.hasWorkValue(87, "EVET")
					&& !new SimpleDateFormat("yyyy-MM-dd").format(
							MyApplication.syncState.date).contains(
							fiche.ledger.getField("DATE_").getStringValue())) {
				AppUtils.showToast(this, "Geçersiz Tarih !..");
				error = true;
			}

			if (!error) {
				EditText etDocCode = (EditText) findViewById(R.id.etDocode);
				String docCode = etDocCode.getText().toString();
				// Length limits are applied before the values are stored. Document code, batch
				// number, approval number and explanation are each cut.
				if (docCode.length() > 33)
					docCode = docCode.substring(0, 32);

				// Şube numarası bulunuyor
				short branchCode = database
						.queryShort("L_CAPIDIV", "NR","LOGICALREF=?",
								new String[] { String.valueOf(selectedBranch) });
				// Bölüm numarası bulunuyor
				short department = database
						.queryShort("L_CAPIDEPT", "NR","LOGICALREF=?",
								new String[] { String.valueOf(selectedDepartment) });
				fiche.ledger.getField("BANKACCREF").setValue(selectedBankAcc);
				fiche.ledger.getField("BRANCH").setValue((int) branchCode);
				fiche.ledger.getField("DEPARTMENT").setValue((int) department);
				fiche.ledger.getField("DOCODE").setValue(docCode);
				// Types 70 and 73 put the amount on the credit side; every other type puts it on
				// the debit side, each with its REP twin.
				if (trCode.shortValue() == 70 || trCode.shortValue() == 73) {
					fiche.ledger.getField("CREDIT").setValue(amountValue);
					fiche.ledger.getField("REPCREDIT").setValue(amountValue);
				} else {
					fiche.ledger.getField("DEBIT").setValue(amountValue);
					fiche.ledger.getField("REPDEBIT").setValue(amountValue);
				}
				DocumentLines clLines = (DocumentLines) fiche.ledger
						.getField("CLFLINE").getLines();
				// Creates the first line if the document has none. Only row 0 is ever written by
				// this screen.
				if (clLines.rows.length == 0)
					clLines.insertRow(null);
				clLines.getRow(0).getField("BANKACCREF").setValue(selectedBankAcc);
				clLines.getRow(0).getField("BRANCH").setValue((int) branchCode);
				clLines.getRow(0).getField("DOCODE").setValue(docCode);
				clLines.getRow(0).getField("PAYDEFREF").setValue(selectedPayment);

				EditText etBatchnum = (EditText) findViewById(R.id.etBatchnum);
				String batchNum = etBatchnum.getText().toString();
				if (batchNum.length() > 17)
					batchNum = batchNum.substring(0, 16);
				clLines.getRow(0).getField("BATCHNUM").setValue(batchNum);
				EditText etApprovenum = (EditText) findViewById(R.id.etApprovenum);
				String approveNum = etApprovenum.getText().toString();
				if (approveNum.length() > 17)
					approveNum = approveNum.substring(0, 16);
				clLines.getRow(0).getField("APPROVENUM").setValue(approveNum);

				EditText etExplain = (EditText) findViewById(R.id.etExplain);
				String explain = etExplain.getText().toString();
				if (explain.length() > 51)
					explain = explain.substring(0, 50);
				clLines.getRow(0).getField("LINEEXP").setValue(explain);

				DocumentLines paymentLines = (DocumentLines) fiche.ledger
						.getField("PAYTRANS").getLines();
				if (paymentLines.rows.length == 0)
					paymentLines.insertRow(null);
				// The payment transaction's first row carries the same bank account as the header
				// and the account line.
				paymentLines.getRow(0).getField("BANKACCREF").setValue(selectedBankAcc);

				/**
				 * Fişin kaydedildiği yer.
				 **/
				fiche.save();
				// A LOGICALREF of -1 after save signals failure, and errorMessage holds the
				// reason. Nothing is queued or closed in that case.
				Integer logicalRef = fiche.ledger.getField("LOGICALREF").getIntValue();
				if (logicalRef == -1) {
					AppUtils.showToast(this, "Hata " + fiche.errorMessage);
				} else {
					// Queues the saved document for sending with status 0 when send mode is 1,
					// otherwise -1. A status of 0 or more later makes the document read-only in
					// onCreate.
					database.addTransfer(
							logicalRef,
							"CLFICHE",
							database.getSendMode() == 1 ? 0 : -1);
					// Stores "documentCode=70" so the next new type-70 document proposes the
					// following number. Failures are ignored.
					if (trCode.shortValue() == 70) {
						String numerator = etDocCode.getText().toString() + "="
								+ trCode;
						int[] colourKeys = AppUtils.colors;
						try {
							AppSettings.InstanceHolder.INSTANCE.saveValue(
									"CLFICHE_NUMERATOR",
									numerator);
						} catch (Exception e) {
						}
					}
					// finish only schedules closing, so the print step below still runs with this
					// activity as context.
					finish();

					// Yazdıralım mı ?..
					String question = database.getWorkValue(55);
					// Prints only type-70 documents, and only when work value 55 is "EVET".
					if (question.length() > 0 && question.equals("EVET")
							&& trCode.shortValue() == 70) {
						AppUtils.printDocument(this, "CLFICHE", logicalRef,
								callId, (short) 0, callTableName);
					}

				}
			}

			return true;
		case android.R.id.home:
			AppUtils.goHome(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onBackPressed() {
		// A new document with no passed amount asks before discarding. One opened with an amount
		// refuses to leave until payment is done, and change mode leaves at once.
		if (!changeMode) {
			if (amount == 0) {
				new AlertDialog.Builder(this)
						.setMessage(
								"Fişte yaptığınız değişiklikler iptal edilecek ?")
						.setPositiveButton("Evet",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();

									}
								}).setNegativeButton("Hayır", null).show();
			} else {
				AppUtils.showToast(this, "Ödeme İşlemini tamamlayınız !!!!");
			}
		} else
			finish();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.credi, menu);
		return true;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Clears the open flag set in onCreate, then resets the document and closes the holder.
		MyApplication.flagStore.setFlag(getClass().getName(), false);

		fiche.reset();
		ficheManager.close();
		ficheManager = null;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.credSave);
		// Paid documents cannot be saved again, so the save item is hidden.
		if (paid) {
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Without a current salesman, a new document's SALESMANREF and the spinner lists built in
		// onCreate would have no user. The screen returns home instead.
		if (HomeActivity.currentSalesman.logicalRef == 0 || AppUtils.isNullOrEmpty(HomeActivity.currentSalesman.code)) {
			AppUtils.goHome(this);
		}
	}
}
