/*
 * Parses a JSON array into a list of KitDenomination objects, keeping array order, and renders the
 * list as JSON under the key KitDenominationResponse.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.model.KitDenomination;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitDenominationResponse extends DefaultResponse {

    private final List<KitDenomination> kitDenominationList;

    public KitDenominationResponse(JSONArray array) throws JSONException {
        this.kitDenominationList = traduceKitDenominations(array);
    }

    /**
     * Sizes the list to the array length and builds one KitDenomination per element. Each element
     * must be a JSON object, else getJSONObject throws JSONException and construction fails. An
     * empty array yields an empty list.
     */
    private List<KitDenomination> traduceKitDenominations(JSONArray array) throws JSONException {
        List<KitDenomination> kitDenominationList = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            kitDenominationList.add(new KitDenomination(array.getJSONObject(i)));
        }
        return kitDenominationList;
    }

    public List<KitDenomination> getKitDenominationList() {
        return kitDenominationList;
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("kitDenominationList", this.kitDenominationList);
            o.put("KitDenominationResponse", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
