/*
 * Request payload pairing a list of TransferSource entries with a destination stock index,
 * rendered as JSON with a sources array. The array is built by parsing the list's own text form,
 * so it relies on TransferSource.toString producing JSON objects.
 */
package it.brasabex.cimalibrary.model.request;

import it.brasabex.cimalibrary.model.TransferSource;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartTransferReqData {

    private final List<TransferSource> sources;
    private final int destinationIndex;

    /**
     * The list is stored without copying, so later changes by the caller alter this request too.
     */
    public StartTransferReqData(List<TransferSource> sources, int destinationIndex) {
        this.sources = sources;
        this.destinationIndex = destinationIndex;
    }

    public List<TransferSource> getSources() {
        return sources;
    }

    public Integer getDestinationIndex() {
        return destinationIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StartTransferReqData transferReqData = (StartTransferReqData) o;
        return Objects.equals(this.sources, transferReqData.sources) &&
                Objects.equals(this.destinationIndex, transferReqData.destinationIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sources, destinationIndex);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // For the usual List types, two sources print as "[{...}, {...}]", which JSONArray
            // parses into a real array; a null list throws here, the exception is printed and "{}"
            // is returned.
            object.put("sources", new JSONArray(this.sources.toString()));
            object.put("destinationIndex", this.destinationIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
