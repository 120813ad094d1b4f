/*
 * Parses the status of a payment operation from JSON into read-only values. These are the payment
 * and operation status, an error code kept in the inherited errorDescription field, the amount
 * still missing, and the counted denominations and currency totals for both deposit and dispense.
 * The four counting and total lists tolerate absent or null keys, while the other four keys are
 * required. equals and hashCode use all eight values, and toString nests them in one JSON object.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;
import it.brasabex.cimalibrary.evalue.PaymentStatusEnum;
import it.brasabex.cimalibrary.model.CurrencyAmount;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOperationStatus extends DefaultResponse {

    private final PaymentStatusEnum paymentStatus;
    /**
     * Built from a nested JSON object by CurrencyAmount, so missingAmount must be an object in the
     * input.
     */
    private final CurrencyAmount missingAmount;
    private final OperationStatusEnum status;
    private final List<CimaDenomination> depositCounting;
    private final List<CimaDenomination> dispenseCounting;
    private final List<CurrencyAmount> dispenseTotal;
    private final List<CurrencyAmount> depositTotal;

    /**
     * paymentStatus, missingAmount, status and errorDescription must be present. getString and
     * getJSONObject throw JSONException otherwise, and construction stops at the first missing
     * key.
     */
    public PaymentOperationStatus(JSONObject object) throws JSONException {
        this.paymentStatus = PaymentStatusEnum.fromValue(object.getString("paymentStatus"));
        this.missingAmount = new CurrencyAmount(object.getJSONObject("missingAmount"));
        this.status = OperationStatusEnum.fromValue(object.getString("status"));
        this.errorDescription = ErrorCode.fromValue(object.getString("errorDescription"));
        // isNull is true both for a missing key and for an explicit JSON null. Either case is
        // swapped for an empty array, so Utils always receives an array. For example,
        // {"depositCounting": null} and an object without that key produce the same result.
        this.depositCounting = Utils.traduceDenominationCounting(object.isNull("depositCounting") ? new JSONArray() : object.getJSONArray("depositCounting"));
        this.dispenseCounting = Utils.traduceDenominationCounting(object.isNull("dispenseCounting") ? new JSONArray() : object.getJSONArray("dispenseCounting"));
        // Totals go through Utils.trauceCurrency into CurrencyAmount lists, with the same
        // missing-or-null-to-empty rule as the countings.
        this.dispenseTotal = Utils.trauceCurrency(object.isNull("dispenseTotal") ? new JSONArray() : object.getJSONArray("dispenseTotal"));
        this.depositTotal = Utils.trauceCurrency(object.isNull("depositTotal") ? new JSONArray() : object.getJSONArray("depositTotal"));
    }

    public PaymentStatusEnum getPaymentStatus() {
        return paymentStatus;
    }

    public List<CimaDenomination> getDepositCounting() {
        return depositCounting;
    }

    public List<CurrencyAmount> getDepositTotal() {
        return depositTotal;
    }

    public List<CimaDenomination> getDispenseCounting() {
        return dispenseCounting;
    }

    public List<CurrencyAmount> getDispenseTotal() {
        return dispenseTotal;
    }

    public CurrencyAmount getMissingAmount() {
        return missingAmount;
    }

    public OperationStatusEnum getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentOperationStatus that = (PaymentOperationStatus) o;
        // Lists compare element by element in order. The same denominations or totals in a
        // different order make two statuses unequal.
        return Objects.equals(paymentStatus, that.paymentStatus) && Objects.equals(depositCounting, that.depositCounting) && Objects.equals(depositTotal, that.depositTotal) && Objects.equals(dispenseCounting, that.dispenseCounting) && Objects.equals(dispenseTotal, that.dispenseTotal) && Objects.equals(missingAmount, that.missingAmount) && Objects.equals(status, that.status) && Objects.equals(errorDescription, that.errorDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hash(paymentStatus, depositCounting, depositTotal, dispenseCounting, dispenseTotal, missingAmount, status, errorDescription);
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("paymentStatus", this.paymentStatus);
            object.put("depositCounting", this.depositCounting);
            object.put("depositTotal", this.depositTotal);
            object.put("dispenseCounting", this.dispenseCounting);
            object.put("dispenseTotal", this.dispenseTotal);
            object.put("missingAmount", this.missingAmount);
            object.put("status", this.status);
            object.put("errorDescription", this.errorDescription);
            // The outer key here is PaymentStatusOperationStatus, which differs from the class
            // name. Code reading this text must look for that key.
            o.put("PaymentStatusOperationStatus", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
