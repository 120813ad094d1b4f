/*
 * Describes one denomination in a kit together with its balance and expected minimum quantity, all
 * parsed from a single flat JSON object. The same object also supplies the denomination data: it
 * is handed whole to CimaDenomination along with the quantity key. Equality and hashing combine
 * both ints with the denomination's own equals and hashCode.
 */
package it.brasabex.cimalibrary.model;

import it.brasabex.cimalibrary.denomination.CimaDenomination;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides information about kit denomination.
 */
public class KitDenomination {

  private final int balance;

  private final int expectedMinimumQuantity;

  private final CimaDenomination cimaDenomination;

  /**
   * Requires balance, expectedMinimumQuantity and quantity as ints; for input
   * {"balance":4,"expectedMinimumQuantity":2,"quantity":5,...} the fields become 4 and 2, and the
   * denomination receives the whole object with quantity 5.
   */
  public KitDenomination(JSONObject jsonObject) throws JSONException {
    balance = jsonObject.getInt("balance");
    expectedMinimumQuantity = jsonObject.getInt("expectedMinimumQuantity");
    cimaDenomination = new CimaDenomination(jsonObject,jsonObject.getInt("quantity"));

  }

  /**
   * Returns the balance of the kit denomination.
   * @return balance.
   */
  public int getBalance() {
    return balance;
  }

  /**
   * Returns the expected minimum quantity of the kit denomination.
   * @return expectedMinimumQuantity.
   */
  public int getExpectedMinimumQuantity() {
    return expectedMinimumQuantity;
  }

  /**
   * Returns the information about denomination.
   * @return denomination.
   */
  public CimaDenomination getDenomination() {
    return cimaDenomination;
  }
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        KitDenomination kitDenomination = (KitDenomination) object;
        // Objects.equals boxes the int fields, so this is a plain value comparison.
        return Objects.equals(this.balance, kitDenomination.balance) &&
                Objects.equals(this.expectedMinimumQuantity, kitDenomination.expectedMinimumQuantity) &&
                Objects.equals(this.cimaDenomination, kitDenomination.cimaDenomination);
    }

    @Override
    public int hashCode() {
        return Objects.hash(balance, expectedMinimumQuantity, cimaDenomination);
    }

    /**
     * Wraps the fields under KitDenomination; errors are printed, not thrown.
     */
    @Override
    public String toString() {
        JSONObject out = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("balance",balance);
            data.put("expectedMinimumQuantity",expectedMinimumQuantity);
            data.put("cimaDenomination",cimaDenomination);
            out.put("KitDenomination",data);
        }catch (Exception ex){
            ex.printStackTrace();

        }
        return out.toString();
    }
}
