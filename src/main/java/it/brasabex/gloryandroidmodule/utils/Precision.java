/*
 * Rounds a double to a number of decimals through BigDecimal, e.g. round(2.345, 2,
 * BigDecimal.ROUND_HALF_UP) formats "2.345000" and returns 2.35.
 */
package it.brasabex.gloryandroidmodule.utils;

import java.math.BigDecimal;

public class Precision {
    public static double round(double value, int decimal, int roundMode) {
        try {
            // %f follows the default locale, so a comma separator is swapped for the dot
            // BigDecimal accepts.
            String valueStr = String.format("%f", value).replace(",", ".");
            double rounded = Double.parseDouble(new BigDecimal(valueStr).setScale(decimal, roundMode).toString());
            // a zero result keeps the sign of the original value
            return rounded != 0.0 ? rounded : value * 0.0;
        } catch (NumberFormatException e) {
            // NaN and infinities format as text BigDecimal rejects; infinities come back
            // unchanged, NaN as NaN.
            return !Double.isInfinite(value) ? Double.NaN : value;
        }
    }
}
