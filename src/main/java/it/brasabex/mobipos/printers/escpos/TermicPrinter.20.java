package it.brasabex.mobipos.printers.escpos;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.Intestazione;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Thermal (ESC/POS) printer implementation of AbstractPrinter; every print goes through
 * writeTermic and ends by cutting the paper.
 */
public class TermicPrinter extends AbstractPrinter {
    private final IWriteTermic writeTermic;
    private final int spaceEnd;
    private final SimpleDateFormat formatData;
    private final SimpleDateFormat formatOre;

    @Override
    public TermicReplyPacketData stampaRapportoFinanziario(Cassiere cassiere, FilterRapportoFinanziario filterRapportoFinanziario, ItemCompleteRapportoFinanziario rapporto) {
        TermicReplyPacketData toReturn;
        try {
            // Nothing is written when the connection fails; the finally block still runs
            // disableConnection on this early return.
            if (!writeTermic.connection())
                return new TermicReplyPacketData(-3, getString(R.string.p_08));

            // Only header rows whose trimmed text is non-empty are printed, so blank configured
            // rows take no paper; a null header skips the block and its trailing blank line.
            Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 2);
            if (intestazione != null) {
                if (!intestazione.getRow1().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                if (!intestazione.getRow2().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                if (!intestazione.getRow3().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                if (!intestazione.getRow4().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                if (!intestazione.getRow5().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow5(dimensionChar()), NO_PARAMS_CENTER);

                writeTermic.newLine();

            }
            writeTermic.writeText(getString(R.string.rps1), B_H_CENTER_PARAMS);
            writeTermic.newLine(2);
            // Type 0 prints the start and end of the report period; any other type prints the
            // current time instead and, only when the filter's date was edited, the hour range.
            if (filterRapportoFinanziario.getTypeOfRapporto() == 0) {
                writeTermic.writeText(getString(R.string.rps2) + filterRapportoFinanziario.getTmpInizio(formatData));
                writeTermic.writeText(getString(R.string.rps3) + filterRapportoFinanziario.getTmpFine(formatData));
            } else {
                writeTermic.writeText(getString(R.string.rapportoFinaziarioAl) + formatOre.format(GregorianCalendar.getInstance().getTime()));
                if (filterRapportoFinanziario.dateIsEdit()) {
                    writeTermic.writeText(getString(R.string.prDalOraAlOre, filterRapportoFinanziario.getOraInizio(), filterRapportoFinanziario.getOraFine()));
                }
            }
            // An id of 0 means all cashiers; any other id is looked up and its name printed.
            writeTermic.writeText(getString(R.string.prCashier) + (filterRapportoFinanziario.getIdCassiere() == 0 ? getString(R.string.all) : dbHandler.getCassiereSync(filterRapportoFinanziario.getIdCassiere(), null, false).getNominativo()));
            if (filterRapportoFinanziario.getIdSala() != 0) {
                writeTermic.writeText(getString(R.string.sala) + " : " + filterRapportoFinanziario.getNomeSala(mContext, dbHandler),
                        NO_PARAMS);
            }

            writeTermic.writeDividerLine();
            writeTermic.newLine(2);
            /////////////////// SCONTRINI ////////////////////////////
            writeTermic.writeText(getString(R.string.scontrini), BOLD_PARAMS);
            // Most rows pair a label left-aligned to 12 columns with a value right-aligned to 12
            // columns, so labels longer than 12 push the value further right.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFScontrini().getTotaleEuroScontrini())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.scontrini)) + String.format("%12s", rapporto.getItemRFScontrini().getTotaleNumeroScontrini()));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", Utils.threeDecimalFormat(rapporto.getItemRFScontrini().getTotalePezzi())));
            writeTermic.newLine();
            /////////////////// ANNULLI ////////////////////////////
            writeTermic.writeText(getString(R.string.receiptCanceledUpper), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFAnnulli().getTotale())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.scontrini)) + String.format("%12s", rapporto.getItemRFAnnulli().getNumero()));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", Utils.threeDecimalFormat(rapporto.getItemRFAnnulli().getTotalePezzi())));
            writeTermic.newLine();
            /////////////////// SCONTI TOTALI ////////////////////////////
            writeTermic.writeText(getString(R.string.rps9), BOLD_PARAMS);
            // The discount count is printed raw, without threeDecimalFormat, unlike the piece
            // counts of the two sections above.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFScontrini().getTotaleEuroSconti())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", rapporto.getItemRFScontrini().getTotaleMovimentiSconti()));
            writeTermic.newLine();
            /////////////////// RESI ////////////////////////////
            writeTermic.writeText(getString(R.string.rps10), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFResi().getTotaleEuro())));
            // Returns print their movement count through decimalFormat, so it shows two decimals,
            // unlike the other counts.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFResi().getTotaleMovimenti())));
            writeTermic.writeDividerLine();
            /////////////////// COPERTI ////////////////////////////
            if (ao.isModuloRistorazione()) {
                writeTermic.writeText(getString(R.string.prCoperti), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFCoperti().getTotaleEuro())));
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", rapporto.getItemRFCoperti().getTotaleNumero()));
                writeTermic.newLine();

                /////////////////// SERVIZIO ////////////////////////////
                writeTermic.writeText(getString(R.string.servizio), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFServizio().getTotaleEuro())));
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", rapporto.getItemRFServizio().getTotaleNumero()));
                writeTermic.newLine();
            }
            /////////////////// TOTALI STATICI ////////////////////////////
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps102)) + String.format("%12s", Utils.decimalFormat(Precision.round(rapporto.getTotaleCorrispettiviIncassati(), 2, 4))), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps103)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleCorrispettiviNonRiscossi())), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps104)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleFattureDirette())), BOLD_PARAMS);
            writeTermic.writeDividerLine();
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps105)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleInCassa())), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps106)) + String.format("%12s", Utils.decimalFormat(Precision.round(rapporto.getTotaleFattureScontrino(), 2, 4))), BOLD_PARAMS);
            writeTermic.newLine();
            /////////////////// TOTALI DINAMICI SCONTRINI ////////////////////////////
            if (rapporto.getFormePagamento() != null && !rapporto.getFormePagamento().isEmpty()) {
                // The same payment list is scanned twice: the first pass prints payments with
                // getCorrispettivoNonPagato() == 0 (collected), the second those equal to 1 (not
                // collected). Other values appear in neither pass.
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps107)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleCorrispettiviIncassati())), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.payment)) + String.format("%12s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFFormePagamento rfFormePagamento : rapporto.getFormePagamento()) {
                    if (rfFormePagamento.getCorrispettivoNonPagato() == 0) {
                        if (rfFormePagamento.isOneLevelPayment()) {
                            writeTermic.writeText(String.format(allignStart(12), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())), BOLD_PARAMS);
                        } else {
                            // Multi-level payment names other than the four strings p1 to p4 are
                            // indented 4 spaces with a 16-column label; those four stay flush left
                            // at 12 columns.
                            if (!rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p1)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p2)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p3)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p4))) {
                                writeTermic.writeText("    " + String.format(allignStart(16), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())));
                            } else {
                                writeTermic.writeText(String.format(allignStart(12), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())));
                            }
                        }
                    }
                }

                writeTermic.newLine();
                // Here the right-aligned amount is appended inside the allignStart(12) argument,
                // so the label and amount are padded together as one string rather than in two
                // columns.
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps108) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleCorrispettiviNonRiscossi()))), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.payment)) + String.format("%12s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFFormePagamento rfFormePagamento : rapporto.getFormePagamento()) {
                    if (rfFormePagamento.getCorrispettivoNonPagato() == 1) {
                        if (rfFormePagamento.isOneLevelPayment()) {
                            writeTermic.writeText(String.format(allignStart(12), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())), BOLD_PARAMS);
                        } else {
                            if (!rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p1)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p2)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p3)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p4))) {
                                writeTermic.writeText("    " + String.format(allignStart(16), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())));
                            } else {
                                writeTermic.writeText(String.format(allignStart(12), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())));
                            }
                        }
                    }
                }
                writeTermic.newLine();
            }

            /////////////////// FATTURE ////////////////////////////
            writeTermic.writeText(getString(R.string.rps101), BOLD_PARAMS);
            // The invoice total is printed without decimalFormat, so its look depends on the
            // value's own toString.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", rapporto.getItemRFFatture().getTotaleEuro()));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", rapporto.getItemRFFatture().getNumero()));
            writeTermic.newLine();
            /////////////////// TOTALI DINAMICI FATTURE ////////////////////////
            if (rapporto.getFormePagamentoFatture() != null && !rapporto.getFormePagamentoFatture().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps109), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.payment)) + String.format("%12s", DigitUtils.currencyName()));
                for (ItemRFFormePagamento rfFormePagamento : rapporto.getFormePagamentoFatture()) {
                    // Invoice payments use a 19/5/14 layout, with the name, the receipt count and
                    // the amount.
                    writeTermic.writeText(String.format(allignStart(19), rfFormePagamento.getTipoPagamento())
                            + String.format("%5s", rfFormePagamento.getNumScontrini())
                            + String.format("%14s", Utils.decimalFormat(rfFormePagamento.getValore())));
                }
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            ////////////////////////// MOVIMENTI DI CASSA //////////////////////////
            if (rapporto.getMovimentiCassa() != null && !rapporto.getMovimentiCassa().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps13), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.descrizione)) + String.format("%12s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                // The total adds only non-zero movements, the same ones printed, so it matches the
                // printed rows.
                double tot = 0;
                for (MovimentiCassa movimentiCassa : rapporto.getMovimentiCassa()) {
                    if (movimentiCassa.getValore() != 0) {
                        writeTermic.writeText(String.format(allignStart(12), movimentiCassa.getOperazione()) + String.format("%12s", Utils.decimalFormat(movimentiCassa.getValore())));
                        tot += movimentiCassa.getValore();
                    }
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper)) + String.format("%12s", Utils.decimalFormat(tot)));
                writeTermic.newLine();
            }
            /////////////////// RIEPILOGO INCASSI ////////////////////////////
            if (rapporto.getRiepilogoIncassi() != null && !rapporto.getRiepilogoIncassi().isEmpty()) {
                writeTermic.newLine();
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps111)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleInCassa())), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.payment)) + String.format("%12s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();

                // stringMapToCalc adds up each income key into its group description
                // (case-insensitive match), or keeps the key itself when no group lists it. A key
                // found in two groups counts in both. The map is never printed: the loop below
                // prints the ungrouped entries.
                ArrayList<FormaPagamentoGrouped> formaPagamentoGrouped = dbHandler.getFormePagamentoGrouped();

                HashMap<String, Float> stringMapToCalc = new HashMap<>();
                for (Map.Entry<String, Float> movimentiCassa : rapporto.getRiepilogoIncassi().entrySet()) {
                    boolean inGrouped = false;
                    for (FormaPagamentoGrouped formePagamento : formaPagamentoGrouped) {
                        for (int i = 0; i < formePagamento.getFormePagamentoGrouped().length(); i++) {
                            if (movimentiCassa.getKey().equalsIgnoreCase(formePagamento.getFormePagamentoGrouped().getString(i))) {

                                if (stringMapToCalc.containsKey(formePagamento.getDescrizione()))
                                    stringMapToCalc.put(formePagamento.getDescrizione(), Float.parseFloat(String.valueOf(stringMapToCalc.get(formePagamento.getDescrizione()))) + Float.parseFloat(String.valueOf(movimentiCassa.getValue())));
                                else
                                    stringMapToCalc.put(formePagamento.getDescrizione(), Float.parseFloat(String.valueOf(movimentiCassa.getValue())));
                                inGrouped = true;
                            }
                        }
                    }
                    if (!inGrouped)
                        stringMapToCalc.put(movimentiCassa.getKey(), Float.parseFloat(String.valueOf(movimentiCassa.getValue())));
                }

                for (Map.Entry<String, Float> movimentiCassa : rapporto.getRiepilogoIncassi().entrySet()) {
                    // The value is widened from Float via its string form, so the printed double
                    // matches the float's decimal text and not its exact binary value.
                    writeTermic.writeText(String.format(allignStart(12), movimentiCassa.getKey()) + String.format("%12s", Utils.decimalFormat(Precision.round(Double.parseDouble(String.valueOf(movimentiCassa.getValue())), 2, 4))));
                }
                writeTermic.writeDividerLine();
            }

            /////////////////// RIEPILOGO ALIQUOTE IVA ////////////////////////////
            if (pc.getStampaReportAliquoteIvaRF() && rapporto.getAliquoteIva() != null && !rapporto.getAliquoteIva().isEmpty()) {
                writeTermic.writeText(getString(R.string.tabAliquote), BOLD_PARAMS);
                writeTermic.writeDividerLine();
                double totImpo = 0;
                double totIva = 0;
                double tot = 0;
                for (ItemRFAliquoteIva puntoIva : rapporto.getAliquoteIva()) {
                    // allignStart(0) gives a width of zero here; countSub(0) is used the same way
                    // further down for full-width text.
                    writeTermic.writeText(String.format(allignStart(0), puntoIva.getDescrizioneAliquota()));
                    writeTermic.writeText(String.format(allignStart(28), getString(R.string.rps112)) + String.format("%14s", getString(R.string.rps113)) + String.format("%14s", getString(R.string.totalUpper)));
                    writeTermic.writeText(String.format(allignStart(28), Utils.decimalFormat(puntoIva.getTotaleImponibile()))
                            + String.format("%14s", Utils.decimalFormat(puntoIva.getTotaleIva()))
                            + String.format("%14s", Utils.decimalFormat(puntoIva.getTotale())));
                    tot += puntoIva.getTotale();
                    totImpo += puntoIva.getTotaleImponibile();
                    totIva += puntoIva.getTotaleIva();
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(28), Utils.decimalFormat(Precision.round(totImpo, 2, 4)))
                        + String.format("%14s", Utils.decimalFormat(Precision.round(totIva, 2, 4)))
                        + String.format("%14s", Utils.decimalFormat(Precision.round(tot, 2, 4))));
                writeTermic.newLine();
            }
            /////////////////// CORRISPETTIVI RF ////////////////////////////
            if (pc.getStampaReportCorrispettiviRF() && rapporto.getCorrispettivi() != null && !rapporto.getCorrispettivi().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps115), BOLD_PARAMS);
                writeTermic.writeDividerLine();
                double totImpo = 0;
                double totIva = 0;
                double tot = 0;
                for (Map.Entry<Double, ItemRFAliquoteIva> puntoIva : rapporto.getCorrispettivi().entrySet()) {
                    ItemRFAliquoteIva item = puntoIva.getValue();
                    writeTermic.writeText(String.format(allignStart(0), item.getDescrizioneAliquota()));
                    writeTermic.writeText(String.format(allignStart(28), getString(R.string.rps112)) + String.format("%14s", getString(R.string.rps113)) + String.format("%14s", getString(R.string.totalUpper)));
                    writeTermic.writeText(String.format(allignStart(28), Utils.decimalFormat(item.getTotaleImponibile()))
                            + String.format("%14s", Utils.decimalFormat(item.getTotaleIva()))
                            + String.format("%14s", Utils.decimalFormat(item.getTotale())));
                    tot += item.getTotale();
                    totImpo += item.getTotaleImponibile();
                    totIva += item.getTotaleIva();
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(28), Utils.decimalFormat(Precision.round(totImpo, 2, 4)))
                        + String.format("%14s", Utils.decimalFormat(Precision.round(totIva, 2, 4)))
                        + String.format("%14s", Utils.decimalFormat(Precision.round(tot, 2, 4))));
                writeTermic.newLine();
            }
            /////////////////// VENDITA CASSIERI ////////////////////////////
            if (pc.getStampaReportCassiereRF() && rapporto.getVenditaCassieri() != null && !rapporto.getVenditaCassieri().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps17), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(24), getString(R.string.descrizione)) + " " + String.format("%9s", getString(R.string.scontrinilower)) + String.format("%14s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFVenditaCassiere rfVenditaCassiere : rapporto.getVenditaCassieri())
                    if (rfVenditaCassiere.getValoreEuro() != 0)
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(rfVenditaCassiere.getNominativo(), countSub(23))) + " "
                                + String.format("%9s", rfVenditaCassiere.getNumeroScontrini()) +
                                String.format("%14s", Utils.decimalFormat(rfVenditaCassiere.getValoreEuro())));
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            /////////////////// VENDITA CAMERIERI ////////////////////////////
            if (!rapporto.getVenditaCamerieri().isEmpty() && pc.getStampaReportCamerieriRF() && ao.isModuloRistorazione()) {
                writeTermic.writeText(getString(R.string.rps18), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(24), getString(R.string.descrizione)) + " " + String.format("%8s", getString(R.string.coperto)) + String.format("%15s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFVenditaCameriere rfVenditaCameriere : rapporto.getVenditaCamerieri())
                    if (rfVenditaCameriere.getValoreEuro() != 0)
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(rfVenditaCameriere.getNominativo(), countSub(24))) + " "
                                + String.format("%8s", rfVenditaCameriere.getPzCoperto()) +
                                String.format("%15s", Utils.decimalFormat(rfVenditaCameriere.getValoreEuro())));
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            /////////////////// CAT MERC ////////////////////////////
            if (pc.getStampaReportCategorieMerceologicheRF() && rapporto.getItemRFCategorie() != null && !rapporto.getItemRFCategorie().isEmpty()) {
                writeTermic.newLine(2);
                writeTermic.writeText(getString(R.string.rps117), BOLD_PARAMS);
                double tPz = 0;
                double tEu = 0;
                for (ItemListExpadable<ItemRFCategorie, ItemRFCategorie> itemWithSubItems : rapporto.getItemRFCategorie()) {
                    // Piece counts that are whole numbers print as an int; fractional ones, such
                    // as weighed goods, print with three decimals. 2.0 prints "2" and 1.5 prints
                    // "1.500".
                    if (itemWithSubItems.getMainItem().getPezzi() % 1 == 0)
                        writeTermic.writeText(String.format("%-22s%8s%12s", itemWithSubItems.getMainItem().getDescrizione(22), (int) itemWithSubItems.getMainItem().getPezzi(), Utils.decimalFormat(itemWithSubItems.getMainItem().getTotale())), NO_PARAMS);
                    else
                        writeTermic.writeText(String.format("%-22s%8s%12s", itemWithSubItems.getMainItem().getDescrizione(22), Utils.threeDecimalFormat(itemWithSubItems.getMainItem().getPezzi()), Utils.decimalFormat(itemWithSubItems.getMainItem().getTotale())), NO_PARAMS);
                    // Subcategories are indented 4 spaces and their description is cut to 18, so
                    // the rows stay 42 wide like the main rows.
                    for (ItemRFCategorie itemRFCategorie : itemWithSubItems.getListOfItem()) {
                        if (itemRFCategorie.getPezzi() % 1 == 0)
                            writeTermic.writeText(String.format("%4s%-18s%8s%12s", "", itemRFCategorie.getDescrizioneSottoCat(18), (int) itemRFCategorie.getPezzi(), Utils.decimalFormat(itemRFCategorie.getTotale())), NO_PARAMS);
                        else
                            writeTermic.writeText(String.format("%4s%-18s%8s%12s", "", itemRFCategorie.getDescrizioneSottoCat(18), Utils.threeDecimalFormat(itemRFCategorie.getPezzi()), Utils.decimalFormat(itemRFCategorie.getTotale())), NO_PARAMS);
                    }
                    // The totals add only the main category rows, not the subcategories below
                    // them.
                    tPz += itemWithSubItems.getMainItem().getPezzi();
                    tEu += itemWithSubItems.getMainItem().getTotale();
                }

                writeTermic.writeDividerLine();
                if (tPz % 1 == 0)
                    writeTermic.writeText(String.format(allignStart(24), Utils.substring(getString(R.string.rps119), countSub(24))) + " " + String.format("%9s", (int) tPz) + String.format("%14s", Utils.decimalFormat(tEu)));
                else
                    writeTermic.writeText(String.format(allignStart(24), Utils.substring(getString(R.string.rps119), countSub(24))) + " " + String.format("%9s", Utils.threeDecimalFormat(tPz)) + String.format("%14s", Utils.decimalFormat(tEu)));

                writeTermic.writeDividerLine();
            }
            /////////////////// VENDITA PER PRODOTTI ////////////////////////////
            if (pc.getStampaReportProdottiRF() && rapporto.getItemsRFProdotti() != null && !rapporto.getItemsRFProdotti().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps19), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(24), getString(R.string.codice)) + " "
                        + String.format("%9s", getString(R.string.pezziLower)) +
                        String.format("%14s", DigitUtils.currencyName()));
                writeTermic.writeText(getString(R.string.descrizione));
                writeTermic.writeDividerLine();
                for (ItemRFProdotti rfProdottiVenduti : rapporto.getItemsRFProdotti()) {
                    // Each product takes two lines: the code, pieces and amount, then the
                    // description on its own line cut by countSub(0).
                    if (rfProdottiVenduti.getPezzi() % 1 == 0)
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(rfProdottiVenduti.getCodice(), countSub(24))) + " "
                                + String.format("%9s", (int) rfProdottiVenduti.getPezzi()) +
                                String.format("%14s", Utils.decimalFormat(rfProdottiVenduti.getTotale())));
                    else
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(rfProdottiVenduti.getCodice(), countSub(24))) + " "
                                + String.format("%9s", Utils.threeDecimalFormat(rfProdottiVenduti.getPezzi())) +
                                String.format("%14s", Utils.decimalFormat(rfProdottiVenduti.getTotale())));

                    writeTermic.writeText(Utils.substring(rfProdottiVenduti.getDescrizione(), countSub(0)));
                }
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            /////////////////// VENDITA EXTRA ////////////////////////////
            if (!rapporto.getVenditaExtra().isEmpty()) {
                if (ao.isModuloRistorazione()) {
                    writeTermic.writeText(getString(R.string.tabVendExtra), BOLD_PARAMS);
                    writeTermic.writeText(String.format(allignStart(24), getString(R.string.descrizione)) + " "
                            + String.format("%8s", getString(R.string.qta)) +
                            String.format("%15s", DigitUtils.currencyName()));
                    writeTermic.writeDividerLine();
                    for (ItemRFVenditaExtra extra : rapporto.getVenditaExtra()) {
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(extra.getDescrizione(), countSub(24))) + " "
                                + String.format("%8s", extra.getPezziVenduti()) +
                                String.format("%15s", Utils.decimalFormat(extra.getValoreEuro())));
                    }
                    writeTermic.writeDividerLine();
                    writeTermic.newLine();
                }
            }
            /////////////////// VENDITA MANCE ////////////////////////////
            if (rapporto.getVenditaMance() != null && !rapporto.getVenditaMance().isEmpty()) {
                writeTermic.writeText(getString(R.string.venditaMance), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(24), getString(R.string.descrizione)) + " "
                        + String.format("%9s", getString(R.string.pezziLower)) +
                        String.format("%14s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFVenditaMance mance : rapporto.getVenditaMance()) {
                    // Tip rows with a zero total are left out; the description is cut to
                    // countSub(23), like the cashier rows.
                    if (mance.getTotale() != 0)
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(mance.getDescrizione(), countSub(23))) + " "
                                + String.format("%9s", mance.getBattute())
                                + String.format("%14s", Utils.decimalFormat(mance.getTotale())));
                }
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            // The final summary repeats receipts, cash movements and invoices, then the cash
            // total; it is always printed, even when sections above were skipped.
            writeTermic.writeText(getString(R.string.rps20) + " " + DigitUtils.currencyName(), BOLD_PARAMS);
            writeTermic.writeDividerLine();
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.scontrinilower)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFScontrini().getTotaleEuroScontrini())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.movCassa)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleMovimentiCassa())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.d_11)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFFatture().getTotaleEuro())));
            writeTermic.writeDividerLine();
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps23)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleInCassa())));

            writeTermic.newLine(2);
            writeTermic.writeText(getString(R.string.rps120));
            writeTermic.writeText(getString(R.string.rps121));
            writeTermic.newLine(2);
            stampaCurrentData(writeTermic, null);
            writeTermic.newLine(2);
            writeTermic.writeText(getString(R.string.filTermCash));
            // The ids are zero-padded by replacing the padding spaces: ids 3, 12 and 45 give
            // "0003-0012-00000045". A negative id would keep its sign inside the zeros.
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')
                    + "-" + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')
                    + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0'));
            // spaceEnd feeds enough blank lines for the paper to clear the cutter before cutPaper.
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();
            // The cloud logging upload runs only after a successful cut; an exception thrown by it
            // turns the result into -2 even though the report has already printed.
            MobiposController.SendToCloudEreasedRowsLoggingFile(mContext, ao.getClId(), ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere, ao.getWSEndpoint());
            toReturn = new TermicReplyPacketData(0, "");
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            toReturn = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            toReturn = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            // The connection is always released, whether the method returns early, succeeds or
            // fails.
            writeTermic.disableConnection();
        }
        return toReturn;
    }

}
