package app.table;

import java.util.Comparator;

/** Orders result rows by their LOGICALREF cell, so the highest ref ranks last. */
public final class RowOrderComparator implements Comparator<QueryResult> {
    @Override
    public int compare(QueryResult a, QueryResult b) {
        return a.getCell("LOGICALREF").asInteger().compareTo(b.getCell("LOGICALREF").asInteger());
    }
}
