package app.ui;

import app.core.ClientRecord;
import app.core.FilterCriteria;
import app.core.ItemFilter;
import app.core.RowRef;

import com.lanterex.mobile.InvoiceCheckActivity;

/**
 * Finds what a scan would repeat. Mode 0 matches an invoice check share with the same special
 * code; mode 1 a count line, and mode 2 a dispatch line, that already holds a module with the
 * same serial.
 */
public final class DuplicateScanPredicate implements ItemFilter {
    public final int mode;
    public final Object key;

    public DuplicateScanPredicate(int mode, Object key) {
        this.mode = mode;
        this.key = key;
    }

    @Override
    public boolean apply(Object item) {
        switch (mode) {
            case 0:
                return key.equals(((InvoiceCheckActivity.LineAmount) item).specialCode);
            case 1:
                return hasSerial(((ClientRecord) item).rows);
            default:
                return hasSerial(((FilterCriteria) item).rows);
        }
    }

    private boolean hasSerial(Iterable<RowRef> rows) {
        for (RowRef row : rows) {
            if (key.equals(row.text)) return true;
        }
        return false;
    }
}
