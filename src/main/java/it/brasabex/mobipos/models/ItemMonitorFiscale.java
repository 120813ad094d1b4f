/*
 * Turns two text lines into fixed-width display lines: each is cut by Utils.substring to the
 * printer's display size and padded on the right with spaces to that width.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.utilslibrary.Utils;

public class ItemMonitorFiscale {
    private final String lineOne;
    private final String lineTwo;

    public ItemMonitorFiscale(ModelPrinter modelPrinter, String lineOne, String lineTwo) {
        // For a display size of 16 the format is "%-16s", so "Caffe" becomes "Caffe" followed by
        // 11 spaces.
        this.lineOne = String.format("%-" + modelPrinter.displaySize() + "s", Utils.substring(lineOne, modelPrinter.displaySize()));
        this.lineTwo = String.format("%-" + modelPrinter.displaySize() + "s", Utils.substring(lineTwo, modelPrinter.displaySize()));
    }

    public String getLineOne() {
        return lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

    public String getLineOneDiplayFiscal() {
        // Works on the line already padded to the display size, passing it through
        // Utils.fixStringSf20 and Utils.substring, then pads to 20 characters.
        return String.format("%-20s", Utils.substring(Utils.fixStringSf20(lineOne), 20));
    }

    public String getLineTwoDiplayFiscal() {
        return String.format("%-20s", Utils.substring(Utils.fixStringSf20(lineTwo), 20));
    }
}
