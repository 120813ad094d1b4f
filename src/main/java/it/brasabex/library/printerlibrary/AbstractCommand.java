/*
 * Base for printer command builders: subclasses append to the shared builderCommand through
 * chainable print methods, and the caller collects the text with getCommand or getCommandAndReset,
 * which also clears the buffer for the next document. numChar, the line width, defaults to 46. Two
 * static helpers spread discount rows of a basket over the product rows above them, changing those
 * rows in place and removing each discount row once it is applied.
 */
package it.brasabex.library.printerlibrary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public abstract class AbstractCommand {
    protected final StringBuilder builderCommand = new StringBuilder();
    protected final int numChar;


    public AbstractCommand() {
        this(46);
    }

    public AbstractCommand(int numChar) {
        this.numChar = numChar;
    }

    public AbstractCommand resetCommand() {
        builderCommand.setLength(0);
        return this;
    }

    public String getCommand() {
        return builderCommand.toString();
    }

    public String getCommandAndReset() {
        final String command = getCommand();
        builderCommand.setLength(0);

        return command;
    }


    public abstract AbstractCommand startNonFiscalPrint();

    public abstract AbstractCommand finishNonFiscalPrint();

    public abstract AbstractCommand printBarcode(String barcode);

    public abstract AbstractCommand printBreakLine();

    public abstract AbstractCommand printNewLine();

    public abstract AbstractCommand printNewLine(int num);


    public abstract AbstractCommand printNonFiscalLine(String text, WritePrinterParams params);
    public abstract AbstractCommand printNonFiscalMultiLine(String text, WritePrinterParams params);


    /**
     * Recursive form: finds the first discount row, sums the totals of the non-zero-quantity rows
     * above it, gives each of them a share, removes the discount row and calls itself until no
     * discount row is left. Rows of 60 and 40 with quantity 1 and a discount of 10 without
     * isRowMag get -6 and -4.
     */
    public static <T extends IVenRow> boolean updatePrezzoScontatoResoOld(final ArrayList<T> cestino) {
        final ArrayList<T> tempList = new ArrayList<>();
        double totale = 0.0D;
        T sconto = null;

        for (T cestinoRow : cestino) {
            if (cestinoRow.isRowSconto()) {
                sconto = cestinoRow;
                break;
            }

            if (cestinoRow.getQty() == 0)
                continue;

            totale += cestinoRow.getTotale();
            tempList.add(cestinoRow);
        }

        if (sconto == null)
            return false;

        final boolean isRowMag = sconto.isRowMag();

        for (T cestinoRow : tempList) {
            final double percAppRow = (cestinoRow.getTotale() / totale / cestinoRow.getQty());
            // A magazine discount row adds a positive amount and any other discount a negative
            // amount, both in proportion to the row's share.
            cestinoRow.removeScontoFromRow(Math.abs(percAppRow * sconto.getTotale()) * (isRowMag ? 1 : -1));
        }

        cestino.remove(sconto);

        return updatePrezzoScontatoResoOld(cestino);
    }

    /**
     * Iterative form of the same spread in BigDecimal, returning true when at least one discount
     * row was handled. Each pass takes the first discount row and only the non-zero-quantity rows
     * above it, so a later discount is spread over totals already changed by earlier ones; every
     * pass removes one discount row, so the loop ends.
     */
    public static <T extends IVenRow> boolean updatePrezzoScontatoReso(final ArrayList<T> cestino) {
        boolean hasProcess = false;
        while (true) {
            final ArrayList<T> tempList = new ArrayList<>();
            BigDecimal totale = BigDecimal.ZERO;
            T sconto = null;

            for (T cestinoRow : cestino) {
                if (cestinoRow.isRowSconto()) {
                    sconto = cestinoRow;
                    break;
                }

                if (cestinoRow.getQty() == 0)
                    continue;

                totale = totale.add(BigDecimal.valueOf(cestinoRow.getTotale()).abs());
                tempList.add(cestinoRow);
            }

            if (sconto == null)
                return hasProcess;

            // With no product row above it the discount is dropped unused; when those rows add up
            // to zero, the whole discount, rounded to 2 decimals, goes onto the last of them.
            if (tempList.isEmpty())
                cestino.remove(sconto);
            else if (totale.compareTo(BigDecimal.ZERO) == 0) {
                tempList.get(tempList.size() - 1).removeScontoFromRow(BigDecimal.valueOf(sconto.getTotale()).setScale(2, RoundingMode.HALF_UP).doubleValue());

                cestino.remove(sconto);
            } else {
                BigDecimal scontoRow = BigDecimal.valueOf(sconto.getTotale()).abs();
                if (!sconto.isRowMag())
                    scontoRow = scontoRow.negate();

                BigDecimal tot = BigDecimal.ZERO;
                for (int i = 0; i < tempList.size(); i++) {
                    final T product = tempList.get(i);

                    // Each share is the discount times the row's absolute total over the sum,
                    // rounded half-up to 2 decimals on its own, so the shares can miss the
                    // discount by cents: three rows of 10 with a discount of 10 get -3.33 each.
                    final BigDecimal percAppRow = scontoRow.multiply(BigDecimal.valueOf(product.getTotale()).abs()).divide(totale, 2, RoundingMode.HALF_UP);
                    tot = tot.add(percAppRow);

                    product.removeScontoFromRow(percAppRow.doubleValue());
                }

                cestino.remove(sconto);
            }

            hasProcess = true;
        }
    }
}
