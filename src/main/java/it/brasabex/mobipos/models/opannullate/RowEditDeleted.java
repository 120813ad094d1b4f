/*
 * Describes one sale row that was deleted, edited or inserted on a table, with the operator,
 * product, pricing, reason, note, unit and timestamps, and turns it into a JSON object. The JSON
 * is built for a sale point and till that are supplied only at serialisation time. typeOp holds a
 * TYPE_ value and typeModifica a TMOD_ value. The table-based constructor chains through the one
 * without id, so such records carry id 0 and a dataOra stamped from DateController.internToday().
 */
package it.brasabex.mobipos.models.opannullate;

import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.utilslibrary.DateController;

import org.json.JSONException;
import org.json.JSONObject;

public class RowEditDeleted {
    /**
     * Values for typeOp, written as "type_op".
     */
    public static final int TYPE_DELETE = 0;
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_INSERT = 2;
    /**
     * id is 0 for any record created through the two convenience constructors.
     */
    private final long id, idTavolo, idSala;
    private final String operatore;
    private final String descConto, codiceProdotto, descProdotto;
    private final double qty, prezzoSingolo, prezzoScontato, sconto, prezzoTotale;
    private final String motivazione, tipoVendita, dataOra;
    private final int precontoPrint;
    private final int typeOp;
    private final int typeOperatore;
    private final String note;
    private final String uom;
    private final String dataApertura;
    /**
     * TMOD_ values are 0 and powers of two. A combination such as TMOD_PREZZO | TMOD_QTA = 5
     * therefore stays distinct from each single value.
     */
    public static final int TMOD_NIENTE = 0;
    public static final int TMOD_PREZZO = 1;
    public static final int TMOD_SCONTO = 2;
    public static final int TMOD_QTA = 4;


    /**
     * Takes the TMOD_ values; written as "type_modifica".
     */
    private final int typeModifica;

    /**
     * Stores every argument as given, with no validation or defaulting.
     */
    public RowEditDeleted(long id, String operatore, long idTavolo, long idSala, String descConto, String codiceProdotto, String descProdotto, double qty, double prezzoSingolo, double prezzoScontato, double sconto, double prezzoTotale, String motivazione, String tipoVendita, String dataOra, int precontoPrint, int typeOp, int typeOperatore, String note, String uom, String dataApertura, int typeModifica) {
        this.id = id;
        this.operatore = operatore;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.descConto = descConto;
        this.codiceProdotto = codiceProdotto;
        this.descProdotto = descProdotto;
        this.qty = qty;
        this.prezzoSingolo = prezzoSingolo;
        this.prezzoScontato = prezzoScontato;
        this.sconto = sconto;
        this.prezzoTotale = prezzoTotale;
        this.motivazione = motivazione;
        this.tipoVendita = tipoVendita;
        this.dataOra = dataOra;
        this.precontoPrint = precontoPrint;
        this.typeOp = typeOp;
        this.typeOperatore = typeOperatore;
        this.note = note;
        this.uom = uom;
        this.dataApertura = dataApertura;
        this.typeModifica = typeModifica;
    }

    /**
     * Delegates with id fixed at 0.
     */
    public RowEditDeleted(String operatore, long idTavolo, long idSala, String descConto, String codiceProdotto, String descProdotto, double qty, double prezzoSingolo, double prezzoScontato, double sconto, double prezzoTotale, String motivazione, String tipoVendita, String dataOra, int precontoPrint, int typeOp, int typeOperatore, String note, String uom, String dataApertura, int typeModifica) {
        this(0, operatore, idTavolo, idSala, descConto, codiceProdotto, descProdotto, qty, prezzoSingolo, prezzoScontato, sconto, prezzoTotale, motivazione, tipoVendita, dataOra, precontoPrint, typeOp, typeOperatore, note, uom, dataApertura, typeModifica);
    }

