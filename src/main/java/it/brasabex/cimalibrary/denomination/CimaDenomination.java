/*
 * Holds a quantity of one fixed denomination in a stock. An ICimaDenomination constant supplies
 * the value and cash type, while currency, revision, maschineId, stockIndex and quantita are kept
 * alongside it and can be changed through setters. The JSON constructors pick the constant from
 * the value key through ICimaDenomination.getDenomination and use that constant's defaults for
 * absent keys. Equality uses only currency, value and type.
 */
package it.brasabex.cimalibrary.denomination;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CimaDenomination implements CimaDenominationInterface {

    private final ICimaDenomination iCimaDenomination;
    private int stockIndex;
    private String revision;
    private int maschineId;
    private int quantita;
    private String currency;

    /**
     * Reads every field from the object. A missing value key makes getDouble throw JSONException,
     * and a missing quantity gives 0. Other missing keys take the constant's defaults: currency
     * EUR, an empty revision, and machine id and stock index 0.
     */
    public CimaDenomination(JSONObject json) throws JSONException {
        iCimaDenomination = ICimaDenomination.getDenomination(json.getDouble("value"));
        this.quantita = json.has("quantity") ? json.getInt("quantity") : 0;
        this.currency = json.has("currency") ? json.getString("currency") : iCimaDenomination.getCurrency();
        this.stockIndex = json.has("stockIndex") ? json.getInt("stockIndex") : iCimaDenomination.getStockIndex();
        this.maschineId = json.has("maschineId") ? json.getInt("maschineId") : iCimaDenomination.getMachineId();
        this.revision = json.has("revision") ? json.getString("revision") : iCimaDenomination.getRevision();
    }

    /**
     * Delegates with stockIndex 0, so both the stockIndex and quantity keys in the object are
     * ignored.
     */
    public CimaDenomination(JSONObject json, int quantita) throws JSONException {
        this(json, quantita, 0);
    }

    /**
     * Quantity and stock index come from the arguments; only currency, maschineId and revision are
     * read from the object.
     */
    public CimaDenomination(JSONObject json, int quantita, int stockIndex) throws JSONException {
        iCimaDenomination = ICimaDenomination.getDenomination(json.getDouble("value"));
        this.quantita = quantita;
        this.currency = json.has("currency") ? json.getString("currency") : iCimaDenomination.getCurrency();
        this.stockIndex = stockIndex;
        this.maschineId = json.has("maschineId") ? json.getInt("maschineId") : iCimaDenomination.getMachineId();
        this.revision = json.has("revision") ? json.getString("revision") : iCimaDenomination.getRevision();
    }

    /**
     * Only currency and revision are read from the object; every other field comes from the
     * arguments.
     */
    public CimaDenomination(JSONObject json, int quantita, int stockIndex, int maschineId) throws JSONException {
        iCimaDenomination = ICimaDenomination.getDenomination(json.getDouble("value"));
        this.quantita = quantita;
        this.currency = json.has("currency") ? json.getString("currency") : iCimaDenomination.getCurrency();
        this.stockIndex = stockIndex;
        this.maschineId = maschineId;
        this.revision = json.has("revision") ? json.getString("revision") : iCimaDenomination.getRevision();
    }

    /**
     * Copies every field except quantity from the constant, so the entry starts with that
     * constant's defaults.
     */
    public CimaDenomination(ICimaDenomination iCimaDenomination, int in) {
        this.iCimaDenomination = iCimaDenomination;
        this.quantita = in;
        this.currency = iCimaDenomination.getCurrency();
        this.revision = iCimaDenomination.getRevision();
        this.stockIndex = iCimaDenomination.getStockIndex();
        this.maschineId = iCimaDenomination.getMachineId();
    }

    public void setStockIndex(int stockIndex) {
        this.stockIndex = stockIndex;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setMaschineId(int maschineId) {
        this.maschineId = maschineId;
    }

    public void setQuantita(int quantita) {
        this.quantita = quantita;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Quantity, stockIndex, maschineId and revision are ignored, so entries for the same
        // denomination in different stocks or with different counts compare equal.
        if (o == null || getClass() != o.getClass()) return false;
        CimaDenomination that = (CimaDenomination) o;
        return Objects.equals(currency, that.currency)
                && Objects.equals(getValue(), that.getValue())
                && Objects.equals(getType(), that.getType());
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; setCurrency changes one of them, so the hash
        // follows the current currency.
        return Objects.hash(currency, getValue(), getType());
    }

    @Override
    public String toString() {

        // Builds an outer object holding quantity and a nested denomination object with currency,
        // value and cashType. It writes no stockIndex, maschineId or revision, and value is nested
        // rather than placed at the top level where the constructors read it.
        JSONObject ret = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            json.put("currency", this.currency);
            json.put("value", this.getValue());
            json.put("cashType", this.getType());
            ret.put("denomination", json);
            ret.put("quantity", this.getQuantita());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return ret.toString();
    }

    @Override
    public Double getValue() {
        return this.iCimaDenomination.getValue();
    }

    @Override
    public CashMediaType getType() {
        return this.iCimaDenomination.getType();
    }

    @Override
    public String getCurrency() {
        return this.currency;
    }

    @Override
    public String getRevision() {
        return this.revision;
    }

    @Override
    public int getMachineId() {
        return this.maschineId;
    }

    public ICimaDenomination getDenomination() {
        return iCimaDenomination;
    }

    public int getQuantita() {
        return quantita;
    }

    @Override
    public int getStockIndex() {
        return this.stockIndex;
    }


}
