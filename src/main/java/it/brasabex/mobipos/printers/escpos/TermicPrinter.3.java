package it.brasabex.mobipos.printers.escpos;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineBodyMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineRowVariantiMenuDigitale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineBodyEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineNoteEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineRowVarianteEstore;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("UnstableApiUsage")
public class TermicPrinter extends AbstractPrinter {

    private final IWriteTermic writeTermic;
    private final int spaceEnd;

    public TermicReplyPacketData printOrdineEstore(OrdineEstore ordineEstore, int num_copie, OrdineNoteEstore nota) {
        try {
            if (!writeTermic.connection()) {
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            }

            if (ordineEstore == null) {
                // Order is checked only after the connection is opened; the finally block still
                // closes it, so returning early here never leaves the printer connected.
                return new TermicReplyPacketData(-2, getString(R.string.generic_error));
            }

            // con una nota si stampa una sola copia
            if (nota != null)
                num_copie = 1;

            // Each copy is a full receipt, cut separately; when nutritional values are enabled
            // their sheet is printed after every copy, not once.
            for (int i = 1; i <= num_copie; i++) {
                writeTermic.writeText(getString(R.string.prOrdine) + " #" + ordineEstore.getId() + getString(R.string.del) + DateController.getInstance(mContext).toCurrentPatternData(ordineEstore.getDataOrdine()), B_H_CENTER_PARAMS);
                writeTermic.writeDividerLine();

                // The pickup-at-car block prints only for a note reprint; without a note the
                // car-pickup details are printed further down in the customer section instead, so
                // the two never both appear.
                if (nota != null && ordineEstore.getAlvolante() == 1) {
                    writeTermic.writeText(getString(R.string.prCustomerTakeWheel), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.prDatiInd), BOLD_PARAMS);
                    // Multi-line text is split on line breaks first, then each line is chunked to
                    // the paper width; a stray carriage return becomes a space so it never resets
                    // the print head mid-line.
                    if (ordineEstore.getAlvolanteNote().trim().contains("\n")) {
                        for (String notaStr : ordineEstore.getAlvolanteNote().trim().split("\n")) {
                            for (String notaSplit : Splitter.fixedLength(dimensionChar()).split(notaStr.replace("\r", " "))) {
                                // Chunks made of spaces only are dropped, so blank lines in the
                                // note print nothing.
                                if (notaSplit.trim().isEmpty())
                                    continue;

                                writeTermic.writeText(notaSplit);
                            }
                        }
                    } else {
                        for (String notaStr : Splitter.fixedLength(dimensionChar()).split(ordineEstore.getAlvolanteNote().replace("\r", " "))) {
                            if (notaStr.trim().isEmpty())
                                continue;

                            writeTermic.writeText(notaStr);
                        }
                    }
                    writeTermic.newLine();

                    writeTermic.writeText(getString(R.string.prNoteTakeWheel), BOLD_PARAMS);

                    if (nota.getNota().trim().contains("\n")) {
                        for (String notaStr : nota.getNota().trim().split("\n")) {
                            for (String notaSplit : Splitter.fixedLength(dimensionChar()).split(notaStr.replace("\r", " "))) {
                                if (notaSplit.trim().isEmpty())
                                    continue;

                                writeTermic.writeText(notaSplit);
                            }
                        }
                    } else {
                        for (String notaStr : Splitter.fixedLength(dimensionChar()).split(nota.getNota().replace("\r", " "))) {
                            if (notaStr.trim().isEmpty())
                                continue;

                            writeTermic.writeText(notaStr);
                        }
                    }

                    writeTermic.writeDividerLine();
                }

                String tipo = getString(R.string.delivery);

                // Delivery type 1 means collection, shown as take-away or car pickup by the car
                // flag; any other value prints as delivery.
                if (ordineEstore.getTipoConsegna() == 1) {
                    tipo = ordineEstore.getAlvolante() == 0 ? getString(R.string.takeAway) : getString(R.string.prAlVolante);
                }

                writeTermic.writeText(tipo, B_H_CENTER_PARAMS);

                writeTermic.newLine();
                // Only the first five characters of the time are kept, e.g. "19:30:00" prints as
                // "19:30".
                writeTermic.writeText(DateController.getInstance(mContext).toCurrentPatternData(ordineEstore.getDataConsegna()) + " " + Utils.substring(ordineEstore.getOraConsegna(), 5), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine();

                if (ordineEstore.getTipoConsegna() == 0 && !StringUtils.isEmpty(ordineEstore.getOraRitiroRider())) {
                    if (!OrdineEstore.getTipoRiderLiteral(ordineEstore.getTipoRider()).isEmpty())
                        writeTermic.writeText(OrdineEstore.getTipoRiderLiteral(ordineEstore.getTipoRider()), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));

                    // A failure here is logged and swallowed so a bad pickup time does not abort
                    // the whole receipt.
                    try {
                        writeTermic.newLine();
                        writeTermic.writeText(getString(R.string.prRitiroOre) + (ordineEstore.getOraRitiroRider().length() > 5 ? ordineEstore.getOraRitiroRider().substring(0, 5) : ordineEstore.getOraRitiroRider()), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                        writeTermic.newLine();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                }

                if (ordineEstore.getTipoConsegna() == 0 && !StringUtils.isEmpty(ordineEstore.getIndirizzoConsegna())) {
                    writeTermic.writeText(getString(R.string.adressDelivery));
                    for (String ind : Utils.SplitStringIntoArrayFixedLength(ordineEstore.getIndirizzoConsegna(), dimensionChar()))
                        if (!StringUtils.isEmpty(ind))
                            writeTermic.writeText(ind);
                    writeTermic.newLine();
                }

                // The delivery name prints only when both first and last name are present.
                if (ordineEstore.getTipoConsegna() == 0 && (!StringUtils.isEmpty(ordineEstore.getNomeConsegna()) && !StringUtils.isEmpty(ordineEstore.getCognomeConsegna()))) {
                    writeTermic.writeText(getString(R.string.nameDelivery));
                    writeTermic.writeText(ordineEstore.getNomeConsegna() + " " + ordineEstore.getCognomeConsegna());
                    writeTermic.newLine();
                }

                if (ordineEstore.getTipoConsegna() == 0 && !StringUtils.isEmpty(ordineEstore.getIndirizzoTwoConsegna())) {
                    writeTermic.writeText(getString(R.string.prUlterioriInformazioni));
                    for (String ind : Utils.SplitStringIntoArrayFixedLength(ordineEstore.getIndirizzoTwoConsegna(), dimensionChar()))
                        if (!StringUtils.isEmpty(ind))
                            writeTermic.writeText(ind);

                    writeTermic.newLine();
                }

                writeTermic.writeText(getString(R.string.pagato));
                // Payment type 1 is printed as not paid; every other type counts as paid.
                writeTermic.writeText((ordineEstore.getTipoPagamento() == 1) ? getString(R.string.no) : getString(R.string.yes), BOLD_PARAMS);
                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.methodOfPaymet));
                writeTermic.writeText(OrdineEstore.getPaymentLiteral(mContext, ordineEstore.getTipoPagamento()), BOLD_PARAMS);
                writeTermic.writeDividerLine();

                writeTermic.writeText(getString(R.string.prDatiClienti), BOLD_PARAMS);
                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.prNomeSur));
                writeTermic.writeText(ordineEstore.getNome() + " " + ordineEstore.getCognome(), BOLD_PARAMS);
                writeTermic.newLine();

