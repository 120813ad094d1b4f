/*
 * Holds the device state shown to the app: the global status, per-operation availability, the
 * cover flags, an error code and a recovery gif URL. traduceEvent turns this state into one
 * event-bus JSON message, choosing the action from the state, with an error taking precedence over
 * an open cover. The launch methods report whether a fixed operation key is currently marked
 * EXECUTABLE.
 */
package it.brasabex.cimalibrary.protocol;

import it.brasabex.cimalibrary.evalue.DeviceGlobalStatusEnum;
import it.brasabex.cimalibrary.evalue.OperationAvailabilityEnum;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CimaController {

    /**
     * These are the action codes that traduceEvent writes under "Action". They are public but not
     * final, so other code can reassign them.
     */
    public static int ACTION_EVENT_BUS_HEARTBEAT = 6;
    public static int ACTION_EVENT_BUS_ERROR = 12;
    public static int ACTION_EVENT_BUS_OPEN_COVER = 22;
    /**
     * Fixed at construction and only reported inside the error event.
     */
    private final int errorCode;
    private DeviceGlobalStatusEnum globalStatus;
    private HashMap<String, OperationAvailabilityEnum> availabilityOperation;
    private boolean coverBaknoteOpen;
    private boolean coverCoinOpen;
    private String gifUrl;

    /**
     * @param coverBaknoteOpen the coverBaknoteOpen to set
     */
    public void setCoverBaknoteOpen(boolean coverBaknoteOpen) {
        this.coverBaknoteOpen = coverBaknoteOpen;
    }

    /**
     * @param coverCoinOpen the coverCoinOpen to set
     */
    public void setCoverCoinOpen(boolean coverCoinOpen) {
        this.coverCoinOpen = coverCoinOpen;
    }

    /**
     * @param gifUrl the gifUrl to set
     */
    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    /**
     * @return the coverBaknoteOpen
     */
    public boolean isCoverBaknoteOpen() {
        return coverBaknoteOpen;
    }

    /**
     * @return the coverCoinOpen
     */
    public boolean isCoverCoinOpen() {
        return coverCoinOpen;
    }

    /**
     * @return the gifUrl
     */
    public String getGifUrl() {
        return gifUrl;
    }

    /**
     * Each launch method checks one fixed key. For example, launchTrasnferBag checks
     * "bagCollection" and launchPrelievo checks "withdrawal".
     */
    public boolean launchPayment() {
        return getAvailabilityOperation("payment");
    }

    public boolean launchReset() {
        return getAvailabilityOperation("reset");
    }

    public boolean launchRefill() {
        return getAvailabilityOperation("refill");
    }

    public boolean launchDeposit() {
        return getAvailabilityOperation("deposit");
    }

    public boolean launchTranser() {
        return getAvailabilityOperation("transfer");
    }

    public boolean launchTrasnferBag() {
        return getAvailabilityOperation("bagCollection");
    }

    public boolean launchTransferValigia() {
        return getAvailabilityOperation("cassetteCollection");
    }

    public boolean launchPrelievo() {
        return getAvailabilityOperation("withdrawal");
    }

    public void setAvailabilityOperation(HashMap<String, OperationAvailabilityEnum> availabilityOperation) {
        // The setter copies the map, so later changes to the caller's map do not reach this
        // controller. The full constructor, by contrast, keeps the map it is given.
        this.availabilityOperation = new HashMap<>(availabilityOperation);
    }

    private boolean getAvailabilityOperation(String string) {
        // Returns false when the key is missing. A key mapped to null would throw
        // NullPointerException from equals.
        return this.availabilityOperation.containsKey(string) && this.availabilityOperation.get(string).equals(OperationAvailabilityEnum.EXECUTABLE);
    }

    /**
     * @return the globalStatus
     */
    public DeviceGlobalStatusEnum getGlobalStatus() {
        return globalStatus;
    }

    /**
     * @param globalStatus the globalStatus to set
     */
    public void setGlobalStatus(DeviceGlobalStatusEnum globalStatus) {
        this.globalStatus = globalStatus;
    }

    public CimaController() {
        // The defaults are OK status, code 0, empty availability, both covers closed and an empty
        // gif URL. With them, traduceEvent returns an empty object and every launch check returns
        // false.
        this(DeviceGlobalStatusEnum.OK, 0, new HashMap<>(), false, false, "");
    }

    public CimaController(DeviceGlobalStatusEnum globalStatusEnum, int errorCode, HashMap<String, OperationAvailabilityEnum> availabilityOperation, boolean coverBaknoteOpen, boolean coverCoinOpen, String gifUrl) {
        this.globalStatus = globalStatusEnum;
        this.availabilityOperation = availabilityOperation;
        this.coverBaknoteOpen = coverBaknoteOpen;
        this.coverCoinOpen = coverCoinOpen;
        this.errorCode = errorCode;
        this.gifUrl = gifUrl;
    }

    public JSONObject traduceEvent() {
        JSONObject jObject = new JSONObject();
        JSONObject jObjectData = new JSONObject();

        // OFFLINE sets a heartbeat action with empty data. The error or cover branch below
        // overwrites both Action and Data, so the heartbeat survives only when neither of those
        // applies.
        if (this.globalStatus.equals(DeviceGlobalStatusEnum.OFFLINE)) {
            try {
                jObject.put("Action", ACTION_EVENT_BUS_HEARTBEAT);
                jObject.put("Data", new JSONObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A non-empty gifUrl marks an error, and the error branch is chosen before any cover
        // check. A null gifUrl makes isEmpty throw NullPointerException.
        if (!this.gifUrl.isEmpty()) {
            try {
                jObject.put("Action", ACTION_EVENT_BUS_ERROR);
                jObjectData.put("ErrorCode", this.errorCode);
                jObjectData.put("RecoveryUrl", this.gifUrl);
                jObject.put("Data", jObjectData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (this.coverCoinOpen || this.coverBaknoteOpen) {
            try {
                jObject.put("Action", ACTION_EVENT_BUS_OPEN_COVER);
                // Builds "modulo ", then adds "monete " when the coin cover is open, "e " when
                // both covers are open, and "banconote" when the banknote cover is open. Both open
                // gives "modulo monete e banconote"; coin only gives "modulo monete " with a
                // trailing space.
                String toSend = "modulo ";
                if (this.coverCoinOpen)
                    toSend += "monete ";
                if (this.coverBaknoteOpen && this.coverCoinOpen)
                    toSend += "e ";
                toSend += this.coverBaknoteOpen ? "banconote" : "";
                jObjectData.put("type", toSend);
                jObject.put("Data", jObjectData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When no branch applies, the object is empty and has neither Action nor Data.
        return jObject;
    }
}
