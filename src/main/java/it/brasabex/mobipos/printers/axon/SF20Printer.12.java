package it.brasabex.mobipos.printers.axon;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoGrouped;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAliquoteIva;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCategorie;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFormePagamento;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFProdotti;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCameriere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCassiere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaExtra;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaMance;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Printer driver for the Axon/Micrelec SF20: it builds every receipt as a queued sequence of
 * non-fiscal lines sent through the shared protocol instance.
 */
public class SF20Printer extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    @Override
    public AxonMicrelecReplyPacketData stampaRapportoFinanziario(Cassiere c, FilterRapportoFinanziario f, ItemCompleteRapportoFinanziario i) {
        AxonMicrelecReplyPacketData otr;
        try {
            // When instance is null nothing is printed, yet the method still reports success with
            // code 0. The finally block still calls disconnect on the null instance.
            if (instance != null) {
                instanceAxon();
                // The status check runs before queuing starts, so a printer error surfaces as
                // AxonMicrelecProtocolException before any report line is sent.
                instance.checkPrinterStatus();
                printFiscalIntestazione();
                // Every line from here on is buffered until stopQueing. A failure in the middle
                // therefore aborts the whole body, and the remaining lines are never sent.
                instance.startQueuing();
                // Type 0 prints a date range. Any other type prints the current time, plus the
                // hour window only when the dates were edited.
                if (f.getTypeOfRapporto() == 0) {
                    instance.printNonFiscalLine("Periodo dal " + f.getTmpInizio(this.format), NO_PARAMS);
                    instance.printNonFiscalLine("Al " + f.getTmpFine(this.format), NO_PARAMS);
                } else {
                    instance.printNonFiscalMultiLine("Rapporto finanziario al " + formatHour.format(GregorianCalendar.getInstance().getTime()), NO_PARAMS);
                    if (f.dateIsEdit()) {
                        instance.printNonFiscalLine("Dalle ora : " + f.getOraInizio() + " alle ora : " + f.getOraFine(), NO_PARAMS);
                    }
                }
                // An id of 0 means all operators. Any other id is looked up synchronously and
                // dereferenced directly, so an id with no matching cashier throws and lands in the
                // generic -55003 branch.
                instance.printNonFiscalLine("Operatore : " + (f.getIdCassiere() == 0 ? "Tutti" : dbHandler.getCassiereSync(f.getIdCassiere(), null, false).getNominativo()), NO_PARAMS);
                if (f.getIdSala() != 0) {
                    instance.printNonFiscalLine("Sala : " + f.getNomeSala(mContext, dbHandler), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine("SCONTRINI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                // Two-column rows use formatRow2Param(14) for the width of the value column. Every
                // section below reuses that layout so the labels line up.
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFScontrini().getTotaleEuroScontrini())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "SCONTRINI", i.getItemRFScontrini().getTotaleNumeroScontrini()), NO_PARAMS);
                // Piece counts use three decimals because quantities can be fractional, such as
                // weighed goods.
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Pezzi", Utils.threeDecimalFormat(i.getItemRFScontrini().getTotalePezzi())), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("SCONTRINI ANNULLATI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFAnnulli().getTotale())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "SCONTRINI", i.getItemRFAnnulli().getNumero()), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Pezzi", Utils.threeDecimalFormat(i.getItemRFAnnulli().getTotalePezzi())), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("SCONTI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFScontrini().getTotaleEuroSconti())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Pezzi", i.getItemRFScontrini().getTotaleMovimentiSconti()), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("RESI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFResi().getTotaleEuro())), NO_PARAMS);
                // Here the returns count goes through decimalFormat, unlike the integer counts in
                // the sections above.
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Pezzi", Utils.decimalFormat(i.getItemRFResi().getTotaleMovimenti())), NO_PARAMS);
                // Covers and service charge exist only when the restaurant module is active.
                if (ao.isModuloRistorazione()) {
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("COPERTI", BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFCoperti().getTotaleEuro())), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num", i.getItemRFCoperti().getTotaleNumero()), NO_PARAMS);

                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("SERVIZIO", BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFServizio().getTotaleEuro())), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num", i.getItemRFServizio().getTotaleNumero()), NO_PARAMS);
                }
                instance.printNonFiscalEmptyLine();
                // Precision.round(value, 2, 4) rounds to two decimals before formatting. It is
                // applied to these summary totals but not to TOTAL VENDUTO below.
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Scontrini Incassati",Utils.decimalFormat(Precision.round(i.getTotaleCorrispettiviIncassati(),2, 4))), BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Scontrini non Riscossi",Utils.decimalFormat(Precision.round(i.getTotaleCorrispettiviNonRiscossi(),2, 4))), BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Fatture Dirette",Utils.decimalFormat(Precision.round(i.getTotaleFattureDirette(),2, 4))), BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL VENDUTO", Utils.decimalFormat(i.getTotaleInCassa())), BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Fatture da Scontrino", Utils.decimalFormat(Precision.round(i.getTotaleFattureScontrino(),2, 4))), BOLD_PARAMS);

                instance.printNonFiscalEmptyLine();

                if (i.getFormePagamento() != null && !i.getFormePagamento().isEmpty()) {
                    // Column widths per paper size: 34+14 = 48 characters on 80mm paper and 20+12
                    // = 32 on narrow paper. int_use is the label width, so
                    // getTipoPagamento(int_use) is cut to fit the first column.
                    String what = modelPrinter.is80mm() ? "%-34s%14s" : "%-20s%12s";
                    int int_use = modelPrinter.is80mm() ? 34 : 20;
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(10), "DETTAGLIO SCONTRINI INCASSATI", Utils.decimalFormat(i.getTotaleCorrispettiviIncassati())), BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Pagamento", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFFormePagamento ifp : i.getFormePagamento()) {
                        // The same list is walked twice. Entries with flag 0 go under collected
                        // receipts and entries with flag 1 under not-collected. Any other value is
                        // printed in neither section.
                        if(ifp.getCorrispettivoNonPagato() == 0) {
                            if(ifp.isOneLevelPayment()){
                                instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use), Utils.decimalFormat(ifp.getValore())), BOLD_PARAMS);
                            }else{
                                // Payment types whose name matches a top-level label (p1 to p4 or
                                // "Altro") print flush left. Every other multi-level type is
                                // indented by four spaces and trimmed to int_use - 4, so it stays
                                // the same total width. On 80mm paper that is 4 + 30 = 34.
                                if(ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p1)) || ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p2)) ||
                                        ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p3)) || ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p4)) ||
                                        ifp.getTipoPagamento().equalsIgnoreCase("Altro")){
                                    instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use), Utils.decimalFormat(ifp.getValore())), BOLD_PARAMS);
                                }else{
                                    instance.printNonFiscalLine(String.format(what, "    " + ifp.getTipoPagamento(int_use - 4), Utils.decimalFormat(ifp.getValore())), BOLD_PARAMS);
                                }
                            }
                        }
                    }
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(12), "DETTAGLIO SCONTRINI NON RISCOSSI", Utils.decimalFormat(i.getTotaleCorrispettiviNonRiscossi())), BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Pagamento", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFFormePagamento ifp : i.getFormePagamento()) {
                        if(ifp.getCorrispettivoNonPagato() == 1) {
                           if(ifp.isOneLevelPayment()){
                               instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use),
                                       Utils.decimalFormat(ifp.getValore())), NO_PARAMS);
                           }else{
                               if(ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p1)) || ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p2)) ||
                                       ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p3)) || ifp.getTipoPagamento().equalsIgnoreCase(mContext.getResources().getString(R.string.p4)) ||
                                       ifp.getTipoPagamento().equalsIgnoreCase("Altro")){
                                   instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use),
                                           Utils.decimalFormat(ifp.getValore())), NO_PARAMS);
                               }else{
                                   instance.printNonFiscalLine(String.format(what, "    " + ifp.getTipoPagamento(int_use - 4),
                                           Utils.decimalFormat(ifp.getValore())), NO_PARAMS);
                               }
                           }
                        }
                    }
                    instance.printNonFiscalBreakLine();
                }

                instance.printNonFiscalEmptyLine();

                instance.printNonFiscalLine("FATTURE", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EURO", Utils.decimalFormat(i.getItemRFFatture().getTotaleEuro())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Num. Fatture", i.getItemRFFatture().getNumero()), NO_PARAMS);
                instance.printNonFiscalEmptyLine();

                if (i.getFormePagamentoFatture() != null && !i.getFormePagamentoFatture().isEmpty()) {
                    // Three columns for invoice payments: on 80mm, 25+9+14 = 48. Replacing
                    // "BONIFICO" with "BONIFIC" is applied after trimming, so it only ever
                    // shortens the label.
                    String what = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-16s%7s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 16;
                    instance.printNonFiscalLine("DETTAGLIO FORME PAG.FATTURE", BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Pagamento", "Fatture", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFFormePagamento ifp : i.getFormePagamentoFatture()) {
                        instance.printNonFiscalLine(String.format(what, ifp.getTipoPagamento(int_use).replace("BONIFICO", "BONIFIC"),
                                ifp.getNumScontrini(), Utils.decimalFormat(ifp.getValore())), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                if (i.getRiepilogoIncassi() != null && !i.getRiepilogoIncassi().isEmpty()) {
                    String what = modelPrinter.is80mm() ? "%-34s%14s" : "%-20s%12s";
                    int int_use = modelPrinter.is80mm() ? 34 : 20;
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(12), "RIEPILOGO INCASSI *", Utils.decimalFormat(i.getTotaleInCassa())), BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Pagamento", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    // This builds mapGrouped by summing each collection entry into the description
                    // of every group that lists its key, matched case-insensitively. Keys that
                    // match no group are kept under their own name. For example, keys A=10 and
                    // B=5, both listed in group G, give G=15. A key listed in two groups is added
                    // to both. The loop below prints the ungrouped riepilogo entries, not
                    // mapGrouped.
                    ArrayList<FormaPagamentoGrouped> formePagamentoGrouped = dbHandler.getFormePagamentoGrouped();
                    HashMap<String, Float> mapGrouped = new HashMap<>();
                    for(Map.Entry<String, Float> pg : i.getRiepilogoIncassi().entrySet()){
                        boolean inserted = false;
                        for(FormaPagamentoGrouped singleGrouped : formePagamentoGrouped){
                            for (int x = 0; x < singleGrouped.getFormePagamentoGrouped().length(); x++) {
                                if(pg.getKey().equalsIgnoreCase(singleGrouped.getFormePagamentoGrouped().getString(x))){
                                    if(mapGrouped.containsKey(singleGrouped.getDescrizione())){
                                        // The Float values are added after a round trip through
                                        // String.valueOf and parseFloat. A null value would become
                                        // "null" and make parseFloat throw.
                                        mapGrouped.put(singleGrouped.getDescrizione(), Float.parseFloat(String.valueOf(mapGrouped.get(singleGrouped.getDescrizione())))
                                                + Float.parseFloat(String.valueOf(pg.getValue())));
                                    }else{
                                        mapGrouped.put(singleGrouped.getDescrizione(),
                                                Float.parseFloat(String.valueOf(pg.getValue())));
                                    }
                                    inserted = true;
                                }
                            }
                        }
                        if(!inserted){
                            mapGrouped.put(pg.getKey(), Float.parseFloat(String.valueOf(pg.getValue())));
                        }
                    }

                    Set entries = i.getRiepilogoIncassi().entrySet();
                    Iterator entriesIterator = entries.iterator();

                    while (entriesIterator.hasNext()) {
                        Map.Entry<String, Float> mapping = (Map.Entry) entriesIterator.next();
                        // Each key is cut to the column width, and each value is rounded to two
                        // decimals before formatting.
                        instance.printNonFiscalLine(String.format(what, Utils.substring(mapping.getKey(), int_use), Utils.decimalFormat(Precision.round(mapping.getValue().floatValue(),2, 4))), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                ArrayList<MovimentiCassa> mc = i.getMovimentiCassa();
                // The emptiness test calls getMovimentiCassa again rather than using mc.
                if (mc != null && !i.getMovimentiCassa().isEmpty()) {
                    String what = modelPrinter.is80mm() ? "%-36s%12s" : "%-20s%12s";
                    int int_use = modelPrinter.is80mm() ? 36 : 20;
                    instance.printNonFiscalLine("MOVIMENTI CASSA", BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    // mt adds up only the non-zero movements that are printed. Zero-value
                    // movements are skipped both on paper and in the total.
                    double mt = 0;
                    for (MovimentiCassa m : i.getMovimentiCassa()) {
                        if (m.getValore() != 0) {
                            instance.printNonFiscalLine(String.format(what, m.getOperazione(int_use), Utils.decimalFormat(m.getValore())), NO_PARAMS);
                            mt += m.getValore();
                        }
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL", Utils.decimalFormat(mt)), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }

                // what is reassigned by later sections, so the header title is fixed here for the
                // two VAT-style sections that use this three-column layout.
                String what = modelPrinter.is80mm() ? "%-16s%-16s%16s" : "%-12s%-12s%10s";
                String title = String.format(what, "IMPONIBILE", "IMPOSTA", "TOTAL");

                // The VAT rate and receipt-total sections each print only when their config flag
                // is on and the data is not empty. Per-row values are printed unrounded, and only
                // the summed totals are rounded to two decimals.
                if (pc.getStampaReportAliquoteIvaRF() && i.getAliquoteIva() != null && !i.getAliquoteIva().isEmpty()) {
                    instance.printNonFiscalLine("ALIQUOTE IVA", BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();
                    double tot_aliquote = 0;
                    double tot_imposta = 0;
                    double tot_imponibile = 0;
                    for (ItemRFAliquoteIva a : i.getAliquoteIva()) {
                        instance.printNonFiscalLine(a.getDescrizioneAliquota(), NO_PARAMS);
                        instance.printNonFiscalLine(title, NO_PARAMS);
                        instance.printNonFiscalLine(String.format(what, Utils.decimalFormat(a.getTotaleImponibile()), Utils.decimalFormat(a.getTotaleIva()), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                        tot_imponibile += a.getTotaleImponibile();
                        tot_imposta += a.getTotaleIva();
                        tot_aliquote += a.getTotale();
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(what, Utils.decimalFormat(Precision.round(tot_imponibile,2, 4)), Utils.decimalFormat(Precision.round(tot_imposta,2, 4)), Utils.decimalFormat(Precision.round(tot_aliquote,2, 4))), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }

                if (pc.getStampaReportCorrispettiviRF() && i.getCorrispettivi() != null && !i.getCorrispettivi().isEmpty()) {
                    instance.printNonFiscalLine("CORRISPETTIVI", BOLD_PARAMS);
                    instance.printNonFiscalBreakLine();
                    double tot_corrispettivi = 0;
                    double tot_imposta = 0;
                    double tot_imponibile = 0;
                    // Keys are the VAT rate as Double. Print order follows the map's iteration
                    // order.
                    Set entries = i.getCorrispettivi().entrySet();
                    Iterator entriesIterator = entries.iterator();

                    while (entriesIterator.hasNext()) {
                        Map.Entry<Double, ItemRFAliquoteIva> mapping = (Map.Entry) entriesIterator.next();
                        ItemRFAliquoteIva a = mapping.getValue();
                        instance.printNonFiscalLine(a.getDescrizioneAliquota(), NO_PARAMS);
                        instance.printNonFiscalLine(title, NO_PARAMS);
                        instance.printNonFiscalLine(String.format(what, Utils.decimalFormat(a.getTotaleImponibile()), Utils.decimalFormat(a.getTotaleIva()), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                        tot_corrispettivi += a.getTotale();
                        tot_imponibile += a.getTotaleImponibile();
                        tot_imposta += a.getTotaleIva();
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalLine(String.format(what, Utils.decimalFormat(Precision.round(tot_imponibile,2, 4)), Utils.decimalFormat(Precision.round(tot_imposta,2, 4)), Utils.decimalFormat(Precision.round(tot_corrispettivi,2, 4))), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }

                // Cashiers with a zero euro total are left out of the listing.
                if (pc.getStampaReportCassiereRF() && i.getVenditaCassieri() != null && !i.getVenditaCassieri().isEmpty()) {
                    instance.printNonFiscalLine("VENDITA PER CASSIERE", BOLD_PARAMS);
                    what = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-14s%9s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 14;
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Scontrini", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFVenditaCassiere v : i.getVenditaCassieri()) {
                        if (v.getValoreEuro() != 0) {
                            instance.printNonFiscalLine(String.format(what, v.getNominativo(int_use),
                                    v.getNumeroScontrini(), Utils.decimalFormat(v.getValoreEuro())), NO_PARAMS);
                        }
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                // Unlike the other sections there is no null check, so a null waiter list throws
                // before the flag or module check is reached.
                if (!i.getVenditaCamerieri().isEmpty() && pc.getStampaReportCamerieriRF() && ao.isModuloRistorazione()) {
                    instance.printNonFiscalLine("VENDITA PER CAMERIERI", BOLD_PARAMS);
                    what = modelPrinter.is80mm() ? "%-25s%8s%15s" : "%-16s%7s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 16;
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Coperti", "Euro"), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                    for (ItemRFVenditaCameriere v : i.getVenditaCamerieri()) {
                        if (v.getValoreEuro() != 0) {
                            instance.printNonFiscalLine(String.format(what, v.getNominativo(int_use),
                                    v.getPzCoperto(), Utils.decimalFormat(v.getValoreEuro())), NO_PARAMS);
                        }
                    }
                    instance.printNonFiscalEmptyLine(2);
                }

                if (pc.getStampaReportCategorieMerceologicheRF() && i.getItemRFCategorie() != null && !i.getItemRFCategorie().isEmpty()) {
                    instance.printNonFiscalLine("CATEGORIE", BOLD_PARAMS);
                    String what1 = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-17s%6s%9s";
                    String what2 = modelPrinter.is80mm() ? "%4s%-21s%9s%14s" : "%4s%-13s%6s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 17;
                    instance.printNonFiscalBreakLine();
                    double tot_pezzi = 0;
                    double tot_euro = 0;
                    for (ItemListExpadable<ItemRFCategorie, ItemRFCategorie> it : i.getItemRFCategorie()) {
                        // A count with no fractional part (pezzi % 1 == 0) is printed as an int,
                        // for example 3.0 as "3". Otherwise it uses three decimals, for example
                        // 2.5 as "2.500". The same rule applies to subcategories, products and the
                        // total.
                        if (it.getMainItem().getPezzi() % 1 == 0) {
                            instance.printNonFiscalLine(String.format(what1, it.getMainItem().getDescrizione(int_use),
                                    (int) it.getMainItem().getPezzi(), Utils.decimalFormat(it.getMainItem().getTotale())), NO_PARAMS);
                        } else {
                            instance.printNonFiscalLine(String.format(what1, it.getMainItem().getDescrizione(int_use),
                                    Utils.threeDecimalFormat(it.getMainItem().getPezzi()), Utils.decimalFormat(it.getMainItem().getTotale())), NO_PARAMS);
                        }
                        for (ItemRFCategorie a : it.getListOfItem()) {
                            if (a.getPezzi() % 1 == 0) {
                                // Subcategory rows begin with a four-space empty column, so their
                                // name width is int_use - 4 and the total width matches the
                                // category rows.
                                instance.printNonFiscalLine(String.format(what2, "", a.getDescrizioneSottoCat(int_use - 4),
                                        (int) a.getPezzi(), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                            } else {
                                instance.printNonFiscalLine(String.format(what2, "", a.getDescrizioneSottoCat(int_use - 4),
                                        Utils.threeDecimalFormat(a.getPezzi()), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                            }
                        }
                        // The totals add only the main category items, so subcategory amounts are
                        // not counted twice.
                        tot_pezzi += it.getMainItem().getPezzi();
                        tot_euro += it.getMainItem().getTotale();
                    }
                    instance.printNonFiscalBreakLine();
                    if (tot_pezzi % 1 == 0) {
                        instance.printNonFiscalLine(String.format(what1, "TOTAL:", (int) tot_pezzi, Utils.decimalFormat(tot_euro)), NO_PARAMS);
                    } else {
                        instance.printNonFiscalLine(String.format(what1, "TOTAL:", Utils.threeDecimalFormat(tot_pezzi), Utils.decimalFormat(tot_euro)), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                if (pc.getStampaReportProdottiRF() && i.getItemsRFProdotti() != null && !i.getItemsRFProdotti().isEmpty()) {
                    instance.printNonFiscalLine("VENDUTO PER PRODOTTO", BOLD_PARAMS);
                    String what1 = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-17s%6s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 17;
                    instance.printNonFiscalLine(String.format(what1, "Codice", "Pezzi", "Euro"), NO_PARAMS);
                    instance.printNonFiscalLine("Descrizione", NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFProdotti v : i.getItemsRFProdotti()) {
                        if (v.getPezzi() % 1 == 0) {
                            instance.printNonFiscalLine(String.format(what1, v.getCodice(int_use),
                                    (int) v.getPezzi(), Utils.decimalFormat(v.getTotale())), NO_PARAMS);
                        } else {
                            instance.printNonFiscalLine(String.format(what1, v.getCodice(int_use),
                                    Utils.threeDecimalFormat(v.getPezzi()), Utils.decimalFormat(v.getTotale())), NO_PARAMS);
                        }
                        // Each product's description goes on its own line, cut to the printer's
                        // full line width.
                        instance.printNonFiscalLine(v.getDescrizione(modelPrinter.maxSize()), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                // There is no null check here either, and the variant section needs the restaurant
                // module.
                if (!i.getVenditaExtra().isEmpty() && ao.isModuloRistorazione()) {
                    instance.printNonFiscalLine("VENDITA PER VARIANTE", BOLD_PARAMS);
                    what = modelPrinter.is80mm() ? "%-25s%8s%15s" : "%-17s%6s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 17;
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Qta", "Valore"), NO_PARAMS);
                    instance.printNonFiscalEmptyLine();
                    for (ItemRFVenditaExtra v : i.getVenditaExtra()) {
                        instance.printNonFiscalLine(String.format(what, v.getDescrizione(int_use),
                                v.getPezziVenduti(), Utils.decimalFormat(v.getValoreEuro())), NO_PARAMS);
                    }
                    instance.printNonFiscalEmptyLine(2);
                }

                if (i.getVenditaMance() != null && !i.getVenditaMance().isEmpty()) {
                    instance.printNonFiscalLine("MANCE", BOLD_PARAMS);
                    what = modelPrinter.is80mm() ? "%-25s%9s%14s" : "%-17s%6s%9s";
                    int int_use = modelPrinter.is80mm() ? 25 : 17;
                    instance.printNonFiscalLine(String.format(what, "Descrizione", "Pezzi", "Euro"), NO_PARAMS);
                    instance.printNonFiscalBreakLine();
                    for (ItemRFVenditaMance v : i.getVenditaMance()) {
                        // Tip rows with a zero total are skipped.
                        if (v.getTotale() != 0) {
                            instance.printNonFiscalLine(String.format(what, v.getDescrizione(int_use),
                                    v.getBattute(), Utils.decimalFormat(v.getTotale())), NO_PARAMS);
                        }
                    }
                    instance.printNonFiscalBreakLine();
                    instance.printNonFiscalEmptyLine();
                }

                instance.printNonFiscalLine("TOTALI", BOLD_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Scontrini", Utils.decimalFormat(i.getItemRFScontrini().getTotaleEuroScontrini())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Movimenti cassa", Utils.decimalFormat(i.getTotaleMovimentiCassa())), NO_PARAMS);
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Fatture", Utils.decimalFormat(i.getItemRFFatture().getTotaleEuro())), NO_PARAMS);
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL IN CASSA", Utils.decimalFormat(i.getTotaleInCassa())), BOLD_PARAMS);
                instance.printNonFiscalEmptyLine();
                // This footnote explains the asterisk on RIEPILOGO INCASSI: that summary merges
                // the payment types of receipts and invoices.
                instance.printNonFiscalMultiLine("* il riepilogo incassi raggruppa le forme di pagamento degli scontrini e delle fatture", NO_PARAMS_CENTER);
                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("Stampato il " + formatHour.format(GregorianCalendar.getInstance().getTime()), NO_PARAMS);
                instance.printNonFiscalEmptyLine();
                stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), c.getId());
                // The raw command "m/" is sent while still queuing, just before the queue is
                // closed.
                instance.writeCommand("m/");
                instance.stopQueing();
                // The queue status is read after stopQueing so that device errors are raised as
                // AxonMicrelecProtocolException here, before any success is reported.
                instance.getStatusQueing();
                // The log upload runs only after the report has been printed without a protocol
                // error.
                MobiposController.SendToCloudEreasedRowsLoggingFile(mContext, ao.getClId(), ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), c, ao.getWSEndpoint());
            }
            otr = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            otr = e.getReplyPacketData();
        } catch (Exception ioe) {
            DebugLogger.getInstance().writeException(ioe);
            // Any non-protocol failure, such as a database or formatting error, is logged and
            // mapped to the fixed code -55003 with a null message.
            otr = new AxonMicrelecReplyPacketData(-55003, null);
        }finally {
            instance.disconnect();
        }
        return otr;
    }

}
