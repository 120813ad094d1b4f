package it.brasabex.eletronicpayment.sumup.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SumUp card reader of the merchant: built from an item of the readers list, or from the pairing
 * code shown on the reader and the name to give it when it is paired.
 */
public class SumupDevice {
    private String id;
    private final String name;
    private String status;
    private String pairingCode;

    public SumupDevice(String pairingCode, String name) {
        this.pairingCode = pairingCode;
        this.name = name;
    }

    public SumupDevice(JSONObject reader) throws JSONException {
        this.id = reader.getString("id");
        this.name = reader.getString("name");
        this.status = reader.getString("status");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The body of the pairing call: the pairing code and the name; the id of a listed reader
     * otherwise.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (pairingCode != null) {
            json.put("pairing_code", pairingCode);
        } else {
            json.put("id", id);
        }
        json.put("name", name);
        return json;
    }
}
