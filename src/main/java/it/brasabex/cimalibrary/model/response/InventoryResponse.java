/*
 * Holds two denomination lists supplied by the caller, cimaDenominaDispensabile and
 * cimaDenominaCassette, and renders both as JSON under the key InventoryResponse. Unlike the other
 * responses, it parses no JSON itself.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.denomination.CimaDenomination;

import java.util.ArrayList;

import org.json.JSONObject;

public class InventoryResponse extends DefaultResponse {
    private final ArrayList<CimaDenomination> cimaDenominaDispensabile;
    private final ArrayList<CimaDenomination> cimaDenominaCassette;

    /**
     * The lists are stored as given, not copied. Later changes the caller makes to them show
     * through the getters and toString.
     */
    public InventoryResponse(ArrayList<CimaDenomination> cimaDenominaDispensabile, ArrayList<CimaDenomination> cimaDenominaCassette) {
        this.cimaDenominaDispensabile = cimaDenominaDispensabile;
        this.cimaDenominaCassette = cimaDenominaCassette;
    }

    public ArrayList<CimaDenomination> getCimaDenominaDispensabile() {
        return cimaDenominaDispensabile;
    }

    public ArrayList<CimaDenomination> getCimaDenominaCassette() {
        return cimaDenominaCassette;
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("cimaDenominaCassette", this.cimaDenominaCassette);
            object.put("cimaDenominaDispensabile", this.cimaDenominaDispensabile);
            o.put("InventoryResponse", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
