/*
 * Models a digital-menu order header and holds the integer codes for payment types, ordering modes
 * and order states. Static helpers turn those codes into localized labels and into the filter
 * lists built by getOrderStates and getPaymentTypes. They also decide whether a comanda is printed
 * (isPrintComanda) and which table state to use (getStatoTavoloFromOrdineModeAndPaymentType), both
 * from the pair of ordering mode and payment type. The JSON constructor leaves tavolo, sala and
 * prodotti null, so they are attached afterwards through their setters. The id, state, table id
 * and room id live in AbstractOrdine.
 */
package it.brasabex.mobipos.models.estore.menudigitale;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.OrderPayment;
import it.brasabex.mobipos.models.estore.OrderStatus;
import it.brasabex.mobipos.models.tavoli.Tavolo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdineMenuDigitale extends AbstractOrdine {

    /**
     * Payment type codes. isPaymentOnline counts 20, 30, 40 and 50 as online. 10, 11 and 12 are
     * the at-the-counter and at-the-table payments that the comanda and table-state rules treat
     * differently.
     */
    public static final int tipoPagamentoAllaCassa=10;
    public static final int tipoPagamentoContantiAlTavolo=11;
    public static final int tipoPagamentoPosAlTavolo=12;
    public static final int tipoPagamentoPaypal=20;
    public static final int tipoPagamentoAxerve=30;
    public static final int tipoPagamentoSatispay=40;
    public static final int tipoPagamentoStripe=50;
    /**
     * Ordering-mode codes. The value 0 (ordineModeOnlyVis) also serves as the "all" entry in the
     * state and payment filter lists.
     */
    public static final int ordineModeOnlyVis=0;
    public static final int ordineModeConfermatoAutomaticamente=10;
    public static final int ordineModeConfermatoCameriere=20;
    public static final int ordineModeConfermatoCameriereAllaCassa=30;
    public static final int ordineModeCamerierePin=40;
    public static final int ordineModeSempreAttivo=50;
    /**
     * Order state codes, kept in the stato of AbstractOrdine. Several codes share one label in
     * getDescrizioneStato.
     */
    public static final int statoInRicezione=8;
    public static final int statoRicevuto=10;
    public static final int statoInElaborazione=5;
    public static final int statoAnnullatoPagamento=40;
    public static final int statoAnnullatoPuntoVendita=41;
    public static final int statoErrorePagamento=50;
    public static final int statoScontrinato=60;
    private final String dataOrdine;
    private Tavolo tavolo;
    private Sala sala;
    private final double totale;
    private final double totaleNetto;
    private final double totaleSconti;
    private final double totaleServizio;
    private final int tipoPagamento;
    private final int ordineMode;
    private final int source;
    private final int piattaforma;
    private final int numero;
    private final String lingua;
    private final String note;
    private final String riferimento;
    /**
     * Null after the JSON constructor until setProdotti supplies the rows.
     */
    private ArrayList<OrdineBodyMenuDigitale> prodotti;
    private final String email;

    /**
     * True for modes 10, 40 and 50. For mode 30 it is true only when the payment is not 10, 11 or
     * 12: mode 30 with PayPal (20) prints, mode 30 with counter payment (10) does not. Modes 0 and
     * 20, and any other code, give false.
     */
    public boolean isPrintComanda(){
        return getOrdineMode() == ordineModeConfermatoAutomaticamente ||
                getOrdineMode() == ordineModeCamerierePin ||
                getOrdineMode() == ordineModeSempreAttivo ||
                (getOrdineMode() == ordineModeConfermatoCameriereAllaCassa &&
                (getTipoPagamento() != tipoPagamentoAllaCassa && getTipoPagamento() != tipoPagamentoPosAlTavolo && getTipoPagamento() != tipoPagamentoContantiAlTavolo));
    }

    public boolean ordinePaymentOnline(){
        return isPaymentOnline(getTipoPagamento());
    }

    /**
     * Only the four codes listed here count as online. Any new online payment code must be added
     * here as well.
     */
    public static boolean isPaymentOnline(int tipoPagamento){
        return tipoPagamento==tipoPagamentoPaypal ||
                tipoPagamento==tipoPagamentoAxerve ||
                tipoPagamento==tipoPagamentoSatispay ||
                tipoPagamento==tipoPagamentoStripe;
    }

    /**
     * PayPal and Satispay use fixed names, Axerve and Stripe share the R.string.p2 text, and 0
     * gives the "all" label. Every other code, including tipoPagamentoAllaCassa (10), falls to the
     * default pay-at-counter label.
     */
    public static String getDescrizionePagamento(Context context, int tipo) {
        switch (tipo) {
            case tipoPagamentoPaypal:
                return "Paypal";
            case tipoPagamentoAxerve:
            case tipoPagamentoStripe:
                return context.getResources().getString(R.string.p2);
            case tipoPagamentoSatispay:
                return "Satispay";
            case tipoPagamentoContantiAlTavolo:
                return "Contanti al tavolo";
            case tipoPagamentoPosAlTavolo:
                return "Pos al tavolo";
            case 0:
                return context.getResources().getString(R.string.all);
            default:
                return context.getResources().getString(R.string.pAllaCassa);
        }
    }


    /**
     * Builds a fixed, ordered list for state filters, led by 0 as "all". statoInRicezione and
     * statoAnnullatoPagamento are not in the list, and statoInElaborazione (5) gets its label
     * through the default branch of getDescrizioneStato.
     */
    public static ArrayList<OrderStatus> getOrderStates(Context context){
        ArrayList<OrderStatus> orderStatuses=new ArrayList<>();
        orderStatuses.add(new OrderStatus(ordineModeOnlyVis,getDescrizioneStato(context,ordineModeOnlyVis)));
        orderStatuses.add(new OrderStatus(statoInElaborazione,getDescrizioneStato(context,statoInElaborazione)));
        orderStatuses.add(new OrderStatus(statoRicevuto,getDescrizioneStato(context,statoRicevuto)));
        orderStatuses.add(new OrderStatus(statoScontrinato,getDescrizioneStato(context,statoScontrinato)));
        orderStatuses.add(new OrderStatus(statoAnnullatoPuntoVendita,getDescrizioneStato(context,statoAnnullatoPuntoVendita)));
        orderStatuses.add(new OrderStatus(statoErrorePagamento,getDescrizioneStato(context,statoErrorePagamento)));
        return orderStatuses;
    }


    /**
     * Seven entries led by 0 as "all", in a fixed order. Stripe is not among them.
     */
    public static ArrayList<OrderPayment> getPaymentTypes(Context context){
        ArrayList<OrderPayment> paymentTypes=new ArrayList<>();
        paymentTypes.add(new OrderPayment(ordineModeOnlyVis,getDescrizionePagamento(context,ordineModeOnlyVis)));
        paymentTypes.add(new OrderPayment(tipoPagamentoPaypal,getDescrizionePagamento(context,tipoPagamentoPaypal)));
        paymentTypes.add(new OrderPayment(tipoPagamentoAxerve,getDescrizionePagamento(context,tipoPagamentoAxerve)));
        paymentTypes.add(new OrderPayment(tipoPagamentoSatispay,getDescrizionePagamento(context,tipoPagamentoSatispay)));
        paymentTypes.add(new OrderPayment(tipoPagamentoAllaCassa,getDescrizionePagamento(context,tipoPagamentoAllaCassa)));
        paymentTypes.add(new OrderPayment(tipoPagamentoContantiAlTavolo,getDescrizionePagamento(context,tipoPagamentoContantiAlTavolo)));
        paymentTypes.add(new OrderPayment(tipoPagamentoPosAlTavolo,getDescrizionePagamento(context,tipoPagamentoPosAlTavolo)));
        return paymentTypes;
    }

    /**
     * The LiteralStatusMenuDigitale array must hold at least seven entries, because index 6 is
     * read. Both 8 and 10 map to index 3, and 5 or any unlisted code maps to index 5. The array is
     * loaded from resources on every call.
     */
    public static String getDescrizioneStato(Context context, int stato) {
        String[] status = context.getResources().getStringArray(R.array.LiteralStatusMenuDigitale);
        switch (stato) {
            case 0:
                return status[0];
            case statoErrorePagamento:
                return status[2];
            case statoInRicezione:
            case statoRicevuto:
                return status[3];
            case statoScontrinato:
                return status[4];
            case statoAnnullatoPagamento:
                return status[1];
            case statoAnnullatoPuntoVendita:
                return status[6];
            default:
                return status[5];
        }
    }

    /**
     * Only id, stato, idTavolo and idSala go to AbstractOrdine. The Tavolo and Sala objects are
     * kept here separately and may be null while the ids are set.
     */
    public OrdineMenuDigitale(long id, String dataOrdine, Tavolo tavolo, Sala sala, double totale, double totaleNetto,
                              double totaleSconti, double totaleServizio, int tipoPagamento, int ordineMode, int source,
                              int piattaforma, int numero, String lingua, String note, String riferimento, int idTavolo,
                              int idSala, ArrayList<OrdineBodyMenuDigitale> prodotti, int stato, String email) {
        super(id, stato, idTavolo, idSala);
        this.dataOrdine = dataOrdine;
        this.tavolo = tavolo;
        this.sala = sala;
        this.totale = totale;
        this.totaleNetto = totaleNetto;
        this.totaleSconti = totaleSconti;
        this.totaleServizio = totaleServizio;
        this.tipoPagamento = tipoPagamento;
        this.ordineMode = ordineMode;
        this.source = source;
        this.piattaforma = piattaforma;
        this.numero = numero;
        this.lingua = lingua;
        this.note = note;
        this.riferimento = riferimento;
        this.prodotti = prodotti;
        this.email = email;
    }

    /**
     * Table id is fixed to 0 and room id to 1, with tavolo, sala and prodotti left null. "email"
     * is optional and defaults to an empty string. Every other key is required and throws
     * JSONException when missing.
     */
    public OrdineMenuDigitale(JSONObject object) throws JSONException {
        this(object.getLong("id"), object.getString("data_ordine"), null, null,
                object.getDouble("totale"), object.getDouble("totale_netto"),
                object.getDouble("totale_sconti"), object.getDouble("totale_servizio"),
                object.getInt("tipo_pagamento"), object.getInt("ordine_mode"),
                object.getInt("source"), object.getInt("piattaforma"), object.getInt("numero"),
                object.getString("lingua"), object.getString("note"), object.getString("riferimento"),
                0, 1, null, object.getInt("stato"), (object.has("email") ? object.getString("email") : "") );
    }

    public String getEmail() {
        return email;
    }

    public String getDataOrdine() {
        return dataOrdine;
    }

    public Tavolo getTavolo() {
        return tavolo;
    }

    public void setTavolo(Tavolo tavolo) {
        this.tavolo = tavolo;
    }

    public Sala getSala() {
        return sala;
    }

    public void setSala(Sala sala) {
        this.sala = sala;
    }

    public double getTotale() {
        return totale;
    }

    public double getTotaleNetto() {
        return totaleNetto;
    }

    public double getTotaleSconti() {
        return totaleSconti;
    }

    public double getTotaleServizio() {
        return totaleServizio;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public int getOrdineMode() {
        return ordineMode;
    }

    public int getSource() {
        return source;
    }

    public int getPiattaforma() {
        return piattaforma;
    }

    public int getNumero() {
        return numero;
    }

    public String getLingua() {
        return lingua;
    }

    public String getNote() {
        return note;
    }

    public String getRiferimento() {
        return riferimento;
    }

    public ArrayList<OrdineBodyMenuDigitale> getProdotti() {
        return prodotti;
    }

    public void setProdotti(ArrayList<OrdineBodyMenuDigitale> prodotti) {
        this.prodotti = prodotti;
    }

    /**
     * Returns 7 for mode 20, and for mode 30 paid by 10, 11 or 12. Every other pair returns 1, for
     * example mode 30 with PayPal (20), and also mode 0, for which isPrintComanda is false.
     */
    public static int getStatoTavoloFromOrdineModeAndPaymentType(int ordineMode, int tipoPagamento) {
        return ordineMode != ordineModeConfermatoCameriere && (ordineMode != ordineModeConfermatoCameriereAllaCassa || (tipoPagamento!=tipoPagamentoAllaCassa && tipoPagamento!=tipoPagamentoPosAlTavolo && tipoPagamento!=tipoPagamentoContantiAlTavolo)) ? 1 : 7;
    }
}
