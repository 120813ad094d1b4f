/*
 * Holds the transaction id read from a start-operation response. That one value alone drives
 * equality, hashing and the JSON text under the key StartOperationResponse.
 */
package it.brasabex.cimalibrary.model.response;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class StartOperationResponse extends DefaultResponse{

    private final int transactionId;

    public StartOperationResponse(JSONObject object) throws JSONException {
            // getInt throws JSONException when transactionId is missing or cannot be read as a
            // number.
            this.transactionId = object.getInt("transactionId");
    }

    public int getTransactionId() {
        return transactionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StartOperationResponse that = (StartOperationResponse) o;
        // Objects.equals boxes both ints to Integer, so this matches comparing the two ids with
        // ==.
        return Objects.equals(transactionId, that.transactionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transactionId);
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("transactionId", this.transactionId);
            o.put("StartOperationResponse", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
