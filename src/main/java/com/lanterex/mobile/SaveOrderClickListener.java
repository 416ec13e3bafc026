package com.lanterex.mobile;

import android.content.DialogInterface;

import androidx.activity.result.c_2;
import collect.CollectionFilter;
import app.core.DiscrepancyRow;
import app.ledger.DocumentLines;
import app.ledger.Record;
import ui.AlertHelper;

import java.util.Iterator;

public final class SaveOrderClickListener implements DialogInterface.OnClickListener {
    public final QueryItemSelectedListener owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Object zeroLine : CollectionFilter.filterList(((DocumentLines) c_2.f(this.owner.owner, OrderEnterActivity.session.schema)).rows, new ZeroAmountLinePredicate())) {
            DocumentLines lines = (DocumentLines) c_2.f(this.owner.owner, OrderEnterActivity.session.schema);
            lines.remove((Record) zeroLine);
        }
        this.owner.owner.refreshList();
        if (((DocumentLines) OrderEnterActivity.session.schema.getField("STLINE").getValue()).rows.length != 0) {
            this.owner.owner.autoCampaign = false;
            String work62 = this.owner.owner.database.getWorkValue(62);
            if (work62.length() == 0 || work62.equals("0")) {
                this.owner.owner.autoCampaign = true;
            }
            if (work62.equals("1")) {
                this.owner.owner.autoCampaign = false;
            }
            if (work62.equals("2")) {
                this.owner.owner.autoCampaign = true;
                Iterator it = this.owner.owner.lines.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    DiscrepancyRow l = (DiscrepancyRow) it.next();
                    if (l.description.contains("Sipariş Dışı") || l.description.contains("Fazla")) {
                        this.owner.owner.autoCampaign = false;
                        break;
                    }
                }
            }
            if (!this.owner.owner.autoCampaign) {
                AlertHelper.showToast(this.owner.owner, "Sipariş Dışı veya Fazla işlem var, kayıt edilemez.");
            }
            this.owner.owner.saveOrder();
        }
    }

    public SaveOrderClickListener(QueryItemSelectedListener queryItemSelectedListener) {
        this.owner = queryItemSelectedListener;
    }
}
