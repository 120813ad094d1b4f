/*
 * Mutable header of a waste (scarto) registration: a cashier, a date, a sync state, a waste reason
 * and an optional list of ScartoRow lines. The setters fill the fields the short constructor
 * leaves empty, and toJsonObject then flattens the header and its rows into one JSON object. That
 * method is the only one that reads the rows, so setRigheScarto must run before it if the lines
 * are to be sent.
 */
package it.brasabex.mobipos.models.gestmag.scarto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeaderScarto {
    private long id;
    private int idCassiere;
    private String data;
    private int sync;
    private String nominativoCassiere;
    private ArrayList<ScartoRow> righeScarto;
    private ScartoCausale scartoCausale;
    /**
     * Not set by either constructor, so it stays 0.0 until setQtyTotale is called; toJsonObject
     * does not send it.
     */
    private double qtyTotale;

    public HeaderScarto(long id, int idCassiere, String data, int sync, String nominativoCassiere, ScartoCausale scartoCausale) {
        this.id = id;
        this.idCassiere = idCassiere;
        this.data = data;
        this.sync = sync;
        this.nominativoCassiere = nominativoCassiere;
        this.scartoCausale = scartoCausale;
    }

    /**
     * Leaves sync at 0 and nominativoCassiere and righeScarto at null.
     */
    public HeaderScarto(long id, int idCassiere, String data, ScartoCausale scartoCausale) {
        this.id = id;
        this.idCassiere = idCassiere;
        this.data = data;
        this.scartoCausale = scartoCausale;
    }

    public double getQtyTotale() {
        return qtyTotale;
    }

    public void setQtyTotale(double qtyTotale) {
        this.qtyTotale = qtyTotale;
    }

    public String getNominativoCassiere() {
        return nominativoCassiere;
    }

    public void setNominativoCassiere(String nominativoCassiere) {
        this.nominativoCassiere = nominativoCassiere;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public ArrayList<ScartoRow> getRigheScarto() {
        return righeScarto;
    }

    public void setRigheScarto(ArrayList<ScartoRow> righeScarto) {
        this.righeScarto = righeScarto;
    }

    public ScartoCausale getScartoCausale() {
        return scartoCausale;
    }

    public void setScartoCausale(ScartoCausale scartoCausale) {
        this.scartoCausale = scartoCausale;
    }

    /**
     * Returns null instead of throwing when any step fails. For example, a null scartoCausale
     * raises a NullPointerException that the catch block absorbs. sync, nominativoCassiere and
     * qtyTotale are not sent.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", getId());
            object.put("data", getData());
            object.put("id_cassiere", getIdCassiere());
            object.put("id_causale_scarto", getScartoCausale().getId());

            JSONArray jsonArray = new JSONArray();
            // A null row list still produces an empty "rows" array, so the key is present in every
            // object that is returned.
            if (getRigheScarto() != null)
                for (ScartoRow rigaScarto : getRigheScarto()) {
                    JSONObject object1 = new JSONObject();
                    object1.put("id", rigaScarto.getId());
                    object1.put("id_prodotto", rigaScarto.getIdProdotto());
                    object1.put("uom", rigaScarto.getUom());
                    object1.put("id_uom", rigaScarto.getIdUom());
                    object1.put("qty", rigaScarto.getQty());
                    object1.put("totale", rigaScarto.getTotale());
                    object1.put("tipo", rigaScarto.getTipo());
                    jsonArray.put(object1);
                }
            object.put("rows", jsonArray);
            return object;
        } catch (Exception ignored) {
        }
        return null;
    }
}
