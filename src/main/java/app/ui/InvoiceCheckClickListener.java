package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import app.core.AppSettings;

import com.lanterex.mobile.InvoiceCheckActivity;

import org.json.JSONObject;

/**
 * "SORGULA" of the invoice check's filter dialog: takes the workflow, the dates and the warehouse
 * chosen in the dialog into the check state, keeps the start date for the next time, and lists
 * the documents that match.
 */
public final class InvoiceCheckClickListener implements DialogInterface.OnClickListener {
    public final InvoiceCheckActivity activity;
    public final String[] titles;
    public final TextView beginDate;
    public final TextView endDate;
    public final Integer[] sourceIndex;

    public InvoiceCheckClickListener(InvoiceCheckActivity activity, String[] titles, TextView beginDate, TextView endDate,
                                     Integer[] sourceIndex) {
        this.activity = activity;
        this.titles = titles;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.sourceIndex = sourceIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InvoiceCheckActivity.CheckState state = activity.state;
        // Workflows in spinner order: 1 sales invoice check, 2 controlled shipping, 3 controlled
        // receiving.
        state.title = titles[0];
        state.mode = titles[0].equals("Satış Faturası Kontrolü") ? 1 : titles[0].equals("Kontrollü Mal Kabul") ? 3 : 2;
        state.startDate = beginDate.getText().toString();
        state.endDate = endDate.getText().toString();
        AppSettings.InstanceHolder.INSTANCE.saveValue("KonrolluSevkBasTarihi", state.startDate);
        // The spinner holds the warehouse's LOGICALREF; documents carry its number.
        state.sourceIndex = null;
        if (sourceIndex[0] != null && sourceIndex[0] != 0) {
            JSONObject warehouse = activity.database.getWarehouseJson(sourceIndex[0]);
            if (warehouse.has("NR")) state.sourceIndex = warehouse.optInt("NR");
        }
        activity.showDocumentSelection();
    }
}
