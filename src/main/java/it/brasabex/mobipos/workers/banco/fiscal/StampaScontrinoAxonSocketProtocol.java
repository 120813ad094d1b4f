/*
 * Prints the fiscal receipt of one sale on an Axon SF20 printer as an Android AsyncTask, then
 * refund documents and extra slips. onPreExecute shows a progress dialog unless printing in
 * background. doInBackground loads the sale rows and sums the refund, tobacco, PP/GF and VAT-class
 * totals; it then sends sale lines, payment commands and the non-fiscal trailer, and stores the
 * printer's operation number in itemResponseFiscale. onPostExecute turns the returned reply status
 * into calls on the IBaseFiscale callback and, in foreground, into an error dialog. puntoCassa,
 * activationObject, itemResponseFiscale and firstRowPrinted are filled during doInBackground and
 * read afterwards by printNonFiscalInScontrino and onPostExecute.
 */
package it.brasabex.mobipos.workers.banco.fiscal;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.common.base.Splitter;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CouponsController;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.PrinterErrorDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.ItemResponseFiscale;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.ManualRefund;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentItem;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanGenerazioneCoupon;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import java.math.BigDecimal;

/**
 * The result is the printer reply: status 0 means the whole flow ran, and any other status is an
 * error code that onPostExecute maps to a message. While it builds payment commands, the task also
 * writes back into itemFiscaleStampa: credito, contanti, resto, the sale's payment type, paga1 and
 * the generated coupon.
 */
public class StampaScontrinoAxonSocketProtocol extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {

    /**
     * Used for database access, logging, string resources and the dialogs shown in onPostExecute.
     */
    private final Context mContext;
    /**
     * Supplies the column widths of sale and discount lines, the IP used for the digital receipt
     * counter, and whether the model queues commands (haveAccodamento).
     */
    private final ModelPrinter modelloEcr;
    private final ItemFiscaleStampa itemFiscaleStampa;
    /**
     * Receives the outcome. For one run it can get SuccessOperation and then, through a dialog,
     * ErrorOperation, so implementations must accept both.
     */
    private final FiscalController.IBaseFiscale iBaseFiscale;
    private final Cassiere cassiere;
    /**
     * Built up while printing: matricola, Z report number, operation number, refund total, the ids
     * of refunded remote rows and the queue-number update result.
     */
    private final ItemResponseFiscale itemResponseFiscale;
    private final DBHandler dbHandler;
    /**
     * When true, no progress or error dialog is shown. The receipt takes the same command path as
     * an email receipt, and errors go straight to ErrorOperation.
     */
    private final boolean printBackground;

    /**
     * Stays null in background mode; onPostExecute checks for null before dismissing it.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Loaded at the start of doInBackground from MobiPOSApplication, not in the constructor, and
     * later read on the UI thread by onPostExecute.
     */
    private PuntoCassa puntoCassa;
    private PuntoVendita puntoVendita;
    private ActivationObject activationObject;
    /**
     * Price list whose getDecimali sets the decimals of printed row prices. When the caller passes
     * null, it is loaded from the sale's last price list inside doInBackground.
     */
    private Listino listino;

    /**
     * Set to true only on queued models, once the queue has been stopped after X/. onPostExecute
     * combines it with getBloccaScontrino to decide whether a failed run may already have put a
     * receipt on paper.
     */
    private boolean firstRowPrinted;

    /**
     * Takes the cashier from itemFiscaleStampa and fetches the DBHandler singleton. No printer I/O
     * happens here; the connection is opened in doInBackground.
     */
    public StampaScontrinoAxonSocketProtocol(Context c, ModelPrinter modelloEcr, ItemFiscaleStampa itemFiscaleStampa, FiscalController.IBaseFiscale iBaseFiscale, boolean printBackground, Listino listino) {
        this.mContext = c;
        this.modelloEcr = modelloEcr;
        this.cassiere = itemFiscaleStampa.getCassiere();
        this.itemFiscaleStampa = itemFiscaleStampa;
        this.iBaseFiscale = iBaseFiscale;
        this.printBackground = printBackground;
        // The response starts with an empty matricola and zero counters; an operation number of 0
        // is what onPostExecute reads as nothing printed.
        this.itemResponseFiscale = new ItemResponseFiscale("", 0, 0, 0.0, 0.0, 0, new JSONArray());
        dbHandler = DBHandler.getInstance(mContext);
        firstRowPrinted = false;
        this.listino = listino;
    }

    /**
     * Runs on the UI thread before doInBackground and shows the waiting dialog only for foreground
     * prints.
     */
    @Override
    protected void onPreExecute() {
        this.progressDialog = null;
        if (!printBackground) {
            progressDialog = new CustomProgressDialog(this.mContext);
            progressDialog.setTitle(R.string.waiting);
            progressDialog.setMessage(R.string.ma_str31);
            progressDialog.show();
        }
    }

