/*
 * Confirms saving an order: removes zero-amount item lines from the activity's lines, refreshes
 * the list, and when STLINE still has lines sets orderLinkCheckDone from work value 62 before
 * calling saveOrder.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;

import app.core.DiscrepancyRow;
import app.ledger.DocumentLines;
import app.ledger.Record;
import app.ui.AppUtils;
import app.util.CollectionFilter;

import java.util.Iterator;

public final class SaveOrderClickListener implements DialogInterface.OnClickListener {
    public final OrderEnterActivity owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Lines removed are those ZeroAmountLinePredicate accepts: AMOUNT 0 with LINETYPE 0. Each
        // removal refetches the line collection from the ledger.
        for (Object zeroLine : CollectionFilter.filter(((DocumentLines) this.owner.getLines(OrderEnterActivity.session.ledger)).rows, new ZeroAmountLinePredicate())) {
            DocumentLines lines = (DocumentLines) this.owner.getLines(OrderEnterActivity.session.ledger);
            lines.remove((Record) zeroLine);
        }
        this.owner.refreshList();
        // With no STLINE lines left nothing is saved.
        if (((DocumentLines) OrderEnterActivity.session.ledger.getField("STLINE").getLines()).rows.length != 0) {
            // Work value 62 decides the flag: empty or 0 sets it true, 1 false, 2 true unless any
            // discrepancy row's description contains either quoted text, and any other value keeps
            // the false set here.
            this.owner.orderLinkCheckDone = false;
            String work62 = this.owner.database.getWorkValue(62);
            if (work62.length() == 0 || work62.equals("0")) {
                this.owner.orderLinkCheckDone = true;
            }
            if (work62.equals("1")) {
                this.owner.orderLinkCheckDone = false;
            }
            if (work62.equals("2")) {
                this.owner.orderLinkCheckDone = true;
                Iterator it = this.owner.lines.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    DiscrepancyRow l = (DiscrepancyRow) it.next();
                    if (l.description.contains("Sipariş Dışı") || l.description.contains("Fazla")) {
                        this.owner.orderLinkCheckDone = false;
                        break;
                    }
                }
            }
            // A false flag shows the warning toast; saveOrder is then called whichever way the
            // flag went.
            if (!this.owner.orderLinkCheckDone) {
                AppUtils.showToast(this.owner, "Sipariş Dışı veya Fazla işlem var, kayıt edilemez.");
            }
            this.owner.saveOrder();
        }
    }

    public SaveOrderClickListener(OrderEnterActivity activity) {
        this.owner = activity;
    }
}
