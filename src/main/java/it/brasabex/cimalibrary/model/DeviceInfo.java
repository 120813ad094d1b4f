/*
 * Represents a whole cash recycler read from one JSON object: its own model and serial number, a
 * nested BanknotesModuleInfo and CoinsModuleInfo each built from its sub-object, and a safe door
 * setting from DoorConfigurationEnum.fromValue. Parsing is all-or-nothing, since any JSONException
 * from a nested constructor propagates out. Equality and hashing are deep and rely on the module
 * classes' own equals and hashCode.
 */
package it.brasabex.cimalibrary.model;

import it.brasabex.cimalibrary.evalue.DoorConfigurationEnum;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides required information from cash recycler modules.
 */
public class DeviceInfo{

  private final String model;

  private final String serialNumber;

  private final BanknotesModuleInfo banknotesModule;

  private final CoinsModuleInfo coinsModule;

  private final DoorConfigurationEnum safeDoor;

  /**
   * Expects the keys model, serialNumber, banknotesModule, coinsModule and safeDoor; the two
   * module values must be JSON objects, and their own required keys are checked by the nested
   * constructors.
   */
  public DeviceInfo(JSONObject jsonObject) throws JSONException {
      model = jsonObject.getString("model");
      serialNumber = jsonObject.getString("serialNumber");
      banknotesModule = new BanknotesModuleInfo(jsonObject.getJSONObject("banknotesModule"));
      coinsModule = new CoinsModuleInfo(jsonObject.getJSONObject("coinsModule"));
      safeDoor = DoorConfigurationEnum.fromValue(jsonObject.getString("safeDoor"));
  }

  /**
   * Returns the model of the cash recycler.
   * @return model.
   */
  public String getModel() {
    return model;
  }

  /**
   * Returns the serial number of the cash recycler.
   * @return serialNumber.
   */
  public String getSerialNumber() {
    return serialNumber;
  }

  /**
   * Returns the banknotes module.
   * @return banknotesModule.
   */
  public BanknotesModuleInfo getBanknotesModule() {
    return banknotesModule;
  }

  /**
   * Returns the coins module.
   * @return coinsModule.
   */
  public CoinsModuleInfo getCoinsModule() {
    return coinsModule;
  }

  /**
   * Returns the safe door configuration of the cash recycler.
   * @return safeDoor.
   */
  public DoorConfigurationEnum getSafeDoor() {
    return safeDoor;
  }

    /**
     * Two devices are equal only when both modules are also equal field by field, so devices that
     * differ only in a module firmware string are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfo that = (DeviceInfo) o;
        return Objects.equals(model, that.model) &&
                Objects.equals(serialNumber, that.serialNumber) &&
                Objects.equals(banknotesModule, that.banknotesModule) &&
                Objects.equals(coinsModule, that.coinsModule) &&
                Objects.equals(safeDoor, that.safeDoor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(model, serialNumber, banknotesModule, coinsModule, safeDoor);
    }

    /**
     * Output has the shape {"DeviceInfo":{...}} with the module objects placed as values; failures
     * are printed and the partly built object is returned.
     */
    @Override
    public String toString() {
        JSONObject out = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("model",model);
            data.put("serialNumber",serialNumber);
            data.put("banknotesModule",banknotesModule);
            data.put("coinsModule",coinsModule);
            data.put("safeDoor",safeDoor);
            out.put("DeviceInfo",data);
        }catch (Exception ex){
            ex.printStackTrace();

        }
        return out.toString();
    }
}
