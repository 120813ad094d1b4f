/*
 * Describes an available update, built either for the reseller case from a force flag and a
 * version, or for the app case from a JSON object. Both constructors treat force as true only when
 * it equals 1, and the type records which path built the object.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseUpdate {
    private final Type type;
    private final boolean isForce;
    private final boolean haveUpdate;
    private final String versione;
    private final String changeLog;
    private final String titleUpdate;
    private final String data;

    /**
     * Reseller path: haveUpdate is set to true here, date and change log are empty, and the title
     * joins the app name and version, so version "2.1" gives "<app name> - 2.1".
     */
    public ReleaseUpdate(Context context, int force, String version) {
        this.type = Type.RIVENDITORE;
        this.isForce = force == 1;
        this.versione = version;
        this.haveUpdate = true;
        this.data = "";
        this.changeLog = "";
        this.titleUpdate = context.getString(R.string.app_name) + " - " + version;
    }

    /**
     * App path: haveUpdate comes from checkVersion rather than from the JSON. getString throws
     * JSONException when any of the four keys is missing, so no partly built object is returned.
     */
    public ReleaseUpdate(JSONObject object, int force, boolean checkVersion) throws JSONException {
        this.type = Type.APP;
        this.isForce = force == 1;
        this.haveUpdate = checkVersion;
        this.versione = object.getString("versione");
        this.changeLog = object.getString("changelog");
        this.titleUpdate = object.getString("titolo");
        this.data = object.getString("data_visualizzazione");
    }

    public Type getType() {
        return type;
    }

    public boolean isForce() {
        return isForce;
    }

    public String getVersione() {
        return versione;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getTitleUpdate() {
        return titleUpdate;
    }

    public boolean isHaveUpdate() {
        return haveUpdate;
    }

    public String getData() {
        return data;
    }

    public enum Type {
        RIVENDITORE,
        APP
    }
}
