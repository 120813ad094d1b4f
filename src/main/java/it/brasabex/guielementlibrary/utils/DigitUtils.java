package it.brasabex.guielementlibrary.utils;

import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Decimal separator and currency of the device's locale, for the views that take and show
 * amounts. A locale with no country has no currency of its own: the euro is used then.
 */
public class DigitUtils {

    private static final String DEFAULT_CURRENCY = "EUR";

    private DigitUtils() {

    }

    public static char getDecimalCharSeparator() {
        return DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
    }

    /**
     * The decimal separator as text, e.g. "," in Italian and "." in English.
     */
    public static String getDecimalSeparator() {
        return String.valueOf(getDecimalCharSeparator());
    }

    /**
     * The decimal separator as a regular expression that matches it literally, for split.
     */
    public static String getRegDecimalSeparetor() {
        return Pattern.quote(getDecimalSeparator());
    }

    public static String currencySymbol() {
        return currency().getSymbol(Locale.getDefault());
    }

    /**
     * The currency's name in the device's language, e.g. "euro".
     */
    public static String currencyName() {
        return currency().getDisplayName(Locale.getDefault());
    }

    /**
     * The first size characters of the text; null or a size below 1 gives "".
     */
    public static String substring(String value, int size) {
        if (value == null || size <= 0)
            return "";
        return value.length() > size ? value.substring(0, size) : value;
    }

    private static Currency currency() {
        try {
            return Currency.getInstance(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return Currency.getInstance(DEFAULT_CURRENCY);
        }
    }
}
