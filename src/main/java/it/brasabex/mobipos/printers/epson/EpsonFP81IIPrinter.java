package it.brasabex.mobipos.printers.epson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.epson.EpsonCommand;
import it.brasabex.library.printerlibrary.epson.EpsonFP81IIProtocol;
import it.brasabex.library.printerlibrary.epson.EpsonFP81IIReplyPacketData;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Epson FP-81 II RT fiscal printer, driven through EpsonFP81IIProtocol (fpmate XML over HTTP).
 * The fiscal receipt itself is built by StampaScontrinoEpsonFP81II and sent with sendBody; the
 * cash register commands go through SendMessage. The non-fiscal documents (reports, invoices,
 * pre-bills, tickets) are laid out by the thermal renderer (TermicPrinter) and printed here as
 * non-fiscal documents, one per cut of the paper.
 */
public class EpsonFP81IIPrinter extends AbstractPrinter {
    private static EpsonFP81IIPrinter instance;

    private final EpsonFP81IIProtocol protocol;
    private final TermicPrinter termic;

    /**
     * A new instance is created when the printer address changes.
     */
    public static EpsonFP81IIPrinter getInstance(Context context, ModelPrinter modelPrinter) {
        if (instance == null || !modelPrinter.getIp().equalsIgnoreCase(instance.getIp())) {
            instance = new EpsonFP81IIPrinter(context, modelPrinter);
        }
        return instance;
    }

    protected EpsonFP81IIPrinter(Context context, ModelPrinter modelPrinter) {
        super(context, modelPrinter);
        this.protocol = new EpsonFP81IIProtocol(modelPrinter.getIp(), MainLogger.getInstance(context));
        this.termic = new TermicPrinter(context, modelPrinter, new EpsonWriter(protocol, dimensionChar()));
    }

    public String getIp() {
        return modelPrinter.getIp();
    }

    /**
     * Sends an fpmate document as it is.
     */
    public EpsonFP81IIReplyPacketData sendBody(String body) {
        return protocol.sendCommandToPrinter(body);
    }

    /**
     * Cash register commands: APC opens the drawer; FND, VRS and PRL print the cash movement
     * (amount lineOne, description lineTwo); CF prints the fiscal closure (Z report) with lineOne
     * "1" and the daily report (X report) otherwise; ANL resets the printer; GDFE prints the
     * electronic journal from the day lineOne to the day lineTwo (ddMMyy); MSG shows lineOne and
     * lineTwo on the display. Any other command is refused.
     */
    public EpsonFP81IIReplyPacketData SendMessage(Cassiere cassiere, String command, String lineOne, String lineTwo) {
        MainLogger.getInstance(mContext).writeLog(cassiere, "EPSON - COMANDO " + command + " " + lineOne + " " + lineTwo);
        switch (command.toUpperCase()) {
            case "APC":
                return printerCommand("<openDrawer operator=\"1\" />");
            case "FND":
            case "VRS":
            case "PRL": {
                double amount;
                try {
                    amount = Math.abs(Double.parseDouble(lineOne));
                } catch (NumberFormatException e) {
                    return new EpsonFP81IIReplyPacketData(false, "", -1, "", 0);
                }
                String title = command.equalsIgnoreCase("PRL") ? "PRELIEVO" : command.equalsIgnoreCase("VRS") ? "VERSAMENTO" : "FONDO CASSA";
                EpsonCommand cmd = newCommand().startNonFiscalPrint();
                cmd.printNonFiscalLine(xml(Utils.centerString(title, dimensionChar())), BOLD_PARAMS);
                if (lineTwo != null && !lineTwo.isEmpty())
                    cmd.printNonFiscalLine(xml(lineTwo), NO_PARAMS);
                cmd.printNonFiscalLine(xml(String.format(formatRow2(12), getString(R.string.total), Utils.decimalFormat(amount))), BOLD_PARAMS);
                if (cassiere != null)
                    cmd.printNonFiscalLine(xml(cassiere.getNominativo()), NO_PARAMS);
                return protocol.sendCommandToPrinter(cmd.finishNonFiscalPrint());
            }
            case "CF":
                return "1".equals(lineOne) ? ZReportReply() : report("<printXReport operator=\"1\" />");
            case "ANL":
                return printerCommand("<resetPrinter operator=\"1\" />");
            case "GDFE":
                if (lineOne == null || lineOne.length() != 6 || lineTwo == null || lineTwo.length() != 6)
                    return new EpsonFP81IIReplyPacketData(false, "", -1, "", 0);
                return printerCommand("<printContentByDate operator=\"1\" dataType=\"0\" " + day("from", lineOne) + day("to", lineTwo) + "/>");
            case "MSG":
                return printerCommand("<displayText operator=\"1\" data=\"" + xml(StringUtils.defaultString(lineOne) + " " + StringUtils.defaultString(lineTwo)) + "\" />");
            default:
                return new EpsonFP81IIReplyPacketData(false, "", -1, "", 0);
        }
    }

