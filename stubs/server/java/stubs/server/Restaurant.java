// Replacement for the back-office server that can't be had: the restaurant calls of the fast POS
// screen (/api/restaurant/*) on salons, desks, open orders, their lines and payments.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class Restaurant {
    private Restaurant() {
    }

    static JSONObject handle(String action, BackOfficeServer.Call c) throws Exception {
        JSONObject ok = new JSONObject().put("success", true).put("message", "");
        int desk = c.getInt("deskId");
        switch (action) {
            case "salonsanddesks":
                JSONArray salons = BackOfficeServer.rows("SELECT ID, NAME FROM SRV_SALON WHERE ? = -1 OR BRANCH = ? ORDER BY ID",
                        c.get("branch") == null ? -1 : c.getInt("branch"), c.getInt("branch"));
                JSONArray data = new JSONArray();
                for (int i = 0; i < salons.length(); i++) {
                    JSONObject s = salons.getJSONObject(i);
                    JSONArray desks = new JSONArray();
                    JSONArray rows = BackOfficeServer.rows("SELECT ID, NAME FROM SRV_DESK WHERE SALONID=? ORDER BY ID", s.getInt("ID"));
                    for (int j = 0; j < rows.length(); j++) {
                        desks.put(new JSONObject().put("deskId", rows.getJSONObject(j).getInt("ID")).put("deskName", rows.getJSONObject(j).getString("NAME")));
                    }
                    data.put(new JSONObject().put("salonId", s.getInt("ID")).put("name", s.getString("NAME")).put("desks", desks));
                }
                return ok.put("data", data);
            case "fulldesks":
                JSONArray full = BackOfficeServer.rows("SELECT D.ID AS DeskId, 1 AS Locked, IFNULL(CAST((julianday('now') - julianday(MIN(O.OPENED))) * 1440 AS INTEGER) "
                        + "|| ' dk', '') AS Duration FROM SRV_DESK D LEFT JOIN SRV_ORDER O ON O.DESKID=D.ID AND O.STATUS=0 WHERE D.SALONID=? "
                        + "GROUP BY D.ID HAVING COUNT(O.ID) > 0 OR MAX(D.LOCKED)=1", c.getInt("salonId"));
                return ok.put("list", full);
            case "lockdesk":
                if (BackOfficeServer.count("SELECT COUNT(*) FROM SRV_DESK WHERE ID=? AND LOCKED=0", desk) == 0) {
                    return fail("Masa kullanımda");
                }
                BackOfficeServer.update("UPDATE SRV_DESK SET LOCKED=1, LOCKTIME=? WHERE ID=?", BackOfficeServer.now(), desk);
                return ok;
            case "unlockdesk":
                BackOfficeServer.update("UPDATE SRV_DESK SET LOCKED=0 WHERE ID=?", desk);
                return ok;
            case "activeorder":
                JSONArray order = BackOfficeServer.rows("SELECT ID, CLIENTREF FROM SRV_ORDER WHERE DESKID=? AND STATUS=0 ORDER BY ID DESC LIMIT 1", desk);
                if (order.length() == 0) {
                    return ok.put("orderId", 0).put("clientRef", 0).put("items", new JSONArray());
                }
                JSONArray items = BackOfficeServer.rows("SELECT ID AS id, PRODUCTID AS productId, QUANTITY AS quantity, PAIDQUANTITY AS paidQuantity, "
                        + "UNITPRICE AS unitPrice, VAT AS vat, USREF AS usRef, UOMREF AS uomRef, UNITTYPE AS unittype, NOTE AS note, "
                        + "ISPRINTED AS isPrinted, STATUS AS status FROM SRV_ORDERDETAIL WHERE ORDERID=? ORDER BY ID", order.getJSONObject(0).getInt("ID"));
                return ok.put("orderId", order.getJSONObject(0).getInt("ID")).put("clientRef", order.getJSONObject(0).getInt("CLIENTREF")).put("items", items);
            case "createorder":
                return createOrder(c, ok);
            case "paidpayment":
                JSONArray details = c.body.optJSONArray("Details");
                for (int i = 0; details != null && i < details.length(); i++) {
                    JSONObject d = details.getJSONObject(i);
                    BackOfficeServer.update("UPDATE SRV_ORDERDETAIL SET PAIDQUANTITY=PAIDQUANTITY+? WHERE ID=? AND ORDERID=?",
                            d.optDouble("Quantity", 0), d.optInt("OrderDetailId"), c.getInt("OrderId"));
                    BackOfficeServer.update("INSERT INTO SRV_PAYMENT (ORDERID, DETAILID, QUANTITY, CREATED) VALUES (?,?,?,?)",
                            c.getInt("OrderId"), d.optInt("OrderDetailId"), d.optDouble("Quantity", 0), BackOfficeServer.now());
                }
                return ok;
            case "cancelorderdetail":
                double qty = c.getDouble("CancelQty");
                if (BackOfficeServer.update("UPDATE SRV_ORDERDETAIL SET QUANTITY=QUANTITY-?, REASON=?, STATUS=CASE WHEN QUANTITY-? <= PAIDQUANTITY THEN 2 ELSE STATUS END "
                        + "WHERE ID=? AND ORDERID=? AND STATUS<>2", qty, c.get("Reason"), qty, c.getInt("DetailId"), c.getInt("OrderId")) == 0) {
                    return fail("Satır bulunamadı");
                }
                return ok;
            case "cancelorderrequest":
                return end(c.getInt("OrderId"), c.getInt("DeskId"), 2, c.get("Reason"), ok);
            case "closeorder":
                return end(0, desk, 1, "", ok);
            default:
                return null;
        }
    }

    /** Opens an order for the desk, or adds to the one open there. */
    static JSONObject createOrder(BackOfficeServer.Call c, JSONObject ok) throws Exception {
        JSONArray items = c.body.optJSONArray("Items");
        if (items == null || items.length() == 0) {
            return fail("Sipariş satırı yok");
        }
        JSONArray open = BackOfficeServer.rows("SELECT ID FROM SRV_ORDER WHERE DESKID=? AND STATUS=0", c.getInt("DeskId"));
        long order = open.length() > 0 ? open.getJSONObject(0).getInt("ID")
                : BackOfficeServer.insert("INSERT INTO SRV_ORDER (SALONID, DESKID, CLIENTREF, SALESMANID, STATUS, OPENED, REASON) VALUES (?,?,?,?,0,?,'')",
                c.getInt("SalonId"), c.getInt("DeskId"), c.getInt("ClientId"), c.getInt("SalesmanId"), BackOfficeServer.now());
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            BackOfficeServer.update("INSERT INTO SRV_ORDERDETAIL (ORDERID, PRODUCTID, QUANTITY, PAIDQUANTITY, UNITPRICE, VAT, USREF, UOMREF, UNITTYPE, NOTE, ISPRINTED, STATUS, REASON) "
                            + "VALUES (?,?,?,0,?,?,?,?,?,?,1,0,'')", order, it.optInt("ProductId"), it.optDouble("Quantity", 0), it.optDouble("UnitPrice", 0),
                    it.optDouble("Vat", 0), it.optInt("Usref"), it.optInt("Uomref"), it.optInt("Unittype"), it.optString("Note", ""));
        }
        BackOfficeServer.update("UPDATE SRV_DESK SET LOCKED=0 WHERE ID=?", c.getInt("DeskId"));
        return ok.put("orderId", order);
    }

    /** Closes (1) or cancels (2) the desk's open order (closeorder's orderId carries the salon, so the desk decides) and frees the desk. */
    static JSONObject end(int order, int desk, int status, String reason, JSONObject ok) throws Exception {
        int n = BackOfficeServer.update("UPDATE SRV_ORDER SET STATUS=?, CLOSED=?, REASON=? WHERE STATUS=0 AND (ID=? OR (? = 0 AND DESKID=?))",
                status, BackOfficeServer.now(), reason == null ? "" : reason, order, order, desk);
        BackOfficeServer.update("UPDATE SRV_DESK SET LOCKED=0 WHERE ID=? OR ID=(SELECT DESKID FROM SRV_ORDER WHERE ID=?)", desk, order);
        return n == 0 ? fail("Açık sipariş bulunamadı") : ok;
    }

    static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", false).put("message", message);
    }
}
