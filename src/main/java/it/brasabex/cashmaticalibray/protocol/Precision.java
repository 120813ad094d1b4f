/*
 * Rounds a double to a set number of decimals by formatting it as text and passing that text to
 * BigDecimal.setScale.
 */
package it.brasabex.cashmaticalibray.protocol;

import java.math.BigDecimal;

public class Precision {

    public static double round(double d, int decimalPlace, int roundingModeInt) {
        BigDecimal bigDecimal = null;
        try {
            // "%f" uses the default locale and six decimals; a comma separator would make
            // BigDecimal reject the text, so it becomes a dot.
            String doubleS = String.format("%f", d);
            doubleS = doubleS.replace(",", ".");
            bigDecimal = new BigDecimal(doubleS).setScale(decimalPlace, roundingModeInt);

            String valueS = bigDecimal.toString();
            double value = Double.parseDouble(valueS);

            return value == 0 ? d * 0 : value;
        } catch (NumberFormatException e) {
            // NaN and infinities format as text that BigDecimal cannot parse; infinities come back
            // unchanged, NaN stays NaN.
            if (Double.isInfinite(d)) {
                return d;
            } else {
                return Double.NaN;
            }
        }
    }
}
