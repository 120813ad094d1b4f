/*
 * Records an operation on a table's bill: the sale point, till, table and room; the operator; the
 * reason; a kind from the TIPO_ constants; and the affected rows. It serialises all of this to one
 * JSON object. Every constructor delegates to the full one. The two that take an ActivationObject
 * and a Tavolo set id to 0 and fill created from DateController.internToday(). The scalar fields
 * are final, but the row list stays mutable through addRiga, so rows are added after construction
 * and before toJsonObject.
 */
package it.brasabex.mobipos.models.opannullate;

import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnulloConto {
    /**
     * Values for type, written unchanged under the JSON key "type".
     */
    public static final int TIPO_ANNULLO_OPERAZIONE = 0;
    public static final int TIPO_ANNULLO_CONTI = 1;
    public static final int TIPO_SVUOTA_TAVOLO = 2;
    public static final int TIPO_SVUOTA_SALA = 3;

    private final int id, idPuntoVendita, idPuntoCassa, idCassiere, idTavolo, idSala, numConto, type, precontoPrint, tipoOperatore;
    private final String descConto;
    private final String created;
    private final String motivazione, descOperatore;
    /**
     * Shared by reference with whoever passed it in or later reads it through getRighe.
     */
    private final ArrayList<AnnulloContoRiga> righe;

    /**
     * Starts with an empty ArrayList, so addRiga works immediately.
     */
    public AnnulloConto(int id, int idPuntoVendita, int idPuntoCassa, int idCassiere, int idTavolo, int idSala, int numConto, String descConto, int type, int precontoPrint, String created, String motivazione, String descOperatore, int tipoOperatore) {
        this(id, idPuntoVendita, idPuntoCassa, idCassiere, idTavolo, idSala, numConto, descConto, type, precontoPrint, created, motivazione, descOperatore, tipoOperatore, new ArrayList<>());
    }

    /**
     * Takes numConto and descConto from the table itself.
     */
    public AnnulloConto(ActivationObject ao, Tavolo tavolo, int idCassiere, int precontoPrint, String motivazione, String descOperatore, int type, int tipoOperatore) {
        this(0, ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), idCassiere, tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto(), tavolo.getDescrizioneConto(), type, precontoPrint, DateController.internToday(), motivazione, descOperatore, tipoOperatore, new ArrayList<>());
    }

    /**
     * Takes numConto and descConto from the arguments instead of the table. It also lists
     * tipoOperatore before type, the reverse of the previous constructor. Both are ints, so
     * swapping them at a call site still compiles.
     */
    public AnnulloConto(ActivationObject ao, Tavolo tavolo, int numConto, String descConto, int idCassiere, int precontoPrint, String motivazione, String descOperatore, int tipoOperatore, int type) {
        this(0, ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), idCassiere, tavolo.getId(), tavolo.getIdSala(), numConto, descConto, type, precontoPrint, DateController.internToday(), motivazione, descOperatore, tipoOperatore, new ArrayList<>());
    }

    /**
     * righe is stored as given, without copying. Passing null makes addRiga throw
     * NullPointerException, while toJsonObject still emits an empty rows array.
     */
    public AnnulloConto(int id, int idPuntoVendita, int idPuntoCassa, int idCassiere, int idTavolo, int idSala, int numConto, String descConto, int type, int precontoPrint, String created, String motivazione, String descOperatore, int tipoOperatore, ArrayList<AnnulloContoRiga> righe) {
        this.id = id;
        this.idPuntoVendita = idPuntoVendita;
        this.idPuntoCassa = idPuntoCassa;
        this.idCassiere = idCassiere;
        this.idTavolo = idTavolo;
        this.idSala = idSala;
        this.numConto = numConto;
        this.descConto = descConto;
        this.type = type;
        this.precontoPrint = precontoPrint;
        this.created = created;
        this.motivazione = motivazione;
        this.righe = righe;
        this.descOperatore = descOperatore;
        this.tipoOperatore = tipoOperatore;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the live list, so changes made through it show up in later serialisation.
     */
    public ArrayList<AnnulloContoRiga> getRighe() {
        return righe;
    }

    public void addRiga(AnnulloContoRiga r) {
        righe.add(r);
    }

    public int getIdPuntoVendita() {
        return idPuntoVendita;
    }

    public int getIdPuntoCassa() {
        return idPuntoCassa;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public String getCreated() {
        return created;
    }

    public int getNumConto() {
        return numConto;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public int getIdSala() {
        return idSala;
    }

    public int getPrecontoPrint() {
        return precontoPrint;
    }

    public String getMotivazione() {
        return motivazione;
    }

    public String getDescOperatore() {
        return descOperatore;
    }

    public String getDescConto() {
        return descConto;
    }

    public int getTipoOperatore() {
        return tipoOperatore;
    }

    /**
     * Any exception during serialisation, including a JSONException from a row's toJSON, makes
     * this return null instead of throwing, so callers must null-check the result. descOperatore
     * is written as "nominativo", and tipoOperatore as "type_operatore".
     */
    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", getId());
            jo.put("id_punto_vendita", getIdPuntoVendita());
            jo.put("id_punto_cassa", getIdPuntoCassa());
            jo.put("id_cassiere", getIdCassiere());
            jo.put("id_tavolo", getIdTavolo());
            jo.put("id_sala", getIdSala());
            jo.put("motivazione", getMotivazione());
            jo.put("preconto_print", getPrecontoPrint());
            jo.put("created", getCreated());
            jo.put("desc_conto", getDescConto());
            jo.put("numero_conto", getNumConto());
            jo.put("nominativo", getDescOperatore());
            jo.put("type_operatore", getTipoOperatore());
            jo.put("type", getType());
            JSONArray righe = new JSONArray();
            // A null or empty row list still produces an empty "rows" array rather than omitting
            // the key.
            if (getRighe() != null && !getRighe().isEmpty())
                for (AnnulloContoRiga riga : getRighe())
                    righe.put(riga.toJSON());
            jo.put("rows", righe);
        } catch (Exception e) {
            return null;
        }
        return jo;
    }
}
