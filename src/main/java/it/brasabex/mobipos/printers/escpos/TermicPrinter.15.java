package it.brasabex.mobipos.printers.escpos;

import com.google.common.base.Splitter;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentItem;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * ESC/POS thermal printer backend; each document is written through writeTermic and the connection
 * is released in a finally block after every job.
 */
public class TermicPrinter extends AbstractPrinter {

    private final IWriteTermic writeTermic;
    private final int spaceEnd;
    private final SimpleDateFormat formatData;
    private final ModelBilancia modelBilancia;

    @Override
    public TermicReplyPacketData stampaFattura(ItemInvoicePrintable data, Venban venban, Cassiere cassiere) {
        TermicReplyPacketData wb;
        try {
            TreeNode venbanRow = dbHandler.getVenbanRowsBy(venban.getId());
            // When this check is false, nothing is printed but the method still reports success
            // with code 0.
            if (dbHandler.getNoEscludiFiscale(venban.getId())) {
                // When the printer cannot be reached, the method returns before anything is
                // printed; the finally block still calls disableConnection.
                if (!writeTermic.connection()) {
                    return new TermicReplyPacketData(-3, getString(R.string.p_08));
                }
                Intestazione i = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 1);
                // Each copy is printed in full, from the header to the paper cut. The VAT summary
                // is rebuilt for every copy.
                for (int numC = 1; numC <= data.getNumeroCopieFattura(); numC++) {
                    if (i != null) {
                        if (!i.getRow1().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!i.getRow2().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!i.getRow3().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!i.getRow4().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!i.getRow5().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        writeTermic.newLine();
                    }
                    if (numC > 0) {
                        writeTermic.writeText(getString(R.string.prCopiaCliente));
                        writeTermic.newLine();
                    }
                    if (data.getClienteFattura() != null) {
                        writeTermic.newLine();
                        writeTermic.writeText(getString(R.string.dear));
                        for (String row : Utils.SplitStringIntoArrayFixedLength(data.getClienteFattura().getDescrizione().toUpperCase(Locale.getDefault()), dimensionChar())) {
                            writeTermic.writeText(row);
                        }

                        for (String row : data.getClienteFattura().getIndirizzoInfoToPrintArray(dimensionChar())) {
                            writeTermic.writeText(row);
                        }

                        if (!data.getClienteFattura().getCf().trim().isEmpty()) {
                            writeTermic.writeText("CF: " + data.getClienteFattura().getCf().toUpperCase(Locale.getDefault()));
                        }
                        if (!data.getClienteFattura().getPiva().trim().isEmpty()) {
                            writeTermic.writeText("PIVA: " + data.getClienteFattura().getPiva());
                        }

                        if (data.getDestinazione() != null && data.getDestinazione().getId() != 0) {
                            writeTermic.writeText(getString(R.string.destinazione), BOLD_PARAMS);
                            writeTermic.writeTextMultiline(data.getDestinazione().toPrint(true), NO_PARAMS);
                        }

                        if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                            writeTermic.writeText(getString(R.string.rifAmministrativo), NO_PARAMS);
                            writeTermic.writeText(data.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                        }

                        writeTermic.newLine();
                    }

                    if (data.isNotaCredito()) {
                        writeTermic.writeText("Nota di credito num.  " + data.getNumeroFattura() + "/" + data.getSerieFattura() +
                                getString(R.string.del) + data.getDataFattura());
                    } else if (data.isProforma()) {
                        writeTermic.writeText(getString(R.string.ft13) +
                                " " + data.getNumeroFattura() + "/" + data.getSerieFattura() + getString(R.string.del) + data.getDataFattura());
                    } else {
                        writeTermic.writeText(getString(R.string.ft12) +
                                " " + data.getNumeroFattura() + "/" + data.getSerieFattura() + getString(R.string.del) + data.getDataFattura());
                    }

                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                        // The position found in Fattura.TYPE_CONTRATTO is used as an index into
                        // R.array.tipoContratto, so the two lists must stay in the same order.
                        int pos = Utils.findItem(Fattura.TYPE_CONTRATTO, tipoContratto -> tipoContratto.equalsIgnoreCase(data.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                        String contratto = mContext.getResources().getStringArray(R.array.tipoContratto)[pos];
                        if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getDataContratto())) {
                            // The contract date is stored in the international pattern and
                            // reprinted with formatData. A parse failure ends up in the generic
                            // catch and returns -2.
                            contratto += getString(R.string.del) + formatData.format(DateController.getInternationalPatternData().parse(data.getFtPaData().getRiferimentoContratto().getDataContratto()));
                        }
                        writeTermic.writeText(contratto, NO_PARAMS);
                    }
                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                        writeTermic.writeText(getString(R.string.identificativo) + " : " + data.getFtPaData().getRiferimentoContratto().getIdentificativoContratto());
                    }
                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                        writeTermic.writeText(getString(R.string.commConv) + " : " + data.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione());
                    }
                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getCup())) {
                        writeTermic.writeText("CUP : " + data.getFtPaData().getRiferimentoContratto().getCup());
                    }
                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getCig())) {
                        writeTermic.writeText("CIG : " + data.getFtPaData().getRiferimentoContratto().getCig());
                    }

                    // A sale date that cannot be parsed also aborts the job with -2, after any
                    // earlier copies have already been printed.
                    final Date date = DateController.getInternationalPattern().parse(venban.getData());
                    HashMap<Integer, ResocontoIva> aliquooteAndValue = new HashMap<>();
                    writeTermic.writeDividerLine();
                    // The column widths 6, 20 and 9, plus the VAT id, match the widths used by the
                    // row lines below, so the columns line up.
                    writeTermic.writeText(String.format("%6s", getString(R.string.prQta)) + " " + String.format(allignStart(20), getString(R.string.descrizioneUpper)) + " " + String.format("%9s", getString(R.string.totalUpper)) + " CI", NO_PARAMS);
                    writeTermic.writeDividerLine();

                    if (!data.isDiretta()) {
                        writeTermic.writeText(getString(R.string.rifScontrinoFiscal, venban.getNumero(), formatData.format(date)));
                    }

                    // Rows of type PVP or RE are skipped, as are rows whose product is marked
                    // excluded. Skipped rows contribute neither a printed line nor a VAT amount.
                    for (TreeNode treeNode : venbanRow.toTreeList()) {
                        VenbanRow row = (VenbanRow) treeNode.getValue();
                        if (row.getTipo().equalsIgnoreCase("PVP")) {
                            continue;
                        }
                        long idProdotto = MobiposController.getIdProductByRowOnList(treeNode);
                        if (row.getTipo().equalsIgnoreCase("RE") || dbHandler.getEscludiByProductId(idProdotto, 0)) {
                            continue;
                        }
                        // Discount rows of type SC, SCF or SCC print only the description and the
                        // amount, with no quantity. Their signed total still goes into the VAT
                        // summary below.
                        if (row.getTipo().equalsIgnoreCase("SC")) {
                            writeTermic.writeText(String.format("%6s", " ") + " " +
                                    String.format(allignStart(20), getString(R.string.p_04)) + " " +
                                    String.format("%8s", Utils.decimalFormat(row.getTotale())) +
                                    String.format("%4s", row.getIdIva()));
                        } else if (row.getTipo().equalsIgnoreCase("SCF")) {
                            writeTermic.writeText(String.format("%6s", " ") + " " +
                                    String.format(allignStart(20), row.getDescrizioneProdottoEcr()) + " " +
                                    String.format("%8s", Utils.decimalFormat(row.getTotale())) +
                                    String.format("%4s", row.getIdIva()));
                        } else if (row.getTipo().equalsIgnoreCase("SCC")) {
                            writeTermic.writeText(String.format("%6s", " ") + " " +
                                    String.format(allignStart(20), getString(R.string.scoCouponUpper)) + " " +
                                    String.format("%8s", Utils.decimalFormat(row.getTotale())) +
                                    String.format("%4s", row.getIdIva()));
                        } else {
                            //prodotti effettivi
                            Prodotto prodotto = dbHandler.getProductById(idProdotto, pv.getCountryId());
                            // Weighed products are printed on two lines only when a scale is
                            // configured. The first line holds the description and the price times
                            // weight, rounded to 2 decimals. The second holds the weight and the
                            // unit price.
                            if (modelBilancia.isConfigured() && prodotto != null && prodotto.getaPeso()) {
                                writeTermic.writeText(String.format(allignStart(13), Utils.substring(row.getDescrizioneProdottoEcr(), countSub(13))) + " " +
                                        String.format("%12s", Utils.decimalFormat(Precision.round(row.getPrezzo() * row.getQty(), 2, 4))));
                                writeTermic.writeText(row.getQtyToPrint() + " kg x " + Utils.decimalFormat(row.getPrezzo()));
                            } else {
                                writeTermic.writeText(String.format("%6s", row.getQtyToPrint()) + " " +
                                        String.format(allignStart(20), Utils.substring(row.getDescrizioneProdottoEcr(), countSub(20))) +
                                        String.format("%9s", Utils.decimalFormat(row.getQty() * row.getPrezzo())) +
                                        String.format("%4s", row.getIdIva()));
                            }
                            // A line discount is printed as the unit price difference times the
                            // quantity. For example, a price of 10.00 discounted to 8.00 with
                            // quantity 3 prints -6.00.
                            if (row.getPrezzo() != row.getPrezzoScontato()) {
                                writeTermic.writeText(String.format("%6s", " ") + " " +
                                        String.format(allignStart(20), getString(R.string.p_04) + Utils.decimalFormat(row.getSconto()) + " %") + " " +
                                        String.format("%8s", "-" + Utils.decimalFormat(Precision.round((Utils.substract(row.getPrezzo(), row.getPrezzoScontato())) * row.getQty(), 2, 4))) +
                                        String.format("%4s", " "));
                            }
                        }
                        // The VAT summary is keyed by VAT id. The first row for a rate creates the
                        // entry, and later rows add their own split to it. A rate that is not
                        // found in the database adds nothing, so its rows are printed but left out
                        // of the totals.
                        if (!aliquooteAndValue.containsKey(row.getIdIva())) {
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (aliquotaIva != null) {
                                // Splits a VAT-inclusive total into its taxable part. For example,
                                // a total of 122.00 at 22 gives 122 / 122 * 100 = 100.00 taxable
                                // and 22.00 VAT. Both parts are rounded to 6 decimals so the
                                // per-rate sums keep their precision until they are formatted for
                                // printing.
                                double imponibile = Precision.round(row.getTotale() / (100 + aliquotaIva.getAliquota()) * 100, 6, 4);
                                double iva = Precision.round(row.getTotale() - imponibile, 6, 4);
                                aliquooteAndValue.put(row.getIdIva(), new ResocontoIva(imponibile, iva, aliquotaIva.getDescrizione()));
                            }
                        } else {
                            // Each row is split on its own and then added, so the summed taxable
                            // amount can differ by a few thousandths from splitting the rate total
                            // once.
                            ResocontoIva resoconto = aliquooteAndValue.get(row.getIdIva());
                            //ricalcola
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (aliquotaIva != null && resoconto != null) {
                                double imponibile = Precision.round((row.getTotale() / (100 + aliquotaIva.getAliquota()) * 100), 6, 4);
                                double iva = Precision.round(row.getTotale() - imponibile, 6, 4);
                                resoconto.setImponibile(resoconto.getImponibile() + imponibile);
                                resoconto.setIva(resoconto.getIva() + iva);
                                aliquooteAndValue.put(row.getIdIva(), resoconto);
                            }
                        }
                    }

                    //stampa mance
                    for (VenbanExtraPrint extraVenban : dbHandler.getExtraManceByVenbanId(venban.getId())) {
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(extraVenban.getIdIva());
                        // Tips are always printed with quantity 1, and their VAT is added to the
                        // same per-rate summary.
                        writeTermic.writeText(String.format("%6s", 1) + " " +
                                String.format(allignStart(20), Utils.substring(getString(R.string.mancia), countSub(20))) +
                                String.format("%9s", Utils.decimalFormat(extraVenban.getTotale())) +
                                String.format("%4s", extraVenban.getIdIva()));
                        if (!aliquooteAndValue.containsKey(aliquotaIva.getId())) {
                            double imponibileExtra = Precision.round(extraVenban.getTotale() / (100 + aliquotaIva.getAliquota()) * 100, 6, 4);
                            double ivaExtra = Precision.round(extraVenban.getTotale() - imponibileExtra, 6, 4);
                            aliquooteAndValue.put(extraVenban.getIdIva(), new ResocontoIva(imponibileExtra, ivaExtra, aliquotaIva.getDescrizione()));
                        } else {
                            ResocontoIva resoconto = aliquooteAndValue.get(extraVenban.getIdIva());
                            //ricalcola
                            if (aliquotaIva != null && resoconto != null) {
                                double imponibileExtra = Precision.round((extraVenban.getTotale() / (100 + aliquotaIva.getAliquota()) * 100), 6, 4);
                                double ivaExtra = Precision.round(extraVenban.getTotale() - imponibileExtra, 6, 4);
                                resoconto.setImponibile(resoconto.getImponibile() + imponibileExtra);
                                resoconto.setIva(resoconto.getIva() + ivaExtra);
                                aliquooteAndValue.put(extraVenban.getIdIva(), resoconto);
                            }
                        }
                    }

                    // Deposits are printed and added to the summary only when their VAT rate is
                    // found.
                    for (VenbanExtraPrint accontoVenban : dbHandler.getExtraAccontoByVenbanId(venban.getId())) {
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(accontoVenban.getIdIva());
                        if (aliquotaIva != null) {
                            writeTermic.writeText(String.format("%6s", " ") + " " +
                                    String.format(allignStart(20), getString(R.string.acconto)) + " " +
                                    String.format("%8s", Utils.decimalFormat(accontoVenban.getTotale())) +
                                    String.format("%4s", aliquotaIva.getId()));
                            if (!aliquooteAndValue.containsKey(aliquotaIva.getId())) {
                                double imponibileAcconto = Precision.round(accontoVenban.getTotale() / (100 + aliquotaIva.getAliquota()) * 100, 6, 4);
                                double ivaAcconto = Precision.round(accontoVenban.getTotale() - imponibileAcconto, 6, 4);
                                aliquooteAndValue.put(accontoVenban.getIdIva(), new ResocontoIva(imponibileAcconto, ivaAcconto, aliquotaIva.getDescrizione()));
                            } else {
                                ResocontoIva resoconto = aliquooteAndValue.get(accontoVenban.getIdIva());
                                //ricalcola
                                if (resoconto != null) {
                                    double imponibileAcconto = Precision.round((accontoVenban.getTotale() / (100 + aliquotaIva.getAliquota()) * 100), 6, 4);
                                    double ivaAcconto = Precision.round(accontoVenban.getTotale() - imponibileAcconto, 6, 4);
                                    resoconto.setImponibile(resoconto.getImponibile() + imponibileAcconto);
                                    resoconto.setIva(resoconto.getIva() + ivaAcconto);
                                    aliquooteAndValue.put(accontoVenban.getIdIva(), resoconto);
                                }
                            }
                        }
                    }

                    writeTermic.writeDividerLine();
                    // Header for the per-rate summary. Its widths 3+2, 22, 10 and 7 match the
                    // lines printed in the loop below.
                    writeTermic.writeText(" CI  " + String.format(allignStart(22), getString(R.string.descrizioneUpper)) + String.format("%10s", Utils.substring(getString(R.string.rps112), 10)) + String.format("%7s", getString(R.string.dmd5)));
                    writeTermic.writeDividerLine();

                    double totImp = 0;
                    double totIva = 0;
                    // The HashMap gives no fixed iteration order, so the VAT summary lines may
                    // come out in any order. The grand totals are accumulated here from the
                    // per-rate values and not from the row totals.
                    for (Map.Entry<Integer, ResocontoIva> pair : aliquooteAndValue.entrySet()) {
                        ResocontoIva value = pair.getValue();
                        totImp += value.getImponibile();
                        totIva += value.getIva();
                        writeTermic.writeText(String.format("%3s", pair.getKey()) + "  " +
                                String.format(allignStart(22), Utils.substring(value.getDescrizioneIva(), countSub(22))) +
                                String.format("%10s", Utils.decimalFormat(value.getImponibile())) +
                                String.format("%7s", Utils.decimalFormat(value.getIva())));
                    }
                    writeTermic.writeDividerLine();

                    // The split-payment notice goes before the totals so that it sits above the
                    // amounts it refers to.
                    if (data.isSplitPayment()) {
                        writeTermic.writeText(getString(R.string.dmd18), NO_PARAMS_CENTER);
                        writeTermic.writeText(getString(R.string.dmd19), NO_PARAMS_CENTER);
                        writeTermic.writeDividerLine();
                    }
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd12) + " : ") + String.format("%12s", Utils.decimalFormat(totImp)), BOLD_PARAMS);
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd13) + " : ") + String.format("%12s", Utils.decimalFormat(totIva)), BOLD_PARAMS);
                    // The grand total is taxable plus VAT. With split payment it is followed by
                    // separate lines for the VAT part and the taxable part.
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd14) + " : ") + String.format("%12s", Utils.decimalFormat(totImp + totIva)), new WritePrinterParams(true, !data.isSplitPayment()));
                    if (data.isSplitPayment()) {
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd17) + " : ") + String.format("%12s", Utils.decimalFormat(totIva)), BOLD_PARAMS);
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd16) + " : ") + String.format("%12s", Utils.decimalFormat(totImp)), new WritePrinterParams(true, true));
                    }
                    writeTermic.writeDividerLine();
                    if (data.getPagamentoFTPA() != null) {
                        // Payment lines are padded and cut to 42 characters.
                        writeTermic.writeText(String.format("%-42s", Utils.substring(getString(R.string.paymentUpper), 42)));
                        writeTermic.writeText(String.format("%-42s", Utils.substring(data.getPagamentoFTPA().getDescrizione(), 42)));
                    }
                    writeTermic.writeDividerLine();
                    if (data.getNote() != null && !data.getNote().isEmpty()) {
                        writeTermic.writeText(getString(R.string.noteFattura), NO_PARAMS_CENTER);
                        String fattNoteLayout = Utils.fixStringAndAccents(data.getNote()).trim();
                        // Notes are split on line breaks, carriage returns are turned into spaces,
                        // and each line is then wrapped to the printer width.
                        for (String s : fattNoteLayout.split("\n")) {
                            for (String singleRow : Splitter.fixedLength(dimensionChar()).split(s.replace("\r", " "))) {
                                writeTermic.writeText(singleRow, NO_PARAMS);
                            }
                        }
                        writeTermic.writeDividerLine();
                    }
                    if (pc.getFatturaProforma()) {
                        writeTermic.writeText(getString(R.string.prSegueFatturaElettronica), NO_PARAMS_CENTER);
                    } else {
                        writeTermic.writeTextMultiline(getString(R.string.prCopiaCartaceaElletr1), NO_PARAMS_CENTER);
                        writeTermic.writeDividerLine();
                        writeTermic.writeTextMultiline(getString(R.string.prCopiaCartacea1), NO_PARAMS_CENTER);
                    }
                    writeTermic.writeDividerLine();

                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.filTermCash));
                    // The terminal code is zero-padded. For example, store 7, register 2 and
                    // cashier 15 print as 0007-0002-00000015.
                    writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" +
                            String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" +
                            String.format("%8s", cassiere.getId()).replace(' ', '0'));
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.greetings), NO_PARAMS_CENTER);
                    // The footer is printed last, then spaceEnd blank lines are fed so that the
                    // text clears the cutter before the cut.
                    stampaPiePagina(i);
                    writeTermic.newLine(spaceEnd);
                    writeTermic.cutPaper();
                }
                // POS receipts are printed once after all invoice copies, and only for payment
                // items that are paid and ask for a receipt.
                if (ao.isModuloPagamentiElettronici() && pc.havePos()) {
                    if (data.getElectronicPaymentsPaid() != null) {
                        for (Map.Entry<String, ElectronicPaymentStructure> entry : data.getElectronicPaymentsPaid().entrySet()) {
                            ElectronicPaymentStructure paymentStructure = entry.getValue();
                            for (ElectronicPaymentItem item : paymentStructure.getElectronicPaymentItems()) {
                                if (item.isPayed() && item.getPaymentPosResult().printRicevuta()) {
                                    stampaRicevutaPos(item.getPaymentPosResult());
                                }
                            }
                        }
                    }
                }
            }
            wb = new TermicReplyPacketData(0, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            wb = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            // Any other exception returns -2 with its message, and the finally block still
            // releases the connection.
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }

        return wb;
    }

}
