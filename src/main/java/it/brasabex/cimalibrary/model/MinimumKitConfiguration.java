/*
 * Holds an enabled flag and a list of CimaDenomination entries, either given directly or parsed
 * from JSON through Utils.traduceDenominationCounting. Equality and hashing use both fields.
 */
package it.brasabex.cimalibrary.model;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides information about kit configuration.
 */
public class MinimumKitConfiguration {

  private final boolean enabled;

  private final List<CimaDenomination> cashDetailList;

  /**
   * Stores the caller's list itself, so later changes to that list show through getCashDetailList
   * and alter equals and hashCode.
   */
  public MinimumKitConfiguration(boolean enabled, List<CimaDenomination> cashDetailList) {
    this.enabled = enabled;
    this.cashDetailList = cashDetailList;
  }

  public MinimumKitConfiguration(JSONObject jsonObject) throws JSONException {
    enabled = jsonObject.getBoolean("enabled");
    // A missing or JSON null cashDetailList is replaced by an empty array before conversion, so
    // among these keys only enabled must be present.
    cashDetailList = Utils.traduceDenominationCounting(jsonObject.isNull("cashDetailList")?new JSONArray():jsonObject.getJSONArray("cashDetailList"));
  }

  /**
   * Return if the minimum kit is enabled.
   * @return enabled.
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Return the minimum kit of the cash detail list.
   * @return cashDetailList.
   */
  public List<CimaDenomination> getCashDetailList() {
    return cashDetailList;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MinimumKitConfiguration minimumKitConfiguration = (MinimumKitConfiguration) o;
    return Objects.equals(this.enabled, minimumKitConfiguration.enabled) &&
        Objects.equals(this.cashDetailList, minimumKitConfiguration.cashDetailList);
  }

  @Override
  public int hashCode() {
    return Objects.hash(enabled, cashDetailList);
  }

  @Override
  public String toString() {
      JSONObject out = new JSONObject();
      try {
          out.put("enabled",enabled);
          // The list is stored as its toString text, so in the output it appears as a quoted
          // string rather than a JSON array.
          out.put("cashDetailList",cashDetailList.toString());
      }catch (Exception ex){
          ex.printStackTrace();

      }
      return out.toString();
  }

}
