package it.brasabex.guielementlibrary.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import it.brasabex.utilslibrary.Precision;

/**
 * Rounding and formatting of the values typed in the custom views.
 */
public class PrecisionView {

    private PrecisionView() {

    }

    public static double round(double value, int scale, int roundingMode) {
        return Precision.round(value, scale, roundingMode);
    }

    /**
     * A cent amount as shown while typing: two decimals with the device's decimal separator and
     * no grouping. Example: 123.4 gives "123,40" in Italian.
     */
    public static String formatToDogit(Double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString()
                .replace(".", DigitUtils.getDecimalSeparator());
    }
}
