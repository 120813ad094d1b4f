package it.brasabex.mobipos.printers.axon;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.utilslibrary.Utils;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe per la stampa tramite scheda Axon Micrelec
 */
public class SF20Printer extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    @Override
    public AxonMicrelecReplyPacketData stampaDocumento(HeaderDocumento documento, int numCopie) {
        try {
            try {
                instanceAxon();
                instance.checkPrinterStatus();

                // Retry parameters are raised once, before any copy, in proportion to the number
                // of product rows.
                instance.increaseRetryParametersIfBusy(documento.getProdotti().size());

                // Each copy repeats the whole document and ends with its own command, queue stop
                // and status read, so copies are sent as separate jobs.
                for (int i = 0; i < numCopie; i++) {
                    // The header block and its trailing empty line are printed only when a header
                    // exists.
                    if (documento.getIntestazione() != null) {
                        // Blank header rows are skipped. Non-blank rows are printed centred using
                        // the printer's character width.
                        if (!documento.getIntestazione().getRow1().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow1(dimensionChar()), NO_PARAMS_CENTER);
                        if (!documento.getIntestazione().getRow2().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow2(dimensionChar()), NO_PARAMS_CENTER);
                        if (!documento.getIntestazione().getRow3().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow3(dimensionChar()), NO_PARAMS_CENTER);
                        if (!documento.getIntestazione().getRow4().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow4(dimensionChar()), NO_PARAMS_CENTER);
                        if (!documento.getIntestazione().getRow5().trim().isEmpty())
                            instance.printNonFiscalLine(documento.getIntestazione().getRow5(dimensionChar()), NO_PARAMS_CENTER);
                        instance.printNonFiscalEmptyLine();
                    }

                    // The customer block prints only when a customer is set. CF and PIVA lines are
                    // skipped when they are blank.
                    if (documento.getCliente() != null) {
                        instance.printNonFiscalLine(getString(R.string.dear), BOLD_PARAMS);
                        instance.printNonFiscalMultiLine(documento.getCliente().getDescrizione().toUpperCase(), NO_PARAMS);
                        instance.printNonFiscalMultiLine(documento.getCliente().getIndirizzoInfo(true), NO_PARAMS);
                        if (!documento.getCliente().getCf().trim().isEmpty()) {
                            instance.printNonFiscalLine("CF: " + documento.getCliente().getCf().toUpperCase(Locale.getDefault()), NO_PARAMS);
                        }

                        if (!documento.getCliente().getPiva().trim().isEmpty()) {
                            instance.printNonFiscalLine("PIVA: " + documento.getCliente().getPiva(), NO_PARAMS);
                        }
                        // The destination prints only when it exists with a non-zero id, and only
                        // inside the customer block.
                        if (documento.getAccompagnatoriData() != null && documento.getAccompagnatoriData().getDestinazione() != null && documento.getAccompagnatoriData().getDestinazione().getId() != 0) {
                            instance.printNonFiscalLine(getString(R.string.destinazione), BOLD_PARAMS);
                            instance.printNonFiscalMultiLine(documento.getAccompagnatoriData().getDestinazione().toPrint(true), NO_PARAMS);
                        }
                        // The administrative reference is looked up on the customer by
                        // description. It prints only when the lookup finds a match.
                        if (documento.getFtPaData() != null && !StringUtils.isEmpty(documento.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                            RiferimentoAmministrativo riferimentoAmministrativo = documento.getCliente().getRiferimentoAmministrativo(documento.getFtPaData().getRiferimentoAmministrativo().getDescrizione());
                            if (riferimentoAmministrativo != null) {
                                instance.printNonFiscalLine(getString(R.string.rifAmministrativo), NO_PARAMS);
                                instance.printNonFiscalLine(riferimentoAmministrativo.getRiferimento(), BOLD_PARAMS);
                            }
                        }

                        instance.printNonFiscalEmptyLine();
                    }

                    if (documento.getCausale().isStampaSerie()) {
                        final int totale = modelPrinter.getMaxRowSizeLess(20);
                        // The date and number columns use 10 + 1 + 9 = 20 characters, matching the
                        // 20 passed above. For example, a 48-character row leaves 28 for the type.
                        String formatRow2 = "%-" + totale + "s" + "%-10s" + " %-9s";

                        instance.printNonFiscalLine(String.format(formatRow2, getString(R.string.tipo), getString(R.string.data), getString(R.string.num)), NO_PARAMS);
                        // The causale is cut to totale characters so the date and number stay
                        // aligned.
                        instance.printNonFiscalLine(String.format(formatRow2, Utils.substring(documento.getCausale().getDescrizione(), totale), documento.getDataDocumentoPrint(mContext), documento.getSerieDocumento() + "/" + documento.getNumeroDocumento()), BOLD_PARAMS);
                    } else {
                        final int totale = modelPrinter.getMaxRowSizeLess(14);
                        // Without a series, only the 14-character date column follows the type.
                        String formatRow2 = "%-" + totale + "s" + "%-14s";

                        instance.printNonFiscalLine(String.format(formatRow2, getString(R.string.tipo), getString(R.string.data)), NO_PARAMS);
                        instance.printNonFiscalLine(String.format(formatRow2, Utils.substring(documento.getCausale().getDescrizione(), totale), documento.getDataDocumentoPrint(mContext)), BOLD_PARAMS);
                    }

                    if (documento.getPagamento() != null) {
                        instance.printNonFiscalLine(getString(R.string.payment), NO_PARAMS);
                        instance.printNonFiscalLine(documento.getPagamento().getDescrizione(), BOLD_PARAMS);
                    }

                    instance.printNonFiscalBreakLine();

                    if (documento.getCausale().printWithPrezzi()) {
                        // The first three columns take 10 + 3 + 1 + 10 = 24 characters, which
                        // equals the 5 + 10 + 9 passed here. The total column gets what is left
                        // and is right-aligned.
                        final int totale = modelPrinter.getMaxRowSizeLess(5 + 10 + 9);
                        String formatPrezzi = "%-10s" + "%-3s" + " %-10s" + "%" + totale + "s";
                        instance.printNonFiscalLine(String.format("%s", getString(R.string.descrizione)), NO_PARAMS);
                        instance.printNonFiscalLine(String.format(formatPrezzi, getString(R.string.prQta), getString(R.string.scarto30), getString(R.string.price), getString(R.string.total)), NO_PARAMS);
                        instance.printNonFiscalBreakLine();
                        // When there is no listino, unit prices fall back to 2 decimals. Totals
                        // always use the fixed decimalFormat.
                        int decimali = (documento.getListino() != null) ? documento.getListino().getDecimali() : 2;
                        for (ProdottoDoc doc : documento.getProdotti()) {
                            instance.printNonFiscalLine(String.format("%s", doc.getDescrizione()), NO_PARAMS);
                            // Rows of type "D" print only their description, with no quantity or
                            // price line.
                            if (!doc.getTipoRow().equals("D"))
                                instance.printNonFiscalLine(String.format(formatPrezzi, doc.getQtyToPrint(), doc.getUom(), Utils.customDecimalFormat(doc.getPrezzoScontato(), decimali), Utils.decimalFormat(doc.getTotale())), NO_PARAMS);
                        }
                        instance.printNonFiscalBreakLine();
                        instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.totDocumento), Utils.decimalFormat(documento.getTotale())), NO_PARAMS);
                    } else {
                        final int totale = modelPrinter.getMaxRowSizeLess(13);
                        // The quantity, unit and separator take 9 + 3 + 1 = 13 characters,
                        // matching the 13 passed above. The description fills the rest.
                        String formatPrezzi = "%-9s" + "%3s" + " %-" + totale + "s";
                        instance.printNonFiscalLine(String.format(formatPrezzi, getString(R.string.prQta), getString(R.string.scarto30), getString(R.string.descrizione)), NO_PARAMS);
                        instance.printNonFiscalBreakLine();

                        for (ProdottoDoc doc : documento.getProdotti()) {
                            instance.printNonFiscalLine(String.format(formatPrezzi, doc.getQtyToPrint(), doc.getUomPrint(), doc.getDescrizione(totale)), NO_PARAMS);
                            // A description longer than the column gets one continuation row, with
                            // blank quantity and unit cells.
                            if (doc.getDescrizione().length() > totale) {
                                instance.printNonFiscalLine(String.format(formatPrezzi, "", "", doc.getDescrizione(totale + 1, totale)), NO_PARAMS);
                            }
                        }
                    }

                    instance.printNonFiscalBreakLine();

                    instance.printNonFiscalLine(getString(R.string.causaleTrasporto), BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(documento.getCausale().getCausaleMagazzino().getDescrizione(), NO_PARAMS);

                    instance.printNonFiscalLine(getString(R.string.mezzoTrasporto), BOLD_PARAMS);
                    instance.printNonFiscalLine(documento.getAccompagnatoriData().getMezzoTrasporto().getDescrizione(), NO_PARAMS);

                    instance.printNonFiscalLine(getString(R.string.aspettoBeni), BOLD_PARAMS);
                    instance.printNonFiscalLine(documento.getAccompagnatoriData().getAspettoBeni(), NO_PARAMS);

                    instance.printNonFiscalLine(getString(R.string.tipoPorto), BOLD_PARAMS);
                    instance.printNonFiscalLine(documento.getAccompagnatoriData().getTipoPorto(), NO_PARAMS);
                    // The package count is left blank when it is zero or negative.
                    instance.printNonFiscalLine(getString(R.string.colli) + " : " + ((documento.getAccompagnatoriData().getNumColli() > 0) ? documento.getAccompagnatoriData().getNumColli() : ""), NO_PARAMS);

                    instance.printNonFiscalLine(getString(R.string.dataTrasporto), BOLD_PARAMS);
                    // The trim drops the trailing space when no time is set.
                    instance.printNonFiscalLine((documento.getAccompagnatoriData().getDataTrasportoPrint(mContext) + " " + documento.getAccompagnatoriData().getOraAsporto()).trim(), NO_PARAMS);
                    instance.printNonFiscalLine(getString(R.string.vettore), BOLD_PARAMS);
                    // With no carrier, an empty multi-line value is printed under the heading.
                    instance.printNonFiscalMultiLine(documento.getAccompagnatoriData().getVettore() != null ? documento.getAccompagnatoriData().getVettore().getVettoreString() : "", NO_PARAMS);

                    instance.printNonFiscalBreakLine();

                    instance.printNonFiscalLine(getString(R.string.assignRider), NO_PARAMS);
                    // The blank lines leave room for the rider's signature.
                    instance.printNonFiscalEmptyLine(2);

                    instance.printNonFiscalBreakLine();

                    instance.printNonFiscalEmptyLine(1);
                    instance.printNonFiscalLine(getString(R.string.assignRecipient), NO_PARAMS);
                    // The blank lines leave room for the recipient's signature.
                    instance.printNonFiscalEmptyLine(2);

                    instance.printNonFiscalBreakLine();

                    instance.printNonFiscalEmptyLine(1);

                    // The notes section, with its closing break line, appears only for non-empty
                    // notes.
                    if (documento.getNote() != null && !documento.getNote().isEmpty()) {
                        instance.printNonFiscalLine(getString(R.string.note), NO_PARAMS_CENTER);
                        instance.printNonFiscalMultiLine(documento.getNote(), NO_PARAMS);
                        instance.printNonFiscalBreakLine();
                    }

                    instance.writeCommand("m/");
                    instance.stopQueing();
                    instance.getStatusQueing();
                }
                // Success is reported as code 0 with an empty message, and only after every copy
                // has been queued.
                return new AxonMicrelecReplyPacketData(0, "");
            } catch (AxonMicrelecProtocolException ex) {
                // Protocol errors return the device reply unchanged. Any copies already queued are
                // not rolled back.
                return ex.getReplyPacketData();
            } catch (Exception ex) {
                // Every other failure is logged with its stack trace and mapped to a fixed error
                // code with a null message.
                MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA FATT RIEPILOGATIVA AXON HYDRA - " + ex.getMessage() + " - " + Arrays.toString(ex.getStackTrace()));
                return new AxonMicrelecReplyPacketData(-55003, null);
            } finally {
                // The disconnect runs on every exit path, including the early returns from the
                // catch blocks.
                instance.disconnect();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
