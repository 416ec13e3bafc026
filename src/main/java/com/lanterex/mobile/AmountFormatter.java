/*
 * Turns a Double into display text. A value with no fraction keeps only its integer digits. A
 * value with a non-zero fraction is rounded through ReportUtils.roundTo and printed with two
 * decimals.
 */
package com.lanterex.mobile;

import app.ui.ReportUtils;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class AmountFormatter {

    public static String formatAmount(Double raw) {
        String numberText = BigDecimal.valueOf(raw).toPlainString();
        // Decimal separator as printed by Double.toString
        char decimalSeparator = Double.valueOf(12.5).toString().toCharArray()[2];
        String delimiter = new String(new char[]{decimalSeparator});
        String replacement = new String(new char[]{'='});
        numberText = numberText.replace(delimiter, replacement);
        String[] parts = numberText.split(replacement);
        if (parts.length <= 1) {
            return numberText;
        }
        // Example: 12.0 becomes "12=0" and the fraction 0 is not positive, so "12" is returned.
        // 12.5 gives the fraction 5, so the rounded value is printed with %.2f. The raw value must
        // not be null, because unboxing it throws.
        BigInteger fraction = new BigInteger(parts[1]);
        if (fraction.signum() > 0) {
            return String.format("%.2f", ReportUtils.roundTo(raw.doubleValue(), 2));
        }
        return parts[0];
    }
}
