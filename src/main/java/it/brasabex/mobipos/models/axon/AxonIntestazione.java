/*
 * Immutable header line, made of a row number, alignment, text style and text, with a copy
 * constructor and a mapping to printer parameters.
 */
package it.brasabex.mobipos.models.axon;

import it.brasabex.library.printerlibrary.WritePrinterParams;

public class AxonIntestazione {

    private final int row, align, textStyle;
    private final String text;

    public AxonIntestazione(int row, int align, int textStyle, String text) {
        this.row = row;
        this.align = align;
        this.textStyle = textStyle;
        this.text = text;
    }

    public AxonIntestazione(AxonIntestazione original) {
        this(original.row, original.align, original.textStyle, original.text);
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is AxonIntestazione; text is compared ignoring case.
     */
    public boolean equals(AxonIntestazione inte) {
        return (inte != null)
                && row == inte.row
                && text.equalsIgnoreCase(inte.text)
                && align == inte.align
                && textStyle == inte.textStyle;
    }

    public int getRow() {
        return row;
    }

    public int getAlign() {
        return align;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public String getText() {
        return text;
    }

    /**
     * textStyle 1 gives bold, 2 underlined, 3 both, and 5 sets only the first constructor
     * argument. align indexes Alignment.values(), so it must lie within that array or the call
     * throws ArrayIndexOutOfBoundsException.
     */
    public WritePrinterParams getParam() {
        boolean bold = (textStyle == 1 || textStyle == 3);
        boolean underlined = (textStyle == 2 || textStyle == 3);
        return new WritePrinterParams(textStyle == 5, bold, underlined, WritePrinterParams.Alignment.values()[align]);
    }

}
