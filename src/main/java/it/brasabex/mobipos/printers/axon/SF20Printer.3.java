package it.brasabex.mobipos.printers.axon;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * This class prints documents on an Axon/Micrelec fiscal printer through IAxonMicrelecProtocol.
 * Invoices are printed as non-fiscal text, not as fiscal receipts.
 */
public class SF20Printer extends AbstractPrinter {
    private final IAxonMicrelecProtocol instance;

    @Override
    public AxonMicrelecReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable itemInvoice, JSONArray venbanIds, Cassiere cassiere) {
        AxonMicrelecReplyPacketData output;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            // Retry limits grow with the number of receipts, because a summary with many receipts
            // stays busy longer on the printer.
            instance.increaseRetryParametersIfBusy(venbanIds.length());
            // Each copy is a full, separate queued job, and the VAT summary is rebuilt from
            // scratch for every copy. Zero copies prints nothing but still returns success.
            for (int i = 1; i <= itemInvoice.getNumeroCopieFattura(); i++) {
                // Every line up to stopQueing is buffered and sent as one job, so a failure
                // anywhere in the loop drops that copy instead of half-printing it.
                instance.startQueuing();
                stampaIntestazione(1, true);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Spett.le", NO_PARAMS);
                instance.printNonFiscalMultiLine(itemInvoice.getClienteFattura().getDescrizione(), NO_PARAMS);
                if (!StringUtils.isEmpty(itemInvoice.getClienteFattura().getIndirizzo()))
                    instance.printNonFiscalMultiLine(itemInvoice.getClienteFattura().getIndirizzo(), NO_PARAMS);
                if (!StringUtils.isEmpty(itemInvoice.getClienteFattura().getCf()))
                    instance.printNonFiscalLine(itemInvoice.getClienteFattura().getCf(), NO_PARAMS);
                if (!StringUtils.isEmpty(itemInvoice.getClienteFattura().getPiva()))
                    instance.printNonFiscalLine(itemInvoice.getClienteFattura().getPiva(), NO_PARAMS);
                if (itemInvoice.getDestinazione() != null && itemInvoice.getDestinazione().getId() != 0) {
                    instance.printNonFiscalLine(getString(R.string.destinazione), BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(itemInvoice.getDestinazione().toPrint(true), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                    instance.printNonFiscalLine(getString(R.string.rifAmministrativo), NO_PARAMS);
                    instance.printNonFiscalLine(itemInvoice.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine();

                instance.printNonFiscalBreakLine();

                if (itemInvoice.isNotaCredito()) {
                    instance.printNonFiscalLine("NOTA DI CREDITO NUM. " + itemInvoice.getNumeroFattura() + "-" + itemInvoice.getSerieFattura() + " DEL " + itemInvoice.getDataFattura().replace("/", "-"), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                } else if (itemInvoice.isProforma()) {
                    instance.printNonFiscalLine("PROFORMA NUM. " + itemInvoice.getNumeroFattura() + "-" + itemInvoice.getSerieFattura() + " DEL " + itemInvoice.getDataFattura().replace("/", "-"), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                } else {
                    instance.printNonFiscalLine("FATTURA NUM. " + itemInvoice.getNumeroFattura() + "-" + itemInvoice.getSerieFattura() + " DEL " + itemInvoice.getDataFattura().replace("/", "-"), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                    // The contract type code is mapped to its position in Fattura.TYPE_CONTRATTO,
                    // and that position picks the localized label from R.array.tipoContratto. The
                    // two arrays must keep the same order.
                    int resultId = Utils.findItem(Fattura.TYPE_CONTRATTO, tipoContratto -> tipoContratto.equalsIgnoreCase(itemInvoice.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                    String contratto = mContext.getResources().getStringArray(R.array.tipoContratto)[resultId];
                    if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getDataContratto())) {
                        contratto += getString(R.string.del) + format.format(parseFormat.parse(itemInvoice.getFtPaData().getRiferimentoContratto().getDataContratto()));
                    }
                    instance.printNonFiscalLine(contratto, NO_PARAMS);
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                    instance.printNonFiscalLine("Indentificativo : " + itemInvoice.getFtPaData().getRiferimentoContratto().getIdentificativoContratto(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                    instance.printNonFiscalLine("Commessa/Convenzione : " + itemInvoice.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getCup())) {
                    instance.printNonFiscalLine("CUP : " + itemInvoice.getFtPaData().getRiferimentoContratto().getCup(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(itemInvoice.getFtPaData().getRiferimentoContratto().getCig())) {
                    instance.printNonFiscalLine("CIG : " + itemInvoice.getFtPaData().getRiferimentoContratto().getCig(), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();

                // Column widths add up to the paper width, 48 characters on 80mm and 32 otherwise.
                // The description is cut to the first column's width so the quantity and total
                // stay aligned.
                String headerFormat = modelPrinter.is80mm() ? "%-30s%8s%10s" : "%-16s%7s%9s";
                int caratteri = modelPrinter.is80mm() ? 30 : 16;
                instance.printNonFiscalLine(String.format(headerFormat, "DESCRIZIONE", "Q.TA", "TOTAL"), NO_PARAMS);
                instance.printNonFiscalBreakLine();

                // taxable amount and VAT summed per VAT rate
                HashMap<Long, ResocontoIva> resocontoIva = new HashMap<>();
                for (int j = 0; j < venbanIds.length(); j++) {
                    // A blank line separates receipts, but none goes before the first one.
                    if (j != 0) instance.printNonFiscalEmptyLine();
                    Venban venbanFatt = dbHandler.getVenbanByIdVenban(venbanIds.getLong(j));

                    instance.printNonFiscalLine("Rif. Sc. num. " + venbanFatt.getNumero() + " del " + (format.format(parseFormat.parse(venbanFatt.getData()))), NO_PARAMS);
                    for (TreeNode movimento : MobiposController.raggruppaMovimenti(dbHandler.getVenbanRowsBy(venbanFatt.getId()), pv.isRaggruppaVarianti(), 2).toTreeList()) {
                        VenbanRow row = (VenbanRow) movimento.getValue();
                        // PVP rows are skipped before the product id is looked up; RE rows and
                        // rows whose product is marked as excluded are skipped after. None of them
                        // are printed or summed into the VAT summary.
                        if (row.getTipo().equalsIgnoreCase("PVP")) continue;
                        long idProdotto = MobiposController.getIdProductByRowOnList(movimento);
                        if (row.getTipo().equalsIgnoreCase("RE") || dbHandler.getEscludiByProductId(idProdotto, 0)) {
                            continue;
                        }

                        instance.printNonFiscalLine(String.format(headerFormat, row.getDescrizioneProdottoEcr(caratteri), row.getQtyToPrint(), row.getTotaleToPrint()), NO_PARAMS);

                        // The first row of a rate opens its entry; later rows with the same rate
                        // add to it. A rate missing from the database leaves its rows out of the
                        // summary while they still appear in the item list above.
                        if (!resocontoIva.containsKey(row.getIdIva())) {
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (aliquotaIva != null) {
                                // Each row total is VAT-inclusive, so the taxable part is
                                // total*100/(rate+100), rounded to 6 decimals. Example: total
                                // 12.20 at rate 22 gives 12.20/122*100 = 10.00 taxable and 2.20
                                // VAT.
                                double imponibileSingle = Precision.round((row.getTotale() / (aliquotaIva.getAliquota() + 100)) * 100, 6, 4);
                                // VAT is taken as the remainder of the rounded taxable amount, so
                                // taxable plus VAT always equals the row total for each row.
                                double ivaSingle = Precision.round(row.getTotale() - imponibileSingle, 6, 4);
                                resocontoIva.put(row.getIdIva(), new ResocontoIva(imponibileSingle, ivaSingle, aliquotaIva.getDescrizione()));
                            }
                        } else {
                            ResocontoIva resoclientGot = resocontoIva.get(row.getIdIva());
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (aliquotaIva != null && resoclientGot != null) {
                                double imponibileSingle = Precision.round((row.getTotale() / (aliquotaIva.getAliquota() + 100)) * 100, 6, 4);
                                double ivaSingle = Precision.round(row.getTotale() - imponibileSingle, 6, 4);
                                resoclientGot.setImponibile(resoclientGot.getImponibile() + imponibileSingle);
                                resoclientGot.setIva(resoclientGot.getIva() + ivaSingle);
                                resocontoIva.put(row.getIdIva(), resoclientGot);
                            }
                        }
                    }
                }
                // The summary table gets its own widths, again 48 or 32 characters in total.
                headerFormat = modelPrinter.is80mm() ? "%-26s%11s%11s" : "%-15s%10s%7s";
                caratteri = modelPrinter.is80mm() ? 26 : 16;
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(headerFormat, "DESCRIZIONE ", "IMPONIBILE", "IVA"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                Iterator<Map.Entry<Long, ResocontoIva>> iterator = resocontoIva.entrySet().iterator();
                double totaleIva = 0;
                double totaleImp = 0;
                while (iterator.hasNext()) {
                    Map.Entry<Long, ResocontoIva> iva = iterator.next();
                    ResocontoIva resoclientGot = iva.getValue();
                    totaleImp += resoclientGot.getImponibile();
                    totaleIva += resoclientGot.getIva();
                    instance.printNonFiscalLine(String.format(headerFormat, resoclientGot.getDescrizioneIva(caratteri), Utils.decimalFormat(resoclientGot.getImponibile()), Utils.decimalFormat(resoclientGot.getIva())), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                if (itemInvoice.isSplitPayment()) {
                    instance.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                    instance.printNonFiscalBreakLine();
                }
                // Taxable total and VAT total are each summed from 6-decimal values and rounded
                // only here, so the invoice total is the rounded sum rather than a sum of rounded
                // lines.
                instance.printNonFiscalLine(String.format("%s %10s", "TOTAL IMPONIBILE: ", Utils.decimalFormat(totaleImp)), NO_PARAMS);
                instance.printNonFiscalLine(String.format("%s %10s", "TOTAL IVA: ", Utils.decimalFormat(Precision.round(totaleIva, 2, 4))), NO_PARAMS);
                // The grand total is printed in bold only when there is no split payment. With
                // split payment the amount due printed below takes that role.
                instance.printNonFiscalLine(String.format("%s %10s", "TOTAL FATTURA EURO: ", Utils.decimalFormat(Precision.round(totaleIva + totaleImp, 2, 4))), false, !itemInvoice.isSplitPayment(), false, false);
                if (itemInvoice.isSplitPayment()) {
                    instance.printNonFiscalBreakLine();
                    // With split payment the client pays the VAT separately, so the amount due is
                    // only the taxable total.
                    instance.printNonFiscalLine(String.format("%s %7s", "STORNO IVA SPLIT PAYMENT:", Utils.decimalFormat(Precision.round(totaleIva, 2, 4))), NO_PARAMS);
                    instance.printNonFiscalLine(String.format("%s %10s", "TOTAL A PAGARE:", Utils.decimalFormat(Precision.round(totaleImp, 2, 4))), D_HEIGHT_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                if (itemInvoice.getPagamentoFTPA() != null) {
                    instance.printNonFiscalLine(String.format("%s", "PAGAMENTO"), NO_PARAMS);
                    instance.printNonFiscalLine(String.format("%-48s", itemInvoice.getPagamentoFTPA().getDescrizione(48)), NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine();
                if (itemInvoice.getNote() != null && !itemInvoice.getNote().isEmpty()) {
                    instance.printNonFiscalLine("Note fattura", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
                    instance.printNonFiscalMultiLine(itemInvoice.getNote(), NO_PARAMS_CENTER);
                    instance.printNonFiscalBreakLine();
                }
                stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere.getId());
                instance.printNonFiscalBreakLine();
                if (itemInvoice.isProforma())
                    instance.printNonFiscalLine("SEGUE FATTURA ELETTRONICA", NO_PARAMS_CENTER);
                else {
                    instance.printNonFiscalMultiLine("COPIA CARTACEA FATT. ELETTRONICA GENERATA IN FORMATO XML  (FPR12) SECONDO DISP. D.L.127 5~8~2015 E SUCCESSIVE MODIFICAZIONI", NO_PARAMS_CENTER);
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalMultiLine("COPIA CARTACEA SENZA VALIDITA' FISCALE", NO_PARAMS_CENTER);
                }
                instance.printNonFiscalBreakLine();
                // This raw command is sent as the last line of the job, before queuing stops.
                instance.writeCommand("m/");
                instance.stopQueing();
                // Reading the queue status after stopping is where a print failure in the job
                // comes up as a protocol exception.
                instance.getStatusQueing();
            }

            // Success is reported as code 0 with an empty message.
            output = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            // A protocol error passes the printer's own reply to the caller unchanged.
            output = e.getReplyPacketData();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA FATT RIEPILOGATIVA AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            // Any other error, such as a date parse or a database failure, is logged and reported
            // as code -55003.
            output = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // The connection is closed on every path, success or failure.
            instance.disconnect();
        }
        return output;
    }

    public void stampaFilialeTermCassiere(long idPv, long idPc, long idCassiere) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        instance.printNonFiscalLine("PV-PC-CASSIERE", NO_PARAMS);
        // Point-of-sale and till ids are zero-padded to 4 digits and the cashier id to 8. Example:
        // 3, 12, 45 print as 0003-0012-00000045. Longer ids are printed in full, not cut.
        instance.printNonFiscalLine(String.format("%4s", idPv).replace(' ', '0') + "-" + String.format("%4s", idPc).replace(' ', '0') + "-" + String.format("%8s", idCassiere).replace(' ', '0'), NO_PARAMS);
    }

    public void stampaFilialeTermCassiere(long idPv, long idPc, long idCassiere, Tavolo tav, Sala sala) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        instance.printNonFiscalLine("PV-PC-CASSIERE-TAVOLO-SALA", NO_PARAMS);
        // Table and room descriptions are cut to 14 characters each so the line stays short.
        instance.printNonFiscalLine(String.format("%4s", idPv).replace(' ', '0') + "-" + String.format("%4s", idPc).replace(' ', '0') + "-" + String.format("%8s", idCassiere).replace(' ', '0') + "-" + Utils.substring(tav.getDescrizionePrint(), 14) + "-" + Utils.substring(sala.getDescrizione(), 14), NO_PARAMS);
    }
}