                // Unlike the delivery-address block above, this prints the address even when
                // empty, and blank chunks are not skipped.
                if (ordineEstore.getTipoConsegna() == 0) {
                    writeTermic.writeText(getString(R.string.adress));
                    for (String ind : Utils.SplitStringIntoArrayFixedLength(ordineEstore.getIndirizzoConsegna(), dimensionChar()))
                        writeTermic.writeText(ind);
                    writeTermic.newLine();
                }

                writeTermic.writeText("Email");
                writeTermic.writeText((ordineEstore.getEmail()), BOLD_PARAMS);

                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.phone));
                writeTermic.writeText((ordineEstore.getTelefono()), BOLD_PARAMS);

                if (!StringUtils.isEmpty(ordineEstore.getNote())) {
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.note));
                    for (String prodNota : Utils.SplitStringIntoArrayFixedLength(Utils.fixStringAndAccents(ordineEstore.getNote()), dimensionChar()))
                        writeTermic.writeText(prodNota, BOLD_PARAMS);
                }

                if (!StringUtils.isEmpty(ordineEstore.getAlvolanteNote()) && (ordineEstore.getAlvolante() == 1 && nota == null)) {
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.prDatiInd));
                    for (String prodNota : Utils.SplitStringIntoArrayFixedLength(ordineEstore.getAlvolanteNote(), dimensionChar()))
                        writeTermic.writeText(prodNota, BOLD_PARAMS);
                }

                writeTermic.writeDividerLine();
                writeTermic.writeText(getString(R.string.prRiepOrdine), BOLD_PARAMS);
                for (OrdineBodyEstore row : ordineEstore.getProdotti()) {
                    // With variants the line total is recomputed as quantity times unit price,
                    // because the variants are listed below with their own amounts; otherwise the
                    // stored row total is used.
                    double tot = row.getTotale();
                    if (!row.getVarianti().isEmpty())
                        tot = row.getQty() * row.getPrezzoSingolo();

                    // Quantity is left-padded to three columns, e.g. "2  " then " x ", so product
                    // names line up; menu-section items get an extra "   * " marker.
                    String prod = String.format("%-3s", row.getQty()) + " x " + (row.getIdSezioneMenu() != 0 ? "   * " : "") + row.getDescrizioneProdotto();

                    // Names that do not fit beside a 13-column price are wrapped to full width,
                    // and only the last wrapped line carries the price.
                    if (prod.length() > countSub(13)) {
                        Iterable<String> prodArray = Utils.SplitStringIntoArrayFixedLength(prod, dimensionChar());

                        Iterator<String> prodIte = prodArray.iterator();
                        int riga = 1;
                        while (prodIte.hasNext()) {
                            String prodName = prodIte.next();
                            // Iterables.size walks the whole split result on every line; it is how
                            // the last line is found, since the iterator gives no index.
                            if (riga == Iterables.size(prodArray)) {
                                // The last line is cut to the width left beside the price column
                                // so name and price fit on one row.
                                writeTermic.writeText(String.format(allignStart(13) + "%13s", Utils.substring(Utils.trimEnd(prodName), countSub(13)), Utils.decimalFormat(tot)));
                            } else {
                                writeTermic.writeText(prodName.trim());
                            }
                            riga++;
                        }
                    } else {
                        writeTermic.writeText(String.format(allignStart(13) + "%13s", Utils.substring(Utils.trimEnd(prod), countSub(13)), Utils.decimalFormat(tot)));
                    }

                    if (!row.getVarianti().isEmpty())
                        for (OrdineRowVarianteEstore coper : row.getVarianti())
                            writeTermic.writeText(String.format(allignStart(13), Utils.substring((row.getIdSezioneMenu() != 0 || row.getIdMenu() != 0 ? "     " : "") + coper.getDescrizioneMov(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(coper.getTotale(), 2, BigDecimal.ROUND_HALF_UP))));
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.subtotalLower)) + String.format("%12s", Utils.decimalFormat(ordineEstore.getTotaleNetto())), BOLD_PARAMS);

                // Discounts are printed with a leading minus sign; each line appears only when its
                // amount is non-zero.
                if (ordineEstore.getScontoFidelity() != 0)
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.scoFidelitymatured)) + String.format("%12s", "-" + Utils.decimalFormat(ordineEstore.getScontoFidelity())), BOLD_PARAMS);

                // The coupon label with its upper-cased code is cut to fit beside the 12-column
                // amount.
                if (ordineEstore.getImportoScontoCoupon() != 0 && !StringUtils.isEmpty(ordineEstore.getCodiceCoupon()))
                    writeTermic.writeText(String.format(allignStart(12), Utils.substring(getString(R.string.scoCoupon) + " " + ordineEstore.getCodiceCoupon().toUpperCase(Locale.getDefault()), countSub(12))) + String.format("%12s", "-" + Utils.decimalFormat(ordineEstore.getImportoScontoCoupon())), BOLD_PARAMS);

                if (ordineEstore.getScontoPercentualeServizio() != 0)
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.sconto) + Utils.decimalFormat(ordineEstore.getScontoPercentualeServizio()) + " %") + String.format("%12s", "-" + Utils.decimalFormat(ordineEstore.getImportoScontoServizio())), BOLD_PARAMS);


                // The delivery charge prints only for delivery orders with a positive charge.
                if (ordineEstore.getTipoConsegna() == 0 && ordineEstore.getImportoConsegna() > 0)
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.delivery)) + String.format("%12s", Utils.decimalFormat(ordineEstore.getImportoConsegna())), BOLD_PARAMS);

                writeTermic.writeText(String.format(allignStart(12), getString(R.string.prTotalOrdine)) + String.format("%12s", Utils.decimalFormat(ordineEstore.getTotale())), new WritePrinterParams(true, true));

                writeTermic.newLine(2);
                stampaCurrentData(writeTermic, null);
                // Feeds the configured blank lines so the last text clears the cutter before the
                // cut.
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper(true);

                if (ao.isModuloValoriNutrizionali() && pc.isReportValoriNutrizionaliChannels())
                    stampaValoriNutrizionaliEstore(ordineEstore.getProdotti(), ordineEstore.getId());
            }
            return new TermicReplyPacketData(0, "");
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

    //AMBITO DI STAMPA MENU DIGITALE
    public void stampaValoriNutrizionaliMenuDigitale(ArrayList<OrdineBodyMenuDigitale> body, long idOrdine) {
        try {
            // The nutritional sheet prints only when at least one row has values; rows without
            // values are skipped below. This check reads the list without a null test, while the
            // loop below does test for null.
            if (body.stream().anyMatch(b -> !b.getValoriNutrizionali().isEmpty())) {
                writeTermic.writeDividerLine();
                writeTermic.writeText("ORDINE NUM. #" + idOrdine, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeDividerLine();

                for (OrdineBodyMenuDigitale row : body) {
                    if (row.getValoriNutrizionali() != null && !row.getValoriNutrizionali().isEmpty()) {
                        // The fixed width of 42 here matches the 29 + 1 + 12 columns of the value
                        // lines below, not the configured paper width.
                        writeTermic.writeText(Utils.substring(row.getQty() + " x " + (row.getIdSezione() != 0 || row.getIdMenu() != 0 ? "    *" : "") + row.getDescrizioneProdotto(), 42), new WritePrinterParams());
                        if (!row.getVarianti().isEmpty())
                            for (OrdineRowVariantiMenuDigitale coper : row.getVarianti())
                                writeTermic.writeText(Utils.substring((row.getIdSezione() != 0 || row.getIdMenu() != 0 ? "     " : "") + coper.getDescrizioneMov(), 42), new WritePrinterParams());

                        for (OrdineValoreNutrizionale valNutri : row.getValoriNutrizionali()) {
                            // The description with its unit fills 29 left-aligned columns and the
                            // value fills 12 right-aligned columns, with the value formatted to
                            // that value's own number of decimals.
                            writeTermic.writeText(String.format("%-29s", valNutri.getDescrizione() + " (" + valNutri.getUom() + ")") + " " + String.format("%12s", Utils.fixedCustomDecimalFormat(valNutri.getTotale(), valNutri.getDecimali())), new WritePrinterParams());
                        }

                        writeTermic.newLine(2);
                    }
                }

                writeTermic.newLine(5);
                writeTermic.cutPaper();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR STAMPA TALLON TERMICA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }
    }
}
