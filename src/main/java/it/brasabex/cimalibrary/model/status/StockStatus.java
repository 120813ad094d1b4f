/*
 * Describes one stock position of the device from a JSON object: a numeric id, its status, its
 * stock type and the cash media it holds. DeviceStatus builds one for each element of its
 * stocksStatus array. Every key is required, the fields are fixed after construction, and equals,
 * hashCode and toString use all four.
 */
package it.brasabex.cimalibrary.model.status;

import it.brasabex.cimalibrary.denomination.CashMediaType;
import it.brasabex.cimalibrary.evalue.StockStatusEnum;
import it.brasabex.cimalibrary.evalue.StockTypeEnum;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class StockStatus {

    private final int id;
    private final StockStatusEnum status;
    private final StockTypeEnum stockType;
    private final CashMediaType cashMediaType;

    public StockStatus(JSONObject jStockStatus) throws JSONException {
        // getInt throws JSONException when id is missing or cannot be converted to a number,
        // before any of the enum fields are read.
        this.id = jStockStatus.getInt("id");
        this.status = StockStatusEnum.fromValue(jStockStatus.getString("status"));
        this.stockType = StockTypeEnum.fromValue(jStockStatus.getString("stockType"));
        this.cashMediaType = CashMediaType.fromValue(jStockStatus.getString("cashMediaType"));
    }

    /**
     * Returns the primitive id boxed as Integer, so the result is never null.
     */
    public Integer getId() {
        return id;
    }

    public StockStatusEnum getStatus() {
        return status;
    }

    public StockTypeEnum getStockType() {
        return stockType;
    }

    public CashMediaType getCashMediaType() {
        return cashMediaType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StockStatus that = (StockStatus) o;
        // The id is an int, so Objects.equals compares the boxed values by value.
        return Objects.equals(id, that.id) &&
                Objects.equals(status, that.status) &&
                Objects.equals(stockType, that.stockType) &&
                Objects.equals(cashMediaType, that.cashMediaType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, status, stockType, cashMediaType);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces the same layout as the other status classes, so DeviceStatus can indent it as a
        // list element.
        sb.append("class StockStatus {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    stockType: ").append(toIndentedString(stockType)).append("\n");
        sb.append("    cashMediaType: ").append(toIndentedString(cashMediaType)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
