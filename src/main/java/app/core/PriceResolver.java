/*
 * Looks up an item's unit price for a document and leaves the result in public fields such as
 * price, inclVat, currency and priceRef rather than returning it. resolvePrice first picks a price
 * mode from the document type and reads the item's VAT rate and base unit line. It then tries a
 * fixed sequence of price-card lookups through BarposDatabase.getPricex, each running only while
 * no row has been found. The chosen price is finally converted from foreign currency and moved
 * between net and VAT-inclusive form to suit the document kind. Every query goes through the
 * database singleton taken in the constructor.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;


import app.ui.AppUtils;
import app.ui.ReportUtils;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.HomeActivity;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class PriceResolver {

    public final BarposDatabase db;

    /**
     * LOGICALREF of the price row last applied to the result fields.
     */
    public int priceRef = 0;
    public int unitSetRef = 0;
    /**
     * Adjusted price; basePrice keeps the PRICE value as read from the row, before unit, currency
     * or VAT changes.
     */
    public double price = 0;
    public double vatRate = 0;
    /**
     * 1 when price includes VAT, 0 when net; rewritten at the end whenever the price is converted
     * between the two.
     */
    public int inclVat = 0;
    /**
     * Unit line the price refers to: the caller's unit line when one was given and non-zero, else
     * the item's base line.
     */
    public int defaultRef = 0;
    public int itemRef = 0;
    public int variantRef = 0;
    public int currency = 0;
    public double basePrice = 0;
    /**
     * Chooses the filter work values, entries 27 and 28 for mode 2 or 29 and 30 for mode 1, and is
     * passed to every getPricex call.
     */
    public int priceMode = 2;
    public String sqlFilterA = "";
    public String sqlFilterB = "";
    public String specCode = "";
    public String carCode = "";
    public String cypherCodes;
    public HashMap<String, Object> params;
    public Integer payDefRef = 0;
    /**
     * Item's unit-set line numbered 1, not the unitLineRef parameter of resolvePrice, which only
     * narrows some lookups.
     */
    public int unitLineRef = 0;
    public int docKind = 0;
    public String docType = "";
    public int trackType;

    public PriceResolver(Context context) {
        this.db = BarposDatabase.getInstance(context);
    }

    /**
     * params, docType, cypherCodes and documentType must be non-null because they are dereferenced
     * or unboxed without checks; unitLineRef and variantRef may be null and then mean no
     * preference.
     */
    public final void resolvePrice(Integer itemRef, String cypherCodes, HashMap<String, Object> params, Date date, String docType, Short documentType, Integer unitLineRef, Integer variantRef) {
        this.cypherCodes = cypherCodes;
        this.params = params;
        this.priceMode = 2;
        // Mode 2 is switched to 1 for document type 1 on INVOICE or STFICHE, type 2 on ORFICHE,
        // and type 25 on STFICHE when work value 43 holds the listed text.
        if ((docType.contains("INVOICE") || docType.contains("STFICHE")) && documentType == 1) {
            this.priceMode = 1;
        }

        if (docType.contains("ORFICHE") && documentType == 2) {
            this.priceMode = 1;
        }

        if (docType.contains("STFICHE") && documentType == 25) {
            if (db.hasWorkValue(43, "Alış Fiyatı")) {
                this.priceMode = 1;
            }
        }

        this.docKind = documentType;
        this.docType = docType;
        // A null variant becomes 0, which later skips the variant lookup.
        this.variantRef = variantRef == null ? 0 : variantRef;
        // Absent keys leave carCode, specCode and payDefRef unchanged; each of their lookup steps
        // runs only when the value is non-empty or non-zero.
        if (this.params.containsKey("caricode")) {
            this.carCode = this.params.get("caricode").toString();
        }

        if (this.params.containsKey("carispecode")) {
            this.specCode = this.params.get("carispecode").toString();
        }

        if (this.params.containsKey("Paydefref")) {
            this.payDefRef = (Integer) this.params.get("Paydefref");
        }

        String tmpStr = null;
        if (this.priceMode == 2) {
            this.sqlFilterA = db.getWorkValue(27);
            this.sqlFilterB = db.getWorkValue(28);
        } else {
            this.sqlFilterA = db.getWorkValue(29);
            this.sqlFilterB = db.getWorkValue(30);
        }

        // cypherCodes is pasted into an IN list as is, so it must already be a comma-separated SQL
        // value list; empty means no restriction.
        String sql = "LOGICALREF=" + itemRef;
        if (this.cypherCodes.length() != 0) {
            sql = sql + " AND (CYPHCODE IN (" + this.cypherCodes + ") ) ";
        }

        sql = "SELECT LOGICALREF, NAME, UNITSETREF, VAT, SELLVAT, SELLPRVAT, CARDTYPE, TRACKTYPE, CANCONFIGURE, SELLPRVAT, RETURNPRVAT FROM ITEMS WHERE " + sql;
        Cursor cursor = db.runRawQuery(sql);
        // Only the first matching ITEMS row is read; on a fresh instance a missing item leaves
        // itemRef at 0 and the whole pricing block below is skipped.
        if (cursor.moveToFirst()) {
            this.itemRef = cursor.getInt(cursor.getColumnIndex("LOGICALREF"));
            cursor.getString(cursor.getColumnIndex("NAME"));
            this.unitSetRef = cursor.getInt(cursor.getColumnIndex("UNITSETREF"));
            this.vatRate = cursor.getDouble(cursor.getColumnIndex("SELLVAT"));
            // SELLVAT is the default; INVOICE documents of kind 7, of kinds 2 or 3, and of kind 1
            // take SELLPRVAT, RETURNPRVAT and VAT instead.
            if (this.docType.contains("INVOICE") && (this.docKind == 7 || this.docKind == 2 || this.docKind == 3 || this.docKind == 1)) {
                if (this.docKind == 7) {
                    this.vatRate = cursor.getDouble(cursor.getColumnIndex("SELLPRVAT"));
                }

                if (this.docKind == 2 || this.docKind == 3) {
                    this.vatRate = cursor.getDouble(cursor.getColumnIndex("RETURNPRVAT"));
                }

                if (this.docKind == 1) {
                    this.vatRate = cursor.getDouble(cursor.getColumnIndex("VAT"));
                }
            }

            cursor.getInt(cursor.getColumnIndex("CARDTYPE"));
            this.trackType = cursor.getInt(cursor.getColumnIndex("TRACKTYPE"));
            cursor.getInt(cursor.getColumnIndex("CANCONFIGURE"));
        }

        cursor.close();
        if (this.itemRef > 0) {
            // The base unit line is the unit set's line with LINENR 1.
            String sqlWork = "SELECT * FROM UNITSETL WHERE UNITSETREF=" + this.unitSetRef + " AND LINENR=1";
            cursor = db.runRawQuery(sqlWork);
            if (cursor.moveToFirst()) {
                this.unitLineRef = cursor.getInt(cursor.getColumnIndex("LOGICALREF"));
            }

            cursor.close();
            HashMap<String, String> priceRow;
            // Customer step: a card for the exact customer code first, then the prefix scan, then
            // a card with the wildcard client code.
            if (this.carCode.length() != 0) {
                priceRow = this.db.getPricex(this.itemRef, this.unitLineRef, this.priceMode, 0, "", "", "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), this.carCode, null, null);
                if (priceRow == null) {
                    // latest price card whose client code (without '*') is a prefix of the customer code
                    // Only cards that are active and valid today, as getPricex filters them.
                    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
                    // Dates compare as text against today at midnight, so BEGDATE and ENDDATE must
                    // be stored in the same yyyy-MM-dd HH:mm:ss form.
                    Cursor clientCursor = db.queryWritable("SELECT * FROM PRCLIST WHERE PTYPE=2 AND CARDREF=" + this.itemRef + " AND ACTIVE=0 AND ? >= BEGDATE AND ? <= ENDDATE ORDER BY LOGICALREF DESC",
                            new String[]{today, today});
                    // This loop examines those type-2 cards for the item from newest to oldest and
                    // stops at the first match.
                    if (clientCursor.moveToFirst()) {
                        do {
                            String clientCode = clientCursor.getString(clientCursor.getColumnIndex("CLIENTCODE"));
                            if (clientCode != null) {
                                // Example: CLIENTCODE '120*' gives prefix '120', which matches
                                // carCode '120.01.005'; a code of just '*' becomes empty and is
                                // skipped.
                                String prefix = clientCode.replace("*", "");
                                if (prefix.length() > 0 && this.carCode.startsWith(prefix)) {
                                    priceRow = new HashMap<>();
                                    for (int col = 0; col < clientCursor.getColumnCount(); col++) {
                                        // Copies every column into the map by name, reading float
                                        // columns with getDouble, so the parsing below finds
                                        // LOGICALREF, PRICE, INCVAT and CURRENCY as it does for a
                                        // getPricex result.
                                        priceRow.put(clientCursor.getColumnName(col),
                                                clientCursor.getType(col) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(clientCursor.getDouble(col)) : clientCursor.getString(col));
                                    }
                                    break;
                                }
                            }
                        } while (clientCursor.moveToNext());
                    }

                    clientCursor.close();
                    if (priceRow == null) {
                        priceRow = this.db.getPricex(this.itemRef, this.unitLineRef, this.priceMode, 0, "", "", "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "*", 1, null, " ORDER BY LOGICALREF DESC");
                    }
                }

                if (priceRow != null) {
                    // These parses throw unless LOGICALREF, PRICE, INCVAT and CURRENCY are present
                    // and numeric; CURRENCY must fit in a short.
                    this.priceRef = Integer.parseInt(priceRow.get("LOGICALREF"));
                    this.price = Double.parseDouble(priceRow.get("PRICE"));
                    this.basePrice = this.price;
                    this.inclVat = Integer.parseInt(priceRow.get("INCVAT"));
                    this.currency = Short.parseShort(priceRow.get("CURRENCY"));
                }
            } else {
                // With no customer code the remaining chain starts with nothing found.
                priceRow = null;
            }

            // From here each step runs only while priceRow is null, so the first step that finds a
            // row decides the price.
            if (priceRow == null && this.specCode.length() != 0) {
                priceRow = this.db.getPricex(this.itemRef, this.unitLineRef, this.priceMode, 0, this.specCode, "", "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null);
                if (priceRow != null) {
                    this.priceRef = Integer.parseInt(priceRow.get("LOGICALREF"));
                    this.price = Double.parseDouble(priceRow.get("PRICE"));
                    this.basePrice = this.price;
                    this.inclVat = Integer.parseInt(priceRow.get("INCVAT"));
                    this.currency = Short.parseShort(priceRow.get("CURRENCY"));
                }
            }

            if (priceRow == null && this.payDefRef != 0) {
                priceRow = this.db.getPricex(this.itemRef, this.unitLineRef, this.priceMode, this.payDefRef, "", "", "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", 1
                        , null, " ORDER BY LOGICALREF DESC");
                if (priceRow != null) {
                    this.priceRef = Integer.parseInt(priceRow.get("LOGICALREF"));
                    this.price = Double.parseDouble(priceRow.get("PRICE"));
                    this.basePrice = this.price;
                    this.inclVat = Integer.parseInt(priceRow.get("INCVAT"));
                    this.currency = Short.parseShort(priceRow.get("CURRENCY"));
                }
            }

            // Runs only when the caller asked for a unit other than the base line: payment-plan
            // cards for the requested then the base unit, then filter A with the requested unit,
            // any card for it, and finally filter A with the base unit.
            if (unitLineRef != null && unitLineRef != 0 && unitLineRef != this.unitLineRef) {
                if (priceRow == null && this.payDefRef != 0) {
                    priceRow = this.db.getPricex(this.itemRef, unitLineRef, this.priceMode, this.payDefRef, "", "", "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null);
                    if (priceRow == null) {
                        priceRow = this.db.getPricex(this.itemRef, this.unitLineRef, this.priceMode, this.payDefRef, "", "", "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null);
                    }
                }

                if (priceRow == null) {
                    priceRow = db.getPricex(this.itemRef, unitLineRef, this.priceMode, 0, "", this.sqlFilterA, "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null);
                }

                if (priceRow == null) {
                    priceRow = db.getPricex(this.itemRef, unitLineRef, this.priceMode, 0, "", "", "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null);
                }

                if (priceRow == null) {
                    priceRow = this.db.getPricex(this.itemRef, this.unitLineRef, this.priceMode, 0, "", this.sqlFilterA, "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null);
                }

                if (priceRow != null) {
                    this.priceRef = Integer.parseInt(priceRow.get("LOGICALREF"));
                    this.price = Double.parseDouble(priceRow.get("PRICE"));
                    this.basePrice = this.price;
                    this.inclVat = Integer.parseInt(priceRow.get("INCVAT"));
                    this.currency = Short.parseShort(priceRow.get("CURRENCY"));
                }
            }

            if (priceRow == null && this.variantRef != 0) {
                String[] whereArgs = new String[]{String.valueOf(this.variantRef)};
                // The variant's CODE goes in as the last getPricex argument, together with filter
                // A.
                tmpStr = db.queryString("VARIANT", "CODE", "LOGICALREF=?", whereArgs);
                priceRow = this.db.getPricex(this.itemRef, this.unitLineRef, this.priceMode, 0, "", this.sqlFilterA, "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, tmpStr);
                if (priceRow != null) {
                    this.priceRef = Integer.parseInt(priceRow.get("LOGICALREF"));
                    this.price = Double.parseDouble(priceRow.get("PRICE"));
                    this.basePrice = this.price;
                    this.inclVat = Integer.parseInt(priceRow.get("INCVAT"));
                    this.currency = Short.parseShort(priceRow.get("CURRENCY"));
                }
            }

            if (priceRow == null) {
                // Broadest step: both filter work values at once, newest card first.
                priceRow = this.db.getPricex(this.itemRef, this.unitLineRef, this.priceMode, 0, "", this.sqlFilterA, this.sqlFilterB, db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null, "ORDER BY LOGICALREF DESC ");
                if (priceRow != null) {
                    this.priceRef = Integer.parseInt(priceRow.get("LOGICALREF"));

                    // A PRICE that fails to parse leaves price and basePrice as they were, while
                    // the reference, VAT flag and currency are still taken from this row.
                    try {
                        this.price = Double.parseDouble(priceRow.get("PRICE"));
                        this.basePrice = this.price;
                    } catch (Exception e) {
                    }

                    this.inclVat = Integer.parseInt(priceRow.get("INCVAT"));
                    this.currency = Short.parseShort(priceRow.get("CURRENCY"));
                }
            }

            // The per-unit fallback runs only when work info 90 lacks 'EVET' and no earlier step
            // found a row.
            Boolean tmpBool = this.db.getWorkInfoValue(90).contains("EVET");
            if (priceRow == null && !tmpBool) {
                String sqlItemUnitAlt = "SELECT * FROM ITMUNITA WHERE ITEMREF=" + this.itemRef + " ORDER BY LINENR";
                Cursor cursorItemUnitAlt = this.db.runRawQuery(sqlItemUnitAlt);
                // moveToNext on a fresh cursor lands on the first row, so each ITMUNITA line is
                // tried in LINENR order.
                if (cursorItemUnitAlt.moveToNext()) {
                    do {
                        int unitLineMulti = cursorItemUnitAlt.getInt(cursorItemUnitAlt.getColumnIndex("UNITLINEREF"));
                        HashMap<String, String> unitPriceRow = this.db.getPricex(this.itemRef, unitLineMulti, this.priceMode, 0, "", "", "", db.getAccessKeys(124, HomeActivity.currentSalesman.userId), "", null, null);

                        // Each card found overwrites the result fields even at zero price; the
                        // loop stops at the first non-zero price, so if all are zero the last card
                        // found stays.
                        if (unitPriceRow != null) {
                            this.priceRef = Integer.parseInt(unitPriceRow.get("LOGICALREF"));
                            this.price = Double.parseDouble(unitPriceRow.get("PRICE"));
                            this.basePrice = this.price;
                            this.inclVat = Integer.parseInt(unitPriceRow.get("INCVAT"));
                            this.currency = Short.parseShort(unitPriceRow.get("CURRENCY"));

                            if (this.price != 0) {
                                double convFact1 = ReportUtils.getDouble(cursorItemUnitAlt, "CONVFACT1");
                                double convFact2 = cursorItemUnitAlt.getDouble(cursorItemUnitAlt.getColumnIndex("CONVFACT2"));
                                // That unit's price is divided by the value AppUtils.ratio gives
                                // for the row's two conversion factors.
                                double conv = AppUtils.ratio(convFact1, convFact2);
                                this.price /= conv;
                                break;
                            }
                        }
                    } while (cursorItemUnitAlt.moveToNext());
                }

                cursorItemUnitAlt.close();
            }

            if (unitLineRef != null && unitLineRef != 0) {
                this.defaultRef = unitLineRef;
            } else {
                this.defaultRef = this.unitLineRef;
            }

            // A currency that is neither 0 nor the period's local type is multiplied by the rate
            // for the given date and rounded to 2 places, e.g. 10.00 at rate 32.5 gives 325.00; a
            // zero rate forces the price to 0.
            if (this.currency != this.db.getPeriodLocalType() && this.currency != 0) {
                double myRate = this.db.getExchangeRate(this.currency, date);
                if (myRate != 0.0) {
                    if (this.price != 0.0) {
                        this.price *= myRate;
                        this.price = ReportUtils.roundTo(this.price, 2);
                    } else {
                        this.price = 0.0;
                    }
                } else {
                    this.price = 0.0;
                }
            }

            // Kinds other than 7 and 2 end net: an inclusive price outside ORFICHE is divided by 1
            // + VAT/100, e.g. 118 at 18% VAT gives 100.00 with 2 decimals, and inclVat becomes 0.
            if (documentType != 7 && documentType != 2) {
                if (this.inclVat == 1 && !docType.contains("ORFICHE")) {
                    this.price /= (100.0 + this.vatRate) / 100.0;
                    // Formatting with the salesman's decimal count does the rounding; the English
                    // locale plus comma removal keep the text readable by parseDouble, e.g.
                    // '1,234.50' becomes 1234.5.
                    NumberFormat nf = java.text.NumberFormat.getInstance(Locale.ENGLISH);
                    nf.setMaximumFractionDigits(HomeActivity.currentSalesman.decimals);
                    nf.setMinimumFractionDigits(HomeActivity.currentSalesman.decimals);
                    String dblStr = nf.format(this.price);
                    dblStr = dblStr.replace(",", "");
                    double rounded = Double.parseDouble(dblStr);
                    this.price = rounded;
                    this.inclVat = 0;
                }
            } else if (this.inclVat == 0) {
                this.price *= (100.0 + this.vatRate) / 100.0;
                this.price = ReportUtils.roundTo(this.price, HomeActivity.currentSalesman.decimals);
                this.inclVat = 1;
            }

        }
    }
}
