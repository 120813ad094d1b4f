package it.brasabex.mobipos.printers.escpos;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyDeliverect;
import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyVarianteDeliverect;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineNoteEstore;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/*
 * Class Used to print everything in Escpos Commands.
 */
public class TermicPrinter extends AbstractPrinter {

    private final IWriteTermic writeTermic;
    private final int spaceEnd;

    /**
     * Prints numCopie full copies of a delivery-platform order receipt and returns a reply packet:
     * 0 on success, -2 for a null order or an unexpected exception, -3 when the printer cannot be
     * reached or an I/O error occurs. With numCopie of zero or less the loop body never runs, yet
     * the method still connects and reports success.
     */
    private TermicReplyPacketData printOrdineDeliverect(OrdineDeliverect ordine, int numCopie, boolean prCancellato) {
        TermicReplyPacketData ris;
        try {
            if (ordine == null) {
                ris = new TermicReplyPacketData(-2, getString(R.string.generic_error));
            } else {
                // The connection is opened once for all copies; the finally block below always
                // closes it, including on the null-order and failed-connection paths.
                if (!writeTermic.connection()) {
                    ris = new TermicReplyPacketData(-3, getString(R.string.p_08));
                } else {
                    // Each pass prints one complete receipt ending with its own paper cut, so
                    // every copy comes out as a separate slip.
                    for (int i = 1; i <= numCopie; i++) {
                        writeTermic.writeDividerLine();
                        // A cancelled order is framed by a banner at the top and repeated at the
                        // bottom, so the state is visible whichever end of the slip is read first.
                        if (prCancellato) {
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText(getString(R.string.prCancellato), B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                        }
                        writeTermic.writeText(getString(R.string.prOrdine) + ordine.getChannelDeliverect().getChannelName(), B_H_CENTER_PARAMS);
                        writeTermic.writeText(ordine.getChannelOrderDisplayId() + getString(R.string.del) + DateController.getInstance(mContext).toCurrentPatternData(ordine.getCreated()), B_H_CENTER_PARAMS);
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(getString(R.string.orderPagato));
                        writeTermic.writeText(getString(ordine.isAlreadyPaid() ? R.string.yes : R.string.no), BOLD_PARAMS);
                        writeTermic.writeText(getString(R.string.methodOfPaymet));
                        writeTermic.writeText(ordine.getPaymentDeliverect().getPaymentDescription(), BOLD_PARAMS);
                        writeTermic.writeText(getString(R.string.methodOfDelivery));
                        writeTermic.writeText(OrdineDeliverect.getLiteralOrderType(mContext, ordine.getOrderType()), BOLD_PARAMS);
                        // The delivery time is printed only for order type 2, while the pickup
                        // time below is printed only for any other type, so at most one of the two
                        // times appears.
                        if (!StringUtils.isEmpty(ordine.getDeliveryTime()) && ordine.getOrderType() == 2) {
                            writeTermic.writeText(getString(R.string.dateOrdineConsegna));
                            writeTermic.writeText(DateController.getInstance(mContext).toCurrentPattern(ordine.getDeliveryTime()), BOLD_PARAMS);
                        }
                        writeTermic.writeDividerLine();
                        if (!StringUtils.isEmpty(ordine.getPickupTime()) && ordine.getOrderType() != 2) {
                            writeTermic.writeText(getString(R.string.dateOrdineConsegna));
                            writeTermic.writeText(DateController.getInstance(mContext).toCurrentPattern(ordine.getPickupTime()), BOLD_PARAMS);
                        }
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(getString(R.string.prDatiClienti), BOLD_PARAMS);
                        writeTermic.writeText(getString(R.string.prNomeSur));
                        writeTermic.writeText(ordine.getCustomerDeliverect().getName(), BOLD_PARAMS);
                        if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getPhone())) {
                            writeTermic.writeText(getString(R.string.phone));
                            writeTermic.writeText(ordine.getCustomerDeliverect().getPhone(), BOLD_PARAMS);
                        }
                        if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getEmail())) {
                            writeTermic.writeText("Email");
                            writeTermic.writeText(ordine.getCustomerDeliverect().getEmail(), BOLD_PARAMS);
                        }
                        if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getNote())) {
                            writeTermic.writeText(getString(R.string.noteCustomer));
                            // Customer notes have accents normalised first, then are wrapped to
                            // the printer's line width; each piece is also cut to that width as a
                            // guard against pieces longer than a line.
                            for (String s : Utils.SplitStringIntoArrayFixedLength(Utils.fixStringAndAccents(ordine.getCustomerDeliverect().getNote()), dimensionChar())) {
                                writeTermic.writeText(Utils.substring(s, dimensionChar()));
                            }
                        }
                        if (ordine.getOrderType() == 2 && ordine.getDeliveryInfoDeliverect() != null) {
                            // The joined street and number always contain a space, so this check
                            // is never true for an empty address; the heading prints whenever
                            // delivery info is present.
                            if (!StringUtils.isEmpty(ordine.getDeliveryInfoDeliverect().getAddressStreet() + " " + ordine.getDeliveryInfoDeliverect().getAddressStreetNumber())) {
                                writeTermic.writeText(getString(R.string.adressDelivery));
                                for (String s : Utils.SplitStringIntoArrayFixedLength(ordine.getDeliveryInfoDeliverect().getAddressStreet() + " " + ordine.getDeliveryInfoDeliverect().getAddressStreetNumber(), dimensionChar())) {
                                    writeTermic.writeText(s);
                                }
                            }
                            if (!StringUtils.isEmpty(ordine.getDeliveryInfoDeliverect().getAddressCity())) {
                                writeTermic.writeText(getString(R.string.prCitta));
                                writeTermic.writeText(ordine.getDeliveryInfoDeliverect().getAddressCity());
                            }
                            if (!StringUtils.isEmpty(ordine.getDeliveryInfoDeliverect().getAddressPostalCode())) {
                                writeTermic.writeText("Cap");
                                writeTermic.writeText(ordine.getDeliveryInfoDeliverect().getAddressPostalCode());
                            }
                            if (!StringUtils.isEmpty(ordine.getDeliveryInfoDeliverect().getAddressExtra())) {
                                writeTermic.writeText(getString(R.string.infoaddCustomer));
                                for (String s : Utils.SplitStringIntoArrayFixedLength(ordine.getDeliveryInfoDeliverect().getAddressExtra(), dimensionChar())) {
                                    writeTermic.writeText(s);
                                }
                            }
                        }
                        // The invoice block, with its own dividers, is printed only when at least
                        // a company name or a VAT number is present.
                        if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getCompanyName()) || !StringUtils.isEmpty(ordine.getCustomerDeliverect().getVat())) {
                            writeTermic.writeDividerLine();
                            writeTermic.writeText(getString(R.string.prDatiFattura), BOLD_PARAMS);
                            if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getCompanyName())) {
                                writeTermic.writeText(getString(R.string.ragSociale));
                                writeTermic.writeText(ordine.getCustomerDeliverect().getCompanyName(), BOLD_PARAMS);
                            }
                            if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getVat())) {
                                writeTermic.writeText(getString(R.string.piva));
                                writeTermic.writeText(ordine.getCustomerDeliverect().getVat(), BOLD_PARAMS);
                            }
                            writeTermic.writeDividerLine();
                        }
                        // The rider heading is always printed, even when every courier field is
                        // empty; the courier object is read without a null check.
                        writeTermic.writeText(getString(R.string.prInfoRider), BOLD_PARAMS);
                        if (!StringUtils.isEmpty(ordine.getCourier().getCourierName()) || !StringUtils.isEmpty(ordine.getCourier().getCourierSurname())) {
                            writeTermic.writeText(getString(R.string.nominativo));
                            // Printed when either part is present, so a missing part shows up as
                            // the text "null" or an empty string around the space.
                            writeTermic.writeText(ordine.getCourier().getCourierName() + " " + ordine.getCourier().getCourierSurname(), BOLD_PARAMS);
                        }
                        if (!StringUtils.isEmpty(ordine.getCourier().getCourierPhone())) {
                            writeTermic.writeText(getString(R.string.phone));
                            writeTermic.writeText(ordine.getCourier().getCourierPhone(), BOLD_PARAMS);
                        }
                        if (!StringUtils.isEmpty(ordine.getCourier().getCourierDeliveryBy())) {
                            writeTermic.writeText(getString(R.string.deliveryFrom));
                            writeTermic.writeText(ordine.getCourier().getCourierDeliveryBy(), BOLD_PARAMS);
                        }
                        writeTermic.writeDividerLine();
                        if (ordine.isIncludeCutlery()) {
                            writeTermic.writeText(getString(R.string.prCustomerFlatware), BOLD_PARAMS);
                            writeTermic.writeDividerLine();
                        }
                        if (ordine.getNote() != null && !ordine.getNote().isEmpty()) {
                            writeTermic.writeText(getString(R.string.note), BOLD_PARAMS);
                            for (String s : Utils.SplitStringIntoArrayFixedLength(Utils.fixStringAndAccents(ordine.getNote()), dimensionChar())) {
                                writeTermic.writeText(s);
                            }
                            writeTermic.writeDividerLine();
                        }
                        writeTermic.writeText(getString(R.string.prRiepOrdine), BOLD_PARAMS);
                        for (OrdineBodyDeliverect product : ordine.getProdotti()) {
                            double tot = product.getTotale();
                            // Type 3 rows are printed as bold wrapped text only, with no quantity,
                            // variants, remarks or price line, and their total is not shown.
                            if (product.getProductType() == 3) {
                                Iterable<String> splitted = Utils.SplitStringIntoArrayFixedLength(product.getDescrizioneProdotto(), dimensionChar());
                                if (splitted != null) {
                                    for (String s : splitted) {
                                        writeTermic.writeText(s, BOLD_PARAMS);
                                    }
                                }
                            } else {
                                // The quantity is left-aligned in a 3-character field, so for
                                // example 2 becomes "2   x Pizza" and descriptions line up for
                                // quantities below 1000.
                                String prodotto = String.format("%-3s", product.getQty()) + " x " + product.getDescrizioneProdotto();
                                // Long lines are wrapped to the full width, and each piece has
                                // trailing spaces trimmed; shorter lines are printed as a single
                                // trimmed line.
                                if (prodotto.length() > countSub(13)) {
                                    for (String s : Utils.SplitStringIntoArrayFixedLength(prodotto, dimensionChar())) {
                                        writeTermic.writeText(Utils.substring(Utils.trimEnd(s), dimensionChar()), new WritePrinterParams(true));
                                    }
                                } else {
                                    writeTermic.writeText(Utils.substring(Utils.trimEnd(prodotto), dimensionChar()), new WritePrinterParams(true));
                                }
                                for (OrdineBodyVarianteDeliverect variante : product.getVarianti()) {
                                    // Variants are indented by four spaces and cut, not wrapped,
                                    // to the line width, so long variant text is truncated.
                                    String variation =  variante.getQty() + " x " + variante.getDescrizioneRow();
                                    writeTermic.writeText(Utils.substring("    " + variation, dimensionChar()));
                                    // The printed product price is the product total plus the
                                    // totals of all its variants, e.g. 8.00 + 1.50 + 0.50 = 10.00.
                                    tot += variante.getTotale();
                                }
                                if (!StringUtils.isEmpty(product.getRemark())) {
                                    Iterable<String> remarks = Utils.SplitStringIntoArrayFixedLength(product.getRemark(), dimensionChar());
                                    if (remarks != null) {
                                        for (String remark : remarks) {
                                            writeTermic.writeText(remark);
                                        }
                                    }
                                }
                                // The line total is right-aligned on its own line under the
                                // product, its variants and its remarks.
                                writeTermic.writeText(String.format(allignEnd(0), Utils.decimalFormat(tot)), BOLD_PARAMS);
                            }
                        }
                        writeTermic.writeDividerLine();
                        // Summary rows use a label padded to the line width minus 12, then the
                        // amount right-aligned in a 12-character field, so amounts line up in one
                        // column.
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.subtotalLower)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getTotalOrder())), BOLD_PARAMS);
                        // Each optional charge or deduction is printed only when it is non-zero;
                        // the subtotal and the final total are always printed.
                        if (ordine.getPaymentDeliverect().getDiscountTotal() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.sconto)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getDiscountTotal())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getServiceCharge() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.costiService)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getServiceCharge())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getDeliveryCost() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.speseDelivery)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getDeliveryCost())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getTip() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.manciaLower)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getTip())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getDriverTip() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.manciaRiderLower)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getDriverTip())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getBagFee() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.costiTrasnfer)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getBagFee())), BOLD_PARAMS);
                        }

                        if (ordine.getPaymentDeliverect().getTaxTotal() != 0.0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.impostaLower)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getTaxTotal())), BOLD_PARAMS);
                        }
                        // Only the final total uses this parameter pair, setting it apart from the
                        // bold summary rows above.
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.prTotalOrdine)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getPaymentAmount())), new WritePrinterParams(true, true));
                        writeTermic.newLine(2);
                        // Prints the current date below the total, before the trailing
                        // cancellation banner and feed.
                        stampaCurrentData(writeTermic, null);
                        writeTermic.newLine(2);
                        if (prCancellato) {
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText(getString(R.string.prCancellato), B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText(getString(R.string.prOrdine) + ordine.getChannelDeliverect().getChannelName(), B_H_CENTER_PARAMS);
                            // This repeated header uses a fixed " del " where the top header uses
                            // the R.string.del resource, so the two can differ in a translated
                            // build.
                            writeTermic.writeText(ordine.getChannelOrderDisplayId() + " del " + DateController.getInstance(mContext).toCurrentPatternData(ordine.getCreated()), B_H_CENTER_PARAMS);
                            writeTermic.writeDividerLine();
                        }
                        // The blank-line feed of spaceEnd lines before the cut lets the last
                        // printed lines clear the cutter.
                        writeTermic.newLine(spaceEnd);
                        writeTermic.cutPaper(true);
                        // The pause after each cut comes before the next copy is sent; an
                        // interruption here falls into the generic exception branch and returns
                        // -2.
                        Thread.sleep(200);
                    }
                    ris = new TermicReplyPacketData(0, "");
                }
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            ris = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog(e.getMessage());
            DebugLogger.getInstance().writeException(e);
            ris = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return ris;
    }

    /**
     * Loads the e-store order by id and delegates to the overload that takes the loaded order,
     * passing the copy count and the kitchen notes through.
     */
    public TermicReplyPacketData printOrdineEstore(long id, int countPrint, OrdineNoteEstore notecucina) {
        return printOrdineEstore(dbHandler.getOrdineEstoreById(id), countPrint, notecucina);
    }
}
