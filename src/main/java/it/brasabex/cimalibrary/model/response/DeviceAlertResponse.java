/*
 * Turns a JSON array of alert entries into a list of CimaDenomination, one per entry, and exposes
 * it through getCounting. The list is built once in the constructor and the field is final.
 * toString wraps the list under the key DeviceCountingResponse.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.denomination.CimaDenomination;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAlertResponse extends DefaultResponse {

    private final List<CimaDenomination> alerts;

    public DeviceAlertResponse(JSONArray data) throws JSONException {
        this.alerts = traduceAlert(data);
    }

    private List<CimaDenomination> traduceAlert(JSONArray content) throws JSONException {
        List<CimaDenomination> returnArray = new ArrayList<>(content.length());
        for(int i=0;i<content.length();i++){
            JSONObject obj = content.getJSONObject(i);
            // Each entry needs a denomination object plus integer quantity and machineId, or
            // JSONException stops the whole parse; the third constructor argument is passed as 0.
            returnArray.add(new CimaDenomination(obj.getJSONObject("denomination"), obj.getInt("quantity"), 0, obj.getInt("machineId")));
        }

        return returnArray;
    }

    public List<CimaDenomination> getCounting() {
        return alerts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceAlertResponse deviceAlertResponse = (DeviceAlertResponse) o;
        // Equality uses only the alert list, in order, and ignores the inherited error fields.
        return Objects.equals(this.alerts, deviceAlertResponse.alerts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(alerts);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("alerts", this.alerts);
            object.put("DeviceCountingResponse", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
