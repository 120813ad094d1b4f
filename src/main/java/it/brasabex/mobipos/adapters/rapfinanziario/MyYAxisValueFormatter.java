/*
 * Formats Y-axis values of an MPAndroidChart chart as amounts followed by the currency symbol from
 * DigitUtils.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import it.brasabex.guielementlibrary.utils.DigitUtils;

import java.text.DecimalFormat;

public class MyYAxisValueFormatter implements YAxisValueFormatter {

    private final DecimalFormat mFormat;

    public MyYAxisValueFormatter() {
        // Groups thousands and always shows exactly one decimal: 1234.56 becomes "1,234.6" with
        // default-locale separators, and 0 becomes "0.0".
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // Appends a space, the currency symbol and a trailing space after the number.
        return mFormat.format(value) + " " + DigitUtils.currencySymbol() + " ";
    }
}
