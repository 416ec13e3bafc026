/*
 * Builds a SQL Server query from the InvoiceCheckActivity search state when a view is clicked,
 * then runs it in the background through JsonFetchTask. Mode 1 selects invoices with trcode 7 or 8
 * and an empty SPECODE. Any other mode selects order fiches that have an open line. Both branches
 * share the date range, the optional fiche number, client and source-index filters, and the
 * salesman's access-key restriction on the client join.
 */
package com.lanterex.mobile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TableLayout;

import app.ui.AppUtils;
import app.ui.ResultAction;
import app.ui.StringHelper;

/**
 * Holds the activity, whose database and search state feed the query, and the table that is handed
 * on with the result; both are fixed at construction.
 */
public final class DispatchSearchClickListener implements View.OnClickListener {
    public final InvoiceCheckActivity activity;
    public final TableLayout table;

    public DispatchSearchClickListener(InvoiceCheckActivity activity, TableLayout table) {
        this.activity = activity;
        this.table = table;
    }

    @Override
    public void onClick(View view) {
        InvoiceCheckActivity activity = this.activity;
        // The access keys come back as text pasted inside IN(...); an empty string adds no
        // CYPHCODE restriction to the join.
        String filter = activity.database.getAccessKeys(26, HomeActivity.currentSalesman.userId);
        String posCode;
        if (filter.length() > 0) {
            posCode = StringHelper.concat("AND CLCARD.CYPHCODE IN(", filter, ")");
        } else {
            posCode = "";
        }

        int type = activity.state.mode;
        String queue;
        StringBuilder field;

        String tableName;
        // Mode 1 reads invoice headers; any other mode reads order fiches, where mode 2 matches
        // line trcode 1 and every other value matches trcode 2.
        if (type == 1) {
            field = new StringBuilder("SELECT CLCARD.LOGICALREF CLIENTREF, CLCARD.DEFINITION_ as 'Cari_Unvan', TABLE.FICHENO AS 'Fis_No', TABLE.DOCODE AS 'Belge_No', TABLE.SPECODE OZELKOD, TABLE.GENEXP1 ACIKLAMA1,TABLE.DATE_ AS 'Tarih', TABLE.NETTOTAL AS 'Toplam', TABLE.SPECODE AS Ozel_Kodu, TABLE.LOGICALREF as 'Referans_No', TABLE.SALESMANREF, TABLE.PAYDEFREF, TABLE.SOURCEINDEX, TABLE.SHPAGNCOD, TABLE.EINVOICE ,TABLE.REPORTRATE, TABLE.REPORTNET, TABLE.TRCURR, TABLE.TRRATE, TABLE.TRNET, TABLE.GENEXCTYP, TABLE.LINEEXCTYP FROM ");
            activity.database.appendDbName(field, ".dbo.LG_FFF_DD_INVOICE INVOICE WITH (NOLOCK) INNER JOIN ");
            activity.database.appendDbName(field, ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = INVOICE.CLIENTREF ", posCode, " WHERE INVOICE.trcode IN (7,8) AND (INVOICE.DATE_ >= ");

            field.append(AppUtils.toSqlDate(activity.state.startDate))
                    .append(" AND INVOICE.DATE_ <= ").append(AppUtils.toSqlDate(activity.state.endDate))
                    .append(") AND INVOICE.SPECODE='' ");
            // The fiche number becomes a quoted literal with each single quote doubled, so A'1
            // turns into FICHENO='A''1'; a null or empty value skips the filter.
            String ficheNo = activity.state.ficheNo;
            field.append(ficheNo != null && !ficheNo.isEmpty()
                    ? StringHelper.appendBoth(new StringBuilder(" AND INVOICE.FICHENO='"), activity.state.ficheNo.replace("'", "''"), "' ")
                    : " ");
            // A null client or source index appends only a space, which keeps the following clause
            // separated.
            field.append(activity.state.clientRef != null ? "AND (INVOICE.CLIENTREF=" + activity.state.clientRef + ") " : " ");
            field.append(activity.state.sourceIndex != null ? "AND (INVOICE.SOURCEINDEX=" + activity.state.sourceIndex + ") " : " ");
            queue = StringHelper.concat(field.toString(), "ORDER BY INVOICE.DATE_ ");
            // Every TABLE in the text, including the shared select list, is replaced with this
            // name, so TABLE.FICHENO becomes INVOICE.FICHENO.
            tableName = "INVOICE";
        } else {
            String trCode = type == 2 ? "1" : "2";
            field = new StringBuilder("SELECT CLCARD.LOGICALREF CLIENTREF, CLCARD.DEFINITION_ as 'Cari_Unvan', TABLE.FICHENO AS 'Fis_No', TABLE.DOCODE AS 'Belge_No', TABLE.SPECODE OZELKOD, TABLE.GENEXP1 ACIKLAMA1,TABLE.DATE_ AS 'Tarih', TABLE.NETTOTAL AS 'Toplam', TABLE.SPECODE AS Ozel_Kodu, TABLE.LOGICALREF as 'Referans_No', TABLE.SALESMANREF, TABLE.PAYDEFREF, TABLE.SOURCEINDEX, TABLE.SHPAGNCOD, TABLE.EINVOICE ,TABLE.REPORTRATE, TABLE.REPORTNET, TABLE.TRCURR, TABLE.TRRATE, TABLE.TRNET, TABLE.GENEXCTYP, TABLE.LINEEXCTYP FROM ");
            activity.database.appendDbName(field, ".dbo.LG_FFF_DD_ORFICHE ORFICHE WITH (NOLOCK) INNER JOIN ");
            activity.database.appendDbName(field, ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = ORFICHE.CLIENTREF ", posCode, " WHERE  ORFICHE.LOGICALREF IN (  SELECT OTRNS.ORDFICHEREF FROM ");

            // The subquery keeps fiches with at least one line whose shipped amount is below its
            // amount, with STATUS 4, CLOSED 0, WITHPAYTRANS 0 and the chosen trcode; GROUP BY
            // lists each fiche once.
            activity.database.appendDbName(field, ".dbo.LG_FFF_DD_ORFLINE OTRNS   WHERE (NOT OTRNS.amount <= OTRNS.shIppedamount) AND (OTRNS.STATUS=4) AND (OTRNS.CLOSED=0)  AND (OTRNS.trcode=",
                    trCode, ") and (OTRNS.WITHPAYTRANS = 0)   GROUP BY OTRNS. ORDFICHEREF ) AND (ORFICHE.DATE_ >= ");
            field.append(AppUtils.toSqlDate(activity.state.startDate))
                    .append(" AND ORFICHE.DATE_ <= ").append(AppUtils.toSqlDate(activity.state.endDate))
                    .append(") ");
            String ficheNo = activity.state.ficheNo;
            field.append(ficheNo != null && !ficheNo.isEmpty()
                    ? StringHelper.appendBoth(new StringBuilder(" AND ORFICHE.FICHENO='"), activity.state.ficheNo.replace("'", "''"), "' ")
                    : " ");
            field.append(activity.state.clientRef != null ? "AND (ORFICHE.CLIENTREF=" + activity.state.clientRef + ") " : " ");
            field.append(activity.state.sourceIndex != null ? "AND (ORFICHE.SOURCEINDEX=" + activity.state.sourceIndex + ") " : " ");
            queue = StringHelper.concat(field.toString(), "ORDER BY ORFICHE.DATE_ ");
            tableName = "ORFICHE";
        }

        // The query is written against a placeholder table alias
        String finalQuery = queue.replace("TABLE", tableName);

        try {
            // The task runs on the shared thread pool, so repeated clicks can run queries
            // concurrently; each query is tagged TEMP_CONTROLLED_DISPATCH.
            JsonFetchTask fetchTask = new JsonFetchTask(activity, finalQuery, "TEMP_CONTROLLED_DISPATCH", true);
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            TableLayout resultTable = table;
            // The listener is attached after the task starts. Any Exception or OutOfMemoryError
            // thrown while building or starting the task is dropped, and the click then ends
            // silently.
            fetchTask.listener = new ResultAction(this, 0, resultTable);
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }
}
