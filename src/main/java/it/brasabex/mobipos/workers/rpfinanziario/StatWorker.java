/*
 * Builds a complete financial report in the background from many database queries and hands it to
 * a callback. The constructor stores the context, cashier, till, activation flags and filter, and
 * creates an empty report object. onPreExecute shows a progress dialog, then doInBackground fills
 * that report section by section from the filter. Cashier permissions, till settings and active
 * modules decide which sections are loaded. onPostExecute passes the dialog and either the filled
 * report or null to the callback, which must then deal with the dialog.
 */
package it.brasabex.mobipos.workers.rpfinanziario;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.ILoadRapportoFinanziario;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAliquoteIva;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFasciaOraria;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFormePagamento;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFPayCardGiorni;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFPayCardOperatori;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFRistorazione;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCameriere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCassiere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVendutoGiorni;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;
import java.math.BigDecimal;

/**
 * Single-use AsyncTask with no input and no progress updates, whose Boolean result says whether
 * every section loaded without an exception. The report object is filled on the worker thread and
 * only read again in onPostExecute, after doInBackground has returned.
 */
public class StatWorker extends AsyncTask<Void, Boolean, Boolean> {
    private final Context mContext;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    private final PuntoCassa pc;
    private final ActivationObject ao;

    /**
     * Created once in the constructor and filled in place by doInBackground, so each section below
     * appends to or sets part of this one object.
     */
    private final ItemCompleteRapportoFinanziario itemRapporto;
    private final FilterRapportoFinanziario filterRapportoFinanziario;
    private final ILoadRapportoFinanziario iLoadRapportoFinanziario;

    /**
     * Created in onPreExecute and never dismissed in this class; onPostExecute hands it to the
     * callback together with the result.
     */
    private CustomProgressDialog pd;

    public StatWorker(Context context,
                      Cassiere cassiere,
                      PuntoCassa pc,
                      ActivationObject ao,
                      FilterRapportoFinanziario filter,
                      ILoadRapportoFinanziario iLoadRapportoFinanziario) {
        this.mContext = context;
        // The database handler comes from a shared instance keyed on the context, so every query
        // in doInBackground runs against that one handler.
        dbHandler = DBHandler.getInstance(context);
        this.cassiere = cassiere;
        this.pc = pc;
        this.ao = ao;

        itemRapporto = new ItemCompleteRapportoFinanziario();
        filterRapportoFinanziario = filter;
        this.iLoadRapportoFinanziario = iLoadRapportoFinanziario;
    }


    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
        // load.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.elaborazione);
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Both cursors are declared outside the try so the finally block can close whichever one
        // is still open when a query or row read throws.
        Cursor c = null;
        Cursor c1 = null;

        // Paired with the "Rapporto time end" entry, so the two logged millisecond values show how
        // long a successful load took; a failed load logs the exception instead.
        DebugLogger.getInstance().write("Rapporto time start", String.valueOf(System.currentTimeMillis()));

