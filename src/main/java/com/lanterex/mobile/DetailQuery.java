package com.lanterex.mobile;

/**
 * The SELECT for one detail table of a document; toString gives the SQL. A null orderBy leaves the
 * rows unordered.
 */
public final class DetailQuery {
    public final String tableName;
    public final String where;
    public final String orderBy;

    public DetailQuery(String table, String where, String orderBy) {
        this.tableName = table;
        this.where = where;
        this.orderBy = orderBy;
    }

    @Override
    public String toString() {
        return "SELECT * FROM " + tableName + " WHERE " + where + (orderBy != null ? " ORDER BY " + orderBy : "");
    }
}
