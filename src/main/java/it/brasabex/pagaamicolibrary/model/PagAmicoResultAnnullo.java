package it.brasabex.pagaamicolibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PagAmicoResultAnnullo extends PagAmicoResultAbstract {

    // Stringa della ricevuta
    private final String mRicevuta;

    /**
     * Costruttore del risultato dell'annullamento
     *
     * @param json     JSON anullamento
     * @param response status-code
     * @throws JSONException error-json
     */
    public PagAmicoResultAnnullo(JSONObject json, int response) throws JSONException {
        // The operation type is fixed to "AN" regardless of what the caller asked for.
        super(json, response, "AN");

        // An empty or missing POS message leaves the receipt as an empty string, never null.
        if (json.has(Parser.RESULT_POS) && json.getString(Parser.RESULT_POS).length() > 0) {
            mRicevuta = Parser.formatRicevuta(json.getString(Parser.RESULT_POS));
        } else {
            mRicevuta = "";
        }

    }

    /**
     * Ricevuta
     *
     * @return stringa-ricevuta
     */
    public String getRicevuta() {
        return mRicevuta;
    }

}
