/*
 * One product line of a delivery order, built from explicit values or from a JSON object, with its
 * variants attached afterwards through setVarianti. The line total comes from quantity and unit
 * price alone, and variant prices are not added in. Fields stay mutable. The type constants list
 * the values productType can be compared against.
 */
package it.brasabex.mobipos.models.estore.deliverect;

import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdineBodyDeliverect {

    /**
     * Codes for productType: product, modifier, modifier group and bundle. Nothing in this class
     * checks productType against them.
     */
    public static final int OTypeProduct = 1;
    public static final int OTypeModifier = 2;
    public static final int OTypeModifierGroup = 3;
    public static final int OTypeBundle = 4;

    private long id;
    private long idOrdineDeliverect;
    private long idProdotto;
    private String descrizioneProdotto;
    private int qty;
    private double price;
    private String remark;
    private int productType;
    private long idSezione;

    /**
     * Stays null until setVarianti is called, because no constructor fills it, so getVarianti can
     * return null.
     */
    private ArrayList<OrdineBodyVarianteDeliverect> varianti;

    public OrdineBodyDeliverect(long id, long idOrdineDeliverect, long idProdotto, String descrizioneProdotto, int qty, double price, String remark, int productType, long idSezione) {
        this.id = id;
        this.idOrdineDeliverect = idOrdineDeliverect;
        this.idProdotto = idProdotto;
        this.descrizioneProdotto = descrizioneProdotto;
        this.qty = qty;
        this.price = price;
        this.remark = remark;
        this.productType = productType;
        this.idSezione = idSezione;
    }

    /**
     * Reads the row fields from the JSON keys, while idOrdine comes from the caller and is not
     * read from the object. Every key except id_sezione_menu is required, and a missing one makes
     * the getter throw JSONException. A missing id_sezione_menu defaults to 0; when present it is
     * read with getInt and then widened to long.
     */
    public OrdineBodyDeliverect(JSONObject obj, long idOrdine) throws JSONException {
        this(obj.getLong("id"), idOrdine, obj.getLong("id_prodotto"), obj.getString("descrizione_prodotto"),
                obj.getInt("qty"), obj.getDouble("price"), obj.getString("remark"), obj.getInt("product_type"),
                obj.has("id_sezione_menu") ? obj.getInt("id_sezione_menu") : 0);
    }

    public long getIdSezione() {
        return idSezione;
    }

    public void setIdSezione(long idSezione) {
        this.idSezione = idSezione;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<OrdineBodyVarianteDeliverect> getVarianti() {
        return varianti;
    }

    public void setVarianti(ArrayList<OrdineBodyVarianteDeliverect> varianti) {
        this.varianti = varianti;
    }

    /**
     * Uses the same rounding as the variant rows, qty times price to two decimals half up; for
     * example qty 3 and price 2.5 give 7.5. Variant prices are not included.
     */
    public double getTotale() {
        return Precision.round(qty * price, 2, BigDecimal.ROUND_HALF_UP);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdOrdineDeliverect() {
        return idOrdineDeliverect;
    }

    public void setIdOrdineDeliverect(long idOrdineDeliverect) {
        this.idOrdineDeliverect = idOrdineDeliverect;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public void setIdProdotto(long idProdotto) {
        this.idProdotto = idProdotto;
    }

    public String getDescrizioneProdotto() {
        return descrizioneProdotto;
    }

    public void setDescrizioneProdotto(String descrizioneProdotto) {
        this.descrizioneProdotto = descrizioneProdotto;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
