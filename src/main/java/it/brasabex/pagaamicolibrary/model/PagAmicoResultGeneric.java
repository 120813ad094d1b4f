package it.brasabex.pagaamicolibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries only the common fields and adds no data of its own.
 */
public class PagAmicoResultGeneric extends PagAmicoResultAbstract {

    /**
     * Costruttore per operazioni generiche
     *
     * @param json     JSON
     * @param response status-code
     * @param type     operazione
     * @throws JSONException errore nel costruttore json
     */
    public PagAmicoResultGeneric(JSONObject json, int response, String type) throws JSONException {
        super(json, response, type);
    }
}
