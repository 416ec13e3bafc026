/*
 * Screen for entering or editing one cash line in KSLINES for the client card named in the intent;
 * TRCODE 11 is handled as a collection and any other code as a payment. onCreate builds a
 * DocumentPoster and either loads the stored fiche or seeds a new header. It then fills the client
 * details, three CodeLabel spinners and the amount and receipt fields. The spinner listeners keep
 * cashRef, branchRef and deptRef current; the save item validates the form, copies these into the
 * ledger, saves, registers the row for transfer and closes. onDestroy releases the document and
 * the DbHolder.
 */
package com.lanterex.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.AppSettings;
import app.core.CodeLabel;
import app.ledger.DbHolder;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ui.AppUtils;
import app.ui.StringHelper;

import java.util.Date;

public class CashActivity extends Activity {

    /**
     * callId is passed to AppUtils.printDocument, together with callTableName, when a saved
     * collection is printed.
     */
    public Integer callId;
    public Short trCode;
    /**
     * Set in onCreate when an edited fiche has a transfer status of 0 or more. It hides the save
     * item in onPrepareOptionsMenu.
     */
    public boolean readOnly = false;
    public String callTableName;
    /**
     * Written to the new header's CYPHCODE and copied to the first CLFLINE row at save.
     */
    public String cyphCode;
    /**
     * Created in onCreate and filled at save. onDestroy resets it and sets it to null, so no code
     * may use it after destruction.
     */
    public DocumentPoster document;
    public DbHolder dbHandle;
    public BarposDatabase db;
    public TextView dateView;
    public int clientRef;
    public int ficheRef;
    /**
     * branchRef and deptRef hold the spinner codes, which are LOGICALREFs of L_CAPIDIV and
     * L_CAPIDEPT. Save stores their NR values, not the codes themselves.
     */
    public int branchRef;
    public int deptRef;
    /**
     * cashRef goes into CARDREF unchanged. A value of 0 blocks saving.
     */
    public int cashRef;
    /**
     * A non-zero value prefills the amount. For a new fiche it also makes back press show a toast
     * instead of leaving.
     */
    public Double amountFromInvoice = 0.0d;
    /**
     * True when the intent asks to edit the existing KSLINES row ficheRef instead of creating one.
     */
    public boolean isChange;
    /**
     * When true, the amount field is disabled, so the amount can come only from the prefill.
     */
    public boolean riskControl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        // Marks this screen as open under its class name. onDestroy clears the same flag.
        MyApplication.flagStore.setFlag(getClass().getName(), true);
        this.db = BarposDatabase.getInstance(this);
        AppUtils.disablePermanentMenuKey(this);
        Intent launchIntent = getIntent();
        this.clientRef = launchIntent.getIntExtra("clcard_logicalref", 0);
        this.ficheRef = launchIntent.getIntExtra("FicheReference", 0);
        this.isChange = launchIntent.getBooleanExtra("Change", false);
        this.riskControl = launchIntent.getBooleanExtra("riskKontrolSistem", false);
        this.callId = launchIntent.getIntExtra("callId", 0);
        this.callTableName = launchIntent.getStringExtra("callTableName");
        this.cyphCode = launchIntent.getStringExtra("Cyphcode");
        this.trCode = launchIntent.getShortExtra("Trcode", (short) 0);
        this.amountFromInvoice = launchIntent.getDoubleExtra("faturadanTutar", 0.0);
        this.dbHandle = new DbHolder(this);
        DbHolder.initialized = true;
        this.document = new DocumentPoster(9);
        if (this.isChange) {
            BarposDatabase db = this.db;
            String logicalRef = String.valueOf(this.ficheRef);
            // When editing, TRCODE is read from the stored KSLINES row and replaces the Trcode
            // extra. The title, numerator and print steps all use this value.
            this.trCode = db.queryShort("KSLINES", "TRCODE", "LOGICALREF=?", new String[]{logicalRef});
            Integer transferStatus = this.db.getTransferStatus(this.ficheRef, "KSLINES");
            // A null status leaves the fiche editable, and so does a negative one, such as the -1
            // that save registers when send mode is not 1.
            if (transferStatus != null && transferStatus.intValue() >= 0) {
                this.readOnly = true;
                EditText field = (EditText) findViewById(R.id.edTutar);
                field.setEnabled(false);
            }
        }
        // Example: an invoice amount of 150.0 is shown as "150.0".
        if (this.amountFromInvoice.doubleValue() != 0.0d) {
            EditText amountField = (EditText) findViewById(R.id.edTutar);
            String amountText = this.amountFromInvoice.toString();
            amountField.setText(amountText);
        }
        if (this.riskControl) {
            EditText amountField = (EditText) findViewById(R.id.edTutar);
            amountField.setEnabled(false);
        }
        ActionBar banner = getActionBar();
        // Only code 11 gets the collection title. Every other code, including 0, gets the payment
        // title.
        if (this.trCode.shortValue() == 11) {
            String title = "Nakit Tahsilat";
            AppUtils.styleActionBar(banner, title);
        } else {
            String title = "Nakit Ödeme";
            AppUtils.styleActionBar(banner, title);
        }
        if (this.isChange) {
            // Editing loads the stored fiche into the ledger. The branch below instead adds lines
            // and seeds the header fields of a new fiche.
            this.document.postDocument(this.ficheRef);
        } else {
            this.document.addLines();
            this.document.ledger.getField("TRCODE").setValue(this.trCode.intValue());
            String datePattern = "yyyy-MM-dd";
            java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(datePattern);
            java.util.Date today = new java.util.Date();
            String today_str = dateFormat.format(today);
            // DATE_ is today's date formatted as yyyy-MM-dd. The sync date check at save compares
            // against this string.
            this.document.ledger.getField("DATE_").setValue(today_str);
            // Each new fiche gets a fresh random GUID in upper case.
            String guid = java.util.UUID.randomUUID().toString().toUpperCase();
            this.document.ledger.getField("GUID").setValue(guid);
            this.document.ledger.getField("SALESMANREF").setValue(HomeActivity.currentSalesman.logicalRef);
            this.document.ledger.getField("CYPHCODE").setValue(this.cyphCode);
        }
        // Name and address are filled only when the CLCARD row exists. Otherwise the labels keep
        // their layout text, and the cursor is closed in both cases.
        String sql = "SELECT * FROM CLCARD WHERE LOGICALREF=" + this.clientRef;
        Cursor clientCursor = this.db.queryWritable(sql, null);
        if (clientCursor.moveToFirst()) {
            TextView nameView = (TextView) findViewById(R.id.textUnvan);
            TextView addressView = (TextView) findViewById(R.id.textAdres);
            int nameIndex = clientCursor.getColumnIndex("DEFINITION_");
            String clientName = clientCursor.getString(nameIndex);
            nameView.setText(clientName);
            int addr1Index = clientCursor.getColumnIndex("ADDR1");
            String separator = "\n\r";
            int addr2Index = clientCursor.getColumnIndex("ADDR2");
            // The address is ADDR1, the separator, ADDR2, the separator, then CITY.
            String addressLines = StringHelper.builder(clientCursor.getString(addr1Index) + separator)
                    .append(clientCursor.getString(addr2Index)).append(separator).toString();
            int cityIndex = clientCursor.getColumnIndex("CITY");
            String fullAddress = StringHelper.builder(addressLines).append(clientCursor.getString(cityIndex)).toString();
            addressView.setText(fullAddress);
        }
        clientCursor.close();
        this.dateView = (TextView) findViewById(R.id.textTarih);
        // Save reads this label back with parseDate mode 2. The period and approval date checks
        // therefore use this text as the document date.
        String todayString = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        this.dateView.setText(todayString);
        Spinner cashSpinner = (Spinner) findViewById(R.id.spCash);
        // A Spinner also reports its initial selection, so cashRef takes the selected entry's code
        // (the first, or the stored one when editing) unless the list is empty. Save rejects a
        // cashRef of 0.
        ArrayAdapter<CodeLabel> cashAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.db.getWarehouseList(1, Integer.valueOf(HomeActivity.currentSalesman.userId)));
        cashAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cashSpinner.setAdapter(cashAdapter);
        cashSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                CodeLabel entry = (CodeLabel) item;
                int selectedCode = entry.code;
                CashActivity.this.cashRef = selectedCode;
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Spinner branchSpinner = (Spinner) findViewById(R.id.spBranch);
        // Entry codes are L_CAPIDIV LOGICALREFs. selectStored and save both map them to the
        // table's NR value.
        ArrayAdapter<CodeLabel> branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.db.getWarehouseList(2, Integer.valueOf(HomeActivity.currentSalesman.userId)));
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchSpinner.setAdapter(branchAdapter);
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                CodeLabel entry = (CodeLabel) item;
                int selectedCode = entry.code;
                CashActivity.this.branchRef = selectedCode;
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Spinner deptSpinner = (Spinner) findViewById(R.id.spDept);
        // Entry codes are L_CAPIDEPT LOGICALREFs, mapped to NR in the same way as branches.
        ArrayAdapter<CodeLabel> deptAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.db.getWarehouseList(5, Integer.valueOf(HomeActivity.currentSalesman.userId)));
        deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deptSpinner.setAdapter(deptAdapter);
        deptSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                CodeLabel entry = (CodeLabel) item;
                int selectedCode = entry.code;
                CashActivity.this.deptRef = selectedCode;
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Restores the stored amount, description, receipt number and spinner choices. This runs
        // after the listeners are attached, so a restored selection updates the matching ref
        // field.
        if (this.isChange) {
            EditText amountField = (EditText) findViewById(R.id.edTutar);
            DocumentPoster documentHandler = this.document;
            Object amountValue = documentHandler.ledger.getField("AMOUNT").getValue();
            String amountText = amountValue.toString();
            amountField.setText(amountText);
            EditText descriptionField = (EditText) findViewById(R.id.tahsilatAciklamasi);
            descriptionField.setText(documentHandler.ledger.getField("LINEEXP").getStringValue());
            DocumentLines storedLines = (DocumentLines) documentHandler.ledger.getField("CLFLINE").getLines();
            // DOCODE is read only when the fiche has at least one CLFLINE row. Otherwise the
            // receipt field stays empty.
            if (storedLines.rows.length > 0) {
                EditText receiptInput = (EditText) findViewById(R.id.edMakbuz);
                receiptInput.setText(storedLines.getRow(0).getField("DOCODE").getStringValue());
            }
            // CARDREF is compared with the cash codes directly. BRANCH and DEPARTMENT hold NR
            // values, so those spinners pass the table used to map each code first.
            selectStored(this.db, cashSpinner, documentHandler.ledger.getField("CARDREF").getIntValue(), null);
            selectStored(this.db, branchSpinner, documentHandler.ledger.getField("BRANCH").getIntValue(), "L_CAPIDIV");
            selectStored(this.db, deptSpinner, documentHandler.ledger.getField("DEPARTMENT").getIntValue(), "L_CAPIDEPT");
        }
        EditText amountField = (EditText) findViewById(R.id.edTutar);
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                double amount = 0.0;
                String text = s.toString();

                if (text.length() != 0) {
                    String pattern = "^[-+]?\\d+(\\.\\d+)?$";
                    boolean matches = text.matches(pattern);
                    if (matches) {
                        amount = Double.parseDouble(text);
                    }
                }

                // This is only a warning: save does not check the limit. "8000.5" matches the
                // pattern and warns, "8000" does not, and text such as "1,5" fails the pattern,
                // counts as 0 and gives no warning.
                if (amount > 8000.0) {
                    AppUtils.showToast(CashActivity.this, "8,000.00 TL üzeri Banka havalesi yapılması gerekmektedi!");
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        EditText receiptField;

        // New collections get a suggested receipt number. The stored value has the form
        // "code=trcode", and the part before '=' is advanced by AppUtils.nextCode.
        if (!this.isChange && this.trCode.shortValue() == 11) {
            String numeratorKey = "KSLINES_NUMERATOR";
            AppSettings settingsObj = AppSettings.InstanceHolder.INSTANCE;
            String storedValue = "";
            try {
                storedValue = settingsObj.getValue(numeratorKey);
            } catch (Exception e) {
                // no stored numerator; the default is used
            }
            String incrementedValue;
            // The '=' must have at least one character before it. For example, "000041=11" passes
            // "000041" to nextCode, while a null value, a missing value or "=11" falls back to
            // "000001".
            if (storedValue != null && storedValue.indexOf("=") > 0) {
                String[] parts = storedValue.split("=");
                incrementedValue = AppUtils.nextCode(parts[0]);
            } else {
                incrementedValue = "000001";
            }
            receiptField = (EditText) findViewById(R.id.edMakbuz);
            receiptField.setText(incrementedValue);
        }
        Short docCode = this.trCode;
        // A new fiche with no Trcode extra has 0 here, so it shows a toast and closes. finish
        // takes effect only after onCreate returns, so all the setup above has already run.
        if (docCode == null || docCode.shortValue() == 0) {
            AppUtils.showToast(this, "Belge Türü Belirtilmemiş");
            finish();
        }
    }

    /**
     * Walks the spinner entries in order and selects the first one whose code, mapped through the
     * table's NR column when a table is given, equals storedValue. If nothing matches, the current
     * selection is kept.
     */
    static void selectStored(BarposDatabase db, Spinner spinner, int storedValue, String table) {
        for (int i = 0; i < spinner.getCount(); i++) {
            int code = ((CodeLabel) spinner.getItemAtPosition(i)).code;
            if (table != null) {
                code = db.queryShort(table, "NR", "LOGICALREF=?", new String[]{String.valueOf(code)});
            }
            if (code == storedValue) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cash, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem saveItem = menu.findItem(R.id.cashSave);
        // Editing a fiche that is already in transfer, with a status of 0 or more, hides save.
        if (this.readOnly) {

            saveItem.setVisible(false);
        }
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Without a salesman ref or code, the screen returns home on every resume.
        if (HomeActivity.currentSalesman.logicalRef == 0 || AppUtils.isNullOrEmpty(HomeActivity.currentSalesman.code)) {
            AppUtils.goHome(this);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MyApplication.flagStore.setFlag(getClass().getName(), false);
        // The document is reset before the reference is cleared. The DbHolder opened in onCreate
        // is closed here.
        this.document.reset();
        this.document = null;
        this.dbHandle.close();
        this.dbHandle = null;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each failed check sets hasError and shows its own toast, so one tap can show several
        // messages. Nothing is written unless all checks pass.
        boolean hasError = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                AppUtils.goHome(this);
                break;
            case R.id.cashSave:
                EditText amountInput = (EditText) findViewById(R.id.edTutar);
                String rawAmountText = amountInput.getText().toString();
                double amount;
                try {
                    // An empty or unparsable amount becomes 0, which the next check rejects.
                    // Negative amounts pass that check.
                    amount = rawAmountText.length() != 0
                            ? Double.parseDouble(amountInput.getText().toString())
                            : 0.0d;
                } catch (NumberFormatException e) {
                    amount = 0.0d;
                }

                if (amount == 0.0d) {
                    hasError = true;
                    AppUtils.showToast(this, "Tutar girilmemiş");
                }

                if (this.cashRef == 0) {
                    hasError = true;
                    AppUtils.showToast(this, "Kasa Seçilmemiş");
                }

                TextView dateLabel = this.dateView;
                String documentDate = dateLabel.getText().toString();
                Date parsedDocumentDate = BarposDatabase.parseDate(documentDate, 2);
                BarposDatabase database = this.db;
                // The period check parses the date label in mode 2, so it uses the date shown on
                // screen rather than DATE_ in the ledger.
                boolean outsidePeriod = database.isOutsidePeriod(parsedDocumentDate);
                if (outsidePeriod) {
                    hasError = true;
                    AppUtils.showToast(this, "Belge Tarihi Mali Dönem dışında !!");
                }

                database = this.db;
                String approvalColumn = database.getWorkValueColumn();
                // Reads the MESSAGE_NUM 52 row from the column that getWorkValueColumn names. An
                // empty value after trimming skips the approval date check.
                String offlineApprovalDate = database.queryString("BS_TERMINAL_WORKINFO", approvalColumn, "MESSAGE_NUM=?", new String[]{"52"}).trim();

                if (offlineApprovalDate.length() > 0) {
                    documentDate = dateLabel.getText().toString();
                    parsedDocumentDate = BarposDatabase.parseDate(documentDate, 2);
                    long documentTime = parsedDocumentDate.getTime();

                    String approvalDateWithTime = offlineApprovalDate + " 00:00:00";
                    // The stored value gets a midnight time and is parsed in mode 1. A document
                    // dated on the approval day itself is therefore not earlier and passes.
                    Date approvalDate = BarposDatabase.parseDate(approvalDateWithTime, 1);
                    long approvalTime = approvalDate.getTime();

                    if (documentTime < approvalTime) {
                        hasError = true;
                        AppUtils.showToast(this, "Onay Tarihinden Öncesine Kayıt Giremezsiniz !!");
                    }
                }

                database = this.db;
                Boolean withinHours = database.isWithinWorkingHours();

                // Working hours are checked only when every earlier check passed.
                if (!hasError && !withinHours) {
                    hasError = true;
                    AppUtils.showToast(this, "Mesai saatleri dışında işlem yapılamaz!");
                }

                // Runs only online with no earlier error. When work value 87 is EVET, DATE_ must
                // occur within syncState.date formatted as yyyy-MM-dd.
                if (!hasError && MyApplication.syncState.enabled) {
                    database = this.db;
                    boolean enabled = database.hasWorkValue(87, "EVET");
                    if (enabled) {
                        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
                        java.util.Date currentDate = MyApplication.syncState.date;
                        String formattedCurrentDate = dateFormat.format(currentDate);

                        String formattedDate;
                        formattedDate = this.document.ledger.getField("DATE_").getStringValue();

                        // The check passes when the sync date, formatted as yyyy-MM-dd, contains
                        // DATE_. A new fiche carries the date it was created on, so a fiche opened
                        // one day and saved against another sync date fails.
                        boolean currentDateContainsFormatted = formattedCurrentDate.contains(formattedDate);
                        if (!currentDateContainsFormatted) {
                            hasError = true;
                            AppUtils.showToast(this, "Geçersiz Tarih !..");
                        }
                    }
                }

                if (!hasError) {
                    EditText docField = (EditText) findViewById(R.id.edMakbuz);
                    String documentCode = docField.getText().toString();

                    // Only codes longer than 33 characters are cut, and they are cut to 32. A
                    // 40-character code keeps its first 32 characters, while a 33-character code
                    // is kept whole.
                    if (documentCode.length() > 33) {
                        documentCode = documentCode.substring(0, 32);
                    }

                    database = this.db;
                    int branchRef = this.branchRef;
                    String branchRefString = "" + branchRef;
                    // Converts the selected branch LOGICALREF to its NR. A branchRef of 0, left
                    // when no entry was ever selected, is looked up as LOGICALREF 0.
                    short branchCode = database.queryShort("L_CAPIDIV", "NR", "LOGICALREF=?", new String[]{branchRefString});

                    database = this.db;
                    int deptRef = this.deptRef;
                    String deptRefString = "" + deptRef;
                    short deptCode = database.queryShort("L_CAPIDEPT", "NR", "LOGICALREF=?", new String[]{deptRefString});

                    int cashRef = this.cashRef;
                    this.document.ledger.getField("CARDREF").setValue(cashRef);

                    int branchValue = branchCode;
                    this.document.ledger.getField("BRANCH").setValue(branchValue);

                    int deptValue = deptCode;
                    this.document.ledger.getField("DEPARTMENT").setValue(deptValue);

                    // AMOUNT and REPORTNET both take the entered amount, with REPORTRATE and
                    // TRRATE fixed at 1.
                    this.document.ledger.getField("AMOUNT").setValue(amount);

                    Integer reportRate = 1;
                    this.document.ledger.getField("REPORTRATE").setValue(reportRate);

                    this.document.ledger.getField("REPORTNET").setValue(amount);

                    Integer trRate = 1;
                    this.document.ledger.getField("TRRATE").setValue(trRate);

                    EditText descriptionField = (EditText) findViewById(R.id.tahsilatAciklamasi);
                    String descriptionText = descriptionField.getText().toString();

                    // Only text longer than 201 characters is cut, and it is cut to 200. A
                    // 201-character description is kept whole.
                    if (descriptionText.length() > 201) {
                        descriptionText = descriptionText.substring(0, 200);
                    }
                    this.document.ledger.getField("LINEEXP").setValue(descriptionText);

                    DocumentPoster documentHandler = this.document;
                    DocumentLines lines = (DocumentLines) documentHandler.ledger.getField("CLFLINE").getLines();
                    int lineCount = lines.rows.length;
                    // Makes sure row 0 exists, because DOCODE, CLIENTREF and CYPHCODE are all
                    // written to it.
                    if (lineCount == 0) {
                        lines.insertRow(null);
                    }

                    lines.getRow(0).getField("DOCODE").setValue(documentCode);

                    lines.getRow(0).getField("CLIENTREF").setValue(this.clientRef);

                    DocumentPoster documentHandler2 = this.document;
                    String cypherValue = documentHandler2.ledger.getField("CYPHCODE").getStringValue();
                    lines.getRow(0).getField("CYPHCODE").setValue(cypherValue);

                    this.document.save();
                    DocumentPoster documentHandler3 = this.document;
                    Integer logicalRef = documentHandler3.ledger.getField("LOGICALREF").getIntValue();

                    // A LOGICALREF of -1 after save is treated as failure and shows
                    // document.errorMessage. Any other value is used as the saved row's reference.
                    int positionBeforePost = logicalRef;
                    boolean postFailed = positionBeforePost == -1;
                    if (postFailed) {
                        String errorTemplate = "Hata " + this.document.errorMessage;
                        AppUtils.showToast(this, errorTemplate);
                    } else {
                        database = this.db;
                        int sendMode = database.getSendMode();
                        int initialStatus;
                        if (sendMode == 1) {
                            initialStatus = 0;
                        } else {
                            initialStatus = -1;
                        }
                        // Registers the saved row under KSLINES with status 0 when send mode is 1,
                        // otherwise -1. onCreate locks a fiche when this status is 0 or more.
                        database.addTransfer(logicalRef, "KSLINES", initialStatus);

                        Short trcodeNo = this.trCode;
                        // Only new collections with a receipt number advance the numerator, stored as
                        // "receiptNo=trcode" so onCreate can take the part before '='.
                        if (trcodeNo.shortValue() == 11 && !this.isChange) {
                            EditText docField2 = (EditText) findViewById(R.id.edMakbuz);
                            String updatedDocumentCode = docField2.getText().toString();
                            String numeratorValueString = updatedDocumentCode + "=" + this.trCode;
                            String numeratorKey = "KSLINES_NUMERATOR";
                            try {
                                AppSettings settingsObj = AppSettings.InstanceHolder.INSTANCE;
                                // An empty receipt code leaves the stored numerator unchanged.
                                if (!updatedDocumentCode.isEmpty())
                                    settingsObj.saveValue(numeratorKey, numeratorValueString);
                            } catch (Exception e) {
                                // the numerator is only a suggestion for the next receipt
                            }
                        }

                        // finish only schedules the close, so this activity can still serve as the
                        // context for printing below.
                        finish();

                        database = this.db;
                        String sendWorkValue = database.getWorkValue(55);
                        int sendWorkValueCheck = sendWorkValue.length();
                        // Printing happens only when work value 55 is exactly "EVET" and the fiche
                        // is a collection.
                        if (sendWorkValueCheck > 0) {
                            boolean isYes = sendWorkValue.equals("EVET");
                            if (isYes) {
                                Short trcodeTahsilat = this.trCode;
                                if (trcodeTahsilat.shortValue() == 11) {
                                    String moduleName = "KSLINES";
                                    AppUtils.printDocument(this, moduleName, logicalRef, this.callId, (short) 0, this.callTableName);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Items other than home and save go to the default handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onBackPressed() {
        String title;
        String confirmLabel;
        String cancelLabel;
        DialogInterface.OnClickListener listener;

        // A new fiche without an invoice amount asks for confirmation before closing. With an
        // invoice amount, the toast shows and the screen stays open. Editing closes at once.
        if (!this.isChange) {
            double invoiceAmount = this.amountFromInvoice;
            if (invoiceAmount == 0) {
                title = "Fişte yaptığınız değişiklikler iptal edilecek ?";
                confirmLabel = "Evet";
                cancelLabel = "Hayır";
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        CashActivity.this.finish();
                    }
                };
                new AlertDialog.Builder(this)
                        .setMessage(title)
                        .setPositiveButton(confirmLabel, listener)
                        .setNegativeButton(cancelLabel, null)
                        .show();
            } else {
                title = "Ödeme İşlemini tamamlayınız !!!!";
                AppUtils.showToast(this, title);
            }
        } else {
            finish();
        }
    }
}
