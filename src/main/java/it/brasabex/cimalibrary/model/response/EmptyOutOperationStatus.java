/*
 * Turns a JSON report of an empty-out dispense into read-only values: a dispense status, an
 * operation status, an error code and a list of counted denominations built by Utils. The error
 * code goes into the errorDescription field inherited from DefaultResponse. equals and hashCode
 * use all four values. toString nests them in a JSON object under the key EmptyOutOperationStatus.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.DispenseStatus;
import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyOutOperationStatus extends DefaultResponse{

    private final DispenseStatus dispenseStatus;
    private final OperationStatusEnum status;
    private final List<CimaDenomination> counting;

    /**
     * All four keys must be present. getString throws JSONException for a missing key, and
     * getJSONArray also throws when counting is missing, null or not an array, so a partial object
     * is never built.
     */
    public EmptyOutOperationStatus(JSONObject object) throws JSONException {
        this.dispenseStatus = DispenseStatus.fromValue(object.getString("dispenseStatus"));
        this.status = OperationStatusEnum.fromValue(object.getString("status"));
        // errorDescription is not declared in this class; the assignment sets the field inherited
        // from DefaultResponse.
        this.errorDescription = ErrorCode.fromValue(object.getString("errorDescription"));
        this.counting = Utils.traduceDenominationCounting(object.getJSONArray("counting"));
    }

    public DispenseStatus getDispenseStatus() {
        return dispenseStatus;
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
        EmptyOutOperationStatus that = (EmptyOutOperationStatus) o;
        return Objects.equals(dispenseStatus, that.dispenseStatus) && Objects.equals(counting, that.counting) && Objects.equals(status, that.status) && Objects.equals(errorDescription, that.errorDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dispenseStatus, counting, status, errorDescription);
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("dispenseStatus", this.dispenseStatus);
            object.put("counting", this.counting);
            object.put("status", this.status);
            object.put("errorDescription", this.errorDescription);
            o.put("EmptyOutOperationStatus", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
