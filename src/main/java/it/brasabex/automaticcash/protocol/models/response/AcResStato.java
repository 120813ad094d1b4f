/*
 * Status reply that adds the hopper and recycler sections of the body, each parsed into its own
 * model object.
 */
package it.brasabex.automaticcash.protocol.models.response;

import it.brasabex.automaticcash.protocol.models.Hopper;
import it.brasabex.automaticcash.protocol.models.Ricilatore;

import org.json.JSONException;
import org.json.JSONObject;

public class AcResStato extends ACBasicResponse {

    private final Hopper hopper;
    private final Ricilatore ricilatore;

    public AcResStato(JSONObject jsonBody) throws JSONException {
        super(jsonBody);

        // A missing section is built from an empty JSONObject, so getHopper and getRicilatore
        // never return null; a section that is present but not an object makes getJSONObject
        // throw.
        hopper = jsonBody.has("hopper") ? new Hopper(jsonBody.getJSONObject("hopper")) : new Hopper(new JSONObject());
        ricilatore = jsonBody.has("recycler") ? new Ricilatore(jsonBody.getJSONObject("recycler")) : new Ricilatore(new JSONObject());
    }

    public Hopper getHopper(){
        return hopper;
    }

    public Ricilatore getRicilatore(){
        return ricilatore;
    }
}
