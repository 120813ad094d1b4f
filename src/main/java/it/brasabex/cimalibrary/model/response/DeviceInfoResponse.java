/*
 * Response that bundles already-built API version and device information objects, with no JSON
 * parsing of its own. Equality and hashing use only these two objects, and toString places them
 * under the key DeviceInfoResponse.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.model.ApiVersionInfo;
import it.brasabex.cimalibrary.model.DeviceInfo;

import java.util.Objects;

import org.json.JSONObject;

public class DeviceInfoResponse extends DefaultResponse {

    private final ApiVersionInfo api;
    private final DeviceInfo device;

    /**
     * Either argument may be null; the getters then return null and equality still works through
     * Objects.equals.
     */
    public DeviceInfoResponse(ApiVersionInfo api, DeviceInfo device){
        this.api = api;
        this.device = device;
    }

    public ApiVersionInfo getApi() {
        return api;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfoResponse deviceInfoResponse = (DeviceInfoResponse) o;
        return Objects.equals(this.api, deviceInfoResponse.api) &&
                Objects.equals(this.device, deviceInfoResponse.device);
    }

    @Override
    public int hashCode() {
        return Objects.hash(api, device);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        // If building the JSON throws, the exception is only printed and the text built so far is
        // returned.
        try {
            JSONObject data = new JSONObject();
            data.put("api", this.api);
            data.put("device", this.device);
            object.put("DeviceInfoResponse", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
