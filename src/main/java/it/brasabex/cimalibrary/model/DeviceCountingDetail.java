/*
 * Holds a counting type and a list of CimaDenomination entries parsed from a JSON object. Entries
 * come from the counting array at construction and can be appended later with addCountingItem.
 * Equality and hashing cover the type and the full list in order.
 */
package it.brasabex.cimalibrary.model;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.CountingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides information about device counting detail.
 */
public class DeviceCountingDetail {

  private final CountingType type;

  private final List<CimaDenomination> counting = new ArrayList<>();

  /**
   * Both keys are required: type is mapped through CountingType.fromValue and counting must be a
   * JSON array.
   */
  public DeviceCountingDetail(JSONObject jsonObject) throws JSONException {
      type = CountingType.fromValue(jsonObject.getString("type"));
      counting.addAll(traduceDenomination(jsonObject.getJSONArray("counting")));

  }

  /**
   * Each array element must be an object of the form {"denomination":{...},"quantity":n}; the
   * inner object and the quantity are passed together to the CimaDenomination constructor, keeping
   * array order.
   */
  private List<CimaDenomination> traduceDenomination(JSONArray array) throws JSONException {
      List<CimaDenomination> out = new ArrayList<>(array.length());
      for (int i = 0; i < array.length(); i++) {
          JSONObject deno = array.getJSONObject(i);
          out.add(new CimaDenomination(deno.getJSONObject("denomination"),deno.getInt("quantity")));
      }

      return out;
  }

  /**
   * Returns the device counting detail type.
   * @return type.
   */
  public CountingType getType() {
    return type;
  }

  /**
   * Appends to the same list that getCounting returns, so the object's hashCode changes after each
   * call.
   */
  public void addCountingItem(CimaDenomination cimaDenomination) {
    this.counting.add(cimaDenomination);
  }

  /**
   * Returns the counting of the device counting detail.
   * @return counting.
   */
  public List<CimaDenomination> getCounting() {
    return counting;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DeviceCountingDetail deviceCountingDetail = (DeviceCountingDetail) o;
    return Objects.equals(this.type, deviceCountingDetail.type) &&
        Objects.equals(this.counting, deviceCountingDetail.counting);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, counting);
  }

  /**
   * Wraps type and counting under the key DeviceCountingDetail; exceptions are printed and
   * whatever was built so far is returned.
   */
  @Override
  public String toString() {
      JSONObject out = new JSONObject();
      try {
          JSONObject data = new JSONObject();
          data.put("type",type);
          data.put("counting",counting);

          out.put("DeviceCountingDetail",data);
      }catch (Exception ex){
          ex.printStackTrace();

      }
      return out.toString();
  }

  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
