package it.brasabex.mobipos.printers.escpos;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemResocontoUm;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoRow;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cameriere;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TermicPrinter extends AbstractPrinter {
    private final SimpleDateFormat formatOre;
    private final IWriteTermic writeTermic;
    private final int spaceEnd;

    /**
     * Stampa contabile termica
     *
     * @param headers lista header movimento di scarto
     * @param cassiere cassiere che ha generato il movimento
     * @param filterItemMovimentiScarto filtro effettuato
     * @return risposta della stampa
     */
    @Override
    public TermicReplyPacketData printReportScartiInPeriod(ArrayList<HeaderScarto> headers, Cassiere cassiere, FilterItemMovimentiScarto filterItemMovimentiScarto) {
        try {
            if (writeTermic.connection()) {
                writeTermic.newLine(2);
                // Dates are compared as strings; an equal start and end prints a single-day title,
                // otherwise a "from ... to ..." line.
                if (filterItemMovimentiScarto.getDal().equalsIgnoreCase(filterItemMovimentiScarto.getAl()))
                    writeTermic.writeText(getString(R.string.scarto23) + getString(R.string.delUPP) + DateController.getInstance(mContext).toCurrentPatternData(filterItemMovimentiScarto.getDal()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                else {
                    writeTermic.writeText(getString(R.string.scarto23), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                    writeTermic.writeText(getString(R.string.dal) + " " + DateController.getInstance(mContext).toCurrentPatternData(filterItemMovimentiScarto.getDal()) + " " + getString(R.string.al) + " " + DateController.getInstance(mContext).toCurrentPatternData(filterItemMovimentiScarto.getAl()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                }
                writeTermic.newLine(2);
                for (HeaderScarto header : headers) {
                    writeTermic.writeText(getString(R.string.scarto24) + " : " + String.valueOf(header.getId()));
                    // The stored date must follow DateController's international pattern; a parse
                    // failure aborts the whole print through the catch below.
                    writeTermic.writeText(getString(R.string.scarto25) + " : " + formatOre.format(DateController.getInternationalPattern().parse(header.getData())));
                    writeTermic.writeText(getString(R.string.casher) + " : " + header.getNominativoCassiere());
                    writeTermic.writeText(getString(R.string.scarto27) + " : " + pv.getDescrizione());
                    writeTermic.writeText(getString(R.string.scarto28) + " : " + pc.getDescrizione());
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(String.format(allignStart(20), getString(R.string.scarto29)) + String.format("%-4s", getString(R.string.scarto30)) + String.format("%7s", getString(R.string.prQta)) + String.format("%9s", getString(R.string.totalUpper)));
                    writeTermic.writeDividerLine();
                    // totals grouped by unit of measure
                    HashMap<String, ItemResocontoUm> resocontoUmHashMap = new HashMap<>();
                    for (ScartoRow row : header.getRigheScarto()) {
                        // Each row is 20 + 4 + 7 + 9 = 40 columns, matching the header above. Rows
                        // of type "MR" (any case) get a "* " prefix, and the description is cut to
                        // countSub(20) characters so the prefix never pushes the unit column
                        // right.
                        writeTermic.writeText(String.format(allignStart(20), Utils.substring((row.getTipo().equalsIgnoreCase("MR") ? "* " : "") + row.getDescrizioneProdotto(), countSub(20))) +
                                String.format("%-4s", row.getUom()) +
                                Utils.replaceChar(String.format("%7s", Precision.round(row.getQty(), 3, 4)), ".", DigitUtils.getDecimalSeparator()) + String.format("%9s", Utils.decimalFormat(Precision.round(row.getTotale(), 2, 4))));
                        // The unit map is rebuilt for each header, so per-unit totals are per
                        // movement, not summed across the whole period. A new ItemResocontoUm
                        // replaces the entry instead of mutating it; a null unit is a valid
                        // HashMap key and forms its own group.
                        if (!resocontoUmHashMap.containsKey(row.getUom()) || resocontoUmHashMap.get(row.getUom()) == null)
                            resocontoUmHashMap.put(row.getUom(), new ItemResocontoUm(row.getQty(), row.getTotale()));
                        else
                            resocontoUmHashMap.put(row.getUom(), new ItemResocontoUm(resocontoUmHashMap.get(row.getUom()).getQty() + row.getQty(), resocontoUmHashMap.get(row.getUom()).getTotale() + row.getTotale()));
                    }
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(String.format(allignStart(16), getString(R.string.scarto32)) + String.format("%7s", getString(R.string.prQta)) + String.format("%9s", getString(R.string.totalUpper)));
                    writeTermic.writeDividerLine();
                    // HashMap iteration order is unspecified, so the order of unit lines can
                    // differ between prints of the same data.
                    for (Map.Entry<String, ItemResocontoUm> entry : resocontoUmHashMap.entrySet()) {
                        // The totals column here is printed straight from Precision.round without
                        // Utils.decimalFormat, unlike the single-movement report, so its number
                        // formatting can differ.
                        writeTermic.writeText(String.format(allignStart(16), entry.getKey()) +
                                Utils.replaceChar(String.format("%7s", Precision.round(entry.getValue().getQty(), 3, 4)), ".", DigitUtils.getDecimalSeparator()) + String.format("%9s", Precision.round(entry.getValue().getTotale(), 2, 4)));
                    }
                    writeTermic.writeDividerLine();
                    writeTermic.newLine();
                }
                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.filTermCash));
                // Footer code: store, till and cashier ids left-padded with zeros to 4, 4 and 8
                // digits, e.g. store 7, till 12, cashier 35 prints "0007-0012-00000035". Ids
                // longer than the width are printed whole, widening the line.
                writeTermic.writeText(String.format("%4s", pv.getId()).replace(' ', '0') + "-" + String.format("%4s", pc.getId()).replace(' ', '0') + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0'));
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();
                return new TermicReplyPacketData(0, "");
            }
            // A failed connection and any exception in this report both return -3 with the same
            // message, so callers cannot tell them apart.
            return new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MOVIMENTI SCARTO ACTIVITY - PRINT WASTE MOVEMENT - STAMPANTE TERMICA - ERROR " + e.getMessage());
            return new TermicReplyPacketData(-3, getString(R.string.p_08));
        } finally {
            // Runs on every path, including the early return when no connection was made.
            writeTermic.disableConnection();
        }
    }

    /**
     * Stampa del movimento di scarto termico
     *
     * @param header  header dello scarto
     * @param cassiere cassiere che ha generato lo scarto
     */
    @Override
    public TermicReplyPacketData printReportScarto(HeaderScarto header, Cassiere cassiere) {
        try {
            if (writeTermic.connection()) {
                writeTermic.newLine(2);
                writeTermic.writeText(getString(R.string.scarto23), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine(2);
                // An id of 0 marks a movement not yet saved, so the next id from the database is
                // printed as a preview; the stored id may still differ if another movement is
                // saved first.
                writeTermic.writeText(getString(R.string.scarto24) + " : " + (header.getId() == 0 ? dbHandler.getNextIdScarto() : header.getId()));
                writeTermic.writeText(getString(R.string.scarto25) + " : " + formatOre.format(DateController.getInternationalPattern().parse(header.getData())));
                writeTermic.writeText(getString(R.string.casher) + " : " + header.getNominativoCassiere());
                writeTermic.writeText(getString(R.string.scarto27) + " : " + pv.getDescrizione());
                writeTermic.writeText(getString(R.string.scarto28) + " : " + pc.getDescrizione());
                writeTermic.newLine();
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(20), getString(R.string.scarto29)) + String.format("%-4s", getString(R.string.scarto30)) + String.format("%7s", getString(R.string.prQta)) + String.format("%9s", getString(R.string.totalUpper)));
                writeTermic.writeDividerLine();
                // totals grouped by unit of measure
                HashMap<String, ItemResocontoUm> resocontoUmHashMap = new HashMap<>();
                for (ScartoRow row : header.getRigheScarto()) {
                    writeTermic.writeText(String.format(allignStart(20), Utils.substring((row.getTipo().equalsIgnoreCase("MR") ? "* " : "") + row.getDescrizioneProdotto(), countSub(20))) +
                            String.format("%-4s", row.getUom()) +
                            Utils.replaceChar(String.format("%7s", Precision.round(row.getQty(), 3, 4)), ".", DigitUtils.getDecimalSeparator()) + String.format("%9s", Utils.decimalFormat(Precision.round(row.getTotale(), 2, 4))));
                    if (!resocontoUmHashMap.containsKey(row.getUom()) || resocontoUmHashMap.get(row.getUom()) == null)
                        resocontoUmHashMap.put(row.getUom(), new ItemResocontoUm(row.getQty(), row.getTotale()));
                    else
                        resocontoUmHashMap.put(row.getUom(), new ItemResocontoUm(resocontoUmHashMap.get(row.getUom()).getQty() + row.getQty(), resocontoUmHashMap.get(row.getUom()).getTotale() + row.getTotale()));
                }
                writeTermic.newLine();
                writeTermic.writeDividerLine();
                // This summary header uses R.string.total while the period report uses totalUpper.
                writeTermic.writeText(String.format(allignStart(16), getString(R.string.scarto32)) + String.format("%7s", getString(R.string.prQta)) + String.format("%9s", getString(R.string.total)));
                writeTermic.writeDividerLine();
                for (Map.Entry<String, ItemResocontoUm> entry : resocontoUmHashMap.entrySet()) {
                    writeTermic.writeText(String.format(allignStart(16), entry.getKey()) +
                            Utils.replaceChar(String.format("%7s", Precision.round(entry.getValue().getQty(), 3, 4)), ".", DigitUtils.getDecimalSeparator()) + String.format("%9s", Utils.decimalFormat(Precision.round(entry.getValue().getTotale(), 2, 4))));
                }
                writeTermic.writeDividerLine();
                writeTermic.newLine(1);
                writeTermic.writeText(getString(R.string.filTermCash));
                writeTermic.writeText(String.format("%4s", pv.getId()).replace(' ', '0') + "-" + String.format("%4s", pc.getId()).replace(' ', '0') + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0'));
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();
                return new TermicReplyPacketData(0, "");
            }
            return new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MOVIMENTI SCARTO - PRINT WASTE MOVEMENT - STAMPANTE TERMICA - ERROR " + e.getMessage());
            // Unlike the period report, an exception here returns -2 with the exception message,
            // keeping it separate from the -3 connection failure.
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }

    /**
     * Prints a waiter's message: optional receipt header, waiter name, optional room and table,
     * the message, an optional image, then the current date. Returns 0 on success, -3 when the
     * printer can't be reached or I/O fails, -2 on any other error.
     */
    public TermicReplyPacketData stampaMessaggio(String message, Tavolo tavolo, Sala sala, Cameriere cameriere, byte[] bytes) {
        try {
            if (!writeTermic.connection()) {
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            } else {
                // Header rows come from the till's header record; blank rows are skipped, so a
                // missing header prints nothing here.
                final Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 0);
                if (intestazione != null) {
                    if (!intestazione.getRow1().trim().isEmpty())
                        writeTermic.writeText(intestazione.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                    if (!intestazione.getRow2().trim().isEmpty())
                        writeTermic.writeText(intestazione.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                    if (!intestazione.getRow3().trim().isEmpty())
                        writeTermic.writeText(intestazione.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                    if (!intestazione.getRow4().trim().isEmpty())
                        writeTermic.writeText(intestazione.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                    if (!intestazione.getRow5().trim().isEmpty())
                        writeTermic.writeText(intestazione.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                }

                writeTermic.newLine(2);
                writeTermic.writeText(getString(R.string.prMessageCameriere), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                // cameriere must not be null; a null here ends up in the generic -2 branch.
                writeTermic.writeText(cameriere.getNominativo(), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine();

                // The room/table block is printed only when at least one is given; a missing one
                // prints as an empty line.
                if (sala != null || tavolo != null) {
                    writeTermic.writeDividerLine();
                    writeTermic.newLine();
                    writeTermic.writeText(sala != null ? "Sala : " + sala.getDescrizione() + " " : "", new WritePrinterParams());
                    writeTermic.writeText(tavolo != null ? "Tavolo : " + tavolo.getDescrizionePrint() : "", new WritePrinterParams());
                    writeTermic.newLine();
                }

                writeTermic.writeDividerLine();
                writeTermic.writeText(message, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeDividerLine();

                // The image block is optional; null bytes skip it entirely together with its
                // divider.
                if (bytes != null) {
                    writeTermic.newLine();
                    writeTermic.stampaImage(bytes);
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                }

                writeTermic.newLine(2);
                this.stampaCurrentData(writeTermic, null);
                // spaceEnd blank lines feed the paper past the cutter before cutting, so the last
                // printed lines are not sliced.
                writeTermic.newLine(spaceEnd);

                writeTermic.cutPaper();
                return new TermicReplyPacketData(0, "");
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }

}
