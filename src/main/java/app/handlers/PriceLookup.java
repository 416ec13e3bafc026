/*
 * Runs one SQLite query that lists a page of items with a non-zero VAT-inclusive price for a given
 * customer, then looks up each item's main unit. Filters come from the arguments and from
 * per-salesman access keys read through BarposDatabase. The result is a list of unselected
 * ItemDetails; any item whose unit set has no main unit is left out.
 */
package app.handlers;

import app.ui.ReportUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class PriceLookup {
    public final BarposDatabase database;

    @SuppressLint("Range")
    public final ArrayList<ItemDetails> findPrices(String itemCriteria, String itemCode, String groupCode, String accountCode, String specialCode, int limit, int offset) {
        final ArrayList<ItemDetails> items = new ArrayList<ItemDetails>();
        final Integer priority = 27;
        final BarposDatabase databaseRef = this.database;
        // When getWorkValue(27) returns a non-empty value, the price subquery is limited to that
        // PRIORITY.
        String priorityFilter = databaseRef.getWorkValue(priority);
        String priorityClause = priorityFilter.length() != 0 ? "AND PRIORITY=" + priorityFilter + " " : "";
        // Access keys 124 restrict price rows by CYPHCODE, and access keys 1 further down restrict
        // items by ITEMS.CYPHCODE. An empty key string adds no restriction.
        String accountFilter = databaseRef.getAccessKeys(124, HomeActivity.currentSalesman.userId);
        if (accountFilter.length() != 0) {
            priorityClause += " AND (CYPHCODE IN (" + accountFilter + ") ) ";
        }
        String itemFilter = "";
        if (itemCode != null && !itemCode.isEmpty()) {
            // Single quotes are doubled, as SQL string literals require. Item and group codes are
            // matched with =, not LIKE.
            itemFilter = "AND ITEMS.SPECODE='" + itemCode.replace("'", "''") + "' ";
        }
        final String conditions;
        if (groupCode != null && !groupCode.isEmpty()) {
            itemFilter += "AND ITEMS.STGRPCODE='" + groupCode.replace("'", "''") + "' ";
        }
        String itemDbFilter = databaseRef.getAccessKeys(1, HomeActivity.currentSalesman.userId);
        // itemCriteria is appended as it stands after the fixed WHERE conditions, so it must be
        // empty or a fragment starting with AND.
        conditions = itemDbFilter.length() != 0 ? itemCriteria + " AND (ITEMS.CYPHCODE IN (" + itemDbFilter + ") ) " : itemCriteria;
        String clientCode = "''"; // LIKE matching
        if (accountCode != null && !accountCode.isEmpty()) {
            // The account code becomes a LIKE pattern with * as the wildcard, so AB* becomes
            // 'AB%'. With no code the pattern stays '', which matches only empty strings. The
            // special code below is handled the same way.
            clientCode = "'" + accountCode.replace("*", "%").replace("'", "''") + "'";
        }
        String specialCodeFilter = "''";
        if (specialCode != null && !specialCode.isEmpty()) {
            specialCodeFilter = "'" + specialCode.replace("*", "%").replace("'", "''") + "'";
        }
        // The correlated subquery picks one PRCLIST row per item with PTYPE 2 and INCVAT 1. A
        // CLIENTCODE match ranks first, then a CLSPECODE match on rows with no client code, then
        // rows with neither. Ties go to the lower PRIORITY, with a missing PRIORITY counted as 99.
        // Items with no matching row get PRICE 0 and the outer WHERE drops them, so limit and
        // offset count only priced items, sorted by name.
        final String sqlQuery = "SELECT * FROM (  SELECT ITEMS.LOGICALREF, ITEMS.UNITSETREF, ITEMS.NAME, ifnull(ITEMS.SELLPRVAT,0) SELLPRVAT,   ifnull((    SELECT PRICE FROM PRCLIST     WHERE PTYPE = 2 AND INCVAT = 1 " + priorityClause +
                " AND CARDREF = ITEMS.LOGICALREF     AND (        CLIENTCODE LIKE " + clientCode +
                "         OR ((CLIENTCODE IS NULL OR CLIENTCODE = '') AND CLSPECODE LIKE " + specialCodeFilter +
                ")         OR ((CLIENTCODE IS NULL OR CLIENTCODE = '') AND (CLSPECODE IS NULL OR CLSPECODE = ''))    )     ORDER BY         CASE             WHEN CLIENTCODE LIKE " + clientCode +
                " THEN 1             WHEN (CLIENTCODE IS NULL OR CLIENTCODE='') AND CLSPECODE LIKE " + specialCodeFilter +
                " THEN 2             ELSE 3         END,         IFNULL(PRIORITY,99)     LIMIT 1  ), 0) AS PRICE FROM ITEMS   WHERE ITEMS.ACTIVE=0 AND ITEMS.CARDTYPE<>22 " + itemFilter + " " + conditions +
                ") WHERE PRICE <> 0 ORDER BY NAME ASC  LIMIT " + limit + " OFFSET " + offset;
        final Cursor cursor = databaseRef.runRawQuery(sqlQuery);
        if (cursor.moveToFirst()){
            do {
                ItemDetails item = new ItemDetails();
                item.itemRef = cursor.getInt(cursor.getColumnIndex("LOGICALREF"));
                item.name = cursor.getString(cursor.getColumnIndex("NAME"));
                item.price = ReportUtils.getDouble(cursor, "PRICE");
                item.vat = ReportUtils.getDouble(cursor, "SELLPRVAT");
                item.selected = false;

                int unitsetref = cursor.getInt(cursor.getColumnIndex("UNITSETREF"));

                HashMap<String, Object> mainUnit = null;
                // For each item row, a second query fetches the unit marked MAINUNIT=1 in the
                // item's unit set. The finally block closes that cursor even when the query
                // throws.
                SQLiteDatabase db = databaseRef.getReadableDatabase();
                Cursor c = null;
                try {
                    c = db.rawQuery("SELECT LOGICALREF, CODE FROM UNITSETL WHERE MAINUNIT=1 AND UNITSETREF=" + unitsetref, null);
                    if (c.moveToFirst()) {
                        mainUnit = new HashMap<String, Object>();
                        mainUnit.put("LOGICALREF", c.getInt(0));
                        mainUnit.put("CODE", c.getString(1));
                    }
                } finally {
                    if (c != null) c.close();
                }
                c.close();
                item.unitSetRef = cursor.getInt(cursor.getColumnIndex("UNITSETREF"));
                // Only items that have a main unit are added, so a page can hold fewer than limit
                // items.
                if (mainUnit != null) {
                    item.unitRef = (Integer) mainUnit.get("LOGICALREF");
                    // The check is case-sensitive. A unit code containing KG or KİLO gives
                    // unitType 2, and anything else gives 1.
                    boolean isKg = ((String) mainUnit.get("CODE")).contains("KG") || ((String) mainUnit.get("CODE")).contains("KİLO");
                    item.unitType = isKg ? 2 : 1;
                    items.add(item);
                }

            }while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public PriceLookup(Context context) {
        this.database = BarposDatabase.getInstance(context);
    }

}
