package it.brasabex.cimalibrary.model;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which provides information about a currency exchange rate.
 */
public class ExchangeRate {

  private final String currency;

  /**
   * The boxed field is always filled from getDouble, so it is non-null after construction.
   */
  private final Double ratio;

  public ExchangeRate(JSONObject jsonObject) throws JSONException {
    currency = jsonObject.getString("currency");
    // A missing or non-numeric ratio throws JSONException.
    ratio = jsonObject.getDouble("ratio");
  }

  /**
   * Returns the currency set in the form of ISO 4217, three-letter currency code.
   * @return currency.
   */
  public String getCurrency() {
    return currency;
  }

  /**
   * Returns the ratio of the currency exchange rate.
   * @return ratio.
   */
  public Double getRatio() {
    return ratio;
  }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        ExchangeRate exchangeRate = (ExchangeRate) object;
        // Ratios are compared exactly, so the result is sensitive to floating-point differences.
        return Objects.equals(this.currency, exchangeRate.currency) &&
                Objects.equals(this.ratio, exchangeRate.ratio);
    }

    @Override
    public int hashCode() {
        return Objects.hash(currency, ratio);
    }

    @Override
    public String toString() {
        JSONObject out = new JSONObject();
        try {
            out.put("currency",currency);
            out.put("ratio",ratio);
        }catch (Exception ex){
            ex.printStackTrace();

        }
        return out.toString();
    }
}
