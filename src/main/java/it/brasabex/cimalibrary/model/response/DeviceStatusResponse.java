/*
 * Parses a device status report from JSON: a nested DeviceStatus, a map from operation name to its
 * availability, and a resolution GIF URL. The map is built by reading every key of the
 * operationsAvailability object, so operation names are not fixed in this class. All three fields
 * are final and set only in the constructor.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.evalue.OperationAvailabilityEnum;
import it.brasabex.cimalibrary.model.status.DeviceStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatusResponse extends DefaultResponse {

    // Variabili interne
    private final DeviceStatus deviceStatus;
    private final Map<String, OperationAvailabilityEnum> operationsAvailability;
    private final String resolutionGifURL;

    /**
     * All three keys are required; a missing one throws JSONException and no response is created.
     */
    public DeviceStatusResponse(JSONObject data) throws JSONException {
        this.deviceStatus = new DeviceStatus(data.getJSONObject("deviceStatus"));
        this.operationsAvailability = traduceOperaion(data.getJSONObject("operationsAvailability"));
        this.resolutionGifURL = data.getString("resolutionGifURL");
    }

    /**
     * Builds a HashMap, so the original key order is not kept; an empty object gives an empty map,
     * and JSON object keys are unique so no entry is overwritten.
     */
    private Map<String, OperationAvailabilityEnum> traduceOperaion(JSONObject content) throws JSONException {
        Map<String, OperationAvailabilityEnum> returnMap = new HashMap<>();
        Iterator<String> keys = content.keys();
        while(keys.hasNext()){
            String key = keys.next();
            returnMap.put(key, OperationAvailabilityEnum.fromValue(content.getString(key)));
        }

        return returnMap;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public Map<String, OperationAvailabilityEnum> getOperationsAvailability() {
        return operationsAvailability;
    }

    public String getResolutionGifURL() {
        return resolutionGifURL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceStatusResponse deviceStatusResponse = (DeviceStatusResponse) o;
        // Compares status, map and URL; the inherited error fields play no part.
        return Objects.equals(this.deviceStatus, deviceStatusResponse.deviceStatus) &&
                Objects.equals(this.operationsAvailability, deviceStatusResponse.operationsAvailability) &&
                Objects.equals(this.resolutionGifURL, deviceStatusResponse.resolutionGifURL);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceStatus, operationsAvailability, resolutionGifURL);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("deviceStatus", this.deviceStatus);
            // The map is written under the key dispenseStatus, so readers of this text must look
            // there for operation availability.
            data.put("dispenseStatus", this.operationsAvailability);
            data.put("resolutionGifURL", this.resolutionGifURL);
            object.put("DeviceStatusResponse", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
