/*
 * Captures the result of a cassette collection operation from a JSON object: the collection
 * status, the cash content counted from the cassettes, the operation status and the error
 * description inherited from DefaultResponse. The constructor fills every field once, the getters
 * return them, and equals and hashCode use all four values.
 */
package it.brasabex.cimalibrary.model.status;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.evalue.CassetteCollectionStatusEnum;
import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.evalue.OperationStatusEnum;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.protocol.Utils;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CassetteCollectionOperationStatus extends DefaultResponse {

    private final CassetteCollectionStatusEnum cassetteCollectionStatus;
    private final List<CimaDenomination> cassetteCollectionCashContentList;
    private final OperationStatusEnum status;

    public CassetteCollectionOperationStatus(JSONObject json) throws JSONException {
        this.cassetteCollectionStatus = CassetteCollectionStatusEnum.fromValue(json.getString("cassetteCollectionStatus"));
        // The content list may be absent or JSON null, and then it becomes an empty list. The
        // three string keys are required, and a missing one raises JSONException.
        JSONArray jCassetteCollectionCashContentList = json.isNull("cassetteCollectionCashContentList") ? new JSONArray() : json.getJSONArray("cassetteCollectionCashContentList");
        this.cassetteCollectionCashContentList = Utils.traduceDenominationCounting(jCassetteCollectionCashContentList);
        this.status = OperationStatusEnum.fromValue(json.getString("status"));
        // errorDescription is the inherited field; it is assigned here so that equals and hashCode
        // below see the parsed code.
        this.errorDescription = ErrorCode.fromValue(json.getString("errorDescription"));
    }

    public CassetteCollectionStatusEnum getCassetteCollectionStatus() {
        return cassetteCollectionStatus;
    }

    public List<CimaDenomination> getCassetteCollectionCashContentList() {
        return cassetteCollectionCashContentList;
    }

    public OperationStatusEnum getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CassetteCollectionOperationStatus that = (CassetteCollectionOperationStatus) o;
        // The lists are compared with equals, so the same denominations in a different order make
        // two statuses unequal.
        return Objects.equals(cassetteCollectionStatus, that.cassetteCollectionStatus) &&
                Objects.equals(cassetteCollectionCashContentList, that.cassetteCollectionCashContentList) &&
                Objects.equals(status, that.status) &&
                Objects.equals(errorDescription, that.errorDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cassetteCollectionStatus, cassetteCollectionCashContentList, status, errorDescription);
    }

}
