package it.brasabex.mobipos.printers.rch;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.rch.RCHProtocol;
import it.brasabex.library.printerlibrary.rch.RCHReplyPackedData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ItemResocontoUm;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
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
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RCHPrinter extends AbstractPrinter {

    private final RCHProtocol rchProtocol;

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
                    // A date header is printed only when a product or menu row's insertion date
                    // differs from the previous one, so consecutive rows with the same timestamp
                    // share one header. The date is parsed with the international pattern and
                    // printed with the current pattern.
                    if (lastDate == null || !lastDate.equals(dateFormat.parse(rv.getDataIns()))) {
                        lastDate = dateFormat.parse(rv.getDataIns());
                        str.append("<cmd>=\"/( )</cmd>");
                        str.append("<cmd>=\"/(").append(DateController.getInstance(mContext).getCurrentPatternData().format(lastDate)).append(")*2</cmd>");
                    }
                }
                // Rows of type C or O are skipped entirely, so they add neither to the piece count
                // nor to the total. They may still open a date header only if their type is P or
                // ME, which cannot happen here.
                if (rv.getTipo().equalsIgnoreCase("C") || rv.getTipo().equalsIgnoreCase("O")) {
                    continue;
                }

                // SC and SCF rows print with no quantity column (35 + 1 + 12 = 48 columns) and are
                // left out of the piece count, but their amount still adds to the total.
                if (rv.getTipo().equalsIgnoreCase("SC") || rv.getTipo().equalsIgnoreCase("SCF")) {
                    str.append("<cmd>=\"/(").append(String.format("%-35s", Utils.substring(rv.getDescrizioneProdottoEcr(), 35))).append(" ").
                            append(String.format("%12s", Utils.decimalFormat(rv.getTotale()))).append(")</cmd>");
                } else {
                    // Only non-discount rows count as pieces: quantity is summed here and the
                    // printed total row uses the same 48-column layout (26 + 1 + 10 + 1 + 10).
                    qty = rv.getQty();
                    tot += qty;
                    str.append("<cmd>=\"/(")
                            .append(String.format("%-26s", Utils.substring(rv.getDescrizioneProdottoEcr(), 26))).append(" ").
                            append(String.format("%10s", rv.getQtyToPrint())).append(" ").
                            append(String.format("%10s", Utils.decimalFormat(rv.getTotale()))).append(")</cmd>");
                }
                totale += rv.getTotale();
            }
            cop = Utils.threeDecimalFormat(tot) + " pezzi";
            // A whole-number total prints without decimals, e.g. 3.0 becomes "3 pezzi" rather than
            // the three-decimal form.
            if (tot % 1 == 0) cop = ((int) tot) + " pezzi";
            // Singular form for a total whose integer part is 1: "1 pezzi" becomes "1 pezzo". The
            // cast truncates, so 1.5 also yields "1.500 pezzo".
            if (((int) tot) == 1) cop = cop.replace("i", "o");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            // "TOTALE " is 7 characters, so the 41-wide amount fills the 48-column line.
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

    @Override
    public RCHReplyPackedData printReportScartiInPeriod(ArrayList<HeaderScarto> scarti, Cassiere c, FilterItemMovimentiScarto filter) {
        try {

            StringBuilder str = new StringBuilder();

            str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            str.append("<Service>");
            str.append("<cmd>=o</cmd>");
            str.append("<cmd>=\"/( )</cmd>");

            // The range is compared as strings, case-insensitively; a single-day filter prints one
            // centered title with the date, otherwise two lines with start and end.
            if (filter.getDal().equalsIgnoreCase(filter.getAl())) {
                str.append("<cmd>=\"/(").append(Utils.centerString("MOVIMENTO DI SCARTO DEL " + DateController.getInstance(mContext).toCurrentPatternData(filter.getDal()), 48)).append(")*2</cmd>");
            } else {
                str.append("<cmd>=\"/(").append(Utils.centerString("MOVIMENTO DI SCARTO", 48)).append(")*2</cmd>");
                str.append("<cmd>=\"/(").append(Utils.centerString("DAL " + DateController.getInstance(mContext).toCurrentPatternData(filter.getDal()) + " AL " + DateController.getInstance(mContext).toCurrentPatternData(filter.getAl()), 48)).append(")*2</cmd>");
            }
            str.append("<cmd>=\"/( )</cmd>");

            // Each movement body is built separately; a body that fails is replaced by an empty
            // string, so the report still prints the others.
            for (HeaderScarto scarto : scarti) {
                str.append(stampaCorpoScarto(scarto));
            }
            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
            // Store, till and cashier ids are left-padded with zeros to 4, 4 and 8 digits, e.g. 7,
            // 2, 15 gives 0007-0002-00000015.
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
     * Builds the command fragment for one waste movement without the XML header or the Service
     * wrapper, so it can be embedded in single or period reports. Returns an empty string on any
     * exception.
     */
    private String stampaCorpoScarto(HeaderScarto scarto) {
        try {
            StringBuilder str = new StringBuilder();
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
                // Rows of type MR are prefixed with "* " before truncation to 28 characters, so
                // the prefix takes two of those characters. Quantity is rounded to 3 decimals and
                // total to 2, half up, with the dot replaced by the locale decimal separator.
                str.append("<cmd>=\"/(").append(String.format("%-28s", Utils.substring((row.getTipo().equalsIgnoreCase("MR") ? "* " : "") + row.getDescrizioneProdotto(), 28))).append(String.format("%-4s", row.getUom())).append(
                        Utils.replaceChar(String.format("%7s", Precision.round(row.getQty(), 3, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator()))
                        .append(Utils.replaceChar(String.format("%9s", Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator())).append(")</cmd>");
                // Quantities and totals are accumulated per unit of measure; a null unit forms its
                // own key in the HashMap.
                if (resoconto.containsKey(row.getUom())) {
                    resoconto.put(row.getUom(), new ItemResocontoUm(resoconto.get(row.getUom()).getQty() + row.getQty(), resoconto.get(row.getUom()).getTotale() + row.getTotale()));
                } else resoconto.put(row.getUom(), new ItemResocontoUm(row.getQty(), row.getTotale()));
            }

            str.append("<cmd>=\"/( )</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");
            str.append("<cmd>=\"/(").append(String.format("%-32s", "UNITA' MISURA")).append(String.format("%7s", "Q.TA'")).append(String.format("%7s", "TOTAL")).append(")</cmd>");
            str.append("<cmd>=\"/(------------------------------------------------)</cmd>");

            // HashMap iteration order is unspecified, so the unit summary lines may print in any
            // order.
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
            return "";
        }
    }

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
            // On failure this returns a reply with -2 in the fourth field, unlike the table and
            // period reports which use 1.
            return new RCHReplyPackedData(0, 0, 0, -2, 0);
        }
    }

    /**
     * Sends four separate requests in fixed order: C1, C3, C10, then C1 again. Replies are
     * discarded, and an exception stops the remaining commands.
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

    public void printRicevutaPos(HashMap<String, ElectronicPaymentStructure> ps) {
        for (Map.Entry<String, ElectronicPaymentStructure> m : ps.entrySet()) {
            for (ElectronicPaymentItem i : m.getValue().getElectronicPaymentItems()) {
                // Only paid items whose result asks for a receipt are printed; print replies are
                // ignored.
                if (i.isPayed() && i.getPaymentPosResult().printRicevuta()) {
                    printRicevutaPos(i.getPaymentPosResult());
                }
            }
        }
    }

    private RCHReplyPackedData printRicevutaPos(PaymentPosResult ppr) {
        StringBuilder str;
        // A blank gap of three newlines separates receipt sections; every line of every section is
        // centered on 48 columns and the gaps themselves are not printed.
        String[] ricevuta = ppr.getRicevuta().split("\\n\\n\\n");
        RCHReplyPackedData r = new RCHReplyPackedData(0, 0, 0, 0, 0);
        // One request per copy; only the reply of the last copy is returned. With zero copies
        // nothing is sent and the all-zero reply is returned.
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

    public RCHReplyPackedData stampaRicevutaPos(PaymentPosResult ppr) {
        return stampaRicevutaPos(ppr, false);
    }

    /**
     * The boolean argument is not used; exceptions from receipt printing are caught only here, not
     * in the map-based overload.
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
     * Sends the given text as is, with no XML wrapper added and no exception handling.
     */
    public RCHReplyPackedData sendBody(String body) {
        return rchProtocol.sendCommandToPrinter(body);
    }

    @Override
    public RCHReplyPackedData stampaSaldoPuntiFidelity(Fidelity fid) {
        try {
            RCHReplyPackedData replyRCH;
            StringBuilder str = new StringBuilder();
            str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Service><cmd>=o</cmd>" +
                    "<cmd>=\"/( )</cmd>" +
                    "<cmd>=\"/(").append(Utils.centerString(getString(R.string.fid1), 48)).append(")*2</cmd>" +
                    "<cmd>=\"/(").append(breakLine()).append(")</cmd>");
            ProfiloFidelity f = dbHandler.getFidelityProfileById(fid.getIdProfilo(), null);
            // Earned points are reconstructed as available plus used.
            str.append("<cmd>=\"/(").append(printValGuadagnatoFid(f, fid.getPuntiDisponibli() + fid.getPuntiUsati())).append(")</cmd>");
            str.append("<cmd>=\"/(").append(printValUtilizzatoFid(f, fid.getPuntiUsati())).append(")</cmd>");
            str.append("<cmd>=\"/(").append(printValDispFid(f, fid.getPuntiDisponibli())).append(")</cmd>");
            str.append("<cmd>=\"/(").append(breakLine())
                    .append(")</cmd>" +
                            "<cmd>=o</cmd></Service>");
            replyRCH = rchProtocol.sendCommandToPrinter(str.toString());
            return replyRCH;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA SALDO PUNTI RCH EXCEPTION " + e.getMessage());
            return new RCHReplyPackedData(0, 0, 0, -2, 0);
        }
    }

    /**
     * Returns a command fragment without the Service wrapper, for inclusion in a larger document.
     * Without a sale only the available balance is printed.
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
            // Points still available from this sale are earned minus used, and are added to the
            // card's current balance to give the final figure; e.g. 120 available, 30 earned and
            // 10 used gives 140.
            int tot_disponibile = ven.getVenbanFidelity().getPuntiPresi() - ven.getVenbanFidelity().getPuntiUsati();
            resto += tot_disponibile;
            if (c != null) {
                // Points used by the order are counted in the printed used total but are not
                // subtracted from the final balance.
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
}
