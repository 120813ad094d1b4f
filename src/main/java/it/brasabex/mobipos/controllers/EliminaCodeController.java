package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EliminaCodeController {

    /**
     * Created lazily by getInstace; the Context given on the first call is kept for every later
     * call, and contexts passed afterwards are ignored.
     */
    private static EliminaCodeController instace = null;

    public static EliminaCodeController getInstace(Context context){
        if (instace == null)
            instace = new EliminaCodeController(context);
        return instace;
    }

    /**
     * Each action path ends in "/" because the token is appended right after it, e.g. RECALL
     * becomes "/EliminaCodeAPI/api/Code/Recall/" followed by the token.
     */
    private final static String baseEndpoint = "/EliminaCodeAPI/api/Code/";
    private final static String PROGRESS_CODA = baseEndpoint + "SetNext/"; //INCREMENTA IL CONTATORE DI 1
    private final static String DOWNGRADE_CODA = baseEndpoint + "SetPrev/"; //DIMINUISCE IL CONTATORE DI 1
    private final static String RECALL = baseEndpoint + "Recall/";
    private final static String CLEAR = baseEndpoint + "Clear/"; //AZZERA IL CONTATORE DI UNA CODA
    private final static String CLEAR_ALL = baseEndpoint + "ClearAll/"; //AZZERA IL CONTATORE DI TUTTE LE CODE
    private final static String NEXT_LIST = baseEndpoint + "GetNextList/"; //RITORNA I PROSSIMI N CONTATORI
    private final static String JUMP = baseEndpoint + "Jump/";
    private final static String LAST_NUMBER = baseEndpoint + "Last/"; //RITORNA L'ULTIMO CONTATORE
    private final static String INCREASE_CODA = baseEndpoint + "GetNext/"; //INCREMENTA IL CONTATORE DI 1
    private final static String LIST_LAST_NUMBER = baseEndpoint + "GetCode/"; //RITORNA L'ULTIMO CONTATORE

    /**
     * Used only to reach MainLogger when a request fails.
     */
    private final Context mContext;

    private EliminaCodeController(Context context){
        mContext = context;
    }

    /**
     * Posts the PreparazioneCode's own JSON to the Recall path and changes no local state. True
     * only on HTTP 200; every exception, including a null preparazioneCode, is logged and gives
     * false.
     */
    public boolean recallPreprazioneCode(PreparazioneCode preparazioneCode){
        try {
            EliminaCode eliminaCode = preparazioneCode.getEliminaCode();
            // With no EliminaCode there is no server to call, so no request is made and false is
            // returned.
            if (eliminaCode != null){
                JSONObject jsonObject = preparazioneCode.toJsonObj();
                HttpRequestMaker httpRequestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse httpResponse = httpRequestMaker.makeJPostRequest("http://" + eliminaCode.getIp() + ":" + eliminaCode.getPort() + RECALL + getToken(), jsonObject, null);
                if (httpResponse.getHttpCode() == 200) return true;
                else MainLogger.getInstance(mContext).writeLog("RICHIESTA RECALL CODE  ERROR " + preparazioneCode.toJsonObj() + " (" + httpResponse.getHttpCode() + ")");
            }
        }
        catch (Exception ex){
            MainLogger.getInstance(mContext).writeLog("RICHIESTA RECALL CODE EXCEPTION : " + ex.getMessage());
        }
        return false;
    }

    /**
     * Posts the JSON from getPreparazioneID to GetNextList and applies the response's "code" array
     * through updateEliminaCode. Only JSONException is caught here, so other exceptions reach the
     * caller.
     */
    public boolean updatePreparazioneCode(EliminaCode eliminaCode) {
        try {
            JSONObject jsonObject = eliminaCode.getPreparazioneID();
            // A null request body means no request is made and the method returns false.
            if (jsonObject != null) {
                HttpRequestMaker httpRequestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse httpResponse = httpRequestMaker.makeJPostRequest("http://" + eliminaCode.getIp() + ":" + eliminaCode.getPort() + NEXT_LIST + getToken(), jsonObject, null);
                if (httpResponse.getHttpCode() == 200) {
                    updateEliminaCode(httpResponse.getJsonObject(), eliminaCode);
                    return true;
                }
                else MainLogger.getInstance(mContext).writeLog("RICHIESTA ELIMINA CODE  ERROR " + jsonObject + " (" + httpResponse.getHttpCode() + ")");
            }
        } catch (JSONException ex) {
            MainLogger.getInstance(mContext).writeLog("RICHIESTA ELIMINA CODE EXCEPTION : " + ex.getMessage());
        }
        return false;

    }

    /**
     * increase picks SetNext, otherwise SetPrev, and the code id follows the token, e.g.
     * ".../SetNext/" + token + "/" + id. File.separator is "/" on Android.
     */
    public boolean updatePrepaCode(PreparazioneCode preparazioneCode, boolean increase){
        try {
            if (preparazioneCode != null) {
                EliminaCode eliminaCode = preparazioneCode.getEliminaCode();
                if (eliminaCode != null) {
                    HttpRequestMaker httpRequestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                    HttpResponse httpResponse = httpRequestMaker.makeGetRequest("http://" + eliminaCode.getIp() + ":" + eliminaCode.getPort() + (increase ? PROGRESS_CODA : DOWNGRADE_CODA) + getToken() + File.separator + preparazioneCode.getId());
                    if (httpResponse.getHttpCode() == 200){
                        // Both keys must be in the response. If "remaining" is missing, current
                        // has already been set when the JSONException is thrown, and the method
                        // returns false.
                        preparazioneCode.setCurrent(httpResponse.getJsonObject().getInt("current"));
                        preparazioneCode.setAttesa(httpResponse.getJsonObject().getInt("remaining"));
                        return true;
                    }
                    else MainLogger.getInstance(mContext).writeLog("RICHIESTA ELIMINA CODE  ERROR " + preparazioneCode.getIdEliminaCode() + " (" + httpResponse.getHttpCode() + " | " + httpResponse.getJsonObject() + ")");
                }
            }
        } catch (JSONException ex){
            MainLogger.getInstance(mContext).writeLog("RICHIESTA ELIMINA CODE EXCEPTION : " + ex.getMessage());
        }
        return false;
    }

    /**
     * Groups the codes by server and refreshes each server once through GetCode, not GetNextList.
     * An empty list gives true.
     */
    public boolean updateAllPrepaCode(ArrayList<PreparazioneCode> preparazioneCodes){
        try {
            ArrayList<EliminaCode> eliminaCodes = new ArrayList<>();
            for (PreparazioneCode preparazioneCode: preparazioneCodes){
                // contains compares with equals, so codes sharing an equal EliminaCode add that
                // server only once.
                if (!eliminaCodes.contains(preparazioneCode.getEliminaCode())) eliminaCodes.add(preparazioneCode.getEliminaCode());
            }
            return syncPreparazioneCode(eliminaCodes);
        } catch (Exception ex){
            MainLogger.getInstance(mContext).writeLog("RICHIESTA ELIMINA CODE EXCEPTION : " + ex.getMessage());
        }
        return false;
    }

    /**
     * Stops at the first failing server. Servers handled before it keep their new values. An empty
     * list returns true.
     */
    public boolean updatePreparazioneCode(ArrayList<EliminaCode> eliminaCodes) {
        for (EliminaCode eliminaCode: eliminaCodes){
            if (!updatePreparazioneCode(eliminaCode)){
                return false;
            }
        }
        return true;
    }

    /**
     * Same order and stop-at-first-failure rule as the list form of updatePreparazioneCode, but
     * each server is read through GetCode.
     */
    public boolean syncPreparazioneCode(ArrayList<EliminaCode> eliminaCodes){
        for (EliminaCode eliminaCode: eliminaCodes){
            if (!syncPreparazioneCode(eliminaCode)){
                return false;
            }
        }
        return true;
    }

    /**
     * getPreparazioneID must be non-null for the request to be made, although only the GET to
     * GetCode is sent; the JSON appears only in the error log.
     */
    public boolean syncPreparazioneCode(EliminaCode eliminaCode) {
        try {
            JSONObject jsonObject = eliminaCode.getPreparazioneID();
            if (jsonObject != null) {
                HttpRequestMaker httpRequestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse httpResponse = httpRequestMaker.makeGetRequest("http://" + eliminaCode.getIp() + ":" + eliminaCode.getPort() + LIST_LAST_NUMBER + getToken());
                if (httpResponse.getHttpCode() == 200) {
                    updateEliminaCode(httpResponse.getJsonObject(), eliminaCode);
                    return true;
                }
                else MainLogger.getInstance(mContext).writeLog("RICHIESTA ELIMINA CODE  ERROR " + jsonObject + " (" + httpResponse.getHttpCode() + ")");
            }
        } catch (JSONException ex) {
            MainLogger.getInstance(mContext).writeLog("RICHIESTA ELIMINA CODE EXCEPTION : " + ex.getMessage());
        }
        return false;
    }

    /**
     * For each entry of the response's "code" array, finds the local PreparazioneCode with the
     * same id and overwrites its numerazione, current and attesa.
     */
    private void updateEliminaCode(JSONObject responseObjj, EliminaCode eliminaCode) throws JSONException{
        JSONArray jsonArray = responseObjj.getJSONArray("code");
        for (int i = 0; i < jsonArray.length(); i++) {
            for (PreparazioneCode code: eliminaCode.getPreparazioneCodes()){
                // Entries whose id matches no local code are ignored, and break stops at the first
                // match.
                if (code.getId() == jsonArray.getJSONObject(i).getInt("id")) {
                    code.setNumerazione(jsonArray.getJSONObject(i).getInt("total"));
                    // A missing "current" or "remaining" falls back to "total". For
                    // {"id":2,"total":15}, numerazione, current and attesa all become 15.
                    code.setCurrent(jsonArray.getJSONObject(i).has("current") ? jsonArray.getJSONObject(i).getInt("current") : code.getNumerazione());
                    code.setAttesa(jsonArray.getJSONObject(i).has("remaining") ? jsonArray.getJSONObject(i).getInt("remaining") : code.getNumerazione());
                    break;
                }
            }
        }
    }

    /**
     * Sends the Clear path with the token and this code's id. Only the status is checked and local
     * counters are left unchanged.
     */
    public boolean clearPreprazioneCode(PreparazioneCode preparazioneCode){
        try {
            EliminaCode eliminaCode = preparazioneCode.getEliminaCode();
            if (eliminaCode != null){
                HttpRequestMaker httpRequestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse httpResponse = httpRequestMaker.makeGetRequest("http://" + eliminaCode.getIp() + ":" + eliminaCode.getPort() + CLEAR + getToken() + File.separator +
                        preparazioneCode.getId());
                if (httpResponse.getHttpCode() == 200)return true;
                else MainLogger.getInstance(mContext).writeLog("RICHIESTA CLEAR CODE  ERROR " + preparazioneCode.toJsonObj() + " (" + httpResponse.getHttpCode() + ")");
            }
        }
        catch (Exception ex){
            MainLogger.getInstance(mContext).writeLog("RICHIESTA CLEAR CODE EXCEPTION : " + ex.getMessage());
        }
        return false;
    }

    /**
     * ClearAll carries no code id, so it acts on the whole server of this EliminaCode. A null
     * eliminaCode gives false without a request.
     */
    public boolean clearAllByEliminaCode(EliminaCode eliminaCode){
        try {
            if (eliminaCode != null){
                HttpRequestMaker httpRequestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse httpResponse = httpRequestMaker.makeGetRequest("http://" + eliminaCode.getIp() + ":" + eliminaCode.getPort() + CLEAR_ALL + getToken());
                if (httpResponse.getHttpCode() == 200) return true;
                else MainLogger.getInstance(mContext).writeLog("RICHIESTA CLEAR ELIMINA CODE  ERROR " + eliminaCode.getDescrizione()+ " (" + httpResponse.getHttpCode() + ")");
            }
        }
        catch (Exception ex){
            MainLogger.getInstance(mContext).writeLog("RICHIESTA CLEAR CODE EXCEPTION : " + ex.getMessage());
        }
        return false;
    }

    /**
     * The id and then num are appended as path segments. num is sent unchanged, with no range
     * check here.
     */
    public boolean jumpNumeroPreprazioneCode(PreparazioneCode preparazioneCode, int num){
        try {
            EliminaCode eliminaCode = preparazioneCode.getEliminaCode();
            if (eliminaCode != null){
                HttpRequestMaker httpRequestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse httpResponse = httpRequestMaker.makeGetRequest("http://" + eliminaCode.getIp() + ":" + eliminaCode.getPort() + JUMP + getToken() + File.separator +
                        preparazioneCode.getId() + File.separator + num);
                if (httpResponse.getHttpCode() == 200)return true;
                else MainLogger.getInstance(mContext).writeLog("RICHIESTA JUMP CODE  ERROR " + preparazioneCode.toJsonObj() + " (" + httpResponse.getHttpCode() + ")");
            }
        }
        catch (Exception ex){
            MainLogger.getInstance(mContext).writeLog("RICHIESTA JUMP CODE EXCEPTION : " + ex.getMessage());
        }
        return false;
    }

    // token: current time plus 5 minutes, formatted and base64-encoded
    private String getToken(){
        // Read anew for every request, so each URL carries its own token.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 5);
        // The pattern orders the fields as minutes, seconds, four-digit year, day, month, 24-hour
        // hour. The text changes every second, and trim drops any whitespace around the encoded
        // result.
        return Utils.base64Encode(new SimpleDateFormat("mmssyyyyddMMHH").format(calendar.getTime())).trim();
    }

}
