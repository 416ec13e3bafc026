package com.lanterex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;
import app.core.CodeLabel;
import app.core.DiscrepancyRow;
import app.core.ItemFilter;
import app.ledger.DocumentLines;
import app.ledger.DocumentPoster;
import app.ledger.Record;
import ui.AlertHelper;
import app.ui.CloseDialogListener;
import app.ui.DismissDialogListener3;
import app.ui.ResultCallback;
import app.ui.StockSelectListener;
import app.ui.VariantSelectListener;
import util.CollectionFilter;
import java.util.ArrayList;

public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
    public static DocumentPoster session;
    public LocalDatabase database;

    public int lineReference;

    public Integer lineKind;

    public Integer amountRef;

    public Integer customerRef;
    public Short shortValue;
    public String docType;
    public int itemsRef;
    public String currencyCode;

    public int cardRef2;

    public boolean modified;

    public boolean confirmed;

    public int selectedIndex;

    public final ArrayList<DiscrepancyRow> lines;

    public boolean editable;

    @Override
    public final boolean onContextItemSelected(MenuItem aItem) {
        // Ignore line context-menu actions while this flag is set.
        if (confirmed) {
            return true;
        }
        String s;
        if (aItem.getTitle() == "Düzelt") {
            // Editing opens LinesEntryActivity in change mode for the selected line, and only when
            // a line is selected and lineKind is 0.
            if (selectedIndex != -1 && lineKind == 0) {
                final Intent linesIntent = new Intent(getApplicationContext(), LinesEntryActivity.class);
                linesIntent.putExtra("DOC", docType);
                linesIntent.putExtra("ITEMSREF", itemsRef);
                linesIntent.putExtra("CHANGE", true);
                linesIntent.putExtra("LineReference", lineReference);
                startActivity(linesIntent);
            }
        } else if (aItem.getTitle() == "Sil") {
            // A line that still has linked lines cannot be deleted.
            final DocumentLines allLines = (DocumentLines) androidx.activity.result.c_2.f(this, session.ledger);
            Record sub = null;
            for (Record ln : allLines.rows) {
                if (ln.getField("PARENTLNREF").asInteger().equals(lineReference)) {
                    sub = ln;
                    break;
                }
            }
            // This returns before any row is removed and before the list is refreshed.
            if (sub != null) {
                Toast.makeText(getApplicationContext(), "Önce satıra bağlı indirimleri siliniz!.", Toast.LENGTH_LONG).show();
                return true;
            }
            Record match = null;
            final DocumentLines lines2 = (DocumentLines) androidx.activity.result.c_2.f(this, session.ledger);
            for (Record ln : lines2.rows) {
                if (ln.getField("LOGICALREF").asInteger().equals(lineReference)) {
                    match = ln;
                    break;
                }
            }
            // If no row carries this LOGICALREF, nothing is removed, but the list is still
            // refreshed.
            if (match != null) {
                final DocumentLines lines3 = (DocumentLines) androidx.activity.result.c_2.f(this, session.ledger);
                lines3.remove(match);
            }
            refreshList();
        } else if (aItem.getTitle() == "Satır Açıklaması") {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Satır Açıklaması");
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView((View) input);
            Record match = null;
            final DocumentLines allX = (DocumentLines) androidx.activity.result.c_2.f(this, session.ledger);
            for (Record ln : allX.rows) {
                if (ln.getField("LOGICALREF").asInteger().equals(lineReference)) {
                    match = ln;
                    break;
                }
            }
            // The dialog starts with the line's current LINEEXP. If no row matches, the field
            // stays empty and the listener receives null.
            if (match != null) {
                input.setText(match.getField("LINEEXP").asText());
            }
            builder.setPositiveButton("Tamam", new LineExpDialogListener(input, match));
            builder.setNegativeButton("Vazgeç", new NoOpDialogListenerTwo());
            builder.create().show();
        } else if (aItem.getTitle() == "Variant Seç") {
            final DocumentLines allX = (DocumentLines) androidx.activity.result.c_2.f(this, session.ledger);
            Record line = null;
            for (Record ln : allX.rows) {
                // Variants are only offered for LINETYPE 0 lines with this LOGICALREF.
                final boolean matches = ln.getField("LINETYPE").asInteger().equals(0) && ln.getField("LOGICALREF").asInteger().equals(lineReference);
                if (matches) {
                    line = ln;
                    break;
                }
            }
            if (line == null) {
                return true;
            }
            Integer isVar = Integer.valueOf(database.queryInt("ITEMS", "CANCONFIGURE", "LOGICALREF=?", new String[] { String.valueOf(line.getField("STOCKREF").asInteger()) }));
            // Only items whose CANCONFIGURE is 1 can take a variant. Anything else shows a toast
            // and stops.
            if (isVar.equals(1) == false) {
                    s = "Ürün Variantlı değil!";
                    AlertHelper.showToast(this, s);
                    return true;
                }

            Integer itr3 = line.getField("STOCKREF").asInteger();
            CodeLabel[] var = database.getVariants(itr3);
            final AlertDialog.Builder zt = new AlertDialog.Builder(this);
            zt.setTitle("Varyant Seçiniz:-");
            final ArrayAdapter<CodeLabel> at = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_list_item_single_choice, var);
            zt.setNegativeButton("Kapat", new DismissDialogListener3());
            Record ln2 = null;
            final DocumentLines varLines = (DocumentLines) androidx.activity.result.c_2.f(this, session.ledger);
            for (Record variantSearch : varLines.rows) {
                if (variantSearch.getField("LOGICALREF").asInteger().equals(lineReference)) {
                    ln2 = variantSearch;
                    break;
                }
            }
            Integer varRef = null;
            if (ln2 != null) {
                varRef = ln2.getField("VARIANTREF").asInteger();
            }
            // Preselect the line's current variant.
            int selectedItr = -1;
            // A null or 0 VARIANTREF leaves the index at -1, so nothing is checked. For variant
            // codes 5, 8, 9 and VARIANTREF 8, the index steps 0, 1 and stops at 1.
            if (varRef != null && varRef != 0) {
                for (CodeLabel cl : var) {
                    ++selectedItr;
                    Integer crt = cl.code;
                    if (varRef.equals(crt)) {
                        break;
                    }
                }
            }
            zt.setSingleChoiceItems(at, selectedItr, new VariantSelectListener(ln2, var));
            zt.show();
        } else {
            // Titles not handled here return false, so the menu item is passed on for other
            // handling.
            if (aItem.getTitle() != "Alternatif Ürün Seç") {
                return false;
            }
            final DocumentLines lines4 = (DocumentLines) androidx.activity.result.c_2.f(this, session.ledger);
            // Alternative items are only offered for LINETYPE 1 lines with this LOGICALREF.
            final Record line2 = (Record) CollectionFilter.findFirst(lines4.rows, new ItemFilter() {
                @Override
                public final boolean apply(Object o) {
                    Record row = (Record) o;
                    return row.getField("LINETYPE").asInteger().equals(1) && row.getField("LOGICALREF").asInteger().equals(OrderEnterActivity.this.lineReference);
                }
            });
            if (line2 != null) {
                final Integer itr3 = line2.getField("STOCKREF").asInteger();
                final AlertDialog.Builder zt2 = new AlertDialog.Builder(this);
                zt2.setTitle("Alternatif Ürün Seçiniz:-");
                final LocalDatabase database = this.database;
                Cursor cursor = null;
                CodeLabel[] codeLabels;
                try {
                    // The alternatives for the line's STOCKREF are the SUBITEMREF values stored
                    // under it as MAINITEMREF.
                    cursor = database.getReadableDatabase().rawQuery("SELECT SUBITEMREF FROM ITEMSUBS WHERE MAINITEMREF=" + itr3, (String[])null);
                    // The array has one slot per sub-item row and is filled in cursor order. Each
                    // name is looked up separately in ITEMS.
                    codeLabels = new CodeLabel[cursor.getCount()];
                    if (cursor.moveToFirst()) {
                        int k = 0;
                        do {
                            final String rs = database.queryString("ITEMS", "NAME", "LOGICALREF=?", new String[] { String.valueOf(cursor.getInt(0)) });
                            codeLabels[k] = new CodeLabel(cursor.getInt(0), rs);
                            ++k;
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable error) {
                    // On any failure the cursor is closed before the error is rethrown. On success
                    // it is closed after the loop, so it is released on both paths.
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw error;
                }
                cursor.close();
                final CodeLabel[] var = codeLabels;
                final ArrayAdapter<CodeLabel> at2 = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_list_item_single_choice, codeLabels);
                zt2.setNegativeButton("Kapat", new CloseDialogListener());
                // No alternative is preselected. The listener gets the same array that backs the
                // adapter, so positions match.
                zt2.setSingleChoiceItems(at2, -1, new StockSelectListener(this, var));
                zt2.show();
            } else {
                // This message is shown when no LINETYPE 1 row has the selected reference.
                s = "Alternatif ürün durumu uygun değil!";
                AlertHelper.showToast(this, s);
            }
        }
        return true;
    }
}
