/*
 * Adds the system status string to the common result fields, using "ERROR" when the reply lacks
 * it. AppStatus.bySystemStatus can map such strings to an enum.
 */
package it.brasabex.ditronsafemoney.response;

import org.json.JSONObject;

public class DStatusResponse extends DitronResponse {

    private final String systemStatus;

    public DStatusResponse(JSONObject res_json) throws Exception {
        super(res_json);
        this.systemStatus = res_json.has("systemStatus") ? res_json.getString("systemStatus") : "ERROR";
    }

    public String getSystemStatus() {
        return systemStatus;
    }
}