    /**
     * Copies quantity, prices, discount and sale type from r at the moment of the call, so later
     * changes to the row are not reflected. typeOperatore becomes 0 when oa is a Cassiere and 1
     * for any other OperatoreAbstract. A null tavolo, oa or r throws NullPointerException before
     * any field is assigned.
     */
    public RowEditDeleted(Tavolo tavolo, OperatoreAbstract oa, RigaVenditaAbstract r, String codiceProdotto, String descProdotto, String motivazione, String dataApertura, int precontoPrint, int typeOp, String note, String uom, int typeModifica) {
        this(oa.getNominativo(), tavolo.getId(), tavolo.getIdSala(), tavolo.getDescrizioneConto(), codiceProdotto, descProdotto, r.getQty(), r.getPrezzo(), r.getPrezzoScontato(), r.getSconto(), r.getTotale(), motivazione, r.getTipo(), DateController.internToday(), precontoPrint, typeOp, oa instanceof Cassiere ? 0 : 1, note, uom, dataApertura, typeModifica);
    }

    /**
     * idPuntoVendita and idPuntoCassa are not stored in the record, so each call must supply them.
     * Field and key names differ: operatore becomes "nominativo" and prezzoTotale becomes
     * "totale". With org.json, a null string value such as note drops that key. A NaN or infinite
     * double makes put throw JSONException. That exception reaches the caller here, unlike
     * AnnulloConto, which turns it into a null result.
     */
    public JSONObject toJsonObject(long idPuntoVendita, long idPuntoCassa) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("codice", getCodiceProdotto());
        jo.put("descrizione", getDescProdotto());
        jo.put("nominativo", getOperatore());
        jo.put("qty", getQty());
        jo.put("prezzo_singolo", getPrezzoSingolo());
        jo.put("prezzo_scontato", getPrezzoScontato());
        jo.put("totale", getPrezzoTotale());
        jo.put("sconto", getSconto());
        jo.put("tipo_vendita", getTipoVendita());
        jo.put("id_punto_vendita", idPuntoVendita);
        jo.put("id_punto_cassa", idPuntoCassa);
        jo.put("id_tavolo", getIdTavolo());
        jo.put("id_sala", getIdSala());
        jo.put("motivazione", getMotivazione());
        jo.put("preconto_print", getPrecontoPrint());
        jo.put("data_ora", getDataOra());
        jo.put("desc_conto", getDescConto());
        jo.put("note", getNote());
        jo.put("type_op", getTypeOp());
        jo.put("type_operatore", getTypeOperatore());
        jo.put("uom", getUom());
        jo.put("data_apertura", getDataApertura());
        jo.put("type_modifica", getTypeModifica());
        return jo;
    }

    public String getDataApertura() {
        return dataApertura;
    }

    public int getTypeModifica() {
        return typeModifica;
    }

    public int getTypeOperatore() {
        return typeOperatore;
    }

    public String getUom() {
        return uom;
    }

    public String getNote() {
        return note;
    }

    public int getTypeOp() {
        return typeOp;
    }

    public long getId() {
        return id;
    }

    public long getIdTavolo() {
        return idTavolo;
    }

    public long getIdSala() {
        return idSala;
    }

    public String getDescConto() {
        return descConto;
    }

    public int getPrecontoPrint() {
        return precontoPrint;
    }

    public double getQty() {
        return qty;
    }

    public double getPrezzoSingolo() {
        return prezzoSingolo;
    }

    public double getPrezzoScontato() {
        return prezzoScontato;
    }

    public double getSconto() {
        return sconto;
    }

    public double getPrezzoTotale() {
        return prezzoTotale;
    }

    public String getTipoVendita() {
        return tipoVendita;
    }

    public String getCodiceProdotto() {
        return codiceProdotto;
    }

    public String getDescProdotto() {
        return descProdotto;
    }

    public String getMotivazione() {
        return motivazione;
    }

    public String getOperatore() {
        return operatore;
    }

    public String getDataOra() {
        return dataOra;
    }
}
