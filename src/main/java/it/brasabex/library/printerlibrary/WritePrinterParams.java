/*
 * Immutable text style for one printed line: bold, double height, double width, underline, reverse
 * and alignment. Every shorter constructor passes to the six-argument one, filling the omitted
 * flags with false and the alignment with START.
 */
package it.brasabex.library.printerlibrary;

public class WritePrinterParams {
    private final boolean bold, underLine, doubleHeight, doubleWidth;
    private final Alignment alignment;
    private final boolean reverse;

    /**
     * Argument order is bold, doubleHeight, doubleWidth, underLine, reverse, alignment, which
     * differs from the field order, so boolean positions are easy to swap.
     */
    public WritePrinterParams(boolean bold, boolean doubleHeight, boolean doubleWidth, boolean underLine, boolean reverse, Alignment alignment) {
        this.bold = bold;
        this.underLine = underLine;
        this.doubleHeight = doubleHeight;
        this.doubleWidth = doubleWidth;
        this.alignment = alignment;
        this.reverse = reverse;
    }

    public WritePrinterParams() {
        this(false, false, false, false, false, Alignment.START);
    }

    public WritePrinterParams(boolean bold) {
        this(bold, false, false, false, false, Alignment.START);
    }

    public WritePrinterParams(boolean bold, boolean doubleHeight) {
        this(bold, doubleHeight, false, false, false, Alignment.START);
    }

    public WritePrinterParams(boolean bold, boolean doubleHeight, boolean doubleWidth) {
        this(bold, doubleHeight, doubleWidth, false, false, Alignment.START);
    }

    public WritePrinterParams(boolean bold, boolean doubleHeight, boolean doubleWidth, boolean underLine) {
        this(bold, doubleHeight, doubleWidth, underLine, false, Alignment.START);
    }

    public WritePrinterParams(Alignment alignment) {
        this(false, false, false, false, false, alignment);
    }

    public WritePrinterParams(boolean bold, Alignment alignment) {
        this(bold, false, false, false, false, alignment);
    }

    public WritePrinterParams(boolean bold, boolean doubleHeight, Alignment alignment) {
        this(bold, doubleHeight, false, false, false, alignment);
    }

    public WritePrinterParams(boolean bold, boolean doubleHeight, boolean doubleWidth, Alignment alignment) {
        this(bold, doubleHeight, doubleWidth, false, false, alignment);
    }

    /**
     * printNonFiscalLine pads a line by these: CENTER adds half the free space on the left, END
     * all of it, START none.
     */
    public enum Alignment {
        START,
        CENTER,
        END;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public boolean isReverse() {
        return reverse;
    }

    /**
     * underLine is not part of this text.
     */
    @Override
    public String toString() {
        return "WriteParams{" +
                "bold=" + bold +
                ", doubleHeight=" + doubleHeight +
                ", doubleWidth=" + doubleWidth +
                ", reverse=" + reverse +
                ", align=" + alignment +
                '}';
    }
}
