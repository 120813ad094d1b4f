/*
 * Parses a deposit operation's state from JSON: the deposit state and operation status through
 * their enums' fromValue, the error code, and the counted denominations through Utils. The parsed
 * parts are final, while the inherited errorDescription is filled here from the same JSON.
 * toString wraps the values under the key DepositOperationStatus.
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

public class DepositOperationStatus extends DefaultResponse {

    private final DepositStatus depositStatus;
    private final OperationStatusEnum status;

    private final List<CimaDenomination> counting;

    /**
     * depositStatus, status and errorDescription must be present as strings, or the getters throw
     * JSONException and construction fails.
     */
    public DepositOperationStatus(JSONObject data) throws JSONException {
        this.depositStatus = DepositStatus.fromValue(data.getString("depositStatus"));
        this.status = OperationStatusEnum.fromValue(data.getString("status"));
        this.errorDescription = ErrorCode.fromValue(data.getString("errorDescription"));
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // becomes an empty array before conversion instead of throwing.
        this.counting = Utils.traduceDenominationCounting(data.isNull("counting") ? new JSONArray() : data.getJSONArray("counting"));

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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DepositOperationStatus depositOperationStatus = (DepositOperationStatus) o;
        // Compares the three parsed parts plus errorDescription; exception and message are
        // ignored.
        return Objects.equals(this.depositStatus, depositOperationStatus.depositStatus) &&
                Objects.equals(this.counting, depositOperationStatus.counting) &&
                Objects.equals(this.status, depositOperationStatus.status) &&
                Objects.equals(this.errorDescription, depositOperationStatus.errorDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hash(depositStatus, counting, status, errorDescription);
    }

    @Override
    public String toString() {
        // Any exception while building is only printed, so the returned text may be incomplete.
        JSONObject object = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("depositStatus", this.depositStatus);
            data.put("counting", this.counting);
            data.put("status", this.status);
            data.put("errorDescription", this.errorDescription);
            object.put("DepositOperationStatus", data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
