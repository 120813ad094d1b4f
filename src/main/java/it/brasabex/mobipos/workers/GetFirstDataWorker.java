/*
 * Activates a cash point by sending a setup code to the activation web service, then lets the user
 * choose a shop. doInBackground splits the code into sale point and cash point numbers and posts
 * them. It maps the HTTP status to an integer result: -3 when there is no connectivity and 500 on
 * any exception. A 200 status also copies the auth code, module flags, database name, endpoint and
 * shop list into fields. onPostExecute reads those fields on the main thread and either shows an
 * error message or opens ChooseActivationDialog.
 */
package it.brasabex.mobipos.workers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.admin.ChooseActivationDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DeviceSecurityDetect;
import it.brasabex.utilslibrary.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFirstDataWorker extends AsyncTask<Void, Integer, Integer> {
    private final Context mContext;
    private CustomProgressDialog pd;
    /**
     * attemps is set only for a 404 status and remainingTime only for a 429 status, and each is
     * formatted only into its own status's message.
     */
    private String authCode, remainingTime, endpoint,attemps;
    /**
     * Each module flag is the integer the server returned, and all of them are passed unchanged to
     * ChooseActivationDialog.
     */
    private int moduloFidelity, moduloMagazzino, moduloPresentationDisplay, moduloBuoniPastoElettronici, moduloPagamentiElettronici, moduloKitchenMonitors,moduloKiosk,moduloEStore, moduloMonitorProduzione,moduloPuntiPreparazione, moduloValoriNutrizionali;
    private JSONArray shops;
    private final String usernameOrSetupCode;
    private String dbName;
    private final ActivationObject oldActivation;
    /**
     * Both flags keep their default false unless a 200 status sets them, so the root and device
     * checks are off on any other path.
     */
    private boolean checkRoot, axonMicrelecOnly;

    public GetFirstDataWorker(Context mContext, String usernameOrSetupCode, ActivationObject oldActivation) {
        this.mContext = mContext;
        this.usernameOrSetupCode = usernameOrSetupCode;
        this.oldActivation = oldActivation;
    }


    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loading);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            if (Utils.checkConnectivity(mContext)) {
                HttpRequestMaker client = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("platform", "0");
                // The code must have at least 8 characters, with digits in positions 0-3 and 4-7.
                // For example, "00120003" gives puntoVendita 12 and puntoCassa 3, which are sent
                // without leading zeros. A shorter or non-numeric code throws, and the result
                // becomes 500, which is shown as the generic error.
                int puntoVendita = Integer.parseInt(usernameOrSetupCode.substring(0, 4));
                int puntoCassa = Integer.parseInt(usernameOrSetupCode.substring(4, 8));
                jsonObject.put("codiceInstallazione", usernameOrSetupCode);
                jsonObject.put("puntoVendita", String.valueOf(puntoVendita));
                jsonObject.put("puntoCassa", String.valueOf(puntoCassa));
                HttpResponse response = client.makeJPostRequest(MobiAPIController.ACTIVATION_ENDPOINT + "/api/web-service.php/punto-cassa/activation/login", jsonObject, null);
                // Most cases return the status unchanged, the same as the fallback after the
                // switch. Only 200, 404 and 429 also read values from the response body.
                switch (response.getHttpCode()) {

                    case 200:
                        // Every key read with getString, getInt or getJSONArray in this branch is
                        // required. If any is missing, the read throws, the catch returns 500, and
                        // the fields already set stay partly filled.
                        authCode = response.getJsonObject().getString("authcode");
                        moduloFidelity = response.getJsonObject().getInt("modulo_fidelity");
                        moduloMagazzino = response.getJsonObject().getInt("modulo_magazzino");
                        moduloPresentationDisplay = response.getJsonObject().getInt("modulo_presentation_display");
                        moduloBuoniPastoElettronici = response.getJsonObject().getInt("modulo_buoni_pasto_elettronici");
                        moduloKitchenMonitors = response.getJsonObject().getInt("modulo_kitchen_monitors");
                        moduloKiosk = response.getJsonObject().getInt("modulo_kiosk");
                        moduloPagamentiElettronici = response.getJsonObject().getInt("modulo_pagamenti_elettronici");
                        moduloEStore = response.getJsonObject().getInt("modulo_estore");
                        axonMicrelecOnly = response.getJsonObject().getInt("axonmicrelec") == 1;
                        moduloMonitorProduzione = response.getJsonObject().getInt("modulo_monitor_produzione");
                        moduloPuntiPreparazione = response.getJsonObject().getInt("modulo_punti_preparazione");
                        // modulo_valori_nutrizionali is optional and defaults to 0 when the key is
                        // absent.
                        moduloValoriNutrizionali = response.getJsonObject().has("modulo_valori_nutrizionali") ? response.getJsonObject().getInt("modulo_valori_nutrizionali") : 0;
                        dbName = response.getJsonObject().getString("dbname");
                        // Root checking stays on when the key is missing and turns off only when
                        // the value is not 1.
                        checkRoot = !response.getJsonObject().has("checkRoot") || response.getJsonObject().getInt("checkRoot") == 1;
                        endpoint = response.getJsonObject().getString("endpoint");
                        shops = response.getJsonObject().getJSONArray("shops");
                        // old_activation_check is saved as false only after every field above was
                        // read successfully.
                        Utils.SavePreference("old_activation_check", false, mContext);
                        return response.getHttpCode();
                    case 401:
                        return 401;
                    case 409:
                        return 409;
                    case 406:
                        return 406;
                    case 404:
                        // A 404 body without "attempts" throws here, so the user sees the generic
                        // error instead of the invalid-credentials message.
                        attemps = String.valueOf(response.getJsonObject().getInt("attempts"));
                        return 404;
                    case 428:
                        return 428;
                    case 418:
                        return 418;
                    case 429:
                        remainingTime = String.valueOf(response.getJsonObject().getInt("remainingTime"));
                        return 429;
                    case 503:
                        return 503;
                    case 403:
                        return 403;
                }
                return response.getHttpCode();
            } else {
                return -3;
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return 500;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The progress dialog is dismissed first, because every branch below may open another
        // dialog.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        if (result == -3) {
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, R.string.connectivity_check);
        } else if (result == 401 || result == -1) {
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, R.string.activation_str39);
        } else if (result == 404 || result == -4) {
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, mContext.getString(R.string.credenzialiNotValid, attemps));
        } else if (result == 406) {
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, R.string.codOsError);
        } else if (result == 409) {
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, R.string.codAlreadyUsed);
        } else if (result == 418) {
            // A 418 result opens two error dialogs in a row: codDisabled, then codOsError.
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, R.string.codDisabled);
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, R.string.codOsError);
        } else if (result == 403) {
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, R.string.codExpired);
        } else if (result == 429) {
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, mContext.getString(R.string.credenzialiNotValidTomanyRequest, remainingTime));
        } else if (result == 503) {
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, mContext.getString(R.string.credenzialiNotValidTomanyRequestLocked));
        } else if (result == 0 || result == 200) {
            // The root check comes before the device check. Dismissing its message calls
            // finishAffinity, which requires mContext to be an Activity or the cast throws.
            if(checkRoot && new DeviceSecurityDetect().isDeviceRooted()) {
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.warning),  mContext.getString(R.string.deviceIsRoot), v -> ((Activity)mContext).finishAffinity());
            } else if(axonMicrelecOnly && !MobiposController.canRunOnAxonMicrelecProducts()) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.deviceNotSupported);
            } else {
                // A null or empty shop list shows activation_str34 instead of opening the
                // activation dialog.
                if (shops != null && shops.length() > 0) {
                    new ChooseActivationDialog(mContext, oldActivation, shops, authCode, dbName, endpoint, moduloFidelity, moduloMagazzino,
                            moduloPresentationDisplay, moduloEStore, moduloPagamentiElettronici, moduloBuoniPastoElettronici, moduloKitchenMonitors, moduloKiosk, moduloMonitorProduzione, moduloPuntiPreparazione, moduloValoriNutrizionali).show();
                } else {
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str34);
                }
            }
        } else {
            MessageController.generateMessage(mContext,DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }
}
