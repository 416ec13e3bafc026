// Replacement for the back-office server that can't be had: item card upkeep from the terminal
// (/api/Barcode/* and /api/Items/*). Each change of an item is queued for the terminals as _ITEMS.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class ItemUpkeep {
    private ItemUpkeep() {
    }

    static JSONObject handle(String action, BackOfficeServer.Call c) throws Exception {
        int item = c.getInt("STOCKREF");
        switch (action) {
            case "barcodeadd":
                if (missing(item)) return BackOfficeServer.info("BarcodeInfo", "Ürün bulunamadı");
                if (taken(c.get("BARCODE"))) return BackOfficeServer.info("BarcodeInfo", "Barkod başka bir karta kayıtlı");
                addBarcode(item, c.getInt("UOMREF"), c.get("BARCODE"));
                return changed("BarcodeInfo", item);
            case "barcodeforflag":
                String flag = String.valueOf(c.get("BARCODEFLAG")).trim();
                JSONArray max = BackOfficeServer.rows("SELECT MAX(BARCODE) AS B FROM UNITBARCODE WHERE BARCODE LIKE ? AND LENGTH(BARCODE)=13 "
                        + "AND BARCODE NOT GLOB '*[^0-9]*'", flag + "%");
                String last = max.getJSONObject(0).isNull("B") ? String.format("%-12s", flag).replace(' ', '0') : max.getJSONObject(0).getString("B");
                return new JSONObject().put("BarcodeInfo", last).put("ErrorMessage", "");
            case "unitupdate":
                if (missing(item)) return BackOfficeServer.info("BarcodeInfo", "Ürün bulunamadı");
                if (BackOfficeServer.update("UPDATE ITMUNITA SET CONVFACT1=?, CONVFACT2=? WHERE ITEMREF=? AND UNITLINEREF=?",
                        c.getDouble("CONVFACT1"), c.getDouble("CONVFACT2"), item, c.getInt("UOMREF")) == 0) {
                    BackOfficeServer.update("INSERT INTO ITMUNITA (ITEMREF, UNITLINEREF, LINENR, CONVFACT1, CONVFACT2, EXTACCESSFLAGS) "
                                    + "SELECT ?, ?, IFNULL(MAX(LINENR),0)+1, ?, ?, 7 FROM ITMUNITA WHERE ITEMREF=?",
                            item, c.getInt("UOMREF"), c.getDouble("CONVFACT1"), c.getDouble("CONVFACT2"), item);
                }
                return changed("BarcodeInfo", item);
            case "priceupdatefromlogicalref":
                JSONArray price = BackOfficeServer.rows("SELECT CARDREF FROM PRCLIST WHERE LOGICALREF=?", c.getInt("PRCLISTREF"));
                if (price.length() == 0) return BackOfficeServer.info("BarcodeInfo", "Fiyat kaydı bulunamadı");
                BackOfficeServer.update("UPDATE PRCLIST SET PRICE=?, INCVAT=? WHERE LOGICALREF=?", c.getDouble("PRICE"), c.getInt("INCVAT"), c.getInt("PRCLISTREF"));
                return changed("BarcodeInfo", price.getJSONObject(0).getInt("CARDREF"));
            case "priceupdate":
            case "pricepurupdate":
                if (missing(item)) return BackOfficeServer.info("BarcodeInfo", "Ürün bulunamadı");
                setPrice(item, action.equals("priceupdate") ? 2 : 1, c.getDouble("PRICE"), c.getInt("INCVAT"), c.getInt("UOMREF"),
                        c.getInt("PRIORITY"), c.getInt("ORDERNR"), c.get("CYPHCODE"));
                return changed("BarcodeInfo", item);
            case "itemsadd":
                return itemsAdd(c);
            case "itemsup":
                double vat = c.getDouble("VAT");
                if (BackOfficeServer.update("UPDATE ITEMS SET VAT=?, SELLVAT=?, RETURNVAT=?, SELLPRVAT=?, RETURNPRVAT=? WHERE LOGICALREF=?",
                        vat, vat, vat, vat, vat, item) == 0) {
                    return BackOfficeServer.info("ItemInfo", "Ürün bulunamadı");
                }
                return changed("ItemInfo", item);
            case "serilotadd":
                int ref = c.get("ITEMREF") != null ? c.getInt("ITEMREF") : item;
                if (missing(ref)) return BackOfficeServer.info("ItemInfo", "Ürün bulunamadı");
                if (BackOfficeServer.count("SELECT COUNT(*) FROM SERILOTN WHERE ITEMREF=? AND CODE=?", ref, c.get("CODE")) > 0) {
                    return BackOfficeServer.info("ItemInfo", "Seri/lot numarası kayıtlı");
                }
                long sl = BackOfficeServer.insert("INSERT INTO SERILOTN (ITEMREF, SLTYPE, CODE, NAME, STATE) VALUES (?,?,?,?,0)",
                        ref, c.getInt("SLTYPE") == 0 ? 1 : c.getInt("SLTYPE"), c.get("CODE"), c.get("NAME") == null ? c.get("CODE") : c.get("NAME"));
                return BackOfficeServer.info("ItemInfo", null)
                        .put("myItems", BackOfficeServer.rows("SELECT LOGICALREF, SLTYPE, STATE, CODE, NAME FROM SERILOTN WHERE LOGICALREF=?", sl).getJSONObject(0));
            default:
                return null;
        }
    }

    /** A new item card with its unit, barcode, sales and purchase price; the rows come back for the terminal's own tables. */
    static JSONObject itemsAdd(BackOfficeServer.Call c) throws Exception {
        String barcode = c.get("BARCODE");
        if (c.get("NAME") == null || c.get("NAME").trim().isEmpty()) return BackOfficeServer.info("ItemInfo", "Ürün adı boş");
        if (taken(barcode)) return BackOfficeServer.info("ItemInfo", "Barkod başka bir karta kayıtlı");
        int uom = c.getInt("UOMREF");
        double vat = c.getDouble("VAT");
        int item = (int) BackOfficeServer.insert("INSERT INTO ITEMS (ACTIVE, CARDTYPE, CODE, NAME, NAME3, STGRPCODE, SPECODE, SPECODE2, SPECODE3, SPECODE4, SPECODE5, "
                        + "CYPHCODE, TRACKTYPE, CANCONFIGURE, UNITSETREF, VAT, SELLVAT, RETURNVAT, SELLPRVAT, RETURNPRVAT, ORIGIN, PAYMENTREF) "
                        + "SELECT 0, 1, 'STK' || substr('00000' || (IFNULL(MAX(LOGICALREF),0)+1), -5), ?, '', '', '', '', '', '', '', '', 0, 0, ?, ?, ?, ?, ?, ?, '', 0 FROM ITEMS",
                c.get("NAME").trim(), c.getInt("USREF"), vat, vat, vat, vat, vat);
        BackOfficeServer.update("INSERT INTO ITMUNITA (ITEMREF, UNITLINEREF, LINENR, CONVFACT1, CONVFACT2, EXTACCESSFLAGS) VALUES (?,?,1,?,?,7)",
                item, uom, c.get("CONVFACT1") == null ? 1 : c.getDouble("CONVFACT1"), c.get("CONVFACT2") == null ? 1 : c.getDouble("CONVFACT2"));
        if (barcode != null && !barcode.trim().isEmpty()) {
            addBarcode(item, uom, barcode);
        }
        setPrice(item, 2, c.getDouble("PRICE"), c.getInt("INCVAT"), uom, c.getInt("PRIORITY"), c.getInt("ORDERNR"), "");
        if (c.getDouble("PRICEFORBUY") != 0) {
            setPrice(item, 1, c.getDouble("PRICEFORBUY"), c.getInt("INCVAT"), uom, c.getInt("PRIORITYFORBUY"), c.getInt("PRIORITYFORBUY"), "");
        }
        JSONObject reply = changed("ItemInfo", item);
        reply.put("myItems", new JSONObject()
                .put("Items", BackOfficeServer.rows("SELECT * FROM ITEMS WHERE LOGICALREF=?", item).getJSONObject(0))
                .put("prclist", BackOfficeServer.rows("SELECT * FROM PRCLIST WHERE CARDREF=?", item))
                .put("Itmunita", BackOfficeServer.rows("SELECT * FROM ITMUNITA WHERE ITEMREF=?", item))
                .put("Unitbarcode", BackOfficeServer.rows("SELECT * FROM UNITBARCODE WHERE ITEMREF=?", item)));
        return reply;
    }

    static void setPrice(int item, int ptype, double price, int incVat, int uom, int priority, int orderNr, String cyph) throws Exception {
        if (BackOfficeServer.update("UPDATE PRCLIST SET PRICE=?, INCVAT=? WHERE CARDREF=? AND PTYPE=? AND UOMREF=? AND PRIORITY=? AND ORDERNR=?",
                price, incVat, item, ptype, uom, priority, orderNr) == 0) {
            BackOfficeServer.update("INSERT INTO PRCLIST (CARDREF, CODE, PTYPE, ACTIVE, PRICE, INCVAT, CURRENCY, UOMREF, PAYPLANREF, PRIORITY, ORDERNR, CYPHCODE, "
                            + "CLIENTCODE, CLSPECODE, GRPCODE, VARIANTCODE, BEGDATE, ENDDATE, PRCALTERTYP1, PRCALTERLMT1) "
                            + "SELECT ?, (SELECT CODE FROM ITEMS WHERE LOGICALREF=?), ?, 0, ?, ?, 160, ?, 0, ?, ?, ?, '', '', '', '', datetime('now', 'start of day'), '2099-12-31 00:00:00', 0, 0",
                    item, item, ptype, price, incVat, uom, priority, orderNr, cyph == null ? "" : cyph);
        }
    }

    static void addBarcode(int item, int uom, String barcode) throws Exception {
        BackOfficeServer.update("INSERT INTO UNITBARCODE (ITEMREF, UNITLINEREF, VARIANTREF, LINENR, BARCODE, WBARCODESHIFT) "
                + "SELECT ?, ?, 0, IFNULL(MAX(LINENR),0)+1, ?, 0 FROM UNITBARCODE WHERE ITEMREF=?", item, uom, barcode.trim(), item);
    }

    static boolean missing(int item) throws Exception {
        return BackOfficeServer.count("SELECT COUNT(*) FROM ITEMS WHERE LOGICALREF=?", item) == 0;
    }

    static boolean taken(String barcode) throws Exception {
        return barcode != null && BackOfficeServer.count("SELECT COUNT(*) FROM UNITBARCODE WHERE BARCODE=?", barcode.trim()) > 0;
    }

    static JSONObject changed(String key, int item) throws Exception {
        BackOfficeServer.changed("ITEMS", item);
        return BackOfficeServer.info(key, null);
    }
}
