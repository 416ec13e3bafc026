/*
 * Uses the same display rule as AmountFormatter, but it strips trailing zeros first. Any
 * fractional digits that remain, rather than only non-zero ones, choose the two-decimal branch.
 */
package com.lanterex.mobile;

import app.ui.ReportUtils;

import java.math.BigDecimal;

public final class AmountFormatterAlt {

    public static String formatAmount(Double value) {
        // stripTrailingZeros with toPlainString turns 100.0 into "100" and 12.50 into "12.5". The
        // first has no '.', so "100" is returned; the second splits into two parts and goes to
        // String.format.
        String numberText = BigDecimal.valueOf(value.doubleValue()).stripTrailingZeros().toPlainString();
        // Decimal separator as printed by Double.toString
        char decimalSeparator = Double.valueOf(12.5).toString().toCharArray()[2];
        String delimiter = new String(new char[]{decimalSeparator});
        String placeholder = new String(new char[]{'='});
        numberText = numberText.replace(delimiter, placeholder);
        String[] parts = numberText.split(placeholder);
        if (parts.length <= 0) {
            return value.toString();
        }
        Long decimals = parts.length > 1 ? 1L : 0L;
        if (decimals > 0) {
            Double rounded = ReportUtils.roundTo(value.doubleValue(), 2);
            return String.format("%.2f", rounded);
        }
        return parts[0].toString();
    }
}
