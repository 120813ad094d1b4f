/*
 * Represents one variant line of a digital-menu order row, built from explicit values or a JSON
 * object. The id, a fixed 0, the description, quantity and unit price go to
 * AbstractOrdineRowVariante, and tipo and totale are kept here. The tipo decides the movement code
 * and the sign prefix in the overrides.
 */
package it.brasabex.mobipos.models.estore.menudigitale;

import it.brasabex.mobipos.evalue.ExtraType;
import it.brasabex.mobipos.models.estore.AbstractOrdineRowVariante;
import it.brasabex.mobipos.models.extra.Variante;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdineRowVariantiMenuDigitale extends AbstractOrdineRowVariante {

    private final int tipo;
    private final double totale;

    public OrdineRowVariantiMenuDigitale(long id, String descrizione, int tipo, int qty, double prezzoSingolo, double totale) {
        super(id, 0, descrizione, qty, prezzoSingolo);
        this.tipo = tipo;
        this.totale = totale;
    }

    public OrdineRowVariantiMenuDigitale(JSONObject json) throws JSONException {
        this(json.getInt("id_variante"),json.getString("descrizione"),json.getInt("tipo"),json.getInt("qty"),
                json.getDouble("prezzo_singolo"),json.getDouble("totale"));
    }


    @Override
    public String getTipoMov() {
        // Only a tipo equal to ExtraType.VARIANTE gives "V" and a "+ " prefix; every other tipo
        // gives "I" and "- ".
        return tipo == ExtraType.VARIANTE.getVal() ? "V" : "I";
    }

    @Override
    public String getDescrizioneMov() {
        return (tipo == ExtraType.VARIANTE.getVal() ? "+ " : "- ") + this.descrizioneRow;
    }

    @Override
    public String getDescComanda(Variante variante) {
        // Uses the Variante's comanda text when one is passed, otherwise the row's own
        // description.
        return (tipo == ExtraType.VARIANTE.getVal() ? "+ " : "- ") + (variante != null ? variante.getDescComanda() : descrizioneRow);
    }

    @Override
    public double getTotale() {
        return totale;
    }

}
