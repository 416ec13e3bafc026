package com.lanterex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;
import androidx.activity.result.c_2;
import app.core.DiscrepancyRow;
import app.core.ItemFilter;
import app.core.SerializeStore;
import app.ledger.DatabaseHandle;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Record;
import app.ui.AppUtils;
import app.ui.ResultCallback;
import app.util.CollectionFilter;
import java.io.File;
import java.util.ArrayList;

/**
 * Order entry screen. Leaving it can print the saved document, open a label screen and open a
 * payment screen for the saved document's net total.
 */
public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
    public final ArrayList<DiscrepancyRow> lines;
    public boolean inputsOk;
    public ArrayList discountRows;
    public Integer ficheId;
    public DatabaseHandle loader;
    public Integer customerRef;
    public BarposDatabase database;
    public String docType;

    public String searchText;
    public Short documentType;
    public ArrayList itemRows;
    public final Handler handler;
    public String cacheFileName;
    public Short shortValue;
    public final CallbackHandler autoSaveTask;

    public int selectedIndex;
    public boolean loading;
    public boolean dirty;
    public int cardRef;
    public int lineReference;
    public ArrayList copiedLines;
    /**
     * Static, so one posting session is shared across instances. onDestroy resets it and sets it
     * to null.
     */
    public static DocumentPoster session;
    public boolean confirmed;

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // An index of -1 means no line is selected, so no menu is built.
        if (this.selectedIndex != -1) {
            OrderEnterActivity activity = this;
            Record record = (Record) ((DocumentLines) c_2.f(activity, OrderEnterActivity.session.ledger)).getRow(this.selectedIndex);
            // Header title for lines whose LINETYPE is not 0. Type-0 lines replace it with the
            // item name.
            String str = "İndirim";
            if (record.getField("LINETYPE").getValue().equals(0)) {
                BarposDatabase accessor = activity.database;
                String stringBuffer = "LOGICALREF=" + record.getField("STOCKREF").getValue();
                Cursor cursor = null;
                String str2 = null;
                try {
                    cursor = ((SQLiteOpenHelper) accessor).getReadableDatabase().rawQuery("SELECT NAME FROM ITEMS WHERE " + stringBuffer, null);
                    if (cursor.moveToFirst()) {
                        str2 = cursor.getString(0);
                    }
                    cursor.close();
                    // If no ITEMS row matches STOCKREF, str2 stays null and the header title
                    // becomes null.
                    str = str2;
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            }
            contextMenu.setHeaderTitle(str);
            contextMenu.add(0, view.getId(), 0, "Düzelt");
            contextMenu.add(0, view.getId(), 0, "Sil");
            contextMenu.add(0, view.getId(), 0, "Satır Açıklaması");
            // "Variant Seç" is only offered for type-0 lines whose item has CANCONFIGURE equal to
            // 1.
            if (record.getField("LINETYPE").getValue().equals(0) && Integer.valueOf(activity.database.queryInt("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[]{String.valueOf(record.getField("STOCKREF").getValue())})).equals(1)) {
                contextMenu.add(0, view.getId(), 0, "Variant Seç");
            }
            // An alternative product can be chosen when a type-1 line refers to the current line
            if ((Record) CollectionFilter.firstMatch(((DocumentLines) c_2.f(activity, OrderEnterActivity.session.ledger)).rows, new ItemFilter() {

                @Override
                public final boolean apply(Object obj) {
                    Record record = (Record) obj;
                    return record.getField("LINETYPE").getValue().equals(1) && record.getField("LOGICALREF").getValue().equals(OrderEnterActivity.this.lineReference);
                }
            }) != null) {
                contextMenu.add(0, view.getId(), 0, "Alternatif Ürün Seç");
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MyApplication.ActivityTracker.setFlag(getClass().getName(), false);
        // Drops any pending auto-save run so it cannot fire after the activity is gone.
        this.handler.removeCallbacks(this.autoSaveTask);
        if (session != null) {
            session.reset();
            session = null;
        }
        if (this.loader != null) {
            this.loader.close();
            this.loader = null;
        }
        if (this.discountRows != null) {
            this.discountRows.clear();
            this.discountRows = null;
        }
        if (this.itemRows != null) {
            this.itemRows.clear();
            this.itemRows = null;
        }
        if (this.copiedLines != null) {
            this.copiedLines.clear();
            this.copiedLines = null;
        }
        // The cache file is removed only when the store directory exists. Any deletion error is
        // swallowed.
        if (new File(SerializeStore.getInstance().directory).isDirectory()) {
            try {
                new File(SerializeStore.getInstance().directory + "/" + this.cacheFileName).delete();
            } catch (Exception unused) {
            }
        }
        // Print, label and payment follow-ups only run for a document that has a fiche id.
        if (this.ficheId != null) {
            String workValue = this.database.getWorkValue(55);
            // Auto-print needs work value 55 set to "EVET" and shortValue 0. Type 1 qualifies only
            // for ORFICHE tables; types 2, 3, 6, 7, 8, 25 and 64 qualify for any table.
            if (workValue.length() > 0 && workValue.equals("EVET") && ((((this.docType.contains("ORFICHE") && this.documentType.shortValue() == (short) 1) || this.documentType.shortValue() == (short) 2 || this.documentType.shortValue() == (short) 3 || this.documentType.shortValue() == (short) 6 || this.documentType.shortValue() == (short) 7 || this.documentType.shortValue() == (short) 8 || this.documentType.shortValue() == (short) 25 || this.documentType.shortValue() == (short) 64) && this.shortValue.shortValue() == (short) 0))) {
                AppUtils.printDocument(this, this.docType, this.ficheId, 0, (short) 0, null);
            }
            String workValue2 = this.database.getWorkValue(89);
            // The label screen opens only for STFICHE type 13 when work value 89 is "EVET".
            if (workValue2.length() > 0 && workValue2.equals("EVET") && this.docType.contains("STFICHE") && this.documentType.shortValue() == (short) 13) {
                Intent intent = new Intent(getApplicationContext(), LabelActivity.class);
                intent.putExtra("ficheId", this.ficheId);
                startActivity(intent);
            }
            if (!this.loading) {
                Integer num = this.ficheId;
                // etNet must hold text that Double.parseDouble accepts, or NumberFormatException
                // is thrown here.
                Double valueOf = Double.valueOf(Double.parseDouble(((TextView) findViewById(R.id.etNet)).getText().toString()));
                // A payment screen is offered only for a changed document with a non-zero net
                // total.
                if (!this.loading && this.dirty && valueOf.doubleValue() != 0.0d) {
                    Intent intent2;
                    String str;
                    Short trcode;
                    int i = 0;
                    // shortValue picks the target: 1 gives KSLINES (trcode 11, right 19), 2 or 3
                    // give CSROLL (trcode 1 or 2, right 20), and 4 gives CLFICHE (trcode 70, right
                    // 18). Any other value opens nothing.
                    if (this.shortValue.shortValue() == (short) 1) {
                        trcode = (short) 11;
                        intent2 = null;
                        str = "KSLINES";
                        i = 19;
                    } else if (this.shortValue.shortValue() == (short) 2 || this.shortValue.shortValue() == (short) 3) {
                        i = 20;
                        trcode = this.shortValue.shortValue() == (short) 2 ? (short) 1 : (short) 2;
                        intent2 = null;
                        str = "CSROLL";
                    } else if (this.shortValue.shortValue() == (short) 4) {
                        trcode = (short) 70;
                        str = "CLFICHE";
                        i = 18;
                        intent2 = null;
                    } else {
                        trcode = null;
                        intent2 = null;
                        str = null;
                    }
                    if (str != null) {
                        // The current user must hold the right chosen above. Otherwise only a
                        // toast is shown.
                        if (this.database.hasRight(HomeActivity.currentUser.userRef, i)) {
                            if (str.equals("KSLINES") || str.equals("CLFICHE") || str.equals("CSROLL")) {
                                if (str.equals("KSLINES")) {
                                    intent2 = new Intent(getApplicationContext(), CashActivity.class);
                                }
                                if (str.equals("CLFICHE")) {
                                    intent2 = new Intent(getApplicationContext(), CrediActivity.class);
                                }
                                if (str.equals("CSROLL")) {
                                    intent2 = new Intent(getApplicationContext(), CsrolActivity.class);
                                }
                                // The target screen gets the card, the source table, the fiche id,
                                // the net amount and the risk flag, so it can link its record back
                                // to this document.
                                intent2.putExtra("clcard_logicalref", this.cardRef);
                                intent2.putExtra("DOC", str);
                                intent2.putExtra("faturadanTutar", valueOf);
                                intent2.putExtra("callId", num);
                                intent2.putExtra("riskKontrolSistem", this.inputsOk);
                                intent2.putExtra("callTableName", this.docType);
                                intent2.putExtra("Trcode", trcode);
                                startActivity(intent2);
                            }
                        } else {
                            AppUtils.showToast(this, "Kayıt Ekleme Yetkiniz Bulunmamaktadır. !!!");
                        }
                    }
                }
            }
        }
    }
}
