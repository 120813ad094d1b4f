/*
 * Drives an RCH printer through its XML command protocol. Each print method builds one <Service>
 * request of <cmd> elements in a StringBuilder and hands it to the shared RCHProtocol, returning
 * the printer's reply. Most elements are =\"/(...) free-text lines, padded or centred mostly to 48
 * columns, with a )*2 suffix for double-height lines. Layout data comes from the sale, invoice,
 * stock and waste models and from dbHandler, pv, pc and ao inherited from AbstractPrinter. Most
 * print methods catch any exception, log it and return a locally built reply whose fourth field is
 * -2 (1 in two of the reports). Documents without an RCH layout here are drawn by a TermicPrinter
 * into the nested RchWriter, which buffers its lines and sends them at each paper cut; toRch
 * converts that reply.
 */
package it.brasabex.mobipos.printers.rch;

import android.content.Context;

import com.google.common.base.Splitter;
import it.brasabex.library.printerlibrary.rch.RCHProtocol;
import it.brasabex.library.printerlibrary.rch.RCHReplyPackedData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import java.util.Date;
import java.util.Locale;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import java.util.Iterator;
import java.util.stream.Collectors;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.customer.Cliente;
import org.apache.commons.lang3.StringEscapeUtils;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.models.ItemResocontoUm;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentItem;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoRow;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import java.text.DateFormat;
import android.graphics.Bitmap;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.rch.RchHidleStatus;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import java.io.IOException;

public class RCHPrinter extends AbstractPrinter {

    /**
     * Shared instance returned by getInstance. It is replaced whenever a model with a different IP
     * is requested, so only the printer built for the most recently requested address is cached.
     */
    private static RCHPrinter RchPrinterInstance;

    /**
     * Sends each XML request to the printer at the model's IP and returns the parsed reply.
     * RchWriter uses the same object, so direct layouts and thermal-rendered documents go through
     * one protocol client.
     */
    private final RCHProtocol rchProtocol;
    /** Lays out the documents that have no RCH layout of their own (see RchWriter). */
    private final TermicPrinter termic;

    /**
     * Compares only the IP, ignoring case. A second model with the same address but other settings
     * therefore gets back the instance built from the first model, including its Context. When an
     * instance exists, a model whose getIp() is null throws NullPointerException here.
     */
    public static RCHPrinter getInstance(Context mContext, ModelPrinter modelPrinter){
        // a new instance is created when the printer address changes
        if(RchPrinterInstance == null || !modelPrinter.getIp().equalsIgnoreCase(RchPrinterInstance.getIp())){
            RchPrinterInstance = new RCHPrinter(mContext, modelPrinter);
        }
        return RchPrinterInstance;
    }

    protected RCHPrinter(Context mContext, ModelPrinter modelPrinter) {
        super(mContext, modelPrinter);
        // The protocol client takes the IP once, at construction. A changed address needs a new
        // instance, which getInstance creates.
        rchProtocol = new RCHProtocol(modelPrinter.getIp(), MainLogger.getInstance(mContext));
        // The thermal renderer writes into an RchWriter over the same protocol client. Its line
        // width is fixed to dimensionChar() as read at this moment.
        termic = new TermicPrinter(mContext, modelPrinter, new RchWriter(rchProtocol, dimensionChar()));
    }

    /**
     * Read by getInstance to compare the cached printer's address with the requested one.
     */
    public String getIp(){
        return modelPrinter.getIp();
    }

    @Override
    public RCHReplyPackedData writeOnDisplay(ItemMonitorFiscale imf) {
        // Sends both display lines in one request, as =D1 for the first line and =D2 for the
        // second. The text is inserted as given, without XML escaping or truncation.
        StringBuilder str = new StringBuilder();
        str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        str.append("<Service>");
        str.append("<cmd>=D1/(").append(imf.getLineOne()).append(")</cmd>");
        str.append("<cmd>=D2/(").append(imf.getLineTwo()).append(")</cmd>");
        str.append("</Service>");
        return rchProtocol.sendCommandToPrinter(str.toString());
    }

    /**
     * Cash count slip. It prints one line per denomination with pieces, the non-zero payment
     * totals, each entry of versamenti, the float, deposit and withdrawal section, and the drawer
     * total. Each amount line is a 35-column left label plus a 12-column right-aligned value, 47
     * characters in all. Any failure is logged and answered with the -2 reply, including a
     * versamenti entry without a descrizione or valore key, which raises JSONException.
     */
    @Override
    public RCHReplyPackedData stampaDistintaCassa(Cassiere cas, ArrayList<TagliView> tagli, JSONArray versamenti, double totcon, double totcar, double totass, double credito, double prelievi, double versamenticassa, double fondocassa) {
        try {

            StringBuilder doc = new StringBuilder();
            doc.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            doc.append("<Service>");
            doc.append("<cmd>=o</cmd>");
            doc.append("<cmd>=\"/(").append(Utils.centerString("DISTINTA CASSA DEL " + DateController.getInstance(mContext).toCurrentPattern(DateController.internTodayDate()), 48)).append(")</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(PUNTO VENDITA : ").append(pv.getDescrizione()).append(")</cmd>");
            doc.append("<cmd>=\"/(PUNTO CASSA : ").append(pc.getDescrizione()).append(")</cmd>");
            doc.append("<cmd>=\"/(CASSIERE : ").append(cas.getId()).append(" - ").append(cas.getNominativo()).append(")</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");
            // Denominations with zero or fewer pieces are left off. Otherwise the label is pieces,
            // " x ", the denomination text and " EURO", padded to 35, with the denomination total
            // right-aligned in 12.
            for(TagliView taglio : tagli){
                if(taglio.getPezzi() > 0)
                    doc.append("<cmd>=\"/(").append(String.format("%-35s", (taglio.getPezzi() + " x " + taglio.getStrPrint() + " EURO"))).append(String.format("%12s", (Utils.decimalFormat(taglio.getTotale())))).append(")</cmd>");
            }

            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");

            // Each payment type prints only when strictly positive, so zero or negative totals
            // produce no line.
            if(totcon > 0){
                doc.append("<cmd>=\"/(").append(String.format("%-35s", "CONTANTI")).append(String.format("%12s", (Utils.decimalFormat(totcon)))).append(")</cmd>");
            }

            if(totcar > 0){
                doc.append("<cmd>=\"/(").append(String.format("%-35s", "CARTE")).append(String.format("%12s", (Utils.decimalFormat(totcar)))).append(")</cmd>");
            }

            if(totass > 0){
                doc.append("<cmd>=\"/(").append(String.format("%-35s", "ASSEGNI")).append(String.format("%12s", (Utils.decimalFormat(totass)))).append(")</cmd>");
            }

            if(credito > 0){
                doc.append("<cmd>=\"/(").append(String.format("%-35s", "CREDITO")).append(String.format("%12s", (Utils.decimalFormat(credito)))).append(")</cmd>");
            }

            // Running sum of the valore fields of versamenti. It is added into the drawer total
            // below, unlike fondocassa, versamenticassa and prelievi, which only print.
            double versato = 0;

            for(int i = 0; i < versamenti.length(); i ++){
                JSONObject obj = versamenti.getJSONObject(i);
                doc.append("<cmd>=\"/(").append(String.format("%-35s", obj.getString("descrizione"))).append(String.format("%12s", (Utils.decimalFormat(obj.getDouble("valore"))))).append(")</cmd>");
                versato += obj.getDouble("valore");
            }

            // The separator block appears only if at least one of the three cash-movement lines
            // below will print.
            if(fondocassa > 0 || versamenticassa  > 0 || prelievi  > 0) {
                doc.append("<cmd>=\"/( )</cmd>");
                doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                doc.append("<cmd>=\"/( )</cmd>");
            }

            if(fondocassa > 0){
                doc.append("<cmd>=\"/(").append(String.format("%-35s", "FONDO CASSA")).append(String.format("%12s", (Utils.decimalFormat(fondocassa)))).append(")</cmd>");
            }

            if(versamenticassa > 0){
                doc.append("<cmd>=\"/(").append(String.format("%-35s", "VERSAMENTI")).append(String.format("%12s", (Utils.decimalFormat(versamenticassa)))).append(")</cmd>");
            }

            // Withdrawals arrive as a positive amount and print negated: prelievi 40 shows as -40
            // in the value column.
            if(prelievi > 0){
                doc.append("<cmd>=\"/(").append(String.format("%-35s", "PRELIEVI")).append(String.format("%12s", (Utils.decimalFormat(-prelievi)))).append(")</cmd>");
            }

            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");

            // Drawer total = contanti + carte + assegni + credito + sum of versamenti. Float,
            // deposits and withdrawals are printed above but not counted. Example: 100 cash, 50
            // cards, versamenti totalling 20 and a float of 200 give 170.
            doc.append("<cmd>=\"/(").append(String.format("%-35s", "TOTAL IN CASSA")).append(String.format("%12s", (Utils.decimalFormat(totcon + totcar + totass + credito + versato)))).append(")</cmd>");

            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(").append(String.format("%47s", "FIRMA")).append(")</cmd>");
            doc.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            // Reference code: sales point padded to 4 digits, cash point to 4 and cashier to 8,
            // with zeros on the left. Ids 3, 12 and 45 give 0003-0012-00000045. Longer ids are
            // padded to nothing and not cut, so the code simply grows.
            doc.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cas.getId()).replace(' ', '0')).append(")</cmd>");
            doc.append("<cmd>=o</cmd>");
            doc.append("</Service>");

            DebugLogger.getInstance().write("INVIATO", doc.toString());

