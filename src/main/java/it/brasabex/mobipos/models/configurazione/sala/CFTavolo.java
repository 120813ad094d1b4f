/*
 * Position and size of one table in a room layout, read from and written to JSON shaped as
 * {idTavolo, dimensione:{x,y,f}, posizione:{x,y}}. CFSala calls both directions for each of its
 * tables.
 */
package it.brasabex.mobipos.models.configurazione.sala;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CFTavolo implements Serializable {

    private static final long serialVersionUID = -901006973119724658L;

    private final int idTavolo;
    private int dimX, dimY, posX, posY;
    private double dimF;

    public CFTavolo(JSONObject tavolo) throws JSONException {
        idTavolo = tavolo.getInt("idTavolo");
        JSONObject dimensione = tavolo.getJSONObject("dimensione");
        dimX = dimensione.getInt("x");
        dimY = dimensione.getInt("y");
        // The f key is optional and defaults to 1; x and y are required. Unlike the setters, this
        // constructor clamps nothing, so stored sizes outside 20..350 are kept as read.
        dimF = dimensione.optDouble("f", 1d);
        JSONObject posizione = tavolo.getJSONObject("posizione");
        posX = posizione.getInt("x");
        posY = posizione.getInt("y");

    }

    /**
     * This constructor does no clamping or range check either.
     */
    public CFTavolo(int idTavolo, int dimX, int dimY, int posX, int posY, double dimF){
        this.idTavolo = idTavolo;
        this.dimX = dimX;
        this.dimY = dimY;
        this.posX = posX;
        this.posY = posY;
        this.dimF = dimF;
    }

    public JSONObject parseTavolo() throws JSONException {
        JSONObject tavolo = new JSONObject();
        JSONObject dim = new JSONObject();
        JSONObject pos = new JSONObject();

        dim.put("x", dimX);
        dim.put("y", dimY);
        dim.put("f", dimF);
        pos.put("x", posX);
        pos.put("y", posY);

        tavolo.put("idTavolo", idTavolo);
        tavolo.put("dimensione", dim);
        tavolo.put("posizione", pos);

        return tavolo;
    }

    public int getIdTavolo() {
        return idTavolo;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getDimX() {
        return dimX;
    }

    public int getDimY() {
        return dimY;
    }

    public void setDimX(int dimX) {
        // Clamps the size to 20..350: 400 becomes 350, 5 becomes 20 and 100 stays 100. setDimY
        // applies the same rule.
        if(dimX > 350) dimX = 350;
        this.dimX = dimX < 20 ? 20 : dimX;
    }

    public void setDimY(int dimY) {
        if(dimY > 350) dimY = 350;
        this.dimY = dimY < 20 ? 20 : dimY;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public double getDimF() {
        return dimF;
    }

    public void setDimF(double dimF) {
        // Only values strictly between 0.5 and 2.5 are accepted. Anything else, including 0.5 and
        // 2.5 themselves, is ignored and the previous factor stays.
        if(dimF > 0.5d && dimF < 2.5d) this.dimF = dimF;
    }
}
