/*
 * Describes one stock of the device, parsed from a JSON object: its index, cash media type,
 * workmode, stock type and the denominations it accepts. The accepted denominations are built by
 * traduceDenomination, each tagged with the stock index and quantity zero. They are then passed
 * through Utils.distinctList with a predicate that compares denominations by getValue(). Equality
 * and hashing cover all five fields, including the denomination list in order.
 */
package it.brasabex.cimalibrary.model;

import it.brasabex.cimalibrary.denomination.CashMediaType;
import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.StockTypeEnum;
import it.brasabex.cimalibrary.evalue.StockWorkmodeEnum;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides information about stock configuration.
 */
public class StockConfiguration {

  private final int index;

  private final CashMediaType cashMediaType;

  private final StockWorkmodeEnum workmode;

  private final StockTypeEnum stockType;

  /**
   * Filled once in the constructor; getAcceptedDenominations returns this same list, so outside
   * changes affect equality and hashing.
   */
  private final List<CimaDenomination> acceptedCimaDenominations = new ArrayList<>();

  /**
   * Requires index, cashMediaType, workmode, stockType and acceptedDenominations; the three string
   * keys are converted through their enums' fromValue methods.
   */
  public StockConfiguration(JSONObject jsonObject) throws JSONException {
      index = jsonObject.getInt("index");
      cashMediaType = CashMediaType.fromValue(jsonObject.getString("cashMediaType"));
      workmode = StockWorkmodeEnum.fromValue(jsonObject.getString("workmode"));
      stockType = StockTypeEnum.fromValue(jsonObject.getString("stockType"));
      // The predicate treats two entries as duplicates when their getValue() results are equal by
      // equals, whatever their other fields. The index is read again from the JSON here and
      // matches the value just stored.
      acceptedCimaDenominations.addAll(Utils.distinctList(traduceDenomination(jsonObject.getJSONArray("acceptedDenominations"),jsonObject.getInt("index"))
                                        ,(l1, l2) -> l1.getValue().equals(l2.getValue())));
  }

    /**
     * Turns every element of the array into a CimaDenomination with quantity 0 and the given stock
     * index, in array order; for index 2 and three entries it returns three denominations, all
     * tagged with 2. An empty array yields an empty list.
     */
    public ArrayList<CimaDenomination> traduceDenomination(JSONArray arrayDenomination, int index)
            throws JSONException {
        ArrayList<CimaDenomination> out = new ArrayList<>(arrayDenomination.length());
        for (int i = 0; i < arrayDenomination.length(); i++) {
            out.add(new CimaDenomination(arrayDenomination.getJSONObject(i),0,index));
        }

        return out;
    }
  /**
   * Returns the index of the stock configuration.
   * @return index.
   */
  public int getIndex() {
    return index;
  }

  /**
   * Returns the type of cash payment of the stock configuration.
   * @return cashMediaType.
   */
  public CashMediaType getCashMediaType() {
    return cashMediaType;
  }

  /**
   * Returns the type of stock of the stock configuration.
   * @return stockType.
   */
  public StockTypeEnum getStockType() {
    return stockType;
  }

  /**
   * Returns the workmode of the stock configuration.
   * @return workmode.
   */
  public StockWorkmodeEnum getWorkmode() {
    return workmode;
  }

  /**
   * Returns the list of configured denominations of the stock configuration.
   * @return acceptedDenominations.
   */
  public List<CimaDenomination> getAcceptedDenominations() {
    return acceptedCimaDenominations;
  }

 @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    StockConfiguration stockConfiguration = (StockConfiguration) o;
    return Objects.equals(this.index, stockConfiguration.index) &&
        Objects.equals(this.cashMediaType, stockConfiguration.cashMediaType) &&
        Objects.equals(this.stockType, stockConfiguration.stockType) &&
        Objects.equals(this.workmode, stockConfiguration.workmode) &&
        Objects.equals(this.acceptedCimaDenominations, stockConfiguration.acceptedCimaDenominations);
  }

  @Override
  public int hashCode() {
    return Objects.hash(index, cashMediaType, stockType, workmode, acceptedCimaDenominations);
  }

  /**
   * Wraps the fields under StockConfiguration; exceptions are printed and the partly built object
   * is returned.
   */
  @Override
  public String toString() {
      JSONObject out = new JSONObject();
      try {
          JSONObject data = new JSONObject();
          data.put("index",index);
          data.put("cashMediaType",cashMediaType);
          data.put("stockType",stockType);
          data.put("workmode",workmode);
          data.put("acceptedCimaDenominations",acceptedCimaDenominations);
          out.put("StockConfiguration",data);
      }catch (Exception ex){
          ex.printStackTrace();

      }
      return out.toString();
  }
}
