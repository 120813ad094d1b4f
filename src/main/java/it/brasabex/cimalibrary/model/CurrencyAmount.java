package it.brasabex.cimalibrary.model;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides information about amount and its currency.
 */
public class CurrencyAmount {

  private final String currency;

  private final double amount;

  public CurrencyAmount(String currency, double amount) {
    this.currency = currency;
    this.amount = amount;
  }

  public CurrencyAmount(JSONObject jsonObject) throws JSONException {
    // A non-numeric "amount" makes getDouble throw JSONException.
    this(jsonObject.getString("currency"), jsonObject.getDouble("amount"));
  }

  public CurrencyAmount(double amount) {
    // The default currency is "EUR", so only euro amounts should use this constructor.
    this("EUR", amount);
  }

  /**
   * Returns the currency of the amount set in the form of ISO 4217, three-letter currency code.
   * @return currency.
   */
  public String getCurrency() {
    return currency;
  }

  /**
   * Returns the amount.
   * @return amount.
   */
  public Double getAmount() {
    // Boxes the primitive on every call, so the result is never null.
    return amount;
  }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        CurrencyAmount currencyAmount = (CurrencyAmount) object;
        // Objects.equals boxes the doubles, so 0.0 and -0.0 differ and NaN equals NaN.
        return Objects.equals(this.currency, currencyAmount.currency) && Objects.equals(this.amount, currencyAmount.amount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(currency, amount);
    }

    @Override
    public String toString() {
        JSONObject out = new JSONObject();
        try {
            out.put("currency",currency);
            out.put("amount",amount);
         }catch (Exception ex){
            ex.printStackTrace();

        }
        return out.toString();
    }

}