    /**
     * Returns status 0 after the whole flow, the printer's own reply when a command is rejected,
     * or EXCEPTION for any other exception. Early returns (the multiple-services check, paper end,
     * refund errors) still pass through the finally block that disconnects the printer.
     */
    @Override
    protected AxonMicrelecReplyPacketData doInBackground(Void... voids) {
        // Declared outside the try so the finally block can disconnect it whenever it was created.
        SF20Printer printerSF20 = null;
        try {
            puntoVendita = MobiPOSApplication.getPv(mContext);
            puntoCassa = MobiPOSApplication.getPc(mContext);
            activationObject = MobiPOSApplication.getAo(mContext);

            // Only constructed here; the Axon connection is opened by instanceAxon inside the
            // fiscal branch.
            printerSF20 = new SF20Printer(mContext, modelloEcr);

            // When the sale is excluded from fiscal printing, no receipt is produced. Only the APC
            // command is sent, and only when the till has no drawer configuration.
            if (dbHandler.getNoEscludiFiscale(itemFiscaleStampa.getVenban().getId())) {
                printerSF20.instanceAxon();
                // Width of the description column on sale lines, reused for the generic item,
                // product rows, extras and refund lines.
                int sizeRowSale = modelloEcr.sizeRowSale();

                if (listino == null)
                    listino = dbHandler.getLastListinoByVenban(itemFiscaleStampa.getVenban().getId());

                // The tree's value list drives the totals loop below. After grouping by
                // MobiposController.raggruppaMovimenti, the same tree also gives the printed
                // lines.
                TreeNode treeNode = dbHandler.getVenbanRowsBy(itemFiscaleStampa.getVenban().getId(), 0, false);
                Thread.sleep(200);

                printerSF20.getInstance().checkPrinterStatus();
                HashMap<Long, ArrayList<VenbanRow>> refundArray = new HashMap<>();
                ArrayList<Double> arrayAliquote = new ArrayList<>();
                // Captured once before printing. On a queued model, a false value enables the
                // paper-end recovery in the getStatusQueing handler.
                boolean controlloAperturaCassetto = printerSF20.getInstance().getIsG100();
                // Stays true only if every row has tipo RE, or if there are no rows. In that case
                // no sale receipt is opened, and only refund documents can print.
                boolean onlyReso = true;
                // The printer's retry parameters are raised according to the number of rows.
                printerSF20.getInstance().increaseRetryParametersIfBusy(treeNode.getSize());

                // Computed before any printing, because the nutrition report is printed at the
                // very end from this list.
                ArrayList<VenbanRow> venbanRowValoriNutrizionali = null;
                if (MobiPOSApplication.getAo(mContext).isModuloValoriNutrizionali())
                    venbanRowValoriNutrizionali = MobiposController.venbanRowsValoriNutrizionali(dbHandler, treeNode.toValueList());

                // Totals from one pass over the rows. totalePP comes from PP/GF rows and
                // totaleResoSenzaScontrico from refunds of excluded products; the two VAT-class
                // totals are built only on xml70 tills.
                double totalePP = 0;
                double totaleResoSenzaScontrico = 0;
                double totaleClass0 = 0;
                double totaleClass1 = 0;
                for (Object value : treeNode.toValueList()) {
                    VenbanRow vr = (VenbanRow) value;

                    // The rate can be null; such a row still counts for refund and PP totals but
                    // stays out of the class totals.
                    AliquotaIva iva = dbHandler.getAliquotaIvaById(vr.getIdIva());

                    // RE rows of non-excluded products add their absolute total to the response's
                    // refund total. They are grouped for the refund documents by remote sale id
                    // when it is set, otherwise by the row's own sale id. RE rows of excluded
                    // products only add to totaleResoSenzaScontrico, which is later paid out as
                    // cash.
                    if (vr.getTipo().equalsIgnoreCase("RE")) {
                        if (!dbHandler.getEscludiByProductId(vr.getIdProdotto(), 0)) {
                            itemResponseFiscale.setTotaleReso(itemResponseFiscale.getTotaleReso() + Math.abs(vr.getTotale()));
                            if (vr.getRemoteVenbanId() != 0) {
                                ArrayList<VenbanRow> arrayRefund = new ArrayList<>();
                                if (refundArray.containsKey(vr.getRemoteVenbanId()))
                                    arrayRefund = refundArray.get(vr.getRemoteVenbanId());

                                arrayRefund.add(vr);
                                refundArray.put(vr.getRemoteVenbanId(), arrayRefund);
                            } else {
                                ArrayList<VenbanRow> arrayRefund = new ArrayList<>();
                                if (refundArray.containsKey(vr.getIdVenban()))
                                    arrayRefund = refundArray.get(vr.getIdVenban());

                                arrayRefund.add(vr);
                                refundArray.put(vr.getIdVenban(), arrayRefund);
                            }
                        } else {
                            totaleResoSenzaScontrico += Math.abs(vr.getTotale());
                        }
                    } else {
                        onlyReso = false;
                    }

                    // On xml70 tills, class 1 rows other than MG and discount rows feed
                    // totaleClass1, and every distinct class 1 rate is recorded, discount rows
                    // included. Class 0 non-discount rows feed totaleClass0. These totals later
                    // split a credito payment between NR/AL and NR/SE.
                    if (puntoCassa.isXml70() && iva != null) {
                        if (iva.getClassificazione() == 1) {
                            if (!vr.getTipo().equalsIgnoreCase("MG") && !vr.isDiscountRow(true))
                                totaleClass1 += vr.getTotale();
                            if (!arrayAliquote.contains(iva.getAliquota()))
                                arrayAliquote.add(iva.getAliquota());
                        }

                        if (iva.getClassificazione() == 0 && !vr.isDiscountRow(true))
                            totaleClass0 += vr.getTotale();
                    }

                    // Counted by absolute value, so a PP row of −5.00 adds 5.00 to totalePP, which
                    // is later paid with the 5/8/ command.
                    if (vr.getTipo().equalsIgnoreCase("PP") || vr.getTipo().equalsIgnoreCase("GF")) {
                        totalePP += Math.abs(vr.getTotale());
                        continue;
                    }
                }

                // Payment type 11 is set whenever there is a non-excluded refund. The
                // change-handling code below checks for 11 when it adds resto to cash or to the
                // last cash payment.
                if (itemResponseFiscale.getTotaleReso() > 0) {
                    itemFiscaleStampa.getVenban().setTipoPagamento(11);
                }

                // a department with more than one VAT rate cannot use the "not collected services" payment
                if (!printerSF20.getInstance().getIsG100() && arrayAliquote.size() > 1 && puntoCassa.isXml70()) {
                    // Sends the { command for indices 1 to 20 and stops at the first reply whose
                    // field 7 is 2, field 11 is 0 and field 9 starts with 1. It returns before any
                    // receipt is opened, and a non-numeric field throws NumberFormatException,
                    // which the generic catch turns into EXCEPTION.
                    for (int i = 1; i <= 20; i++) {
                        AxonMicrelecReplyPacketData packetSF20 = printerSF20.getInstance().writeCommand("{/" + i + "/");
                        String arrayDati[] = packetSF20.getReceivedString().split("/");
                        if (Integer.parseInt(arrayDati[7]) == 2 &&
                                Integer.parseInt(arrayDati[11]) == 0 &&
                                Integer.parseInt(String.valueOf(arrayDati[9].charAt(0))) == 1) {
                            packetSF20.setStatus(AxonMicrelecReplyPacketData.ERR_XML70_NR_MULTIPLE_SERVICES);
                            return packetSF20;
                        }
                    }
                }

                // Read before the receipt is opened, so the response carries the matricola and Z
                // number even when only refunds print.
                itemResponseFiscale.setMatricola(printerSF20.getInstance().getSerialNumber());
                itemResponseFiscale.setzReport(printerSF20.getInstance().getZReportNumber());

                if (!onlyReso) {
                    // The receipt is opened after queuing starts. On models with accodamento, the
                    // operation number comes from getStatusQueing after stopQueing; on other
                    // models it comes from the X/ reply.
                    printerSF20.getInstance().startQueuing();
                    printerSF20.getInstance().writeCommand("W/");
                    // The I/ header with an incremented digital counter is sent exactly when the
                    // paper closing }/ below is not, that is for email receipts and background
                    // prints.
                    if (!itemFiscaleStampa.getEmailScontrinoDigitale().isEmpty() || printBackground)
                        printerSF20.getInstance().writeCommand("I/" + ItemFiscaleStampa.digitalScIncrementa(mContext, modelloEcr.getIp()) + "/0/");

                    // A generic-item sale prints only the generic description, for the whole sale
                    // total, instead of the individual rows.
                    if (itemFiscaleStampa.getVenditaVoceGenerica() != null) {
                        if (itemFiscaleStampa.getVenditaVoceGenerica().getQta() != 1) {
                            // Worked example, rounding half up: total 10.00 and qty
                            // 3 give a unit price of 3.33. The difference is 3.33 × 3 − 10.00 =
                            // −0.01. So 2 units print at 3.33 and 1 unit at 3.33 − (−0.01) = 3.34,
                            // which adds back to 10.00.
                            double prezzoUnitario = Precision.round(itemFiscaleStampa.getVenban().getTotale() / itemFiscaleStampa.getVenditaVoceGenerica().getQta(), 2, BigDecimal.ROUND_HALF_UP);
                            double differenza = Utils.substract(prezzoUnitario * itemFiscaleStampa.getVenditaVoceGenerica().getQta(), itemFiscaleStampa.getVenban().getTotale());
                            String commandPrinter;
                            // When the rounded unit price times the quantity equals the total, one
                            // line with the full quantity is enough.
                            if (differenza == 0) {
                                commandPrinter = "3/S/" + Utils.substring(itemFiscaleStampa.getVenditaVoceGenerica().getVoceGenerica(), sizeRowSale) + "//" +
                                        itemFiscaleStampa.getVenditaVoceGenerica().getQta() + "/" +
                                        prezzoUnitario + "/" +
                                        itemFiscaleStampa.getVenditaVoceGenerica().getAliquotaIva().getReparto() + "//";
                            } else {
                                // all units but one at the rounded price, the last one takes the rounding difference
                                String commandPrinterQta = "3/S/" + Utils.substring(itemFiscaleStampa.getVenditaVoceGenerica().getVoceGenerica(), sizeRowSale) + "//" +
                                        (itemFiscaleStampa.getVenditaVoceGenerica().getQta() - 1) + "/" +
                                        prezzoUnitario + "/" +
                                        itemFiscaleStampa.getVenditaVoceGenerica().getAliquotaIva().getReparto() + "//";
                                // Sale lines built here get three extra empty fields on xml70
                                // tills.
                                if (puntoCassa.isXml70())
                                    commandPrinterQta += "///";
                                printerSF20.getInstance().writeCommand(commandPrinterQta);

                                commandPrinter = "3/S/" + Utils.substring(itemFiscaleStampa.getVenditaVoceGenerica().getVoceGenerica(), sizeRowSale) + "//1/" +
                                        Precision.round(Utils.substract(prezzoUnitario, differenza), 2, BigDecimal.ROUND_HALF_UP) + "/" +
                                        itemFiscaleStampa.getVenditaVoceGenerica().getAliquotaIva().getReparto() + "//";
                            }
                            if (puntoCassa.isXml70())
                                commandPrinter += "///";
                            printerSF20.getInstance().writeCommand(commandPrinter);
                        } else {
                            // With quantity 1, the sale total itself is the price, so no rounding
                            // split is needed.
                            String commandPrinter = "3/S/" + Utils.substring(itemFiscaleStampa.getVenditaVoceGenerica().getVoceGenerica(), sizeRowSale) + "//" +
                                    itemFiscaleStampa.getVenditaVoceGenerica().getQta() + "/" +
                                    itemFiscaleStampa.getVenban().getTotale() + "/" +
                                    itemFiscaleStampa.getVenditaVoceGenerica().getAliquotaIva().getReparto() + "//";
                            if (puntoCassa.isXml70())
                                commandPrinter += "///";
                            printerSF20.getInstance().writeCommand(commandPrinter);
                        }
                    } else {
                        // Rows are grouped with the store's raggruppaVarianti flag and the price
                        // list. Null values, PVP rows and RE rows are skipped; RE rows print later
                        // as refund documents.
                        for (Object treeItem : MobiposController.raggruppaMovimenti(treeNode, puntoVendita.isRaggruppaVarianti(), listino).toTreeList()) {
                            final TreeNode node = (TreeNode) treeItem;
                            final VenbanRow venbanRow = (VenbanRow) node.getValue();

                            if (venbanRow == null || venbanRow.getTipo().equalsIgnoreCase("PVP") || venbanRow.getTipo().equalsIgnoreCase("RE"))
                                continue;

                            // Only rows accepted by printRowFiscal print. The sign of the price
                            // picks the command: non-negative prices print as sale or MG lines,
                            // negative ones as a text line (PP/GF) or as U/ followed by a 4/
                            // deduction.
                            if (printerSF20.printRowFiscal(venbanRow)) {
                                if (venbanRow.getPrezzo() >= 0) {
                                    if (venbanRow.getTipo().equalsIgnoreCase("MG")) {
                                        // An MG row prints as a 4/ command carrying the row total,
                                        // with the description sized to sizeRowDiscount.
                                        printerSF20.getInstance().writeCommand("4/" + venbanRow.getTotale() + "/" + venbanRow.getDescrizioneProdottoEcr(modelloEcr.sizeRowDiscount()) + "//1/1/1");
                                    } else {
                                        // Exclusion is checked on the product found through the
                                        // tree node. Excluded products print nothing here, yet
                                        // they still counted in the totals above.
                                        final long idProductByRow = MobiposController.getIdProductByRowOnList(node);

                                        if (!dbHandler.getEscludiByProductId(idProductByRow, 0)) {
                                            String commandPrinter = "3/S/" + venbanRow.getDescrizioneProdottoEcr(sizeRowSale) + "/" +
                                                    Utils.substring(dbHandler.getDescrizioneScontrinoAggiuntivaBy(venbanRow), sizeRowSale) + "/" +
                                                    venbanRow.getQtyFixFiscal() + "/" +
                                                    venbanRow.getRowPrezzoFixFiscal(listino.getDecimali()) + "/" +
                                                    venbanRow.getReparto() + "//";
                                            if (puntoCassa.isXml70())
                                                commandPrinter += "///";
                                            printerSF20.getInstance().writeCommand(commandPrinter);

                                            // A separate discount line carrying getTotaleSconto
                                            // follows only when the row has a percentage discount
                                            // and haveDifferenzaSconto is true; the percentage
                                            // text passes through Utils.substring with 5.
                                            if (venbanRow.getSconto() != 0 && venbanRow.haveDifferenzaSconto()) {
                                                commandPrinter = "4/" + venbanRow.getTotaleSconto() + "/SCONTO " + Utils.substring(String.valueOf(venbanRow.getSconto()), 5) + " %//0/0/1";
                                                printerSF20.getInstance().writeCommand(commandPrinter);
                                            }
                                        }
                                    }
                                } else if (venbanRow.getPrezzo() < 0) {
                                    if (venbanRow.getTipo().equalsIgnoreCase("PP") || venbanRow.getTipo().equalsIgnoreCase("GF")) {
                                        // PP and GF rows print only as a text line indented by
                                        // three spaces, with the description limited to
                                        // getMaxRowSizeLess(3). Their amount is settled later
                                        // through the 5/8/ payment.
                                        printerSF20.getInstance().writeCommand("7/1/1/" + String.format("%-3s", "") + venbanRow.getDescrizioneProdottoEcr(modelloEcr.getMaxRowSizeLess(3)) + "/");
                                    } else {
                                        // Other negative rows send U/ and then a 4/ deduction of
                                        // the absolute price, sized to the discount column.
                                        printerSF20.getInstance().writeCommand("U/");

                                        String commandPrinter = "4/" + Math.abs(venbanRow.getPrezzo()) + "/" + venbanRow.getDescrizioneProdottoEcr(modelloEcr.sizeRowDiscount()) + "//0/0/1";
                                        printerSF20.getInstance().writeCommand(commandPrinter);
                                    }
                                }
                            }
                        }
                    }

                    // MANCE extras are sold as one unit at their total, in the reparto of their
                    // own VAT rate.
                    for (VenbanExtraPrint extraPrint : itemFiscaleStampa.getExtraPrints(VenbanExtraPrint.TypeExtra.MANCE)) {
                        final AliquotaIva ivaExtra = dbHandler.getAliquotaIvaById(extraPrint.getIdIva());
                        printerSF20.getInstance().writeCommand("3/S/" + Utils.substring(extraPrint.getDescrizione(), sizeRowSale) + "//1/" + extraPrint.getTotale() + "/" + ivaExtra.getReparto() + "//");
                    }

                    // ACCONTO extras are deducted like negative rows: U/ followed by a 4/ command
                    // with the absolute total.
                    for (VenbanExtraPrint extraPrint : itemFiscaleStampa.getExtraPrints(VenbanExtraPrint.TypeExtra.ACCONTO)) {
                        printerSF20.getInstance().writeCommand("U/");
                        printerSF20.getInstance().writeCommand("4/" + Math.abs(extraPrint.getTotale()) + "/" + Utils.substring(extraPrint.getDescrizione(), modelloEcr.sizeRowDiscount()) + "//0/0/1");
                    }

                    if (itemFiscaleStampa.getEmailScontrinoDigitale().isEmpty() && !printBackground)
                        printerSF20.getInstance().writeCommand("}/");

                    // A non-blank fiscal code is sent upper-cased with the device's default
                    // locale.
                    if (!itemFiscaleStampa.getCfScontrinoParlante().trim().isEmpty())
                        printerSF20.getInstance().writeCommand("I/" + itemFiscaleStampa.getCfScontrinoParlante().toUpperCase(Locale.getDefault()) + "/0");

                    // Tobacco total of the sale's payment. It is subtracted from at most one
                    // payment form below, tracked by taglioAltreForme.
                    final double totaleTabacchi = dbHandler.getTotaleTabacchiPagamento(itemFiscaleStampa.getVenban());

                    // Example: totalePP 15, totaleClass0 10, totaleClass1 20. totaleNonFiscale
                    // becomes −5, so valorePP becomes 5 and totaleNonFiscale 0; then totaleFiscale
                    // becomes 20 − 5 = 15. PP amounts reduce the class 0 total first, only the
                    // remainder reduces class 1, and both are floored at 0.
                    double valorePP = totalePP;
                    double totaleNonFiscale = totaleClass0;
                    double totaleFiscale = totaleClass1;

                    if (totalePP > 0 && totaleClass0 > 0) {
                        totaleNonFiscale = totaleClass0 - totalePP;
                        valorePP = 0;
                        if (totaleNonFiscale < 0) {
                            valorePP = totalePP - totaleClass0;
                            totaleNonFiscale = 0;
                        }
                    }

                    if (valorePP > 0 && totaleFiscale > 0) {
                        totaleFiscale = totaleFiscale - valorePP;
                        if (totaleFiscale < 0) {
                            totaleFiscale = 0;
                        }
                    }

                    // Email and background receipts get the non-fiscal trailer, after a break
                    // line, before the payments. Paper receipts get it after the payments,
                    // followed by 7/1/6//.
                    if (!itemFiscaleStampa.getEmailScontrinoDigitale().isEmpty() || printBackground) {
                        printNonFiscalInScontrino(printerSF20, true);
                    }

                    // Set to 1 once tobacco has been subtracted from one payment, so every later
                    // form is sent in full. Example: carte 30 with tobacco 10 sends 20 on 5/4/ and
                    // sets the flag; a following assegni of 15 is then sent as 15.
                    int taglioAltreForme = 0;
                    // The PP/GF amount goes out as 5/8/, minus tobacco when it exceeds a non-zero
                    // tobacco total. As the first payment form, it needs no flag check.
                    if (totalePP > 0) {
                        if (totalePP > totaleTabacchi && totaleTabacchi != 0) {
                            printerSF20.getInstance().writeCommand("5/8/" + Precision.round(Utils.substract(totalePP, totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////");
                            taglioAltreForme = 1;
                        } else {
                            printerSF20.getInstance().writeCommand("5/8/" + Precision.round(totalePP, 2, BigDecimal.ROUND_HALF_UP) + "////");
                        }
                    }

                    // The card amount uses 5/4/, with the POS field taken from checkPaymentPos(4).
                    if (itemFiscaleStampa.getCarte() != 0) {
                        if (itemFiscaleStampa.getCarte() > totaleTabacchi && totaleTabacchi != 0 && taglioAltreForme == 0) {
                            printerSF20.getInstance().writeCommand("5/4/" + Precision.round(Utils.substract(itemFiscaleStampa.getCarte(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "//" + printerSF20.checkPaymentPos(4) + "//");
                            taglioAltreForme = 1;
                        } else {
                            printerSF20.getInstance().writeCommand("5/4/" + itemFiscaleStampa.getCarte() + "//" + printerSF20.checkPaymentPos(4) + "//");
                        }
                    }

                    // Without xml70, credito goes out whole as 5/3/. With xml70 it goes out as
                    // 5/6/ NR/SF for a segueFattura sale; otherwise it is split, first up to
                    // totaleNonFiscale as 5/3/ NR/AL, then the rest up to totaleFiscale as 5/5/
                    // NR/SE, lowering getCredito after each part. Example: credito 50, non-fiscal
                    // 20, fiscal 40 sends 20 AL, leaving 30, then 30 SE, leaving 0. If both totals
                    // are 0, no credito command is sent.
                    if (itemFiscaleStampa.getCredito() != 0) {
                        // In this branch, tobacco is subtracted from each part sent, and the flag
                        // is set at the end even when no part was sent.
                        if (itemFiscaleStampa.getCredito() > totaleTabacchi && totaleTabacchi != 0 && taglioAltreForme == 0) {
                            if (!puntoCassa.isXml70()) {
                                printerSF20.getInstance().writeCommand("5/3/" + Precision.round(Utils.substract(itemFiscaleStampa.getCredito(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////");
                            } else {
                                if (itemFiscaleStampa.getVenban().isSegueFattura()) {
                                    printerSF20.getInstance().writeCommand("5/6/" + Precision.round(Utils.substract(itemFiscaleStampa.getCredito(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////NR/SF//");
                                } else {
                                    if (totaleNonFiscale > 0) {
                                        if (totaleNonFiscale <= itemFiscaleStampa.getCredito()) {
                                            printerSF20.getInstance().writeCommand("5/3/" + Precision.round(Utils.substract(totaleNonFiscale, totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////NR/AL//");
                                            itemFiscaleStampa.setCredito(Utils.substract(itemFiscaleStampa.getCredito(), totaleNonFiscale));
                                        } else {
                                            printerSF20.getInstance().writeCommand("5/3/" + Precision.round(Utils.substract(itemFiscaleStampa.getCredito(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////NR/AL//");
                                            itemFiscaleStampa.setCredito(0);
                                        }
                                    }

                                    if (totaleFiscale > 0 && itemFiscaleStampa.getCredito() > 0) {
                                        if (totaleFiscale <= itemFiscaleStampa.getCredito()) {
                                            printerSF20.getInstance().writeCommand("5/5/" + Precision.round(Utils.substract(totaleFiscale, totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////NR/SE//");
                                            itemFiscaleStampa.setCredito(Utils.substract(itemFiscaleStampa.getCredito(), totaleFiscale));
                                        } else {
                                            printerSF20.getInstance().writeCommand("5/5/" + Precision.round(Utils.substract(itemFiscaleStampa.getCredito(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////NR/SE//");
                                            itemFiscaleStampa.setCredito(0);
                                        }
                                    }
                                }
                            }
                            taglioAltreForme = 1;
                        } else {
                            if (!puntoCassa.isXml70()) {
                                printerSF20.getInstance().writeCommand("5/3/" + itemFiscaleStampa.getCredito() + "////");
                            } else {
                                if (itemFiscaleStampa.getVenban().isSegueFattura()) {
                                    printerSF20.getInstance().writeCommand("5/6/" + Precision.round(itemFiscaleStampa.getCredito(), 2, BigDecimal.ROUND_HALF_UP) + "////NR/SF//");
                                } else {
                                    if (totaleNonFiscale > 0) {
                                        if (totaleNonFiscale <= itemFiscaleStampa.getCredito()) {
                                            printerSF20.getInstance().writeCommand("5/3/" + Precision.round(totaleNonFiscale, 2, BigDecimal.ROUND_HALF_UP) + "////NR/AL//");
                                            itemFiscaleStampa.setCredito(Utils.substract(itemFiscaleStampa.getCredito(), totaleNonFiscale));
                                        } else {
                                            printerSF20.getInstance().writeCommand("5/3/" + Precision.round(itemFiscaleStampa.getCredito(), 2, BigDecimal.ROUND_HALF_UP) + "////NR/AL//");
                                            itemFiscaleStampa.setCredito(0);
                                        }
                                    }

                                    if (totaleFiscale > 0 && itemFiscaleStampa.getCredito() > 0) {
                                        if (totaleFiscale <= itemFiscaleStampa.getCredito()) {
                                            printerSF20.getInstance().writeCommand("5/5/" + Precision.round(totaleFiscale, 2, BigDecimal.ROUND_HALF_UP) + "////NR/SE//");
                                            itemFiscaleStampa.setCredito(Utils.substract(itemFiscaleStampa.getCredito(), totaleFiscale));
                                        } else {
                                            printerSF20.getInstance().writeCommand("5/5/" + Precision.round(itemFiscaleStampa.getCredito(), 2, BigDecimal.ROUND_HALF_UP) + "////NR/SE//");
                                            itemFiscaleStampa.setCredito(0);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The assegni amount uses 5/2/ with the same single tobacco deduction rule.
                    if (itemFiscaleStampa.getAssegni() != 0) {
                        if (itemFiscaleStampa.getAssegni() > totaleTabacchi && totaleTabacchi != 0 && taglioAltreForme == 0) {
                            printerSF20.getInstance().writeCommand("5/2/" + Precision.round(Utils.substract(itemFiscaleStampa.getAssegni(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////");
                            taglioAltreForme = 1;
                        } else {
                            printerSF20.getInstance().writeCommand("5/2/" + itemFiscaleStampa.getAssegni() + "////");
                        }
                    }

                    // The sale's last cash payment is looked up only when no contanti were given
                    // but change is due, so the change can be folded into that payment below.
                    VenbanPayment lastPaymentContanti = null;
                    if (itemFiscaleStampa.getContanti() == 0 && itemFiscaleStampa.getResto() > 0)
                        lastPaymentContanti = itemFiscaleStampa.getVenban().getLastPaymentContanti();

                    for (VenbanPayment venbanPayment : itemFiscaleStampa.getVenban().getPagamentiPersonalizzati()) {
                        double importoStampa = venbanPayment.getImportoStampa();
                        // the change is added to the last cash payment
                        if (lastPaymentContanti != null && itemFiscaleStampa.getVenban().getTipoPagamento() == 11 && lastPaymentContanti == venbanPayment) {
                            importoStampa += itemFiscaleStampa.getResto();
                            // The payment is matched by reference, and resto is zeroed so the
                            // change is added to one payment only.
                            itemFiscaleStampa.setResto(0);
                        }

                        double importoRound = Precision.round(importoStampa, 2, BigDecimal.ROUND_HALF_UP);
                        String commandPrinter;
                        // The tobacco test uses the payment's getImportoStampa, which excludes the
                        // added change. The amount sent is importoRound minus tobacco.
                        if (venbanPayment.getImportoStampa() > totaleTabacchi && totaleTabacchi != 0 && taglioAltreForme == 0) {
                            commandPrinter = "5/" + venbanPayment.getCodiceEcr() + "/" + Precision.round(Utils.substract(importoRound, totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "//" + printerSF20.checkPaymentPos(venbanPayment) + "//";
                            // For payment type 3 on xml70 tills, the command is replaced by one
                            // carrying getTaglioMinimo and the quantity, tagged NR/TKT.
                            if (venbanPayment.getTipoPagamento() == 3 && puntoCassa.isXml70())
                                commandPrinter = "5/" + venbanPayment.getCodiceEcr() + "/" + Precision.round(Utils.substract(venbanPayment.getTaglioMinimo(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////NR/TKT/" + venbanPayment.getQty() + "/";
                            printerSF20.getInstance().writeCommand(commandPrinter);
                            taglioAltreForme = 1;
                        } else {
                            commandPrinter = "5/" + venbanPayment.getCodiceEcr() + "/" + importoRound + "//" + printerSF20.checkPaymentPos(venbanPayment) + "//";
                            if (venbanPayment.getTipoPagamento() == 3 && puntoCassa.isXml70())
                                commandPrinter = "5/" + venbanPayment.getCodiceEcr() + "/" + Precision.round(venbanPayment.getTaglioMinimo(), 2, BigDecimal.ROUND_HALF_UP) + "////NR/TKT/" + venbanPayment.getQty() + "/";
                            printerSF20.getInstance().writeCommand(commandPrinter);
                        }
                    }

                    // The refund total goes out as payment type 9. With tobacco present, tobacco is
                    // subtracted from it only if it exceeds the tobacco total and no earlier payment
                    // already deducted tobacco. Otherwise it is sent in full.
                    if (itemResponseFiscale.getTotaleReso() > 0) {
                        if (totaleTabacchi > 0) {
                            if (itemResponseFiscale.getTotaleReso() > totaleTabacchi && taglioAltreForme == 0) {
                                printerSF20.getInstance().writeCommand("5/9/" + Precision.round(Utils.substract(itemResponseFiscale.getTotaleReso(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////");
                                taglioAltreForme = 1;
                            } else
                                printerSF20.getInstance().writeCommand("5/9/" + itemResponseFiscale.getTotaleReso() + "////");
                        } else {
                            printerSF20.getInstance().writeCommand("5/9/" + itemResponseFiscale.getTotaleReso() + "////");
                        }
                    }

                    // Example: contanti 20, resto 5, totaleResoSenzaScontrico 3 and payment type 1
                    // or 11 give 28. This value is stored back into itemFiscaleStampa before it is
                    // sent with 5/1/.
                    if (itemFiscaleStampa.getContanti() > 0) {
                        if (itemFiscaleStampa.getVenban().getTipoPagamento() == 1 || itemFiscaleStampa.getVenban().getTipoPagamento() == 11) {
                            itemFiscaleStampa.setContanti(itemFiscaleStampa.getContanti() + itemFiscaleStampa.getResto() + totaleResoSenzaScontrico);
                        }

                        // Tobacco is taken from cash only when no earlier form took it. The flag
                        // is not set here because no payment form follows.
                        if (itemFiscaleStampa.getContanti() > totaleTabacchi && totaleTabacchi != 0 && taglioAltreForme == 0) {
                            printerSF20.getInstance().writeCommand("5/1/" + Precision.round(Utils.substract(itemFiscaleStampa.getContanti(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////");
                        } else {
                            printerSF20.getInstance().writeCommand("5/1/" + itemFiscaleStampa.getContanti() + "////");
                        }
                    } else if (totaleResoSenzaScontrico > 0) {
                        if (totaleResoSenzaScontrico > totaleTabacchi && totaleTabacchi != 0 && taglioAltreForme == 0) {
                            printerSF20.getInstance().writeCommand("5/1/" + Precision.round(Utils.substract(totaleResoSenzaScontrico, totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP) + "////");
                        } else {
                            printerSF20.getInstance().writeCommand("5/1/" + Precision.round(totaleResoSenzaScontrico, 2, BigDecimal.ROUND_HALF_UP) + "////");
                        }

                        if (itemFiscaleStampa.getVenban().getPaga1() < 0) {
                            itemFiscaleStampa.getVenban().setPaga1(0);
                        }
                    }

                    // A sale with zero total, no refund, no prelievo payment, no PP/GF and no
                    // excluded refund still needs a closing payment, so 5/1/ is sent with the zero
                    // total.
                    if (itemResponseFiscale.getTotaleReso() == 0 && (itemFiscaleStampa.getTotaleWithPaymentPrelievo() == 0 && (itemFiscaleStampa.getVenban().getTotale() == 0 && totalePP == 0 && totaleResoSenzaScontrico == 0))) {
                        printerSF20.getInstance().writeCommand("5/1/" + itemFiscaleStampa.getVenban().getTotale() + "////");
                    }

                    if (itemFiscaleStampa.getEmailScontrinoDigitale().isEmpty() && !printBackground) {
                        printNonFiscalInScontrino(printerSF20, false);
                        printerSF20.getInstance().writeCommand("7/1/6//");
                    }

                    // X/ closes the receipt. Without accodamento, the operation number is field 4
                    // of its reply.
                    final AxonMicrelecReplyPacketData packetData = printerSF20.getInstance().writeCommand("X/");
                    if (!modelloEcr.haveAccodamento()) {
                        String dati[] = packetData.getReceivedString().split("/");
                        itemResponseFiscale.setNumeroOperazione(Integer.parseInt(dati[4]));
                    } else {
                        // On queued models, the queue is stopped and firstRowPrinted is set before
                        // the queue status is read. From here on, onPostExecute treats a failure
                        // as possibly already printed.
                        printerSF20.getInstance().stopQueing();
                        firstRowPrinted = true;
                        final AxonMicrelecReplyPacketData packetDataQueing;
                        // A rejected status reply is split on /: with four fields the code is
                        // field 2, with more it is field 7. When that code is "06", which the log
                        // lines tie to paper end, and the printer is not a G100, the task waits,
                        // sends +/ to cancel the open sale and returns
                        // ERR_PAPER_END_KEEP_SALE_OPEN. Any other failure returns the printer's
                        // reply.
                        try {
                            packetDataQueing = printerSF20.getInstance().getStatusQueing();
                        } catch (AxonMicrelecProtocolException e) {
                            if (!controlloAperturaCassetto) {
                                boolean invioAccetto = false;
                                final String[] dati = e.getReplyPacketData().getReceivedString().split("/");
                                if (dati.length == 4) {
                                    if (dati[2].equalsIgnoreCase("06")) {
                                        MainLogger.getInstance(mContext).writeLog("SF20 - FINE CARTA - SCONTRINO APERTO : INVIO COMANDO +/ PER ANNULLARE LA VENDITA");
                                        invioAccetto = true;
                                    }
                                } else if (dati.length > 4) {
                                    if (dati[7].equalsIgnoreCase("06")) {
                                        MainLogger.getInstance(mContext).writeLog("SF20 - FINE CARTA - SCONTRINO APERTO : INVIO COMANDO +/ PER ANNULLARE LA VENDITA");
                                        invioAccetto = true;
                                    }
                                }

                                if (invioAccetto) {
                                    // wait until the printer replies with status 00, then cancel the open receipt
                                    while (invioAccetto) {
                                        try {
                                            printerSF20.getInstance().checkPrinterStatus();
                                        } catch (AxonMicrelecProtocolException e1) {
                                            // The wait ends only when checkPrinterStatus throws
                                            // with a reply whose first field is "00"; a call that
                                            // returns normally polls again.
                                            final String[] dati2 = e1.getReplyPacketData().getReceivedString().split("/");

                                            if (dati2[0].equalsIgnoreCase("00"))
                                                invioAccetto = false;
                                        }
                                    }

                                    printerSF20.getInstance().writeCommand("+/");
                                    MainLogger.getInstance(mContext).writeLog("SF20 - FINE CARTA - SCONTRINO APERTO - COMANDO INVIATO");
                                    return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_PAPER_END_KEEP_SALE_OPEN, null);
                                }
                            }

                            return e.getReplyPacketData();
                        }

                        // On queued models, the operation number is field 9 of the queue status
                        // reply.
                        String dati[] = packetDataQueing.getReceivedString().split("/");
                        itemResponseFiscale.setNumeroOperazione(Integer.parseInt(dati[9]));
                    }

                    // Logged only after the operation number is known, for both the queued and the
                    // direct path.
                    MainLogger.getInstance(mContext).writeLog("AXON HYDRA - STAMPATO SCONTRINO Num. " + itemResponseFiscale.getNumeroOperazione() + " totale € " + itemFiscaleStampa.getVenban().getTotale());
                }

                // Refund documents print per group built in the totals loop, after any sale
                // receipt, and only when at least one non-excluded RE row exists.
                if (itemResponseFiscale.getTotaleReso() > 0 && !refundArray.isEmpty()) {
                    JSONArray refundRowArray = new JSONArray();
                    for (Map.Entry<Long, ArrayList<VenbanRow>> entry : refundArray.entrySet()) {
                        // Per group: numberRow counts rows from 1, idvenbanTemp is 0 until the
                        // first row is done, and totaleGruppo sums the absolute row totals for the
                        // closing payment.
                        int numberRow = 1;
                        long idvenbanTemp = 0;
                        double totaleGruppo = 0;

                        for (VenbanRow venbanRow : entry.getValue()) {
                            try {
                                // The reference command is sent for the first row of each group,
                                // while idvenbanTemp is still 0, and for every row of a group
                                // keyed 0.
                                if (idvenbanTemp != entry.getKey() || entry.getKey() == 0) {
                                    // On xml70 tills, a getMatricolaReso that is neither
                                    // DOCUMENTO_COMMERCIALE nor 11 characters long yields a dated
                                    // -/ command tagged ND, POS or VR, or nothing for other
                                    // values. Otherwise the -/ command carries the date, Z
                                    // closure, document number and matricola.
                                    if (!venbanRow.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString())
                                            && venbanRow.getMatricolaReso().trim().length() != 11 && puntoCassa.isXml70()) {
                                        String resoFiscale = "";
                                        if (venbanRow.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString()))
                                            resoFiscale = "-/" + DateController.SF20Date(venbanRow.getDateReso()) + "/////ND/";
                                        if (venbanRow.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString()))
                                            resoFiscale = "-/" + DateController.SF20Date(venbanRow.getDateReso()) + "/////POS/";
                                        if (venbanRow.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString()))
                                            resoFiscale = "-/" + DateController.SF20Date(venbanRow.getDateReso()) + "/////VR/";

                                        if (!resoFiscale.isEmpty())
                                            printerSF20.getInstance().writeCommand(resoFiscale);
                                    } else {
                                        String resoDoc = "-/" + DateController.SF20Date(venbanRow.getDateReso()) + "/" + venbanRow.getzClosureReso() + "/" + venbanRow.getNumeroReso() + "/" + venbanRow.getMatricolaReso() + "/";
                                        printerSF20.getInstance().writeCommand(resoDoc);
                                    }
                                }
                            } catch (AxonMicrelecProtocolException e) {
                                if (SF20Printer.resoNoFiscalError(e.getReplyPacketData().getReceivedString()))
                                    return e.getReplyPacketData();
                            }

                            final AliquotaIva iva = dbHandler.getAliquotaIvaById(venbanRow.getIdIva());

                            try {
                                // Fractional quantities print as one unit at the absolute row
                                // total; whole quantities print as absolute qty times absolute
                                // price. Example: qty 1.5 at 4.00 with total −6.00 prints quantity
                                // 1 at 6.0.
                                if (venbanRow.getQty() % 1 != 0) {
                                    printerSF20.getInstance().writeCommand("3/N/" + venbanRow.getDescrizioneProdottoEcr(sizeRowSale) + "//1/" + Math.abs(venbanRow.getTotale()) + "/" + iva.getReparto() + "//");
                                } else {
                                    printerSF20.getInstance().writeCommand("3/N/" + venbanRow.getDescrizioneProdottoEcr(sizeRowSale) + "//" + Math.abs(venbanRow.getQty()) + "/" + Math.abs(venbanRow.getPrezzo()) + "/" + iva.getReparto() + "//");
                                }
                            } catch (AxonMicrelecProtocolException e) {
                                if (SF20Printer.resoNoFiscalError(e.getReplyPacketData().getReceivedString()))
                                    return e.getReplyPacketData();
                            }

                            totaleGruppo += Math.abs(venbanRow.getTotale());
                            // idvenbanTemp now equals the key, so only the numberRow check decides
                            // the payment below. totaleGruppo then holds the sum of all the
                            // group's rows.
                            idvenbanTemp = entry.getKey();
                            try {
                                // the refund payment is sent after the last row of the document
                                if (entry.getKey() != idvenbanTemp || numberRow == entry.getValue().size())
                                    printerSF20.getInstance().writeCommand("5/1/" + Precision.round(totaleGruppo, 2, BigDecimal.ROUND_HALF_UP) + "////");
                            } catch (AxonMicrelecProtocolException e) {
                                if (SF20Printer.resoNoFiscalError(e.getReplyPacketData().getReceivedString()))
                                    return e.getReplyPacketData();
                            }

                            // Rows from a remote sale are reported back by remote row id in the
                            // response's refund array; local rows are marked refunded in the
                            // database right away.
                            if (venbanRow.getRemoteVenbanRowId() != 0)
                                refundRowArray.put(venbanRow.getRemoteVenbanRowId());
                            else
                                dbHandler.setRefundVenbanRows(venbanRow);

                            numberRow += 1;
                        }

                        // A refund-only run closes each group's document with X/ and reads the
                        // operation number from field 4, so the last group's number is the one
                        // kept.
                        if (onlyReso) {
                            String arrayReso[] = printerSF20.getInstance().writeCommand("X/").getReceivedString().split("/");
                            itemResponseFiscale.setNumeroOperazione(Integer.parseInt(arrayReso[4]));
                        }
                    }
                    itemResponseFiscale.setRefundArray(refundRowArray);
                }

                // POS slips need the electronic payments module, a POS on the till and a non-null
                // payments map. Only paid items whose POS result asks for a receipt print one.
                if (activationObject.isModuloPagamentiElettronici() && puntoCassa.havePos() && itemFiscaleStampa.getElectronicPaymentsPaid() != null) {
                    for (Map.Entry<String, ElectronicPaymentStructure> paymentEntry : itemFiscaleStampa.getElectronicPaymentsPaid().entrySet()) {
                        for (ElectronicPaymentItem paymentItem : paymentEntry.getValue().getElectronicPaymentItems()) {
                            if (paymentItem.isPayed() && paymentItem.getPaymentPosResult().printRicevuta())
                                printerSF20.stampaRicevutaPos(paymentItem.getPaymentPosResult());
                        }
                    }
                }

                if (itemFiscaleStampa.getEmailScontrinoDigitale().isEmpty() && !printBackground) {
                    // A coupon is looked up only for paper receipts, by the sale total, as
                    // FIDELITY when the sale has a fidelity id and UNKNOWN otherwise. When one is
                    // found, it is printed, stored on the sale as VenbanGenerazioneCoupon and
                    // passed to removeCoupon.
                    CouponRegolaGenerazione couponRegola = CouponsController.getNextCouponCodeByType(mContext, itemFiscaleStampa.getVenban().getTotale(),
                            itemFiscaleStampa.getVenban().getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN,
                            activationObject);
                    if (couponRegola != null) {
                        printerSF20.stampaCoupon(couponRegola);
                        itemFiscaleStampa.getVenban().setVenbanGenerazioneCoupon(new VenbanGenerazioneCoupon(itemFiscaleStampa.getVenban().getId(), couponRegola.getCodice()));
                        CouponsController.removeCoupon(mContext, couponRegola,
                                itemFiscaleStampa.getVenban().getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN);
                    }
                }

                // The released pay card stub prints unless the card's profile is a wallet that has
                // an email address.
                if (itemFiscaleStampa.getReleasePayCard() != null && (!itemFiscaleStampa.getReleasePayCard().getProfilo().isWallet() || itemFiscaleStampa.getReleasePayCard().getEmail().isEmpty()))
                    printerSF20.stampaTallonsPayedCard(itemFiscaleStampa.getReleasePayCard(), false);

                // Each used pay card prints a summary stub only when its profile has
                // stampaRiepilogo set.
                if (itemFiscaleStampa.getUsedPayedCard() != null && !itemFiscaleStampa.getUsedPayedCard().isEmpty()) {
                    for (PayedCardBasic payedCardBasic : itemFiscaleStampa.getUsedPayedCard()) {
                        if (payedCardBasic.getProfilo().isStampaRiepilogo())
                            printerSF20.stampaTallonsPayedCard(payedCardBasic, false);
                    }
                }

                // The nutrition report prints only with the module active, a non-empty row list,
                // and the till set to REPORT_VALORI_NUTIRZIONALI_CASSA_ALWAYS.
                if (MobiPOSApplication.getAo(mContext).isModuloValoriNutrizionali() && venbanRowValoriNutrizionali != null && !venbanRowValoriNutrizionali.isEmpty()
                        && MobiPOSApplication.getPc(mContext).getTempReportValoriNutrizionaliCassa() == PuntoCassa.REPORT_VALORI_NUTIRZIONALI_CASSA_ALWAYS)
                    printerSF20.stampaValoriNutrizionali(venbanRowValoriNutrizionali, itemFiscaleStampa.getVenban().getNumero(), itemFiscaleStampa.getVenban().getData());
            } else {
                // Excluded sale: APC is sent only when the till has no drawer configuration;
                // nothing else is printed.
                if (puntoCassa.getDrawerConfiguration() == null)
                    printerSF20.sendCommand("APC", "", "");
            }
            // Status 0 tells onPostExecute the whole flow completed.
            return new AxonMicrelecReplyPacketData(0, null);
        } catch (AxonMicrelecProtocolException e) {
            return e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA SCONTRINO AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.EXCEPTION, null);
        } finally {
            // Runs on every exit, early returns included, whenever the printer object was created.
            if (printerSF20 != null)
                printerSF20.getInstance().disconnect();
        }
    }

    /**
     * Prints the non-fiscal trailer in a fixed order: per-person split, order details, ticket
     * number, queue numbers, customer, takeaway table, points, notes, barcode, footer and the
     * store/till/cashier line. It also stores the queue update result in itemResponseFiscale.
     * printMessaggio adds a break line first and is true only on the email/background path.
     */
    private void printNonFiscalInScontrino(SF20Printer printerSF20, boolean printMessaggio) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        if (printMessaggio)
            printerSF20.getInstance().printNonFiscalBreakLine();

        // Loaded up front for this till and printed near the end only when found.
        final Intestazione intestazione = dbHandler.getIntestazione(puntoCassa.getId(), 2);

        // Conto romana with more than one cover prints the per-person share. Example: total 90.00
        // over 3 covers prints 30 per person.
        if (puntoCassa.getContoRomana() && itemFiscaleStampa.getNumOfCoperti() > 1) {
            printerSF20.getInstance().printNonFiscalEmptyLine();
            printerSF20.getInstance().printNonFiscalLine("Tot. a persona : " + Utils.decimalFormat(itemFiscaleStampa.getVenban().getTotale() / itemFiscaleStampa.getNumOfCoperti()) + " Euro", new WritePrinterParams());
        }

        if (itemFiscaleStampa.hasOrdini()) {
            for (CloudOrdini cloudOrdini : itemFiscaleStampa.getCloudOrdini()) {
                // Each order type prints its own labels and fields; order types without a case
                // print nothing.
                switch (cloudOrdini.getOrdineTipo()) {
                    case KIOSK:
                        printerSF20.getInstance().printNonFiscalEmptyLine();

                        if (!StringUtils.isEmpty(cloudOrdini.getNote()))
                            printerSF20.getInstance().printNonFiscalLine(cloudOrdini.getNote(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));

                        if (!StringUtils.isEmpty(cloudOrdini.getNominativoOrdine())) {
                            printerSF20.getInstance().printNonFiscalLine("Riferimento :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalLine(cloudOrdini.getNominativoOrdine(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                        }

                        if (!StringUtils.isEmpty(cloudOrdini.getStrConsegna(mContext))) {
                            printerSF20.getInstance().printNonFiscalLine("Servizio : ", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalLine(cloudOrdini.getStrConsegna(mContext), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                        }
                        printerSF20.getInstance().printNonFiscalEmptyLine();
                        break;
                    case DELIVERY_MOBIPOS:
                        printerSF20.getInstance().printNonFiscalEmptyLine();

                        if (cloudOrdini.getNumero() > 0) {
                            printerSF20.getInstance().printNonFiscalLine("Numero Ordine Delivery : ", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalLine("#" + cloudOrdini.getNumero(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                        }

                        if (!StringUtils.isEmpty(cloudOrdini.getStrConsegna(mContext))) {
                            printerSF20.getInstance().printNonFiscalLine("Servizio : ", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalLine(cloudOrdini.getStrConsegna(mContext), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                        }

                        if (!StringUtils.isEmpty(cloudOrdini.getNominativoOrdine())) {
                            printerSF20.getInstance().printNonFiscalLine("Cliente :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalLine(cloudOrdini.getNominativoOrdine(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                        }

                        if (!StringUtils.isEmpty(cloudOrdini.getPhone())) {
                            printerSF20.getInstance().printNonFiscalLine("Telefono :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalMultiLine(cloudOrdini.getPhone(), new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                        }

                        if (!StringUtils.isEmpty(cloudOrdini.getIndirizzo())) {
                            printerSF20.getInstance().printNonFiscalLine("Indirizzo :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalMultiLine(cloudOrdini.getIndirizzo(), new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                        }

                        if (!StringUtils.isEmpty(cloudOrdini.getDataMonitorProduzione())) {
                            printerSF20.getInstance().printNonFiscalLine("Data e ora cosegna :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalLine(cloudOrdini.getDataMonitorProduzioneToFormat(printerSF20.getFormatHour()), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                        }
                        printerSF20.getInstance().printNonFiscalEmptyLine();
                        break;
                    // MENU_DIGITALE orders print only when getSource is 20. The self-order number
                    // is skipped when the sale has eliminaCodes, which print their own numbers
                    // further down.
                    case MENU_DIGITALE:
                        if (cloudOrdini.getSource() != 20)
                            break;

                        printerSF20.getInstance().printNonFiscalEmptyLine();

                        if (itemFiscaleStampa.getEliminaCodes() == null || itemFiscaleStampa.getEliminaCodes().isEmpty()) {
                            printerSF20.getInstance().printNonFiscalLine("SELF-ORDER Numero: " + cloudOrdini.getNumero(), new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
                        }

                        if (!StringUtils.isEmpty(cloudOrdini.getNominativoOrdine())) {
                            printerSF20.getInstance().printNonFiscalLine("Riferimento :", new WritePrinterParams(WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalLine(cloudOrdini.getNominativoOrdine(), new WritePrinterParams(true, WritePrinterParams.Alignment.START));
                        }

                        if (!StringUtils.isEmpty(cloudOrdini.getNote())) {
                            printerSF20.getInstance().printNonFiscalLine("Note :", new WritePrinterParams(WritePrinterParams.Alignment.START));
                            printerSF20.getInstance().printNonFiscalLine(cloudOrdini.getNote(), new WritePrinterParams(true, WritePrinterParams.Alignment.START));
                        }

                        printerSF20.getInstance().printNonFiscalEmptyLine();
                        break;
                }
            }
        }

        // The ticket number line is framed by empty lines and printed only when printTicket is
        // true.
        if (itemFiscaleStampa.printTicket()) {
            printerSF20.getInstance().printNonFiscalEmptyLine();
            printerSF20.getInstance().printNonFiscalLine("* TICKET NUMERO : " + itemFiscaleStampa.getVenban().getNumeroTicket() + " *", false, true, false, false);
            printerSF20.getInstance().printNonFiscalEmptyLine();
        }

        // eliminaOK stays true when the sale has no queue codes, so the response reports success
        // in that case too. Queue numbers print only when updatePreparazioneCode succeeds.
        boolean eliminaOK = true;
        if (itemFiscaleStampa.getEliminaCodes() != null && !itemFiscaleStampa.getEliminaCodes().isEmpty()) {
            eliminaOK = EliminaCodeController.getInstace(mContext).updatePreparazioneCode(itemFiscaleStampa.getEliminaCodes());

            if (eliminaOK) {
                printerSF20.getInstance().printNonFiscalEmptyLine();
                // Header and text settings are skipped when empty or equal to the literal string
                // "null". Each row split on newlines passes through Utils.fixStringSf20.
                if (puntoCassa.getHeaderEliminaCode() != null && !puntoCassa.getHeaderEliminaCode().isEmpty() && !puntoCassa.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                    String[] splitHeader = puntoCassa.getHeaderEliminaCode().split("\\n");
                    for (String row : splitHeader) {
                        printerSF20.getInstance().printNonFiscalLine(Utils.fixStringSf20(row), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                    }
                }

                // A single code with a single preparation and only one preparation point prints
                // just the number. Otherwise each preparation prints description : number, with
                // the description limited to getMaxRowSizeLess(8).
                if (itemFiscaleStampa.getEliminaCodes().size() == 1 && itemFiscaleStampa.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                    printerSF20.getInstance().printNonFiscalLine((String.valueOf(itemFiscaleStampa.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()))
                            , new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                } else {
                    for (EliminaCode eliminaCode : itemFiscaleStampa.getEliminaCodes()) {
                        for (PreparazioneCode preparazioneCode : eliminaCode.getPreparazioneCodes()) {
                            printerSF20.getInstance().printNonFiscalLine(String.format("%s : %s", Utils.substring(preparazioneCode.getDescrizione().trim(), modelloEcr.getMaxRowSizeLess(8)), preparazioneCode.getNumerazione()), false, true, false, false);
                        }
                    }
                }

                if (puntoCassa.getTestoEliminaCode() != null && !puntoCassa.getTestoEliminaCode().isEmpty() && !puntoCassa.getTestoEliminaCode().equalsIgnoreCase("null")) {
                    printerSF20.getInstance().printNonFiscalEmptyLine();
                    for (String row : puntoCassa.getTestoEliminaCode().split("\\n")) {
                        printerSF20.getInstance().printNonFiscalLine(Utils.fixStringSf20(row), false, false, false, true);
                    }
                }
                printerSF20.getInstance().printNonFiscalEmptyLine();
            }
        }
        itemResponseFiscale.setErrorEliminaCode(eliminaOK);

        // Customer data prints only when the till asks for it, the sale has a customer id and the
        // customer is found.
        if (puntoCassa.getStampaAssociaCliente() && itemFiscaleStampa.getVenban().getIdCliente() != 0) {
            Cliente cliente = dbHandler.getClienteById(itemFiscaleStampa.getVenban().getIdCliente());
            if (cliente != null)
                printerSF20.stampaDatiClientiNonFiscale(cliente);
        }

        // The takeaway block prints only for an Asporto table with a positive id and room id 0.
        if (itemFiscaleStampa.getTavolo() != null && itemFiscaleStampa.getTavolo() instanceof Asporto && itemFiscaleStampa.getTavolo().getId() > 0 && itemFiscaleStampa.getTavolo().getIdSala() == 0)
            printerSF20.stampaAsportoTavolo((Asporto) itemFiscaleStampa.getTavolo());

        // The points summary needs the till flag and a fidelity on the sale.
        if (puntoCassa.getStampaSituazionePunti()) {
            if (itemFiscaleStampa.getFidelity() != null) {
                printerSF20.stampaSituazionePunti(itemFiscaleStampa.getVenban(), itemFiscaleStampa.getFidelity(), itemFiscaleStampa.getFirstCloudOrdini());
            }
        }

        // Notes are split on newlines, carriage returns become spaces, and Guava's
        // Splitter.fixedLength cuts each line into pieces of at most 48 characters. Example: a
        // 100-character line prints as 48, 48 and 4.
        if (!itemFiscaleStampa.getNote().isEmpty()) {
            printerSF20.getInstance().printNonFiscalLine("Note scontrino", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));

            for (String row : itemFiscaleStampa.getNote().trim().split("\n")) {
                for (String rowForLine : Splitter.fixedLength(48).split(row.replace("\r", " ")))
                    printerSF20.getInstance().printNonFiscalLine(rowForLine, new WritePrinterParams());
            }

            printerSF20.getInstance().printNonFiscalEmptyLine();
        }

        // The barcode data is the store id padded to 3, the till id to 4 and the sale id to 9, all
        // with zeros. Example: store 5, till 12, sale 345 give 0050012000000345, 16 characters;
        // its length is sent before the data in the [ command.
        if (puntoCassa.getStampaBarcodeDocumentoCommerciale()) {
            printerSF20.getInstance().printNonFiscalEmptyLine();
            String cassaPlus = String.format("%3s", activationObject.getIdPuntoVendita()).replace(' ', '0') + String.format("%4s", activationObject.getIdPuntoCassa()).replace(' ', '0') + StringUtils.leftPad(String.valueOf(itemFiscaleStampa.getVenban().getId()), 9, "0");
            printerSF20.getInstance().writeCommand("[/60/2/2/73/" + cassaPlus.length() + "/" + cassaPlus + "/");
            printerSF20.getInstance().printNonFiscalEmptyLine();
            printerSF20.getInstance().printNonFiscalEmptyLine();
        }

        // The receipt footer prints only when the header record was found at the start.
        if (intestazione != null) {
            printerSF20.stampaPiePaginaScontrinoFiscale(intestazione);
            printerSF20.getInstance().printNonFiscalEmptyLine();
        }

        printerSF20.getInstance().printNonFiscalEmptyLine();
        // With the restaurant module and both table and room known, the closing line also names
        // the table and room.
        if (activationObject.isModuloRistorazione() && itemFiscaleStampa.getTavolo() != null && itemFiscaleStampa.getSala() != null)
            printerSF20.stampaFilialeTermCassiere(activationObject.getIdPuntoVendita(), activationObject.getIdPuntoCassa(), cassiere.getId(), itemFiscaleStampa.getTavolo(), itemFiscaleStampa.getSala());
        else
            printerSF20.stampaFilialeTermCassiere(activationObject.getIdPuntoVendita(), activationObject.getIdPuntoCassa(), cassiere.getId());

        printerSF20.getInstance().printNonFiscalEmptyLine();
    }

    /**
     * Runs on the UI thread with the reply from doInBackground and reads the fields that
     * doInBackground filled.
     */
    @Override
    protected void onPostExecute(AxonMicrelecReplyPacketData packetDatas) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Only a real operation number from the printer marks the receipt as printed; the fallback
        // below does not.
        if (itemResponseFiscale.getNumeroOperazione() != 0) {
            itemResponseFiscale.setStampato(true);
        }

        // When nothing was numbered but the sale is fiscal, the sale's own number is used as the
        // operation number.
        if (itemResponseFiscale.getNumeroOperazione() == 0 && dbHandler.getNoEscludiFiscale(itemFiscaleStampa.getVenban().getId())) {
            itemResponseFiscale.setNumeroOperazione(itemFiscaleStampa.getVenban().getNumero());
        }

        // Success is reported for status 0, and also in foreground when the till does not block on
        // receipt errors. In that case the caller gets SuccessOperation and then sees the error
        // dialog. In background or blocking mode, a failure is not reported as success at this
        // point.
        if ((!printBackground && !puntoCassa.getBloccaScontrino()) || packetDatas.getStatus() == 0)
            iBaseFiscale.SuccessOperation(itemResponseFiscale);

        if (packetDatas.getStatus() != 0) {
            String msgError;
            // Recovery mode is offered only when output may already be on paper (firstRowPrinted)
            // and the till blocks the receipt.
            boolean isResettable = firstRowPrinted && puntoCassa.getBloccaScontrino();

            PrinterErrorDialog printerErrorDialog = new PrinterErrorDialog(mContext, false, itemFiscaleStampa.getElectronicPaymentsPaid(), puntoCassa, cassiere);
            // Default dismiss action: when blocking is on, dismissing the error dialog reports
            // ErrorOperation with status 0 and an empty message.
            printerErrorDialog.setOnDismissListener(dialog -> {
                if (puntoCassa.getBloccaScontrino()) {
                    iBaseFiscale.ErrorOperation(0, "");
                }
            });

            // Replaces the default for timeout, cutter and paper-end errors. If printing had
            // started and blocking is on, dismissal reports success with the response collected so
            // far; otherwise it reports nothing.
            DialogInterface.OnDismissListener onDismissListener = dialog -> {
                if (firstRowPrinted && puntoCassa.getBloccaScontrino())
                    iBaseFiscale.SuccessOperation(itemResponseFiscale);
            };

            // Maps each status to a message: fixed Italian text for most codes, string resources
            // for connection, paper-end and negative-total cases, and getErrors for codes not
            // listed.
            switch (packetDatas.getStatus()) {
                case AxonMicrelecReplyPacketData.ERR_PRINTER_TIMEOUT:
                    printerErrorDialog.setRecoverymode(isResettable);
                    printerErrorDialog.setOnDismissListener(onDismissListener);
                    msgError = "Sportello stampante fiscale aperto. Chiudere lo sportello e riprovare.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_PRINTER_CUTTER_ERROR:
                    printerErrorDialog.setRecoverymode(isResettable);
                    printerErrorDialog.setOnDismissListener(onDismissListener);
                    msgError = "Sportello aperto o carta bloccata. Riprovare.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_EJ_REPORT_IS_OPEN:
                    msgError = "La stampante è impegnata nella stampa del giornale di fondo.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_CASHOUT_IS_OPEN:
                    msgError = "Sulla stampante è presente un prelievo cassa aperto.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_CASHIN_IS_OPEN:
                    msgError = "Sulla stampante è presente un versamento/fondo cassa aperto.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_TRANSACTION_IN_PAYMENT:
                    msgError = "Sulla stampante è presente uno scontrino aperto nella fase di pagamento.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_TRANSACTION_IS_OPEN:
                    msgError = "Sulla stampante è presente uno scontrino aperto.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_DAY_IS_OPEN:
                    msgError = "Sulla stampante è presente una giornata fiscale aperta.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_DRAWER_IS_OPEN:
                    msgError = "Il cassetto porta monete è aperto.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_PAPER_END_KEEP_SALE_OPEN:
                    msgError = mContext.getString(R.string.p_09);
                    break;
                case AxonMicrelecReplyPacketData.CANT_REFOUND:
                    msgError = mContext.getString(R.string.cantSellWithNegativeTotal);
                    break;
                case AxonMicrelecReplyPacketData.ERR_XML70_NR_MULTIPLE_SERVICES:
                    MainLogger.getInstance(mContext).writeLog("SF20 ERROR - Pagamento NON RISCOSSO SERVIZI abilitato sulla stampante fiscale. E’ possibile utilizzare una sola aliquota iva per le vendite di tipo SERVIZI");
                    msgError = "Pagamento NON RISCOSSO SERVIZI abilitato sulla stampante fiscale. E’ possibile utilizzare una sola aliquota iva per le vendite di tipo SERVIZI";
                    break;
                // A lost reply after printing started, with blocking on and in foreground, asks
                // the cashier whether the receipt came out. Saving marks it printed and reports
                // success; not saving reports ErrorOperation, so the sale stays open. The return
                // skips the generic error dialog.
                case AxonMicrelecReplyPacketData.EXCEPTION:
                    if (!firstRowPrinted || !puntoCassa.getBloccaScontrino() || printBackground) {
                        msgError = mContext.getString(R.string.checkConnectionFiscal);
                        break;
                    }

                    MainLogger.getInstance(mContext).writeLog("MANCATA RISPOSTA DELLA STAMPANTE FISCALE SF20 AL COMANDO CONTROLLO STATO q/6");
                    MainLogger.getInstance(mContext).writeLog("BLOCCO SCONTRINO ATTIVATO,q/5 ESEGUITO CORRETTAMENTE,CHIEDO ALL'OPERATORE COME PROCEDERE");

                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setTitle(R.string.warning);
                    confirmDialog.setSubtitle("Mancata risposta della stampante fiscale\nSe lo scontrino è stato emesso correttamente,si consiglia di salvare il movimento. Altrimenti,verificare le righe di vendita e riprovare.\nSeleziona come procedere:");
                    confirmDialog.setPositiveButton(R.string.saveReciptFiscal, view -> {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "HA DECISO DI SALVARE LO SCONTRINO " + itemFiscaleStampa.getVenban().getNumero() + " del " + itemFiscaleStampa.getVenban().getData() + " di euro " + itemFiscaleStampa.getVenban().getTotale());
                        itemResponseFiscale.setStampato(true);
                        iBaseFiscale.SuccessOperation(itemResponseFiscale);
                    });
                    confirmDialog.setNegativeButton(R.string.notSaveReciptFiscal, view -> {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "HA DECISO DI NON SALVARE LO SCONTRINO E MANTENERE LA VENDITA APERTA");
                        iBaseFiscale.ErrorOperation(0, "");
                    });
                    confirmDialog.show();
                    return;
                case AxonMicrelecReplyPacketData.CONNECTION_ERROR:
                    msgError = mContext.getString(R.string.checkConnectionFiscal);
                    break;
                case AxonMicrelecReplyPacketData.ERR_DEVICE_BUSY:
                    msgError = "Stampante fiscale occupata. Attendere il completamento delle operazioni e riprovare.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_FATAL_ERROR:
                    msgError = mContext.getString(R.string.errFiscalHardware);
                    break;
                case AxonMicrelecReplyPacketData.ERR_PRINTER_PAPER_END:
                    printerErrorDialog.setRecoverymode(isResettable);
                    printerErrorDialog.setOnDismissListener(onDismissListener);
                    msgError = "Carta esaurita. Riprovare.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_BATTERY_WARNING:
                    msgError = "La stampante fiscale non risponde ai comandi. Spegnere e riaccendere il dispositivo e riprovare.";
                    break;
                case AxonMicrelecReplyPacketData.ERR_PRINTER_OFFLINE:
                    msgError = mContext.getString(R.string.checkConnectionFiscal);
                    break;
                case AxonMicrelecReplyPacketData.ERR_FISCAL_FILE_FULL:
                    msgError = "La stampante non risponde ai comandi poichè la memoria fiscale è piena.";
                    break;
                // Unlisted codes get recovery mode as well, but they keep the default dismiss
                // action that reports ErrorOperation when blocking is on.
                default:
                    printerErrorDialog.setRecoverymode(isResettable);
                    msgError = AxonMicrelecReplyPacketData.getErrors(packetDatas.getStatus());
                    break;
            }

            printerErrorDialog.setPrinterErrorMessage(msgError);

            // Background runs pass the status and message straight to ErrorOperation and show no
            // dialog.
            if (printBackground) {
                iBaseFiscale.ErrorOperation(packetDatas.getStatus(), msgError);
                return;
            }

            // Foreground error: the dialog's dismiss listener, default or replaced above, decides
            // which callback follows.
            printerErrorDialog.show();
        }
    }
}
