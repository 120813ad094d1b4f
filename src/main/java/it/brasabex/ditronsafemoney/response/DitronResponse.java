/*
 * Reads the result code and description that every reply class shown here takes, since each of
 * them calls this constructor first.
 */
package it.brasabex.ditronsafemoney.response;

import org.json.JSONObject;

public class DitronResponse {
    protected String resDesc;
    protected int result;

    public DitronResponse(JSONObject res_json) throws Exception {
        // Both fields key off "resCode". Without it, the result is 500 and the description is
        // empty; with it, a missing "resDescription" throws JSONException.
        this.resDesc    = res_json.has("resCode") ? res_json.getString("resDescription") : "";
        this.result     = res_json.has("resCode") ? res_json.getInt("resCode")           : 500;
    }

    /**
     * @return Description Response
     */
    public String getResDesc() {
        return resDesc;
    }

    /**
     * @return Status Code Response
     */
    public int getResult() {
        return result;
    }

}
