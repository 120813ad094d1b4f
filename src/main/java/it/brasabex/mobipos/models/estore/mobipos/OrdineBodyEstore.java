/*
 * Holds one product row of an e-store order, built either field by field or from a JSON object
 * whose order id the caller passes in separately. The JSON constructor reads the required keys
 * with the throwing getters and then delegates to the field constructor. That constructor also
 * gives every row an empty nutritional-values list. Neither constructor sets the variants list, so
 * it stays null until setVarianti is called. All other state goes through plain getters and
 * setters that check nothing.
 */
package it.brasabex.mobipos.models.estore.mobipos;

import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdineBodyEstore {
    private long id;
    private long idOrdine;
    private long idProdotto;
    private long idProdottoAssociato;
    private int qty;
    private int idListino;
    private double prezzoSingolo;
    private double totale;
    private String descrizioneProdotto;
    /**
     * Stays null after either constructor and is filled only through setVarianti.
     */
    private ArrayList<OrdineRowVarianteEstore> varianti;
    private int idSezioneMenu;
    private long idMenu;
    /**
     * Starts as an empty list, so callers can add entries straight away. setValoriNutrizionali
     * replaces the whole list, and it will also store null.
     */
    private ArrayList<OrdineValoreNutrizionale> valoriNutrizionali;

    /**
     * Costruttore di una riga dell'ordine
     * @param id --> Identificativo della tabella
     * @param idOrdine --> Identificativo dell'ordine
     * @param idProdotto --> Identificativo del prodotto
     * @param idProdottoAssociato --> Identificativo del prodotto associato
     * @param qty --> Quantita'
     * @param idListino --> Identificativo listino
     * @param prezzoSingolo --> Prezzo dell'articolo
     * @param totale --> Importo totale del prodotto
     * @param descrizioneProdotto --> Descrizione del prodotto
     * @param idSezioneMenu --> Identificativo della sezione menu
     * @param idMenu --> Identificativo del menu
     */
    public OrdineBodyEstore(long id, long idOrdine, long idProdotto, long idProdottoAssociato, int qty, int idListino, double prezzoSingolo, double totale, String descrizioneProdotto, int idSezioneMenu, long idMenu) {
        this.id = id;
        this.idOrdine = idOrdine;
        this.idProdotto = idProdotto;
        this.idProdottoAssociato = idProdottoAssociato;
        this.qty = qty;
        this.idListino = idListino;
        this.prezzoSingolo = prezzoSingolo;
        this.totale = totale;
        this.descrizioneProdotto = descrizioneProdotto;
        this.idSezioneMenu = idSezioneMenu;
        this.idMenu = idMenu;
        this.valoriNutrizionali = new ArrayList<>();
    }

    /**
     * Each key is read with getLong, getInt, getDouble or getString, so a missing or mistyped
     * required key throws JSONException and no object is built. idOrdine does not come from the
     * JSON but from the argument. Only id_sezione_menu and id_menu are optional, checked with
     * has(). For example, a row without either key gets idSezioneMenu 0 and idMenu 0.
     */
    public OrdineBodyEstore(JSONObject jsonObject,long idOrdine) throws JSONException {
        this(
                jsonObject.getLong("id"),
                idOrdine,
                jsonObject.getLong("id_prodotto"),
                jsonObject.getLong("id_prodotto_associato"),
                jsonObject.getInt("qty"),
                jsonObject.getInt("id_listino"),
                jsonObject.getDouble("prezzo_singolo"),
                jsonObject.getDouble("totale"),
                jsonObject.getString("descrizione_prodotto"),
                jsonObject.has("id_sezione_menu") ? jsonObject.getInt("id_sezione_menu") : 0,
                jsonObject.has("id_menu") ? jsonObject.getLong("id_menu") : 0);
    }

    /**
     * Returns the stored list itself rather than a copy, so changes the caller makes to it show up
     * in this row.
     */
    public ArrayList<OrdineValoreNutrizionale> getValoriNutrizionali() {
        return valoriNutrizionali;
    }

    public void setValoriNutrizionali(ArrayList<OrdineValoreNutrizionale> valoriNutrizionali) {
        this.valoriNutrizionali = valoriNutrizionali;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public void setIdOrdine(long idOrdine) {
        this.idOrdine = idOrdine;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public long getIdProdottoAssociato() {
        return idProdottoAssociato;
    }

    public void setIdProdottoAssociato(long idProdottoAssociato) {
        this.idProdottoAssociato = idProdottoAssociato;
    }

    public int getQty() {
        return qty;
    }

    /**
     * Stored as given. Neither totale nor prezzoSingolo is updated to match.
     */
    public void setQty(int qty) {
        this.qty = qty;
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

    /**
     * Stored as given, and nothing here keeps it equal to qty times prezzoSingolo. For example,
     * qty 2 and prezzoSingolo 3.5 do not force totale to 7.0.
     */
    public void setTotale(double totale) {
        this.totale = totale;
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public void setDescrizioneProdotto(String descrizioneProdotto) {
        this.descrizioneProdotto = descrizioneProdotto;
    }

    /**
     * Null unless setVarianti was called earlier, so callers must check before iterating.
     */
    public ArrayList<OrdineRowVarianteEstore> getVarianti() {
        return varianti;
    }

    public void setVarianti(ArrayList<OrdineRowVarianteEstore> varianti) {
        this.varianti = varianti;
    }

    public int getIdSezioneMenu() {
        return idSezioneMenu;
    }

    public void setIdSezioneMenu(int idSezioneMenu) {
        this.idSezioneMenu = idSezioneMenu;
    }

    public long getIdMenu() {
        return idMenu;
    }

    public void setIdMenu(long idMenu) {
        this.idMenu = idMenu;
    }
}
