package it.brasabex.mobipos.printers.rch;
import it.brasabex.library.printerlibrary.rch.RCHProtocol;
import it.brasabex.library.printerlibrary.rch.RCHReplyPackedData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class RCHPrinter extends AbstractPrinter{
    private final RCHProtocol rchProtocol;

    @Override
    public RCHReplyPackedData stampaPreconto(ItemPrecontoStampa stampa) {
        try {
            // Collects the distinct product ids of sale rows only. If none of them is outside the
            // exclusion set for print type 1, the pre-bill is skipped entirely and an all-zero
            // reply is returned without contacting the printer.
            boolean containsNoEscluso = dbHandler.contaisNotEsclusi(new ArrayList<>(stampa.getVenbanRows()
                    .toValueList().stream().filter(RigaVenditaAbstract::isRowVendita)
                    .mapToLong(RigaVenditaAbstract::getIdProdotto).distinct().boxed().collect(Collectors.toList())), 1);
            if (!containsNoEscluso) {
                return new RCHReplyPackedData(0, 0, 0, 0, 0);
            }

            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            sb.append("<").append("Service").append(">");
            // The opening "=o" is paired with the closing "=o" before </Service>, so the two must
            // be kept together when steps are added or removed.
            sb.append("<cmd>").append("=").append("o").append("</cmd>");

            // Header type 3 is looked up for this point of sale. A null header skips both the
            // header lines and the footer block further down.
            Intestazione intestazione = dbHandler.getIntestazione(pc.getId(), 3);
            if (intestazione != null && intestazione.haveInte()) {
                if (intestazione.isSetInte1()) {
                    // Header lines are centred to dimensionChar() columns and sent with the "*2"
                    // suffix, unlike the body lines, which are plain.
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

                    Cliente cliente = dbHandler.getClienteById(((Asporto) stampa.getTavolo()).getIdClienteAsporto());
                    if (cliente != null && !cliente.getPhone().isEmpty()) {
                        sb.append("<cmd>").append("=").append("\"/(- ").append(getString(R.string.phone)).append(")</cmd>");
                        sb.append("<cmd>").append("=").append("\"/(  ").append(cliente.getPhone()).append(")</cmd>");
                    }
                    if (!((Asporto) stampa.getTavolo()).getIndirizzo().isEmpty()) {
                        sb.append("<cmd>").append("=").append("\"/(- ").append(getString(R.string.adress)).append(")</cmd>");
                        // stampaNote is not passed the builder, so the address and the notes below
                        // go through that method and are not appended to sb here; only their "- "
                        // labels are part of this document.
                        stampaNote(((Asporto) stampa.getTavolo()).getIndirizzo());
                    }
                    // Rider, payment and change lines are printed only for home delivery, compared
                    // by enum ordinal.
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
                        stampaNote(((Asporto) stampa.getTavolo()).getNote());
                    }
                } else if (stampa.getTavolo().getId() == -100) {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(getString(R.string.prPrintDelivery)).append(stampa.getTavolo().getDescrizionePrint()).append(")</cmd>");
                } else {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(getString(R.string.table)).append(" : ").append(stampa.getTavolo().getDescrizionePrint()).append(")</cmd>");

                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(getString(R.string.sala)).append(" : ").append(stampa.getSala().getDescrizione()).append(")</cmd>");

                    // The account line appears only when the table holds more than one account.
                    if (stampa.getTavolo().getnConto() > 1) {
                        sb.append("<cmd>").append("=").append("\"/(")
                                .append(getString(R.string.cc)).append(" : ").append(stampa.getTavolo().getDescrizioneConto()).append(")</cmd>");
                    }
                }
                sb.append("<cmd>").append("=").append("\"/(").append("------------------------------------------------").append(")</cmd>");
            }

            // With neither room nor table, the account description is printed instead, cut to 30
            // characters. getContoById is expected to find the account here.
            if (stampa.getSala() == null && stampa.getTavolo() == null) {
                sb.append("<cmd>").append("=").append("\"/(")
                        .append(getString(R.string.p_03)).append(Utils.substring(dbHandler.getContoById(stampa.getnConto()).getDescrizione(), 30)).append(")</cmd>");
            }

            sb.append("<cmd>").append("=").append("\"/(")
                    .append("Operatore").append(" : ").append(Utils.substring(stampa.getOperatore().getNominativo(), 30)).append(")</cmd>");

            sb.append("<cmd>").append("=").append("\"/(").append("------------------------------------------------").append(")</cmd>");

            Iterator<TreeNode> treeNodeIterator = stampa.getVenbanRows().toTreeList().iterator();
            double coperto = 0d;
            double totale = 0d;
            double servizio = 0d;
            double stotale = 0d;
            int numeroCoperti = 0;
            while (treeNodeIterator.hasNext()) {
                TreeNode n = treeNodeIterator.next();
                RigaVenditaAbstract rv = (RigaVenditaAbstract) n.getValue();

                // "PVP" and "C" rows are skipped before anything else, so they add to no total and
                // to no service base.
                if (rv.getTipo().equalsIgnoreCase("PVP") || rv.getTipo().equalsIgnoreCase("C")) continue;

                long idProduct = MobiposController.getIdProductByRowOnList(n);
                // excluded products still count toward the service base
                if (dbHandler.getEscludiByProductId(idProduct, 1)) {
                    stotale += rv.getTotale();
                    continue;
                }

                // Cover rows ("O") are summed apart from the sale rows and printed after the loop
                // as one line. Because the shared tail at the end of the loop adds every row that
                // is not excluded, they still reach totale and stotale there.
                if (rv.getTipo().equalsIgnoreCase("O")) {
                    numeroCoperti += (int) rv.getQty();
                    coperto += rv.getTotale();
                } else if (rv.getTipo().equalsIgnoreCase("SRV")) {
                    servizio += rv.getTotale();
                } else if (printRowPreconto(rv)) {
                    // Discount rows print their own total in one line: 35 columns of description,
                    // a space, and 12 columns of amount, 48 columns in all.
                    if (rv.getTipo().equalsIgnoreCase("SC") || rv.getTipo().equalsIgnoreCase("SCC") || rv.getTipo().equalsIgnoreCase("SCF")) {
                        sb.append("<cmd>").append("=").append("\"/(")
                                .append(String.format("%-35s", rv.getDescrizioneProdottoEcr())).append(" ")
                                .append(String.format("%12s", Utils.decimalFormat(rv.getTotale()))).append(")</cmd>");
                    } else {
                        // The "qty x price" line is added only when qty is not 1, so fractional
                        // quantities also get it.
                        if (rv.getQty() != 1) {
                            sb.append("<cmd>").append("=").append("\"/(")
                                    .append(rv.getQtyToPrint()).append(" x ").append(Utils.decimalFormat(rv.getPrezzo())).append(")</cmd>");
                        }
                        sb.append("<cmd>").append("=").append("\"/(")
                                .append(String.format("%-35s", rv.getDescrizioneProdottoEcr())).append(" ")
                                .append(String.format("%12s", Utils.decimalFormat(Precision.round(rv.getQty() * rv.getPrezzo(), 2, 4)))).append(")</cmd>");

                        // A discount line is printed only when the discounted price differs from
                        // the list price. It shows (price - discounted) * qty rounded as above,
                        // with a leading minus.
                        if (rv.getPrezzo() != rv.getPrezzoScontato()) {
                            sb.append("<cmd>").append("=").append("\"/(")
                                    .append(String.format("%-35s", "SCONTO " + Utils.decimalFormat(rv.getSconto()) + " %")).append(" ")
                                    .append(String.format("%12s", "-" + Utils.decimalFormat(Precision.round((Utils.substract(rv.getPrezzo(), rv.getPrezzoScontato())) * rv.getQty(), 2, 4)))).append(")</cmd>");
                        }
                    }
                }
                // Every row that was not skipped or excluded, including covers and service rows,
                // adds its own stored total here, not the recomputed line amount.
                totale += rv.getTotale();
                stotale += rv.getTotale();
            }

            // Tips and deposits are read only for a completed sale, and both add to totale and to
            // the service base.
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

            // When more than one cover is present, the per-cover price is coperto / numeroCoperti
            // rounded to 2 decimals. For example, 3 covers totalling 7.50 print "3 x 2.50".
            if (coperto != 0 || numeroCoperti > 0) {
                if (numeroCoperti > 1) {
                    sb.append("<cmd>").append("=").append("\"/(")
                            .append(numeroCoperti).append(" x ").append(Utils.decimalFormat(Precision.round(coperto / numeroCoperti, 2, 4))).append(")")
                            .append("</cmd>");
                }
                sb.append("<cmd>").append("=").append("\"/(")
                        .append(String.format("%-35s", getString(R.string.coperto))).append(" ")
                        .append(String.format("%12s", Utils.decimalFormat(Precision.round(coperto, 2, 4)))).append(")</cmd>");
            }

            // Automatic service is used only when no "SRV" row added any amount. It is stotale *
            // percentage / 100 rounded to 2 decimals, so 80.00 at 10% gives 8.00. stotale also
            // includes excluded products.
            if (servizio == 0 && stampa.getSala() != null && stampa.getSala().isServizioAutomatico()) {
                servizio = Precision.round(stotale * stampa.getSala().getServizioPerc() / 100, 2, 4);
                totale += servizio;
            }

            if (servizio != 0) {
                sb.append("<cmd>").append("=").append("\"/(")
                        .append(String.format("%-35s", "Tot.Servizio ")).append(" ")
                        .append(String.format("%12s", Utils.decimalFormat(servizio))).append(")</cmd>");
            }

            // The per-person split divides the final totale, service included, by the number of
            // split accounts, and only when there are more than one. The result is not rounded
            // before formatting.
            if (pc.getContoRomana() && stampa.getNumeroContiRomana() > 1) {
                sb.append("<cmd>").append("=").append("\"/(")
                        .append("Tot. a Persona:").append(Utils.decimalFormat(totale / stampa.getNumeroContiRomana())).append(" Euro)</cmd>");
            }

            sb.append("<cmd>").append("=").append("\"/(").append("------------------------------------------------").append(")</cmd>");

            sb.append("<cmd>").append("=").append("\"/(")
                    .append(String.format("%-38s", "TOTAL"))
                    .append(String.format("%10s", Utils.decimalFormat(totale))).append(")*2</cmd>");


            sb.append("<cmd>").append("=").append("\"/()</cmd>");
            sb.append("<cmd>").append("=").append("\"/()</cmd>");

            if (intestazione != null) {
                // A footer line is printed only when it is present, not blank after trim, and its
                // behaviour is 0.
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

            if (stampa.hasOrdini()) {
                // Only digital-menu orders with source 20 get the self-order block. Their customer
                // reference and notes are XML-escaped because they are placed inside the command
                // document.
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

            if(stampa.printTicket(pc)){
                sb.append("<cmd>").append("=").append("\"/( ").append(")</cmd>");
                sb.append("<cmd>").append("=").append("\"/(* TICKET NUMERO: ")
                        .append(stampa.getVenban().getNumeroTicket()).append(" *").append(")</cmd>");
                sb.append("<cmd>").append("=").append("\"/( ").append(")</cmd>");
            }

            // The queue-number block is printed only when updatePreparazioneCode succeeds for the
            // list. That call runs as part of the condition, so it takes place on every print
            // attempt that has codes.
            if(stampa.getEliminaCodes() != null && !stampa.getEliminaCodes().isEmpty() && EliminaCodeController.getInstace(mContext).updatePreparazioneCode(stampa.getEliminaCodes())){
                sb.append("<cmd>").append("=").append("\"/( ").append(")</cmd>");
                // A literal "null" string is treated the same as no header text. Each line of the
                // text becomes one centred command.
                if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                    for (String rowHeaderEC : pc.getHeaderEliminaCode().split("\\n"))
                        sb.append("<cmd>").append("=").append("\"")
                                .append(Utils.centerString(rowHeaderEC, 48)).append(")").append("</cmd>");
                }
                // A single code from a single preparation point is printed as a bare centred
                // number. Otherwise each code is printed with its description cut to 35
                // characters.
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
                        sb.append("<cmd>").append("=").append("\"")
                                .append(Utils.centerString(testoEC, 48)).append(")").append("</cmd>");
                }
                sb.append("<cmd>").append("=").append("\"/( ").append(")</cmd>");
            }

            sb.append("<cmd>").append("=").append("\"/(").append("PV-PC-CASSIERE").append(")</cmd>");
            // Shop, till and operator ids are left-padded with zeros to 4, 4 and 8 digits. For
            // example, shop 7, till 2 and operator 15 print "0007-0002-00000015".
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

}
