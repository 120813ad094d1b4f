/*
 * Models one safe door read from a JSON object: its type plus three open flags, for the door, its
 * shutter and its shaft. All four keys are required. The getters box the primitive flags as
 * Boolean, so they never return null.
 */
package it.brasabex.cimalibrary.model.status;

import it.brasabex.cimalibrary.evalue.DoorTypeEnum;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorStatus {

    private final DoorTypeEnum doorType;
    private final boolean opened;
    private final boolean shutterOpened;
    private final boolean shaftOpened;

    /**
     * getBoolean accepts JSON true/false or the strings "true"/"false" in any case. It throws
     * JSONException for anything else or for a missing key.
     */
    public DoorStatus(JSONObject json) throws JSONException {
        this.doorType = DoorTypeEnum.fromValue(json.getString("doorType"));
        this.opened = json.getBoolean("opened");
        this.shutterOpened = json.getBoolean("shutterOpened");
        this.shaftOpened = json.getBoolean("shaftOpened");
    }

    public DoorTypeEnum getDoorType() {
        return doorType;
    }

    public Boolean isOpened() {
        return opened;
    }

    public Boolean isShutterOpened() {
        return shutterOpened;
    }

    public Boolean isShaftOpened() {
        return shaftOpened;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DoorStatus that = (DoorStatus) o;
        // The boolean fields are boxed by Objects.equals and compared by value.
        return Objects.equals(doorType, that.doorType) &&
                Objects.equals(opened, that.opened) &&
                Objects.equals(shutterOpened, that.shutterOpened) &&
                Objects.equals(shaftOpened, that.shaftOpened);
    }

    @Override
    public int hashCode() {
        return Objects.hash(doorType, opened, shutterOpened, shaftOpened);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DoorStatus {\n");
        sb.append("    doorType: ").append(toIndentedString(doorType)).append("\n");
        sb.append("    opened: ").append(toIndentedString(opened)).append("\n");
        sb.append("    shutterOpened: ").append(toIndentedString(shutterOpened)).append("\n");
        sb.append("    shaftOpened: ").append(toIndentedString(shaftOpened)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Uses the same indentation as the helper in DeviceStatus, so this output nests cleanly when
     * DeviceStatus indents it again. A null value prints as the text null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
