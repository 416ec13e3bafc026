package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.t0;
import collections.CollectionFilter;
import app.ui.AppUtils;
import app.ui.DiscountDialog;
import app.ui.InvoiceProfile;
import app.ui.InvoiceType;
import common.NumberUtils;
import app.ui.ResultCallback;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Record;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import model.ItemDescriptor;
import app.core.Metrics;
import app.core.RateEntry;
import org.json.JSONObject;
import settings.EDocumentSettings;

/**
 * This screen enters a document whose kind is set by tableName (ORFICHE, INVOICE or STFICHE) and
 * trCode. The save action chains many checks, and each failing one sets cancel and shows a toast.
 */
public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
    /**
     * This is static, so every instance of this screen shares the same session and its header
     * lines.
     */
    public static DocumentPoster session;
    public EditText exp3Input;
    public EditText exp4Input;
    public Metrics currencyTotals;
    public CheckBox affectRiskCheck;
    public CheckBox withPayCheck;
    public CheckBox insteadOfDespCheck;
    public EDocumentSettings eDocumentSettings;
    public OverdueRule overdueRule;
    public BarposDatabase database;
    public int clientRef;
    public int lineRef;
    public Integer selectedStockRef;
    public Integer selectedUnitRef;
    public boolean editMode;
    public ListView lineListView;
    public LineAdapter lineAdapter;
    public TextView dateView;
    public EditText docCodeInput;
    public EditText exp1Input;
    public EditText exp2Input;
    public Integer recvRef;
    public Integer shipInfoRef;
    public boolean loading;
    public boolean readOnly;
    public int documentMode;
    public String documentNumber;
    public int sourceWarehouse;
    public int sourceDivision;
    public int destWarehouse;
    public int destDivision;
    public Short ioCode;
    public Short trCode;
    public String tableName;
    public String shipAgentCode;
    public boolean saveRequested;
    public final ArrayList<ItemDescriptor> itemDescriptors;
    public boolean clearanceCheckRequired;
    public boolean stockCheckRequired;
    public boolean pendingCheckRequired;
    public boolean overdueCheckRequired;
    public boolean clearanceCheckDone;
    public boolean stockCheckDone;
    public boolean pendingCheckDone;
    public boolean orderLinkCheckDone;
    public boolean overdueCheckDone;
    public ArrayList unmatchedSerialLotItems;
    public ArrayList updatedPriceItems;

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.docSave: {
                // The save button is hidden while the checks run and shown again at the end of
                // this case. The case has no early return, so it reappears unless an exception
                // escapes.
                findViewById(R.id.docSave).setVisibility(View.INVISIBLE);
                // Each save starts with its follow-up checks marked not done. orderLinkCheckDone
                // starts true because only order-linked lines clear it further down.
                clearanceCheckDone = false;
                stockCheckDone = false;
                pendingCheckDone = false;
                orderLinkCheckDone = true;
                overdueCheckDone = false;
                saveRequested = true;
                boolean cancel = false;
                // An empty document is refused before any other check.
                if (((DocumentLines) androidx.activity.result.c_2.f(this, session.getHeader())).getRows().length == 0) {
                    AppUtils.showToast(this, "Kayıt girilmemiş!");
                    cancel = true;
                }
                if (!cancel && t0.m(100, database, "EVET")) {
                    Double exchangeRate1 = database.getExchangeRate(1, new Date());
                    Double exchangeRate20 = database.getExchangeRate(20, new Date());
                    // A zero rate for either currency 1 or currency 20 on today's date cancels the
                    // save.
                    if (exchangeRate1.doubleValue() == 0.0 || exchangeRate20.doubleValue() == 0.0) {
                        AppUtils.showToast(this,
                                "Döviz girişi zorunlu!, kontrol için [BAŞLIK] kısmına basınız ve ekranı aşağıya kaydırınız.");
                        cancel = true;
                    }
                }
                // Serial/lot reconciliation applies to every table except ORFICHE, and only to
                // items whose TRACKTYPE is 1 or 2.
                if (!cancel && !tableName.equals("ORFICHE")) {
                    // Clearing the list keeps only the mismatches from this save. The list stays
                    // null until a first mismatch is found.
                    if (unmatchedSerialLotItems != null) {
                        unmatchedSerialLotItems.clear();
                    }
                    boolean missing = false;
                    boolean warehouseMismatch = false;
                    for (Record line : (ArrayList<Record>) CollectionFilter.filter(((DocumentLines) androidx.activity.result.c_2
                            .f(this, session.getHeader())).getRows(), new SerialLotLineFilter())) {
                        Short trackType = database.queryShort("ITEMS", "TRACKTYPE", "LOGICALREF=?",
                                new String[]{String.valueOf(line.getField("STOCKREF").getInt())});
                        if (trackType.shortValue() == 1 || trackType.shortValue() == 2) {
                            Record[] slTransRows = ((DocumentLines) line.getField("SLTRANS").getValue()).getRows();
                            ArrayList<Record> linkedRows = new ArrayList<>();
                            for (Record slRow : slTransRows) {
                                // A serial/lot row belongs to this line when its STTRANSREF equals
                                // the line's LOGICALREF.
                                if (slRow.getField("STTRANSREF").getInt().equals(line.getField("LOGICALREF").getInt())) {
                                    linkedRows.add(slRow);
                                }
                            }
                            int invenNo = 0;
                            double total = 0.0;
                            for (Record slRow : linkedRows) {
                                total = slRow.getField("AMOUNT").getDouble() + total;
                                invenNo = androidx.activity.result.c_2.e(slRow, "INVENNO");
                            }
                            // The linked serial/lot amounts must add up exactly to the line
                            // AMOUNT, compared as doubles with no tolerance. For example, a line
                            // of 5 with linked rows of 2 and 2 sums to 4, so its STOCKREF is
                            // recorded and the save is cancelled.
                            if (total != t0.b(line, "AMOUNT")) {
                                if (unmatchedSerialLotItems == null) {
                                    unmatchedSerialLotItems = new ArrayList<>();
                                }
                                unmatchedSerialLotItems.add(line.getField("STOCKREF").getInt());
                                missing = true;
                                cancel = true;
                            }
                            // This compares against the header SOURCEINDEX as it stands before the
                            // warehouse block further down rewrites it from sourceWarehouse.
                            // invenNo comes from the last linked serial/lot row only, and stays 0
                            // when there are no linked rows.
                            if (invenNo != session.getHeader().getField("SOURCEINDEX").getInt().intValue()) {
                                cancel = true;
                                warehouseMismatch = true;
                            }
                        }
                    }
                    if (cancel) {
                        if (missing) {
                            AppUtils.showToast(this, "Seri/Lot ilişkilendirilmemiş satırlar var !");
                        }
                        if (warehouseMismatch) {
                            AppUtils.showToast(this, "Seri/Lot Ambarıyla != Belge Ambarı  farklı !");
                        }
                        refreshList();
                    }
                }

                // The typed header values are copied into the session even when the save is
                // already cancelled.
                session.getHeader().getField("DOCODE").setValue(docCodeInput.getText().toString().trim());
                session.getHeader().getField("GENEXP1").setValue(exp1Input.getText().toString().trim());
                session.getHeader().getField("GENEXP2").setValue(exp2Input.getText().toString().trim());
                session.getHeader().getField("GENEXP3").setValue(exp3Input.getText().toString().trim());
                session.getHeader().getField("GENEXP4").setValue(exp4Input.getText().toString().trim());
                session.getHeader().getField("RECVREF").setValue(recvRef);
                session.getHeader().getField("SHIPINFOREF").setValue(shipInfoRef);
                if (tableName.equals("ORFICHE")) {
                    session.getHeader().getField("WITHPAYTRANS").setValue(withPayCheck.isChecked() ? 1 : 0);
                }
                if (tableName.equals("INVOICE")) {
                    // The stored value is the inverse of the checkbox: checked stores 0 and
                    // unchecked stores 1.
                    session.getHeader().getField("AFFECTRISK").setValue(!affectRiskCheck.isChecked() ? 1 : 0);
                }
                if (tableName.equals("INVOICE")) {
                    session.getHeader().getField("INSTEADOFDESP").setValue(insteadOfDespCheck.isChecked() ? 1 : 0);
                }
                // The shipping agent code is stored only for INVOICE/STFICHE with trCode 7 or 8,
                // and for ORFICHE with trCode 1. A null code is stored as "".
                if ((tableName.equals("INVOICE") || tableName.equals("STFICHE"))
                        && (trCode.shortValue() == 7 || trCode.shortValue() == 8)
                        || tableName.equals("ORFICHE") && trCode.shortValue() == 1) {
                    session.getHeader().getField("SHPAGNCOD").setValue(shipAgentCode != null ? shipAgentCode : "");
                }

                updateHeader();

                // genExcType stays 0 when no general radio button is checked. The line group maps
                // rbline1, rbline2 and rbline3 to 0, 1 and 2, one lower than the general group.
                Short genExcType = (short) 0;
                Short lineExcType = (short) 0;
                if (((RadioButton) findViewById(R.id.rbgenel1)).isChecked()) {
                    genExcType = (short) 1;
                } else if (((RadioButton) findViewById(R.id.rbgenel2)).isChecked()) {
                    genExcType = (short) 2;
                } else if (((RadioButton) findViewById(R.id.rbgenel3)).isChecked()) {
                    genExcType = (short) 3;
                }

                if (((RadioButton) findViewById(R.id.rbline1)).isChecked()) {
                    lineExcType = (short) 0;
                } else if (((RadioButton) findViewById(R.id.rbline2)).isChecked()) {
                    lineExcType = (short) 1;
                } else if (((RadioButton) findViewById(R.id.rbline3)).isChecked()) {
                    lineExcType = (short) 2;
                }

                // Rates and nets are rounded to two decimals before storing; for example, 32.4567
                // is stored as 32.46.
                session.getHeader().getField("REPORTRATE").setValue(NumberUtils.round(currencyTotals.reportRate, 2));
                session.getHeader().getField("REPORTNET").setValue(NumberUtils.round(currencyTotals.reportNet, 2));
                session.getHeader().getField("TRCURR").setValue(currencyTotals.currency);
                session.getHeader().getField("TRRATE").setValue(NumberUtils.round(currencyTotals.rate, 2));
                session.getHeader().getField("TRNET").setValue(NumberUtils.round(currencyTotals.net, 2));
                session.getHeader().getField("GENEXCTYP").setValue(genExcType);
                session.getHeader().getField("LINEEXCTYP").setValue(lineExcType);

                // Every line is given the same currency and rates as the header.
                for (Record lineRow : ((DocumentLines) androidx.activity.result.c_2.f(this, session.getHeader())).getRows()) {
                    lineRow.getField("TRCURR").setValue(currencyTotals.currency);
                    lineRow.getField("TRRATE").setValue(NumberUtils.round(currencyTotals.rate, 2));
                    lineRow.getField("REPORTRATE").setValue(NumberUtils.round(currencyTotals.reportRate, 2));
                }

                // The source warehouse's NR, COSTGRP and DIVISNR go to the header, and NR and
                // COSTGRP go to every line. The destination warehouse is applied only for trCode
                // 25.
                try {
                    JSONObject warehouseInfo = database.getWarehouseJson(sourceWarehouse);
                    session.getHeader().getField("SOURCEINDEX").setValue((Integer) warehouseInfo.get("NR"));
                    session.getHeader().getField("SOURCECOSTGRP").setValue((Integer) warehouseInfo.get("COSTGRP"));
                    session.getHeader().getField("BRANCH").setValue((Integer) warehouseInfo.get("DIVISNR"));
                    for (Record sourceRow : ((DocumentLines) session.getHeader().getField(getLinesFieldName()).getValue()).getRows()) {
                        sourceRow.getField("SOURCEINDEX").setValue((Integer) warehouseInfo.get("NR"));
                        sourceRow.getField("SOURCECOSTGRP").setValue((Integer) warehouseInfo.get("COSTGRP"));
                    }
                    if (trCode.shortValue() == 25) {
                        JSONObject destInfo = database.getWarehouseJson(destWarehouse);
                        session.getHeader().getField("DESTINDEX").setValue((Integer) destInfo.get("NR"));
                        session.getHeader().getField("DESTCOSTGRP").setValue((Integer) destInfo.get("COSTGRP"));
                        session.getHeader().getField("COMPBRANCH").setValue((Integer) destInfo.get("DIVISNR"));
                        for (Record destRow : ((DocumentLines) session.getHeader().getField(getLinesFieldName()).getValue()).getRows()) {
                            destRow.getField("DESTINDEX").setValue((Integer) destInfo.get("NR"));
                            destRow.getField("DESTCOSTGRP").setValue((Integer) destInfo.get("COSTGRP"));
                        }
                    }
                } catch (Exception ignored) {
                }

                // Because && binds tighter than ||, this covers ORFICHE with trCode 1, any other
                // table with trCode 7, and every table with trCode 8. When the trading group's
                // GATTRIB is 1, VAT is zeroed on every line and the totals are recalculated.
                if (tableName.equals("ORFICHE") && trCode.shortValue() == 1
                        || !tableName.equals("ORFICHE") && trCode.shortValue() == 7
                        || trCode.shortValue() == 8) {
                    String tradingGroup = session.getHeader().getField("TRADINGGRP").getString();
                    if (Integer.valueOf(database.queryInt("L_TRADGRP", "GATTRIB", "GCODE=?", new String[]{tradingGroup})).intValue() == 1) {
                        Record[] taxRows = ((DocumentLines) androidx.activity.result.c_2.f(this, session.header)).rows;
                        for (Record taxRow : taxRows) {
                            taxRow.getField("VAT").setValue(0.0);
                        }
                        calculateTotals();
                    }
                }

                // Conditions are applied before campaigns, and both come after the VAT step.
                if (t0.m(77, database, "EVET")) {
                    applyConditions();
                }
                if (t0.m(103, database, "EVET")) {
                    applyCampaigns();
                }

                // PROFILEID is set only for INVOICE/STFICHE with trCode 7 or 8, while EINVOICE is
                // set in all three cases. EDESPATCH is written only for STFICHE, as 1 or 0.
                if ((tableName.equals("INVOICE") || tableName.equals("STFICHE"))
                        && (trCode.shortValue() == 7 || trCode.shortValue() == 8)
                        || tableName.equals("ORFICHE") && trCode.shortValue() == 1) {
                    if ((tableName.equals("INVOICE") || tableName.equals("STFICHE"))
                            && (trCode.shortValue() == 7 || trCode.shortValue() == 8)) {
                        session.getHeader().getField("PROFILEID").setValue(((InvoiceProfile) eDocumentSettings.profile).getCode());
                    }
                    session.getHeader().getField("EINVOICE").setValue(((InvoiceType) eDocumentSettings.invoiceType).getCode());
                    if (tableName.equals("STFICHE") && (trCode.shortValue() == 7 || trCode.shortValue() == 8)) {
                        int eDespatch = t0.m(85, database, "EVET") ? 1 : 0;
                        session.getHeader().getField("EDESPATCH").setValue(eDespatch);
                    }
                }

                // This check and the negative-total and approval-date checks run even when cancel
                // is already set, so several toasts can appear for one save.
                if (database.isOutsidePeriod(BarposDatabase.parseDate(dateView.getText().toString(), 2))) {
                    AppUtils.showToast(this, "Belge Tarİhi Mali Dönem dışında!");
                    cancel = true;
                }

                // netTotal is read after the VAT, condition and campaign steps above have changed
                // the lines. The minimum sale amount check below reuses it.
                double netTotal = session.getHeader().getField("NETTOTAL").getDouble();
                if (netTotal < 0.0) {
                    AppUtils.showToast(this, "Belge Toplamı negatif olamaz!");
                    cancel = true;
                }

                if (!cancel && sourceWarehouse == 0) {
                    AppUtils.showToast(this, "Ambar seçimi yapılmamış, ambar yetkileri kontrol ediniz!");
                    cancel = true;
                }

                if (!cancel) {
                    // The line limit comes from work info 67. Empty text, unparsable text or 0
                    // disables it. With a limit of 20, a document of 21 lines is refused.
                    String maxLineText = database.getWorkInfoValue(67);
                    if (maxLineText.length() != 0) {
                        Integer maxLine = 0;
                        try {
                            maxLine = Integer.parseInt(maxLineText);
                        } catch (Exception ignored) {
                        }
                        if (maxLine.intValue() > 0 && ((DocumentLines) androidx.activity.result.c_2.f(this,
                                session.getHeader())).getRows().length > maxLine.intValue()) {
                            AppUtils.showToast(this,
                                    "İzin verilen satır sayısı aşılmış !.. Satır sayısı:[ " + maxLine + " ] olmalı");
                            cancel = true;
                        }
                    }
                }

                // No records may be entered before the approval date (work info 52)
                String approvalDate = database.queryString("BS_TERMINAL_WORKINFO", database.getWorkValueColumn(),
                        "MESSAGE_NUM=?", new String[]{"52"}).trim();
                // The document date must not be earlier than midnight of the approval date, so the
                // approval day itself passes. The two dates are parsed with different format
                // codes, 2 and 1, so the appended " 00:00:00" must match format 1.
                if (approvalDate.length() > 0
                        && BarposDatabase.parseDate(dateView.getText().toString(), 2).getTime()
                        < BarposDatabase.parseDate(approvalDate.concat(" 00:00:00"), 1).getTime()) {
                    AppUtils.showToast(this, "Onay Tarihinden Öncesine Kayıt Giremezsiniz !!");
                    cancel = true;
                }

                // On item lines (LINETYPE 0), an item whose CANCONFIGURE is 1 needs a nonzero
                // VARIANTREF. Table names here are matched with contains, not equals.
                if (!cancel && ((tableName.contains("INVOICE") || tableName.contains("STFICHE"))
                        && (trCode.shortValue() == 6 || trCode.shortValue() == 7 || trCode.shortValue() == 8
                        || trCode.shortValue() == 61)
                        || tableName.contains("ORFICHE") && trCode.shortValue() == 1)) {
                    Record[] rows = ((DocumentLines) androidx.activity.result.c_2.f(this, session.getHeader())).getRows();
                    ArrayList<Record> itemLines = new ArrayList<>();
                    for (Record row : rows) {
                        if (row.getField("LINETYPE").getInt().equals(0)) {
                            itemLines.add(row);
                        }
                    }
                    for (Record row : itemLines) {
                        if (Integer.valueOf(database.queryInt("ITEMS", "CANCONFIGURE", "LOGICALREF=?",
                                new String[]{String.valueOf(row.getField("STOCKREF").getInt())})).equals(1)
                                && row.getField("VARIANTREF").getInt().equals(0)) {
                            cancel = true;
                        }
                    }
                    // This block is entered only with cancel false, so cancel here can only come
                    // from the variant check.
                    if (cancel) {
                        AppUtils.showToast(this, "Variantı olmayan satırlar var!");
                    }
                }

                Boolean withinWorkHours = database.isWithinWorkHours();
                if (!cancel && !withinWorkHours) {
                    AppUtils.showToast(this, "Mesai saatleri dışında işlem yapılamaz!");
                    cancel = true;
                }

                if (!cancel && t0.m(87, database, "EVET")) {
                    if (MyApplication.syncState.isOnline()) {
                        // This is a substring match of DATE_ inside the server date formatted as
                        // yyyy-MM-dd. When offline, the save is always refused because the date
                        // cannot be checked.
                        if (!new SimpleDateFormat("yyyy-MM-dd").format(MyApplication.syncState.getServerDate())
                                .contains(session.getHeader().getField("DATE_").getString())) {
                            AppUtils.showToast(this, "Farklı tarihe işlem yapılamaz!");
                            cancel = true;
                        }
                    } else {
                        AppUtils.showToast(this, "Cihaz Off-line, tarih kontrolü yapılamadı!");
                        cancel = true;
                    }
                }

                if (!cancel && (trCode.shortValue() == 7 || trCode.shortValue() == 8)) {
                    // The minimum sale amount comes from work value 59. Empty, non-numeric or 0
                    // disables it. With a minimum of 100, a net of 99.5 is refused.
                    String minAmountText = database.getWorkValue(59);
                    if (!minAmountText.isEmpty() && NumberUtils.isNumeric(minAmountText)) {
                        Double minAmount = Double.valueOf(minAmountText);
                        if (minAmount.doubleValue() != 0.0 && netTotal < minAmount) {
                            AppUtils.showToast(this, "Minimum Satış Tutarı Altında Satış Yapamazsınız.");
                            cancel = true;
                        }
                    }
                }

                if (!cancel && (tableName.equals("INVOICE") || tableName.equals("STFICHE"))
                        && (trCode.shortValue() == 7 || trCode.shortValue() == 8)) {
                    boolean carrierRequiredA = t0.m(71, database, "EVET");
                    boolean carrierRequiredB = t0.m(70, database, "EVET");
                    boolean eDespatchEnabled = t0.m(85, database, "EVET");
                    // STFICHE needs a carrier code when setting 85 holds. INVOICE needs one when
                    // setting 70 or 71 holds, unless insteadOfDespCheck is ticked.
                    if (tableName.equals("STFICHE") && eDespatchEnabled) {
                        if (shipAgentCode == null || shipAgentCode.isEmpty()) {
                            AppUtils.showToast(this, "Taşıyıcı kodu girmelisiniz!");
                            cancel = true;
                        }
                    }
                    if (tableName.equals("INVOICE") && (carrierRequiredA || carrierRequiredB) && !insteadOfDespCheck.isChecked()) {
                        if (shipAgentCode == null || shipAgentCode.isEmpty()) {
                            AppUtils.showToast(this, "Taşıyıcı kodu veya İrsaliye Yerine Geçer girmelisiniz!");
                            cancel = true;
                        }
                    }
                }

                if (!cancel && tableName.equals("STFICHE") && (trCode.shortValue() == 7 || trCode.shortValue() == 8)
                        && t0.m(85, database, "EVET")) {
                    String driverTck1 = ((EditText) findViewById(R.id.etSuruTc1)).getText().toString();
                    String driverName1 = ((EditText) findViewById(R.id.etSuruAdi1)).getText().toString();
                    String driverSurname1 = ((EditText) findViewById(R.id.etSurusoyAdi1)).getText().toString();
                    String plate1 = ((EditText) findViewById(R.id.etPlaka1)).getText().toString();
                    String driverTck2 = ((EditText) findViewById(R.id.etSuruTc2)).getText().toString();
                    String driverName2 = ((EditText) findViewById(R.id.etSuruAdi2)).getText().toString();
                    String driverSurname2 = ((EditText) findViewById(R.id.etSurusoyAdi2)).getText().toString();
                    String plate2 = ((EditText) findViewById(R.id.etPlaka2)).getText().toString();
                    // The driver and plate text is copied untrimmed into the first row of
                    // EINVOICEDET for eFatura or EARCHIVEDET for eArsiv, and that row is added if
                    // none exists. Other invoice types skip this.
                    boolean isArchive = ((InvoiceType) eDocumentSettings.invoiceType).equals(InvoiceType.eArsiv);
                    InvoiceType eFatura = InvoiceType.eFatura;
                    if (isArchive || ((InvoiceType) eDocumentSettings.invoiceType).equals(eFatura)) {
                        String detailFieldName = ((InvoiceType) eDocumentSettings.invoiceType).equals(eFatura)
                                ? "EINVOICEDET" : "EARCHIVEDET";
                        DocumentLines invoiceDetails = (DocumentLines) session.getHeader().getField(detailFieldName).getValue();
                        if (invoiceDetails.getRows().length == 0) {
                            invoiceDetails.addRow();
                        }
                        invoiceDetails.getRow(0).getField("DRIVERNAME1").setValue(driverName1);
                        invoiceDetails.getRow(0).getField("DRIVERSURNAME1").setValue(driverSurname1);
                        invoiceDetails.getRow(0).getField("DRIVERTCKNO1").setValue(driverTck1);
                        invoiceDetails.getRow(0).getField("PLATENUM1").setValue(plate1);
                        invoiceDetails.getRow(0).getField("DRIVERNAME2").setValue(driverName2);
                        invoiceDetails.getRow(0).getField("DRIVERSURNAME2").setValue(driverSurname2);
                        invoiceDetails.getRow(0).getField("DRIVERTCKNO2").setValue(driverTck2);
                        invoiceDetails.getRow(0).getField("PLATENUM2").setValue(plate2);
                    }
                }

                orderLinkCheckDone = true;
                Record orderLinkedLine = null;
                // Only the first line with a nonzero ORDFICHEREF is kept; it is needed only to
                // know whether any such line exists.
                for (Record row : ((DocumentLines) androidx.activity.result.c_2.f(this, session.getHeader())).getRows()) {
                    if (androidx.activity.result.c_2.e(row, "ORDFICHEREF") != 0) {
                        orderLinkedLine = row;
                        break;
                    }
                }
                if (!cancel && (tableName.contains("STFICHE") || tableName.contains("INVOICE"))
                        && (trCode.shortValue() == 1 || trCode.shortValue() == 8) && orderLinkedLine != null) {
                    orderLinkCheckDone = false;
                    checkOrderLinks();
                }

                // The overdue check applies only to INVOICE/STFICHE with trCode 6, 7 or 8, and to
                // ORFICHE with trCode 1. Any other document is marked done.
                if ((!tableName.contains("INVOICE") && !tableName.contains("STFICHE")
                        || trCode.shortValue() != 6 && trCode.shortValue() != 7 && trCode.shortValue() != 8)
                        && (!tableName.contains("ORFICHE") || trCode.shortValue() != 1)) {
                    overdueCheckDone = true;
                } else if (!cancel) {
                    if (overdueRule.getCount() != 0) {
                        overdueCheckRequired = true;
                    }
                    if (OverdueRule.isEnabled(overdueRule)) {
                        // When OverdueRule.isEnabled holds, this assignment replaces the
                        // count-based result: only DUEDATETRACK 2 on the client card requires the
                        // check.
                        overdueCheckRequired = database.queryShort("CLCARD", "DUEDATETRACK", "LOGICALREF=?",
                                new String[]{String.valueOf(clientRef)}).shortValue() == 2;
                    }
                    if (overdueCheckRequired) {
                        showOverdueDetails();
                    }
                }

                // Purchase orders run the stock check only when work info 58 says so
                boolean askStockOnOrder;
                if (tableName.contains("ORFICHE") && trCode.shortValue() == 1) {
                    String workValue58 = database.queryString("BS_TERMINAL_WORKINFO", database.getWorkValueColumn(),
                            "MESSAGE_NUM=?", new String[]{"58"}).trim();
                    askStockOnOrder = workValue58 != null && workValue58.length() > 0
                            && workValue58.toUpperCase().contains("EVET");
                } else {
                    askStockOnOrder = false;
                }
                // The stock check applies to trCode 6, 7, 8 and 25, and to ORFICHE trCode 1 when
                // work info 58 contains EVET. Other documents are marked done.
                if (trCode.shortValue() != 6 && trCode.shortValue() != 7 && trCode.shortValue() != 8
                        && trCode.shortValue() != 25 && !askStockOnOrder) {
                    stockCheckDone = true;
                } else if (!cancel && stockCheckRequired) {
                    checkNegativeStock();
                }

                // The clearance check applies to trCode 7 and 8 and to ORFICHE trCode 1.
                if (trCode.shortValue() != 7 && trCode.shortValue() != 8
                        && (!tableName.contains("ORFICHE") || trCode.shortValue() != 1)) {
                    clearanceCheckDone = true;
                } else if (!cancel && clearanceCheckRequired) {
                    loadClearanceNumbers();
                }

                // The pending check applies only to trCode 7 and 8. Setting 91 forces it on.
                if (trCode.shortValue() != 7 && trCode.shortValue() != 8) {
                    pendingCheckDone = true;
                } else if (!cancel) {
                    if (t0.m(91, database, "EVET")) {
                        pendingCheckRequired = true;
                    }
                    if (pendingCheckRequired) {
                        checkPendingAndSave();
                    }
                }

                // The order is saved only when no check above cancelled.
                if (!cancel) {
                    saveOrder();
                }
                findViewById(R.id.docSave).setVisibility(View.VISIBLE);
                return true;
            }

            case R.id.orderControlTransfer: {
                String transferType = "";
                boolean valid;
                // Only STFICHE/INVOICE documents are accepted: trCode 1 gives transfer type "2"
                // and trCode 8 gives "1". Anything else is refused with a toast.
                if (!tableName.contains("STFICHE") && !tableName.contains("INVOICE") || trCode.shortValue() != 1) {
                    valid = false;
                } else {
                    transferType = "2";
                    valid = true;
                }
                if ((tableName.contains("STFICHE") || tableName.contains("INVOICE")) && trCode.shortValue() == 8) {
                    transferType = "1";
                    valid = true;
                }
                if (!valid) {
                    AppUtils.showToast(this, "Belge Türü uygun değil !!!, Alış veya Satış İrsaliyesi olmalı");
                    return true;
                }
                if ((tableName.contains("STFICHE") || tableName.contains("INVOICE"))
                        && (trCode.shortValue() == 1 || trCode.shortValue() == 8)) {
                    controlTransfer(transferType);
                }
                return true;
            }

            case R.id.orderCampain:
                if (readOnly) {
                    return true;
                }
                applyCampaigns();
                return true;

            case R.id.orderCampainDeleted:
                if (readOnly) {
                    return true;
                }
                removeCampaigns();
                refreshList();
                return true;

            case R.id.orderFreeDiscount:
                if (readOnly) {
                    return true;
                }
                if (database.hasRight(HomeActivity.userInfo.userRef, 44)) {
                    new DiscountDialog(this, this).showPercentDialog();
                } else {
                    AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                }
                return true;

            case R.id.orderNetDiscount: {
                // The right 51 is checked before readOnly, so a user without it sees the toast
                // even on a read-only document.
                if (!database.hasRight(HomeActivity.userInfo.userRef, 51)) {
                    AppUtils.showToast(this, "Yetkiniz Bulunmamaktadır. !!!");
                    return true;
                }
                if (readOnly) {
                    return true;
                }
                // A net discount is allowed only when no general discount exists yet.
                if (getGeneralDiscountCount().intValue() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Net İndirim");
                    final EditText netInput = new EditText(this);
                    // decimal number input
                    netInput.setInputType(8194);
                    builder.setView(netInput);
                    builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Double subtotal = 0.0;
                            Double netAmount;
                            try {
                                netAmount = Double.parseDouble(netInput.getText().toString().trim());
                            } catch (Exception e) {
                                netAmount = 0.0;
                            }
                            try {
                                subtotal = Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString());
                            } catch (Exception e) {
                            }
                            // The ratio is netAmount / subtotal * 100, rounded to five decimals;
                            // for example, 25 off 200 gives 12.5. Nothing is added unless 0 <
                            // netAmount < subtotal. Unparsable input counts as 0.
                            if (netAmount > 0.0 && subtotal > 0.0) {
                                ArrayList<RateEntry> discounts = new ArrayList<>();
                                Double discountRatio = NumberUtils.round(netAmount / subtotal * 100.0, 5);
                                if (discountRatio > 0.0 && netAmount < subtotal) {
                                    discounts.add(new RateEntry("Gnl.İndirim", discountRatio, 'N', netAmount));
                                    addDiscountLines(discounts);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("Vazgeç", new DismissClickListener());
                    builder.create().show();
                } else {
                    AppUtils.showToast(this, "Genele'e indirim uygulanmış !.. ");
                }
                return true;
            }

            case R.id.orderChDiscount:
                if (readOnly) {
                    return true;
                }
                if (database.hasRight(HomeActivity.userInfo.userRef, 34)) {
                    ArrayList<RateEntry> discounts = new ArrayList<>();
                    // Only a DISCRATE with DISCTYPE 0 on the client card is used. Lines picked by
                    // DiscountLineFilter for that rate are removed before the new discount is
                    // added.
                    Double customerDiscountRate = database.queryDouble("CLCARD", "DISCRATE", "DISCTYPE=0 AND LOGICALREF=?",
                            new String[]{String.valueOf(clientRef)});
                    if (customerDiscountRate > 0.0) {
                        for (Record discountLine : (ArrayList<Record>) CollectionFilter.filter(((DocumentLines) androidx.activity.result.c_2
                                .f(this, session.getHeader())).getRows(), new DiscountLineFilter(customerDiscountRate))) {
                            ((DocumentLines) androidx.activity.result.c_2.f(this, session.getHeader())).remove(discountLine);
                        }
                        discounts.add(new RateEntry("Gnl.İndirim", customerDiscountRate, 'E', Double.valueOf(0.0)));
                        addDiscountLines(discounts);
                    }
                } else {
                    AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                }
                return true;

            case R.id.orderDefDiscount:
                if (readOnly) {
                    return true;
                }
                if (database.hasRight(HomeActivity.userInfo.userRef, 34)) {
                    new DiscountDialog(this, this).showCodeDialog("GENELE");
                } else {
                    AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                }
                return true;

            case R.id.orderCondition:
                if (readOnly) {
                    return true;
                }
                applyConditions();
                return true;

            case R.id.orderService:
                runService();
                return true;

            // Applies the customer's last sale price to the document lines
            case R.id.sonsatisfiyatiuygula: {
                if (updatedPriceItems != null) {
                    updatedPriceItems.clear();
                }
                // The access keys are read before the right check but are only used to filter the
                // query.
                String accessKeys = database.getAccessKeys(26, HomeActivity.userInfo.accessCode);
                if (!database.hasRight(HomeActivity.userInfo.userRef, 66)) {
                    Toast.makeText(this, "Yetkisiniz bulunmamaktadır !..  ", Toast.LENGTH_LONG).show();
                    return true;
                }
                String stockRefs = "";
                for (Record line : (ArrayList<Record>) CollectionFilter.filter(((DocumentLines) androidx.activity.result.c_2
                        .f(this, session.getHeader())).getRows(), new LastPriceLineFilter())) {
                    stockRefs = androidx.activity.result.c_2.k(stockRefs, ",")
                            .append(String.valueOf(line.getField("STOCKREF").getInt())).toString();
                }
                // No request is sent when no line passes LastPriceLineFilter. The first character
                // of stockRefs is dropped before it goes into the IN clause.
                if (stockRefs.isEmpty()) {
                    return true;
                }
                // For each item, the query takes the most recent PRICE by DATE_ from this client's
                // stock lines with IOCODE 4, LINETYPE 0 or 5, and TRCODE 7 or 8. It is limited by
                // CYPHCODE when access keys exist.
                StringBuilder sql = new StringBuilder("SELECT ITEMS.LOGICALREF, T.PRICE FROM ");
                t0.k(database, sql,
                        ".dbo.LG_FFF_ITEMS ITEMS WITH (NOLOCK) \nCROSS APPLY  \n( \n\tSELECT TOP 1 PRICE FROM ");
                t0.k(database, sql,
                        ".dbo.LG_FFF_DD_STLINE \n\tWHERE (STOCKREF = ITEMS.LOGICALREF) AND (IOCODE=4) AND (LINETYPE IN(0,5)) AND (TRCODE IN (7,8) ) AND (CLIENTREF=");
                String query = sql.append(clientRef).append(") \n")
                        .append(accessKeys.length() != 0 ? t0.f(" AND (CYPHCODE IN(", accessKeys, "))") : " ")
                        .append("\tORDER BY DATE_ DESC\n) T  \nWHERE (LOGICALREF IN (").append(stockRefs.substring(1))
                        .append("))").toString();
                JsonFetchTask task = new JsonFetchTask(this, query, "TEMP_LASTPRICEFORTHISCUSTOMER", true);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                task.setListener(new JsonFetchTask.ResultListener() {
                    @Override
                    public final void onResult(boolean success) {
                        if (!success) {
                            return;
                        }
                        Cursor cursor = database.rawQuery("SELECT * FROM TEMP_LASTPRICEFORTHISCUSTOMER", null);
                        if (cursor.moveToFirst()) {
                            do {
                                Integer stockRef = cursor.getInt(cursor.getColumnIndex("LOGICALREF"));
                                Double price = t0.e(cursor, "PRICE");
                                Record[] rows = ((DocumentLines) androidx.activity.result.c_2.f(OrderEnterActivity.this,
                                        session.header)).rows;
                                Record currentLine = null;
                                for (Record row : rows) {
                                    // Each result updates only the first line with that STOCKREF.
                                    // A zero price leaves the line unchanged.
                                    if (row != null && row.getField("STOCKREF").getInt().equals(stockRef)) {
                                        currentLine = row;
                                        break;
                                    }
                                }
                                if (currentLine != null && price.doubleValue() != 0.0) {
                                    currentLine.getField("PRICE").setValue(price);
                                    if (updatedPriceItems == null) {
                                        updatedPriceItems = new ArrayList<>();
                                    }
                                    updatedPriceItems.add(currentLine.getField("STOCKREF").getInt());
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // Totals are recalculated and the count is shown only when
                        // updatedPriceItems is non-null.
                        if (updatedPriceItems != null) {
                            calculateTotals();
                            lineAdapter.notifyDataSetChanged();
                            AppUtils.showToast(OrderEnterActivity.this,
                                    "(" + updatedPriceItems.size() + ") Adet satır güncellendi ");
                        }
                    }
                });
                return true;
            }

            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }
}