            return rchProtocol.sendCommandToPrinter(doc.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // This reply is built here rather than read from the printer. The -2 in its fourth
            // field marks the failure for the caller.
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    /**
     * Stock movement slip. The header has the registration date, optional document date, series
     * and number, and document type, followed by wrapped notes, operator, reason, sales point and
     * cash point. Then each product prints in one of two layouts, depending on whether the
     * movement carries prices. Failures are written to both the debug log and the main log, with
     * the stack trace, and answered with -2.
     */
    @Override
    public RCHReplyPackedData printMovimentoMagazzino(HeaderMovMag headerMovMag, Cassiere cas) {
        try {

            StringBuilder doc = new StringBuilder();
            doc.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            doc.append("<Service>");
            doc.append("<cmd>=o</cmd>");
            doc.append("<cmd>=\"/(").append(Utils.centerString("Movimento Magazzino", 48)).append(")*2</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/(Movimento registrato : ").append(DateController.getInstance(mContext).toCurrentPatternData(headerMovMag.getDataIns())).append(")</cmd>");

            // getDataDocumento must not be null; an empty string hides the line.
            if (!headerMovMag.getDataDocumento().isEmpty()) {
                doc.append("<cmd>=\"/(Movimento del : ").append(DateController.getInstance(mContext).toCurrentPatternData(headerMovMag.getDataDocumento())).append(")</cmd>");
            }

            // Series and number print only together: an empty series or a number of 0 or less
            // hides both.
            if (!headerMovMag.getSerieDocumento().isEmpty() && headerMovMag.getNumeroDocumento() > 0) {
                doc.append("<cmd>=\"/(Serie/Numero : ").append(headerMovMag.getSerieDocumento()).append("/").append(headerMovMag.getNumeroDocumento()).append(")</cmd>");
            }

            // Type 0 prints nothing. Any other value indexes the tipoDocumentoMagazzino resource
            // array, and a value past its end throws, which ends the whole print in the -2 reply.
            if (headerMovMag.getTipoDocumento() > 0) {
                doc.append("<cmd>=\"/(Tipo documento : ").append(mContext.getResources().getStringArray(R.array.tipoDocumentoMagazzino)[headerMovMag.getTipoDocumento()]).append(")</cmd>");
            }

            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            if(headerMovMag.getNote() != null && !headerMovMag.getNote().isEmpty()) {
                doc.append("<cmd>=\"/(").append(Utils.centerString("Note documento", 48)).append(")</cmd>");

                // Notes are trimmed and split on newlines, with carriage returns turned into
                // spaces. Each line is then cut into 48-character pieces, so a 100-character line
                // prints as 48, 48 and 4 characters.
                String[] notes = headerMovMag.getNote().trim().split("\n");

                for (String s : notes) {
                    Iterable<String> noteDiv = Splitter.fixedLength(48).split(s.replace("\r", " "));
                    for (String n : noteDiv)
                        doc.append("<cmd>=\"/(").append(n).append(")</cmd>");
                }

                doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            }

            // Each value is cut so that its label and value fill at most 48 columns. "Operatore :
            // " is 12 characters plus 36, "Causale : " is 10 plus 38, "Punto Vendita : " is 16
            // plus 32 and "Punto Cassa : " is 14 plus 34.
            doc.append("<cmd>=\"/(Operatore : ").append(Utils.substring(headerMovMag.getEuser(), 36)).append(")</cmd>");
            doc.append("<cmd>=\"/(Causale : ").append(Utils.substring(headerMovMag.getCausaleMagazzino().getDescrizione(), 38)).append(")</cmd>");
            doc.append("<cmd>=\"/(Punto Vendita : ").append(Utils.substring(pv.getDescrizione(), 32)).append(")</cmd>");
            doc.append("<cmd>=\"/(Punto Cassa : ").append(Utils.substring(pc.getDescrizione(), 34)).append(")</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            // Both column headers are sent double height (*2). The priced layout needs two header
            // lines because each product then takes two lines.
            if (headerMovMag.isHaveProductMoney()) {
                doc.append("<cmd>=\"/(Codice          Descrizione                   UM)*2</cmd>");
                doc.append("<cmd>=\"/(       Qta        Prz.Unitario            Total )*2</cmd>");
            } else {
                doc.append("<cmd>=\"/(Codice      Descrizione              UM      Qta)*2</cmd>");
            }

            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            for (MovMagProdotto prodotto : headerMovMag.getProdotti()) {
                // Priced rows take two lines. The first is code 15, description 26 and unit 5; the
                // second is quantity 10 (three decimals), unit price 19 and total 17. Single
                // spaces join the fields, making 48 each. Unpriced rows are one line: code 11,
                // description 23, unit 3 and quantity 8, also 48 with the separators.
                if (headerMovMag.isHaveProductMoney()) {
                    doc.append("<cmd>=\"/(").append(String.format("%-15s", (Utils.substring(prodotto.getCodice(), 15)))).append(" ").append(String.format("%-26s", (Utils.substring(prodotto.getDescrizione(), 26)))).append(" ").append(String.format("%5s", (Utils.substring(prodotto.getUom(), 5)))).append(")</cmd>");
                    doc.append("<cmd>=\"/(").append(String.format("%10s", (Utils.threeDecimalFormat(prodotto.getQty())))).append(" ").append(String.format("%19s", (Utils.decimalFormat(prodotto.getPrice())))).append(" ").append(String.format("%17s", (Utils.decimalFormat(prodotto.getTotale())))).append(")</cmd>");
                } else {
                    doc.append("<cmd>=\"/(").append(String.format("%-11s", (Utils.substring(prodotto.getCodice(), 11)))).append(" ").append(String.format("%-23s", (Utils.substring(prodotto.getDescrizione(), 23)))).append(" ").append(String.format("%3s", (Utils.substring(prodotto.getUom(), 3)))).append(" ").append(String.format("%8s", (Utils.threeDecimalFormat(prodotto.getQty())))).append(")</cmd>");
                }
            }

            doc.append("<cmd>=\"/( )</cmd>");

            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            // This slip builds its reference code from pv.getId() and pc.getId(); most other slips
            // use the ao ids.
            doc.append("<cmd>=\"/(").append(String.format("%4s", pv.getId()).replace(' ', '0')).append("-").append(String.format("%4s", pc.getId()).replace(' ', '0')).append("-").append(String.format("%8s", cas.getId()).replace(' ', '0')).append(")</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=o</cmd>");
            doc.append("</Service>");

            DebugLogger.getInstance().write("INVIATO", doc.toString());

            return rchProtocol.sendCommandToPrinter(doc.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA MOVIMENTO MAGAZZINO  RCH - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }


    /**
     * Summary invoice covering several receipts. It prints header, customer block, title, contract
     * references, and for each sale id in jsonArrayVentan a reference line and its grouped rows.
     * Then come one VAT summary over all the sales, the totals, payment, notes and legal footer.
     * Everything goes in a single request. Electronic payment receipts follow as separate
     * documents when the module, a POS and paid electronic payments are all present.
     */
    @Override
    public RCHReplyPackedData stampaFatturaRiepilogativa(ItemInvoicePrintable invoicePrintable, JSONArray jsonArrayVentan, Cassiere cassiere) {
        try {
            StringBuilder myPrintString = new StringBuilder();
            myPrintString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

            // apertura comunicazione
            myPrintString.append("<Service>");

            myPrintString.append("<cmd>=o</cmd>");

            // Header rows come from the type-1 intestazione of this cash point. Row 1 is double
            // height. Each row prints only when not blank, centred to dimensionChar().
            Intestazione intestazione = dbHandler.getIntestazione(pc.getId(), 1);
            if (intestazione != null) {
                if (!intestazione.getRow1().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow1(dimensionChar()), dimensionChar())).append(")*2</cmd>");
                if (!intestazione.getRow2().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow2(dimensionChar()), dimensionChar())).append(")</cmd>");
                if (!intestazione.getRow3().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow3(dimensionChar()), dimensionChar())).append(")</cmd>");
                if (!intestazione.getRow4().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow4(dimensionChar()), dimensionChar())).append(")</cmd>");
                if (!intestazione.getRow5().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow5(dimensionChar()), dimensionChar())).append(")</cmd>");
            }
            // Spazio cliente
            myPrintString.append("<cmd>=\"/(").append("Spett.le").append(")</cmd>");
            // The customer name is cut into fixed 48-character pieces. Address lines come from
            // getIndirizzoInfoToPrintArray with 48 as its width argument.
            for (String riga : Utils.SplitStringIntoArrayFixedLength(invoicePrintable.getClienteFattura().getDescrizione(), 48)) {
                myPrintString.append("<cmd>=\"/(").append(riga).append(")</cmd>");
            }
            for (String riga : invoicePrintable.getClienteFattura().getIndirizzoInfoToPrintArray(48)) {
                myPrintString.append("<cmd>=\"/(").append(riga).append(")</cmd>");
            }
            // Tax code and VAT number lines appear only when not blank; both getters must not
            // return null.
            if (!invoicePrintable.getClienteFattura().getCf().trim().isEmpty()) {
                myPrintString.append("<cmd>=\"/(").append("CF: ").append(invoicePrintable.getClienteFattura().getCf()).append(")</cmd>");
            }
            if (!invoicePrintable.getClienteFattura().getPiva().trim().isEmpty()) {
                myPrintString.append("<cmd>=\"/(").append("PIVA: ").append(invoicePrintable.getClienteFattura().getPiva()).append(")</cmd>");
            }
            // A destination whose id is 0 is treated as absent. Otherwise its printable text is
            // split on newlines and each line cut to dimensionChar().
            if (invoicePrintable.getDestinazione() != null && invoicePrintable.getDestinazione().getId() != 0) {
                myPrintString.append("<cmd>=\"/(").append(mContext.getString(R.string.destinazione)).append(")</cmd>");
                for(String riga : invoicePrintable.getDestinazione().toPrint(true).split("\n")) {
                    myPrintString.append("<cmd>=\"/(").append(Utils.substring(riga, dimensionChar())).append(")</cmd>");
                }
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                myPrintString.append("<cmd>=\"/(").append(mContext.getString(R.string.rifAmministrativo)).append(")</cmd>");
                myPrintString.append("<cmd>=\"/(").append(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento()).append(")</cmd>");
            }
            myPrintString.append("<cmd>=\"/(").append(" ").append(")</cmd>");
            myPrintString.append("<cmd>=\"/(").append(" ").append(")</cmd>");
            // Label Fattura
            if (invoicePrintable.isNotaCredito()) {
                myPrintString
                        .append("<cmd>=\"/(").append("NOTA DI CREDITO NUM. ")
                        .append(invoicePrintable.getNumeroFattura()).append("/")
                        .append(invoicePrintable.getSerieFattura()).append(" del ")
                        .append(invoicePrintable.getDataFattura())
                        .append(")</cmd>");
            } else {
                if (invoicePrintable.isProforma()) {
                    myPrintString
                            .append("<cmd>=\"/(").append("PROFORMA NUM. ")
                            .append(invoicePrintable.getNumeroFattura()).append("/")
                            .append(invoicePrintable.getSerieFattura()).append(" del ")
                            .append(invoicePrintable.getDataFattura())
                            .append(")</cmd>");
                } else {
                    myPrintString
                                    .append("<cmd>=\"/(").append("FATTURA NUM. ")
                                    .append(invoicePrintable.getNumeroFattura()).append("/")
                                    .append(invoicePrintable.getSerieFattura()).append(" del ")
                                    .append(invoicePrintable.getDataFattura())
                            .append(")</cmd>");
                }
            }
            // The position of the contract type in Fattura.TYPE_CONTRATTO, compared ignoring case,
            // indexes the tipoContratto label array, so both must list the types in the same
            // order. A contract date, when present, is appended after the R.string.del text.
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                String[] contratti = mContext.getResources().getStringArray(R.array.tipoContratto);
                int index = Utils.findItem(Fattura.TYPE_CONTRATTO, value -> value.equalsIgnoreCase(invoicePrintable.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                String tipoContratto = contratti[index];
                if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getDataContratto())) {
                    tipoContratto += mContext.getString(R.string.del) + DateController.getInstance(mContext).toCurrentPatternData(invoicePrintable.getFtPaData().getRiferimentoContratto().getDataContratto());
                }
                myPrintString.append("<cmd>=\"/(").append(tipoContratto).append(")</cmd>");
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                myPrintString.append("<cmd>=\"/(").append("Indentificativo : ").append(invoicePrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto()).append(")</cmd>");
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                myPrintString.append("<cmd>=\"/(").append("Commessa/Convenzione : ").append(invoicePrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione()).append(")</cmd>");
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getCup())) {
                myPrintString.append("<cmd>=\"/(").append("CUP : ").append(invoicePrintable.getFtPaData().getRiferimentoContratto().getCup()).append(")</cmd>");
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getCig())) {
                myPrintString.append("<cmd>=\"/(").append("CIG : ").append(invoicePrintable.getFtPaData().getRiferimentoContratto().getCig()).append(")</cmd>");
            }
            myPrintString.append("<cmd>=\"/(").append(" ").append(")</cmd>");
            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>")
                    .append("<cmd>=\"/(").append("DESCRIZIONE                     Q.TA       TOTAL").append(")</cmd>")
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");

            // VAT summary keyed by VAT id, shared by all the sales, so the same rate from
            // different receipts adds into one line.
            HashMap<Integer, ResocontoIva> listaIva = new HashMap<>();
            Venban venban;
            // A blank line separates consecutive sales; the first sale starts directly under the
            // column header.
            for (int x = 0; x < jsonArrayVentan.length(); x++) {
                if (x != 0) {
                    myPrintString.append("<cmd>=\"/(").append(" ").append(")</cmd>");
                }
                venban = dbHandler.getVenbanByIdVenban(jsonArrayVentan.getLong(x));
                myPrintString.append("<cmd>=\"/(").append(String.format("%-48s", "Rif. Sc. num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()))).append(")</cmd>");
                // Rows of each sale are grouped by raggruppaMovimenti, using the sales point's
                // variant-grouping option and that sale's last price list, and walked in tree
                // order.
                for (TreeNode<VenbanRow> vr : MobiposController.raggruppaMovimenti(dbHandler.getVenbanRowsBy(venban.getId()), pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId())).toTreeList()) {
                    VenbanRow row = vr.getValue();
                    // PVP rows are skipped entirely. RE rows and products for which
                    // getEscludiByProductId(id, 0) is true are neither printed nor counted in the
                    // VAT summary.
                    if (row.getTipo().equalsIgnoreCase("PVP")) continue;
                    long idArticolo = MobiposController.getIdProductByRowOnList(vr);
                    if(!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiByProductId(idArticolo, 0)) {
                        // Row layout: description padded to 32, quantity to 6 and total
                        // right-aligned in 10, making 48 columns. The total is rounded half-up to
                        // 2 decimals for display only.
                        myPrintString.append("<cmd>=\"/(")
                                .append(String.format("%-32s", row.getDescrizioneProdottoEcr(33)))
                                .append(String.format("%-6s", row.getQtyToPrint()))
                                .append(String.format("%10s", Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP)))
                                .append(")</cmd>");
                        // The taxable part is taken out of the gross row total: imponibile =
                        // totale / (aliquota + 100) * 100 and iva = totale - imponibile, both
                        // rounded to 6 decimals. Example: 12.20 at 22% gives 10.00 and 2.20. A VAT
                        // id with no rate in the database is left out of the summary, while its
                        // row still prints above.
                        if (!listaIva.containsKey(row.getIdIva())) {
                            AliquotaIva iva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (iva != null) {
                                double imp = Precision.round((((row.getTotale() / (iva.getAliquota() + 100)) * 100)), 6, BigDecimal.ROUND_HALF_UP),
                                        iv = Precision.round((row.getTotale() - imp), 6, BigDecimal.ROUND_HALF_UP);
                                listaIva.put(row.getIdIva(), new ResocontoIva(imp, iv, iva.getDescrizione()));
                            }
                        } else {
                            // Later rows with the same VAT id add to the stored amounts. The put
                            // stores the same object again, so the map entry does not change
                            // identity.
                            ResocontoIva riva = listaIva.get(row.getIdIva());
                            if (riva != null) {
                                AliquotaIva iva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                if (iva != null) {
                                    double imp = Precision.round((((row.getTotale() / (iva.getAliquota() + 100)) * 100)), 6, BigDecimal.ROUND_HALF_UP),
                                            iv = Precision.round((row.getTotale() - imp), 6, BigDecimal.ROUND_HALF_UP);
                                    riva.setImponibile(riva.getImponibile() + imp);
                                    riva.setIva(riva.getIva() + iv);
                                    listaIva.put(row.getIdIva(), riva);
                                }
                            }
                        }
                    }
                }
            }

            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>")
                    .append("<cmd>=\"/(").append("DESCRIZIONE                IMPONIBILE        IVA").append(")</cmd>")
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            // Invoice totals are sums over the per-rate entries. TOTAL FATTURA is imponibile +
            // iva, which matches the sum of the gross rows up to the 6-decimal rounding of each
            // row.
            double imponibile = 0, iva = 0;
            // Rate lines follow HashMap iteration order, which is not tied to the VAT id or to the
            // order in which rows appeared.
            for (Map.Entry<Integer, ResocontoIva> stringDoubleEntry : listaIva.entrySet()) {
                ResocontoIva map = stringDoubleEntry.getValue();
                imponibile += map.getImponibile();
                iva += map.getIva();
                // Rate line: description cut and padded to 27, imponibile right-aligned in 10 and
                // iva in 11, making 48 columns.
                myPrintString
                        .append("<cmd>=\"/(")
                        .append(String.format("%-27s", Utils.substring(map.getDescrizioneIva(), 27)))
                        .append(String.format("%10s", Utils.decimalFormat(map.getImponibile())))
                        .append(String.format("%11s", Utils.decimalFormat(map.getIva())))
                        .append(")</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            // With split payment the legal note prints before the totals, the invoice total loses
            // its double height, and two lines follow it: the VAT reversed and TOTAL A PAGARE,
            // equal to the taxable amount. Example: imponibile 100 and iva 22 print an invoice
            // total of 122, storno 22 and 100 to pay.
            if (invoicePrintable.isSplitPayment()) {
                myPrintString
                        .append("<cmd>=\"/(").append(Utils.centerString("IVA VERSATA DAL COMMITTENTE AI", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("SENSI ART. 17-ter DPR 633~72", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            }
            // Each label and its 10-column value are right-aligned together in 48 columns, so
            // labels of different length end at the same column.
            myPrintString
                    .append("<cmd>=\"/(").append(String.format("%48s", "TOTAL IMPONIBILE: " + String.format("%10s", Utils.decimalFormat(imponibile)))).append(")</cmd>")
                    .append("<cmd>=\"/(").append(String.format("%48s", "TOTAL IVA: " + String.format("%10s", Utils.decimalFormat(iva)))).append(")</cmd>")
                    .append("<cmd>=\"/(").append(String.format("%48s", "TOTAL FATTURA EURO: " + String.format("%10s", Utils.decimalFormat(imponibile + iva)))).append(invoicePrintable.isSplitPayment() ? ")</cmd>" : ")*2</cmd>");
            if (invoicePrintable.isSplitPayment()) {
                myPrintString.append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
                myPrintString.append("<cmd>=\"/(").append(String.format("%48s", "STORNO IVA SPLIT PAYMENT: " + String.format("%10s", Utils.decimalFormat(iva)))).append(")</cmd>");
                myPrintString.append("<cmd>=\"/(").append(String.format("%48s", "TOTAL A PAGARE: " + String.format("%10s", Utils.decimalFormat(imponibile)))).append(")*2</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            // The payment block appears only when a payment method is set; its description is cut
            // to dimensionChar().
            if (invoicePrintable.getPagamentoFTPA() != null) {
                myPrintString
                        .append("<cmd>=\"/(").append("PAGAMENTO").append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.substring(invoicePrintable.getPagamentoFTPA().getDescrizione(), dimensionChar())).append(")</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append(" ").append(")</cmd>");
            // Invoice notes follow the same newline split, carriage-return replacement and
            // 48-character cutting as the stock slip notes.
            if (invoicePrintable.getNote() != null && !invoicePrintable.getNote().isEmpty()) {
                myPrintString.append("<cmd>=\"/(").append(Utils.centerString("Note fattura", 48)).append(")</cmd>");
                for (String note : invoicePrintable.getNote().trim().split("\n")) {
                    List<String> noteR = Splitter.fixedLength(48).splitToList(note.replace("\r", " "));
                    for (String note48 : noteR)
                        myPrintString.append("<cmd>=\"/(").append(note48).append(")</cmd>");
                }
                myPrintString
                        .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append(" ").append(")</cmd>")
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            // Proforma invoices get a single closing line; all other invoices get the paper-copy
            // legal block.
            if (invoicePrintable.isProforma()) {
                myPrintString.append("<cmd>=\"/(").append(Utils.centerString("SEGUE FATTURA ELETTRONICA", 48)).append(")</cmd>");
            } else {
                myPrintString
                        .append("<cmd>=\"/(").append(Utils.centerString("COPIA CARTACEA FATT. ELETTRONICA", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("GENERATA IN FORMATO XML (FPR12)", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("SECONDO DISP. D.L. 127 5-8-2015", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("E SUCCESSIVE MODIFICAZIONI", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("COPIA CARTACEA", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("SENZA VALIDITA' FISCALE", 48)).append(")</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>")
                    .append("<cmd>=\"/(").append(" ").append(")</cmd>")
                    .append("<cmd>=\"/(").append("PV-PC-CASSIERE").append(")</cmd>")
                    .append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>")
                    .append("<cmd>=\"/(").append(" ").append(")</cmd>")
                    .append("<cmd>=\"/(").append(Utils.centerString("GRAZIE E ARRIVEDERCI", 48)).append(")</cmd>");

            // chiudi comunicazione
            myPrintString.append("<cmd>=o</cmd>").append("</Service>");

            // stampa
            RCHReplyPackedData fiscalPrinterFPrintReport = rchProtocol.sendCommandToPrinter(myPrintString.toString());

            // Electronic payment receipts are printed only after the invoice request has been
            // sent, each as its own document. Their replies are discarded, and the method returns
            // the invoice's reply.
            if (ao.isModuloPagamentiElettronici() && pc.havePos() && invoicePrintable.getElectronicPaymentsPaid() != null)
                this.printRicevutaPos(invoicePrintable.getElectronicPaymentsPaid());

            return fiscalPrinterFPrintReport;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - RISTAMPA FATTURA RIEPILOGATIVA RCH - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            return new RCHReplyPackedData(0, 0, 0, -2, 0);
        }
    }

    /**
     * Returns the printer's reply to the last copy sent; any exception during building or sending aborts the
     * remaining copies and returns a reply built with -2 in its fourth field.
     */
    @Override
    public RCHReplyPackedData stampaFattura(ItemInvoicePrintable itemInvoicePrintable, Venban venban, Cassiere cassiere) {
        // Starts as an empty reply. That is what the method returns when the copy count is 0 or
        // negative and the loop never runs.
        RCHReplyPackedData res = new RCHReplyPackedData();
        try {
            StringBuilder sb = new StringBuilder();
            int rec = 0, nCopie = itemInvoicePrintable.getNumeroCopieFattura();
            Intestazione riga;
            // The grouped row tree is built once, before the copy loop, and every copy walks the
            // same tree.
            TreeNode treeRoot = MobiposController.raggruppaMovimenti(dbHandler.getVenbanRowsBy(venban.getId()), pv.isRaggruppaVarianti(),dbHandler.getLastListinoByVenban(venban.getId()));
            //Stampa numero copie fattura
            while (rec < nCopie) {

                // The builder is emptied at the start of each pass so that each request carries
                // exactly one copy.
                sb.setLength(0);
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service>");
                sb.append("<cmd>=o</cmd>");

                //Intestazione
                riga = dbHandler.getIntestazione(pc.getId(), 1);
                if(riga != null) {
                    if (!riga.getRow1().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow1(dimensionChar()), dimensionChar())+")*2</cmd>");
                    if (!riga.getRow2().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow2(dimensionChar()), dimensionChar())+")</cmd>");
                    if (!riga.getRow3().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow3(dimensionChar()), dimensionChar())+")</cmd>");
                    if (!riga.getRow4().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow4(dimensionChar()), dimensionChar())+")</cmd>");
                    if (!riga.getRow5().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow5(dimensionChar()), dimensionChar())+")</cmd>");
                }

                //Cliente info
                sb.append("<cmd>=\"/(Spett.le)</cmd>");
                for (String item : Utils.SplitStringIntoArrayFixedLength(itemInvoicePrintable.getClienteFattura().getDescrizione(),48))
                    sb.append("<cmd>=\"/("+item+")</cmd>");

                for (String item : itemInvoicePrintable.getClienteFattura().getIndirizzoInfoToPrintArray(48))
                    sb.append("<cmd>=\"/("+item+")</cmd>");

                if (!itemInvoicePrintable.getClienteFattura().getCf().trim().isEmpty())
                    sb.append("<cmd>=\"/(CF: "+itemInvoicePrintable.getClienteFattura().getCf()+")</cmd>");
                if (!itemInvoicePrintable.getClienteFattura().getPiva().trim().isEmpty())
                    sb.append("<cmd>=\"/(PIVA: "+itemInvoicePrintable.getClienteFattura().getPiva()+")</cmd>");

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                    sb.append("<cmd>=\"/("+mContext.getString(R.string.rifAmministrativo)+")</cmd>");
                    sb.append("<cmd>=\"/("+itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento()+")</cmd>");
                }

                //Inizio intestazione scontrino fattura
                sb.append("<cmd>=\"/( )</cmd>");
                sb.append("<cmd>=\"/( )</cmd>");

                // The credit note title wins over proforma, and proforma over a normal invoice.
                // Here the number and date are joined with " DEL ".
                if(itemInvoicePrintable.isNotaCredito())
                    sb.append("<cmd>=\"/(NOTA DI CREDITO NUM. "+itemInvoicePrintable.getNumeroFattura()+"/"+itemInvoicePrintable.getSerieFattura()+" DEL "+itemInvoicePrintable.getDataFattura()+")</cmd>");
                else if(itemInvoicePrintable.isProforma())
                    sb.append("<cmd>=\"/(PROFORMA NUM. "+itemInvoicePrintable.getNumeroFattura()+"/"+itemInvoicePrintable.getSerieFattura()+" DEL "+itemInvoicePrintable.getDataFattura()+")</cmd>");
                else
                    sb.append("<cmd>=\"/(FATTURA NUM. "+itemInvoicePrintable.getNumeroFattura()+"/"+itemInvoicePrintable.getSerieFattura()+" DEL "+itemInvoicePrintable.getDataFattura()+")</cmd>");

                // The contract type is resolved the same way as in the summary invoice: its index
                // in Fattura.TYPE_CONTRATTO selects the label in the tipoContratto array.
                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                    int position = Utils.findItem(Fattura.TYPE_CONTRATTO, t -> t.equalsIgnoreCase(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                    String tipoContratto = mContext.getResources().getStringArray(R.array.tipoContratto)[position];
                    if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getDataContratto()))
                        tipoContratto += mContext.getString(R.string.del)+DateController.getInstance(mContext).toCurrentPatternData(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getDataContratto());
                    sb.append("<cmd>=\"/("+tipoContratto+")</cmd>");
                }

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto()))
                    sb.append("<cmd>=\"/(Indentificativo : "+itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto()+")</cmd>");

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione()))
                    sb.append("<cmd>=\"/(Commessa/Convenzione : "+itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione()+")</cmd>");

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCup()))
                    sb.append("<cmd>=\"/(CUP : "+itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCup()+")</cmd>");

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCig()))
                    sb.append("<cmd>=\"/(CIG : "+itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCig()+")</cmd>");

                //Stampa intestazioni fattura
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                // Column header: quantity 6, description 27, total 8 and VAT id 4 (CI), joined by
                // single spaces for 48 columns. It matches the "%6s %27s %8s %4s" row format
                // below.
                sb.append("<cmd>=\"/(  Q.TA DESCRIZIONE                     TOTAL  CI)</cmd>");
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");

                // Rebuilt for every copy, so the VAT amounts of one copy are not added again into
                // the next.
                HashMap<Integer, ResocontoIva> resocontoIvaMap = new HashMap<>();

                // The receipt reference line is omitted for direct invoices.
                if(!itemInvoicePrintable.isDiretta())
                    sb.append("<cmd>=\"/("+"Rif. Sc. num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()) + ")</cmd>");

                for (TreeNode obj : (ArrayList<TreeNode>) treeRoot.toTreeList()) {
                    VenbanRow row = (VenbanRow) obj.getValue();
                    if(row.getTipo().equalsIgnoreCase("PVP"))
                        continue;
                    long productId = MobiposController.getIdProductByRowOnList(obj);
                    if (!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiByProductId(productId, 0)) {
                        // Discount rows (SC, SCC, SCF) print with an empty quantity column. Other
                        // rows print their quantity. When their unit price differs from the
                        // discounted price, a second line shows a dash and qty × (prezzo −
                        // prezzoScontato). Example: 2 units at 5.00 discounted to 4.00 print a
                        // discount of 2.00.
                        if (row.getTipo().equalsIgnoreCase("SC") || row.getTipo().equalsIgnoreCase("SCC") || row.getTipo().equalsIgnoreCase("SCF")) {
                            sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", "", row.getDescrizioneProdottoEcr(27), Utils.decimalFormat(row.getTotale()), row.getIdIva())+")"+"</cmd>");
                        } else {
                            sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", row.getQtyToPrint(), row.getDescrizioneProdottoEcr(27), Utils.decimalFormat(row.getTotale()), row.getIdIva())+")"+"</cmd>");
                            if (row.getPrezzo() != row.getPrezzoScontato()) {
                                double scontoTemp = row.getQty() * (row.getPrezzo() - row.getPrezzoScontato());
                                String stringSconto;
                                stringSconto = "-";
                                sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", stringSconto, Utils.decimalFormat(scontoTemp), "", "")+")"+"</cmd>");
                            }
                        }
                        // VAT accumulation uses the summary invoice's formula (gross / (rate +
                        // 100) × 100, rounded to 6 decimals). It covers discount rows as well as
                        // product rows. A VAT id with no rate leaves the row printed but
                        // uncounted.
                        AliquotaIva ivaTemp = dbHandler.getAliquotaIvaById(row.getIdIva());
                        if (ivaTemp != null) {
                            if (!resocontoIvaMap.containsKey(row.getIdIva())) {
                                double imponibile = Precision.round((row.getTotale() / (ivaTemp.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Precision.round(((row.getTotale() - imponibile)), 6, BigDecimal.ROUND_HALF_UP);
                                resocontoIvaMap.put(row.getIdIva(), new ResocontoIva(imponibile, iva, ivaTemp.getDescrizione()));
                            } else {
                                ResocontoIva resocontoIva = resocontoIvaMap.get(row.getIdIva());
                                if (resocontoIva != null) {
                                    double imponibile = Precision.round((row.getTotale() / (ivaTemp.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(((row.getTotale() - imponibile)), 6, BigDecimal.ROUND_HALF_UP);
                                    resocontoIva.setImponibile(resocontoIva.getImponibile() + imponibile);
                                    resocontoIva.setIva(resocontoIva.getIva() + iva);
                                    resocontoIvaMap.put(row.getIdIva(), resocontoIva);
                                }
                            }
                        }
                    }
                }

                // Tips print as one-unit rows labelled with R.string.mancia and add to the VAT
                // summary by their VAT id. A tip whose VAT id has no rate is skipped entirely: it
                // is neither printed nor counted.
                ArrayList<VenbanExtraPrint> listVenbanExtraPrint = dbHandler.getExtraManceByVenbanId(venban.getId());
                for (VenbanExtraPrint vep : listVenbanExtraPrint) {
                    AliquotaIva ivaTemp = dbHandler.getAliquotaIvaById(vep.getIdIva());
                    if(ivaTemp == null)
                        continue;
                    sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", "1", Utils.substring(mContext.getString(R.string.mancia), 27), Utils.decimalFormat(vep.getTotale()), vep.getIdIva())+")"+"</cmd>");

                    if(!resocontoIvaMap.containsKey(ivaTemp.getId())) {
                        double imponibile = Precision.round((vep.getTotale() / (ivaTemp.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                        double iva = Precision.round(((vep.getTotale() - imponibile)), 6, BigDecimal.ROUND_HALF_UP);

                        resocontoIvaMap.put(vep.getIdIva(), new ResocontoIva(imponibile, iva, ivaTemp.getDescrizione()));
                    } else {
                        ResocontoIva rif = resocontoIvaMap.get(vep.getIdIva());
                        if(rif == null) continue;

                        double imponibile = Precision.round((vep.getTotale() / (ivaTemp.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                        double iva = Precision.round(((vep.getTotale() - imponibile)), 6, BigDecimal.ROUND_HALF_UP);

                        rif.setImponibile(rif.getImponibile() + imponibile);
                        rif.setIva(rif.getIva() + iva);

                        resocontoIvaMap.put(vep.getIdIva(), rif);
                    }
                }

                // Advance payments print with a blank quantity but are not added to the VAT
                // summary, so they leave the totals below unchanged.
                listVenbanExtraPrint = dbHandler.getExtraAccontoByVenbanId(venban.getId());
                for (VenbanExtraPrint vep : listVenbanExtraPrint) {
                    sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", " ", mContext.getString(R.string.acconto), Utils.decimalFormat(vep.getTotale()), vep.getIdIva())+")"+"</cmd>");
                }

                //Stampa resoconto iva
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                sb.append("<cmd>=\"/( CI  DESCRIZIONE             IMPONIBILE      IVA)</cmd>");
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                // Totals are summed over the rate entries. The per-rate VAT column and TOTAL IVA
                // are shown rounded half-up to 2 decimals, while TOTAL FATTURA adds the unrounded
                // VAT to the taxable amount.
                double totImp = 0, totIva = 0;
                for (Map.Entry<Integer, ResocontoIva> entry : resocontoIvaMap.entrySet()) {
                    ResocontoIva resocontoIva = entry.getValue();
                    totImp += resocontoIva.getImponibile();
                    totIva += resocontoIva.getIva();
                    // Rate line: VAT id right-aligned in 3, two spaces, description 24, imponibile
                    // 10 and VAT 9, making 48 columns.
                    sb.append("<cmd>=\""+"/("+String.format("%3s", entry.getKey()) + "  " + String.format("%-24s", Utils.substring(resocontoIva.getDescrizioneIva(), 24)) + String.format("%10s", Utils.decimalFormat(resocontoIva.getImponibile())) + String.format("%9s", Utils.decimalFormat(Precision.round(resocontoIva.getIva(), 2, BigDecimal.ROUND_HALF_UP))) +")"+"</cmd>");
                }

                //Totale imponibile - iva
                String totImpStr = "TOTAL IMPONIBILE: " + String.format("%10s", Utils.decimalFormat(totImp));
                String totIvaStr = "TOTAL IVA: " + String.format("%10s", Utils.decimalFormat(Precision.round(totIva, 2, BigDecimal.ROUND_HALF_UP)));
                String totDocumentStr = "TOTAL FATTURA EURO: " + String.format("%10s", Utils.decimalFormat((totImp + totIva)));
                // Both split-payment strings are built on every copy but printed only when
                // isSplitPayment() is true.
                String totSplitStr = "STORNO IVA SPLIT PAYMENT: " + String.format("%10s", Utils.decimalFormat(totIva));
                String totFromPayStr = "TOTAL A PAGARE: " +String.format("%10s", Utils.decimalFormat(totImp));

                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                if(itemInvoicePrintable.isSplitPayment()) {
                    sb.append("<cmd>=\""+"/("+Utils.centerString("IVA VERSATA DAL COMMITTENTE AI", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("SENSI ART. 17-ter DPR 633~72", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                }
                sb.append("<cmd>=\""+"/("+String.format("%48s", totImpStr)+")"+"</cmd>");
                sb.append("<cmd>=\""+"/("+String.format("%48s", totIvaStr)+")"+"</cmd>");
                // The invoice total is double height unless split payment applies; in that case
                // TOTAL A PAGARE carries the double height instead.
                sb.append("<cmd>=\""+"/("+String.format("%48s", totDocumentStr)+")"+(itemInvoicePrintable.isSplitPayment() ? "" : "*2")+"</cmd>");
                if(itemInvoicePrintable.isSplitPayment()) {
                    sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                    sb.append("<cmd>=\""+"/("+String.format("%48s", totSplitStr)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+String.format("%48s", totFromPayStr)+")*2</cmd>");
                }
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");

                if(itemInvoicePrintable.getPagamentoFTPA() != null) {
                    sb.append("<cmd>=\""+"/(PAGAMENTO)"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.substring(itemInvoicePrintable.getPagamentoFTPA().getDescrizione(), dimensionChar())+")"+"</cmd>");
                }

                sb.append("<cmd>=\""+"/( )"+"</cmd>");
                if(itemInvoicePrintable.getNote() != null && !itemInvoicePrintable.getNote().isEmpty()) {
                    sb.append("<cmd>=\""+"/("+Utils.centerString("Note fattura", 48)+")"+"</cmd>");
                    String[] addressArray = itemInvoicePrintable.getNote().trim().split("\n");
                    for(String addr : addressArray) {
                        addr = addr.replace("\r", " ");
                        Iterable<String> lines = Splitter.fixedLength(48).split(addr);
                        for(String l : lines)
                            sb.append("<cmd>=\"/("+l+")</cmd>");
                    }
                    sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                }
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");

                // The footer choice reads the cash point setting pc.getFatturaProforma(). The
                // title above reads the invoice's isProforma().
                if(pc.getFatturaProforma()) {
                    sb.append("<cmd>=\""+"/("+Utils.centerString("SEGUE FATTURA ELETTRONICA", 48)+")"+"</cmd>");
                } else {
                    sb.append("<cmd>=\""+"/("+Utils.centerString("COPIA CARTACEA FATT. ELETTRONICA", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("GENERATA IN FORMATO XML (FPR12)", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("SECONDO DISP. D.L. 127 5-8-2015", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("E SUCCESSIVE MODIFICAZIONI", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("COPIA CARTACEA", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("SENZA VALIDITA' FISCALE", 48)+")"+"</cmd>");
                }

                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");

                sb.append("<cmd>=\""+"/( )"+"</cmd>");
                sb.append("<cmd>=\""+"/(PV-PC-CASSIERE)"+"</cmd>");
                sb.append("<cmd>=\""+"/("+(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')) + "-" + (String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')) + "-" + (String.format("%8s", cassiere.getId()).replace(' ', '0'))+")"+"</cmd>");
                sb.append("<cmd>=\""+"/( )"+"</cmd>");
                sb.append("<cmd>=\""+"/("+Utils.centerString("GRAZIE E ARRIVEDERCI", 48)+")"+"</cmd>");

                sb.append("<cmd>=o</cmd>");
                sb.append("</Service>");

                // Each copy is a separate request. res keeps only the latest reply, so an error
                // reported for an earlier copy is not returned when a later copy succeeds.
                res = rchProtocol.sendCommandToPrinter(sb.toString());
                rec++;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA FATTURA RCH EXCEPTION "+e.getMessage());
            return new RCHReplyPackedData(0,0,0, -2,0);
        }

        return res;
    }

    /**
     * Non-fiscal copy of a receipt. It prints title, optional ticket number, reference number and
     * date, optional tax code, the grouped rows, tips and advances. Then come the total net of
     * tobacco, each non-zero payment, an optional id code and the reference code with a leading #.
     * A failure, including an unparsable sale date, is logged and answered with -2.
     */
    public RCHReplyPackedData stampaCopiaScontrino(Venban venban, Cassiere cassiere) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");

            // Tobacco amount of this sale's payments as computed by the database handler. It is
            // subtracted from the printed total and from one payment line.
            double totale_tabacchi_pagamento = dbHandler.getTotaleTabacchiPagamento(venban);
            // Rows are read with the extra arguments 0L and false, then grouped below with the
            // sale's last price list, as on the invoice.
            TreeNode items = dbHandler.getVenbanRowsBy(venban.getId(), 0L, false);
            xml.append("<cmd>=o</cmd>");
            // The stored sale date is parsed with the international pattern and printed in the
            // current pattern. A date that does not parse throws ParseException and ends in the -2
            // reply.
            Date date_scontrino = DateController.getInternationalPattern().parse(venban.getData());
            xml.append("<cmd>=\"/(").append(Utils.centerString("COPIA SCONTRINO", 48)).append(")</cmd>");
            // The ticket number prints only when it is non-zero and the cash point enables ticket
            // printing.
            if(venban.getNumeroTicket() != 0L && pc.getStampaNumeroTicket()) {
                xml.append("<cmd>=\"/( )</cmd>");
                xml.append("<cmd>=\"/(TICKET NUMERO : ").append(venban.getNumeroTicket()).append(")</cmd>");
                xml.append("<cmd>=\"/( )</cmd>");
            }
            xml.append("<cmd>=\"/(").append(Utils.centerString("RIF. NUM. " + venban.getNumero() + " DEL " + DateController.getInstance(mContext).getCurrentPattern().format(date_scontrino), 48)).append(")</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            // The tax code is trimmed and upper-cased with the device locale. This command is
            // followed by a newline after </cmd>, unlike the others.
            if(!venban.getScontrinoParlante().trim().isEmpty()) xml.append("<cmd>=\"/(C.F. ").append(venban.getScontrinoParlante().trim().toUpperCase(Locale.getDefault())).append(")</cmd>\n");

            xml.append("<cmd>=\"/(").append(String.format("%48s", "EURO")).append(")</cmd>");
            for (Object child : MobiposController.raggruppaMovimenti(items, pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId())).toTreeList()) {
                TreeNode node = (TreeNode) child;
                VenbanRow riga = (VenbanRow) node.getValue();
                if (riga.getTipo().equalsIgnoreCase("PVP")) {
                    continue;
                }
                long product_id = MobiposController.getIdProductByRowOnList(node);
                // Rows rejected by printRowFiscal and products for which getEscludiByProductId(id,
                // 0) is true are skipped.
                if(!printRowFiscal(riga) || dbHandler.getEscludiByProductId(product_id, 0)) continue;
                // Only SC and SCF count as discount rows here; SCC rows take the product path.
                // Product rows with a quantity other than 1 get a centred "qty X unit price" line
                // above, for example 3 X 2.50 over a 7.50 row. A SCONTO line with the percentage
                // and -qty × (prezzo − prezzoScontato) follows when the prices differ.
                if (!riga.getTipo().equalsIgnoreCase("SC") && !riga.getTipo().equalsIgnoreCase("SCF")) {
                    if(riga.getQty() != 1.0) {
                        xml.append("<cmd>=\"/(").append(Utils.centerString(riga.getQtyToPrint()+" X "+Utils.decimalFormat(riga.getPrezzo()), 48)).append(")</cmd>");
                    }
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", riga.getDescrizioneProdottoEcr())).append(String.format("%12s", Utils.decimalFormat(riga.getTotale()))).append(")</cmd>");

                    if(riga.getPrezzo() != riga.getPrezzoScontato()) {
                        xml.append("<cmd>=\"/(").append(String.format("%-36s",  "SCONTO "+Utils.decimalFormat(riga.getSconto())+" %")).append(String.format("%12s", "-"+Utils.decimalFormat(riga.getQty()*(riga.getPrezzo() - riga.getPrezzoScontato())))).append(")</cmd>");
                    }
                } else {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", riga.getDescrizioneProdottoEcr())).append(String.format("%12s", Utils.decimalFormat(riga.getTotale()))).append(")</cmd>");
                }
            }
            // Tips and advances print as labelled 36 + 12 column lines after the rows. Their
            // amounts are already part of the sale total used below.
            for (VenbanExtraPrint extraPrint : dbHandler.getExtraManceByVenbanId(venban.getId())) {
                xml.append("<cmd>=\"/(").append(String.format("%-36s", mContext.getString(R.string.mancia))).append(String.format("%12s", Utils.decimalFormat(extraPrint.getTotale()))).append(")</cmd>");
            }
            for (VenbanExtraPrint extraPrint : dbHandler.getExtraAccontoByVenbanId(venban.getId())) {
                xml.append("<cmd>=\"/(").append(String.format("%-36s", mContext.getString(R.string.acconto))).append(String.format("%12s", Utils.decimalFormat(extraPrint.getTotale()))).append(")</cmd>");
            }

            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            // TOT. EURO = sale total minus the tobacco amount, double height. Example: 50.00 with
            // 10.00 of tobacco prints 40.00.
            xml.append("<cmd>=\"/(").append(String.format("%-36s", "TOT. EURO")).append(String.format("%12s", Utils.decimalFormat(venban.getTotale() - totale_tabacchi_pagamento))).append(")*2</cmd>");
            // the tobacco amount is subtracted from the first payment that covers it
            boolean detraggo_tabacchi = false;
            // Each payment prints only when positive. The tobacco amount comes off the first
            // payment strictly greater than it. Example: tobacco 10, cash 5 and cards 30 print
            // CONTANTI 5.00 and CARTE 20.00. A payment exactly equal to the tobacco amount prints
            // whole. With no tobacco (0) every payment prints as stored.
            if (venban.getPaga1() > 0) {
                if((venban.getPaga1() > totale_tabacchi_pagamento) && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CONTANTI")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga1() - totale_tabacchi_pagamento))).append(")</cmd>");
                    detraggo_tabacchi = true;
                } else {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CONTANTI")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga1()))).append(")</cmd>");
                }
            }

            if (venban.getPaga2() > 0) {
                if((venban.getPaga2() > totale_tabacchi_pagamento) && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CARTE")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga2() - totale_tabacchi_pagamento))).append(")</cmd>");
                    detraggo_tabacchi = true;
                } else {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CARTE")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga2()))).append(")</cmd>");
                }
            }
            if (venban.getPaga3() > 0) {
                if((venban.getPaga3()) > totale_tabacchi_pagamento && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "ASSEGNI")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga3() - totale_tabacchi_pagamento))).append(")</cmd>");
                    detraggo_tabacchi = true;
                } else {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "ASSEGNI")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga3()))).append(")</cmd>");
                }
            }
            if (venban.getPaga4() > 0) {
                if((venban.getPaga4()) > totale_tabacchi_pagamento && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CREDITO")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga4() - totale_tabacchi_pagamento))).append(")</cmd>");
                    detraggo_tabacchi = true;
                } else {
                    xml.append("<cmd>=\"/(").append(String.format("%-36s", "CREDITO")).append(String.format("%12s", Utils.decimalFormat(venban.getPaga4()))).append(")</cmd>");
                }
            }

            // Custom payments follow the fixed four and share the same subtraction flag. They use
            // getImportoStampa rounded half-up to 2 decimals and print under their own payment
            // name.
            if(venban.getPagamentiPersonalizzati() != null) {
                for (VenbanPayment p : venban.getPagamentiPersonalizzati()) {
                    if ((p.getImportoStampa() > totale_tabacchi_pagamento) && totale_tabacchi_pagamento != 0 && !detraggo_tabacchi) {
                        xml.append("<cmd>=\"/(").append(String.format("%-36s", p.getFormaPagamento())).append(String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(p.getImportoStampa(), totale_tabacchi_pagamento), 2, BigDecimal.ROUND_HALF_UP)))).append(")</cmd>");
                        detraggo_tabacchi = true;
                    } else {
                        xml.append("<cmd>=\"/(").append(String.format("%-36s", p.getFormaPagamento())).append(String.format("%12s", Utils.decimalFormat(Precision.round(p.getImportoStampa(), 2, BigDecimal.ROUND_HALF_UP)))).append(")</cmd>");
                    }
                }
            }

            // The =\"/$8/ command carries a 16-digit code when the ids fit: sales point padded to
            // 3, cash point to 4 and sale id to 9. Ids 1, 2 and 345 give 0010002000000345.
            if(pc.getStampaBarcodeDocumentoCommerciale()) {
                xml.append("<cmd>=\"/$8/(")
                        .append(String.format("%3s", ao.getIdPuntoVendita()).replace(' ', '0'))
                        .append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0'))
                        .append(StringUtils.leftPad(String.valueOf(venban.getId()), 9, "0"))
                        .append(")</cmd>");
            }
            xml.append("<cmd>=\"/(#PV-PC-CASSIERE)</cmd>");
            xml.append("<cmd>=\"/(").append("#").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>");
            xml.append("<cmd>=\"/(").append(Utils.centerString("GRAZIE E ARRIVEDERCI", 48)).append(")</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA COPIA SCONTRINO RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    /**
     * Prints the two counter totals under a title, followed by the reference code. The values are
     * not checked, so zeros and negatives print as given.
     */
    @Override
    public RCHReplyPackedData stampaChiusuraPagamico(double contatore_uno, double contatore_due, Cassiere cassiere) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");
            xml.append("<cmd>=o</cmd>");
            xml.append("<cmd>=\"/(").append(Utils.centerString("Chiusura Pagamico", 48)).append(")</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            xml.append("<cmd>=\"/(Totale Contatore 1 : ").append(Utils.decimalFormat(contatore_uno)).append(")</cmd>");
            xml.append("<cmd>=\"/(Totale Contatore 2 : ").append(Utils.decimalFormat(contatore_due)).append(")</cmd>");

            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            xml.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            xml.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA CHIUSURA PAGAMICO RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    /**
     * Courtesy slip listing quantities and descriptions without prices. Rows are grouped with 2 as
     * the third raggruppaMovimenti argument, where the other slips pass the sale's last price
     * list.
     */
    @Override
    public RCHReplyPackedData stampaScontrinoCortesia(Venban venban, Cassiere cassiere) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");

            TreeNode items = dbHandler.getVenbanRowsBy(venban.getId());
            xml.append("<cmd>=o</cmd>");
            Date date_scontrino = DateController.getInternationalPattern().parse(venban.getData());
            xml.append("<cmd>=\"/(").append(Utils.centerString("SCONTRINO CORTESIA", 48)).append(")</cmd>");
            xml.append("<cmd>=\"/(").append(Utils.centerString("RIF. NUM. " + venban.getNumero() + " DEL " + DateController.getInstance(mContext).getCurrentPattern().format(date_scontrino), 48)).append(")</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            for (Object child : MobiposController.raggruppaMovimenti(items, pv.isRaggruppaVarianti(), 2).toTreeList()) {
                TreeNode node = (TreeNode) child;
                VenbanRow riga = (VenbanRow) node.getValue();
                if (riga.getTipo().equalsIgnoreCase("PVP")) {
                    continue;
                }
                long product_id = MobiposController.getIdProductByRowOnList(node);
                // RE rows, rows with a unit price of 0 or less, and products for which
                // getEscludiByProductId(id, 0) is true are left off.
                if(riga.getTipo().equalsIgnoreCase("RE") || riga.getPrezzo() <= 0.0 || dbHandler.getEscludiByProductId(product_id, 0)) continue;
                // Each line is the quantity padded to 3, " X ", and the description padded to 48.
                xml.append("<cmd>=\"/(").append(String.format("%-3s", riga.getQtyToPrint())).append(" X ").append(String.format("%-48s", riga.getDescrizioneProdottoEcr())).append(")</cmd>");
            }
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            // Same id code as on the receipt copy, printed only when the cash point option is set.
            if(pc.getStampaBarcodeDocumentoCommerciale()) {
                xml.append("<cmd>=\"/$8/(")
                        .append(String.format("%3s", ao.getIdPuntoVendita()).replace(' ', '0'))
                        .append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0'))
                        .append(StringUtils.leftPad(String.valueOf(venban.getId()), 9, "0"))
                        .append(")</cmd>");
            }
            xml.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            xml.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>");
            xml.append("<cmd>=\"/(").append(Utils.centerString("GRAZIE E ARRIVEDERCI", 48)).append(")</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA CORTESIA RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    /**
     * Ticket stub: the number between two dividers with blank lines around it, then the reference
     * code. The number is printed as passed, including 0.
     */
    @Override
    public RCHReplyPackedData stampaTallonTicket(Cassiere cassiere, long tickets_number) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");
            xml.append("<cmd>=o</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            xml.append("<cmd>=\"/(* TICKET NUMERO: ").append(tickets_number).append(" *)</cmd>");
            xml.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");

            xml.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            xml.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>");
            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA TALLON RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    /**
     * Queue-number stub. Any content needs updatePreparazioneCode to return true. On false the
     * request is still sent, holding only the =o commands and one blank line.
     */
    @Override
    public RCHReplyPackedData printTallonCode(ArrayList<EliminaCode> elenco_eliminate) {
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<Service>");
            xml.append("<cmd>=o</cmd>");

            if(EliminaCodeController.getInstace(mContext).updatePreparazioneCode(elenco_eliminate)) {
                xml.append("<cmd>=\"/( )</cmd>");
                // Header and closing text come from cash point settings and are split on newlines,
                // each line centred in 48. Null, empty or the literal text "null" in any case
                // suppresses them.
                if(pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                    String[] splits = pc.getHeaderEliminaCode().split("\\n");
                    for(String s : splits) {
                        xml.append("<cmd>=\"/(").append(Utils.centerString(s, 48)).append(")</cmd>");
                    }
                }
                // With exactly one queue entry holding one preparation code, and a single
                // preparation point in the database, only that number prints, centred. Otherwise
                // each preparation code prints as its trimmed description cut to 35 characters, "
                // : " and its number.
                if(elenco_eliminate.size() == 1 && elenco_eliminate.get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                    xml.append("<cmd>=\"/(").append(Utils.centerString(String.valueOf(elenco_eliminate.get(0).getPreparazioneCodes().get(0).getNumerazione()), 48)).append(")</cmd>");
                } else {
                    for(EliminaCode code : elenco_eliminate) {
                        for(PreparazioneCode prep : code.getPreparazioneCodes()) {
                            xml.append("<cmd>=\"/(").append(Utils.substring(prep.getDescrizione().trim(), 35)).append(" : ").append(prep.getNumerazione()).append(")</cmd>");
                        }
                    }
                }
                if(pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                    xml.append("<cmd>=\"/( )</cmd>");
                    String[] splits = pc.getTestoEliminaCode().split("\\n");
                    for(String s : splits) {
                        xml.append("<cmd>=\"/(").append(Utils.centerString(s, 48)).append(")</cmd>");
                    }
                }
                xml.append("<cmd>=\"/( )</cmd>");
                xml.append("<cmd>=\"/( )</cmd>");
            }

            xml.append("<cmd>=\"/( )</cmd>");
            xml.append("<cmd>=o</cmd>");
            xml.append("</Service>");

            return rchProtocol.sendCommandToPrinter(xml.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA TALLON RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    /**
     * Delivery list grouped by rider. It prints title and date or date range in double height,
     * column headers, then for each rider name the orders and a totals line, and finally the
     * reference code. Title and date are centred in 46 columns, and the amount rows are 46 wide (3
     * + 14 + 14 + 15).
     */
    @Override
    public RCHReplyPackedData printAsportoForRider(ArrayList<Asporto> items, Cassiere cassiere, FilterAsporto filtro) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            stringBuilder.append("<Service>");
            stringBuilder.append("<cmd>=o</cmd>");
            stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>",
                    Utils.centerString("Elenco consegna a domicilio per rider", 46)));
            // Equal from and to dates, compared ignoring case, print one DEL date. Otherwise a
            // DAL/AL range prints, with the end date formatted through toCurrentPattern.
            if (filtro.getConsegnatoDa().equalsIgnoreCase(filtro.getConsegnatoA())) {
                stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>",
                        Utils.centerString("DEL "
                                + DateController.getInstance(mContext).toCurrentPatternData(filtro.getConsegnatoDa()), 46)));
            } else {
                stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>",
                        Utils.centerString("DAL "
                                + DateController.getInstance(mContext).toCurrentPatternData(filtro.getConsegnatoDa())
                                + " AL " + DateController.getInstance(mContext).toCurrentPattern(filtro.getConsegnatoA()), 46)));
            }
            stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", ""));
            // Distinct rider names in the order their first order appears in items. A null
            // description would throw and end in the -2 reply.
            ArrayList<String> riders = items.stream()
                    .map(Asporto::getDescRider)
                    .distinct()
                    .collect(Collectors.toCollection(ArrayList::new));
            stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
            stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>", "RIDER"));
            stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
            stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>", "NUMERO   DESCRIZIONE"));
            stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>", String.format("%3s", "")
                    + String.format("%14s", "CONTANTI")
                    + String.format("%14s", "RESTO")
                    + String.format("%15s", "TOTAL")));
            for (String rider : riders) {
                // Orders for this rider are matched ignoring case.
                ArrayList<Asporto> ordiniPerRiders = items.stream()
                        .filter(e -> e.getDescRider().equalsIgnoreCase(rider))
                        .collect(Collectors.toCollection(ArrayList::new));
                stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
                stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>", rider));
                stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
                double totPagatoCon = 0;
                double totRestoCon = 0;
                double totTotale = 0;
                // Each order prints "#number" padded to 9 plus its description, then payment type
                // (3), amount paid (14), change (14) and total (15). POS orders leave paid and
                // change blank, but their getPagatoCon and getRestoCosegnato values still add to
                // the rider totals.
                for (Asporto ordine : ordiniPerRiders) {
                    totPagatoCon += ordine.getPagatoCon();
                    totRestoCon += ordine.getRestoCosegnato();
                    totTotale += ordine.getTotale();
                    stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", String.format("%-9s", "#" + ordine.getNumero()) + ordine.getDescrizionePrint()));
                    stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", String.format("%-3s", ordine.getTipoPagamentoPrint())
                            + String.format("%14s", ordine.getTipoPagamento().equals(Asporto.TipoPagamento.POS) ? "" : Utils.decimalFormat(ordine.getPagatoCon()))
                            + String.format("%14s", ordine.getTipoPagamento().equals(Asporto.TipoPagamento.POS) ? "" : Utils.decimalFormat(ordine.getRestoCosegnato()))
                            + String.format("%15s", Utils.decimalFormat(ordine.getTotale()))));

                }
                stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
                stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", String.format("%3s", "")
                        + String.format("%14s", Utils.decimalFormat(totPagatoCon))
                        + String.format("%14s", Utils.decimalFormat(totRestoCon))
                        + String.format("%15s", Utils.decimalFormat(totTotale))));
            }
            stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
            stringBuilder.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            stringBuilder.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>");
            stringBuilder.append("<cmd>=o</cmd>");
            stringBuilder.append("</Service>");
            return rchProtocol.sendCommandToPrinter(stringBuilder.toString());
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("STAMPA ASPORTO RIDER RCH EXCEPTION " + ex.getMessage());
            return new RCHReplyPackedData(0, 0, 0, -2, 0);
        }
    }

    /**
     * Pre-bill for a table, counter, take-away or delivery. It has a header from the type-3
     * intestazione, the location block, operator, rows, then tips and advances for completed
     * sales. After those come cover charge, service, per-person share and total, then footer
     * lines, self-order references, ticket number, queue numbers and the reference code, all in
     * one request.
     */
    @Override
    public RCHReplyPackedData stampaPreconto(ItemPrecontoStampa stampa) {
        try {
            // Collects the distinct product ids of the sale rows. When dbHandler.contaisNotEsclusi
            // returns false for them (flag 1), nothing is sent and a reply built from zeros is
            // returned.
            boolean containsNoEscluso = dbHandler.contaisNotEsclusi(new ArrayList<>(stampa.getVenbanRows()
                    .toValueList().stream().filter(RigaVenditaAbstract::isRowVendita)
                    .mapToLong(RigaVenditaAbstract::getIdProdotto).distinct().boxed().collect(Collectors.toList())), 1);
            if (!containsNoEscluso) {
                return new RCHReplyPackedData(0, 0, 0, 0, 0);
            }

            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            sb.append("<").append("Service").append(">");
            sb.append("<cmd>").append("=").append("o").append("</cmd>");

            // Only the set lines of the two inte fields print, both double height and centred to
            // dimensionChar().
            Intestazione intestazione = dbHandler.getIntestazione(pc.getId(), 3);
            if (intestazione != null && intestazione.haveInte()) {
                if (intestazione.isSetInte1()) {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(Utils.centerString(intestazione.getInte1(dimensionChar()), dimensionChar()))
                            .append(")*2").append("</cmd>");
                }
                if (intestazione.isSetInte2()) {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(Utils.centerString(intestazione.getInte2(dimensionChar()), dimensionChar()))
                            .append(")*2").append("</cmd>");
                }
            }

            if (stampa.getTavolo() != null && stampa.getSala() != null) {

                sb.append("<cmd>").append("=").append("\"/(")
                        .append("------------------------------------------------").append(")</cmd>");

                // The location block is chosen in this order: counter; take-away when the room id
                // is 0 and the table is an Asporto; table id -100 as a single delivery line;
                // otherwise table and room, plus the bill description when the table has more than
                // one bill.
                if (stampa.getTavolo().isBanco()) {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(getString(R.string.banco)).append(")</cmd>");
                } else if (stampa.getSala().getId() == 0 && stampa.getTavolo() instanceof Asporto) {
                    sb.append("<cmd>").append("=").append("\"/(  ")
                            .append(getString(R.string.prDatiAsporto))
                            .append(((Asporto) stampa.getTavolo()).getNumero()).append(")</cmd>");

                    sb.append("<cmd>").append("=").append("\"/(- ").append(getString(R.string.customerUpper)).append(")</cmd>");
                    sb.append("<cmd>").append("=").append("\"/(  ").append(stampa.getTavolo().getDescrizionePrint()).append(")</cmd>");

                    sb.append("<cmd>").append("=").append("\"/(- ").append(mContext.getString(R.string.typeConsegnaUpper)).append(")</cmd>");
                    sb.append("<cmd>").append("=").append("\"/(  ").append(((Asporto) stampa.getTavolo()).getTipoDesc(mContext)).append(")</cmd>");

                    sb.append("<cmd>").append("=").append("\"/(- ").append(getString(R.string.prDataDelivery)).append(")</cmd>");
                    sb.append("<cmd>").append("=").append("\"/(  ").append(((Asporto) stampa.getTavolo()).getDataOraConsegnaCurrent(mContext)).append(")</cmd>");

                    // The phone line appears only when the customer exists and has a non-empty
                    // phone.
                    Cliente cliente = dbHandler.getClienteById(((Asporto) stampa.getTavolo()).getIdClienteAsporto());
                    if (cliente != null && !cliente.getPhone().isEmpty()) {
                        sb.append("<cmd>").append("=").append("\"/(- ").append(getString(R.string.phone)).append(")</cmd>");
                        sb.append("<cmd>").append("=").append("\"/(  ").append(cliente.getPhone()).append(")</cmd>");
                    }
                    if (!((Asporto) stampa.getTavolo()).getIndirizzo().isEmpty()) {
                        sb.append("<cmd>").append("=").append("\"/(- ").append(getString(R.string.adress)).append(")</cmd>");
                        // stampaNote returns the address and the notes below as commands, which
                        // are appended to sb after their "- " labels.
                        sb.append(stampaNote(((Asporto) stampa.getTavolo()).getIndirizzo()));
                    }
                    // Rider, payment and change lines appear only for home delivery. The rider
                    // line needs a non-empty name, and the change line needs a positive amount.
                    if (((Asporto) stampa.getTavolo()).getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()) {
                        if (!((Asporto) stampa.getTavolo()).getDescRider().isEmpty()) {
                            sb.append("<cmd>").append("=").append("\"/(- ").append(getString(R.string.rider)).append(")</cmd>");
                            sb.append("<cmd>").append("=").append("\"/(  ").append(((Asporto) stampa.getTavolo()).getDescRider()).append(")</cmd>");
                        }

                        sb.append("<cmd>").append("=").append("\"/(- ").append(getString(R.string.payment)).append(")</cmd>");
                        sb.append("<cmd>").append("=").append("\"/(  ").append(((Asporto) stampa.getTavolo()).getTipoPagamentoPrint(mContext)).append(")</cmd>");

                        if (((Asporto) stampa.getTavolo()).getRestoCosegnato() > 0.) {
                            sb.append("<cmd>").append("=").append("\"/(- ").append(getString(R.string.restoConsegnato)).append(")</cmd>");
                            sb.append("<cmd>").append("=").append("\"/(  ").append(Utils.decimalFormat(((Asporto) stampa.getTavolo()).getRestoCosegnato())).append(")</cmd>");
                        }
                    }
                    if(!((Asporto) stampa.getTavolo()).getNote().isEmpty()){
                        sb.append("<cmd>").append("=").append("\"/(- Note)</cmd>");
                        sb.append(stampaNote(((Asporto) stampa.getTavolo()).getNote()));
                    }
                } else if (stampa.getTavolo().getId() == -100) {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(getString(R.string.prPrintDelivery)).append(stampa.getTavolo().getDescrizionePrint()).append(")</cmd>");
                } else {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(getString(R.string.table)).append(" : ").append(stampa.getTavolo().getDescrizionePrint()).append(")</cmd>");

                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(getString(R.string.sala)).append(" : ").append(stampa.getSala().getDescrizione()).append(")</cmd>");

                    if (stampa.getTavolo().getnConto() > 1) {
                        sb.append("<cmd>").append("=").append("\"/(")
                                .append(getString(R.string.cc)).append(" : ").append(stampa.getTavolo().getDescrizioneConto()).append(")</cmd>");
                    }
                }
                sb.append("<cmd>").append("=").append("\"/(").append("------------------------------------------------").append(")</cmd>");
            }

            // Without room and table, the description of bill stampa.getnConto() prints instead,
            // cut to 30 characters.
            if (stampa.getSala() == null && stampa.getTavolo() == null) {
                sb.append("<cmd>").append("=").append("\"/(")
                        .append(getString(R.string.p_03)).append(Utils.substring(dbHandler.getContoById(stampa.getnConto()).getDescrizione(), 30)).append(")</cmd>");
            }

            sb.append("<cmd>").append("=").append("\"/(")
                    .append("Operatore").append(" : ").append(Utils.substring(stampa.getOperatore().getNominativo(), 30)).append(")</cmd>");

            sb.append("<cmd>").append("=").append("\"/(").append("------------------------------------------------").append(")</cmd>");

            // totale becomes the printed TOTAL. stotale is the base for automatic service and also
            // includes products for which getEscludiByProductId(id, 1) is true. coperto and
            // numeroCoperti collect the cover charge, and servizio the explicit SRV rows.
            Iterator<? extends TreeNode> treeNodeIterator = stampa.getVenbanRows().toTreeList().iterator();
            double coperto = 0d;
            double totale = 0d;
            double servizio = 0d;
            double stotale = 0d;
            int numeroCoperti = 0;
            while (treeNodeIterator.hasNext()) {
                TreeNode n = treeNodeIterator.next();
                RigaVenditaAbstract rv = (RigaVenditaAbstract) n.getValue();

                // PVP and C rows are ignored completely and add to no total.
                if (rv.getTipo().equalsIgnoreCase("PVP") || rv.getTipo().equalsIgnoreCase("C")) continue;

                long idProduct = MobiposController.getIdProductByRowOnList(n);
                // excluded products still count toward the service base
                if (dbHandler.getEscludiByProductId(idProduct, 1)) {
                    stotale += rv.getTotale();
                    continue;
                }

                // O rows are cover charges: their quantity counts covers and their total goes to
                // coperto. SRV rows go to servizio. Neither prints here, but, like rows
                // printRowPreconto rejects, they still reach the lines that add to totale and
                // stotale.
                if (rv.getTipo().equalsIgnoreCase("O")) {
                    numeroCoperti += (int) rv.getQty();
                    coperto += rv.getTotale();
                } else if (rv.getTipo().equalsIgnoreCase("SRV")) {
                    servizio += rv.getTotale();
                } else if (printRowPreconto(rv)) {
                    // Discount rows print description and total. Other rows print a "qty x price"
                    // line when the quantity is not 1, then qty × prezzo undiscounted and rounded
                    // to 2 decimals. A SCONTO line with (prezzo − prezzoScontato) × qty follows; 2
                    // units at 5.00 sold at 4.00 print 10.00 and then -2.00.
                    if (rv.getTipo().equalsIgnoreCase("SC") || rv.getTipo().equalsIgnoreCase("SCC") || rv.getTipo().equalsIgnoreCase("SCF")) {
                        sb.append("<cmd>").append("=").append("\"/(")
                                .append(String.format("%-35s", rv.getDescrizioneProdottoEcr())).append(" ")
                                .append(String.format("%12s", Utils.decimalFormat(rv.getTotale()))).append(")</cmd>");
                    } else {
                        if (rv.getQty() != 1) {
                            sb.append("<cmd>").append("=").append("\"/(")
                                    .append(rv.getQtyToPrint()).append(" x ").append(Utils.decimalFormat(rv.getPrezzo())).append(")</cmd>");
                        }
                        sb.append("<cmd>").append("=").append("\"/(")
                                .append(String.format("%-35s", rv.getDescrizioneProdottoEcr())).append(" ")
                                .append(String.format("%12s", Utils.decimalFormat(Precision.round(rv.getQty() * rv.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP)))).append(")</cmd>");

                        if (rv.getPrezzo() != rv.getPrezzoScontato()) {
                            sb.append("<cmd>").append("=").append("\"/(")
                                    .append(String.format("%-35s", "SCONTO " + Utils.decimalFormat(rv.getSconto()) + " %")).append(" ")
                                    .append(String.format("%12s", "-" + Utils.decimalFormat(Precision.round((Utils.substract(rv.getPrezzo(), rv.getPrezzoScontato())) * rv.getQty(), 2, BigDecimal.ROUND_HALF_UP)))).append(")</cmd>");
                        }
                    }
                }
                totale += rv.getTotale();
                stotale += rv.getTotale();
            }

            // Tips and advances are read only for a completed sale, and both add to the total and
            // to the service base.
            if (stampa.getVenban() != null && stampa.getVenban().getCompleted()) {
                for (VenbanExtraPrint ve : dbHandler.getExtraManceByVenbanId(stampa.getVenban().getId())) {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(String.format("%-35s", mContext.getString(R.string.mancia))).append(" ")
                            .append(String.format("%12s", Utils.decimalFormat(ve.getTotale()))).append(")</cmd>");
                    totale += ve.getTotale();
                    stotale += ve.getTotale();
                }

                for (VenbanExtraPrint ve : dbHandler.getExtraAccontoByVenbanId(stampa.getVenban().getId())) {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(String.format("%-36s", mContext.getString(R.string.acconto)))
                            .append(String.format("%12s", Utils.decimalFormat(ve.getTotale()))).append(")</cmd>");
                    totale += ve.getTotale();
                    stotale += ve.getTotale();
                }
            }

            // The cover block appears when the amount is non-zero or covers were counted. With
            // more than one cover, a "n x average" line comes first: 3 covers costing 7.50 show 3
            // x 2.50, then the 7.50 total.
            if (coperto != 0 || numeroCoperti > 0) {
                if (numeroCoperti > 1) {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(numeroCoperti).append(" x ").append(Utils.decimalFormat(Precision.round(coperto / numeroCoperti, 2, BigDecimal.ROUND_HALF_UP))).append(")")
                            .append("</cmd>");
                }
                sb.append("<cmd>").append("=").append("\"/(")
                        .append(String.format("%-35s", getString(R.string.coperto))).append(" ")
                        .append(String.format("%12s", Utils.decimalFormat(Precision.round(coperto, 2, BigDecimal.ROUND_HALF_UP)))).append(")</cmd>");
            }

            // Automatic service applies only when no SRV amount was found and the room enables it.
            // Then servizio = stotale × percentage / 100, rounded to 2 decimals, and it is added
            // to totale. Example: stotale 80.00 at 10% adds 8.00. Explicit SRV rows are already in
            // totale and are not added again.
            if (servizio == 0 && stampa.getSala() != null && stampa.getSala().isServizioAutomatico()) {
                servizio = Precision.round(stotale * stampa.getSala().getServizioPerc() / 100, 2, BigDecimal.ROUND_HALF_UP);
                totale += servizio;
            }

            if (servizio != 0) {
                sb.append("<cmd>").append("=").append("\"/(")
                        .append(String.format("%-35s", "Tot.Servizio ")).append(" ")
                        .append(String.format("%12s", Utils.decimalFormat(servizio))).append(")</cmd>");
            }

            // Per-person share = totale / number of shares, printed only when pc.getContoRomana()
            // is set and more than one share was requested. For example, 90.00 over 3 prints
            // 30.00.
            if (pc.getContoRomana() && stampa.getNumeroContiRomana() > 1) {
                sb.append("<cmd>").append("=").append("\"/(")
                        .append("Tot. a Persona:").append(Utils.decimalFormat(totale / stampa.getNumeroContiRomana())).append(" Euro)</cmd>");
            }

            sb.append("<cmd>").append("=").append("\"/(").append("------------------------------------------------").append(")</cmd>");

            // TOTAL: label padded to 38 and value in 10, double height.
            sb.append("<cmd>").append("=").append("\"/(")
                    .append(String.format("%-38s", "TOTAL"))
                    .append(String.format("%10s", Utils.decimalFormat(totale))).append(")*2</cmd>");


            sb.append("<cmd>").append("=").append("\"/()</cmd>");
            sb.append("<cmd>").append("=").append("\"/()</cmd>");

            // Footer lines print only when present, not blank and with behaviour 0; a blank line
            // follows whenever an intestazione exists.
            if (intestazione != null) {
                if (intestazione.getPie1() != null && !intestazione.getPie1().getPie().trim().isEmpty() && intestazione.getPie1().getBehaviour() == 0) {
                    sb.append("<cmd>").append("=").append("\"/(").append(Utils.centerString(intestazione.getPie1().getPie(), 48)).append(")</cmd>");
                }
                if (intestazione.getPie2() != null && !intestazione.getPie2().getPie().trim().isEmpty() && intestazione.getPie2().getBehaviour() == 0) {
                    sb.append("<cmd>").append("=").append("\"/(").append(Utils.centerString(intestazione.getPie2().getPie(), 48)).append(")</cmd>");
                }
                if (intestazione.getPie3() != null && !intestazione.getPie3().getPie().trim().isEmpty() && intestazione.getPie3().getBehaviour() == 0) {
                    sb.append("<cmd>").append("=").append("\"/(").append(Utils.centerString(intestazione.getPie3().getPie(), 48)).append(")</cmd>");
                }
                if (intestazione.getPie4() != null && !intestazione.getPie4().getPie().trim().isEmpty() && intestazione.getPie4().getBehaviour() == 0) {
                    sb.append("<cmd>").append("=").append("\"/(").append(Utils.centerString(intestazione.getPie4().getPie(), 48)).append(")</cmd>");
                }
                if (intestazione.getPie5() != null && !intestazione.getPie5().getPie().trim().isEmpty() && intestazione.getPie5().getBehaviour() == 0) {
                    sb.append("<cmd>").append("=").append("\"/(").append(Utils.centerString(intestazione.getPie5().getPie(), 48)).append(")</cmd>");
                }
                sb.append("<cmd>").append("=").append("\"/()</cmd>");
            }

            // Cloud orders of type MENU_DIGITALE with source 20 each print their number, and the
            // order name and notes when present. The name and notes are XML-escaped.
            if (stampa.hasOrdini()) {
                if (stampa.getCloudOrdini()
                        .stream()
                        .anyMatch(ordini -> ordini.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE
                                && ordini.getSource() == 20)) {
                    List<CloudOrdini> menuDigitaleMenagerOrders = stampa.getCloudOrdini()
                            .stream()
                            .filter(ordini -> ordini.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && ordini.getSource() == 20)
                            .collect(Collectors.toList());
                    for(CloudOrdini o : menuDigitaleMenagerOrders){
                        sb.append("<cmd>").append("=").append("\"/(")
                                .append("SELF-ORDER NUMERO").append(" ")
                                .append(o.getNumero()).append(")") .append("</cmd>");
                        if(!StringUtils.isEmpty(o.getNominativoOrdine())) {
                            sb.append("<cmd>").append("=").append("\"/(").append("RIFERIMENTO").append(")").append("</cmd>");
                            sb.append("<cmd>").append("=").append("\"/(").append(StringEscapeUtils.escapeXml10(o.getNominativoOrdine())).append(")").append("</cmd>");
                        }
                        if(!StringUtils.isEmpty(o.getNote())) {
                            sb.append("<cmd>").append("=").append("\"/(").append("NOTE").append(")").append("</cmd>");
                            sb.append("<cmd>").append("=").append("\"/(").append(StringEscapeUtils.escapeXml10(o.getNote())).append(")").append("</cmd>");
                        }
                        sb.append("<cmd>").append("=").append("\"/()</cmd>");
                    }
                }
            }

            // stampa.printTicket(pc) decides whether the sale's ticket number is shown.
            if(stampa.printTicket(pc)){
                sb.append("<cmd>").append("=").append("\"/( ").append(")</cmd>");
                sb.append("<cmd>").append("=").append("\"/(* TICKET NUMERO: ")
                        .append(stampa.getVenban().getNumeroTicket()).append(" *").append(")</cmd>");
                sb.append("<cmd>").append("=").append("\"/( ").append(")</cmd>");
            }

            // Queue numbers use printTallonCode's layout and also need updatePreparazioneCode to
            // return true. When it returns false only this block is skipped; the pre-bill still
            // prints.
            if(stampa.getEliminaCodes() != null && !stampa.getEliminaCodes().isEmpty() && EliminaCodeController.getInstace(mContext).updatePreparazioneCode(stampa.getEliminaCodes())){
                sb.append("<cmd>").append("=").append("\"/( ").append(")</cmd>");
                if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                    for (String rowHeaderEC : pc.getHeaderEliminaCode().split("\\n"))
                        sb.append("<cmd>").append("=").append("\"/(")
                                .append(Utils.centerString(rowHeaderEC, 48)).append(")").append("</cmd>");
                }
                if(stampa.getEliminaCodes().size() == 1 && stampa.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()){
                    sb.append("<cmd>").append("=").append("\"/(").append(Utils.centerString(String.valueOf(stampa.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()), 48)).append(")</cmd>");
                }else{
                    for(EliminaCode eliminaCode : stampa.getEliminaCodes()) {
                        for (PreparazioneCode preparazioneCode : eliminaCode.getPreparazioneCodes()) {
                            sb.append("<cmd>").append("=").append("\"/(")
                                    .append(Utils.substring(preparazioneCode.getDescrizione().trim(), 35)).append(" : ")
                                    .append(preparazioneCode.getNumerazione()).append(")</cmd>");
                        }
                    }
                }
                if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                    sb.append("<cmd>").append("=").append("\"/( ").append(")</cmd>");
                    for (String testoEC : pc.getTestoEliminaCode().split("\\n"))
                        sb.append("<cmd>").append("=").append("\"/(")
                                .append(Utils.centerString(testoEC, 48)).append(")").append("</cmd>");
                }
                sb.append("<cmd>").append("=").append("\"/( ").append(")</cmd>");
            }

            sb.append("<cmd>").append("=").append("\"/(").append("PV-PC-CASSIERE").append(")</cmd>");
            // The reference code uses the id of the pre-bill's operator in place of a cashier id.
            sb.append("<cmd>").append("=").append("\"/(").append(String.format("%4s",ao.getIdPuntoVendita()).replace(' ', '0'))
                            .append("-").append(String.format("%4s",ao.getIdPuntoCassa()).replace(' ', '0')).append("-")
                            .append(String.format("%8s", stampa.getOperatore().getId()).replace(' ', '0')).append(")</cmd>");

            sb.append("<cmd>").append("=").append("o").append("</cmd>");
            sb.append("</").append("Service").append(">");

            return rchProtocol.sendCommandToPrinter(sb.toString());
        }catch (Exception ex){
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("STAMPA PRECONTO RCH EXCEPTION " + ex.getMessage());
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    /**
     * Table summary for one bill. It prints table, room and, when the table has more than one
     * bill, the bill number, then the operator or waiter and the cover count. The rows follow,
     * grouped under day headings, then the total and a piece count. A failure here returns 1 in
     * the fourth field.
     */
    @Override
    public RCHReplyPackedData stampaRescontoTavolo(OperatoreAbstract oa, Tavolo t, Sala s, int conto) {
        try {
            StringBuilder str = new StringBuilder();
            TreeNode<MovimentoRisto> r = dbHandler.getMovimentBy(t.getId(), t.getIdSala(), conto);
            String cop;
            int coperti = dbHandler.getCopertiFromTavoloAndSala(t.getId(), t.getIdSala(), conto, false);
            DateFormat dateFormat = DateController.getInternationalPatternData();

            str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            str.append("<Service>");
            str.append("<cmd>=o</cmd>");
            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(").append(Utils.centerString("RESOCONTO TAVOLO", 48)).append(")*2</cmd>");
            str.append("<cmd>=\"/(").append(Utils.centerString(t.getDescrizionePrint()
                    + " - " + s.getDescrizione() + (t.getConti().size() > 1 ? "  - C : " + conto : ""), 48)).append(")*2</cmd>");
            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            // Labelled Operatore for a Cassiere and Cameriere for any other operator type.
            str.append("<cmd>=\"/(").append((oa instanceof Cassiere) ? "Operatore: " : "Cameriere: ").append(oa.getNominativo()).append(")</cmd>");
            str.append("<cmd>=\"/(").append("Coperti num : ").append(coperti).append(")</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(").append("PRODOTTO                          QTA       EURO").append(")*2</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            double qty, tot = 0, totale = 0;
            Date lastDate = null;
            for (RigaVenditaAbstract rv : r.toValueList()) {
                if (rv.getTipo().equalsIgnoreCase("P") || rv.getTipo().equalsIgnoreCase("ME")) {
                    // P and ME rows open a day heading whenever their insert date, parsed
                    // date-only, differs from the last heading. Rows of a date that comes back
                    // after another date get a second heading.
                    if (lastDate == null || !lastDate.equals(dateFormat.parse(rv.getDataIns()))) {
                        lastDate = dateFormat.parse(rv.getDataIns());
                        str.append("<cmd>=\"/( )</cmd>");
                        str.append("<cmd>=\"/(").append(DateController.getInstance(mContext).getCurrentPatternData().format(lastDate)).append(")*2</cmd>");
                    }
                }
                // C and O rows are skipped after the date check, so they neither print nor count
                // toward total or pieces.
                if (rv.getTipo().equalsIgnoreCase("C") || rv.getTipo().equalsIgnoreCase("O")) {
                    continue;
                }

                // SC and SCF rows print description and total only and add nothing to the piece
                // count. Other rows add their quantity to tot and print description 26, quantity
                // 10 and total 10.
                if (rv.getTipo().equalsIgnoreCase("SC") || rv.getTipo().equalsIgnoreCase("SCF")) {
                    str.append("<cmd>=\"/(").append(String.format("%-35s", Utils.substring(rv.getDescrizioneProdottoEcr(), 35))).append(" ").
                            append(String.format("%12s", Utils.decimalFormat(rv.getTotale()))).append(")</cmd>");
                } else {
                    qty = rv.getQty();
                    tot += qty;
                    str.append("<cmd>=\"/(")
                            .append(String.format("%-26s", Utils.substring(rv.getDescrizioneProdottoEcr(), 26))).append(" ").
                            append(String.format("%10s", rv.getQtyToPrint())).append(" ").
                            append(String.format("%10s", Utils.decimalFormat(rv.getTotale()))).append(")</cmd>");
                }
                totale += rv.getTotale();
            }
            // The piece count uses three decimals, or a whole number when tot has no fraction.
            // "pezzi" becomes "pezzo" whenever the integer part is 1. Example: 4 gives "4 pezzi",
            // 1 gives "1 pezzo", and 1.5 keeps its three-decimal form followed by "pezzo".
            cop = Utils.threeDecimalFormat(tot) + " pezzi";
            if (tot % 1 == 0) cop = ((int) tot) + " pezzi";
            if (((int) tot) == 1) cop = cop.replace("i", "o");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            str.append("<cmd>=\"/(").append("TOTALE ").append(String.format("%41s", Utils.decimalFormat(totale + 0)))
                    .append(")</cmd>");
            str.append("<cmd>=\"/(").append(cop).append(")</cmd>");
            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(").append(DateController.getInstance(mContext).toCurrentPattern(DateController.internTodayDate())).append(")*2</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            str.append("<cmd>=o</cmd>");
            str.append("</Service>");
            return rchProtocol.sendCommandToPrinter(str.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA REPORT SCARTI RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0, 0, 0, 1, 0);
        }
    }

    /**
     * Waste report for a date range. It prints a title with a single date or a DAL/AL range, one
     * body per movement from stampaCorpoScarto, and the reference code. A failure returns 1 in the
     * fourth field.
     */
    @Override
    public RCHReplyPackedData printReportScartiInPeriod(ArrayList<HeaderScarto> scarti, Cassiere c, FilterItemMovimentiScarto filter) {
        try {

            StringBuilder str = new StringBuilder();

            str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            str.append("<Service>");
            str.append("<cmd>=o</cmd>");
            str.append("<cmd>=\"/( )</cmd>");

            // Equal from and to dates, compared ignoring case, give a single-line title; otherwise
            // two double-height lines show the range.
            if (filter.getDal().equalsIgnoreCase(filter.getAl())) {
                str.append("<cmd>=\"/(").append(Utils.centerString("MOVIMENTO DI SCARTO DEL " + DateController.getInstance(mContext).toCurrentPatternData(filter.getDal()), 48)).append(")*2</cmd>");
            } else {
                str.append("<cmd>=\"/(").append(Utils.centerString("MOVIMENTO DI SCARTO", 48)).append(")*2</cmd>");
                str.append("<cmd>=\"/(").append(Utils.centerString("DAL " + DateController.getInstance(mContext).toCurrentPatternData(filter.getDal()) + " AL " + DateController.getInstance(mContext).toCurrentPatternData(filter.getAl()), 48)).append(")*2</cmd>");
            }
            str.append("<cmd>=\"/( )</cmd>");

            // A movement whose body fails to build adds nothing, because stampaCorpoScarto returns
            // an empty string, and the other movements still print.
            for (HeaderScarto scarto : scarti) {
                str.append(stampaCorpoScarto(scarto));
            }
            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            str.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-")
                    .append(String.format("%8s", c.getId()).replace(' ', '0')).append(")</cmd>");
            str.append("<cmd>=o</cmd>");
            str.append("</Service>");

            return rchProtocol.sendCommandToPrinter(str.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA REPORT SCARTI RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0, 0, 0, 1, 0);
        }
    }

    /**
     * Body of one waste movement as commands without the Service wrapper: details, one row per
     * item, and a summary by unit of measure. Shared by the single and the period reports.
     */
    private String stampaCorpoScarto(HeaderScarto scarto) {
        try {
            StringBuilder str = new StringBuilder();
            // The reason line appears only when the movement has a causale.
            if (scarto.getScartoCausale() != null) {
                str.append("<cmd>=\"/(Causale : ").append(scarto.getScartoCausale().getDescrizione()).append(")</cmd>");
            }
            str.append("<cmd>=\"/(Numero Movimento : ").append(scarto.getId()).append(")</cmd>");
            str.append("<cmd>=\"/(Data Movimento : ").append(DateController.getInstance(mContext).toCurrentPattern(scarto.getData())).append(")</cmd>");
            str.append("<cmd>=\"/(Cassiere : ").append(scarto.getNominativoCassiere()).append(")</cmd>");
            str.append("<cmd>=\"/(Punto Vendita : ").append(pv.getDescrizione()).append(")</cmd>");
            str.append("<cmd>=\"/(Punto Cassa : ").append(pc.getDescrizione()).append(")</cmd>");
            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            str.append("<cmd>=\"/(").append(String.format("%-28s", "PRODOTTO")).append(String.format("%-4s", "UM")).append(String.format("%7s", "Q.TA'")).append(String.format("%7s", "TOTAL")).append(")</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            Map<String, ItemResocontoUm> resoconto = new HashMap<>();

            for (ScartoRow row : scarto.getRigheScarto()) {
                // Row: description, prefixed "* " for MR rows, cut to 28; unit padded to 4;
                // quantity rounded to 3 decimals in 7 columns; total rounded to 2 decimals in 9.
                // The point in both numbers is replaced by the device's decimal separator.
                str.append("<cmd>=\"/(").append(String.format("%-28s", Utils.substring((row.getTipo().equalsIgnoreCase("MR") ? "* " : "") + row.getDescrizioneProdotto(), 28))).append(String.format("%-4s", row.getUom())).append(
                        Utils.replaceChar(String.format("%7s", Precision.round(row.getQty(), 3, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator()))
                        .append(Utils.replaceChar(String.format("%9s", Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator())).append(")</cmd>");
                // Rows with the same unit string (exact match) are added together. Quantities 2
                // and 1.5 in "kg" give one kg line of 3.5 with their totals summed.
                if (resoconto.containsKey(row.getUom())) {
                    resoconto.put(row.getUom(), new ItemResocontoUm(resoconto.get(row.getUom()).getQty() + row.getQty(), resoconto.get(row.getUom()).getTotale() + row.getTotale()));
                } else resoconto.put(row.getUom(), new ItemResocontoUm(row.getQty(), row.getTotale()));
            }

            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            str.append("<cmd>=\"/(").append(String.format("%-32s", "UNITA' MISURA")).append(String.format("%7s", "Q.TA'")).append(String.format("%7s", "TOTAL")).append(")</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            // The summary follows HashMap iteration order, not the order of the rows.
            for (Map.Entry<String, ItemResocontoUm> final_resoconto : resoconto.entrySet()) {
                str.append("<cmd>=\"/(").append(String.format("%-32s", final_resoconto.getKey()))
                        .append(Utils.replaceChar(String.format("%9s", Precision.round(final_resoconto.getValue().getQty(), 3, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator()))
                        .append(Utils.replaceChar(String.format("%9s", Precision.round(final_resoconto.getValue().getTotale(), 2, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator()))
                        .append(")</cmd>");
            }
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            str.append("<cmd>=\"/( )</cmd>");

            return str.toString();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Returns an empty string on failure so callers can keep building the rest of their
            // document.
            return "";
        }
    }

    /**
     * Single waste movement: title, body from stampaCorpoScarto and reference code. Unlike the
     * period report, a failure returns -2.
     */
    @Override
    public RCHReplyPackedData printReportScarto(HeaderScarto scarto, Cassiere c) {
        try {
            StringBuilder str = new StringBuilder();
            str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            str.append("<Service>");
            str.append("<cmd>=o</cmd>");
            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(").append(Utils.centerString("MOVIMENTO DI SCARTO", 48)).append(")*2</cmd>");
            str.append("<cmd>=\"/( )</cmd>");
            str.append(stampaCorpoScarto(scarto));
            str.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            str.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-")
                    .append(String.format("%8s", c.getId()).replace(' ', '0')).append(")</cmd>");
            str.append("<cmd>=o</cmd>");
            str.append("</Service>");

            return rchProtocol.sendCommandToPrinter(str.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA REPORT SCARTI RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0, 0, 0, -2, 0);
        }
    }

    /**
     * Sends =C1, =C3, =C10 and =C1 as four separate requests, in this order. Their replies are
     * discarded and an exception is only logged, so callers must read the printer status
     * afterwards, as SendMessage does for CF.
     */
    public void ZReport() {
        try {
            rchProtocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd>=C1</cmd></Service>");
            rchProtocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd>=C3</cmd></Service>");
            rchProtocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd>=C10</cmd></Service>");
            rchProtocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd>=C1</cmd></Service>");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Prints the receipt of each paid electronic payment item whose POS result asks for one; the
     * replies are discarded.
     */
    public void printRicevutaPos(HashMap<String, ElectronicPaymentStructure> ps) {
        for (Map.Entry<String, ElectronicPaymentStructure> m : ps.entrySet()) {
            for (ElectronicPaymentItem i : m.getValue().getElectronicPaymentItems()) {
                if (i.isPayed() && i.getPaymentPosResult().printRicevuta()) {
                    printRicevutaPos(i.getPaymentPosResult());
                }
            }
        }
    }

    /**
     * Sends the POS receipt getCopie() times, each copy as one document. The text is split on
     * three consecutive newlines into blocks, and each block on single newlines, so the separators
     * between blocks are dropped. Each remaining line is centred in 48. Returns the last copy's
     * reply, or a reply built from zeros when the copy count is 0 or less.
     */
    private RCHReplyPackedData printRicevutaPos(PaymentPosResult ppr) {
        StringBuilder str;
        String[] ricevuta = ppr.getRicevuta().split("\\n\\n\\n");
        RCHReplyPackedData r = new RCHReplyPackedData(0, 0, 0, 0, 0);
        for (int j = 0; j < ppr.getCopie(); j++) {
            str = new StringBuilder();
            str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            str.append("<Service>");
            str.append("<cmd>=o</cmd>");
            for (String aRicevuta : ricevuta) {
                String[] temp = aRicevuta.split("\\n");
                for (String s : temp) {
                    str.append("<cmd>=\"/(").append(Utils.centerString(s, 48)).append(")</cmd>");
                }
            }
            str.append("<cmd>=o</cmd>");
            str.append("</Service>");
            r = rchProtocol.sendCommandToPrinter(str.toString());
        }
        return r;
    }

    /**
     * Calls the two-argument form, which does not read its boolean.
     */
    public RCHReplyPackedData stampaRicevutaPos(PaymentPosResult ppr) {
        return stampaRicevutaPos(ppr, false);
    }

    /**
     * The boolean is not used. Failures during printing are logged and answered with -2.
     */
    @Override
    public RCHReplyPackedData stampaRicevutaPos(PaymentPosResult ppr, boolean unused) {
        try {
            return printRicevutaPos(ppr);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA SALDO PUNTI RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0, 0, 0, -2, 0);
        }
    }

    /**
     * Sends a ready-made body exactly as passed, with no XML declaration, Service wrapper or =o
     * commands added, and returns the printer's reply.
     */
    public RCHReplyPackedData sendBody(String body) {
        return rchProtocol.sendCommandToPrinter(body);
    }

    /**
     * Points balance slip. Earned = available + used, then used and available, each formatted by
     * the inherited helpers with the card's profile. Example: 120 available and 30 used print 150
     * earned.
     */
    @Override
    public RCHReplyPackedData stampaSaldoPuntiFidelity(Fidelity fid) {
        try {
            StringBuilder str = new StringBuilder();
            str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd>=o</cmd>" +
                    "<cmd>=\"/( )</cmd>" +
                    "<cmd>=\"/(").append(Utils.centerString(getString(R.string.fid1), 48)).append(")*2</cmd>" +
                    "<cmd>=\"/(").append(breakLine()).append(")</cmd>");
            ProfiloFidelity f = dbHandler.getFidelityProfileById(fid.getIdProfilo(), null);
            str.append("<cmd>=\"/(").append(printValGuadagnatoFid(f, fid.getPuntiDisponibli() + fid.getPuntiUsati())).append(")</cmd>");
            str.append("<cmd>=\"/(").append(printValUtilizzatoFid(f, fid.getPuntiUsati())).append(")</cmd>");
            str.append("<cmd>=\"/(").append(printValDispFid(f, fid.getPuntiDisponibli())).append(")</cmd>");
            str.append("<cmd>=\"/(").append(breakLine())
                    .append(")</cmd>" +
                            "<cmd>=o</cmd></Service>");
            return rchProtocol.sendCommandToPrinter(str.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA SALDO PUNTI RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0, 0, 0, -2, 0);
        }
    }

    /**
     * Returns points lines as commands without the Service wrapper, for insertion into another
     * document. Without a sale only the card's available points print, and the cloud order is
     * ignored. With a sale, available becomes the card balance plus points taken minus points used
     * on it, and used, earned and previous lines are added. Example: balance 100, 20 taken and 5
     * used print used 5, earned 20, previous 100 and available 115.
     */
    public String stampaSituazionePunti(Venban ven, CloudOrdini c, Fidelity fid) {
        StringBuilder body = new StringBuilder();

        body.append("<cmd>=\"/( )</cmd>");
        body.append("<cmd>=\"/(").append(getString(R.string.fid1)).append(")</cmd>");
        body.append("<cmd>=\"/(FIDELITY CARD : ").append(fid.getNumCard()).append(")</cmd>");

        int resto = fid.getPuntiDisponibli();

        ProfiloFidelity f = dbHandler.getFidelityProfileById(fid.getIdProfilo(), null);

        if (ven != null) {
            int tot_utilizzato = ven.getVenbanFidelity().getPuntiUsati();
            int tot_disponibile = ven.getVenbanFidelity().getPuntiPresi() - ven.getVenbanFidelity().getPuntiUsati();
            resto += tot_disponibile;
            if (c != null) {
                // A cloud order's used points add to the used line only; the available figure is
                // unaffected.
                tot_utilizzato = tot_utilizzato + c.getPuntiUsati();
            }
            body.append("<cmd>=\"/(").append(printValUtilizzatoFid(f, tot_utilizzato)).append(")</cmd>");
            body.append("<cmd>=\"/(").append(printValGuadagnatoFid(f, ven.getVenbanFidelity().getPuntiPresi())).append(")</cmd>");
            body.append("<cmd>=\"/(").append(printValPrecedenteFid(f, fid.getPuntiDisponibli())).append(")</cmd>");
        }

        body.append("<cmd>=\"/(").append(printValDispFid(f, resto)).append(")</cmd>");
        body.append("<cmd>=\"/( )</cmd>");

        return body.toString();
    }

    /**
     * Returns the idle status as read by the protocol client.
     */
    public RchHidleStatus NoWorkingPeriod() {
        return rchProtocol.getStatoInattivo();
    }

    /**
     * Returns the printer's status reply. SendMessage also reads it after a CF closure with value
     * 1.
     */
    public RCHReplyPackedData GetRCHStatus() {
        return rchProtocol.getStatus();
    }

    public String GetMatricola() {
        return rchProtocol.getMatricola();
    }

    public int GetZReport() {
        return rchProtocol.getZReport();
    }

    /**
     * The number of the last document printed.
     */
    public int getNumeroOperazione() {
        return rchProtocol.getNumero();
    }

    /**
     * The closure of the cash register functions, run by the operator: 1 prints the Z report, any other value the
     * daily report (X), as the CF command of SendMessage.
     */
    public RCHReplyPackedData sendClousure(Cassiere cassiere, int valoreComando) {
        // The closure request is logged together with the cashier before it is sent.
        MainLogger.getInstance(mContext).writeLog(cassiere, "RCH - CHIUSURA " + valoreComando);
        return SendMessage("CF", String.valueOf(valoreComando), null);
    }

    /**
     * Cash register commands: APC opens the drawer (=C86); FND, VRS and PRL print the cash
     * movement (amount lineOne, description lineTwo); CF runs the fiscal closure (ZReport) with
     * lineOne "1" and the daily report (X: key =C2, then =C10) otherwise; ANL cancels the
     * document in progress (=k); MSG shows the two lines on the display. Any other command is
     * refused with error code -1.
     */
    public RCHReplyPackedData SendMessage(String command, String lineOne, String lineTwo) {
        MainLogger.getInstance(mContext).writeLog("RCH - COMANDO " + command + " " + lineOne + " " + lineTwo);
        // The command is upper-cased first, so "apc" and "APC" behave the same; a null command
        // throws NullPointerException.
        switch (command.toUpperCase()) {
            case "APC":
                return rchProtocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Service><cmd>=C86</cmd></Service>");
            case "FND":
            case "VRS":
            case "PRL": {
                double amount;
                try {
                    // The sign of the amount is dropped, so "-50" prints 50. Text that is not a
                    // number gives a -1 reply and nothing is printed.
                    amount = Math.abs(Double.parseDouble(lineOne));
                } catch (NumberFormatException e) {
                    return new RCHReplyPackedData(0, 0, 0, -1, 0);
                }
                StringBuilder str = new StringBuilder();
                str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Service><cmd>=o</cmd>");
                // The title depends on the command: PRL prints PRELIEVO, VRS prints VERSAMENTO and
                // FND prints FONDO CASSA, centred and double height. The description line appears
                // only when lineTwo is not empty; both it and the total line are XML-escaped.
                str.append("<cmd>=\"/(").append(Utils.centerString(command.equalsIgnoreCase("PRL") ? "PRELIEVO" : command.equalsIgnoreCase("VRS") ? "VERSAMENTO" : "FONDO CASSA", dimensionChar())).append(")*2</cmd>");
                if (lineTwo != null && !lineTwo.isEmpty())
                    str.append("<cmd>=\"/(").append(escape(lineTwo)).append(")</cmd>");
                str.append("<cmd>=\"/(").append(escape(String.format(formatRow2(12), getString(R.string.total), Utils.decimalFormat(amount)))).append(")</cmd>");
                str.append("<cmd>=o</cmd></Service>");
                return rchProtocol.sendCommandToPrinter(str.toString());
            }
            case "CF":
                // Only the exact string "1" runs ZReport, after which the current status is
                // returned, or a -1 reply when the status read gives null. Any other lineOne,
                // including null, sends the four-command request in a single call.
                if ("1".equals(lineOne)) {
                    ZReport();
                    RCHReplyPackedData status = rchProtocol.getStatus();
                    return status != null ? status : new RCHReplyPackedData(0, 0, 0, -1, 0);
                }
                return rchProtocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<Service><cmd>=C1</cmd><cmd>=C2</cmd><cmd>=C10</cmd><cmd>=C1</cmd></Service>");
            case "ANL":
                // Cancels without reading either line; no sale is needed.
                return voidFiscalDocument(null);
            case "MSG":
                // Null lines become empty strings before reaching the display commands.
                return writeOnDisplay(new ItemMonitorFiscale(modelPrinter, StringUtils.defaultString(lineOne), StringUtils.defaultString(lineTwo)));
            default:
                return new RCHReplyPackedData(0, 0, 0, -1, 0);
        }
    }

    /**
     * The lines of a note as free-text commands, without the Service wrapper.
     */
    public String stampaNote(String note) {
        // Each newline-separated line is trimmed and wrapped at word boundaries to
        // dimensionChar(). Every piece is indented by two spaces and XML-escaped.
        StringBuilder sb = new StringBuilder();
        for (String riga : note.split("\n"))
            for (String part : Utils.splitRowBySizeAndWord(riga.trim(), dimensionChar()))
                sb.append("<cmd>=\"/(  ").append(escape(part)).append(")</cmd>");
        return sb.toString();
    }

    /**
     * The take-away data of a receipt as free-text commands, without the Service wrapper.
     */
    public static String stampaAsportoTavolo(Context context, Asporto asporto, Cliente cliente) {
        // Unlike stampaNote, address and note lines are only split on newlines, not wrapped. Every
        // text value is XML-escaped, and slashes in the delivery date become dashes. Home delivery
        // adds rider (when set), payment and positive change.
        StringBuilder sb = new StringBuilder();
        sb.append("<cmd>=\"/( )</cmd>");
        sb.append("<cmd>=\"/(").append(escape(context.getString(R.string.takeAway1).toUpperCase() + " NUM #" + asporto.getNumero())).append(")</cmd>");
        sb.append("<cmd>=\"/(- ").append(escape(context.getString(R.string.customerUpper))).append(")</cmd>");
        sb.append("<cmd>=\"/(  ").append(escape(asporto.getDescrizionePrint())).append(")</cmd>");
        sb.append("<cmd>=\"/(- ").append(escape(context.getString(R.string.typeConsegnaUpper))).append(")</cmd>");
        sb.append("<cmd>=\"/(  ").append(escape(asporto.getTipoDesc(context))).append(")</cmd>");
        sb.append("<cmd>=\"/(- ").append(escape(context.getString(R.string.prDataDelivery))).append(")</cmd>");
        sb.append("<cmd>=\"/(  ").append(escape(asporto.getDataOraConsegnaCurrent(context).replace("/", "-"))).append(")</cmd>");
        if (cliente != null && !StringUtils.isEmpty(cliente.getPhone())) {
            sb.append("<cmd>=\"/(- ").append(escape(context.getString(R.string.phone))).append(")</cmd>");
            sb.append("<cmd>=\"/(  ").append(escape(cliente.getPhone())).append(")</cmd>");
        }
        if (!StringUtils.isEmpty(asporto.getIndirizzo())) {
            sb.append("<cmd>=\"/(- ").append(escape(context.getString(R.string.adress))).append(")</cmd>");
            for (String riga : asporto.getIndirizzo().split("\n"))
                sb.append("<cmd>=\"/(  ").append(escape(riga)).append(")</cmd>");
        }
        if (asporto.getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()) {
            if (!StringUtils.isEmpty(asporto.getDescRider())) {
                sb.append("<cmd>=\"/(- ").append(escape(context.getString(R.string.rider))).append(")</cmd>");
                sb.append("<cmd>=\"/(  ").append(escape(asporto.getDescRider())).append(")</cmd>");
            }
            sb.append("<cmd>=\"/(- ").append(escape(context.getString(R.string.payment))).append(")</cmd>");
            sb.append("<cmd>=\"/(  ").append(escape(asporto.getTipoPagamentoPrint(context))).append(")</cmd>");
            if (asporto.getRestoCosegnato() > 0) {
                sb.append("<cmd>=\"/(- ").append(escape(context.getString(R.string.restoConsegnato))).append(")</cmd>");
                sb.append("<cmd>=\"/(  ").append(Utils.decimalFormat(asporto.getRestoCosegnato())).append(")</cmd>");
            }
        }
        if (!StringUtils.isEmpty(asporto.getNote())) {
            sb.append("<cmd>=\"/(- Note)</cmd>");
            for (String riga : asporto.getNote().split("\n"))
                sb.append("<cmd>=\"/(  ").append(escape(riga)).append(")</cmd>");
        }
        sb.append("<cmd>=\"/( )</cmd>");
        return sb.toString();
    }

    /**
     * Calls the two-argument form with false.
     */
    public RCHReplyPackedData stampaTallonsPayedCard(PayedCardBasic card) {
        return toRch(stampaTallonsPayedCard(card, false));
    }

    // The documents below have no RCH layout: the thermal renderer lays them out and RchWriter
    // prints them as free-text lines.

    @Override
    public RCHReplyPackedData stampaTallonsPayedCard(PayedCardBasic card, boolean dup) {
        try {
            // The renderer is called with true whatever dup holds; any exception gives the -2
            // reply.
            return toRch(termic.stampaTallonsPayedCard(card, true));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new RCHReplyPackedData(0, 0, 0, -2, 0);
        }
    }

    /**
     * Laid out by the thermal renderer and sent through RchWriter; the reply is converted by
     * toRch. These one-line delegations have no try block, so an exception thrown by the renderer
     * is not caught here.
     */
    @Override
    public RCHReplyPackedData printChiusuraPos(ArrayList<ChiusuraPOSResult> results) {
        return toRch(termic.printChiusuraPos(results));
    }

    /**
     * Denomination list passed unchanged to the thermal layout.
     */
    @Override
    public RCHReplyPackedData stampaDifferenceFondoCassetto(ArrayList<ItemDenominationStampa> denominations) {
        return toRch(termic.stampaDifferenceFondoCassetto(denominations));
    }

    /**
     * Document and row argument passed unchanged to the thermal layout.
     */
    @Override
    public RCHReplyPackedData stampaDocumento(HeaderDocumento documento, int row) {
        return toRch(termic.stampaDocumento(documento, row));
    }

    /**
     * Message, cashier and amount passed unchanged to the thermal layout.
     */
    @Override
    public RCHReplyPackedData stampaErrorePos(String msg, Cassiere cassiere, double amount) {
        return toRch(termic.stampaErrorePos(msg, cassiere, amount));
    }

    /**
     * All three drawer lists, the date flag and the real float are passed unchanged to the thermal
     * layout.
     */
    @Override
    public RCHReplyPackedData stampaInventarioDrawer(Cassiere cas, ArrayList<ItemDenominationStampa> draw1, ArrayList<ItemDenominationStampa> draw2,
                                                     ArrayList<ItemDenominationStampa> draw3, boolean includeDate, double realFondo) {
        return toRch(termic.stampaInventarioDrawer(cas, draw1, draw2, draw3, includeDate, realFondo));
    }

    /**
     * Sales list and current cashier passed unchanged to the thermal layout.
     */
    @Override
    public RCHReplyPackedData stampaListVenban(ArrayList<Venban> list, Cassiere curr) {
        return toRch(termic.stampaListVenban(list, curr));
    }

    /**
     * Amount, drawer number and operation type passed unchanged to the thermal layout.
     */
    @Override
    public RCHReplyPackedData stampaOperationDrawer(double importo, int lastDrawerEnabled, TypeOperationStampaDrawer type) {
        return toRch(termic.stampaOperationDrawer(importo, lastDrawerEnabled, type));
    }

    /**
     * Operator, filter and report data passed unchanged to the thermal layout.
     */
    @Override
    public RCHReplyPackedData stampaRapportoFinanziario(Cassiere operatore, FilterRapportoFinanziario filter, ItemCompleteRapportoFinanziario rapporto) {
        return toRch(termic.stampaRapportoFinanziario(operatore, filter, rapporto));
    }

    /**
     * Both cards and the operator passed unchanged to the thermal layout.
     */
    @Override
    public RCHReplyPackedData stampaTraferimentoCard(PayedCardBasic cardOrigine, PayedCardBasic cardDest, Cassiere operatore) {
        return toRch(termic.stampaTraferimentoCard(cardOrigine, cardDest, operatore));
    }

    /**
     * Cancels the document being printed (key =k).
     */
    @Override
    public RCHReplyPackedData voidFiscalDocument(Venban venban) {
        // The sale is not read, which is why SendMessage's ANL branch can pass null.
        return rchProtocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Service><cmd>=k</cmd></Service>");
    }

    /**
     * The reply of a document laid out by the thermal renderer: its code goes in the error field.
     */
    private static RCHReplyPackedData toRch(ReplyPacketData reply) {
        // A reply that is already an RCHReplyPackedData passes through. Otherwise its status goes
        // into the fourth field, and a null reply becomes -2.
        if (reply instanceof RCHReplyPackedData)
            return (RCHReplyPackedData) reply;
        return new RCHReplyPackedData(0, 0, 0, reply != null ? reply.getStatus() : -2, 0);
    }

    /**
     * Null becomes an empty string. XML 1.0 escaping keeps characters such as & and < from
     * breaking the <cmd> element the text is placed in.
     */
    private static String escape(String text) {
        return StringEscapeUtils.escapeXml10(text == null ? "" : text);
    }

    /**
     * Collects the lines written by the thermal renderer and prints them as free-text commands of
     * one document at each cut of the paper; a refused document fails the print with an
     * IOException.
     */
    static class RchWriter implements IWriteTermic {
        private final RCHProtocol protocol;
        private final int numChar;
        /**
         * Commands of the document being built. The buffer is emptied on connection, after each
         * send in cutPaper, and on disableConnection.
         */
        private final StringBuilder lines = new StringBuilder();
        /**
         * Alignment used by writeText without parameters, and as the fallback when parameters
         * carry none; starts at START.
         */
        private WritePrinterParams.Alignment alignment = WritePrinterParams.Alignment.START;

        RchWriter(RCHProtocol protocol, int numChar) {
            this.protocol = protocol;
            this.numChar = numChar;
        }

        private void line(String text, boolean big, WritePrinterParams.Alignment align) {
            // Cuts the text to numChar, then for CENTER or END trims it and centres or
            // right-aligns it in numChar. An empty result is sent as one space, other text is
            // XML-escaped, and big adds the )*2 double-height suffix. With numChar 48, "  Total  "
            // centred becomes "Total" padded on both sides to 48.
            String line = Utils.substring(text == null ? "" : text, numChar);
            if (align == WritePrinterParams.Alignment.CENTER)
                line = Utils.centerString(line.trim(), numChar);
            else if (align == WritePrinterParams.Alignment.END)
                line = Utils.rightString(line.trim(), numChar);
            lines.append("<cmd>=\"/(").append(line.isEmpty() ? " " : escape(line)).append(big ? ")*2</cmd>" : ")</cmd>");
        }

        @Override
        public boolean connection() {
            // Only resets the buffer: nothing is sent to the printer and true is returned.
            lines.setLength(0);
            return true;
        }

        @Override
        public void writeText(String testo) {
            // The split limit of -1 keeps trailing empty parts, so "a\n" prints "a" and a blank
            // line, and null prints one blank line.
            for (String l : (testo == null ? "" : testo).split("\n", -1))
                line(l, false, alignment);
        }

        @Override
        public void writeText(String text, WritePrinterParams params) {
            // Double height and alignment come from the parameters, falling back to the current
            // alignment when none is given.
            for (String l : (text == null ? "" : text).split("\n", -1))
                line(l, params.isDoubleHeight(), params.getAlignment() != null ? params.getAlignment() : alignment);
        }

        @Override
        public void writeTextMultiline(String testo, WritePrinterParams param) {
            // The text is trimmed and wrapped at word boundaries to numChar before each piece is
            // written.
            for (String l : Utils.splitRowBySizeAndWord(testo == null ? "" : testo.trim(), numChar))
                line(l, param.isDoubleHeight(), param.getAlignment() != null ? param.getAlignment() : alignment);
        }

        /**
         * Images, icons and the drawer produce no output on this writer.
         */
        @Override
        public void stampaImage(byte[] bytes) {
        }

        @Override
        public void printImage(Bitmap bitmap) {
        }

        @Override
        public void printIcon(int icon) {
        }

        @Override
        public void stampaQr(String data) {
            // QR data prints as centred text.
            line(data, false, WritePrinterParams.Alignment.CENTER);
        }

        @Override
        public void stampaBarcode(String barcode, int format) {
            // The barcode content prints as centred text; the format argument is not read.
            line(barcode, false, WritePrinterParams.Alignment.CENTER);
        }

        @Override
        public void newLine(int n) {
            // A count of 0 or less adds nothing.
            for (int i = 0; i < n; i++)
                newLine();
        }

        @Override
        public void newLine() {
            // A blank line, which line() sends as a single-space command.
            line("", false, WritePrinterParams.Alignment.START);
        }

        @Override
        public void setAllignament(WritePrinterParams.Alignment alignment) {
            // Affects later writes that do not carry their own alignment.
            this.alignment = alignment;
        }

        @Override
        public void writeDividerLine() {
            // numChar dashes, for example 48 with the usual width.
            line(StringUtils.repeat('-', numChar), false, WritePrinterParams.Alignment.START);
        }

        @Override
        public void cutPaper() throws IOException {
            // With nothing buffered nothing is sent, so consecutive cuts do not produce empty
            // documents.
            if (lines.length() == 0)
                return;
            RCHReplyPackedData reply = protocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Service><cmd>=o</cmd>"
                    + lines + "<cmd>=o</cmd></Service>");
            // Cleared before the reply is checked, so a refused document is not sent again with
            // the next one.
            lines.setLength(0);
            // A null reply or a non-zero printer error raises IOException with the reply's error
            // code in its message.
            if (reply == null || reply.getPrinterError() != 0)
                throw new IOException("RCH " + (reply != null ? reply.getErrorCode() : "null"));
        }

        @Override
        public void cutPaper(boolean song) throws IOException {
            // The flag is not read.
            cutPaper();
        }

        @Override
        public void openDrawer() {
        }

        @Override
        public void disableConnection() {
            // Drops any lines that cutPaper has not yet sent.
            lines.setLength(0);
        }
    }
}
