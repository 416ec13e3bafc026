/*
 * Builds and starts the order query when the query button is clicked. It reads the screen's
 * filters and assembles a SQL Server SELECT over the order header and customer tables from WHERE
 * fragments that each end in AND. It closes the query with the start-date condition and an ORDER
 * BY, then starts a JsonFetchTask whose result QueryResultHandler consumes.
 */
package com.lanterex.mobile;

import android.os.AsyncTask;
import android.view.View;

import app.ui.AppUtils;
import app.ui.StringHelper;

public final class QueryClickListener implements View.OnClickListener {

    public final OrderStatusActivity owner;

    public QueryClickListener(OrderStatusActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        OrderStatusActivity a = owner;
        BarposDatabase db = a.database;
        // When the returned access keys are non-empty, they become a CLCARD.CYPHCODE IN(...)
        // condition on the join; an empty string adds nothing.
        String cK = db.getAccessKeys(26, HomeActivity.currentSalesman.userId);
        String salesmanFilter = "";
        String clientCode = cK.length() > 0
            ? StringHelper.concat("AND CLCARD.CYPHCODE IN(",
                cK, ")")
            : "";
        String sep = " AND ";
        String salesmanClause = " ORFICHE.SALESMANREF=" + HomeActivity.currentSalesman.logicalRef + " AND ";
        String docStatus = " ";
        // A customer condition is added only when clientRef is non-zero.
        String clientFilter = (a.clientRef != 0)
            ? " ORFICHE.CLIENTREF=" + a.clientRef + " AND "
            : " ";
        // Subquery selecting orders with at least one line whose amount exceeds its shipped
        // amount, with trcode 1, WITHPAYTRANS 0 and a date on or after the chosen date.
        StringBuilder lineBuilder = new StringBuilder(" ORFICHE.LOGICALREF IN (  SELECT OTRNS.ORDFICHEREF FROM ");
        db.appendDbName(lineBuilder,
            ".dbo.LG_FFF_DD_ORFLINE OTRNS   WHERE (NOT OTRNS.amount <= OTRNS.shIppedamount) AND (OTRNS.trcode=1) and (OTRNS.WITHPAYTRANS = 0)    AND (OTRNS.DATE_ >= ");
        String sl = lineBuilder
            .append(AppUtils.toSqlDate(a.dateText.getText().toString()))
            .append(")   GROUP BY OTRNS. ORDFICHEREF ) ").toString();
        // PATRON users see the orders of every salesman
        if (!HomeActivity.currentSalesman.code.startsWith("PATRON")) {
            salesmanFilter = salesmanClause;
        }
        StringBuilder statusBuilder;
        // Bekleyenler keeps orders in that subquery with STATUS 4, Sevk Edilenler keeps orders not
        // in it, and Öneri keeps STATUS 1. Any other label leaves a single space.
        if (a.selectedStatus.contains("Bekleyenler")) {
            statusBuilder = StringHelper.builder(sl);
            docStatus = statusBuilder.append(" AND ORFICHE.STATUS=4 AND ").toString();
        } else if (a.selectedStatus.contains("Sevk Edilenler")) {
            statusBuilder = new StringBuilder(" NOT ");
            statusBuilder.append(sl);
            docStatus = statusBuilder.append(sep).toString();
        } else if (a.selectedStatus.contains("Öneri")) {
            docStatus = " ORFICHE.STATUS=1 AND ";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT  ORFICHE.STATUS, CLCARD.LOGICALREF CLIENTREF, CLCARD.DEFINITION_ as 'Cari_Unvan', ORFICHE.FICHENO AS 'Fis_No', ORFICHE.DOCODE AS 'Belge_No', CONVERT(varchar, ORFICHE.DATE_, 103) AS 'Tarih', ORFICHE.NETTOTAL AS 'Toplam', ORFICHE.SPECODE AS Ozel_Kodu, ORFICHE.LOGICALREF as 'Referans_No', ORFICHE.SALESMANREF, ORFICHE.PAYDEFREF, ORFICHE.SOURCEINDEX FROM ");
        db.appendDbName(sb,
            ".dbo.LG_FFF_DD_ORFICHE ORFICHE WITH (NOLOCK) INNER JOIN ");
        db.appendDbName(sb,
            ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = ORFICHE.CLIENTREF ",
            clientCode, " WHERE ");
        // Every fragment ends in AND or is blank, so the date condition always completes the
        // WHERE. For a non-PATRON user with Öneri and no customer it reads ORFICHE.SALESMANREF=n
        // AND ORFICHE.STATUS=1 AND (ORFICHE.DATE_ >= date).
        StringHelper.appendAll(sb, salesmanFilter, docStatus, clientFilter, "(ORFICHE.DATE_ >= ");
        String sqlFull =
            sb.append(AppUtils.toSqlDate(a.dateText.getText().toString()))
                .append(") ").toString()
            + "ORDER BY "
            + (a.selectedSortOrder.contains("Cari")
                ? "ORFICHE.CLIENTREF"
                : "ORFICHE.DATE_");
        try {
            // The TEMP_TEMPS name given here is the table QueryResultHandler reads back.
            JsonFetchTask queryTask = new JsonFetchTask(
                owner, sqlFull, "TEMP_TEMPS", true);
            queryTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[0]);
            queryTask.listener = new QueryResultHandler(this);
        } catch (Exception | OutOfMemoryError e) {
        }
    }
}