    /**
     * 1 when the printer is in its no-working period (a closure is due), as the protocol reads it.
     */
    public int NoWorkingPeriod() {
        return protocol.periodoInattivo();
    }

    public void ZReport() {
        ZReportReply();
    }

    private EpsonFP81IIReplyPacketData ZReportReply() {
        return report("<printZReport operator=\"1\" />");
    }

    public boolean hasRoundingMethod() {
        return protocol.arrotondamentoAttivo();
    }

    public int GetNumberOfRTFilesToSend() {
        return protocol.getNumberRtFileToSend();
    }

    public int GetZReport() {
        return protocol.getZReport();
    }

    public String GetMatricola() {
        return protocol.getMatricola();
    }

    /**
     * Prints the footer rows of the receipt header as a non-fiscal document: the first row as a
     * QR code (behaviour 1), a barcode (behaviour 2) or text.
     */
    public void stampaPiePaginaScontrinoFiscale(Intestazione intestazione) {
        if (intestazione == null || intestazione.isPieEmpty())
            return;
        EpsonCommand cmd = newCommand().startNonFiscalPrint();
        if (intestazione.getPie1() != null && !StringUtils.isEmpty(intestazione.getPie1().getPie())) {
            switch (intestazione.getPie1().getBehaviour()) {
                case 1:
                    cmd.printQrCode(xml(intestazione.getPie1().getPie()));
                    break;
                case 2:
                    cmd.printBarcode(xml(intestazione.getPie1().getPie()));
                    break;
                default:
                    cmd.printNonFiscalLine(xml(Utils.centerString(intestazione.getPie1().getPie().trim(), dimensionChar())), NO_PARAMS);
            }
        }
        if (intestazione.getPie2() != null && !StringUtils.isEmpty(intestazione.getPie2().getPie()))
            cmd.printNonFiscalLine(xml(Utils.centerString(intestazione.getPie2().getPie().trim(), dimensionChar())), NO_PARAMS);
        if (intestazione.getPie3() != null && !StringUtils.isEmpty(intestazione.getPie3().getPie()))
            cmd.printNonFiscalLine(xml(Utils.centerString(intestazione.getPie3().getPie().trim(), dimensionChar())), NO_PARAMS);
        if (intestazione.getPie4() != null && !StringUtils.isEmpty(intestazione.getPie4().getPie()))
            cmd.printNonFiscalLine(xml(Utils.centerString(intestazione.getPie4().getPie().trim(), dimensionChar())), NO_PARAMS);
        if (intestazione.getPie5() != null && !StringUtils.isEmpty(intestazione.getPie5().getPie()))
            cmd.printNonFiscalLine(xml(Utils.centerString(intestazione.getPie5().getPie().trim(), dimensionChar())), NO_PARAMS);
        protocol.sendCommandToPrinter(cmd.finishNonFiscalPrint());
    }

