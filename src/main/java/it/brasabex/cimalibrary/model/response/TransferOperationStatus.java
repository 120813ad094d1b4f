/*
 * Parses the status of a transfer operation from JSON into the counted denominations, an operation
 * status and an error code. Those three values drive equality, hashing and toString. The error
 * code is stored in the errorDescription field inherited from DefaultResponse, which
 * getErrorDescription returns.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferOperationStatus extends DefaultResponse{

        private final List<CimaDenomination> counting;
        private final OperationStatusEnum status;

        public TransferOperationStatus(JSONObject object) throws JSONException {
                // A missing or null counting key is replaced by an empty array, so Utils still
                // builds a list. status and errorDescription must be present, or getString throws
                // JSONException.
                this.counting = Utils.traduceDenominationCounting(object.isNull("counting") ? new JSONArray() : object.getJSONArray("counting"));
                this.status = OperationStatusEnum.fromValue(object.getString("status"));
                this.errorDescription = ErrorCode.fromValue(object.getString("errorDescription"));
        }


        public List<CimaDenomination> getCounting() {
                return counting;
        }

        public OperationStatusEnum getStatus() {
                return status;
        }

        /**
         * This class declares no errorDescription field of its own, so the override returns the
         * inherited field that the constructor set.
         */
        @Override
        public ErrorCode getErrorDescription() {
                return errorDescription;
        }

        @Override
        public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                TransferOperationStatus that = (TransferOperationStatus) o;
                // Lists compare element by element in order. The same denominations counted in a
                // different order make two statuses unequal.
                return Objects.equals(counting, that.counting) && Objects.equals(status, that.status) && Objects.equals(errorDescription, that.errorDescription);
        }

        @Override
        public int hashCode() {
                return Objects.hash(counting, status, errorDescription);
        }

        @Override
        public String toString() {
                JSONObject o = new JSONObject();
                try {
                        JSONObject object = new JSONObject();
                        object.put("counting", this.counting);
                        object.put("status", this.status);
                        object.put("errorDescription", this.errorDescription);
                        o.put("TransferOperationStatus", object);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return o.toString();
        }
}
