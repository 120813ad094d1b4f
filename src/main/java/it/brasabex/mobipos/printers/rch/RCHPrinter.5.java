package it.brasabex.mobipos.printers.rch;

import it.brasabex.library.printerlibrary.rch.RCHProtocol;
import it.brasabex.library.printerlibrary.rch.RCHReplyPackedData;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.stream.Collectors;

public class RCHPrinter extends AbstractPrinter {

    private final RCHProtocol rchProtocol;

    @Override
    public RCHReplyPackedData printAsportoForRider(ArrayList<Asporto> items, Cassiere cassiere, FilterAsporto filtro) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            stringBuilder.append("<Service>");
            // The same "=o" command is sent again just before the service closes, so the document
            // starts and ends with it.
            stringBuilder.append("<cmd>=o</cmd>");
            stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>",
                    Utils.centerString("Elenco consegna a domicilio per rider", 46)));
            // The date range is compared as text, ignoring case. When both ends are equal, a
            // single "DEL" date is printed instead of a "DAL ... AL" range.
            if (filtro.getConsegnatoDa().equalsIgnoreCase(filtro.getConsegnatoA())) {
                stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>",
                        Utils.centerString("DEL "
                                + DateController.getInstance(mContext).toCurrentPatternData(filtro.getConsegnatoDa()), 46)));
            } else {
                // The start date is formatted with toCurrentPatternData and the end date with
                // toCurrentPattern, so the two ends of the range can come out in different
                // formats.
                stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>",
                        Utils.centerString("DAL "
                                + DateController.getInstance(mContext).toCurrentPatternData(filtro.getConsegnatoDa())
                                + " AL " + DateController.getInstance(mContext).toCurrentPattern(filtro.getConsegnatoA()), 46)));
            }
            stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", ""));
            // Riders are printed in the order they first appear in items. Each name is listed
            // once, and a rider is skipped only when its name matches one already listed exactly.
            ArrayList<String> riders = items.stream()
                    .map(Asporto::getDescRider)
                    .distinct()
                    .collect(Collectors.toCollection(ArrayList::new));
            stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
            stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>", "RIDER"));
            stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
            stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>", "NUMERO   DESCRIZIONE"));
            // The column widths 3, 14, 14 and 15 add up to 46, the same width used to centre the
            // header lines. The order rows and totals rows below must keep these widths so the
            // columns line up.
            stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>", String.format("%3s", "")
                    + String.format("%14s", "CONTANTI")
                    + String.format("%14s", "RESTO")
                    + String.format("%15s", "TOTAL")));
            for (String rider : riders) {
                // Matching ignores case here, while distinct() above does not. Riders whose names
                // differ only in case each get a section, and each section lists the orders of
                // both. A null rider name throws, and the catch turns that into the error reply.
                ArrayList<Asporto> ordiniPerRiders = items.stream()
                        .filter(e -> e.getDescRider().equalsIgnoreCase(rider))
                        .collect(Collectors.toCollection(ArrayList::new));
                stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
                stringBuilder.append(String.format("<cmd>=\"/(%s)*2</cmd>", rider));
                stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", breakLine()));
                double totPagatoCon = 0;
                double totRestoCon = 0;
                double totTotale = 0;
                for (Asporto ordine : ordiniPerRiders) {
                    totPagatoCon += ordine.getPagatoCon();
                    totRestoCon += ordine.getRestoCosegnato();
                    totTotale += ordine.getTotale();
                    stringBuilder.append(String.format("<cmd>=\"/(%s)</cmd>", String.format("%-9s", "#" + ordine.getNumero()) + ordine.getDescrizionePrint()));
                    // For POS payments the paid and change columns are left blank. Their amounts
                    // still go into the rider totals added up above.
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
            // Store, till and cashier ids are left-padded with zeros to 4, 4 and 8 characters, so
            // id 7 prints as "0007". Ids longer than the width are printed whole, not cut.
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

}
