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

public class RCHPrinter extends AbstractPrinter {

    private static RCHPrinter RchPrinterInstance;

    private final RCHProtocol rchProtocol;

    /**
     * One shared instance is kept and reused while the IP is unchanged, ignoring case; a different
     * IP replaces it and its protocol.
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
        rchProtocol = new RCHProtocol(modelPrinter.getIp(), MainLogger.getInstance(mContext));
    }

    public String getIp(){
        return modelPrinter.getIp();
    }

    @Override
    public RCHReplyPackedData writeOnDisplay(ItemMonitorFiscale imf) {
        StringBuilder str = new StringBuilder();
        str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        str.append("<Service>");
        // Both display lines are sent in one Service request, first =D1 and then =D2, with the
        // text placed inside the parentheses.
        str.append("<cmd>=D1/(").append(imf.getLineOne()).append(")</cmd>");
        str.append("<cmd>=D2/(").append(imf.getLineTwo()).append(")</cmd>");
        str.append("</Service>");
        return rchProtocol.sendCommandToPrinter(str.toString());
    }

    @Override
    public RCHReplyPackedData stampaDistintaCassa(Cassiere cas, ArrayList<TagliView> tagli, JSONArray versamenti, double totcon, double totcar, double totass, double credito, double prelievi, double versamenticassa, double fondocassa) {
        try {

            StringBuilder doc = new StringBuilder();
            doc.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            doc.append("<Service>");
            // The document opens and closes with =o, so the whole summary is framed by the same
            // command.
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
            for(TagliView taglio : tagli){
                // Denominations with zero pieces are skipped, so only the cash actually counted
                // appears.
                if(taglio.getPezzi() > 0)
                    doc.append("<cmd>=\"/(").append(String.format("%-35s", (taglio.getPezzi() + " x " + taglio.getStrPrint() + " EURO"))).append(String.format("%12s", (Utils.decimalFormat(taglio.getTotale())))).append(")</cmd>");
            }

            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");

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

            double versato = 0;

            // Each entry must have "descrizione" and "valore"; a missing key throws, and the catch
            // returns the -2 reply instead of printing anything.
            for(int i = 0; i < versamenti.length(); i ++){
                JSONObject obj = versamenti.getJSONObject(i);
                doc.append("<cmd>=\"/(").append(String.format("%-35s", obj.getString("descrizione"))).append(String.format("%12s", (Utils.decimalFormat(obj.getDouble("valore"))))).append(")</cmd>");
                versato += obj.getDouble("valore");
            }

            // The separator is emitted only when at least one of the three following rows will
            // print, so no empty block appears.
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

            if(prelievi > 0){
                // Withdrawals are passed in as a positive amount and negated only for printing, so
                // they show with a minus sign.
                doc.append("<cmd>=\"/(").append(String.format("%-35s", "PRELIEVI")).append(String.format("%12s", (Utils.decimalFormat(-prelievi)))).append(")</cmd>");
            }

            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");

            // The total adds the four tenders and the summed deposits; FONDO CASSA, VERSAMENTI and
            // PRELIEVI are printed above but left out of it. Example: cash 100, cards 50 and one
            // deposit of 20 give 170.
            doc.append("<cmd>=\"/(").append(String.format("%-35s", "TOTAL IN CASSA")).append(String.format("%12s", (Utils.decimalFormat(totcon + totcar + totass + credito + versato)))).append(")</cmd>");

            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(").append(String.format("%47s", "FIRMA")).append(")</cmd>");
            doc.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            // Each id is left-padded with zeros to a fixed width, so store 7, till 12 and cashier
            // 345 print as 0007-0012-00000345.
            doc.append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cas.getId()).replace(' ', '0')).append(")</cmd>");
            doc.append("<cmd>=o</cmd>");
            doc.append("</Service>");

            // The full XML is logged before sending, so the exact request can be seen even when
            // the send fails.
            DebugLogger.getInstance().write("INVIATO", doc.toString());

            return rchProtocol.sendCommandToPrinter(doc.toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new RCHReplyPackedData(0,0,0,-2,0);
        }
    }

    @Override
    public RCHReplyPackedData printMovimentoMagazzino(HeaderMovMag headerMovMag, Cassiere cas) {
        try {

            StringBuilder doc = new StringBuilder();
            doc.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            doc.append("<Service>");
            doc.append("<cmd>=o</cmd>");
            // The ")*2" suffix differs from the other text rows; the title and both column header
            // layouts carry it, while plain body rows do not.
            doc.append("<cmd>=\"/(").append(Utils.centerString("Movimento Magazzino", 48)).append(")*2</cmd>");
            doc.append("<cmd>=\"/( )</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/(Movimento registrato : ").append(DateController.getInstance(mContext).toCurrentPatternData(headerMovMag.getDataIns())).append(")</cmd>");

            if (!headerMovMag.getDataDocumento().isEmpty()) {
                doc.append("<cmd>=\"/(Movimento del : ").append(DateController.getInstance(mContext).toCurrentPatternData(headerMovMag.getDataDocumento())).append(")</cmd>");
            }

            if (!headerMovMag.getSerieDocumento().isEmpty() && headerMovMag.getNumeroDocumento() > 0) {
                doc.append("<cmd>=\"/(Serie/Numero : ").append(headerMovMag.getSerieDocumento()).append("/").append(headerMovMag.getNumeroDocumento()).append(")</cmd>");
            }

            if (headerMovMag.getTipoDocumento() > 0) {
                // The document type is used directly as an index into the string array, so it has
                // to be below the array's length; 0 is treated as none.
                doc.append("<cmd>=\"/(Tipo documento : ").append(mContext.getResources().getStringArray(R.array.tipoDocumentoMagazzino)[headerMovMag.getTipoDocumento()]).append(")</cmd>");
            }

            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            if(headerMovMag.getNote() != null && !headerMovMag.getNote().isEmpty()) {
                doc.append("<cmd>=\"/(").append(Utils.centerString("Note documento", 48)).append(")</cmd>");

                // The note is trimmed, split on line breaks, and any leftover carriage returns
                // become spaces so they are not sent to the printer.
                String[] notes = headerMovMag.getNote().trim().split("\n");

                for (String s : notes) {
                    // Each note line is cut into 48-character pieces because the printer rows are
                    // 48 characters wide.
                    Iterable<String> noteDiv = Splitter.fixedLength(48).split(s.replace("\r", " "));
                    for (String n : noteDiv)
                        doc.append("<cmd>=\"/(").append(n).append(")</cmd>");
                }

                doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            }

            // Each value is cut so that its label plus the value fit in 48 characters, e.g.
            // "Operatore : " is 12 characters, leaving 36.
            doc.append("<cmd>=\"/(Operatore : ").append(Utils.substring(headerMovMag.getEuser(), 36)).append(")</cmd>");
            doc.append("<cmd>=\"/(Causale : ").append(Utils.substring(headerMovMag.getCausaleMagazzino().getDescrizione(), 38)).append(")</cmd>");
            doc.append("<cmd>=\"/(Punto Vendita : ").append(Utils.substring(pv.getDescrizione(), 32)).append(")</cmd>");
            doc.append("<cmd>=\"/(Punto Cassa : ").append(Utils.substring(pc.getDescrizione(), 34)).append(")</cmd>");
            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            // With prices each product takes two rows (code, description, UM, then quantity, unit
            // price and total); without prices one row holds code, description, UM and quantity.
            if (headerMovMag.isHaveProductMoney()) {
                doc.append("<cmd>=\"/(Codice          Descrizione                   UM)*2</cmd>");
                doc.append("<cmd>=\"/(       Qta        Prz.Unitario            Total )*2</cmd>");
            } else {
                doc.append("<cmd>=\"/(Codice      Descrizione              UM      Qta)*2</cmd>");
            }

            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            for (MovMagProdotto prodotto : headerMovMag.getProdotti()) {
                if (headerMovMag.isHaveProductMoney()) {
                    // Widths 15 + 1 + 26 + 1 + 5 fill exactly 48 characters; each field is cut
                    // before padding so a long value cannot shift the columns.
                    doc.append("<cmd>=\"/(").append(String.format("%-15s", (Utils.substring(prodotto.getCodice(), 15)))).append(" ").append(String.format("%-26s", (Utils.substring(prodotto.getDescrizione(), 26)))).append(" ").append(String.format("%5s", (Utils.substring(prodotto.getUom(), 5)))).append(")</cmd>");
                    // Widths 10 + 1 + 19 + 1 + 17 also add up to 48; the quantity keeps three
                    // decimals and the amounts keep two.
                    doc.append("<cmd>=\"/(").append(String.format("%10s", (Utils.threeDecimalFormat(prodotto.getQty())))).append(" ").append(String.format("%19s", (Utils.decimalFormat(prodotto.getPrice())))).append(" ").append(String.format("%17s", (Utils.decimalFormat(prodotto.getTotale())))).append(")</cmd>");
                } else {
                    // Widths 11 + 1 + 23 + 1 + 3 + 1 + 8 make the 48-character single-row layout.
                    doc.append("<cmd>=\"/(").append(String.format("%-11s", (Utils.substring(prodotto.getCodice(), 11)))).append(" ").append(String.format("%-23s", (Utils.substring(prodotto.getDescrizione(), 23)))).append(" ").append(String.format("%3s", (Utils.substring(prodotto.getUom(), 3)))).append(" ").append(String.format("%8s", (Utils.threeDecimalFormat(prodotto.getQty())))).append(")</cmd>");
                }
            }

            doc.append("<cmd>=\"/( )</cmd>");

            doc.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            doc.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            // Same zero-padded PV-PC-CASSIERE line as the cash summary, but the store and till ids
            // come from pv and pc rather than ao.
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

}
