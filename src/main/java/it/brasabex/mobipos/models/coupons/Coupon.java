/*
 * Immutable coupon data built from several JSON layouts or from plain values, and turned back into
 * JSON by getJsonObject. The three JSON constructors and the shorter value constructor all end in
 * the full value constructor, filling with zeros whatever their source lacks. getLabelFidelizzati
 * turns the customer-scope codes into localized labels.
 */
package it.brasabex.mobipos.models.coupons;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon implements Serializable {

    /**
     * Codes held in useType.
     */
    public static final int TIPO_SCONTO_PERCENTUALE = 1;
    public static final int TIPO_SCONTO_VALORE = 2;


    /**
     * Codes held in oneTimeType. Only the validation constructor reads one from JSON; every other
     * path sets 0.
     */
    public static final int ONE_TIME = 1;
    public static final int ONE_TIME_NO = 0;
    public static final int ONE_TIME_USER = 2;

    /**
     * Codes held in fidelizzati and understood by getLabelFidelizzati.
     */
    public static final int TUTTI = 0;
    public static final int FIDELIZZATI = 1;
    public static final int FIDELIZZATI_CLUSTER = 2;

    private static final long serialVersionUID = 4332980612194789669L;

    private final String coupon;
    private final int useType, oneTimeType, fidelizzati, metodFattuFranchisor;
    private final double valore, spesaMinima;
    private final long idVenban, idVenbanRow;
    private final double importoVenduto;

    /**
     * Any code other than 1 or 2, including TUTTI, gets the default label.
     */
    public static String getLabelFidelizzati(Context context, int type){
        switch(type){
            case Coupon.FIDELIZZATI_CLUSTER: return context.getString(R.string.couponFidelitizzatiCluster);
            case Coupon.FIDELIZZATI: return context.getString(R.string.couponFidelitizzati);
            default: return context.getString(R.string.tutti);
        }
    }

    /**
     * Reads a validation response. The code comes from the caller as key, not from the JSON. Ids
     * and sold amount become 0, and the billing method defaults to 0. Every other key is required,
     * and this layout uses fidelizzati where the other JSON constructors use fidelizzato.
     */
    public Coupon(String key, JSONObject validation) throws JSONException {
        this(key, validation.getInt("tipo"), validation.getInt("one_time"), validation.getDouble("valore"), validation.getDouble("spesa_minima"), 0, 0, validation.getInt("fidelizzati"), validation.optInt("metodo_fatturazione_franchisor", 0), 0d);
    }

    /**
     * Reads a coupon attached to a sale, with idVenban supplied by the caller and the one-time
     * type and row id set to 0. Here the billing method key is required, so its absence throws
     * JSONException.
     */
    public Coupon(long idVenban, JSONObject data) throws JSONException {
        this(data.getString("coupon"), data.getInt("tipo"), 0, data.getDouble("valore"), data.getDouble("spesa_minima"), idVenban, 0, data.getInt("fidelizzato"), data.getInt("metodo_fatturazione_franchisor"), 0d);
    }

    /**
     * Passes 0 as oneTimeType.
     */
    public Coupon(String coupon, int useType, double valore, double spesaMinima, long idVenban, long idVenbanRow, int fidelizzati, int metodFattuFranchisor, double importoVenduto) {
        this(coupon, useType, 0, valore, spesaMinima, idVenban, idVenbanRow, fidelizzati, metodFattuFranchisor, importoVenduto);
    }

    public Coupon(String coupon, int useType, int oneTimeType, double valore, double spesaMinima, long idVenban, long idVenbanRow, int fidelizzati, int metodFattuFranchisor, double importoVenduto) {
        this.coupon = coupon;
        this.useType = useType;
        this.oneTimeType = oneTimeType;
        this.valore = valore;
        this.spesaMinima = spesaMinima;
        this.idVenban = idVenban;
        this.idVenbanRow = idVenbanRow;
        this.fidelizzati = fidelizzati;
        this.metodFattuFranchisor = metodFattuFranchisor;
        this.importoVenduto = importoVenduto;
    }

    /**
     * Same keys as the sale layout, except the code is under codice, ids are zero and the billing
     * method is optional.
     */
    public Coupon(JSONObject json) throws JSONException{
        this(json.getString("codice"), json.getInt("tipo"), json.getDouble("valore"), json.getDouble("spesa_minima"), 0, 0, json.getInt("fidelizzato"), json.optInt("metodo_fatturazione_franchisor", 0), 0d);
    }

    public int getMetodFattuFranchisor() {
        return metodFattuFranchisor;
    }

    public int getUseType() {
        return useType;
    }

    public int getOneTimeType() {
        return oneTimeType;
    }

    public int getFidelizzati() {
        return fidelizzati;
    }

    public double getValore() {
        return valore;
    }

    public double getSpesaMinima() {
        return spesaMinima;
    }

    public String getCoupon() {
        return coupon;
    }

    public long getIdVenban(){
        return idVenban;
    }

    public long getIdVenbanRow(){
        return idVenbanRow;
    }

    public double getImportoVenduto() {
        return importoVenduto;
    }

    /**
     * Writes its own camelCase keys, not the ones the constructors read, and omits oneTimeType,
     * fidelizzati and idVenbanRow. Passing this output to any JSON constructor here therefore
     * throws JSONException at the first required key it lacks.
     */
    public JSONObject getJsonObject(){
        JSONObject data = new JSONObject();

        try {
            data.put("idVenban", idVenban);
            data.put("couponCode", coupon);
            data.put("valore", valore);
            data.put("tipo", useType);
            data.put("spesaMinima", spesaMinima);
            data.put("importo", importoVenduto);
            data.put("metodoFatturazioneFranchisor", metodFattuFranchisor);
        } catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }

        return data;
    }
}
