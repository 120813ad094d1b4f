/*
 * Variant of a delivery order line that adds its own id, the line id and the product id to the
 * shared row fields. It reports movement type "V" and prints as a line prefixed by "+ ".
 */
package it.brasabex.mobipos.models.estore.deliverect;

import it.brasabex.mobipos.models.estore.AbstractOrdineRowVariante;
import it.brasabex.mobipos.models.extra.Variante;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdineBodyVarianteDeliverect extends AbstractOrdineRowVariante {

    private final long id;
    private final long idRiga;
    private final long idProdotto;

    public OrdineBodyVarianteDeliverect(long id, long idOrdine, long idRiga, long idProdotto, long idVariante, String descrizione, int qty, double prezzo) {
        super(idVariante, idOrdine, descrizione, qty, prezzo);
        this.id = id;
        this.idRiga = idRiga;
        this.idProdotto = idProdotto;
    }

    public OrdineBodyVarianteDeliverect(JSONObject obj, long idOrdine) throws JSONException {
        // The id is not read from JSON and is set to 0. id_variante is optional and defaults to 0,
        // while a missing id_riga, id_prodotto, descrizione_prodotto, qty or price throws
        // JSONException.
        this(0, idOrdine, obj.getLong("id_riga"), obj.getLong("id_prodotto"), obj.has("id_variante") ? obj.getLong("id_variante") : 0, obj.getString("descrizione_prodotto"),
                obj.getInt("qty"), obj.getDouble("price"));
    }

    public long getId() {
        return id;
    }

    public long getIdRiga() {
        return idRiga;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    @Override
    public String getTipoMov() {
        return "V";
    }

    @Override
    public String getDescrizioneMov() {
        return getDescrizioneRow();
    }

    @Override
    public String getDescComanda(Variante var) {
        StringBuilder sb = new StringBuilder("+ ");
        // Prefers the Variante's own comanda text. With a null var it falls back to the row
        // description, so a row described as "Extra cheese" prints "+ Extra cheese".
        sb.append(var != null ? var.getDescComanda() : getDescrizioneMov());
        return sb.toString();
    }

}
