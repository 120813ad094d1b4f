/*
 * Holds one currency's deposited, dispensed and transfered amounts read from a JSON object, and
 * offers them through getters, value equality and a multi-line text dump. The constructor is the
 * only way to set values and all four fields are final, so an instance never changes after
 * parsing.
 */
package it.brasabex.cimalibrary.model;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionTotals {

    private final String currency;
    private final double deposited;
    private final double dispensed;
    private final double transfered;

    /**
     * Each of the four keys must be present, or the org.json getter throws JSONException and no
     * object is created; the last key is read literally as "transfered".
     */
    public TransactionTotals(JSONObject data) throws JSONException {
        this.currency = data.getString("currency");
        this.deposited = data.getDouble("deposited");
        this.dispensed = data.getDouble("dispensed");
        this.transfered = data.getDouble("transfered");
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The primitive is boxed on return, so callers get a Double that is never null.
     */
    public Double getDeposited() {
        return deposited;
    }

    public Double getDispensed() {
        return dispensed;
    }

    public Double getTransfered() {
        return transfered;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransactionTotals transactionTotals = (TransactionTotals) o;
        // Objects.equals boxes each double and compares with Double.equals, so NaN matches NaN
        // while 0.0 and -0.0 count as different.
        return Objects.equals(this.currency, transactionTotals.currency) &&
                Objects.equals(this.deposited, transactionTotals.deposited) &&
                Objects.equals(this.dispensed, transactionTotals.dispensed) &&
                Objects.equals(this.transfered, transactionTotals.transfered);
    }

    @Override
    public int hashCode() {
        return Objects.hash(currency, deposited, dispensed, transfered);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TransactionTotals {\n");

        sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
        sb.append("    deposited: ").append(toIndentedString(deposited)).append("\n");
        sb.append("    dispensed: ").append(toIndentedString(dispensed)).append("\n");
        sb.append("    transfered: ").append(toIndentedString(transfered)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Indents embedded newlines so nested values line up, for example "a\nb" becomes "a\n
        // b"; numbers and single-line strings pass through unchanged.
        return o.toString().replace("\n", "\n    ");
    }
}