    /**
     * The fidelity situation as additional lines (printRecMessage of messageType) of the fiscal
     * receipt; index[0] is the last line index used and is advanced. Without a sale only the
     * available balance is printed.
     */
    public String stampaSituazionePunti(int messageType, Venban ven, CloudOrdini c, Fidelity fid, int[] index) {
        List<String> lines = new ArrayList<>();
        lines.add(getString(R.string.fid1));
        lines.add("FIDELITY CARD : " + fid.getNumCard());
        int resto = fid.getPuntiDisponibli();
        ProfiloFidelity f = dbHandler.getFidelityProfileById(fid.getIdProfilo(), null);
        if (ven != null) {
            int totUtilizzato = ven.getVenbanFidelity().getPuntiUsati();
            resto += ven.getVenbanFidelity().getPuntiPresi() - ven.getVenbanFidelity().getPuntiUsati();
            if (c != null)
                totUtilizzato += c.getPuntiUsati();
            lines.add(printValUtilizzatoFid(f, totUtilizzato));
            lines.add(printValGuadagnatoFid(f, ven.getVenbanFidelity().getPuntiPresi()));
            lines.add(printValPrecedenteFid(f, fid.getPuntiDisponibli()));
        }
        lines.add(printValDispFid(f, resto));
        return recMessages(messageType, lines, index);
    }

    /**
     * The take-away data (number, customer, delivery, address, rider, payment, notes) as
     * additional lines of the fiscal receipt, as stampaSituazionePunti.
     */
    public String stampaAsportoTavolo(Asporto asporto, Cliente cliente, int[] index, int messageType) {
        List<String> lines = new ArrayList<>();
        lines.add(getString(R.string.takeAway1).toUpperCase() + " NUM #" + asporto.getNumero());
        lines.add(getString(R.string.customerUpper) + ": " + asporto.getDescrizionePrint());
        lines.add(getString(R.string.typeConsegnaUpper) + ": " + asporto.getTipoDesc(mContext));
        lines.add(getString(R.string.prDataDelivery) + ": " + asporto.getDataOraConsegnaCurrent(mContext).replace("/", "-"));
        if (cliente != null && !StringUtils.isEmpty(cliente.getPhone()))
            lines.add(getString(R.string.phone) + ": " + cliente.getPhone());
        if (!StringUtils.isEmpty(asporto.getIndirizzo()))
            for (String r : asporto.getIndirizzo().split("\n"))
                lines.add(r);
        if (!StringUtils.isEmpty(asporto.getDescRider()))
            lines.add(getString(R.string.rider) + ": " + asporto.getDescRider());
        if (asporto.getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()) {
            lines.add(getString(R.string.payment) + ": " + asporto.getTipoPagamentoPrint(mContext));
            if (asporto.getRestoCosegnato() > 0)
                lines.add(getString(R.string.restoConsegnato) + ": " + Utils.decimalFormat(asporto.getRestoCosegnato()));
        }
        if (!StringUtils.isEmpty(asporto.getNote()))
            for (String r : asporto.getNote().split("\n"))
                lines.add(r);
        return recMessages(messageType, lines, index);
    }

