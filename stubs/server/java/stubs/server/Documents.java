// Replacement for the back-office server that can't be had: /api/send/CreateOrder, which stores a
// document a terminal posts (header, detail arrays keyed by table name) and books its stock and balance.
package stubs.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Documents {
    /** Reply for a document the server already holds: the app marks it sent without a notification. */
    static final int ALREADY_STORED = 16111968;

    private Documents() {
    }

    /** Returns the new server LOGICALREF, ALREADY_STORED for a repeat, or -1 for a document it cannot take. */
    static int store(JSONObject doc) throws Exception {
        String table = doc.optString("TABLE_NAME").trim().toUpperCase();
        String machine = doc.optString("MACHINE_ID");
        int srcRef = doc.optInt("LOGICALREF");
        if (!BackOfficeServer.DOCUMENTS.contains(table)) {
            return -1;
        }
        if (BackOfficeServer.count("SELECT COUNT(*) FROM BS_TERMINAL_TRANSFER WHERE MACHINEID=? AND TABLENAME=? AND SRC_LOGICALREF=?",
                machine, table, srcRef) > 0) {
            return ALREADY_STORED;
        }
        BackOfficeServer.db.setAutoCommit(false);
        try {
            int ref = (int) BackOfficeServer.insertRow(table, doc, false);
            Map<String, Map<Integer, Integer>> refs = new HashMap<>();
            for (String detail : new String[]{"ORFLINE", "STLINE", "SLTRANS", "CSCARD", "CSTRANS", "CLFLINE", "PAYTRANS", "EINVOICEDET", "EARCHIVEDET"}) {
                JSONArray rows = doc.optJSONArray(detail);
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                        String key = it.next();
                        if (BackOfficeServer.HEADER_KEYS.contains(key) && row.optInt(key) == srcRef && srcRef != 0) {
                            row.put(key, ref);
                        }
                    }
                    remap(row, "CSREF", refs.get("CSCARD"));
                    remap(row, "PARENTLNREF", refs.get(detail));
                    int lineRef = (int) BackOfficeServer.insertRow(detail, row, false);
                    refs.computeIfAbsent(detail, k -> new HashMap<>()).put(row.optInt("LOGICALREF"), lineRef);
                    if (detail.equals("STLINE")) {
                        book(table, doc, row);
                    } else if (detail.equals("CLFLINE")) {
                        balance(row.optInt("CLIENTREF"), row.optInt("SIGN") == 0 ? row.optDouble("AMOUNT", 0) : 0,
                                row.optInt("SIGN") == 1 ? row.optDouble("AMOUNT", 0) : 0);
                    }
                }
            }
            if (table.equals("INVOICE") && doc.optJSONArray("CLFLINE") == null) {
                int trcode = doc.optInt("TRCODE");
                double net = doc.optDouble("NETTOTAL", 0);
                if (trcode == 7 || trcode == 8 || trcode == 9) {
                    balance(doc.optInt("CLIENTREF"), net, 0);
                } else if (trcode >= 1 && trcode <= 6) {
                    balance(doc.optInt("CLIENTREF"), 0, net);
                }
            }
            BackOfficeServer.update("INSERT INTO BS_TERMINAL_TRANSFER (MACHINEID, TABLENAME, TRCODE, SRC_LOGICALREF, SERVERREF, PLACED, PAYLOAD, RECEIVED) "
                    + "VALUES (?,?,?,?,?,1,?,?)", machine, table, doc.optInt("TRCODE"), srcRef, ref, doc.toString(), BackOfficeServer.now());
            // terminals refresh their stock and balance totals (GNTOTST/GNTOTCL messages)
            if (doc.optJSONArray("STLINE") != null) {
                BackOfficeServer.queue("GNTOTST");
            }
            if (!table.equals("ORFICHE") && !table.equals("STFICHE") && !table.equals("BSVISIT")) {
                BackOfficeServer.queue("GNTOTCL");
            }
            BackOfficeServer.db.commit();
            return ref;
        } catch (Exception e) {
            BackOfficeServer.db.rollback();
            throw e;
        } finally {
            BackOfficeServer.db.setAutoCommit(true);
        }
    }

    static void remap(JSONObject row, String key, Map<Integer, Integer> refs) throws Exception {
        if (refs != null && refs.containsKey(row.optInt(key))) {
            row.put(key, refs.get(row.optInt(key)));
        }
    }

    /**
     * Stock of an item line of an invoice or stock slip: IOCODE 1/2 in, 3/4 out, on its warehouse
     * and on the all-warehouse total (-1); a transfer (TRCODE 25) also adds to DESTINDEX. A line
     * that delivers an order line raises that line's SHIPPEDAMOUNT.
     */
    static void book(String table, JSONObject doc, JSONObject line) throws Exception {
        if (line.optInt("ORDTRANSREF") > 0) {
            BackOfficeServer.update("UPDATE ORFLINE SET SHIPPEDAMOUNT=IFNULL(SHIPPEDAMOUNT,0)+? WHERE LOGICALREF=?",
                    line.optDouble("AMOUNT", 0), line.optInt("ORDTRANSREF"));
        }
        int io = line.optInt("IOCODE");
        int type = line.optInt("LINETYPE");
        if (io == 0 || (type != 0 && type != 1 && type != 5) || line.optInt("STOCKREF") == 0) {
            return;
        }
        double u1 = line.optDouble("UINFO1", 0), u2 = line.optDouble("UINFO2", 0);
        double amount = line.optDouble("AMOUNT", 0) * (u1 > 0 && u2 > 0 ? u2 / u1 : 1) * (io <= 2 ? 1 : -1);
        int source = line.has("SOURCEINDEX") ? line.optInt("SOURCEINDEX") : doc.optInt("SOURCEINDEX");
        stock(line.optInt("STOCKREF"), source, amount);
        stock(line.optInt("STOCKREF"), -1, amount);
        if (line.optInt("TRCODE") == 25 || doc.optInt("TRCODE") == 25) {
            stock(line.optInt("STOCKREF"), doc.optInt("DESTINDEX"), -amount);
            stock(line.optInt("STOCKREF"), -1, -amount);
        }
    }

    static void stock(int item, int warehouse, double amount) throws Exception {
        if (BackOfficeServer.update("UPDATE GNTOTST SET ONHAND=ONHAND+? WHERE STOCKREF=? AND INVENNO=?", amount, item, warehouse) == 0) {
            BackOfficeServer.update("INSERT INTO GNTOTST (LOGICALREF, INVENNO, STOCKREF, ONHAND, TEMPIN, TEMPOUT, RESERVED) "
                    + "SELECT IFNULL(MAX(LOGICALREF),0)+1, ?, ?, ?, 0, 0, 0 FROM GNTOTST", warehouse, item, amount);
        }
    }

    /** Customer balance (TOTTYP 1). */
    static void balance(int client, double debit, double credit) throws Exception {
        if (client == 0) {
            return;
        }
        if (BackOfficeServer.update("UPDATE GNTOTCL SET DEBIT=DEBIT+?, CREDIT=CREDIT+? WHERE CARDREF=? AND TOTTYP=1", debit, credit, client) == 0) {
            BackOfficeServer.update("INSERT INTO GNTOTCL (LOGICALREF, CARDREF, TOTTYP, DEBIT, CREDIT, BRANCH) "
                    + "SELECT IFNULL(MAX(LOGICALREF),0)+1, ?, 1, ?, ?, 0 FROM GNTOTCL", client, debit, credit);
        }
    }
}
