/*
 * Accepts a record whose STOCKREF and UOMREF equal the given LineRefs' itemRef and unitLineRef and
 * whose ORDTRANSREF and ORDFICHEREF are both non-zero. Every item filtered must be a Record, or
 * the cast throws.
 */
package com.lanterex.mobile;

import app.core.ItemFilter;
import app.ledger.Record;
import app.ledger.Records;

public final class LineKeyPredicate implements ItemFilter {
    public final LineRefs criteria;

    @Override
    public boolean apply(Object obj) {
        Record candidate = (Record) obj;
        return candidate.getField("STOCKREF").getIntValue().equals(this.criteria.itemRef)
                && candidate.getField("UOMREF").getIntValue().equals(this.criteria.unitLineRef)
                && Records.getInt(candidate, "ORDTRANSREF") != 0
                && Records.getInt(candidate, "ORDFICHEREF") != 0;
    }

    public LineKeyPredicate(LineRefs lineRefs) {
        this.criteria = lineRefs;
    }
}
