/*
 * Holds one immutable line of an AnnulloConto: the parent and product ids, quantity, unit,
 * discounted and total prices, discount and sale type. It serialises itself to JSON for the
 * parent's rows array. Values are stored exactly as given, and no relation between qty, the prices
 * and sconto is computed or checked.
 */
package it.brasabex.mobipos.models.opannullate;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnulloContoRiga {
    private final long idAnnulloConto, idProdotto;
    private final double qty, prezzoSingolo, prezzoScontato, sconto, prezzoTotale;
    private final String tipoVendita;

    public AnnulloContoRiga(long idAnnulloConto, long idProdotto, double qty, double prezzoSingolo, double prezzoScontato, double sconto, double prezzoTotale, String tipoVendita) {
        this.idAnnulloConto = idAnnulloConto;
        this.idProdotto = idProdotto;
        this.qty = qty;
        this.prezzoSingolo = prezzoSingolo;
        this.prezzoScontato = prezzoScontato;
        this.sconto = sconto;
        this.prezzoTotale = prezzoTotale;
        this.tipoVendita = tipoVendita;
    }

    public long getIdAnnulloConto() {
        return idAnnulloConto;
    }

    public long getIdProdotto() {
        return idProdotto;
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

    /**
     * prezzoTotale is written under the key "totale". With org.json, a NaN or infinite double
     * makes put throw JSONException, and a null tipoVendita leaves its key out. The exception
     * propagates to the caller; AnnulloConto.toJsonObject catches it and returns null for the
     * whole record.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id_annullo_conto", getIdAnnulloConto());
        jo.put("id_prodotto", getIdProdotto());
        jo.put("qty", getQty());
        jo.put("prezzo_singolo", getPrezzoSingolo());
        jo.put("prezzo_scontato", getPrezzoScontato());
        jo.put("totale", getPrezzoTotale());
        jo.put("sconto", getSconto());
        jo.put("tipo_vendita", getTipoVendita());
        return jo;
    }
}
