/*
 * Carries one text line and its alignment code for printer output, translated to an Android
 * Gravity value on demand.
 */
package it.brasabex.mobipos.models;

import android.view.Gravity;

import java.io.Serializable;

public class PrinterRowData implements Serializable {
    private final String text;
    private final int align;

    public PrinterRowData(String text, int align) {
        this.text = text;
        this.align = align;
    }

    public String getText() {
        return text;
    }

    public int getAlign() {
        return align;
    }

    /**
     * 1 maps to CENTER, 2 to END, and any other code, including 0, to START.
     */
    public int getGravityByAlign(){

        switch (align) {
            case 1:
                return Gravity.CENTER;
            case 2:
                return Gravity.END;
            default:
                return Gravity.START;
        }

    }
}
