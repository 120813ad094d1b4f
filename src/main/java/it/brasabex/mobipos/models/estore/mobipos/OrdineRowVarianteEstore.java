/*
 * Holds one variant line of an e-store order row, built either from explicit values or from a JSON
 * object, and reports its totals and descriptions to the shared AbstractOrdineRowVariante
 * contract. The tipo code decides how the line is shown: when it equals ExtraType.VARIANTE the
 * line reads as an addition ("V", "+ "), and any other code reads as "I" with a "- " prefix.
 */
package it.brasabex.mobipos.models.estore.mobipos;

import it.brasabex.mobipos.evalue.ExtraType;
import it.brasabex.mobipos.models.estore.AbstractOrdineRowVariante;
import it.brasabex.mobipos.models.extra.Variante;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rappresenta una variante di un {@link OrdineRowEstore}
 *
 */
public class OrdineRowVarianteEstore extends AbstractOrdineRowVariante {

    private final long id;
    private final long idProdotto;
    private final double totale;
    private final long idRiga;
    private final int tipo;

    public OrdineRowVarianteEstore(long id, long idOrdine, long idProdotto, int idVariante, int qty, double prezzoSingolo, double totale, String descrizioneRow, long idRiga, int tipo) {
        super(idVariante, idOrdine, descrizioneRow, qty, prezzoSingolo);
        this.id = id;
        this.idProdotto = idProdotto;
        this.totale = totale;
        this.idRiga = idRiga;
        this.tipo = tipo;
    }

    /**
     * The JSON form always sets id to 0, takes idOrdine and idProdotto from the caller, and maps
     * the JSON "id" to idVariante. Only "tipo" is optional and falls back to 10; any other missing
     * key makes the getter throw JSONException.
     */
    public OrdineRowVarianteEstore(JSONObject json, long idOrdine, long idProdotto) throws JSONException {
        this(0, idOrdine, idProdotto,
                json.getInt("id"),
                json.getInt("qty"),
                json.getDouble("prezzo_singolo"),
                json.getDouble("importo"),
                json.getString("descrizione_variante"),
                json.getLong("id_riga"),
                json.has("tipo") ? json.getInt("tipo") : 10);
    }

    public long getIdRiga() {
        return idRiga;
    }

    public long getId() {
        return id;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    @Override
    public double getTotale() {
        return totale;
    }

    @Override
    public String getTipoMov() {
        // Any tipo other than VARIANTE, including the JSON default of 10 when that differs, yields
        // "I".
        return tipo == ExtraType.VARIANTE.getVal() ? "V" : "I";
    }

    @Override
    public String getDescrizioneMov() {
        String isPositive = tipo == ExtraType.VARIANTE.getVal() ? "+ " : "- ";
        return isPositive + getDescrizioneRow();
    }

    @Override
    public String getDescComanda(Variante extra) {
        String isPositive = tipo == ExtraType.VARIANTE.getVal() ? "+ " : "- ";
        // A non-null Variante supplies its kitchen text instead of the row's own description, e.g.
        // a VARIANTE line with extra text "Cheese" gives "+ Cheese".
        String descExtra = extra != null ? extra.getDescComanda() : getDescrizioneRow();
        return isPositive + descExtra;
    }

}
