package it.brasabex.pagaamicolibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base dei risultati: i campi comuni a ogni risposta JSON della macchina
 */
public abstract class PagAmicoResultAbstract {

    // Esito: 0 successo, -1 errore, 10 progresso
    private final int result;
    // Operazione richiesta
    private final String operation;
    // Codice di risposta della macchina
    private final String response;
    private final String errorCode;
    private final String errorList;
    private final String fullResponse;

    /**
     * Costruttore comune
     *
     * @param json     JSON della risposta
     * @param response status-code
     * @param type     operazione
     * @throws JSONException error-json
     */
    public PagAmicoResultAbstract(JSONObject json, int response, String type) throws JSONException {
        this.result = response;
        this.operation = type;
        this.response = json.optString(Parser.RESPONSE);
        this.errorCode = json.optString(Parser.ERROR_CODE);
        this.errorList = json.optString(Parser.ERROR_LIST);
        this.fullResponse = json.toString();
    }

    public int getResult() {
        return result;
    }

    public String getOperation() {
        return operation;
    }

    public String getResponse() {
        return response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorList() {
        return errorList;
    }

    public String getFullResponse() {
        return fullResponse;
    }
}
