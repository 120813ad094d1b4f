/*
 * Models one document row whose kind is one of the three TIPO constants held in tipoRow. On top of
 * the price and quantity kept by ProdottoBase, it stores up to four cascading discount
 * percentages. From these it derives the discounted price and the line total, formats text for
 * printing and emits the row JSON that HeaderDocumento.getProdottiJson collects.
 */
package it.brasabex.mobipos.models.gestmag.doc;

import it.brasabex.mobipos.models.products.ProdottoBase;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class ProdottoDoc extends ProdottoBase {
    /**
     * Row kind, compared against the TIPO constants. Description rows print no quantity, unit or
     * discounts.
     */
    private final String tipoRow;
    private String uom;
    private double totale, sconto1, sconto2, sconto3, sconto4;
    /**
     * idInserted is the row id given to the constructor and is sent as the row order.
     */
    private long idAliquota, idInserted;
    private String descAliquota;
    /**
     * False for rows loaded for editing; toJsonObj sends it inverted as isFromEdit.
     */
    private final boolean isNew;
    public static final String TIPO_DESCRIZIONE = "D";
    public static final String TIPO_PRODOTTO = "P";
    public static final String TIPO_FUORI_MAGAZZINO = "F";

    /**
     * Short form for new rows, with an empty aliquota description and isNew true.
     */
    public ProdottoDoc(long id, long id_prodotto, String tipoRow, String codice, String descrizione, String uom, int idUM,
                       int idAliquota, double price, double cost, double qta, double sconto1, double sconto2,
                       double sconto3, double sconto4, int decimals) {
        this(id, id_prodotto, tipoRow, codice, descrizione, uom, idUM, idAliquota, "", price, cost, qta, sconto1, sconto2,
                sconto3, sconto4, decimals, true);
    }

    public ProdottoDoc(long id, long id_prodotto, String tipoRow, String codice, String descrizione, String uom, int idUM,
                       int idAliquota, String descrAliquota, double price, double cost, double qta, double sconto1, double sconto2,
                       double sconto3, double sconto4, int decimals, boolean isNew) {
        super(id_prodotto, codice, descrizione, idUM, decimals, price, cost, null);
        this.idInserted = id;
        this.tipoRow = tipoRow;
        this.uom = uom;
        // The initial total ignores discounts: qty 2 at price 12.5 gives 25.00. Call
        // ricalcolaTotale to apply the discounts.
        this.totale = Precision.round(qta * price, 2, BigDecimal.ROUND_HALF_UP);
        this.sconto1 = sconto1;
        this.sconto2 = sconto2;
        this.sconto3 = sconto3;
        this.sconto4 = sconto4;
        this.idAliquota = idAliquota;
        this.descAliquota = descrAliquota;
        this.isNew = isNew;
    }

    public String getDescAliquota() {
        return descAliquota;
    }

    public void setDescAliquota(String descAliquota) {
        this.descAliquota = descAliquota;
    }

    public long getIdInserted() {
        return idInserted;
    }

    public String getTipoRow() {
        return tipoRow;
    }

    public String getCodice(int max) {
        return Utils.substring(Utils.fixStringSf20(codice), max);
    }

    public String getDescrizione(int max) {
        return Utils.substring(Utils.fixStringSf20(getDescrizione()), max);
    }

    /**
     * String.substring throws StringIndexOutOfBoundsException when start exceeds the description
     * length.
     */
    public String getDescrizione(int start, int max) {
        return Utils.substring(Utils.fixStringSf20(getDescrizione().substring(start)), max);
    }

    public String getUom() {
        return uom;
    }

    public double getTotale() {
        return totale;
    }

    /**
     * Multiplies the discounted price, already rounded to two decimals, by the quantity and rounds
     * again. Price 85.5 and qty 3 give 256.5.
     */
    public void ricalcolaTotale(){
        setTotale(Precision.round(getPrezzoScontato() * getQty(), 2, BigDecimal.ROUND_HALF_UP));
    }

    @Override
    public String getQtyToPrint(){
        if(tipoRow.equals(TIPO_DESCRIZIONE))
            return "";
        return super.getQtyToPrint();
    }

    public String getUomPrint() {
        if(tipoRow.equals(TIPO_DESCRIZIONE))
            return "";
        return Utils.substring(uom,2);
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    /**
     * Discounts cascade, each one applying to the already reduced price. A price of 100 with
     * sconto1 10 and sconto2 5 gives 90, then 85.5, not 85. Percentages of zero or below are
     * skipped, and the result is rounded half-up to two decimals.
     */
    public double getPrezzoScontato(){
        double price = getPrice();
        if(sconto1 > 0)
            price = Utils.substract(price, (sconto1 * price) / 100, 5);
        if(sconto2 > 0)
            price = Utils.substract(price, (sconto2 * price) / 100, 5);
        if(sconto3 > 0)
            price = Utils.substract(price, (sconto3 * price) / 100, 5);
        if(sconto4 > 0)
            price = Utils.substract(price, (sconto4 * price) / 100, 5);
        return Precision.round(price, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getSconto1() {
        return sconto1;
    }

    public void setSconto1(double sconto1) {
        this.sconto1 = sconto1;
    }

    public double getSconto2() {
        return sconto2;
    }

    public void setSconto2(double sconto2) {
        this.sconto2 = sconto2;
    }

    public double getSconto3() {
        return sconto3;
    }

    public void setSconto3(double sconto3) {
        this.sconto3 = sconto3;
    }

    public double getSconto4() {
        return sconto4;
    }

    public void setSconto4(double sconto4) {
        this.sconto4 = sconto4;
    }

    /**
     * Plain sum of the percentages, so 10 and 5 give 15 even though the cascaded reduction in
     * getPrezzoScontato is 14.5 percent.
     */
    public double getSumSconti(){
        return Precision.round(sconto1 + sconto2 + sconto3 + sconto4, 5, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Joins each positive discount with a trailing plus, then drops the last character so no plus
     * is left at the end. Description rows, and rows without positive discounts, give an empty
     * string.
     */
    public String getStrSumSconti(){
        String h = "";
        if(!tipoRow.equals(TIPO_DESCRIZIONE)) {
            if (sconto1 > 0)
                h += Utils.decimalFormat(sconto1) + "+";
            if (sconto2 > 0)
                h += Utils.decimalFormat(sconto2) + "+";
            if (sconto3 > 0)
                h += Utils.decimalFormat(sconto3) + "+";
            if (sconto4 > 0)
                h += Utils.decimalFormat(sconto4) + "+";
        }
        return h.isEmpty() ? "" : Utils.substring(h, h.length()-1);
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public long getIdAliquota() {
        return idAliquota;
    }

    public void setIdAliquota(long idAliquota) {
        this.idAliquota = idAliquota;
    }

    public void setIdInserted(long idInserted) {
        this.idInserted = idInserted;
    }

    /**
     * Row payload. The text goes under "descrizione" for description rows and "pdescrizione"
     * otherwise, and is repeated as originalDescription. The unit string fills three keys and the
     * aliquota id two, and the reference arrays are always sent empty.
     */
    public JSONObject toJsonObj() throws JSONException {
        JSONObject obj = new JSONObject();
        if(getTipoRow().equals(TIPO_DESCRIZIONE)) {
            obj.put("descrizione", getDescrizione());
        }else{
            obj.put("pdescrizione", getDescrizione());
        }
        obj.put("type", getTipoRow());
        obj.put("codice", getCodice());
        obj.put("product_id", getId());
        obj.put("originalDescription", getDescrizione());
        obj.put("pqta", getQty());
        obj.put("price", getPrice());
        obj.put("ptotale", getTotale());
        // The discounted price is recomputed here, but ptotale is whatever total was last stored.
        // Call ricalcolaTotale first if the discounts or quantity changed.
        obj.put("pscontato", getPrezzoScontato());
        obj.put("psconto1", getSconto1());
        obj.put("psconto2", getSconto2());
        obj.put("psconto3", getSconto3());
        obj.put("psconto4", getSconto4());
        obj.put("puom", getUom());
        obj.put("umDescription", getUom());
        obj.put("id_uom", getIdUm());
        obj.put("originalPuom", getUom());
        obj.put("aliquotaDesc", getDescAliquota());
        obj.put("paliquota", getIdAliquota());
        obj.put("aliquotaValue", getIdAliquota());
        obj.put("tipoDatoArr", new JSONArray());
        obj.put("rifTestoArr", new JSONArray());
        obj.put("rifNumeroArr", new JSONArray());
        obj.put("rifData", new JSONArray());
        // isFromEdit is 1 only for rows built with isNew false.
        obj.put("isFromEdit", !isNew ? 1 : 0);
        obj.put("order", idInserted);
        return obj;
    }
}
