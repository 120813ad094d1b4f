/*
 * Builds one fiscal sale receipt as a SOAP XML body and sends it to the fiscal printer on a
 * background thread, then prints refund receipts and the non-fiscal extras tied to the same sale.
 * A first pass over the sale rows collects deposits, refund groups and, when pc.isXml70() is true,
 * goods and services subtotals that later split the credit lines. A second pass over grouped rows
 * writes the items, and payment lines follow in a fixed order. The reply and the counters gathered
 * in itemResponseFiscale go to the IBaseFiscale callback, or an error dialog is shown, once the
 * task is back on the UI thread.
 */
package it.brasabex.mobipos.workers.banco.fiscal;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.base.Splitter;

import it.brasabex.library.printerlibrary.epson.EpsonFP81IIReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CouponsController;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.PrinterErrorDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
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
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import java.math.BigDecimal;

/**
 * Runs as an AsyncTask. onPreExecute shows a progress dialog on the UI thread, doInBackground
 * talks to the printer and the database, and onPostExecute turns the reply into a callback or a
 * dialog. All input comes through the constructor, since the task's parameter type is Void. The
 * reply type carries the status that onPostExecute switches on, and a null result means
 * doInBackground caught an exception.
 */
public class StampaScontrinoEpsonFP81II extends AsyncTask<Void,Void, EpsonFP81IIReplyPacketData> {

    /**
     * Receives the outcome from onPostExecute: SuccessOperation with itemResponseFiscale on the
     * success paths, or ErrorOperation(0, "") when the error dialog is dismissed.
     */
    private final FiscalController.IBaseFiscale iBaseFiscale;
    /**
     * Passed with the context to the printer singleton's getInstance at the start of
     * doInBackground, so the printer is only resolved on the background thread.
     */
    private final ModelPrinter modelloEcr;
    /**
     * Holds the whole receipt input and is also changed during the run. setCredito lowers the
     * credit as it is split over goods and services, and setContanti can add change and refunds to
     * the cash. The sale's paga1 may also be reset to 0, so its values after the run can differ
     * from those passed in.
     */
    private final ItemFiscaleStampa itemFiscaleStampa;
    /**
     * Taken from itemFiscaleStampa at construction. Its id is printed zero-padded to 8 digits on
     * every sale receipt, and it is passed to the error dialog and to the drawer message.
     */
    private final Cassiere cassiere;
    private final Context mContext;
    /**
     * Created with zero and empty defaults and an empty JSONArray. doInBackground fills in the Z
     * report, matricola, printable refund total, operation number and refund ids, and
     * onPostExecute may call setStampato before handing it to the callback.
     */
    private final ItemResponseFiscale itemResponseFiscale;
    /**
     * Created and shown in onPreExecute and dismissed first thing in onPostExecute, so it stays up
     * for the whole printer exchange, refund receipts and extras included.
     */
    private CustomProgressDialog pd;
    private final DBHandler dbHandler;
    /**
     * pv and pc are loaded in doInBackground, not in the constructor. onPostExecute reads pc for
     * getBloccaScontrino and for the error dialog, which works because AsyncTask calls it only
     * after doInBackground has returned.
     */
    private PuntoVendita pv;
    private PuntoCassa pc;

