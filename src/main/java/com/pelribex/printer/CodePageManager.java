package com.pelribex.printer;

import com.pelribex.printer.command.Builder;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Ties each printer code page number (PrinterConstants.PRINTER_CODE_PAGE_* and the double-byte
 * PRINTER_FONT_DOUBLE_BYTE_*) to the command field of the model classes that selects it and to
 * the Java charset that encodes text for it.
 */
final class CodePageManager
{
    private static final Map<Integer, String[]> CODE_PAGES = new HashMap<>();

    static {
        put(PrinterConstants.PRINTER_CODE_PAGE_437_USA, "CODE_PAGE_437_USA", "IBM437");
        put(PrinterConstants.PRINTER_CODE_PAGE_KATAKANA, "CODE_PAGE_KATAKANA", "JIS_X0201");
        put(PrinterConstants.PRINTER_CODE_PAGE_850_MULTILINGUAL, "CODE_PAGE_850_MULTILINGUAL", "IBM850");
        put(PrinterConstants.PRINTER_CODE_PAGE_860_PORTUGUESE, "CODE_PAGE_860_PORTUGUESE", "IBM860");
        put(PrinterConstants.PRINTER_CODE_PAGE_863_CANADIAN_FRENCH, "CODE_PAGE_863_CCANADIAN_FRENCH", "IBM863");
        put(PrinterConstants.PRINTER_CODE_PAGE_865_NORDIC, "CODE_PAGE_865_NORDIC", "IBM865");
        put(PrinterConstants.PRINTER_CODE_PAGE_1252_LATIN1, "CODE_PAGE_1252_LATIN1", "windows-1252");
        put(PrinterConstants.PRINTER_CODE_PAGE_866_CYRILLIC2, "CODE_PAGE_866_CYRILLIC2", "IBM866");
        put(PrinterConstants.PRINTER_CODE_PAGE_852_LATIN2, "CODE_PAGE_852_LATIN2", "IBM852");
        put(PrinterConstants.PRINTER_CODE_PAGE_858_EURO, "CODE_PAGE_858_EURO", "IBM00858");
        put(PrinterConstants.PRINTER_CODE_PAGE_862_HEBREW_DOS_CODE, "CODE_PAGE_862_HEBREW_DOS_CODE", "IBM862");
        put(PrinterConstants.PRINTER_CODE_PAGE_864_ARABIC, "CODE_PAGE_864_ARABIC", "IBM864");
        put(PrinterConstants.PRINTER_CODE_PAGE_THAI42, "CODE_PAGE_THAI42", "x-IBM874");
        put(PrinterConstants.PRINTER_CODE_PAGE_1253_GREEK, "CODE_PAGE_1253_GREEK", "windows-1253");
        put(PrinterConstants.PRINTER_CODE_PAGE_1254_TURKISH, "CODE_PAGE_1254_TURKISH", "windows-1254");
        put(PrinterConstants.PRINTER_CODE_PAGE_1257_BALTIC, "CODE_PAGE_1257_BALTIC", "windows-1257");
        put(PrinterConstants.PRINTER_CODE_PAGE_FARSI, "CODE_PAGE_FARSI", "windows-1256");
        put(PrinterConstants.PRINTER_CODE_PAGE_1251_CYRILLIC, "CODE_PAGE_1251_CYRILLIC", "windows-1251");
        put(PrinterConstants.PRINTER_CODE_PAGE_737_GREEK, "CODE_PAGE_737_GREEK", "x-IBM737");
        put(PrinterConstants.PRINTER_CODE_PAGE_775_BALTIC, "CODE_PAGE_775_BALTIC", "IBM775");
        put(PrinterConstants.PRINTER_CODE_PAGE_THAI14, "CODE_PAGE_THAI14", "x-IBM874");
        put(PrinterConstants.PRINTER_CODE_PAGE_1255_HEBREW_NEW_CODE, "CODE_PAGE_1255_HEBREW_NEW_CODE", "windows-1255");
        put(PrinterConstants.PRINTER_CODE_PAGE_THAI11, "CODE_PAGE_THAI11", "x-IBM874");
        put(PrinterConstants.PRINTER_CODE_PAGE_THAI18, "CODE_PAGE_THAI18", "x-IBM874");
        put(PrinterConstants.PRINTER_CODE_PAGE_855_CYRILLIC, "CODE_PAGE_855_CYRILLIC", "IBM855");
        put(PrinterConstants.PRINTER_CODE_PAGE_857_TURKISH, "CODE_PAGE_857_TURKISH", "IBM857");
        put(PrinterConstants.PRINTER_CODE_PAGE_928_GREEK, "CODE_PAGE_928_GREEK", "ISO-8859-7");
        put(PrinterConstants.PRINTER_CODE_PAGE_THAI16, "CODE_PAGE_THAI16", "x-IBM874");
        put(PrinterConstants.PRINTER_CODE_PAGE_1256_ARABIC, "CODE_PAGE_1256_ARB", "windows-1256");
        put(PrinterConstants.PRINTER_CODE_PAGE_1258_VIETNAM, "CODE_PAGE_1258_VIETNAM", "windows-1258");
        put(PrinterConstants.PRINTER_CODE_PAGE_1250_CZECH, "CODE_PAGE_1250_CZECH", "windows-1250");
        put(PrinterConstants.PRINTER_CODE_PAGE_KHMER_CAMBODIA, "CODE_PAGE_KHMER_CAMBODIA", "UTF-8");
        put(PrinterConstants.PRINTER_FONT_DOUBLE_BYTE_KS5601, "KS5601", "EUC-KR");
        put(PrinterConstants.PRINTER_FONT_DOUBLE_BYTE_BIG5, "BIG5_GB2312", "Big5");
        put(PrinterConstants.PRINTER_FONT_DOUBLE_BYTE_GB2312, "BIG5_GB2312", "GB2312");
        put(PrinterConstants.PRINTER_FONT_DOUBLE_BYTE_SHIFT_JIS, "SHIFT_JIS", "Shift_JIS");
    }

