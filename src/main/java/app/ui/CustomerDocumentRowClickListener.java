/*
 * Runs when a row of a customer's document list is tapped. It reads a reference number from child
 * 7 and a type code from child 8, then builds a SQL Server query for invoice lines (type
 * containing 4), order lines (3) or cheque/note cards (6). It hands the query to a JsonFetchTask
 * that fills TEMP_EXAMINATION, with an ExaminationDialogListener attached for the result. Finally
 * it recolours the activity's previously selected row and stores and highlights the tapped one.
 */
package app.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterex.mobile.CustomerInfoActivity;
import com.lanterex.mobile.ExaminationDialogListener;
import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.MyApplication;

/**
 * Loads the line detail of the tapped row (invoice, order or cheque/note)
 * in a background task and highlights the tapped row.
 */
public final class CustomerDocumentRowClickListener
        implements android.view.View.OnClickListener {

    /** The {@code CustomerInfoActivity} this row belongs to. */
    public final CustomerInfoActivity activity;

    /** The row that was tapped. */
    public final TableRow row;

    public CustomerDocumentRowClickListener(CustomerInfoActivity activity, TableRow row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onClick(android.view.View view) {
        ViewGroup tableRow = row;
        CustomerInfoActivity a = activity;
        // Firma (3 hane) ve dönem (2 hane) numaraları sıfırla doldurulur.
        String firmNo = ReportUtils.padLeft(3, a.settings.getFirmNumber().toString());
        String periodNo = ReportUtils.padLeft(2, a.period + "");

        String currClicked = null;

        String stlinesQuery = null;
        String refNo = null;
        String type;
        try {
            // Trimming and Long.parseLong turn " 00125 " into "125". Text that is not a number
            // throws, so type becomes null, no query is built and only the highlight changes.
            currClicked = ((TextView) tableRow.getChildAt(7)).getText().toString();
            refNo = Long.toString(Long.parseLong(currClicked.trim()));
            type = ((TextView) tableRow.getChildAt(8)).getText().toString().trim();
        } catch (Exception e) {
            type = null;
        }

        //type -> 3 sipariş
        //type -> 4 fatura
        //type -> 6 Çek/senet

        if (type != null && type.contains("4")) {
            StringBuilder b = new StringBuilder();
            b.append("SELECT");
            // Maps LINETYPE and GLOBTRANS to a one-letter line kind. LINETYPE 2 is a discount
            // whether GLOBTRANS is 0 or 1, and LINETYPE 4 is a service line.
            b.append(" CASE WHEN LINETYPE=0 AND GLOBTRANS=0 THEN 'M'").append(" WHEN LINETYPE=2 AND GLOBTRANS=0 THEN 'İ'").append(" WHEN LINETYPE=1 AND GLOBTRANS=0 THEN 'P'").append(" WHEN LINETYPE=5 AND GLOBTRANS=0 THEN 'D'").append(" WHEN LINETYPE=2 AND GLOBTRANS=1 THEN 'İ'").append(" WHEN LINETYPE=4 AND GLOBTRANS=0 THEN 'H' ELSE '' END AS TYPE,");
            // Item lines (LINETYPE 0, 1, 5) take their code from ITEMS and service lines take it
            // from SRVCARD. Discount and other lines get an empty code.
            b.append(" CASE").append("   WHEN LINETYPE IN (0,1,5) AND GLOBTRANS=0 THEN ITEMS.CODE").append("   WHEN LINETYPE=2 AND GLOBTRANS=0 THEN ''").append("  WHEN LINETYPE=2 AND GLOBTRANS=1 THEN ''").append("  WHEN LINETYPE=4 AND GLOBTRANS=0 THEN SRVCARD.CODE").append("   ELSE ''").append("END AS CODE,");
            b.append(" CASE").append("   WHEN LINETYPE IN (0,1,5) AND GLOBTRANS=0 THEN ITEMS.NAME").append("   WHEN LINETYPE=2 AND GLOBTRANS=0 THEN 'İndirim'").append("  WHEN LINETYPE=2 AND GLOBTRANS=1 THEN 'Gnl.İndirim'").append("  WHEN LINETYPE=4 AND GLOBTRANS=0 THEN SRVCARD.DEFINITION_").append("   ELSE ''").append("END AS NAME,");
            // A unit code is shown only for item and service lines; discounts have no unit.
            b.append(" CASE").append("   WHEN LINETYPE IN (0,1,5,4) AND GLOBTRANS=0 THEN UNITSETL.CODE").append("   ELSE ''").append("END AS BIRIM,");
            b.append(" STLINE.VAT,").append(" STLINE.AMOUNT,").append(" STLINE.PRICE,").append(" STLINE.TOTAL,").append(" STLINE.INVOICELNNO,").append(" STLINE.LINETYPE,").append(" STLINE.DISCPER FROM ");
            a.settings.appendDbName(b, ".dbo.LG_", firmNo, "_");
            b.append(periodNo);
            b.append("_STLINE STLINE WITH (NOLOCK) LEFT OUTER JOIN ");
            a.settings.appendDbName(b, ".dbo.LG_", firmNo,
                    "_ITEMS ITEMS WITH (NOLOCK) ON ITEMS.LOGICALREF = STLINE.STOCKREF LEFT OUTER JOIN ");
            a.settings.appendDbName(b, ".dbo.LG_", firmNo,
                    "_SRVCARD SRVCARD WITH (NOLOCK) ON SRVCARD.LOGICALREF = STLINE.STOCKREF LEFT OUTER JOIN ");
            a.settings.appendDbName(b, ".dbo.LG_", firmNo,
                    "_UNITSETL UNITSETL WITH (NOLOCK) ON UNITSETL.LOGICALREF = STLINE.UOMREF WHERE STLINE.INVOICEREF = ");
            // refNo here holds only the digits produced by the parse above. Lines come back in
            // invoice line order.
            stlinesQuery = StringHelper.appendAll(b, refNo, " ORDER BY STLINE.INVOICELNNO ");
        }

        if (type != null && type.contains("3")) {
            StringBuilder b = new StringBuilder();
            b.append("SELECT");
            // Order lines have no service branch, so a LINETYPE 4 line gets an empty kind and
            // name.
            b.append(" CASE WHEN LINETYPE=0 AND GLOBTRANS=0 THEN 'M'").append(" WHEN LINETYPE=2 AND GLOBTRANS=0 THEN 'İ'").append(" WHEN LINETYPE=1 AND GLOBTRANS=0 THEN 'P'").append(" WHEN LINETYPE=5 AND GLOBTRANS=0 THEN 'D'").append(" WHEN LINETYPE=2 AND GLOBTRANS=1 THEN 'İ'").append(" ELSE '' END AS TYPE,");
            // ISNULL yields an empty code when no ITEMS row matches, such as on discount lines.
            b.append(" ISNULL(ITEMS.CODE,'') CODE,");
            b.append("CASE").append("   WHEN LINETYPE IN (0,1,5) AND GLOBTRANS=0 THEN ITEMS.NAME").append("   WHEN LINETYPE=2 AND GLOBTRANS=0 THEN 'İndirim'").append("  WHEN LINETYPE=2 AND GLOBTRANS=1 THEN 'Gnl.İndirim'").append("  ELSE ''").append("END AS NAME,");
            b.append(" CASE").append("   WHEN LINETYPE IN (0,1,5) AND GLOBTRANS=0 THEN UNITSETL.CODE").append("   ELSE ''").append("END AS BIRIM,");
            b.append(" ORFLINE.VAT,").append(" ORFLINE.AMOUNT,").append(" ORFLINE.PRICE,").append(" ORFLINE.TOTAL,").append(" ORFLINE.LINENO_,").append(" ORFLINE.LINETYPE,").append(" ORFLINE.DISCPER FROM ");
            a.settings.appendDbName(b, ".dbo.LG_", firmNo, "_");
            b.append(periodNo);
            b.append("_ORFLINE ORFLINE WITH (NOLOCK) LEFT OUTER JOIN ");
            a.settings.appendDbName(b, ".dbo.LG_", firmNo,
                    "_ITEMS ITEMS WITH (NOLOCK) ON ITEMS.LOGICALREF = ORFLINE.STOCKREF LEFT OUTER JOIN ");
            a.settings.appendDbName(b, ".dbo.LG_", firmNo,
                    "_UNITSETL UNITSETL WITH (NOLOCK) ON UNITSETL.LOGICALREF = ORFLINE.UOMREF WHERE ORFLINE.ORDFICHEREF = ");
            stlinesQuery = StringHelper.appendAll(b, refNo, " ORDER BY ORFLINE.LINENO_ ");
        }

        if (type != null && type.contains("6")) {
            StringBuilder b = new StringBuilder();
            // Lists the cheque/note cards linked to the roll through CSTRANS.ROLLREF. Unlike the
            // other two queries it has no NOLOCK hints and no ORDER BY, so the row order is left
            // to the server.
            b.append("SELECT CSCARD.BANKNAME, CSCARD.BNBRANCHNO, CSCARD.OWING, CSCARD.DUEDATE, CSCARD.AMOUNT, CSCARD.NEWSERINO").append(" FROM ");
            a.settings.appendDbName(b, ".dbo.LG_", firmNo, "_");
            b.append(periodNo);
            b.append("_CSTRANS CSTRANS LEFT OUTER JOIN ");
            a.settings.appendDbName(b, ".dbo.LG_", firmNo, "_");
            stlinesQuery = b.append(periodNo)
                    .append("_CSCARD CSCARD ON CSCARD.LOGICALREF = CSTRANS.CSREF WHERE CSTRANS.ROLLREF = ")
                    .append(refNo)
                    .toString();
        }

        if (stlinesQuery != null) {
            try {
                // The flag is cleared here and set again at 118. Because executeOnExecutor returns
                // at once, it is true again before the fetch finishes.
                MyApplication.flagStore.setFlag(activity.getPackageName() + ".SendReceiveProcess", false);

                JsonFetchTask task = new JsonFetchTask(activity, stlinesQuery, "TEMP_EXAMINATION", true);
                // The thread pool executor lets this task run in parallel instead of waiting
                // behind other AsyncTasks on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                task.listener = new ExaminationDialogListener(activity, type, currClicked);

                MyApplication.flagStore.setFlag(activity.getPackageName() + ".SendReceiveProcess", true);
            } catch (Exception E) {
            } catch (OutOfMemoryError e) {
                // Out-of-memory errors are reported to the user in a long Toast.
                Toast.makeText(activity, "HATA :" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        if (activity.selectedRow != null) {
            // The previous row gets back its stripe colour from its id: an even id such as 4 gives
            // black, and an odd id such as 5 gives dark gray.
            activity.selectedRow.setBackgroundColor(activity.selectedRow.getId() % 2 == 0 ? Color.BLACK : Color.DKGRAY);
        }

        // The highlight and the stored selection use the clicked view, not the row field.
        activity.selectedRow = (TableRow) view;
        view.setBackgroundColor(Color.rgb(245, 92, 44));
    }
}
