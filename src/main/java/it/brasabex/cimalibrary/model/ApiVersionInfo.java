/*
 * Holds the name, version and manufacturer read from a JSON object, with value equality over all
 * three fields and a toString that wraps them in a JSON object keyed by ApiVersionInfo. Instances
 * cannot change once built.
 */
package it.brasabex.cimalibrary.model;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides information from API version.
 */
public class ApiVersionInfo {

  private final String name;

  private final String version;

  private final String manufacturer;

  /**
   * Each of the three keys must be present, otherwise the JSONException from getString stops
   * construction and no partial object exists.
   */
  public ApiVersionInfo(JSONObject jsonObject) throws JSONException {
      name = jsonObject.getString("name");
      version = jsonObject.getString("version");
      manufacturer = jsonObject.getString("manufacturer");
  }

  /**
   * Returns the API&#39;s name.
   * @return name.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the API&#39;s version.
   * @return version.
   */ 
  public String getVersion() {
    return version;
  }

  /**
   * Returns the API&#39;s manufacturer.
   * @return manufacturer.
   */ 
  public String getManufacturer() {
    return manufacturer;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ApiVersionInfo apiVersionInfo = (ApiVersionInfo) o;
    return Objects.equals(this.name, apiVersionInfo.name) &&
        Objects.equals(this.version, apiVersionInfo.version) &&
        Objects.equals(this.manufacturer, apiVersionInfo.manufacturer);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, version, manufacturer);
  }

  /**
   * Produces {"ApiVersionInfo":{"name":...,"version":...,"manufacturer":...}}; if building fails,
   * the error is printed and the object built so far, possibly "{}", is returned instead of
   * throwing.
   */
  @Override
  public String toString() {
      JSONObject out = new JSONObject();
      try {
          JSONObject data = new JSONObject();
          data.put("name",name);
          data.put("version",version);
          data.put("manufacturer",manufacturer);

          out.put("ApiVersionInfo",data);
      }catch (Exception ex){
          ex.printStackTrace();

      }
      return out.toString();
  }

}
