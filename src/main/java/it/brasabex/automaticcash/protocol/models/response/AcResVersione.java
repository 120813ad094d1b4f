/*
 * Version reply that adds an integer version to the common fields, 0 when the key is absent.
 */
package it.brasabex.automaticcash.protocol.models.response;

import org.json.JSONException;
import org.json.JSONObject;

public class AcResVersione extends ACBasicResponse{

    private final int version;

    public AcResVersione(JSONObject jsonBody) throws JSONException {
        super(jsonBody);

        version = jsonBody.has("version") ? jsonBody.getInt("version") : 0;
    }

    public int getVersion() {
        return version;
    }
}
