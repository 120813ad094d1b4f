/*
 * Immutable pair of a stock index and a quantity, compared by both values and printed by toString
 * as a JSON object with keys stockIndex and quantity. StartTransferReqData parses this text back
 * as JSON, so the output has to stay valid JSON.
 */
package it.brasabex.cimalibrary.model;

import java.util.Objects;

import org.json.JSONObject;

public class TransferSource {

    private final int stockIndex;
    private final int quantity;

    public TransferSource(int stockIndex, int quantity) {
        this.stockIndex = stockIndex;
        this.quantity = quantity;
    }

    public int getStockIndex() {
        return stockIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransferSource TransferSource = (TransferSource) o;
        return Objects.equals(this.stockIndex, TransferSource.stockIndex) &&
                Objects.equals(this.quantity, TransferSource.quantity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stockIndex, quantity);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        // Any exception is only printed, and whatever was added before it is still returned as
        // text.
        try {
            object.put("stockIndex", this.stockIndex);
            object.put("quantity", this.quantity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
