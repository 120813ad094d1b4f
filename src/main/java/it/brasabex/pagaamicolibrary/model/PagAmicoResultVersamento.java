package it.brasabex.pagaamicolibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Versamento in entrata
 */
public class PagAmicoResultVersamento extends PagAmicoResultAbstract {

    private final double amountInserted;

    /**
     * Costruttore del Versamento
     *
     * @param json     JSON versamento
     * @param type     operazione
     * @param response status-code
     * @throws JSONException error-json
     */
    public PagAmicoResultVersamento(JSONObject json, String type, int response) throws JSONException {
        // The type is the caller's type, so one class serves every deposit operation.
        super(json, response, type);

        // Importo versato
        amountInserted = json.getDouble(Parser.IMP_INCASSATO);
    }

    /**
     * Importo versato nella macchina
     *
     * @return double-importo
     */
    public double getAmountInserted() {
        return amountInserted;
    }
}
