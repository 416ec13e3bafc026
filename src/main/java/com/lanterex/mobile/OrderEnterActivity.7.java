package com.lanterex.mobile;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.t0;
import app.core.DiscrepancyRow;
import app.core.Settings2;
import app.ledger.DocumentPoster;
import ui.AlertHelper;
import app.ui.InvoiceType;
import app.ui.ResultCallback;
import java.util.ArrayList;
import pricing.PriceSettings;

public class OrderEnterActivity extends Activity implements View.OnClickListener, ResultCallback {
    public static DocumentPoster session;
    public BarposDatabase database;
    public String documentName;

	// Flags for order state
	public boolean checkedA;
	public boolean checkedB;
	public boolean checkedC;
	public boolean autoSave;
	public int selectedIndex;
	public boolean checkedCOverride;
	public boolean autoCampaign;
	public int cardRef2;
	public boolean overdueCleared;
	public boolean printed;
	public boolean inputLocked;
	public String docType;
	public Integer ficheId;

    public Integer lineKind;

    public Short documentType;
    public PriceSettings itemHolder;

    // List of line items
	public final ArrayList<DiscrepancyRow> lines;
	public boolean confirmed;
	public boolean editable;

    public final void saveOrder() {
        boolean skipA = checkedA && !printed;
        boolean skipB = checkedB && !inputLocked;
        boolean skipC = checkedC && !checkedCOverride;
        boolean skipD = autoSave && !overdueCleared;

        // Each check flag blocks saving unless its paired flag is set, and autoCampaign must be
        // true. A blocked save returns silently with no message.
        if (skipA || skipB || skipC || !autoCampaign || skipD) {
            return;
        }

        session.save();

        Integer docId = session.ledger.getField("LOGICALREF").asInteger();
        // A LOGICALREF of -1 or 0 means no record was written. The activity then stays open with
        // the error.
        if (docId.intValue() == -1 || docId.intValue() == 0) {
            AlertHelper.showToast(this, "Hata " + session.errorMessage);
        } else {
            BarposDatabase db = database;
            // The last argument is 0 in work mode 1 and -1 in any other mode.
            db.registerDocument(docId, docType, db.getWorkMode() != 1 ? -1 : 0);
            String name = documentName;
            if (name != null) {
                String value = ((EditText) findViewById(R.id.etBelgeNo)).getText().toString();
                try {
                    Settings2.Store.instance.put(name, value);
                } catch (Exception e) {
                    // storing the document number is optional; saving goes on without it
                }
            }
            // documentType is unboxed here, so it must be non-null for INVOICE and STFICHE
            // documents.
            if (database.getWorkMode() == 1 && ((docType.equals("INVOICE") || docType.equals("STFICHE")) && (documentType.shortValue() == 7 || documentType.shortValue() == 8))) {
                database.updateFicheNo((InvoiceType) itemHolder.data, docId, docType);
            }
            // ficheId holds the saved id before the activity closes.
            ficheId = docId;
            finish();
        }
    }

    public final void checkPendingAndSave() {
        String macAddress = database.getFieldValue("BS_DEFINITION", "MACADDRS", "", null).trim();
        String query = t0.f("SELECT COUNT(*) ROWCOUNTS FROM POSDB.dbo.BS_TERMINAL_TRANSFER WITH (NOLOCK) WHERE MACHINEID='", macAddress, "' AND TABLENAME='INVOICE' AND TRCODE IN (7,8) AND PLACED=0");
        JsonFetchTask task = new JsonFetchTask(this, query, "TEMP_PLACED", true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        task.listener = new JsonFetchTask.ResultListener() {
            @Override
            public final void onResult(boolean z) {
                // A failed fetch does nothing and shows no message.
                if (z) {
                    OrderEnterActivity activity = OrderEnterActivity.this;
                    // Only a zero count of unplaced transfers for this terminal sets
                    // checkedCOverride, which lifts the checkedC block in saveOrder before saving.
                    if (Integer.valueOf(activity.database.getTempFieldValue("TEMP_PLACED", "ROWCOUNTS", "", null)).intValue() == 0) {
                        activity.checkedCOverride = true;
                        activity.saveOrder();
                    } else {
                        AlertHelper.showToast(activity, "İşlenmemiş belgeler var, Kayıt yapılamaz !.. ");
                    }
                }
            }
        };
    }
}
