/*
 * Holds the status of one cash-handling module, read from a JSON object; DeviceStatus builds one
 * for banknotes and one for coins. It holds two raw error strings, the cover and cleaning flags,
 * the in-tray and out-tray states and the module's overall status. Every key is required, so a
 * missing one throws JSONException during construction. The fields are final and never change
 * after the constructor. Equality and hashing cover all seven fields, and toString gives an
 * indented dump that DeviceStatus nests.
 */
package it.brasabex.cimalibrary.model.status;

import it.brasabex.cimalibrary.evalue.DeviceGlobalStatusEnum;
import it.brasabex.cimalibrary.evalue.TrayStatusEnum;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleStatus {

    private final String errorArea;
    private final String deviceErrorCode;
    private final boolean coverOpened;
    private final boolean cleaningNecessary;
    private final TrayStatusEnum inTrayStatus;
    private final TrayStatusEnum outTrayStatus;
    private final DeviceGlobalStatusEnum status;

    public ModuleStatus(JSONObject json) throws JSONException {
        // errorArea and deviceErrorCode are kept as the raw strings from JSON, with no conversion
        // to an enum, so any text the device sends is accepted.
        this.errorArea = json.getString("errorArea");
        this.deviceErrorCode = json.getString("deviceErrorCode");
        this.coverOpened = json.getBoolean("coverOpened");
        this.cleaningNecessary = json.getBoolean("cleaningNecessary");
        // Both trays share TrayStatusEnum. The module's overall status reuses
        // DeviceGlobalStatusEnum, the same type as DeviceStatus's global status.
        this.inTrayStatus = TrayStatusEnum.fromValue(json.getString("inTrayStatus"));
        this.outTrayStatus = TrayStatusEnum.fromValue(json.getString("outTrayStatus"));
        this.status = DeviceGlobalStatusEnum.fromValue(json.getString("status"));
    }

    public String getErrorArea() {
        return errorArea;
    }

    public String getDeviceErrorCode() {
        return deviceErrorCode;
    }

    public boolean isCoverOpened() {
        return coverOpened;
    }

    public boolean isCleaningNecessary() {
        return cleaningNecessary;
    }

    public TrayStatusEnum getInTrayStatus() {
        return inTrayStatus;
    }

    public TrayStatusEnum getOutTrayStatus() {
        return outTrayStatus;
    }

    public DeviceGlobalStatusEnum getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModuleStatus that = (ModuleStatus) o;
        // The String fields compare by content through Objects.equals; the booleans are boxed and
        // compared by value.
        return Objects.equals(errorArea, that.errorArea) &&
                Objects.equals(deviceErrorCode, that.deviceErrorCode) &&
                Objects.equals(coverOpened, that.coverOpened) &&
                Objects.equals(cleaningNecessary, that.cleaningNecessary) &&
                Objects.equals(inTrayStatus, that.inTrayStatus) &&
                Objects.equals(outTrayStatus, that.outTrayStatus) &&
                Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects hash alike.
        return Objects.hash(errorArea, deviceErrorCode, coverOpened, cleaningNecessary, inTrayStatus, outTrayStatus, status);
    }

    @Override
    public String toString() {
        // Each field line is indented four spaces. When DeviceStatus embeds this output, it adds
        // another four to every line after the first.
        StringBuilder sb = new StringBuilder();
        sb.append("class ModuleStatus {\n");

        sb.append("    errorArea: ").append(toIndentedString(errorArea)).append("\n");
        sb.append("    deviceErrorCode: ").append(toIndentedString(deviceErrorCode)).append("\n");
        sb.append("    coverOpened: ").append(toIndentedString(coverOpened)).append("\n");
        sb.append("    cleaningNecessary: ").append(toIndentedString(cleaningNecessary)).append("\n");
        sb.append("    inTrayStatus: ").append(toIndentedString(inTrayStatus)).append("\n");
        sb.append("    outTrayStatus: ").append(toIndentedString(outTrayStatus)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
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
