package it.brasabex.utilslibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

import it.brasabex.utilslibrary.interfaces.IFilter;
import it.brasabex.utilslibrary.interfaces.IString;

/**
 * Static helpers shared by the libraries and the app: number formatting for amounts and
 * quantities, text fitting for receipt and display lines, preferences, connectivity, device id,
 * files and lists.
 */
public class Utils {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    private Utils() {

    }

    /* ---------------------------------------------------------------- numbers */

    /**
     * Amounts: two decimals, half up, with the locale's decimal separator and no grouping, so the
     * text reads back through zeroIfNullOrEmpty. Example: 12.345 gives "12.35" ("12,35" in Italian).
     */
    public static String decimalFormat(double value) {
        return customDecimalFormat(value, 2);
    }

    /**
     * Quantities and weights: three decimals, half up. Example: 2.5 gives "2.500".
     */
    public static String threeDecimalFormat(double value) {
        return customDecimalFormat(value, 3);
    }

    /**
     * Exactly the given number of decimals (a price list's or a unit's), half up, with the locale's
     * decimal separator and no grouping. Example: (3.14159, 3) gives "3.142".
     */
    public static String customDecimalFormat(double value, int decimali) {
        int dec = Math.max(decimali, 0);
        DecimalFormat format = new DecimalFormat(dec > 0 ? "0." + StringUtils.repeat('0', dec) : "0",
                DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setRoundingMode(RoundingMode.HALF_UP);
        if (Double.isNaN(value) || Double.isInfinite(value))
            return format.format(value);
        // Rounded through BigDecimal.valueOf, so 1.005 counts as written (1.01) and not as its
        // binary value just below; a value that rounds to zero prints without a minus sign.
        return format.format(BigDecimal.valueOf(value).setScale(dec, RoundingMode.HALF_UP));
    }

    /**
     * Same as customDecimalFormat: a fixed number of decimals, for columns of printed reports.
     */
    public static String fixedCustomDecimalFormat(double value, int decimali) {
        return customDecimalFormat(value, decimali);
    }

    /**
     * A percentage or discount for the fiscal printer's XML and the progress labels: two decimals,
     * half up, always with a dot. Example: 10 gives "10.00".
     */
    public static String formattaSconto(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * An amount as the RCH protocol wants it: whole cents with no separator. Example: 12.5 gives
     * "1250".
     */
    public static String formattaScontrino(double value) {
        return BigDecimal.valueOf(value).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Two decimals with a comma as separator. Example: 12.5 gives "12,50".
     */
    public static String addComma(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString().replace(".", ",");
    }

    /**
     * a - b on the decimal values, so that 0.3 - 0.1 gives 0.2 and not 0.19999999999999998.
     */
    public static double substract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    /**
     * a - b rounded half up to the given number of decimals.
     */
    public static double substract(double a, double b, int scale) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds a bill total by the till's rounding mode (the configured type minus one): 1 down to
     * 0.05, 2 down to 0.10, 3 up to 0.05, 4 down to 1.00, 5 up to 0.10. Other modes leave the value
     * as it is.
     */
    public static double applyRounding(double value, int mode) {
        switch (mode) {
            case 1:
                return roundTo(value, "0.05", RoundingMode.FLOOR);
            case 2:
                return roundTo(value, "0.10", RoundingMode.FLOOR);
            case 3:
                return roundTo(value, "0.05", RoundingMode.CEILING);
            case 4:
                return roundTo(value, "1.00", RoundingMode.FLOOR);
            case 5:
                return roundTo(value, "0.10", RoundingMode.CEILING);
            default:
                return value;
        }
    }

    private static double roundTo(double value, String step, RoundingMode mode) {
        BigDecimal bStep = new BigDecimal(step);
        BigDecimal units = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).divide(bStep, 0, mode);
        return units.multiply(bStep).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Reads a number typed or shown on screen: a comma counts as the decimal separator. Null,
     * empty or unreadable text gives 0.
     */
    public static double zeroIfNullOrEmpty(String value) {
        if (value == null || value.trim().isEmpty())
            return 0;
        try {
            return Double.parseDouble(value.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * As zeroIfNullOrEmpty, after clearing the text of everything but digits, sign and separators
     * (currency symbols, units, spaces). With both separators, the last one is the decimal one.
     * Example: "€ 1.234,50" gives 1234.5.
     */
    public static double zeroIfNullOrEmptyWClear(String value) {
        return zeroIfNullOrEmpty(clearNumber(value));
    }

    /**
     * Reads an integer; null, empty or unreadable text gives 0. A decimal part is dropped.
     */
    public static int zeroIfNullOrEmptyToInt(String value) {
        if (value == null || value.trim().isEmpty())
            return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return (int) zeroIfNullOrEmpty(value);
        }
    }

    /**
     * As zeroIfNullOrEmptyToInt, after clearing the text of everything but digits and sign.
     * Example: "v2038" gives 2038.
     */
    public static int zeroIfNullOrEmptyToIntWClear(String value) {
        if (value == null)
            return 0;
        return zeroIfNullOrEmptyToInt(value.replaceAll("[^0-9\\-]", ""));
    }

    private static String clearNumber(String value) {
        if (value == null)
            return null;
        String cleared = value.replaceAll("[^0-9,.\\-]", "");
        int lastComma = cleared.lastIndexOf(',');
        int lastDot = cleared.lastIndexOf('.');
        int decimalPos = Math.max(lastComma, lastDot);
        if (decimalPos < 0)
            return cleared;
        // Every separator before the decimal one groups thousands.
        String intPart = cleared.substring(0, decimalPos).replace(".", "").replace(",", "");
        return intPart + "." + cleared.substring(decimalPos + 1).replace(".", "").replace(",", "");
    }

    public static String replaceComma(String value) {
        return value == null ? null : value.replace(",", ".");
    }

    /**
     * Hex text to bytes, two digits a byte; a "0x" prefix and spaces are skipped. Example: "1B40"
     * gives {0x1B, 0x40}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null)
            return new byte[0];
        String s = hex.replace(" ", "");
        if (s.startsWith("0x") || s.startsWith("0X"))
            s = s.substring(2);
        if (s.length() % 2 != 0)
            s = "0" + s;
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Hex text to bits, four a digit. Example: "A1" gives "10100001".
     */
    public static String hexToBin(String hex) {
        StringBuilder bin = new StringBuilder();
        for (char c : hex.trim().toCharArray()) {
            bin.append(StringUtils.leftPad(Integer.toBinaryString(Character.digit(c, 16)), 4, '0'));
        }
        return bin.toString();
    }

    /* ---------------------------------------------------------------- strings */

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String emptyStringIfNull(String value) {
        return value == null || value.equalsIgnoreCase("null") ? "" : value;
    }

    /**
     * The first size characters, without trailing spaces; leading spaces (indents) stay. Null or a
     * size below 1 gives "". Example: ("Caffè lungo  ", 8) gives "Caffè lu".
     */
    public static String substring(String value, int size) {
        return trimEnd(substringNoTrim(value, size));
    }

    /**
     * The first size characters as they are.
     */
    public static String substringNoTrim(String value, int size) {
        if (value == null || size <= 0)
            return "";
        return value.length() > size ? value.substring(0, size) : value;
    }

    /**
     * Characters from start to end (excluded), cut to the text, trimmed: fields of fixed-width
     * records. Example: ("0012345", 2, 5) gives "123".
     */
    public static String substring(String value, int start, int end) {
        if (value == null)
            return "";
        int from = Math.max(start, 0);
        int to = Math.min(end, value.length());
        if (from >= to)
            return "";
        return value.substring(from, to).trim();
    }

    public static String trimEnd(String value) {
        if (value == null)
            return null;
        int len = value.length();
        while (len > 0 && Character.isWhitespace(value.charAt(len - 1)))
            len--;
        return value.substring(0, len);
    }

    /**
     * The text centred in exactly size columns: cut to size, then padded with spaces on both sides
     * (the odd space on the right). Example: ("TOT", 7) gives "  TOT  ".
     */
    public static String centerString(String value, int size) {
        String s = substring(value == null ? "" : value.trim(), size);
        if (size <= 0)
            return "";
        int left = (size - s.length()) / 2;
        return StringUtils.rightPad(StringUtils.repeat(' ', left) + s, size);
    }

    /**
     * The text right aligned in exactly size columns. Example: ("12,50", 8) gives "   12,50".
     */
    public static String rightString(String value, int size) {
        String s = substring(value == null ? "" : value.trim(), size);
        if (size <= 0)
            return "";
        return StringUtils.leftPad(s, size);
    }

    /**
     * Aligns a printer header row in size columns: 1 centre, 2 right, anything else left.
     */
    public static String alignString(String value, int size, int align) {
        switch (align) {
            case 1:
                return centerString(value, size);
            case 2:
                return rightString(value, size);
            default:
                return StringUtils.rightPad(substring(value, size), size);
        }
    }

    /**
     * Left-pads to num characters with ch. Example: ("42", 5, '0') gives "00042".
     */
    public static String addCharFirst(String value, int num, char ch) {
        return StringUtils.leftPad(value == null ? "" : value, num, ch);
    }

    public static String replaceChar(String value, String from, String to) {
        return value == null ? null : value.replace(from, to);
    }

    /**
     * Cuts the text into pieces of size characters, the last one shorter. Null or empty text gives
     * no piece.
     */
    public static List<String> SplitStringIntoArrayFixedLength(String value, int size) {
        List<String> res = new ArrayList<>();
        if (value == null || value.isEmpty() || size <= 0)
            return res;
        for (int i = 0; i < value.length(); i += size) {
            res.add(value.substring(i, Math.min(value.length(), i + size)));
        }
        return res;
    }

    /**
     * Word wrap for receipt lines: words are kept whole on rows of at most size characters; a word
     * longer than a row is cut. New lines in the text start a new row.
     */
    public static ArrayList<String> splitRowBySizeAndWord(String value, int size) {
        ArrayList<String> rows = new ArrayList<>();
        if (value == null)
            return rows;
        if (size <= 0) {
            rows.add(value);
            return rows;
        }
        for (String line : value.split("\n", -1)) {
            StringBuilder row = new StringBuilder();
            for (String word : line.trim().split("\\s+")) {
                if (word.isEmpty())
                    continue;
                while (word.length() > size) {
                    if (row.length() > 0) {
                        rows.add(row.toString());
                        row.setLength(0);
                    }
                    rows.add(word.substring(0, size));
                    word = word.substring(size);
                }
                if (row.length() == 0) {
                    row.append(word);
                } else if (row.length() + 1 + word.length() <= size) {
                    row.append(' ').append(word);
                } else {
                    rows.add(row.toString());
                    row.setLength(0);
                    row.append(word);
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Keeps the printable ASCII characters only, as the fiscal printers take them.
     */
    public static String fixString(String value) {
        if (value == null)
            return "";
        return value.replaceAll("[^\\x20-\\x7E]", "");
    }

    /**
     * Accented letters become the plain letter and an apostrophe (the Italian way on printers
     * without accents: "è" gives "e'"), typographic quotes and dashes become plain ones, then only
     * printable ASCII stays. New lines are kept.
     */
    public static String fixStringAndAccents(String value) {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (char c : replaceSpecialChars(value).toCharArray()) {
            if (c == '\n' || (c >= 0x20 && c <= 0x7E)) {
                sb.append(c);
                continue;
            }
            String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            if (!base.equals(String.valueOf(c)) && base.length() == 1 && base.charAt(0) < 0x7F) {
                sb.append(base).append('\'');
            } else if (c == '€') {
                sb.append("EUR");
            }
        }
        return sb.toString();
    }

    /**
     * For the SF20 protocol, whose fields are separated by "/": accents as in fixStringAndAccents,
     * new lines as spaces and "/" as "-".
     */
    public static String fixStringSf20(String value) {
        return fixStringAndAccents(value).replace("\n", " ").replace("/", "-");
    }

    /**
     * Typographic characters (curly quotes, dashes, ellipsis, non-breaking spaces, tabs) as plain
     * ones.
     */
    public static String replaceSpecialChars(String value) {
        if (value == null)
            return null;
        return value.replace('\u2018', '\'').replace('\u2019', '\'').replace('\u00B4', '\'').replace('`', '\'')
                .replace('\u201C', '"').replace('\u201D', '"')
                .replace('\u2013', '-').replace('\u2014', '-')
                .replace("\u2026", "...")
                .replace('\u00A0', ' ').replace('\t', ' ');
    }

    /**
     * Characters that file systems refuse become "_".
     */
    public static String fixFileName(String value) {
        if (value == null)
            return "";
        return value.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    public static String base64Encode(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Joins the items' texts with the separator. Example: (",", [a, b], X::getName) gives "a,b".
     */
    public static <T> String joinString(String separator, Collection<T> items, IString<T> string) {
        StringBuilder sb = new StringBuilder();
        if (items == null)
            return "";
        for (T item : items) {
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(string.mapto(item));
        }
        return sb.toString();
    }

    /**
     * The array's values joined by commas for an SQL "in (...)" list; text values are quoted.
     */
    public static String JSONArrayToJoinString(JSONArray array) {
        StringBuilder sb = new StringBuilder();
        if (array == null)
            return "";
        for (int i = 0; i < array.length(); i++) {
            Object o = array.opt(i);
            if (i > 0)
                sb.append(",");
            if (o instanceof Number || o instanceof Boolean)
                sb.append(o);
            else
                sb.append("'").append(String.valueOf(o).replace("'", "''")).append("'");
        }
        return sb.toString();
    }

    public static boolean InJsonArray(JSONArray array, long value) {
        if (array == null)
            return false;
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(value).equals(String.valueOf(array.opt(i))))
                return true;
        }
        return false;
    }

    /* ---------------------------------------------------------------- lists */

    /**
     * Position of the first item that matches, or -1.
     */
    public static <T> int findItem(List<T> items, IFilter<T> filter) {
        if (items == null)
            return -1;
        for (int i = 0; i < items.size(); i++) {
            if (filter.compareTo(items.get(i)))
                return i;
        }
        return -1;
    }

    public static <T> int findItem(T[] items, IFilter<T> filter) {
        if (items == null)
            return -1;
        for (int i = 0; i < items.length; i++) {
            if (filter.compareTo(items[i]))
                return i;
        }
        return -1;
    }

    /**
     * The items that match, in their order.
     */
    public static <T> ArrayList<T> filterItems(Collection<T> items, IFilter<T> filter) {
        ArrayList<T> res = new ArrayList<>();
        if (items == null)
            return res;
        for (T item : items) {
            if (filter.compareTo(item))
                res.add(item);
        }
        return res;
    }

    /* ---------------------------------------------------------------- screen */

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static int DPItoInt(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * True on a screen of about 13 inches (12.5 to 13.5 diagonal).
     */
    public static boolean is13Inch() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.round(Math.sqrt(x * x + y * y)) == 13;
    }

    /* ---------------------------------------------------------------- device and locale */

    /**
     * True when the device speaks Italian: dates then use the fixed Italian patterns.
     */
    public static boolean isItalianFormat() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.ITALIAN.getLanguage());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The id older installations registered with: the hardware serial number.
     */
    @SuppressWarnings("deprecation")
    public static String getOldDeviceId(Context context) {
        return Build.SERIAL;
    }

    /* ---------------------------------------------------------------- network */

    public static boolean checkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is a local one (Ethernet or Wi-Fi).
     */
    public static boolean haveLanConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * True when a network interface other than loopback is up with an address, that is when the
     * device has a network to reach the servers through.
     */
    public static boolean internetAvailability() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress())
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /* ---------------------------------------------------------------- preferences */

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void SavePreference(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void SavePreference(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void SavePreference(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void SavePreference(String key, long value, Context context) {
        preferences(context).edit().putLong(key, value).apply();
    }

    /**
     * Decimals are kept as float, and read back with the type "double" (or "float") as Float.
     */
    public static void SavePreference(String key, double value, Context context) {
        preferences(context).edit().putFloat(key, (float) value).apply();
    }

    /**
     * Reads a preference by type name ("int", "long", "boolean", "double"/"float", "string"; case
     * ignored) and returns it boxed: Integer, Long, Boolean, Float or String. A missing key, or one
     * saved with another type, gives the default.
     */
    public static Object LoadPreferences(String key, Context context, String type, Object def) {
        SharedPreferences p = preferences(context);
        String t = type.toLowerCase(Locale.ROOT);
        try {
            switch (t) {
                case "int":
                case "integer":
                    return p.getInt(key, ((Number) def).intValue());
                case "long":
                    return p.getLong(key, ((Number) def).longValue());
                case "boolean":
                    return p.getBoolean(key, (Boolean) def);
                case "double":
                case "float":
                    return p.getFloat(key, ((Number) def).floatValue());
                default:
                    return p.getString(key, def == null ? null : String.valueOf(def));
            }
        } catch (ClassCastException e) {
            // Saved with another type: the default, boxed as the type asks.
            switch (t) {
                case "int":
                case "integer":
                    return ((Number) def).intValue();
                case "long":
                    return ((Number) def).longValue();
                case "double":
                case "float":
                    return ((Number) def).floatValue();
                default:
                    return def;
            }
        }
    }

    /**
     * As the four-argument form, with the type's empty default: 0, false or "".
     */
    public static Object LoadPreferences(String key, Context context, String type) {
        switch (type.toLowerCase(Locale.ROOT)) {
            case "boolean":
                return LoadPreferences(key, context, type, false);
            case "int":
            case "integer":
            case "long":
            case "double":
            case "float":
                return LoadPreferences(key, context, type, 0);
            default:
                return LoadPreferences(key, context, type, "");
        }
    }

    /* ---------------------------------------------------------------- files */

    /**
     * The file's text; "" when it can't be read.
     */
    public static String readJSONFileContent(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Deletes the directory with all it holds.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists())
            return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory())
                    deleteDirectory(f);
                else
                    f.delete();
            }
        }
        return dir.delete();
    }

    /**
     * Extracts the zip into the directory (made if missing); false on any error. Entries that would
     * land outside the directory are refused.
     */
    public static boolean unzip(File zip, File dir) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            if (!dir.exists() && !dir.mkdirs())
                return false;
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root))
                    return false;
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists())
                        parent.mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        int len;
                        while ((len = zis.read(buf)) > 0) {
                            os.write(buf, 0, len);
                        }
                    }
                }
                zis.closeEntry();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * MD5 of the file at the path as lower-case hex; "" when it can't be read.
     */
    public static String md5Checksum(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                md.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }

    /* ---------------------------------------------------------------- devices */

    /**
     * Check character of a weight read from the scale: the sum of its digits modulo 10.
     */
    public static String waageChecksum(String weight) {
        int sum = 0;
        for (char c : weight.toCharArray()) {
            if (Character.isDigit(c))
                sum += c - '0';
        }
        return String.valueOf(sum % 10);
    }

    /**
     * The product code of a scratch card ("Gratta e Vinci") barcode: its first four digits, the
     * game's number. Null when the barcode is not all digits or is too short.
     */
    public static String getCodiceProdottoFromBarcodeGrattaVinci(String barcode) {
        if (barcode == null)
            return null;
        String b = barcode.trim();
        if (b.length() < 16 || !b.matches("[0-9]+"))
            return null;
        return b.substring(0, 4);
    }

    /**
     * ESC/POS bytes that print the bitmap centred, in 24-dot column slices.
     */
    public static byte[] getPrintableImage(Bitmap bitmap) {
        byte[] image = BitmapManager.bitmapToPrinterData("", bitmap, bitmap.getWidth(), 50, 24, false);
        if (image == null)
            return new byte[0];
        byte[] command = new byte[BitmapManager.ALLIGNAMENT_CENTER.length + image.length];
        System.arraycopy(BitmapManager.ALLIGNAMENT_CENTER, 0, command, 0, BitmapManager.ALLIGNAMENT_CENTER.length);
        System.arraycopy(image, 0, command, BitmapManager.ALLIGNAMENT_CENTER.length, image.length);
        return command;
    }
}
