/*
 * Converts date and time text between fixed day-first patterns, fixed year-first patterns and a
 * pattern taken from the device's default locale, and also extracts fields, names and offsets from
 * dates. A single shared instance, created by getInstance, builds the locale-based pattern strings
 * once in its constructor. The instance methods parse or format against those strings, while the
 * static helpers use only the fixed patterns or the current clock. Each conversion builds a fresh
 * SimpleDateFormat per call. Most string conversions return the input unchanged when parsing
 * fails, but RCHDate and SF20Date throw ParseException.
 */
package it.brasabex.utilslibrary;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class DateController {

    /**
     * Created on the first getInstance call and reused after that, so the locale-based patterns
     * reflect the locale in effect at that first call.
     */
    private static DateController instance;
    private final Context mContext;
    /**
     * Day-first patterns; the static helpers use them to parse strings that contain "/".
     */
    private static final String italianPattern = "dd/MM/yyyy HH:mm:ss";
    private static final String italianPatternData = "dd/MM/yyyy";
    private static final String italianPatternNoSec = "dd/MM/yyyy HH:mm";

    /**
     * Year-first patterns; the conversion methods parse from or format to these, for example
     * "yyyy-MM-dd HH:mm:ss" for a full timestamp.
     */
    private static final String InternationalPattern = "yyyy-MM-dd HH:mm:ss";
    private static final String InternationalPatternWithMills = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String InternationalPatterHour = "HH:mm:ss";
    private static final String InternationalPatterHourNoSec = "HH:mm";
    private static final String InternationalPatternData = "yyyy-MM-dd";
    private static final String InternationalPatternNoSec = "yyyy-MM-dd HH:mm";


    /**
     * Filled once in the constructor: the date part comes from the locale's short date pattern or
     * the fixed day-first one, and the time part from the locale's default time pattern;
     * currentPattern joins the two with a space.
     */
    private final String currentPattern;
    private final String currentPatternData;
    private final String currentPatternHour;

    private DateController(Context mContext) {
        this.mContext = mContext;
        // The cast to SimpleDateFormat expects the platform to return that subclass for the
        // default locale; any other DateFormat subclass makes this throw ClassCastException.
        DateFormat locale = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // When Utils.isItalianFormat() returns true, the date part is fixed to "dd/MM/yyyy";
        // otherwise the locale's own short pattern is used.
        String datePattern = Utils.isItalianFormat() ? italianPatternData : ((SimpleDateFormat) locale).toPattern();
        SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeInstance();
        // For example, "dd/MM/yyyy" joined with a time pattern "HH:mm:ss" gives "dd/MM/yyyy
        // HH:mm:ss", which every instance conversion then uses.
        currentPattern = datePattern + " " + timeFormat.toLocalizedPattern();
        // Makes the same choice as datePattern, kept separately for the date-only helpers.
        currentPatternData = Utils.isItalianFormat() ? italianPatternData : ((SimpleDateFormat) locale).toPattern();
        currentPatternHour = timeFormat.toLocalizedPattern();

        Log.e("DATA CONTROLLER",currentPattern);
    }


    /**
     * Looks for the letter 'a', the am/pm marker, anywhere in the combined pattern; for example,
     * "h:mm:ss a" gives false and "HH:mm:ss" gives true.
     */
    public boolean is24Hour() {
        return !currentPattern.contains("a");
    }

    public String getStrCurrPatternData() {
        return currentPatternData;
    }

    public String getStrCurrPatternHour() {
        return currentPatternHour;
    }

    public String getStrCurrPattern() {
        return currentPattern;
    }

    /**
     * Each call returns a new formatter, so a caller may change it, for example its time zone,
     * without affecting other callers.
     */
    public SimpleDateFormat getCurrentPattern() {
        return new SimpleDateFormat(currentPattern);
    }

    public SimpleDateFormat getCurrentPatternNoSec() {
        // Removing ":ss" turns "dd/MM/yyyy HH:mm:ss" into "dd/MM/yyyy HH:mm"; a pattern with no
        // ":ss" is used as it is.
        String currentPatternNoSec = currentPattern.replace(":ss", "");
        return new SimpleDateFormat(currentPatternNoSec);
    }

    public SimpleDateFormat getCurrentPatternHourNoSec() {
        String currentPatternHourNoSec = currentPatternHour.replace(":ss", "");
        return new SimpleDateFormat(currentPatternHourNoSec);
    }

    public SimpleDateFormat getCurrentPatternData() {
        return new SimpleDateFormat(currentPatternData);
    }

    public SimpleDateFormat getCurrentPatternHour() {
        return new SimpleDateFormat(currentPatternHour);
    }

    /**
     * Static and independent of the locale-based patterns, so it can be used without calling
     * getInstance.
     */
    public static SimpleDateFormat getItalianPattern() {
        return new SimpleDateFormat(italianPattern);
    }

    public static SimpleDateFormat getItalianPatternData() {
        return new SimpleDateFormat(italianPatternData);
    }

    public static SimpleDateFormat getItalianPatternNoSec() {
        return new SimpleDateFormat(italianPatternNoSec);
    }


    public static SimpleDateFormat getInternationalPattern() {
        return new SimpleDateFormat(InternationalPattern);
    }

    public static SimpleDateFormat getInternationalPatternData() {
        return new SimpleDateFormat(InternationalPatternData);
    }


    public static SimpleDateFormat getInternationalPatterHour() {
        return new SimpleDateFormat(InternationalPatterHour);
    }

    public static SimpleDateFormat getInternationalPatterHourNoSec() {
        return new SimpleDateFormat(InternationalPatterHourNoSec);
    }

    public static SimpleDateFormat getInternationalPatterNoSec() {
        return new SimpleDateFormat(InternationalPatternNoSec);
    }

    /**
     * The context passed on the first call is kept; contexts passed on later calls are ignored.
     */
    public static DateController getInstance(Context context) {
        if (instance == null) {
            instance = new DateController(context);
        }
        return instance;
    }

    /**
     * 0 = Lun;
     * 1 = Mar;
     * 2 = Mer;
     * 3 = Gio;
     * 4 = Ven;
     * 5 = Sab;
     * 6 = Dom;
     * -1 = NULL
     */
    public static int getDayOfWeek() {

        // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, in the default time zone; the
        // switch below shifts them so Monday is 0 and Sunday is 6.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;
            default:
                return -1;
        }

    }

    /**
     * A negative count moves backwards; the offset is applied to the current moment through
     * appendsDay.
     */
    public static Date todayAppendsDay(int day) {
        return appendsDay(Calendar.getInstance().getTime(), day);
    }

    public static Date todayAppendsMoth(int moth) {
        return appendsMoth(Calendar.getInstance().getTime(), moth);
    }

    /**
     * Formats the current moment in the default time zone; the sibling intern* methods differ only
     * in the pattern they use.
     */
    public static String internTodayDate() {
        String date;
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat(InternationalPatternData, Locale.getDefault());
        date = formatter.format(GregorianCalendar.getInstance().getTime());

        return date;
    }

    public static String internTodayNoSec() {
        String date;
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat(InternationalPatternNoSec, Locale.getDefault());
        date = formatter.format(GregorianCalendar.getInstance().getTime());

        return date;
    }

    public static String internToday() {
        String date;
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat(InternationalPattern, Locale.getDefault());
        date = formatter.format(GregorianCalendar.getInstance().getTime());

        return date;
    }

    /**
     * Same as internToday, with a dot and three millisecond digits appended after the seconds.
     */
    public static String timeLog() {
        String date;
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat(InternationalPatternWithMills, Locale.getDefault());
        date = formatter.format(GregorianCalendar.getInstance().getTime());

        return date;
    }

    /**
     * Both formatters use the default locale; on a ParseException the stack trace is printed and
     * the original string is returned unchanged.
     */
    public static String traduceDate(String data, String from, String to) {
        SimpleDateFormat inputDate = new SimpleDateFormat(from);
        SimpleDateFormat outputDate = new SimpleDateFormat(to);

        try {
            return outputDate.format(inputDate.parse(data));
        } catch (ParseException e) {
            e.printStackTrace();
            return data;
        }
    }

    public static boolean sameDay(long time, long time2) {
        return sameDay(new Date(time), new Date(time2));
    }

    /**
     * Compares the two dates as "yyyyMMdd" strings in the default time zone, so two instants
     * minutes apart but on either side of local midnight count as different days.
     */
    public static boolean sameDay(Date day1, Date day2) {
        SimpleDateFormat inputDate;

        try {
            inputDate = new SimpleDateFormat("yyyyMMdd");
            String dateOne = inputDate.format(day1);
            String dateTwo = inputDate.format(day2);

            return dateOne.equals(dateTwo);


        } catch (Exception e) {
            // Any exception thrown while formatting is printed, and the method falls through to
            // false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the hour of day is compared, so 09:10 and 09:50 on different days still return true.
     */
    public static boolean sameHour(Date day1, Date day2) {
        SimpleDateFormat inputDate;

        try {
            inputDate = new SimpleDateFormat("HH");
            String dateOne = inputDate.format(day1);
            String dateTwo = inputDate.format(day2);

            return dateOne.equals(dateTwo);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" and rewrites it in the locale pattern.
     * DateFormat.parse(String) reads from the start and ignores trailing text, so extra characters
     * after the seconds still convert, while a date-only string fails and comes back unchanged.
     */
    public String toCurrentPattern(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentPattern, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InternationalPattern);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            dateFormattata = date;
        }

        return dateFormattata;
    }

    public String toCurrentPatternNoSec(String date) {
        // Both sides drop the seconds: the input must be "yyyy-MM-dd HH:mm", and the output uses
        // the locale pattern without ":ss".
        String currentPatternNoSec = currentPattern.replace(":ss", "");
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentPatternNoSec, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InternationalPatternNoSec);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            dateFormattata = date;
        }
        return dateFormattata;
    }

    /**
     * Rewrites "yyyy-MM-dd" as "dd/MM/yyyy" whatever the locale settings are.
     */
    public static String toItalianPatternData(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(italianPatternData, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InternationalPatternData);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            dateFormattata = date;
        }
        return dateFormattata;
    }


    /**
     * The reverse of toCurrentPatternData: it parses the locale date pattern and produces
     * "yyyy-MM-dd".
     */
    public String toInternationalData(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(InternationalPatternData, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(currentPatternData);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            dateFormattata = date;
        }
        return dateFormattata;
    }


    /**
     * Tries the full locale pattern first and, if that fails, the same pattern without seconds.
     * Both forms of input therefore end as "yyyy-MM-dd HH:mm:ss", with seconds printed as 00 in
     * the second case.
     */
    public String toInternational(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(InternationalPattern, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(currentPattern);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));

        } catch (ParseException e) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(currentPattern.replace(":ss", ""));
                dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
            } catch (ParseException ex) {
                dateFormattata = date;
            }
        }

        return dateFormattata;
    }

    /**
     * Same two-step fallback as toInternational, applied to the time-only pattern, with "HH:mm:ss"
     * as the output.
     */
    public String toInternationalTime(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(InternationalPatterHour, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(currentPatternHour);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));

        } catch (ParseException e) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(currentPatternHour.replace(":ss", ""));
                dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
            } catch (ParseException ex) {
                dateFormattata = date;
            }
        }

        return dateFormattata;
    }


    public String toCurrentPatternData(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentPatternData, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InternationalPatternData);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            dateFormattata = date;
        }
        return dateFormattata;
    }

    public String toCurrentPatternDataNoYear(String date) {
        // Strips only the exact substrings "/yyyy" or "yyyy/", so "dd/MM/yyyy" becomes "dd/MM";
        // patterns that use "yy" or other separators keep their year.
        String currentPatternData = this.currentPatternData.replace("/yyyy", "").replace("yyyy/", "");
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentPatternData, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InternationalPatternData);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            dateFormattata = date;
        }
        return dateFormattata;
    }

    /**
     * Accepts "HH:mm:ss" input and, failing that, "HH:mm". The output always uses the full locale
     * time pattern, so missing seconds are shown as 00 when that pattern includes seconds.
     */
    public String toCurrentPatternHour(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentPatternHour, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InternationalPatterHour);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InternationalPatterHourNoSec);
                dateFormattata = dateFormat.format(simpleDateFormat.parse(date));

            } catch (ParseException es) {
                dateFormattata = date;
            }
        }
        return dateFormattata;
    }

    /**
     * Input must be "HH:mm"; the output is the locale time pattern without ":ss".
     */
    public String toCurrentPatternHourNoSec(String date) {
        String currentPatternHourNoSec = currentPatternHour.replace(":ss", "");
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentPatternHourNoSec, Locale.getDefault());
        String dateFormattata;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(InternationalPatterHourNoSec);
            dateFormattata = dateFormat.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            dateFormattata = date;
        }
        return dateFormattata;
    }

    /**
     * Formats the current moment in the locale pattern; the other today* methods differ only in
     * which getter supplies the formatter.
     */
    public String todayCurrentPattern() {
        return getCurrentPattern().format(GregorianCalendar.getInstance().getTime());
    }

    public String todayCurrentPatternData() {
        return getCurrentPatternData().format(GregorianCalendar.getInstance().getTime());
    }

    public String todayCurrentPatternHour() {
        return getCurrentPatternHour().format(GregorianCalendar.getInstance().getTime());
    }

    public String todayCurrentPatternHourNoSec() {
        return getCurrentPatternHourNoSec().format(GregorianCalendar.getInstance().getTime());
    }

    public String todayCurrentPatternNoSec() {
        return getCurrentPatternNoSec().format(GregorianCalendar.getInstance().getTime());
    }

    public static String traduceToInternationFormat(int anno, int mese, int giorno) {
        // "%2s" right-aligns the number in two characters, and the space is then replaced with
        // '0', so month 3 becomes "03" and 12 stays "12"; the year is written without padding.
        return anno + "-" + String.format("%2s", mese).replace(' ', '0') + "-" + String.format("%2s", giorno).replace(' ', '0');
    }

    public static String traduceTimeToInternationFormat(int hour, int minute) {
        //rendo standard le cifre <10 con lo 0
        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);

        // Only one-character values get a leading zero, so 9 and 5 give "09:05".
        if (hourStr.trim().length() == 1) {
            hourStr = "0" + hourStr;
        }

        if (minuteStr.trim().length() == 1) {
            minuteStr = "0" + minuteStr;
        }


        return hourStr + ":" + minuteStr;
    }

    /**
     * An hour of 0 is dropped together with its colon, so (0, 7, 3) gives "07:03" while (1, 2, 3)
     * gives "01:02:03".
     */
    public static String traduceTimeToInternationFormat(int hour, int minute, int second) {
        //rendo standard le cifre <10 con lo 0
        String hourStr = hour != 0 ? String.valueOf(hour) : "";
        String minuteStr = String.valueOf(minute);
        String secondStr = String.valueOf(second);

        if (hourStr.trim().length() == 1) {
            hourStr = "0" + hourStr;
        }

        if (minuteStr.trim().length() == 1) {
            minuteStr = "0" + minuteStr;
        }

        if (secondStr.trim().length() == 1) {
            secondStr = "0" + secondStr;
        }

        return hourStr + (hourStr.isEmpty() ? "" : ":") + minuteStr + ":" + secondStr;
    }

    public static String internTime() {
        String date;
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat(InternationalPatterHour, Locale.getDefault());
        date = formatter.format(GregorianCalendar.getInstance().getTime());

        return date;
    }

    /**
     * Uses the locale-based currentPattern; the static overloads below all end in the
     * four-argument version.
     */
    public String todayAndHourAddMin(int min) {
        return todayAndHourAddMin(min, currentPattern);
    }

    public static String todayAndHourAddMin(int min, String pattern, Locale locale) {
        return todayAndHourAddMin(min, pattern, locale, TimeZone.getDefault());
    }


    public static String todayAndHourAddMin(int min, String pattern) {
        return todayAndHourAddMin(min, pattern, Locale.getDefault());
    }

    public static String todayAndHourAddMin(int min, String pattern, TimeZone timeZone) {
        return todayAndHourAddMin(min, pattern, Locale.getDefault(), timeZone);
    }

    public static String todayAndHourAddMin(int min, String pattern, Locale locale, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance();
        // min may be negative to go back in time.
        calendar.add(Calendar.MINUTE, min);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        // The time zone set on the formatter decides which wall-clock time is printed.
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String formatToInternational(Date date) {
        return getInternationalPattern().format(date);
    }

    public static String formatToInternationalHour(Date date) {
        return getInternationalPatterHour().format(date);
    }

    public static String formatToInternationalHourNoSec(Date date) {
        return getInternationalPatterHourNoSec().format(date);
    }

    public static String formatToInternationalData(Date date) {
        return getInternationalPatternData().format(date);
    }

    public static String formatToInternationalNoSec(Date date) {
        return getInternationalPatterNoSec().format(date);
    }

    public static int currentYear() {
        return currentYear(GregorianCalendar.getInstance().getTime());
    }

    public static int currentMoth() {
        return currentMoth(GregorianCalendar.getInstance().getTime());
    }

    public static int currentDay() {
        return currentDay(GregorianCalendar.getInstance().getTime());
    }

    public static int currentHours() {
        return currentHours(GregorianCalendar.getInstance().getTime());
    }

    public static int currentMinutes() {
        return currentMinutes(GregorianCalendar.getInstance().getTime());
    }

    public static int currentSeconds() {
        return currentSeconds(GregorianCalendar.getInstance().getTime());
    }


    /**
     * Each field extractor formats the date with a short pattern and parses the digits back as an
     * int, in the default time zone.
     */
    public static int currentYear(Date date) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            return Integer.parseInt(dateFormat.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If formatting or parsing throws, the trace is printed and a fixed fallback year is
        // returned; the other extractors let the exception propagate.
        return 2020;
    }

    /**
     * "MM" yields 1 to 12, unlike Calendar.MONTH, which counts from 0.
     */
    public static int currentMoth(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM", Locale.getDefault());
        return Integer.parseInt(dateFormat.format(date));
    }

    public static int currentDay(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
        return Integer.parseInt(dateFormat.format(date));
    }

    /**
     * "HH" gives the 24-hour value from 0 to 23, whatever the locale's am/pm setting is.
     */
    public static int currentHours(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        return Integer.parseInt(dateFormat.format(date));
    }

    public static int currentMinutes(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm", Locale.getDefault());
        return Integer.parseInt(dateFormat.format(date));
    }

    public static int currentSeconds(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("ss", Locale.getDefault());
        return Integer.parseInt(dateFormat.format(date));
    }


    /**
     * Holds only the day of month and the hour, for example "07_14", so the same string recurs
     * every month.
     */
    public static String todayBackup() {
        String date;
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat("dd_HH", Locale.getDefault());
        date = formatter.format(GregorianCalendar.getInstance().getTime());

        return date;
    }

    public static String todayFile() {
        return todayFile("yyyy_MM_dd");
    }

    /**
     * pattern can be any SimpleDateFormat pattern; an invalid one makes the constructor throw
     * IllegalArgumentException.
     */
    public static String todayFile(String pattern) {
        String date;
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        date = formatter.format(GregorianCalendar.getInstance().getTime());

        return date;
    }

    public static String toDayName() {
        return toDayName(GregorianCalendar.getInstance().getTime());
    }

    public static String toDayNameShort() {
        return toDayNameShort(GregorianCalendar.getInstance().getTime());
    }

    public static String todayMothName() {
        return todayMothName(GregorianCalendar.getInstance().getTime());
    }

    public static String todayMothNameShort() {
        return todayMothNameShort(GregorianCalendar.getInstance().getTime());
    }


    public static String toDayName(Date myDate) {
        String date;
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
        // myDate.getTime() is a long, which DateFormat.format(Object) accepts as milliseconds.
        date = formatter.format(myDate.getTime());
        // StringUtils.capitalize upper-cases only the first character, because day and month names
        // in some locales start in lower case.
        return StringUtils.capitalize(date);
    }

    public static String toDayNameShort(Date myDate) {
        String date;
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("EE", Locale.getDefault());
        date = formatter.format(myDate.getTime());
        return StringUtils.capitalize(date);
    }

    public static String todayMothName(Date myDate) {
        String date;
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("MMMM", Locale.getDefault());
        date = formatter.format(myDate.getTime());
        return StringUtils.capitalize(date);
    }

    public static String todayMothNameShort(Date myDate) {
        String date;
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("MMM", Locale.getDefault());
        date = formatter.format(myDate.getTime());
        return StringUtils.capitalize(date);
    }

    /**
     * Calendar.add with DATE carries into the month and year, so adding 1 to the last day of a
     * month gives the first day of the next month.
     */
    public static Date appendsDay(Date date, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, day);
        return c.getTime();
    }

    public static Date appendsMoth(Date date, int mese) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add with MONTH clamps the day to the length of the target month, so the 31st
        // plus one month lands on the 30th of a 30-day month.
        c.add(Calendar.MONTH, mese);
        return c.getTime();
    }

    /**
     * null means today. Otherwise the text must include hours, minutes and seconds, because both
     * input patterns contain them, and a parse failure is thrown to the caller. The output has six
     * digits, "ddMMyy".
     */
    public static String RCHDate(String data) throws ParseException {
        String date;
        SimpleDateFormat formatter;
        SimpleDateFormat inputDate;

        formatter = new SimpleDateFormat("ddMMyy", Locale.getDefault());

        if (data == null) {
            date = formatter.format(GregorianCalendar.getInstance().getTime());
        } else {
            // A "/" selects the day-first "dd/MM/yyyy HH:mm:ss" pattern; anything else selects the
            // year-first one.
            if (data.contains("/")) {
                inputDate = new SimpleDateFormat(italianPattern);
                date = formatter.format(inputDate.parse(data));
            } else {
                inputDate = new SimpleDateFormat(InternationalPattern);
                date = formatter.format(inputDate.parse(data));
            }
        }
        return date;
    }

    /**
     * Reorders a day-first date, with an optional time after the first space, into year-first
     * order purely by splitting text; input without "/" is only trimmed.
     */
    public static String internationalDateTime(String data) {
        int isTime = 0;
        try {
            String[] res = data.split(" ");

            isTime = res.length > 1 ? 1 : 0;

            if (res[0].contains("/")) {
                String[] resData = res[0].split("/");
                // The time token is copied unchanged, so "dd/MM/yyyy HH:mm" becomes "yyyy-MM-dd
                // HH:mm".
                data = resData[2] + "-" + resData[1] + "-" + resData[0] + (isTime == 1 ? " " + res[1] : "");
            }

            return data.trim();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as a date part with fewer than three "/" pieces, the current
            // date is returned instead, with " HH:mm" added when a time token was seen; a null
            // input fails before isTime is set, so the result is the date only.
            return new SimpleDateFormat("yyyy-MM-dd" + (isTime == 1 ? " HH:mm" : "")).format(GregorianCalendar.getInstance().getTime()).trim();
        }

    }

    /**
     * null or empty means today; the output has eight digits, "ddMMyyyy".
     */
    public static String SF20Date(String data) throws ParseException {
        String date;
        SimpleDateFormat formatter;
        SimpleDateFormat inputDate;

        formatter = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());

        if (data == null || data.isEmpty()) {
            date = formatter.format(GregorianCalendar.getInstance().getTime());
        } else {
            // The length picks the pattern: 10 characters or fewer is treated as a date only,
            // since "dd/MM/yyyy" is exactly 10, and longer strings must carry the full time with
            // seconds.
            if (data.length() > 10) {
                if (data.contains("/")) {
                    inputDate = new SimpleDateFormat(italianPattern);
                    date = formatter.format(inputDate.parse(data));
                } else {
                    inputDate = new SimpleDateFormat(InternationalPattern);
                    date = formatter.format(inputDate.parse(data));
                }
            } else {
                if (data.contains("/")) {
                    inputDate = new SimpleDateFormat(italianPatternData);
                    date = formatter.format(inputDate.parse(data));
                } else {
                    inputDate = new SimpleDateFormat(InternationalPatternData);
                    date = formatter.format(inputDate.parse(data));
                }
            }

        }
        return date;
    }

    /**
     * For "dd/MM/yyyy" the third "/" piece is returned, and for "yyyy-MM-dd" the first "-" piece.
     * A string with neither separator is returned whole, while null or too few pieces give "".
     */
    public static String getYearFromDate(String data) {
        try {
            if (data.contains("/")) {
                return data.split("/")[2];
            } else if (data.contains("-")) {
                return data.split("-")[0];
            } else {
                return data;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Swaps the first and third pieces around "-" or "/", so "yyyy-MM-dd" and "dd-MM-yyyy" turn
     * into each other. "-" is checked first, and a string with neither separator or too few pieces
     * comes back unchanged.
     */
    public String reverseDate(String data) {
        try {

            if (data.contains("-")) {
                String[] data_res = data.split("-");
                return data_res[2] + "-" + data_res[1] + "-" + data_res[0];
            } else {
                if (data.contains("/")) {
                    String[] data_res = data.split("/");
                    return data_res[2] + "/" + data_res[1] + "/" + data_res[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * timeField takes Calendar field constants. YEAR and MONTH compare calendar fields; the other
     * fields divide the elapsed milliseconds by the unit length, truncating toward zero, so 90
     * minutes with HOUR gives 1.
     */
    public static int timesBetween(Date start, Date end, int timeField) {
        long milis = 0;
        long div = 0;
        switch (timeField) {
            // Only the year numbers are subtracted, so the last day of one year and the first day
            // of the next give 1.
            case Calendar.YEAR: {
                Calendar sDate = Calendar.getInstance();
                Calendar eDate = Calendar.getInstance();
                sDate.setTime(start);
                eDate.setTime(end);
                return eDate.get(Calendar.YEAR) - sDate.get(Calendar.YEAR);
            }
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY: {
                div = 60 * 60 * 1000;
                break;
            }
            // Each side is counted as year*12 + month, so November of one year to February of the
            // next gives (y+1)*12+1 − (y*12+10) = 3. WEEK_OF_MONTH shares this branch and so also
            // returns months.
            case Calendar.MONTH:
            case Calendar.WEEK_OF_MONTH: {

                Calendar sDate = Calendar.getInstance();
                sDate.setTime(start);
                Calendar eDate = Calendar.getInstance();
                eDate.setTime(end);
                return eDate.get(Calendar.YEAR) * 12 + eDate.get(Calendar.MONTH) - (sDate.get(Calendar.YEAR) * 12 + sDate.get(Calendar.MONTH));
            }
            case Calendar.SECOND: {
                div = 1000;
                break;
            }

            case Calendar.DAY_OF_WEEK:
            case Calendar.DAY_OF_YEAR:
            case Calendar.DAY_OF_WEEK_IN_MONTH:
            // Days are fixed 24-hour blocks of elapsed time, so an interval of 23 hours gives 0
            // even when it crosses midnight.
            case Calendar.DAY_OF_MONTH: {
                div = 24 * 60 * 60 * 1000;
                break;
            }
            case Calendar.MINUTE: {
                div = 60 * 1000;
                break;
            }
            case Calendar.MILLISECOND: {
                div = 1;
                break;
            }
        }

        // Negative when end is before start, which gives a negative count.
        milis = end.getTime() - start.getTime();

        // A field not listed above leaves div at 0, and the long division then throws
        // ArithmeticException. The cast to int keeps only the low 32 bits, which matters for
        // MILLISECOND over spans longer than about 24 days.
        return (int) (milis / div);
    }

}
