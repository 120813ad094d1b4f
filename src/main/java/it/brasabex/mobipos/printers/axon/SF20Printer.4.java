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
import it.brasabex.mobipos.models.epayment.ElectronicPaymentItem;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Printer driven through the Axon protocol.
 *
 * <p>Print jobs use the protocol's queued mode: commands sent between
 * {@code startQueuing()} and {@code stopQueing()} are collected and the
 * queue status is read with {@code getStatusQueing()}.</p>
 */
public class SF20Printer extends AbstractPrinter {

    /** Instance of the low-level Axon protocol wrapper (type {@code IAxonMicrelecProtocol}). */
    private final IAxonMicrelecProtocol instance;

    /**
     * Prints the invoice {@code it} for the sale {@code venban}, repeating it
     * {@code it.getNumeroCopieFattura()} times.
     *
     * <p>After the copies are printed, the receipts of the paid electronic
     * payments are printed when the electronic payment module is active and a
     * POS is configured.</p>
     *
     * <p>An {@link AxonMicrelecProtocolException} returns its own reply packet;
     * any other exception is logged and returns error code -55003. The
     * connection is always closed at the end.</p>
     *
     * @param it       the invoice to print
     * @param venban   the sale the invoice refers to
     * @param cassiere the cashier issuing the operation
     * @return the reply packet: code 0 on success, a negative error code on failure
     */
    @Override
    public AxonMicrelecReplyPacketData stampaFattura(ItemInvoicePrintable it, Venban venban, Cassiere cassiere) {
        AxonMicrelecReplyPacketData response;
        try {
            instanceAxon();
            TreeNode tnmovimenti = MobiposController.raggruppaMovimenti(
                    dbHandler.getVenbanRowsBy(venban.getId()),
                    pv.isRaggruppaVarianti(),
                    2);
            instance.checkPrinterStatus();
            // The retry budget grows with the job size, rows times copies. For example, 10 grouped
            // rows and 2 copies give 20. The total is fixed here, before any copy is sent.
            instance.increaseRetryParametersIfBusy(tnmovimenti.getSize() * it.getNumeroCopieFattura());
            // Copies are counted from 1. With zero copies no invoice is printed, but the POS
            // receipts below still run and the call still returns code 0.
            for (int z = 1; z <= it.getNumeroCopieFattura(); z++) {
                // --- Start of queued print session ---
                instance.startQueuing();
                // --- Header ---
                stampaIntestazione(1, true);
                instance.printNonFiscalEmptyLine();
                // Only copy 1 carries the customer label. Later copies differ from it only by this
                // line.
                if (z == 1) {
                    // "COPIA CLIENTE" is printed centered only on the first copy.
                    instance.printNonFiscalLine("COPIA CLIENTE", NO_PARAMS_CENTER);
                }
                instance.printNonFiscalEmptyLine();
                // --- Buyer data ---
                // Name and address, then tax codes and the optional delivery
                // destination when present.
                instance.printNonFiscalMultiLine(it.getClienteFattura().getDescrizione(), NO_PARAMS);
                instance.printNonFiscalMultiLine(it.getClienteFattura().getIndirizzo(), NO_PARAMS);
                if (!StringUtils.isEmpty(it.getClienteFattura().getCf())) {
                    instance.printNonFiscalLine(it.getClienteFattura().getCf(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getClienteFattura().getPiva())) {
                    instance.printNonFiscalLine(it.getClienteFattura().getPiva(), NO_PARAMS);
                }
                // Delivery destination block, printed only when a destination is associated.
                if (it.getDestinazione() != null && it.getDestinazione().getId() != 0) {
                    instance.printNonFiscalLine(getString(R.string.destinazione), BOLD_PARAMS);
                    instance.printNonFiscalMultiLine(it.getDestinazione().toPrint(true), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                    instance.printNonFiscalLine(getString(R.string.rifAmministrativo), NO_PARAMS);
                    instance.printNonFiscalLine(it.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                }
                // Two blank lines between the buyer block and the document label.
                instance.printNonFiscalEmptyLine(2);
                // --- Document type label ---
                // Credit note, proforma or standard invoice.
                String label = "FATTURA";
                if (it.isNotaCredito()) {
                    label = "NOTA DI CREDITO";
                } else if (it.isProforma()) {
                    label = "PROFORMA";
                }
                instance.printNonFiscalLine(
                        label + " NUM. " + it.getNumeroFattura() + "-" + it.getSerieFattura() +
                                " DEL " + it.getDataFattura().replace("/", "-"),
                        NO_PARAMS_CENTER);
                // --- Contract reference block ---
                // Contract type (with its date, if any), identifier,
                // commessa/convenzione code, CUP and CIG: each field is
                // printed only if specified.
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                    // findItem() returns the index of the matching element of
                    // TYPE_CONTRATTO, used to pick the description from the
                    // tipoContratto array in resources.
                    int itemTipoContratto = Utils.findItem(Fattura.TYPE_CONTRATTO,
                            x -> x.equalsIgnoreCase(it.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                    // The index from findItem picks the entry from the resource array.
                    // TYPE_CONTRATTO and the tipoContratto array must stay in the same order.
                    String tipoContrattoTemp = mContext.getResources().getStringArray(R.array.tipoContratto)[itemTipoContratto];
                    if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getDataContratto())) {
                        // The contract date is appended after the "del" label.
                        tipoContrattoTemp += getString(R.string.del) +
                                format.format(parseFormat.parse(it.getFtPaData().getRiferimentoContratto().getDataContratto()));
                    }
                    instance.printNonFiscalLine(tipoContrattoTemp, NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                    instance.printNonFiscalLine(getString(R.string.identificativo) + " : " + it.getFtPaData().getRiferimentoContratto().getIdentificativoContratto(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                    instance.printNonFiscalLine("Commessa/Convenzione : " + it.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getCup())) {
                    instance.printNonFiscalLine("CUP : " + it.getFtPaData().getRiferimentoContratto().getCup(), NO_PARAMS);
                }
                if (!StringUtils.isEmpty(it.getFtPaData().getRiferimentoContratto().getCig())) {
                    instance.printNonFiscalLine("CIG : " + it.getFtPaData().getRiferimentoContratto().getCig(), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                // --- Items table ---
                // Column layout and description width depend on the paper
                // width; VAT totals are collected in `vat`, keyed by VAT id.
                String stringForm = modelPrinter.is80mm() ? "%6s %-29s%8s%4s" : "%5s %-16s%7s%3s";
                // The description width matches the %-29s or %-16s column above, so descriptions
                // are cut to fit the table.
                int logNum = modelPrinter.is80mm() ? 29 : 16;
                instance.printNonFiscalLine(String.format(stringForm, "Q.TA", "DESCRIZIONE", "TOTAL", "CI"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                Map<Integer, ResocontoIva> vat = new HashMap<>();
                // Reference to the original receipt, only on non-direct invoices.
                if (!it.isDiretta()) {
                    // A receipt date that cannot be parsed throws here. That ends up in the
                    // generic handler and returns -55003.
                    instance.printNonFiscalLine("Rif. Sc. num. " + venban.getNumero() + " del " + format.format(parseFormat.parse(venban.getData())), NO_PARAMS);
                }
                // Iterate over the flattened tnmovimenti tree, skipping PVP and RE
                // rows and products excluded from printing.
                for (TreeNode tree : (ArrayList<TreeNode>) tnmovimenti.toTreeList()) {
                    VenbanRow wmov = (VenbanRow) tree.getValue();
                    if (wmov.getTipo().equalsIgnoreCase("PVP")) {
                        continue;
                    }
                    long idProductByRowOnList = MobiposController.getIdProductByRowOnList(tree);
                    // RE rows and excluded products are neither printed nor counted in the VAT
                    // summary. PVP rows were already skipped above.
                    if (!wmov.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiByProductId(idProductByRowOnList, 0)) {
                        // Discount rows (SC, SCF, SCC) print an empty quantity column. Their total
                        // still goes into the VAT summary.
                        if (wmov.getTipo().equalsIgnoreCase("SC") || wmov.getTipo().equalsIgnoreCase("SCF") || wmov.getTipo().equalsIgnoreCase("SCC")) {
                            instance.printNonFiscalLine(String.format(stringForm, "",
                                    wmov.getDescrizioneProdottoEcr(logNum), Utils.decimalFormat(wmov.getTotale()), wmov.getIdIva()), NO_PARAMS);
                        } else {
                            instance.printNonFiscalLine(String.format(stringForm, wmov.getQtyToPrint(),
                                    wmov.getDescrizioneProdottoEcr(logNum), Utils.decimalFormat(wmov.getTotale()), wmov.getIdIva()), NO_PARAMS);
                            // The discount line shows qty times the unit discount, rounded half up
                            // to 2 decimals. For example, qty 2 with price 5.00 and discounted
                            // price 4.50 prints -1.00, right-aligned in 14 columns.
                            if (wmov.getPrezzo() != wmov.getPrezzoScontato()) {
                                instance.printNonFiscalLine(String.format("%14s", "-" + Utils.decimalFormat(Precision.round(wmov.getQty() * (wmov.getPrezzo() - wmov.getPrezzoScontato()), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                            }
                        }
                        // VAT summary: taxable = total / (100 + rate) * 100, tax = total - taxable.
                        AliquotaIva codiceIva;
                        // Each VAT id gets one entry. The first row creates it and later rows with
                        // the same id add to it. Rows whose VAT id is not found add nothing,
                        // although the row itself is already printed.
                        if (!vat.containsKey(wmov.getIdIva())) {
                            codiceIva = dbHandler.getAliquotaIvaById(wmov.getIdIva());
                            if (codiceIva != null) {
                                // The taxable part is taken out of the gross total: total / (rate
                                // + 100) * 100. For example, a total of 122.00 at 22 gives 100.00
                                // taxable and 22.00 VAT. Values are kept to 6 decimals so the sum
                                // over many rows drifts less. Rounding to 2 decimals happens only
                                // when printing.
                                double imponibile = Precision.round((wmov.getTotale() / (codiceIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Precision.round(wmov.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                vat.put(wmov.getIdIva(), new ResocontoIva(imponibile, iva, codiceIva.getDescrizione()));
                            }
                        } else {
                            ResocontoIva rIva = vat.get(wmov.getIdIva());
                            // The rate is read again for every row that has an already seen VAT
                            // id.
                            codiceIva = dbHandler.getAliquotaIvaById(wmov.getIdIva());
                            if (codiceIva != null && rIva != null) {
                                double imponibile = Precision.round((wmov.getTotale() / (codiceIva.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Precision.round(wmov.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                rIva.setImponibile(rIva.getImponibile() + imponibile);
                                rIva.setIva(rIva.getIva() + iva);
                                vat.put(wmov.getIdIva(), rIva);
                            }
                        }
                    }
                }
                // Tips and advances are stored as VenbanExtraPrint records, not
                // as VenbanRow, so they are read with dedicated queries.
                ArrayList<VenbanExtraPrint> extraMance = dbHandler.getExtraManceByVenbanId(venban.getId());
                // A tip line is always printed with quantity 1. If its VAT rate is missing, the
                // line still prints but adds nothing to the VAT summary.
                for (VenbanExtraPrint extraPrint : extraMance) {
                    AliquotaIva iv = dbHandler.getAliquotaIvaById(extraPrint.getIdIva());
                    instance.printNonFiscalLine(String.format(stringForm, "1",
                            getString(R.string.mancia),
                            Utils.decimalFormat(extraPrint.getTotale()),
                            extraPrint.getIdIva()), NO_PARAMS);
                    if (iv != null) {
                        if (!vat.containsKey(iv.getId())) {
                            double imponibile = Precision.round((extraPrint.getTotale() / (iv.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                            double ivamm = Precision.round(extraPrint.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                            vat.put(extraPrint.getIdIva(), new ResocontoIva(imponibile, ivamm, iv.getDescrizione()));
                        } else {
                            ResocontoIva rIva = vat.get(extraPrint.getIdIva());
                            if (rIva != null) {
                                double imponibile = Precision.round((extraPrint.getTotale() / (iv.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double ivamm = Precision.round(extraPrint.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                rIva.setImponibile(rIva.getImponibile() + imponibile);
                                rIva.setIva(rIva.getIva() + ivamm);
                                vat.put(extraPrint.getIdIva(), rIva);
                            }
                        }
                    }
                }
                // Advances ("acconto") are printed with an empty quantity field.
                ArrayList<VenbanExtraPrint> accontoExtra = dbHandler.getExtraAccontoByVenbanId(venban.getId());
                // An advance with an unknown VAT id is skipped entirely, both its line and its
                // VAT. This differs from tips, which print anyway.
                for (VenbanExtraPrint extraAcconto : accontoExtra) {
                    AliquotaIva iv = dbHandler.getAliquotaIvaById(extraAcconto.getIdIva());
                    if (iv != null) {
                        instance.printNonFiscalLine(String.format(stringForm, "", getString(R.string.acconto),
                                Utils.decimalFormat(extraAcconto.getTotale()),
                                iv.getId()), NO_PARAMS);
                        if (!vat.containsKey(iv.getId())) {
                            double imponibile = Precision.round((extraAcconto.getTotale() / (iv.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                            double ivamm = Precision.round(extraAcconto.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                            vat.put(extraAcconto.getIdIva(), new ResocontoIva(imponibile, ivamm, iv.getDescrizione()));
                        } else {
                            ResocontoIva rIva = vat.get(extraAcconto.getIdIva());
                            if (rIva != null) {
                                double imponibile = Precision.round((extraAcconto.getTotale() / (iv.getAliquota() + 100)) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double ivamm = Precision.round(extraAcconto.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                rIva.setImponibile(rIva.getImponibile() + imponibile);
                                rIva.setIva(rIva.getIva() + ivamm);
                                vat.put(extraAcconto.getIdIva(), rIva);
                            }
                        }
                    }
                }
                // --- VAT breakdown block ---
                // One row per VAT rate from the `vat` map, accumulating the
                // total taxable amount and total VAT for the footer totals.
                instance.printNonFiscalBreakLine();
                // The VAT table uses its own column layout. stringForm and logNum are reassigned,
                // so any item lines added after this point would use the wrong widths.
                stringForm = modelPrinter.is80mm() ? "%4s %-24s%10s%9s" : "%3s %-16s%7s%5s";
                logNum = modelPrinter.is80mm() ? 24 : 16;
                instance.printNonFiscalLine(String.format(stringForm, "CI", "DESCRIZIONE", "IMPONIBILE", "IVA"), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                double tImponibile = 0, tIva = 0;
                // HashMap iteration order is not defined, so the order of the VAT rows is not
                // guaranteed. The totals are unaffected.
                for (Map.Entry<Integer, ResocontoIva> entry : vat.entrySet()) {
                    ResocontoIva ri = entry.getValue();
                    // The taxable amount is added unrounded. VAT is added unrounded too and
                    // rounded only at the footer.
                    tImponibile += ri.getImponibile();
                    tIva += ri.getIva();
                    instance.printNonFiscalLine(String.format(stringForm,
                            entry.getKey(), ri.getDescrizioneIva(logNum),
                            Utils.decimalFormat(ri.getImponibile()), Utils.decimalFormat(Precision.round(ri.getIva(), 2, BigDecimal.ROUND_HALF_UP))), NO_PARAMS);
                }
                // Split payment notice (art. 17-ter DPR 633/72), printed when
                // the invoice is flagged as split payment.
                if (it.isSplitPayment()) {
                    instance.printNonFiscalMultiLine("IVA VERSATA DAL COMMITTENTE AI SENSI ART. 17-ter DPR 633~72", NO_PARAMS_CENTER);
                    instance.printNonFiscalEmptyLine();
                }
                instance.printNonFiscalBreakLine();
                // Footer totals: taxable amount, VAT and gross total.
                String totaleImponibile = String.format("%s %10s", "TOTAL IMPONIBILE:", Utils.decimalFormat(tImponibile));
                instance.printNonFiscalLine(totaleImponibile, NO_PARAMS);
                String totaleIva = String.format("%s %10s", "TOTAL IVA:", Utils.decimalFormat(Precision.round(tIva, 2, BigDecimal.ROUND_HALF_UP)));
                instance.printNonFiscalLine(totaleIva, NO_PARAMS);
                // The gross total is the rounded VAT plus the taxable amount. This keeps it equal
                // to the sum of the two printed lines above. For example, 100.00 plus 21.996,
                // which rounds to 22.00, gives 122.00.
                String totale = String.format("%s %10s", "TOTAL FATTURA EURO:", Utils.decimalFormat(Precision.round(tIva, 2, BigDecimal.ROUND_HALF_UP) + tImponibile));
                // The second style flag is set only when there is no split payment. With split
                // payment, the double-height emphasis goes to the amount to pay below instead.
                instance.printNonFiscalLine(totale, false, !it.isSplitPayment(), false, false);
                // Split payment block: the VAT reversal and the amount to pay.
                if (it.isSplitPayment()) {
                    instance.printNonFiscalBreakLine();
                    totale = String.format("%s %7s", "STORNO IVA SPLIT PAYMENT:", Utils.decimalFormat(Precision.round(tIva, 2, BigDecimal.ROUND_HALF_UP)));
                    instance.printNonFiscalLine(totale, NO_PARAMS);
                    // Under split payment the amount due is the taxable amount only, because the
                    // VAT is shown as reversed on the line above.
                    totale = String.format("%s %10s", "TOTAL A PAGARE:", Utils.decimalFormat(Precision.round(tImponibile, 2, BigDecimal.ROUND_HALF_UP)));
                    instance.printNonFiscalLine(totale, D_HEIGHT_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                // Payment section with the invoice's payment description.
                if (it.getPagamentoFTPA() != null) {
                    String pagamento = String.format("%s", "PAGAMENTO");
                    instance.printNonFiscalLine(pagamento, NO_PARAMS);
                    // The payment description is cut to 48 characters and padded to 48.
                    pagamento = String.format("%-48s", it.getPagamentoFTPA().getDescrizione(48));
                    instance.printNonFiscalLine(pagamento, NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine();
                // Free-text notes on the invoice, preceded by a centered label;
                // the block is omitted when there are no notes.
                if (it.getNote() != null && !it.getNote().isEmpty()) {
                    String notePrint = "Note fattura";
                    instance.printNonFiscalLine(notePrint, new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
                    instance.printNonFiscalMultiLine(it.getNote(), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                }
                stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere.getId());
                instance.printNonFiscalBreakLine();
                // Footer notices: paper copy notice, or "SEGUE FATTURA ELETTRONICA"
                // when the proforma invoice setting is active.
                if (!pc.getFatturaProforma()) {
                    String footertxt = "COPIA CARTACEA FATT. ELETTRONICA GENERATA IN FORMATO XML (FPR12) SECONDO DISP. D.L.127 5~8~2015 E SUCCESSIVE MODIFICAZIONI";
                    instance.printNonFiscalMultiLine(footertxt, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    instance.printNonFiscalBreakLine();
                    footertxt = "COPIA CARTACEA SENZA VALIDITA' FISCALE";
                    instance.printNonFiscalLine(footertxt, new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                } else {
                    String footertxt = "SEGUE FATTURA ELETTRONICA";
                    instance.printNonFiscalLine(footertxt, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                }
                instance.printNonFiscalBreakLine();
                // --- End of the copy ---
                // Sends the closing "m/" command, ends the queued session and
                // reads its status.
                instance.writeCommand("m/");
                instance.stopQueing();
                instance.getStatusQueing();
            }

            // --- POS payment receipts ---
            // Printed when the electronic payment module is active, a POS is
            // configured and the invoice has paid electronic payments.
            if (ao.isModuloPagamentiElettronici() && pc.havePos() && it.getElectronicPaymentsPaid() != null) {
                // Receipts are printed outside the queued sessions, after all invoice copies. If a
                // receipt fails, the whole call returns an error even though the invoices were
                // already printed.
                for (Map.Entry<String, ElectronicPaymentStructure> entry : it.getElectronicPaymentsPaid().entrySet()) {
                    for (ElectronicPaymentItem epi : entry.getValue().getElectronicPaymentItems()) {
                        // Only paid items whose result asks for a receipt are printed.
                        if (epi.isPayed() && epi.getPaymentPosResult().printRicevuta()) {
                            stampaRicevutaPos(epi.getPaymentPosResult());
                        }
                    }
                }
            }
            // Code 0 is returned only after every copy and every receipt has gone through without
            // an exception.
            response = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            // Protocol failures keep the printer's own reply. Every other exception, parse errors
            // included, collapses to -55003.
            response = e.getReplyPacketData();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR STAMPA AXON HYDRA MOVIMENTI ACTIVITY - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            response = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // The connection is closed on success and on failure alike, so each call must open it
            // again through instanceAxon().
            instance.disconnect();
        }
        return response;
    }

    /**
     * Prints a ticket slip carrying the given number, followed by the
     * branch/terminal/cashier line.
     *
     * <p>An {@link AxonMicrelecProtocolException} returns its own reply packet;
     * any other exception returns error code -55003. The connection is always
     * closed at the end.</p>
     *
     * @param cassiere    the cashier performing the operation
     * @param idMovimento the ticket number to print
     * @return the reply packet: code 0 on success, a negative error code on failure
     */
    @Override
    public AxonMicrelecReplyPacketData stampaTallonTicket(Cassiere cassiere, long idMovimento) {
        AxonMicrelecReplyPacketData response;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            // The ticket is printed directly with no startQueuing() call in this method. The
            // closing commands below are the same ones used at the end of an invoice copy.
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalBreakLine();
            // The ticket number is printed centered between separator lines.
            String idAsString = "* TICKET NUMERO : " + idMovimento + " *";
            instance.printNonFiscalLine(idAsString, B_H_CENTER_PARAMS);
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalEmptyLine(2);
            stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere.getId());
            instance.printNonFiscalEmptyLine();
            // Closing "m/" command, end of queued session and status read.
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            response = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            response = e.getReplyPacketData();
        } catch (Exception e) {
            // Unlike stampaFattura, this handler writes nothing to the log. Only the -55003 code
            // reports the failure.
            response = new AxonMicrelecReplyPacketData(-55003, null);
        }
        finally {
            instance.disconnect();
        }
        return response;
    }
}
