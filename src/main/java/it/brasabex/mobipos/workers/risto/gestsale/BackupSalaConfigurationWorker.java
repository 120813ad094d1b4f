/*
 * Backs up, or in delete mode clears, the stored layout of each given room on the server, one room
 * at a time, and then reports the outcome in a dialog. The background step reads each room's JSON
 * file from the device, posts it to the sala/jmap endpoint and, after each acknowledged room,
 * updates that room's backup record in the local database and remembers its file. The first
 * non-200 reply stops the loop, so rooms already sent stay processed and the rest are skipped.
 * After the task ends, the progress dialog is closed, the files of acknowledged rooms are removed
 * in delete mode, and the result code is mapped to a message.
 */
package it.brasabex.mobipos.workers.risto.gestsale;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.configurazione.sala.CFSala;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class BackupSalaConfigurationWorker extends AsyncTask<Void, Void, Integer> {

    private final DBHandler dbHandler;
    private final Context mContext;
    private final ArrayList<CFSala> cfSale;
    private final DialogInterface.OnDismissListener dismissListener;
    private final ActivationObject ao;
    private final boolean delete;
    private final boolean allCasse;

    private CustomProgressDialog pd;
    /**
     * Filled during the background step and read in onPostExecute; it holds only the files of
     * rooms the server answered with 200.
     */
    private ArrayList<File> files;

    public BackupSalaConfigurationWorker(Context mContext, ArrayList<CFSala> cfSale, boolean delete, boolean allCasse, DialogInterface.OnDismissListener dismissListener) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.cfSale = cfSale;
        this.ao = MobiPOSApplication.getAo(mContext);
        this.dismissListener = dismissListener;
        this.delete = delete;
        this.allCasse = allCasse;
    }

    /**
     * Same as the full constructor with delete set to false, so it performs a backup and keeps the
     * local files.
     */
    public BackupSalaConfigurationWorker(Context mContext, ArrayList<CFSala> cfSale, boolean allCasse, DialogInterface.OnDismissListener dismissListener) {
        this(mContext, cfSale, false, allCasse, dismissListener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingSale);
        pd.show();
    }

    @Override
    protected void onPostExecute(Integer result) {
        pd.dismiss();

        CustomDialog customDialog = new CustomDialog(mContext);
        // ERROR is the default type; only the 200 case switches it to SUCCESS.
        customDialog.setType(DialogType.ERROR);

        // Even after a failure, files of rooms acknowledged before it are deleted. For example,
        // with three rooms where the second gets a 404, only the first room's file goes.
        if (delete) {
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        switch (result) {
            case 200:
                customDialog.setType(DialogType.SUCCESS);
                customDialog.setSubtitle(delete ? R.string.deleteSettingSala : R.string.savedSettingsSale);
                break;
            case 403:
                customDialog.setSubtitle(R.string.noAuth);
                break;
            case 404:
                customDialog.setSubtitle(R.string.salaNotFound);
                break;
            // 500 comes from any exception in the background step, such as an unreadable file or a
            // missing key, and -3 from a failed connectivity check; both show the same
            // connectivity message.
            case 500:
                customDialog.setSubtitle(R.string.connectivity_check);
                break;
            case -3:
                customDialog.setSubtitle(R.string.connectivity_check);
                break;
            default:
                customDialog.setSubtitle(R.string.generic_error);
        }

        customDialog.setOnDismissListener(dismissListener);
        customDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        files = new ArrayList<>();
        try {
            FileManagerController fmc = FileManagerController.getInstance(mContext);
            if (Utils.checkConnectivity(mContext)) {
                for (CFSala sala : cfSale) {
                    //SE FALLISCE ESCO E RITORNO IL CODICE DI ERRORE
                    JSONObject data = new JSONObject();
                    data.put("idSala", sala.getIdSala());
                    // Sent as 1 when the configuration is to be applied to all cash points,
                    // otherwise 0.
                    data.put("clone", allCasse ? 1 : 0);
                    data.put("idPuntoCassa", ao.getIdPuntoCassa());
                    data.put("authCode", ao.getDbName());
                    //LETTURA FILE DA MEMORIA DISPOSITIVO
                    File fileSala = new File(fmc.getSaleDir() + "jsSala" + sala.getIdSala() + ".json");
                    // Any read or parse failure throws here and ends the whole run with 500.
                    JSONObject jMap = new JSONObject(Utils.readJSONFileContent(fileSala));
                    if (!delete) {
                        jMap.put("dataBackup", DateController.internToday());
                        data.put("jMap", jMap);
                        // In backup mode the last-modified date comes from the file itself;
                        // getString throws if the key is absent.
                        data.put("dataUltimaModificajMap", jMap.getString("dataUltimaModifica"));
                    } else {
                        // In delete mode no map is sent, and today's date is passed as the
                        // modification date instead.
                        data.put("dataUltimaModificajMap", DateController.internToday());
                    }
                    Map<String, String> map = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                    HttpResponse res = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/sala/jmap", data, map);
                    if (res.getHttpCode() == 200) {
                        if (!delete) {
                            // The date stored locally is the one stamped into jMap above, read
                            // back from the request body, so both sides share the same backup
                            // date.
                            dbHandler.updateBackupDataMapSala(sala.getIdSala(), data.getJSONObject("jMap").getString("dataBackup"));
                        } else {
                            dbHandler.resetBackupSala(sala.getIdSala());
                        }
                        files.add(fileSala);
                    } else {
                        // The server's code is returned as is, and the remaining rooms are not
                        // sent.
                        return res.getHttpCode();
                    }
                }
                return 200;
            } else {
                return -3;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return 500;
        }
    }

}
