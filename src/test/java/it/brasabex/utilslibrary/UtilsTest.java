package it.brasabex.utilslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Amounts and quantities as the till shows, reads back and prints them, and text fitted to
 * receipt columns.
 */
public class UtilsTest {

    private Locale saved;

    @Before
    public void setUp() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.ITALY);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    @Test
    public void amountsRoundHalfUpAndReadBack() {
        assertEquals("1,01", Utils.decimalFormat(1.005));
        assertEquals("12,35", Utils.decimalFormat(12.345));
        assertEquals("0,00", Utils.decimalFormat(-0.001));
        assertEquals("1234,50", Utils.decimalFormat(1234.5));
        assertEquals("2,500", Utils.threeDecimalFormat(2.5));
        assertEquals("3,142", Utils.customDecimalFormat(3.14159, 3));
        assertEquals("1250", Utils.formattaScontrino(12.5));

        // What the screen shows is read back as the same number; unreadable text counts as 0.
        assertEquals(1234.5, Utils.zeroIfNullOrEmpty(Utils.decimalFormat(1234.5)), 0);
        assertEquals(0, Utils.zeroIfNullOrEmpty("abc"), 0);
        assertEquals(0, Utils.zeroIfNullOrEmpty(null), 0);
        assertEquals(1234.5, Utils.zeroIfNullOrEmptyWClear("€ 1.234,50"), 0);

        Locale.setDefault(Locale.US);
        assertEquals("12.35", Utils.decimalFormat(12.345));
        assertEquals(12.35, Utils.zeroIfNullOrEmpty(Utils.decimalFormat(12.345)), 0);
    }

    @Test
    public void subtractionAndTillRoundingOnDecimals() {
        assertEquals(0.2, Utils.substract(0.3, 0.1), 0);
        assertEquals(0.0, Utils.substract(10.1, 10.1), 0);
        assertEquals(1.25, Utils.substract(2.345, 1.1, 2), 0);

        assertEquals(10.00, Utils.applyRounding(10.04, 1), 0);
        assertEquals(10.05, Utils.applyRounding(10.02, 3), 0);
        assertEquals(10.0, Utils.applyRounding(10.99, 4), 0);
        assertEquals(10.1, Utils.applyRounding(10.1, 5), 0);

        // Cent rounding of the receipt total goes through Utils.substract and zeroIfNullOrEmpty.
        assertEquals(1.05, Precision.arrotondamentoDL70(1.03), 1e-9);
        assertEquals(1.05, Precision.arrotondamentoDL70(1.07), 1e-9);
        assertEquals(1.0, Precision.arrotondamentoDL70(1.01), 1e-9);
    }

    @Test
    public void textFitsReceiptColumns() {
        assertEquals("  TOT  ", Utils.centerString("TOT", 7));
        assertEquals("ABCDE", Utils.centerString("ABCDEFG", 5));
        assertEquals("   12,50", Utils.rightString("12,50", 8));
        assertEquals(42, Utils.centerString("PC : 1 - CASSA", 42).length());

        // Indents stay, trailing blanks go; null and sizes below 1 give "".
        assertEquals("    2 x ex", Utils.substring("    2 x extra", 10));
        assertEquals("10+5", Utils.substring("10+5  ", 5));
        assertEquals("", Utils.substring(null, 5));
        assertEquals("", Utils.substring("abc", -2));
        assertEquals("123", Utils.substring("0012345", 2, 5));
        assertEquals("", Utils.substring("00", 3, 6));

        List<String> rows = Utils.splitRowBySizeAndWord("CAFFE MACCHIATO CALDO CON CACAOAMARISSIMO", 10);
        assertEquals(Arrays.asList("CAFFE", "MACCHIATO", "CALDO CON", "CACAOAMARI", "SSIMO"), rows);
        for (String row : rows)
            assertTrue(row.length() <= 10);
        assertEquals(Arrays.asList("ABCD", "EFGH", "IJ"), Utils.SplitStringIntoArrayFixedLength("ABCDEFGHIJ", 4));

        assertEquals("PROMO DEL \n  GIORNO  ", new StringAlignUtils(10, StringAlignUtils.Alignment.CENTER).format("PROMO DEL GIORNO"));
        assertEquals("     PROMO", new StringAlignUtils(10, StringAlignUtils.Alignment.RIGHT).format("PROMO"));
    }
}
