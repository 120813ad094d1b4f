package it.brasabex.utilslibrary;

import java.util.ArrayList;

/**
 * Aligns text in rows of a fixed number of columns, for printed headers: longer text is wrapped
 * by words, and each row is placed left, centred or right.
 */
public class StringAlignUtils {

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    private final int maxChars;
    private final Alignment alignment;

    public StringAlignUtils(int maxChars, Alignment alignment) {
        this.maxChars = maxChars;
        this.alignment = alignment;
    }

    /**
     * The rows of the text, aligned, joined by new lines. Example: 10 columns, CENTER, "PROMO"
     * gives "  PROMO   ".
     */
    public String format(String text) {
        ArrayList<String> rows = Utils.splitRowBySizeAndWord(text == null ? "" : text.trim(), maxChars);
        StringBuilder sb = new StringBuilder();
        for (String row : rows) {
            if (sb.length() > 0)
                sb.append("\n");
            switch (alignment) {
                case CENTER:
                    sb.append(Utils.centerString(row, maxChars));
                    break;
                case RIGHT:
                    sb.append(Utils.rightString(row, maxChars));
                    break;
                default:
                    sb.append(row);
                    break;
            }
        }
        return sb.toString();
    }
}