        try {
            // CATEGORIE, PRODOTTI, MANCE
            itemRapporto.getItemRFCategorie().addAll(dbHandler.getItemsRFCategorie(filterRapportoFinanziario));
            itemRapporto.getItemsRFProdotti().addAll(dbHandler.getItemsRFProdotti(filterRapportoFinanziario));
            itemRapporto.getVenditaMance().addAll(dbHandler.getItemsRFMance(filterRapportoFinanziario));

            //RESI
            itemRapporto.setItemRFResi(dbHandler.getResiRapportoFinanziario(filterRapportoFinanziario));
            //FATTURE
            itemRapporto.setItemRFFatture(dbHandler.getFattureRapportoFinanziario(filterRapportoFinanziario));
            //SCONTRINI
            itemRapporto.setItemRFScontrini(dbHandler.getScontriniRapportoFinanziario(filterRapportoFinanziario));
            //ANNULLI
            itemRapporto.setItemRFAnnulli(dbHandler.getAnnulliRapportoFinanziario(filterRapportoFinanziario));
            //COPERTI
            itemRapporto.setItemRFCoperti(dbHandler.getCopertiRapportoFinanziario(filterRapportoFinanziario));
            //SERVIZIO
            itemRapporto.setItemRFServizio(dbHandler.getServizioRapportoFinanziario(filterRapportoFinanziario));
            //ACCONTI SCONTRINI
            itemRapporto.setItemRFAcconti(dbHandler.getAccontiRapportoFinanziario(filterRapportoFinanziario));
            //MANCE
            itemRapporto.setItemRFMance(dbHandler.getManceiRapportoFinanziario(filterRapportoFinanziario));

            //FIDELITY (prepagate e gift solo con il modulo fidelity)
            if (ao.isModuloFidelity()) {
                // The fidelity card list is loaded only when the fidelity module is active;
                // prepaid and gift statistics also need the matching cashier permission.
                itemRapporto.getItemRFFidelityCard().addAll(dbHandler.getItemsRFFidelityCard(filterRapportoFinanziario));

                //PREPAGATE
                if (cassiere.getStatistichePrepagate()) {
                    // The same per-day and per-operator queries serve prepaid ("PC") and gift
                    // ("GC") cards; only the type code differs. Columns 1 and 3 are read as floats
                    // and 2 and 4 as ints, because the constructor takes both amounts before both
                    // counts.
                    c = dbHandler.rf_paycardGiorno(filterRapportoFinanziario, "PC");
                    while (c.moveToNext()) {
                        itemRapporto.getItemRFPrepagateGiorni().add(new ItemRFPayCardGiorni(
                                DateController.getInstance(mContext).toCurrentPatternData(c.getString(0)),
                                c.getFloat(1),
                                c.getFloat(3),
                                c.getInt(2),
                                c.getInt(4)));
                    }
                    // Each cursor is closed before the variable is reused for the next query, so
                    // only the last cursor can still be open when the finally block runs.
                    c.close();

                    c = dbHandler.rf_paycardOperatori(filterRapportoFinanziario, "PC");
                    while (c.moveToNext()) {
                        itemRapporto.getItemRFPrepagateOperatori().add(new ItemRFPayCardOperatori(
                                c.getInt(0),
                                c.getString(1),
                                c.getFloat(2),
                                c.getFloat(4),
                                c.getInt(3),
                                c.getInt(5)));
                    }
                    c.close();
                }

                //GIFT
                if (cassiere.getStatisticheGift()) {
                    c = dbHandler.rf_paycardGiorno(filterRapportoFinanziario, "GC");
                    while (c.moveToNext()) {
                        itemRapporto.getItemRFGiftGiorni().add(new ItemRFPayCardGiorni(
                                DateController.getInstance(mContext).toCurrentPatternData(c.getString(0)),
                                c.getFloat(1),
                                c.getFloat(3),
                                c.getInt(2),
                                c.getInt(4)));
                    }
                    c.close();
                    c = dbHandler.rf_paycardOperatori(filterRapportoFinanziario, "GC");
                    while (c.moveToNext()) {
                        itemRapporto.getItemRFGiftOperatori().add(new ItemRFPayCardOperatori(
                                c.getInt(0),
                                c.getString(1),
                                c.getFloat(2),
                                c.getFloat(4),
                                c.getInt(3),
                                c.getInt(5)));
                    }
                    c.close();
                }
            }

            //FATTURE E (SCONTRINI) E CREDITI E DETRAZIONE
            c = dbHandler.rf_pagamentiFtpa(filterRapportoFinanziario);
            // For each invoice payment row, column 3 decides the total. A zero means an invoice
            // issued from a receipt. Any other value means a direct invoice, which is also added
            // to the collections summary by payment code. Every row, of either kind, is still
            // listed under invoice payment forms.
            while (c.moveToNext()) {
                if (c.getInt(3) == 0)
                    itemRapporto.incrementTotaleFattureScontrino(c.getFloat(1));
                else {
                    itemRapporto.incrementTotaleFattureDirette(c.getFloat(1));
                    // Codes other than MP01, MP08, MP02 and MP03 match no case, so those direct
                    // invoices count toward the direct invoice total but add no line to the
                    // collections summary.
                    switch (c.getString(4)) {
                        case "MP01":
                            itemRapporto.addRipilogoIncassi(mContext.getString(R.string.contanti), c.getFloat(1));
                            break;
                        case "MP08":
                            itemRapporto.addRipilogoIncassi(mContext.getString(R.string.carte), c.getFloat(1));
                            break;
                        // MP02 and MP03 (cheques) add the amount to the cheques line.
                        case "MP02":
                        case "MP03":
                            itemRapporto.addRipilogoIncassi(mContext.getString(R.string.assegni), c.getFloat(1));
                            break;
                    }
                }
                itemRapporto.getFormePagamentoFatture().add(new ItemRFFormePagamento(c.getString(0),
                        c.getFloat(1),
                        c.getInt(2),
                        0,
                        true,
                        false));
            }
            c.close();

            //CORRISPETTIVI
            double totCrediti = 0;
            // Credits are summed only when the till prints the takings report; otherwise
            // totCrediti stays 0 and the whole credit-removal block below is skipped.
            double totContantiCrd = 0;

            //SE STAMPA, RAGGRUPPA I CORRISPETTIVI PER ALIQUOTA DIVERSA DAL 10% E TOGLIE IL CREDITO RESIDUO AL 10%
            if (pc.getStampaReportCorrispettiviRF()) {
                c = dbHandler.rf_totaleCrediti(filterRapportoFinanziario);
                while (c.moveToNext())
                    totCrediti += c.getDouble(0);
                c.close();
            }

            c = dbHandler.rf_aliquoteECorrispettivi(filterRapportoFinanziario);
            while (c.moveToNext()) {
                // The gross total is rounded to cents and the taxable base is taken out of it. For
                // example, 110.00 at 10% gives a base of 110 / 110 * 100 = 100.000000 and tax of
                // 10.000000. Both values keep six decimals.
                double totale = Precision.round(c.getDouble(2), 2, BigDecimal.ROUND_HALF_UP);
                double aliquotaIva = c.getDouble(4);
                double imposibile = Precision.round((totale / (aliquotaIva + 100.0)) * 100.0, 6, BigDecimal.ROUND_HALF_UP);
                double imposta = Precision.round(totale - imposibile, 6, BigDecimal.ROUND_HALF_UP);

                // The list keeps one entry per cursor row. The map is keyed by rate, so two rows
                // with the same rate leave only the last one in the map.
                itemRapporto.getAliquoteIva().add(new ItemRFAliquoteIva(c.getInt(0),
                        c.getString(1),
                        imposibile,
                        imposta,
                        totale,
                        aliquotaIva,
                        c.getInt(3)));

                // A separate instance goes into the map, so the credit adjustments below change
                // the takings by rate without touching the VAT rate list built from the same row.
                itemRapporto.getCorrispettivi().put(aliquotaIva, new ItemRFAliquoteIva(c.getInt(0),
                        c.getString(1),
                        imposibile,
                        imposta,
                        totale,
                        aliquotaIva,
                        c.getInt(3)));
            }
            c.close();

            //STAMPA
            if (pc.getStampaReportCorrispettiviRF()) {
                //Tolgo i crediti prima al 10%
                if (itemRapporto.getCorrispettivi().containsKey(10.0)) {
                    // Credits come off the 10% rate first. If the 10% total covers them, they are
                    // subtracted and base and tax are recomputed. Otherwise the 10% entry is
                    // zeroed and the rest is carried on. For example, a 10% total of 50 against
                    // credits of 80 zeroes the entry and leaves 30 to remove.
                    ItemRFAliquoteIva item = itemRapporto.getCorrispettivi().get(10.0);
                    if (item != null && item.getTotale() > 0) {
                        if (item.getTotale() >= totCrediti) {
                            double totale = Utils.substract(item.getTotale(), totCrediti);
                            double imponibile = Precision.round((totale / (item.getAliquotaIva() + 100.0)) * 100.0, 6, BigDecimal.ROUND_HALF_UP);
                            double iva = Utils.substract(totale, imponibile, 6);
                            totContantiCrd = totCrediti;
                            totCrediti -= totContantiCrd;
                            item.setTotale(totale);
                            item.setTotaleImponibile(imponibile);
                            item.setTotaleIva(iva);
                        } else {
                            totContantiCrd = item.getTotale();
                            totCrediti = Utils.substract(totCrediti, totContantiCrd);
                            item.setTotale(0);
                            item.setTotaleImponibile(0);
                            item.setTotaleIva(0);
                        }
                        // Putting the same object back under its key has no effect on the map's
                        // contents, because the item was already changed in place.
                        itemRapporto.getCorrispettivi().put(10.0, item);
                    }
                }

                //Se ci sono ancora crediti da togliere, li sottraggo dalle altre aliquote con totale positivo
                if (totCrediti > 0) {
                    ItemRFAliquoteIva item;
                    double key;
                    // Credit still left after the 10% step is taken from the other positive rates
                    // in map iteration order, and each rate absorbs as much as it can. For
                    // example, 30 left against a 22% total of 100 gives 70.00, with base
                    // 57.377049. Once credits reach 0, later rates subtract nothing and only have
                    // base and tax recomputed.
                    for (Map.Entry<Double, ItemRFAliquoteIva> entry : itemRapporto.getCorrispettivi().entrySet()) {
                        item = entry.getValue();
                        key = entry.getKey();
                        if (item.getAliquotaIva() != 10.0 && item.getTotale() > 0) {
                            if (item.getTotale() >= totCrediti) {
                                double totale = Utils.substract(item.getTotale(), totCrediti);
                                double imponibile = Precision.round((totale / (item.getAliquotaIva() + 100.0)) * 100.0, 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Utils.substract(totale, imponibile, 6);
                                item.setTotale(totale);
                                item.setTotaleImponibile(imponibile);
                                item.setTotaleIva(iva);
                                totContantiCrd = totCrediti;
                                totCrediti -= totContantiCrd;
                            } else {
                                totContantiCrd = item.getTotale();
                                totCrediti = Utils.substract(totCrediti, totContantiCrd);
                                item.setTotale(0);
                                item.setTotaleImponibile(0);
                                item.setTotaleIva(0);
                            }
                            // The entry is replaced under its own key while the entry set is being
                            // iterated. This is an update of an existing key, so the map's
                            // structure stays the same.
                            itemRapporto.getCorrispettivi().put(key, item);
                        }

                    }
                }

                //Inserisce all'aliquota al 10 % il valore del credito residuo con l'iva al 10 %
                if (totCrediti > 0) {
                    // Credit that no rate could absorb becomes a fresh 10% entry, which replaces
                    // any existing 10% entry in the map. For example, 30 left gives a base of
                    // 27.272727 and tax of 2.727273.
                    double totale = Precision.round(totCrediti, 2, BigDecimal.ROUND_HALF_UP);
                    double imponibile = Precision.round((totale / 110.0) * 100.0, 6, BigDecimal.ROUND_HALF_UP);
                    double iva = Utils.substract(totale, imponibile, 6);
                    itemRapporto.getCorrispettivi().put(10.0, new ItemRFAliquoteIva(0,
                            "IVA AL 10%",
                            imponibile,
                            iva,
                            totale,
                            10.0,
                            0));
                }
            }

            //FORME DI PAGAMENTO RIASSUNTO
            c = dbHandler.rf_formePagamento(filterRapportoFinanziario);
            // The five running totals and counts map to cursor columns 0, 1, 2, 3 and 5. These are
            // later labelled cash, cards, cheques, credit and "other".
            float tot1 = 0;
            float tot2 = 0;
            float tot3 = 0;
            float tot4 = 0;
            float tot5 = 0;
            int n1 = 0;
            int n2 = 0;
            int n3 = 0;
            int n4 = 0;
            int n5 = 0;
            while (c.moveToNext()) {
                // Columns 0 and 1 count any non-zero amount, so negative amounts are included.
                // Columns 2, 3 and 5 count only positive amounts.
                if (c.getFloat(0) != 0) {
                    n1++;
                    tot1 += c.getFloat(0);
                }
                if (c.getFloat(1) != 0) {
                    n2++;
                    tot2 += c.getFloat(1);
                }
                if (c.getFloat(2) > 0) {
                    n3++;
                    tot3 += c.getFloat(2);
                }
                if (c.getFloat(3) > 0) {
                    n4++;
                    tot4 += c.getFloat(3);
                }
                if (c.getFloat(5) > 0) {
                    n5++;
                    tot5 += c.getFloat(5);
                }
            }
            c.close();
            // Every row of the invoice-to-follow query counts as one document, and column 0 is
            // added to its total whatever its sign.
            c = dbHandler.rf_segueFattura(filterRapportoFinanziario);
            float totFEP = 0;
            int nFEP = 0;
            while (c.moveToNext()) {
                nFEP++;
                totFEP += c.getFloat(0);
            }
            c.close();

            // The fixed payment forms are always added, even with a zero total or count. Each one
            // is also added to the collections summary under its own label.
            itemRapporto.getFormePagamento().add(new ItemRFFormePagamento(mContext.getResources().getString(R.string.p1),
                    tot1,
                    n1,
                    0,
                    true,
                    false));
            itemRapporto.addRipilogoIncassi(mContext.getResources().getString(R.string.contanti), tot1);

            itemRapporto.getFormePagamento().add(new ItemRFFormePagamento(mContext.getResources().getString(R.string.p2),
                    tot2,
                    n2,
                    0,
                    true,
                    false));
            itemRapporto.addRipilogoIncassi(mContext.getResources().getString(R.string.carte), tot2);

            itemRapporto.getFormePagamento().add(new ItemRFFormePagamento(mContext.getResources().getString(R.string.p3),
                    tot3,
                    n3,
                    0,
                    true,
                    false));
            itemRapporto.addRipilogoIncassi(mContext.getResources().getString(R.string.assegni), tot3);

            // Credit and invoice-to-follow pass 1 as the fourth argument, where cash, cards,
            // cheques and "other" pass 0. This flag matches what getCorrispettivoNonPagato checks
            // for the custom forms below.
            itemRapporto.getFormePagamento().add(new ItemRFFormePagamento(mContext.getResources().getString(R.string.p4),
                    tot4,
                    n4,
                    1,
                    true,
                    false));
            itemRapporto.addRipilogoIncassi(mContext.getResources().getString(R.string.credito), tot4);

            itemRapporto.getFormePagamento().add(new ItemRFFormePagamento(mContext.getResources().getString(R.string.p5),
                    totFEP,
                    nFEP,
                    1,
                    true,
                    false));
            itemRapporto.addRipilogoIncassi(mContext.getResources().getString(R.string.seguefattura), totFEP);

            // Cash, cards and cheques make up the takings collected; credit and invoice-to-follow
            // make up the takings not yet collected. Custom forms and "other" are added to these
            // totals later.
            itemRapporto.setTotaleCorrispettiviIncassati(tot1 + tot2 + tot3);
            itemRapporto.setTotaleCorrispettiviNonRiscossi(tot4 + totFEP);

            //FORME DI PAGAMENTO PERSONALIZZATO
            if (cassiere.getFormePagamentoPersonalizzate()) {
                // For each primary custom payment form, a second query loads its detail rows by
                // name. elencoEnabled marks the parent row as expandable when that query returns
                // any row.
                c = dbHandler.rf_formePagamentoPersonalizzatePrimaria(filterRapportoFinanziario);
                while (c.moveToNext()) {
                    c1 = dbHandler.rf_formePagamentoPersonalizzate(filterRapportoFinanziario, c.getString(0));
                    boolean elencoEnabled = c1.getCount() == 0 ? false : true;
                    ItemRFFormePagamento item = new ItemRFFormePagamento(c.getString(0),
                            c.getFloat(1),
                            c.getInt(2),
                            c.getInt(3),
                            true,
                            elencoEnabled);
                    // Column 3 of the primary row decides whether its amount goes to takings not
                    // collected (value 1) or to takings collected (any other value).
                    itemRapporto.addRipilogoIncassi(c.getString(0), c.getFloat(1));

                    if (item.getCorrispettivoNonPagato() == 1) {
                        itemRapporto.incrementTotaleCorrispettiviNonRiscossi(item.getValore());
                    } else {
                        itemRapporto.incrementTotaleCorrispettiviIncassati(item.getValore());
                    }

                    // The parent row is added before its detail rows, so the detail rows follow it
                    // directly in the list. They are flagged false as not top-level and inherit
                    // the parent's column 3 flag.
                    itemRapporto.getFormePagamento().add(item);
                    while (c1.moveToNext()) {
                        itemRapporto.getFormePagamento().add(new ItemRFFormePagamento(c1.getString(0),
                                c1.getFloat(1),
                                c1.getInt(2),
                                c.getInt(3),
                                false,
                                false));
                    }
                    // c1 is opened once per primary row and closed before the next one. If a read
                    // throws partway through, the finally block closes it.
                    c1.close();
                }
                c.close();
            }

            //ALTRO: SOLO SE TIPO MOVIMENTO 0 O 2 E TOTALE > 0
            if ((filterRapportoFinanziario.getTypeOfMov() == 0 || filterRapportoFinanziario.getTypeOfMov() == 2) && tot5 > 0) {
                // "Other" payments appear only for movement types 0 and 2 and when their total is
                // positive. They are added to takings collected here, not in the fixed totals
                // above.
                itemRapporto.getFormePagamento().add(new ItemRFFormePagamento(mContext.getResources().getString(R.string.p10),
                        tot5,
                        n5,
                        0,
                        true,
                        false));
                itemRapporto.addRipilogoIncassi(mContext.getResources().getString(R.string.tabAltro), tot5);
                itemRapporto.incrementTotaleCorrispettiviIncassati(tot5);
            }

            // MOVIMENTI CASSA
            itemRapporto.getMovimentiCassa().addAll(dbHandler.getMovimentiCassaByDate(
                    filterRapportoFinanziario.getTmpInizio(),
                    filterRapportoFinanziario.getTmpFine(),
                    filterRapportoFinanziario.getIdCassiere(),
                    filterRapportoFinanziario.getTypeOfRapporto(),
                    false,
                    true));

            // The total of cash movements is the sum of the values of every loaded movement.
            if (itemRapporto.getMovimentiCassa() != null) {
                for (MovimentiCassa mc : itemRapporto.getMovimentiCassa()) {
                    itemRapporto.incrementTotaleMovimentiCassa(mc.getValore());
                }
            }

            //VENDITA CASSIERI
            c = dbHandler.rf_venditeCassieri(filterRapportoFinanziario);
            double percPezzi;
            double percEuro;
            double percScontrini;
            while (c.moveToNext()) {
                // Each cashier's share is a percentage of the receipt totals loaded earlier,
                // rounded to two decimals. For example, 30 pieces out of 120 gives 25.0. The euro
                // amount is rounded to cents before it is divided.
                percPezzi = Precision.round(((c.getDouble(2) / itemRapporto.getItemRFScontrini().getTotalePezzi())) * 100.0, 2, BigDecimal.ROUND_HALF_UP);
                percEuro = Precision.round((Precision.round(c.getDouble(3), 2, BigDecimal.ROUND_HALF_UP) / itemRapporto.getItemRFScontrini().getTotaleEuroScontrini()) * 100, 2, BigDecimal.ROUND_HALF_UP);
                percScontrini = Precision.round(((double) c.getInt(4) / itemRapporto.getItemRFScontrini().getTotaleNumeroScontrini()) * 100.0, 2, BigDecimal.ROUND_HALF_UP);
                itemRapporto.getVenditaCassieri().add(new ItemRFVenditaCassiere(c.getInt(0),
                        c.getString(1),
                        Precision.round(c.getDouble(2), 3, BigDecimal.ROUND_HALF_UP),
                        percPezzi,
                        c.getDouble(3),
                        percEuro,
                        percScontrini,
                        c.getInt(4)));
            }
            c.close();

            //FASCE ORARIE
            c = dbHandler.rf_venditeFasceOrarie(filterRapportoFinanziario);
            // Each time slot gets the localized "hour" label followed by column 1; column 0 is the
            // amount and column 2 is the count.
            while (c.moveToNext())
                itemRapporto.getFasceOrarie().add(new ItemRFFasciaOraria(mContext.getString(R.string.hour) + " " + c.getString(1),
                        c.getFloat(0),
                        c.getInt(2)));
            c.close();

            //Il vendutoGiorni viene calcolato solo se il periodo copre più giorni o se il tipo di rapporto è 1
            if (!filterRapportoFinanziario.getTmpInizio().equalsIgnoreCase(filterRapportoFinanziario.getTmpFine()) || filterRapportoFinanziario.getTypeOfRapporto() == 1) {
                //VENDUTO GIORNI
                c = dbHandler.rf_vendutoGiorni(filterRapportoFinanziario);
                // The start and end timestamps are compared as strings, ignoring case. Daily sales
                // are loaded only when the two differ or when the report type is 1.
                while (c.moveToNext())
                    itemRapporto.getVendutoGiorni().add(new ItemRFVendutoGiorni(DateController.getInstance(mContext).toCurrentPatternData(c.getString(1)),
                            c.getFloat(0),
                            c.getInt(2)));
                c.close();
            }

            //VENDITA EXTRA
            if (ao.isModuloRistorazione()) {
                // Extras, restaurant sales and waiter sales are loaded only when the restaurant
                // module is active.
                itemRapporto.getVenditaExtra().addAll(dbHandler.getItemsRFExtra(filterRapportoFinanziario));
                //VENDITA RISTORANI
                c = dbHandler.getVenditaRistorazioneRapporto(filterRapportoFinanziario);
                double percentualeRistorante;
                while (c.moveToNext()) {
                    // Each restaurant's share is its amount, rounded to cents, as a percentage of
                    // the receipt euro total. This uses the same base as the cashier euro
                    // percentage.
                    percentualeRistorante = Precision.round((Precision.round(c.getDouble(0), 2, BigDecimal.ROUND_HALF_UP) / itemRapporto.getItemRFScontrini().getTotaleEuroScontrini()) * 100, 2, BigDecimal.ROUND_HALF_UP);
                    itemRapporto.getItemRFRistorazione().add(new ItemRFRistorazione(c.getLong(1),
                            c.getString(2),
                            c.getFloat(0),
                            c.getInt(3),
                            percentualeRistorante,
                            c.getDouble(4)));
                }
                c.close();

                //VENDITA COPERTI RISTORANTI
                if (itemRapporto.getItemRFRistorazione().size() > 0) {
                    c = dbHandler.getVenditaCopertoRistorazioneRapporto(filterRapportoFinanziario);
                    while (c.moveToNext()) {
                        // Cover figures are written onto the restaurant items already built above,
                        // which are found by id and name. That is why this query runs only when at
                        // least one restaurant row was loaded.
                        ItemRFRistorazione item = itemRapporto.getRistorazioneById(c.getLong(0), c.getString(3));
                        item.setNumCoperti(c.getInt(1));
                        item.setTotaleCoperti(c.getDouble(2));
                    }
                    c.close();
                }

                //VENDITA CAMERIERE
                c = dbHandler.getVenditaCameriereRapporto(filterRapportoFinanziario);
                while (c.moveToNext())
                    itemRapporto.getVenditaCamerieri().add(new ItemRFVenditaCameriere(c.getInt(0),
                            c.getString(1),
                            c.getDouble(2),
                            c.getDouble(3)));
                c.close();

                //RIPARTO DEI COPERTI PER CAMERIERE
                if (itemRapporto.getVenditaCamerieri().size() > 0) {
                    c = dbHandler.getCopertiCameriereRapporto(filterRapportoFinanziario);
                    while (c.moveToNext()) {
                        // Cover rows for waiters who are not in the sales list are skipped. For
                        // the others, the cover count is stored and also passed to
                        // updatePezziVenduti.
                        ItemRFVenditaCameriere item = itemRapporto.getVenditaCameriereById(c.getInt(0));
                        if (item != null) {
                            item.setPzCoperto(c.getDouble(1));
                            item.setTotCoperto(c.getDouble(2));
                            item.updatePezziVenduti(c.getDouble(1));
                        }
                    }
                    c.close();
                    // The waiter totals are loaded only when at least one waiter sale exists.
                    itemRapporto.setItemRFCamerieri(dbHandler.getTotCamerieriRapportoFinanziario(filterRapportoFinanziario));
                }
            }
            DebugLogger.getInstance().write("Rapporto time end", String.valueOf(System.currentTimeMillis()));

            // Reaching this point means every query for the enabled sections completed. Any
            // exception instead logs the error and falls through to return false.
            return true;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        } finally {
            // The cursors are closed here only if a failure left them open, because the normal
            // path closes each one right after it is used.
            if (c != null && !c.isClosed()) c.close();
            if (c1 != null && !c1.isClosed()) c1.close();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread. On failure the callback gets null instead of a partly filled
        // report, and it always receives the dialog to close.
        iLoadRapportoFinanziario.completeOperation(pd, (result) ? itemRapporto : null);
    }
}
