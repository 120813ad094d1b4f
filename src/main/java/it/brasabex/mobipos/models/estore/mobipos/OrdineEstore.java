/*
 * Models an e-store order and supplies static helpers that turn its numeric status, payment,
 * order-type and rider codes into display text. An instance stores customer, delivery, amount,
 * discount, rider and loyalty-point data taken from the large constructor or parsed from JSON. Id,
 * state, store id and customer id are passed up to AbstractOrdine. The static builders getStatus,
 * getPayments, getOrdineType and getRiders each start with an "all" entry coded -1 and take their
 * labels from the literal methods, so they depend on where entries sit in the string-array
 * resources. Products and the note are attached afterwards through setters.
 */
package it.brasabex.mobipos.models.estore.mobipos;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.OrderPayment;
import it.brasabex.mobipos.models.estore.OrderStatus;
import it.brasabex.mobipos.models.estore.OrderType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdineEstore extends AbstractOrdine {
    public static final int STATUS_INITIAL = -100;
    /**
     * The "all" filter code used as the first entry of getStatus; getStatusLiteral returns an
     * empty string for it.
     */
    public static final int STATUS_TUTTI = -1;
    /**
     * Status codes fall in three bands: 3 to 5, 8 to 40, and 50 to 52. getStatusLiteral maps each
     * code to a fixed index of the estoreStatus array, so a new code needs both a case there and
     * an array entry.
     */
    public static final int STATUS_RICEVUTO_PUNTO_VENDITA = 10;
    public static final int STATUS_SCARICATO_PUNTO_VENDITA = 8;
    public static final int STATUS_LAVORAZIONE = 20;
    public static final int STATUS_IN_CONSEGNA = 30;
    public static final int STATUS_CONSEGNATO = 40;
    public static final int STATUS_ATTESA_RIDER = 3;
    public static final int STATUS_ATTESA_PAGAMENTO = 4;
    public static final int STATUS_ELABORAZIONE = 5;
    public static final int STATUS_ANNULLATO_UTENTE = 51;
    public static final int STATUS_ANNULLATO_PAGAMENTO = 52;
    public static final int STATUS_ANNULLATO_DAL_PV = 50;
    public static final int PAGAMENTO_TUTTI = -1;
    /**
     * Payment codes stored in tipoPagamento. AXERVE (3) and STRIPE (5) share one label in
     * getPaymentLiteral.
     */
    public static final int PAGAMENTO_CONTANTI = 1;
    public static final int PAGAMENTO_SATISPAY = 4;
    public static final int PAGAMENTO_PAYPAL = 2;
    public static final int PAGAMENTO_AXERVE = 3;
    public static final int PAGAMENTO_STRIPE = 5;
    /**
     * Rider codes stored in tipoRider. Their labels are hard-coded in getTipoRiderLiteral rather
     * than taken from resources.
     */
    public static final int RIDER_TUTTI = -1;
    public static final int RIDER_PONUY = 1;
    public static final int RIDER_URBAN = 2;
    public static final int RIDER_GLOVO = 3;
    /**
     * Values stored in tipoConsegna. Only 0 and 1 get a label in getTypeOrderLiteral.
     */
    public static final int ORDER_DELIVERY = 0;
    public static final int ORDER_PICK_UP = 1;
    public static final int ORDER_TUTTI = -1;
    /**
     * Null after either constructor until setOrdineNoteEstore is called.
     */
    private OrdineNoteEstore ordineNoteEstore;
    /**
     * Null after either constructor until setProdotti is called.
     */
    private ArrayList<OrdineBodyEstore> prodotti;
    private long idFdelity;
    private String nome;
    private String cognome;
    private String email;
    private String telefono;
    private String indirizzoConsegna;
    /**
     * Dates and times, including dataOrdine and oraRitiroRider, are kept as the raw strings passed
     * in and are not parsed here.
     */
    private String dataConsegna;
    private String oraConsegna;
    private double importoConsegna;
    private double totaleNetto;
    private double totale;
    private double importoScontoCoupon;
    private int tipoConsegna;
    private int tipoPagamento;
    private String codiceCoupon;
    private String note;
    private String nomeConsegna;
    private String cognomeConsegna;
    private double latitudineConsegna;
    private double longitudineConsegna;
    private String indirizzoTwoConsegna;
    private double scontoPercentualeServizio;
    private double importoScontoServizio;
    private String dataOrdine;
    /**
     * The JSON constructor always passes 0 here, so a parsed order holds 0 until setFiscalReceipt
     * changes it.
     */
    private int fiscalReceipt;
    private String oraRitiroRider;
    private int alvolante;
    private String alvolanteNote;
    private int tipoRider;
    private String trackingNumberRider;
    private int puntiUsati, puntiVirtualiPresi, tipoRaccolta;
    private double scontoFidelity;

    /**
     * Loads the estoreStatus array and returns a fixed index for each code. The array must
     * therefore hold labels in this order: 3, 4, 5, 8, 10, 20, 30, 40, 50, 51, 52, at indices 0 to
     * 10. For example, STATUS_LAVORAZIONE (20) returns literals[5]. Any other code, including
     * STATUS_TUTTI and STATUS_INITIAL, returns an empty string. The array is loaded even then. If
     * the array is shorter than the index a case asks for, that case throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getStatusLiteral(Context context, int status) {
        String[] literals = context.getResources().getStringArray(R.array.estoreStatus);

        switch (status) {
            case STATUS_RICEVUTO_PUNTO_VENDITA:
                return literals[4];
            case STATUS_SCARICATO_PUNTO_VENDITA:
                return literals[3];
            case STATUS_LAVORAZIONE:
                return literals[5];
            case STATUS_IN_CONSEGNA:
                return literals[6];
            case STATUS_CONSEGNATO:
                return literals[7];
            case STATUS_ATTESA_RIDER:
                return literals[0];
            case STATUS_ATTESA_PAGAMENTO:
                return literals[1];
            case STATUS_ELABORAZIONE:
                return literals[2];

            case STATUS_ANNULLATO_DAL_PV:
                return literals[8];
            case STATUS_ANNULLATO_UTENTE:
                return literals[9];
            case STATUS_ANNULLATO_PAGAMENTO:
                return literals[10];
            default:
                return "";
        }
    }

    /**
     * Returns the LiteralStatusEstore array exactly as stored; nothing here maps its entries to
     * status codes.
     */
    public static String[] getSpinnerLiteralStatus(Context context) {
        return context.getResources().getStringArray(R.array.LiteralStatusEstore);
    }

    /**
     * Builds a new array on every call, holding 20, 30, 40 and 50 in that order, so a caller that
     * changes it does not affect later calls.
     */
    public static int[] getSpinnerStatus() {
        return new int[]{OrdineEstore.STATUS_LAVORAZIONE, OrdineEstore.STATUS_IN_CONSEGNA, OrdineEstore.STATUS_CONSEGNATO,OrdineEstore.STATUS_ANNULLATO_DAL_PV};
    }

    /**
     * Delivery and pick-up read their labels from string resources. ORDER_TUTTI and any other
     * value return an empty string.
     */
    public static String getTypeOrderLiteral(Context context, int type) {
        switch (type) {
            case ORDER_DELIVERY:
                return context.getResources().getString(R.string.delivery);
            case ORDER_PICK_UP:
                return context.getResources().getString(R.string.takeAway);
            default:
                return "";
        }
    }

    /**
     * Satispay and Paypal are fixed strings and cash uses R.string.p1. AXERVE (3) and STRIPE (5)
     * both reach the R.string.p2 branch, so the two codes show the same text. PAGAMENTO_TUTTI and
     * unknown codes return an empty string.
     */
    public static String getPaymentLiteral(Context context, int payment) {
        switch (payment) {
            case PAGAMENTO_CONTANTI:
                return context.getResources().getString(R.string.p1);
            case PAGAMENTO_SATISPAY:
                return "Satispay";
            case PAGAMENTO_AXERVE:
            case PAGAMENTO_STRIPE:
                return context.getResources().getString(R.string.p2);
            case PAGAMENTO_PAYPAL:
                return "Paypal";
            default:
                return "";
        }
    }

    /**
     * Needs no Context because all labels are hard-coded. RIDER_TUTTI and unknown codes return an
     * empty string.
     */
    public static String getTipoRiderLiteral(int type) {
        switch (type) {
            case RIDER_PONUY:
                return "Rider PonyU";
            case RIDER_URBAN:
                return "Rider Urban";
            case RIDER_GLOVO:
                return "Rider Glovo";
            default:
                return "";
        }
    }

    /**
     * Builds nine entries. The first is STATUS_TUTTI with the "all" string. Then come 10, 20, 30,
     * 40, 3, 50, 51 and 52, each labelled through getStatusLiteral. Codes 8, 4 and 5 are not
     * added, so their labels in estoreStatus are reached only by calling getStatusLiteral
     * directly.
     */
    public static ArrayList<OrderStatus> getStatus(Context context) {
        ArrayList<OrderStatus> list = new ArrayList<>();
        list.add(new OrderStatus(OrdineEstore.STATUS_TUTTI, context.getString(R.string.all)));
        list.add(new OrderStatus(OrdineEstore.STATUS_RICEVUTO_PUNTO_VENDITA, OrdineEstore.getStatusLiteral(context, OrdineEstore.STATUS_RICEVUTO_PUNTO_VENDITA)));
        list.add(new OrderStatus(OrdineEstore.STATUS_LAVORAZIONE, OrdineEstore.getStatusLiteral(context, OrdineEstore.STATUS_LAVORAZIONE)));
        list.add(new OrderStatus(OrdineEstore.STATUS_IN_CONSEGNA, OrdineEstore.getStatusLiteral(context, OrdineEstore.STATUS_IN_CONSEGNA)));
        list.add(new OrderStatus(OrdineEstore.STATUS_CONSEGNATO, OrdineEstore.getStatusLiteral(context, OrdineEstore.STATUS_CONSEGNATO)));
        list.add(new OrderStatus(OrdineEstore.STATUS_ATTESA_RIDER, OrdineEstore.getStatusLiteral(context, OrdineEstore.STATUS_ATTESA_RIDER)));
        list.add(new OrderStatus(OrdineEstore.STATUS_ANNULLATO_DAL_PV, OrdineEstore.getStatusLiteral(context, OrdineEstore.STATUS_ANNULLATO_DAL_PV)));
        list.add(new OrderStatus(OrdineEstore.STATUS_ANNULLATO_UTENTE, OrdineEstore.getStatusLiteral(context, OrdineEstore.STATUS_ANNULLATO_UTENTE)));
        list.add(new OrderStatus(OrdineEstore.STATUS_ANNULLATO_PAGAMENTO, OrdineEstore.getStatusLiteral(context, OrdineEstore.STATUS_ANNULLATO_PAGAMENTO)));
        return list;
    }

    /**
     * Six entries in this order: all, cash, Paypal, Axerve, Stripe, Satispay. Axerve and Stripe
     * show the same label but keep their distinct codes 3 and 5.
     */
    public static ArrayList<OrderPayment> getPayments(Context context) {
        ArrayList<OrderPayment> list = new ArrayList<>();
        list.add(new OrderPayment(OrdineEstore.PAGAMENTO_TUTTI, context.getString(R.string.all)));
        list.add(new OrderPayment(OrdineEstore.PAGAMENTO_CONTANTI, OrdineEstore.getPaymentLiteral(context, OrdineEstore.PAGAMENTO_CONTANTI)));
        list.add(new OrderPayment(OrdineEstore.PAGAMENTO_PAYPAL, OrdineEstore.getPaymentLiteral(context, OrdineEstore.PAGAMENTO_PAYPAL)));
        list.add(new OrderPayment(OrdineEstore.PAGAMENTO_AXERVE, OrdineEstore.getPaymentLiteral(context, OrdineEstore.PAGAMENTO_AXERVE)));
        list.add(new OrderPayment(OrdineEstore.PAGAMENTO_STRIPE, OrdineEstore.getPaymentLiteral(context, OrdineEstore.PAGAMENTO_STRIPE)));
        list.add(new OrderPayment(OrdineEstore.PAGAMENTO_SATISPAY, OrdineEstore.getPaymentLiteral(context, OrdineEstore.PAGAMENTO_SATISPAY)));
        return list;
    }

    /**
     * Three entries: all (-1), delivery (0) and pick-up (1), labelled through getTypeOrderLiteral.
     */
    public static ArrayList<OrderType> getOrdineType(Context context) {
        ArrayList<OrderType> list = new ArrayList<>();
        list.add(new OrderType(OrdineEstore.ORDER_TUTTI, context.getString(R.string.all)));
        list.add(new OrderType(OrdineEstore.ORDER_DELIVERY, OrdineEstore.getTypeOrderLiteral(context, OrdineEstore.ORDER_DELIVERY)));
        list.add(new OrderType(OrdineEstore.ORDER_PICK_UP, OrdineEstore.getTypeOrderLiteral(context, OrdineEstore.ORDER_PICK_UP)));
        return list;
    }

    /**
     * Four entries: all (-1) followed by the three rider codes with their hard-coded labels.
     */
    public static ArrayList<OrdineEstoreRider> getRiders(Context context){
        ArrayList<OrdineEstoreRider> list = new ArrayList<>();
        list.add(new OrdineEstoreRider(OrdineEstore.RIDER_TUTTI, context.getString(R.string.all)));
        list.add(new OrdineEstoreRider(OrdineEstore.RIDER_PONUY, OrdineEstore.getTipoRiderLiteral(OrdineEstore.RIDER_PONUY)));
        list.add(new OrdineEstoreRider(OrdineEstore.RIDER_URBAN, OrdineEstore.getTipoRiderLiteral(OrdineEstore.RIDER_URBAN)));
        list.add(new OrdineEstoreRider(OrdineEstore.RIDER_GLOVO, OrdineEstore.getTipoRiderLiteral(OrdineEstore.RIDER_GLOVO)));
        return list;
    }

    /**
     * Maps a rider-service status string to a fixed index of the ponyuStatus array, from REQUESTED
     * at 0 to RETURNED at 10, so the array needs 11 entries in that order. Matching is exact and
     * case-sensitive. For example, "completed" returns an empty string, and so does any unknown
     * value. A null status throws NullPointerException, because a switch on a String calls
     * hashCode on it.
     */
    public static String getPonyuStatus(Context context, String status){
        String[] literals = context.getResources().getStringArray(R.array.ponyuStatus);

        switch ((status)){
            case "REQUESTED":
                return literals[0];
            case "ASSIGNED":
                return literals[1];
            case "AT_PICKUP_SITE":
                return literals[2];
            case "PROGRESS":
                return literals[3];
            case "AT_DELIVERY_SITE":
                return literals[4];
            case "COMPLETED":
                return  literals[5];
            case "CANCELLED":
                return literals[6];
            case "WAITING":
                return  literals[7];
            case "TO_RETURN":
                return literals[8];
            case "AT_RETURN_SITE":
                return literals[9];
            case "RETURNED":
                return literals[10];
            default:
                return "";
        }
    }

    /**
     * Costruttore per l'ordine estore
     *
     * @param id                --> int (long)  --> Id della tabella
     * @param stato             --> stato dell'ordine
     *                          10  --> Ordine ricevuto dal punto vendita
     *                          20  --> Ordine in lavorazione
     *                          30  --> Ordine in consegna
     *                          40  --> Ordine consegnato
     *                          3   --> Ordine in attesa del rider
     *                          4   --> Ordine in attesa di pagamento
     *                          5   --> Ordine in elaborazione
     *                          50  --> Ordine annullato dal PV
     *                          51  --> Ordine annullato dall'utente
     *                          52  --> Ordine annullato per pagamento
     * @param idFdelity         --> int (long)  --> Id della carta fidelity collegata all'account
     * @param nome              --> String      --> Nome dell'utente che ha fatto l'ordine
     * @param cognome           --> String      --> Cognome dell'utente che ha fatto l'ordine
     * @param email             --> String      --> Email dell'utente che ha fatto l'ordine
     * @param telefono          --> String      --> Telefono dell'utente che ha fatto l'ordine
     * @param indirizzoConsegna --> String      --> Indirizzo di consegna
     * @param dataConsegna      --> String      --> Data di consegna
     * @param oraConsegna       --> String      --> Ora di consegna
     * @param importoConsegna   --> double      --> Importo dovuto per la consegna
     * @param totaleNetto       --> double      --> Importo netto
     * @param totale            --> double      --> Importo totale
     * @param importoScontoCoupon --> double    --> Importo del coupon (se presente)
     * @param tipoConsegna      --> int         --> Tipo consegna
     *                          0   --> Consegna a domicilio
     *                          1   --> Ritiro
     * @param tipoPagamento     --> int         --> Tipo di pagamento
     *                          1   --> Contanti
     *                          4   --> Satispay
     *                          2   --> Paypal
     *                          3   --> Axerve
     *                          5   --> Stripe
     * @param codiceCoupon      --> String      --> Codice del coupon (se presente)
     * @param note              --> String      --> Eventuali note sull'ordine
     * @param nomeConsegna      --> String      --> Nome dove va consegnato l'ordine (diverso dall'account potenzialmente)
     * @param cognomeConsegna   --> String      --> Cognome dove va consegnato l'ordine (diverso dall'account potenzialmente)
     * @param latitudineConsegna --> double     --> Latitudine del luogo di consegna
     * @param longitudineConsegna--> double     --> Longitudine del luogo di consegna
     * @param indirizzoTwoConsegna --> String   --> Indirizzo di consegna due
     * @param scontoPercentualeServizio --> double--> Percentuale dello sconto servizio (se presente)
     * @param importoScontoServizio --> double  --> Importo dello sconto servizio
     * @param dataOrdine        --> String      --> Data dell'ordine
     * @param idPuntoVendita    --> int         --> Id del punto vendita
     * @param fiscalReceipt     --> int         --> Stato dello scontrino fiscale
     * @param oraRitiroRider    --> String      --> Ora di ritiro dell'ordine da parte del rider
     * @param alvolante         --> int         --> Indica se l'ordine e' al volante
     * @param alvolanteNote     --> String      --> Note per l'ordine al volante
     * @param tipoRider         --> int         --> 1 PonyU, 2 Urban, 3 Glovo
     * @param idCliente         --> int         --> Id del cliente
     * @param puntiConsumati    --> int         --> Numero di punti spesi
     * @param puntiVirtualiGuadagnati--> Numero di punti guadagnati con l'ordine
     * @param tipoRaccolta      --> int         --> Tipo di raccolta dei punti
     * @param scontoFidelity    --> double      --> Importo dello sconto fidelity
     */
    public OrdineEstore(long id, int stato, long idFdelity, String nome, String cognome, String email, String telefono, String indirizzoConsegna, String dataConsegna, String oraConsegna, double importoConsegna, double totaleNetto, double totale, double importoScontoCoupon, int tipoConsegna, int tipoPagamento, String codiceCoupon, String note, String nomeConsegna, String cognomeConsegna, double latitudineConsegna, double longitudineConsegna, String indirizzoTwoConsegna, double scontoPercentualeServizio, double importoScontoServizio, String dataOrdine, int idPuntoVendita, int fiscalReceipt, String oraRitiroRider, int alvolante, String alvolanteNote, int tipoRider, String trackingNumberRider, int idCliente,int puntiConsumati, int puntiVirtualiGuadagnati, int tipoRaccolta, double scontoFidelity) {
        // id, stato, idPuntoVendita and idCliente are handed to AbstractOrdine; this class has no
        // fields of its own for them.
        super(id, stato, idPuntoVendita, idCliente);
        this.idFdelity = idFdelity;
        this.nome = nome;
        this.cognome = cognome;
        this.email = email;
        this.telefono = telefono;
        this.indirizzoConsegna = indirizzoConsegna;
        this.dataConsegna = dataConsegna;
        this.oraConsegna = oraConsegna;
        this.importoConsegna = importoConsegna;
        this.totaleNetto = totaleNetto;
        this.totale = totale;
        this.importoScontoCoupon = importoScontoCoupon;
        this.tipoConsegna = tipoConsegna;
        this.tipoPagamento = tipoPagamento;
        this.codiceCoupon = codiceCoupon;
        this.note = note;
        this.nomeConsegna = nomeConsegna;
        this.cognomeConsegna = cognomeConsegna;
        this.latitudineConsegna = latitudineConsegna;
        this.longitudineConsegna = longitudineConsegna;
        this.indirizzoTwoConsegna = indirizzoTwoConsegna;
        this.scontoPercentualeServizio = scontoPercentualeServizio;
        this.importoScontoServizio = importoScontoServizio;
        this.dataOrdine = dataOrdine;
        this.fiscalReceipt = fiscalReceipt;
        this.oraRitiroRider = oraRitiroRider;
        this.alvolante = alvolante;
        this.alvolanteNote = alvolanteNote;
        this.tipoRider = tipoRider;
        this.trackingNumberRider = trackingNumberRider;
        // The argument names differ from the fields: puntiConsumati is stored in puntiUsati and
        // puntiVirtualiGuadagnati in puntiVirtualiPresi.
        this.puntiUsati = puntiConsumati;
        this.puntiVirtualiPresi = puntiVirtualiGuadagnati;
        this.scontoFidelity = scontoFidelity;
        this.tipoRaccolta = tipoRaccolta;
    }

    /**
     * Every key is read with a throwing getter, so any absent key throws JSONException, the
     * loyalty keys included. Unlike the product-row parser, there are no defaults. Most keys are
     * snake_case, but the four loyalty keys are camelCase and the phone number comes from "phone".
     * idPuntoVendita, fiscalReceipt and idCliente are passed as 0, so every parsed order carries 0
     * for them. Products and the note are not read here and must be attached with setProdotti and
     * setOrdineNoteEstore.
     */
    public OrdineEstore(JSONObject jsonObject) throws JSONException {
        this(jsonObject.getLong("id"),
                jsonObject.getInt("stato"),
                jsonObject.getLong("id_fidelity"),
                jsonObject.getString("nome"),
                jsonObject.getString("cognome"),
                jsonObject.getString("email"),
                jsonObject.getString("phone"),
                jsonObject.getString("indirizzo_consegna"),
                jsonObject.getString("data_consegna"),
                jsonObject.getString("ora_consegna"),
                jsonObject.getDouble("importo_consegna"),
                jsonObject.getDouble("totale_netto"),
                jsonObject.getDouble("totale"),
                jsonObject.getDouble("importo_sconto_coupon"),
                jsonObject.getInt("tipo_consegna"),
                jsonObject.getInt("tipo_pagamento"),
                jsonObject.getString("codice_coupon"),
                jsonObject.getString("note"),
                jsonObject.getString("nome_consegna"),
                jsonObject.getString("cognome_consegna"),
                jsonObject.getDouble("latitudine_consegna"),
                jsonObject.getDouble("longitudine_consegna"),
                jsonObject.getString("indirizzo_two_consegna"),
                jsonObject.getDouble("sconto_perc_servizio"),
                jsonObject.getDouble("importo_sconto_servizio"),
                jsonObject.getString("data_ordine"),
                0,
                0,
                jsonObject.getString("ora_ritiro_rider"),
                jsonObject.getInt("alvolante"),
                jsonObject.getString("alvolante_note"),
                jsonObject.getInt("tipo_rider"),
                jsonObject.getString("tracking_number_rider"),
                0,
                jsonObject.getInt("puntiConsumati"),
                jsonObject.getInt("puntiVirtualiGuadagnati"),
                jsonObject.getInt("tipoRaccolta"),
                jsonObject.getDouble("scontoFidelity")
        );
    }

    /**
     * Returns the value passed as puntiConsumati.
     */
    public int getPuntiUsati() {
        return puntiUsati;
    }

    public void setPuntiUsati(int puntiUsati) {
        this.puntiUsati = puntiUsati;
    }

    /**
     * Returns the value passed as puntiVirtualiGuadagnati.
     */
    public int getPuntiVirtualiPresi() {
        return puntiVirtualiPresi;
    }

    public void setPuntiVirtualiPresi(int puntiVirtualiPresi) {
        this.puntiVirtualiPresi = puntiVirtualiPresi;
    }

    public int getTipoRaccolta() {
        return tipoRaccolta;
    }

    public void setTipoRaccolta(int tipoRaccolta) {
        this.tipoRaccolta = tipoRaccolta;
    }

    public double getScontoFidelity() {
        return scontoFidelity;
    }

    public void setScontoFidelity(double scontoFidelity) {
        this.scontoFidelity = scontoFidelity;
    }

    /**
     * Holds one of the RIDER_ codes; getTipoRiderLiteral turns it into a label.
     */
    public int getTipoRider() {
        return tipoRider;
    }

    public void setTipoRider(int tipoRider) {
        this.tipoRider = tipoRider;
    }

    public String getTrackingNumberRider() {
        return trackingNumberRider;
    }

    public void setTrackingNumberRider(String trackingNumberRider) {
        this.trackingNumberRider = trackingNumberRider;
    }

    public int getAlvolante() {
        return alvolante;
    }

    public void setAlvolante(int alvolante) {
        this.alvolante = alvolante;
    }

    /**
     * Null unless setOrdineNoteEstore was called, because neither constructor creates a note.
     */
    public OrdineNoteEstore getOrdineNoteEstore() {
        return ordineNoteEstore;
    }

    public void setOrdineNoteEstore(OrdineNoteEstore ordineNoteEstore) {
        this.ordineNoteEstore = ordineNoteEstore;
    }

    public String getAlvolanteNote() {
        return alvolanteNote;
    }

    public void setAlvolanteNote(String alvolanteNote) {
        this.alvolanteNote = alvolanteNote;
    }

    public String getOraRitiroRider() {
        return oraRitiroRider;
    }

    public void setOraRitiroRider(String oraRitiroRider) {
        this.oraRitiroRider = oraRitiroRider;
    }

    /**
     * 0 for orders parsed from JSON unless setFiscalReceipt was called.
     */
    public int getFiscalReceipt() {
        return fiscalReceipt;
    }

    public void setFiscalReceipt(int fiscalReceipt) {
        this.fiscalReceipt = fiscalReceipt;
    }

    public String getDataOrdine() {
        return dataOrdine;
    }

    public void setDataOrdine(String dataOrdine) {
        this.dataOrdine = dataOrdine;
    }

    public long getIdFdelity() {
        return idFdelity;
    }

    public void setIdFdelity(long idFdelity) {
        this.idFdelity = idFdelity;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getIndirizzoConsegna() {
        return indirizzoConsegna;
    }

    public void setIndirizzoConsegna(String indirizzoConsegna) {
        this.indirizzoConsegna = indirizzoConsegna;
    }

    public String getDataConsegna() {
        return dataConsegna;
    }

    public void setDataConsegna(String dataConsegna) {
        this.dataConsegna = dataConsegna;
    }

    public String getOraConsegna() {
        return oraConsegna;
    }

    public void setOraConsegna(String oraConsegna) {
        this.oraConsegna = oraConsegna;
    }

    public double getImportoConsegna() {
        return importoConsegna;
    }

    public void setImportoConsegna(double importoConsegna) {
        this.importoConsegna = importoConsegna;
    }

    public double getTotaleNetto() {
        return totaleNetto;
    }

    public void setTotaleNetto(double totaleNetto) {
        this.totaleNetto = totaleNetto;
    }

    /**
     * Stored as given. Nothing here recomputes it from totaleNetto, importoConsegna or the coupon,
     * service and fidelity discounts.
     */
    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public double getImportoScontoCoupon() {
        return importoScontoCoupon;
    }

    public void setImportoScontoCoupon(double importoScontoCoupon) {
        this.importoScontoCoupon = importoScontoCoupon;
    }

    /**
     * Holds ORDER_DELIVERY or ORDER_PICK_UP; getTypeOrderLiteral turns it into a label.
     */
    public int getTipoConsegna() {
        return tipoConsegna;
    }

    public void setTipoConsegna(int tipoConsegna) {
        this.tipoConsegna = tipoConsegna;
    }

    /**
     * Holds one of the PAGAMENTO_ codes; getPaymentLiteral turns it into display text.
     */
    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(int tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public String getCodiceCoupon() {
        return codiceCoupon;
    }

    public void setCodiceCoupon(String codiceCoupon) {
        this.codiceCoupon = codiceCoupon;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNomeConsegna() {
        return nomeConsegna;
    }

    public void setNomeConsegna(String nomeConsegna) {
        this.nomeConsegna = nomeConsegna;
    }

    public String getCognomeConsegna() {
        return cognomeConsegna;
    }

    public void setCognomeConsegna(String cognomeConsegna) {
        this.cognomeConsegna = cognomeConsegna;
    }

    public double getLatitudineConsegna() {
        return latitudineConsegna;
    }

    public void setLatitudineConsegna(double latitudineConsegna) {
        this.latitudineConsegna = latitudineConsegna;
    }

    public double getLongitudineConsegna() {
        return longitudineConsegna;
    }

    public void setLongitudineConsegna(double longitudineConsegna) {
        this.longitudineConsegna = longitudineConsegna;
    }

    public String getIndirizzoTwoConsegna() {
        return indirizzoTwoConsegna;
    }

    public void setIndirizzoTwoConsegna(String indirizzoTwoConsegna) {
        this.indirizzoTwoConsegna = indirizzoTwoConsegna;
    }

    /**
     * Stored apart from importoScontoServizio; neither value is derived from the other here.
     */
    public double getScontoPercentualeServizio() {
        return scontoPercentualeServizio;
    }

    public void setScontoPercentualeServizio(double scontoPercentualeServizio) {
        this.scontoPercentualeServizio = scontoPercentualeServizio;
    }

    public double getImportoScontoServizio() {
        return importoScontoServizio;
    }

    public void setImportoScontoServizio(double importoScontoServizio) {
        this.importoScontoServizio = importoScontoServizio;
    }

    /**
     * Returns the stored list itself, which is null until setProdotti has been called.
     */
    public ArrayList<OrdineBodyEstore> getProdotti() {
        return prodotti;
    }

    public void setProdotti(ArrayList<OrdineBodyEstore> prodotti) {
        this.prodotti = prodotti;
    }
}
