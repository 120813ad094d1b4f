/*
 * Parses a device counting report into an isPartial flag and a list of DeviceCountingDetail, one
 * per array element, each built from its own JSON object. Parsing happens only in the constructor,
 * so the two fields stay fixed afterwards. toString wraps both values under the key
 * DeviceCountingResponse.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.model.DeviceCountingDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCountingResponse extends DefaultResponse {

    private final List<DeviceCountingDetail> counting;
    private final boolean isPartial;

    /**
     * Both counting and isPartial must exist; an empty counting array gives an empty list.
     */
    public DeviceCountingResponse(JSONObject data) throws JSONException {
        this.isPartial = data.getBoolean("isPartial");
        this.counting = traduceCounting(data.getJSONArray("counting"));
    }

    private List<DeviceCountingDetail> traduceCounting(JSONArray content) throws JSONException {
        List<DeviceCountingDetail> returnArray = new ArrayList<>(content.length());
        for(int i=0;i<content.length();i++){
            // getJSONObject throws if an element is not an object, which aborts the whole response
            // rather than skipping that element.
            returnArray.add(new DeviceCountingDetail(content.getJSONObject(i)));
        }

        return returnArray;
    }

    public List<DeviceCountingDetail> getCounting() {
        return counting;
    }

    /**
     * The flag is boxed, so callers get a Boolean that is never null.
     */
    public Boolean isIsPartial() {
        return isPartial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceCountingResponse deviceCountingResponse = (DeviceCountingResponse) o;
        return Objects.equals(this.counting, deviceCountingResponse.counting) &&
                Objects.equals(this.isPartial, deviceCountingResponse.isPartial);
    }

    @Override
    public int hashCode() {
        return Objects.hash(counting, isPartial);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("counting", this.counting);
            data.put("isPartial", this.isPartial);
            object.put("DeviceCountingResponse", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
