/*
 * Holds the state of a bag collection operation read from one JSON object: the collection status,
 * the cash counted into the bag, the sealing duration in seconds, the operation status and the
 * inherited error description. Everything is set once in the constructor, and equality and hashing
 * cover all five values.
 */
package it.brasabex.cimalibrary.model.status;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.BagCollectionStatusEnum;
import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BagCollectionOperationStatus extends DefaultResponse {

    private final BagCollectionStatusEnum bagCollectionStatus;
    private final List<CimaDenomination> bagCollectionCashContentList;
    private final int sealingDurationSeconds;
    private final OperationStatusEnum status;

    public BagCollectionOperationStatus(JSONObject json) throws JSONException {
        this.bagCollectionStatus = BagCollectionStatusEnum.fromValue(json.getString("bagCollectionStatus"));
        // A missing or null list key yields an empty list. Every other key is required, and
        // getString or getInt throws JSONException when it is absent.
        JSONArray jBagCollectionCashContentList = json.isNull("bagCollectionCashContentList") ? new JSONArray() : json.getJSONArray("bagCollectionCashContentList");
        this.bagCollectionCashContentList = Utils.traduceDenominationCounting(jBagCollectionCashContentList);
        // org.json's getInt converts a numeric value to int, so a value such as 12.9 is truncated
        // to 12.
        this.sealingDurationSeconds = json.getInt("sealingDurationSeconds");
        this.status = OperationStatusEnum.fromValue(json.getString("status"));
        this.errorDescription = ErrorCode.fromValue(json.getString("errorDescription"));
    }

    public BagCollectionStatusEnum getBagCollectionStatus() {
        return bagCollectionStatus;
    }

    public int getSealingDurationSeconds() {
        return sealingDurationSeconds;
    }

    public OperationStatusEnum getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BagCollectionOperationStatus that = (BagCollectionOperationStatus) o;
        // sealingDurationSeconds is an int, so Objects.equals boxes both sides and compares them
        // by value.
        return Objects.equals(bagCollectionStatus, that.bagCollectionStatus) &&
                Objects.equals(bagCollectionCashContentList, that.bagCollectionCashContentList) &&
                Objects.equals(sealingDurationSeconds, that.sealingDurationSeconds) &&
                Objects.equals(status, that.status) &&
                Objects.equals(errorDescription, that.errorDescription);
    }

    @Override
    public int hashCode() {
        // Hashes the same five values that equals compares, which keeps the two consistent.
        return Objects.hash(bagCollectionStatus, bagCollectionCashContentList, sealingDurationSeconds, status, errorDescription);
    }

}
