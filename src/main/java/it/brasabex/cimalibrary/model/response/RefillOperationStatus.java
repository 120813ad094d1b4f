/*
 * Parses the status of a refill operation from JSON: a deposit status, the denominations counted
 * so far, an operation status and an error code. getAmount derives a total value from the
 * counting. equals, hashCode and toString use the four parsed values.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.DepositStatus;
import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefillOperationStatus extends DefaultResponse {

    private final DepositStatus depositStatus;
    private final List<CimaDenomination> counting;
    private final OperationStatusEnum status;
    /**
     * Declared in this class, so this field, not any inherited one, is what the constructor sets,
     * getErrorDescription returns and equals compares.
     */
    private final ErrorCode errorDescription;

    public RefillOperationStatus(JSONObject object) throws JSONException {
        this.depositStatus = DepositStatus.fromValue(object.getString("depositStatus"));
        // A missing or null counting key becomes an empty array, so a report with no counting
        // still parses. depositStatus, status and errorDescription are required and throw
        // JSONException when absent.
        this.counting = Utils.traduceDenominationCounting(object.isNull("counting") ? new JSONArray() : object.getJSONArray("counting"));
        this.status = OperationStatusEnum.fromValue(object.getString("status"));
        this.errorDescription = ErrorCode.fromValue(object.getString("errorDescription"));
    }

    /**
     * Sums value times quantity over every counted denomination. For example, entries (value 10,
     * quantity 3) and (value 50, quantity 1) give 30 + 50 = 80.0. An empty or null counting
     * returns 0.
     */
    public double getAmount() {
        double amount = 0;
        if (this.counting != null) {
            for (CimaDenomination item : this.counting) {
                amount += (item.getValue() * item.getQuantita());
            }
        }
        return amount;
    }

    public DepositStatus getDepositStatus() {
        return depositStatus;
    }

    public List<CimaDenomination> getCounting() {
        return counting;
    }

    public OperationStatusEnum getStatus() {
        return status;
    }

    @Override
    public ErrorCode getErrorDescription() {
        return errorDescription;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RefillOperationStatus that = (RefillOperationStatus) o;
        return Objects.equals(depositStatus, that.depositStatus) && Objects.equals(counting, that.counting) && Objects.equals(status, that.status) && Objects.equals(errorDescription, that.errorDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hash(depositStatus, counting, status, errorDescription);
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("depositStatus", this.depositStatus);
            object.put("counting", this.counting);
            object.put("status", this.status);
            object.put("errorDescription", this.errorDescription);
            o.put("RefillOperationStatus", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
