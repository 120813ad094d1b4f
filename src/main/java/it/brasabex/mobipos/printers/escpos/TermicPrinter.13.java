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
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class TermicPrinter extends AbstractPrinter {
    private final IWriteTermic writeTermic;
    private final int spaceEnd;
    private final SimpleDateFormat formatData;

    @Override
    public TermicReplyPacketData stampaListVenban(ArrayList<Venban> list, Cassiere currentCashier) {
        TermicReplyPacketData replyPacket;
        double total;
        try {
            if (writeTermic.connection()) {
                writeTermic.newLine();
                writeTermic.writeText("Lista scontrini", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine();
                writeTermic.writeDividerLine();
                // Column widths 16+7+1+4+14 add up to a 42-character line, and each receipt row
                // below uses the same format so the columns line up.
                writeTermic.writeText(String.format("%-16s%7s %4s%14s", "Data", "Numero", "Tipo", "Total"), BOLD_PARAMS);
                if (ao.isModuloRistorazione()) {
                    // On restaurant installs each receipt takes a second line with its room and
                    // table, right-aligned under the header.
                    writeTermic.writeText(String.format(formatRow2Invert(11), "", "Sala-Tavolo"), BOLD_PARAMS);
                }
                writeTermic.writeDividerLine();
                // An empty list prints just the headers and a total of zero.
                total = 0.0;
                for (Venban v : list) {
                    writeTermic.writeText(String.format("%-16s%7s %4s%14s", v.getDataNoSec(mContext).replace("/", "-"), v.getNumero(), v.getTipoMovimento(), Utils.decimalFormat(v.getTotale())), NO_PARAMS);
                    if (ao.isModuloRistorazione()) {
                        writeTermic.writeText(String.format(formatRow2Invert(11), "", v.getDescSalaTavolo(mContext)), NO_PARAMS);
                    }
                    // Summed from the unrounded totals, so the printed grand total may differ by a
                    // cent from the sum of the printed rows.
                    total += v.getTotale();
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(formatRow2(14), "Total", Utils.decimalFormat(total)), new WritePrinterParams(false, true));
                writeTermic.writeDividerLine();
                // Store, till and cashier footer, printed before the final feed and cut.
                stampaFilialeTermCassiere(pv.getId(), pc.getId(), currentCashier.getId());
                /* AD ESEGUIRE SEMPRE ALLA FINE DI TUTTO */
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();

                replyPacket = new TermicReplyPacketData(0, "");
            } else {
                // A failed connection returns -3 without writing anything. The finally block still
                // disables the connection.
                replyPacket = new TermicReplyPacketData(-3, this.getString(R.string.p_08));
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            replyPacket = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }

        return replyPacket;
    }

    @Override
    public TermicReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable fatturaPrintable, JSONArray array, Cassiere currentCashier) {
        TermicReplyPacketData replyPacket;
        try {
            if (writeTermic.connection()) {
                Intestazione intestazioneFiscale = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 1);
                Cliente cliente = fatturaPrintable.getClienteFattura();
                // Prints two copies of the invoice. Everything from the customer block down to the
                // paper cut sits inside the `cliente != null` check. Without a customer, each pass
                // prints only the header and title, with no cut between copies.
                for (int i = 0; i < 2; i++) {
                    if (intestazioneFiscale != null) {
                        if (!intestazioneFiscale.getRow1().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                        if (!intestazioneFiscale.getRow2().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                        if (!intestazioneFiscale.getRow3().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                        if (!intestazioneFiscale.getRow4().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                        if (!intestazioneFiscale.getRow5().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                    }
                    writeTermic.newLine();
                    writeTermic.writeText(this.getString(R.string.mcf2), B_H_CENTER_PARAMS);
                    writeTermic.newLine();
                    if (cliente != null) {
                        writeTermic.writeText(this.getString(R.string.dear));
                        for (String sub : Utils.SplitStringIntoArrayFixedLength(cliente.getDescrizione(), dimensionChar()))
                            writeTermic.writeText(sub);
                        for (String sub : cliente.getIndirizzoInfoToPrintArray(dimensionChar()))
                            writeTermic.writeText(sub);
                        if (!cliente.getCf().trim().isEmpty())
                            writeTermic.writeText("CF: " + cliente.getCf());
                        if (!cliente.getPiva().trim().isEmpty())
                            writeTermic.writeText("PIVA: " + cliente.getPiva());
                        if (fatturaPrintable.getDestinazione() != null && fatturaPrintable.getDestinazione().getId() != 0) {
                            writeTermic.writeText(getString(R.string.destinazione), BOLD_PARAMS);
                            writeTermic.writeTextMultiline(fatturaPrintable.getDestinazione().toPrint(true), NO_PARAMS);
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                            writeTermic.writeText(getString(R.string.rifAmministrativo), NO_PARAMS);
                            writeTermic.writeText(fatturaPrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                        }

                        writeTermic.newLine();
                        if (fatturaPrintable.isNotaCredito())
                            writeTermic.writeText("Nota di credito num.  " + fatturaPrintable.getNumeroFattura() + "/" + fatturaPrintable.getSerieFattura() + this.getString(R.string.del) + fatturaPrintable.getDataFattura());
                        else if (fatturaPrintable.isProforma())
                            writeTermic.writeText(getString(R.string.ft13) + " " + fatturaPrintable.getNumeroFattura() + "/" + fatturaPrintable.getSerieFattura() + this.getString(R.string.del) + fatturaPrintable.getDataFattura());
                        else
                            writeTermic.writeText(this.getString(R.string.ft12) + " " + fatturaPrintable.getNumeroFattura() + "/" + fatturaPrintable.getSerieFattura() + this.getString(R.string.del) + fatturaPrintable.getDataFattura());

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                            // The contract type code is matched case-insensitively against
                            // `Fattura.TYPE_CONTRATTO`. The position found indexes the
                            // `tipoContratto` resource array, so both lists must stay in the same
                            // order.
                            int index = Utils.findItem(Fattura.TYPE_CONTRATTO, item -> item.equalsIgnoreCase(fatturaPrintable.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                            String toStr = mContext.getResources().getStringArray(R.array.tipoContratto)[index];
                            if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getDataContratto()))
                                toStr += getString(R.string.del) + formatData.format(DateController.getInternationalPatternData().parse(fatturaPrintable.getFtPaData().getRiferimentoContratto().getDataContratto()));
                            writeTermic.writeText(toStr, NO_PARAMS);
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                            writeTermic.writeText(this.getString(R.string.identificativo) + " : " + fatturaPrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto());
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                            writeTermic.writeText(this.getString(R.string.commConv) + " : " + fatturaPrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione());
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getCup())) {
                            writeTermic.writeText("CUP : " + fatturaPrintable.getFtPaData().getRiferimentoContratto().getCup());
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getCig())) {
                            writeTermic.writeText("CIG : " + fatturaPrintable.getFtPaData().getRiferimentoContratto().getCig());
                        }

                        writeTermic.writeDividerLine();
                        writeTermic.writeText(String.format(allignStart(16), this.getString(R.string.descrizioneUpper)) + String.format("%-6s", this.getString(R.string.prQta)) + String.format("%10s", this.getString(R.string.totalUpper)));
                        writeTermic.writeDividerLine();
                        /* FINE INTESTAZIONE */

                        HashMap<Long, ResocontoIva> reduce = new HashMap<>();
                        for (int j = 0; j < array.length(); j++) {
                            // Only the second copy gets a blank line before each receipt
                            // reference. The first copy prints its references back to back.
                            if (i != 0)
                                writeTermic.newLine();

                            //VENBAN
                            Venban venban = dbHandler.getVenbanByIdVenban(array.getLong(j));
                            // Same parse as above. An unparsable receipt date aborts the print
                            // with code -2.
                            Date date = DateController.getInternationalPatternData().parse(venban.getData());
                            writeTermic.writeText(String.format(allignStart(0), this.getString(R.string.prRifNum) + " " + venban.getNumero() + this.getString(R.string.del) + formatData.format(date)));

                            //TREE
                            for (TreeNode<VenbanRow> node : dbHandler.getVenbanRowsBy(venban.getId()).toTreeList()) {
                                VenbanRow row = node.getValue();
                                // PVP rows are skipped entirely. Their children in the tree list
                                // are still visited on their own.
                                if (row.getTipo().equalsIgnoreCase("PVP")) continue;
                                // Resolved before the type checks because the exclusion lookup
                                // below needs it.
                                long idProduct = MobiposController.getIdProductByRowOnList(node);
                                //STAMPO RIGA, SE RIGA VALIDA
                                if (!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiByProductId(idProduct, 0)) {
                                    // Prices are rounded to 2 decimals for display only. The VAT
                                    // summary works from the unrounded row total.
                                    writeTermic.writeText(String.format(allignStart(16), row.getDescrizioneProdottoEcr(countSub(16))) + String.format("%6s", row.getQtyToPrint()) + String.format("%10s", Precision.round(row.getTotale(), 2, 4)));

                                    //Calcolo Totali
                                    if (!reduce.containsKey(row.getIdIva())) {
                                        // If no rate is found for the row's VAT id, the row is
                                        // still printed but left out of every total. Later rows
                                        // with that id try the lookup again.
                                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                        if (aliquotaIva != null) {
                                            // Takes the net amount out of a VAT-inclusive row
                                            // total as total * 100 / (100 + rate), rounded to 6
                                            // decimals so the per-rate sums keep precision. For
                                            // example, 12.20 at 22 gives 10.00 net and 2.20 VAT.
                                            // The VAT is the remainder, so net plus VAT always
                                            // equals the row total.
                                            double imponibileRiga = Precision.round(100 * (row.getTotale() / (100 + aliquotaIva.getAliquota())), 6, 4);
                                            double ivaRiga = Precision.round(row.getTotale() - imponibileRiga, 6, 4);
                                            reduce.put(row.getIdIva(), new ResocontoIva(imponibileRiga, ivaRiga, aliquotaIva.getDescrizione()));
                                        }
                                    } else {
                                        ResocontoIva resocontoIva = reduce.get(row.getIdIva());
                                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                        if (aliquotaIva != null && resocontoIva != null) {
                                            // Same split as for the first row of a rate, written
                                            // in a different order. Any change to the rounding
                                            // must be made in both branches.
                                            double imponibileRiga = Precision.round(row.getTotale() / (100 + aliquotaIva.getAliquota()) * 100, 6, 4);
                                            double ivaRiga = Precision.round(row.getTotale() - imponibileRiga, 6, 4);
                                            resocontoIva.setImponibile(resocontoIva.getImponibile() + imponibileRiga);
                                            resocontoIva.setIva(resocontoIva.getIva() + ivaRiga);
                                            reduce.put(row.getIdIva(), resocontoIva);
                                        }
                                    }
                                }
                            }
                        }

                        writeTermic.writeDividerLine();
                        // The rate description column is 19 wide, and the net amount label is
                        // truncated to 10 characters so its column never overflows.
                        writeTermic.writeText(String.format(allignStart(19), this.getString(R.string.descrizioneUpper)) + String.format("%10s", Utils.substring(this.getString(R.string.rps112), 10)) + String.format("%9s", this.getString(R.string.dmd5)));
                        writeTermic.writeDividerLine();

                        double totalImponibile = 0;
                        double totalIva = 0;
                        // HashMap iteration order is unspecified, so VAT rates may come out in any
                        // order. The grand totals do not depend on that order.
                        for (Map.Entry<Long, ResocontoIva> entry : reduce.entrySet()) {
                            ResocontoIva resocontoIva = entry.getValue();
                            totalImponibile += resocontoIva.getImponibile();
                            totalIva += resocontoIva.getIva();
                            writeTermic.writeText(String.format(allignStart(19), Utils.substring(resocontoIva.getDescrizioneIva(), countSub(19))) + String.format("%10s", Utils.decimalFormat(resocontoIva.getImponibile())) + String.format("%9s", Utils.decimalFormat(resocontoIva.getIva())));
                        }
                        writeTermic.writeDividerLine();

                        if (fatturaPrintable.isSplitPayment()) {
                            writeTermic.writeText(getString(R.string.dmd18), NO_PARAMS_CENTER);
                            writeTermic.writeText(getString(R.string.dmd19), NO_PARAMS_CENTER);
                            writeTermic.writeDividerLine();
                        }

                        // The totals are sums of the 6-decimal values and are rounded only for
                        // display. They can therefore differ by a cent from the sum of the printed
                        // per-rate lines.
                        writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd12) + " : ") + String.format("%12s", Utils.decimalFormat(totalImponibile)), BOLD_PARAMS);
                        writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd13) + " : ") + String.format("%12s", Utils.decimalFormat(totalIva)), BOLD_PARAMS);
                        // The second flag is off under split payment, because the split-payment
                        // lines below then close the totals section.
                        writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd14) + " : ") + String.format("%12s", Utils.decimalFormat(totalImponibile + totalIva)), new WritePrinterParams(true, !fatturaPrintable.isSplitPayment()));

                        // Under split payment the VAT and the net amount are printed as separate
                        // final lines after the grand total.
                        if (fatturaPrintable.isSplitPayment()) {
                            writeTermic.writeDividerLine();
                            writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd17) + " : ") + String.format("%12s", Utils.decimalFormat(totalIva)), BOLD_PARAMS);
                            writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd16) + " : ") + String.format("%12s", Utils.decimalFormat(totalImponibile)), new WritePrinterParams(true, true));
                        }
                        writeTermic.writeDividerLine();
                        /* MODALITA PAGAMENTO */
                        if (fatturaPrintable.getPagamentoFTPA() != null) {
                            // Fixed to 42 columns, the same width as the list layout, regardless
                            // of `dimensionChar()`.
                            writeTermic.writeText(String.format("%-42s", Utils.substring(this.getString(R.string.paymentUpper), 42)));
                            writeTermic.writeText(String.format("%-42s", Utils.substring(fatturaPrintable.getPagamentoFTPA().getDescrizione(), 42)));
                        }
                        writeTermic.writeDividerLine();

                        if (fatturaPrintable.getNote() != null && !fatturaPrintable.getNote().isEmpty()) {
                            writeTermic.writeText(getString(R.string.noteFattura), NO_PARAMS_CENTER);
                            // Notes are normalised, split on line breaks and stray carriage
                            // returns turned into spaces. Each line is then cut into chunks of the
                            // printer width, so no chunk wraps on paper.
                            for (String noteNotFix : Utils.fixStringAndAccents(fatturaPrintable.getNote()).trim().split("\n")) {
                                for (String note : Splitter.fixedLength(dimensionChar()).split(noteNotFix.replace("\r", " "))) {
                                    writeTermic.writeText(note, NO_PARAMS);
                                }
                            }
                            writeTermic.writeDividerLine();
                        }

                        // A pro-forma till prints the note that an electronic invoice will follow.
                        // Otherwise it prints the paper-copy notices.
                        if (pc.getFatturaProforma()) {
                            writeTermic.writeText(this.getString(R.string.prSegueFatturaElettronica), NO_PARAMS_CENTER);
                        } else {
                            writeTermic.writeTextMultiline(this.getString(R.string.prCopiaCartaceaElletr1), NO_PARAMS_CENTER);
                            writeTermic.writeDividerLine();
                            writeTermic.writeTextMultiline(this.getString(R.string.prCopiaCartacea1), NO_PARAMS_CENTER);
                        }
                        writeTermic.writeDividerLine();

                        writeTermic.newLine();
                        writeTermic.writeText(this.getString(R.string.filTermCash));
                        // Zero-pads the ids into a fixed 4-4-8 code. Store 3, till 12 and cashier
                        // 57 print as 0003-0012-00000057.
                        writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" + String.format("%8s", currentCashier.getId()).replace(' ', '0'));
                        writeTermic.newLine();
                        writeTermic.writeText(this.getString(R.string.greetings), NO_PARAMS_CENTER);

                        /* AD ESEGUIRE SEMPRE ALLA FINE DI TUTTO */
                        writeTermic.newLine(spaceEnd);
                        writeTermic.cutPaper();
                    }
                }
                // Reports success once both passes are done, even if no customer was set and
                // nothing was cut.
                replyPacket = new TermicReplyPacketData(0, "");
            } else {
                replyPacket = new TermicReplyPacketData(-3, this.getString(R.string.p_08));
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            replyPacket = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacket;
    }
}
