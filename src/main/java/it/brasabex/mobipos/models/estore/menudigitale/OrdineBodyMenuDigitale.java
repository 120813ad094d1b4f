/*
 * Holds one product row of a digital-menu order: ids, quantity, list, unit price, row total, menu
 * section, cooking note, variants and nutritional values. It is built either from explicit values
 * or from a JSON row paired with a Prodotto, and both paths go through the full constructor. The
 * JSON path takes the descriptions from the Prodotto and leaves varianti null, so the caller fills
 * them later with setVarianti. The nutritional list starts empty and is replaced or filled
 * afterwards.
 */
package it.brasabex.mobipos.models.estore.menudigitale;

import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.models.products.Prodotto;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdineBodyMenuDigitale {

    private long id;
    private long idProdotto;
    private int qty;
    private String descrizioneProdotto;
    private String descrizioneScontrinoProdotto;
    private int idListino;
    private double prezzoSingolo;
    private double totale;
    private long idSezione;
    /**
     * Null after the JSON constructor until setVarianti is called, so code that walks the variants
     * must check for null first.
     */
    private ArrayList<OrdineRowVariantiMenuDigitale> varianti;
    private String cottura;
    private long idMenu;
    /**
     * Never null straight after construction, because both constructors end in the one that
     * creates an empty list; only setValoriNutrizionali can put null here.
     */
    private ArrayList<OrdineValoreNutrizionale> valoriNutrizionali;

    public String getCottura() {
        return cottura;
    }

    public void setCottura(String cottura) {
        this.cottura = cottura;
    }

    /**
     * The row total is stored exactly as given and is not worked out from prezzoSingolo and qty,
     * so the two can disagree if the caller passes mismatched values.
     */
    public OrdineBodyMenuDigitale(long id, long idProdotto, int qty, String descrizioneProdotto, String descrizioneScontrinoProdotto, int idListino, double prezzoSingolo, double totale, long idSezione, ArrayList<OrdineRowVariantiMenuDigitale> varianti, String cottura, long idMenu) {
        this.id = id;
        this.idProdotto = idProdotto;
        this.qty = qty;
        this.descrizioneProdotto = descrizioneProdotto;
        this.descrizioneScontrinoProdotto = descrizioneScontrinoProdotto;
        this.idListino = idListino;
        this.prezzoSingolo = prezzoSingolo;
        this.totale = totale;
        this.idSezione = idSezione;
        this.varianti = varianti;
        this.cottura = cottura;
        this.idMenu = idMenu;
        valoriNutrizionali = new ArrayList<>();
    }

    /**
     * Reads "id_prodotto_associato" into idProdotto and "id_sezione_menu" into idSezione, and
     * every key is required: a missing one makes getLong, getInt, getDouble or getString throw
     * JSONException. The prodotto must not be null, since both descriptions are read from it.
     */
    public OrdineBodyMenuDigitale(JSONObject object, Prodotto prodotto) throws JSONException {
        this(object.getLong("id"), object.getLong("id_prodotto_associato"), object.getInt("qty"),
                prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(), object.getInt("id_listino"),
                object.getDouble("prezzo_singolo"), object.getDouble("totale"), object.getLong("id_sezione_menu"),
                null, object.getString("cottura"), object.getLong("id_menu"));
    }

    public ArrayList<OrdineValoreNutrizionale> getValoriNutrizionali() {
        return valoriNutrizionali;

    }

    public void setValoriNutrizionali(ArrayList<OrdineValoreNutrizionale> valoriNutrizionali) {
        this.valoriNutrizionali = valoriNutrizionali;
    }

    public long getIdMenu() {
        return idMenu;
    }

    public void setIdMenu(long idMenu) {
        this.idMenu = idMenu;
    }

    public String getDescrizioneScontrinoProdotto() {
        return descrizioneScontrinoProdotto;
    }

    public void setDescrizioneScontrinoProdotto(String descrizioneScontrinoProdotto) {
        this.descrizioneScontrinoProdotto = descrizioneScontrinoProdotto;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getDescrizioneProdotto() {
        // Trims on every read and keeps the stored value unchanged, so " Pizza " is returned as
        // "Pizza". A null description throws NullPointerException here.
        return descrizioneProdotto.trim();
    }

    public void setDescrizioneProdotto(String descrizioneProdotto) {
        this.descrizioneProdotto = descrizioneProdotto;
    }

    public int getIdListino() {
        return idListino;
    }

    public void setIdListino(int idListino) {
        this.idListino = idListino;
    }

    public double getPrezzoSingolo() {
        return prezzoSingolo;
    }

    public void setPrezzoSingolo(double prezzoSingolo) {
        this.prezzoSingolo = prezzoSingolo;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public long getIdSezione() {
        return idSezione;
    }

    public void setIdSezione(long idSezione) {
        this.idSezione = idSezione;
    }

    public ArrayList<OrdineRowVariantiMenuDigitale> getVarianti() {
        return varianti;
    }

    public void setVarianti(ArrayList<OrdineRowVariantiMenuDigitale> varianti) {
        this.varianti = varianti;
    }
}
