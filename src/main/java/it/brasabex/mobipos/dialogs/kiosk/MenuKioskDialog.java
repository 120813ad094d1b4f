/*
 * Fetches the store's kiosk list from the web service and lets the cashier send a remote command
 * to one kiosk, all inside a full-screen dialog. Opening the dialog or pressing refresh runs
 * KioskLoader, which posts the point-of-sale id and fills the RecyclerView through a KioskAdapter.
 * Tapping a row stores that kiosk's id as the RecyclerView's tag and shows a QuickAction menu
 * built from the cashier's permissions and the kiosk's device models. Choosing an action opens a
 * ConfirmDialog whose buttons start KioskCommandWorker with a numeric command type. Its result
 * goes through manageCommandKioskRemoteStatusResponse, and a success reloads the list.
 */
package it.brasabex.mobipos.dialogs.kiosk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.kiosk.KioskAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.kiosk.Kiosk;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuKioskDialog extends BasicDialog {
    private final ActivationObject ao;
    private final Cassiere cassiere;
    private ImageButton closeButton;
    private ImageButton refreshButton;
    private RecyclerView listView;
    private KioskAdapter kioskAdapter;
    /**
     * Maps the menu action ids added in KioskLoader's row click to command types: 0 offers a
     * choice of 10 or 0, 1 sends 20, 2 sends 21, 3 sends 22 and 4 sends 0. The kiosk id is read
     * from listView's tag, which the row click sets just before the menu opens, so it always
     * refers to the last tapped kiosk.
     */
    private final QuickAction.OnActionItemClickListener onActionItemClickListener = (source, pos, actionId) -> {
        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), R.string.warning);
        confirmDialog.setNegativeButton(R.string.cancel, null);
        switch (actionId) {
            case 0:
                // Only this case calls activeCloseButton, because the negative slot set to cancel
                // above is set again below to send command 0.
                confirmDialog.activeCloseButton();
                confirmDialog.setTitle(R.string.kioskTypeOperative);
                confirmDialog.setSubtitle(R.string.kioskSelectTypeOperative);
                confirmDialog.setPositiveButton(R.string.kioskOperativeAdv, view -> new KioskCommandWorker(getMContext(), 10, (Long) listView.getTag()).execute());
                confirmDialog.setNegativeButton(R.string.kioskOperativeAdvOrder, view -> new KioskCommandWorker(getMContext(), 0, (Long) listView.getTag()).execute());
                break;
            case 1:
                confirmDialog.setSubtitle(R.string.kioskRequestCloseFiscal);
                confirmDialog.setPositiveButton(R.string.yesnext, view -> new KioskCommandWorker(getMContext(), 20, (Long) listView.getTag()).execute());
                break;
            case 2:
                confirmDialog.setSubtitle(R.string.kioskRequestNotCloseFiscal);
                confirmDialog.setPositiveButton(R.string.yesnext, view -> new KioskCommandWorker(getMContext(), 21, (Long) listView.getTag()).execute());
                break;
            case 3:
                confirmDialog.setSubtitle(R.string.kioskRequestClosePos);
                confirmDialog.setPositiveButton(R.string.yesnext, view -> new KioskCommandWorker(getMContext(), 22, (Long) listView.getTag()).execute());
                break;
            case 4:
                confirmDialog.setSubtitle(R.string.kioskRequestClear);
                // Clearing a request sends the same command type 0 as the second operative-mode
                // button in case 0.
                confirmDialog.setPositiveButton(R.string.yesnext, view -> new KioskCommandWorker(getMContext(), 0, (Long) listView.getTag()).execute());
                break;
        }
        confirmDialog.show();
    };
    /**
     * Shared by the close and refresh buttons: refresh reloads the list, and any other view id
     * dismisses the dialog.
     */
    final View.OnClickListener clickListenerEvent = view -> {
        if (view.getId() == R.id.refresh) {
            new KioskLoader(getMContext()).execute();
        } else {
            dismiss();
        }
    };

    public MenuKioskDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        // The activation object supplies the web-service endpoint, the database name sent as
        // authCode, and the point-of-sale id used by both tasks.
        this.ao = MobiPOSApplication.getAo(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_menu_kiosk);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These listeners use the fields that bindView fills, so the views must already be bound
        // at this point.
        closeButton.setOnClickListener(clickListenerEvent);
        refreshButton.setOnClickListener(clickListenerEvent);
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The first load runs as soon as the dialog is created; later loads come from refresh or
        // from a successful command.
        new KioskLoader(getMContext()).execute();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listView);
        closeButton = findViewById(R.id.close);
        refreshButton = findViewById(R.id.refresh);
    }

    /**
     * httpCode here is whatever KioskCommandWorker returned: the "code" field of the response
     * body, a raw HTTP status, -3 for no connection or 500 after an exception. Only the 406 branch
     * reads jsonObject; if typeOfRequest is missing, the JSONException goes to the caller, which
     * shows it as an error message.
     */
    private void manageCommandKioskRemoteStatusResponse(int httpCode, JSONObject jsonObject) throws JSONException {
        switch (httpCode) {
            case HttpURLConnection.HTTP_OK:
                // The success message's button reloads the kiosk list so that the new status is
                // shown.
                MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.kioskRequestCompleted, v -> new KioskLoader(getMContext()).execute());
                break;
            case 406:
                MessageController.generateMessage(getMContext(), DialogType.WARNING, getString(R.string.kioskRequestAlready, Kiosk.getCommand(jsonObject.getInt("typeOfRequest"), true)));
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.noAuth);
                break;
            case 404:
                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.noAuthOrder);
                break;
            case -3:
                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.connectivity_check);
                break;
            default:
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                break;
        }
    }

    /**
     * Loads the kiosk list in the background and, on the UI thread, installs an adapter whose row
     * clicks open the action menu.
     */
    private class KioskLoader extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private JSONArray jKiosk;
        private CustomProgressDialog pd;

        public KioskLoader(Context mContext) {
            this.mContext = mContext;
            // Starts as an empty array, so an HTTP 200 without a body leaves an empty list rather
            // than null.
            this.jKiosk = new JSONArray();
        }

        /**
         * Returns 200 only after the "kiosk" array is read. It returns the raw HTTP status
         * otherwise, -3 with no internet and 500 for any exception, such as a body without a
         * "kiosk" key. For example, a 200 with no JSON body returns 200 with jKiosk still empty,
         * and the list is shown empty.
         */
        @Override
        public Integer doInBackground(Void... params) {
            try {
                if (Utils.internetAvailability()) {
                    JSONObject jData = new JSONObject();
                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    jData.put("authCode", ao.getDbName());
                    jData.put("IdPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                    // authCode and IdPuntoVendita are sent as strings, with the numeric id
                    // converted by String.valueOf.
                    HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/kiosk/get", jData, headers);
                    if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject responseObject = response.getJsonObject();
                        if (responseObject != null) {
                            MainLogger.getInstance(mContext).writeLog(cassiere, "RECUPERO ELENCO KIOSK " + responseObject);
                            this.jKiosk = responseObject.getJSONArray("kiosk");
                            return HttpURLConnection.HTTP_OK;
                        } else
                            return response.getHttpCode();
                    } else
                        return response.getHttpCode();
                } else {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "RECUPERO ELENCO KIOSK - FAILED - NO INTERNET CONNECTION");
                    // -3 signals that no internet connection is available
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "RECUPERO ELENCO KIOSK- FAILED - EXCEPTION " + e.getMessage());
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog covers the whole
            // request.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingKiosk);
            pd.show();
        }


        @Override
        public void onPostExecute(Integer httpCode) {
            // The progress dialog is closed before any result or message is shown.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            switch (httpCode) {
                case HttpURLConnection.HTTP_OK:
                    if (jKiosk != null) {
                        // Each row view carries its adapter position as its tag, which is used to
                        // fetch that kiosk's JSON object.
                        kioskAdapter = new KioskAdapter(getMContext(), jKiosk, v -> {
                            try {
                                JSONObject item = kioskAdapter.getItem((int) v.getTag());
                                QuickAction quickAction = new QuickAction(getMContext(), 1);
                                quickAction.setOnActionItemClickListener(onActionItemClickListener);
                                // Action 0 is offered only when the cashier has kiosk offline-mode
                                // permission.
                                if (cassiere.isKioskOfflineMode()) {
                                    quickAction.addActionItem(new ActionItem(0, getString(R.string.kioskTypeOperative), getMContext().getDrawable(R.drawable.ic_kiosk_offline_mode)));
                                }
                                // Without remote-command permission, actions 1 to 4 are never
                                // added. A cashier with neither permission gets an empty menu.
                                if (cassiere.isKioskRemoteCommands()) {
                                    // Fiscal and non-fiscal closing, actions 1 and 2, need a
                                    // nonzero idModelloEcr. POS closing, action 3, needs a nonzero
                                    // idModelloPos. Clearing, action 4, is always added.
                                    if (item.getInt("idModelloEcr") != 0) {
                                        quickAction.addActionItem(new ActionItem(1, getString(R.string.closeFiscal), getMContext().getDrawable(R.drawable.ic_fiscal_receipt)));
                                        quickAction.addActionItem(new ActionItem(2, getString(R.string.closeNotFiscal), getMContext().getDrawable(R.drawable.ic_receipt)));
                                    }
                                    if (item.getInt("idModelloPos") != 0)
                                        quickAction.addActionItem(new ActionItem(3, getString(R.string.closePos), getMContext().getDrawable(R.drawable.ic_fiscal_receipt)));
                                    quickAction.addActionItem(new ActionItem(4, getString(R.string.clearRequest), getMContext().getDrawable(R.drawable.ic_delete)));
                                }
                                // The tag is set before the menu is shown, so
                                // onActionItemClickListener sends the command to this kiosk.
                                listView.setTag(item.getLong("id"));
                                quickAction.show(v);
                            } catch (JSONException e) {
                                // A missing id or model field stops the click here, before the
                                // menu is shown, so nothing appears.
                                DebugLogger.getInstance().writeException(e);
                            }
                        });
                        listView.setAdapter(kioskAdapter);
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                    }
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.noAuth);
                    break;
                case -3:
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                    break;
                default:
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        }
    }

    /**
     * Sends a single command type for a single kiosk id and reports the server's result code to
     * manageCommandKioskRemoteStatusResponse.
     */
    private class KioskCommandWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final int commandType;
        private JSONObject jResponse;
        private CustomProgressDialog pd;
        private final long kioskId;

        public KioskCommandWorker(Context mContext, int commandType, long kioskId) {
            this.mContext = mContext;
            this.commandType = commandType;
            this.kioskId = kioskId;
        }

        @Override
        public Integer doInBackground(Void... params) {
            try {
                if (Utils.internetAvailability()) {
                    JSONObject jData = new JSONObject();
                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    jData.put("authCode", ao.getDbName());
                    // The kiosk id and command type are both sent as strings.
                    jData.put("IdKiosk", String.valueOf(kioskId));
                    jData.put("CommandType", String.valueOf(commandType));
                    MainLogger.getInstance(mContext).writeLog(cassiere, "INVIO COMANDO KIOSK " + commandType);
                    HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/kiosk/commands", jData, headers);
                    if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        // Kept in a field so that onPostExecute can pass the body to the status
                        // handler, which needs it for the 406 case.
                        jResponse = response.getJsonObject();
                        if (jResponse != null) {
                            MainLogger.getInstance(mContext).writeLog(cassiere, "RICEVUTO " + jResponse.toString());
                            return jResponse.getInt("code");
                        }
                        else
                            return response.getHttpCode();
                    } else
                        return response.getHttpCode();
                } else {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "INVIO COMANDO KIOSK - FAILED - NO INTERNET CONNECTION");
                    // -3 signals that no internet connection is available
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "INVIO COMANDO KIOSK- FAILED - EXCEPTION " + e.getMessage());
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingKiosk);
            pd.show();
        }


        @Override
        public void onPostExecute(Integer httpCode) {
            // The progress dialog is dismissed before the result message appears.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            try {
                // Any exception raised while handling the result, such as a JSON error in the 406
                // branch, is logged and shown to the user instead of propagating.
                manageCommandKioskRemoteStatusResponse(httpCode, jResponse);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // The dialog shows the exception's message inserted into the errorExceptionMsg
                // text.
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning), mContext.getString(R.string.errorExceptionMsg, e.getMessage()));
            }
        }
    }
}
