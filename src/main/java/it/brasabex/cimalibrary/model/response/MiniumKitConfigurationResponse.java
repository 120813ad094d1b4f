/*
 * Wraps a single MinimumKitConfiguration, parsed from the given JSON object, and renders it as
 * JSON under the key MiniumKitConfigurationResponse.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.model.MinimumKitConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniumKitConfigurationResponse extends DefaultResponse{

    private final MinimumKitConfiguration minimumKitConfiguration;

    /**
     * Parsing is left wholly to the MinimumKitConfiguration constructor. Any JSONException it
     * throws passes straight to the caller.
     */
    public MiniumKitConfigurationResponse(JSONObject jsonObject) throws JSONException {
        this.minimumKitConfiguration = new MinimumKitConfiguration(jsonObject);
    }

    public MinimumKitConfiguration getMinimumKitConfiguration() {
        return minimumKitConfiguration;
    }


    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("minimumKitConfiguration", this.minimumKitConfiguration);
            o.put("MiniumKitConfigurationResponse", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
