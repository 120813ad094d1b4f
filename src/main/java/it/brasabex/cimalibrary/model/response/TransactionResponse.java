/*
 * Parses one transaction record from JSON: id, timestamp, username, transaction type, counting
 * details, a reference and a list of totals. Every key is required. The totals list stays mutable
 * after parsing, so addTotalsItem can extend it. equals, hashCode and toString all see entries
 * added that way.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.evalue.TransactionTypeEnum;
import it.brasabex.cimalibrary.model.TransactionCountings;
import it.brasabex.cimalibrary.model.TransactionTotals;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionResponse extends DefaultResponse {

    private final int id;
    private final String timestamp;
    private final String username;
    private final TransactionTypeEnum type;
    private final TransactionCountings countings;
    private final String transactionReference;
    private final List<TransactionTotals> totals;

    /**
     * Keys are read in field order. The first missing or mistyped key throws JSONException and
     * stops construction. countings must be a JSON object and totals a JSON array.
     */
    public TransactionResponse(JSONObject object) throws JSONException {
        this.id = object.getInt("id");
        this.timestamp = object.getString("timestamp");
        this.username = object.getString("username");
        this.type = TransactionTypeEnum.fromValue(object.getString("type"));
        this.countings = new TransactionCountings(object.getJSONObject("countings"));
        this.transactionReference = object.getString("transactionReference");
        this.totals = traduceTrsanction(object.getJSONArray("totals"));
    }

    /**
     * Converts each element of the totals array into a TransactionTotals, keeping array order. The
     * result is an ArrayList, so later appends through addTotalsItem work.
     */
    private List<TransactionTotals> traduceTrsanction(JSONArray jsonArray) throws JSONException {
        List<TransactionTotals> transactionTotals = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            transactionTotals.add(new TransactionTotals(jsonArray.getJSONObject(i)));
        }
        return transactionTotals;
    }

    /**
     * The int field is boxed on return, so the result is never null.
     */
    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public TransactionTypeEnum getType() {
        return type;
    }

    public TransactionCountings getCountings() {
        return countings;
    }

    /**
     * Appends to the same list that getTotals returns, which changes equality and hash. Two
     * responses that were equal before the call may differ after it.
     */
    public void addTotalsItem(TransactionTotals totalsItem) {
        totals.add(totalsItem);
    }

    public List<TransactionTotals> getTotals() {
        return totals;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransactionResponse that = (TransactionResponse) o;
        // Every field, timestamp included, must match for two responses to be equal. totals
        // compares element by element in order.
        return Objects.equals(id, that.id) && Objects.equals(timestamp, that.timestamp) && Objects.equals(username, that.username) && Objects.equals(type, that.type) && Objects.equals(countings, that.countings) && Objects.equals(totals, that.totals) && Objects.equals(transactionReference, that.transactionReference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, timestamp, username, type, countings, totals, transactionReference);
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("id", this.id);
            object.put("timestamp", this.timestamp);
            object.put("username", this.username);
            object.put("type", this.type);
            object.put("countings", this.countings);
            object.put("totals", this.totals);
            object.put("transactionReference", this.transactionReference);
            o.put("TransactionResponse", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
