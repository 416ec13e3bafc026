package com.lanterex.mobile;

import androidx.activity.result.c_2;
import app.core.ItemFilter;
import app.ledger.Record;

public final class LineKeyPredicate implements ItemFilter {
    public final OrderEnterActivity.LineRefs criteria;

    @Override
    public boolean apply(Object obj) {
        Record candidate = (Record) obj;
        return candidate.getField("STOCKREF").getInt().equals(this.criteria.itemRef)
                && candidate.getField("UOMREF").getInt().equals(this.criteria.unitLineRef)
                && c_2.e(candidate, "ORDTRANSREF") != 0
                && c_2.e(candidate, "ORDFICHEREF") != 0;
    }

    public LineKeyPredicate(OrderEnterActivity.LineRefs lineRefs) {
        this.criteria = lineRefs;
    }
}
