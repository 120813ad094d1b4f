package it.brasabex.pagaamicolibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PagAmicoResultIncasso extends PagAmicoResultAbstract {

    private final double amountIncassare;
    private final double amountIncassato;
    private final double amountNotErogato;
    private final double resto;

    /**
     * Costruttore per l'incasso
     *
     * @param json     JSON dell'incasso
     * @param response status-code
     * @throws JSONException error-json
     */
    public PagAmicoResultIncasso(JSONObject json, int response) throws JSONException {
        // The type is always "IN", including when the parser reaches here from a polling response.
        super(json, response, "IN");

        // Da incassare
        amountIncassare = json.getDouble(Parser.IMP_INCASSARE);
        // Importo incassato
        amountIncassato = json.getDouble(Parser.IMP_INCASSATO);
        // Importo non erogato dal dispositivo
        amountNotErogato = json.getDouble(Parser.IMP_NONEROGATO);
        // Resto pagato
        resto = json.getDouble(Parser.RESTO_TOTALE);
    }

    /**
     * Importo da incassare
     *
     * @return double-importo
     */
    public double getAmountIncassare() {
        return amountIncassare;
    }

    /**
     * Importo inserito dall'utente
     *
     * @return double-importo
     */
    public double getAmountIncassato() {
        return amountIncassato;
    }

    /**
     * Importo non erogato
     *
     * @return double-importo
     */
    public double getAmountNotErogato() {
        return amountNotErogato;
    }

    /**
     * Resto erogato
     *
     * @return double-resto
     */
    public double getResto() {
        return resto;
    }
}
