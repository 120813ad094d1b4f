/*
 * Builds an immutable view of a withdrawal operation's progress from one JSON object: the
 * constructor reads the dispensed denomination counts, the dispense status, the operation status
 * and the error description, and the getters expose them. The error description goes into a field
 * inherited from DefaultResponse, and equality and hashing include it alongside the three fields
 * declared here.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.DispenseStatus;
import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalOperationStatus extends DefaultResponse {

    /**
     * Denomination counts built by Utils.traduceDenominationCounting; the list is empty when the
     * JSON carries no counting array.
     */
    private final List<CimaDenomination> dispenseCounting;
    private final DispenseStatus dispenseStatus;
    private final OperationStatusEnum status;

    public WithdrawalOperationStatus(JSONObject object) throws JSONException {
        // A missing or null "dispenseCounting" key gives an empty array, so the list is built from
        // zero entries rather than failing.
        JSONArray jCassesteCounting = object.isNull("dispenseCounting") ? new JSONArray() : object.getJSONArray("dispenseCounting");
        this.dispenseCounting = Utils.traduceDenominationCounting(jCassesteCounting);
        // Unlike the counting array, these three keys are required: getString throws JSONException
        // when a key is missing, so a partial object fails construction.
        this.dispenseStatus = DispenseStatus.fromValue(object.getString("dispenseStatus"));
        this.status = OperationStatusEnum.fromValue(object.getString("status"));
        this.errorDescription = ErrorCode.fromValue(object.getString("errorDescription"));
    }

    public List<CimaDenomination> getDispenseCounting() {
        return dispenseCounting;
    }

    public DispenseStatus getDispenseStatus() {
        return dispenseStatus;
    }

    public OperationStatusEnum getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WithdrawalOperationStatus that = (WithdrawalOperationStatus) o;
        // All four values must match, including the inherited error description; the lists are
        // compared with List.equals, so the order of the denominations matters.
        return Objects.equals(dispenseCounting, that.dispenseCounting) &&
                Objects.equals(dispenseStatus, that.dispenseStatus) &&
                Objects.equals(status, that.status) &&
                Objects.equals(errorDescription, that.errorDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dispenseCounting, dispenseStatus, status, errorDescription);
    }

    @Override
    public String toString() {
        // Wraps the fields under a single WithdrawalOperationStatus key. Any exception while
        // filling it is printed and swallowed, so toString never throws, and it may return an
        // object that lacks some or all fields.
        JSONObject json = new JSONObject();
        try {
            JSONObject jModuleStatus = new JSONObject();

            jModuleStatus.put("dispenseCounting", dispenseCounting);
            jModuleStatus.put("dispenseStatus", dispenseStatus);
            jModuleStatus.put("status", status);
            jModuleStatus.put("errorDescription", errorDescription);

            json.put("WithdrawalOperationStatus", jModuleStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

}
