/*
 * Rounds a double to a given number of decimals: it prints the value with six decimals, rounds
 * that text with BigDecimal in the given mode and parses the result back.
 */
package it.brasabex.pagaamicolibrary.protocol;

import java.math.BigDecimal;

public class Precision {
    public static double round(double value, int scale, int roundingMode) {
        double rounded;
        try {
            // %f may print a comma under some locales, hence the replace; it also fixes six
            // decimals, so scales above 6 add nothing.
            String d = String.format("%f", value).replace(",", ".");
            rounded = Double.parseDouble(new BigDecimal(d)
                    .setScale(scale, roundingMode)
                    .toString());
        } catch (NumberFormatException ee) {
            // NaN and infinities print as text BigDecimal rejects; infinities come back unchanged,
            // anything else as NaN.
            if (Double.isInfinite(value)) return value;
            else return Double.NaN;
        }
        // keeps the sign of the original value on zero
        if (rounded == 0) return value * 0;
        return rounded;
    }
}
