/*
 * Joins table, where and an optional orderBy into SELECT text, inserting each part verbatim. For
 * example, T, A=1 and B give SELECT * FROM T WHERE A=1 ORDER BY B.
 */
package com.lanterex.mobile;

public final class QueryBuilder {
    public final String table;
    public final String where;
    public final String orderBy;

    public QueryBuilder(String table, String where, String orderBy) {
        this.table = table;
        this.where = where;
        this.orderBy = orderBy;
    }

    @Override
    public String toString() {
        return "SELECT * FROM " + table + " WHERE " + where + " "
                + (orderBy != null ? ("ORDER BY " + orderBy) : "");
    }
}
