/*
 * Serializes a list of DitronDenomination objects into a JSON body. Its "cashList" array holds one
 * object per entry, in list order, with the denomination's value, a quantity and the device type.
 */
package it.brasabex.ditronsafemoney.request;

import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DPrelievoRequest {

    public ArrayList<DitronDenomination> ditronDenominations;

    public DPrelievoRequest(ArrayList<DitronDenomination> ditronDenominations) {
        this.ditronDenominations = ditronDenominations;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray cashList = new JSONArray();

        JSONObject jdenominations;
        // An empty list yields {"cashList":[]}, and a null list throws NullPointerException here.
        for (DitronDenomination dit : ditronDenominations) {
                jdenominations = new JSONObject();
                jdenominations.put("denomination", dit.getDenomination().getValue());
                // The quantity is the entry's inventory piece count, not its usable count.
                jdenominations.put("quantity", dit.getPieceInventario());
                jdenominations.put("deviceType", dit.getDeviceType());
                cashList.put(jdenominations);
        }

        json.put("cashList", cashList);

        return json;
    }
}