    private String recMessages(int messageType, List<String> lines, int[] index) {
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            for (String part : Utils.splitRowBySizeAndWord(line.trim(), dimensionChar())) {
                index[0]++;
                body.append("<printRecMessage operator=\"1\" messageType=\"").append(messageType)
                        .append("\" index=\"").append(index[0]).append("\" font=\"1\" message=\"")
                        .append(xml(part)).append("\" />");
            }
        }
        return body.toString();
    }

    public ReplyPacketData printRicevutaPos(PaymentPosResult paymentPosResult) {
        return termic.stampaRicevutaPos(paymentPosResult, false);
    }

    public ReplyPacketData stampaCoupon(CouponRegolaGenerazione coupon) {
        return termic.printCoupon(coupon);
    }

    public ReplyPacketData stampaTallonsPayedCard(PayedCardBasic card) {
        try {
            return termic.stampaTallonsPayedCard(card, true);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new EpsonFP81IIReplyPacketData(false, "", -1, "", 0);
        }
    }

    public void stampaValoriNutrizionali(ArrayList<VenbanRow> rows, long numero, String data) {
        termic.stampaValoriNutrizionali(rows, numero, data);
    }

    /**
     * The copy of a receipt, printed as a non-fiscal document: the rows that are printed on the
     * fiscal receipt, the total and the payments.
     */
    public ReplyPacketData stampaCopiaScontrino(Cassiere cassiere, Venban venban) {
        try {
            int w = dimensionChar();
            EpsonCommand cmd = newCommand().startNonFiscalPrint();
            cmd.printNonFiscalLine(xml(Utils.centerString("COPIA SCONTRINO", w)), BOLD_PARAMS);
            if (venban.getNumeroTicket() != 0L && pc.getStampaNumeroTicket())
                cmd.printNonFiscalLine(xml("TICKET NUMERO : " + venban.getNumeroTicket()), NO_PARAMS);
            Date date = DateController.getInternationalPattern().parse(venban.getData());
            cmd.printNonFiscalLine(xml(Utils.centerString("RIF. NUM. " + venban.getNumero() + " DEL " + DateController.getInstance(mContext).getCurrentPattern().format(date), w)), NO_PARAMS);
            cmd.printNonFiscalLine(xml(breakLine()), NO_PARAMS);
            if (!venban.getScontrinoParlante().trim().isEmpty())
                cmd.printNonFiscalLine(xml("C.F. " + venban.getScontrinoParlante().trim().toUpperCase(Locale.getDefault())), NO_PARAMS);
            String row = formatRow2(12);
            TreeNode items = dbHandler.getVenbanRowsBy(venban.getId(), 0L, false);
            for (Object child : MobiposController.raggruppaMovimenti(items, pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId())).toTreeList()) {
                TreeNode node = (TreeNode) child;
                VenbanRow riga = (VenbanRow) node.getValue();
                if (riga.getTipo().equalsIgnoreCase("PVP") || !printRowFiscal(riga)
                        || dbHandler.getEscludiByProductId(MobiposController.getIdProductByRowOnList(node), 0))
                    continue;
                if (riga.getQty() != 1.0 && !riga.getTipo().equalsIgnoreCase("SC") && !riga.getTipo().equalsIgnoreCase("SCF"))
                    cmd.printNonFiscalLine(xml(riga.getQtyToPrint() + " X " + Utils.decimalFormat(riga.getPrezzo())), NO_PARAMS);
                cmd.printNonFiscalLine(xml(String.format(row, Utils.substring(riga.getDescrizioneProdottoEcr(), countSub(12)), Utils.decimalFormat(riga.getTotale()))), NO_PARAMS);
            }
            cmd.printNonFiscalLine(xml(breakLine()), NO_PARAMS);
            cmd.printNonFiscalLine(xml(String.format(row, "TOT. EURO", Utils.decimalFormat(venban.getTotale()))), BOLD_PARAMS);
            if (venban.getPaga1() > 0)
                cmd.printNonFiscalLine(xml(String.format(row, "CONTANTI", Utils.decimalFormat(venban.getPaga1()))), NO_PARAMS);
            if (venban.getPaga2() > 0)
                cmd.printNonFiscalLine(xml(String.format(row, "CARTE", Utils.decimalFormat(venban.getPaga2()))), NO_PARAMS);
            if (venban.getPaga3() > 0)
                cmd.printNonFiscalLine(xml(String.format(row, "ASSEGNI", Utils.decimalFormat(venban.getPaga3()))), NO_PARAMS);
            if (venban.getPaga4() > 0)
                cmd.printNonFiscalLine(xml(String.format(row, "CREDITO", Utils.decimalFormat(venban.getPaga4()))), NO_PARAMS);
            if (venban.getPagamentiPersonalizzati() != null)
                for (VenbanPayment p : venban.getPagamentiPersonalizzati())
                    cmd.printNonFiscalLine(xml(String.format(row, Utils.substring(p.getFormaPagamento(), countSub(12)), Utils.decimalFormat(Precision.round(p.getImportoStampa(), 2, BigDecimal.ROUND_HALF_UP)))), NO_PARAMS);
            cmd.printNonFiscalLine(xml(cassiere != null ? cassiere.getNominativo() : ""), NO_PARAMS);
            return protocol.sendCommandToPrinter(cmd.finishNonFiscalPrint());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA COPIA SCONTRINO EPSON EXCEPTION " + e.getMessage());
            return new EpsonFP81IIReplyPacketData(false, "", -2, "", 0);
        }
    }

    /**
     * A day ddMMyy as the attributes prefixDay, prefixMonth and prefixYear (four digits).
     */
    private static String day(String prefix, String ddMMyy) {
        return prefix + "Day=\"" + ddMMyy.substring(0, 2) + "\" " + prefix + "Month=\"" + ddMMyy.substring(2, 4) + "\" "
                + prefix + "Year=\"20" + ddMMyy.substring(4) + "\" ";
    }

    private EpsonFP81IIReplyPacketData printerCommand(String command) {
        return protocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand>"
                + command + "</printerCommand></s:Body></s:Envelope>");
    }

    private EpsonFP81IIReplyPacketData report(String command) {
        return protocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerFiscalReport>"
                + command + "</printerFiscalReport></s:Body></s:Envelope>");
    }

    /**
     * The lines given to the command are laid out (cut and aligned) and XML-escaped here, so the
     * command gets a width that never cuts them again (an escaped character takes up to 6).
     */
    private EpsonCommand newCommand() {
        return new EpsonCommand(dimensionChar() * 6);
    }

    private static String xml(String text) {
        return StringEscapeUtils.escapeXml10(text == null ? "" : text);
    }

    // The documents below are laid out by the thermal renderer and printed as non-fiscal documents.

    @Override
    public ReplyPacketData stampaDifferenceFondoCassetto(ArrayList<ItemDenominationStampa> denominations) {
        return termic.stampaDifferenceFondoCassetto(denominations);
    }

    @Override
    public ReplyPacketData stampaInventarioDrawer(Cassiere cas, ArrayList<ItemDenominationStampa> draw1, ArrayList<ItemDenominationStampa> draw2,
                                                  ArrayList<ItemDenominationStampa> draw3, boolean includeDate, double realFondo) {
        return termic.stampaInventarioDrawer(cas, draw1, draw2, draw3, includeDate, realFondo);
    }

    @Override
    public ReplyPacketData stampaSaldoPuntiFidelity(Fidelity fidelity) {
        return termic.stampaSaldoPuntiFidelity(fidelity);
    }

    @Override
    public ReplyPacketData writeOnDisplay(ItemMonitorFiscale itemMonitorFiscale) {
        return printerCommand("<displayText operator=\"1\" data=\"" + xml(StringUtils.rightPad(Utils.substring(itemMonitorFiscale.getLineOne(), 20), 20)
                + Utils.substring(itemMonitorFiscale.getLineTwo(), 20)) + "\" />");
    }

    @Override
    public ReplyPacketData stampaScontrinoCortesia(Venban venban, Cassiere operatore) {
        return termic.stampaScontrinoCortesia(venban, operatore);
    }

    @Override
    public ReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable fattura, JSONArray json, Cassiere curr) {
        return termic.stampaFatturaRiepilogativa(fattura, json, curr);
    }

    @Override
    public ReplyPacketData printMovimentoMagazzino(HeaderMovMag header, Cassiere cass) {
        return termic.printMovimentoMagazzino(header, cass);
    }

    @Override
    public ReplyPacketData stampaDocumento(HeaderDocumento documento, int row) {
        return termic.stampaDocumento(documento, row);
    }

    @Override
    public ReplyPacketData printReportScartiInPeriod(ArrayList<HeaderScarto> list, Cassiere curr, FilterItemMovimentiScarto filterInternal) {
        return termic.printReportScartiInPeriod(list, curr, filterInternal);
    }

    @Override
    public ReplyPacketData printReportScarto(HeaderScarto scarto, Cassiere curr) {
        return termic.printReportScarto(scarto, curr);
    }

    @Override
    public ReplyPacketData stampaRescontoTavolo(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int numeroResconti) {
        return termic.stampaRescontoTavolo(operatore, tavolo, sala, numeroResconti);
    }

    @Override
    public ReplyPacketData printAsportoForRider(ArrayList<Asporto> list, Cassiere cas, FilterAsporto fAsporto) {
        return termic.printAsportoForRider(list, cas, fAsporto);
    }

    @Override
    public ReplyPacketData printTallonCode(ArrayList<EliminaCode> listNew) {
        return termic.printTallonCode(listNew);
    }

    /**
     * Cancels the last document of the printer (the fiscal receipt being printed).
     */
    @Override
    public ReplyPacketData voidFiscalDocument(Venban venban) {
        return protocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerFiscalReceipt>"
                + "<printRecVoid operator=\"1\" /></printerFiscalReceipt></s:Body></s:Envelope>");
    }

    @Override
    public ReplyPacketData stampaFattura(ItemInvoicePrintable fattura, Venban venban, Cassiere curr) {
        return termic.stampaFattura(fattura, venban, curr);
    }

    @Override
    public ReplyPacketData stampaListVenban(ArrayList<Venban> list, Cassiere curr) {
        return termic.stampaListVenban(list, curr);
    }

    @Override
    public ReplyPacketData printChiusuraPos(ArrayList<ChiusuraPOSResult> results) {
        return termic.printChiusuraPos(results);
    }

    @Override
    public ReplyPacketData stampaTallonsPayedCard(PayedCardBasic card, boolean dup) throws Exception {
        return termic.stampaTallonsPayedCard(card, true);
    }

    @Override
    public ReplyPacketData stampaTallonTicket(Cassiere cass, long dataSale) {
        return termic.stampaTallonTicket(cass, dataSale);
    }

    @Override
    public ReplyPacketData stampaErrorePos(String msg, Cassiere cassiere, double amount) {
        return termic.stampaErrorePos(msg, cassiere, amount);
    }

    @Override
    public ReplyPacketData stampaRicevutaPos(PaymentPosResult reportPayment, boolean isDuplicate) {
        return termic.stampaRicevutaPos(reportPayment, isDuplicate);
    }

    @Override
    public ReplyPacketData stampaDistintaCassa(Cassiere curr, ArrayList<TagliView> tags, JSONArray casuali, double realInc, double realOut, double fondo,
                                               double fCasual, double fondo1, double fondo2, double fondo3) {
        return termic.stampaDistintaCassa(curr, tags, casuali, realInc, realOut, fondo, fCasual, fondo1, fondo2, fondo3);
    }

    @Override
    public ReplyPacketData stampaChiusuraPagamico(double stampaPagamico, double stampaStock, Cassiere curr) {
        return termic.stampaChiusuraPagamico(stampaPagamico, stampaStock, curr);
    }

    @Override
    public ReplyPacketData stampaRapportoFinanziario(Cassiere operatore, FilterRapportoFinanziario filter, ItemCompleteRapportoFinanziario rapporto) {
        return termic.stampaRapportoFinanziario(operatore, filter, rapporto);
    }

    @Override
    public ReplyPacketData stampaTraferimentoCard(PayedCardBasic cardOrigine, PayedCardBasic cardDest, Cassiere operatore) {
        return termic.stampaTraferimentoCard(cardOrigine, cardDest, operatore);
    }

    @Override
    public ReplyPacketData stampaPreconto(ItemPrecontoStampa item) {
        return termic.stampaPreconto(item);
    }

    @Override
    public ReplyPacketData stampaOperationDrawer(double importo, int lastDrawerEnabled, TypeOperationStampaDrawer type) {
        return termic.stampaOperationDrawer(importo, lastDrawerEnabled, type);
    }

    /**
     * Collects the lines written by the thermal renderer and prints them as one non-fiscal
     * document at each cut of the paper; a refused document fails the print with an IOException.
     */
    static class EpsonWriter implements IWriteTermic {
        private final EpsonFP81IIProtocol protocol;
        private final int numChar;
        private EpsonCommand command;
        private WritePrinterParams.Alignment alignment = WritePrinterParams.Alignment.START;
        private boolean empty = true;

        EpsonWriter(EpsonFP81IIProtocol protocol, int numChar) {
            this.protocol = protocol;
            this.numChar = numChar;
        }

        private EpsonCommand command() {
            if (command == null)
                command = new EpsonCommand(numChar * 6).startNonFiscalPrint();
            return command;
        }

        private void line(String text, boolean bold, WritePrinterParams.Alignment align) {
            String line = Utils.substring(text == null ? "" : text, numChar);
            if (align == WritePrinterParams.Alignment.CENTER)
                line = Utils.centerString(line.trim(), numChar);
            else if (align == WritePrinterParams.Alignment.END)
                line = Utils.rightString(line.trim(), numChar);
            command().printNonFiscalLine(xml(line), new WritePrinterParams(bold));
            empty = false;
        }

        @Override
        public boolean connection() {
            command = null;
            empty = true;
            return true;
        }

        @Override
        public void writeText(String testo) {
            for (String l : (testo == null ? "" : testo).split("\n", -1))
                line(l, false, alignment);
        }

        @Override
        public void writeText(String text, WritePrinterParams params) {
            for (String l : (text == null ? "" : text).split("\n", -1))
                line(l, params.isBold(), params.getAlignment() != null ? params.getAlignment() : alignment);
        }

        @Override
        public void writeTextMultiline(String testo, WritePrinterParams param) {
            for (String l : Utils.splitRowBySizeAndWord(testo == null ? "" : testo.trim(), numChar))
                line(l, param.isBold(), param.getAlignment() != null ? param.getAlignment() : alignment);
        }

        /**
         * An image file (BMP) printed as a graphic coupon of the document.
         */
        @Override
        public void stampaImage(byte[] bytes) {
            command().addCommands("<printGraphicCoupon operator=\"1\" graphicFormat=\"B\" value=\"" + Base64.encodeToString(bytes, Base64.NO_WRAP) + "\" />");
            empty = false;
        }

        @Override
        public void printImage(Bitmap bitmap) {
            stampaImage(bmp(bitmap));
        }

        /**
         * The logos of this printer are the ones loaded in it, which it prints on each document
         * itself: there is no stored image to print by number.
         */
        @Override
        public void printIcon(int icon) {
        }

        /**
         * The bitmap as a monochrome BMP file: white where a pixel is light or transparent,
         * black elsewhere.
         */
        private static byte[] bmp(Bitmap bitmap) {
            int w = bitmap.getWidth(), h = bitmap.getHeight(), row = (w + 31) / 32 * 4;
            ByteBuffer b = ByteBuffer.allocate(62 + row * h).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 'B').put((byte) 'M').putInt(62 + row * h).putInt(0).putInt(62);
            b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 1).putInt(0).putInt(row * h)
                    .putInt(0).putInt(0).putInt(2).putInt(0);
            b.putInt(0).putInt(0xFFFFFF); // palette: 0 black, 1 white
            for (int y = h - 1; y >= 0; y--) {
                byte[] line = new byte[row];
                for (int x = 0; x < w; x++) {
                    int c = bitmap.getPixel(x, y);
                    if (Color.alpha(c) < 128 || Color.red(c) + Color.green(c) + Color.blue(c) >= 384)
                        line[x / 8] |= (byte) (0x80 >> (x % 8));
                }
                b.put(line);
            }
            return b.array();
        }

        @Override
        public void stampaQr(String data) {
            command().printQrCode(xml(data));
            empty = false;
        }

        @Override
        public void stampaBarcode(String barcode, int format) {
            command().printBarcode(xml(barcode));
            empty = false;
        }

        @Override
        public void newLine(int n) {
            for (int i = 0; i < n; i++)
                newLine();
        }

        @Override
        public void newLine() {
            line("", false, WritePrinterParams.Alignment.START);
        }

        @Override
        public void setAllignament(WritePrinterParams.Alignment alignment) {
            this.alignment = alignment;
        }

        @Override
        public void writeDividerLine() {
            line(StringUtils.repeat('-', numChar), false, WritePrinterParams.Alignment.START);
        }

        @Override
        public void cutPaper() throws IOException {
            if (command == null || empty)
                return;
            EpsonFP81IIReplyPacketData reply = protocol.sendCommandToPrinter(command.finishNonFiscalPrint());
            command = null;
            empty = true;
            if (!reply.isSuccess())
                throw new IOException("EPSON " + reply.getCode());
        }

        @Override
        public void cutPaper(boolean song) throws IOException {
            cutPaper();
        }

        @Override
        public void openDrawer() {
            protocol.sendCommandToPrinter("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><printerCommand>"
                    + "<openDrawer operator=\"1\" /></printerCommand></s:Body></s:Envelope>");
        }

        @Override
        public void disableConnection() {
            command = null;
            empty = true;
        }
    }
}
