/*
 * Receives a JSONObject to sync from; because the method may throw JSONException, callers must
 * handle it.
 */
package it.brasabex.mobipos.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface ISyncADV {
    void syncADV(JSONObject res) throws JSONException;
}
