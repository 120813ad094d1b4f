package it.brasabex.mobipos.printers.escpos;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Thermal (ESC/POS) printer that renders reports and receipts through an IWriteTermic writer.
 * stampaGDFE prints either a compact list of sales in a period or a full receipt per sale,
 * depending on the stampa argument.
 */
public class TermicPrinter extends AbstractPrinter {

    private final IWriteTermic writeTermic;
    /**
     * Number of blank lines fed after the last report line and before the paper is cut.
     */
    private final int spaceEnd;

    //Date
    private final SimpleDateFormat formatData;
    private final SimpleDateFormat formatOre;
    /**
     * Used only to decide whether weighed products print with a "kg x price" line instead of the
     * normal quantity line.
     */
    private final ModelBilancia modelBilancia;

    /**
     * Prints the sales between dataInizio and dataFine, which must parse with DateController's
     * international date pattern. With stampa == 0 it prints one line per sale plus a grand total.
     * Any other value prints one full receipt per sale. The layout of those receipts depends on
     * pc.getReportEcrTermica(): 2 gives the English VAT layout, 1 the Spanish simplified invoice,
     * and anything else the default layout. The method returns code 0 on success, -3 when the
     * printer cannot be reached or an IOException occurs, and -2 with the exception message for
     * any other failure. The connection is always released in the finally block.
     */
    public TermicReplyPacketData stampaGDFE(String dataInizio, String dataFine, Cassiere cassiere, int stampa) {
        TermicReplyPacketData tcrp;
        try {
            // A true result from connection() is treated as failure here: nothing is printed and
            // -3 is returned without reaching the cut.
            if (this.writeTermic.connection()) {
                tcrp = new TermicReplyPacketData(-3, getString(R.string.p_08));
            } else {
                this.writeTermic.writeText(getString(R.string.printGdfe), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                this.writeTermic.newLine();
                // Both bounds are parsed and printed before any query runs. A bad date string
                // therefore raises a ParseException after the title is already sent, and the
                // method returns -2.
                this.writeTermic.writeText(formatData.format(DateController.getInternationalPatternData().parse(dataInizio)) + " - " + formatData.format(DateController.getInternationalPatternData().parse(dataFine)), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                this.writeTermic.newLine(2);
                ArrayList<Venban> venbans = this.dbHandler.getAllVenbansInPeriod(dataInizio, dataFine);
                // Header type 2 is used for both layouts. A null header skips the header rows but
                // still prints the body.
                Intestazione intestazione = this.dbHandler.getIntestazione(ao.getIdPuntoCassa(), 2);
                if (stampa == 0) {
                    if (intestazione != null) {
                        // Blank header rows are skipped so that no empty centred lines appear.
                        // Each row is fitted to the printer width by dimensionChar().
                        if (!intestazione.getRow1().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!intestazione.getRow2().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!intestazione.getRow3().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!intestazione.getRow4().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!intestazione.getRow5().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                        }
                    }
                    this.writeTermic.newLine(2);
                    // The total is summed as raw doubles and rounded to two decimals only when
                    // printed.
                    double tot = 0;
                    for (Venban v : venbans) {
                        // The columns are 16, 30 and 14 characters wide. With no sales the loop
                        // prints nothing and the total shows zero.
                        this.writeTermic.writeText(String.format("%16s", formatOre.format(DateController.getInternationalPattern().parse(v.getData()))) + String.format(allignEnd(30), Utils.substring("N." + v.getNumero(), countSub(30))) + String.format("%14s", DigitUtils.currencyName().toUpperCase() + " " + Utils.addComma(v.getTotale())));
                        this.writeTermic.newLine();
                        tot += v.getTotale();
                    }
                    this.writeTermic.writeDividerLine();
                    // Precision.round(tot, 2, 4) rounds to two decimals with rounding mode 4, for
                    // example 12.345 becomes 12.35.
                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.prIncassiTotale)) + String.format("%12s", Utils.addComma(Precision.round(tot, 2, 4))), BOLD_PARAMS);
                } else {
                    // Each sale prints as a separate receipt: header, body, payments, footer and
                    // date. Only one paper cut is made, after the last receipt.
                    for (Venban venban : venbans) {
                        TreeNode<VenbanRow> rows = this.dbHandler.getVenbanRowsBy(venban.getId());
                        if (intestazione != null) {
                            if (!intestazione.getRow1().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            if (!intestazione.getRow2().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            if (!intestazione.getRow3().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            if (!intestazione.getRow4().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            if (!intestazione.getRow5().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            // The fixed "EXO 3860" line prints only when a header exists and the
                            // English layout is selected.
                            if (pc.getReportEcrTermica() == 2) {
                                this.writeTermic.writeText(Utils.centerString("EXO 3860", dimensionChar()));
                            }
                        }
                        this.writeTermic.newLine();
                        // The tobacco amount is taken off the receipt total and off one payment
                        // line, so the printed amounts exclude it.
                        double totalePag = this.dbHandler.getTotaleTabacchiPagamento(venban);
                        if (pc.getReportEcrTermica() == 2) {
                            this.writeTermic.writeText(Utils.centerString("Sale No: " + venban.getNumero(), dimensionChar()));
                            this.writeTermic.writeText(Utils.centerString("Cashier: " + cassiere.getId(), dimensionChar()));
                            this.writeTermic.writeText(Utils.centerString(venban.getData(), dimensionChar()));
                            this.writeTermic.newLine();
                            this.writeTermic.writeDividerLine();
                            // These column headers are sized to match the row format below: 29 + 1
                            // + 7 + 6 + 8 + 4 + 3 characters.
                            this.writeTermic.writeText(String.format(allignStart(29), "ITEM") + "    QTY  UNIT   TOTAL     VAT");
                            this.writeTermic.writeText(String.format(allignEnd(16), DigitUtils.currencyName()) + "    " + String.format("%-12s", DigitUtils.currencyName()));
                            this.writeTermic.writeDividerLine();
                            Map<Integer, ResocontoIva> resocontoIva = new HashMap<>();
                            double totali = 0;
                            // Rows are printed in tree order. Every row with a known VAT rate is
                            // added to the VAT summary, including rows excluded from printing.
                            for (TreeNode<VenbanRow> row : rows.toTreeList()) {
                                VenbanRow vr = row.getValue();
                                long id = MobiposController.getIdProductByRowOnList(row);
                                AliquotaIva iva = this.dbHandler.getAliquotaIvaById(vr.getIdIva());
                                Prodotto prodotto = this.dbHandler.getProductById(id, pv.getCountryId());
                                // A row is printed only if its VAT rate exists and the product is
                                // not flagged as excluded. A refund line needs the product to
                                // exist, because the product code is printed.
                                if (iva != null && !this.dbHandler.getEscludiByProductId(id, 0)) {
                                    if (vr.getTipo().equalsIgnoreCase("RE") && prodotto != null) {
                                        this.writeTermic.writeText(Utils.centerString("REFOUND", dimensionChar()));
                                        this.writeTermic.writeText(Utils.substring(vr.getDescrizioneProdottoEcr(), dimensionChar()));
                                        // Casting the rate to int drops decimals, so a rate of 5.5
                                        // prints as "5%".
                                        this.writeTermic.writeText(String.format(allignStart(29), prodotto.getCodice()) + " " + String.format("%7s", vr.getQtyToPrint()) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                    } else {
                                        if (vr.getTipo().equalsIgnoreCase("SC") || vr.getTipo().equalsIgnoreCase("SCC") || vr.getTipo().equalsIgnoreCase("SCF"))
                                            this.writeTermic.writeText(String.format(allignStart(29), getString(R.string.p_04)) + " " + String.format("%7s", vr.getQtyToPrint()) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                        else {
                                            // Only plain sale rows add to the item count. Refunds
                                            // and discount rows do not.
                                            totali += vr.getQty();
                                            if (vr.isRowVendita() && prodotto != null) {
                                                this.writeTermic.writeText(Utils.substring(vr.getDescrizioneProdottoEcr(), dimensionChar()));
                                                this.writeTermic.writeText(String.format(allignStart(29), prodotto.getCodice()) + " " + String.format("%7s", vr.getQtyToPrint(7)) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                                // A separate discount line is printed whenever the
                                                // discounted price differs from the list price. It
                                                // repeats the row's discounted total and does not
                                                // show the amount of the discount.
                                                if (vr.getPrezzo() != vr.getPrezzoScontato()) {
                                                    this.writeTermic.writeText(String.format(allignStart(29), getString(R.string.p_04)) + " " + String.format("%7s", vr.getQtyToPrint(7)) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                                }
                                            } else
                                                this.writeTermic.writeText(String.format(allignStart(29), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(29))) + " " + String.format("%7s", vr.getQtyToPrint(7)) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                        }
                                    }
                                }
                                if (iva != null) {
                                    if (!resocontoIva.containsKey(vr.getIdIva())) {
                                        // The taxable base is taken out of a VAT-inclusive total.
                                        // For example, 122 at 22% gives 122 / 122 * 100 = 100 as
                                        // the base, leaving 22 as the VAT.
                                        double imponibile = Precision.round((vr.getTotale() / (iva.getAliquota() + 100) * 100), 6, 4);
                                        double valIva = Precision.round(vr.getTotale() - imponibile, 6, 4);
                                        resocontoIva.put(vr.getIdIva(), new ResocontoIva(imponibile, valIva, iva.getDescrizione()));
                                    } else {
                                        // This adds to the existing entry for the same rate id, so
                                        // each rate prints one combined line.
                                        ResocontoIva r = resocontoIva.get(vr.getIdIva());
                                        if (r != null) {
                                            double imponibile = Precision.round((vr.getTotale() / (iva.getAliquota() + 100) * 100), 6, 4);
                                            double valIva = Precision.round(vr.getTotale() - imponibile, 6, 4);
                                            r.setImponibile(r.getImponibile() + imponibile);
                                            r.setIva(r.getIva() + valIva);
                                            resocontoIva.put(vr.getIdIva(), r);
                                        }
                                    }
                                }
                            }
                            this.writeTermic.writeDividerLine();
                            // The item count prints with three decimals so that fractional
                            // quantities, such as weights, show correctly.
                            this.writeTermic.writeText(Utils.substring("Item(s) " + String.format("%.3f", totali), dimensionChar()));
                            this.writeTermic.newLine();
                            // The VAT lines come out in HashMap order, not sorted by rate.
                            Iterator iterator = resocontoIva.entrySet().iterator();
                            double totaleIva = 0;
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, ResocontoIva> pair = (Map.Entry<Integer, ResocontoIva>) iterator.next();
                                ResocontoIva ris = pair.getValue();
                                totaleIva += ris.getIva();
                                // This looks up the rate again by id. The id was added to the map
                                // only when a rate was found for it, so the lookup is expected to
                                // succeed.
                                AliquotaIva ai = this.dbHandler.getAliquotaIvaById(pair.getKey());
                                this.writeTermic.writeText(String.format(allignStart(12), "Vat " + String.format("%2s", (int) ai.getAliquota()) + " % :") + String.format("%-12s", Utils.decimalFormat(ris.getIva())));
                            }
                            this.writeTermic.writeText(String.format(allignStart(12), "Total Vat Paid : ") + String.format("%-12s", Utils.decimalFormat(totaleIva)));
                            this.writeTermic.newLine();
                            // The printed total excludes the tobacco amount. For example, 50.00
                            // minus 10.00 prints as 40.00.
                            this.writeTermic.writeText(String.format(allignStart(12), "RECEIPT TOTAL") + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totalePag), 2, 4))), BOLD_PARAMS);
                            // the tobacco amount is deducted only from the first payment that exceeds it
                            boolean isStampato = false;
                            if (venban.getPaga1() != 0) {
                                // paga1 is checked first, so cash takes the deduction ahead of the
                                // other methods. Zero-value payments are skipped and never
                                // printed.
                                if (venban.getPaga1() > totalePag && totalePag != 0) {
                                    isStampato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.contanti)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga1(), totalePag), 2, 4))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.contanti)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga1(), 2, 4))));
                            }
                            if (venban.getPaga2() != 0) {
                                if (venban.getPaga2() > totalePag && totalePag != 0 && !isStampato) {
                                    isStampato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.carte)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga2(), totalePag), 2, 4))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.carte)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga2(), 2, 4))));
                            }
                            if (venban.getPaga3() != 0) {
                                if (venban.getPaga3() > totalePag && totalePag != 0 && !isStampato) {
                                    isStampato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.assegni)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga3(), totalePag), 2, 4))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.assegni)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga3(), 2, 4))));
                            }
                            if (venban.getPaga4() != 0) {
                                if (venban.getPaga4() > totalePag && totalePag != 0 && !isStampato) {
                                    isStampato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.credito)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga4(), totalePag), 2, 4))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.credito)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga4(), 2, 4))));
                            }
                            if (venban.getPagamentiPersonalizzati() != null) {
                                for (VenbanPayment vp : venban.getPagamentiPersonalizzati()) {
                                    // Custom payments are printed even when the amount is zero,
                                    // and only when no earlier payment has already taken the
                                    // deduction.
                                    if (vp.getImporto() > totalePag && totalePag != 0 && !isStampato) {
                                        isStampato = true;
                                        this.writeTermic.writeText(String.format(allignStart(12), vp.getFormaPagamento()) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(vp.getImporto(), totalePag), 2, 4))));
                                    } else
                                        this.writeTermic.writeText(String.format(allignStart(12), vp.getFormaPagamento()) + String.format("%12s", Utils.decimalFormat(Precision.round(vp.getImporto(), 2, 4))));
                                }
                            }
                            this.writeTermic.newLine();
                        } else {
                            // Report type 1 prints the Spanish simplified invoice, with its own
                            // VAT breakdown table.
                            if (pc.getReportEcrTermica() == 1) {
                                this.writeTermic.writeText("FACTURA SIMPLIFICADA", B_H_CENTER_PARAMS);
                                this.writeTermic.newLine();
                                this.writeTermic.writeDividerLine();
                                Date data = DateController.getInternationalPatternData().parse(venban.getData());
                                this.writeTermic.writeText(getString(R.string.numDel, venban.getNumero(), formatData.format(data)));
                                this.writeTermic.writeDividerLine();
                                if (venban.getNumeroTicket() != 0) {
                                    this.writeTermic.writeText("TICKET : " + venban.getNumeroTicket(), new WritePrinterParams(true, true));
                                    this.writeTermic.newLine();
                                }
                                // The customer tax code is printed upper-cased only when it is not
                                // blank.
                                if (!venban.getScontrinoParlante().trim().isEmpty()) {
                                    this.writeTermic.writeText("NIF-CIF: " + venban.getScontrinoParlante().trim().toUpperCase(Locale.getDefault()));
                                    this.writeTermic.newLine();
                                }
                                Map<Integer, ResocontoIva> resocontoIva = new HashMap<>();
                                for (TreeNode<VenbanRow> row : rows.toTreeList()) {
                                    VenbanRow vr = row.getValue();
                                    long id = MobiposController.getIdProductByRowOnList(row);
                                    if (!this.dbHandler.getEscludiByProductId(id, 0)) {
                                        if (vr.getTipo().equalsIgnoreCase("RE")) {
                                            this.writeTermic.writeText("RETORNO", NO_PARAMS_CENTER);
                                            this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(vr.getTotale())));
                                        } else {
                                            if (vr.getTipo().equalsIgnoreCase("SC") || vr.getTipo().equalsIgnoreCase("SCC") || vr.getTipo().equalsIgnoreCase("SCF"))
                                                this.writeTermic.writeText(String.format(allignStart(13), "DESCUENTO ") + " " + String.format("%12s", Utils.decimalFormat(vr.getTotale())));
                                            else {
                                                Prodotto prodotto = this.dbHandler.getProductById(id, pv.getCountryId());
                                                // Weighed products print the line total followed by
                                                // a "kg x unit price" line. This applies only when a
                                                // scale is configured.
                                                if (modelBilancia.isConfigured() && prodotto != null && prodotto.getaPeso()) {
                                                    this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vr.getPrezzo() * vr.getQty(), 2, 4))));
                                                    this.writeTermic.writeText(Utils.substring(vr.getQtyToPrint() + " kg x " + String.format("%.2f", vr.getPrezzo()), 30));
                                                } else {
                                                    // A separate "qty x price" line appears only when
                                                    // the quantity is not 1. The line amount is the list
                                                    // price times quantity, before any discount.
                                                    if (vr.getQty() != 1)
                                                        this.writeTermic.writeText(vr.getQtyToPrint() + " x " + Utils.decimalFormat(vr.getPrezzo()));
                                                    this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vr.getPrezzo() * vr.getQty(), 2, 4))));
                                                }
                                                if (vr.getPrezzo() != vr.getPrezzoScontato()) {
                                                    // The discount amount is the quantity times the
                                                    // price difference. For example, 2 × (5.00 − 4.00)
                                                    // prints as -2.00.
                                                    this.writeTermic.writeText(String.format(allignStart(13), "DESCUENTO " + Utils.decimalFormat(vr.getSconto()) + " %") + " " + String.format("%12s", "-" + Utils.decimalFormat(Precision.round(vr.getQty() * Utils.substract(vr.getPrezzo(), vr.getPrezzoScontato()), 2, 4))));
                                                }
                                            }
                                        }
                                    }
                                    // VAT is collected for every row, whether or not the row was
                                    // printed.
                                    AliquotaIva iva = this.dbHandler.getAliquotaIvaById(vr.getIdIva());
                                    if (iva != null) {
                                        if (!resocontoIva.containsKey(vr.getIdIva())) {
                                            double imponibile = Precision.round((vr.getTotale() / (iva.getAliquota() + 100) * 100), 6, 4);
                                            double valIva = Precision.round(vr.getTotale() - imponibile, 6, 4);
                                            resocontoIva.put(vr.getIdIva(), new ResocontoIva(imponibile, valIva, iva.getDescrizione()));
                                        } else {
                                            ResocontoIva r = resocontoIva.get(vr.getIdIva());
                                            if (r != null) {
                                                double imponibile = Precision.round((vr.getTotale() / (iva.getAliquota() + 100) * 100), 6, 4);
                                                double valIva = Precision.round(vr.getTotale() - imponibile, 6, 4);
                                                r.setImponibile(r.getImponibile() + imponibile);
                                                r.setIva(r.getIva() + valIva);
                                                resocontoIva.put(vr.getIdIva(), r);
                                            }
                                        }
                                    }
                                }
                                //Creo Lista di Iva e stampo
                                this.writeTermic.writeDividerLine();
                                this.writeTermic.writeText("IVA  " + String.format(allignStart(24), "DESCRIPCION") + "      BASE    CUOTA");
                                this.writeTermic.writeDividerLine();
                                Iterator iterator = resocontoIva.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Integer, ResocontoIva> pair = (Map.Entry<Integer, ResocontoIva>) iterator.next();
                                    ResocontoIva ris = pair.getValue();
                                    double imponibile = ris.getImponibile();
                                    double iva = ris.getIva();
                                    // This column prints the VAT rate id as the key, not the
                                    // percentage.
                                    this.writeTermic.writeText(String.format("%3s  ", pair.getKey()) + String.format(allignStart(24), Utils.substring(ris.getDescrizioneIva(), countSub(24))) + String.format("%10s", Utils.decimalFormat(ris.getImponibile())) + String.format("%9s", Utils.decimalFormat(ris.getIva())));
                                }
                                this.writeTermic.writeDividerLine();
                                // In this layout, the payment lines are printed by the code shared
                                // with the default layout after this block.
                                this.writeTermic.writeText(String.format(allignStart(12), "TOTAL (Impuestos Incl.)") + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totalePag), 2, 4))), BOLD_PARAMS);
                            } else {
                                if (venban.getNumeroTicket() != 0) {
                                    this.writeTermic.writeText(getString(R.string.p_02) + venban.getNumeroTicket(), new WritePrinterParams(true, true));
                                    this.writeTermic.newLine();
                                }
                                if (!venban.getScontrinoParlante().trim().isEmpty()) {
                                    this.writeTermic.writeText("CF-PIVA: " + venban.getScontrinoParlante().trim().toUpperCase(Locale.getDefault()));
                                    this.writeTermic.newLine();
                                }
                                Date data = DateController.getInternationalPatternData().parse(venban.getData());
                                this.writeTermic.writeText(getString(R.string.numDel, venban.getNumero(), formatData.format(data)));
                                this.writeTermic.writeDividerLine();
                                for (TreeNode<VenbanRow> row : rows.toTreeList()) {
                                    VenbanRow vr = row.getValue();
                                    long id = MobiposController.getIdProductByRowOnList(row);
                                    if (!this.dbHandler.getEscludiByProductId(id, 0)) {
                                        if (vr.getTipo().equalsIgnoreCase("RE")) {
                                            this.writeTermic.writeText(getString(R.string.reso), NO_PARAMS_CENTER);
                                            // The description is cut to 29 characters here, not to
                                            // countSub(13), so a long refund text can run past its
                                            // column.
                                            this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), 29)) + " " + String.format("%12s", Utils.decimalFormat(vr.getTotale())));
                                        } else if (vr.getTipo().equalsIgnoreCase("SC") || vr.getTipo().equalsIgnoreCase("SCC") || vr.getTipo().equalsIgnoreCase("SCF"))
                                            this.writeTermic.writeText(String.format(allignStart(13), getString(R.string.p_04)) + " " + String.format("%12s", Utils.decimalFormat(vr.getTotale())));
                                        else {
                                            Prodotto prodotto = this.dbHandler.getProductById(id, pv.getCountryId());
                                            if (modelBilancia.isConfigured() && prodotto != null && prodotto.getaPeso()) {
                                                this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vr.getPrezzo() * vr.getQty(), 2, 4))));
                                                this.writeTermic.writeText(vr.getQtyToPrint(7) + " kg x " + String.format("%.2f", vr.getPrezzo()));
                                            } else {
                                                if (vr.getQty() != 1)
                                                    this.writeTermic.writeText(vr.getQtyToPrint() + " x " + Utils.decimalFormat(vr.getPrezzo()));
                                                this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vr.getPrezzo() * vr.getQty(), 2, 4))));
                                            }
                                            if (vr.getPrezzo() != vr.getPrezzoScontato()) {
                                                this.writeTermic.writeText(String.format(allignStart(13), getString(R.string.p_04) + Utils.decimalFormat(vr.getSconto()) + " %") + " " + String.format("%12s", "-" + Utils.decimalFormat(Precision.round(Utils.substract(vr.getPrezzo(), vr.getPrezzoScontato()) * vr.getQty(), 2, 4))));
                                            }
                                        }
                                    }
                                }
                                this.writeTermic.writeDividerLine();
                                this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totalePag), 2, 4))), BOLD_PARAMS);
                            }
                            // the tobacco amount is deducted only from the first payment that exceeds it
                            boolean isPagato = false;
                            if (venban.getPaga1() != 0) {
                                if (venban.getPaga1() > totalePag && totalePag != 0) {
                                    isPagato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.contanti)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga1(), totalePag), 2, 4))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.contanti)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga1(), 2, 4))));
                            }
                            if (venban.getPaga2() != 0) {
                                if (venban.getPaga2() > totalePag && totalePag != 0 && !isPagato) {
                                    isPagato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.carte)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga2(), totalePag), 2, 4))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.carte)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga2(), 2, 4))));
                            }
                            if (venban.getPaga3() != 0) {
                                if (venban.getPaga3() > totalePag && totalePag != 0 && !isPagato) {
                                    isPagato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.assegni)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga3(), totalePag), 2, 4))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.assegni)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga3(), 2, 4))));
                            }
                            if (venban.getPaga4() != 0) {
                                if (venban.getPaga4() > totalePag && totalePag != 0 && !isPagato) {
                                    isPagato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.credito)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga4(), totalePag), 2, 4))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.credito)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga4(), 2, 4))));
                            }
                            if (venban.getPagamentiPersonalizzati() != null) {
                                for (VenbanPayment vp : venban.getPagamentiPersonalizzati()) {
                                    if (vp.getImporto() > totalePag && totalePag != 0 && !isPagato) {
                                        isPagato = true;
                                        this.writeTermic.writeText(String.format(allignStart(13), vp.getFormaPagamento()) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(vp.getImporto(), totalePag), 2, 4))));
                                    } else
                                        this.writeTermic.writeText(String.format(allignStart(13), vp.getFormaPagamento()) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vp.getImporto(), 2, 4))));
                                }
                            }
                            this.writeTermic.writeDividerLine();
                            this.writeTermic.newLine();
                            this.writeTermic.writeText(getString(R.string.filTermCash));
                            // Point of sale, till and cashier ids are zero-padded to widths 4, 4
                            // and 8. For example, 7, 2 and 15 print as 0007-0002-00000015.
                            this.writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0'));
                            this.writeTermic.newLine();
                            this.writeTermic.writeText(Utils.centerString(getString(R.string.greetings), dimensionChar()));
                        }
                        this.writeTermic.newLine();
                        // The footer uses the same header record and is called even when that
                        // record is null.
                        stampaPiePagina(intestazione);
                        this.writeTermic.newLine();
                        stampaCurrentData(this.writeTermic, null);
                    }
                }
                // The final feed and cut run once for both modes, after the last receipt.
                this.writeTermic.newLine(this.spaceEnd);
                this.writeTermic.cutPaper();
                tcrp = new TermicReplyPacketData(0, "");
            }
        } catch (
                IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            // An I/O failure gives the same code and message as an unreachable printer.
            tcrp = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (
                Exception e) {
            DebugLogger.getInstance().writeException(e);
            // This returns directly, but the finally block still releases the connection first.
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            this.writeTermic.disableConnection();
        }
        return tcrp;
    }
}
