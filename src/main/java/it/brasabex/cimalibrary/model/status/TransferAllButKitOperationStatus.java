/*
 * Builds an immutable status response from one JSON object by reading the counting array, the
 * operation status and the error code, and gives it value equality over all three fields.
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

@SuppressWarnings("WeakerAccess")
public class TransferAllButKitOperationStatus extends DefaultResponse {
    private final List<CimaDenomination> counting;
    private final OperationStatusEnum status;

    public TransferAllButKitOperationStatus(JSONObject jsonObject) throws JSONException {
        // A missing or JSON-null "counting" key becomes an empty array, so the counting list is
        // built from zero entries instead of throwing. "status" and "errorDescription" have no
        // such fallback and make the constructor throw JSONException when absent.
        JSONArray array = jsonObject.isNull("counting") ? new JSONArray() : jsonObject.getJSONArray("counting");
        this.counting = Utils.traduceDenominationCounting(array);
        this.status = OperationStatusEnum.fromValue(jsonObject.getString("status"));
        // errorDescription is a field inherited from DefaultResponse and is assigned directly here
        // rather than through a super constructor.
        super.errorDescription = ErrorCode.fromValue(jsonObject.getString("errorDescription"));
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
        TransferAllButKitOperationStatus that = (TransferAllButKitOperationStatus) o;
        // Equality and hashCode use the same three fields, including the inherited
        // errorDescription, which keeps the two consistent.
        return Objects.equals(counting, that.counting) &&
                Objects.equals(status, that.status) &&
                Objects.equals(errorDescription, that.errorDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hash(counting, status, errorDescription);
    }
}