    /**
     * Only stores references and resolves the database singleton; nothing reaches the printer
     * until execute() runs doInBackground. itemFiscaleStampa must be non-null here because its
     * cashier is read right away.
     */
    public StampaScontrinoEpsonFP81II(Context context, ModelPrinter modelloEcr, ItemFiscaleStampa itemFiscaleStampa, FiscalController.IBaseFiscale iBaseFiscale){
        this.mContext = context;
        this.modelloEcr = modelloEcr;
        this.cassiere = itemFiscaleStampa.getCassiere();
        this.itemFiscaleStampa = itemFiscaleStampa;
        this.iBaseFiscale = iBaseFiscale;
        this.itemResponseFiscale = new ItemResponseFiscale("", 0, 0, 0.0, 0.0, 0, new JSONArray());
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    /**
     * Runs on the UI thread before doInBackground starts. It shows a non-fiscal waiting dialog
     * that onPostExecute later dismisses.
     */
    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.ma_str31);
        pd.show();
    }

    /**
     * Builds and sends the sale receipt only when getNoEscludiFiscale is true for the sale id;
     * otherwise it can only send the drawer message. The returned reply starts as a status 2 reply
     * with an empty code, so a run that sends nothing still reaches the printed path in
     * onPostExecute. Any exception is logged and null is returned, which onPostExecute shows as a
     * connection error.
     */
    @Override
    public EpsonFP81IIReplyPacketData doInBackground(Void... voids) {
        // Shared numbering for every messageType 3 line, starting at 1 and incremented once per
        // line. It is passed to printer helpers inside one-element arrays so they can advance it,
        // and the value they reach is read back.
        int indexLineAnagrafica = 1;
        try{
            ActivationObject ao = MobiPOSApplication.getAo(mContext);
            pc = MobiPOSApplication.getPc(mContext);
            pv = MobiPOSApplication.getPv(mContext);
            // Default reply used when no sale receipt is sent: success true, status 2, empty code.
            // It is replaced by the sendBody result and possibly by a refund reply.
            EpsonFP81IIReplyPacketData reply = new EpsonFP81IIReplyPacketData(true, "", 2, "", 0);
            EpsonFP81IIPrinter epsonFP81IIPrinter = EpsonFP81IIPrinter.getInstance(mContext, modelloEcr);
            // When this check is false the whole fiscal block is skipped, including refunds,
            // coupons and extras, and only the else branch at the end runs.
            if(dbHandler.getNoEscludiFiscale(itemFiscaleStampa.getVenban().getId())){
                StringBuilder xml = null;
                // Groups printable refund rows by the sale they refund: the remote sale id when
                // the row has one, otherwise the row's own sale id. Each key later becomes one
                // separate refund receipt.
                HashMap<Long, ArrayList<VenbanRow>> hashReso = new HashMap<>();
                // Starts at 1 and drops to 0 at the first row whose type is not RE. The sale
                // receipt is built only when at least one non-refund row exists, so a sale made
                // only of RE rows, or with no rows at all, prints refund receipts alone.
                int reso = 1;
                // Sum of refund rows whose product getEscludiByProductId excludes. Those rows are
                // not printed as refund receipts, but their amount is added to the cash line
                // later. Refunds that are printed are summed in itemResponseFiscale instead.
                double totaleReso = 0.0;
                // totBeniSubBarre and totServizi are filled only when pc.isXml70() is true and the
                // row's VAT rate is found. Non-discount rows with classification 0 count as goods
                // and those with classification 1 as services. Deposits are then taken off these
                // subtotals, and what is left decides how credit is split.
                double totBeniSubBarre = 0;
                double totServizi = 0;
                // Sum of the absolute totals of PP and GF rows. It is printed in full as the
                // SCONTO A PAGARE line and is also used to reduce the goods and services
                // subtotals.
                double totAcconti = 0;
                TreeNode<VenbanRow> treeNode = dbHandler.getVenbanRowsBy(itemFiscaleStampa.getVenban().getId());
                // Computed before the first pass, and only when the nutrition module is on. It is
                // printed at the very end, after all fiscal output, if the cash-point setting asks
                // for it.
                ArrayList valoriNutrizionaliList = null;
                if(MobiPOSApplication.getAo(mContext).isModuloValoriNutrizionali())
                    valoriNutrizionaliList = MobiposController.venbanRowsValoriNutrizionali(dbHandler, treeNode.toValueList());
                // First pass over the flat row list. Every row is looked at here, including PP, GF
                // and RE rows that the second pass skips, so totals and refund groups cover the
                // whole sale.
                for(VenbanRow row : treeNode.toValueList()){
                    if(row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF")){
                        totAcconti += Math.abs(row.getTotale());
                    }
                    AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                    // Refund rows split two ways by getEscludiByProductId(productId, 0). A row
                    // that is not excluded adds its absolute total to the response's refund total
                    // and joins a hashReso group. An excluded row only adds to the local
                    // totaleReso. Example: RE rows of -5 (printable) and -3 (excluded) give a
                    // response refund total of 5 and a totaleReso of 3.
                    if(row.getTipo().equalsIgnoreCase("RE")){
                        if(!dbHandler.getEscludiByProductId(row.getIdProdotto(), 0)) {
                            itemResponseFiscale.setTotaleReso(itemResponseFiscale.getTotaleReso() + Math.abs(row.getTotale()));
                            // The get-or-create on the list keeps rows in input order within each
                            // group. The refund loop prints them in that order and closes the
                            // receipt after the last one.
                            if(row.getRemoteVenbanId() != 0){
                                ArrayList<VenbanRow> rows = null;
                                if(hashReso.containsKey(row.getRemoteVenbanId()))
                                    rows = hashReso.get(row.getRemoteVenbanId());
                                if(rows == null)
                                    rows = new ArrayList<>();
                                rows.add(row);
                                hashReso.put(row.getRemoteVenbanId(), rows);
                            }
                            else{
                                ArrayList<VenbanRow> rows = null;
                                if(hashReso.containsKey(row.getIdVenban()))
                                    rows = hashReso.get(row.getIdVenban());
                                if(rows == null)
                                    rows = new ArrayList<>();
                                rows.add(row);
                                hashReso.put(row.getIdVenban(), rows);
                            }
                        }else{
                            totaleReso += Math.abs(row.getTotale());
                        }
                    }
                    else{
                        reso = 0;
                    }
                    // Rows whose VAT rate is not found count toward neither subtotal, and without
                    // pc.isXml70() both subtotals stay 0, so the deposit and credit split below
                    // has nothing to work on.
                    if (pc.isXml70() && aliquotaIva != null) {
                        if (!row.isDiscountRow(true) && aliquotaIva.getClassificazione() == 1)
                            totServizi += row.getTotale();
                        if (!row.isDiscountRow(true) && aliquotaIva.getClassificazione() == 0)
                            totBeniSubBarre += row.getTotale();
                    }
                }
                // The Z report number and the matricola are read from the printer before anything
                // is sent, so they reach the response even when no sale receipt is printed.
                itemResponseFiscale.setzReport(epsonFP81IIPrinter.GetZReport());
                itemResponseFiscale.setMatricola(epsonFP81IIPrinter.GetMatricola());
                DebugLogger.getInstance().write("Z REPORT", String.valueOf(itemResponseFiscale.getzReport()));
                DebugLogger.getInstance().write("MATRICOLA", itemResponseFiscale.getMatricola());
                // The sale receipt is built only when reso is 0. The body opens with
                // beginFiscalReceipt and a display text, and it must end with the directIO,
                // endFiscalReceipt and closing envelope tags appended just before sendBody.
                if(reso == 0) {
                    // Loaded with the pc id and type 2. When it is non-null and isPieEmpty() is
                    // false, two extra steps happen: a directIO 1137 with data 010 before the
                    // totals, and stampaPiePaginaScontrinoFiscale after a successful send.
                    Intestazione intestazione = dbHandler.getIntestazione(pc.getId(), 2);
                    xml = new StringBuilder();
                    xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                    xml.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">");
                    xml.append("<s:Body>");
                    xml.append("<printerFiscalReceipt>");
                    xml.append("<beginFiscalReceipt operator=\"1\" />");
                    xml.append("<displayText operator=\"1\" data=\"Stampa scontrino in corso...\" />");
                    // Codes longer than 8 characters are printed as a messageType 4 line at the
                    // top. A code of exactly 8 characters goes through the directIO 1135 lines
                    // after the extras instead. Shorter or empty codes print nothing here.
                    if(itemFiscaleStampa.getCfScontrinoParlante().length() > 8){
                        xml.append("<printRecMessage operator=\"1\" messageType=\"4\" message=\"CF-PIVA: ").append(itemFiscaleStampa.getCfScontrinoParlante()).append("\"/>");;
                    }
                    // Item lines come from one of two sources: the grouped sale rows, or, when
                    // getVenditaVoceGenerica() is set, a single generic item that carries the
                    // whole sale total.
                    if (itemFiscaleStampa.getVenditaVoceGenerica() == null) {
                        Listino listino = dbHandler.getLastListinoByVenban(itemFiscaleStampa.getVenban().getId());
                        TreeNode<VenbanRow> treeNode1;
                        // raggruppaMovimenti gets the same tree, the grouping flag from
                        // pv.isRaggruppaVarianti() and the price-list decimals. The result is
                        // walked as tree nodes rather than flat values, so the product id can
                        // later be resolved from each node.
                        if (pv.isRaggruppaVarianti()) {
                            treeNode1 = MobiposController.raggruppaMovimenti(treeNode, true, listino.getDecimali());
                        } else {
                            treeNode1 = MobiposController.raggruppaMovimenti(treeNode, false, listino.getDecimali());
                        }
                        for(TreeNode treeNode2 : treeNode1.toTreeList()) {
                            VenbanRow row = (VenbanRow) treeNode2.getValue();
                            // None of these rows becomes an item line. PP and GF rows show up
                            // later as the deposit total and RE rows as separate refund receipts,
                            // while PVP rows and rows that printRowFiscal rejects are not printed
                            // at all.
                            if (row.getTipo().equalsIgnoreCase("PP") || row.getTipo().equalsIgnoreCase("GF") || row.getTipo().equalsIgnoreCase("PVP") || row.getTipo().equalsIgnoreCase("RE") || !epsonFP81IIPrinter.printRowFiscal(row))
                                continue;
                            // Discount rows, and sale rows with a negative total, become type 2
                            // subtotal adjustments with the absolute amount, so a -2.50 row prints
                            // amount 2.5. They are written before the exclusion check, so the
                            // product exclusion does not apply to them.
                            if (row.isDiscountRow(false) || (row.getTotale() < 0 && row.isRowVendita())) {
                                xml.append("<printRecSubtotalAdjustment operator=\"1\" adjustmentType=\"2\" description=\"").append(escapeXml(row.getDescrizioneProdottoEcr())).append("\" amount=\"").append(Math.abs(row.getTotale())).append("\" justification=\"1\" />");
                                continue;
                            }
                            // The product id is resolved from the tree node through
                            // getIdProductByRowOnList. An excluded product prints nothing,
                            // including its extra description and its discount line.
                            long productId = MobiposController.getIdProductByRowOnList(treeNode2);
                            if(!dbHandler.getEscludiByProductId(productId, 0)) {
                                // XML-special characters in item descriptions are escaped before
                                // they reach the printer.
                                String rifStr = escapeXml(row.getDescrizioneProdottoEcr());
                                xml.append("<printRecItem operator=\"1\" description=\"").append(rifStr).append("\" quantity=\"").append(row.getQtyFixFiscal()).append("\" unitPrice=\"").append(row.getRowPrezzoFixFiscal(listino.getDecimali())).append("\" department=\"").append(row.getReparto()).append("\" justification=\"1\" />");
                                // The extra description comes from the database for this row and,
                                // when it is non-empty, follows the item as a messageType 4 line.
                                String descrizione = dbHandler.getDescrizioneScontrinoAggiuntivaBy(row);
                                if (descrizione != null && !StringUtils.isEmpty(descrizione)) {
                                    xml.append("<printRecMessage operator=\"1\" messageType=\"").append("4").append("\" font=\"1\" message=\"").append(descrizione).append("\" />");
                                }
                                // A non-zero sconto adds a type 0 item adjustment right after the
                                // item. Its amount is getTotaleSconto formatted by
                                // Utils.formattaSconto, and it uses the same department as the
                                // item.
                                if (row.getSconto() != 0) {
                                    xml.append("<printRecItemAdjustment operator=\"1\" adjustmentType=\"0\" description=\"SCONTO % \" amount=\"").append(Utils.formattaSconto(row.getTotaleSconto())).append("\" department=\"").append(row.getReparto()).append("\" justification=\"1\" />");
                                }
                            }
                        }
                    } else {
                        // With quantity 1 the whole sale total is the unit price, so no rounding
                        // is involved.
                        if(itemFiscaleStampa.getVenditaVoceGenerica().getQta() == 1) {
                            xml.append("<printRecItem operator=\"1\" description=\"").append(escapeXml(itemFiscaleStampa.getVenditaVoceGenerica().getVoceGenerica())).append("\" quantity=\"").append((itemFiscaleStampa.getVenditaVoceGenerica().getQta())).append("\" unitPrice=\"").append(itemFiscaleStampa.getVenban().getTotale()).append("\" department=\"").append(itemFiscaleStampa.getVenditaVoceGenerica().getAliquotaIva().getReparto()).append("\" justification=\"1\" />");
                        }
                        else {
                            // The unit price is total divided by quantity, rounded to 2 decimals
                            // half up. resto is the gap between the rounded
                            // lines and the real total.
                            double prezzoUnitario = Precision.round(itemFiscaleStampa.getVenban().getTotale() / itemFiscaleStampa.getVenditaVoceGenerica().getQta(), 2, BigDecimal.ROUND_HALF_UP);
                            // Example: a total of 10.00 over 3 units gives 10 / 3 = 3.333...,
                            // which rounds to 3.33. Since 3.33 × 3 = 9.99 is not 10.00, resto is
                            // non-zero and the else branch prints 2 units at 3.33 plus one unit at
                            // a price adjusted by resto. A total of 9.00 over 3 gives 3.00 × 3 =
                            // 9.00, so a single line is printed.
                            double resto = Utils.substract(prezzoUnitario * itemFiscaleStampa.getVenditaVoceGenerica().getQta(), itemFiscaleStampa.getVenban().getTotale());
                            if(resto == 0) {
                                xml.append("<printRecItem operator=\"1\" description=\"").append(escapeXml(itemFiscaleStampa.getVenditaVoceGenerica().getVoceGenerica())).append("\" quantity=\"").append((itemFiscaleStampa.getVenditaVoceGenerica().getQta())).append("\" unitPrice=\"").append(prezzoUnitario).append("\" department=\"").append(itemFiscaleStampa.getVenditaVoceGenerica().getAliquotaIva().getReparto()).append("\" justification=\"1\" />");
                            }
                            else {
                                // Splitting off one unit keeps the printed quantities summing to
                                // getQta(), while the last unit's price is allowed to differ from
                                // the others.
                                xml.append("<printRecItem operator=\"1\" description=\"").append(escapeXml(itemFiscaleStampa.getVenditaVoceGenerica().getVoceGenerica())).append("\" quantity=\"").append((itemFiscaleStampa.getVenditaVoceGenerica().getQta()-1)).append("\" unitPrice=\"").append(prezzoUnitario).append("\" department=\"").append(itemFiscaleStampa.getVenditaVoceGenerica().getAliquotaIva().getReparto()).append("\" justification=\"1\" />");
                                xml.append("<printRecItem operator=\"1\" description=\"").append(escapeXml(itemFiscaleStampa.getVenditaVoceGenerica().getVoceGenerica())).append("\" quantity=\"").append((1)).append("\" unitPrice=\"").append(Utils.substract(prezzoUnitario, resto)).append("\" department=\"").append(itemFiscaleStampa.getVenditaVoceGenerica().getAliquotaIva().getReparto()).append("\" justification=\"1\" />");
                            }
                        }
                    }
                    // Each MANCE extra is printed as a one-unit item priced at its total, using
                    // the department of its own VAT rate looked up by id.
                    for(VenbanExtraPrint extraPrint : itemFiscaleStampa.getExtraPrints(VenbanExtraPrint.TypeExtra.MANCE)){
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(extraPrint.getIdIva());
                        xml.append("<printRecItem operator=\"1\" description=\"").append(escapeXml(extraPrint.getDescrizione())).append("\" quantity=\"").append(1).append("\" unitPrice=\"").append(extraPrint.getTotale()).append("\" department=\"").append(aliquotaIva.getReparto()).append("\" justification=\"1\" />");
                    }
                    // ACCONTO extras become type 2 subtotal adjustments with the absolute amount,
                    // the same form used for discount rows above.
                    for(VenbanExtraPrint extraPrint : itemFiscaleStampa.getExtraPrints(VenbanExtraPrint.TypeExtra.ACCONTO)){
                        xml.append("<printRecSubtotalAdjustment operator=\"1\" adjustmentType=\"2\" description=\"").append(escapeXml(extraPrint.getDescrizione())).append("\" amount=\"").append(Math.abs(extraPrint.getTotale())).append("\" justification=\"1\" />");
                    }
                    //CF A RIGA FIRMA
                    if (itemFiscaleStampa.getCfScontrinoParlante().length() == 8) {
                        // Example: the code 12345678 is sent as data 01, then 12345678 padded with
                        // spaces to 16 characters, then 0000, for 22 characters in all.
                        xml.append("<directIO command=\"1135\" data=\"01").append(StringUtils.rightPad(itemFiscaleStampa.getCfScontrinoParlante().trim(), 16, " ")).append("0000\" />");
                    }
                    // deposits are deducted first from goods, then from services
                    double accontiResidui = totAcconti;
                    if(accontiResidui > 0){
                        if(totBeniSubBarre > 0){
                            if(Utils.substract(totBeniSubBarre, accontiResidui) >= 0){
                                totBeniSubBarre = totBeniSubBarre - accontiResidui;
                                accontiResidui = 0;
                            }else{
                                accontiResidui = accontiResidui - totBeniSubBarre;
                                totBeniSubBarre = 0;
                            }
                        }
                        if(accontiResidui > 0){
                            if(totServizi > 0){
                                if(Utils.substract(totServizi, accontiResidui) >= 0){
                                    totServizi = totServizi- accontiResidui;
                                    accontiResidui = 0;
                                }
                                else{
                                    accontiResidui = 0;
                                    totServizi = 0;
                                }
                            }
                        }
                    }
                    // Tobacco amount for this sale, as the database computes it. From here on it
                    // is subtracted from at most one payment line: the first of deposits, cards,
                    // credit, cheques, custom payments and cash whose amount is above it, and only
                    // when it is non-zero. Example: tobacco 5, cards 20 and cash 10 print CARTE 15
                    // and CONTANTI 10.
                    double totaleTabacchi = dbHandler.getTotaleTabacchiPagamento(itemFiscaleStampa.getVenban());
                    // This test trims the code before checking for 8 characters, while the earlier
                    // test does not. A code that is exactly 8 characters without padding is left
                    // to the earlier test.
                    if(itemFiscaleStampa.getCfScontrinoParlante().trim().length() == 8 && itemFiscaleStampa.getCfScontrinoParlante().length() != 8)
                        xml.append("<directIO command=\"1135\" data=\"01").append(StringUtils.rightPad(itemFiscaleStampa.getCfScontrinoParlante().trim(), 16, " ")).append("0000\" />");
                    // Sent only when intestazione exists and isPieEmpty() is false. It is paired
                    // with the stampaPiePaginaScontrinoFiscale call after a successful send.
                    if(intestazione != null && !intestazione.isPieEmpty())
                        xml.append("<directIO command=\"1137\" data=\"010\" comment=\"Inibisce taglia carta\"  />");
                    // Becomes true once any payment line has had the tobacco amount subtracted.
                    // Every later line checks it, so the subtraction happens at most once per
                    // receipt.
                    boolean dedotto = false;;
                    // Deposits print as a Type 6 total named SCONTO A PAGARE. The tobacco test
                    // here does not look at dedotto because no payment line comes before it.
                    if(totAcconti > 0){
                        if(totAcconti > totaleTabacchi && totaleTabacchi != 0) {
                            xml.append("<printRecTotal operator=\"1\" description=\"SCONTO A PAGARE\" amount=\"").append(Utils.substract(totAcconti, totaleTabacchi)).append("\" Type=\"6\" index=\"00\" justification=\"1\" />");
                            dedotto = true;
                        }
                        else{
                            xml.append("<printRecTotal operator=\"1\" description=\"SCONTO A PAGARE\" amount=\"").append(totAcconti).append("\" Type=\"6\" index=\"00\" justification=\"1\" />");
                        }
                    }

                    // Cards use type 2, index 1. This branch subtracts tobacco only when no
                    // earlier line has done so.
                    if(itemFiscaleStampa.getCarte() != 0) {
                        if(itemFiscaleStampa.getCarte() > totaleTabacchi && totaleTabacchi != 0 && !dedotto) {
                            xml.append("<printRecTotal operator=\"1\" description=\"").append("CARTE").append("\" amount=\"").append(Utils.substract(itemFiscaleStampa.getCarte(), totaleTabacchi)).append("\" Type=\"2\" index=\"1\" justification=\"1\" />");
                            dedotto = true;
                        }
                        else{
                            xml.append("<printRecTotal operator=\"1\" description=\"").append("CARTE").append("\" amount=\"").append(itemFiscaleStampa.getCarte()).append("\" Type=\"2\" index=\"1\" justification=\"1\" />");
                        }
                    }
                    // Without pc.isXml70(), a single CREDITO line is printed with Type 2 and index
                    // 0. With it, a sale flagged isSegueFattura gets one NON RISCOSSO SEGUE
                    // FATTURA line with index 03. Otherwise the credit is split over goods (index
                    // 01) and then services (index 02), and the stored credit is lowered as it
                    // goes. The xml70 amounts are rounded half up to 2 decimals.
                    if(itemFiscaleStampa.getCredito() != 0) {
                        // Example: credit 50, tobacco 5, goods 30 and services 40. Goods 30 is not
                        // above 50, so CREDITO BENI prints 30 - 5 = 25 and the credit becomes 20.
                        // Services 40 is above 20, so CREDITO SERVIZI prints 20 with nothing taken
                        // off, because goods were present.
                        if(itemFiscaleStampa.getCredito() > totaleTabacchi && totaleTabacchi != 0 && !dedotto){
                            if(pc.isXml70()) {
                                if(itemFiscaleStampa.getVenban().isSegueFattura()){
                                    xml.append("<printRecTotal operator=\"1\" description=\"").append("NON RISCOSSO SEGUE FATTURA").append("\" amount=\"").append(Precision.round(Utils.substract(itemFiscaleStampa.getCredito(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"03\" justification=\"1\" />");
                                }
                                else {
                                    if(totBeniSubBarre > 0){
                                        if(totBeniSubBarre > itemFiscaleStampa.getCredito()){
                                            xml.append("<printRecTotal operator=\"1\" description=\"").append("CREDITO BENI").append("\" amount=\"").append(Precision.round(Utils.substract(itemFiscaleStampa.getCredito(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"01\" justification=\"1\" />");
                                            itemFiscaleStampa.setCredito(0);
                                        }
                                        else{
                                            xml.append("<printRecTotal operator=\"1\" description=\"").append("CREDITO BENI").append("\" amount=\"").append(Precision.round(Utils.substract(totBeniSubBarre, totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"01\" justification=\"1\" />");
                                            itemFiscaleStampa.setCredito(Utils.substract(itemFiscaleStampa.getCredito(), totBeniSubBarre));
                                        }
                                    }
                                    if(totServizi > 0 && itemFiscaleStampa.getCredito() > 0) {
                                        if(totServizi > itemFiscaleStampa.getCredito()){
                                            xml.append("<printRecTotal operator=\"1\" description=\"").append("CREDITO SERVIZI").append("\" amount=\"").append(Precision.round(Utils.substract(itemFiscaleStampa.getCredito(), totBeniSubBarre > 0 ? 0 : totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"02\" justification=\"1\" />");
                                            itemFiscaleStampa.setCredito(0);
                                        }
                                        else{
                                            xml.append("<printRecTotal operator=\"1\" description=\"").append("CREDITO SERVIZI").append("\" amount=\"").append(Precision.round(Utils.substract(totServizi, totBeniSubBarre > 0 ? 0 : totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"02\" justification=\"1\" />");
                                            itemFiscaleStampa.setCredito(Utils.substract(itemFiscaleStampa.getCredito(), totServizi));
                                        }
                                    }
                                }
                            }
                            else
                                xml.append("<printRecTotal operator=\"1\" description=\"").append("CREDITO").append("\" amount=\"").append(Precision.round(Utils.substract(itemFiscaleStampa.getCredito(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"").append(pc.isXml70() ? 5 : 2).append("\" index=\"0\" justification=\"1\" />");
                            // Set on every path of this branch, including the isSegueFattura and
                            // non-xml70 lines, so no later line subtracts tobacco.
                            dedotto = true;
                        }
                        else{
                            // Example: credit 50, goods 30 and services 40 print CREDITO BENI 30,
                            // which lowers the credit to 20, then CREDITO SERVIZI 20, which brings
                            // it to 0. With goods of 60 instead, CREDITO BENI prints the whole 50,
                            // the credit becomes 0 and no services line follows.
                            if(pc.isXml70()) {
                                if(itemFiscaleStampa.getVenban().isSegueFattura()){
                                    xml.append("<printRecTotal operator=\"1\" description=\"NON RISCOSSO SEGUE FATTURA\" amount=\"").append(Precision.round(itemFiscaleStampa.getCredito(), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"03\" justification=\"1\" />");
                                }
                                else {
                                    // If both goods and services are 0 after the deposits, this
                                    // xml70 path prints no credit line at all, even when the
                                    // credit is non-zero.
                                    if(totBeniSubBarre > 0){
                                        if(totBeniSubBarre > itemFiscaleStampa.getCredito()){
                                            xml.append("<printRecTotal operator=\"1\" description=\"CREDITO BENI\" amount=\"").append(Precision.round(itemFiscaleStampa.getCredito(), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"01\" justification=\"1\" />");
                                            itemFiscaleStampa.setCredito(0);
                                        }
                                        else{
                                            xml.append("<printRecTotal operator=\"1\" description=\"CREDITO BENI\" amount=\"").append(Precision.round(totBeniSubBarre, 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"01\" justification=\"1\" />");
                                            itemFiscaleStampa.setCredito(Utils.substract(itemFiscaleStampa.getCredito(), totBeniSubBarre));                                            }
                                    }
                                    if(totServizi > 0 && itemFiscaleStampa.getCredito() > 0) {
                                        if(totServizi > itemFiscaleStampa.getCredito()){
                                            xml.append("<printRecTotal operator=\"1\" description=\"CREDITO SERVIZI\" amount=\"").append(Precision.round(itemFiscaleStampa.getCredito(), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"02\" justification=\"1\" />");
                                            itemFiscaleStampa.setCredito(0);
                                        }
                                        else{
                                            xml.append("<printRecTotal operator=\"1\" description=\"CREDITO SERVIZI\" amount=\"").append(Precision.round(totServizi, 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"5\" index=\"02\" justification=\"1\" />");
                                            itemFiscaleStampa.setCredito(Utils.substract(itemFiscaleStampa.getCredito(), totServizi));
                                        }
                                    }
                                }
                            }
                            else
                                xml.append("<printRecTotal operator=\"1\" description=\"CREDITO\" amount=\"").append(itemFiscaleStampa.getCredito()).append("\" Type=\"").append(pc.isXml70() ? 5 : 2).append("\" index=\"0\" justification=\"1\" />");
                        }
                    }
                    // Cheques use a payment attribute instead of amount, with Type 1 and index 0.
                    // The tobacco rule is the same one used for cards.
                    if(itemFiscaleStampa.getAssegni() != 0) {
                        if(itemFiscaleStampa.getAssegni() > totaleTabacchi && totaleTabacchi != 0 && !dedotto) {
                            xml.append("<printRecTotal operator=\"1\" description=\"ASSEGNI\" payment=\"").append(Utils.substract(itemFiscaleStampa.getAssegni(), totaleTabacchi)).append("\" Type=\"1\" index=\"0\" justification=\"1\" />");
                            dedotto = true;
                        }
                        else{
                            xml.append("<printRecTotal operator=\"1\" description=\"ASSEGNI\" payment=\"").append(itemFiscaleStampa.getAssegni()).append("\" Type=\"1\" index=\"0\" justification=\"1\" />");
                        }
                    }
                    // Declared outside the loop, so an index changed by one custom payment (2 for
                    // code 1, 0 for code 3) carries into every later payment; it starts at 1. The
                    // switch maps the stored ECR code to the printed Type: 1 to 0, 2 to 1, 3 to 2
                    // (or 5 when pc.isXml70()), 4 to 2, and any other code unchanged.
                    int indexEcr = 1;
                    for(VenbanPayment payment : itemFiscaleStampa.getVenban().getPagamentiPersonalizzati()){
                        int codiceEcr = 0;
                        switch (payment.getCodiceEcr()) {
                            case 1: codiceEcr = 0;indexEcr = 2;break;
                            case 2: codiceEcr = 1;break;
                            case 3: {
                                codiceEcr = 2;
                                if (pc.isXml70())
                                    codiceEcr = 5;
                                indexEcr = 0;
                                break;
                            }
                            case 4: codiceEcr = 2;break;
                            default: codiceEcr = payment.getCodiceEcr();break;
                        }
                        // The tobacco test uses getImportoStampa. For a tipoPagamento 3 payment
                        // with pc.isXml70(), though, the printed line is Type 4, with
                        // getTaglioMinimo as the amount and getQty as the index.
                        if (payment.getImportoStampa() > totaleTabacchi && totaleTabacchi != 0 && !dedotto)
                        {
                            if (payment.getTipoPagamento() == 3 && pc.isXml70()) {
                                xml.append("<printRecTotal operator=\"1\" description=\"").append(payment.getFormaPagamento()).append("\" amount=\"").append(Precision.round(Utils.substract(payment.getTaglioMinimo(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"4\" index=\"").append(payment.getQty()).append("\" justification=\"1\" />");
                            }
                            else {
                                xml.append("<printRecTotal operator=\"1\" description=\"").append(payment.getFormaPagamento()).append("\" amount=\"").append(Precision.round(Utils.substract(payment.getImportoStampa(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP)).append("\" Type=\"").append(codiceEcr).append("\" index=\"").append(indexEcr).append("\" justification=\"1\" />");
                            }
                            dedotto = true;
                        }
                        else{
                            if (payment.getTipoPagamento() == 3 && pc.isXml70()) {
                                xml.append("<printRecTotal operator=\"1\" description=\"").append(payment.getFormaPagamento()).append("\" amount=\"").append(payment.getTaglioMinimo()).append("\" Type=\"4\" index=\"").append(payment.getQty()).append("\" justification=\"1\" />");
                            }
                            else{
                                xml.append("<printRecTotal operator=\"1\" description=\"").append(payment.getFormaPagamento()).append("\" amount=\"").append(payment.getImportoStampa()).append("\" Type=\"").append(codiceEcr).append("\" index=\"").append(indexEcr).append("\" justification=\"1\" />");
                            }
                        }
                    }
                    // For sales whose tipoPagamento is 1 or 11, the cash line also includes the
                    // change (getResto) and the excluded refunds in totaleReso, and the new value
                    // is stored back with setContanti. Example: contanti 20, resto 5 and
                    // totaleReso 3 print CONTANTI 28.
                    if(itemFiscaleStampa.getContanti() != 0) {
                        if(itemFiscaleStampa.getVenban().getTipoPagamento() == 1 ||
                                itemFiscaleStampa.getVenban().getTipoPagamento() == 11)
                            itemFiscaleStampa.setContanti(((itemFiscaleStampa.getContanti() + itemFiscaleStampa.getResto()) + totaleReso));
                        if(itemFiscaleStampa.getContanti() > totaleTabacchi && totaleTabacchi != 0 && !dedotto) {
                            xml.append("<printRecTotal operator=\"1\" description=\"CONTANTI\" amount=\"").append(Utils.substract(itemFiscaleStampa.getContanti(), totaleTabacchi)).append("\" Type=\"0\" index=\"0\" justification=\"1\" />");
                            dedotto = true;
                        }
                        else{
                            xml.append("<printRecTotal operator=\"1\" description=\"CONTANTI\" amount=\"").append(itemFiscaleStampa.getContanti()).append("\" Type=\"0\" index=\"0\" justification=\"1\" />");
                        }
                    }
                    else if(totaleReso > 0){
                        // With no cash but some excluded refunds, the refund total itself is
                        // printed as CONTANTI, and a negative paga1 on the sale is reset to 0.
                        if(totaleReso > totaleTabacchi && totaleTabacchi != 0 && !dedotto) {
                            xml.append("<printRecTotal operator=\"1\" description=\"CONTANTI\" amount=\"").append(Utils.substract(totaleReso, totaleTabacchi)).append("\" Type=\"0\" index=\"0\" justification=\"1\" />");
                            dedotto = true;
                        }
                        else{
                            xml.append("<printRecTotal operator=\"1\" description=\"CONTANTI\" amount=\"").append(totaleReso).append("\" Type=\"0\" index=\"0\" justification=\"1\" />");
                        }
                        if(itemFiscaleStampa.getVenban().getPaga1() < 0){
                            itemFiscaleStampa.getVenban().setPaga1(0);
                        }
                    }
                    // A sale whose total is 0, with no prelievo payment total, gets a CONTANTI 0
                    // total line. This check does not look at the lines above, so it can be added
                    // after them.
                    if(itemFiscaleStampa.getVenban().getTotale() == 0 && itemFiscaleStampa.getTotaleWithPaymentPrelievo() == 0) {
                        xml.append("<printRecTotal operator=\"1\" description=\"CONTANTI\" amount=\"").append(0).append("\" Type=\"0\" index=\"0\" justification=\"1\" />");
                    }
                    // When tobacco is present, it is subtracted from the "RESO MERCE" line only if
                    // the refund total exceeds tobacco and no deduction has happened yet.
                    // Otherwise the line is printed in full.
                    if(itemResponseFiscale.getTotaleReso() > 0){
                        // Printed refunds show up as a Type 0 index 1 total named RESO MERCE,
                        // separate from the CONTANTI line that carries the excluded refunds.
                        if(totaleTabacchi > 0){
                            if(itemResponseFiscale.getTotaleReso() > totaleTabacchi && !dedotto) {
                                xml.append("<printRecTotal operator=\"1\" description=\"RESO MERCE\" amount=\"").append(Utils.substract(itemResponseFiscale.getTotaleReso(), totaleTabacchi)).append("\" Type=\"0\" index=\"1\" justification=\"1\" />");
                            }
                            else
                                xml.append("<printRecTotal operator=\"1\" description=\"RESO MERCE\" amount=\"").append(itemResponseFiscale.getTotaleReso()).append("\" Type=\"0\" index=\"1\" justification=\"1\" />");
                        }
                        else
                            xml.append("<printRecTotal operator=\"1\" description=\"RESO MERCE\" amount=\"").append(itemResponseFiscale.getTotaleReso()).append("\" Type=\"0\" index=\"1\" justification=\"1\" />");
                    }
                    // Order details are printed as messageType 3 lines, each taking the next
                    // indexLineAnagrafica. MENU_DIGITALE orders print only when their source is
                    // 20. KIOSK and DELIVERY_MOBIPOS orders print whichever of their fields are
                    // non-empty, each as a label line followed by a value line, except the kiosk
                    // note. Any other order type adds nothing.
                    if(itemFiscaleStampa.hasOrdini()){
                        for (CloudOrdini ordine : itemFiscaleStampa.getCloudOrdini()) {
                            switch (ordine.getOrdineTipo()) {
                                case MENU_DIGITALE:
                                    if (ordine.getSource() == 20) {
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"SELF-ORDER Numero : ").append(ordine.getNumero()).append("\" />");
                                        if(!StringUtils.isEmpty(ordine.getNominativoOrdine())){
                                            xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Riferimento :\" />");
                                            xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(ordine.getNominativoOrdine())).append("\" />");
                                        }
                                        if (!StringUtils.isEmpty(ordine.getNote())) {
                                            xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Note :\" />");
                                            xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(ordine.getNote())).append("\" />");
                                        }
                                    }
                                    break;
                                case KIOSK: {
                                    if(!StringUtils.isEmpty(ordine.getNote())){
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(ordine.getNote())).append("\" />");
                                    }
                                    if(!StringUtils.isEmpty(ordine.getNominativoOrdine())){
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Riferimento :\" />");
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(ordine.getNominativoOrdine())).append("\" />");
                                    }
                                    if (!StringUtils.isEmpty(ordine.getStrConsegna(mContext))) {
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Servizio :\" />");
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(ordine.getStrConsegna(mContext))).append("\" />");
                                    }
                                    break;
                                }
                                case DELIVERY_MOBIPOS: {
                                    if (ordine.getNumero() > 0) {
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Numero Ordine Delivery :\" />");
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"#").append(ordine.getNumero()).append("\" />");
                                    }
                                    if (!StringUtils.isEmpty(ordine.getStrConsegna(mContext))) {
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Servizio :\" />");
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(ordine.getStrConsegna(mContext))).append("\" />");
                                    }
                                    if (!StringUtils.isEmpty(ordine.getNominativoOrdine())) {
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Cliente :\" />");
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(ordine.getNominativoOrdine())).append("\" />");
                                    }
                                    if (!StringUtils.isEmpty(ordine.getPhone())) {
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Telefono :\" />");
                                        // Phone and address are broken by splitRowBySizeAndWord
                                        // into pieces of up to 46 characters, and each piece is
                                        // printed on its own numbered line.
                                        for(String phone : Utils.splitRowBySizeAndWord(ordine.getPhone(), 46)){
                                            xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(phone)).append("\" />");
                                        }
                                    }
                                    if (!StringUtils.isEmpty(ordine.getIndirizzo())) {
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Indirizzo :\" />");
                                        for(String indirizzo : Utils.splitRowBySizeAndWord(ordine.getIndirizzo(), 46))
                                            xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(indirizzo)).append("\" />");
                                    }
                                    if(!StringUtils.isEmpty(ordine.getDataMonitorProduzione())){
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Data e ora cosegna :").append("\" />");
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(ordine.getDataMonitorProduzione())).append("\" />");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // The ticket number uses font 2, unlike the surrounding font 1 lines.
                    if(itemFiscaleStampa.printTicket()) {
                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"2\" message=\"* TICKET NUMERO: ").append(itemFiscaleStampa.getVenban().getNumeroTicket()).append(" *\" />");
                    }
                    // The elimina-code block is printed only if updatePreparazioneCode returns
                    // true. It is framed by empty font 2 lines. The optional header and text from
                    // pc are split on newlines, have EURO and TOTALE replaced by EUR and TOTAL,
                    // and are centered to 46 columns. Null, empty or literal "null" settings are
                    // skipped.
                    if(itemFiscaleStampa.getEliminaCodes() != null) {
                        if(EliminaCodeController.getInstace(mContext).updatePreparazioneCode(itemFiscaleStampa.getEliminaCodes())) {
                            xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"2\" message=\"\" />");;
                            if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                                for (String descrizioneCode : pc.getHeaderEliminaCode().split("\\n")) {
                                    xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(Utils.centerString(Utils.fixString(descrizioneCode.replace("EURO", "EUR").replace("TOTALE", "TOTAL")), 46)).append("\" />");;
                                }
                            }
                            // With one elimina code holding one preparation code, and only one
                            // preparation point, just the centered number is printed. Otherwise
                            // each preparation code prints as its description cut to 35
                            // characters, a colon, and its number.
                            if(itemFiscaleStampa.getEliminaCodes().size() == 1 && itemFiscaleStampa.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()){
                                xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(Utils.centerString(String.valueOf(itemFiscaleStampa.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()), 46)).append("\" />");
                            }
                            else {
                                for (EliminaCode eliminaCode : itemFiscaleStampa.getEliminaCodes()) {
                                    for (PreparazioneCode preparazioneCode : eliminaCode.getPreparazioneCodes()) {
                                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(Utils.substring(preparazioneCode.getDescrizione().trim(), 35)).append(" : ").append(preparazioneCode.getNumerazione()).append("\" />");
                                    }
                                }
                            }
                            if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                                xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"2\" message=\"\" />");;
                                for(String linesEliminaCode : pc.getTestoEliminaCode().split("\\n"))
                                    xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(Utils.centerString(Utils.fixString(linesEliminaCode.trim().replace("EURO", "EUR").replace("TOTALE", "TOTAL")), 46)).append("\" />");
                            }
                            xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"2\" message=\"\" />");;
                        }
                    }
                    // The counter goes in a one-element array so stampaSituazionePunti can advance
                    // it, and the next free index is read back afterwards. The Asporto block below
                    // uses the same pattern.
                    if(pc.getStampaSituazionePunti() && itemFiscaleStampa.getFidelity() != null) {
                        int[] progressiveLineAnagrafica = {indexLineAnagrafica};
                        xml.append(epsonFP81IIPrinter.stampaSituazionePunti(3, itemFiscaleStampa.getVenban(), itemFiscaleStampa.getFirstCloudOrdini(), itemFiscaleStampa.getFidelity(), progressiveLineAnagrafica));
                        indexLineAnagrafica = progressiveLineAnagrafica[0];
                    }
                    // Printed only for an Asporto table with an id above 0 and idSala 0, together
                    // with the customer found by its idClienteAsporto.
                    if(itemFiscaleStampa.getTavolo() != null && itemFiscaleStampa.getTavolo() instanceof Asporto && itemFiscaleStampa.getTavolo().getId() > 0 && itemFiscaleStampa.getTavolo().getIdSala() == 0 ) {
                        int[] progressiveLineAnagrafica = {indexLineAnagrafica};
                        xml.append(epsonFP81IIPrinter.stampaAsportoTavolo((Asporto) itemFiscaleStampa.getTavolo(), dbHandler.getClienteById(((Asporto) itemFiscaleStampa.getTavolo()).getIdClienteAsporto()), progressiveLineAnagrafica, 3));
                        indexLineAnagrafica = progressiveLineAnagrafica[0];
                    }
                    // The note text is trimmed once as a whole, split on \n with \r turned into
                    // spaces, and cut into 46-character pieces by Guava's Splitter.fixedLength. A
                    // 100-character line gives pieces of 46, 46 and 8, each printed on its own
                    // numbered line.
                    if(!itemFiscaleStampa.getNote().isEmpty()){
                        xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(Utils.centerString("Note scontrino", 46)).append("\" />");
                        for(String rows : itemFiscaleStampa.getNote().trim().split("\n")) {
                            for (String s : Splitter.fixedLength(46).split(rows.replace("\r", " ")))
                                xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(escapeXml(s)).append("\" />");
                        }
                    }

                    // The ids are zero-padded through String.format and replace: PV 7, PC 2 and
                    // cashier 15 print 0007-0002-00000015. The restaurant variant adds the table
                    // description cut to 14 characters and the room, and cuts the whole line to
                    // 42. With getContoRomana and more than one cover, a total of 60 over 4 covers
                    // also prints 15 per person.
                    if(ao.isModuloRistorazione() && itemFiscaleStampa.getTavolo() != null && itemFiscaleStampa.getSala() != null){
                        xml.append("<printRecMessage  operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"PV-PC-CASSIERE-TAVOLO-SALA\" />");
                        xml.append("<printRecMessage  operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(Utils.substring(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0') + "-" + Utils.substring(itemFiscaleStampa.getTavolo().getDescrizione(), 14) + "-" + itemFiscaleStampa.getSala().getDescrizione(), 42)).append("\" />");
                        if(pc.getContoRomana() && itemFiscaleStampa.getNumOfCoperti() > 1)
                            xml.append("<printRecMessage operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"Tot. a persona : ").append(Utils.decimalFormat(itemFiscaleStampa.getVenban().getTotale() / itemFiscaleStampa.getNumOfCoperti())).append(" Euro\" />");
                    }
                    else{
                        xml.append("<printRecMessage  operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"PV-PC-CASSIERE\" />");
                        xml.append("<printRecMessage  operator=\"1\" messageType=\"").append(3).append("\" index=\"").append(indexLineAnagrafica++).append("\" font=\"1\" message=\"").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append("\" />");
                    }

                    // Example: PV 7, PC 2 and sale id 1234 give the code {A, then 007, then 0002,
                    // then 000001234. The PV is padded to 3 digits here, against 4 in the text
                    // line above.
                    if(pc.getStampaBarcodeDocumentoCommerciale()){
                        xml.append("<printBarCode operator=\"1\" position=\"80\" width=\"2\" height=\"66\" hRIPosition=\"1\" hRIFont=\"B\" codeType=\"CODE128\" code=\"{A").append(String.format("%3s", ao.getIdPuntoVendita()).replace(' ', '0')).append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append(StringUtils.leftPad(String.valueOf(itemFiscaleStampa.getVenban().getId()), 9, "0")).append("\" />");
                    }
                    // Added to every sale receipt, right before endFiscalReceipt, whether or not
                    // the 010 variant was sent earlier.
                    xml.append("<directIO command=\"1137\" data=\"011\" />");
                    xml.append("<endFiscalReceipt operator=\"1\" />");
                    xml.append("</printerFiscalReceipt>");
                    xml.append("</s:Body>");
                    xml.append("</s:Envelope>");
                    // The whole envelope goes out in one sendBody call. Its reply replaces the
                    // status 2 default and is what onPostExecute judges, unless a refund reply
                    // replaces it later.
                    reply = epsonFP81IIPrinter.sendBody(xml.toString());
                    // Only after a successful send are the footer printed and the operation number
                    // copied into the response. A failed send leaves both untouched but still goes
                    // on to the refunds and extras.
                    if(reply.isSuccess()) {
                        if(intestazione != null && !intestazione.isPieEmpty())
                            epsonFP81IIPrinter.stampaPiePaginaScontrinoFiscale(intestazione);
                        itemResponseFiscale.setNumeroOperazione(reply.getNumeroOperazione());
                    }
                }

                // Refund receipts are sent whether the sale receipt was printed or not, one
                // receipt per hashReso group. When no sale receipt was sent, reply still holds its
                // status 2 default and takes the first refund reply.
                if(itemResponseFiscale.getTotaleReso() > 0 && !hashReso.isEmpty()){
                    JSONArray array = new JSONArray();
                    for(Map.Entry< Long, ArrayList<VenbanRow>> map : hashReso.entrySet()){
                        int i = 1;
                        long idRigaReso = 0;
                        EpsonFP81IIReplyPacketData replyReso = null;
                        // idRigaReso starts at 0, so for a non-zero key the header is written only
                        // at the group's first row. After that it equals the key, and the
                        // following rows are appended to the same body.
                        for(VenbanRow row : map.getValue()) {
                            if(idRigaReso != map.getKey() || map.getKey() == 0) {
                                xml = new StringBuilder();
                                xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                                xml.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">");
                                xml.append("<s:Body>");
                                xml.append("<printerFiscalReceipt>");
                                // With pc.isXml70(), a matricolaReso that is neither
                                // DOCUMENTO_COMMERCIALE nor 11 characters long after trimming
                                // prints zero counters followed by ND, POS or VR, depending on its
                                // type; any other value in that branch prints no REFUND line.
                                // Every other row refers to the original receipt: closure 12 and
                                // number 5 print REFUND 0012 0005, then the date and
                                // matricolaReso.
                                if (!row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) && row.getMatricolaReso().trim().length() != 11 && pc.isXml70()) {
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString()))
                                        xml.append("<printRecMessage  operator=\"1\" messageType=\"4\" message=\"REFUND 0000 0000 ").append(DateController.SF20Date(row.getDateReso())).append(" ND \" font=\"1\" index=\"1\" />");
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString()))
                                        xml.append("<printRecMessage  operator=\"1\" messageType=\"4\" message=\"REFUND 0000 0000 ").append(DateController.SF20Date(row.getDateReso())).append(" POS \" font=\"1\" index=\"1\" />");
                                    if (row.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString()))
                                        xml.append("<printRecMessage  operator=\"1\" messageType=\"4\" message=\"REFUND 0000 0000 ").append(DateController.SF20Date(row.getDateReso())).append(" VR \" font=\"1\" index=\"1\" />");
                                } else {
                                    //riferimento matricola reso
                                    xml.append("<printRecMessage  operator=\"1\" messageType=\"4\" message=\"REFUND ").append(StringUtils.leftPad(String.valueOf(row.getzClosureReso()), 4, "0")).append(" ").append(StringUtils.leftPad(String.valueOf(row.getNumeroReso()), 4, "0")).append(" ").append(DateController.SF20Date(row.getDateReso())).append(" ").append(row.getMatricolaReso()).append("\" font=\"1\" index=\"1\" />");
                                }
                            }
                            // Each refund item prints with the absolute quantity and unit price,
                            // so rows stored as negative print positive. The description is cut to
                            // 30 characters and escaped, and the department comes from the row's
                            // VAT rate.
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if(xml == null) xml = new StringBuilder();
                            xml.append("<printRecRefund operator=\"1\" description=\"").append(escapeXml(Utils.substring(row.getDescrizioneProdottoEcr(), 30))).append("\" quantity=\"").append(Math.abs(row.getQty())).append("\" unitPrice=\"").append(Math.abs(row.getPrezzo())).append("\" department=\"").append(aliquotaIva.getReparto()).append("\" justification=\"1\" />");
                            idRigaReso = map.getKey();
                            // The receipt is closed and sent after the last row of the group, when
                            // i equals the group size. Once a send fails, its reply is kept.
                            if(idRigaReso != map.getKey() || (idRigaReso == map.getKey() && i == map.getValue().size())) {
                                xml.append("<printRecTotal operator=\"1\" />");
                                xml.append("<endFiscalReceipt operator=\"1\" />");
                                xml.append("</printerFiscalReceipt>");
                                xml.append("</s:Body>");
                                xml.append("</s:Envelope>");
                                replyReso = epsonFP81IIPrinter.sendBody(xml.toString());
                                if(reply.isSuccess())
                                    reply = replyReso;
                            }
                            // Once their refund receipt has been sent successfully, rows from a
                            // remote sale have their ids collected for the response and local rows
                            // are marked as refunded in the database.
                            if(replyReso != null && replyReso.isSuccess())
                                for(VenbanRow rigaReso : map.getValue())
                                    if(rigaReso.getRemoteVenbanRowId() != 0)
                                        array.put(rigaReso.getRemoteVenbanRowId());
                                    else
                                        dbHandler.setRefundVenbanRows(rigaReso);
                            // i counts the rows of the current group starting at 1, so it equals
                            // the group size at the last row, which is where the receipt is closed
                            // and sent.
                            i++;
                        }
                    }
                    // Stored only when at least one printable refund group existed. It holds the
                    // remote row ids of groups whose refund receipt was sent successfully.
                    itemResponseFiscale.setRefundArray(array);
                }
                //STAMPA RICEVUTA PAGAMENTO ELETTRONICO
                if(ao.isModuloPagamentiElettronici() && pc.havePos() && itemFiscaleStampa.getElectronicPaymentsPaid() != null) {
                    // POS receipts print for each paid item whose result asks for one, regardless
                    // of how the fiscal receipts went. This needs the electronic payment module, a
                    // POS on the cash point and a non-null map.
                    for (Map.Entry<String, ElectronicPaymentStructure> paymentStructureEntry : itemFiscaleStampa.getElectronicPaymentsPaid().entrySet()) {
                        for (ElectronicPaymentItem item : paymentStructureEntry.getValue().getElectronicPaymentItems()) {
                            if (item.isPayed() && item.getPaymentPosResult().printRicevuta())
                                epsonFP81IIPrinter.printRicevutaPos(item.getPaymentPosResult());
                        }
                    }
                }
                //stampaCoupon
                CouponRegolaGenerazione couponRegolaGenerazione = CouponsController.getNextCouponCodeByType(mContext, itemFiscaleStampa.getVenban().getTotale(), itemFiscaleStampa.getVenban().getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN, ao);
                if(couponRegolaGenerazione != null) {
                    epsonFP81IIPrinter.stampaCoupon(couponRegolaGenerazione);
                    itemFiscaleStampa.getVenban().setVenbanGenerazioneCoupon(new VenbanGenerazioneCoupon(itemFiscaleStampa.getVenban().getId(), couponRegolaGenerazione.getCodice()));
                    CouponsController.removeCoupon(mContext, couponRegolaGenerazione, itemFiscaleStampa.getVenban().getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN);
                }
                //STAMPA TALLON
                if(itemFiscaleStampa.getReleasePayCard() != null){
                    // A release card is not printed when its profile is a wallet and the card has
                    // an email. Any other release card prints its tallon.
                    if(itemFiscaleStampa.getReleasePayCard().getProfilo().isWallet() && !itemFiscaleStampa.getReleasePayCard().getEmail().isEmpty()){
                        //NON STAMPA
                    }
                    else {
                        epsonFP81IIPrinter.stampaTallonsPayedCard(itemFiscaleStampa.getReleasePayCard());
                    }
                }
                //STAMPA RIEPILOGO CARTA SCALARE
                if (itemFiscaleStampa.getUsedPayedCard() != null && !itemFiscaleStampa.getUsedPayedCard().isEmpty()) {
                    // Inside this loop the variable pc is the used card and hides the PuntoCassa
                    // field. Only cards whose profile has isStampaRiepilogo set print a summary.
                    for (PayedCardBasic pc : itemFiscaleStampa.getUsedPayedCard()) {
                        if (pc.getProfilo().isStampaRiepilogo())
                            epsonFP81IIPrinter.stampaTallonsPayedCard(pc);
                    }
                }
                //STAMPA RIEPILOGO VALORI NUTRIZIONALE
                if(MobiPOSApplication.getAo(mContext).isModuloValoriNutrizionali() && valoriNutrizionaliList != null && !valoriNutrizionaliList.isEmpty() && MobiPOSApplication.getPc(mContext).getTempReportValoriNutrizionaliCassa() == PuntoCassa.REPORT_VALORI_NUTIRZIONALI_CASSA_ALWAYS)
                    epsonFP81IIPrinter.stampaValoriNutrizionali(valoriNutrizionaliList, itemFiscaleStampa.getVenban().getNumero(), itemFiscaleStampa.getVenban().getData());
            }
            else{
                // This is the excluded-sale path. If there is no drawer configuration, SendMessage
                // is sent with the cashier and APC, and the status 2 default reply is still
                // returned.
                if(pc.getDrawerConfiguration() == null){
                    epsonFP81IIPrinter.SendMessage(cassiere, "APC", "", "");
                }
            }
            return reply;
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
        // Reached only through the catch, and onPostExecute treats this null as a lost connection.
        return null;
    }

    /**
     * Replaces the five XML special characters with entities. The ampersand goes first so the & of
     * entities added later is not escaped again; for example A&B <1> becomes A&amp;B &lt;1&gt;. A
     * null value returns null, which StringBuilder.append writes as the text null.
     */
    private static String escapeXml(String value) {
        if (value == null)
            return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Runs on the UI thread. An error dialog is built first, and every success path sets it to
     * null; a dialog still set at the end is shown, and dismissing it reports ErrorOperation(0,
     * "").
     */
    @Override
    public void onPostExecute(EpsonFP81IIReplyPacketData s) {
        if(pd != null && pd.isShowing()){
            pd.dismiss();
        }
        // The dialog gets the paid electronic payments, pc and the cashier, so it can offer its
        // own handling for the failed receipt.
        PrinterErrorDialog errorDialog = new PrinterErrorDialog(mContext, false, itemFiscaleStampa.getElectronicPaymentsPaid(), pc, cassiere);
        // Status 2, which is also the default when nothing was sent, is the only case that marks
        // the response as printed. For status 0, 3 or any other value, the outcome depends on
        // pc.getBloccaScontrino(): when true an error message is set and the dialog is shown, and
        // when false SuccessOperation is still called without setStampato.
        if(s != null){
            switch (s.getStatus()){
                case 0: {
                    boolean errorFound = false;
                    // With status 0, the codes LAN_ERROR, LAN_TIME_OUT and FP_NO_ANSWER get the
                    // checkConnectionFiscal message. Any other code, the empty one included, gets
                    // errorSendFiscalCommand.
                    switch (s.getCode()){
                        case "LAN_ERROR":
                        case "LAN_TIME_OUT":
                        case "FP_NO_ANSWER":
                            errorFound = true;
                            break;
                        default: errorFound = false;
                    }
                    if(errorFound){
                        if (pc.getBloccaScontrino()) {
                            errorDialog.setPrinterErrorMessage(mContext.getString(R.string.checkConnectionFiscal));
                        }else{
                            iBaseFiscale.SuccessOperation(itemResponseFiscale);
                            errorDialog = null;
                        }
                    }else{
                        if (pc.getBloccaScontrino()) {
                            errorDialog.setPrinterErrorMessage(mContext.getString(R.string.errorSendFiscalCommand));
                        }else{
                            iBaseFiscale.SuccessOperation(itemResponseFiscale);
                            errorDialog = null;
                        }
                    }
                    break;
                }
                // Java matches switch cases regardless of the order they are written in, so this
                // default handles only statuses other than 0, 2 and 3, even though it comes before
                // cases 3 and 2.
                default: {
                    if (pc.getBloccaScontrino()) {
                        errorDialog.setPrinterErrorMessage(mContext.getString(R.string.errorFiscalProtocol));
                    }else{
                        iBaseFiscale.SuccessOperation(itemResponseFiscale);
                        errorDialog = null;
                    }
                    break;
                }
                case 3: {
                    if (pc.getBloccaScontrino()) {
                        errorDialog.setPrinterErrorMessage(mContext.getString(R.string.p_09));
                    }else{
                        iBaseFiscale.SuccessOperation(itemResponseFiscale);
                        errorDialog = null;
                    }
                    break;
                }
                case 2: {
                    itemResponseFiscale.setStampato(true);
                    iBaseFiscale.SuccessOperation(itemResponseFiscale);
                    errorDialog = null;
                    break;
                }
            }
        }else{
            // A null result comes from an exception in doInBackground. The dialog is shown here
            // whatever getBloccaScontrino says, so no success callback is made.
            errorDialog.setPrinterErrorMessage(mContext.getString(R.string.checkConnectionFiscal));
        }
        if(errorDialog != null) {
            // The callback fires only when the dialog is dismissed, so ErrorOperation arrives
            // after the user closes it, not when the error is found.
            errorDialog.setOnDismissListener(l -> iBaseFiscale.ErrorOperation(0, ""));
            errorDialog.show();
        }
    }
}
