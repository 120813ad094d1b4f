package it.brasabex.mobipos.printers.escpos;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TermicPrinter extends AbstractPrinter {

    private final int spaceEnd;
    private final IWriteTermic writeTermic;
    private final SimpleDateFormat formatData;

    /**
     * Throwing wrapper around the two-argument overload. It passes false, so it neither opens nor
     * closes the printer connection, and it turns any non-zero reply into an Exception that
     * carries the reply's message.
     */
    public void stampaRicevutaPos(PaymentPosResult paymentPosResult) throws Exception {
        TermicReplyPacketData replyPacketData = stampaRicevutaPos(paymentPosResult, false);
        if (!replyPacketData.isSuccess())
            throw new Exception(replyPacketData.getErrorMessage());
    }

    @Override
    public TermicReplyPacketData stampaRicevutaPos(PaymentPosResult paymentPosResult, boolean isConnected) {
        TermicReplyPacketData replyPacketData;
        try {
            // The connection is opened only when isConnected is true. The finally block uses the
            // same flag, so a caller passing false must already hold an open connection and stays
            // responsible for closing it.
            if (isConnected && !writeTermic.connection())
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            // Splitting on three newlines drops the two blank lines between pieces. Splitting
            // again on single newlines prints every remaining line centred, so "A\n\n\nB" prints
            // just "A" and "B".
            String[] receiptCopies = paymentPosResult.getRicevuta().split("\\n\\n\\n");
            // The whole receipt is printed once per copy, and each copy gets its own feed and cut.
            // A copy count of zero or less prints nothing but still returns success.
            for (int i = 0; i < paymentPosResult.getCopie(); i++) {
                for (String s : receiptCopies)
                    for (String row : s.split("\\n"))
                        writeTermic.writeText(row, NO_PARAMS_CENTER);
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();
            }
            replyPacketData = new TermicReplyPacketData(0, "");
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            replyPacketData = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            replyPacketData = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            if (isConnected)
                writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public TermicReplyPacketData stampaChiusuraPagamico(double total1, double total2, Cassiere cassiere) {
        TermicReplyPacketData replyPacketData;
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            // Header rows whose trimmed text is blank are skipped, so an empty header row uses no
            // paper. If there is no header record at all, printing starts straight at the title.
            Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 2);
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
            writeTermic.newLine();
            writeTermic.writeText("Chiusura Pagamico", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            writeTermic.writeDividerLine();
            writeTermic.writeText("Totale Contatore 1 : " + Utils.decimalFormat(total1), new WritePrinterParams(false, true));
            writeTermic.writeText("Totale Contatore 2 : " + Utils.decimalFormat(total2), new WritePrinterParams(false, true));
            writeTermic.writeDividerLine();
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.filTermCash));
            // Each id is left-padded with zeros, so shop 7, till 2 and cashier 15 print as
            // "0007-0002-00000015". Ids longer than the width are printed whole, not cut.
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-"
                    + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-"
                    + String.format("%8s", cassiere.getId()).replace(' ', '0'));
            writeTermic.newLine();
            stampaCurrentData(writeTermic, null);
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();
            replyPacketData = new TermicReplyPacketData(0, "");
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            replyPacketData = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            replyPacketData =  new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public TermicReplyPacketData stampaScontrinoCortesia(Venban venban, Cassiere cassiere) {
        TermicReplyPacketData replyPacketData;
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsBy(venban.getId());
            Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 2);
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
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.mcl12), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            writeTermic.newLine();
            // The sale date is read in the international pattern and reprinted with formatData. A
            // date that can't be parsed ends up in the generic catch and yields -2.
            Date data = DateController.getInternationalPatternData().parse(venban.getData());
            writeTermic.writeText(getString(R.string.rifScontrinoFiscal, venban.getNumero(), formatData.format(data)));
            writeTermic.writeDividerLine();
            // Rows are grouped before printing, and pv.isRaggruppaVarianti() decides whether
            // variants are merged into their parent line.
            ArrayList<VenbanRow> rowsStampaGruppi = MobiposController.raggruppaMovimenti(rows, pv.isRaggruppaVarianti(), 2).toValueList();
            for (VenbanRow row : rowsStampaGruppi) {
                // PVP and RE rows are left off the courtesy receipt. Of the rest, only sale rows
                // are printed, each cut to the printer's line width.
                if (row.getTipo().equalsIgnoreCase("PVP") || row.getTipo().equalsIgnoreCase("RE"))
                    continue;
                if (row.isRowVendita()) {
                    writeTermic.writeText(Utils.substring(row.getQtyToPrint() + " x " + row.getDescrizioneProdottoEcr(), dimensionChar()));
                }
            }
            writeTermic.writeDividerLine();
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.filTermCash));
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-"
                    + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-"
                    + String.format("%8s", cassiere.getId()).replace(' ', '0'));
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.greetings), NO_PARAMS_CENTER);
            writeTermic.newLine();
            stampaCurrentData(writeTermic, null);
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();
            replyPacketData = new TermicReplyPacketData(0, "");
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            replyPacketData = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            replyPacketData = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public TermicReplyPacketData printChiusuraPos(ArrayList<ChiusuraPOSResult> results) {
        TermicReplyPacketData replyPacketData;
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            // Each POS closing result is printed as its own receipt, starting with two blank
            // lines. The same triple-newline split as the payment receipt drops the blank
            // separators.
            for (ChiusuraPOSResult result : results) {
                writeTermic.newLine(2);
                String[] receiptCopies = result.getReceipt().split("\\n\\n\\n");
                for (String s : receiptCopies)
                    for (String row : s.split("\\n"))
                        writeTermic.writeText(row, NO_PARAMS_CENTER);
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();
                // Pauses 200 ms after every cut before the next result is sent. The interrupt this
                // can throw is handled by the generic catch like any other failure.
                Thread.sleep(200);
            }
            replyPacketData = new TermicReplyPacketData(0, "");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("PRINT CHIUSURA POS ACTIVITY - PRINT WASTE MOVEMENT - STAMPANTE TERMICA - ERROR " + e.getMessage());
            replyPacketData =  new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public TermicReplyPacketData stampaErrorePos(String log, Cassiere cassiere, double totale) {
        TermicReplyPacketData replyPacketData;
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            writeTermic.newLine(2);
            writeTermic.writeText(getString(R.string.prPosBancario), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            writeTermic.writeText(getString(R.string.prPaymentNotComplete), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            // Splitting on double then single newlines prints each non-blank log line centred to
            // dimensionChar(). Paragraph breaks in the log are not reproduced.
            for (String s : log.split("\\n\\n"))
                for (String row : s.split("\\n"))
                    writeTermic.writeText(Utils.centerString(row, dimensionChar()));
            writeTermic.newLine();
            // The label is padded through allignStart(12) and the amount is right-aligned in 12
            // columns, so totals stay in one column across receipts.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper) + " : ") + String.format("%12s", Utils.decimalFormat(totale)));
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.filTermCash));
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-"
                    + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-"
                    + String.format("%8s", cassiere.getId()).replace(' ', '0'));
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();
            replyPacketData = new TermicReplyPacketData(0, "");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA ERRORE POS - PRINT WASTE MOVEMENT - STAMPANTE TERMICA - ERROR " + e.getMessage());
            replyPacketData =  new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public ReplyPacketData stampaDifferenceFondoCassetto(ArrayList<ItemDenominationStampa> arrayList) {
        //TODO: da implementare
        return new TermicReplyPacketData(0, "");
    }

    @Override
    public ReplyPacketData stampaOperationDrawer(double importo, int causale, TypeOperationStampaDrawer type) {
        //TODO: da implementare
        return new TermicReplyPacketData(0, "");
    }

    @Override
    public ReplyPacketData stampaInventarioDrawer(Cassiere cassiere, ArrayList<ItemDenominationStampa> arrayList, ArrayList<ItemDenominationStampa> arrayList1, ArrayList<ItemDenominationStampa> arrayList2, boolean apertura, double importoMovimenti) {
        //TODO: da implementare
        return new TermicReplyPacketData(0, "");
    }

    public void stampaValoriNutrizionali(ArrayList<VenbanRow> vnbNutrizionali, long numero, String data) {
        try {
            // Because of short-circuit evaluation the printer connection is opened only if at
            // least one row has nutritional values. With an empty list or no values, nothing is
            // printed and nothing is connected.
            if (
                    vnbNutrizionali.stream().anyMatch(row -> row.getValoriNutrizionali() != null && !row.getValoriNutrizionali().isEmpty()) &&
                            writeTermic.connection()
            ) {
                writeTermic.writeDividerLine();
                writeTermic.writeText("VALORI NUTRIZIONALI", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeText("SC. NUM. " + numero + " DEL " + data, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeDividerLine();
                writeTermic.newLine(2);
                for (VenbanRow row : vnbNutrizionali) {
                    // Rows with a null or empty value list are skipped, so only products that
                    // carry data get a block.
                    if (row.getValoriNutrizionali() == null || row.getValoriNutrizionali().isEmpty())
                        continue;
                    String descrizione;
                    // Rows belonging to a menu section (id not 0) are indented with "   * " so
                    // they read as components under their menu line.
                    if (row.getIdSezioneMenu() != 0)
                        descrizione = "   * " + row.getQtyToPrint() + " x " + Utils.fixStringSf20(row.getDescrizioneProdottoEcr());
                    else
                        descrizione = row.getQtyToPrint() + " x " + Utils.fixStringSf20(row.getDescrizioneProdottoEcr());
                    // The description line is cut to a fixed 42 characters, not to
                    // dimensionChar().
                    writeTermic.writeText(Utils.substring(descrizione, 42));
                    for (OrdineValoreNutrizionale valoreNutrizionale : row.getValoriNutrizionali())
                        writeTermic.writeText(String.format("%-23s", valoreNutrizionale.getDescrizione()  + " (" + valoreNutrizionale.getUom() + ")") + " " + String.format("%12s", Utils.fixedCustomDecimalFormat(valoreNutrizionale.getTotale(), valoreNutrizionale.getDecimali())));
                    writeTermic.newLine(2);
                }
                // A five-line feed before the cut is used here in place of spaceEnd.
                writeTermic.newLine(5);
                writeTermic.cutPaper();
            }

        } catch (Exception e) {
            // Failures are only logged. This method returns nothing, so the caller cannot tell
            // whether the nutrition slip was printed.
            DebugLogger.getInstance().writeException(e);
        }
    }

    public TermicReplyPacketData stampaScontrinoFiscale(ItemFiscaleStampa item) {
        // Convenience overload that calls the two-argument version with false.
        return stampaScontrinoFiscale(item, false);
    }
}
