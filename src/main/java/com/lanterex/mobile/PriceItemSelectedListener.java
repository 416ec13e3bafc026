/*
 * Recomputes the price shown in tvPrice when a unit is picked from CodeLabel items. Starting from
 * priceInfo.price, onItemSelected may add VAT, then scales by the item's unit conversion factors.
 * When a work setting is on it applies a campaign discount read from ASCOND and DECARDS, then
 * converts foreign currency at today's rate, multiplies by priceInfo.multiplier and prints two
 * decimals. A zero list price, unit or item reference leaves the text unchanged.
 */
package com.lanterex.mobile;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.core.CodeLabel;
import app.ui.AppUtils;
import app.ui.ReportUtils;
import app.ui.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class PriceItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final SeePriceActivity activity;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Integer unitRef = ((CodeLabel) parent.getAdapter().getItem(position)).code;
        SeePriceActivity activity = this.activity;
        double listPrice = activity.priceInfo.price;
        double converted = 0.0;
        if (listPrice != 0.0 && unitRef.intValue() != 0) {
            int itemRef = activity.priceInfo.itemRef;
            if (itemRef != 0) {
                int unit = unitRef;
                double basePrice;
                // showIncVat asks for a VAT-inclusive figure: unless vatIncluded is 1, the net
                // price is grossed up, so 100 at rate 18 gives 1.18 × 100 = 118.
                if (activity.showIncVat) {
                    Integer vatIncluded = activity.priceInfo.vatIncluded;
                    Double vatRate = activity.priceInfo.vatRate;
                    Double netPrice = activity.priceInfo.price;
                    double grossPrice;
                    if (vatIncluded.intValue() == 1) {
                        grossPrice = netPrice;
                    } else {
                        grossPrice = (vatRate + 100.0) / 100.0 * netPrice;
                    }
                    basePrice = grossPrice;
                } else {
                    basePrice = activity.priceInfo.price;
                }
                HashMap<String, Object> conversion = activity.database.getItemUnitConversion(itemRef, unit);
                double unitPrice;
                // The base price is scaled by AppUtils.ratio of CONVFACT1 and CONVFACT2 for the
                // chosen unit; a zero base stays zero.
                if (basePrice != 0.0) {
                    unitPrice = AppUtils.ratio(((Double) conversion.get("CONVFACT1")).doubleValue(),
                            ((Double) conversion.get("CONVFACT2")).doubleValue()) * basePrice;
                } else {
                    unitPrice = 0.0;
                }
                // Apply the active campaign discount formula for the item's special code
                if (activity.database.hasWorkValue(20, "EVET") && unitPrice != 0.0) {
                    String speCode = activity.database.queryString("ITEMS", "SPECODE", "LOGICALREF=?",
                            new String[]{String.valueOf(itemRef)});
                    // Condition dates are compared as text against today at midnight, in the form
                    // yyyy-MM-dd 00:00:00.
                    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
                    double discount;
                    if (speCode != null && speCode.length() != 0) {
                        // Matches conditions whose STCODES start with MALOKOD:[code]; the code is
                        // escaped so that its own wildcards and quotes are matched literally, and
                        // only the first row by LINENO_ is used.
                        String sql = StringHelper.appendBoth(new StringBuilder("SELECT LOGICALREF, STCODES, CICODES, PAYCODES, LINETYPE, CARDREF FROM ASCOND WHERE USETYPE=3 AND (LINETYPE=1)  AND (BEGDATE <= '")
                                .append(today).append("')  AND (ENDDATE >= '").append(today)
                                .append("')  AND (ACTIVE=1)  AND (STCODES LIKE 'MALOKOD:\\["), escapeLikeLiteral(speCode),
                                "]%' ESCAPE '\\') ORDER BY LINENO_");
                        Cursor cursor = activity.database.runRawQuery(sql);
                        if (cursor.moveToFirst()) {
                            int cardRef = cursor.getInt(cursor.getColumnIndex("CARDREF"));
                            if (cardRef != 0) {
                                // P1 to P4 are set to 1 and commas become dots before evaluation,
                                // so "P1*0,1" becomes "1*0.1", which evaluates to 0.1, a 10
                                // percent discount.
                                String formula = activity.database.queryString("DECARDS", "FORMULA", "LOGICALREF=?",
                                        new String[]{String.valueOf(cardRef)}).trim().replace("P1", "1").replace("P2", "1")
                                        .replace("P3", "1").replace("P4", "1").replace(",", ".");
                                try {
                                    if (formula.length() != 0) {
                                        discount = AppUtils.evaluate(formula) * 100.0;
                                    } else {
                                        discount = 0.0;
                                    }
                                } catch (Exception e) {
                                    discount = 0.0;
                                }
                            } else {
                                discount = 0.0;
                            }
                        } else {
                            discount = 0.0;
                        }
                        cursor.close();
                    } else {
                        discount = 0.0;
                    }
                    if (discount != 0.0) {
                        // Applies the percentage and rounds to cents, so 50 with 10 percent gives
                        // round(4500) / 100 = 45.0.
                        double rounded = Math.round((unitPrice - discount / 100.0 * unitPrice) * 100.0);
                        unitPrice = rounded / 100.0;
                    }
                }
                Integer currency = activity.priceInfo.currency;
                Double price = unitPrice;
                // Only a currency other than 0 and other than the period's local type is
                // converted, so 2.5 at rate 30 gives 75.00; a zero rate or price leaves converted
                // at 0.0, which then becomes the price.
                if (currency.intValue() != activity.database.getPeriodLocalType() && currency.intValue() != 0) {
                    Double rate = activity.database.getExchangeRate(currency, new Date());
                    if (rate.doubleValue() != 0.0 && price.doubleValue() != 0.0) {
                        double amount = price;
                        converted = ReportUtils.roundTo(rate * amount, 2);
                    }
                    price = converted;
                }
                // The multiplier is applied after any discount and conversion, and the text gets
                // two decimals plus a trailing space.
                double total = price * activity.priceInfo.multiplier;
                ((TextView) activity.findViewById(R.id.tvPrice))
                        .setText(String.format("%.2f", Double.valueOf(ReportUtils.roundTo(total, 2))) + " ");
            }
        }
    }

    public PriceItemSelectedListener(SeePriceActivity activity) {
        this.activity = activity;
    }

    /**
     * Escapes the backslash first so that later escapes are not doubled, then puts a backslash
     * before %, _ and [ for the LIKE ESCAPE clause and doubles single quotes, so A_1 becomes A\_1.
     */
    private static String escapeLikeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("[", "\\[")
                .replace("'", "''");
    }

    /**
     * The shown price stays unchanged when the selection is cleared.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
