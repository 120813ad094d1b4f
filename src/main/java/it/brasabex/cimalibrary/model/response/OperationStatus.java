/*
 * Reads the generic outcome of an operation from JSON: an operation status and an error code, each
 * mapped through its enum's fromValue. Equality, hashing and the JSON text from toString use just
 * these two values.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationStatus extends DefaultResponse{

    private final OperationStatusEnum status;
    /**
     * Because this field is declared here, it is the one the constructor sets, getErrorDescription
     * returns and equals compares.
     */
    private final ErrorCode errorDescription;

    /**
     * Both keys must be present. A missing key makes getString throw JSONException, and no object
     * is created.
     */
    public OperationStatus(JSONObject object) throws JSONException {
            this.status = OperationStatusEnum.fromValue(object.getString("status"));
            this.errorDescription = ErrorCode.fromValue(object.getString("errorDescription"));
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
        OperationStatus that = (OperationStatus) o;
        return Objects.equals(status, that.status) && Objects.equals(errorDescription, that.errorDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, errorDescription);
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("status", this.status);
            object.put("errorDescription", this.errorDescription);
            o.put("OperationStatus", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
