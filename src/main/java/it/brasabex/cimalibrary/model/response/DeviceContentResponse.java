/*
 * Reads a device's content report: an isPartial flag and a list of stocks, each with its own
 * denomination list. The nested lists are flattened into one list of CimaDenomination, each tagged
 * with its stock index, so callers see one entry per denomination per stock.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.denomination.CimaDenomination;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceContentResponse extends DefaultResponse {

    private final List<CimaDenomination> deviceContent;
    private final boolean isPartial;

    public DeviceContentResponse(JSONObject data) throws JSONException {
        // Both keys are required; isPartial is read first, so a missing or non-boolean flag fails
        // before the content is parsed.
        this.isPartial = data.getBoolean("isPartial");
        this.deviceContent = traduceDenomination(data.getJSONArray("deviceContent"));
    }

    /**
     * For two stocks holding three and one denominations, the result has four entries in input
     * order; the initial capacity is the stock count and the list grows as needed.
     */
    private List<CimaDenomination> traduceDenomination(JSONArray content) throws JSONException {
        List<CimaDenomination> returnArray = new ArrayList<>(content.length());
        for(int i=0;i<content.length();i++){
            // Each stock object must have a content array and an integer stockIndex; a stock whose
            // content array is empty adds nothing.
            JSONArray contentArr = content.getJSONObject(i).getJSONArray("content");
            for(int j=0;j<contentArr.length();j++){
                returnArray.add(new CimaDenomination(contentArr.getJSONObject(j).getJSONObject("denomination"), contentArr.getJSONObject(j).getInt("quantity"), content.getJSONObject(i).getInt("stockIndex")));
            }
        }

        return returnArray;
    }

    public List<CimaDenomination> getDeviceContent() {
        return deviceContent;
    }

    public boolean isIsPartial() {
        return isPartial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceContentResponse deviceContentResponse = (DeviceContentResponse) o;
        return Objects.equals(this.deviceContent, deviceContentResponse.deviceContent) &&
                Objects.equals(this.isPartial, deviceContentResponse.isPartial);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceContent, isPartial);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("deviceContent", this.deviceContent);
            data.put("isPartial", this.isPartial);
            object.put("DeviceContentResponse", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
