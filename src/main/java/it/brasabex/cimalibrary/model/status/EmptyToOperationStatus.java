/*
 * Parses the result of an EmptyTo operation: a denomination counting list, the operation status
 * and the inherited error description. All are set once in the constructor and compared by equals
 * and hashCode.
 */
package it.brasabex.cimalibrary.model.status;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmptyToOperationStatus extends DefaultResponse {

    private final List<CimaDenomination> counting;
    private final OperationStatusEnum status;

    public EmptyToOperationStatus(JSONObject json) throws JSONException {
        // A missing or null counting key gives an empty list. status and errorDescription are
        // required and throw JSONException when missing.
        JSONArray jCounting = json.isNull("counting") ? new JSONArray() : json.getJSONArray("counting");
        this.counting = Utils.traduceDenominationCounting(jCounting);
        this.status = OperationStatusEnum.fromValue(json.getString("status"));
        this.errorDescription = ErrorCode.fromValue(json.getString("errorDescription"));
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
        EmptyToOperationStatus that = (EmptyToOperationStatus) o;
        // Includes the inherited errorDescription, so two results with equal counts and status but
        // different error codes are unequal.
        return Objects.equals(counting, that.counting) &&
                Objects.equals(status, that.status) &&
                Objects.equals(errorDescription, that.errorDescription);
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares.
        return Objects.hash(counting, status, errorDescription);
    }

}