    private CodePageManager()
    {
    }

    private static void put(byte codePage, String command, String charset)
    {
        CODE_PAGES.put(codePage & 0xFF, new String[]{command, charset});
    }

    /**
     * Text in the charset of the code page; with an unknown code page, in the charset that the
     * locale's language writes with (Korean, Japanese, Chinese), else in Latin-1.
     */
    static byte[] getBytes(String text, Locale locale, int codePage)
    {
        String[] entry = CODE_PAGES.get(codePage & 0xFF);
        String charset = entry != null ? entry[1] : charsetOf(locale);
        if (!Charset.isSupported(charset))
            charset = "ISO-8859-1";
        return text.getBytes(Charset.forName(charset));
    }

    private static String charsetOf(Locale locale)
    {
        String language = locale == null ? "" : locale.getLanguage();
        switch (language) {
            case "ko": return "EUC-KR";
            case "ja": return "Shift_JIS";
            case "zh": return Locale.TAIWAN.getCountry().equals(locale.getCountry()) ? "Big5" : "GB2312";
            default:   return "ISO-8859-1";
        }
    }

    /**
     * The model's command that selects the code page: the memory switch setting of a double-byte
     * font table when doubleByte is set, else the single-byte code page table. Empty when the
     * model has no such command.
     */
    static byte[] getCodePageCommand(String model, int codePage, boolean doubleByte)
    {
        int code = codePage & 0xFF;
        boolean isDoubleByte = code >= (PrinterConstants.PRINTER_FONT_DOUBLE_BYTE_KS5601 & 0xFF)
                && code <= (PrinterConstants.PRINTER_FONT_DOUBLE_BYTE_SHIFT_JIS & 0xFF);
        String[] entry = CODE_PAGES.get(code);
        byte[] cmd = null;
        if (entry != null && doubleByte == isDoubleByte)
            cmd = Builder.build(model, entry[0]);
        else if (doubleByte && !isDoubleByte)
            cmd = Builder.build(model, "SINGLE_BYTE_FONT");
        return cmd != null ? cmd : new byte[0];
    }
}
