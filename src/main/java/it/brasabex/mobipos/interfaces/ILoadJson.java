/*
 * Callback that delivers the loaded JSONObject once loading completes.
 */
package it.brasabex.mobipos.interfaces;

import org.json.JSONObject;

public interface ILoadJson {
    void loadComplete(JSONObject json);
}
