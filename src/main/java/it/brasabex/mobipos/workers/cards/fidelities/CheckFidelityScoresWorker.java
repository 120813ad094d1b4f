/*
 * Checks a fidelity card against the remote service before it is used, then merges points not yet
 * synchronized on the device into the card. doInBackground posts the card id to the check endpoint
 * and reduces everything to an integer code. It stores the response JSON, the scheduling block,
 * the local score and the usage string in fields. onPostExecute reads those fields to update and
 * persist the card on 200, or to show a message for 429, 408, 409, 422 and other codes. The
 * caller's IOperation receives the code right away on 200, and otherwise after the message
 * dialog's callback fires.
 */
package it.brasabex.mobipos.workers.cards.fidelities;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.fidelity.Score;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CheckFidelityScoresWorker extends AsyncTask<Void, Integer , Integer> {
    private final Fidelity fidelity;
    private final DBHandler dbHandler;
    /**
     * jResult holds the whole response body; scheduling is set only when a profile with a non-zero
     * usage frequency exists and the body carries frequenzaGiornaliera.
     */
    private JSONObject jResult,scheduling;
    /**
     * Local scores not yet synchronized; stays null when the profile does not collect points.
     */
    private Score score;
    private final ActivationObject ao ;
    private final Context mContext ;
    private final IOperation iOperation;
    private CustomProgressDialog pd ;
    private final ProfiloFidelity profiloFidelity;
    /**
     * Usage as "total/limit", filled only by the frequency check and shown in the 429 message.
     */
    private String utilizzoStr ;

    /**
     * Costruttore per il calcolo dei punti fidelity
     * @param ctx {@link Context} della classe
     * @param fidelity {@link Fidelity} che deve essere aggiornata
     * @param ao {@link ActivationObject} attuale del device
     */
    public CheckFidelityScoresWorker(Context ctx , Fidelity fidelity , ActivationObject ao , IOperation operation,ProfiloFidelity profiloFidelity){
        this.mContext = ctx ;
        this.fidelity = fidelity ;
        this.ao = ao ;
        this.iOperation = operation;
        this.dbHandler = DBHandler.getInstance(ctx);
        this.profiloFidelity = profiloFidelity;
        utilizzoStr = "";
    }

    @Override
    public void onPreExecute(){
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadigInfoFidelity);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // Without internet no request is made and 408 is returned.
            if (Utils.internetAvailability()) {
                String today = DateController.internTodayNoSec();
                Map<String, String> params = MobiAPIController.getHeaders(ao.getWSEndpoint());
                JSONObject object = new JSONObject();
                object.put("authCode", ao.getDbName());
                object.put("idFidelity", fidelity.getId());
                object.put("timestamp", today);
                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/fidelity/check", object, params);
                // Only an HTTP 200 is examined further; any other HTTP code is returned unchanged
                // and reaches onPostExecute's switch.
                if (response.getHttpCode() == 200) {
                    jResult = response.getJsonObject();
                    if(jResult == null) return 500;
                    // Scheduling is read before the code check below, so a 422 answer can still
                    // list the validity windows.
                    if(profiloFidelity != null && profiloFidelity.getUtilizzoFrequenza() != 0 && jResult.has("frequenzaGiornaliera")) scheduling = jResult.getJSONObject("frequenzaGiornaliera").getJSONObject("scheduling");
                    // The body's own code becomes the result only when a profile exists; with no
                    // profile a non-200 body code still leads to 200 and the point merge.
                    // Returning here also skips the frequency check.
                    if(jResult.getInt("code") != 200 && profiloFidelity != null) return jResult.getInt("code");
                    // With no profile the card is handled as one that collects points.
                    if(profiloFidelity == null || profiloFidelity.isRaccoltaPunti()) score = dbHandler.getScoresNotSynchronizedByFidelityCard(fidelity.getId());
                    if(profiloFidelity != null && profiloFidelity.getUtilizzoFrequenza() != 0 && jResult.has("frequenzaGiornaliera")) {
                        // Local uses are counted by card and scheduling type; only type 1 passes
                        // the fromTime and toTime window, and every other type passes null for
                        // both.
                        int utilizzoLocale = dbHandler.getUtilizzoLocaleByFidelityCard(fidelity.getId(), jResult.getJSONObject("frequenzaGiornaliera").getJSONObject("scheduling").getInt("tipo"), jResult.getJSONObject("frequenzaGiornaliera").getJSONObject("scheduling").getInt("tipo") == 1 ? jResult.getJSONObject("frequenzaGiornaliera").getJSONObject("scheduling").getString("fromTime") : null, jResult.getJSONObject("frequenzaGiornaliera").getJSONObject("scheduling").getInt("tipo") == 1 ? jResult.getJSONObject("frequenzaGiornaliera").getJSONObject("scheduling").getString("toTime") : null);
                        // Example: utilizzoRemoto 2 plus 1 local use against a limit of 3 gives
                        // "3/3", and since 3 >= 3 the result is 429.
                        int utilizzoTot = jResult.getJSONObject("frequenzaGiornaliera").getInt("utilizzoRemoto") + utilizzoLocale;
                        utilizzoStr = utilizzoTot + "/" + profiloFidelity.getUtilizzoFrequenza();
                        if (utilizzoTot >= profiloFidelity.getUtilizzoFrequenza()) return 429;
                    }
                    return 200 ;
                }

                return response.getHttpCode();
            }
            return 408 ;
        } catch (Exception e) {
            // Any exception, including a missing JSON key, is logged and ends in 500.
            MainLogger.getInstance(mContext).writeLog("Verifica Fidelity  - Eccezione "+e.getMessage());
        }
        return 500 ;
    }

    @Override
    public void onPostExecute(Integer errCode) {
        if(pd.isShowing()) {
            pd.dismiss();
        }
        try {
            SimpleDateFormat sdf = DateController.getInternationalPattern();
            switch (errCode) {
                case 200:
                    // The server totals replace the card's values first; the local score is then
                    // added on top.
                    if(profiloFidelity == null || profiloFidelity.isRaccoltaPunti()) {
                        fidelity.setPuntiPresi(jResult.getJSONObject("punti").getInt("puntiPresi"));
                        fidelity.setPuntiUsati(jResult.getJSONObject("punti").getInt("puntiUsati"));
                        fidelity.setDataPuntiPresi(jResult.getJSONObject("punti").getString("dataPuntiPresi"));
                        fidelity.setDataPuntiUsati(jResult.getJSONObject("punti").getString("dataPuntiUsati"));
                        if (score != null) {
                            try {
                                // An empty or "0" server date counts as missing, and the local
                                // date is used if the local score took points.
                                if (StringUtils.isEmpty(fidelity.getDataPuntiPresi()) || fidelity.getDataPuntiPresi().equalsIgnoreCase("0")) {
                                    if (score.getPuntiPresi() > 0) {
                                        fidelity.setDataPuntiPresi(score.getData());
                                    }
                                } else {
                                    Date dataFidelity = sdf.parse(fidelity.getDataPuntiPresi());
                                    if (score.getPuntiPresi() > 0) {
                                        // When both dates exist the later one is kept, and only
                                        // when the local score actually took points.
                                        if (dataFidelity.compareTo(sdf.parse(score.getData())) < 0) {
                                            fidelity.setDataPuntiPresi(score.getData());
                                        }
                                    }
                                }
                                if (StringUtils.isEmpty(fidelity.getDataPuntiUsati()) || fidelity.getDataPuntiUsati().equalsIgnoreCase("0")) {
                                    if (score.getPuntiUsati() > 0) {
                                        fidelity.setDataPuntiUsati(score.getData());
                                    }
                                } else {
                                    Date dataFidelity = sdf.parse(fidelity.getDataPuntiUsati());
                                    if (score.getPuntiUsati() > 0) {
                                        if (dataFidelity.compareTo(sdf.parse(score.getData())) < 0) {
                                            fidelity.setDataPuntiUsati(score.getData());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A date that fails to parse is only logged; the points below are
                                // still added and saved.
                                DebugLogger.getInstance().writeException(e);
                            }
                            // Example: server puntiPresi 100 plus 20 local gives 120, which
                            // updateFidelityScores then writes to the database.
                            fidelity.setPuntiUsati(fidelity.getPuntiUsati() + score.getPuntiUsati());
                            fidelity.setPuntiPresi(fidelity.getPuntiPresi() + score.getPuntiPresi());
                            dbHandler.updateFidelityScores(fidelity);
                        }
                    }
                    // On 200 the caller is notified at once with code 0, whether or not anything
                    // was merged.
                    iOperation.completeOperation(0 ,  "");
                    break;
                case 429:
                    StringBuilder messaggioErrore = new StringBuilder(mContext.getString(R.string.fidelityReachLimits));
                    // Example ending of the message: ": 3/3 volte.".
                    if(!StringUtils.isEmpty(utilizzoStr)) messaggioErrore.append(": ").append(utilizzoStr).append(" volte.");
                    // Validity windows are appended only when the scheduling type is not 0 and a
                    // validUntil array exists, one entry per line.
                    if(scheduling != null && scheduling.has("validUntil") && scheduling.getInt("tipo") != 0) {
                        messaggioErrore.append("\n\nValidità\n\n");
                        for(int i = 0 ; i < scheduling.getJSONArray("validUntil").length() ; i++) messaggioErrore.append(scheduling.getJSONArray("validUntil").getString(i)).append("\n");
                    }
                    // For this code and every other non-200 code, completeOperation runs with the
                    // original code only when the message dialog's callback fires.
                    MessageController.generateMessage(mContext, DialogType.INFO, mContext.getString(R.string.warning), messaggioErrore.toString(), v -> iOperation.completeOperation(errCode, "")) ;
                    break;
                case 408:
                    MessageController.generateMessage(mContext, DialogType.INFO, mContext.getString(R.string.warning), mContext.getString(R.string.fidelityNoConnection), v -> iOperation.completeOperation(errCode, "")) ;
                    break;
                case 409:
                    MessageController.generateMessage(mContext,DialogType.ERROR,mContext.getString(R.string.fidelityDisabilitata),v -> iOperation.completeOperation(errCode, "")) ;
                    break;
                case 422:
                    messaggioErrore = new StringBuilder(mContext.getString(R.string.fidelityUnusable));
                    if(scheduling != null && scheduling.has("validUntil") && scheduling.getInt("tipo") != 0) {
                        // profiloFidelity is non-null here, because scheduling is only ever set
                        // when a profile exists.
                        messaggioErrore.append("\n\nValidità (max ").append(profiloFidelity.getUtilizzoFrequenza()).append(")\n\n");
                        for(int i = 0 ; i < scheduling.getJSONArray("validUntil").length() ; i++) messaggioErrore.append(scheduling.getJSONArray("validUntil").getString(i)).append("\n");
                    }
                    MessageController.generateMessage(mContext, DialogType.INFO, mContext.getString(R.string.warning), messaggioErrore.toString(), v -> iOperation.completeOperation(errCode, "")) ;
                    break;
                default:
                    MessageController.generateMessage(mContext,DialogType.ERROR,mContext.getString(R.string.generic_error),v -> iOperation.completeOperation(errCode, "")) ;
                    break;
            }
        } catch (Exception e) {
            // An exception in this handler, such as a missing punti key, still shows a generic
            // error and still notifies the caller with the original code.
            MessageController.generateMessage(mContext,DialogType.ERROR,mContext.getString(R.string.generic_error),v -> iOperation.completeOperation(errCode, "")) ;
            DebugLogger.getInstance().writeException(e);
        }
    }
}
