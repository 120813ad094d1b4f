package it.brasabex.mobipos.printers.escpos;

import com.google.common.base.Splitter;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CouponsController;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.ProviderFat;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentItem;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanGenerazioneCoupon;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Thermal receipt printer built on AbstractPrinter; every output goes through writeTermic, which
 * is opened per print and released in the finally block of the print method.
 */
public class TermicPrinter extends AbstractPrinter {
    private final IWriteTermic writeTermic;
    private final SimpleDateFormat formatOre;
    private final SimpleDateFormat formatData;
    private final int spaceEnd;
    private final ModelBilancia modelBilancia;

    /**
     * Stampa la ricevuta fiscale
     *
     * @param stampa  dati dello scontrino da stampare
     * @param reprint se è una ristampa
     * @return esito della stampa
     */
    public TermicReplyPacketData stampaScontrinoFiscale(ItemFiscaleStampa stampa, boolean reprint) {
        TermicReplyPacketData data;
        try {
            Venban venban = stampa.getVenban();
            int numero = venban.getNumero();
            // The whole body runs only when this check passes. Otherwise the method skips straight
            // to the success reply without opening a connection.
            if (dbHandler.getNoEscludiFiscale(venban.getId())) {
                // The tobacco amount is read before printing because it is subtracted from the
                // receipt total and from one payment line further down.
                double totaleTabacchi = dbHandler.getTotaleTabacchiPagamento(venban);
                // An early return here still passes through the finally block, so
                // disableConnection runs even when the connection was never opened.
                if (!writeTermic.connection()) {
                    return new TermicReplyPacketData(-3, getString(R.string.p_08));
                }
                // Footer record of type 2; it is used for the top text block and is passed again
                // to stampaPiePagina at the end.
                Intestazione pieP = dbHandler.getIntestazione(pc.getId(), 2);

                // Kozen devices print the "not a fiscal document" banner at both the top and the
                // bottom of the receipt.
                if (writeTermic instanceof KozenPrinter) {
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(getString(R.string.notFiscalDocument), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                }

                // The tax QR comes before the logo and header, so it sits at the very top of the
                // receipt.
                if (ao.getProviderFat().equals(ProviderFat.FAC_HELLO)) {
                    writeTermic.newLine();
                    writeTermic.writeText("QR tributario", NO_PARAMS_CENTER);
                    writeTermic.stampaQr(FiscalController.getEndPointFacturHelloForVenban(stampa.getVenban(), stampa.getPc(), ao, reprint));
                    writeTermic.writeTextMultiline("Factura verificable en la sede eletronica de la AEAT", NO_PARAMS_CENTER);
                }

                writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                writeTermic.printIcon(1);
                // Alignment is reset to START so that the lines after the icon are not left
                // centered.
                writeTermic.setAllignament(WritePrinterParams.Alignment.START);
                // Only non-blank rows are printed; each row is trimmed to the printer width
                // through dimensionChar().
                if (pieP != null && !pieP.isRowEmpty()) {
                    writeTermic.newLine();
                    if (!pieP.getRow1().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                    if (!pieP.getRow2().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                    if (!pieP.getRow3().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                    if (!pieP.getRow4().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                    if (!pieP.getRow5().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                }

                if (pc.getReportEcrTermica() == 2) {
                    writeTermic.writeText("EXO 3860", NO_PARAMS_CENTER);
                }

                // Nutritional data is collected up front, before the rows are printed; it is
                // printed as a separate report only at the end and only when this is not a
                // reprint.
                ArrayList valoriNutr = null;
                if (MobiPOSApplication.getAo(mContext).isModuloValoriNutrizionali()) {
                    valoriNutr = MobiposController
                            .venbanRowsValoriNutrizionali(dbHandler, stampa.getVenbanRows().toValueList());
                }

                int tipoEcr = pc.getReportEcrTermica();
                // Professional layout: columns are ITEM padded to 29, then QTY 7, UNIT 6, TOTAL 8,
                // VAT percentage 4 and VAT code 3.
                if (tipoEcr == 2) {
                    //Formato professionale
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.date, formatOre.format(GregorianCalendar.getInstance().getTime())));
                    writeTermic.newLine();
                    writeTermic.writeText("Sale No: " + numero, NO_PARAMS);
                    writeTermic.writeText("Cashier: " + stampa.getCassiere().getId(), NO_PARAMS);
                    writeTermic.writeText(StringUtils.isEmpty(venban.getData()) ? DateController.internToday() : venban.getData(), NO_PARAMS);
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(String.format(allignStart(29), "ITEM") + "    QTY  UNIT   TOTAL     VAT");
                    String cur = String.format(allignEnd(16), DigitUtils.currencyName());
                    // Second header line holding the currency name under the money columns.
                    writeTermic.writeText(cur + "    " + String.format("%-12s", DigitUtils.currencyName().toUpperCase()));
                    writeTermic.writeDividerLine();
                    HashMap<Integer, ResocontoIva> ivaDoc = new HashMap<>();
                    double totQty = 0;
                    double totPrice = 0;
                    // aliq is declared outside the loop, so after the loop it keeps the rate of
                    // the last processed row. The deposit loop below reuses that value.
                    AliquotaIva aliq = null;
                    for (TreeNode node : stampa.getVenbanRows().toTreeList()) {
                        VenbanRow vRow = (VenbanRow) node.getValue();
                        // PVP rows are skipped entirely: they are neither printed nor counted in
                        // the VAT summary.
                        if (!vRow.getTipo().equalsIgnoreCase("PVP")) {
                            long id = MobiposController.getIdProductByRowOnList(node);
                            aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                            Prodotto prodotto = dbHandler.getProductById(id, pv.getCountryId());

                            // The row is printed and added to totPrice only when its rate exists,
                            // printRowFiscal accepts it and the product is not excluded. The VAT
                            // summary below is still updated even for rows that fail this check.
                            if (aliq != null && printRowFiscal(vRow) && !dbHandler.getEscludiByProductId(id, 0)) {
                                // A refund row needs the product, because its code goes in the
                                // first column. A refund without a product falls through to the
                                // generic branch.
                                if (vRow.getTipo().equalsIgnoreCase("RE") && prodotto != null) {
                                    writeTermic.writeText(Utils.centerString("REFOUND", dimensionChar()));
                                    writeTermic.writeText(Utils.substring(vRow.getDescrizioneProdottoEcr(),
                                            dimensionChar()));
                                    writeTermic.writeText(
                                            String.format(allignStart(29), prodotto.getCodice())
                                                    + " "
                                                    + String.format("%7s", vRow.getQtyToPrint(7))
                                                    + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                    + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                    + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                    + String.format("%3s", aliq.getCodiceAlpha())
                                    );
                                } else {
                                    // Discount rows (SC, SCC, SCF) print their description in
                                    // place of a product code and are left out of totQty.
                                    if (vRow.getTipo().equalsIgnoreCase("SC") || vRow.getTipo().equalsIgnoreCase("SCC") || vRow.getTipo().equalsIgnoreCase("SCF")) {
                                        writeTermic.writeText(
                                                String.format(allignStart(29), Utils.substring(vRow.getDescrizioneProdottoEcr(), countSub(29)))
                                                        + " "
                                                        + String.format("%7s", vRow.getQtyToPrint(7))
                                                        + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                        + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                        + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                        + String.format("%3s", aliq.getCodiceAlpha())
                                        );
                                    } else {
                                        // Only non-discount, non-refund rows count toward the item
                                        // quantity shown in the "Item(s)" line.
                                        totQty += vRow.getQty();
                                        if (vRow.isRowVendita() && prodotto != null) {
                                            writeTermic.writeText(Utils.substring(vRow.getDescrizioneProdottoEcr(),
                                                    dimensionChar()));

                                            writeTermic.writeText(
                                                    String.format(allignStart(29), prodotto.getCodice())
                                                            + " "
                                                            + String.format("%7s", vRow.getQtyToPrint())
                                                            + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                            + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                            + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                            + String.format("%3s", aliq.getCodiceAlpha())
                                            );
                                            // A second line is printed when the row was
                                            // discounted. Prices are compared as exact doubles.
                                            if (vRow.getPrezzo() != vRow.getPrezzoScontato()) {
                                                writeTermic.writeText(
                                                        String.format(allignStart(29), getString(R.string.p_04))
                                                                + " "
                                                                + String.format("%7s", vRow.getQtyToPrint(7))
                                                                + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                                + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                                + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                                + String.format("%3s", aliq.getCodiceAlpha())
                                                );
                                            }

                                        } else {
                                            writeTermic.writeText(
                                                    String.format(allignStart(29), Utils.substring(vRow.getDescrizioneProdottoEcr(), countSub(29)))
                                                            + " "
                                                            + String.format("%7s", vRow.getQtyToPrint(7))
                                                            + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                            + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                            + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                            + String.format("%3s", aliq.getCodiceAlpha())
                                            );
                                        }
                                    }
                                }
                                totPrice += vRow.getTotale();
                            }

                            // Per-rate VAT accumulation, keyed by VAT id. The base is taken out of
                            // a gross amount, e.g. 122 at 22% gives imp = 122/122*100 = 100 and
                            // iva = 22. Each row is rounded to 6 decimals before it is added.
                            if (!ivaDoc.containsKey(vRow.getIdIva())) {
                                if (aliq != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, 4);
                                    ivaDoc.put(vRow.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                                }
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(vRow.getIdIva());
                                if (aliq != null && ressInt != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, 4);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(vRow.getIdIva(), ressInt);
                                }
                            }
                        }
                    }

                    // Tips print as quantity 1.000, with unit price and total both equal to the
                    // tip amount, under the rate of the tip itself.
                    for (VenbanExtraPrint print : stampa.getExtraPrints(VenbanExtraPrint.TypeExtra.MANCE)) {
                        aliq = dbHandler.getAliquotaIvaById(print.getIdIva());
                        if (aliq != null) {
                            writeTermic.writeText(String.format(allignStart(29), Utils.substring(print.getDescrizione(), countSub(29))) + " " +
                                    String.format("%7s", String.format("%.3f", 1.0)) +
                                    String.format("%6s", Utils.decimalFormat(print.getTotale())) +
                                    String.format("%8s", Utils.decimalFormat(print.getTotale())) +
                                    String.format("%4s", ((int) aliq.getAliquota()) + "%") +
                                    String.format("%3s", aliq.getCodiceAlpha()));
                            // The lookup uses aliq.getId() but the store uses print.getIdIva().
                            // These match only when the rate id and the VAT id are the same value.
                            if (!ivaDoc.containsKey(aliq.getId())) {
                                double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                double iva = Precision.round(print.getTotale() - imp, 6, 4);
                                ivaDoc.put(print.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(print.getIdIva());
                                if (ressInt != null) {
                                    double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                    double iva = Precision.round(print.getTotale() - imp, 6, 4);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(print.getIdIva(), ressInt);
                                }
                            }
                        }
                    }

                    // Deposit lines have no rate of their own. They use aliq as left by the item
                    // loop or the tip loop, and they are skipped if that value is null.
                    for (VenbanExtraPrint print : stampa.getExtraPrints(VenbanExtraPrint.TypeExtra.ACCONTO)) {
                        if (aliq != null) {
                            writeTermic.writeText(String.format(allignStart(29), Utils.substring(print.getDescrizione(), countSub(29))) + " " +
                                    String.format("%7s", String.format("%.3f", 1.0)) +
                                    String.format("%6s", Utils.decimalFormat(print.getTotale())) +
                                    String.format("%8s", Utils.decimalFormat(print.getTotale())) +
                                    String.format("%4s", ((int) aliq.getAliquota()) + "%") +
                                    String.format("%3s", aliq.getCodiceAlpha()));
                            if (!ivaDoc.containsKey(aliq.getId())) {
                                double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                double iva = Precision.round(print.getTotale() - imp, 6, 4);
                                ivaDoc.put(print.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(print.getIdIva());
                                if (ressInt != null) {
                                    double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                    double iva = Precision.round(print.getTotale() - imp, 6, 4);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(print.getIdIva(), ressInt);
                                }
                            }
                        }
                    }

                    writeTermic.writeDividerLine();
                    writeTermic.writeText(Utils.substring("Item(s) " + String.format("%.3f", totQty), dimensionChar()));
                    writeTermic.newLine();
                    double tAlIva = 0D;
                    for (Map.Entry<Integer, ResocontoIva> res : ivaDoc.entrySet()) {
                        ResocontoIva resocontoIva = res.getValue();
                        double iva = resocontoIva.getIva();
                        tAlIva += iva;
                        AliquotaIva aliqIva = dbHandler.getAliquotaIvaById(res.getKey());
                        // aliqIva is looked up again by key. Every key was stored only after a
                        // non-null lookup on the same id.
                        writeTermic.writeText(String.format(allignStart(12), "Vat " + String.format("%2s", (int) aliqIva.getAliquota()) + " % :") + String.format("%-12s", Utils.decimalFormat(iva)));
                    }
                    writeTermic.writeText(String.format(allignStart(12), "Total Vat Paid : ") + String.format("%-12s", Utils.decimalFormat(tAlIva)));
                    writeTermic.newLine();
                    // The receipt total is the sale total minus tobacco, rounded to 2 decimals.
                    writeTermic.writeText(String.format(allignStart(12), "RECEIPT TOTAL") + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totaleTabacchi), 2, 4))), BOLD_PARAMS);
                    // Single-method payments print the printed item total less tobacco. The
                    // default case handles mixed payments.
                    switch (venban.getTipoPagamento()) {
                        case 1:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), Utils.substract(totPrice, totaleTabacchi)));
                            break;
                        case 2:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), Utils.substract(totPrice, totaleTabacchi)));
                            break;
                        case 3:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), Utils.substract(totPrice, totaleTabacchi)));
                            break;
                        case 4:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), Utils.substract(totPrice, totaleTabacchi)));
                            break;
                        default:
                            // Tobacco is taken off only one payment line: the first, in the order
                            // cards, credit, cheques, cash, custom, whose amount is greater than
                            // the tobacco total. Every other line prints its full amount.
                            boolean doneTobacco = false;
                            // Unlike the other methods, cards do not check doneTobacco, because
                            // they are checked first.
                            if (stampa.getCarte() != 0.0) {
                                if (stampa.getCarte() > totaleTabacchi && totaleTabacchi != 0) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), Utils.substract(stampa.getCarte(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), stampa.getCarte()));
                            }

                            if (stampa.getCredito() != 0.0) {
                                if (stampa.getCredito() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), Utils.substract(stampa.getCredito(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), stampa.getCredito()));
                            }

                            if (stampa.getAssegni() != 0.0) {
                                if (stampa.getAssegni() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), Utils.substract(stampa.getAssegni(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), stampa.getAssegni()));
                            }

                            if (stampa.getContanti() != 0.0) {
                                if (stampa.getContanti() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), Utils.substract(stampa.getContanti(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), stampa.getContanti()));
                            }

                            if (venban.getPagamentiPersonalizzati() != null) {
                                for (VenbanPayment vp : venban.getPagamentiPersonalizzati()) {
                                    if (vp.getImportoStampa() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                        doneTobacco = true;
                                        writeTermic.writeText(formatFiscaleRigo(vp.getFormaPagamento(), Precision.round(Utils.substract(vp.getImportoStampa(), totaleTabacchi), 2, 4)));
                                    } else
                                        writeTermic.writeText(formatFiscaleRigo(vp.getFormaPagamento(), vp.getImportoStampa()));
                                }
                            }
                            break;
                    }
                    writeTermic.newLine();
                    if (stampa.getResto() != 0)
                        writeTermic.writeText(formatFiscaleRigo(getString(R.string.resto), stampa.getResto()));
                } else {
                    // totRes holds the total that the single-method payment lines below are based
                    // on.
                    double totRes = 0;
                    // Spanish simplified invoice. On a reprint the title is printed as cancelled.
                    if (pc.getReportEcrTermica() == 1) {
                        //Formato spagnolo
                        if (reprint)
                            writeTermic.writeText("FACTURA SIMPLIFICADA CANCELADA", B_H_CENTER_PARAMS);
                        else
                            writeTermic.writeText("FACTURA SIMPLIFICADA", B_H_CENTER_PARAMS);
                        writeTermic.writeDividerLine();

                        writeTermic.newLine();

                        if (!stampa.getCfScontrinoParlante().trim().isEmpty()) {
                            writeTermic.writeText("NIF-CIF: " + stampa.getCfScontrinoParlante().trim().toUpperCase(Locale.getDefault()));
                            writeTermic.newLine();
                        }

                        // With no series set, the number and the current time are printed. With a
                        // series, "series/number" and the sale date are printed.
                        if (pc.getSerieScontrino().isEmpty())
                            writeTermic.writeText("Num. " + numero + " " + formatData.format(GregorianCalendar.getInstance().getTime()));
                        else
                            writeTermic.writeText(String.format(formatRow2(18), pc.getSerieScontrino() + "/" + numero, venban.getDataNoSec(mContext)));
                        writeTermic.writeDividerLine();

                        writeTermic.writeText(String.format(allignStart(12), "PRODUCTO") + "     IMPORTE");
                        writeTermic.writeDividerLine();

                        double totPvp = 0;
                        HashMap<Integer, ResocontoIva> ivaDoc = new HashMap<>();
                        for (TreeNode node : stampa.getVenbanRows().toTreeList()) {
                            VenbanRow vRow = (VenbanRow) node.getValue();
                            long id = MobiposController.getIdProductByRowOnList(node);
                            // In this layout every row feeds the VAT summary, even one whose
                            // product is excluded from printing.
                            if (!dbHandler.getEscludiByProductId(id, 0)) {
                                if (vRow.getTipo().equalsIgnoreCase("RE")) {
                                    writeTermic.writeText(Utils.centerString("RETORNO", dimensionChar()));
                                    writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), vRow.getTotale()));
                                } else if (vRow.getTipo().equalsIgnoreCase("SC") || vRow.getTipo().equalsIgnoreCase("SCC") || vRow.getTipo().equalsIgnoreCase("SCF")) {
                                    writeTermic.writeText(formatFiscaleRigo("DESCUENTO ", vRow.getTotale()));
                                } else {
                                    Prodotto prodotto = dbHandler.getProductById(id, pv.getCountryId());
                                    // Weighed products print their line amount as qty times list
                                    // price, followed by a "kg x price" line. The same applies to
                                    // single units, and a discount line follows when the price
                                    // changed.
                                    if (modelBilancia.isConfigured() && (prodotto != null && prodotto.getaPeso())) {
                                        writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), Precision.round((vRow.getQty() * vRow.getPrezzo()), 2, 4)));
                                        writeTermic.writeText(vRow.getQtyToPrint() + " kg x " + Utils.decimalFormat(vRow.getPrezzo()));
                                    } else {
                                        if (vRow.getQty() == 1D) {
                                            writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), Precision.round((vRow.getQty() * vRow.getPrezzo()), 2, 4)));
                                        } else {
                                            writeTermic.writeText(vRow.getQtyToPrint() + " x " + Utils.decimalFormat(vRow.getPrezzoScontato()));
                                            writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), vRow.getTotale()));
                                        }
                                    }
                                    if (vRow.getPrezzo() != vRow.getPrezzoScontato()) {
                                        // The discount amount is qty times (list price minus
                                        // discounted price), rounded to 2 decimals.
                                        writeTermic.writeText(formatFiscaleRigo("DESCUENTO " + Utils.decimalFormat(vRow.getSconto()) + " %", Precision.round((vRow.getQty() * Utils.substract(vRow.getPrezzo(), vRow.getPrezzoScontato())), 2, 4)));
                                    }
                                }
                                totPvp += vRow.getTotale();
                            }

                            if (!ivaDoc.containsKey(vRow.getIdIva())) {
                                AliquotaIva aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                                if (aliq != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, 4);
                                    ivaDoc.put(vRow.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                                }
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(vRow.getIdIva());
                                AliquotaIva aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                                if (aliq != null && ressInt != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, 4);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(vRow.getIdIva(), ressInt);
                                }
                            }
                        }

                        // Tips are added to the Spanish VAT table and printed. Deposits are
                        // printed only, with no VAT entry.
                        for (VenbanExtraPrint print : stampa.getExtraPrints(VenbanExtraPrint.TypeExtra.MANCE)) {
                            AliquotaIva aliq = dbHandler.getAliquotaIvaById(print.getIdIva());
                            if (!ivaDoc.containsKey(print.getIdIva())) {
                                if (aliq != null) {
                                    double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                    double iva = Precision.round(print.getTotale() - imp, 6, 4);
                                    ivaDoc.put(print.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                                }
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(print.getIdIva());
                                if (aliq != null && ressInt != null) {
                                    double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                    double iva = Precision.round(print.getTotale() - imp, 6, 4);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(print.getIdIva(), ressInt);
                                }
                            }
                            writeTermic.writeText(formatFiscaleRigo(print.getDescrizione(), print.getTotale()));
                        }

                        for (VenbanExtraPrint print : stampa.getExtraPrints(VenbanExtraPrint.TypeExtra.ACCONTO)) {
                            writeTermic.writeText(formatFiscaleRigo(print.getDescrizione(), print.getTotale()));
                        }

                        writeTermic.writeDividerLine();

                        writeTermic.writeText("IVA  " + String.format(allignStart(24), "DESCRIPCION") + "      BASE    CUOTA");
                        writeTermic.writeDividerLine();
                        for (Map.Entry<Integer, ResocontoIva> res : ivaDoc.entrySet()) {
                            ResocontoIva resocontoIva = res.getValue();
                            double bas = resocontoIva.getImponibile();
                            double iva = resocontoIva.getIva();
                            // The first column shows the VAT id key, not the rate percentage.
                            writeTermic.writeText(String.format("%4s", res.getKey()) + " " + String.format(allignStart(24), Utils.substring(resocontoIva.getDescrizioneIva(), countSub(24))) + String.format("%10s", Utils.decimalFormat(bas)) + String.format("%9s", Utils.decimalFormat(iva)));
                        }

                        writeTermic.writeDividerLine();
                        writeTermic.writeText(String.format(allignStart(12), "TOTAL (Impuestos Incl.)") + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totaleTabacchi), 2, 4))), BOLD_PARAMS);
                        // Payment lines are based on totPvp, the sum of rows that were not
                        // excluded.
                        totRes = totPvp;
                    } else {
                        // Default layout: rows are grouped first, according to the variant
                        // grouping setting of the point of sale and the last price list of the
                        // sale.
                        if (!stampa.getCfScontrinoParlante().trim().isEmpty()) {
                            writeTermic.writeText(Utils.substring("CF-PIVA: " + stampa.getCfScontrinoParlante().trim().toUpperCase(Locale.getDefault()), dimensionChar()));
                            writeTermic.newLine();
                        }

                        // The euro symbol is printed as "EUR"; any other symbol is printed as it
                        // is.
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.descrizioneUpper)) + String.format("%12s", getString(R.string.prPrezzoRow, (DigitUtils.currencySymbol().equalsIgnoreCase("€") ? "EUR" : DigitUtils.currencySymbol()))), BOLD_PARAMS);
                        writeTermic.writeDividerLine();

                        double totIva = 0;
                        for (TreeNode node : MobiposController.raggruppaMovimenti(stampa.getVenbanRows(), pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId())).toTreeList()) {
                            VenbanRow vRow = (VenbanRow) node.getValue();
                            long id = MobiposController.getIdProductByRowOnList(node);
                            if (!dbHandler.getEscludiByProductId(id, 0)) {
                                if (vRow.getTipo().equalsIgnoreCase("RE")) {
                                    writeTermic.writeText(Utils.centerString(getString(R.string.reso), dimensionChar()));
                                    writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), vRow.getTotale()));
                                } else if (vRow.getTipo().equalsIgnoreCase("SC") || vRow.getTipo().equalsIgnoreCase("SCC") || vRow.getTipo().equalsIgnoreCase("SCF")) {
                                    writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), vRow.getTotale()));
                                    totRes += vRow.getTotale();
                                    AliquotaIva aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                                    if (aliq != null) {
                                        double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                        double iva = Precision.round(vRow.getTotale() - imp, 6, 4);
                                        totIva += iva;
                                    }
                                    continue; //Forzo a passare al prossimo perché qui non ci vuole la gestione quantità e sconto perché sono incluse nel prezzo
                                } else {
                                    Prodotto prodotto = dbHandler.getProductById(id, pv.getCountryId());
                                    if (modelBilancia.isConfigured() && (prodotto != null && prodotto.getaPeso())) {
                                        writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), Precision.round((vRow.getPrezzo() * vRow.getQty()), 2, 4)));
                                        // The unit price uses the decimal count of the row's price
                                        // list.
                                        writeTermic.writeText(vRow.getQtyToPrint() + " kg x " + Utils.customDecimalFormat(vRow.getPrezzo(), MobiPOSApplication.getListino(mContext, vRow.getIdListino()).getDecimali()));
                                    } else {
                                        if (vRow.getQty() != 1D)
                                            writeTermic.writeText(vRow.getQtyToPrint() + " x " + Utils.customDecimalFormat(vRow.getPrezzo(), MobiPOSApplication.getListino(mContext, vRow.getIdListino()).getDecimali()));

                                        writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), Precision.round((vRow.getQty() * vRow.getPrezzo()), 2, 4)));
                                        if (vRow.getPrezzo() != vRow.getPrezzoScontato())
                                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.p_04) + Utils.decimalFormat(vRow.getSconto()) + " %", -Precision.round((Utils.substract(vRow.getPrezzo(), vRow.getPrezzoScontato()) * vRow.getQty()), 2, 4)));
                                    }
                                }
                                // VAT is worked out per row from the gross total. The net line
                                // printed below is totRes minus totIva.
                                totRes += vRow.getTotale();

                                AliquotaIva aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                                if (aliq != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, 4);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, 4);
                                    totIva += iva;
                                }
                            }
                        }
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd12)) + String.format("%12s", Utils.decimalFormat(Utils.substract(totRes, totIva))), BOLD_PARAMS);
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd13)) + String.format("%12s", Utils.decimalFormat(totIva)), BOLD_PARAMS);
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper)) + String.format("%12s", Utils.decimalFormat(totRes)), BOLD_PARAMS);
                        writeTermic.writeDividerLine();
                    }
                    // In this switch case 1 uses the cash amount tendered rather than totRes; the
                    // other single methods use totRes.
                    switch (venban.getTipoPagamento()) {
                        case 1:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), Utils.substract(stampa.getContanti(), totaleTabacchi)));
                            break;
                        case 2:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), Utils.substract(totRes, totaleTabacchi)));
                            break;
                        case 3:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), Utils.substract(totRes, totaleTabacchi)));
                            break;
                        case 4:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), Utils.substract(totRes, totaleTabacchi)));
                            break;
                        default:
                            boolean doneTobacco = false;
                            if (stampa.getCarte() != 0.0) {
                                if (stampa.getCarte() > totaleTabacchi && totaleTabacchi != 0) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), Utils.substract(stampa.getCarte(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), stampa.getCarte()));
                            }

                            if (stampa.getCredito() != 0.0) {
                                if (stampa.getCredito() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), Utils.substract(stampa.getCredito(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), stampa.getCredito()));
                            }

                            if (stampa.getAssegni() != 0.0) {
                                if (stampa.getAssegni() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), Utils.substract(stampa.getAssegni(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), stampa.getAssegni()));
                            }

                            if (stampa.getContanti() != 0.0) {
                                if (stampa.getContanti() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), Utils.substract(stampa.getContanti(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), stampa.getContanti()));
                            }

                            if (venban.getPagamentiPersonalizzati() != null) {
                                for (VenbanPayment vp : venban.getPagamentiPersonalizzati()) {
                                    if (vp.getImportoStampa() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                        doneTobacco = true;
                                        writeTermic.writeText(formatFiscaleRigo(vp.getFormaPagamento(), Utils.substract(vp.getImportoStampa(), totaleTabacchi)));
                                    } else
                                        writeTermic.writeText(formatFiscaleRigo(vp.getFormaPagamento(), vp.getImportoStampa()));
                                }
                            }
                            break;
                    }
                    // Change is printed when the sale has a change amount and a first payment.
                    // Otherwise it is derived as cash minus total whenever cash exceeds the total.
                    if (stampa.getResto() != 0 && venban.getPaga1() > 0) {
                        if (pc.getReportEcrTermica() == 0) {
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.resto), stampa.getResto()));
                        } else
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.change), stampa.getResto()));
                    } else if (stampa.getContanti() > stampa.getVenban().getTotale()) {
                        writeTermic.writeText(formatFiscaleRigo(getString(R.string.resto), Utils.substract(stampa.getContanti(), stampa.getVenban().getTotale())));

                    }

                    // Per-person split: 100 with 4 covers prints 25.00.
                    if (pc.getContoRomana() && stampa.getNumOfCoperti() > 1) {
                        writeTermic.newLine();
                        writeTermic.writeText(getString(R.string.totAPersona) + " : " + Utils.decimalFormat(venban.getTotale() / stampa.getNumOfCoperti()) + " " + DigitUtils.currencyName());
                    }

                    writeTermic.writeDividerLine();
                    writeTermic.newLine();
                    if (ao.isModuloRistorazione() && stampa.getSala() != null && stampa.getTavolo() != null) {
                        writeTermic.writeText(getString(R.string.filTermCashTavSala));
                        // The identifier is zero-padded as point of sale (4), register (4),
                        // cashier (8), then table and room cut to 14 characters.
                        writeTermic.writeText(String.format("%4s", String.valueOf(ao.getIdPuntoVendita())).replace(' ', '0') + "-" +
                                String.format("%4s", String.valueOf(ao.getIdPuntoCassa())).replace(' ', '0') + "-" + String.format("%8s", String.valueOf(stampa.getCassiere().getId())).replace(' ', '0') + "-" + Utils.substring(stampa.getTavolo().getDescrizionePrint(), 14) + "-" + Utils.substring(stampa.getSala().getDescrizione(), 14));
                    } else {
                        writeTermic.writeText(getString(R.string.filTermCash));
                        writeTermic.writeText(String.format("%4s", String.valueOf(ao.getIdPuntoVendita())).replace(' ', '0') + "-" + String.format("%4s", String.valueOf(ao.getIdPuntoCassa())).replace(' ', '0') + "-" + String.format("%8s", String.valueOf(stampa.getCassiere().getId())).replace(' ', '0'));
                    }
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.greetings), NO_PARAMS_CENTER);
                }

                // A takeaway table with no room gets its own separate print.
                if (stampa.getTavolo() != null && stampa.getTavolo() instanceof Asporto && stampa.getTavolo().getId() > 0 && stampa.getTavolo().getIdSala() == 0)
                    stampaAsportoTavolo((Asporto) stampa.getTavolo());

                // Self orders are only those of type MENU_DIGITALE with source 20.
                if (stampa.hasOrdini() && stampa.getCloudOrdini().stream().anyMatch(ordini -> ordini.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && ordini.getSource() == 20)) {
                    for (CloudOrdini selfOrder : stampa.getCloudOrdini().stream().filter(ordini -> ordini.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && ordini.getSource() == 20).collect(Collectors.toList())) {

                        writeTermic.newLine();
                        writeTermic.writeDividerLine();
                        writeTermic.writeText("SELF-ORDER " + getString(R.string.numberUpper) + " " + selfOrder.getNumero(), B_H_CENTER_PARAMS);

                        if (!StringUtils.isEmpty(selfOrder.getNominativoOrdine())) {
                            writeTermic.writeText(getString(R.string.riferimento), new WritePrinterParams(true, true));
                            writeTermic.writeText(selfOrder.getNominativoOrdine(), new WritePrinterParams(true, true));
                        }

                        if (!StringUtils.isEmpty(selfOrder.getNote())) {
                            writeTermic.writeText(getString(R.string.prNote), BOLD_PARAMS);
                            writeTermic.writeText(Utils.fixStringAndAccents(selfOrder.getNote()), BOLD_PARAMS);
                        }
                        writeTermic.newLine();
                    }
                }

                if (stampa.printTicket()) {
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.p_02) + venban.getNumeroTicket(), new WritePrinterParams(true, true));
                    writeTermic.newLine();
                }

                // The queue section prints only when updatePreparazioneCode succeeds; that call is
                // made even before anything is printed.
                if (stampa.getEliminaCodes() != null && EliminaCodeController.getInstace(mContext).updatePreparazioneCode(stampa.getEliminaCodes())) {
                    writeTermic.newLine();
                    if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                        // Each configured header line is trimmed and cut to the printer width.
                        for (String str : pc.getHeaderEliminaCode().split("\\n"))
                            writeTermic.writeText(Utils.substring(str.trim(), dimensionChar()), NO_PARAMS_CENTER);
                    }
                    // With a single queue, a single preparation code and a single preparation
                    // point, only the bare number is printed.
                    if (stampa.getEliminaCodes().size() == 1 && stampa.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                        writeTermic.writeText(Utils.substring(String.valueOf(stampa.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()), dimensionChar()), NO_PARAMS_CENTER);
                    } else {
                        for (EliminaCode ec : stampa.getEliminaCodes()) {
                            for (PreparazioneCode preparazioneCode : ec.getPreparazioneCodes()) {
                                writeTermic.writeText(Utils.substring(preparazioneCode.getDescrizione().trim(), 35) + " : " + preparazioneCode.getNumerazione(), BOLD_PARAMS);
                            }
                        }
                    }
                    if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                        writeTermic.newLine();
                        for (String str : pc.getTestoEliminaCode().split("\\n"))
                            writeTermic.writeText(Utils.substring(str, dimensionChar()), NO_PARAMS_CENTER);
                    }
                    writeTermic.newLine();
                }

                if (pc.getStampaSituazionePunti() && stampa.getFidelity() != null)
                    stampaSituazioniPunti(stampa.getFirstCloudOrdini(), venban, stampa.getFidelity());

                if (!stampa.getNote().isEmpty()) {
                    writeTermic.writeText(getString(R.string.note), NO_PARAMS_CENTER);
                    // Note lines are split on newlines, then wrapped into pieces the width of the
                    // printer.
                    for (String str : Utils.fixStringAndAccents(stampa.getNote()).trim().split("\n")) {
                        str = str.replace("\r", " ");
                        for (String v : Splitter.fixedLength(dimensionChar()).split(str)) {
                            writeTermic.writeText(v, NO_PARAMS);
                        }
                    }
                    writeTermic.newLine();
                }

                stampaPiePagina(pieP);
                writeTermic.newLine();

                if (!reprint && pc.getStampaBarcodeDocumentoCommerciale()) {
                    // The barcode is point of sale padded to 3, register padded to 4, and sale id
                    // padded to 9 digits: 16 digits in total.
                    String barcode = String.format("%3s", String.valueOf(ao.getIdPuntoVendita())).replace(" ", "0") + String.format("%4s", String.valueOf(ao.getIdPuntoCassa())).replace(" ", "0") + StringUtils.leftPad(String.valueOf(venban.getId()), 9, "0");
                    writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    writeTermic.stampaBarcode(barcode, 73);
                    writeTermic.setAllignament(WritePrinterParams.Alignment.START);
                }

                if (writeTermic instanceof KozenPrinter) {
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.notFiscalDocument), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                }
                // Feed, drawer, then cut, so the cut comes after the full receipt. Card slips,
                // coupons and cards below print after this cut.
                writeTermic.newLine(spaceEnd);
                writeTermic.openDrawer();

                writeTermic.cutPaper();

                if (ao.isModuloPagamentiElettronici() && pc.havePos() && stampa.getElectronicPaymentsPaid() != null) {
                    for (Map.Entry<String, ElectronicPaymentStructure> item : stampa.getElectronicPaymentsPaid().entrySet()) {
                        for (ElectronicPaymentItem payment : item.getValue().getElectronicPaymentItems()) {
                            if (payment.isPayed() && payment.getPaymentPosResult().printRicevuta())
                                stampaRicevutaPos(payment.getPaymentPosResult());
                        }
                    }
                }

                // Coupons are generated only on the first print. The issued coupon is recorded on
                // the sale and then removed, so a reprint cannot issue it again.
                if (!reprint) {
                    CouponRegolaGenerazione coupon = CouponsController.getNextCouponCodeByType(mContext, stampa.getVenban().getTotale(), stampa.getVenban().getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN, ao);
                    if (coupon != null) {
                        stampaCoupon(coupon);
                        stampa.getVenban().setVenbanGenerazioneCoupon(new VenbanGenerazioneCoupon(stampa.getVenban().getId(), coupon.getCodice()));
                        CouponsController.removeCoupon(mContext, coupon, stampa.getVenban().getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN);
                    }
                }

                // A released card's slip is printed unless it is a wallet profile that has an
                // email address.
                if (stampa.getReleasePayCard() != null && (!stampa.getReleasePayCard().getProfilo().isWallet() || stampa.getReleasePayCard().getEmail().isEmpty())) {
                    stampaTallonsPayedCard(stampa.getReleasePayCard(), false);
                }

                if (stampa.getUsedPayedCard() != null && !stampa.getUsedPayedCard().isEmpty()) {
                    for (PayedCardBasic card : stampa.getUsedPayedCard()) {
                        if (card.getProfilo().isStampaRiepilogo())
                            stampaTallonsPayedCard(card, false);
                    }
                }

                if (!reprint && MobiPOSApplication.getAo(mContext).isModuloValoriNutrizionali() && valoriNutr != null && !valoriNutr.isEmpty() && MobiPOSApplication.getPc(mContext).getTempReportValoriNutrizionaliCassa() == 1) {
                    stampaValoriNutrizionali(valoriNutr, stampa.getVenban().getNumero(), stampa.getVenban().getData());
                }
            }
            // Success is reported here even when the fiscal check skipped all printing.
            data = new TermicReplyPacketData(0, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            data = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // This returns straight from the catch block; finally still runs and releases the
            // connection.
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return data;
    }
}
