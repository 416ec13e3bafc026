package com.lanterex.mobile;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the job tests of section A share: bounded waits for the sync loop and reads of the local database. */
final class JobSupport {
    private JobSupport() {
    }

    static BarposDatabase db() {
        return BarposDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Waits (real time, at most 60 s) until the condition holds; the main looper runs meanwhile. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first column of the first row of a local query, or null. */
    static String local(String sql, String... args) {
        try (Cursor c = db().getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A saved sales order (one line) as a document screen leaves it, registered in BS_TRANSFER with status. */
    static void savedOrder(int ref, String ficheNo, int status) {
        db().execSql("INSERT INTO ORFICHE (LOGICALREF, TRCODE, FICHENO, DATE_, CLIENTREF, SOURCEINDEX, NETTOTAL, STATUS) VALUES ("
                + ref + ", 1, '" + ficheNo + "', '2025-01-02 00:00:00', 2, 0, 150, 4)");
        db().execSql("INSERT INTO ORFLINE (ORDFICHEREF, CLIENTREF, STOCKREF, LINETYPE, TRCODE, LINENO_, AMOUNT, PRICE, TOTAL) VALUES ("
                + ref + ", 2, 1, 0, 1, 1, 10, 15, 150)");
        db().addTransfer(ref, "ORFICHE", status);
    }
}
