/*
 * Groups the denominations deposited, dispensed and transferred in a transaction. Each list is
 * parsed from a JSON array of {denomination, quantity} objects and can be extended afterwards
 * through its add method. Getters return the live lists, so any change made through them or the
 * add methods also changes equals and hashCode.
 */
package it.brasabex.cimalibrary.model;

import it.brasabex.cimalibrary.denomination.CimaDenomination;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides information about transaction countings.
 */
public class TransactionCountings {

  private final List<CimaDenomination> deposited = new ArrayList<>();

  private final List<CimaDenomination> dispensed = new ArrayList<>();

  private final List<CimaDenomination> transfered = new ArrayList<>();

  /**
   * All three arrays, under deposited, dispensed and transfered, are required; a missing one
   * throws JSONException and no object is returned.
   */
  public TransactionCountings(JSONObject jsonObject) throws JSONException {
      deposited.addAll(traduceDenomination(jsonObject.getJSONArray("deposited")));
      dispensed.addAll(traduceDenomination(jsonObject.getJSONArray("dispensed")));
      transfered.addAll(traduceDenomination(jsonObject.getJSONArray("transfered")));

}

    /**
     * Each element's inner denomination object and its quantity go to the CimaDenomination
     * constructor; an element lacking either key throws JSONException.
     */
    private List<CimaDenomination> traduceDenomination(JSONArray array) throws JSONException {
        List<CimaDenomination> out = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject deno = array.getJSONObject(i);
            out.add(new CimaDenomination(deno.getJSONObject("denomination"),deno.getInt("quantity")));
        }

        return out;
    }
  public void addDepositedItem(CimaDenomination cimaDenomination) {
    this.deposited.add(cimaDenomination);
  }

  public List<CimaDenomination> getDeposited() {
    return deposited;
  }

  public void addDispensedItem(CimaDenomination cimaDenomination) {
    this.dispensed.add(cimaDenomination);
  }

  public List<CimaDenomination> getDispensed() {
    return dispensed;
  }

  public void addTransferedItem(CimaDenomination cimaDenomination) {
    this.transfered.add(cimaDenomination);
  }

  public List<CimaDenomination> getTransfered() {
    return transfered;
  }

  /**
   * Compares the three lists element by element in order, so the same items in a different order
   * make two countings unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TransactionCountings transactionCountings = (TransactionCountings) o;
    return Objects.equals(this.deposited, transactionCountings.deposited) &&
        Objects.equals(this.dispensed, transactionCountings.dispensed) &&
        Objects.equals(this.transfered, transactionCountings.transfered);
  }

  @Override
  public int hashCode() {
    return Objects.hash(deposited, dispensed, transfered);
  }

}
