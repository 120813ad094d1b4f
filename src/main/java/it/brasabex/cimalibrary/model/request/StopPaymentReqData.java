/*
 * Immutable request payload holding a single rollback flag, compared by value and rendered by
 * toString as JSON such as {"rollback":true}.
 */
package it.brasabex.cimalibrary.model.request;

import java.util.Objects;

import org.json.JSONObject;

public class StopPaymentReqData {

    private final boolean rollback;

    public StopPaymentReqData(boolean rollback) {
        this.rollback = rollback;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StopPaymentReqData stopPaymentReqData = (StopPaymentReqData) o;
        return Objects.equals(this.rollback, stopPaymentReqData.rollback);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rollback);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // Any exception is only printed, so the caller still gets JSON text, at worst "{}".
            object.put("rollback", this.rollback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
