/*
 * Holds the banknote module data read from one JSON object: a list of template strings, model,
 * serial number, firmware, sensor firmware and a bag type converted through
 * BanknoteBagTypeEnum.fromValue. The constructor fills every field in one pass and hands the
 * template array to traduceBankNote. Equality and hashing compare all six fields, with the
 * template list compared element by element in order.
 */
package it.brasabex.cimalibrary.model;

import it.brasabex.cimalibrary.evalue.BanknoteBagTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides required information from banknotes module of cash recycler.
 */
public class BanknotesModuleInfo {

  /**
   * Filled once in the constructor, but getBanknoteTemplate hands out this same list, so changes
   * made through it alter equals and hashCode of this object.
   */
  private final List<String> banknoteTemplate = new ArrayList<>();

  private final String model;

  private final String serialNumber;

  private final String firmware;

  private final String sensorFirmware;

  private final BanknoteBagTypeEnum bag;

  /**
   * Every key read here is required; a missing one throws JSONException before construction
   * completes.
   */
  public BanknotesModuleInfo(JSONObject jsonObject) throws JSONException {
      banknoteTemplate.addAll(traduceBankNote(jsonObject.getJSONArray("banknoteTemplate")));
      model = jsonObject.getString("model");
      serialNumber = jsonObject.getString("serialNumber");
      firmware = jsonObject.getString("firmware");
      sensorFirmware = jsonObject.getString("sensorFirmware");
      bag = BanknoteBagTypeEnum.fromValue(jsonObject.getString("bag"));
  }

  /**
   * Copies the JSON array into a list of strings in the same order; for ["a","b"] it returns a
   * list of size 2 in that order, and an empty array gives an empty list.
   */
  private List<String> traduceBankNote(JSONArray array) throws JSONException {

      List<String> out = new ArrayList<>(array.length());
      for (int index = 0; index < array.length(); index++) {
          out.add(array.getString(index));
      }
      return out;

  }
  /**
   * Returns the banknoteTemplate.
   * @return banknoteTemplate.
   */
  public List<String> getBanknoteTemplate() {
    return banknoteTemplate;
  }

  /**
   * Returns the model of the banknotes module.
   * @return model.
   */
  public String getModel() {
    return model;
  }

  /**
   * Returns the serial number of the banknotes module.
   * @return serialNumber.
   */
  public String getSerialNumber() {
    return serialNumber;
  }

  /**
   * Returns the banknotes module firmware.
   * @return firmware.
   */
  public String getFirmware() {
    return firmware;
  }

  /**
   * Returns the sensor firmware of the banknotes module.
   * @return sensorFirmware.
   */
  public String getSensorFirmware() {
    return sensorFirmware;
  }

  /**
   * Returns the type of bag associated to the banknotes module.
   * @return bag.
   */
  public BanknoteBagTypeEnum getBag() {
    return bag;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BanknotesModuleInfo banknotesModuleInfo = (BanknotesModuleInfo) o;
    return Objects.equals(this.banknoteTemplate, banknotesModuleInfo.banknoteTemplate) &&
        Objects.equals(this.model, banknotesModuleInfo.model) &&
        Objects.equals(this.serialNumber, banknotesModuleInfo.serialNumber) &&
        Objects.equals(this.firmware, banknotesModuleInfo.firmware) &&
        Objects.equals(this.sensorFirmware, banknotesModuleInfo.sensorFirmware) &&
        Objects.equals(this.bag, banknotesModuleInfo.bag);
  }

  @Override
  public int hashCode() {
    return Objects.hash(banknoteTemplate, model, serialNumber, firmware, sensorFirmware, bag);
  }

  /**
   * Nests model, firmware, sensor firmware, bag and the template list under the key
   * BanknotesModuleInfo; any exception while building is printed and the partly filled or empty
   * object is returned.
   */
  @Override
  public String toString() {
      JSONObject out = new JSONObject();
      try {
          JSONObject data = new JSONObject();
          data.put("banknoteTemplate",banknoteTemplate);
          data.put("model",model);
          data.put("firmware",firmware);
          data.put("sensorFirmware",sensorFirmware);
          data.put("bag",bag);

          out.put("BanknotesModuleInfo",data);
      }catch (Exception ex){
          ex.printStackTrace();

      }
      return out.toString();
  }

}
