/*
 * Builds and starts a search for open orders of the activity's current account, limited either by
 * a fiche number range or by a date range. Results are fetched into the local ORFICHE_TEMPS table
 * and then drawn into the given table by OrderRowPopulator.
 */
package com.lanterex.mobile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableLayout;

import app.ui.AppUtils;
import app.ui.StringHelper;

public final class SearchClickListener implements View.OnClickListener {
    public final OrderEnterActivity activity;
    public final RadioGroup group;
    public final EditText fromNumber;
    public final EditText toNumber;
    public final EditText fromDate;
    public final EditText toDate;
    public final TableLayout table;
    /**
     * Appended unquoted into the query as the order lines' transaction code.
     */
    public final String trCode;

    public SearchClickListener(OrderEnterActivity activity, RadioGroup radioGroup, EditText editText, EditText editText2, EditText editText3, EditText editText4, TableLayout tableLayout, String trCode) {
        this.activity = activity;
        this.group = radioGroup;
        this.fromNumber = editText;
        this.toNumber = editText2;
        this.fromDate = editText3;
        this.toDate = editText4;
        this.table = tableLayout;
        this.trCode = trCode;
    }

    @Override
    public final void onClick(View view) {
        String str;
        // A checked button id of 1 selects the number range, which needs both bounds filled.
        // Otherwise the date range is used as typed, with no emptiness check.
        if (this.group.getCheckedRadioButtonId() == 1) {
            if (this.fromNumber.getText().toString().length() == 0) {
                AppUtils.showToast(this.activity, "Numara girilmemiş");
                return;
            } else if (this.toNumber.getText().toString().length() == 0) {
                AppUtils.showToast(this.activity, "Numara girilmemiş");
                return;
            } else {
                // Both bounds are inclusive and are passed through AppUtils.quote.
                str = " AND (ORFICHE.FICHENO >= " + AppUtils.quote(this.fromNumber.getText().toString()) + ") AND (ORFICHE.FICHENO <= " + AppUtils.quote(this.toNumber.getText().toString()) + ") ";
            }
        } else {
            str = " AND (ORFICHE.DATE_ >= " + AppUtils.toSqlDate(this.fromDate.getText().toString()) + ") AND (ORFICHE.DATE_ <= " + AppUtils.toSqlDate(this.toDate.getText().toString()) + ") ";
        }
        if (this.table != null) {
            // Old results are cleared before the new query is built, so a failed fetch leaves the
            // table empty.
            this.table.removeAllViews();
        }
        // Looks up NR of the source warehouse in L_CAPIWHOUSE; the query below filters
        // ORFICHE.SOURCEINDEX by this value.
        Short zero = this.activity.database.queryShort("L_CAPIWHOUSE", "NR", "LOGICALREF=?", new String[]{String.valueOf(this.activity.sourceWarehouse)});
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CLCARD.DEFINITION_ as 'Cari_Unvan', ORFICHE.FICHENO AS 'Fis_No', ORFICHE.DATE_ AS 'Tarih', ORFICHE.DOCODE as 'Belge_No', ORFICHE.SPECODE AS 'Ozel_Kod', ORFICHE.NETTOTAL AS 'Toplam', ORFICHE.LOGICALREF as 'Referans_No',ORFICHE.SALESMANREF, ORFICHE.PAYDEFREF FROM ");
        this.activity.database.appendDbName(sb, ".dbo.LG_FFF_DD_ORFICHE ORFICHE WITH (NOLOCK) LEFT OUTER JOIN ");
        this.activity.database.appendDbName(sb, ".dbo.LG_FFF_CLCARD CLCARD WITH (NOLOCK) ON CLCARD.LOGICALREF = ORFICHE.CLIENTREF WHERE  ORFICHE.LOGICALREF IN (select OTRNS.ORDFICHEREF FROM ");
        // The subquery keeps orders that have at least one line with status 4, not closed, not
        // fully shipped, of this transaction code and with WITHPAYTRANS 0.
        this.activity.database.appendDbName(sb, ".dbo.LG_FFF_DD_ORFLINE OTRNS  WHERE (NOT OTRNS.amount <= OTRNS.shIppedamount) and (OTRNS.STATUS=4) AND (OTRNS.CLOSED=0) AND (OTRNS.trcode=");
        sb.append(this.trCode);
        sb.append(") and (OTRNS.WITHPAYTRANS = 0) GROUP BY OTRNS.ORDFICHEREF) AND (ORFICHE.SOURCEINDEX = ");
        sb.append(String.valueOf(zero));
        sb.append(")  AND (ORFICHE.CLIENTREF = ");
        sb.append(String.valueOf(this.activity.cardRef));
        sb.append(") ");
        sb.append(str);
        String query = StringHelper.concat(sb.toString(), "ORDER BY ORFICHE.DATE_");
        // Any exception or out-of-memory error while creating or starting the task is swallowed.
        try {
            JsonFetchTask task = new JsonFetchTask(this.activity, query, "ORFICHE_TEMPS", true);
            // Runs on the shared thread pool, and the task gets OrderRowPopulator as its listener.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            task.listener = new OrderRowPopulator(this);
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }
}
