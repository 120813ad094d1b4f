package it.brasabex.cimalibrary.model;

import it.brasabex.cimalibrary.evalue.CoinBagTypeEnum;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides required information from coins module of cash recycler.
 */
public class CoinsModuleInfo {

  private final String model;

  private final String serialNumber;

  private final String firmware;

  private final String sensorFirmware;

  private final CoinBagTypeEnum bag;

  /**
   * All five keys are required, and a missing one throws JSONException.
   */
  public CoinsModuleInfo(JSONObject jsonObject) throws JSONException {
    model = jsonObject.getString("model");
    serialNumber = jsonObject.getString("serialNumber");
    firmware = jsonObject.getString("firmware");
    sensorFirmware = jsonObject.getString("sensorFirmware");
    // The bag value goes through CoinBagTypeEnum.fromValue, the same way as in the banknotes
    // module.
    bag = CoinBagTypeEnum.fromValue(jsonObject.getString("bag"));
  }

  /**
   * Returns the model of the coins module.
   * @return model.
   */
  public String getModel() {
    return model;
  }

  /**
   * Returns the serial number of the coins module.
   * @return serialNumber.
   */
  public String getSerialNumber() {
    return serialNumber;
  }

  /**
   * Returns the coins module firmware.
   * @return firmware.
   */
  public String getFirmware() {
    return firmware;
  }

  /**
   * Returns the sensor firmware of the coins module.
   * @return sensorFirmware.
   */
  public String getSensorFirmware() {
    return sensorFirmware;
  }

  /**
   * Returns the type of bag associated to the coins module.
   * @return bag.
   */
  public CoinBagTypeEnum getBag() {
    return bag;
  }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        CoinsModuleInfo coinsModuleInfo = (CoinsModuleInfo) object;
        // The comparison covers every field; hashCode hashes the same set in the same order.
        return Objects.equals(this.model, coinsModuleInfo.model) &&
                Objects.equals(this.serialNumber, coinsModuleInfo.serialNumber) &&
                Objects.equals(this.firmware, coinsModuleInfo.firmware) &&
                Objects.equals(this.sensorFirmware, coinsModuleInfo.sensorFirmware) &&
                Objects.equals(this.bag, coinsModuleInfo.bag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(model, serialNumber, firmware, sensorFirmware, bag);
    }

    @Override
    public String toString() {
        // The output is nested under "CoinsModuleInfo", and a put failure leaves the returned
        // object partial.
        JSONObject out = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("model",model);
            data.put("serialNumber",serialNumber);
            data.put("firmware",firmware);
            data.put("sensorFirmware",sensorFirmware);
            data.put("bag",bag);
            out.put("CoinsModuleInfo",data);
        }catch (Exception ex){
            ex.printStackTrace();

        }
        return out.toString();
    }

}
