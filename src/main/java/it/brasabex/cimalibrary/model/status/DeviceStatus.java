/*
 * Represents a full device status snapshot parsed from one JSON object. It holds the global
 * status, a numeric error code, the blocking and inspection flags, one ModuleStatus each for
 * banknotes and coins, and lists of DoorStatus and StockStatus. The constructor hands each nested
 * object and each array element to that class's own JSON constructor, so a parse failure anywhere
 * in the tree surfaces here as JSONException. toString produces a multi-line dump in which each
 * nested object's own toString is indented one level.
 */
package it.brasabex.cimalibrary.model.status;

import it.brasabex.cimalibrary.evalue.DeviceGlobalStatusEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatus {

    private final DeviceGlobalStatusEnum globalStatus;
    private final int errorCode;
    private final boolean blockingError;
    private final boolean inspectionRequired;

    private final ModuleStatus banknotesModuleStatus;
    private final ModuleStatus coinsModuleStatus;

    private final List<DoorStatus> safeDoors;

    private final List<StockStatus> stocksStatus;

    public DeviceStatus(JSONObject json) throws JSONException {
        this.globalStatus = DeviceGlobalStatusEnum.fromValue(json.getString("globalStatus"));
        this.errorCode = json.getInt("errorCode");
        this.blockingError = json.getBoolean("blockingError");
        this.inspectionRequired = json.getBoolean("inspectionRequired");

        // Both module objects and both arrays are required. Unlike the counting lists of the
        // operation-status classes, a missing key throws instead of defaulting to empty.
        this.banknotesModuleStatus = new ModuleStatus(json.getJSONObject("banknotesModuleStatus"));
        this.coinsModuleStatus = new ModuleStatus(json.getJSONObject("coinsModuleStatus"));

        this.safeDoors = traduceSafeDoor(json.getJSONArray("safeDoors"));
        this.stocksStatus = traduceStocksStatus(json.getJSONArray("stocksStatus"));
    }

    /**
     * Converts each array element into a DoorStatus in array order. The list is presized to the
     * array length, and an empty array gives an empty list.
     */
    private List<DoorStatus> traduceSafeDoor(JSONArray jDoors) throws JSONException {
        List<DoorStatus> doors = new ArrayList<>(jDoors.length());
        for (int i = 0; i < jDoors.length(); i++) {
            doors.add(new DoorStatus(jDoors.getJSONObject(i)));
        }
        return doors;
    }

    private List<StockStatus> traduceStocksStatus(JSONArray jStocks) throws JSONException {
        List<StockStatus> stocks = new ArrayList<>(jStocks.length());
        for (int i = 0; i < jStocks.length(); i++) {
            // Each element must itself be a JSON object. getJSONObject throws JSONException for
            // anything else, which aborts the whole DeviceStatus.
            stocks.add(new StockStatus(jStocks.getJSONObject(i)));
        }
        return stocks;
    }

    public DeviceGlobalStatusEnum getGlobalStatus() {
        return globalStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isBlockingError() {
        return blockingError;
    }

    public boolean isInspectionRequired() {
        return inspectionRequired;
    }

    public ModuleStatus getBanknotesModuleStatus() {
        return banknotesModuleStatus;
    }

    public ModuleStatus getCoinsModuleStatus() {
        return coinsModuleStatus;
    }

    public List<DoorStatus> getSafeDoors() {
        return safeDoors;
    }

    public List<StockStatus> getStocksStatus() {
        return stocksStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceStatus that = (DeviceStatus) o;
        // Compares every field; the module objects and the lists pass the comparison on to the
        // equals of ModuleStatus, DoorStatus and StockStatus.
        return Objects.equals(globalStatus, that.globalStatus) &&
                Objects.equals(errorCode, that.errorCode) &&
                Objects.equals(blockingError, that.blockingError) &&
                Objects.equals(inspectionRequired, that.inspectionRequired) &&
                Objects.equals(banknotesModuleStatus, that.banknotesModuleStatus) &&
                Objects.equals(coinsModuleStatus, that.coinsModuleStatus) &&
                Objects.equals(safeDoors, that.safeDoors) &&
                Objects.equals(stocksStatus, that.stocksStatus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(globalStatus, errorCode, blockingError, inspectionRequired, banknotesModuleStatus, coinsModuleStatus, safeDoors, stocksStatus);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DeviceStatus {\n");

        sb.append("    globalStatus: ").append(toIndentedString(globalStatus)).append("\n");
        sb.append("    errorCode: ").append(toIndentedString(errorCode)).append("\n");
        sb.append("    blockingError: ").append(toIndentedString(blockingError)).append("\n");
        sb.append("    inspectionRequired: ").append(toIndentedString(inspectionRequired)).append("\n");
        sb.append("    banknotesModuleStatus: ").append(toIndentedString(banknotesModuleStatus)).append("\n");
        sb.append("    coinsModuleStatus: ").append(toIndentedString(coinsModuleStatus)).append("\n");
        sb.append("    safeDoors: ").append(toIndentedString(safeDoors)).append("\n");
        sb.append("    stocksStatus: ").append(toIndentedString(stocksStatus)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Indents every line after the first of a nested value by four more spaces. For example, a
     * nested ModuleStatus whose field lines start with four spaces gets eight, and its closing
     * brace gets four, so it lines up under its field label. A null value prints as the text null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
